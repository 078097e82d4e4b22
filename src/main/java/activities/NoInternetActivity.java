/*
 * Shows the screen used when there is no internet connection. On creation it builds the shared
 * config from the default preferences, names the analytics screen, loads the main fragment into
 * the content frame and shows an error alert with the no-connection message. onStart sends the
 * screen view hit. Every lifecycle callback writes a debug log line.
 */
package activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.syvivik.BaseActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import fragments.fMainFragment;

import helpers.Config;
import helpers.Crashlytics;

public class NoInternetActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.log("D", "TEAMGRAM", "NoInternetActivity onCreate fired - extras:" + getIntent().getExtras());

        SharedPreferences applicationSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The config is built here, before the fragment transaction and the alert, so both can
        // already use it.
        this.config = new Config(applicationSharedPreferences);

	    //Google Tracker
	    Tracker tracker = MyApplication.getGaTracker();

	    // Only the screen name is set here; the view hit itself is sent in onStart, which runs
	    // after onCreate and also on each later return to the foreground.
	    tracker.setScreenName("NoInternet");

        // The main fragment is placed under the content frame, so the user sees the normal main
        // screen behind the error alert.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName())
                .commit();

        showErrorAlert("", getString(R.string.nointernetconnection),false);

        Crashlytics.log("D", "TEAMGRAM", "NoInternetActivity onCreate exiting");
    }

    @Override
    public void onStart() {
        super.onStart();

        Crashlytics.log("D", "TEAMGRAM", "NoInternetActivity onStart fired");

	    // The hit carries the screen name set on the shared tracker in onCreate.
	    MyApplication.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    protected void onResume() {
        super.onResume();

        Crashlytics.log("D", "TEAMGRAM", "NoInternetActivity onResume fired");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Crashlytics.log("D", "TEAMGRAM", "NoInternetActivity onDestroy fired");
    }
}
