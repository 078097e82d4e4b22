/*
 * Loads accounting dashboard figures for one currency through cAccounting.DashboardData on a
 * background thread, with no progress dialog. onPostExecute sends the elapsed time to analytics
 * and branches on result.httpCode. Code 401 opens LoginActivity without calling the listener, and
 * 0 and 404/500 show a snackbar and report failure with null data. Any other code logs an
 * analytics event labelled with the currency and passes result.accountingDashboardData to the
 * listener.
 */
package asynctasks;

import android.app.Activity;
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

import controllers.cAccounting;

import helpers.Config;

import models.ModelAccountingDashboardData;
import models.ModelResult;

/**
 * Loads the accounting dashboard figures in the given currency, with no progress dialog, and
 * hands them to the listener.
 */
public class TaskAccountingDashboardData extends AsyncTask<Void,Void,ModelResult> {
    /**
     * Sent to the controller as the currency and reused as the analytics event label.
     */
    private String currencyName;
    private Activity activity;
    public  AsyncListenerAccountingDashboardData listener;
    /**
     * Set in doInBackground and read in onPostExecute.
     */
    private long startTime;

    // interface definition that will handle the completion of this task
    public interface AsyncListenerAccountingDashboardData {
        /**
         * dashboardData is null whenever success is false.
         */
        void onComplete(Boolean success, ModelAccountingDashboardData dashboardData);
    }

    // contructor of task for setting the listener
    public TaskAccountingDashboardData(AsyncListenerAccountingDashboardData listener, Activity a, String currencyName) {
        setListener(listener);
        this.activity=a;
        this.currencyName=currencyName;
    }

    // setter method for the listener variable
    public void setListener(AsyncListenerAccountingDashboardData listener) {
        Log.d("CRMAPP", "TaskAccountingDashboardData - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // no progress dialog
        Log.d("CRMAPP", "TaskAccountingDashboardData - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("CRMAPP", "TaskAccountingDashboardData - doInBackground - calling controllers.cAccounting.DashboardData");
        // Taken when the worker starts, so the queue wait before execution is not timed.
        startTime=System.currentTimeMillis();

        // call  cAccounting DashboardData
        return  cAccounting.DashboardData(activity,currencyName);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // [START timing]
        long loadTime=System.currentTimeMillis()-startTime;
        // Elapsed milliseconds between the worker starting and the result arriving on the UI
        // thread.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("AccountingDashboardData")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingDashboardData")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("CRMAPP", "TaskAccountingDashboardData - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // Login redirect whose extra depends on isLockedout; the listener is not called.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // Code 0 means no response was received.
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else if(result.httpCode==404 || result.httpCode==500){
            // Only 404 and 500 are handled as server errors; any other unhandled code reaches the
            // success branch.
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Config supplies the selected domain used as the analytics action.
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingDashboardData")
                    .setAction(config.SelectedDomain())
                    .setLabel(currencyName)
                    .build());
            // [END custom_event]

            Log.d("CRMAPP", "TaskAccountingDashboardData - calling Listener.onComplete");
            // result.accountingDashboardData is passed as it is.
            listener.onComplete(true, result.accountingDashboardData);
        }
    }
}
