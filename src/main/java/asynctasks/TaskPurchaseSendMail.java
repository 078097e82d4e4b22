/*
 * Sends an email about a purchase record by passing recipient, subject, body and three option
 * flags to cPurchases.SendMail on a background thread. A non-cancelable progress dialog is shown
 * while the call runs. ctx must be an Activity, because onPreExecute, the cancel handler and
 * onPostExecute all cast it to one. After the call, onPostExecute times the request and maps the
 * HTTP code to a login redirect or an error snackbar. On any other code it logs an analytics event
 * and reports the send result. Unless the code is 401, the listener then receives
 * result.salesSendMail.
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
import android.text.TextUtils;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cPurchases;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskPurchaseSendMail extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerPurchaseSendMail listener;
    private int id;
    /**
     * The three flags are not read here; they go to cPurchases.SendMail unchanged.
     */
    private boolean addSignature, trackemail, addasnote;
    /**
     * Declared as Context but cast to Activity in several places, so a non-Activity context throws
     * ClassCastException when the task runs.
     */
    private Context ctx;
    private ProgressDialog dialog;
    private String toemail, subject, body;
    private long startTime;

    public TaskPurchaseSendMail(AsyncListenerPurchaseSendMail listener, Context ctx, int id, String toemail, String subject, String body,
                              boolean addSignature, boolean trackemail, boolean addasnote) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    /**
     * Public and replaceable at any time; onPostExecute checks for null before calling it.
     */
    public void setListener(AsyncListenerPurchaseSendMail listener) {
        Log.d("TEAMGRAM", "TaskPurchaseSendMail - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) this.ctx;
        dialog = new ProgressDialog(this.ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        dialog.setIndeterminate(true);
        // Not cancelable, so the send can only be aborted through the negative button below.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check skips cancel on a finished task. A cancelled task gets onCancelled, so
                // no success or failure snackbar and no onComplete follow.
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
        Log.d("TEAMGRAM", "TaskPurchaseSendMail - doInBackground - calling controllers.cOrders.SendMail");
        // startTime is set on the worker thread and read on the UI thread in onPostExecute, which
        // AsyncTask runs after doInBackground returns.
        startTime = System.currentTimeMillis();
        return cPurchases.SendMail(this.ctx, this.id, this.toemail, this.subject, this.body, this.addSignature, this.trackemail, this.addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        final long loadTime = System.currentTimeMillis() - startTime;
        // The milliseconds between the start and the finish of the background call are sent as a
        // "Purchase"/"PurchaseSendMail" timing hit.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Purchase").setValue(loadTime).setVariable("PurchaseSendMail").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskPurchaseSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        final Activity activity = (Activity) ctx;

        // Exceptions while dismissing are ignored so the result is still reported.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

            }
        }

        // A 401 redirects to login with a locked-out or plain 401 extra and returns, so the
        // listener is skipped.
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
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("PurchaseSendMail").setAction(config.SelectedDomain()).setLabel("").build());

            // The outcome picks the message. success shows the sent string. A failure with a
            // server message shows that text as is, for example "Invalid address". A failure with
            // an empty or null message falls back to the not-sent string.
            if (result.salesSendMail.success)
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
            else if (!TextUtils.isEmpty(result.salesSendMail.message))
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskPurchaseSendMail - calling Listener.onComplete");
        // Runs after the 0, 404 and 500 snackbars too, so the listener must handle whatever
        // salesSendMail the controller put in those results.
        if (listener != null)
            listener.onComplete(result.salesSendMail);
    }

    public interface AsyncListenerPurchaseSendMail {
        void onComplete(ModelSalesSendMail salesSendMail);
    }
}
