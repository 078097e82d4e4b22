/*
 * Saves one reminder in the background and reports the outcome on screen. onPreExecute shows a
 * progress dialog whose only way out is its Cancel button, which cancels the task. doInBackground
 * passes id, info and customFieldId to cReminders.ReminderAdd. onPostExecute dismisses the dialog,
 * records timing and maps the HTTP code to a login redirect or a snackbar. ctx must be an
 * Activity, because every UI step casts it, and the listener receives the ModelReminderAdd on
 * every path except 401.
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

import models.ModelReminderAdd;
import models.ModelResult;

public class TaskReminderAdd extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerReminderAdd listener;
    private Context ctx;
    private int id,customFieldId;
    private String info;

    private ProgressDialog dialog;
    private long startTime;

    /**
     * The listener goes through setListener, and onPostExecute reads the field only at its end, so
     * a listener set any time before then is the one called.
     */
    public TaskReminderAdd(AsyncListenerReminderAdd listener, Context ctx, int id, String info, int customFieldId) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.info = info;
        this.customFieldId = customFieldId;
    }

    public void setListener(AsyncListenerReminderAdd listener) { Log.d("TEAMGRAM", "TaskReminderAdd - setListener fired");this.listener = listener; }

    @Override
    protected void onPreExecute() {
        // Kept final so the Cancel handler can read strings from it; a context that is not an
        // Activity fails here with ClassCastException.
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.reminder_saving));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog, so Cancel is the only way to
        // leave it before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A finished task has nothing left to cancel. Otherwise cancel(true) interrupts
                // the worker thread, and AsyncTask then skips onPostExecute, so a cancelled save
                // never reaches the listener.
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
        Log.d("TEAMGRAM", "TaskReminderAdd - doInBackground - calling controllers.cReminders.ReminderAdd");

        // Timing starts on the worker thread, so loadTime covers the request plus the hop back to
        // the UI thread, not any wait before the task ran.
        startTime = System.currentTimeMillis();

        return cReminders.ReminderAdd(ctx, id, info, customFieldId);
    }

    @Override
    protected void onPostExecute(final ModelResult result)
    {
        long loadTime = (System.currentTimeMillis() - startTime);

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Reminder")
                .setValue(loadTime)
                .setVariable("ReminderAdd")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskReminderAdd - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        Activity activity = (Activity)ctx;

        // The dialog may already be gone after a Cancel press; dismiss errors are swallowed so the
        // result handling below still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                // nothing
            }
        }

        // On 401 the login screen gets error401locked for a locked account, else error401, and the
        // early return means the listener is not called.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);

            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);

            activity.startActivity(i);
            return;

        } else if (result.httpCode == 0) {
            // Code 0 means no HTTP response arrived; the listener is still called below with
            // whatever reminderAdd holds.
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

        } else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

        } else {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            // One analytics event per save that got a usable answer, with the action taken from
            // the domain Config reads out of default shared preferences.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ReminderAdd")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // Only codes outside 0, 401, 404 and 500 reach this branch; an empty body leaves
            // reminderAdd null, which counts as not saved.
            if (result.reminderAdd != null && result.reminderAdd.Result) {
                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.reminder_saved), Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.reminder_notsaved), Snackbar.LENGTH_LONG).show();
            }
        }

        Log.d("TEAMGRAM", "TaskReminderAdd - calling Listener.onComplete");
        // For example, a 200 whose body has Result false shows reminder_notsaved and still hands
        // that model to the listener.
        listener.onComplete(
                result.reminderAdd
        );

    }

    public interface AsyncListenerReminderAdd {
        void onComplete(ModelReminderAdd _reminderAdd);
    }
}
