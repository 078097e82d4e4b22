/*
 * Asks the server, off the UI thread and under a modal progress dialog, to convert the record with
 * the given id into a purchase through cPurchases.ConvertToPurchase, then reports to an
 * AsyncListenerConvertToPurchase. onPreExecute shows the dialog. doInBackground times the call.
 * onPostExecute dismisses the dialog, sends a timing hit and branches on the HTTP code. Only 401,
 * 0, 500 and 404 are handled as failures. Cancelling through the dialog ends the task with no
 * callback, because onCancelled is not overridden. The context must be an Activity.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cPurchases;

import models.ModelPurchaseGet;
import models.ModelResult;

public class TaskConvertToPurchase extends AsyncTask<Void, Void, ModelResult> {

    private long startTime;
    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerConvertToPurchase listener;
    private int id;
    private FragmentManager fragmentManager;

    /**
     * The request needs only the id. Nothing is sent until execute is called.
     */
    public TaskConvertToPurchase(AsyncListenerConvertToPurchase listener, Context ctx, int id) {
        this.ctx = ctx;
        this.id = id;

        setListener(listener);
        this.fragmentManager = fragmentManager;
    }

    public void setListener(AsyncListenerConvertToPurchase listener) {
        Log.d("TEAMGRAM", "TaskConvertToPurchase - setListener fired");

        this.listener = listener;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskConvertToPurchase - onPreExecute fired");

        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // Makes the negative button the only way to close the dialog before the request ends.
        dialog.setCancelable(false);
        DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels only a task that is still pending or running. Once cancelled,
                // onPostExecute is skipped, so no timing hit is sent and the listener is not
                // called.
                if(getStatus() != Status.FINISHED){
                    cancel(true);

                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        };
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), cancelButtonClickListener);
        dialog.show();
    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskConvertToPurchase - doInBackground - calling controllers.cPurchases.ConvertToPurchase");

        // Timing starts on the worker thread, so time spent showing the dialog is excluded.
        startTime = System.currentTimeMillis();
        return cPurchases.ConvertToPurchase(ctx, id);
    }

    protected void onPostExecute(final ModelResult result) {
        //GOOGLE ANALYTICS LOAD TIME REPORTING
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Purchase").setValue(loadTime).setVariable("ConvertToPurchase").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskConvertToPurchase - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // The cancel button may already have dismissed the dialog, so dismissal is guarded and its
        // exceptions are swallowed.
        if (dialog != null) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) { }
            }
        }

        // 401: the user has to log in again
        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // isLockedout selects the extra that tells the login screen whether the account is
            // locked or only signed out.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            // The listener is skipped on 401, because the login screen takes over.
            return;
        }
        else if (result.httpCode == 0) {
            // no connection
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if(result.httpCode == 500) {
            // 500 Internal server error
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if (result.httpCode == 404) {
            // 404 Not Found
            if (listener != null)
                listener.onComplete(false, null);
            // A 404 shows no snackbar, only the failed callback.
            return;
        }

        // Every other status reaches this line as success, not only 2xx. For example, a 403 or a
        // 502 calls onComplete(true, ...) with whatever convertToPurchase holds, which may be
        // null.
        listener.onComplete(true, result.convertToPurchase);
    }

    /**
     * Receives false with null for the 0, 404 and 500 cases, and true for every other non-401
     * status.
     */
    public interface AsyncListenerConvertToPurchase {
        public void onComplete(Boolean success, ModelPurchaseGet result);
    }
}
