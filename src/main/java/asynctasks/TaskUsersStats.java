/*
 * Fetches statistics for one individual over a date range through cOwnIndividual.Stats on a
 * background thread, behind a blocking progress dialog with a cancel button. onPostExecute closes
 * the dialog, sends a timing hit and maps the HTTP code: 401 opens LoginActivity and returns, 0,
 * 404 and 500 show a snackbar, and any other code hands result.userstats to the listener. Unlike
 * the approval task, the listener is called only on that last branch, so a failed or cancelled
 * load gives it no callback.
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

import controllers.cOwnIndividual;

import models.ModelResult;
import models.ModelUserStats;

public class TaskUsersStats extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerUserStats listener;
    /**
     * Used as the dialog's Context, the controller's Context and the host for snackbars and
     * LoginActivity.
     */
    private Activity activity;
    private long startTime;
    private ProgressDialog dialog;

    /**
     * Passed to the controller together with the two date strings as given; no parsing or range
     * check happens here.
     */
    private int ownIndividualId;
    private String reportDateStart;
    private String reportDateEnd;

    public TaskUsersStats(Activity activity, AsyncListenerUserStats listener, int ownIndividualId, String reportDateStart, String reportDateEnd) {
        setListener(listener);
        this.activity = activity;
        this.ownIndividualId = ownIndividualId;
        this.reportDateStart = reportDateStart;
        this.reportDateEnd = reportDateEnd;
    }

    public void setListener(AsyncListenerUserStats listener)
    {
        Log.d("TEAMGRAM", "TaskUsersStats - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // No title or message is set, so the dialog shows only its indeterminate spinner and the
        // cancel button.
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Back presses and taps outside do not close the dialog; only the negative button does
        // before the reply arrives.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels only while the task has not finished; after cancel(true) AsyncTask runs
                // onCancelled instead of onPostExecute, so the listener gets nothing.
                if (getStatus() != AsyncTask.Status.FINISHED)
                {
                    cancel(true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskUsersListGet - doInBackground - calling controllers.cOwnIndividual.Stats");
        // Read back in onPostExecute, so the timing covers the controller call and the return to
        // the UI thread.
        startTime = System.currentTimeMillis();
        return cOwnIndividual.Stats(activity, this.ownIndividualId, this.reportDateStart, this.reportDateEnd);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long durationStartToFinish = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("OwnIndividual").setValue(durationStartToFinish).setVariable("OwnIndividualStats").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskUsersListGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + durationStartToFinish);

        // Dismissed before the HTTP checks so that the early return on 401 does not leave the
        // dialog open; any exception from dismiss is swallowed so the reply is still handled.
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
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            if(listener != null){
                // userstats is passed on without a null check, so the listener has to accept
                // whatever the controller put there.
                listener.onComplete(result.userstats);
            }
        }
    }

    public static interface AsyncListenerUserStats
    {
        public void onComplete(ModelUserStats userStats);
    }
}
