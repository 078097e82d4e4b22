/*
 * Fetches purchase chart data off the UI thread and hands it to a listener. doInBackground passes
 * the context and the ordGrphT string to cPurchases.ChartData. onPostExecute runs back on the UI
 * thread: it reports the elapsed time to Google Analytics, then branches on the result's HTTP
 * code. 401 opens the login screen, 0, 500 and 404 report failure, and any other code reports
 * success with the chart model. The context must be an Activity, because onPostExecute casts it to
 * show snackbars and start activities.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cPurchases;

import helpers.Config;

import models.ModelOrderChartData;
import models.ModelResult;

public class TaskPurchaseChartData extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Public and replaceable through setListener; each notifying branch checks it for null, so the
     * task can run with no listener.
     */
    public AsyncListenerOrderChartData listener;
    private Context ctx;
    private Config config;
    private String ordGrphT;

    private long startTime;

    public TaskPurchaseChartData(AsyncListenerOrderChartData listener
            , Context ctx
            , String ordGrphT) {
        // set context variables if required
        this.ctx = ctx;

        this.ordGrphT = ordGrphT;

        setListener(listener);

        // The Config is built from the app's default shared preferences when the task is created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        config = new Config(prefs);
    }

    public void setListener(AsyncListenerOrderChartData listener) {
        Log.d("TEAMGRAM", "TaskPurchaseChartData - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPurchaseChartData - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchaseChartData - doInBackground - calling controllers.cPurchases.ChartData");

        // The timestamp is taken on the worker thread just before the network call, and
        // onPostExecute subtracts it, so the timing also includes the hop back to the UI thread.
        // For example, a start of 1000 ms and a finish of 1350 ms sends 350.
        startTime = System.currentTimeMillis();

        return cPurchases.ChartData(ctx, ordGrphT);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // calculate how long it took to get the response in milliseconds
        long loadTime = System.currentTimeMillis() - startTime;
        // send the load time to google analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Purchase")
                .setValue(loadTime)
                .setVariable("PurchaseChartData")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskPurchaseChartData - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // convert the context to activity
        Activity ctx_act = (Activity) ctx;

        // 401 sends the user to LoginActivity with a flag telling it whether the account is locked
        // out; the listener is not notified on this path.
        if(result.httpCode == 401) {
            Intent login_intent = new Intent(ctx_act, LoginActivity.class);
            if(result.isLockedout) { login_intent.putExtra("error401locked",true); }
            else { login_intent.putExtra("error401",true); }
            ctx_act.startActivity(login_intent);
        } else if (result.httpCode == 0) {
            // Code 0 means no response was received; the snackbar is attached to the activity's
            // content root.
            Snackbar.make(
                    ((Activity) ctx).findViewById(android.R.id.content),
                    ctx_act.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
            if(listener != null ) { listener.onComplete(false, null); }
        } else if (result.httpCode == 500) {
            Snackbar.make(
                    ((Activity) ctx).findViewById(android.R.id.content),
                    ctx_act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            if(listener != null ) { listener.onComplete(false, null); }
        } else if (result.httpCode == 404) {
            // 404 reports failure to the listener without showing any message.
            if(listener != null ) { listener.onComplete(false, null); }
        } else {
            // Any other code, 200 included, counts as success and passes result.orderChartData as
            // received.
            if(listener != null ) { listener.onComplete(true, result.orderChartData); }
        }
    }

    public interface AsyncListenerOrderChartData {
        void onComplete(Boolean success, ModelOrderChartData modelOrderChartData);
    }

}
