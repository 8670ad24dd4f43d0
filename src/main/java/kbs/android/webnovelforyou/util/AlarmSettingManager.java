/*
 * Schedules and cancels a daily wake-up broadcast to AlarmBroadcastReceiver through static fields
 * shared by every caller. The constructor stores the AlarmManager in mAlram, and setTime builds
 * calendar as the next alarm time. setAlarmTime then registers a repeating alarm from that
 * calendar, so both earlier calls must come first or it reads null fields. cancelAlarm rebuilds a
 * matching PendingIntent (same component, request code 0) so the system finds and removes the
 * alarm, and it fetches its own AlarmManager.
 */
package kbs.android.webnovelforyou.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import kbs.android.webnovelforyou.Contants;
import kbs.android.webnovelforyou.receiver.AlarmBroadcastReceiver;

public class AlarmSettingManager {

    // 알람 매니져
    public static AlarmManager mAlram;

    // 알람 발생 시키는 브로드 캐스트 리시버
    public static BroadcastReceiver mReceiver;

    public static PendingIntent mSender;

    public static long milliseconds;
    public static Calendar calendar;
    public static Date date;

    public AlarmSettingManager(Context context) {
        mAlram = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // 알람 매니져에 알람 등록
    public static void setAlarmTime(Context context) {
        Intent i = new Intent(context, AlarmBroadcastReceiver.class);

        // From Android 12 (API 31) a PendingIntent must declare its mutability.
        // FLAG_UPDATE_CURRENT updates an existing matching PendingIntent instead of creating a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mSender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            mSender = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Repeats every day from the next 10:35 that setTime gives.
        mAlram.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY ,mSender);
    }

    public static void setTime(){
        // 이곳에서 시간 설정해준다.
        calendar = Calendar.getInstance();
        // Seconds and milliseconds are left at the current clock values. Once today's 10:35 has
        // passed it is tomorrow's, so setting the alarm never fires it at once.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), Contants.ALARM_HOUR, Contants.ALARM_MIN);
        // Example: called at 14:00, today's 10:35 has passed, so one day is added. add rolls the
        // month and year, so 31 December becomes 1 January.
        if (CompareUtil.isAfterCompareUpdateTime()) {
            calendar.add(Calendar.DATE, 1);
        }

        Log.w("kbsv7", calendar.getTime().toString());
        // Calendar.MONTH is zero-based, so January logs as 0. The time text is fixed, not read
        // from calendar.
        Log.w("kbsv7", calendar.get(Calendar.YEAR) + "." + calendar.get(Calendar.MONTH) + "." + calendar.get(Calendar.DAY_OF_MONTH) + " 10:35");
    }

    public static long getTime(){
        return milliseconds;
    }

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            mSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // It is fetched again here because cancelAlarm can run without the constructor having set
        // mAlram.
        mAlram = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel matches on intent equality (action, component, data, not extras) and the request
        // code, so it removes the alarm registered by setAlarmTime.
        mAlram.cancel(mSender);
    }
}
