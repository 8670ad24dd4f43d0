/*
 * Shows the R.layout.main screen without a title bar and obtains the Firebase Analytics instance.
 */
package kbs.android.webnovelforyou.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;

import kbs.android.webnovelforyou.R;

public class WebNovelStartActivity extends Activity {
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, hence this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    } 
}
