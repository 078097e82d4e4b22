/*
 * Decides what the app shows on launch: it builds the shared Config from the default preferences,
 * tags the analytics tracker with the "Home" screen, and then either forwards to LoginActivity or
 * attaches the first content fragment. A true "finish" extra wins over everything else. Otherwise
 * doStartupJob runs, but only on a fresh start. It sends users with no selected domain to login
 * and, when the device is offline, shows fMainFragment with a connection error instead of the news
 * feed.
 */
package com.syvivik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;

import fragments.fMainFragment;
import fragments.fNewsFeed;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;

public class MainActivity extends BaseActivity
{
    /**
     * Application context captured in onCreate; doStartupJob needs it for the connectivity check,
     * so it must be set before that call.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Crashlytics.log("D", "TEAMGRAM", "MainActivity onCreate fired - extras:" + getIntent().getExtras());

        context = getApplicationContext();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Fills the config field declared in BaseActivity; doStartupJob reads SelectedDomain from
        // it, so this must run before the startup job.
        config = new Config(preferences);

        MyApplication.getGaTracker().setScreenName("Home");

        // The early return skips doStartupJob, so no fragment is attached while the activity
        // finishes and login is brought to the top of the task.
        if (getIntent().getBooleanExtra("finish", false))
        {
            Crashlytics.log("D", "TEAMGRAM", "MainActivity onCreate - finish flag found - sending to login page");
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("finish", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();

            return;
        }

        doStartupJob(savedInstanceState);

        Crashlytics.log("D", "TEAMGRAM", "MainActivity onCreate exiting");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d("TEAMGRAM", "MainActivity onStart fired");

        // The hit carries whatever screen name the shared tracker holds at this moment, which
        // onCreate set to "Home".
        MyApplication.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("TEAMGRAM", "MainActivity onResume fired");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("TEAMGRAM", "MainActivity onDestroy fired");
    }

    private void doStartupJob(Bundle savedInstanceState)
    {
        Log.d("TEAMGRAM", "MainActivity doStartupJob fired");

        // On recreation the fragment manager restores the previous content fragment, and replacing
        // it here would discard that restored state.
        if (savedInstanceState != null)
        {
            Crashlytics.log("D", "TEAMGRAM", "MainActivity doStartupJob - we have savedInstanceState, returning.");

            return;
        }

        Log.d("TEAMGRAM", "MainActivity doStartupJob - we don't have savedInstanceState.");

        // Without a domain, login is opened with the error401 flag; unlike the finish branch, this
        // activity is not finished and stays without content.
        if (config.SelectedDomain().isEmpty())
        {
            Crashlytics.log("W", "TEAMGRAM", "MainActivity doStartupJob - selectedDomain.isEmpty.");

            //No domain selected. Redirect user to login page
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("error401", true);
            startActivity(intent);

            return;
        }

        // Online shows fNewsFeed under the tag "fNewsFeed"; offline shows fMainFragment tagged
        // with its class name plus the no-connection alert.
        if (CommonFunctions.isOnline(context))
        {
            Log.d("TEAMGRAM", "MainActivity - doStartupJob. calling BodruTimeline");

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fNewsFeed(), "fNewsFeed").commit();
        }
        else
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new fMainFragment(), fMainFragment.class.getName()).commit();

            showErrorAlert("", getString(R.string.nointernetconnection), false);
        }

        Log.d("TEAMGRAM", "MainActivity doStartupJob exiting");
    }
}
