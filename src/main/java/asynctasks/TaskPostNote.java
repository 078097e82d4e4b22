/*
 * Saves a note on a background thread and reports the outcome to a listener on the UI thread. The
 * constructor captures every note field and the listener. onPreExecute may show a blocking
 * progress dialog, and doInBackground passes the fields unchanged to controllers.cNote.Save.
 * onPostExecute records timing, closes the dialog, reacts to the HTTP status and finally hands
 * result.postNoteResult to the listener. The silentRun flag only suppresses UI (the dialog,
 * snackbars and the login screen); analytics and the listener call happen in both modes, and a 401
 * ends handling before the listener.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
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

import java.util.ArrayList;
import java.util.List;

import models.ModelAttachmentChips;
import models.ModelPostNoteResult;
import models.ModelRelationChips;
import models.ModelResult;
import models.ModelSecurityRights;

public class TaskPostNote extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private int id;
    private String body;
    private List<ModelRelationChips> relationChips;
    private List<ModelAttachmentChips> attachmentChips;
    private Location lastLocation;
    private ModelSecurityRights modelSecurityRightsEditors;
    private ModelSecurityRights modelSecurityRightsReaders;
    private Boolean canEditSharingRights;
    /**
     * Boxed Boolean that is unboxed in onPreExecute and onPostExecute, so it must not be null.
     */
    private Boolean silentRun;
    private ProgressDialog dialog;
    private int noteType;
    private boolean hideFromNewsfeed;
    private String nDate;
    /**
     * Set when the background work begins, so the reported time covers the save call and the
     * hand-off back to the UI thread, not the dialog setup.
     */
    private long startTime;

    /**
     * Stores the arguments without validating them; the lists are kept by reference, so cNote.Save
     * sees any change the caller makes to them before the background step runs.
     */
    public TaskPostNote(AsyncListenerPostNote asyncListener, Context context, Boolean runSilent, int idint, String content, ArrayList<ModelRelationChips> modelRelationChips, ArrayList<ModelAttachmentChips> modelAttachmentChips, Location location, ModelSecurityRights editors, ModelSecurityRights readers, Boolean canEditSharing, int notetype, boolean hideFromNewsfeedSwitch, String noteDate) {
        setListener(asyncListener);
        ctx = context;
        id = idint;
        body = content;
        relationChips = modelRelationChips;
        attachmentChips = modelAttachmentChips;
        lastLocation = location;
        modelSecurityRightsEditors = editors;
        modelSecurityRightsReaders = readers;
        canEditSharingRights = canEditSharing;
        silentRun = runSilent;
        noteType = notetype;
        hideFromNewsfeed = hideFromNewsfeedSwitch;
        nDate = noteDate;
    }

    public void setListener(AsyncListenerPostNote asyncListener) {
        Log.d("TEAMGRAM", "TaskPostNote - setListener fired");
        this.listener = asyncListener;
    }

    /**
     * Must be set by the time the task finishes, because onPostExecute calls it without a null
     * check for every status except 401.
     */
    public AsyncListenerPostNote listener;

    public interface AsyncListenerPostNote {
        void onComplete(ModelPostNoteResult postNoteResult);
    }

    @Override
    protected void onPreExecute() {
        // In silent mode no dialog is created, so dialog stays null and the dismissal in
        // onPostExecute is skipped.
        if (!silentRun) {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
            dialog.setMessage(ctx.getString(R.string.pn_savingnote));
            dialog.setIndeterminate(true);
            // Back presses and outside touches cannot close the dialog; the negative button is the
            // only way to end it early.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a task that is still pending or running is cancelled; cancel(true) may
                    // interrupt the worker thread, and AsyncTask then calls onCancelled instead of
                    // onPostExecute, so the listener is not notified for a cancelled save.
                    if (getStatus() != Status.FINISHED) {
                        cancel(true);
                        // Requires ctx to be an Activity, since the snackbar is anchored to its
                        // content view.
                        Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskPostNote - doInBackground - calling controllers.cNote.Save");
        startTime = System.currentTimeMillis();
        return controllers.cNote.Save(ctx, id, body, relationChips, attachmentChips, lastLocation, modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, noteType, hideFromNewsfeed, nDate);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds: a start of 1000 and an end of 3500 gives a loadTime of 2500, sent
        // as the timing value under category Note.
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.TimingBuilder().setCategory("Note").setValue(loadTime).setVariable("NotePost").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskPostNote - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        if (!silentRun) {
            // The dialog exists only in non-silent runs; any exception from dismiss is swallowed
            // so status handling and the listener call still run.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }
        // On an authentication failure in non-silent mode, the login screen opens with an extra
        // saying whether the account is locked; the method returns in both modes, skipping the
        // listener.
        if (result.httpCode == 401) {
            if (!silentRun) {
                Intent i = new Intent(ctx, LoginActivity.class);
                if (result.isLockedout)
                    i.putExtra("error401locked", true);
                else
                    i.putExtra("error401", true);
                ctx.startActivity(i);
            }
            return;
        } else {
            if (result.httpCode == 0) { //there is no http response, check the logs
                if (!silentRun) {
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
                }
            } else if (result.httpCode == 404) {
                if (!silentRun) {
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                }
            }
            else if (result.httpCode == 500) {
                // A 500 shows the R.string.isleminiziptaledildi message, the same one the cancel
                // button uses.
                if (!silentRun) {
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), ctx.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
            } else if (result.httpCode >= 200 && result.httpCode < 300) {
                //if we get here we have a successful result
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
                // A 2xx status code is treated as success, and the success event is tagged with
                // the selected domain.
                Config mConfig = new Config(sp);
                // Success also sends a NoteWrite event. Status codes such as 403 match no branch,
                // show nothing and fall through to the listener.
                Tracker mTracker2 = MyApplication.getGaTracker();
                mTracker2.send(new HitBuilders.EventBuilder().setCategory("NoteWrite").setAction(mConfig.SelectedDomain()).setLabel("").build());
            }
        }
        Log.d("TEAMGRAM", "TaskPostNote - calling Listener.onComplete");
        // Reached for every status except 401, so the listener must cope with a failed save; what
        // postNoteResult holds then depends on cNote.Save.
        listener.onComplete(result.postNoteResult);
    }
}
