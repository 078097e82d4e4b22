/*
 * Deletes one task on the server in the background and tells the caller through a single boolean
 * whether it worked. onPreExecute can show a progress dialog with a Cancel button, and
 * doInBackground times cTasks.Delete for the stored id. onPostExecute records the timing, closes
 * the dialog and maps the HTTP code. A 401 only opens the login screen and leaves the listener
 * uncalled. Codes 0, 404 and 500 show a snackbar on the list row view and report false. Any other
 * code sends an analytics event and reports the server's own delete flag.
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

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import helpers.Config;

import models.ModelResult;

public class TaskTaskDelete extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    public AsyncListenerDeleteTask listener;
    private long startTime;
    private Boolean showprogressdialog;

    public interface AsyncListenerDeleteTask {
        /**
         * Gets true only when the reply reached the success branch and its delete flag was set.
         * Gets false for 0, 404, 500 or a false flag. It is not called on 401 or after
         * cancellation.
         */
        void onComplete(Boolean success);
    }

    public TaskTaskDelete(Context context, AsyncListenerDeleteTask listener, int id, Boolean showprogressdialog) {
        setListener(listener);
        ctx = context;
        this.id = id;
        // This Boolean is unboxed in onPreExecute and onPostExecute, so null would throw; false
        // means no dialog is shown.
        this.showprogressdialog = showprogressdialog;
    }

    public void setListener(AsyncListenerDeleteTask listener) {
        Log.d("TEAMGRAM", "TaskTaskDelete - setListener fired");
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskTaskDelete - onPreExecute fired");
        final Activity activity = (Activity) ctx;

        if (showprogressdialog) {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
            dialog.setMessage(ctx.getString(R.string.deleting));
            dialog.setIndeterminate(true);
            // Back and outside touches cannot close the dialog; only the Cancel button ends it
            // early.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After cancel(true), onPostExecute is skipped, so the listener gets
                            // neither true nor false.
                            if (getStatus() != AsyncTask.Status.FINISHED) {
                                cancel(true);
                                Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                            }

                            dialog.dismiss();

                        }
                    });
            dialog.show();
        }
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskTaskDelete - doInBackground - calling controllers.cTasks.Delete");
        // The timer starts on the worker thread just before the server call and is read back in
        // onPostExecute.
        startTime = System.currentTimeMillis();
        ModelResult result=cTasks.Delete(ctx, id);
        return result;
    }

    @Override
    protected void onPostExecute(ModelResult r) {
        long loadTime = System.currentTimeMillis() - startTime;

        // Build and send timing.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("TaskDelete")
                .setValue(loadTime)
                .setVariable("TaskDelete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskTaskDelete - onPostExecute - result.httpCode:" + r.httpCode + " - loadTime:"+loadTime);

        // The context must be a BaseActivity; otherwise this cast throws before the dialog below
        // is dismissed.
        BaseActivity activity = (BaseActivity) ctx;

        if (showprogressdialog) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }

        if (r.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);

            if (r.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);

            activity.startActivity(intent);
        } else if (r.httpCode == 0) {
            // These snackbars attach to R.id.rl_listviewRow, so the current layout must contain
            // that view. Snackbar.make throws when it finds no parent to attach to, and only the
            // 404 branch catches that.
            Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (r.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            listener.onComplete(false);
        } else if (r.httpCode == 404) {
            try {
                Snackbar.make(((Activity) ctx).findViewById(R.id.rl_listviewRow), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } catch (Exception ex) {
                // The error is logged and ignored so listener.onComplete(false) still runs.
                Log.e("TEAMGRAM", ex.getMessage());
            }

            listener.onComplete(false);
        } else {
            // The event's action is the selected domain read from the default preferences, and its
            // label is the task id, so id 42 gives label "42".
            SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(ctx);
            Config _config = new Config(spref);

            // Build and send an Event.
            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("TaskDelete").setAction(_config.SelectedDomain()).setLabel(String.valueOf(id)).build());

            Log.d("TEAMGRAM", "TaskTaskDelete - calling Listener.onComplete - result.taskDelete.Result:"+r.taskDelete.Result);
            // The server's flag decides the outcome, so a reply that reached this branch with
            // Result false still reports false.
            if (r.taskDelete.Result){
                Log.d("TEAMGRAM", "TaskTaskDelete - calling Listener.onComplete - result.taskDelete.Result:true - listener.onComplete(true)");
                listener.onComplete(true);
            }else {
                Log.d("TEAMGRAM", "TaskTaskDelete - calling Listener.onComplete - result.taskDelete.Result:false - listener.onComplete(false)");
                listener.onComplete(false);
            }
        }
    }
}
