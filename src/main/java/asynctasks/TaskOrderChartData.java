/*
 * Loads order chart data in the background without any progress UI and returns it to a listener
 * with a success flag. doInBackground calls cOrders.ChartData with the stored ordGrphT value.
 * onPostExecute sends a timing hit, redirects to login on 401, and otherwise maps the HTTP code to
 * a true or false outcome. Only a 2xx code delivers data. Every other handled code passes false
 * and null to the listener, and codes 0 and 500 also show a Snackbar.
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

import controllers.cOrders;

import helpers.Config;

import models.ModelOrderChartData;
import models.ModelResult;

public class TaskOrderChartData extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerOrderChartData listener;
    private Context ctx;
    /**
     * Passed unchanged to cOrders.ChartData.
     */
    private String ordGrphT;
    private Config config;
    private long startTime;

    /**
     * The first argument is true only for a 2xx response, and the chart data arrives with it.
     * Otherwise the second argument is null.
     */
    public interface AsyncListenerOrderChartData {
        void onComplete(Boolean result, ModelOrderChartData orderChartData);
    }

    public TaskOrderChartData(AsyncListenerOrderChartData asyncTask, Context context, String ordGrphT) {
        this.ctx = context;
        this.ordGrphT = ordGrphT;
        setListener(asyncTask);
        // Reads the app's default preferences once, at construction, on the calling thread.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        config = new Config(sp);
    }

    public void setListener(AsyncListenerOrderChartData listener) {
        Log.d("TEAMGRAM", "TaskOrderChartData - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskOrderChartData - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskOrderChartData - doInBackground - calling controllers.cOrders.ChartData");
        // Timing starts on the background thread, so it measures the request and not the wait in
        // the executor queue.
        startTime = System.currentTimeMillis();
        return cOrders.ChartData(ctx, ordGrphT);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Order").setValue(loadTime).setVariable("OrderChartData").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskOrderChartData - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;
        // A 401 opens the login screen and returns, so the listener is not called.
        if (result.httpCode == 401) {
            Intent iError = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                iError.putExtra("error401locked", true);
            } else {
                iError.putExtra("error401", true);
            }
            activity.startActivity(iError);
            return;
        }
        // No response from the server shows a message and reports failure.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 404) {
            // A 404 reports failure without any Snackbar.
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode >= 200 && result.httpCode < 300) {
            listener.onComplete(true, result.orderChartData);
        } else if (listener != null) {
            listener.onComplete(false, null);
        }
    }
}
