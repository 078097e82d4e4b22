package fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import helpers.Config;

/**
 * Base for screens that record a screen view on each resume and restore the domain this fragment
 * last held into the shared Config.
 */
public abstract class BaseFragment extends Fragment {

    public String currentSelectedDomain;
    /**
     * Stays null until the first save or resume; callers unboxing it before then get a
     * NullPointerException.
     */
    public Boolean isOnSaveInstanceStateCalled;
    public Config config;


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.d("APP_LOG", "BaseFragment onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
        // Set after super so it is true once state is saved, until the next onResume clears it.
        isOnSaveInstanceStateCalled = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("APP_LOG", "BaseFragment onResume fired");
        isOnSaveInstanceStateCalled = false;
        Tracker t = MyApplication.getGaTracker();
        if (t != null) {
            String screenName = getClass().getSimpleName();
            t.setScreenName(screenName); // Set screen name.
            t.send(new HitBuilders.ScreenViewBuilder().build()); // Send a screen view.

            Log.d("APP_LOG", "BaseFragment onResume - Screen View recorded: " + screenName);
        }

        // Built lazily here because getActivity() is attached by onResume; reused on later
        // resumes.
        if (config == null) {
            SharedPreferences sharedPref;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            config = new Config(sharedPref);
        }

        Log.d("APP_LOG", "BaseFragment onResume fired - SelectedDomain:" + config.SelectedDomain());

        // When a subclass set currentSelectedDomain and the stored domain differs, this fragment's
        // value wins and overwrites the stored one.
        if (currentSelectedDomain!=null && !currentSelectedDomain.equals(config.SelectedDomain())) {
            Log.d("APP_LOG", "BaseFragment onResume - currentSelectedDomain: " + currentSelectedDomain + " != currentDomain: " + config.SelectedDomain() + " changing domain - screenname:" + getClass().getSimpleName());

            config.SaveSelectedDomain(currentSelectedDomain);
        }

    }
}
