/*
 * Deletes a lead by id in the background behind a blocking progress dialog and tells a listener
 * whether the delete happened. onPreExecute shows the dialog, doInBackground times the call to
 * cLeads.Delete, and onPostExecute sends a timing hit, dismisses the dialog and maps the outcome
 * to a Snackbar and a boolean. A 401 opens LoginActivity without calling the listener. Codes 0,
 * 404 and 500 report false, and 404 uses the not-deleted message. Any other code sends an
 * analytics event and reports result.leadDelete.Result.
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

import controllers.cLeads;

import helpers.Config;

import models.ModelResult;

public class TaskLeadDelete extends AsyncTask<Void, Void, ModelResult> {

    public AsyncListenerDeleteLead listener;

    private Context ctx;
    private ProgressDialog dialog;
    /**
     * Stored as int while the constructor takes an Integer, so passing null fails with a
     * NullPointerException at unboxing.
     */
    private int leadId;
    private long startTime;


    public TaskLeadDelete(
            AsyncListenerDeleteLead listener,
            Context ctx,
            Integer leadId) {
        setListener(listener);
        this.ctx = ctx;
        this.leadId = leadId;
    }

    public void setListener(AsyncListenerDeleteLead listener) {
        Log.d("TEAMGRAM", "TaskLeadDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.lead_deleting));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        // The dialog is not cancelable, so this button is the only way to stop the task.
        // cancel(true) means onPostExecute never runs, and the listener is not called.
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A finished task is not cancelled again, but the dialog is still dismissed.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskLeadDelete - doInBackground - calling controllers.cLeads.Delete");
        startTime = System.currentTimeMillis();
        return cLeads.Delete(ctx, leadId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;

        // Analytics: load timing
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Lead")
                .setValue(loadTime)
                .setVariable("LeadDelete").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskLeadDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // remove progressdialog
        if (dialog != null && dialog.isShowing()) {
            // Dismiss exceptions are ignored so the result is still reported.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ignored) {
            }
        }

        // The 401 branch starts login and falls out of the method without calling the listener,
        // unlike every other branch.
        if (result.httpCode == 401) {
            // session expired / invalid token
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (result.httpCode == 404) {
            // A 404 is shown as a failed delete rather than a generic server error.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.lead_notdeleted), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else {

            // Every code not matched above, such as 200, counts as a parsed response; the event
            // uses the selected domain as its action and the lead id as its label.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            final Config config = new Config(preferences);

            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("LeadDelete")
                    .setAction(config.SelectedDomain())
                    .setLabel(String.valueOf(leadId))
                    .build());

            // result.leadDelete is read without a null check, so the controller must fill it for
            // these codes; its Result chooses both the message and the boolean.
            if (result.leadDelete.Result) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.lead_deleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(true);
            } else {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.lead_notdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(false);
            }
        }
    }


    /**
     * deleted is true only when the server's delete result is true; every failure path passes
     * false.
     */
    public interface AsyncListenerDeleteLead {
        void onComplete(Boolean deleted);
    }

}
