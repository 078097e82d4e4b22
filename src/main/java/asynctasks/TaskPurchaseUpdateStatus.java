/*
 * Saves a new status and stage for a purchase record by calling cPurchases.UpdateStatus on a
 * background thread, with a non-cancelable "saving" progress dialog shown meanwhile. ctx must be
 * an Activity, since it is cast to one before and after the call. onPostExecute times the request
 * and maps the HTTP code to a login redirect or error snackbar. On other codes it logs an
 * analytics event and shows saved or not saved. Unless the code is 401, it then passes
 * result.purchaseUpdateStatus to the listener.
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

import controllers.cPurchases;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatus;

public class TaskPurchaseUpdateStatus extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerPurchaseUpdateStatus listener;
    private int id, iStatus, iStage;
    /**
     * Passed to the controller exactly as received; no parsing or format check is done here.
     */
    private String purchasecompletedateValue;
    private Context ctx;
    private ProgressDialog dialog;
    private long startTime;

    /**
     * Only stores the values; no request starts until execute is called.
     */
    public TaskPurchaseUpdateStatus(AsyncListenerPurchaseUpdateStatus listener, Context ctx, int id, int iStatus, int iStage, String purchasecompletedateValue) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.iStatus = iStatus;
        this.iStage = iStage;
        this.purchasecompletedateValue = purchasecompletedateValue;
    }

    /**
     * Public so the receiver can be replaced; a null listener is tolerated at completion.
     */
    public void setListener(AsyncListenerPurchaseUpdateStatus listener) {
        Log.d("TEAMGRAM", "TaskPurchaseUpdateStatus - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) this.ctx;
        dialog = new ProgressDialog(this.ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.order_saving));
        dialog.setIndeterminate(true);
        // Blocks Back and outside taps, so only the cancel button or completion closes the dialog.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling makes AsyncTask call onCancelled rather than onPostExecute. The
                // status result is then never shown and onComplete is not called.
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
        Log.d("TEAMGRAM", "TaskPurchaseUpdateStatus - doInBackground - calling controllers.cPurchases.UpdateStatus");
        // Recorded just before the controller call so the measured time covers only the request.
        startTime = System.currentTimeMillis();
        return cPurchases.UpdateStatus(this.ctx, this.id, this.iStatus, this.iStage, this.purchasecompletedateValue);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        final long loadTime = System.currentTimeMillis() - startTime;
        // The load time in milliseconds is sent as a "Purchase"/"PurchaseUpdateStatus" timing hit.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Purchase").setValue(loadTime).setVariable("PurchaseUpdateStatus").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskPurchaseUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        final Activity activity = (Activity) ctx;

        // Any exception from dismiss is swallowed so the result handling still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

            }
        }

        // A 401 opens login with an extra that marks a locked-out account or a plain 401, then
        // returns without notifying the listener.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sp);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("PurchaseUpdateStatus").setAction(config.SelectedDomain()).setLabel("").build());

            // Only a non-null result with Result true shows saved; a null purchaseUpdateStatus or
            // a false Result shows not saved.
            if (result.purchaseUpdateStatus != null && result.purchaseUpdateStatus.Result)
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.order_saved), Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.order_notsaved), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskPurchaseUpdateStatus - calling Listener.onComplete");
        // The value passed may be null, for example after a 0 or 404 result.
        if (listener != null)
            listener.onComplete(result.purchaseUpdateStatus);
    }

    public interface AsyncListenerPurchaseUpdateStatus {
        void onComplete(ModelUpdateStatus purchaseUpdateStatus);
    }
}
