/*
 * Loads purchase pipeline data in the background by calling cPurchases.Pipe with paging and filter
 * values fixed at construction. A non-cancelable progress dialog blocks the screen until the call
 * ends or the user presses its cancel button. AsyncTask runs onPreExecute, then doInBackground,
 * then onPostExecute. startTime is written in doInBackground and read in onPostExecute to time the
 * request. onPostExecute reports that time to Google Analytics and turns the HTTP code into a
 * login redirect or a snackbar. Unless the code is 401, it then hands result.purchasePipes to the
 * listener.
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

import controllers.cPurchases;

import models.ModelPurchasePipe;
import models.ModelResult;

public class TaskPurchasePipesGet extends AsyncTask<Void, Void, ModelResult> {
    private Activity activity;
    private ProgressDialog dialog;
    public AsyncListenerPurchasePipe listener;
    private int page, pageSize, whoId, orgboxId, stageId, tagId;
    /**
     * Boxed, unlike the other filter ids, so a caller may pass null; the value is forwarded to
     * cPurchases.Pipe unchanged.
     */
    private Integer customStageId;
    private Boolean clearAdapterToCompleteRefresh;
    private boolean getall;
    private long startTime;

    /**
     * page and pageSize are unboxed into int fields, so passing null for either throws
     * NullPointerException here, before the task starts.
     */
    public TaskPurchasePipesGet(AsyncListenerPurchasePipe listener, Activity activity,
                              Integer page, Integer pageSize, Boolean clearAdapterToCompleteRefresh,
                              int whoId, int orgboxId, int stageId, Integer customStageId, boolean getall,
                              int tagId) {
        setListener(listener);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.whoId = whoId;
        this.orgboxId = orgboxId;
        this.stageId = stageId;
        this.customStageId = customStageId;
        this.getall = getall;
        this.tagId = tagId;
    }

    /**
     * Public so the receiver of onComplete can be swapped while the task runs; onPostExecute reads
     * the field only when it fires.
     */
    public void setListener(AsyncListenerPurchasePipe listener) {
        Log.d("TEAMGRAM", "TaskPurchasePipesGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(this.activity);
        dialog.setIndeterminate(true);
        // With cancelable false, Back and outside taps do not close the dialog, so only the
        // negative button or onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the background call; AsyncTask then runs onCancelled
                // instead of onPostExecute, so the listener is not notified.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchasePipesGet - doInBackground - calling controllers.cPurchases.Pipe");
        // Timing starts on the worker thread, so dialog setup is not counted in the load time.
        startTime = System.currentTimeMillis();
        return cPurchases.Pipe(activity, page, pageSize, whoId, orgboxId, stageId, customStageId, getall, tagId);
    }

    @Override
    protected void onPostExecute(final ModelResult result) {
        // Elapsed milliseconds; for example, a start of 1000 and a finish of 1350 send 350 as a
        // "Purchases"/"PurchasePipe" timing hit.
        final long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Purchases").setValue(loadTime).setVariable("PurchasePipe").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskPurchasePipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Any exception from dismissing is swallowed so the result handling below still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

            }
        }

        Boolean hasMore = true;
        Integer purchasesTotalCount = 0;

        // A 401 opens the login screen with a flag that tells a locked-out account apart from a
        // plain rejection, and returns before the listener runs.
        if (result.httpCode == 401) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            this.activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskPurchasePipesGet - calling Listener.onComplete");
        // The listener always gets the page it requested and a hasMore of true, since nothing in
        // this method changes either value.
        listener.onComplete(this.page, hasMore, result.purchasePipes);
    }

    public interface AsyncListenerPurchasePipe {
        void onComplete(int page, Boolean hasMore, ModelPurchasePipe purchases);
    }
}
