/*
 * Loads the detail of one accounting record on a worker thread and hands it to a listener on the
 * UI thread, without any progress dialog. doInBackground records the start time and calls
 * cAccounting.Get. onPostExecute sends a timing hit, then maps the HTTP code of the returned
 * ModelResult to one of three outcomes: a login redirect, a Snackbar with a failure call, or a
 * success call carrying result.accountingDetail.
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

import models.ModelAccountingDetail;
import models.ModelResult;

// Task is used for getting detail of account
public class TaskAccountingDetail extends AsyncTask<Void,Void,ModelResult> {
    private int id;
    /**
     * Used as the Context for cAccounting.Get on the worker thread, and on the UI thread for
     * starting LoginActivity and anchoring Snackbars to its content view.
     */
    private Activity activity;
    /**
     * Receives a null detail on every failure branch; it is called without a null check, so it
     * must be set before any result other than 401 arrives.
     */
    public AsyncListenerAccountingDetail listener;
    /**
     * Written in doInBackground and read in onPostExecute; the difference is the load time sent in
     * the timing hit.
     */
    private long startTime;

    // interface definition that will handle the completion of this task
    public interface AsyncListenerAccountingDetail {
        void onComplete(Boolean success, ModelAccountingDetail accountingDetail);
    }

    // contructor of task for setting the listener
    public TaskAccountingDetail(AsyncListenerAccountingDetail listener, Activity a, int id) {
        setListener(listener);
        this.activity=a;
        this.id=id;
    }

    // setter method for the listener variable
    public void setListener(AsyncListenerAccountingDetail listener) {
        Log.d("TEAMGRAM", "TaskAccountingDetail - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // no progress dialog
        Log.d("TEAMGRAM", "TaskAccountingDetail - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("TEAMGRAM", "TaskAccountingDetail - doInBackground - calling controllers.cAccounting.Get");
        // Timing starts on the worker thread, so time spent waiting for the task to be scheduled
        // is not counted.
        startTime=System.currentTimeMillis();

        // call cAccounting GET method
        return cAccounting.Get(activity,id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // [START timing]
        long loadTime=System.currentTimeMillis()-startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("AccountingDetail")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingDetail")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("TEAMGRAM", "TaskAccountingDetail - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // A 401 opens LoginActivity with either the locked-out flag or the plain unauthorized
        // flag; the listener is not called, so the caller gets no completion in this case.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // Code 0 means no response; 404 and 500 below show the same server error message, and
            // all three pass false and a null detail.
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else if(result.httpCode==404){
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else if(result.httpCode==500) {
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false, null);
        }else {
            // Any other code, for example 200 or 204, is taken as success. A usage event with the
            // selected domain as its action is sent, and result.accountingDetail is passed on as
            // it is.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingDetail")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());
            // [END custom_event]

            Log.d("TEAMGRAM", "TaskAccountingDetail - calling Listener.onComplete");
            listener.onComplete(true, result.accountingDetail);
        }
    }
}
