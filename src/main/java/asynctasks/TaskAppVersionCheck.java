/*
 * Runs an app version check in the background, stores the result in preferences and passes it to
 * an optional listener. doInBackground calls cScheduledRequests.AppVersionCheck. onPostExecute
 * sends a timing hit; after a 401, 0, 404 or 500 it stops with no UI, otherwise it saves and
 * forwards the check.
 */
package asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;

import controllers.cScheduledRequests;

import helpers.Config;

import models.ModelAppVersionCheck;
import models.ModelResult;

public class TaskAppVersionCheck extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Used only for the API call and preferences, so unlike the dialog tasks it need not be an
     * Activity.
     */
    private Context ctx;
    private long startTime;
    public AsyncListenerAppVersionCheck listener;

    public TaskAppVersionCheck(AsyncListenerAppVersionCheck listener, Context _ctx){
        this.setListener(listener);
        this.ctx = _ctx;
    }

    public void setListener(AsyncListenerAppVersionCheck listener){
        Log.d("TEAMGRAM", "TaskAppVersion - setListener fired");
        this.listener = listener;
    }

    /**
     * Nothing to prepare, and no dialog is shown for this background check.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected ModelResult doInBackground(Void... unused) {
        // Call our class to fetch data from the API.
        Log.d("TEAMGRAM", "TaskAppVersion - doInBackground - calling controllers.cScheduledRequests.AppVersionCheck");
        // Start time for the timing hit sent in onPostExecute.
        startTime = System.currentTimeMillis();
        ModelResult res = cScheduledRequests.AppVersionCheck(ctx);
        return res;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("ScheduledRequests").setValue(loadTime).setVariable("ScheduledRequestsAppVersionCheck").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskAppVersion - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // errors are ignored silently here
        if(result.httpCode == 401){
            return;
        }
        else if(result.httpCode == 0){
            return;
        }
        else if (result.httpCode == 404) {
            return;
        }
        else if (result.httpCode == 500) {
            return;
        }
        else {
            ModelAppVersionCheck check = result.appVersionCheck;

            // A success that carries no check body is neither saved nor reported.
            if(check != null){
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
                Config conf = new Config(sharedPref);
                conf.SaveLastVersionCheckDate(check);
            }
            // The listener may be null, in which case the check is only saved.
            if (listener != null && check != null) {
                Log.d("TEAMGRAM", "TaskAppVersion - calling Listener.onComplete");
                listener.onComplete(check);
            }
        }
    }

    public interface AsyncListenerAppVersionCheck {
        void onComplete(ModelAppVersionCheck appVersion);
    }
}
