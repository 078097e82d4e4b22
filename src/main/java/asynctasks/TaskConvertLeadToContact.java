/*
 * Runs a one-shot lead-to-contact conversion request off the UI thread while a modal progress
 * dialog blocks the screen, then reports the outcome to an AsyncListenerConvertLead. onPreExecute
 * shows the dialog. doInBackground times the cLeads.ConvertLeadToContact call for the stored id.
 * onPostExecute dismisses the dialog, sends a timing hit and branches on the HTTP code. If the
 * dialog's cancel button stops the task, onPostExecute is skipped and onCancelled reopens the lead
 * detail screen for the same id. The context passed in must be an Activity, because every callback
 * casts it to one.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cLeads;

import fragments.fLeadDetail;

import helpers.Config;

import models.ModelLeadConvert;
import models.ModelResult;

public class TaskConvertLeadToContact extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Set at the start of doInBackground and read in onPostExecute, so the reported load time
     * covers only the background call and not the dialog setup.
     */
    private long startTime;
    private Context ctx;
    private ProgressDialog dialog;
    public AsyncListenerConvertLead listener;
    private int id;
    private FragmentManager fragmentManager;

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread instead of onPostExecute once cancel has been
        // requested. The listener therefore never hears about a cancelled conversion, and the lead
        // detail fragment is rebuilt instead.
        Log.d("TEAMGRAM", "TaskConvertLeadToContact - onCancelled fired");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Config config = new Config(prefs);

        fLeadDetail toFragment = new fLeadDetail();

        Bundle args = new Bundle();
        args.putInt("id", id);
        // Passes the domain currently selected in the default preferences, so the detail screen
        // opens the lead under that same domain.
        args.putString("selectedDomainOfId", config.SelectedDomain());
        toFragment.setArguments(args);

        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state, at the price that the transaction can be lost on restore.
        fragmentManager.beginTransaction().replace(R.id.content_frame, toFragment).commitAllowingStateLoss();
    }

    public TaskConvertLeadToContact(AsyncListenerConvertLead listener, Context ctx, int id, FragmentManager fragmentManager) {
        this.ctx = ctx;
        this.id = id;

        setListener(listener);
        this.fragmentManager = fragmentManager;
    }

    public void setListener(AsyncListenerConvertLead listener) {
        Log.d("TEAMGRAM", "TaskConvertLeadToContact - setListener fired");

        this.listener = listener;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskConvertLeadToContact - onPreExecute fired");

        final Activity activity = (Activity) ctx;

        dialog = new ProgressDialog(ctx);
        dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        dialog.setIndeterminate(true);
        // Back presses and outside taps cannot close the dialog, so the negative button set below
        // is the user's only way to abort.
        dialog.setCancelable(false);
        DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the task has already finished, the button only closes the dialog. Otherwise
                // cancel(true) also interrupts the worker thread and leads to onCancelled.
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
        Log.d("TEAMGRAM", "TaskConvertLeadToContact - doInBackground - calling controllers.cLeads.ConvertLeadToContact");

        startTime = System.currentTimeMillis();
        // Runs on the worker thread, and the returned ModelResult goes unchanged to onPostExecute.
        return cLeads.ConvertLeadToContact(ctx, id);
    }

    protected void onPostExecute(final ModelResult result) {
        //GOOGLE ANALYTICS LOAD TIME REPORTING
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Lead").setValue(loadTime).setVariable("CreateContactFromLead").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskConvertLeadToContact - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        // The dialog may already be gone, for example after the cancel button, so dismissal is
        // guarded and any exception from a stale window is swallowed.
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
            // isLockedout picks the intent extra, so the login screen can tell a locked account
            // from a plain expired session.
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            // The listener is not called on 401, because control moves to the login screen.
            return;
        }
        else if (result.httpCode == 0) {
            // no connection
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if(result.httpCode == 500) {
            // 500 Internal server error
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }
        else if (result.httpCode == 404) {
            // 404 Not Found
            if (listener != null)
                listener.onComplete(false, null);
            // Unlike the 0 and 500 branches, a 404 shows no snackbar; only the listener learns of
            // the failure.
            return;
        }
        else if (result.httpCode >= 400 || result.convertLead == null) {
            // other 4xx and 5xx error codes, or no conversion data
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            // This also catches a success-range response that carried no conversion data. For
            // example, httpCode 200 with convertLead null is reported as a failure with a null
            // result.
            if (listener != null)
                listener.onComplete(false, null);
            return;
        }

        // Any other code with conversion data counts as success. The listener is not null-checked
        // here, unlike in the failure branches.
        listener.onComplete(true, result.convertLead);
    }

    /**
     * Receives success false with a null result for each handled error, and success true only with
     * a non-null ModelLeadConvert. It is not called on 401 or after cancellation.
     */
    public interface AsyncListenerConvertLead {
        public void onComplete(Boolean success, ModelLeadConvert result);
    }
}
