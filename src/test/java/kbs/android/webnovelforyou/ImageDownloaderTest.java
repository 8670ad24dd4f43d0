/*
 * Drives ImageDownloader through the my-list screen's adapter. Three rows are stored in the
 * my-list database with cover URLs on a local server, then one row view is reused for each of them
 * in turn. The checks cover a normal load, a late result for a row that has since been bound
 * again, and a failed load. The pixel width of the cover (10 or 20) tells which image is attached.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.util.WebNovelDB;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void myListRowsShowTheLastRequestedCover() throws Exception {
		server = TestSupport.serve(null, "/slow.png", 200, TestSupport.png(10, 14), 1500);
		TestSupport.serve(server, "/fast.png", 200, TestSupport.png(20, 28), 0);
		TestSupport.serve(server, "/missing.png", 404, new byte[0], 0);

		WebNovelMainTabActivity main = TestSupport.startMain();
		SQLiteDatabase db = main.openOrCreateDatabase("mywebnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		WebNovelDB myList = new WebNovelDB();
		myList.SetDatabase(db);
		myList.insertMyWebNovel("느린 표지", "http://novel.example/1", "Naver", TestSupport.url(server, "/slow.png"), "가", "로맨스", "월");
		myList.insertMyWebNovel("빠른 표지", "http://novel.example/2", "Naver", TestSupport.url(server, "/fast.png"), "나", "판타지", "화");
		myList.insertMyWebNovel("없는 표지", "http://novel.example/3", "Naver", TestSupport.url(server, "/missing.png"), "다", "무협", "수");
		db.close();

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ListView list = main.getCurrentActivity().findViewById(R.id.myWebnovelListView);

		// A row showing the fast cover ends up with its image.
		View row = list.getAdapter().getView(1, null, list);
		ImageView cover = row.findViewById(R.id.mynovel_imageView1);
		TestSupport.idleUntil(() -> TestSupport.coverWidth(cover) > 0);
		// 20 is the width of fast.png, so row 1 got its own cover.
		assertEquals(20, TestSupport.coverWidth(cover));

		// Recycled for the slow cover, then for the fast one before the slow one arrives: the fast one stays.
		list.getAdapter().getView(0, row, list);
		// Binding the row to the slow cover clears the old image at once, before any response.
		assertNull(cover.getDrawable());
		list.getAdapter().getView(1, row, list);
		Thread.sleep(2500);
		TestSupport.idle();
		// Still 20 after the wait: binding to row 1 again cancels the pending slow task and takes
		// the fast cover from the cache, so the slow result is never attached.
		assertEquals(20, TestSupport.coverWidth(cover));

		// A cover that fails to load leaves no stale image.
		list.getAdapter().getView(2, row, list);
		Thread.sleep(500);
		TestSupport.idle();
		// The 404 gives no bitmap, so nothing is set and the drawable cleared at bind time stays
		// empty.
		assertNull(cover.getDrawable());
	}
}
