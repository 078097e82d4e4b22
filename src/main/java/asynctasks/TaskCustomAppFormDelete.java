/*
 * Deletes one custom-application form by id on a background thread behind a non-dismissable
 * progress dialog, then reports success or failure to the listener. onPreExecute shows the dialog
 * with a cancel button. doInBackground starts a timer and calls the controller's document delete.
 * onPostExecute sends a timing hit, closes the dialog, and maps the result's httpCode and body
 * text to a snackbar and a listener call. A 401 goes to the login screen with no listener call,
 * and the context must be an Activity for the casts to hold.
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

public class TaskCustomAppFormDelete extends AsyncTask<Void, Void, ModelResult> {
    /**
     * Id of the form to delete; it is also the label of the success-path analytics event.
     */
    private int formId;
    private Context ctx;
    /**
     * Invoked without a null check in every branch except 401, so it must be non-null before the
     * result arrives.
     */
    public AsyncListenerDeleteForm listener;
    private long startTime;
    private ProgressDialog dialog;

    public interface AsyncListenerDeleteForm {
        void onComplete(Boolean success);
    }

    /**
     * A null formIdNew throws on unboxing into the int field.
     */
    public TaskCustomAppFormDelete(AsyncListenerDeleteForm listener2Set, Context context, Integer formIdNew) {
        setListener(listener2Set);
        ctx = context;
        formId=formIdNew;
    }

    public void setListener(AsyncListenerDeleteForm listener2Set) {
        Log.d("TEAMGRAM","TaskCustomAppFormDelete - setListener fired");
        this.listener = listener2Set;
    }

    protected void onPreExecute() {
        // Final so the click listener can build its snackbar text from it.
        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setMessage(ctx.getString(R.string.customapp_deleting));
        dialog.setIndeterminate(true);
        // Only the negative button below, or onPostExecute, can close the dialog.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Cancelling a running task means AsyncTask calls onCancelled instead of
                // onPostExecute, so the listener is not told about a cancelled delete.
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
        Log.d("TEAMGRAM","TaskCustomAppFormDelete - doInBackground - calling controllers.cCustomApplications.Delete");
        // Set on the worker thread just before the blocking call, so loadTime covers the request
        // plus the hand-back to the UI thread.
        startTime = System.currentTimeMillis();
        return cCustomApplications.DeleteDocument(ctx, formId);
    }

    protected void onPostExecute(ModelResult result) {
        // For example, a request that took 420 ms since startTime is reported as 420 under the
        // FormDelete variable.
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("FormDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM","TaskCustomAppFormDelete - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);
        Activity activity = (Activity) ctx;
        // Exceptions from dismiss are ignored so the branches below always run.
        if (dialog!=null && dialog.isShowing()) { try { dialog.dismiss(); dialog=null; } catch (Exception e) {} }

        // The locked-out flag picks the login extra; the early return skips the listener.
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

        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        }
        else if (result.httpCode == 404) {
            // 404 uses its own message, separate from the generic server error shown for 500.
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.contact_notdeleted), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_SHORT).show();
            this.listener.onComplete(false);
        } else {
            // Any code not handled above, 200 included, is treated as a server reply and logged
            // with the selected domain as action and formId as label.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            Config myConfigHelper = new Config(sharedPref);
            Tracker mTracker2 = MyApplication.getGaTracker();
            mTracker2.send(new HitBuilders.EventBuilder()
                    .setCategory("FormDelete")
                    .setAction(myConfigHelper.SelectedDomain())
                    .setLabel(String.valueOf(formId))
                    .build());
            // Only the exact text "true" counts as deleted; anything else gives the not-deleted
            // message and false.
            if (result.resulttext.equals("true")) {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.customapp_deleted), Snackbar.LENGTH_SHORT).show();
                this.listener.onComplete(true);
            } else {
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.customapp_notdeleted), Snackbar.LENGTH_SHORT).show();
                this.listener.onComplete(false);
            }
        }
    }


}
