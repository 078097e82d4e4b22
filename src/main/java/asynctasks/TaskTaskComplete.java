/*
 * Marks one task complete on the server off the UI thread and reports the outcome back to the
 * screen that asked for it. onPreExecute can show a blocking progress dialog. doInBackground times
 * cTasks.Complete for the stored id. onPostExecute sends that timing to the analytics tracker,
 * closes the dialog and routes on the HTTP code: 401 opens the login screen, 0, 404 and 500 show a
 * snackbar, and every other code goes to the listener. The context must be an Activity, and in
 * onPostExecute a BaseActivity, since both methods cast it.
 */
package asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import models.ModelResult;
import models.ModelTaskComplete;

public class TaskTaskComplete extends AsyncTask<Void, Void, ModelResult> {
    private Context ctx;
    private ProgressDialog dialog;
    private int id;
    public AsyncListenerTaskComplete listener;
    private CompoundButton buttonView;
    private TextView tv_header;
    private long startTime;
    private Boolean showprogressdialog;

    public interface AsyncListenerTaskComplete {
        /**
         * Gets back the task id plus the same button and header view handed to the constructor, so
         * the caller can update the row that started the request.
         */
        void onComplete(int TaskId, ModelTaskComplete modelTaskComplete, CompoundButton buttonView, TextView tv_header);
    }

    public TaskTaskComplete(Context context, AsyncListenerTaskComplete listener, int id, CompoundButton buttonView, TextView tv_header, Boolean showprogressdialog) {
        setListener(listener);
        ctx = context;
        this.id = id;
        this.buttonView = buttonView;
        this.tv_header = tv_header;
        // This Boolean is unboxed in onPreExecute and onPostExecute, so it must not be null; false
        // skips the dialog entirely.
        this.showprogressdialog=showprogressdialog;
    }

    public void setListener(AsyncListenerTaskComplete listener) {
        Log.d("TEAMGRAM", "TaskTaskComplete - setListener fired");
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskTaskComplete - onPreExecute fired");
        final Activity activity = (Activity) ctx;


        if (showprogressdialog) {
            dialog = new ProgressDialog(ctx);
            dialog.setTitle(ctx.getString(R.string.lutfenbekleyiniz));
            dialog.setMessage(ctx.getString(R.string.saving));
            dialog.setIndeterminate(true);
            // Back and outside touches cannot close the dialog, so the Cancel button below is the
            // only way to dismiss it while the request runs.
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel(true) interrupts the worker thread, and a cancelled AsyncTask
                            // runs onCancelled instead of onPostExecute, so the listener is not
                            // notified. If the task has already finished, the click only closes
                            // the dialog.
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
        Log.d("TEAMGRAM", "TaskTaskComplete - doInBackground - calling controllers.cTasks.Complete");
        // Set on the worker thread and read in onPostExecute, so the measured time covers the
        // server call and result delivery but not the dialog setup.
        startTime = System.currentTimeMillis();
        return cTasks.Complete(ctx, id);
    }


    @Override
    protected void onPostExecute(ModelResult r) {
        long loadTime = System.currentTimeMillis() - startTime;

        // Build and send timing.
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("TaskComplete")
                .setValue(loadTime)
                .setVariable("TaskComplete")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskTaskComplete - onPostExecute - result.httpCode:" + r.httpCode + " - loadTime:"+loadTime);

        BaseActivity activity = (BaseActivity) ctx;

        if (showprogressdialog) {
            if (dialog != null && dialog.isShowing()) {
                // Any exception from dismiss is swallowed so the HTTP-code handling below still
                // runs.
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (Exception e) {
                }
            }
        }

        // The listener is not called in this branch; LoginActivity gets a flag whose key depends
        // on r.isLockedout.
        if (r.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);

            if (r.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);

            activity.startActivity(intent);
        } else if (r.httpCode == 0)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        else if (r.httpCode == 500)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else if (r.httpCode == 404)
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        else {
            // Reached for every code other than 401, 0, 404 and 500, for example 200 but also 403,
            // so r.taskComplete is passed on without a further status check.
            Log.d("TEAMGRAM", "TaskTaskComplete - calling Listener.onComplete");
            listener.onComplete(id,r.taskComplete, buttonView, tv_header);
        }
    }
}
