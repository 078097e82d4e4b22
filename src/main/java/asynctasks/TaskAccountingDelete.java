/*
 * Deletes one accounting record on a worker thread and reports the outcome on the UI thread. The
 * constructor stores the listener, context and id. onPreExecute shows a blocking progress dialog
 * with a cancel button, and doInBackground records a start time and calls cAccounting.Delete.
 * onPostExecute then sends a timing hit, closes the dialog and maps the HTTP code of the
 * ModelResult to a login redirect, a Snackbar or a listener call. The context must be an Activity,
 * because every UI step casts it.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import models.ModelResult;

public class TaskAccountingDelete extends AsyncTask<Void,Void,ModelResult> {
    /**
     * Cast to Activity in both UI callbacks, so passing a Context that is not an Activity fails
     * with ClassCastException as soon as the task starts.
     */
    private Context ctx;
    private int accountingId;
    private ProgressDialog dialog;
    /**
     * Receives true only when the response text is exactly "true". It is not called for a 401, or
     * after the task is cancelled, because AsyncTask then runs onCancelled instead of
     * onPostExecute.
     */
    public  AsyncListenerDeleteAccounting listener;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute to work out the
     * request duration.
     */
    private long startTime;

    public interface AsyncListenerDeleteAccounting {
        void onComplete(Boolean success);
    }

    public TaskAccountingDelete(AsyncListenerDeleteAccounting listener, Context c, int accountingId) {
        setListener(listener);
        this.ctx = c;
        this.accountingId = accountingId;
    }

    public void setListener(AsyncListenerDeleteAccounting listener) {
        Log.d("TEAMGRAM", "TaskAccountingDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity=((Activity)ctx);
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.accounting_deletingmessage));
        dialog.setIndeterminate(true);
        // Back and outside taps cannot close the dialog, so the negative button below is the only
        // way for the user to leave it before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels only while the task has not finished; cancel(true) may interrupt the
                // worker thread, and the cancelled task never reaches onPostExecute, so the
                // listener gets no call.
                if (getStatus()!= Status.FINISHED) {
                    cancel(true);
                    Snackbar
                            .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG)
                            .show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("TEAMGRAM", "TaskAccountingDelete - doInBackground - calling controllers.cAccounting.Delete");

        startTime=System.currentTimeMillis();

        return cAccounting.Delete(ctx,accountingId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Elapsed milliseconds between the start of doInBackground and now; for example, a start
        // at 1000 and an arrival at 1750 give 750.
        long loadTime=System.currentTimeMillis()-startTime;
        // [START timing]
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Accounting")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingDelete")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("TEAMGRAM", "TaskAccountingDelete - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        final Activity activity=(Activity)ctx;
        // Dismisses only a dialog that is still on screen and then drops the reference; any
        // exception from dismiss is swallowed so the result handling below still runs.
        if(dialog!=null){
            if(dialog.isShowing()){
                try{
                    dialog.dismiss();
                    dialog=null;
                }catch (Exception exp){
                }
            }
        }

        // A 401 sends the user to LoginActivity with a flag that tells whether the account is
        // locked out, and the listener is not called.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // Code 0 is treated as no response from the server; 404 and 500 below each show their
            // own message, and all three report false.
            Snackbar
                    .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();

            listener.onComplete(false);
        }else if(result.httpCode==404){
            Snackbar
                    .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.company_notdeleted), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false);

        }else if(result.httpCode==500) {
            Snackbar
                    .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();

            listener.onComplete(false);
        }else {
            // Every other code, such as 200 or 204, counts as a finished call. A usage event
            // carrying the selected domain and the deleted id is sent, and the outcome then
            // depends on resulttext, which must be non-null because equals is called on it.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingDelete")
                    .setAction(config.SelectedDomain())
                    .setLabel(String.valueOf(accountingId))
                    .build());
            // [END custom_event]

            if(result.resulttext.equals("true")){
                // Reached only when the response text is exactly "true".
                Snackbar
                        .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.accounting_deletedmessage), Snackbar.LENGTH_LONG)
                        .show();


                listener.onComplete(true);
            }else{
                // Any other text, such as "false" or an empty string, shows the not-deleted
                // message and reports false.
                Snackbar
                        .make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.accounting_notdeletedmessage), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            }
        }
    }
}
