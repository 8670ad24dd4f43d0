/*
 * Tests the smaller screens. These are the home-screen widget stepping through today's novels,
 * fetching a cover off the main thread and opening the viewer or main screen. They also cover the
 * web viewer loading the stored URL, bookmarking it and passing intent: links on, plus the site
 * list, the bookmark tab host, the start screen, and the list screen's info menu and double-back
 * exit. Widgets are created with ShadowAppWidgetManager; their buttons are clicked on the view it
 * returns, and the looper is idled after each update.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kbs.android.webnovelforyou.activity.MyWebNovelTabActivity;
import kbs.android.webnovelforyou.activity.WebNovelListActivity;
import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.activity.WebNovelStartActivity;
import kbs.android.webnovelforyou.activity.WebNovelWebViewActivity;
import kbs.android.webnovelforyou.util.NotificationUtil;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.widgets.WebNovelWidgets;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void widgetStepsThroughTodaysNovelsAndOpensThem() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		// Today's titles are read straight from the database, matching UPDATE_DATE against today's
		// weekday as the widget is expected to.
		Set<String> today = new HashSet<String>();
		SQLiteDatabase db = main.openOrCreateDatabase("webnovelforyou.db", 0, null);
		Cursor novels = db.rawQuery("SELECT NOVEL_NAME FROM WebNovelForYou WHERE UPDATE_DATE LIKE ?", new String[] { "%" + NotificationUtil.getWeekDay() + "%" });
		while (novels.moveToNext()) {
			today.add(novels.getString(0));
		}
		db.close();

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
		int id = widgets.createWidget(WebNovelWidgets.class, R.layout.webtoonwidget);
		TestSupport.idle();
		Set<String> shown = new HashSet<String>();
		String first = ((TextView) widgets.getViewFor(id).findViewById(R.id.widgets_row_text1)).getText().toString();
		shown.add(first);
		// Pressing the next button once per novel must visit every one of today's titles and land
		// on the first again; with three novels the presses show the second, the third, then the
		// first.
		for (int i = 0; i < today.size(); i++) {
			widgets.getViewFor(id).findViewById(R.id.widgets_button3).performClick();
			TestSupport.idle();
			shown.add(((TextView) widgets.getViewFor(id).findViewById(R.id.widgets_row_text1)).getText().toString());
		}
		assertEquals(today, shown);
		assertEquals(first, ((TextView) widgets.getViewFor(id).findViewById(R.id.widgets_row_text1)).getText().toString());

		// Button 1 sends a broadcast to the widget provider and steps back one title: one press of
		// button 3 then returns to the first, so it had wrapped to the last.
		widgets.getViewFor(id).findViewById(R.id.widgets_button1).performClick();
		TestSupport.idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(new ComponentName(main, WebNovelWidgets.class), sent.get(sent.size() - 1).getComponent());
		String last = ((TextView) widgets.getViewFor(id).findViewById(R.id.widgets_row_text1)).getText().toString();
		widgets.getViewFor(id).findViewById(R.id.widgets_button3).performClick();
		TestSupport.idle();
		assertEquals(first, ((TextView) widgets.getViewFor(id).findViewById(R.id.widgets_row_text1)).getText().toString());
		assertNotEquals(first, last);

		// Tapping the cover opens the viewer with the widgets extra true; back in that viewer
		// finishes it and starts the main tab activity.
		widgets.getViewFor(id).findViewById(R.id.widgets_imageView1).performClick();
		Intent viewer = TestSupport.nextStarted();
		assertEquals(WebNovelWebViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getBooleanExtra("widgets", false));
		Activity opened = Robolectric.buildActivity(WebNovelWebViewActivity.class, viewer).setup().get();
		opened.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(opened.isFinishing());
		assertEquals(WebNovelMainTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		widgets.getViewFor(id).findViewById(R.id.widgets_button2).performClick();
		assertEquals(WebNovelMainTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// ACTION_APPWIDGET_ENABLED sent straight to onReceive leaves the provider component
		// enabled.
		new WebNovelWidgets().onReceive(main, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				main.getPackageManager().getComponentEnabledSetting(new ComponentName(main, WebNovelWidgets.class)));
	}

	@Test
	public void widgetFetchesTheCoverOffTheMainThreadAndKeepsItsMainButtonOnAnEmptyDay() throws Exception {
		// The cover handler waits until released or 3 seconds pass; release happens only after
		// widget creation and idle return on the main thread, so a timeout means the main thread
		// was waiting on the fetch.
		CountDownLatch released = new CountDownLatch(1);
		AtomicBoolean mainThreadWaited = new AtomicBoolean();
		// The server starts with a 404 route, and the waiting cover route is added beside it to
		// control when the response goes out.
		HttpServer server = TestSupport.serve(null, "/unused", 404, new byte[0], 0);
		byte[] cover = TestSupport.png(12, 16);
		server.createContext("/cover.png", exchange -> {
			try {
				mainThreadWaited.set(!released.await(3, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, cover.length);
			exchange.getResponseBody().write(cover);
			exchange.close();
		});
		WebNovelMainTabActivity main = TestSupport.startMain();
		String[] today = { "%" + NotificationUtil.getWeekDay() + "%" };
		SQLiteDatabase db = main.openOrCreateDatabase("webnovelforyou.db", 0, null);
		// All of today's rows point their cover at this server, so whichever title the widget
		// shows first fetches it.
		db.execSQL("UPDATE WebNovelForYou SET IMAGE_URL = ? WHERE UPDATE_DATE LIKE ?", new Object[] { TestSupport.url(server, "/cover.png"), today[0] });

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(main));
		int id = widgets.createWidget(WebNovelWidgets.class, R.layout.webtoonwidget);
		TestSupport.idle();
		released.countDown();
		// A cover width of 12, the width of the served PNG, shows the fetched image was applied.
		TestSupport.idleUntil(() -> TestSupport.coverWidth(widgets.getViewFor(id).findViewById(R.id.widgets_imageView1)) == 12);
		server.stop(0);
		assertFalse(mainThreadWaited.get());
		assertEquals(12, TestSupport.coverWidth(widgets.getViewFor(id).findViewById(R.id.widgets_imageView1)));

		// With today's rows deleted, a new widget has no novel to show, yet its main button still
		// opens the main tab activity.
		db.delete("WebNovelForYou", "UPDATE_DATE LIKE ?", today);
		db.close();
		int empty = widgets.createWidget(WebNovelWidgets.class, R.layout.webtoonwidget);
		TestSupport.idle();
		widgets.getViewFor(empty).findViewById(R.id.widgets_button2).performClick();
		assertEquals(WebNovelMainTabActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void viewerLoadsTheStoredPageAndBookmarksIt() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		// Built without an intent, the viewer loads the URL stored under WebViewUrl.
		PrefrenceSetting.setStringSharePreference("WebViewUrl", "http://novel.example/list?novelId=101");
		Activity viewer = Robolectric.buildActivity(WebNovelWebViewActivity.class).setup().get();
		WebView web = viewer.findViewById(R.id.rssNewsWeb);
		assertEquals("http://novel.example/list?novelId=101", shadowOf(web).getLastLoadedUrl());

		// Bookmarking stores the current URL in the my-list table with AUTHOR set to 북마크.
		viewer.findViewById(R.id.btn_webview_bookmark).performClick();
		SQLiteDatabase db = main.openOrCreateDatabase("mywebnovelforyou.db", 0, null);
		Cursor saved = db.rawQuery("SELECT NOVEL_URL, AUTHOR FROM MyWebNovel", null);
		assertTrue(saved.moveToFirst());
		assertEquals("http://novel.example/list?novelId=101", saved.getString(0));
		assertEquals("북마크", saved.getString(1));
		db.close();
	}

	/** Hands an intent: link to the viewer's client, through the older callback or the request one. */
	static boolean openLink(WebViewClient client, WebView web, String url, boolean asRequest) {
		if (!asRequest) {
			return client.shouldOverrideUrlLoading(web, url);
		}
		// The request form needs a WebResourceRequest: a dynamic proxy answers getUrl with the
		// link, false for every boolean method, and null for anything else.
		return client.shouldOverrideUrlLoading(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null));
	}

	@Test
	public void viewerHandsIntentLinksOnOnce() {
		TestSupport.startMain();
		Activity viewer = Robolectric.buildActivity(WebNovelWebViewActivity.class).setup().get();
		WebView web = viewer.findViewById(R.id.rssNewsWeb);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Both callbacks must act alike: each intent: link is consumed (true) and starts exactly
		// one activity.
		for (boolean asRequest : new boolean[] { false, true }) {
			// For the link with a scheme and a path, the started intent is the market: details
			// page of its package; for the one with only a package, the started intent keeps that
			// package.
			assertTrue(openLink(client, web, "intent://view?id=1#Intent;scheme=naverbooks;package=com.nhn.android.nbooks;end", asRequest));
			assertEquals("market://details?id=com.nhn.android.nbooks", TestSupport.nextStarted().getDataString());
			assertNull(TestSupport.nextStarted());
			assertTrue(openLink(client, web, "intent:#Intent;package=com.example.reader;end", asRequest));
			assertEquals("com.example.reader", TestSupport.nextStarted().getPackage());
			assertNull(TestSupport.nextStarted());
		}
	}

	@Test
	public void siteTapOpensTheSiteInTheViewer() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		ListView sites = main.getCurrentActivity().findViewById(R.id.siteListView);
		// Seven sites; tapping position 6 stores the site's URL under WebViewUrl, which is how the
		// viewer learns what to load, then opens the viewer.
		assertEquals(7, sites.getAdapter().getCount());
		sites.performItemClick(null, 6, 6);
		assertEquals(WebNovelWebViewActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertEquals("https://page.kakao.com/today", PrefrenceSetting.getStringSharePreference("WebViewUrl", ""));
	}

	@Test
	public void bookmarkTabsOpenOnBookmarkAndStartScreenShowsMain() {
		TestSupport.startMain();
		MyWebNovelTabActivity tabs = Robolectric.buildActivity(MyWebNovelTabActivity.class).setup().get();
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		// Three tabs, starting on the one tagged 북마크, whose content is a WebNovelListActivity.
		assertEquals(3, host.getTabWidget().getTabCount());
		assertEquals("북마크", host.getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof WebNovelListActivity);

		Activity start = Robolectric.buildActivity(WebNovelStartActivity.class).setup().get();
		// The second child of the start screen's content root is its title text, which must be the
		// app name.
		ViewGroup shown = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(start.getString(R.string.app_name), ((TextView) shown.getChildAt(1)).getText().toString());
	}

	@Test
	public void listScreenInfoMenuAndDoubleBack() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		Activity listActivity = main.getCurrentActivity();
		// RoboMenu stands in for a real menu, so onCreateOptionsMenu can fill it and the info item
		// can be selected directly.
		Menu menu = new RoboMenu(listActivity);
		listActivity.onCreateOptionsMenu(menu);
		listActivity.onOptionsItemSelected(menu.findItem(R.id.info));
		assertEquals(listActivity.getString(R.string.info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		View listScreen = listActivity.getWindow().getDecorView();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast and keeps the activity; the second finishes
		// it.
		listScreen.dispatchKeyEvent(back);
		assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(listActivity.isFinishing());
		listScreen.dispatchKeyEvent(back);
		assertTrue(listActivity.isFinishing());
	}
}
