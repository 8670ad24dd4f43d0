/*
 * Builds the settings screen from R.xml.setting and attaches behavior to single entries: a
 * plain-text send intent for the inquiry entry, an inflated dialog for the version entry, an
 * external view of the terms page, and scheduling or cancelling the alarm when the push checkbox
 * changes.
 */
package kbs.android.webnovelforyou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.util.AlarmSettingManager;

@SuppressWarnings("deprecation")
public class WebNovelSettingActivity extends PreferenceActivity {

	private FirebaseAnalytics mFirebaseAnalytics;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The new AlarmSettingManager instance is not kept; only its construction with the
		// application context runs here, before the static alarm calls made later by the checkbox
		// listener.
		new AlarmSettingManager(getApplicationContext());

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "문의 및 업데이트 요청");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		Preference inquirePref = findPreference("sendMail");
		// The intent is attached to the preference itself, so a tap starts it without a click
		// listener.
		inquirePref.setIntent(intent);

		Preference prefSetting = findPreference("webNovelForYouVersion");
		prefSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preferenceclick) {
				upgradeInfoByLayout();
				// Returning false reports the click as not handled; with no intent set on this
				// entry, nothing further happens.
				return false;
			}
		});

		Preference clausePref = findPreference("webNovelForClause");
		clausePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preferenceclick) {
				Uri uri = Uri.parse("http://www.terms.example/assets/html/clause4.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent); 

				return false;
			}
		});

		CheckBoxPreference checkPref = (CheckBoxPreference)findPreference("pushAlarmSet");
		checkPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the state the checkbox is about to take: true cancels the alarm,
				// while false calls setTime and then setAlarmTime in that order. Returning true
				// lets the new state be saved.
				boolean selection = (Boolean) newValue;
				Log.w("settinglog", "preference" + newValue);
				
				if(selection){	
					AlarmSettingManager.cancelAlarm(getApplicationContext());
				}

				else{
					AlarmSettingManager.setTime();
					AlarmSettingManager.setAlarmTime(getApplicationContext());
				}
				
				return true;
			}
		});
	}

	
	@SuppressWarnings("unused")
	private void upgradeVersionInfo() {
		new AlertDialog.Builder(WebNovelSettingActivity.this)
		.setTitle("업그레이드 정보")
		.setMessage(R.string.info)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setNeutralButton("확인", null).show();
	}

	/**
	 * The updateinfo layout is inflated with no parent and is used as the whole body of the
	 * dialog.
	 */
	private void upgradeInfoByLayout()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		View updateLayout = inflater.inflate(R.layout.updateinfo, null);
		new AlertDialog.Builder(WebNovelSettingActivity.this)
		.setTitle("업그레이드 정보")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setNeutralButton("확인", null)
		.setView(updateLayout)
		.show();
	}
}
