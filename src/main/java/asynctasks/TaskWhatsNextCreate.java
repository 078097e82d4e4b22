/*
 * Saves a whatsnext entry for oppId in the background behind a blocking progress dialog, then
 * reports the outcome by snackbar and to a listener. The constructor stores the record id, the
 * whatsnext text and nextStepWhenValue. onPreExecute shows a non-cancelable dialog with a cancel
 * button, and doInBackground times cTasks.WhatsNext. onPostExecute sends that timing to the
 * analytics tracker, dismisses the dialog and chooses a login redirect or a snackbar from the HTTP
 * status. Only 2xx codes count as saved. Both UI callbacks cast ctx to Activity, so it must be
 * one.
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

import controllers.cTasks;

import helpers.Config;

import models.ModelResult;
import models.ModelWhatsNextCreate;

public class TaskWhatsNextCreate extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private int oppId;
    private String whatsnext, nextStepWhenValue;
    /**
     * onPostExecute calls this without a null check, so it must be set for every outcome other
     * than 401.
     */
    public AsyncListenerWhatsNextCreate listener;
    private ProgressDialog dialog;
    private long startTime;

    public interface AsyncListenerWhatsNextCreate {
        void onComplete(ModelWhatsNextCreate model);
    }

    public void setListener(AsyncListenerWhatsNextCreate listener) {
        Log.d("TEAMGRAM", "TaskWhatsNextCreate - setListener fired");
        this.listener = listener;
    }

    /**
     * idFromOppList is stored as oppId and passed to cTasks.WhatsNext as is.
     */
    public TaskWhatsNextCreate(AsyncListenerWhatsNextCreate listener, Context ctx, int idFromOppList, String whatsnext, String nextStepWhenValue) {
        this.setListener(listener);
        this.ctx = ctx;
        this.oppId = idFromOppList;
        this.whatsnext = whatsnext;
        this.nextStepWhenValue = nextStepWhenValue;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.saving));
        dialog.setIndeterminate(true);
        // With cancelling off, the negative button below is the only way to close the dialog while
        // saving.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) makes AsyncTask skip onPostExecute, so a cancelled save never
                // reaches the listener; the status check avoids the snackbar once the task has
                // finished.
                if (getStatus() != Status.FINISHED) {
                    TaskWhatsNextCreate.this.cancel(true);
                    Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskWhatsNextCreate - doInBackground - calling controllers.cTasks.WhatsNext");
        // Timed on the worker thread right before the call, so loadTime excludes the dialog setup.
        startTime = System.currentTimeMillis();
        return cTasks.WhatsNext(ctx, oppId, whatsnext, nextStepWhenValue);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder().setCategory("WhatsNext").setValue(loadTime).setVariable("WhatsNextCreate").setLabel(null);
        gaTracker.send(timingBuilder.build());
        Log.d("TEAMGRAM", "TaskWhatsNextCreate - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;

        // A failure inside dismiss is ignored so the status branches and the listener still run.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (final Exception e) {
            }
        }
        // A 401 redirects to LoginActivity, flagged error401locked for a locked-out account or
        // error401 otherwise, and returns before the listener is called.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) intent.putExtra("error401locked", true);
            else intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode >= 200 && result.httpCode < 300) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(settings);
            gaTracker = MyApplication.getGaTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("WhatsNextCreate").setAction(config.SelectedDomain()).setLabel("");
            gaTracker.send(eventBuilder.build());
            Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.saved), Snackbar.LENGTH_LONG).show();
        } else {
            // Any status not caught above, such as 403 or 409, gets the same server-error snackbar
            // as 404 and 500.
            Snackbar.make(((Activity) TaskWhatsNextCreate.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        Log.d("TEAMGRAM", "TaskWhatsNextCreate - calling Listener.onComplete");
        // Runs after every branch except 401, so the listener also gets the model when the save
        // failed.
        listener.onComplete(result.whatsNextCreate);
    }
}
