/*
 * Fetches the app's store detail page on a background thread and takes the first version string
 * the pattern captures. On the UI thread it compares that string with the installed versionName
 * and, if they differ, shows a dialog whose confirm button opens the market link. A non-200
 * response, an exception or no match yields null, and nothing is shown. Nothing is shown either
 * when the activity is finishing or the two strings are equal. The check is plain string equality,
 * so any difference in either direction shows the dialog.
 */
package kbs.android.webnovelforyou.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 마켓에 올라간 앱의 버전을 읽어 설치된 버전과 다르면 업데이트 안내를 띄운다.
 */
public class GetMarketVersion extends AsyncTask<Void, Void, String> {

	// 마켓의 앱 상세 페이지 주소
	public static String marketUrl = "https://play.google.com/store/apps/details?id=kbs.android.webnovelforyou";

	// 상세 페이지에서 버전이 적힌 부분 (예: <div itemprop="softwareVersion"> 2.5.7 </div>)
	private static final Pattern VERSION_PATTERN = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<\\s]+)\\s*<");

	private Activity mActivity;

	public GetMarketVersion(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(marketUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			StringBuilder page = new StringBuilder();
			// Lines are joined again with newlines; the pattern's [^>]* and \s* can cross line
			// breaks, so a tag split over lines still matches.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				page.append(line).append('\n');
			}
			reader.close();
			conn.disconnect();

			Matcher matcher = VERSION_PATTERN.matcher(page);
			// Only the first match counts: for the sample in the field comment, group 1 is 2.5.7,
			// with the spaces around it left out.
			return matcher.find() ? matcher.group(1) : null;
		} catch (Exception e) {
			Log.w("kbsv7", "GetMarketVersion: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String marketVersion) {
		if (marketVersion == null || mActivity.isFinishing()) {
			return;
		}
		try {
			String installVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			if (marketVersion.equals(installVersion)) {
				return;
			}
		} catch (Exception e) {
			Log.w("kbsv7", "GetMarketVersion: " + e);
			return;
		}

		new AlertDialog.Builder(mActivity)
		.setTitle("업데이트 안내")
		.setMessage("새로운 버전(" + marketVersion + ")이 있습니다. 업데이트 하시겠습니까?")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The market: URI is built from the running package name, not from marketUrl, so
				// overriding that static field does not change where this link goes.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
			}
		})
		.setNegativeButton("취소", null)
		.show();
	}
}
