/*
 * Checks a first launch of the main tab activity under Robolectric. It expects four tabs with
 * fixed titles and the by-day tab selected with a filled list. It checks view heights in a 480x800
 * window, a scheduled alarm, an empty my-list table, and a permission notice that leads to a
 * storage write request. A second test rotates the screen and expects the tabs and their list to
 * be rebuilt.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.app.AlarmManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;

import kbs.android.webnovelforyou.activity.WebNovelListActivity;
import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstLaunchShowsFourTabsOnByDay() {
		WebNovelMainTabActivity main = TestSupport.startMain();
		TabHost tabHost = main.findViewById(android.R.id.tabhost);
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		String[] titles = { "웹소설 및 웹툰", "웹소설 요일별", "마이 웹소설", "설정" };
		for (int i = 0; i < 4; i++) {
			TextView text = tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsText);
			assertEquals(titles[i], text.getText().toString());
		}
		// Index 1 is the by-day tab, selected when no start-tab preference is stored.
		assertEquals(1, tabHost.getCurrentTab());
		Activity current = main.getCurrentActivity();
		assertTrue(current instanceof WebNovelListActivity);
		ListView list = current.findViewById(R.id.webtoonListView);
		assertTrue(list.getAdapter().getCount() > 0);
		View decor = main.getWindow().getDecorView();
		// An exact 480x800 measure and layout gives the views real heights to compare.
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		// The tab content must take over 600 of the 800 pixels while the ad view gets height 0, so
		// the ad area takes no room.
		assertTrue(tabHost.getCurrentView().getHeight() > 600);
		assertEquals(0, main.findViewById(R.id.adview).getHeight());

		AlarmManager alarm = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarm).getNextScheduledAlarm());
		SQLiteDatabase db = main.openOrCreateDatabase("mywebnovelforyou.db", 0, null);
		// Zero rows: a first launch must not fill the my-list database.
		assertEquals(0, db.rawQuery("SELECT * FROM MyWebNovel", null).getCount());
		db.close();
		// The notice's neutral button leads to the permission request, which is read back through
		// the shadow's last request.
		TestSupport.shownDialog("접근 권한 안내").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.idle();
		ShadowActivity shadow = Shadow.extract(main);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadow.getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void turningTheScreenRecreatesTheTabsInsteadOfEndingTheApp() {
		TestSupport.startMain();
		// A separately built instance is rotated; configurationChange recreates it, and the
		// recreated instance's current tab must still be the list with rows.
		ActivityController<WebNovelMainTabActivity> controller = Robolectric.buildActivity(WebNovelMainTabActivity.class).setup();
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		TestSupport.idle();
		Activity current = controller.get().getCurrentActivity();
		assertTrue(current instanceof WebNovelListActivity);
		assertTrue(((ListView) current.findViewById(R.id.webtoonListView)).getAdapter().getCount() > 0);
	}
}
