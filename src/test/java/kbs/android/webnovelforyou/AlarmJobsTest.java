/*
 * Robolectric tests for the daily update alarm. They cover CompareUtil's split of the day at
 * 10:35, the fired alarm posting today's novels as a notification, the boot broadcast scheduling a
 * repeating alarm unless a preference is set, and the settings screen toggling that alarm. The
 * local clock is faked by swapping the default time zone, not the system clock. An @After puts the
 * saved zone back, so later tests see the real one.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kbs.android.webnovelforyou.activity.MyWebNovelListActivity;
import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.activity.WebNovelSettingActivity;
import kbs.android.webnovelforyou.util.CompareUtil;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * Read when the test instance is created, before any test changes the default, so restoreZone
	 * can put it back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/** Moves the default time zone so that the local clock reads 10:35 plus minutes, keeping well inside one minute. */
	static void localTimeIs1035(int minutes) throws InterruptedException {
		// If fewer than 10 seconds are left in the current minute, sleep into the next one so the
		// faked local minute cannot roll over before the assertions run; the extra 100 ms lands
		// past the boundary.
		if (System.currentTimeMillis() % 60000 > 50000) {
			Thread.sleep(60000 - System.currentTimeMillis() % 60000 + 100);
		}
		// UTC minute of the day, 0 to 1439, because currentTimeMillis counts from the epoch in
		// UTC.
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		// Offset in minutes that makes local time read 10:35 plus minutes, folded into -720..719.
		// Example: at UTC 01:00 (60) with minutes 0, 635 - 60 = 575, and (575 + 1440 + 720) % 1440
		// - 720 = 575, so UTC+9:35.
		long offset = ((10 * 60 + 35 + minutes - utcMinute) % 1440 + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "Test"));
	}

	static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void compareUtilSplitsTheDayAt1035() throws Exception {
		localTimeIs1035(-1);
		// One minute before, at, and one minute after 10:35, exactly one of the three checks is
		// true.
		assertTrue(CompareUtil.isBeforeCompareUpdateTime());
		assertFalse(CompareUtil.isEqualsCompareUpdateTime());
		assertFalse(CompareUtil.isAfterCompareUpdateTime());
		localTimeIs1035(0);
		assertFalse(CompareUtil.isBeforeCompareUpdateTime());
		assertTrue(CompareUtil.isEqualsCompareUpdateTime());
		assertFalse(CompareUtil.isAfterCompareUpdateTime());
		localTimeIs1035(1);
		assertFalse(CompareUtil.isBeforeCompareUpdateTime());
		assertFalse(CompareUtil.isEqualsCompareUpdateTime());
		assertTrue(CompareUtil.isAfterCompareUpdateTime());
	}

	@Test
	public void alarmAt1035PostsTodaysNovels() throws Exception {
		WebNovelMainTabActivity main = TestSupport.startMain();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alarm already scheduled by startup is fetched once, and its PendingIntent is fired
		// by hand below in place of the alarm going off.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();

		localTimeIs1035(-1);
		// Firing at 10:34 posts nothing, so the receiver checks the clock rather than posting on
		// every firing.
		alarm.operation.send();
		TestSupport.idle();
		assertEquals(0, shadowOf(notifications).size());

		// A repeating alarm is inexact and may come some minutes late.
		localTimeIs1035(2);
		alarm.operation.send();
		TestSupport.idle();
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("업데이트 목록", posted.extras.getString(Notification.EXTRA_TITLE));
		// Picks today's one-character weekday: DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday, so Tuesday (3) takes index 2 of the seven-character string.
		String today = "일월화수목금토".substring(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).substring(0, 1);
		SQLiteDatabase db = main.openOrCreateDatabase("webnovelforyou.db", 0, null);
		// Every novel whose UPDATE_DATE contains today's character must appear in the notification
		// text, and at least one must exist, so the loop checks something.
		Cursor novels = db.rawQuery("SELECT NOVEL_NAME FROM WebNovelForYou WHERE UPDATE_DATE LIKE ?", new String[] { "%" + today + "%" });
		assertTrue(novels.getCount() > 0);
		while (novels.moveToNext()) {
			assertTrue(posted.extras.getString(Notification.EXTRA_TEXT).contains(novels.getString(0)));
		}
		db.close();
		// Tapping the notification opens the main tab activity.
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(WebNovelMainTabActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void bootSetsTheDailyAlarmUnlessTurnedOff() throws Exception {
		localTimeIs1035(1);
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		// Expects an RTC_WAKEUP alarm repeating every 86,400,000 ms (one day), first due at 10:35
		// local and still in the future; at a faked 10:36 that means tomorrow.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(86400000L, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(35, at.get(Calendar.MINUTE));
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

		// Cancelled first, so the null check below passes only if the second boot broadcast
		// scheduled nothing.
		alarms().cancel(alarm.operation);
		// A stored true for pushAlarmSet means the alarm is off: after boot no alarm is scheduled.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pushAlarmSet", true).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.idle();
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	/**
	 * Finds the preference's row by identity among the adapter's items and performs an item click
	 * on it, as a user tap would; a key with no row clicks nothing.
	 */
	static void clickPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		Preference preference = settings.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		TestSupport.idle();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsToggleTheAlarmAndPickTheStartTab() {
		PreferenceActivity settings = Robolectric.buildActivity(WebNovelSettingActivity.class).setup().get();
		// Each click flips pushAlarmSet: the first leaves no alarm, the second schedules one, the
		// third removes it again and leaves the value true.
		clickPreference(settings, "pushAlarmSet");
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		clickPreference(settings, "pushAlarmSet");
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
		clickPreference(settings, "pushAlarmSet");
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pushAlarmSet", false));

		// startTab "2" opens the third tab, 마이 웹소설, on the next start; the alarm stays off because
		// the toggling above left pushAlarmSet true.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("startTab", "2").commit();
		WebNovelMainTabActivity main = TestSupport.startMain();
		assertEquals("마이 웹소설", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof MyWebNovelListActivity);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}
}
