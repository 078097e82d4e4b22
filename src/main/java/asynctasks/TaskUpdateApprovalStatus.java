/*
 * Sends an approval-status change for one record, with a description and a list of ids, through
 * cCommon.UpdateApprovalStatus on a background thread while a blocking progress dialog is shown.
 * onPostExecute closes the dialog and sends a timing hit, then maps the HTTP code: 401 opens
 * LoginActivity and returns, 0, 404 and 500 show a snackbar, and any other code logs an analytics
 * event and checks the reply's success flag. Except after 401 or a cancel, the listener, if set,
 * then receives the approval model from the reply.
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

import controllers.cCommon;

import helpers.Config;

import models.ModelApproveStatus;
import models.ModelResult;

public class TaskUpdateApprovalStatus extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerUpdateApprovalStatus listener;
    /**
     * Must be an Activity, because onPreExecute and onPostExecute both cast it to one.
     */
    private Context ctx;
    private int id, iStatus;
    private String approve_description, ccComaSeparatedIds;
    private long startTime;
    private ProgressDialog dialog;

    public TaskUpdateApprovalStatus(AsyncListenerUpdateApprovalStatus listener, Context ctx, int id, int iStatus, String approve_description, String ccComaSeparatedIds) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
        this.iStatus = iStatus;
        this.approve_description = approve_description;
        this.ccComaSeparatedIds = ccComaSeparatedIds;
    }

    public void setListener(AsyncListenerUpdateApprovalStatus listener)
    {
        Log.d("TEAMGRAM", "TaskUpdateApprovalStatus - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.customapp_saving));
        dialog.setIndeterminate(true);
        // Back presses and taps outside do not close the dialog, so the negative button is the
        // only way to leave it before the reply arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels only while the task has not finished, but the dialog is dismissed either
                // way. After cancel(true) AsyncTask runs onCancelled instead of onPostExecute, so
                // a cancelled update never reaches the listener.
                if (getStatus() != AsyncTask.Status.FINISHED)
                {
                    cancel(true);
                    Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskUpdateApprovalStatus - doInBackground - calling controllers.cCustomApplications.Update");

        // Read in onPostExecute, so the timing covers the controller call and the hand-off back to
        // the UI thread.
        startTime = System.currentTimeMillis();
        return cCommon.UpdateApprovalStatus(this.ctx, this.id, this.iStatus, this.approve_description, this.ccComaSeparatedIds);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long durationStartToFinish = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("CustomApplication").setValue(durationStartToFinish).setVariable("UpdateApprovalStatus").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskUpdateApprovalStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + durationStartToFinish);

        Activity activity = (Activity)this.ctx;

        // Done before the HTTP checks so that the early return on 401 does not leave the dialog
        // open; any exception from dismiss is swallowed so the reply handling still runs.
        if (dialog != null && dialog.isShowing() ) {
            try{
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {

            }
        }

        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if(result.isLockedout){
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        } else if(result.httpCode == 0) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 404) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);

            // Sent for every reply that reaches this branch, even one whose Success flag is false,
            // with the domain read from the saved configuration as the action and an empty label.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("UpdateApprovalStatus").setAction(config.SelectedDomain()).setLabel("").build());

            // This reads updateApprovalStatus only on the success branch; an empty body leaves it
            // null, which is shown as a server error too.
            if (result.updateApprovalStatus == null || result.updateApprovalStatus.Success == false) {
                Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            }
        }

        Log.d("TEAMGRAM", "TaskUpdateApprovalStatus - calling Listener.onComplete");
        // Also reached after the snackbar branches, where updateApprovalStatus may be missing, so
        // the listener has to accept null.
        if(listener != null){
            listener.onComplete(result.updateApprovalStatus);
        }
    }

    public static interface AsyncListenerUpdateApprovalStatus
    {
        public void onComplete(ModelApproveStatus model);
    }
}
