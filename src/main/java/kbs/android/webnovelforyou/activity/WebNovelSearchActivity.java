/*
 * Lists web novels from the local "webnovelforyou.db" database, narrows them by a spinner choice
 * and by text typed into the search box, and opens or bookmarks the row the user picks. Every
 * filter path clears the shared webNovelList, refills it through SetWebToonList or
 * SetWebToonListSearch, and then hands it to setadapter, which builds a fresh WebNovelDataAdapter
 * over that same list. A tap stores the row's URL in preferences and then opens it in an external
 * browser or in WebNovelWebViewActivity, chosen by the "browserSet" preference. A long press
 * offers to copy the row into "mywebnovelforyou.db". Rows get a new marker when the update-time
 * flags set in onCreate allow it and the row's update date contains today's weekday string.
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
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.common.WebNovelDataSet;
import kbs.android.webnovelforyou.util.CompareUtil;
import kbs.android.webnovelforyou.util.ImageDownloader;
import kbs.android.webnovelforyou.util.NotificationUtil;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

public class WebNovelSearchActivity extends Activity { 

	private static final String LOGTAG = "BannerTypeXML1";

	/**
	 * Scratch map rebuilt for every cursor row in the two loaders; it only holds one row's columns
	 * between the cursor reads and the WebNovelDataSet constructor.
	 */
	HashMap<String, String> novelMap;
	ListView webNovelListView;
	/**
	 * Single list shared by the click handlers, the loaders and every adapter built by setadapter;
	 * each reload must clear it first, because the loaders only append.
	 */
	ArrayList<WebNovelDataSet> webNovelList;
	Bitmap savePhoto;
	ImageView imgWebNovel;
	TextView txtAdapterTitle;
	TextView txtAdapterDescription;
	SQLiteDatabase db;
	EditText txtSearch;
	Spinner spinner;
	int selectedPosition;
	String strDay;
	boolean setWebBrowser; //true=external browser false=in-app WebView
	boolean webNovelImage; // true=none false=display

	/**
	 * Both flags are set once in onCreate and read by every getView call, so the new markers
	 * reflect the time the activity was created, not the time a row is drawn.
	 */
	boolean isAfterUpdateTime = false;
	boolean isEqualsUpdateTime = false;

	private FirebaseAnalytics mFirebaseAnalytics;

	SharedPreferences sharedPref;
	PrefrenceSetting pref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchviewmain);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		pref = new PrefrenceSetting(getApplicationContext());
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


		isAfterUpdateTime = CompareUtil.isAfterCompareUpdateTime();
		isEqualsUpdateTime = CompareUtil.isEqualsCompareUpdateTime();

		// getView matches this weekday string as a substring of each row's update date.
		strDay = NotificationUtil.getWeekDay();

		webNovelListView = (ListView) findViewById(R.id.webnovelsearchListView);
		webNovelList = new ArrayList<WebNovelDataSet>();

		webNovelListView.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				
				// The intent for the in-app viewer carries no extra, so this stored preference is
				// the only way the address is handed over on that branch.
				PrefrenceSetting.setStringSharePreference("WebViewUrl", webNovelList.get(position).getNovelUrl());

				// Read again on every tap, so a change made on the settings screen takes effect
				// without recreating this activity.
				setWebBrowser = sharedPref.getBoolean("browserSet", false);
				
				if(setWebBrowser)
				{
					
					Uri uri = Uri.parse(webNovelList.get(position).getNovelUrl()); 
					Intent webintent = new Intent(Intent.ACTION_VIEW, uri); 
					startActivity(webintent); 
				}
				else{
		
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
				// Returning true consumes the long press, so the item click listener does not also
				// open the novel.
				return true;
			}
			
		});

		// With where "전체", SetWebToonList takes the getDayWebNovelListAll branch, here with "전체"
		// as its search argument, so the screen starts with the unfiltered list.
		SetWebToonList("전체","전체");

		SearchLayoutSetting();
		
		setadapter(webNovelList);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setWebBrowser = sharedPref.getBoolean("browserSet", false);
		webNovelImage = sharedPref.getBoolean("webNovelImage", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Passing null makes clearApplicationCache start from getCacheDir().
		clearApplicationCache(null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(getApplication());
		mi.inflate(R.menu.menu_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.info:{
				new AlertDialog.Builder(WebNovelSearchActivity.this)
						.setTitle("웹소설 포유 정보")
						.setMessage(R.string.info)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNeutralButton("확인", null).show();
				return true;	
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void ConfirmAlertDialog(final int position) {
		// The positive button reads selectedPosition, so it adds the row of the most recent long
		// press.
		selectedPosition = position;
		
		new AlertDialog.Builder(WebNovelSearchActivity.this)
				.setTitle("마이 웹 소설 추가")
				.setMessage("마이 웹 소설에 추가하시겠습니까?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("추가",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {		
								
								// A separate database is opened for each confirmed add and closed
								// right after the insert, so no handle stays open while the dialog
								// is idle.
								db = openOrCreateDatabase("mywebnovelforyou.db",
										SQLiteDatabase.CREATE_IF_NECESSARY, null);
								WebNovelDB webnoveldb = new WebNovelDB();
								webnoveldb.SetDatabase(db);
								webnoveldb.insertMyWebNovel(webNovelList.get(selectedPosition).getNovelName(), webNovelList.get(selectedPosition).getNovelUrl(),webNovelList.get(selectedPosition).getSiteName(),webNovelList.get(selectedPosition).getImageUrl(), 
										webNovelList.get(selectedPosition).getAuthor(), webNovelList.get(selectedPosition).getGenre(), webNovelList.get(selectedPosition).getUpdateDate());
								Toast.makeText(getApplicationContext(), "마이 웹소설에 추가 되었습니다.",
										Toast.LENGTH_LONG).show();		
								db.close();
							}
						}).setNegativeButton("취소", null).show();
	}
	
	public void SearchLayoutSetting()
	{
		txtSearch = (EditText)findViewById(R.id.editSearch);		
	
		spinner = (Spinner)findViewById(R.id.spinner1);
        // The spinner entries come from R.array.searchwhere; whatever text is selected is passed
        // as the where argument of the loaders.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.searchwhere, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(adapter);	    
	    spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());	    
		
		txtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	
		        // Only the keyboard's search action runs a query here; any other action returns
		        // false, so the default editor handling still runs.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		           
		        	webNovelList.clear();
					SetWebToonListSearch(spinner.getSelectedItem().toString(),txtSearch.getText().toString());
					setadapter(webNovelList);
		        	// The text is cleared with the watcher off, so the search results stay listed.
		        	txtSearch.removeTextChangedListener(watcher);
		        	txtSearch.setText("");
		        	txtSearch.addTextChangedListener(watcher);
		        	return true;
		        }
		        return false;
		    }
		});
		
		// From here on every edit reruns the search: typing "abc" one letter at a time runs three
		// queries, for "a", "ab" and "abc", each rebuilding the adapter.
		txtSearch.addTextChangedListener(watcher);
	}
	
	/**
	 * A new adapter is created on every reload instead of notifying the old one, so each reload
	 * also gets a new ImageDownloader; the grey one-pixel divider is set again each time.
	 */
	public void setadapter(ArrayList<WebNovelDataSet> webNovelList) {
		WebNovelDataAdapter adapter = new WebNovelDataAdapter(this, R.layout.search_row, webNovelList);
		webNovelListView.setAdapter(adapter);
		webNovelListView.setDivider(new ColorDrawable(0xFF555555));
		webNovelListView.setDividerHeight(1);
	}

	/**
	 * Changing the spinner reloads the full list for that choice, dropping any text search:
	 * picking "전체" calls SetWebToonList("전체","전체"), and any other entry X calls
	 * SetWebToonList(X,"전체").
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {


		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
								   long id) {

			webNovelList.clear();

			if(spinner.getSelectedItem().toString().equals("전체"))
			{
				SetWebToonList("전체","전체");
			}

			else {
				SetWebToonList(spinner.getSelectedItem().toString(),"전체");
			}					
			setadapter(webNovelList);		    
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * Does not clear webNovelList; callers must. Columns are read by position 0 to 7 and must come
	 * in the order SEQ, name, URL, site, image URL, author, genre, update date, and column 0 must
	 * parse as an int or Integer.parseInt throws. An empty cursor leaves the loop at zero passes
	 * and the list unchanged.
	 */
	public void SetWebToonList(String where, String search)
	{
		db = openOrCreateDatabase("webnovelforyou.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		WebNovelDB webnoveldb = new WebNovelDB();
		webnoveldb.SetDatabase(db);
		Cursor webCursor = null;
		if(where.equals("전체")){
			webCursor = webnoveldb.getDayWebNovelListAll(search);			
		}
		else {
			webCursor = webnoveldb.getDayWebNovelList(where, search);
		}

		int webCount = webCursor.getCount();
		webCursor.moveToFirst();
		for(int i=0; i < webCount; ++i) {
			novelMap = new HashMap<String, String>();
			novelMap.put("SEQ", webCursor.getString(0));
			novelMap.put("NOVEL_NAME", webCursor.getString(1));
			novelMap.put("NOVEL_URL", webCursor.getString(2));
			novelMap.put("SITE_NAME", webCursor.getString(3));
			novelMap.put("IMAGE_URL", webCursor.getString(4));
			novelMap.put("AUTHOR", webCursor.getString(5));
			novelMap.put("GENRE", webCursor.getString(6));
			novelMap.put("UPDATE_DATE", webCursor.getString(7));
			
			// Advancing the cursor before the item is built is harmless because this row's values
			// are already copied into novelMap.
			webCursor.moveToNext();
			
			WebNovelDataSet item = new WebNovelDataSet(Integer.parseInt(novelMap.get("SEQ")), novelMap.get("NOVEL_NAME"), novelMap.get("NOVEL_URL")
			, novelMap.get("SITE_NAME"), novelMap.get("IMAGE_URL"), novelMap.get("AUTHOR"), novelMap.get("GENRE")
			, novelMap.get("UPDATE_DATE"));

			webNovelList.add(item);
		}
		// The cursor and database are closed only after every row is copied into plain objects, so
		// the list stays usable after this returns.
		webCursor.close();
		db.close();
	}
	
	/**
	 * Same row copying as SetWebToonList, but through the search query variants, with the typed
	 * text as the search argument.
	 */
	public void SetWebToonListSearch(String where, String search)
	{
		db = openOrCreateDatabase("webnovelforyou.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		WebNovelDB webnoveldb = new WebNovelDB();
		webnoveldb.SetDatabase(db);
		Cursor webCursor = null;
		if(where.equals("전체"))
		{
			webCursor = webnoveldb.getDayWebNovelListAllSearch(search);			
		}
		else {
			webCursor = webnoveldb.getDayWebNovelListSearch(where, search);
		}
		int webCount = webCursor.getCount();
		webCursor.moveToFirst();
		for(int i=0; i < webCount; ++i) {
			novelMap = new HashMap<String, String>();
			novelMap.put("SEQ", webCursor.getString(0));
			novelMap.put("NOVEL_NAME", webCursor.getString(1));
			novelMap.put("NOVEL_URL", webCursor.getString(2));
			novelMap.put("SITE_NAME", webCursor.getString(3));
			novelMap.put("IMAGE_URL", webCursor.getString(4));
			novelMap.put("AUTHOR", webCursor.getString(5));
			novelMap.put("GENRE", webCursor.getString(6));
			novelMap.put("UPDATE_DATE", webCursor.getString(7));
			
			webCursor.moveToNext();
			
			WebNovelDataSet item = new WebNovelDataSet(Integer.parseInt(novelMap.get("SEQ")), novelMap.get("NOVEL_NAME"), novelMap.get("NOVEL_URL")
			, novelMap.get("SITE_NAME"), novelMap.get("IMAGE_URL"), novelMap.get("AUTHOR"), novelMap.get("GENRE")
			, novelMap.get("UPDATE_DATE"));

			webNovelList.add(item);
		}
		webCursor.close();
		db.close();
	}
	
	/**
	 * Only afterTextChanged changes anything; the other two callbacks just log the current text.
	 */
	TextWatcher watcher = new TextWatcher()
	{

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			Log.i("beforeTextChanged", s.toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			Log.i("onTextChanged", s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			Log.i("afterTextChanged", s.toString());
			
			webNovelList.clear();
			// The spinner's current choice scopes the text search, so the same text can give
			// different rows under different spinner entries.
			SetWebToonListSearch(spinner.getSelectedItem().toString(),s.toString());
			setadapter(webNovelList);

		}

	};
	
	/**
	 * Deletes files recursively below dir; subdirectories are recursed into but are not themselves
	 * deleted. Any exception during the walk, including one from a null result of listFiles, ends
	 * the walk silently.
	 */
	private void clearApplicationCache(java.io.File dir){
 
		if(dir==null)
			dir = getCacheDir();
		if(dir==null)
			return;

		java.io.File[] children = dir.listFiles();
		try{
			for(int i=0;i<children.length;i++)
				if(children[i].isDirectory())
					clearApplicationCache(children[i]);
				else children[i].delete();
		}
		catch(Exception e){}
   	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK: {

				// The back key is handled on release by finishing directly; returning false
				// reports the event as not consumed.
				finish();
				return false;

			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Holds the same list object the activity fills, so getCount and getView always reflect
	 * webNovelList as it is at draw time.
	 */
	class WebNovelDataAdapter extends ArrayAdapter<WebNovelDataSet> {
		private final ImageDownloader imageDownloader = new ImageDownloader();
		/**
		 * Overwritten on every getView call, so it only ever means the holder of the row currently
		 * being drawn.
		 */
		private SearchViewHoder viewhoder = null;
		private ArrayList<WebNovelDataSet> itemList;

		public WebNovelDataAdapter(Context context, int textViewResourceId, ArrayList<WebNovelDataSet> objects) {
			super(context, textViewResourceId, objects);
			this.itemList = objects;
		}

		public int getCount() {
			return itemList.size();
		}

		public WebNovelDataSet getItem(int position) {
			return super.getItem(position);
		}

		public long getItemId(int position) {
			return super.getItemId(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because setadapter always passes this activity as the context.
			Activity activity = (Activity) getContext();	
			
			// A row layout is inflated only when there is no recycled view; a recycled view brings
			// its holder back through its tag, so the findViewById lookups run once per row view.
			if (convertView== null)
	        {
				viewhoder = new SearchViewHoder();
				LayoutInflater inflater = activity.getLayoutInflater();
	            convertView = inflater.inflate(R.layout.search_row, null);
	            
	            viewhoder.txtAdapterTitle = (TextView) convertView.findViewById(R.id.search_row_text1);
	            viewhoder.txtAdapterDescription = (TextView) convertView.findViewById(R.id.search_row_text2);
	            viewhoder.imgSite = (ImageView) convertView.findViewById(R.id.search_row_text3);
	            viewhoder.imgWebNovel = (ImageView) convertView.findViewById(R.id.searchImageView1);
	            viewhoder.imgNew = (ImageView) convertView.findViewById(R.id.search_row_newImage);
				viewhoder.textAdapterGenre = (TextView) convertView.findViewById(R.id.search_genre_text);

	            convertView.setTag(viewhoder);
	        }
			else{
				viewhoder = (SearchViewHoder) convertView.getTag();
			}
			
			WebNovelDataSet _item = itemList.get(position);
			// When the item or the title view is null, the row is returned without being rebound.
			if ((_item != null) && (viewhoder.txtAdapterTitle != null)) {
				viewhoder.txtAdapterTitle.setText(_item.getNovelName());
				viewhoder.txtAdapterDescription.setText(_item.getAuthor());
				// Only the site name "Naver" gets an icon; any other site clears the icon, so a
				// recycled row does not keep the previous row's icon.
				if(_item.getSiteName().equals("Naver")){
					viewhoder.imgSite.setImageResource(R.drawable.naver_novel);
				}
				else{
					viewhoder.imgSite.setImageDrawable(null);
				}

				viewhoder.textAdapterGenre.setText(_item.getGenre());


				String updateDate = _item.getUpdateDate();
				// Read for every row, so toggling the preference takes effect on the next redraw.
				webNovelImage = sharedPref.getBoolean("webNovelImage", false);
				
				if(webNovelImage){
					viewhoder.imgWebNovel.setVisibility(View.GONE);
				}
				else{
					viewhoder.imgWebNovel.setVisibility(View.VISIBLE);
					imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
					imageDownloader.download(_item.getImageUrl(), viewhoder.imgWebNovel);
				}


				// With either flag true, a row whose update date contains strDay anywhere in the
				// string shows the marker; every other row hides it, which also resets recycled
				// rows.
				if ((isAfterUpdateTime || isEqualsUpdateTime) && (updateDate.contains(strDay))) {

					viewhoder.imgNew.setVisibility(View.VISIBLE);
				} else {
					viewhoder.imgNew.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public ImageDownloader getImageDownloader() {
			return imageDownloader;
		}

		class SearchViewHoder {
			public TextView txtAdapterTitle = null;
			public TextView txtAdapterDescription = null;
			public TextView txtAdapterSite = null;
			public ImageView imgSite = null;
			public ImageView imgWebNovel = null;
			public ImageView imgNew = null;
			public TextView textAdapterGenre = null;
		}

	}
	
}
