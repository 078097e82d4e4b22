/*
 * Fetches the data for editing one accounting record on a worker thread and delivers it to a
 * listener on the UI thread, with no progress dialog. doInBackground records the start time and
 * calls cAccounting.GetAccountingEditGet with the record id. onPostExecute sends a timing hit and
 * branches on the HTTP code of the returned ModelResult. A 401 redirects to login; 0, 404 and 500
 * show a Snackbar and report failure; anything else reports success with result.accountingEditGet.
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

public class TaskAccountingEditGet extends AsyncTask<Void,Void,ModelResult> {
    /**
     * Id of the record whose edit data is requested; it is passed unchanged to the controller.
     */
    private int accountingId;
    /**
     * Serves as the Context for the controller call and as the host for the login redirect and the
     * Snackbars.
     */
    private Activity activity;
    /**
     * Public and replaceable through setListener until onPostExecute runs; it is read without a
     * null check on every path except 401.
     */
    public  AsyncListenerAccountingEditGet listener;
    private long startTime;

    // interface definition that will handle the completion of this task
    public interface AsyncListenerAccountingEditGet {
        void onComplete(Boolean success, ModelAccountingCreateEditGet accountingEditGet);
    }

    // contructor of task for setting the listener
    public TaskAccountingEditGet(AsyncListenerAccountingEditGet listener, Activity a, int accountingId) {
        setListener(listener);
        this.activity=a;
        this.accountingId=accountingId;
    }

    // setter method for the listener variable
    public void setListener(AsyncListenerAccountingEditGet listener) {
        Log.d("TEAMGRAM", "TaskAccountingEditGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // no progress dialog
        Log.d("TEAMGRAM", "TaskAccountingEditGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("TEAMGRAM", "TaskAccountingEditGet - doInBackground - calling controllers.cAccounting.GetAccountingEditGet");
        // Start time for the timing hit, taken on the worker thread, so any wait before execution
        // is not counted.
        startTime=System.currentTimeMillis();

        // call  cAccounting GetAccountingEditGet
        return  cAccounting.GetAccountingEditGet(activity,accountingId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // [START timing]
        long loadTime=System.currentTimeMillis()-startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("AccountingEditGet")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingEditGet")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("TEAMGRAM", "TaskAccountingEditGet - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // A 401 opens LoginActivity and flags a locked-out account separately from a plain
        // unauthorized one; the listener gets no call in this case.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // No response (code 0) and the server errors 404 and 500 each show a message and
            // report false with a null model.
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
            // Any other code, such as 200, counts as success; a usage event keyed by the selected
            // domain is sent before the listener receives the edit model.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingEditGet")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());
            // [END custom_event]

            Log.d("TEAMGRAM", "TaskAccountingEditGet - calling Listener.onComplete");
            listener.onComplete(true, result.accountingEditGet);
        }
    }
}
