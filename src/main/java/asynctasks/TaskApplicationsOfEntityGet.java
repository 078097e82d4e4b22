/*
 * Loads one page of documents tied to an entity and merges it into a pull-to-refresh list. The
 * caller supplies the page number, page size, list, adapter and whether this load replaces the
 * rows already shown. doInBackground fetches the page off the UI thread. onPostExecute then runs
 * on the UI thread: it times the request, stops the refresh spinner, handles HTTP errors, fills
 * the adapter or installs an empty view, and works out whether more pages may exist. The listener
 * receives the page number, advanced when more rows may remain, so the caller can request the next
 * page with it.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import fragments.fApplicationsOfEntity;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskApplicationsOfEntityGet extends AsyncTask<Void, Void, ModelResult> {   //  <Params, Progress, Result>
    /**
     * Set through setListener. onPostExecute calls it with no null check on every path except a
     * 401, so it must be set before the task finishes.
     */
    public AsyncListenerApplicationsOfEntity listener;

    private Activity activity;
    private Integer entityId;
    /**
     * page is advanced in onPostExecute when more rows may remain and is passed back to the
     * listener; pageSize is only read.
     */
    private int page, pageSize;
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    private fApplicationsOfEntity.ArrayAdapterExtension adapter;
    private long startTime;

    public void setListener(AsyncListenerApplicationsOfEntity listener) {
        Log.d("TEAMGRAM", "TaskApplicationsOfEntityGet - setListener fired");
        this.listener=listener;
    }

    /**
     * The Integer page and pageSize are unboxed into int fields, so a null for either throws here.
     */
    public TaskApplicationsOfEntityGet(AsyncListenerApplicationsOfEntity listener, Activity activity, Integer entityId, Integer page, Integer pageSize, PullToRefreshListView fList, fApplicationsOfEntity.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh){
        this.setListener(listener);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskApplicationsOfEntityGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskApplicationsOfEntityGet - doInBackground - calling controllers.cCustomApplications.GetDocumentsOfEntity");
        // Stamped just before the request, so the timing sent later covers the request and the
        // hand-off back to the UI thread, not time spent queued before doInBackground started.
        startTime = System.currentTimeMillis();
        return controllers.cCustomApplications.GetDocumentsOfEntity(activity, entityId, page,pageSize);    // Get one page of documents
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // write to UI proper error message or load received documents
        long loadTime = System.currentTimeMillis() - startTime;
        // The timing hit is sent before any status branch, so failed loads and 401 redirects are
        // measured too.
        Tracker t = MyApplication.getGaTracker();
        t.send(new HitBuilders.TimingBuilder()
                .setCategory("ApplicationsOfEntity")
                .setValue(loadTime)
                .setVariable("ApplicationsOfEntity")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskApplicationsOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Refresh completion and the last-updated label run before the status checks, so the
        // spinner stops even when the load fails.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());		// Call onRefreshComplete when the list has been refreshed.

        // These defaults are what codes 0, 404 and 500 report: hasmore true, total 0 and the same
        // page number back to the listener.
        Boolean hasmore =               true;
        Integer totalCount =            0;

        // A 401 opens the login screen, flagged as a lockout or a plain unauthorized error, and
        // returns early, so neither loadMoreComplete nor the listener runs.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout){
                intent.putExtra("error401locked", true);
            }else{
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;
        }else if (result.httpCode == 0) {   // no response
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // An empty page ends paging whatever the total says.
            if (result.customApplicationDocumentsOfEntityCount == 0) {
                hasmore = false;
            }
            // A zero total swaps in an empty view; on a refresh the earlier rows are cleared.
            if (result.customApplicationDocumentsOfEntityTotalCount == 0) {
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                // set an empty UI
                TextView emptyview = new TextView(activity.getApplicationContext());
                emptyview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                emptyview.setText(R.string.empty_documentlist);
                emptyview.setTextSize(20);
                emptyview.setTextColor(Color.parseColor("#bababa"));
                // The view starts hidden and is registered as the list's empty view, which leaves
                // its visibility to the list. Each zero-total result adds one more such view to
                // the list's parent.
                emptyview.setVisibility(View.GONE);
                emptyview.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(emptyview);
                fList.setEmptyView(emptyview);
            } else {
                // A refresh drops the old rows before the new page goes in; otherwise the page is
                // appended after the rows already loaded.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                adapter.addAll(result.customApplicationDocumentsOfEntity.forms);
            }

            totalCount = result.customApplicationDocumentsOfEntityTotalCount;
            // Example: page 2 with pageSize 20 and total 45 gives 40 > 45 false, so page becomes
            // 3. On page 3, 60 > 45 ends paging and page stays 3. When the product equals the
            // total, page still advances and hasmore stays true unless this page was empty.
            if ((page * pageSize) > totalCount) {
                hasmore = false;
            } else {
                page++;
            }

        }

        // Runs on every path except the 401 redirect, so the load-more footer is released after
        // errors as well.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskApplicationsOfEntityGet - calling Listener.onComplete");
        listener.onComplete(page, hasmore, totalCount);
    }


    /**
     * The caller implements this to get the page number to request next, whether more pages may
     * exist and the server's total count.
     */
    public interface AsyncListenerApplicationsOfEntity {
        void onComplete(int page, Boolean hasmoredataavailable, int total);
    }
}
