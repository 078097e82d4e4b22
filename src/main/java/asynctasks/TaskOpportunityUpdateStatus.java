/*
 * Saves a status, stage and closing change for an opportunity on a background thread behind a
 * non-cancelable progress dialog, then reports the outcome and passes the update result to a
 * listener. The constructor stores every argument. doInBackground forwards them to
 * cOpportunity.UpdateStatus, and onPostExecute dismisses the dialog, records analytics, and
 * branches on the HTTP code. The showResultMessage flag lets callers suppress the saved or
 * not-saved Snackbar. Error Snackbars and the 401 redirect to login still happen when the flag is
 * false. The Context must be an Activity.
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

import controllers.cOpportunity;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatus;

public class TaskOpportunityUpdateStatus extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    public AsyncListenerOpportunityUpdateStatus listener;
    private int id;
    private int iStatus;
    private int iStage;
    private int iCustomStage;
    private String effectiveDate;
    /**
     * Boxed Double, so callers may pass null and the value reaches the controller as given.
     */
    private Double amountRealized;
    private String currencyNameRealized;
    private String lostreason;
    private String lostreasonDetail;
    /**
     * Not read here except to forward it to cOpportunity.UpdateStatus.
     */
    private int filterColumnsIndex;
    private String expectedClosingDate;
    private long startTime;
    private ProgressDialog dialog;
    /**
     * Affects only the saved or not-saved Snackbar on the non-error path. The messages for 0, 404
     * and 500 are shown regardless.
     */
    private boolean showResultMessage;

    public TaskOpportunityUpdateStatus(AsyncListenerOpportunityUpdateStatus asyncTask, Context context, int id
        , int iStatus, int iStage, int iCustomStage, String effectiveDate, Double amountRealized, String currencyNameRealized
        , String lostreason, String lostreasonDetail, int filterColumnsIndex, String expectedClosingDate, boolean showResultMessage) {
        setListener(asyncTask);
        ctx = context;
        this.id = id;
        this.iStatus = iStatus;
        this.iStage = iStage;
        this.iCustomStage = iCustomStage;
        this.effectiveDate = effectiveDate;
        this.amountRealized = amountRealized;
        this.currencyNameRealized = currencyNameRealized;
        this.lostreason = lostreason;
        this.lostreasonDetail = lostreasonDetail;
        this.filterColumnsIndex = filterColumnsIndex;
        this.expectedClosingDate = expectedClosingDate;
        this.showResultMessage = showResultMessage;
    }

    public void setListener(AsyncListenerOpportunityUpdateStatus listener) {
        Log.d("TEAMGRAM", "TaskOpportunityUpdateStatus - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held as final so the Cancel click handler can use it for the cancellation message.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.opportunity_saving));
        dialog.setIndeterminate(true);
        // Back and outside touches are ignored, so only the Cancel button or completion closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // cancel(true) interrupts the request, and AsyncTask then skips onPostExecute, so
                // neither a result message nor the listener follows a cancel.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                            activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskOpportunityUpdateStatus - doInBackground - calling controllers.cOpportunity.UpdateStatus");
        // The start time is taken on the background thread, so the reported time excludes queueing
        // before execution.
        startTime = System.currentTimeMillis();
        return cOpportunity.UpdateStatus(ctx, this.id
                , this.iStatus
                , this.iStage
                , this.iCustomStage, this.effectiveDate, this.amountRealized
                , this.currencyNameRealized, this.lostreason, this.lostreasonDetail
                , this.filterColumnsIndex, this.expectedClosingDate);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds from the start of the request to delivery on the UI thread, sent as
        // the analytics timing value.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                        .setCategory("Opportunity")
                        .setValue(loadTime)
                        .setVariable("OpportunityUpdateStatus")
                        .setLabel(null)
                        .build()
        );
        Log.d("TEAMGRAM", "TaskOpportunityUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;
        if (dialog != null) {
            if (dialog.isShowing()) {
                // If the Activity was closed meanwhile, dismiss can fail. That failure is
                // swallowed so the result is still processed.
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }
        // A 401 routes to LoginActivity with a locked-out or plain 401 flag and returns without
        // notifying the listener.
        if (result.httpCode == 401) {
            Intent iError = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                iError.putExtra("error401locked", true);
            } else {
                iError.putExtra("error401", true);
            }
            activity.startActivity(iError);
            return;
        }
        // Codes other than 401, 0, 404 and 500, for example 200 or 409, reach the else branch and
        // count as a completed request.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(sp);
            // Logged only for completed requests, with the selected domain from preferences as the
            // action.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("OpportunityUpdateStatus")
                            .setAction(cfg.SelectedDomain())
                            .setLabel("")
                            .build()
            );
            if (showResultMessage) {
                // A null opportunityUpdateStatus is treated like a false Result and shows the
                // not-saved message.
                if (result.opportunityUpdateStatus != null && result.opportunityUpdateStatus.Result) {
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.opportunity_saved), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.opportunity_notsaved), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        Log.d("TEAMGRAM", "TaskOpportunityUpdateStatus - calling Listener.onComplete");
        // Called for every outcome except 401. On the 0, 404 and 500 paths it receives whatever
        // opportunityUpdateStatus the result holds.
        if (listener != null) {
            listener.onComplete(result.opportunityUpdateStatus);
        }
    }

    /**
     * The caller receives the update model on the UI thread.
     */
    public interface AsyncListenerOpportunityUpdateStatus {
        void onComplete(ModelUpdateStatus modelUpdateStatus);
    }
}
