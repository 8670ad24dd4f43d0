package kbs.android.webnovelforyou;

public class Contants {

	// 알림 설정을 위한 리시버 액션값
	public static final String ALARM_RECEIVER = "android.action.ALARM_RECEIVER";

	// 알림 시간
	public static final int ALARM_HOUR = 10;
	/**
	 * Paired with ALARM_HOUR, the alarm time is 10:35.
	 */
	public static final int ALARM_MIN = 35;

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
