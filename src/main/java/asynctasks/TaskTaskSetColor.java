/*
 * Sends a colour change for one task id to the server in the background while a blocking progress
 * dialog is shown, then reports the outcome. The constructor stores the listener, context, id and
 * colour string, and doInBackground passes the id and colour to cTasks.SetColor. onPostExecute
 * sends a timing hit, closes the dialog and then routes on result.httpCode. A 401 opens the login
 * screen instead of calling the listener; on any other code the listener, if set, gets
 * result.taskSetColor. The context is cast to Activity in both UI callbacks, so it must be an
 * Activity.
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
import models.ModelTaskSetColor;

public class TaskTaskSetColor extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Held as a Context but cast to Activity for snackbars and for starting LoginActivity, so a
     * non-Activity context throws ClassCastException in onPreExecute.
     */
    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerTaskSetColor listener;
    private int id;
    /**
     * Passed to the controller as given; no format check is made here.
     */
    private String selectedColor;
    private long startTime;


    public TaskTaskSetColor(AsyncListenerTaskSetColor cb, Context context, int pId, String pselectedColor) {
        setListener(cb);
        ctx = context;
        id = pId;
        selectedColor = pselectedColor;
    }

    public void setListener(AsyncListenerTaskSetColor listener) {
        Log.d("TASKAPP", "TaskTaskSetColor - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Final so the anonymous click listener below can use it to look up the cancel message
        // string.
        final Activity activity = (Activity)ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.task_saving));
        dialog.setIndeterminate(true);
        // Back presses and outside touches cannot close the dialog; only the negative button or
        // the result does.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Pressed after completion, the button just dismisses the dialog. Before that,
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so
                // neither the failure snackbar nor the listener follows a cancelled save.
                if (getStatus() == Status.FINISHED) {}
                else {
                    TaskTaskSetColor.this.cancel(true);
                    Snackbar.make(((Activity)TaskTaskSetColor.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi),Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TASKAPP", "TaskTaskSetColor - doInBackground - calling controllers.cTasks.SetColor");
        // Marks the start of the controller call so onPostExecute can report its duration.
        startTime = System.currentTimeMillis();
        return cTasks.SetColor(ctx, id, selectedColor);
    }


    @Override
    protected void onPostExecute(ModelResult result) {

        // Sent under category Task with variable TaskSetcolor; for example, a call that starts at
        // 2000 ms and ends at 2600 ms records 600.
        long elapsedTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Task")
                .setValue(elapsedTime)
                .setVariable("TaskSetcolor")
                .setLabel(null)
                .build());

        Log.d("TASKAPP", "TaskTaskSetColor - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

        // Any exception thrown while dismissing is ignored so that the result handling below still
        // runs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception ex) {}
            }
        }

        Activity activity = (Activity)ctx;

        // On a 401, LoginActivity opens with error401locked if the result says the account is
        // locked out, or error401 otherwise; the listener is skipped on this path.
        if (result.httpCode == 401) {
            Intent x = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) {
                x.putExtra("error401locked", true);
            }else {
                x.putExtra("error401", true);
            }
            activity.startActivity(x);
        }  else {

            // Codes 0, 404 and 500 show a generic snackbar. Only the other codes log a
            // LeadStatusChange event and check the success flag.
            if (result.httpCode == 0) {
                Snackbar.make(((Activity)TaskTaskSetColor.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity)TaskTaskSetColor.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity)TaskTaskSetColor.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {

                //GOOGLE ANALİCS
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                // Config is built over the default shared preferences; its SelectedDomain value
                // becomes the event action.
                Config config = new Config(sharedPreferences);
                Tracker mTracker = MyApplication.getGaTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("LeadStatusChange")
                        .setAction(config.SelectedDomain())
                        .setLabel("")
                        .build());

                // On failure the server's own Message text is shown. On success nothing is shown
                // here, and the listener handles the update.
                if (!result.taskSetColor.Success)
                {
                    Snackbar.make(((Activity)TaskTaskSetColor.this.ctx).findViewById(android.R.id.content), result.taskSetColor.Message,Snackbar.LENGTH_LONG).show();
                }
            }

            Log.d("TASKAPP", "TaskTaskSetColor - calling Listener.onComplete");
            // Also reached after 0, 404 and 500, so taskSetColor may be whatever the controller
            // returned for a failed call; a null listener is skipped.
            if (listener != null) listener.onComplete(result.taskSetColor);

        }

    }

    public interface AsyncListenerTaskSetColor  {
        void onComplete(ModelTaskSetColor taskSetColor);
    }

}
