/*
 * Sends a status update for one proposal in the background by calling cProposals.UpdateStatus with
 * the id, stage number, effective date and description, behind a blocking progress dialog.
 * onPreExecute shows the dialog with a saving message, doInBackground makes the call, and
 * onPostExecute dismisses the dialog, sends timing analytics, shows a saved or not-saved message
 * and passes result.proposalUpdateStatus to the listener. ctx must be an Activity since both UI
 * callbacks cast it. A 401 redirects to login and skips the listener.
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

import controllers.cProposals;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatus;

public class TaskProposalUpdateStatus extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    /**
     * Stage, effective date and description reach the controller unchanged; the task does no
     * checking or formatting of them.
     */
    private int iStage;
    private String effectiveDate;
    private String description;
    private long startTime;


    /**
     * Receives the update reply from the result; when the body was empty this is null, so the
     * listener can receive null.
     */
    public interface AsyncListenerProposalUpdateStatus {
        public void onComplete(ModelUpdateStatus data);
    }
    public AsyncListenerProposalUpdateStatus listener;

    public TaskProposalUpdateStatus(AsyncListenerProposalUpdateStatus l, Context ctx, int id, int iStage, String effectiveDate, String description) {
        setListener(l);
        this.ctx = ctx;
        this.id = id;
        this.iStage = iStage;
        this.effectiveDate = effectiveDate;
        this.description = description;
    }

    public void setListener(AsyncListenerProposalUpdateStatus l) {
        Log.d("TEAMGRAM", "TaskProposalUpdateStatus - setListener fired");
        listener = l;
    }

    @Override
    protected void onPreExecute() {

        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.proposal_saving));
        dialog.setIndeterminate(true);
        // Back presses cannot close the dialog; only the cancel button can.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A cancelled AsyncTask skips onPostExecute, so a cancelled update neither shows
                // the saved or not-saved message nor calls the listener; after the task ends the
                // button only closes the dialog.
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

        Log.d("TEAMGRAM", "TaskProposalUpdateStatus - doInBackground - calling controllers.cProposals.Update");
        // Set on the worker thread just before the call, so loadTime below covers the request and
        // the return to the UI thread.
        startTime = System.currentTimeMillis();
        ModelResult modelResult = cProposals.UpdateStatus(ctx, id, iStage, effectiveDate, description);
        return modelResult;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a call started at 5000 ms and handled at 5320 ms gives a loadTime of 320 ms.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Proposal")
                .setValue(loadTime)
                .setVariable("ProposalUpdateStatus")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskProposalUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        final Activity activity = (Activity) ctx;

        // Any failure in dismiss is swallowed so the result is still handled.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            }catch (Exception e){}
        }

        // An unauthorised reply opens the login screen, flagging a locked-out account separately,
        // and returns before the listener.
        if (result.httpCode == 401) {
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                loginActivity.putExtra("error401locked", true);
            else
                loginActivity.putExtra("error401", true);
            activity.startActivity(loginActivity);
            return;
        }

        // Codes 0, 404 and 500 show their message and skip analytics and the saved check, but the
        // listener still runs after them.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 404) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else{


            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(preferences);

            // The event is tagged with the domain saved in the default preferences.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ProposalUpdateStatus")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // An empty body leaves proposalUpdateStatus null, which counts as not saved; otherwise
            // Result alone decides between the saved and not-saved messages.
            if (result.proposalUpdateStatus != null && result.proposalUpdateStatus.Result) {

                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.proposal_saved), Snackbar.LENGTH_LONG).show();

            } else{

                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.proposal_notsaved), Snackbar.LENGTH_LONG).show();

            }
        }

        Log.d("TEAMGRAM", "TaskProposalUpdateStatus - calling Listener.onComplete");
        if (listener != null) {

            listener.onComplete(result.proposalUpdateStatus);

        }
    }

}
