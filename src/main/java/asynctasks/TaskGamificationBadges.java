/*
 * Loads the user's gamification badges in the background through cGamification.Badges and delivers
 * them to a listener. The constructor stores the context, view, RecyclerView and adapter and
 * builds a Config from the default preferences. onPostExecute records timing, then branches on
 * result.httpCode. A 401 sends the user to LoginActivity and returns. Codes 0 and 500 show a
 * snackbar and report failure with no data, 404 reports failure silently, and any other code
 * passes result.gamification_badges to the listener with true.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cGamification;

import fragments.fGamificationBadges;

import helpers.Config;

import models.ModelGamificationBadges;
import models.ModelResult;

/**
 * Takes no parameters and no progress values; ModelResult carries both the HTTP code and the
 * parsed badges.
 */
public class TaskGamificationBadges extends AsyncTask<Void, Void, ModelResult> {

    public AsyncListenerGamificationBadges listener;
    private Context ctx;
    private long startTime;
    private RecyclerView mRecyclerView;
    private View view;
    private fGamificationBadges.ArrayAdapterExtension mAdapterRecyclerView;
    /**
     * Built once in the constructor from the default shared preferences.
     */
    private Config config;

    // Define the AsyncListener interface
    public interface AsyncListenerGamificationBadges {
        /**
         * badges is null whenever result is false.
         */
        void onComplete(Boolean result, ModelGamificationBadges modelGamificationBadges);
    }

    public TaskGamificationBadges(AsyncListenerGamificationBadges listener, Context ctx, View v,
                                  RecyclerView mRecyclerView,
                                  fGamificationBadges.ArrayAdapterExtension mAdapterRecyclerView) {
        this.ctx = ctx;
        this.view = v;
        this.setListener(listener);

        // Runs on the thread that creates the task, so the preferences are read before execution
        // begins.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.ctx);            //to get values
        this.config = new Config(sharedPreferences);

        this.mRecyclerView = mRecyclerView;
        this.mAdapterRecyclerView = mAdapterRecyclerView;
    }

    public void setListener(AsyncListenerGamificationBadges listener) {
        Log.d("CRMAPP", "TaskGamificationBadges - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("CRMAPP", "TaskGamificationBadges - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("CRMAPP", "TaskGamificationBadges - doInBackground - calling controllers.cGamification.Badges");
        startTime = System.currentTimeMillis();

        // Network work happens inside cGamification.Badges on the worker thread.
        return cGamification.Badges(this.ctx);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds since doInBackground set startTime.
        long loadTime = System.currentTimeMillis() - startTime;

        // tracker
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Gamification")
                .setValue(loadTime)
                .setVariable("GamificationBadges")
                .setLabel(null)
                .build());

        //noinspection ConstantConditions
        Log.d("CRMAPP", "TaskGamificationBadges - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // ctx must be an Activity; the cast fails otherwise.
        Activity act = (Activity) ctx;

        // A locked account gets the error401locked extra and any other 401 gets error401;
        // returning here skips the listener.
        if (result.httpCode == 401) {
            // go to login page and display warning
            Intent intent = new Intent(act, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            }
            else {
                intent.putExtra("error401", true);
            }

            act.startActivity(intent);
            return;
        }

        // Code 0 is handled as no response from the server.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity)this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            // The failure paths check the listener for null before calling it.
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        else if (result.httpCode == 500) {
            Snackbar.make(((Activity)this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (this.listener != null) this.listener.onComplete(false, null);
        }
        //404 Notfound Page
        else if (result.httpCode == 404)  {
            // A 404 reports failure without showing any message.
            if (this.listener != null) this.listener.onComplete(false, null);
        }

        else {
            // Every code not handled above, such as 200, counts as success and delivers the parsed
            // badges.
            this.listener.onComplete(true, result.gamification_badges);
        }
    }

}
