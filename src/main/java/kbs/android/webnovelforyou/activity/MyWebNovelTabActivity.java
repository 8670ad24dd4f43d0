/*
 * Builds a three-tab screen in which each tab hosts an activity: WebNovelSiteListActivity,
 * WebNovelListActivity and MyWebNovelListActivity. Each tab gets a custom label view. setupTabHost
 * must run first, because it finds the TabHost, calls setup() and registers a listener that plays
 * the push_left_in animation on the new tab's content at each tab change. Only then are the three
 * tabs added, and the second one is selected.
 */
package kbs.android.webnovelforyou.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.util.PrefrenceSetting;

public class MyWebNovelTabActivity extends TabActivity {

	private FirebaseAnalytics mFirebaseAnalytics;
	Animation translateAnimation;
	SQLiteDatabase db = null;
	int startTab = 0;
	PrefrenceSetting pref;
	SharedPreferences sharedPref;
	boolean datamessageset = false;
	private TabHost mTabHost;

	private void setupTabHost() {
		this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		this.translateAnimation = AnimationUtils.loadAnimation(MyWebNovelTabActivity.this, R.anim.push_left_in);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				mTabHost.getCurrentView().startAnimation(translateAnimation);

			}
		});
		// A TabHost found with findViewById needs setup() before addTab is called.
		mTabHost.setup();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mywebnoveltabhost);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		pref = new PrefrenceSetting(getApplicationContext());

		setupTabHost();
		this.mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		Intent intentWebNovelSite = new Intent().setClass(this,
				WebNovelSiteListActivity.class);
		
		Intent intentWebNovelList = new Intent().setClass(this,
				WebNovelListActivity.class);
		
		Intent intentMyWebNovel = new Intent().setClass(this,
				MyWebNovelListActivity.class);

		setupTab(new TextView(this), "웹소설", android.R.drawable.ic_menu_view,
				intentWebNovelSite);
		setupTab(new TextView(this), "북마크", android.R.drawable.ic_menu_search,
				intentWebNovelList);
		setupTab(new TextView(this), "책갈피", android.R.drawable.ic_menu_myplaces,
				intentMyWebNovel);

        // Index 1 is the second tab added, "북마크", which hosts WebNovelListActivity.
        this.mTabHost.setCurrentTab(1);
	}

	/**
	 * The label str serves both as the tab's tag and as its indicator text, so each label must be
	 * distinct. The tab's content is the activity started by it_activity.
	 */
	private void setupTab(final View view, final String str, int res_id, Intent it_activity) {

		View tabview = createTabView(mTabHost.getContext(), str, res_id);
		TabHost.TabSpec setContent = null;
		setContent = mTabHost.newTabSpec(str).setIndicator(tabview)
				.setContent(it_activity);

		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates the my_tabs_bg layout and writes the label into its mytabsText view.
	 */
	private static View createTabView(final Context context, final String text, int res_id) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_tabs_bg, null);

		TextView tv = (TextView) view.findViewById(R.id.mytabsText);
		tv.setText(text);

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
