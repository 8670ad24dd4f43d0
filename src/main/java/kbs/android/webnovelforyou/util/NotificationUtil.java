/*
 * Builds and posts the daily update notification that lists today's novels. createNotification
 * takes today's Korean weekday name from getWeekDay and reads the matching titles from
 * webnovelforyou.db through WebNovelDB. It returns without posting when nothing matches.
 * Otherwise, on API 26+ it registers a channel; on older versions it sets sound, vibration and
 * lights on the builder. It posts under id 0, so each post replaces the previous one. getWeekDay
 * overwrites the static calendar and weekDay fields on every call.
 */
package kbs.android.webnovelforyou.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;

public class NotificationUtil {
    // Notification ChannelID
    private final static String CHANNEL_ID = "webnovelforyou";
    /**
     * This is the channel name shown in system settings; CHANNEL_ID is the key the channel is
     * created under and that the builder refers to.
     */
    private final static String CHANNEL_NAME = "웹소설포유";

    static Calendar calendar;
    static int weekDay;


    public static void createNotification(Context context) {
        // Builder 클래스 생성자를 이용하여 객세 생성
        NotificationCompat.Builder builder;

        // 푸시 알람 패턴 설정
        long[] vibrate = {100, 300, 100, 300, 100};

        // This is a one-character day name such as 월 for Monday, used as the query key and again
        // in the ticker text.
        String todayDay = getWeekDay();
        String webNovelTitles = getWebNovelTitles(context, todayDay);

        // 업데이트 해야될 소설이 없을 때 걍 return 시켜버림
        if (webNovelTitles.length() <= 0) {
            // The managers, channel and intent are built only after this check, so a day with no
            // novels costs just the database query.
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // 알람 소리
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // 안드로이드 버전이 26 이상이면 채널이 있어야됨
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            // Once a channel with this id exists on a device, later changes to its importance,
            // sound, lights or vibration here do not reach that device; only the name and
            // description are updated.
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The pattern alternates pause and vibration in milliseconds, starting with a pause:
            // 100 off, 300 on, 100 off, 300 on, 100 off.
            channel.setVibrationPattern(vibrate);
            channel.setSound(soundUri, att);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }

        String content = webNovelTitles + " 웹 소설이 업데이트 되었습니다.";

        // PendingIntent 생성
        Intent intent;
        PendingIntent pendingIntent;

        // Intent 생성 (Notification을 눌렀을 때 실행할 Activity 지정)
        intent = new Intent(context, WebNovelMainTabActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every post;
            // tapping the notification opens WebNovelMainTabActivity.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // 알림 표시
        builder.setContentIntent(pendingIntent)
                // 상태바 아이콘 지정
                .setSmallIcon(R.drawable.mainicon_72)
                // 상태바를 드래그하여 아래로 내리면 보이는 텍스트 지정
                .setContentTitle("업데이트 목록")
                // 상세 화면에 보이는 text
                .setContentText(content)
                // 사용자가 Notification을 터치하면 자동으로 삭제
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                // 알림 생성 시간
                .setShowWhen(true)
                .setNumber(0)
                // 알림 소리, 진동
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                // Ticker : 푸쉬 알림 온 직후 잠깐 떴다가 사라지는 text
                .setTicker(todayDay + "요일 웹 소설이 업데이트 되었습니다.");

        // From API 26 the channel's sound, vibration and lights apply instead of these builder
        // values, so they are set only below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVibrate(vibrate)
                    .setSound(soundUri)
                    .setLights(Color.RED, 500, 500);
        }

        Notification notification = builder.build();

        // 일반 모드일 때만 알림 소리를 지정
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // The sound field is replaced only in normal ringer mode; in silent or vibrate mode it
            // keeps what build produced.
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Notification 보내기
        notificationManager.notify(0, notification);
    }

    public static String getWeekDay() {
        calendar = Calendar.getInstance();
        // DAY_OF_WEEK ranges from SUNDAY (1) to SATURDAY (7), and each value has a case in
        // getTodayName.
        weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        return getTodayName(weekDay);
    }

    private static String getWebNovelTitles(Context context, String weekdayName) {
        String titleStr = "";
        // This opens the database file in app storage, creating it if absent. Both return paths
        // close the cursor first and then the database.
        SQLiteDatabase database = context.openOrCreateDatabase("webnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        WebNovelDB webNovelDB = new WebNovelDB();
        Cursor cursor;
        webNovelDB.SetDatabase(database);

        cursor = webNovelDB.getDayWebNovelListAll(weekdayName);
        int count = cursor.getCount();

        //리스트에 등록된 소설이 없을때
        if (count < 1) {
            cursor.close();
            database.close();
            return "";
        } else {
            // 커서 첫번째로 이동
            cursor.moveToFirst();

            // Column 1 of each row is joined with ", " and the separator is skipped after the last
            // row. Example: rows A, B, C give "A, B, C", and a single row A gives "A".
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    titleStr += cursor.getString(1);
                } else {
                    titleStr += cursor.getString(1) + ", ";
                }
                cursor.moveToNext();
            }
        }

        cursor.close();
        database.close();
        return titleStr;
    }

    /**
     * Any value outside the seven Calendar day constants leaves the result as an empty string.
     */
    private static String getTodayName(int weekday){
        String weekdayName = "";

        switch (weekday) {
            case Calendar.SUNDAY:
                weekdayName = "일";
                break;
            case Calendar.MONDAY:
                weekdayName = "월";
                break;
            case Calendar.TUESDAY:
                weekdayName = "화";
                break;
            case Calendar.WEDNESDAY:
                weekdayName = "수";
                break;
            case Calendar.THURSDAY:
                weekdayName = "목";
                break;
            case Calendar.FRIDAY:
                weekdayName = "금";
                break;
            case Calendar.SATURDAY:
                weekdayName = "토";
                break;
        }

        return weekdayName;
    }
}
