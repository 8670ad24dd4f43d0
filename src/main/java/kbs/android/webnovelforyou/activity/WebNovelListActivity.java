/*
 * Shows a day-filtered list of web novels read from a local SQLite database, and lets the user
 * open, bookmark or search them. onCreate wires up the day buttons, the list listeners and the
 * search spinner. It then picks today's day label, stores it under the "DAY" preference, fills
 * webNovelList through SetWebToonList and binds that list with setadapter. Each later day-button
 * click or spinner selection clears the same shared list, refills it from the database using the
 * spinner's site and a day, and binds a fresh WebNovelDataAdapter. Taps open a novel, long presses
 * copy it into a second database, and the Back key needs a second press within three seconds to
 * close.
 */
package kbs.android.webnovelforyou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.common.CommonValue;
import kbs.android.webnovelforyou.common.WebNovelDataSet;
import kbs.android.webnovelforyou.util.CompareUtil;
import kbs.android.webnovelforyou.util.ImageDownloader;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

/**
 * The fields below are shared by onCreate, the anonymous listeners and the inner adapter, so they
 * carry state from one click to the next rather than living for a single call.
 */
public class WebNovelListActivity extends Activity{
	private static final String LOGTAG = "BannerTypeXML1";
	private FirebaseAnalytics mFirebaseAnalytics;
	private InterstitialAd interstitialAd;
	Bitmap savePhoto;
	// Context
	Context mContext;
	
	//Adapter ===============================================
	TextView	txtAdapterTitle;
	TextView 	txtAdapterDescription;
	ImageView imgWebNovel;
	
	// 요일  ==================================================================
	Button btnAll;
	Button btnMon;
	Button btnTue;
	Button btnWed;
	Button btnThu;
	Button btnFri;
	Button btnSat;
	Button btnSun;
	Button	btnFinish;
	
	// LISTVIEW ===============================================================
	ListView webNovelListView;
	/**
	 * The one list that both list loaders append to and that every adapter wraps. Callers clear it
	 * before refilling, so a position from an item click indexes straight into it.
	 */
	ArrayList<WebNovelDataSet> webNovelList;
	/**
	 * Set by ConfirmAlertDialog from the long-pressed row and read back later inside the dialog's
	 * positive-button callback.
	 */
	int selectedPosition;
	
	// 버튼 클릭 ==================================================================
	String strDay;
	
	// HashMap ==============================================================
	HashMap<String, String> novelMap;
	
	// 검색 관련  =================================================================
	Button btnSearch;
	Spinner spinner;

	// preference
	PrefrenceSetting pref;
	
	// 데이터베이스 관련 객체
	SQLiteDatabase db; // db
	
	/**
	 * Default preferences, read for "browserSet" and "webNovelImage". The separate pref helper
	 * writes "WebViewUrl" and "DAY".
	 */
	SharedPreferences sharedPref;
	
	/**
	 * Refreshed in onResume and again on every item tap.
	 */
	boolean setWebBrowser;
	boolean webNovelImage;
	boolean appFinishFlag = false;
	
	// 현재시간과 업데이트시간을 비교하기 위한 변수
	boolean isAfterUpdateTime = false;   // 현재시간과 비교하여 현재시간이 업데이트 시간 이후인가?
	/**
	 * Both flags are computed in onCreate and again at each day-button click. getView combines
	 * them with strDay to decide whether the new badge shows.
	 */
	boolean isEqualsUpdateTime = false; // 현재시간과 업데이트시간이 같은가?
	
	/**
	 * Order matters here. The first load passes the all-sites literal because the spinner is only
	 * looked up and given its adapter later, in SearchLayoutSetting. setadapter runs last, so the
	 * adapter wraps an already filled list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listviewmain);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// AD 삽입 부분
		interstitialAd = new InterstitialAd(this);
		// The interstitial starts loading at creation so it may be ready by the first Back press.
		// displayInterstitialAd shows it only once loading has finished.
		interstitialAd.setAdUnitId(getResources().getString(R.string.adID));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

		// Context
		mContext = this;

		//preference
		pref = new PrefrenceSetting(getApplicationContext());
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// 현재시간과 업데이트시간을 비교
		isAfterUpdateTime = CompareUtil.isAfterCompareUpdateTime();
		// These two values decide the new badge for the first list until a day button is clicked.
		isEqualsUpdateTime = CompareUtil.isEqualsCompareUpdateTime();
		//현재 날짜 구하기
		Calendar cal = Calendar.getInstance();
		
		// 요일 버튼 初期化
		int day = cal.get(Calendar.DAY_OF_WEEK);

		// btnAll is bound to the id btnfin and btnFinish to btnfinish. The click listener switches
		// on these ids, so this pairing must stay in step with the layout.
		btnAll= (Button) findViewById(R.id.btnfin);
		btnMon = (Button) findViewById(R.id.btnmon);
		btnTue = (Button) findViewById(R.id.btntue);
		btnWed  = (Button) findViewById(R.id.btnwed);
		btnThu  = (Button) findViewById(R.id.btnthu);
		btnFri  = (Button) findViewById(R.id.btnfri);
		btnSat  = (Button) findViewById(R.id.btnsat);
		btnSun = (Button) findViewById(R.id.btnsun);
		btnFinish = (Button) findViewById(R.id.btnfinish);
		
		// One shared listener serves all nine buttons and tells them apart by view id.
		btnAll.setOnClickListener(DayBtnClickLitener);
		btnMon.setOnClickListener(DayBtnClickLitener);
		btnTue.setOnClickListener(DayBtnClickLitener);
		btnWed.setOnClickListener(DayBtnClickLitener);
		btnThu.setOnClickListener(DayBtnClickLitener);
		btnFri.setOnClickListener(DayBtnClickLitener);
		btnSat.setOnClickListener(DayBtnClickLitener);
		btnSun.setOnClickListener(DayBtnClickLitener);
		btnFinish.setOnClickListener(DayBtnClickLitener);
		
		// listView初期化
		webNovelListView = (ListView) findViewById(R.id.webtoonListView);
		webNovelList = new ArrayList<WebNovelDataSet>();
		
		// The position indexes webNovelList directly. That matches what is on screen only because
		// the adapter wraps this same list.
		webNovelListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				 //클릭한 웹 소설 URL 저장
				pref.setStringSharePreference("WebViewUrl",webNovelList.get(position).getNovelUrl());
				// The browser setting is re-read at each tap, so a changed preference applies at
				// once without waiting for onResume.
				setWebBrowser = sharedPref.getBoolean("browserSet", false);
				// 웹 브라우저로 보기 옵션이 설정되면 Default Browser 로 화면을 보여준다.
				if(setWebBrowser)
				{
					// The stored novel URL is handed to the system as an ACTION_VIEW intent, which
					// opens whatever app handles that URI.
					Uri uri = Uri.parse(webNovelList.get(position).getNovelUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
				// 아니면 WebView 로 화면을 보여준다.
				else
				{
					// No extra is attached. The URL reaches the web view screen only through the
					// WebViewUrl preference written just above.
					Intent intent = new Intent(getApplicationContext(), WebNovelWebViewActivity.class);
					startActivity(intent);	
				}
			}
		});
		
		webNovelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ConfirmAlertDialog(position);
				// Returning true consumes the long press, so no item click follows on release.
				return true;
			}
			
		});
		
		//현재 요일에 따라 버튼 색 변경
		switch (day) {
		// DAY_OF_WEEK always yields one of these seven constants, so exactly one case matches and
		// strDay is set before it is stored and passed to the first load.
		case Calendar.SUNDAY:
			btnSun.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "일";
			break;
		case Calendar.MONDAY:
			btnMon.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "월";
			break;
		case Calendar.TUESDAY:
			btnTue.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "화";
			break;
		case Calendar.WEDNESDAY:
			btnWed.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "수";
			break;
		case Calendar.THURSDAY:
			btnThu.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "목";
			break;
		case Calendar.FRIDAY:
			btnFri.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "금";
			break;
		case Calendar.SATURDAY:
			btnSat.setBackgroundResource(R.drawable.btn_red3d_1);
			strDay = "토";
			break;
		}
		

		// 요일 버튼값을 Preference에 Set
		pref.setStringSharePreference("DAY", strDay);
		
		// 해당 요일의 탭의 리스트 만들기
		SetWebToonList("전체", strDay);

		// ============== 검색 레이아웃 설정  ================= 

		SearchLayoutSetting();
		//==================================================
		
		setadapter(webNovelList);

	}

	/**
	 * Called only from onKeyDown. If the ad has not loaded yet, nothing is shown and the Back
	 * sequence carries on regardless.
	 */
	public void displayInterstitialAd(){
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}
	}

	
	//============================== OnResume ===============================
	@Override
	protected void onResume() {
		super.onResume();

		// 설정값을 다시 세팅
		setWebBrowser = sharedPref.getBoolean("browserSet", false);
		// Both values are re-read whenever the screen comes back, so the fields reflect preference
		// changes made while it was in the background. getView also re-reads webNovelImage for
		// each row.
		webNovelImage = sharedPref.getBoolean("webNovelImage", false);
	}
	
	//============================= onDestroy =======================
	@Override
	protected void onDestroy() {
		// super.onDestroy() runs first. When the screen is finishing, the line after it ends the whole
		// process, so static state such as CommonValue.isShowAd starts fresh on the next launch; a
		// configuration change only recreates the screen.
		super.onDestroy();
		// 강제종료
		if (isFinishing())
			System.exit(0);
	}
	//=================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_info. Its info item is the only one handled in onOptionsItemSelected.
		new MenuInflater(getApplication()).inflate(R.menu.menu_info, menu); // 메뉴 등록 함수
		return (super.onCreateOptionsMenu(menu));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		
		// Only the info item is handled here, by showing a dialog with R.string.info. Every other
		// item goes to the superclass, and its result is returned.
		switch(item_id)
		{
		case R.id.info:
			new AlertDialog.Builder(this)
			.setTitle("웝소설 포유 정보").setMessage(R.string.info)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setNeutralButton("확인", null).show();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the info item as consumed.
		return true;
	}
	/**
	 * Remembers the long-pressed position and asks for confirmation. On confirm, it opens
	 * mywebnovelforyou.db, a different file from the list database webnovelforyou.db, and copies
	 * seven fields of that row through insertMyWebNovel. It then shows a toast and closes the
	 * database. The row's sequence number is not passed on. Cancelling does nothing.
	 */
	public void ConfirmAlertDialog(int val)
	{
		// The position is read back only when the positive button is pressed, against whatever
		// webNovelList holds at that moment.
		selectedPosition = val;
		new AlertDialog.Builder(this)
		.setTitle("마이 웹 소설 추가")
		.setMessage("마이 웹 소설에 추가하시겠습니까?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("추가", new DialogInterface.OnClickListener() {
			// 추가하기 선택시 DB 추가
			@Override
			public void onClick(DialogInterface dialog, int which) {	
			
				// DB에 접근하기 위한 클래스 생성
				db = openOrCreateDatabase("mywebnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null); //database 초기화																							
				// The db field is reused for this handle, replacing whichever one it held before.
				// It is closed right after the insert.
				WebNovelDB webNoveldb = new WebNovelDB();
				webNoveldb.SetDatabase(db);
				
				webNoveldb.insertMyWebNovel(webNovelList.get(selectedPosition).getNovelName(), webNovelList.get(selectedPosition).getNovelUrl(), webNovelList.get(selectedPosition).getSiteName(),
						webNovelList.get(selectedPosition).getImageUrl(), webNovelList.get(selectedPosition).getAuthor(), webNovelList.get(selectedPosition).getGenre(), webNovelList.get(selectedPosition).getUpdateDate());

				Toast.makeText(getApplicationContext(), "마이 웹소설에 추가 되었습니다.", Toast.LENGTH_LONG).show();
				db.close();
			}
		})
		.setNegativeButton("취소", null)
		.show();

	}

	// 검색 화면 세팅
	public void SearchLayoutSetting()
	{
		// Fills the spinner from R.array.searchwhere, attaches the reload listener, and makes the
		// search button open WebNovelSearchActivity with no extras.
		btnSearch = (Button) findViewById(R.id.buttonSearch);
		spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapterWhere = ArrayAdapter.createFromResource(this,
				R.array.searchwhere, android.R.layout.simple_spinner_item);
		adapterWhere.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterWhere);
		// Android usually calls onItemSelected once after the spinner's first layout. That clears
		// the list and reloads it with the stored DAY value.
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, WebNovelSearchActivity.class);
				startActivity(intent);				
			}
		});
	}
	
	// 어댑타 설정
	public void setadapter(ArrayList<WebNovelDataSet> list) {
		

		// A new adapter is built for every reload rather than notifying the old one. Because it
		// wraps webNovelList, the list must already be filled when this is called.
		WebNovelDataAdapter webtoonAdapter = new WebNovelDataAdapter(this,
				R.layout.webnovellist_row, list);
		webNovelListView.setAdapter(webtoonAdapter);
		
		// 구분자 설정
		webNovelListView.setDivider(new ColorDrawable(0xff555555));
		// The divider height is in pixels, so it stays one pixel thick on every screen density.
		webNovelListView.setDividerHeight(1);
	}
	
	// 해당 요일의 웹 소설 리스트
	public void SetWebToonList(String site, String day)
	{
		// webnovelforyou.db를 연결
		db = openOrCreateDatabase("webnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
															
		// Opens webnovelforyou.db and picks a query, then appends one WebNovelDataSet per row to
		// webNovelList without clearing it first. Callers clear the list themselves.
		WebNovelDB webNoveldb = new WebNovelDB();
		webNoveldb.SetDatabase(db);
		Cursor c;
		
		// The literal compared here is the all-sites value. It matches the value the first load
		// passes and the spinner text the listener tests. Any other site string selects the
		// site-filtered query.
		if(site.equals("전체"))
			c = webNoveldb.getDayWebNovelListAll(day);
		else
			c = webNoveldb.getDayWebNovelList(site, day);
		
		// 리스트 개수만큼 화면에 뿌린다.
		int cnt = c.getCount();
		
		// Fields are read by position: 0 sequence, 1 name, 2 URL, 3 site, 4 image URL, 5 author, 6
		// genre, 7 update date. Reordering the query's columns shifts every field. For an empty
		// cursor cnt is 0 and the loop body never runs.
		c.moveToFirst();
		for(int i=0;i<cnt;i++)
		{
			// novelMap is a field, but a new map is made for each row, so data sets never share a
			// map.
			novelMap = new HashMap<String, String>();
			
			// Column 0 is later parsed with Integer.parseInt, so a null or non-numeric sequence
			// throws NumberFormatException and aborts the load.
			novelMap.put("SEQ", c.getString(0));
			novelMap.put("NOVEL_NAME", c.getString(1));
			novelMap.put("NOVEL_URL", c.getString(2));
			novelMap.put("SITE_NAME", c.getString(3));
			novelMap.put("IMAGE_URL", c.getString(4));  
			novelMap.put("AUTHOR", c.getString(5));	// 작가이름
			novelMap.put("GENRE", c.getString(6));	// 장르
			novelMap.put("UPDATE_DATE", c.getString(7));	// 업데이트 날짜
			// Moving the cursor before building the data set is harmless, because all eight values
			// were already copied into novelMap.
			c.moveToNext();
			WebNovelDataSet novel = new WebNovelDataSet(Integer.parseInt(novelMap.get("SEQ")),
														novelMap.get("NOVEL_NAME"),
														novelMap.get("NOVEL_URL"),
														novelMap.get("SITE_NAME"),
														novelMap.get("IMAGE_URL"),
														novelMap.get("AUTHOR"),
														novelMap.get("GENRE"),
														novelMap.get("UPDATE_DATE"));
			webNovelList.add(novel);
		}
		// db close
		c.close();
		// The data sets hold only strings and an int, so they stay usable after the cursor and
		// database are closed.
		db.close();
	}
	// 해당 요일의 검색 결과의 웹 소설 리스트
	public void SetWebToonListSearch(String site, String day)
	{
		// webnovelforyou.db를 연결
		db = openOrCreateDatabase("webnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
															
		// Mirrors SetWebToonList step for step and differs only in calling the Search variants of
		// the WebNovelDB queries. The same column order, append-without-clear rule and sequence
		// parsing apply.
		WebNovelDB webNoveldb = new WebNovelDB();
		webNoveldb.SetDatabase(db);
		Cursor c;
		
		if(site.equals("전체"))
			c = webNoveldb.getDayWebNovelListAllSearch(day);
		else
			c = webNoveldb.getDayWebNovelListSearch(site, day);
		
		// 리스트 개수만큼 화면에 뿌린다.
		int cnt = c.getCount();
		
		c.moveToFirst();
		for(int i=0;i<cnt;i++)
		{
			novelMap = new HashMap<String, String>();
			
			novelMap.put("SEQ", c.getString(0));
			novelMap.put("NOVEL_NAME", c.getString(1));
			novelMap.put("NOVEL_URL", c.getString(2));
			novelMap.put("SITE_NAME", c.getString(3));
			novelMap.put("IMAGE_URL", c.getString(4));  
			novelMap.put("AUTHOR", c.getString(5));	// 작가이름
			novelMap.put("GENRE", c.getString(6));	// 장르
			novelMap.put("UPDATE_DATE", c.getString(7));	// 업데이트 날짜
			c.moveToNext();
			WebNovelDataSet novel = new WebNovelDataSet(Integer.parseInt(novelMap.get("SEQ")),
														novelMap.get("NOVEL_NAME"),
														novelMap.get("NOVEL_URL"),
														novelMap.get("SITE_NAME"),
														novelMap.get("IMAGE_URL"),
														novelMap.get("AUTHOR"),
														novelMap.get("GENRE"),
														novelMap.get("UPDATE_DATE"));
			webNovelList.add(novel);
		}
		// db close
		c.close();
		db.close();
	}
	// ===================================================================
	
	// 요일 버튼 클릭 리스너
	View.OnClickListener DayBtnClickLitener = new View.OnClickListener() {
		
		// Every case follows one pattern. It gives the chosen button the red background and the
		// other eight the black one, clears the list, stores the button's day label under DAY,
		// reloads with the spinner's site and that label, and rebinds. The all button passes the
		// all-sites literal as its day, and btnFinish passes its own label. strDay is not changed
		// here, so the badge still compares against today's label.
		@Override
		public void onClick(View v) {
			// 현재시간과 업데이트시간을 비교
			isAfterUpdateTime = CompareUtil.isAfterCompareUpdateTime();
			// Recomputed on each click so the badges reflect the time of the click rather than the
			// time of launch.
			isEqualsUpdateTime = CompareUtil.isEqualsCompareUpdateTime();
			
			switch(v.getId())
			{
			case R.id.btnfin:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_red3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);
				
				webNovelList.clear();
				
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "전체");

				// spinner was set in onCreate, so it exists by the time any button can be clicked.
				SetWebToonList(spinner.getSelectedItem().toString(), "전체");
				setadapter(webNovelList);

				break;
				
			case R.id.btnmon:
				btnMon.setBackgroundResource(R.drawable.btn_red3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "월");

				SetWebToonList(spinner.getSelectedItem().toString(), "월");
				setadapter(webNovelList);

				break;
				
			case R.id.btntue:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_red3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "화");

				SetWebToonList(spinner.getSelectedItem().toString(), "화");
				setadapter(webNovelList);

				break;

			case R.id.btnwed:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_red3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "수");

				SetWebToonList(spinner.getSelectedItem().toString(), "수");
				setadapter(webNovelList);

				break;

			case R.id.btnthu:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_red3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "목");

				SetWebToonList(spinner.getSelectedItem().toString(), "목");
				setadapter(webNovelList);

				break;
				
			case R.id.btnfri:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_red3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "금");

				SetWebToonList(spinner.getSelectedItem().toString(), "금");
				setadapter(webNovelList);

				break;
				
			case R.id.btnsat:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_red3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "토");

				SetWebToonList(spinner.getSelectedItem().toString(), "토");
				setadapter(webNovelList);

				break;
			
			case R.id.btnsun:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_red3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_black3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "일");

				SetWebToonList(spinner.getSelectedItem().toString(), "일");
				setadapter(webNovelList);

				break;
			
			case R.id.btnfinish:
				btnMon.setBackgroundResource(R.drawable.btn_black3d_1);
				btnTue.setBackgroundResource(R.drawable.btn_black3d_1);
				btnWed .setBackgroundResource(R.drawable.btn_black3d_1);
				btnThu .setBackgroundResource(R.drawable.btn_black3d_1);
				btnFri .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSat .setBackgroundResource(R.drawable.btn_black3d_1);
				btnSun.setBackgroundResource(R.drawable.btn_black3d_1);
				btnAll.setBackgroundResource(R.drawable.btn_black3d_1);
				btnFinish.setBackgroundResource(R.drawable.btn_red3d_1);

				webNovelList.clear();
				// 연재일을 설정 값
				pref.setStringSharePreference("DAY", "완결");

				SetWebToonList(spinner.getSelectedItem().toString(), "완결");
				setadapter(webNovelList);

				break;
			}
			
		}
	};
	
	// 검색 스피너 리스너
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Reloads with the selected site and the DAY preference, which falls back to the Monday
		 * label only if nothing was stored. onCreate always stores a value first. Both branches
		 * end up passing the selected text as the site, because the first branch's literal equals
		 * the text it tests.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// 초기화
			webNovelList.clear();
			
			if(spinner.getSelectedItem().toString().equals("전체"))
				SetWebToonList("전체", pref.getStringSharePreference("DAY", "월"));
			else
				SetWebToonList(spinner.getSelectedItem().toString(), pref.getStringSharePreference("DAY", "월"));

			// 어답터 
			setadapter(webNovelList);
		}

		/**
		 * Left empty, so the list keeps its current contents when the selection vanishes.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	// 웹 소설 리스트 어댑터
	class WebNovelDataAdapter extends ArrayAdapter<WebNovelDataSet> {
		// 아래는 멤버 변수 선언 부분..
		private ArrayList<WebNovelDataSet> itemList; // 리스트뷰 아이템을 담을 ArrayList 변수
		// ImageDownloader
		private final ImageDownloader imageDownloader = new ImageDownloader();
		
		/**
		 * A single field overwritten on each getView call. It only ever holds the holder of the
		 * row being bound.
		 */
		private ViewHoder viewhoder = null;
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHoder {
			public TextView txtAdapterTitle = null;
			public TextView txtAdapterDescription = null;
			public TextView txtAdapterSite = null;
			public ImageView imgSite = null;
			public ImageView imgWebNovel = null;
			public ImageView imgNew = null;
			public TextView textAdapterGenre = null;
		}
		/**
		 * The same list goes to ArrayAdapter and into itemList, so getCount and getView read the
		 * activity's webNovelList directly.
		 */
		public WebNovelDataAdapter(Context context, int textViewId,
				ArrayList<WebNovelDataSet> list) {
			super(context, textViewId, list);
			itemList = list;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public WebNovelDataSet getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * Binds one row: name, author, genre, site logo, thumbnail and new badge. Only the site
		 * name "Naver" gets a logo. Any other site clears the icon, so a recycled row does not
		 * keep an earlier row's logo. A null site name would throw at the equals call.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// The context is cast to Activity for its layout inflater. Building the adapter with a
			// non-Activity context would throw ClassCastException here.
			Activity activity = (Activity) getContext();

			// A null convertView means a brand-new row, which is inflated and given a holder.
			// Otherwise the holder stored in the tag is reused.
			if(convertView == null) {
				viewhoder = new ViewHoder();

				// 리스트뷰 아이템 레이아웃(webnovellist_row.xml)을 inflate 한다.
				convertView = activity.getLayoutInflater().inflate(R.layout.webnovellist_row, null);

				viewhoder.txtAdapterTitle = (TextView) convertView.findViewById(R.id.novel_row_text1);
				viewhoder.txtAdapterDescription = (TextView)convertView.findViewById(R.id.novel_row_text2);
				viewhoder.imgSite = (ImageView) convertView.findViewById(R.id.novel_row_text3);
				viewhoder.imgWebNovel = (ImageView) convertView.findViewById(R.id.novelImageView1);
				viewhoder.imgNew = (ImageView) convertView.findViewById(R.id.novel_row_newImage);
				viewhoder.textAdapterGenre = (TextView) convertView.findViewById(R.id.novel_genre_text);
				
					
				// The tag is what lets the else branch recover this holder when the view is
				// recycled.
				convertView.setTag(viewhoder);
			}
			else
				viewhoder = (ViewHoder) convertView.getTag();

			// 데이터셋을 얻어옵니다. 현재 위치(pos)에 해당하는 아이템을 얻어오는 것입니다.
			// 이미 ArrayList형태로 웹 소설 리스트를 가지고 있어서 그것을 위치에 따라 읽어오면 됩니다.
			WebNovelDataSet dataset = itemList.get(pos);
			
			// 웹 소설 데이터가 null 이 아니라면...
			if(dataset != null) {
				// 리스트뷰 아이템 뷰를 잘 얻어왔는지 확인합니다.
				if(viewhoder.txtAdapterTitle != null) {
					// 웹 소설 이름을 텍스트로 담는다.
					viewhoder.txtAdapterTitle.setText(dataset.getNovelName());
					// 작가 이름을 텍스트로 담는다.
					viewhoder.txtAdapterDescription.setText(dataset.getAuthor());
					// 사이트 이름을 담는다
					if(dataset.getSiteName().equals("Naver"))
						viewhoder.imgSite.setImageResource(R.drawable.naver_novel);
					else
						viewhoder.imgSite.setImageDrawable(null);
					// 장르를 담는다.
					viewhoder.textAdapterGenre.setText(dataset.getGenre());
					
					// 업데이트된 요일
					String strUpdateDay = dataset.getUpdateDate();
					
					// Read for every row. When true, the thumbnail is hidden and no download
					// starts. Otherwise the downloader, set to CORRECT mode, loads the image URL
					// into the row's view.
					webNovelImage = sharedPref.getBoolean("webNovelImage", false);
					if(webNovelImage){
						viewhoder.imgWebNovel.setVisibility(View.GONE);
					}else{
						viewhoder.imgWebNovel.setVisibility(View.VISIBLE);
						imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
						imageDownloader.download(dataset.getImageUrl(), viewhoder.imgWebNovel);
					}
					
					// The badge needs both conditions: the current time at or after the update
					// time, and the row's update text containing today's label strDay. For
					// example, on a Monday after the update time, a row whose text contains the
					// Monday label shows it. Both branches set visibility, so recycled rows are
					// reset.
					if( (isAfterUpdateTime||isEqualsUpdateTime) && strUpdateDay.contains(strDay))	{
						viewhoder.imgNew.setVisibility(View.VISIBLE);
					}else{
						viewhoder.imgNew.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
		
		 /**
		  * Returns this adapter's own downloader. Each reload builds a new adapter, and so a new
		  * downloader.
		  */
		 public ImageDownloader getImageDownloader() {
		        return imageDownloader;
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to that thread's
	 * looper and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// -1 is the only message acted on here; any other what value only reaches super. It
			// ends the three-second window in which a second Back closes the screen.
			if (msg.what == -1) {
				CommonValue.isShowAd = false;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Walks dir recursively, starting from the app cache directory when given null, and deletes
	 * every file. The directories themselves are kept. If listFiles returns null, reading
	 * children.length throws and the catch ends the call quietly.
	 */
	private void clearApplicationCache(File dir){
		   if(dir==null)
		      dir = getCacheDir();
		   if(dir==null)
		      return;

		   File[] children = dir.listFiles();
		   try{
			   for(int i=0;i<children.length;i++)
				   if(children[i].isDirectory())
					   clearApplicationCache(children[i]);
				   else children[i].delete();
		   }
		   catch(Exception e){}
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key handling. On the first Back, isShowAd is false, so an interstitial is shown if
		// loaded, a toast warns, and the flag is set. A Back within three seconds finishes the
		// activity; the three-second message clears isShowAd again. Keys other than Back fall
		// through to super.
		if (CommonValue.isShowAd) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				// After finish(), false is returned, so the key is not reported as handled.
				// onDestroy then sees isFinishing as true.
				return false;
			}
		} else if (!CommonValue.isShowAd && keyCode == KeyEvent.KEYCODE_BACK) {
			displayInterstitialAd();
			Toast.makeText(getApplicationContext(), "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();
			CommonValue.isShowAd = true;
			// 3초 뒤 종료 플래그를 초기화한다
			new Thread(new Runnable() {
				@Override
				public void run() {
					try 
					{
						// The message is obtained before the sleep and sent from this worker
						// thread. sendMessage may be called from any thread and delivers to the
						// main looper.
						Message msg = handler.obtainMessage();
						msg.what = -1;
						// 3000 ms is the length of the window in which a second Back closes the
						// screen.
						Thread.sleep(3000);
						handler.sendMessage(msg);
					} 
					catch (Exception e) 
					{
					}
				}
			}).start();
			// Returning true consumes the first Back, so the superclass does not close the screen.
			return true;
		}
		// Reached for non-Back keys in either state, which get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
