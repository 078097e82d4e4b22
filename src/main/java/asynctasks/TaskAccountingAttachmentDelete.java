/*
 * Deletes one accounting attachment through cAccounting.DeleteAttachment on a background thread
 * while a modal progress dialog with a Cancel button is shown. onPostExecute sends the elapsed
 * time to the analytics tracker, closes the dialog, then branches on result.httpCode. Code 401
 * opens LoginActivity, 0 and 404/500 show an error snackbar and report failure, and any other code
 * logs an analytics event and reports the server's Result flag. The listener must be non-null in
 * every branch except 401, which never calls it.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * Deletes one attachment of an accounting entry off the UI thread behind a progress dialog, then
 * maps the HTTP code to a snackbar, a login redirect or a listener callback.
 */
public class TaskAccountingAttachmentDelete extends AsyncTask<Void,Void,ModelResult> {
    private Activity activity;
    private int attachmentId;
    private int accountingId;
    private ProgressDialog dialog;
    public  AsyncListenerDeleteAttachment listener;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute to compute the load
     * time.
     */
    private long startTime;

    public interface AsyncListenerDeleteAttachment {
        void onComplete(Boolean success);
    }

    public TaskAccountingAttachmentDelete(AsyncListenerDeleteAttachment listener, Activity a, int attachmentId, int accountingId) {
        setListener(listener);
        this.activity = a;
        this.attachmentId = attachmentId;
        this.accountingId = accountingId;
    }

    public void setListener(AsyncListenerDeleteAttachment listener) {
        Log.d("CRMAPP", "TaskAccountingAttachmentDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(activity.getString(R.string.noteattachmentdeleting));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog; only the Cancel button closes it
        // early.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels only while the task is not finished. cancel(true) interrupts the worker,
                // and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither
                // the listener nor the result snackbars run.
                if (getStatus()!= Status.FINISHED) {
                    cancel(true);
                    Snackbar
                            .make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG)
                            .show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... aVoid) {
        Log.d("CRMAPP", "TaskAccountingAttachmentDelete - doInBackground - calling controllers.cAccounting.DeleteAttachment");
        // Taken when the worker starts, so the timing leaves out any wait in the executor queue.
        startTime=System.currentTimeMillis();

        return cAccounting.DeleteAttachment(activity,attachmentId,accountingId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Milliseconds from the start of doInBackground to the result arriving on the UI thread.
        long loadTime=System.currentTimeMillis()-startTime;
        // [START timing]
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Accounting")  //category/classification for the timing
                .setValue(loadTime)   //number of millis it took for client to get that data.
                .setVariable("AccountingDeleteAttachment")
                .setLabel(null)
                .build());
        // [END timing]
        Log.d("CRMAPP", "TaskAccountingAttachmentDelete - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // Skips a dialog that has already closed; any exception thrown by dismiss is ignored so
        // the result is still handled.
        if(dialog!=null && dialog.isShowing()){
            try{
                dialog.dismiss();
                dialog=null;
            }catch (Exception exp){
            }
        }

        // The extra name depends on isLockedout; this branch does not call the listener.
        if(result.httpCode==401){
            Intent loginintent = new Intent(activity,LoginActivity.class);
            if(result.isLockedout){
                loginintent.putExtra("error401locked",true);
            }else{
                loginintent.putExtra("error401",true);
            }
            activity.startActivity(loginintent);
        }else if(result.httpCode==0){
            // Code 0 is shown as "no response".
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false);
        }else if(result.httpCode==404 || result.httpCode==500){
            // Only 404 and 500 count as server errors; any other code, such as 400 or 403, reaches
            // the success branch below.
            Snackbar
                    .make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG)
                    .show();
            listener.onComplete(false);
        }else {
            // The analytics action is the selected domain read from the default preferences
            // through Config.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPreferences);
            // [START custom_event]
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("AccountingDeleteAttachment")
                    .setAction(config.SelectedDomain())
                    .setLabel(String.valueOf(attachmentId))
                    .build());
            // [END custom_event]

            if(Boolean.TRUE.equals(result.accountingDeleteAttachment.Result)){
                // Reached only when Result is Boolean.TRUE; a false or null Result goes to the
                // not-deleted branch.
                Snackbar
                        .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noteattachmentdeleted), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(true);
            }else{
                Snackbar
                        .make(activity.findViewById(android.R.id.content), activity.getString(R.string.noteattachmentnotdeleted), Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            }
        }
    }
}
