/*
 * Deletes a comment on a background thread through cComment.Delete while a modal progress dialog
 * covers the screen, then reports the result with a Snackbar and a listener call. The context must
 * be an Activity, because both onPreExecute and onPostExecute cast it and use its content view for
 * Snackbars. onPreExecute builds the dialog, and doInBackground records the start time and makes
 * the call. onPostExecute closes the dialog before branching on the HTTP status. The listener is
 * called only when the server answered with a status other than 0, 401, 404 or 500.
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

import controllers.cComment;

import helpers.Config;

import models.ModelResult;

public class TaskCommentDelete extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerDeleteComment listener;
    private Context ctx;
    private int commentId;
    /**
     * Created in onPreExecute and set back to null once it is dismissed in onPostExecute.
     */
    private ProgressDialog dialog = null;
    private long startTime;

    public TaskCommentDelete(AsyncListenerDeleteComment listener, Context ctxx, Integer commentIdx) {
        setListener(listener);
        ctx = ctxx;
        commentId = commentIdx;
    }

    public void setListener(AsyncListenerDeleteComment listener) {
        Log.d("TEAMGRAM", "TaskCommentDelete - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        final Activity activity = (Activity) ctx;

        //beklemeyin uyarısı verilecek.
        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.nw_commentdeleting));
        dialog.setIndeterminate(true);
        // The back key and outside touches do not close the dialog, so the negative button is the
        // only way to abort.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //task bittiğinde göstermeye gerek yok.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no
                    // result Snackbar or listener call follows a cancelled delete.
                    TaskCommentDelete.this.cancel(true);
                    final Snackbar snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                // Dismissed here because onPostExecute, which normally closes the dialog, does not
                // run after a cancel.
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {
        Log.d("TEAMGRAM", "TaskCommentDelete - doInBackground - calling controllers.cComment.Delete");
        // Start of the interval that onPostExecute sends as the CommentDelete timing hit.
        startTime = System.currentTimeMillis();
        return cComment.Delete(ctx, commentId);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Comment").setValue(loadTime).setVariable("CommentDelete").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskCommentDelete - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;

        Snackbar snackbar;

        //dialog show ise kapa
        if (dialog != null && dialog.isShowing()) {
            // Any exception from dismiss, for example when the activity window is already gone, is
            // swallowed so the result is still handled.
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

            // Only one of the two extras is set, so the login screen can tell a locked account
            // from a plain 401.
            activity.startActivity(loginIntent);
        } else if (result.httpCode == 0) {
            //server response yanıtı gelmedi.
            snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 404) {
            //404 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else if (result.httpCode == 500) {
            //500 ile error verdi request, bunu da sunucu hatası olarak algılıyoruz
            snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(sharedPref);

            // This usage event is sent for every non-error response, before the code checks
            // whether the server confirmed the delete. Its label is the comment id.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("CommentDelete").setAction(config.SelectedDomain()).setLabel(String.valueOf(commentId)).build());

            // Only the exact text "true" counts as deleted. Any other body shows the not-deleted
            // message and reports false to the listener.
            if (result.resulttext.equals("true")) {
                snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.nw_commentdeleted), Snackbar.LENGTH_SHORT);
                snackbar.show();

                listener.onComplete(true);
            } else {
                snackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.nw_commentnotdeleted), Snackbar.LENGTH_SHORT);
                snackbar.show();

                listener.onComplete(false);
            }
        }
    }

    /**
     * success mirrors whether the server body was exactly "true".
     */
    public interface AsyncListenerDeleteComment {
        void onComplete(Boolean success);
    }
}
