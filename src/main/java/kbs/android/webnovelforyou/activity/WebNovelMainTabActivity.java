/*
 * Hosts the app's four-tab main screen, each tab running its own activity, with a banner ad across
 * the top-level layout. Startup in onCreate runs a series of one-time steps, each gated by its own
 * boolean preference key that is set after the step runs: a permission notice, alarm scheduling,
 * creating a user table, replacing the bundled database from assets, and an upgrade dialog. The
 * tabs are built only after these steps, and the saved start tab is selected last. The ad view is
 * resumed, paused and destroyed with the activity's lifecycle. When the screen finishes, its cache
 * directory is emptied and the process exits.
 */
package kbs.android.webnovelforyou.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.async.GetMarketVersion;
import kbs.android.webnovelforyou.common.CommonValue;
import kbs.android.webnovelforyou.util.AlarmSettingManager;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

public class WebNovelMainTabActivity extends TabActivity {
	private TabHost mTabHost;
	private FirebaseAnalytics mFirebaseAnalytics;
	private static final String LOGTAG = "BannerTypeXML1";

	private AdView adView = null;
	SharedPreferences sharedPref;
	PrefrenceSetting pref;
	SQLiteDatabase db = null;
	/**
	 * Index of the tab selected at the end of onCreate, parsed from the string preference
	 * "startTab".
	 */
	int startTab = 0;
	/**
	 * Mirrors the "dataMessageSet" preference; read in onCreate and again in each onResume.
	 */
	boolean datamessageset = false;
	
	Animation translateAnimation;

	private void setupTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
    	translateAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		// Each tab switch plays the push-left animation on the content view that has just become
		// current.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {		// tab 변경시 이벤트
	        public void onTabChanged(String tabId) {
	            mTabHost.getCurrentView().startAnimation(translateAnimation);
	        }
	    });
		mTabHost.setup();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menutabhost);
		
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		CommonValue.isShowAd = false;
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});

		adView = (AdView) this.findViewById(R.id.adview);
        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);

        new GetMarketVersion(this).execute();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		pref = new PrefrenceSetting(getApplicationContext()); 
		
		// The preference is stored as a string, so it is parsed here; the default "1" opens the
		// second tab, and a non-numeric value makes Integer.valueOf throw.
		startTab = Integer.valueOf(sharedPref.getString("startTab", "1"));

		// This check runs before the one below, so on the first launch the permission request
		// comes only from the notice dialog's button, and from later launches on it comes straight
		// from here.
		if(pref.getBooleanSharePreference("authInfo000", false) == true)
		{
			grantExternalStoragePermission();
		}
		
		if(pref.getBooleanSharePreference("authInfo000", false) == false)
		{
			AuthInfoByLayout();
			pref.setBooleanSharePreference("authInfo000", true);
		}
		
		// Alarms are scheduled only when neither flag is set; if "pushAlarmSet" is true,
		// "WebNovelAlarmSet02" stays false and the check repeats on every launch.
		if(pref.getBooleanSharePreference("WebNovelAlarmSet02", false) == false)
		{	// Alarm 설정이 없는 경우 설정 처리
			if(sharedPref.getBoolean("pushAlarmSet", false) == false)
			{
				// 지정된 시간에 알람 설정
				new AlarmSettingManager(this);
				AlarmSettingManager.setTime();
				AlarmSettingManager.setAlarmTime(this);
				pref.setBooleanSharePreference("WebNovelAlarmSet02", true);
			}
		}
		
		datamessageset = sharedPref.getBoolean("dataMessageSet", false);
		
		if(pref.getBooleanSharePreference("WebNovelUpdate000", false) == false)
		{	// Create table for my web novel list
			// A failure while creating the table is swallowed, and the flag below is still set, so
			// the step is not retried on a later launch.
			try {
				WebNovelDB mywebinfo = new WebNovelDB();
				db = openOrCreateDatabase("mywebnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
				mywebinfo. SetDatabase(db);
				mywebinfo. createMyWebNovelTable();
				Log. v("kbsv7", "mywebnovelforyou.db open");
				db. close();
			} catch (Exception e) {}	
			
			pref.setBooleanSharePreference("WebNovelUpdate000", true);
		}

		if(pref.getBooleanSharePreference("WebNovelUpdate257", false) == false)
		{
			// Replaces the bundled database with the copy from assets once per "WebNovelUpdate257"
			// flag.
			initialize(this);
			
			pref.setBooleanSharePreference("WebNovelUpdate257", true);
		}

		if(pref.getBooleanSharePreference("UpgradeInfo257", false) == false)
		{
			UpgradeInfoByLayout();
			pref.setBooleanSharePreference("UpgradeInfo257", true);
		}
		setupTabHost();
		
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		
		Intent intentWebNovelSite = new Intent().setClass(this, WebNovelSiteListActivity.class);
		Intent intentWebNovelList = new Intent().setClass(this, WebNovelListActivity.class);
		Intent intentMyWebNovel = new Intent().setClass(this, MyWebNovelListActivity.class);
		Intent intentSetting = new Intent().setClass(this, WebNovelSettingActivity.class);

		// Each label serves both as the tab's tag and as its indicator text, so tabs are addressed
		// by these strings; the four calls give indices 0 to 3 in this order.
		setupTab(new TextView(this), "웹소설 및 웹툰", android.R.drawable.ic_menu_view, intentWebNovelSite);
		setupTab(new TextView(this), "웹소설 요일별", android.R.drawable.ic_menu_search, intentWebNovelList);
		setupTab(new TextView(this), "마이 웹소설", android.R.drawable.ic_menu_myplaces, intentMyWebNovel);
		setupTab(new TextView(this), "설정", android.R.drawable.ic_menu_preferences, intentSetting);

		// Runs after all four tabs are added so the saved index refers to an existing tab.
		mTabHost.setCurrentTab(startTab);
	}
	
	/**
	 * Shows the upgrade notes from the string resource in a plain message dialog.
	 */
	private void UpgradeInfo()
	{
		new AlertDialog.Builder(WebNovelMainTabActivity.this)
        .setTitle("업그레이드 정보")
        .setMessage(R.string.info)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setNeutralButton("확인", null)
        .show();
	}

	/**
	 * Shows the upgrade notes from the updateinfo layout; onCreate calls this once per
	 * "UpgradeInfo257" flag.
	 */
	private void UpgradeInfoByLayout()
	{
		View dialogView = getLayoutInflater().inflate(R.layout.updateinfo,null);

		new AlertDialog.Builder(WebNovelMainTabActivity.this)
        .setTitle("업그레이드 정보")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setNeutralButton("확인", null)
        .setView(dialogView)
        .show();
	}

	/**
	 * Explains the storage permission first, and only when the user confirms does it ask the
	 * system for it.
	 */
	private void AuthInfoByLayout()
	{
		View dialogView = getLayoutInflater().inflate(R.layout.auth_info,null);

		new AlertDialog.Builder(WebNovelMainTabActivity.this)
        .setTitle("접근 권한 안내")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setNeutralButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	grantExternalStoragePermission();
            }
        })
        .setView(dialogView)
        .show();
	}

	/**
	 * Builds the custom indicator from the tag and icon, then adds a tab whose content is the
	 * given activity intent; the view argument is not read.
	 */
	private void setupTab(final View view, final String tag, final int drawbleid, final Intent intent) {
		View tabview = createTabView(mTabHost.getContext(), tag, drawbleid);

		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);

		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates the shared tab background layout and fills its text and icon.
	 */
	private static View createTabView(final Context context, final String text, final int drawbleid) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		
		tv.setText(text);
		imageView.setImageResource(drawbleid);

		return view;
	}
	
	public static void initialize(Context context)
	{
		File file = context.getDatabasePath("webnovelforyou.db"); //db파일에 대한 파일 객체 생성
		file.getParentFile().mkdirs(); //폴더 생성
		if(file.exists())file.delete(); //처음 실행시 기존의 파일을 삭제한다.
		
	    // Any existing file was deleted just above, and File.length() returns 0 for a missing
	    // file, so this branch runs on every call and the asset is always copied again.
	    if(file.length()<=0) //복사가 된 상태인가 체크, 파일의 크기가 0이상일 경우 이미 복사가 된 상태이므로 복사를 진행하지 않는다.
		{	
	    	AssetManager assetManager = context.getResources().getAssets();
	    	
	        try {
	            // Open your local db as the input stream
	            InputStream myInput = assetManager.open("webnovelforyou.db", AssetManager.ACCESS_BUFFER);
	            // transfer bytes from the inputfile to the outputfile
	            
	            byte[] buffer = new byte[myInput.available()];
	            
	            // The whole asset is held in memory: the buffer is sized from available(), filled
	            // by one read, then written out in one call.
	            myInput.read(buffer);
	            
	            myInput.close();
	            
	            file.createNewFile();
	            
	            FileOutputStream myOutput = new FileOutputStream(file);
	            myOutput.write(buffer);
	            myOutput.close();
	        } catch (IOException e) {
	            // A failed copy is only logged.
	            e.printStackTrace();
	        }				    	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}

		// Re-read on resume so a value changed while this screen was in the background is picked
		// up.
		datamessageset = sharedPref.getBoolean("dataMessageSet", false);
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  if (adView != null) {
		  adView.pause();
	  }
	}
	
	@Override
	 protected void onDestroy(){
        super.onDestroy();
        if (adView != null) {
        	adView.destroy();
        	adView=null;
        }
        
        clearApplicationCache(null);
        
        // Ends the whole process, not just this activity, after the cache is cleared, when the
        // screen is finishing; a configuration change only recreates it.
        if (isFinishing())
        	System.exit(0);
	}

	/**
	 * Walks the cache tree depth first, deleting files; directories are descended into but not
	 * deleted themselves, and a null argument starts at the app cache directory.
	 */
	private void clearApplicationCache(java.io.File dir){
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;
			
		java.io.File[] children = dir.listFiles();
		
		// Any exception while listing or deleting ends the walk of this level silently.
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
	}
	
	/**
	 * Returns true when the permission is already granted or the API level is below 23, where
	 * there are no runtime permissions; otherwise it asks with request code 1 and returns false,
	 * and the answer arrives later in onRequestPermissionsResult.
	 */
	private boolean grantExternalStoragePermission() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
					PackageManager.PERMISSION_GRANTED) {
				return true;
			}

			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);

			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// An interrupted request delivers no results
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			}
		}
	}
}
