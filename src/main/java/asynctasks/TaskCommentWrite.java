/*
 * Saves a new comment on a note through cComment.Save on a background thread while a modal
 * progress dialog is shown, then reports the outcome with a Snackbar. The context must be an
 * Activity, since both UI callbacks cast it. onPostExecute closes the dialog and branches on the
 * HTTP status. For every status except 401 it ends with one listener call that takes no arguments,
 * so the caller learns that the attempt finished but not whether it worked. A 401 opens the login
 * screen and returns early.
 */
package asynctasks;

import android.app.Activity;
import android.app.Dialog;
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

import controllers.cComment;

import fragments.fNewsFeed;

import helpers.Config;

import models.ModelResult;

public class TaskCommentWrite extends AsyncTask<Void, Void, ModelResult> {

    public AsyncListenerWriteComment listener;
    public AsyncListenerCommentDialog listenerDialogView;
    private Context ctx;
    private String comment;
    private int noteId;
    private ProgressDialog dialog = null;
    private fNewsFeed.ArrayAdapterExtension adapter;
    /**
     * Passed through unchanged as the last argument of cComment.Save.
     */
    private String aid;
    private long startTime;

    public TaskCommentWrite(AsyncListenerWriteComment context, AsyncListenerCommentDialog dialogContext, Context ctxx, Integer noteIdx, String commentx, String aidx, fNewsFeed.ArrayAdapterExtension adapterx) {
        setListener(context, dialogContext);
        ctx = ctxx;
        noteId = noteIdx;
        comment = commentx;
        adapter = adapterx;
        aid = aidx;
    }

    public void setListener(AsyncListenerWriteComment listener, AsyncListenerCommentDialog listenerDialogView) {
        Log.d("TEAMGRAM", "TaskNoteWriteComment - setListener fired");
        this.listener = listener;
        this.listenerDialogView = listenerDialogView;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.nw_savingcomment));
        dialog.setIndeterminate(true);
        // The back key and outside touches do not close the dialog; only the cancel button aborts.
        dialog.setCancelable(false);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //task bittiğinde göstermeye gerek yok.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    // After cancel, AsyncTask calls onCancelled rather than onPostExecute, so
                    // neither the result Snackbar nor listener.onComplete runs for a cancelled
                    // save.
                    TaskCommentWrite.this.cancel(true);
                    final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                // Closed here because onPostExecute will not run to close it after a cancel.
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskNoteWriteComment - doInBackground - calling controllers.Comment.Save");
        // Start of the interval sent as the CommentWrite timing hit.
        startTime = System.currentTimeMillis();
        return cComment.Save(ctx, noteId, comment, aid);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Comment").setValue(loadTime).setVariable("CommentWrite").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskNoteWriteComment - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        Snackbar snackbar;

        //dialog show ise kapa
        if (dialog != null && dialog.isShowing()) {
            // Exceptions from dismiss, for example when the activity window is already gone, are
            // ignored so the status handling still runs.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }

        if (result.httpCode == 401) {
            //401 yetkisiz erişim.
            Intent loginIntent = new Intent(ctx, LoginActivity.class);

            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }

            activity.startActivity(loginIntent);
            // Returns here, so the listener is not called when the request needs a new login.
            return;
        } else if (result.httpCode == 0) {
            //server response yanıtı gelmedi.
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 404) {
            //404 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 500) {
            //500 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode >= 200 && result.httpCode < 300) {
            // Every 2xx code is treated as saved, and the response body is
            // not checked.
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.nw_commentsaved), Snackbar.LENGTH_SHORT);
            snackbar.show();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            // This usage event is sent only for 2xx responses. Its label is the note id, not a
            // comment id.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CommentWrite").setAction(config.SelectedDomain()).setLabel(String.valueOf(noteId)).build());
        } else {
            //diğer hata kodlarını da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

        Log.d("TEAMGRAM", "TaskNoteWriteComment - calling Listener.onComplete");
        // Reached for every status except 401, so the caller cannot tell success from failure. For
        // example, a 500 shows the server-error Snackbar and still calls this.
        listener.onComplete();
    }

    /**
     * Carries no result; the outcome is shown to the user only through the Snackbars in
     * onPostExecute.
     */
    public interface AsyncListenerWriteComment {
        void onComplete();
    }

    public interface AsyncListenerCommentDialog {
        void onComplete(Dialog dialog);
    }
}
