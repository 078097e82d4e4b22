/*
 * Deletes one attachment from a custom field entry on a background thread while a blocking
 * progress dialog with a cancel button is shown, then reports the outcome as a boolean through the
 * listener. onPreExecute builds and shows the dialog on the UI thread. doInBackground times and
 * runs the controller call. onPostExecute sends the timing, dismisses the dialog and turns the
 * result's httpCode and body text into a snackbar and a listener call. The context must be an
 * Activity, because both UI callbacks cast it. A 401 opens the login screen instead and never
 * reaches the listener.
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

import controllers.cCustomApplications;

import helpers.Config;

import models.ModelResult;

public class TaskCustomAppAttachmentDelete extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Field-data id; it goes to the controller as the third argument, after attachmentId, which is
     * the reverse of the constructor's order.
     */
    private int customFieldDataId;
    private int attachmentId;
    private Context ctx;
    /**
     * Public and replaceable through setListener until onPostExecute runs; every non-401 branch
     * calls it without a null check, so it must be set by then.
     */
    public AsyncListenerDeleteAttachment listener;
    /**
     * Written on the worker thread at the start of doInBackground and read back on the UI thread
     * in onPostExecute.
     */
    private long startTime;
    private ProgressDialog dialog;

    public interface AsyncListenerDeleteAttachment {
        void onComplete(Boolean success);
    }

    /**
     * Both ids are Integer and are unboxed into int fields, so passing null throws a
     * NullPointerException here.
     */
    public TaskCustomAppAttachmentDelete(AsyncListenerDeleteAttachment listener2Set, Context context, Integer customFieldDataIdNew, Integer attachmentIdNew) {
        setListener(listener2Set);
        ctx = context;
        customFieldDataId=customFieldDataIdNew;
        attachmentId=attachmentIdNew;
    }

    public void setListener(AsyncListenerDeleteAttachment listener2Set) {
        Log.d("TEAMGRAM","TaskCustomAppAttachmentDelete - setListener fired");
        this.listener = listener2Set;
    }

    protected void onPreExecute() {
        // Kept final so the anonymous click listener below can read strings from it.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.noteattachmentdeleting));
        dialog.setIndeterminate(true);
        // With cancelable false, back presses and outside touches do not close the dialog; only
        // the negative button or onPostExecute does.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // While the task is pending or running, cancel(true) interrupts the worker, and
                // AsyncTask then skips onPostExecute, so the listener gets no callback at all.
                // Once the task is FINISHED, the button only closes the dialog.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_SHORT).show();
                    paramDialogInterface.dismiss();
                } else {
                    paramDialogInterface.dismiss();
                }
            }
        });
        dialog.show();
    }

    protected ModelResult doInBackground(Void... values) {
        Log.d("TEAMGRAM","TaskCustomAppAttachmentDelete - doInBackground - calling controllers.cCustomApplications.DeleteAttachmentCustomField");
        // The clock starts here rather than in onPreExecute, so the measured time leaves out
        // dialog setup.
        startTime = System.currentTimeMillis();
        return cCustomApplications.DeleteAttachmentCustomField(ctx, attachmentId, customFieldDataId);
    }

    protected void onPostExecute(ModelResult result) {
        // For example, a start at 1000 ms and an arrival here at 1350 ms sends 350 ms as the
        // timing value.
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("CustomApplicationDeleteAttachment")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM","TaskCustomAppAttachmentDelete - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);
        Activity activity = (Activity) ctx;
        // Any exception from dismiss is swallowed, so result handling below still runs; the field
        // is nulled only after a successful dismiss.
        if (dialog!=null && dialog.isShowing()) { try { dialog.dismiss(); dialog=null; } catch (Exception e) {} }

        // Session rejected: isLockedout selects which extra the login screen receives, and the
        // return skips both the listener and the event hit.
        if (result.httpCode == 401) {
            // Sessiyon düşmüş. Kullanıcıya uyarı vererek tekrar Login ekranına yönlendiriyoruz
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
            return;
        }

        // httpCode 0 is treated as no response reaching the app.
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        }
        else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        } else {
            // Every other code, including 200 and any code not matched above, lands here and logs
            // an event whose action is the selected domain and whose label is the attachment id.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config myConfigHelper = new Config(sharedPref);
            Tracker mTracker2 = MyApplication.getGaTracker();
            mTracker2.send(new HitBuilders.EventBuilder()
                    .setCategory("CustomApplicationDeleteAttachment")
                    .setAction(myConfigHelper.SelectedDomain())
                    .setLabel(String.valueOf(attachmentId))
                    .build());
            // Success depends only on the body being exactly "true"; any other text, such as
            // "false" or "True", reports failure.
            if (result.resulttext.equals("true")) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noteattachmentdeleted), Snackbar.LENGTH_SHORT).show();
                this.listener.onComplete(true);
            } else {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noteattachmentnotdeleted), Snackbar.LENGTH_SHORT).show();
                this.listener.onComplete(false);
            }
        }
    }


}
