/*
 * Fetches the data needed to create an accounting entry through cAccounting.GetAccountingCreateGet
 * on a background thread, passing the stored ids and transaction type through unchanged.
 * onPostExecute sends the elapsed time to analytics and then branches on result.httpCode. Code 401
 * opens LoginActivity without calling the listener, and 0 and 404/500 show a snackbar and call
 * onComplete(false, null). Every other code logs an analytics event and passes
 * result.accountingCreateGet with success true. No dialog is shown, so the caller is responsible
 * for any loading indicator.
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

import models.ModelAccountingCreateEditGet;
import models.ModelResult;

/**
 * Loads the data for a new accounting entry, with no progress dialog, and hands it to the
 * listener.
 */
public class TaskAccountingCreateGet extends AsyncTask<Void,Void,ModelResult> {
    /**
     * These five request parameters are stored as given and read only in doInBackground.
     */
    private int accountId;
    private int transactionType;
    private int returnOfId;
    private int forId;
    private int belongsToId;
    private Activity activity;
    public  AsyncListenerAccountingCreateGet listener;
    /**
     * Set on the worker thread, read on the UI thread to compute the load time.
     */
    private long startTime;

    // interface definition that will handle the completion of this task
    public interface AsyncListenerAccountingCreateGet {
        /**
         * The model is null whenever success is false.
         */
        void onComplete(Boolean success, ModelAccountingCreateEditGet accountingCreateGet);
    }

    // contructor of task for setting the listener
    public TaskAccountingCreateGet(AsyncListenerAccountingCreateGet listener, Activity a, int accountId, int transactionType, int returnOfId, int forId, int belongsToId) {
        setListener(listener);
        this.activity=a;
        this.accountId=accountId;
        this.transactionType=transactionType;
        this.returnOfId=returnOfId;
        this.forId=forId;
        this.belongsToId=belongsToId;
    }

    // setter method for the listener variable
    public void setListener(AsyncListenerAccountingCreateGet listener) {
        Log.d("CRMAPP", "TaskAccountingCreateGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // no progress dialog
        Log.d("CRMAPP", "TaskAccountingCreateGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("CRMAPP", "TaskAccountingCreateGet - doInBackground - calling controllers.cAccounting.GetAccountingCreateGet");
        // Taken when the worker starts, so the timing leaves out the queue wait before execution.
        startTime=System.currentTimeMillis();

        // call  cAccounting GetAccountingCreateGet
        return  cAccounting.GetAccountingCreateGet(activity,accountId,transactionType,returnOfId,forId,belongsToId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // [START timing]
        long loadTime=System.currentTimeMillis()-startTime;
        // loadTime is sent as the timing value, in milliseconds.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("AccountingCreateGet")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingCreateGet")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("CRMAPP", "TaskAccountingCreateGet - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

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
            // Only 404 and 500 are handled as server errors; other codes such as 400 or 403 take
            // the success path.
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
                    .setCategory("AccountingCreateGet")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());
            // [END custom_event]

            Log.d("CRMAPP", "TaskAccountingCreateGet - calling Listener.onComplete");
            // Any code not handled above counts as success, and result.accountingCreateGet is
            // passed as it is.
            listener.onComplete(true, result.accountingCreateGet);
        }
    }
}
