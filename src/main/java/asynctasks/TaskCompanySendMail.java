/*
 * Sends an email through cCompany.SendMail, with options for a signature, tracking and saving as a
 * note, behind a modal progress dialog. onPreExecute shows a dialog that the back button cannot
 * close, and its negative button cancels the task. doInBackground times the call and performs it.
 * onPostExecute dismisses the dialog, sends a timing hit and handles 401, 0, 404 and 500 as the
 * other tasks do. For any other code it logs an event tagged with the selected domain, then
 * reports success, the server's message or a generic failure. The listener receives
 * result.salesSendMail, and ctx is cast to Activity throughout.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cCompany;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskCompanySendMail extends AsyncTask<Void, Void, ModelResult> {
    /**
     * May be null; onPostExecute checks it before calling onComplete.
     */
    public AsyncListenerCompanySendMail listener;
    private int id;
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;
    private ProgressDialog dialog;
    /**
     * Must be an Activity: both UI callbacks cast it for findViewById and startActivity, and any
     * other Context throws ClassCastException there.
     */
    private Context ctx;
    private long startTime;
    private String toemail, subject, body;

    public TaskCompanySendMail(AsyncListenerCompanySendMail listener, Context ctx, int id, String toemail, String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote)
    {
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

    public void setListener(AsyncListenerCompanySendMail listener)
    {
        Log.d("TEAMGRAM", "TaskCompanySendMail - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held final so the cancel button's anonymous listener can reach it for the Snackbar text.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        dialog.setIndeterminate(true);
        // With back-press dismissal blocked, the negative button is the only way for the user to
        // close the dialog early.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A task that has already finished is not cancelled, so a late tap only
                        // closes the dialog. cancel(true) interrupts the worker thread, and
                        // AsyncTask then calls onCancelled instead of onPostExecute.
                        if (!(TaskCompanySendMail.this.getStatus() == AsyncTask.Status.FINISHED))
                        {
                            TaskCompanySendMail.this.cancel(true);
                            Snackbar.make(((Activity) TaskCompanySendMail.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskCompanySendMail - doInBackground - calling controllers.cCompany.SendMail");
        // Starting here leaves executor queue time out of the timing hit.
        startTime = System.currentTimeMillis();
        return cCompany.SendMail(ctx, id, toemail, subject, body, addSignature, trackemail, addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        Tracker gaTracker = MyApplication.getGaTracker();
        // Example: a start of 2000 ms and a finish of 2600 ms give a loadTime of 600, sent as
        // ContactSendMail under the Contact category.
        long loadTime = System.currentTimeMillis() - startTime;
        gaTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("Contact")
                .setValue(loadTime)
                .setVariable("ContactSendMail")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskCompanySendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        // The dialog may already be closed by the cancel button. Errors from dismiss are caught
        // and ignored, and the field is cleared so later code sees no dialog.
        if(dialog != null && dialog.isShowing()){
            try{
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e){}
        }

        // A 401 redirects to login and returns, so the listener is not called on this path.
        if(result.httpCode == 401){
            Intent transStart = new Intent(activity, LoginActivity.class);
            if(result.isLockedout)
                transStart.putExtra("error401locked", true);
            else
                transStart.putExtra("error401", true);
            activity.startActivity(transStart);
            return;
        }
        else if(result.httpCode == 0){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 404){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else{
            // Reached for every code other than 401, 0, 404 and 500. Config reads the selected
            // domain from the default shared preferences and uses it as the event action.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);
            Tracker gaTracker1 = MyApplication.getGaTracker();
            gaTracker1.send(new HitBuilders.EventBuilder().setCategory("ContactSendMail").setAction(config.SelectedDomain()).setLabel("").build());

            // result.salesSendMail must be non-null for these codes. The order is the success text
            // first, then the server's own message if it is non-empty, then the generic not-sent
            // text.
            if(result.salesSendMail.success)
                Snackbar.make(((Activity) TaskCompanySendMail.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
            else if(!TextUtils.isEmpty(result.salesSendMail.message))
                Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
            else
                Snackbar.make(((Activity) TaskCompanySendMail.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
        }

        Log.d("TEAMGRAM", "TaskCompanySendMail - calling Listener.onComplete");
        // Called for every status except 401, so a listener gets error results as well as
        // completed sends.
        if(listener != null)
            listener.onComplete(result.salesSendMail);
    }

    public interface AsyncListenerCompanySendMail
    {
        void onComplete(ModelSalesSendMail result);
    }
}
