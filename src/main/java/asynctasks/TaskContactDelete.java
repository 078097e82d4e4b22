/*
 * Deletes a contact by id through cContact.Delete behind a modal progress dialog and reports the
 * outcome to a listener as a Boolean. The dialog flow matches the other tasks: it cannot be closed
 * by back press, and its cancel button cancels the task unless it has finished. onPostExecute
 * dismisses the dialog, sends a timing hit and sends 401 to LoginActivity without notifying the
 * listener. Every other branch shows a Snackbar and calls the listener itself, passing true only
 * when the server's resulttext is exactly "true".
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cContact;

import helpers.Config;

import models.ModelResult;

public class TaskContactDelete extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerDeleteContact listener;
    /**
     * Unboxed from the Integer constructor argument, so passing null throws NullPointerException
     * when the task is built.
     */
    private int contactId;
    private ProgressDialog dialog;
    private Context ctx;
    private long startTime;

    public TaskContactDelete(AsyncListenerDeleteContact listener, Context ctx, Integer contactId)
    {
        setListener(listener);
        this.ctx = ctx;
        this.contactId = contactId;
    }

    public void setListener(AsyncListenerDeleteContact listener)
    {
        Log.d("TEAMGRAM", "TaskContactDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held final so the cancel button's anonymous listener can reach it for the Snackbar text.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.contact_deleting));
        dialog.setIndeterminate(true);
        // With back-press dismissal blocked, the negative button is the only way for the user to
        // close the dialog early.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A task that has already finished is not cancelled, so a late tap only
                        // closes the dialog. After cancel(true), AsyncTask runs onCancelled
                        // instead of onPostExecute, so no branch below runs.
                        if (!(TaskContactDelete.this.getStatus() == AsyncTask.Status.FINISHED))
                        {
                            TaskContactDelete.this.cancel(true);
                            Snackbar.make(((Activity) TaskContactDelete.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactDelete - doInBackground - calling controllers.cContact.Delete");
        // Timing starts on the worker thread, so queue time before execution is not counted.
        startTime = System.currentTimeMillis();
        return cContact.Delete(ctx, contactId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Tracker gaTracker = MyApplication.getGaTracker();
        // Example: a start of 300 ms and a finish of 550 ms give a loadTime of 250, sent as the
        // ContactDelete timing.
        long loadTime = System.currentTimeMillis() - startTime;
        gaTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Contact")
                .setValue(loadTime)
                .setVariable("ContactDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskContactDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        // The dialog may already be closed by the cancel button. Errors from dismiss are caught
        // and ignored, and the field is nulled afterwards.
        if(dialog != null && dialog.isShowing()){
            try{
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e){}
        }

        // The 401 branch opens the login screen and, unlike every other branch, calls no listener.
        if(result.httpCode == 401){
            Intent transStart = new Intent(activity, LoginActivity.class);
            if(result.isLockedout)
                transStart.putExtra("error401locked", true);
            else
                transStart.putExtra("error401", true);
            activity.startActivity(transStart);
        }
        else if(result.httpCode == 0){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        }
        else if(result.httpCode == 404){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.contact_notdeleted), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        }
        else if(result.httpCode == 500){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        }
        else{
            // Reached for every code other than 401, 0, 404 and 500; the event is logged whether
            // or not the delete succeeded.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);
            Tracker gaTracker1 = MyApplication.getGaTracker();
            // The label carries the contact id, so contact 42 is logged with the label "42".
            gaTracker1.send(new HitBuilders.EventBuilder().setCategory("ContactDelete").setAction(config.SelectedDomain()).setLabel(String.valueOf(contactId)).build());

            // This is an exact, case-sensitive match: "true" counts as deleted, while "True",
            // "false" or any other text reports not deleted. A null resulttext throws here.
            if(result.resulttext.equals("true"))
            {
                Snackbar.make(((Activity) TaskContactDelete.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.contact_deleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(true);
            }
            else {
                Snackbar.make(((Activity) TaskContactDelete.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.contact_notdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(false);
            }
        }
    }

    public interface AsyncListenerDeleteContact {
        void onComplete(Boolean deleted);
    }
}
