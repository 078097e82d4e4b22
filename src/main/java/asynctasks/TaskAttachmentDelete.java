/*
 * Deletes one attachment from a note while a modal progress dialog covers the screen. onPreExecute
 * shows the dialog with a Cancel button, and doInBackground asks
 * controllers.cNote.DeleteAttachment to remove the attachment. onPostExecute runs on the UI
 * thread: it dismisses the dialog, times the call and sends a 401 to the login screen. On any
 * other outcome it reports to the listener whether the attachment was deleted, handing back the
 * attachment object it was given so the caller knows which one the result is for.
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

import models.ModelAttachmentChips;
import models.ModelResult;

public class TaskAttachmentDelete extends AsyncTask<Void, Void, ModelResult> {   //  <Params, Progress, Result>
	public AsyncListenerDeleteAttachment listener;
	
	/**
	 * Must be an Activity. Both onPreExecute and onPostExecute cast it to find the content view
	 * for snackbars and to start the login screen.
	 */
	private Context ctx;
    private int noteId;
    private int attachmentId;
    /**
     * Never sent to the server; it is only returned through the listener.
     */
    private ModelAttachmentChips attachment;
	private long startTime;
	private ProgressDialog dialog;

    public void setListener(AsyncListenerDeleteAttachment listener) {
        Log.d("TEAMGRAM", "TaskAttachmentDelete - setListener fired");
        this.listener=listener;
    }

    public TaskAttachmentDelete(AsyncListenerDeleteAttachment listener, Context ctx, Integer noteId, Integer attachmentId, ModelAttachmentChips attachment){
        this.setListener(listener);
        this.ctx = ctx;
        this.noteId = noteId;
        this.attachmentId = attachmentId;
        this.attachment = attachment;
    }

    @Override
    protected void onPreExecute() {
        // The cast is done here so the click listener can reach an Activity, and it fails at once
        // if ctx is not one.
        final Activity activity = (Activity) ctx;
        dialog = new ProgressDialog(this.ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.noteattachmentdeleting));
        dialog.setIndeterminate(true);
        // Back presses and outside touches cannot close the dialog, so the Cancel button is the
        // only way to dismiss it before the task ends.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A task that has already finished is not cancelled. When cancel succeeds,
                // AsyncTask skips onPostExecute, so the listener is not called for a cancelled
                // delete.
                if (getStatus() != Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

	@Override
	protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskAttachmentDelete - doInBackground - calling controllers.cNote.DeleteAttachment");
		// Timing starts at the request, not when the dialog appeared.
		startTime = System.currentTimeMillis();
        return controllers.cNote.DeleteAttachment(ctx, noteId, attachmentId);
    }

	@Override
	protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        // The timing hit goes out before any status check, so failed and redirected deletes are
        // measured too.
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("Note")
                .setValue(loadTime)
                .setVariable("NoteDeleteAttachment")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskAttachmentDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        // hiding progressBar
        if (dialog != null && dialog.isShowing()) {
            // The dialog is closed before the outcome is handled, on every path including the 401
            // redirect.
            try{    // failures while dismissing are ignored
                dialog.dismiss();
                dialog = null;
            }catch (Exception e){

            }
        }

        // A 401 opens the login screen, flagged as a lockout or a plain unauthorized error, and
        // returns without calling the listener.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                intent.putExtra("error401locked", true);
            }else{
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }else if (result.httpCode == 0) {   // no response
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            // Codes 0, 404 and 500 show a message and report the delete as failed, handing back
            // the same attachment.
            listener.onComplete(false, attachment);
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false, attachment);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false, attachment);
        } else {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config conf = new Config(preferences);
            Tracker mt = MyApplication.getGaTracker();
            // This event is recorded only for replies that passed the status checks. It is
            // labelled with the note id and tagged with the domain selected in the stored Config.
            mt.send(new HitBuilders.EventBuilder()
                    .setCategory("NoteDeleteAttachment")
                    .setAction(conf.SelectedDomain())
                    .setLabel(String.valueOf(noteId))
                    .build());

            // Only the exact text "true" counts as deleted. Any other text shows the not-deleted
            // message and reports failure.
            if (result.resulttext.equals("true")){
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noteattachmentdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(true, attachment);
            }else{
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noteattachmentnotdeleted), Snackbar.LENGTH_LONG).show();
                listener.onComplete(false, attachment);
            }

        }
    }


	/**
	 * Called once per finished task, except after a 401 or a cancellation.
	 */
	public interface AsyncListenerDeleteAttachment {
        void onComplete(Boolean deletedornotdeleted, ModelAttachmentChips attachment);
    }
}
