/*
 * Fetches the sync data for one oppId on a background thread while a blocking progress dialog is
 * shown, then hands result.proposalGetSyncDataOpp to the listener on the UI thread. The flow
 * matches the proposal edit task: timing and event hits go to the analytics tracker, a 401
 * redirects to login, and status 0, 404 or 500 shows a snackbar. The context must be an Activity,
 * because both UI-thread callbacks cast it.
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

import models.ModelProposalGetSyncDataOpp;
import models.ModelResult;

public class TaskProposalGetSyncDataOpp extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Receives the payload after any completed request other than a 401, including failed ones.
     */
    public interface AsyncListenerGetSyncDataOpp {
        void onComplete(ModelProposalGetSyncDataOpp result);
    }
    public AsyncListenerGetSyncDataOpp listener;

    private Context ctx;

    /**
     * The only request input; it is passed unchanged to cProposals.ProposalGetSyncDataOpp.
     */
    private int oppId;

    private ProgressDialog dialog;
    private long startTime;

    public void setListener(AsyncListenerGetSyncDataOpp listener) {
        Log.d("TEAMGRAM","TaskProposalGetSyncDataOpp - setListener fired");
        this.listener = listener;
    }

    public TaskProposalGetSyncDataOpp(AsyncListenerGetSyncDataOpp asyncListener, Context context, int oppId) {
        this.setListener(asyncListener);
        this.ctx = context;
        this.oppId = oppId;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // This dialog has a title but no message, and it is not cancelable, so only the Cancel
        // button below can close it early.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling a running task makes AsyncTask call onCancelled instead of
                // onPostExecute, so neither the listener nor the analytics hits fire.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProposalGetSyncDataOpp - doInBackground - calling controllers.cProposals.ProposalGetSyncDataOpp");
        // Set on the background thread just before the call, so the measured time excludes dialog
        // setup.
        startTime = System.currentTimeMillis();
        ModelResult result = cProposals.ProposalGetSyncDataOpp(ctx, this.oppId);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Proposal").setValue(timeElapsed).setVariable("ProposalGetSyncDataOpp").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskProposalGetSyncDataOpp - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + timeElapsed);

        Activity activity = ((Activity) ctx);

        // Dismiss failures are swallowed so that a detached dialog window cannot stop the status
        // handling and the listener call.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception exc) {
            }
        }

        // A 401 opens LoginActivity with either the locked-out flag or the plain unauthorized flag
        // and returns before the listener is reached.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                i.putExtra("error401locked", true);
            }
            else{
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        }
        // Status 0 means no response arrived; 404 and 500 share the server-error message. In all
        // three cases the listener is still called.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
        }
        else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else {
            // Only statuses outside 401, 0, 404 and 500 log the event, which is tagged with the
            // domain read from the default shared preferences.
            SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config cfg = new Config(_sp);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ProposalGetSyncDataOpp").setAction(cfg.SelectedDomain()).setLabel("").build());
        }

        Log.d("TEAMGRAM","TaskProposalGetSyncDataOpp - calling Listener.onComplete");
        // The null check lets this task be built with no listener, in which case the result is
        // dropped after the messages are shown.
        if(listener != null)
            listener.onComplete(result.proposalGetSyncDataOpp);
    }
}
