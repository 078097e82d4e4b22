/*
 * Sends an email for one lead on a worker thread while a non-cancelable progress dialog covers the
 * screen. onPreExecute shows the dialog with a cancel button. doInBackground passes the recipient,
 * subject, body and three option flags to cLeads.SendMail. onPostExecute closes the dialog, sends
 * timing and event hits, and maps the status code to a login redirect or a Snackbar. It then hands
 * the send result to the listener. The stored Context is cast to Activity throughout, so it must
 * be one.
 */
package asynctasks;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cLeads;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskLeadSendMail extends AsyncTask<Void, Void, ModelResult> {
    private ProgressDialog dialog;
    private Context ctx;
    private int id;
    private String toemail;
    private String subject;
    private String body;
    /**
     * These three flags are only forwarded unchanged to cLeads.SendMail; nothing else in this
     * class reads them.
     */
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;
    private long startTime;
    public AsyncListenerLeadSendMail listener;
    public interface AsyncListenerLeadSendMail {
        void onComplete(ModelSalesSendMail sendMail);
    }

    public TaskLeadSendMail(AsyncListenerLeadSendMail mail, Context c, int id, String toemail, String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote) {
        setListener(mail);
        ctx = c;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    public void setListener(AsyncListenerLeadSendMail mail) {
        Log.d("TEAMGRAM", "TaskLeadSendMail - setListener fired");
        listener = mail;
    }

    @Override
    protected void onPreExecute() {
        // This cast throws ClassCastException unless the task was built with an Activity as its
        // context.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog, so the negative button is the
        // only way to leave it before the task finishes.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so
                // neither the result Snackbar nor the listener fires. Once the task is FINISHED,
                // the button only dismisses the dialog.
                if (getStatus() != AsyncTask.Status.FINISHED) {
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
        Log.d("TEAMGRAM", "TaskLeadSendMail - doInBackground - calling controllers.cLeads.SendMail");
        startTime = System.currentTimeMillis();
        return cLeads.SendMail(ctx, id, toemail, subject, body, addSignature, trackemail, addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Lead").setValue(loadTime).setVariable("LeadSendMail").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskLeadSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // The dialog is closed before the status check, so it also goes away on the 401 redirect.
        // Any exception from dismiss is swallowed so result handling still proceeds.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
        // A 401 opens the login screen with a flag saying whether the account is locked out. It
        // then returns without notifying the listener.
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
            // Only a usable response records a LeadSendMail event. Its action is the selected
            // domain read from Config over the default shared preferences.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config cfg = new Config(mPrefs);
            Tracker tracker = MyApplication.getGaTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("LeadSendMail").setAction(cfg.SelectedDomain()).setLabel("").build());
            // On success the fixed sent text is shown. Otherwise the server's own message is shown
            // when it is non-empty, with the generic not-sent text as the fallback.
            if (result.salesSendMail.success)
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
            else if (!TextUtils.isEmpty(result.salesSendMail.message))
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(((Activity)  ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
        }
        Log.d("TEAMGRAM", "TaskLeadSendMail - calling Listener.onComplete");
        // On codes 0, 404 and 500 the listener still runs and receives whatever salesSendMail the
        // result carries.
        if (listener != null) {
            this.listener.onComplete(result.salesSendMail);
        }
    }
}
