/*
 * Requests one page of the proposal pipe on a background thread, filtered by whoId, orgboxId,
 * stageId, customStageId, getall and tagId, while a blocking progress dialog is shown.
 * onPostExecute dismisses the dialog, sends a timing hit, redirects to login on a 401, and shows a
 * snackbar for status 0, 404 or 500. For every status except 401, it then passes the requested
 * page number, a completion flag and result.proposalPipes to the listener.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cProposals;

import models.ModelProposalPipe;
import models.ModelResult;

public class TaskProposalPipesGet extends AsyncTask<Void, Void, ModelResult> {

    public interface AsyncListenerProposalsPipe {
        /**
         * page echoes the page that was requested, so the caller can tell which request a reply
         * belongs to; every call from this task passes complete as true.
         */
        void onComplete(int page, Boolean complete, ModelProposalPipe proposals);
    }
    public AsyncListenerProposalsPipe listener;

    private Activity activity;

    /**
     * page and pageSize go unchanged to cProposals.Pipe, and page is also handed back to the
     * listener.
     */
    private int page;
    private int pageSize;
    private int whoId;
    private int orgboxId;
    private int stageId;
    private Integer customStageId;
    private int tagId;
    private boolean getall;
    private Boolean clearAdapterToCompleteRefresh;

    private ProgressDialog dialog;
    private long startTime;

    public void setListener(AsyncListenerProposalsPipe listener) {
        Log.d("TEAMGRAM","TaskProposalPipesGet - setListener fired");
        this.listener = listener;
    }

    /**
     * page and pageSize are boxed Integers unboxed into int fields, so a null for either throws
     * NullPointerException in this constructor; customStageId stays boxed and is forwarded as is.
     */
    public TaskProposalPipesGet(AsyncListenerProposalsPipe asyncListener, Activity activity, Integer page, Integer pageSize
            , Boolean clearAdapterToCompleteRefresh, int whoId, int orgboxId, int stageId, Integer customStageId
            , boolean getall, int tagId) {
        this.setListener(asyncListener);
        this.activity = activity;
        this.page = page;
        this.pageSize= pageSize;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.whoId = whoId;
        this.stageId = stageId;
        this.customStageId = customStageId;
        this.getall = getall;
        this.orgboxId = orgboxId;
        this.tagId = tagId;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // The dialog has no title or message, only a Cancel button, and outside taps or back
        // presses cannot close it.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling a running task makes AsyncTask call onCancelled instead of
                // onPostExecute, so the listener gets no page for that request.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProposalPipesGet - doInBackground - calling controllers.cProposals.Pipe");
        // Set on the background thread just before the controller call, so the timing excludes
        // dialog setup.
        startTime = System.currentTimeMillis();
        ModelResult result = cProposals.Pipe(activity, this.page, this.pageSize, this.whoId, this.orgboxId, this.stageId, this.customStageId, this.getall, this.tagId);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long endTime = System.currentTimeMillis();
        long timeElapsed = endTime - startTime;

        // Timing is recorded under category "Proposals", not "Proposal" as in the other proposal
        // tasks.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Proposals").setValue(timeElapsed).setVariable("ProposalPipe").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskProposalPipesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + timeElapsed);

        // Dismiss failures are swallowed so that a dialog whose window is already gone cannot stop
        // the listener call below.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception exc) {
            }
        }

        // No branch below changes this value, so the listener always receives true.
        Boolean complete = true;
        Integer totalCount = 0;

        // A 401 opens LoginActivity with either the locked-out flag or the plain unauthorized flag
        // and returns, so the listener is not called.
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
        // Status 0 shows the no-response message, and 404 or 500 the server-error message. There
        // is no success branch or analytics event here, so every other status goes straight to the
        // listener.
        if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
        }
        else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }
        else if(result.httpCode == 500){
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
        }

        Log.d("TEAMGRAM","TaskProposalPipesGet - calling Listener.onComplete");
        // Runs after status 0, 404 and 500 as well, so the listener receives whatever
        // proposalPipes the controller left for that outcome.
        listener.onComplete(this.page, complete, result.proposalPipes);
    }
}
