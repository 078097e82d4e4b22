/*
 * Archives the custom application with the given id through cCustomApplications.Archive off the UI
 * thread while a modal progress dialog is shown, then passes the response model to an
 * AsyncListenerCustomAppArchive. The codes 0, 404 and 500 only show a snackbar. Any other non-401
 * code counts as success and also sends an analytics event tagged with the selected domain. The
 * listener gets only result.customAppArchive, with no success flag, so it must judge the outcome
 * from that model. A 401 opens the login screen and skips the listener. The context must be an
 * Activity.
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

import controllers.cCustomApplications;

import helpers.Config;

import models.ModelCustomApplicationArchive;
import models.ModelResult;

public class TaskCustomAppArchive extends AsyncTask<Void, Void, ModelResult> {

    private long startTime;
    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerCustomAppArchive listener;
    private int id;

    /**
     * Stores the listener, the context and the id. The archive call is made only once execute runs
     * doInBackground.
     */
    public TaskCustomAppArchive(AsyncListenerCustomAppArchive listener, Context ctx, int id) {
        setListener(listener);
        this.ctx = ctx;
        this.id = id;
    }

    public void setListener(AsyncListenerCustomAppArchive listener) {
        Log.d("TEAMGRAM", "TaskCustomAppArchive - setListener fired");

        this.listener = listener;
    }

    protected void onPreExecute() {
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // With cancelling disabled, the negative button is the only way to close the dialog early.
        dialog.setCancelable(false);
        DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels only a task that has not finished. cancel(true) interrupts the worker,
                // and onPostExecute will then not run, so the listener receives nothing.
                if(getStatus() != Status.FINISHED){
                    cancel(true);

                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        };
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), cancelButtonClickListener);
        dialog.show();
    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskCustomAppArchive - doInBackground - calling controllers.cCustomApplications.Archive");

        // Timing starts here on the worker thread, so the load time measures just the archive
        // call.
        startTime = System.currentTimeMillis();
        return cCustomApplications.Archive(ctx, id);
    }

    protected void onPostExecute(final ModelResult result) {
        //GOOGLE ANALYTICS LOAD TIME REPORTING
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("CustomApplication").setValue(loadTime).setVariable("CustomApplicationArchive").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskCustomAppArchive - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // The dialog may already have been closed by its cancel button, so dismissal is guarded
        // and any exception is ignored.
        if (dialog != null) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) { }
            }
        }

        // 401: the user has to log in again
        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // isLockedout decides whether the login screen receives the locked-account extra or
            // the plain 401 extra.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            // This is the only branch that returns early, so the listener is skipped only on 401.
            return;
        } else if (result.httpCode == 0) {
            // no connection
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            // 404 Not Found
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 500) {
            // 500 Internal server error
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else {
            //success - analytics
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The domain is read when the response arrives, so the event records whichever domain
            // is selected at that moment.
            Config config = new Config(prefs);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CustomApplicationArchive").setAction(config.SelectedDomain()).setLabel("").build());
        }

        Log.d("TEAMGRAM", "TaskCustomAppArchive - calling Listener.onComplete");

        // Reached after the 0, 404, 500 and success branches alike. A null listener is skipped.
        if (listener != null)
            listener.onComplete(result.customAppArchive);
    }

    /**
     * The single callback for both outcomes: the receiver gets the archive model from the response
     * and must judge success from it.
     */
    public interface AsyncListenerCustomAppArchive {
        public void onComplete(ModelCustomApplicationArchive result);
    }
}
