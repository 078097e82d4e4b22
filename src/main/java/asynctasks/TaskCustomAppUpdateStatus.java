/*
 * Changes the status of one custom application document, with an approval description and a string
 * of ids to copy in, and tells the user whether the change was saved. onPreExecute raises a
 * blocking progress dialog, and doInBackground calls cCustomApplications.StatusChange.
 * onPostExecute records the timing, closes the dialog, picks a snackbar by HTTP code, then passes
 * result.customAppStatusChange to the listener. The Context must be an Activity. A 401 sends the
 * user to login and skips the listener. On 0, 404 and 500 the listener is still called with
 * whatever status object the result carries.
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

import controllers.cCustomApplications;

import helpers.Config;

import models.ModelResult;
import models.ModelUpdateStatus;

public class TaskCustomAppUpdateStatus extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    private ProgressDialog dialog;

    /**
     * Kept exactly as given and forwarded unchanged to StatusChange; ccComaSeparatedIds stays a
     * single String, not a list.
     */
    private int id ;
    private int iStatus ;
    private String approve_description;
    private String ccComaSeparatedIds;

    private long startTime;

    public AsyncListenerCustomAppUpdateStatus listener;

    public interface AsyncListenerCustomAppUpdateStatus {
        void onComplete(ModelUpdateStatus updateStatus);
    }

    public TaskCustomAppUpdateStatus(AsyncListenerCustomAppUpdateStatus listener, Context c, int id, int iStatus, String approve_description, String ccComaSeparatedIds) {
        setListener(listener);
        this.ctx = c;
        this.id = id;
        this.iStatus = iStatus;
        this.approve_description = approve_description;
        this.ccComaSeparatedIds = ccComaSeparatedIds;
    }

    public void setListener(AsyncListenerCustomAppUpdateStatus listener) {
        Log.d("TEAMGRAM", "TaskCustomAppUpdateStatus - setListener fired");
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        //progress dialog
        final Activity activity = (Activity) ctx;

        this.dialog = new ProgressDialog(ctx);
        this.dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
        this.dialog.setMessage(ctx.getString(R.string.customapp_saving));
        this.dialog.setIndeterminate(true);
        // With cancelable off, back and outside taps do nothing, so the negative button is the
        // only way to stop the task from the dialog.
        this.dialog.setCancelable(false);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancel(true), AsyncTask skips onPostExecute, so neither the listener nor
                // analytics hear about a cancelled status change.
                if (getStatus() != AsyncTask.Status.FINISHED) {
                    cancel(true);
                    Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        this.dialog.show();
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskCustomAppUpdateStatus - doInBackground - calling controllers.cCustomApplications.Update");

        startTime = System.currentTimeMillis();
        return cCustomApplications.StatusChange(ctx, id, iStatus, approve_description, ccComaSeparatedIds);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Example: a start at 5000 and a post at 5400 report 400 ms. The hit is sent before the
        // status checks, so failures are timed as well.
        long loadTime = System.currentTimeMillis() - startTime;

        //GA - analytics
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("CustomApplication")
                .setValue(loadTime)
                .setVariable("CustomApplicationUpdateStatus")
                .setLabel(null)
                .build());


        Log.d("TEAMGRAM", "TaskCustomAppUpdateStatus - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        final Activity activity = (Activity) ctx;
        if (dialog != null && dialog.isShowing()) {
            // Exceptions from dismiss are swallowed so the result handling and the listener call
            // below still happen.
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {

            }
        }


        //httpCode == 401 ---> RE-LOGIN
        if (result.httpCode == 401) {
            // LoginActivity gets error401locked for a locked-out account and error401 otherwise;
            // the early return skips the listener.
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }

        //httpCode == 0 ---> no internet connection
        if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        //httpCode == 404 or httpCode == 500 ---> an error occured from server side
        else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        //any other httpCode --> success
        else {
            //get preferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The success event is tagged with the domain that Config reads from the default
            // shared preferences.
            final Config config = new Config(preferences);

            //GA - analytics
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("CustomApplicationUpdateStatus")
                    .setAction(config.SelectedDomain())
                    .setLabel("")
                    .build());

            // An empty body leaves customAppStatusChange null, which counts as not saved; otherwise
            // its Result flag selects the message.
            if (result.customAppStatusChange != null && result.customAppStatusChange.Result)
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.customapp_saved), Snackbar.LENGTH_LONG).show();
            else //something was wrong
                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.customapp_notsaved), Snackbar.LENGTH_LONG).show();
        }

        // Reached from the 0, 404, 500 and success branches alike, so the listener may receive a
        // null status object.
        Log.d("TEAMGRAM", "TaskCustomAppUpdateStatus - calling Listener.onComplete");
        if (listener != null) {
            listener.onComplete(result.customAppStatusChange);
        }
    }
}
