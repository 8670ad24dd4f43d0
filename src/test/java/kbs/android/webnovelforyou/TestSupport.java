package kbs.android.webnovelforyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The shown dialog with the given title, or null. */
	public static AlertDialog shownDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (title.equals(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background tasks run; at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** A test's own HTTP server on the loopback address, answering path with status and body after delayMs. */
	public static HttpServer serve(HttpServer server, String path, int status, byte[] body, long delayMs) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		server.createContext(path, exchange -> {
			try {
				Thread.sleep(delayMs);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
	}

	/** The width of the bitmap an image view shows, or 0. */
	public static int coverWidth(ImageView cover) {
		return cover.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** A solid PNG of the given size. */
	public static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
