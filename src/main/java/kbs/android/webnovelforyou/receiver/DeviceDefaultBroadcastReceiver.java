/*
 * Re-registers the daily alarm after boot unless the pushAlarmSet preference is true. The three
 * AlarmSettingManager calls must run in this order: the constructor fills the static AlarmManager,
 * setTime fills the static calendar, and setAlarmTime reads both.
 */
package kbs.android.webnovelforyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import kbs.android.webnovelforyou.util.AlarmSettingManager;

public class DeviceDefaultBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// 부팅이 되었을때 알람이 설정되게 하기 위한 리시버이다.
		Log.i("kbsv7", "Boot Start");

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// A missing key reads as false, so a device with no saved value gets the alarm.
			if (!pref.getBoolean("pushAlarmSet", false)){

				new AlarmSettingManager(context);
				AlarmSettingManager.setTime();
				AlarmSettingManager.setAlarmTime(context);

			}
		}
	}
}
