/*
 * Deletes one proposal by id in the background and reports the outcome through Snackbars and a
 * boolean listener callback. The context is kept both directly, for the background call, and
 * through a weak reference, for onPostExecute, which stops silently if the context has been
 * collected. Error codes show a Snackbar and report false; a 401 opens the login screen instead.
 * On success the task sends an analytics event with the selected domain and proposal id, then
 * reports true or false from the server's Result flag.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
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
import helpers.Crashlytics;

import java.lang.ref.WeakReference;

import models.ModelResult;

public class TaskProposalDelete extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerDeleteProposal listener;
    /**
     * Read only in onPostExecute, so UI work is skipped once the context has been
     * garbage-collected.
     */
    private WeakReference<Context> weakContext;
    private Context ctx;
    private int id;
    private long startTime;

    public void setListener(AsyncListenerDeleteProposal listener) {
        Log.d("TEAMGRAM", "TaskProposalDelete - setListener fired");
        this.listener = listener;
    }

    public interface AsyncListenerDeleteProposal {
        /**
         * Receives false for no response, 500, 404 and a false server Result, and true only when
         * the server's Result is true; it is not called after a 401 or when the context is gone.
         */
        void onComplete(Boolean success);
    }

    public TaskProposalDelete(Context ctx, AsyncListenerDeleteProposal callbackfunction, int id) {
        this.setListener(callbackfunction);
        this.ctx = ctx;
        this.id = id;
        this.weakContext = new WeakReference<Context>(ctx);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskProposalDelete - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProposalDelete - doInBackground - calling controllers.cProposals.Delete");
        startTime = System.currentTimeMillis();
        // The controller gets the directly held context, not the weak one.
        return cProposals.Delete(this.ctx, this.id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // The timing hit is sent before the context check, so it is recorded even when nothing is
        // shown.
        long loadTime = System.currentTimeMillis() - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("ProposalDelete").setValue(loadTime).setVariable("ProposalDelete").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskProposalDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // the context is held weakly; stop if it is already gone
        Context strongAct = weakContext.get();
        // With no context left there is nothing to anchor a Snackbar or start an activity on, so
        // the task returns without calling the listener.
        if(strongAct == null){
            Crashlytics.log("E","TEAMGRAM", "TaskProposalDelete onPostExecute - context == null, do nothing, return");
            return;
        }

        // A 401 starts the login screen, flagged locked or plain, and leaves the listener
        // uncalled.
        if(result.httpCode == 401) {
            Intent errorIntent = new Intent(strongAct, LoginActivity.class);
            if(result.isLockedout == true) {
                errorIntent.putExtra("error401locked", true);
            } else {
                errorIntent.putExtra("error401", true);
            }
            strongAct.startActivity(errorIntent);
        } else if(result.httpCode == 0) {
            // All Snackbars here are anchored to the rl_listviewRow view, so the hosting
            // activity's layout must contain that id.
            Snackbar
                    .make(((Activity)strongAct).findViewById(R.id.rl_listviewRow), strongAct.getString(R.string.noresponse),Snackbar.LENGTH_LONG)
                    .show();
            this.listener.onComplete(false);
        } else if(result.httpCode == 500) {
            Snackbar
                    .make(((Activity)strongAct).findViewById(R.id.rl_listviewRow), strongAct.getString(R.string.errorfromserver),Snackbar.LENGTH_LONG)
                    .show();
            this.listener.onComplete(false);
        } else if(result.httpCode == 404) {
            Snackbar
                    .make(((Activity)strongAct).findViewById(R.id.rl_listviewRow),strongAct.getString(R.string.errorfromserver),Snackbar.LENGTH_LONG)
                    .show();
            this.listener.onComplete(false);
        } else {
            // Preferences are read only on success, to get the selected domain used as the event
            // action.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(strongAct);
            Config mConfig = new Config(preferences);

            // The event records which domain the delete happened in and which proposal id was
            // removed.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ProposalDelete")
                    .setAction(mConfig.SelectedDomain())
                    .setLabel(String.valueOf(this.id))
                    .build());

            Log.d("TEAMGRAM", "TaskProposalDelete - calling Listener.onComplete - result.proposalDelete.Result:" + result.proposalDelete.Result);
            // A 2xx-style response is not enough on its own; the server's Result flag decides
            // between the deleted and not-deleted message.
            if(result.proposalDelete.Result == true) {
                Log.d("TEAMGRAM", "TaskProposalDelete - calling Listener.onComplete - result.proposalDelete.Result:true - listener.onComplete(true)");
                Snackbar
                        .make(((Activity)strongAct).findViewById(R.id.rl_listviewRow), strongAct.getString(R.string.proposal_deleted),Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(true);
            } else {
                Log.d("TEAMGRAM", "TaskProposalDelete - calling Listener.onComplete - result.proposalDelete.Result:false - listener.onComplete(false)");
                Snackbar
                        .make(((Activity)strongAct).findViewById(R.id.rl_listviewRow), strongAct.getString(R.string.proposal_notdeleted),Snackbar.LENGTH_LONG)
                        .show();
                listener.onComplete(false);
            }
        }
    }
}
