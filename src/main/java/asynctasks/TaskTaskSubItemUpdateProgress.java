/*
 * Asks the server, through cTasks.UpdateSubItemState, to update one sub-item of an entity, without
 * any progress dialog. Only entityId and subItemId are sent; the CheckBox and boolean state are
 * carried through untouched and handed back to the listener. onPostExecute sends a timing hit,
 * then opens LoginActivity on a 401 and shows a snackbar on 0, 404 or 500. Any other code calls
 * the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import controllers.cTasks;

import models.ModelResult;
import models.ModelTaskUpdateProgress;

public class TaskTaskSubItemUpdateProgress extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    public AsyncListenerUpdateProgress listener;
    private int entityId;
    private int subItemId;
    /**
     * Never read or changed by this task; it is only passed back to the listener.
     */
    private CheckBox cb_subitem;
    /**
     * Not sent to the server; it reaches the listener unchanged.
     */
    private boolean state;
    private long startTime;


    /**
     * Here the context comes before the listener in the argument order, unlike the dialog-based
     * tasks.
     */
    public TaskTaskSubItemUpdateProgress(Context context, AsyncListenerUpdateProgress cb, int pEntityId, int pSubItemId, CheckBox pcb_subitem, boolean pstate) {

        setListener(cb);
        ctx = context;
        entityId = pEntityId;
        subItemId = pSubItemId;
        cb_subitem = pcb_subitem;
        state  = pstate;

    }

    public void setListener(AsyncListenerUpdateProgress listener) {
        Log.d("TASKAPP", "TaskTaskSubItemUpdateProgress - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown, so the screen stays usable while the request runs.
        super.onPreExecute();
        Log.d("TASKAPP", "TaskTaskSubItemUpdateProgress - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TASKAPP", "TaskTaskSubItemUpdateProgress - doInBackground - calling controllers.cTasks.UpdateSubItemState");
        // Start of the timed span; onPostExecute subtracts this from the current time.
        startTime = System.currentTimeMillis();
        return cTasks.UpdateSubItemState(ctx, entityId, subItemId);

    }


    @Override
    protected void onPostExecute(ModelResult result) {

        long elapsedTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("TaskUpdateSubItem")
                .setValue(elapsedTime)
                .setVariable("TaskUpdateSubItemState")
                .setLabel(null)
                .build());

        Log.d("TASKAPP", "TaskTaskSubItemUpdateProgress - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

        // Requires the context to be a BaseActivity; any other Context throws ClassCastException
        // here.
        BaseActivity activity = (BaseActivity)ctx;

        if (result.httpCode == 401) {
            Intent x = new Intent(activity, LoginActivity.class);
            if(result.isLockedout) {
                x.putExtra("error401locked", true);
            }else {
                x.putExtra("error401", true);
            }
            activity.startActivity(x);
        } else {

            // Error codes stop here with a snackbar; only codes other than 401, 0, 500 and 404
            // reach the listener.
            if (result.httpCode == 0) {
                Snackbar.make(((Activity)TaskTaskSubItemUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity)TaskTaskSubItemUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity)TaskTaskSubItemUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {
                Log.d("TASKAPP", "TaskTaskSubItemUpdateProgress - calling Listener.onComplete");
                // The listener is called without a null check, so it must be set before a result
                // with one of those other codes arrives.
                listener.onComplete(result.taskUpdateProgress, cb_subitem, state);
            }

        }

    }

    /**
     * Receives the server result along with the same checkbox and state the caller passed to the
     * constructor.
     */
    public interface AsyncListenerUpdateProgress  {
        void onComplete(ModelTaskUpdateProgress taskUpdateProgress, CheckBox cb_subitem, boolean state);
    }
}
