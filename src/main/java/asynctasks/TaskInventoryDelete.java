/*
 * Deletes one inventory record by id off the UI thread and reports the outcome through a
 * one-method listener. onPreExecute can show a blocking progress dialog with a cancel button.
 * doInBackground times the call to cProduct.DeleteInventory. onPostExecute sends a timing hit,
 * dismisses the dialog and branches on the result's HTTP code. A 401 opens LoginActivity without
 * calling the listener; 0, 404 and 500 show a Snackbar and report false; any other code reports
 * the server's success flag.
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

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cProduct;

import helpers.Config;

import models.ModelResult;

public class TaskInventoryDelete extends AsyncTask<Void, Void, ModelResult> {

    public AsyncListenerDeleteInventory listener;
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    /**
     * Unboxed in both onPreExecute and onPostExecute, so it must be non-null; when false no dialog
     * is created and none is dismissed.
     */
    private Boolean showprogressdialog;
    /**
     * Written on the worker thread just before the controller call, so the timing hit measures
     * only the delete request, not dialog setup.
     */
    private long startTime;

    public TaskInventoryDelete(
            Context ctx,
            AsyncListenerDeleteInventory listener,
            int id,
            Boolean showprogressdialog) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.showprogressdialog = showprogressdialog;
    }

    public void setListener(AsyncListenerDeleteInventory listener) {
        Log.d("TEAMGRAM", "TaskInventoryDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskInventoryDelete - onPreExecute fired");

        // Captured as final so the anonymous click handler can reach it; the cast fails unless the
        // context is an Activity.
        final Activity activity = (Activity) ctx;

        if (showprogressdialog) {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
            dialog.setMessage(ctx.getString(R.string.deleting));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            // The negative button is the only way out because the dialog is not cancelable.
            // cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
            // so the listener is never called after a cancel.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Once the task is finished the cancel and its message are skipped, but the
                    // dialog is still dismissed.
                    if (getStatus() != Status.FINISHED) {
                        cancel(true);
                        Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected ModelResult doInBackground(Void... arg0) {
        Log.d("TEAMGRAM", "TaskInventoryDelete - doInBackground - calling controllers.cProduct.DeleteInventory");
        startTime = System.currentTimeMillis();
        return cProduct.DeleteInventory(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;

        // Analytics: load timing
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("InventoryDelete")
                .setValue(loadTime)
                .setVariable("InventoryDelete").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskInventoryDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // A stricter cast than in onPreExecute: here the context must be a BaseActivity.
        final BaseActivity activity = (BaseActivity) ctx;


        if (showprogressdialog) {
            // remove progressdialog
            if (dialog != null && dialog.isShowing()) {
                // Dismissing can throw if the dialog's window is already gone; the exception is
                // swallowed so result handling still runs.
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }

        // On 401, isLockedout chooses which flag LoginActivity receives, and no listener call
        // follows.
        if (result.httpCode == 401) {
            // session expired / invalid token
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
        } else if (result.httpCode == 0) {
            // The Snackbar is anchored on R.id.rl_listviewRow, so the current layout must contain
            // that view.
            Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (result.httpCode == 404) {
            // Only this branch wraps the Snackbar in a try and logs any exception, so the listener
            // still gets false.
            try {
                Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("TEAMGRAM", e.getMessage());
            }
            listener.onComplete(false);
        } else {

            // Every code not matched above, such as 200, is treated as a parsed response, and an
            // event is sent with the selected domain as action and the id as label.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            final Config config = new Config(preferences);

            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("InventoryDelete")
                    .setAction(config.SelectedDomain())
                    .setLabel(String.valueOf(id))
                    .build());

            // result.inventoryDelete is read without a null check, so the controller must fill it
            // for these codes.
            if (result.inventoryDelete.success) {
                Log.d("TEAMGRAM", "TaskInventoryDelete - calling Listener.onComplete - result.inventoryDelete.success:true - listener.onComplete(true)");
                listener.onComplete(true);
            } else {
                Log.d("TEAMGRAM", "TaskInventoryDelete - calling Listener.onComplete - result.inventoryDelete.success:false - listener.onComplete(false)");
                listener.onComplete(false);
            }
        }

    }


    /**
     * onComplete runs at most once per task, on the UI thread, and never after a 401 or a cancel.
     */
    public interface AsyncListenerDeleteInventory {
        void onComplete(Boolean success);
    }

}
