/*
 * Runs a two-factor code check off the UI thread behind a blocking progress dialog, then acts on
 * the HTTP status of the result. The constructor stores the listener, the context and the code.
 * onPreExecute shows the dialog, and doInBackground times a call to cCommon.Validate2FACode.
 * onPostExecute sends that timing to the analytics tracker, dismisses the dialog, and then either
 * redirects to LoginActivity or hands result.validate2FACode to the listener. Both UI callbacks
 * cast ctx to Activity, so the task must be built with an Activity.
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

import controllers.cCommon;

import helpers.Config;

import models.ModelResult;
import models.ModelValidate2FACode;

public class TaskValidate2FACode extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    /**
     * Public and replaceable through setListener until the task finishes; onPostExecute skips the
     * callback when this is null.
     */
    public AsyncListenerValidate2FACode listener;
    private ProgressDialog dialog;
    private String twofaCode;
    private long startTime;

    public interface AsyncListenerValidate2FACode {
        void onComplete(ModelValidate2FACode model);
    }

    public void setListener(AsyncListenerValidate2FACode listener) {
        Log.d("TEAMGRAM", "TaskValidate2FACode - setListener fired");
        this.listener = listener;
    }

    public TaskValidate2FACode(AsyncListenerValidate2FACode listener, Context ctx, String twofaCode) {
        setListener(listener);
        this.ctx = ctx;
        this.twofaCode = twofaCode;
    }

    @Override
    protected void onPreExecute() {
        // The cast throws ClassCastException if ctx is not an Activity; the final local lets the
        // click handler read strings from it.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // Back presses and outside touches cannot close the dialog, so the negative button set
        // below is the only way out while the task runs.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
                // of onPostExecute, so neither the listener nor the 401 redirect runs; the status
                // check shows the snackbar only when a result has not yet arrived.
                if (getStatus() != Status.FINISHED) {
                    TaskValidate2FACode.this.cancel(true);
                    Snackbar.make(((Activity) TaskValidate2FACode.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskValidate2FACode - doInBackground - calling controllers.cCommon.Validate2FACode");
        // Set on the worker thread just before the network call, so loadTime measures the call and
        // not the dialog setup.
        startTime = System.currentTimeMillis();
        return cCommon.Validate2FACode(ctx, twofaCode);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder().setCategory("Login").setValue(loadTime).setVariable("Validate2FACode").setLabel(null);
        gaTracker.send(timingBuilder.build());
        Log.d("TEAMGRAM", "TaskValidate2FACode - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;

        // Any exception from dismiss is swallowed, so the status handling and listener below still
        // run.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (final Exception e) {
            }
        }
        // A 401 opens LoginActivity with error401locked when the account is locked out, or
        // error401 otherwise, and returns before the listener, so the caller gets no callback.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) intent.putExtra("error401locked", true);
            else intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) TaskValidate2FACode.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) TaskValidate2FACode.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) TaskValidate2FACode.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Every status not matched above, such as 200 or 403, takes this branch and sends an
            // event whose action is the selected domain read from Config.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(settings);
            gaTracker = MyApplication.getGaTracker();
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("Validate2FACode").setAction(config.SelectedDomain()).setLabel("");
            gaTracker.send(eventBuilder.build());
        }
        Log.d("TEAMGRAM", "TaskValidate2FACode - calling Listener.onComplete");
        // Reached for every status except 401, including 0, 404 and 500, so the callback also
        // receives the model after failures.
        if(listener != null)
            listener.onComplete(result.validate2FACode);
    }
}
