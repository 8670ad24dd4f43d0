/*
 * Hosts a full-screen WebView browser whose start page is read from stored preferences under
 * "WebViewUrl". A row of buttons and a pop-out list offer the same home, bookmark, back, forward,
 * refresh and exit actions. onCreate reads the launch extras, wires the buttons and the list, then
 * calls LoadWebPage, which configures the WebView and installs clients that drive the progress bar
 * and send intent:, cookie and detail-page links to other apps. Bookmarks are written through
 * WebNovelDB into a local SQLite file. Cookie syncing follows the activity lifecycle, and the back
 * key walks WebView history before closing the screen.
 */
package kbs.android.webnovelforyou.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URISyntaxException;
import java.util.ArrayList;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

/**
 * rssNewsWeb and mProgressBar are only assigned inside LoadWebPage, so the click handlers, the
 * list handler and onKeyUp depend on onCreate having called LoadWebPage before any user input
 * arrives.
 */
public class WebNovelWebViewActivity extends Activity {
    Context context01;
    ProgressBar mProgressBar;
    // webview browser
    WebView rssNewsWeb;
    /**
     * Home address, re-read from preferences each time home is chosen, so a changed preference
     * takes effect without restarting the activity.
     */
    String webViewUrl;
    // internet browser navigation button
    Button naviButton, naviHome, naviBack, naviForward, naviBookmark,
            naviRefresh, naviExit;
    // navigation menu list
    ListView naviListView;
    // navigation menu logo button layout
    RelativeLayout naviMenuLayout, naviHomeLayout;
    // navigation menu item titles
    ArrayList<String> naviList;
    // drawable image list
    ArrayList<Integer> naviImageList;
    /**
     * Created in onCreate after the listeners are attached; this is fine because the listeners
     * only read it when a click happens.
     */
    PrefrenceSetting pref;
    private FirebaseAnalytics mFirebaseAnalytics;
    // navigation menu for dialog
    NaviMenuDialog naviMenuDialog;
    /**
     * When true, pressing back at the start of the history opens WebNovelMainTabActivity before
     * this screen finishes, instead of just closing.
     */
    boolean isCallWidgets = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();

        // With no extras at all the screen counts as launched normally; getBoolean yields false
        // when the "widgets" key is absent.
        if (bundle == null) {
            isCallWidgets = false;
        } else {
            if (bundle != null || !bundle.isEmpty()) {
                isCallWidgets = bundle.getBoolean("widgets");
            }
        }
        Log.i("novelreader01", "bundle=" + bundle);
        Log.i("novelreader01", "isCallWidgets=" + isCallWidgets);

        naviHomeLayout = (RelativeLayout) findViewById(R.id.navi_home_relativelayout);
        naviMenuLayout = (RelativeLayout) findViewById(R.id.navi_menu_relativelayout);

        // Buttons and the list are wired before the first page load; their handlers touch the
        // WebView only when clicked, after LoadWebPage has run.
        setInitButton();
        NaviListView();
        pref = new PrefrenceSetting(getApplicationContext());
        // Falls back to the empty default when no home address has been stored.
        webViewUrl = pref.getStringSharePreference("WebViewUrl", "");
        LoadWebPage(webViewUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops background cookie syncing while the activity is not in the foreground; onResume
        // starts it again.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sync manager must exist before getInstance() is used in onResume and by the
        // WebViewClient; onStart always runs before onResume, so creating it here keeps that
        // order.
        CookieSyncManager.createInstance(this);
        // Re-applied on every start, so the value is present for later requests to that host even
        // after cookies were cleared.
        CookieManager.getInstance().setCookie("m.novel.naver.com", "naver_webnovel_guide_open");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * All seven buttons share one listener, which dispatches on the view id.
     */
    private void setInitButton() {

        naviButton = (Button) findViewById(R.id.btn_nevi);
        naviHome = (Button) findViewById(R.id.btn_webview_home);
        naviBack = (Button) findViewById(R.id.btn_webview_back);
        naviForward = (Button) findViewById(R.id.btn_webview_forward);
        naviBookmark = (Button) findViewById(R.id.btn_webview_bookmark);
        naviRefresh = (Button) findViewById(R.id.btn_webview_refresh);
        naviExit = (Button) findViewById(R.id.btn_webview_exit);

        naviButton.setOnClickListener(buttonClickListener);
        naviHome.setOnClickListener(buttonClickListener);
        naviBack.setOnClickListener(buttonClickListener);
        naviForward.setOnClickListener(buttonClickListener);
        naviBookmark.setOnClickListener(buttonClickListener);
        naviRefresh.setOnClickListener(buttonClickListener);
        naviExit.setOnClickListener(buttonClickListener);
    }

    private void setListViewFadeIn() {
        // The fade is attached just before the list is made visible, so it plays on opening only;
        // closing hides the list at once.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade);
        naviListView.setAnimation(fadeIn);
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_nevi:
                    // The list acts as a toggle: GONE becomes VISIBLE with the close icon, and any
                    // other state becomes GONE with the open icon.
                    if (naviListView.getVisibility() == View.GONE) {
                        setListViewFadeIn();
                        naviButton.setBackgroundResource(R.drawable.btn_navi_close);
                        naviListView.setVisibility(View.VISIBLE);
                    } else {
                        naviButton.setBackgroundResource(R.drawable.btn_navi_open);
                        naviListView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_webview_home:
                    webViewUrl = pref.getStringSharePreference("WebViewUrl", "");
                    LoadWebPage(webViewUrl);
                    break;
                case R.id.btn_webview_back:
                    // Each history move is guarded, so a tap at either end of the history does
                    // nothing.
                    if (rssNewsWeb.canGoBack()) {
                        rssNewsWeb.goBack();
                    }
                    break;
                case R.id.btn_webview_forward:
                    if (rssNewsWeb.canGoForward()) {
                        rssNewsWeb.goForward();
                    }
                    break;
                case R.id.btn_webview_bookmark:
                    // Each bookmark opens the database file (creating it if needed), inserts the
                    // current page's title and URL with the bookmark label, and closes the handle.
                    // A fresh WebNovelDB wrapper is used per tap, so no connection outlives the
                    // click.
                    SQLiteDatabase webNovelDB = openOrCreateDatabase(
                            "mywebnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                    WebNovelDB myWebNovelDB = new WebNovelDB();
                    myWebNovelDB.SetDatabase(webNovelDB);
                    myWebNovelDB.insertMyWebNovel(rssNewsWeb.getTitle(),
                            rssNewsWeb.getUrl(), "", "",
                            "북마크", "", "");
                    Toast.makeText(getApplicationContext(), "마이웹소설에 추가 되었습니다.",
                            Toast.LENGTH_LONG).show();
                    webNovelDB.close();
                    break;
                case R.id.btn_webview_refresh:
                    rssNewsWeb.reload();
                    break;
                case R.id.btn_webview_exit:
                    finish();
                    break;
            }

        }
    };

    /**
     * Called at startup and again for every home action; each call re-applies all settings,
     * reloads the URL and installs new client objects that replace the previous ones.
     */
    public void LoadWebPage(String url) {
        // progress bar on
        mProgressBar = (ProgressBar) findViewById(R.id.mprogressbar);
        // web view browser
        rssNewsWeb = (WebView) findViewById(R.id.rssNewsWeb);
        // JavaScript, database and DOM storage are enabled so the site's scripted pages and web
        // storage work inside the view.
        rssNewsWeb.getSettings().setJavaScriptEnabled(true);
        rssNewsWeb.getSettings().setDatabaseEnabled(true);
        rssNewsWeb.getSettings().setDatabasePath(
                "data/data/kbs.android.webnovelforyou/databases");
        rssNewsWeb.getSettings().setDomStorageEnabled(true);
        rssNewsWeb.getSettings().setLoadsImagesAutomatically(true);
        rssNewsWeb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network and ignores the HTTP cache, so refresh and home always
        // fetch fresh content.
        rssNewsWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        rssNewsWeb.getSettings().setSupportZoom(true);
        rssNewsWeb.getSettings().setBuiltInZoomControls(true);
        rssNewsWeb.getSettings().setAllowFileAccess(true); // file access
        rssNewsWeb.getSettings().setSupportMultipleWindows(false);
        // Wide viewport plus overview mode zooms a desktop-width page out to fit the screen width
        // at first display.
        rssNewsWeb.getSettings().setUseWideViewPort(true);
        rssNewsWeb.getSettings().setLoadWithOverviewMode(true);

        // scroll bar scrollbars set
        rssNewsWeb.setHorizontalScrollBarEnabled(false);
        rssNewsWeb.setVerticalScrollBarEnabled(true);
        // load page
        rssNewsWeb.loadUrl(url);

        // Progress updates and new-window requests are handled here; page start, finish and link
        // routing are handled by the WebViewClient below.
        rssNewsWeb.setWebChromeClient(new WebChromeClient() {
            // progress bar step by step display
            public void onProgressChanged(WebView view, int progress) {
                // Progress arrives as 0 to 100 and is shown directly on the bar; onPageStarted and
                // onPageFinished control its visibility.
                mProgressBar.setProgress(progress);
            }

            // a new window requested for an intent: link opens a fixed viewer intent
            @Override
            public boolean onCreateWindow(WebView view,
                                          boolean isDialog,
                                          boolean isUserGesture,
                                          Message resultMsg) {
                // The hit-test extra holds the link under the touch; only links that start with
                // "intent:" take this path.
                if (view.getHitTestResult().getExtra().startsWith("intent:")) {
                    Intent n = new Intent(Intent.ACTION_VIEW, Uri.parse("intent://viewer?version=7&serviceType=NOVEL&contentId=168855&volumeNo=49&naverId=novelreader01&title=[웹소설]그 모델의 사생활 49화"));
                    n.addCategory(Intent.CATEGORY_DEFAULT);
                    n.addCategory(Intent.CATEGORY_BROWSABLE);
                    view.getContext().startActivity(n);
                    // Returning true reports the window request as handled, so the WebView opens
                    // no window of its own.
                    return true;
                }
                return super.onCreateWindow(view, isDialog, isUserGesture,
                        resultMsg);
            }

        });

        rssNewsWeb.setWebViewClient(new WebViewClient() {
            public static final String PREVIEW = "/novel/detail.nhn";
            public static final String INTENT_PROTOCOL_START = "intent:";
            public static final String URI_SCHEME_MARKET = "market://details?id=";
            public static final String INTENT_URI_START = "intent:";
            public static final String INTENT_PROTOCOL_END = ";end;";
            public static final String INTENT_FALLBACK_URL = "browser_fallback_url";
            public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
            public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
            public static final String COOKIE = "cookie";

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden when loading ends and shown again in onPageStarted, so the bar is visible
                // only while a page loads.
                mProgressBar.setVisibility(View.GONE);
                Log.i("novelreader01", "onPageFinished=" + url);
                // Flushes cookies set during the load to storage, so they survive when the app is
                // killed.
                CookieSyncManager.getInstance().sync();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
                Log.i("novelreader01", "onPageStarted=" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Used from API 24 on; older systems call the String overload below, which repeats the
            // same routing except for its last step.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The scheme test is made on a lowercased copy, so "INTENT:" also matches, while
                // parsing uses the original text.
                if (request.getUrl().toString().toLowerCase().startsWith(INTENT_PROTOCOL_START)) {
                    Intent intent = null;
                    try {
                        // Flag 0 parses the intent: URI form, reading the action, scheme, package
                        // and extras from the "#Intent;...;end" part.
                        intent = Intent.parseUri(request.getUrl().toString(), 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector, and adding BROWSABLE, means the
                        // link can only reach activities that accept browsable intents by action
                        // and data, not one named by the page.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // A scheme containing "naverbooks" targets one reader app; if that package
                        // has no launch intent, the market page for it opens instead of the link.
                        if (intent.getScheme() != null && intent.getScheme().contains("naverbooks")) {
                            if (getPackageManager().getLaunchIntentForPackage("com.nhn.android.nbooks") == null) {
                                Intent marketIntent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.nhn.android.nbooks"));
                                view.getContext().startActivity(marketIntent);
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                        // True stops the WebView from trying to load the intent: URI itself.
                        return true;
                    } catch (ActivityNotFoundException | URISyntaxException ex) {
                        // If parsing failed, intent is still null and doFallback returns false, so
                        // the WebView loads the URL itself.
                        return doFallback(view, intent);
                    }
                }

                // Any URL whose lowercased text contains "cookie" leaves the WebView and opens in
                // whatever app handles ACTION_VIEW for it.
                if (request.getUrl().toString().toLowerCase()
                        .contains(COOKIE)) {
                    Uri uri = Uri.parse(request.getUrl().toString());
                    Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(nIntent);
                    return true;
                }
                // Detail pages matching PREVIEW also open outside the WebView.
                if (request.getUrl().toString().toLowerCase()
                        .contains(PREVIEW)) {
                    Uri uri = Uri.parse(request.getUrl().toString());
                    Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(nIntent);
                    return true;
                }

                // Redirects are loaded into the view explicitly and reported as handled.
                if (request.isRedirect()) {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
                // False lets the WebView load any other link itself.
                return false;
            }

            public boolean doFallback(WebView view, Intent intent) {
                if (intent == null) {
                    return false;
                }
                String fallbackUrl = intent.getStringExtra(INTENT_FALLBACK_URL);
                if (fallbackUrl != null) {
                    view.loadUrl(fallbackUrl);
                    return true;
                }
                String pkg = intent.getPackage();
                if (pkg != null) {
                    Intent intentMarket = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(GOOGLE_PLAY_STORE_PREFIX + pkg));
                    startActivity(intentMarket);
                    return true;
                }

                return false;
            }

            // On systems older than API 24 this receives every link. It follows the same steps as
            // the request overload, but its last branch depends on history instead of redirects.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().startsWith(INTENT_PROTOCOL_START)) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, 0);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent.getScheme() != null && intent.getScheme().contains("naverbooks")) {
                            if (getPackageManager().getLaunchIntentForPackage("com.nhn.android.nbooks") == null) {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.nbooks"));
                                view.getContext().startActivity(marketIntent);
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                        return true;
                    } catch (ActivityNotFoundException | URISyntaxException ex) {
                        return doFallback(view, intent);
                    }
                }

                if (url.toLowerCase().contains(COOKIE)) {
                    Uri uri = Uri.parse(url);
                    Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(nIntent);
                    return true;
                }
                if (url.toLowerCase().contains(PREVIEW)) {
                    Uri uri = Uri.parse(url);
                    Intent nIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(nIntent);
                    return true;
                }
                // Once there is history, links load through loadUrl and are reported as handled;
                // on the very first page the WebView loads them itself.
                if (view.canGoBack()) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * naviList and naviImageList are parallel lists: entry i of each is the label and icon of row
     * i, and the click handler depends on this same order (0 home, 1 bookmark, 2 back, 3 forward,
     * 4 refresh, 5 exit).
     */
    public void NaviListView() {
        // navigation list view
        naviListView = (ListView) findViewById(R.id.list_nevi);
        // arraylist Navigation item
        naviList = new ArrayList<String>();
        naviList.add("홈");
        naviList.add("북마크");
        naviList.add("뒤로");
        naviList.add("앞으로");
        naviList.add("새로고침");
        naviList.add("종료 후 메인앱");
        // arraylist drawable image
        naviImageList = new ArrayList<Integer>();
        // Must stay the same length and order as naviList, because getView indexes it by row
        // position.
        naviImageList.add(R.drawable.ic_menu_home);
        naviImageList.add(R.drawable.ic_menu_star);
        naviImageList.add(R.drawable.ic_menu_back);
        naviImageList.add(R.drawable.ic_menu_forward);
        naviImageList.add(R.drawable.ic_menu_refresh);
        naviImageList.add(R.drawable.ic_lock_power_off);
        // Adapter list display
        NavigationAdapter adapter = new NavigationAdapter(this, R.layout.navilist_row,
                naviList);
        // List view Adapter order to read
        naviListView.setAdapter(adapter);
        // Navigation Menu list view button event
        naviListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long keyId) {
                // Branches are keyed to row positions, not labels, so reordering naviList requires
                // updating these numbers.
                if (position == 0) {
                    // home url
                    webViewUrl = pref.getStringSharePreference("WebViewUrl", "");
                    LoadWebPage(webViewUrl);
                } else if (position == 4) {
                    // refresh()
                    rssNewsWeb.reload();
                } else if (position == 2) {
                    // 뒤로 버튼 이동
                    if (rssNewsWeb.canGoBack()) {
                        rssNewsWeb.goBack();
                    }
                } else if (position == 3) {
                    // 앞으로 버튼 이동
                    if (rssNewsWeb.canGoForward()) {
                        rssNewsWeb.goForward();
                    }

                } else if (position == 1) {
                    // Same bookmark insert as the toolbar button: open or create the file, insert
                    // title and URL, close.
                    SQLiteDatabase webNovelDB = openOrCreateDatabase(
                            "mywebnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                    WebNovelDB myWebNovelDB = new WebNovelDB();
                    myWebNovelDB.SetDatabase(webNovelDB);
                    myWebNovelDB.insertMyWebNovel(rssNewsWeb.getTitle(),
                            rssNewsWeb.getUrl(), "", "",
                            "북마크", "", "");
                    Toast.makeText(getApplicationContext(), "마이웹소설에 추가 되었습니다.",
                            Toast.LENGTH_LONG).show();
                    webNovelDB.close();
                } else if (position == 5) {
                    finish();
                }
            }
        });
    }

    /**
     * Draws each row as a label from itemList plus the icon at the same index in the outer class's
     * naviImageList.
     */
    class NavigationAdapter extends ArrayAdapter<String> {
        private ArrayList<String> itemList;
        private ViewHoder viewhoder = null;

        public NavigationAdapter(Context context, int textviewResId,
                                 ArrayList<String> objects) {
            super(context, textviewResId, objects);
            this.itemList = objects;
        }

        @Override
        public int getCount() {
            // Row count comes from itemList; naviImageList must have at least this many entries,
            // or getView fails on a missing index.
            return itemList.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the label's hash code, so it is derived from the text rather than the row
            // position.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and given a holder stored as the tag; recycled rows reuse that
            // holder, so findViewById runs only once per row view.
            if (convertView == null) {
                viewhoder = new ViewHoder();
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the row root's layout parameters from XML are not
                // applied by the list.
                convertView = vi.inflate(R.layout.navilist_row, null);
                convertView.setBackgroundColor(Color.WHITE);
                viewhoder.navitext = (TextView) convertView
                        .findViewById(R.id.naviText);
                viewhoder.naviImage = (ImageView) convertView
                        .findViewById(R.id.img_navi);
                convertView.setTag(viewhoder);
            } else {
                viewhoder = (ViewHoder) convertView.getTag();
            }
            viewhoder.navitext.setText(itemList.get(position));
            viewhoder.naviImage
                    .setImageResource(naviImageList.get(position));
            return convertView;
        }

        /**
         * Caches the row's text and image views so a recycled row is filled without searching its
         * view tree again.
         */
        class ViewHoder {
            public TextView navitext = null;
            public ImageView naviImage = null;
        }

    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back moves through WebView history first; the activity handles it only when there is
        // nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && rssNewsWeb.canGoBack()) {
            rssNewsWeb.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !rssNewsWeb.canGoBack()) {
            // Back Click Action
            if(isCallWidgets) {
                startActivity(new Intent(getApplicationContext(), WebNovelMainTabActivity.class));
            }
            this.finish();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // Created on the first menu press and reused afterward, so only one dialog instance
            // exists per activity.
            if (naviMenuDialog == null) {
                naviMenuDialog = new NaviMenuDialog(this);
            }
            naviMenuDialog.show();

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    // navigation menu dialog class
    private class NaviMenuDialog extends AlertDialog {

        public NaviMenuDialog(Context context) {
            super(context);
            setTitle("Web Navigation");
        }

        public boolean onKeyUp(int keyCode, KeyEvent event) {

            // Pressing menu while the dialog is open dismisses it, so the same key opens and
            // closes the dialog.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                dismiss();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }

}
