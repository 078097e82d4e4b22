/*
 * Loads one page of task pipe data off the UI thread. The constructor stores the paging and filter
 * values, onPreExecute shows a blocking progress dialog with a cancel button, and doInBackground
 * passes every stored value to cTasks.Pipe. onPostExecute sends the elapsed time as a timing hit
 * and closes the dialog, then either opens LoginActivity on a 401 or hands the page, the refresh
 * flag and result.taskPipes to the listener. The fields are written once in the constructor and
 * only read afterwards, and startTime is set in the background step and read in onPostExecute.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import models.ModelResult;
import models.ModelTaskPipe;

public class TaskTaskPipesGet  extends AsyncTask<Void, Void, ModelResult> {

    private ProgressDialog dialog;
    /**
     * Also written by setListener; onPostExecute calls it for every non-401 result, so it has to
     * be set by then.
     */
    public AsyncListenerTaskPipe listener;
    private Activity activity;
    private int page;
    private int pageSize;
    /**
     * Not read by this task itself; it goes back to the listener unchanged.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private int assigntoId;
    private int orgboxId;
    private int columnId;
    private boolean getall;
    private int activityTypeIndex;
    private int filterColumnsIndex;
    private int tagId;

    private long startTime;


    /**
     * Page and page size arrive as Integer and are unboxed into int fields, so passing null for
     * either throws NullPointerException here.
     */
    public TaskTaskPipesGet(AsyncListenerTaskPipe cb, Activity activity, Integer pPage, Integer pPageSize, Boolean pClearAdapterToCompleteRefresh, int pAssigntoId, int pOrgboxId, int pColumnId, boolean pGetAll, int pActivityTypeIndex, int pFilterColumnsIndex, int pTagId) {
        setListener(cb);
        this.activity = activity;
        page = pPage;
        pageSize = pPageSize;
        clearAdapterToCompleteRefresh = pClearAdapterToCompleteRefresh;
        assigntoId = pAssigntoId;
        columnId = pColumnId;
        this.orgboxId = pOrgboxId;
        getall = pGetAll;
        activityTypeIndex = pActivityTypeIndex;
        filterColumnsIndex = pFilterColumnsIndex;
        tagId = pTagId;
    }

    public void setListener(AsyncListenerTaskPipe listener) {
        Log.d("TASKAPP", "TaskTaskPipesGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Back presses and outside touches are ignored, so the negative button is the only way to
        // close the dialog before the result arrives.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the task already finished, the button only dismisses the dialog. Otherwise
                // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
                // of onPostExecute, so the listener is not called for a cancelled load.
                if (getStatus() == Status.FINISHED) {}
                else {
                    TaskTaskPipesGet.this.cancel(true);
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi),Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TASKAPP", "TaskTaskPipesGet - doInBackground - calling controllers.cTasks.Pipe");
        // Taken on the worker thread just before the controller call, so the timing covers only
        // that call and not the dialog setup.
        startTime = System.currentTimeMillis();
        return cTasks.Pipe(activity, page, pageSize, assigntoId, orgboxId, columnId, getall, activityTypeIndex, filterColumnsIndex, tagId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a startTime of 1000 and a current time of 1350 give 350 ms, sent under category
        // Opportunities with variable TaskPipe.
        long elapsedTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Opportunities")
                .setValue(elapsedTime)
                .setVariable("TaskPipe")
                .setLabel(null)
                .build());

        Log.d("TASKAPP", "TaskTaskPipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

        // The isShowing check skips a dialog that is already gone, and any exception from dismiss
        // is swallowed so the result handling below still runs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception ex) {

                }
            }
        }

        // A 401 ends here. LoginActivity is opened with error401locked when the account is locked
        // out, or error401 otherwise, and the listener is not called.
        if (result.httpCode == 401) {
            Intent x = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) {
                x.putExtra("error401locked", true);
            }else {
                x.putExtra("error401", true);
            }
            activity.startActivity(x);
        } else {

            // Codes 0, 404 and 500 each show a snackbar, and any other code shows nothing; every
            // non-401 code then goes on to the listener call.
            if (result.httpCode == 0) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            }

            Log.d("TASKAPP", "TaskTaskPipesGet - calling Listener.onComplete");
            // The listener gets the clearAdapterToCompleteRefresh value passed in, and is called
            // even after 0, 404 or 500, so taskPipes may be whatever the controller left for a
            // failed call.
            listener.onComplete(page, clearAdapterToCompleteRefresh, result.taskPipes);
        }
    }

    /**
     * Implemented by the caller. It receives the page number and the refresh flag given to the
     * constructor, together with the loaded pipe data.
     */
    public interface AsyncListenerTaskPipe  {
        void onComplete(int page, Boolean clearAdapterToCompleteRefresh, ModelTaskPipe taskPipes);
    }

}
