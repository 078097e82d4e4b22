/*
 * Sends an email for an opportunity on a background thread while a modal progress dialog is shown,
 * then reports the outcome in a Snackbar and passes the server's send result to a listener. The
 * constructor only stores arguments. onPreExecute builds the dialog on the UI thread,
 * doInBackground calls cOpportunity.SendMail with the stored fields, and onPostExecute dismisses
 * the dialog, sends timing and event hits to Google Analytics, and branches on the HTTP code. The
 * Context must be an Activity, because it is cast to one for the dialog, the Snackbars and
 * starting the login screen.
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

import controllers.cOpportunity;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskOpportunitySendMail extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Cast to Activity on the UI thread and also handed to the controller on the background
     * thread.
     */
    private Context ctx;
    /**
     * Public and replaceable through setListener; when it is null, onPostExecute still shows its
     * messages but notifies no one.
     */
    public AsyncListenerOpportunitySendMail listener;
    private int id;
    private String toemail;
    private String subject;
    private String body;
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;
    /**
     * Set when doInBackground starts, so the timing sent to analytics covers the request and not
     * any time the task spent queued.
     */
    private long startTime;
    private ProgressDialog dialog;

    public TaskOpportunitySendMail(AsyncListenerOpportunitySendMail asyncTask, Context context, int id, String toemail,
                                   String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote) {
        setListener(asyncTask);
        this.ctx = context;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    public void setListener(AsyncListenerOpportunitySendMail listener) {
        Log.d("TEAMGRAM", "TaskOpportunitySendMail - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held as final so the Cancel click handler can read strings from it.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        dialog.setIndeterminate(true);
        // Back and outside touches cannot close the dialog, so the Cancel button or task
        // completion are the only ways it goes away.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With cancel(true) the background thread is interrupted, and AsyncTask then calls
                // onCancelled instead of onPostExecute, so the listener hears nothing about a
                // cancelled send.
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
        Log.d("TEAMGRAM", "TaskOpportunitySendMail - doInBackground - calling controllers.cOpportunity.SendMail");
        startTime = System.currentTimeMillis();
        // All request inputs come from the fields captured in the constructor.
        return cOpportunity.SendMail(ctx, this.id, this.toemail, this.subject, this.body, this.addSignature, this.trackemail, this.addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // For example, a start at 1000 ms and an end at 3500 ms gives a timing value of 2500 ms.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                        .setCategory("Opportunity")
                        .setValue(loadTime)
                        .setVariable("OpportunitySendMail")
                        .setLabel(null)
                        .build()
        );
        Log.d("TEAMGRAM", "TaskOpportunitySendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) ctx;
        if (dialog != null) {
            if (dialog.isShowing()) {
                // The dismiss is wrapped so that a failure, such as the Activity's window already
                // being gone, does not stop the result from being handled.
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }
        // A 401 opens the login screen, flagged as locked out or as a plain 401, and returns
        // before the listener is called.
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
        // 0 means no response, and 404 and 500 share one server-error message. Any other code, for
        // example 200 or 403, falls into the else branch and reads result.salesSendMail.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(sp);
            // The success-path event uses the selected domain from preferences as its action.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("OpportunitySendMail")
                            .setAction(cfg.SelectedDomain())
                            .setLabel("")
                            .build()
            );
            // When sending did not succeed, a non-empty server message is shown in preference to
            // the generic not-sent text.
            if (result.salesSendMail.success) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
            } else if (!TextUtils.isEmpty(result.salesSendMail.message)){
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
            }
        }
        Log.d("TEAMGRAM", "TaskOpportunitySendMail - calling Listener.onComplete");
        // Reached for every outcome except 401, including 0, 404 and 500, with whatever
        // salesSendMail the result holds.
        if (listener != null) {
            listener.onComplete(result.salesSendMail);
        }
    }

    /**
     * Implemented by the caller to receive the send result on the UI thread.
     */
    public interface AsyncListenerOpportunitySendMail {
        void onComplete(ModelSalesSendMail modelSalesSendMail);
    }
}
