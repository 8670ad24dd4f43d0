/*
 * Lists a fixed set of web novel and comic sites. Choosing one opens it either in an external
 * browser or in WebNovelWebViewActivity, depending on the browserSet preference. onCreate builds
 * siteList from the name and URL arrays, and SiteDataAdapter draws each row from siteList plus
 * siteImages at the same position. Back presses use a two-step exit: the first shows a loaded
 * interstitial ad and a toast, and a second press within three seconds finishes the screen, with
 * CommonValue.isShowAd and a Handler message tracking that window.
 */
package kbs.android.webnovelforyou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.common.CommonValue;
import kbs.android.webnovelforyou.util.PrefrenceSetting;

public class WebNovelSiteListActivity extends Activity {
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	SQLiteDatabase db = null;
	Cursor dbCursor;

	ProgressDialog dialog;
	
	private InterstitialAd interstitialAd;
	private static final String LOGTAG = "BannerTypeXML1";
	
	/**
	 * Parallel to siteUrl and siteImages: index i of each array describes the same row, so all
	 * three must keep the same length and order, since getView reads siteImages by position.
	 */
	String[] siteNames = {        								
			"네이버 웹소설(요일별)",
			"네이버 웹소설(베스트리그)",
			"네이버 웹소설(챌린지리그)",
			"네이버 만화",
			"다음 만화속세상",
			"네이트 만화",
			"카카오톡 웹툰"};

	String[] siteUrl = {
			"http://m.novel.naver.com/webnovel/weekday.nhn",
			"http://m.novel.naver.com/best/popular.nhn",
			"http://m.novel.naver.com/challenge/popular.nhn",
			"http://m.comic.naver.com/webtoon/weekday.nhn",
			"http://m.cartoon.media.daum.net/",
			"http://m.comics.nate.com/main2/",
			"https://page.kakao.com/today"};

	Integer[] siteImages = new Integer[] {
			R.drawable.naver_novel,
			R.drawable.naver_novel,
			R.drawable.naver_novel,
			R.drawable.naver,
			R.drawable.daum_01,
			R.drawable.nate,
			R.drawable.kakao};

	ListView siteListView;

	HashMap<String, String> siteHashMap;
	ArrayList<HashMap<String, String>> siteList;

	LinearLayout siteImageLayout;
	ImageView imgSite;
	TextView txtSiteName;
	
	PrefrenceSetting pref;
	boolean setWebBrowser;
	SharedPreferences sharedPref;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webtoonsitelist);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// Loading starts at creation so that an ad may be ready by the first back press;
		// displayInterstitialAd shows nothing until it is loaded.
		interstitialAd = new InterstitialAd(this);		 
		interstitialAd.setAdUnitId(getResources().getString(R.string.adID));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		pref = new PrefrenceSetting(getApplicationContext());
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		siteList = new ArrayList<HashMap<String, String>>();

		// Builds one map per site with the keys SiteName and SiteUrl; the loop bound comes from
		// siteNames, so siteUrl must be at least as long.
		for (int i = 0; i < siteNames.length; i++) {
			siteHashMap = new HashMap<String, String>();
			siteHashMap.put("SiteName", siteNames[i]);
			siteHashMap.put("SiteUrl", siteUrl[i]);
			siteList.add(siteHashMap);
		}

		siteListView = (ListView) findViewById(R.id.siteListView);

		SiteDataAdapter adapter = new SiteDataAdapter(this, R.layout.sitelist_row, siteList);
		siteListView.setAdapter(adapter);

		siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The chosen URL is saved under WebViewUrl before either branch runs, so it is
				// stored even when the external browser is used.
				pref.setStringSharePreference("WebViewUrl", siteList.get(position).get("SiteUrl"));
				
				// Read on each click, so the current setting applies.
				setWebBrowser = sharedPref.getBoolean("browserSet", false);
				if(setWebBrowser){
					Uri uri = Uri.parse(siteList.get(position).get("SiteUrl"));
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}else{
					Intent intent = new Intent(getApplicationContext(), WebNovelWebViewActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	public void displayInterstitialAd(){
  		if (interstitialAd.isLoaded()) {
  			interstitialAd.show();  			
		}
  	}

	/**
	 * Serves rows from the same list passed to the superclass; getCount reads itemList directly,
	 * and each row's icon comes from the activity's siteImages at the same position.
	 */
	class SiteDataAdapter extends ArrayAdapter<HashMap<String, String>> {

		private ArrayList<HashMap<String, String>> itemList;

		public SiteDataAdapter(Context context, int textViewResourceId,
				ArrayList<HashMap<String, String>> objects) {
			super(context, textViewResourceId, objects);
			this.itemList = objects;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their white background, so only a newly inflated row needs it
			// set.
			if (null == convertView) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.sitelist_row, null);
				convertView.setBackgroundColor(Color.WHITE);
			}

			HashMap<String, String> data = itemList.get(position);

			if (null != data) {
				// Views are looked up on every call and stored in activity fields that are
				// overwritten for each row, so those fields hold the most recently drawn row's
				// views.
				txtSiteName = (TextView) convertView.findViewById(R.id.site_row_text1);
				imgSite = (ImageView) convertView.findViewById(R.id.siteimageView1);

				txtSiteName.setText(data.get("SiteName"));
				imgSite.setImageResource(siteImages[position]);
			}

			return convertView;
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
		setWebBrowser = sharedPref.getBoolean("browserSet", false);
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
 
        // Ends the whole process when the screen is finishing, which also resets static state such
        // as CommonValue.isShowAd; a configuration change only recreates the screen.
        if (isFinishing())
        	System.exit(0);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = new MenuInflater(getApplication()); 
		mInflater.inflate(R.menu.menu_info, menu);
		return super.onCreateOptionsMenu(menu);
	} 

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
		case R.id.info: 
			new AlertDialog.Builder(this).setTitle("웝툰포유 정보")
				.setMessage(R.string.info)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNeutralButton("확인", null) 
				.show(); 
			return true; 
		default: 
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Deletes every file under the given directory and descends into subdirectories, but leaves
	 * the directories themselves in place; a null argument means the app's cache directory. Any
	 * exception ends the loop at that level without a report.
	 */
	private void clearApplicationCache(File directory) {
	    if(directory == null) 
	    	directory = getCacheDir();
	    if(directory == null)
	        return;
	    File[] files = directory.listFiles();

	    try {
	    	for(int i = 0; i < files.length; i++) {
	    		if(files[i].isDirectory()) {
	    			clearApplicationCache(files[i]);
	    		}else{
	    			files[i].delete();
	    		}
	    	}
	    }catch(Exception e){
	    }
	}

	boolean appFinishFlag = false;

	/**
	 * Created as a field on the UI thread, so handleMessage runs there, and the flag reset sent
	 * from the background thread happens on the main thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// -1 is the delayed message posted from onKeyDown three seconds after the first back
			// press; it ends the window in which a second back press closes the screen.
			if(msg.what==-1){
				CommonValue.isShowAd = false;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A set flag means a back press happened within the last three seconds, so this second
		// press finishes the screen, and onDestroy then ends the process.
		if(CommonValue.isShowAd){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();		
				return false;
			}	
		}else if(CommonValue.isShowAd == false){
			if(keyCode == KeyEvent.KEYCODE_BACK){
			
				// On the first back press, the screen shows the ad if one is loaded, warns with a
				// toast, sets the flag and starts the three-second timer instead of closing.
				displayInterstitialAd();
				
				Toast toast = Toast.makeText(getApplicationContext(), "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG);
				toast.show();
			
				CommonValue.isShowAd = true;
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The message is prepared before the 3000 ms sleep and sent after it;
							// if the sleep is interrupted, the message is never sent and the flag
							// stays true.
							Message msg = handler.obtainMessage();
							msg.what = -1;
							Thread.sleep(3000);
							handler.sendMessage(msg);
						} catch (Exception e) {
						}
					}
				});
				thread.start();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
