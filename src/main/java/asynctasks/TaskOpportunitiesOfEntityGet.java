/*
 * Fetches one page of the opportunities tied to a single entity, together with an isOwn flag, and
 * shows them in a pull-to-refresh list. doInBackground calls cOpportunitiesOfEntity.Get with the
 * entity id, page, page size and flag. onPostExecute times the load for analytics and stops the
 * list's refresh indicator. It then redirects to login on 401, shows a Snackbar on 0, 404 or 500,
 * and otherwise fills the adapter and works out paging. Finally it hands the next page, hasMore,
 * the total and the ModelOpportunitiesOfEntity to the listener. The list and adapter are used
 * without null checks, so both must be supplied.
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
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOpportunitiesOfEntity;

import fragments.fOpportunitiesOfEntity;

import models.ModelOpportunitiesOfEntity;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * Bu sınıf Opportunity of Entities için kullanılıyor
 */
public class TaskOpportunitiesOfEntityGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called after every response except 401, which returns early.
     */
    public AsyncListenerOpportunitiesOfEntity listener;

    private Activity activity;
    /**
     * Identifies whose opportunities are loaded; it is the controller's second argument.
     */
    private Integer entityId;
    /**
     * Incremented in onPostExecute when the total shows more rows, and returned to the listener as
     * the page to load next.
     */
    private int page;
    private int pageSize;
    private fOpportunitiesOfEntity.ArrayAdapterExtension adapter;
    /**
     * When true, the adapter is cleared before rows are added, both for an empty and a non-empty
     * result.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    private long startTime;
    /**
     * Forwarded unchanged to cOpportunitiesOfEntity.Get, which decides what it means.
     */
    private Boolean isOwn;

    /**
     * The arguments come in a different order from the fields: entityId follows activity, ahead of
     * page and pageSize. The Integer page and pageSize must not be null, since they are unboxed.
     */
    public TaskOpportunitiesOfEntityGet(AsyncListenerOpportunitiesOfEntity context, Activity activity, Integer entityId, Integer page, Integer pageSize, PullToRefreshListView fList, fOpportunitiesOfEntity.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh, Boolean isOwn) {
        setListener(context);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
        this.isOwn = isOwn;
    }

    public void setListener(AsyncListenerOpportunitiesOfEntity listener) {

        Log.d("TEAMGRAM", "TaskOpportunitiesOfEntityGet - setListener fired");

        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskOpportunitiesOfEntityGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskOpportunitiesOfEntityGet - doInBackground - calling controllers.cOpportunitiesOfEntity.Get");
        startTime = System.currentTimeMillis();

        // This call blocks the worker thread and returns counts under the opportunitiesOfEntity
        // field names that onPostExecute reads.
        ModelResult result = cOpportunitiesOfEntity.Get(activity, entityId, page, pageSize, isOwn);

        return result;

    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long endTime = System.currentTimeMillis();
        long loadTime = endTime - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("OpportunitiesOfEntity")
                .setValue(loadTime)
                .setVariable("OpportunitiesOfEntity")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskOpportunitiesOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        fList.onRefreshComplete();
        // The last-updated label gets Joda's ISO-8601 text for the current time. It is set before
        // the status check, so it changes on failures as well.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        Boolean hasMore = true;
        Integer totalCount = 0;

        // A 401 goes to the login screen, with its own extra for a locked account, and skips
        // loadMoreComplete and the listener.
        if (result.httpCode == 401) {

            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout == true) {
                //Kullanıcı hesabı askıda
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            return;

        } else if (result.httpCode == 0) {
            //Response gelmemiş
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            //Server Error
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            //Json result sonuçları alınsın
            if (result.opportunitiesOfEntityCount == 0) {
                // A page with no rows stops paging, regardless of the total.
                hasMore = false;
            }

            //result boş döndü mü?
            if (result.opportunitiesOfEntityCountTotalCount == 0) {
                // With no results a grey placeholder is added to the list's parent and set as its
                // empty view; on a full refresh existing rows are cleared first.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                TextView emptyView = new TextView(activity.getApplicationContext());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setText(R.string.empty_opportunitylist);
                emptyView.setTextSize(20f);
                emptyView.setTextColor(Color.parseColor("#bababa"));
                // Starts GONE; the list makes its empty view visible only while the adapter is
                // empty.
                emptyView.setVisibility(View.GONE);
                emptyView.setGravity(Gravity.CENTER);
                ((ViewGroup)fList.getParent()).addView(emptyView);
                fList.setEmptyView(emptyView);
            } else {

                //first page - clear the adapter and load
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                // Rows are appended after any clearing, so successive pages stack up in the order
                // they were requested.
                adapter.addAll(result.opportunitiesOfEntity.Opportunities);
            }

            //Sayfalama bilgileri
            totalCount = result.opportunitiesOfEntityCountTotalCount;
            // For example, page 3 with pageSize 10 and total 30 gives 30 > 30, which is false, so
            // page becomes 4. At page 4, 40 > 30 ends paging and page stays 4.
            if ((page * pageSize) > totalCount) {
                hasMore = false;
            } else {
                page++;
            }
        }

        // Ends the load-more footer for every outcome except 401.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskOpportunitiesOfEntityGet - calling Listener.onComplete");
        // The model is passed as returned and may be null; totalCount is 0 unless the success
        // branch ran.
        listener.onComplete(page, hasMore, totalCount, result.opportunitiesOfEntity);

    }

    /**
     * hasMore tells the caller whether to offer loading the returned page.
     */
    public static interface AsyncListenerOpportunitiesOfEntity {
        void onComplete(int page, Boolean hasMore, int totalCount, ModelOpportunitiesOfEntity opportunitiesOfEntity);
    }
}
