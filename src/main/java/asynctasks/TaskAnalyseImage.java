/*
 * Sends an image file to the server for analysis in the background while a blocking progress
 * dialog is shown, then returns the analysis and the caller's entity type to a listener.
 * onPreExecute builds the dialog with a cancel button, doInBackground calls cCommon.AnalyseImage
 * with the file path, and onPostExecute dismisses the dialog and branches on the HTTP code. Both
 * UI callbacks cast the context to Activity, so the context must be an Activity.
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

import models.ModelAnalyseImage;
import models.ModelResult;

public class TaskAnalyseImage extends AsyncTask<Void, Void, ModelResult> {

    private ProgressDialog dialog;
    private long startTime;
    private Context ctx;
    public AsyncListenerAnalyseImage listener;
    private String filepath;
    /**
     * Never sent to the server; it is only passed back unchanged, so the listener knows which
     * entity the image belongs to.
     */
    private String entityType;

    public TaskAnalyseImage(Context _ctx, AsyncListenerAnalyseImage listener, String _filepath, String _entityType){
        this.setListener(listener);
        this.ctx = _ctx;
        this.filepath = _filepath;
        this.entityType = _entityType;
    }

    public void setListener(AsyncListenerAnalyseImage listener){
        Log.d("TEAMGRAM", "TaskAnalyseImage - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Captured as final so the cancel button's click handler can use it.
        final Activity activity = (Activity)ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle((CharSequence) ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // Back and outside touches cannot dismiss the dialog; only the cancel button or
        // onPostExecute closes it.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling a running task makes AsyncTask call onCancelled instead of
                    // onPostExecute, so the listener is not called and the snackbar is the only
                    // feedback.
                    if(getStatus() != Status.FINISHED){
                        cancel(true);
                        Snackbar snackbar = Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                    dialog.dismiss();
                }
            });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... unused) {
        // Call our class to fetch data from the API.
        Log.d("TEAMGRAM", "TaskAnalyseImage - doInBackground - calling controllers.cCommon.AnalyseImage");
        // Paired with the read in onPostExecute to time the upload and analysis.
        startTime = System.currentTimeMillis();
        ModelResult res = cCommon.AnalyseImage(this.ctx, this.filepath);
        return res;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Common").setValue(loadTime).setVariable("AnalyseImage").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskAnalyseImage - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity)this.ctx;
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss is swallowed so the result handling below still runs.
            try { dialog.dismiss();dialog = null;} catch (Exception ignore) { }
        }

        // A 401 opens the login screen and returns without calling the listener.
        if(result.httpCode == 401){
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            }
            else{
                loginIntent.putExtra("error401", true);
            }
            activity.startActivity(loginIntent);
            return;
        }
        else if(result.httpCode == 0){
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();
            // Failures still call the listener, with a null analysis and the entity type.
            listener.onComplete(null, this.entityType);
        }
        else if (result.httpCode == 404) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();
            listener.onComplete(null, this.entityType);
        }
        else if (result.httpCode == 500) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();
            listener.onComplete(null, this.entityType);
        }
        else {

            // The listener runs before the success analytics event is sent.
            listener.onComplete(result.analyseImage, this.entityType);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config conf = new Config(sharedPref);
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("AnalyseImage").setAction(conf.SelectedDomain()).setLabel("").build());
        }
    }

    public interface AsyncListenerAnalyseImage {
        void onComplete(ModelAnalyseImage analyseImage, String entityType);
    }
}
