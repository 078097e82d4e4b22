/*
 * Sends a task's progress percentage to cTasks.UpdateProgress and returns the outcome together
 * with the widgets it was read from. For activity types 1, 2 and 3 the value comes from the
 * completion checkbox: 100 when checked and 0 otherwise. For every other type it is the seek bar
 * position times ten. onPostExecute sends a timing hit, opens LoginActivity on a 401 and shows a
 * snackbar on 0, 404 or 500. Only for other codes does it pass the id, the result, the widgets,
 * the old progress and the new progress to the listener.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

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

public class TaskTaskUpdateProgress extends AsyncTask<Void, Void, ModelResult> {

    private Context ctx;
    public AsyncListenerUpdateProgress listener;
    private int id;
    private SeekBar seekBar;
    private CheckBox chkComplete;
    private int activityType;
    private long startTime;
    /**
     * Stays null for activity types 1, 2 and 3, so the listener receives null in that case; for
     * other types doInBackground sets it to the seek bar value times ten.
     */
    private Integer newProgressEnd = null;
    private TextView tv_header;
    /**
     * Not read here; it is passed back to the listener unchanged.
     */
    private int oldProgressStart;

    public TaskTaskUpdateProgress(Context context, AsyncListenerUpdateProgress cb, int pId, SeekBar pSeekBar, CheckBox pchkComplete, int pActivityType, TextView ptv_header, int poldProgressStart) {

        setListener(cb);
        ctx = context;
        id = pId;
        seekBar = pSeekBar;
        chkComplete = pchkComplete;
        activityType = pActivityType;
        tv_header = ptv_header;
        oldProgressStart = poldProgressStart;

    }

    public void setListener(AsyncListenerUpdateProgress listener) {
        Log.d("TASKAPP", "TaskTaskUpdateProgress - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TASKAPP", "TaskTaskUpdateProgress - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TASKAPP", "TaskTaskUpdateProgress - doInBackground - calling controllers.cTasks.Complete");
        startTime = System.currentTimeMillis();

        // Stays 0 when a checkbox type is unchecked, so unchecking sends 0.
        int progress = 0;

        // Example: type 2 with the box checked sends 100, and type 2 unchecked sends 0. Type 5
        // with the seek bar at 7 sends 70 and sets newProgressEnd to 70.
        if(activityType == 1 || activityType == 3 || activityType == 2){
            if(chkComplete.isChecked()){progress = 100; }
        }else
        {
            // Seek bar units are scaled by ten, so a position of 4 sends 40.
            progress = seekBar.getProgress() * 10;
            newProgressEnd = seekBar.getProgress() * 10;
        }

        return cTasks.UpdateProgress(ctx, id, progress);

    }


    @Override
    protected void onPostExecute(ModelResult result) {

        long elapsedTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("TaskComplete")
                .setValue(elapsedTime)
                .setVariable("TaskUpdateProgress")
                .setLabel(null)
                .build());

        Log.d("TASKAPP", "TaskTaskUpdateProgress - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

        // Requires the context to be a BaseActivity; any other Context throws ClassCastException.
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

            // Error codes stop here with a snackbar; the listener sees only codes other than 401,
            // 0, 500 and 404.
            if (result.httpCode == 0) {
                Snackbar.make(((Activity)TaskTaskUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 500) {
                Snackbar.make(((Activity)TaskTaskUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else if (result.httpCode == 404) {
                Snackbar.make(((Activity)TaskTaskUpdateProgress.this.ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
            } else {
                Log.d("TASKAPP", "TaskTaskUpdateProgress - calling Listener.onComplete");
                // The listener must be non-null here. It receives newProgressEnd exactly as
                // doInBackground left it, which is null for checkbox types.
                listener.onComplete(id, result.taskUpdateProgress, seekBar, chkComplete, activityType, tv_header, oldProgressStart, newProgressEnd);
            }

        }

    }

    /**
     * Gets back every widget and value the constructor received, plus the server result and the
     * computed new progress.
     */
    public interface AsyncListenerUpdateProgress  {
        void onComplete(int id, ModelTaskUpdateProgress taskUpdateProgress, SeekBar seekBar, CheckBox chkComplete, int activityType, TextView tv_header, int oldProgressStart, Integer newProgressEnd);
    }
}
