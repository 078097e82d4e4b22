/*
 * Fetches one month of tasks for a calendar view through cTasks.CalendarIndex on a background
 * thread, then handles the reply on the UI thread. doInBackground records the start time, and
 * onPostExecute reads it to send a load-time hit to the analytics tracker before anything else.
 * The HTTP code picks the outcome: 401 opens LoginActivity and stops, 0, 404 and 500 show a
 * snackbar, and any other code saves the returned filter list to preferences as JSON. Except after
 * 401, the listener is then called with the total count, the task model and the requested year and
 * month.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cTasks;

import helpers.Config;

import models.ModelResult;
import models.ModelTasks;

public class TaskTasksCalenderIndex extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerTasks listener;
    /**
     * Must be a BaseActivity, because onPostExecute casts it to one and uses it for snackbars,
     * preferences and starting LoginActivity.
     */
    private Context ctx;
    private long startTime;
    private int newYear;
    private int newMonth;
    /**
     * Boxed, so a caller can pass null, which goes to cTasks.CalendarIndex unchanged.
     */
    private Integer fid;

    public TaskTasksCalenderIndex(AsyncListenerTasks listener, Context ctx, int newYear, int newMonth, Integer fid) {
        setListener(listener);
        this.ctx = ctx;
        this.newYear = newYear;
        this.newMonth = newMonth;
        this.fid = fid;
    }

    public void setListener(AsyncListenerTasks listener)
    {
        Log.d("TEAMGRAM", "TaskTasksIndex - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskTasksIndex - onPreExecute fired");

    }

    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskTasksIndex - doInBackground - calling controllers.cTasks.CalendarIndex");
        // Set here rather than in onPreExecute, so the measured duration covers the controller
        // call plus the wait until onPostExecute runs on the UI thread.
        startTime = System.currentTimeMillis();
        return cTasks.CalendarIndex(this.ctx, this.newYear, this.newMonth, this.fid);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long durationStartToFinish = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Tasks").setValue(durationStartToFinish).setVariable("TasksCalendar").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskTasksIndex - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + durationStartToFinish);

        BaseActivity activity = (BaseActivity)this.ctx;
        Boolean hasMore = true;
        // Stays 0 on the snackbar branches, so after a failed load the listener sees a count of
        // zero.
        Integer tasksCount = 0;

        // Returning here means the listener is never called for an unauthorized reply; isLockedout
        // only selects which extra LoginActivity receives.
        if(result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if(result.isLockedout){
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        } else if(result.httpCode == 0) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if(result.httpCode == 404) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Any code other than 401, 0, 404 and 500 lands here and is treated as a successful
            // reply.
            tasksCount = result.tasksTotalCount;

            if(result.tasks != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                Config config = new Config(prefs);
                GsonBuilder gsonb = new GsonBuilder();
                // The pattern sets how Date values inside the filters are written into the saved
                // JSON, so code that reads the list back has to use the same format.
                gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonb.create();
                String toJson = gson.toJson(result.tasks.Filters);
                config.SaveTaskFilterList(toJson);
            }
        }

        Log.d("TEAMGRAM", "TaskTasksIndex - calling Listener.onComplete");
        // The listener also runs after the snackbar branches, so it has to cope with a count of 0
        // and a null task model; year and month are echoed from the constructor, not read from the
        // reply.
        if (result.tasks != null) {
            listener.onComplete(tasksCount, result.tasks, this.newYear, this.newMonth);
        } else {
            listener.onComplete(tasksCount, null, this.newYear, this.newMonth);
        }
    }

    public static interface AsyncListenerTasks
    {
        public void onComplete(int tasksCount, ModelTasks tasks, int newYear, int newMonth);
    }
}
