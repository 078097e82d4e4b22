/*
 * Changes the status of one lead on a worker thread while a non-cancelable progress dialog is
 * shown. doInBackground sends the id, status, optional rating and reason to cLeads.StatusChange.
 * onPostExecute closes the dialog, sends a timing hit and maps the status code to a login redirect
 * or an error Snackbar. For a usable response it records an event, reports saved or not saved, and
 * passes the status-change model to the listener. The stored Context must be an Activity, because
 * every UI step casts it.
 */
package asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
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

import controllers.cLeads;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatusLead;

public class TaskLeadUpdateStatus extends AsyncTask<Void, Void, ModelResult> {
    private ProgressDialog dialog;
    private Context ctx;
    private int id;
    private int iStatus;
    /**
     * Rating is boxed, so callers can pass null straight through to cLeads.StatusChange; it is not
     * checked here.
     */
    private Integer rating;
    private String reason;
    private long startTime;
    public AsyncListenerLeadUpdateStatus listener;
    public interface AsyncListenerLeadUpdateStatus {
        void onComplete(ModelUpdateStatusLead leadStatusChange);
    }

    public TaskLeadUpdateStatus(AsyncListenerLeadUpdateStatus status, Context c, int id, int iStatus, Integer rating, String reason) {
        setListener(status);
        ctx = c;
        this.id = id;
        this.iStatus = iStatus;
        this.rating = rating;
        this.reason = reason;
    }

    public void setListener(AsyncListenerLeadUpdateStatus status) {
        Log.d("TEAMGRAM", "TaskLeadUpdateStatus - setListener fired");
        listener = status;
    }

    @Override
    protected void onPreExecute() {
        // This cast throws ClassCastException unless the task was built with an Activity as its
        // context.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.lead_saving));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog, so the negative button is the
        // only way to leave it early.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
                // save Snackbar or listener call follows. If the task already FINISHED, the click
                // just dismisses the dialog.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskLeadUpdateStatus - doInBackground - calling controllers.cLeads.Update");
        startTime = System.currentTimeMillis();
        return cLeads.StatusChange(ctx, id, iStatus, rating, reason);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Lead").setValue(loadTime).setVariable("LeadStatusChange").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskLeadUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // The dialog is dismissed before any branching, so it also closes ahead of the 401
        // redirect. A failing dismiss is ignored so the result is still handled.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
        // A 401 sends the user to login with a locked-out or plain 401 flag and returns, so the
        // listener is skipped.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Only a usable response records a LeadStatusChange event, using the selected domain
            // from Config as the action.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(mPrefs);
            Tracker tracker = MyApplication.getGaTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("LeadStatusChange").setAction(cfg.SelectedDomain()).setLabel("").build());
            // A null leadStatusChange counts as not saved, the same as a false Result.
            if (result.leadStatusChange != null && result.leadStatusChange.Result)
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.lead_saved), Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(((Activity)  ctx).findViewById(android.R.id.content), activity.getString(R.string.lead_notsaved), Snackbar.LENGTH_LONG).show();
        }
        Log.d("TEAMGRAM", "TaskLeadUpdateStatus - calling Listener.onComplete");
        // The listener also runs after the 0, 404 and 500 errors, and may receive a null model
        // there.
        if (listener != null) {
            this.listener.onComplete(result.leadStatusChange);
        }
    }
}
