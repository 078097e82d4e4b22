/*
 * Loads one page of the task list through cTasks.Index on a background thread, using the page,
 * page size and filter arguments, and merges the reply into a list adapter on the UI thread. After
 * a timing hit for analytics, onPostExecute maps the HTTP code: 401 opens LoginActivity and
 * returns, 0, 404 and 500 show a snackbar, and any other code refreshes the adapter, saves the
 * filter list and works out the next page. The listener then receives the page number, whether
 * more pages remain, the total count and the task model.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cTasks;

import fragments.fTasks;

import helpers.Config;

import models.ModelResult;
import models.ModelTasks;

public class TaskTasksIndex extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerTasks listener;
    /**
     * Must be a BaseActivity, because onPostExecute casts it to one for snackbars, preferences and
     * starting LoginActivity.
     */
    private Context ctx;
    private long startTime;
    private int page;
    private int pageSize;
    private RecyclerView fList;
    private Integer ofid;
    private Boolean own;
    private Boolean completed;
    private Integer fid;
    /**
     * May be null; every adapter call below is guarded, so a null adapter only skips the list
     * update.
     */
    private fTasks.ArrayAdapterExtension adapter;
    /**
     * When true the adapter is emptied first, even if the reply has no tasks, so the reply
     * replaces the list; when false new rows are appended. It is unboxed in onPostExecute, so it
     * must not be null.
     */
    private Boolean clearAdapterToCompleteRefresh;


    public TaskTasksIndex(
            AsyncListenerTasks listener, Context ctx, Integer page, Integer pageSize, Integer ofid, Boolean own, Boolean completed, Integer fid,
            RecyclerView fList,
            fTasks.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh) {
        setListener(listener);
        this.ctx = ctx;
        this.page = page;
        this.pageSize = pageSize;

        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;

        this.ofid = ofid;
        this.own = own;
        this.completed = completed;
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
        Log.d("TEAMGRAM", "TaskTasksIndex - doInBackground - calling controllers.cTasks.Index");
        // Recorded on the background thread and read in onPostExecute, so the duration includes
        // the wait to return to the UI thread.
        startTime = System.currentTimeMillis();
        return cTasks.Index(this.ctx, this.page, this.pageSize, this.ofid, this.own, this.completed, this.fid);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long durationStartToFinish = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Tasks").setValue(durationStartToFinish).setVariable("Tasks").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskTasksIndex - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + durationStartToFinish);

        BaseActivity activity = (BaseActivity)this.ctx;
        // Stays true on the snackbar branches, together with an unchanged page and a count of 0.
        Boolean hasMore = true;
        Integer tasksCount = 0;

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
            // A first estimate, from the number of rows in this reply: an empty page means no
            // more; the page arithmetic below can still turn it to false.
            hasMore = result.tasksCount != 0;

            // A zero total only ever clears and never adds, so a full refresh that finds nothing
            // leaves the list empty.
            if(result.tasksTotalCount == 0) {
                if(this.clearAdapterToCompleteRefresh) {
                    Log.d("TEAMGRAM", "TaskTasksIndex - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if(this.adapter != null){
                        this.adapter.clear();
                    }
                }
            } else {
                if(this.clearAdapterToCompleteRefresh) {
                    Log.d("TEAMGRAM", "TaskTasksIndex - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if(this.adapter != null){
                        this.adapter.clear();
                    }
                }

                if(this.adapter != null){
                    // Relies on result.tasks being present whenever the total is nonzero, since it
                    // is dereferenced here without a check.
                    this.adapter.addAll(result.tasks.Tasks);
                }
            }
            tasksCount = result.tasksTotalCount;

            // Both the model and its filters are checked, so a reply without filters leaves the
            // saved filter list untouched.
            if(result.tasks != null && result.tasks.Filters != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                Config config = new Config(prefs);
                GsonBuilder gsonb = new GsonBuilder();
                gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonb.create();
                String toJson = gson.toJson(result.tasks.Filters);
                config.SaveTaskFilterList(toJson);
            }

            // Compares rows covered so far with the total: page 2 of size 20 with 45 tasks gives
            // 40, not over 45, so page becomes 3; at page 3, 60 is over 45, so hasMore turns false
            // and page stays 3. A total of exactly 40 at page 2 still advances, and the empty page
            // 3 then ends paging through the row-count check.
            if(page * pageSize > tasksCount){
                hasMore = false;
            } else {
                page++;
            }
        }

        Log.d("TEAMGRAM", "TaskTasksIndex - calling Listener.onComplete");
        // this.page is the advanced page after a load that had more to fetch, and the unchanged
        // page after an error or on the last page.
        if (result.tasks != null) {
            listener.onComplete(this.page, hasMore, tasksCount, result.tasks);
        } else {
            listener.onComplete(this.page, hasMore, tasksCount, null);
        }
    }

    public static interface AsyncListenerTasks
    {
        public void onComplete(int page, Boolean hasMore, int tasksCount, ModelTasks tasks);
    }
}
