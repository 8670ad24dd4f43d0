package kbs.android.webnovelforyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kbs.android.webnovelforyou.util.CompareUtil;
import kbs.android.webnovelforyou.util.NotificationUtil;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 특정 시간에만 업데이트 문구 알람이 울리면서 한번만 푸시 알람을 해야되서 10시 35분 이후에 울린 알람일 때만 메세지 출력
		Log.w("kbsv7", "android.action.ALARM_RECEIVER");

		// The alarm is always set for a 10:35 still to come, and a repeating alarm may come late, so
		// it posts at or after today's 10:35; before it the alarm does nothing.
		if (CompareUtil.isAfterCompareUpdateTime() || CompareUtil.isEqualsCompareUpdateTime()) {
				NotificationUtil.createNotification(context);
		}
	}
}
