/*
 * Uploads a developer log file with a user message through cFile.UploadDeveloperLog, behind a
 * modal progress dialog that offers a cancel button. onPostExecute sends the request time to
 * Google Analytics, closes the dialog and sends a 401 to the login screen. It shows a message for
 * codes 0, 404 and 500, logs a success event otherwise, and then passes the result and file path
 * to the listener. ctx must be an Activity, as it is cast to one in both UI callbacks.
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

import controllers.cFile;

import helpers.Config;

import java.net.HttpURLConnection;

import models.ModelPostDeveloperLogs;
import models.ModelResult;

/**
 * Each instance runs once; a cancel from the dialog skips onPostExecute and with it the listener
 * call.
 */
public class TaskPostDeveloperLogs extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerPostDeveloperLogs listener;
    private Context ctx;
    private ProgressDialog dialog;
    private String filePath;
    /**
     * Sent to the server together with the file.
     */
    private String message;

    public TaskPostDeveloperLogs(AsyncListenerPostDeveloperLogs listener, Context ctx, String filePath, String message) {
        setListener(listener);
        this.ctx = ctx;
        this.filePath = filePath;
        this.message = message;
    }

    public void setListener(AsyncListenerPostDeveloperLogs listener) {
        Log.d("TEAMGRAM", "TaskPostDeveloperLogs - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) ctx;
        // Show a progress dialog when sending data.
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.pref_sendingdeveloperlog));
        dialog.setIndeterminate(true);
        // Only the cancel button or onPostExecute closes this dialog; back and outside taps do
        // not.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A click that comes after the task finished only closes the dialog and does not
                // cancel anything.
                if (TaskPostDeveloperLogs.this.getStatus() != Status.FINISHED) {
                    TaskPostDeveloperLogs.this.cancel(true);
                    Snackbar.make(((Activity) TaskPostDeveloperLogs.this.ctx).findViewById(android.R.id.content),
                            activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        // Show a progress dialog when sending data.
        dialog.show();
    }
    private long prestartTime;

    @Override
    protected ModelResult doInBackground(Void... args) {
        Log.d("TEAMGRAM", "TaskPostDeveloperLogs - doInBackground - calling controllers.cFile.UploadDeveloperLog:" + filePath);
        // Timing starts before the upload, so the reported duration includes the transfer time.
        prestartTime = System.currentTimeMillis();
        return cFile.UploadDeveloperLog(ctx, filePath, message);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        final long duration = System.currentTimeMillis() - prestartTime;

        // Google Analytics.
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory("Logs")
                .setValue(duration)
                .setVariable("PostDeveloperLogs")
                .setLabel(null);
        gaTracker.send(builder.build());

        Log.d("TEAMGRAM", "TaskPostDeveloperLogs - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + duration);

        final Activity activity = (Activity) ctx;
        // Hide the progress dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                // A failed dismiss is ignored so the result handling continues.
                try { dialog.dismiss(); dialog = null; } catch(Exception e) {}
            }
        }

        if (result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Intent login = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) login.putExtra("error401locked", true);
            else login.putExtra("error401", true);
            activity.startActivity(login);
            // The early return skips the listener, which is only reached by the other outcomes.
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Success is counted as an analytics event whose action is the selected domain.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);

            // Get tracker.
            Tracker t = MyApplication.getGaTracker();

            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("PostDeveloperLogs").setAction(config.SelectedDomain()).setLabel("").build());
        }

        // Return to Listeners
        Log.d("TEAMGRAM", "TaskPostDeveloperLogs - calling Listener.onComplete");
        // Also reached after the 0, 404 and 500 messages, so the listener sees whatever
        // postDeveloperLogs the failed result carries; listener must be non-null.
        listener.onComplete(result.postDeveloperLogs, filePath);
    }

    // Interface to return callback
    public interface AsyncListenerPostDeveloperLogs {
        /**
         * filePath is handed back unchanged from the constructor.
         */
        void onComplete(ModelPostDeveloperLogs postDeveloperLogs, String filePath);
    }
}
