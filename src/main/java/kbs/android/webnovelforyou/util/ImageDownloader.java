package kbs.android.webnovelforyou.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 웹 소설 표지 이미지를 백그라운드에서 받아 ImageView 에 붙인다.
 * 리스트의 row 는 재사용되므로, 한 ImageView 에 마지막으로 요청한 URL 의 이미지만 붙는다.
 */
public class ImageDownloader {

	public enum Mode { CORRECT }

	// 받아 둔 표지 (URL -> Bitmap)
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

	private Mode mode = Mode.CORRECT;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(String url, ImageView imageView) {
		Object pending = imageView.getTag();

		if (pending instanceof BitmapDownloaderTask) {
			BitmapDownloaderTask task = (BitmapDownloaderTask) pending;
			if (task.url.equals(url)) {
				return;
			}
			// 재사용된 row: 이전 URL 의 다운로드는 취소
			task.cancel(true);
			imageView.setTag(null);
		}

		Bitmap bitmap = (url == null || url.length() == 0) ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// 이미지를 받기 전까지, 또는 URL 이 없을 때는 이전 표지를 지운다.
			imageView.setImageDrawable(null);
		}

		if (bitmap == null && url != null && url.length() > 0) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView);
			imageView.setTag(task);
			task.execute(url);
		}
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapDownloaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				conn.disconnect();
				return bitmap;
			} catch (Exception e) {
				Log.w("ImageDownloader", "Error while retrieving bitmap from " + url + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// 그 사이에 다른 URL 이 요청된 ImageView 에는 붙이지 않는다.
			if (imageView.getTag() != this) {
				return;
			}
			imageView.setTag(null);
			if (bitmap != null) {
				cache.put(url, bitmap);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
