/*
 * Drives a home-screen widget that shows one WebNovelForYou novel whose update day matches today
 * and steps through them with previous and next buttons. The position lives in preferences. Each
 * redraw stores today's match count as TotalCount and reads CurrentCount. onReceive moves
 * CurrentCount on a button broadcast and then calls onUpdate to redraw every instance. Each redraw
 * fetches the row at that offset, fills fresh RemoteViews, binds four pending intents, and starts
 * a background cover download that pushes a second update. Each entry point builds a
 * PrefrenceSetting first, so the static preference helpers have a context.
 */
package kbs.android.webnovelforyou.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import kbs.android.webnovelforyou.R;
import kbs.android.webnovelforyou.activity.WebNovelMainTabActivity;
import kbs.android.webnovelforyou.activity.WebNovelWebViewActivity;
import kbs.android.webnovelforyou.util.CompareUtil;
import kbs.android.webnovelforyou.util.ImageDownloader;
import kbs.android.webnovelforyou.util.PrefrenceSetting;
import kbs.android.webnovelforyou.util.WebNovelDB;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebNovelWidgets extends AppWidgetProvider {
    private static final String TAG = "HelloWidgetProvider";
    private static AlarmManager mManager;
    private static PendingIntent mSender;
    private static final int WIDGET_UPDATE_INTERVAL = 5000;
	    
	    /**
	     * onReceive compares actions with equals, so these strings must match the actions set on
	     * the button intents in updateAppWidget.
	     */
	    private static final String PRE_BUTTON = "android.action.WEBNOVEL_PRE_BUTTON";
	    private static final String NEXT_BUTTON = "android.action.WEBNOVEL_NEXT_BUTTON";
	    private static final String VIEW_BUTTON = "android.action.WEBNOVEL_VIEW_BUTTON";

    private static final ImageDownloader imageDownloader = new ImageDownloader();

    /**
     * Reassigned on every updateAppWidget call; the download callback reads this field when it
     * runs, not when it starts.
     */
    RemoteViews views;
    Cursor cursor;
    ImageView imageView;

    PrefrenceSetting pref;
    
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate and the other
        // callbacks, so the update and disabled branches below only log.
        super.onReceive(context, intent);

        String action = intent.getAction();

        // Sets the static pref before the helpers below read it.
        pref = new PrefrenceSetting(context);
        

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Log.w(TAG, AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            Log.w(TAG, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        } else if (action.equals(PRE_BUTTON)) {
            Log.w(TAG, PRE_BUTTON);
            int currentCount = pref.getIntSharePreference("CurrentCount", 0);
            int todayCount = pref.getIntSharePreference("TotalCount", 0);
            // step back, wrapping from the first item to the last one
            if(currentCount == 0){
	            // With TotalCount 5, position 0 wraps to 4, the last index; a TotalCount of 0
	            // stores -1 here.
	            pref.setIntSharePreference("CurrentCount", --todayCount);
            } else if (currentCount > 0 && currentCount <= (todayCount - 1)){
            	pref.setIntSharePreference("CurrentCount", currentCount - 1);
            } else if (currentCount > (--todayCount)){
            	pref.setIntSharePreference("CurrentCount", todayCount);
            }
            Log.i("kbsv7", "currentCount=" + currentCount);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, getClass());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// Redraws every instance of this widget; updateAppWidget refreshes TotalCount before
			// reading the new position.
			onUpdate(context, appWidgetManager, appWidgetIds);
			
        } else if (action.equals(NEXT_BUTTON)) {
            Log.w(TAG, NEXT_BUTTON);
            int currentCount = pref.getIntSharePreference("CurrentCount", 0);
            // Already the last index, e.g. TotalCount 5 gives 4, and TotalCount 0 gives -1.
            int todayCount = pref.getIntSharePreference("TotalCount", 0)-1;
            // step forward, wrapping from the last item to the first one
            if(currentCount == todayCount){
	            // At the last index, e.g. 4 of 5, the position wraps to 0.
	            pref.setIntSharePreference("CurrentCount", 0);
            } else if(currentCount >= 0 && currentCount < todayCount) {
	            pref.setIntSharePreference("CurrentCount", currentCount + 1);
            } else if (currentCount > todayCount){
            	pref.setIntSharePreference("CurrentCount", 0);
            }

            Log.i("kbsv7", "currentCount=" + currentCount);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, getClass());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
			
        } else if (action.equals(VIEW_BUTTON)) {
            Log.w(TAG, VIEW_BUTTON);
        }
    }

    @Override
    public void onEnabled(Context context) {

        PackageManager pm = context.getPackageManager();
        // Explicitly enables this provider component, with DONT_KILL_APP so the running process is
        // kept.
        pm.setComponentEnabledSetting(
        		new ComponentName(context, WebNovelWidgets.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP
        );

        pref = new PrefrenceSetting(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.w(TAG, "onUpdate");
        pref = new PrefrenceSetting(context);

        // All instances share one CurrentCount, so each shows the same novel.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, widgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // All four intents share request code 0 and are told apart by component or action, since
        // extras do not count when intents are matched. The button broadcasts name this receiver,
        // as a manifest receiver gets no implicit broadcast. FLAG_UPDATE_CURRENT replaces the
        // extras of a match. API 31 and up require a mutability flag, hence FLAG_IMMUTABLE there.
        final PendingIntent webViewIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, WebNovelWebViewActivity.class).putExtra("widgets", true), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        final PendingIntent webMainIntent = PendingIntent.getActivity(context, 0,new Intent(context, WebNovelMainTabActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        final PendingIntent prePendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WebNovelWidgets.class).setAction(PRE_BUTTON), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, WebNovelWidgets.class).setAction(NEXT_BUTTON), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        views = new RemoteViews(context.getPackageName(), R.layout.webtoonwidget);
		
		// The day label is matched as a substring of UPDATE_DATE.
		final String todayName = getTodayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
			final int todayTotalCount = getTodayWebtoonCount(context, todayName);
			// Refreshed on each redraw, so the buttons wrap against today's current count.
			pref.setIntSharePreference("TotalCount", todayTotalCount);
			Log.i("kbsv7", "todayTotalCount="+todayTotalCount);
		int currentCount = pref.getIntSharePreference("CurrentCount", 0);
		// A stale position, e.g. 6 when only 4 match today, shows the first novel; the stored
		// value is not rewritten, and the next button press clamps it.
		if(currentCount >= todayTotalCount){
			currentCount = 0;
		}
		Log.i("kbsv7", "currentCount="+currentCount);
		// The rest of this method reads columns by index. On a day with no novels only the main
		// button is set.
		cursor = getTodayWebtoon(context, todayName, currentCount);

		if(!cursor.moveToFirst()) {
			cursor.close();
			views.setOnClickPendingIntent(R.id.widgets_button2, webMainIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			return;
		}
		// SELECT * returns columns in table order; below, index 1 fills the first text row, 2 is
		// the link, 3 the site name, 4 the cover URL and 6 the genre text.
		Log.i("kbsv7", cursor.getString(0));
		Log.i("kbsv7", cursor.getString(1));
		Log.i("kbsv7", cursor.getString(2));
		Log.i("kbsv7", cursor.getString(3));
		Log.i("kbsv7", cursor.getString(4));
		Log.i("kbsv7", cursor.getString(5));
		Log.i("kbsv7", cursor.getString(6));
		Log.i("kbsv7", cursor.getString(7));

		// Stored in preferences as WebViewUrl; the web view intent itself carries only the
		// "widgets" extra.
		pref.setStringSharePreference("WebViewUrl", cursor.getString(2));
		// views is rebuilt on every call, so for any other site widgets_imageView2 shows what the
		// layout sets.
		if(cursor.getString(3).equals("Naver")){
			views.setImageViewResource(R.id.widgets_imageView2, R.drawable.naver_novel);
		}
        // The cover is downloaded off the main thread, and the result is applied on it after this
        // method returns. The placeholder set below is pushed first, and the downloaded image, or
        // the same icon on failure, replaces it in a second update.
        final String imageUrl = cursor.getString(4);
        // The task captures the final imageUrl plus appWidgetManager and appWidgetId, so it does
        // not need the cursor, which is closed before the download ends.
        new AsyncTask<Void, Void, Bitmap>(){

            @Override
            protected Bitmap doInBackground(Void... params) {
				return getBitmap(imageUrl);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(bitmap == null){
                    views.setImageViewResource(R.id.widgets_imageView1, R.drawable.mainicon_72);
                } else {
                    views.setImageViewBitmap(R.id.widgets_imageView1, bitmap);
                }

                appWidgetManager.updateAppWidget(appWidgetId, views);

            }
        }.execute();

        views.setTextViewText(R.id.widgets_row_text1, cursor.getString(1));
        views.setTextViewText(R.id.widgets_genre_text, cursor.getString(6));

        views.setImageViewResource(R.id.widgets_imageView1, R.drawable.mainicon_72);

		if(CompareUtil.isAfterCompareUpdateTime() || CompareUtil.isEqualsCompareUpdateTime()) {
			views.setImageViewResource(R.id.widgets_img_update, R.drawable.update_1);
		} else {
			views.setImageViewResource(R.id.widgets_img_update, R.drawable.empty);
		}

        // Both buttons send explicit broadcasts back to this provider, where onReceive moves the
        // position.
        views.setOnClickPendingIntent(R.id.widgets_button1, prePendingIntent);
        views.setOnClickPendingIntent(R.id.widgets_imageView1, webViewIntent);
        views.setOnClickPendingIntent(R.id.widgets_button3, nextPendingIntent);

        views.setOnClickPendingIntent(R.id.widgets_button2, webMainIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        cursor.close();

    }

    /**
     * Does nothing unless both alarm fields are set; otherwise it cancels the PendingIntent and
     * the alarm scheduled with it.
     */
    public void removePreviousAlarm() {

        if (mManager != null && mSender != null) {
            mSender.cancel();
            mManager.cancel(mSender);
        }
    }
	
	/**
	 * Opens the database, creating it if absent, and returns the cursor still open; the caller
	 * closes the cursor. currentCount is a zero-based offset into today's matches sorted by name.
	 */
	public static Cursor getTodayWebtoon(Context context, String todayName, int currentCount) {
        SQLiteDatabase db = context.openOrCreateDatabase("webnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        WebNovelDB webnoveldb = new WebNovelDB();
        webnoveldb.SetDatabase(db);
        Cursor cursor = webnoveldb.getTodayWebNovelTop1(todayName, currentCount);
        return cursor;
	}
	
	/**
	 * Counts rows with the same day filter the offset query uses, so offsets 0 to count-1 each
	 * return a row.
	 */
	private static int getTodayWebtoonCount(Context context, String todayName) {
        SQLiteDatabase db = context.openOrCreateDatabase("webnovelforyou.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		WebNovelDB webnoveldb = new WebNovelDB();
		webnoveldb.SetDatabase(db);
		Cursor cursor = webnoveldb.getTodayWebNovel(todayName);
		int count = cursor.getCount();
		// Only the count is needed, so the cursor and database can be closed here.
		cursor.close();
		db.close();
		return count;
	}

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }
	
	/**
	 * Returns null when the status is not 200, when the stream cannot be decoded, or when a caught
	 * URI, protocol, state or I/O error occurs; each error is logged.
	 */
	public static Bitmap getBitmap(String serverUrl) {
		
	    Bitmap bm = null;
	    try {   
			HttpClient client = new DefaultHttpClient();
			URI url = new URI(serverUrl);
			HttpGet get = new HttpGet();
			get.setURI(url);
			HttpResponse response = client.execute(get);
			
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) { 
                bm = BitmapFactory.decodeStream(response.getEntity().getContent());
            } 
            // Reached only when no exception is thrown, so the connection manager is shut down
            // only on that path.
            client.getConnectionManager().shutdown();
   	    } catch (URISyntaxException e) {
			Log.e("ERROR" , e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("ERROR" , e.getMessage());
		} catch (IllegalStateException e) {
			Log.e("ERROR" , e.getMessage());
		} catch (IOException e) {
			Log.e("ERROR" , e.getMessage());
		}
	    
	    return bm;
	}
	
	/**
	 * Calendar.DAY_OF_WEEK yields one of the seven cases, each mapped to the day label searched
	 * for in UPDATE_DATE.
	 */
	private static String getTodayName(int todayNum){
		String todayName = "";
		switch (todayNum) {
			case Calendar.SUNDAY:
				todayName = "일";
				break;
			case Calendar.MONDAY:
				todayName = "월";
				break;
			case Calendar.TUESDAY:
				todayName = "화";
				break;
			case Calendar.WEDNESDAY:
				todayName = "수";
				break;
			case Calendar.THURSDAY:
				todayName = "목";
				break;
			case Calendar.FRIDAY:
				todayName = "금";
				break;
			case Calendar.SATURDAY:
				todayName = "토";
				break;
			default:
				break;
		}
		
		return todayName ;
	}
	
}
