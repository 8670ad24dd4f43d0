package kbs.android.webnovelforyou.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import kbs.android.webnovelforyou.Contants;

/**
 * Each check compares the current time with today's 10:35 in the default time zone.
 */
public class CompareUtil {
    public static boolean isAfterCompareUpdateTime() {
        Calendar currentCal = Calendar.getInstance();
        Calendar compareCal = (Calendar) currentCal.clone();

        // Setting these fields leaves seconds and milliseconds unchanged; compareCal is a copy of
        // currentCal, so both carry the same second and millisecond and only the minute counts.
        currentCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE),
                currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE));
        compareCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE), Contants.ALARM_HOUR, Contants.ALARM_MIN);

        Log.w("kbsv7", currentCal.get(Calendar.YEAR) + "." + currentCal.get(Calendar.MONTH) + "." + currentCal.get(Calendar.DATE)
                + " " + currentCal.get(Calendar.HOUR_OF_DAY) + ":" + currentCal.get(Calendar.MINUTE));

        //두개의 Date타입 시간을 비교합니다.
        Date currentTime = currentCal.getTime();
        Date compareTime = compareCal.getTime();

        //Date타입의 비교를 getTime() 데이터를 이용해서 한다. (예: 현재시간)
        if (currentTime.getTime() > compareTime.getTime()) {
            Log.w("kbsv7", "isAfterCompareUpdateTime:true");
            return true;
        } else {
            Log.w("kbsv7", "isAfterCompareUpdateTime:false");
            return false;
        }
    }

    public static boolean isBeforeCompareUpdateTime() {
        Calendar currentCal = Calendar.getInstance();
        Calendar compareCal = (Calendar) currentCal.clone();

        currentCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE),
                currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE));
        compareCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE), Contants.ALARM_HOUR, Contants.ALARM_MIN);

        Log.w("kbsv7", currentCal.get(Calendar.YEAR) + "." + currentCal.get(Calendar.MONTH) + "." + currentCal.get(Calendar.DATE)
                + " " + currentCal.get(Calendar.HOUR_OF_DAY) + ":" + currentCal.get(Calendar.MINUTE));

        //두개의 Date타입 시간을 비교합니다.
        Date currentTime = currentCal.getTime();
        Date compareTime = compareCal.getTime();

        //Date타입의 비교를 getTime() 데이터를 이용해서 한다. (예: 현재시간)
        if (currentTime.getTime() < compareTime.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEqualsCompareUpdateTime() {
        Calendar currentCal = Calendar.getInstance();
        Calendar compareCal = (Calendar) currentCal.clone();

        currentCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE),
                currentCal.get(Calendar.HOUR_OF_DAY), currentCal.get(Calendar.MINUTE));
        compareCal.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE), Contants.ALARM_HOUR, Contants.ALARM_MIN);

        Log.w("kbsv7", currentCal.get(Calendar.YEAR) + "." + currentCal.get(Calendar.MONTH) + "." + currentCal.get(Calendar.DATE)
                + " " + currentCal.get(Calendar.HOUR_OF_DAY) + ":" + currentCal.get(Calendar.MINUTE));

        //두개의 Date타입 시간을 비교합니다.
        Date currentTime = currentCal.getTime();
        Date compareTime = compareCal.getTime();

        // Date.equals compares milliseconds; both share the current second and millisecond, so
        // this holds for the whole of the 10:35 minute.
        if (currentTime.equals(compareTime)) {
            Log.w("kbsv7", "isEqualsCompareUpdateTime:true");
            return true;
        } else {
            Log.w("kbsv7", "isEqualsCompareUpdateTime:false");
            return false;
        }
    }
}
