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

import controllers.cNote;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.image.AuthImageDownloader;

import java.net.HttpURLConnection;

import models.ModelPostAttachments;
import models.ModelResult;

/**
 * Pressing the dialog's cancel button calls cancel(true); a cancelled AsyncTask skips
 * onPostExecute, so the listener is not called in that case.
 */
public class TaskPostAttachment extends AsyncTask<Void, Void, ModelResult> {
    public TaskPostAttachment.AsyncListenerPostAttachment listener;
    private Context ctx;
    private ProgressDialog dialog;
    private String filePath;
    /**
     * Left at 0 when the two-argument constructors are used, and passed unchanged, boxed to
     * Integer, to the listener.
     */
    private int customFieldId;
    /**
     * Defaults to 0 like customFieldId, unless the five-argument constructor sets it.
     */
    private int customFieldDataId;

    public TaskPostAttachment(TaskPostAttachment.AsyncListenerPostAttachment listener, Context ctx, String filePath) {
        setListener(listener);
        this.ctx = ctx;
        this.filePath = filePath;
    }
    public TaskPostAttachment(TaskPostAttachment.AsyncListenerPostAttachment listener, Context ctx, String filePath, int customFieldId) {
        setListener(listener);
        this.ctx = ctx;
        this.filePath = filePath;
        this.customFieldId = customFieldId;
    }
    public TaskPostAttachment(TaskPostAttachment.AsyncListenerPostAttachment listener, Context ctx, String filePath, int customFieldId, int customFieldDataId) {
        setListener(listener);
        this.ctx = ctx;
        this.filePath = filePath;
        this.customFieldId = customFieldId;
        this.customFieldDataId = customFieldDataId;
    }

    public void setListener(TaskPostAttachment.AsyncListenerPostAttachment listener) {
        Log.d("TEAMGRAM", "TaskPostAttachment - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Held final so the cancel button's click handler can read strings from the Activity.
        final Activity activity = (Activity) ctx;
        // Show a progress dialog when sending data.
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.note_savingattachment));
        dialog.setIndeterminate(true);
        // Back and outside taps cannot close the dialog; only the cancel button or onPostExecute
        // can.
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The status check keeps a click that arrives after completion from cancelling a
                // task that has already delivered its result.
                if (TaskPostAttachment.this.getStatus() != Status.FINISHED) {
                    TaskPostAttachment.this.cancel(true);
                    Snackbar.make(((Activity) TaskPostAttachment.this.ctx).findViewById(android.R.id.content),
                            activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        // Show a progress dialog when sending data.
        dialog.show();
    }
    private long prestartTime;

    @Override
    protected ModelResult doInBackground(Void... args) {
        Log.d("TEAMGRAM", "TaskPostAttachment - doInBackground - calling controllers.cNote.SaveAttachment:" + filePath);
        prestartTime = System.currentTimeMillis();

        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            // Remote file: download it to the cache first, then upload the local copy.
            String resultFileName = CommonFunctions.getName(filePath);

            Log.d("TEAMGRAM", "TaskPostAttachment doInBackground - uri starts with http. filename: " + resultFileName);

            // Downloads under the name taken from the URL.
            Boolean isDownloaded = CommonFunctions.Download(ctx, this.filePath, resultFileName);

            Log.d("TEAMGRAM", "TaskPostAttachment doInBackground - uri starts with http. filename: " + resultFileName + " - isDownloaded:" + isDownloaded);
            if (isDownloaded) {
                // Overwrites the filePath field, so the listener receives the local cache path
                // rather than the original URL.
                filePath = AuthImageDownloader.context.getExternalCacheDir() + "/" + "TeamGram" + "/" + resultFileName;

                return cNote.SaveAttachment(ctx, filePath);
            } else {
                // A failed download returns without contacting the server, built from 0 and false,
                // so it takes the code-0 no-response branch in onPostExecute.
                return new ModelResult(0, false);
            }
        } else {
            return cNote.SaveAttachment(ctx, filePath);
        }
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        final long duration = System.currentTimeMillis() - prestartTime;

        // Google Analytics.
        Tracker gaTracker = MyApplication.getGaTracker();
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder()
                .setCategory("Note")
                .setValue(duration)
                .setVariable("NotePostAttachment")
                .setLabel(null);
        gaTracker.send(builder.build());

        Log.d("TEAMGRAM", "TaskPostAttachment - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + duration);

        final Activity activity = (Activity) ctx;
        // Hide the progress dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                // Exceptions from dismiss are swallowed so that a closing window does not stop the
                // result from reaching the listener.
                try { dialog.dismiss(); dialog = null; } catch(Exception e) {}
            }
        }

        if (result.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Intent login = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) login.putExtra("error401locked", true);
            else login.putExtra("error401", true);
            activity.startActivity(login);
            // Only the 401 case returns early; the other error codes still fall through to the
            // listener call below.
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.noresponse),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content),
                    activity.getString(R.string.errorfromserver),
                    Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // Success is logged as an analytics event whose action is the currently selected
            // domain from preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(prefs);

            // Get tracker.
            Tracker t = MyApplication.getGaTracker();

            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("NotePostAttachment").setAction(config.SelectedDomain()).setLabel("").build());
        }

        // Return to Listeners
        Log.d("TEAMGRAM", "TaskPostAttachment - calling Listener.onComplete");
        // Runs for success and for the 0, 404 and 500 cases alike, so the listener must handle
        // whatever postAttachments holds after an error; listener must be non-null here.
        listener.onComplete(result.postAttachments, filePath, customFieldId, customFieldDataId);
    }

    // Interface to return callback
    public interface AsyncListenerPostAttachment {
        /**
         * filePath is the path actually uploaded, which is the cache path when the source was
         * remote.
         */
        void onComplete(ModelPostAttachments postAttachment, String filePath, Integer customFieldId, Integer customFieldDataId);
    }
}
