/*
 * Fetches one page of custom application pipe data off the UI thread and hands it to a listener
 * supplied by the caller. The constructor stores the paging, owner, orgbox, column, sort, filter,
 * app and tag parameters. onPreExecute shows a blocking progress dialog with a cancel button, and
 * doInBackground forwards every stored parameter to cCustomApplications.Pipe. onPostExecute
 * records the elapsed time with the analytics tracker, dismisses the dialog, reacts to the HTTP
 * code and then calls the listener. A 401 opens LoginActivity and returns without notifying the
 * listener, while 0, 404 and 500 show a Snackbar and still notify it.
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
import com.google.android.material.snackbar.Snackbar;

import controllers.cCustomApplications;

import models.ModelCustomApplicationPipe;
import models.ModelResult;

public class TaskCustomApplicationPipesGet extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Must be set by the time onPostExecute runs, because onComplete is called there without a
     * null check.
     */
    public AsyncListenerCustomApplicationPipe listener;
    private int page;
    private int pageSize;
    private int ownerId;
    private int orgboxId;
    private int columnId;
    private boolean getall;
    private int sortByIndex;
    private int filterColumnsId;
    private int appId;
    private int tagId;
    private Activity activity;
    private ProgressDialog dialog;
    private Boolean clearAdapterToCompleteRefresh;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute, so it stays 0
     * until the background work starts.
     */
    private long startTime = 0;

    /**
     * Page and PageSize are unboxed into int fields, so passing null for either throws a
     * NullPointerException here rather than later.
     */
    public TaskCustomApplicationPipesGet(AsyncListenerCustomApplicationPipe listener, Activity a, Integer Page, Integer PageSize, Boolean pClearAdapterToCompleteRefresh, int pOwnerId, int pOrgBoxId, int pColumnId, boolean pGetall, int pSortByIndex, int pFilterColumnsId, int pAppID, int pTagId) {
        setListener(listener);
        activity = a;
        page = Page;
        pageSize = PageSize;
        clearAdapterToCompleteRefresh = pClearAdapterToCompleteRefresh;
        ownerId = pOwnerId;
        orgboxId = pOrgBoxId;
        columnId = pColumnId;
        getall = pGetall;
        sortByIndex = pSortByIndex;
        filterColumnsId = pFilterColumnsId;
        appId = pAppID;
        tagId = pTagId;
    }

    public void setListener(AsyncListenerCustomApplicationPipe listener) {
        Log.d("TEAMGRAM", "TaskCustomApplicationPipesGet - setListener fired");
        this.listener = listener;
    }

    /**
     * The page number and refresh flag given to the constructor are echoed back, so the caller can
     * tell which request a result belongs to.
     */
    public interface AsyncListenerCustomApplicationPipe {
        void onComplete(int Page, Boolean clearAdapterToCompleteRefresh, ModelCustomApplicationPipe pipelist);
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // With cancelling by back or outside touch turned off, the negative button is the only way
        // for the user to close the dialog before the task finishes.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The status check stops a late button press from cancelling a finished
                        // task. cancel(true) interrupts the worker, and a cancelled AsyncTask runs
                        // onCancelled instead of onPostExecute, so neither the listener nor the
                        // HTTP handling runs.
                        if (getStatus() != Status.FINISHED) {
                            cancel(true);
                            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                            mSnackBar.show();
                        }
                        dialogInterface.dismiss();
                    }
                });

        dialog.show();
    }


    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskCustomApplicationPipesGet - doInBackground - calling controllers.cTasks.Pipe");
        // The timer starts right before the network call, so the reported time covers the request
        // and the time until onPostExecute runs on the UI thread.
        startTime = System.currentTimeMillis();
        // onPostExecute reads result.httpCode without a null check, so Pipe has to return an
        // object even when the request fails.
        ModelResult result = cCustomApplications.Pipe(activity, page, pageSize, ownerId, orgboxId, columnId, getall, sortByIndex, filterColumnsId, appId, tagId);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Calculating the load time
        long loadTime = System.currentTimeMillis() - startTime;
        // Google Analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplications")
                .setValue(loadTime)
                .setVariable("CustomApplicationPipe")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskCustomApplicationPipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // dismiss the progress dialog after receiving data from API
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed, so the HTTP handling and the listener call
            // still run.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
                // nothing
            }
        }

        // manage http state
        if (result.httpCode == 401) {
            // isLockedout decides which of the two extras LoginActivity receives. The return that
            // follows means the listener is not called for a 401.
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }
            activity.startActivity(loginIntent);
            return;
        } else if (result.httpCode == 0) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        } else if (result.httpCode == 404) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        } else if (result.httpCode == 500) {
            final Snackbar mSnackBar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackBar.show();
        }
        Log.d("TEAMGRAM", "TaskCustomApplicationPipesGet - calling Listener.onComplete");
        // Passes the stored refresh flag, so callers clear their list only on a refresh,
        // and the pipe list may be null after an error.
        listener.onComplete(page, clearAdapterToCompleteRefresh, result.customApplicationPipes);
    }
}
