/*
 * Sends an email about a custom application document and reports the server's answer. The email
 * carries a recipient, subject, body, attachment ids and flags for a signature, tracking and
 * saving as a note. onPreExecute shows a blocking "sending" progress dialog, and doInBackground
 * passes every stored field to cCustomApplications.SendMail. onPostExecute times the call, closes
 * the dialog, chooses a snackbar from the HTTP code and the returned salesSendMail, then notifies
 * the listener. The Context must be an Activity. A 401 goes to login without notifying the
 * listener.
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

import controllers.cCustomApplications;

import helpers.Config;

import models.ModelResult;
import models.ModelSalesSendMail;

public class TaskCustomApplicationFormSendMail extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;

    /**
     * Captured by the constructor and forwarded unchanged, in this order, to SendMail;
     * attachmentIds stays one String.
     */
    private int id;
    private String toemail;
    private String subject;
    private String body;
    private String attachmentIds;
    private boolean addSignature;
    private boolean trackemail;
    private boolean addasnote;

    private long startTime;


    /**
     * Notified with result.salesSendMail from every branch except 401, and only if it is non-null.
     */
    public AsyncListenerCustoAapplicationFormSendMail listener;

    public interface AsyncListenerCustoAapplicationFormSendMail {
        void onComplete(ModelSalesSendMail salesSendMail);
    }

    public TaskCustomApplicationFormSendMail(AsyncListenerCustoAapplicationFormSendMail listener, Context c,
                                             int id,
                                             String toemail,
                                             String subject,
                                             String body,
                                             String attachmentIds,
                                             boolean addSignature,
                                             boolean trackemail,
                                             boolean addasnote) {
        setListener(listener);
        this.ctx = c;
        this.id = id;
        this.toemail = toemail;
        this.subject = subject;
        this.body = body;
        this.attachmentIds = attachmentIds;
        this.addSignature = addSignature;
        this.trackemail = trackemail;
        this.addasnote = addasnote;
    }

    /**
     * The constructor calls this too; whichever listener was set last before onPostExecute runs is
     * the one that gets notified.
     */
    public void setListener(AsyncListenerCustoAapplicationFormSendMail listener) {
        Log.d("TEAMGRAM", "TaskCustomApplicationFormSendMail - setListener fired");
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        //progress dialog
        final Activity activity = (Activity) ctx;

        this.dialog = new ProgressDialog(ctx);
        this.dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        this.dialog.setMessage(ctx.getString(R.string.sales_mailsending));
        this.dialog.setIndeterminate(true);
        // With cancelable off, back and outside taps leave the dialog up, so the negative button
        // is the only way to close it mid-send.
        this.dialog.setCancelable(false);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the worker, and AsyncTask then skips onPostExecute, so a
                // cancelled send produces no listener call and no analytics. The snackbar only
                // shows if the task had not finished yet.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskCustomApplicationFormSendMail - doInBackground - calling controllers.cCustomApplications.SendMail");

        startTime = System.currentTimeMillis();
        return cCustomApplications.SendMail(ctx, id, toemail, subject, body, attachmentIds, addSignature, trackemail, addasnote);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a start at 2000 and a post at 3200 report 1200 ms. The timing hit goes out
        // before the status checks, so 401 and error replies are timed too.
        long loadTime = System.currentTimeMillis() - startTime;

        //GA - analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("CustomApplicationSendMail")
                .setLabel(null)
                .build());


        Log.d("TEAMGRAM", "TaskCustomApplicationFormSendMail - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed so the result handling and the listener call
            // still run.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {

            }
        }


        //httpCode == 401 ---> RE-LOGIN
        if (result.httpCode == 401) {
            // LoginActivity gets error401locked for a locked-out account and error401 otherwise;
            // the early return skips the listener.
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }

        //httpCode == 0 ---> no internet connection
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        //httpCode == 404 or httpCode == 500 ---> an error occured from server side
        else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        //any other httpCode --> success
        else {
            //get preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The success event is tagged with the domain that Config reads from the default
            // shared preferences.
            final Config config = new Config(preferences);

            //GA - analytics
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("CustomApplicationSendMail")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // When success is false, a non-empty server message is shown as sent. A message that
            // TextUtils.isEmpty treats as empty (null or "") falls back to the generic not-sent
            // text.
            if (result.salesSendMail.success) { //success
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailsent), Snackbar.LENGTH_LONG).show();
            } else if (!TextUtils.isEmpty(result.salesSendMail.message)) //message was risen from server
            {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), result.salesSendMail.message, Snackbar.LENGTH_LONG).show();
            } else { //something was wrong
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.sales_mailnotsent), Snackbar.LENGTH_LONG).show();
            }
        }

        // The listener receives whatever salesSendMail the result holds, including on 0, 404 and
        // 500 codes.
        Log.d("TEAMGRAM", "TaskCustomApplicationFormSendMail - calling Listener.onComplete");
        if (listener != null) {
            listener.onComplete(result.salesSendMail);
        }
    }
}
