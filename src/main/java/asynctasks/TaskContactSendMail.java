/*
 * Sends an e-mail for a contact through cContact.SendMail while a modal progress dialog covers the
 * screen, then reports the outcome. onPreExecute shows a dialog that cannot be dismissed by back
 * or outside touch but has a Cancel button. doInBackground records the start time and performs the
 * send. onPostExecute dismisses the dialog, logs timing to analytics, maps the HTTP code to a
 * login redirect or a snackbar, and hands the server's send-mail model to the listener. The
 * context is cast to Activity in several places, so it must be an Activity.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cContact;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskContactSendMail extends AsyncTask<Void, Void, ModelResult> {
    /**
     * addSignature, trackemail and addasnote are passed unchanged to cContact.SendMail; this class
     * reads none of them itself.
     */
    private boolean addSignature;
    private boolean addasnote;
    private String body;
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    public AsyncListenerContactSendMail listener;
    private long startTime;
    private String subject;
    private boolean trackemail;
    private String toemail;

    public interface AsyncListenerContactSendMail {
        void onComplete(ModelSalesSendMail modelSalesSendMail);
    }

    public TaskContactSendMail(AsyncListenerContactSendMail callback, Context ctx, int id, String toemail, String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote) {
        setListener(callback);
        this.ctx = ctx;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    public void setListener(AsyncListenerContactSendMail callback) {
        Log.d("TEAMGRAM", "TaskContactSendMail - setListener fired");
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        this.dialog = new ProgressDialog(this.ctx);
        this.dialog.setTitle(this.ctx.getString(R.string.lutfenbekleyiniz));
        this.dialog.setMessage(this.ctx.getString(R.string.sales_mailsending));
        this.dialog.setIndeterminate(true);
        // With cancelable off, the Cancel button is the only way the user can close the dialog
        // while the send runs.
        this.dialog.setCancelable(false);
        final Activity activity = (Activity) this.ctx;
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling an unfinished AsyncTask makes it call onCancelled instead of
                // onPostExecute. The cancel snackbar is then the only feedback, and the listener
                // is never called. If the task has already finished, the button only dismisses the
                // dialog.
                if (TaskContactSendMail.this.getStatus() != AsyncTask.Status.FINISHED) {
                    TaskContactSendMail.this.cancel(true);
                    Snackbar.make(((Activity) TaskContactSendMail.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), 0).show();
                }
                dialog.dismiss();
            }
        };
        // -2 is DialogInterface.BUTTON_NEGATIVE.
        this.dialog.setButton(-2, this.ctx.getString(R.string.cancel), cancelListener);
        this.dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskContactSendMail - doInBackground - calling controllers.cContact.SendMail");
        this.startTime = System.currentTimeMillis();
        return cContact.SendMail(this.ctx, this.id, this.toemail, this.subject, this.body, this.addSignature, this.trackemail, this.addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - this.startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Contact").setValue(loadTime).setVariable("ContactSendMail").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskContactSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        Activity activity = (Activity) this.ctx;
        // The dialog may already be gone, for example after the window was torn down. Any
        // exception from dismiss is swallowed so that the result is still reported.
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
                this.dialog = null;
            } catch (Exception e) {
            }
        }
        // 401 opens LoginActivity with a locked-out or plain 401 extra, then returns before the
        // listener is called.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), 0).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), 0).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), 0).show();
        } else {
            // Only codes other than 401, 0, 404 and 500 reach here. The analytics event records
            // the send with the selected domain from default shared preferences as its action,
            // whether or not the server reports success.
            Config config = new Config(PreferenceManager.getDefaultSharedPreferences(activity));
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ContactSendMail").setAction(config.SelectedDomain()).setLabel("").build());
            // Message priority: the sent string when success is true, then the server's own
            // message when it is non-empty, then the generic not-sent string.
            if (result.salesSendMail.success) {
                Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), 0).show();
            } else if (!TextUtils.isEmpty(result.salesSendMail.message)) {
                Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), result.salesSendMail.message, 0).show();
            } else {
                Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), 0).show();
            }
        }
        Log.d("TEAMGRAM", "TaskContactSendMail - calling Listener.onComplete");
        // Also reached after the 0, 404 and 500 snackbars, where result.salesSendMail is passed as
        // it stands. The listener is optional in this class and skipped when null.
        if (this.listener != null) {
            this.listener.onComplete(result.salesSendMail);
        }
    }
}
