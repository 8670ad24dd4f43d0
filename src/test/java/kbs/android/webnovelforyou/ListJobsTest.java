/*
 * Tests the list screens through their adapters, dialogs and touch events. They cover the by-day
 * list filtered by day buttons and genre spinner, search over titles and authors, long-press
 * adding to the my-list database, and deletion from my list only after confirming. They also check
 * that a tap opens the in-app viewer, or an external VIEW intent when browserSet is on. Each
 * helper idles the main looper after acting, so posted work settles before the assertions.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.activity.WebNovelSearchActivity;
import kbs.android.webnovelforyou.activity.WebNovelWebViewActivity;
import kbs.android.webnovelforyou.common.WebNovelDataSet;
import kbs.android.webnovelforyou.util.NotificationUtil;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

	/**
	 * Reads adapter items rather than child views, so rows that are not on screen count too; the
	 * cast expects every item to be a WebNovelDataSet.
	 */
	static List<WebNovelDataSet> rows(ListView list) {
		List<WebNovelDataSet> rows = new ArrayList<WebNovelDataSet>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((WebNovelDataSet) adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * Acts on the most recent dialog only, so it must follow the action that opened that dialog.
	 */
	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		TestSupport.idle();
	}

	/** Holds a finger on the list's first row past the long-press time, then lifts it. */
	static void longPressFirstRow(Activity screen, ListView list) {
		View decor = screen.getWindow().getDecorView().getRootView();
		// A 480x800 layout is needed first so getChildAt(0) exists and has a place to touch.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		View row = list.getChildAt(0);
		// Touches the row's center: half its width across, and its top plus half its height down,
		// in list coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the paused looper by twice the long-press timeout lets the long-press fire
		// while the finger is down; the UP event then ends the gesture, and no activity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.idle();
	}

	/**
	 * In these tests index 1 is the by-day list and index 2 is my list.
	 */
	static Activity tab(WebNovelMainTabActivity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		TestSupport.idle();
		return main.getCurrentActivity();
	}

	@Test
	public void byDayListFollowsDayButtonsAndGenre() {
		Activity byDay = tab(TestSupport.startMain(), 1);
		ListView list = byDay.findViewById(R.id.webtoonListView);
		// On first show every row updates on today's weekday, and at least two rows do.
		String today = NotificationUtil.getWeekDay();
		assertTrue(rows(list).size() >= 2);
		for (WebNovelDataSet row : rows(list)) {
			assertTrue(row.getUpdateDate().contains(today));
		}

		// The finish button switches to completed works, whose UPDATE_DATE is exactly 완결; there
		// are three of them.
		byDay.findViewById(R.id.btnfinish).performClick();
		assertEquals(3, rows(list).size());
		for (WebNovelDataSet row : rows(list)) {
			assertEquals("완결", row.getUpdateDate());
		}

		((Spinner) byDay.findViewById(R.id.spinner1)).setSelection(3);
		TestSupport.idle();
		// Spinner position 3 narrows the completed list to one row of genre 무협, so the genre
		// filter applies on top of the day filter.
		assertEquals(1, rows(list).size());
		assertEquals("무협", rows(list).get(0).getGenre());
	}

	@Test
	public void searchFiltersByTitleOrAuthor() {
		Activity byDay = tab(TestSupport.startMain(), 1);
		byDay.findViewById(R.id.buttonSearch).performClick();
		Intent intent = TestSupport.nextStarted();
		// The search screen is built from the intent the button sent, because Robolectric records
		// activity starts instead of launching them.
		Activity search = Robolectric.buildActivity(WebNovelSearchActivity.class, intent).setup().get();
		TestSupport.idle();
		ListView list = search.findViewById(R.id.webnovelsearchListView);
		// An empty query shows all 14 rows.
		assertEquals(14, rows(list).size());

		EditText text = search.findViewById(R.id.editSearch);
		// The list filters as the text changes; pressing search afterwards keeps the same single
		// row.
		text.setText("정원");
		assertEquals(1, rows(list).size());
		assertEquals("달빛 정원의 약속", rows(list).get(0).getNovelName());
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, rows(list).size());
		// A long press in search opens the add-to-my-list dialog and starts no activity.
		longPressFirstRow(search, list);
		assertEquals("마이 웹 소설 추가", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(TestSupport.nextStarted());
		// An author's name matches three rows, so authors are searched as well as titles.
		text.setText("백무진");
		assertEquals(3, rows(list).size());
		text.setText("없는 제목");
		assertEquals(0, rows(list).size());
	}

	@Test
	public void longPressAddsToMyList() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		ListView list = tab(main, 1).findViewById(R.id.webtoonListView);
		WebNovelDataSet first = rows(list).get(0);
		longPressFirstRow(main, list);
		assertNull(TestSupport.nextStarted());
		// Confirming writes exactly one row, holding the novel's URL, and that novel is then shown
		// first in the my-list tab.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		SQLiteDatabase db = main.openOrCreateDatabase("mywebnovelforyou.db", 0, null);
		Cursor saved = db.rawQuery("SELECT NOVEL_NAME, NOVEL_URL FROM MyWebNovel", null);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		assertEquals(first.getNovelUrl(), saved.getString(1));
		db.close();

		ListView myList = tab(main, 2).findViewById(R.id.myWebnovelListView);
		assertEquals(first.getNovelName(), rows(myList).get(0).getNovelName());
	}

	@Test
	public void myListDeletesOnlyAfterConfirmation() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		ListView list = tab(main, 1).findViewById(R.id.webtoonListView);
		for (int i = 0; i < 2; i++) {
			// Calls the long-click listener directly for rows 0 and 1, with no touch handling;
			// each call needs its own confirm click.
			list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		Activity myListScreen = tab(main, 2);
		ListView myList = myListScreen.findViewById(R.id.myWebnovelListView);
		// Row 1's name is the one that must remain after row 0 is deleted.
		String kept = rows(myList).get(1).getNovelName();
		View row = myList.getAdapter().getView(0, null, myList);

		row.findViewById(R.id.btn_delete).performClick();
		// Cancel leaves both rows; only the positive button deletes.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(myList).size());

		row.findViewById(R.id.btn_delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(myList).size());
		assertEquals(kept, rows(myList).get(0).getNovelName());

		// Refresh reloads and still shows one row, so the delete reached storage, not only the
		// adapter.
		myListScreen.findViewById(R.id.buttonMyRefresh).performClick();
		assertEquals(1, rows(myList).size());
	}

	@Test
	public void tapOpensTheViewerOrTheBrowser() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		ListView list = tab(main, 1).findViewById(R.id.webtoonListView);
		String url = rows(list).get(0).getNovelUrl();

		// With browserSet unset, a tap opens the in-app viewer, which loads the row's URL into its
		// WebView.
		list.performItemClick(null, 0, 0);
		Intent opened = TestSupport.nextStarted();
		assertEquals(WebNovelWebViewActivity.class.getName(), opened.getComponent().getClassName());
		Activity viewer = Robolectric.buildActivity(WebNovelWebViewActivity.class, opened).setup().get();
		assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.rssNewsWeb)).getLastLoadedUrl());

		// With browserSet true, the next tap sends ACTION_VIEW with the row's URL as data instead.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("browserSet", true).commit();
		list.performItemClick(null, 1, 1);
		opened = TestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(rows(list).get(1).getNovelUrl(), opened.getDataString());
	}
}
