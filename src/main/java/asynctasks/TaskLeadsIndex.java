/*
 * Loads one page of leads on a worker thread and feeds it to a RecyclerView adapter.
 * doInBackground calls cLeads.Index with the page, page size and filter values. onPostExecute
 * sends a timing hit and redirects to login on 401, or shows a Snackbar for other errors. On
 * success it clears or appends rows, saves the returned filter list to preferences as JSON and
 * works out the next page. The listener then receives the next page, whether more exist, the total
 * count and the leads model.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;

import controllers.cLeads;

import fragments.fLeads;

import helpers.Config;

import models.ModelLeads;
import models.ModelResult;

public class TaskLeadsIndex extends AsyncTask<Void, Void, ModelResult> {
    private RecyclerView fList;
    private fLeads.ArrayAdapterExtension adapter;
    private Context ctx;
    /**
     * fid, ofid and own are only forwarded to cLeads.Index. The constructor takes them in the
     * order ofid, own, fid, but Index receives them as fid, ofid, own.
     */
    private Integer fid;
    private Integer ofid;
    private Boolean own;
    /**
     * When true, the adapter is cleared before this page's leads are added, turning the load into
     * a full refresh rather than an append.
     */
    private Boolean clearAdapterToCompleteRefresh;
    /**
     * Holds the page to request. After a successful load that is not the last page it is advanced,
     * and that next page number is what the listener receives.
     */
    private int page;
    private int pageSize;
    private long startTime;
    public AsyncListenerLeads listener;
    public interface AsyncListenerLeads {
        void onComplete(int page, Boolean hasMore, int total, ModelLeads leads);
    }

    public TaskLeadsIndex(AsyncListenerLeads leads, Context c, int page, int pagesize, Integer ofid, Boolean own, Integer fid, RecyclerView pullToRefreshListView, fLeads.ArrayAdapterExtension arrayAdapterExtension, Boolean clearAdapterToRefreshComplete) {
        setListener(leads);
        ctx = c;
        this.page = page;
        pageSize = pagesize;
        fList = pullToRefreshListView;
        adapter = arrayAdapterExtension;
        clearAdapterToCompleteRefresh = clearAdapterToRefreshComplete;
        this.ofid = ofid;
        this.own = own;
        this.fid = fid;
    }

    public void setListener(AsyncListenerLeads leads) {
        Log.d("TEAMGRAM", "TaskLeadsIndex - setListener fired");
        this.listener = leads;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskLeadsIndex - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskLeadsIndex - doInBackground - calling controllers.cLeads.Index");
        startTime = System.currentTimeMillis();
        return cLeads.Index(ctx, page, pageSize, fid, ofid, own);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder().setCategory("Leads").setValue(loadTime).setVariable("Leads").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskLeadsIndex - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // ctx must be a BaseActivity, or this cast throws ClassCastException.
        final BaseActivity activity = (BaseActivity) ctx;
        // These defaults reach the listener unchanged after the 0, 500 and 404 errors: hasMore
        // true, total 0 and page not advanced.
        boolean hasMore = true;
        int total = 0;
        // A 401 opens the login screen with a locked-out or plain 401 flag and returns before the
        // listener is called.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // A page with zero leads marks the list as exhausted, even when the page test below
            // would allow another request.
            hasMore = (result.leadsCount != 0);
            // With a total of zero the adapter is only cleared for a refresh. Otherwise this
            // page's leads are appended after any requested clear, and a null adapter is skipped
            // in both cases.
            if (result.leadsTotalCount == 0) {
                if (clearAdapterToCompleteRefresh) {
                    Log.d("TEAMGRAM", "TaskLeadsIndex - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if (adapter != null)
                        adapter.clear();
                }
            } else {
                if (clearAdapterToCompleteRefresh) {
                    Log.d("TEAMGRAM", "TaskLeadsIndex - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if (adapter != null)
                        adapter.clear();
                }
                if (adapter != null) {
                    adapter.addAll(result.leads.Leads);
                }
            }
            // The total drives the paging step below. With page 2, pageSize 20 and total 45, 40 <=
            // 45, so page becomes 3. On page 3, 60 > 45, so hasMore turns false and page stays 3.
            total = result.leadsTotalCount;

            // The filter list is written to Config as JSON with a fixed date pattern whenever the
            // server includes one, replacing the saved list.
            if (result.leads != null && result.leads.Filters != null) {
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                Config cfg = new Config(mPrefs);
                cfg.SaveLeadFilterList(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(result.leads.Filters));
            }
            // advance to the next page only while more leads remain
            if (page * pageSize <= total)
                page++;
            else
                hasMore = false;
        }
        Log.d("TEAMGRAM", "TaskLeadsIndex - calling Listener.onComplete");
        // When the result carries no leads model, the listener gets null in its place, alongside
        // the computed page, hasMore and total.
        if (result.leads != null) {
            listener.onComplete(page, hasMore, total, result.leads);
        } else {
            listener.onComplete(page, hasMore, total, null);
        }
    }
}
