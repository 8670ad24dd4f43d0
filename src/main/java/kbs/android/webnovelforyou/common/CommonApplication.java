package kbs.android.webnovelforyou.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CommonApplication extends Application {

	/**
	 * Null until onCreate has run, so nothing may read it before the application object is
	 * created.
	 */
	public static SharedPreferences mSharedPref;

	@Override
	public void onCreate() {
		super.onCreate();
		// 앱 설정값을 키/값 쌍 으로 저장하고 검색하기 위한 인터페이스
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	}

}
