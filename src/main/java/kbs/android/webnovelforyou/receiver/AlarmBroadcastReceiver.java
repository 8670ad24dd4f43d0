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

		// 특정 시간에만 업데이트 문구 알람이 울리면서 한번만 푸시 알람을 해야되서 10시 35분에 해당될때만 메세지 출력
		Log.w("kbsv7", "android.action.ALARM_RECEIVER");

		// Posts only when CompareUtil reports the current time equal to today's 10:35; at any
		// other time the alarm does nothing.
		if (CompareUtil.isEqualsCompareUpdateTime()) {
				NotificationUtil.createNotification(context);
		}
	}
}
