package kbs.android.webnovelforyou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.async.GetMarketVersion;

/** Starts the app as its launcher does, with the store check kept on this machine. */
public class TestSupport {

	public static WebNovelMainTabActivity startMain() {
		if (GetMarketVersion.marketUrl.startsWith("https://play")) {
			GetMarketVersion.marketUrl = "http://localhost:9/";
		}
		WebNovelMainTabActivity main = Robolectric.buildActivity(WebNovelMainTabActivity.class).setup().get();
		idle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
