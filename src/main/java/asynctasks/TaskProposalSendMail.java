/*
 * Sends a proposal by e-mail in the background behind a blocking progress dialog, then reports the
 * outcome on screen and to a listener. onPreExecute builds the dialog, doInBackground passes the
 * stored fields to cProposals.SendMail, and onPostExecute dismisses the dialog, times the call for
 * analytics and branches on the HTTP code. ctx must be an Activity, as both UI callbacks cast it
 * to one. A 401 opens the login screen and skips the listener; any other code ends by handing
 * result.salesSendMail to the listener.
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

import controllers.cProposals;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskProposalSendMail extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    private String toemail;
    private String subject;
    private String body;
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;
    /**
     * Set on the worker thread right before the server call and read in onPostExecute, so the
     * timing covers only the request and the hand-back to the UI thread.
     */
    private long startTime;


    public interface AsyncListenerProposalSendMail {
        public void onComplete(ModelSalesSendMail data);
    }
    public AsyncListenerProposalSendMail listener;

    public TaskProposalSendMail(AsyncListenerProposalSendMail l, Context ctx, int id, String toemail, String subject, String body, boolean addSignature, boolean trackemail, boolean addasnote) {
        setListener(l);
        this.ctx = ctx;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    public void setListener(AsyncListenerProposalSendMail l) {
        Log.d("TEAMGRAM", "TaskProposalSendMail - setListener fired");
        listener = l;
    }

    @Override
    protected void onPreExecute() {

        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        dialog.setIndeterminate(true);
        // Back presses cannot close the dialog, which leaves the cancel button as the only way out
        // while the request runs.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A cancelled AsyncTask never reaches onPostExecute, so after cancel(true) neither
                // the result messages nor the listener run; once the task has finished, the button
                // only closes the dialog.
                if(getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskProposalSendMail - doInBackground - calling controllers.cProposals.SendMail");
        startTime = System.currentTimeMillis();
        ModelResult modelResult = cProposals.SendMail(ctx, id, toemail, subject, body, addSignature, trackemail, addasnote);
        return modelResult;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a call started at 1000 ms and handled at 1850 ms reports a loadTime of 850 ms.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Proposal")
                .setValue(loadTime)
                .setVariable("ProposalSendMail")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskProposalSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        final Activity activity = (Activity) ctx;

        // Any exception from dismiss is swallowed so that the result handling below still runs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            }catch (Exception e){}
        }

        // An unauthorised reply opens the login screen, marking a locked-out account with its own
        // extra, and returns before the listener is called.
        if (result.httpCode == 401) {
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                loginActivity.putExtra("error401locked", true);
            else
                loginActivity.putExtra("error401", true);
            activity.startActivity(loginActivity);
            return;
        }

        // Codes 0, 404 and 500 only show a message and skip the analytics event, but they still
        // fall through to the listener.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 404) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else{

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(preferences);

            // Any other code is treated as a parsed reply; the event is tagged with the domain
            // saved in the default preferences.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ProposalSendMail")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            ModelSalesSendMail data = result.salesSendMail;
            if (data.success){

                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();

            }else{

                // A failed send shows the server's own message when it has text and falls back to
                // the generic not-sent string when that message is null or empty.
                if (!TextUtils.isEmpty(data.message))
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), data.message, Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();

            }
        }

        Log.d("TEAMGRAM", "TaskProposalSendMail - calling Listener.onComplete");
        if (listener != null) {

            listener.onComplete(result.salesSendMail);

        }
    }

}
