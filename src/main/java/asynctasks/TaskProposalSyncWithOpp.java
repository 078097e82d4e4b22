/*
 * Runs cProposals.ProposalSyncWithOpp for the stored oppId in the background, shows a blocking
 * progress dialog meanwhile and passes the reply to a listener. onPreExecute builds the title-only
 * dialog, doInBackground makes the call, and onPostExecute dismisses the dialog, sends timing
 * analytics and branches on the HTTP code. ctx must be an Activity because both UI callbacks cast
 * it. A 401 redirects to login without calling the listener; other codes end with
 * result.proposalSyncWithOpp going to it.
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

import models.ModelProposalSyncWithOpp;
import models.ModelResult;

public class TaskProposalSyncWithOpp extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;
    private int oppId;
    private long startTime;


    /**
     * Receives the sync model from the result as it is, including after the no-response and
     * server-error messages.
     */
    public interface AsyncListenerProposalSyncWithOpp {
        public void onComplete(ModelProposalSyncWithOpp proposalSyncWithOpp);
    }
    public AsyncListenerProposalSyncWithOpp listener;

    public TaskProposalSyncWithOpp(AsyncListenerProposalSyncWithOpp l, Context ctx, int oppId) {
        setListener(l);
        this.ctx = ctx;
        this.oppId = oppId;
    }

    public void setListener(AsyncListenerProposalSyncWithOpp l) {
        Log.d("TEAMGRAM", "TaskProposalSyncWithOpp - setListener fired");
        listener = l;
    }

    @Override
    protected void onPreExecute() {

        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // The dialog ignores back presses, so the cancel button is its only way out.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling keeps onPostExecute from running, so the listener is not called for a
                // cancelled sync; after the task finishes the button just dismisses the dialog.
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

        Log.d("TEAMGRAM", "TaskProposalSyncWithOpp - doInBackground - calling controllers.cProposals.ProposalSyncWithOpp");
        // Timing starts on the worker thread, so loadTime in onPostExecute measures the server
        // call plus the hand-back to the UI thread.
        startTime = System.currentTimeMillis();
        ModelResult modelResult = cProposals.ProposalSyncWithOpp(ctx, oppId);
        return modelResult;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Proposal")
                .setValue(loadTime)
                .setVariable("ProposalSyncWithOpp")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskProposalSyncWithOpp - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        final Activity activity = (Activity) ctx;

        // Errors from dismiss are ignored so that the code checks below still run.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            }catch (Exception e){}
        }

        // A 401 opens the login screen, with a separate extra for a locked-out account, and stops
        // before the listener.
        if (result.httpCode == 401) {
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                loginActivity.putExtra("error401locked", true);
            else
                loginActivity.putExtra("error401", true);
            activity.startActivity(loginActivity);
            return;
        }

        // Codes 0, 404 and 500 show a message and skip analytics but still reach the listener.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 404) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else{


            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(preferences);

            // Any other code shows no message here; only the analytics event, tagged with the
            // domain from the default preferences, is sent before the listener runs.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ProposalSyncWithOpp")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());



        }

        Log.d("TEAMGRAM", "TaskProposalSyncWithOpp - calling Listener.onComplete");
        if (listener != null) {
            listener.onComplete(result.proposalSyncWithOpp);
        }
    }

}
