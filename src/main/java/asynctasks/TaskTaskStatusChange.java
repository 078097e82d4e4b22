/*
 * Saves a task's new status, column and due date through cTasks.StatusChange while a progress
 * dialog blocks the screen, then tells the user whether the save worked. The constructor stores
 * the values once, and doInBackground reads them. startTime is set on the worker thread and read
 * by onPostExecute for a timing hit. onPostExecute closes the dialog, then either opens
 * LoginActivity on a 401, or shows a snackbar matching the code and passes result.taskStatusChange
 * to the listener. Both UI callbacks cast the context to Activity, so it must be one.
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
import models.ModelTaskStatusChange;

public class TaskTaskStatusChange extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerTaskStatusChange listener;
    private int id;
    /**
     * Forwarded to the controller without any range check, as are columnId and filterColumnsIndex.
     */
    private int iStatus;
    private int columnId;
    /**
     * Kept as a string; any parsing is left to the controller.
     */
    private String dueDate;
    private int filterColumnsIndex;
    private long startTime;


    /**
     * The listener is stored through setListener, so the same debug log line appears whether it is
     * set here or replaced later.
     */
    public TaskTaskStatusChange(AsyncListenerTaskStatusChange cb, Context context, int pId, int piStatus, int pColumnId, String pDueDate, int pFilterColumnsIndex) {
        setListener(cb);
        ctx = context;
        id = pId;
        iStatus = piStatus;
        columnId = pColumnId;
        dueDate = pDueDate;
        filterColumnsIndex = pFilterColumnsIndex;
    }

    public void setListener(AsyncListenerTaskStatusChange listener) {
        Log.d("TASKAPP", "TaskTaskStatusChange - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Throws ClassCastException if the task was built with a non-Activity context; the final
        // local supplies the text for the cancel snackbar.
        final Activity activity = (Activity)ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.task_saving));
        dialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until the result arrives or the cancel button is
        // pressed.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the task already finished, pressing the button only dismisses the dialog.
                // Otherwise cancel(true) interrupts the worker and AsyncTask skips onPostExecute,
                // so no saved or not-saved snackbar appears and the listener is not called.
                if (getStatus() == Status.FINISHED) {}
                else {
                    TaskTaskStatusChange.this.cancel(true);
                    Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi),Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TASKAPP", "TaskTaskStatusChange - doInBackground - calling controllers.cTasks.StatusChange");
        // Timing starts here, on the worker thread, so dialog setup is not counted.
        startTime = System.currentTimeMillis();
        return cTasks.StatusChange(ctx, id, iStatus, columnId, dueDate, filterColumnsIndex);
    }


    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a start of 5000 and a current time of 5420 send 420 ms under category Task with
        // variable TaskStatusChange.
        long elapsedTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Task")
                .setValue(elapsedTime)
                .setVariable("TaskStatusChange")
                .setLabel(null)
                .build());

        Log.d("TASKAPP", "TaskTaskStatusChange - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

        // Exceptions from dismiss are ignored so the code below still runs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception ex) {}
            }
        }

        Activity activity = (Activity)ctx;

        // A locked-out account gets error401locked and any other 401 gets error401; LoginActivity
        // is started and the listener is skipped.
        if (result.httpCode == 401) {
            Intent x = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) {
                x.putExtra("error401locked", true);
            }else {
                x.putExtra("error401", true);
            }
            activity.startActivity(x);
        }  else {

            // Only codes other than 0, 404 and 500 reach the last branch, which logs a
            // TaskStatusChange event for the selected domain and then reads the success flag.
            if (result.httpCode == 0) {
                Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {

                //GOOGLE ANALİCS
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                Config config = new Config(sharedPreferences);
                Tracker mTracker = MyApplication.getGaTracker();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("TaskStatusChange")
                        .setAction(config.SelectedDomain())
                        .setLabel("")
                        .build());

                // Success and failure each map to a fixed string resource; no server message text
                // is shown.
                if (result.taskStatusChange.success)
                {
                    Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.task_saved),Snackbar.LENGTH_LONG).show();
                }
                else {
                    Snackbar.make(((Activity)TaskTaskStatusChange.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.task_notsaved),Snackbar.LENGTH_LONG).show();
                }
            }

            Log.d("TASKAPP", "TaskTaskStatusChange - calling Listener.onComplete");
            // Reached for every non-401 code, including 0, 404 and 500; a null listener is
            // skipped.
            if (listener != null) listener.onComplete(result.taskStatusChange);

        }

    }

    public interface AsyncListenerTaskStatusChange  {
        void onComplete(ModelTaskStatusChange taskStatusChange);
    }

}
