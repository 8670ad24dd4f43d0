/*
 * Shows the novels saved in the local SQLite database "mywebnovelforyou.db" as a list, and opens a
 * tapped entry either in an external browser or in WebNovelWebViewActivity, depending on the
 * "browserSet" preference. onCreate starts loading an interstitial ad and reads the two
 * CompareUtil update-time flags. It then fills mywebNovelList through SetWebNovelList and binds it
 * with setadapter. The refresh button and the delete confirmation repeat that clear, load and bind
 * sequence. MyWebNovelDataAdapter draws each row, taking cover visibility from "webNovelImage" and
 * the "new" badge from the update flags and the current weekday. The back key uses the shared
 * CommonValue.isShowAd flag together with handler, so only a second press within three seconds
 * finishes the activity.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import kbs.android.webnovelforyou.common.WebNovelDataSet;
import kbs.android.webnovelforyou.util.CompareUtil;
import kbs.android.webnovelforyou.util.ImageDownloader;
import kbs.android.webnovelforyou.util.NotificationUtil;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

public class MyWebNovelListActivity extends Activity {

	Button btnSearch;
	Button btnRefresh;
	Button btnDelete;
	ListView mywebNovelListView;
	LinearLayout imgLayout;
	SQLiteDatabase db;
	ArrayList<WebNovelDataSet> mywebNovelList;
	Spinner spinner;
	private FirebaseAnalytics mFirebaseAnalytics;

	// Go To Link Setting
	boolean setWebBrowser;
	boolean webNovelImage;
	SharedPreferences sharedPref;
	/**
	 * Holds one cursor row's columns by name inside SetWebNovelList, where it is replaced for each
	 * row before being turned into a WebNovelDataSet.
	 */
	HashMap<String, String> mynovelMap;
	/**
	 * Set by ConfirmAlertDialog and read later, when the dialog's delete button runs.
	 */
	int selectedPosition;
	boolean appFinishFlag = false;
	/**
	 * These two flags are captured in onCreate and again on refresh. While either is true, getView
	 * shows the new badge on rows whose update date contains today's weekday.
	 */
	boolean isAfterUpdateTime = false;
	boolean isEqualsUpdateTime = false;

	Bitmap savePhoto;

	// ImageDownloader
	private final ImageDownloader imageDownloader = new ImageDownloader();

	PrefrenceSetting pref;

	private static final String LOGTAG = "BannerTypeXML1";

	/**
	 * Loaded once in onCreate; displayInterstitialAd shows it only after it reports isLoaded().
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. The what = -1 message,
	 * sent three seconds after the first back press, clears CommonValue.isShowAd, so a later back
	 * press warns again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				CommonValue.isShowAd = false;
			}
			super.handleMessage(msg);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylistviewmain);


		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Loading starts here. A back press that comes before the load finishes shows no ad,
		// because displayInterstitialAd checks isLoaded() first.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.adID));
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);

		
		pref = new PrefrenceSetting(getApplicationContext());
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		isAfterUpdateTime = CompareUtil.isAfterCompareUpdateTime();
		isEqualsUpdateTime = CompareUtil.isEqualsCompareUpdateTime();
		mywebNovelListView = (ListView) findViewById(R.id.myWebnovelListView);
		mywebNovelList = new ArrayList<WebNovelDataSet>();


		mywebNovelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The in-app branch puts nothing on its Intent, so this "WebViewUrl" preference is
				// the only way the URL is handed over.
				pref.setStringSharePreference("WebViewUrl", mywebNovelList.get(position).getNovelUrl());
				// Read again on each tap, so a change to the browser setting applies without
				// recreating the activity.
				setWebBrowser = sharedPref.getBoolean("browserSet", false);

				if (setWebBrowser == true) {
					Uri webpage = Uri.parse(mywebNovelList.get(position).getNovelUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							WebNovelWebViewActivity.class);
					startActivity(intent);
				}
			}
		});

		// The list must be filled before setadapter wraps it. An empty keyword loads every saved
		// novel.
		SetWebNovelList("");
		SearchLayoutSetting();
		setadapter(mywebNovelList);

	}

	public void displayInterstitialAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// getView also rereads "webNovelImage" for each row, so these values here do not fix the
		// rows' appearance.
		setWebBrowser = sharedPref.getBoolean("browserSet", false);
		webNovelImage = sharedPref.getBoolean("webNovelImage", false);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The process is ended only when the activity is really closing, not when it is destroyed
		// for a configuration change.
		if (isFinishing())
			System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(getApplication()).inflate(R.menu.menu_info, menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.info:

				new AlertDialog.Builder(MyWebNovelListActivity.this)
						.setTitle("웝 소설 포유 정보")
						.setMessage(R.string.info)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNeutralButton("확인", null).show();

				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks the tree recursively, starting from getCacheDir() when dir is null. Files are deleted
	 * and subdirectories are emptied, but the subdirectories themselves are kept. Any exception
	 * during the walk is swallowed and stops it.
	 */
	private void clearApplicationCache(File dir) {
		if (dir == null)
			dir = getCacheDir();
		if (dir == null)
			return;

		File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If a back press happened within the last three seconds (flag true), back finishes the
		// activity. Otherwise the first press shows the ad if it is loaded, shows a toast and sets
		// the flag. It returns true so the key is consumed and the activity stays open.
		if (CommonValue.isShowAd == true) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return false;
			}
		} else {
			if (CommonValue.isShowAd == false) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					displayInterstitialAd();

					Toast.makeText(getApplicationContext(),
							"'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_LONG).show();

					CommonValue.isShowAd = true;

					// 3초 후 종료 대기 상태 해제
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The message is obtained before the sleep and sent after 3000 ms.
								// handleMessage runs on the UI thread, where it clears the flag.
								Message msg;
								msg = handler.obtainMessage();
								msg.what = -1;
								Thread.sleep(3000);
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
						}
					}).start();

					return true;

				}
			}
		}
		// Keys other than back fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	public void SearchLayoutSetting() {
		btnSearch = (Button) findViewById(R.id.buttonMySearch);
		btnRefresh = (Button) findViewById(R.id.buttonMyRefresh);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						WebNovelSearchActivity.class);
				startActivity(intent);
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flags are recomputed so the badges reflect the time of the refresh. The list
				// is cleared first because SetWebNovelList only appends.
				isAfterUpdateTime = CompareUtil.isAfterCompareUpdateTime();
				isEqualsUpdateTime = CompareUtil.isEqualsCompareUpdateTime();
				mywebNovelList.clear();
				SetWebNovelList("");
				setadapter(mywebNovelList);
			}
		});
	}

	/**
	 * Builds a new adapter on each call over the same list instance, and sets a one-pixel grey
	 * divider.
	 */
	public void setadapter(ArrayList<WebNovelDataSet> arrData) {
		MyWebNovelDataAdapter dadapter = new MyWebNovelDataAdapter(this,
				R.layout.mywebnovellist_row, arrData);
		mywebNovelListView.setAdapter(dadapter);
		mywebNovelListView
				.setDivider(new ColorDrawable(0xFF555555));
		mywebNovelListView.setDividerHeight(1);
	}

	/**
	 * Opens the database, chooses a cursor and appends one WebNovelDataSet per row without
	 * clearing the list, so callers must clear it first. Cursor columns 0 to 7 map in order to
	 * SEQ, name, URL, site, image URL, author, genre and update date. The cursor and the database
	 * are closed at the end.
	 */
	public void SetWebNovelList(String searchKeyword) {
		this.db = openOrCreateDatabase("mywebnovelforyou.db",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		WebNovelDB tdb = new WebNovelDB();
		tdb.SetDatabase(this.db);

		// 1. 데이터 처리
		Cursor mynovellist;
		if (searchKeyword.length() > 0) {
			mynovellist = tdb.getMyWebNovelSearchResult(searchKeyword);
		} else {
			mynovellist = tdb.getMytWebNovelListAll();
		}

		int total = mynovellist.getCount();
		// The loop runs getCount() times and calls moveToNext after each row is read. With zero
		// rows the body never runs.
		mynovellist.moveToFirst();

		for (int i = 0; i < total; i++) {
			// 디비의 row를 뽑아오는 부분 (map 형태로 처리됨)
			mynovelMap = new HashMap<String, String>();
			mynovelMap.put("SEQ", mynovellist.getString(0));
			mynovelMap.put("NOVEL_NAME", mynovellist.getString(1));
			mynovelMap.put("NOVEL_URL", mynovellist.getString(2));
			mynovelMap.put("SITE_NAME", mynovellist.getString(3));
			mynovelMap.put("IMAGE_URL", mynovellist.getString(4));
			mynovelMap.put("AUTHOR", mynovellist.getString(5));
			mynovelMap.put("GENRE", mynovellist.getString(6));
			mynovelMap.put("UPDATE_DATE", mynovellist.getString(7));
			mynovellist.moveToNext();

			// SEQ comes out of the cursor as a string and is parsed here, so a stored "12" becomes
			// seq 12. A value that is not numeric throws NumberFormatException.
			WebNovelDataSet data = new WebNovelDataSet(Integer.parseInt(mynovelMap.get("SEQ")),
					mynovelMap.get("NOVEL_NAME"), mynovelMap.get("NOVEL_URL"),
					mynovelMap.get("SITE_NAME"), mynovelMap.get("IMAGE_URL"),
					mynovelMap.get("AUTHOR"), mynovelMap.get("GENRE"), mynovelMap.get("UPDATE_DATE"));

			mywebNovelList.add(data);
		}

		mynovellist.close();
		this.db.close();
	}

	/**
	 * Keeps the list passed in, which is the activity's mywebNovelList, and counts rows from it.
	 */
	class MyWebNovelDataAdapter extends ArrayAdapter<WebNovelDataSet> {

		private ArrayList<WebNovelDataSet> items;
		private MyViewHoder viewhoder = null;

		public MyWebNovelDataAdapter(Context context, int textViewResourceId,
									 ArrayList<WebNovelDataSet> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public WebNovelDataSet getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent) {

			Activity activity = (Activity) getContext();
			// A new row is inflated and its views are looked up only once, then stored in the tag.
			// Recycled rows get their holder back from the tag instead.
			if (converView == null) {
				this.viewhoder = new MyViewHoder();
				converView = activity.getLayoutInflater().inflate(
						R.layout.mywebnovellist_row, null);
				this.viewhoder.txtAdapterTitle = (TextView) converView
						.findViewById(R.id.mynovel_row_text1);
				this.viewhoder.txtAdapterDescription = (TextView) converView
						.findViewById(R.id.mynovel_row_text2);
				this.viewhoder.imgSite = (ImageView) converView
						.findViewById(R.id.mynovel_row_text3);
				this.viewhoder.imgWebNovel = (ImageView) converView
						.findViewById(R.id.mynovel_imageView1);
				this.viewhoder.imgNew = (ImageView) converView
						.findViewById(R.id.mynovel_row_newImage);
				this.viewhoder.btnDelete = (Button) converView
						.findViewById(R.id.btn_delete);
				this.viewhoder.txtAdapterGenre = (TextView) converView
						.findViewById(R.id.mynovel_genre_text);
				converView.setTag(this.viewhoder);
			} else {
				this.viewhoder = (MyViewHoder) converView.getTag();
			}

			final WebNovelDataSet data = items.get(position);
			if (data != null) {
				// The listener is replaced on every bind, so a recycled row deletes the position
				// it currently shows.
				viewhoder.btnDelete
						.setOnClickListener(new Button.OnClickListener() {
							private int pos = position;

							@Override
							public void onClick(View v) {
								ConfirmAlertDialog(pos);
							}
						});

				if (this.viewhoder.txtAdapterTitle != null) {
					this.viewhoder.txtAdapterTitle.setText(data.getNovelName());
					this.viewhoder.txtAdapterDescription.setText(data
							.getAuthor());

					// Only the site name "Naver" gets an icon. Every other site clears the image
					// so a recycled row does not keep an old icon.
					if (data.getSiteName().equals("Naver")) {
						this.viewhoder.imgSite
								.setImageResource(R.drawable.naver_novel);
					} else {
						this.viewhoder.imgSite.setImageDrawable(null);
					}

					this.viewhoder.txtAdapterGenre.setText(data.getGenre());

					String updateDate =  data.getUpdateDate();

					webNovelImage = sharedPref.getBoolean("webNovelImage",
							false);

					// When "webNovelImage" is true the cover is hidden with INVISIBLE, which keeps
					// its space. Otherwise an empty image URL shows the noimage drawable, and any
					// other URL is downloaded into the view in CORRECT mode.
					if (webNovelImage == true) {
						this.viewhoder.imgWebNovel
								.setVisibility(TextView.INVISIBLE);
					} else {
						this.viewhoder.imgWebNovel
								.setVisibility(TextView.VISIBLE);
						if (data.getImageUrl().equals("")) {
							this.viewhoder.imgWebNovel
									.setImageResource(R.drawable.noimage);
						} else {
							imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
							imageDownloader.download(data.getImageUrl(), viewhoder.imgWebNovel);
						}
					}

					// The badge appears only when an update-time flag is set and the update date
					// contains the string from NotificationUtil.getWeekDay(). In every other case
					// it is GONE, so a recycled row cannot keep a stale badge.
					if (isAfterUpdateTime || isEqualsUpdateTime) {
						if (updateDate.contains(NotificationUtil.getWeekDay())) {
							this.viewhoder.imgNew
									.setVisibility(TextView.VISIBLE);
						} else {
							this.viewhoder.imgNew.setVisibility(TextView.GONE);
						}
					} else {
						this.viewhoder.imgNew.setVisibility(TextView.GONE);
					}
				}
			}
			return converView;
		}

		public ImageDownloader getImageDownloader() {
			return imageDownloader;
		}

		class MyViewHoder {
			public TextView txtAdapterTitle = null;
			public TextView txtAdapterDescription = null;
			public TextView txtAdapterSite = null;
			public ImageView imgSite = null;
			public ImageView imgWebNovel = null;
			public ImageView imgNew = null;
			public Button btnDelete = null;
			public TextView txtAdapterGenre = null;
		}
	}

	/**
	 * Remembers the position and asks for confirmation. "삭제" deletes the row by its seq, reloads
	 * and rebinds the list, then shows a toast. "취소" only closes the dialog.
	 */
	public void ConfirmAlertDialog(int position) {
		selectedPosition = position;
		new AlertDialog.Builder(MyWebNovelListActivity.this)
				.setTitle("마이웹 소설 삭제")
				.setMessage("마이웹 소설을 삭제하시겠습니까?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("삭제", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A handle of its own: SetWebNovelList below replaces and closes the db field.
						SQLiteDatabase deleteDb = openOrCreateDatabase(
								"mywebnovelforyou.db",
								SQLiteDatabase.CREATE_IF_NECESSARY, null);
						WebNovelDB tdb = new WebNovelDB();
						tdb.SetDatabase(deleteDb);

						// This must run before the list is cleared, because selectedPosition indexes
						// the list as it is currently shown.
						tdb.deleteMyWebNovelBySeq(mywebNovelList.get(selectedPosition).getSeq());

						// After the delete, the list is rebuilt from the database, so the
						// positions match the stored rows again.
						mywebNovelList.clear();

						SetWebNovelList("");
						setadapter(mywebNovelList);

						Toast.makeText(getApplicationContext(), "삭제되었습니다",
								Toast.LENGTH_LONG).show();

						deleteDb.close();
					}
				}).setNegativeButton("취소", null).show();
	}
}
