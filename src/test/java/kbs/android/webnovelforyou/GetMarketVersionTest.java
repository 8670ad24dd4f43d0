/*
 * Serves a fake store page from a local JDK HttpServer and points GetMarketVersion.marketUrl at
 * it. It then starts the main activity and looks for the update dialog by its title. AsyncTask
 * work runs inline, so the dialog exists once startup returns. The static URL is saved before each
 * test and restored after it.
 */
package kbs.android.webnovelforyou;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;

import kbs.android.webnovelforyou.async.GetMarketVersion;

@RunWith(RobolectricTestRunner.class)
public class GetMarketVersionTest {

	private HttpServer server;
	private String savedUrl;

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		savedUrl = GetMarketVersion.marketUrl;
	}

	@After
	public void stop() {
		GetMarketVersion.marketUrl = savedUrl;
		// server is set only inside startMainWithStorePage, so every test must call it before this
		// runs.
		server.stop(0);
	}

	private AlertDialog startMainWithStorePage(int status, String page) throws Exception {
		server = TestSupport.serve(null, "/store", status, page.getBytes(StandardCharsets.UTF_8), 0);
		GetMarketVersion.marketUrl = TestSupport.url(server, "/store");
		TestSupport.startMain();
		return TestSupport.shownDialog("업데이트 안내");
	}

	@Test
	public void anotherVersionOffersTheStoreLink() throws Exception {
		AlertDialog dialog = startMainWithStorePage(200, "<div itemprop=\"softwareVersion\"> 2.6.0 </div>");
		assertNotNull(dialog);
		// Confirming starts a VIEW intent whose data is the market: URI built from the package
		// name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent market = TestSupport.nextStarted();
		assertEquals("market://details?id=kbs.android.webnovelforyou", market.getData().toString());
	}

	@Test
	public void theInstalledVersionGivesNoDialog() throws Exception {
		// 2.5.7 must equal the installed versionName, since equal strings show no dialog.
		assertNull(startMainWithStorePage(200, "<div itemprop=\"softwareVersion\"> 2.5.7 </div>"));
	}

	@Test
	public void anUnreadablePageGivesNoDialog() throws Exception {
		assertNull(startMainWithStorePage(404, "not found"));
	}
}
