/*
 * Deletes one reminder in the background and reports the outcome on screen. onPreExecute shows a
 * progress dialog that only its Cancel button can close, and that button cancels the task.
 * doInBackground passes id and reminderId to cReminders.ReminderDelete. onPostExecute closes the
 * dialog, records timing and turns the HTTP code into a login redirect or a snackbar. ctx must be
 * an Activity for the casts to succeed, and the listener gets the ModelReminderDelete on every
 * path but 401.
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

import controllers.cReminders;

import helpers.Config;

import models.ModelReminderDelete;
import models.ModelResult;

public class TaskReminderDelete extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerReminderDelete listener;
    private Context ctx;
    private int id,reminderId;

    private ProgressDialog dialog;
    private long startTime;

    /**
     * Stored through setListener; onPostExecute reads the field only at its end, so a later
     * setListener call replaces the receiver.
     */
    public TaskReminderDelete(AsyncListenerReminderDelete listener, Context ctx, int id, int reminderId) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.reminderId = reminderId;
    }

    public void setListener(AsyncListenerReminderDelete listener) { Log.d("TEAMGRAM", "TaskReminderDelete - setListener fired");this.listener = listener; }

    @Override
    protected void onPreExecute() {
        // Final so the Cancel handler can use it for strings; a context that is not an Activity
        // throws ClassCastException here.
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.reminder_deleting));
        dialog.setIndeterminate(true);
        // With cancelable false, neither back nor outside taps dismiss the dialog, leaving Cancel
        // as the only exit before the result.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After completion there is nothing to stop. Otherwise cancel(true) interrupts the
                // worker, and AsyncTask skips onPostExecute, so the listener never hears about a
                // cancelled delete.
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
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskReminderDelete - doInBackground - calling controllers.cReminders.ReminderDelete");

        // Measured from the worker thread's start, so loadTime excludes queueing and includes the
        // return to the UI thread.
        startTime = System.currentTimeMillis();

        return cReminders.ReminderDelete(ctx, id, reminderId);
    }

    @Override
    protected void onPostExecute(final ModelResult result)
    {
        long loadTime = (System.currentTimeMillis() - startTime);

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Reminder")
                .setValue(loadTime)
                .setVariable("ReminderDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskReminderDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity activity = (Activity)ctx;

        // A Cancel press may have closed the dialog already; any dismiss error is ignored so the
        // result is still processed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                // nothing
            }
        }

        // A 401 opens the login screen with error401locked or error401 depending on isLockedout,
        // then returns before the listener.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);

            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);

            activity.startActivity(i);
            return;

        } else if (result.httpCode == 0) {
            // Code 0 stands for no HTTP response; processing continues to the listener with the
            // current reminderDelete.
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

        } else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

        } else {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            // Analytics event for a delete that got a usable answer, tagged with the domain read
            // through Config from default shared preferences.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ReminderDelete")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // This branch covers every code other than 0, 401, 404 and 500; an empty body leaves
            // reminderDelete null, which counts as not deleted.
            if (result.reminderDelete != null && result.reminderDelete.Result) {
                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.reminder_deleted), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.reminder_notdeleted), Snackbar.LENGTH_LONG).show();
            }
        }

        Log.d("TEAMGRAM", "TaskReminderDelete - calling Listener.onComplete");
        // For example, a 200 with Result true shows reminder_deleted and passes that model on; a
        // 404 shows errorfromserver and passes whatever reminderDelete holds.
        listener.onComplete(
                result.reminderDelete
        );

    }

    public interface AsyncListenerReminderDelete {
        void onComplete(ModelReminderDelete _reminderDelete);
    }
}
