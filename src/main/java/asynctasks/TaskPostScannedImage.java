/*
 * Uploads the image at a file path, tagged with an entity type, through
 * controllers.cFile.SendScannedImage on a background thread, always behind a blocking progress
 * dialog. onPreExecute shows the dialog, and doInBackground records the start time and runs the
 * upload. onPostExecute sends timing, closes the dialog, maps the HTTP status to a snackbar or the
 * login screen, then passes result.sendScannedImage and the original path to the listener. There
 * is no silent mode, so ctx must always be an Activity.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import helpers.Config;

import models.ModelResult;
import models.ModelSendScannedImage;

public class TaskPostScannedImage extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    /**
     * Passed to the upload and echoed back to the listener, so the caller can tell which file a
     * result belongs to.
     */
    private String filePath;
    private String entityType;
    private ProgressDialog dialog;
    private long startTime;

    public TaskPostScannedImage(AsyncListenerPostScannedImage asyncListener, Context context, String image_path, String type) {
        setListener(asyncListener);
        ctx = context;
        filePath = image_path;
        entityType = type;
    }

    public void setListener(AsyncListenerPostScannedImage asyncListener) {
        Log.d("TEAMGRAM", "TaskPostScannedImage - setListener fired");
        this.listener = asyncListener;
    }

    public AsyncListenerPostScannedImage listener;

    public interface AsyncListenerPostScannedImage {
        void onComplete(ModelSendScannedImage modelSendScannedImage, String filePath);
    }

    @Override
    protected void onPreExecute() {
        // The cast happens first, so a context that is not an Activity fails before the dialog is
        // built.
        final Activity act = (Activity) ctx;
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.pref_sendingdeveloperlog));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling makes AsyncTask skip onPostExecute, so neither the timing hit nor the
                // listener call happens for a cancelled upload.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPostScannedImage - doInBackground - calling controllers.cFile.SendScannedImage:" + filePath);
        // The start time is taken on the worker thread just before the upload, so loadTime
        // measures the upload plus the hand-off back to the UI thread.
        startTime = System.currentTimeMillis();
        return controllers.cFile.SendScannedImage(ctx, filePath,entityType);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        // Timing is sent under category Logs with variable SendScannedImage for every status that
        // reaches here, failures included.
        mTracker.send(new HitBuilders.TimingBuilder().setCategory("Logs").setValue(loadTime).setVariable("SendScannedImage").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskPostScannedImage - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity act = (Activity) ctx;
        // Any error from dismissing is ignored so the result is still delivered.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
        // A 401 opens the login screen, flagging a locked account separately, and returns without
        // calling the listener.
        if (result.httpCode == 401) {
            Intent i = new Intent(act, LoginActivity.class);
            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);
            ctx.startActivity(i);
            return;
        } else {
            if (result.httpCode == 0) //there is no http response, check the logs
            {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            }else if (result.httpCode == 500) {
                // A 500 shows the same errorfromserver message as a 404.
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode >= 200 && result.httpCode < 300) {
                //if we get here we have a successful result
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                // Only a 2xx status counts as success for analytics.
                Config mConfig = new Config(sp);
                // Only the 2xx branch sends the SendScannedImage event, with the selected domain
                // as its action.
                Tracker mTracker2 = MyApplication.getGaTracker();
                mTracker2.send(new HitBuilders.EventBuilder().setCategory("SendScannedImage").setAction(mConfig.SelectedDomain()).setLabel("").build());
            }
        }
        Log.d("TEAMGRAM", "TaskPostScannedImage - calling Listener.onComplete");
        // Runs for every status except 401; for a status outside the handled set, such as 403, no
        // message is shown but the listener still runs.
        listener.onComplete(result.sendScannedImage, filePath);
    }
}
