/*
 * Loads one page of opportunities for a picker dialog, filtered by a list of customer relation
 * chips, and feeds it into a pull-to-refresh list. doInBackground calls cOpportunities.DialogGet
 * with the page, page size and customers on a worker thread. onPostExecute then sends the elapsed
 * time to the analytics tracker and ends the list's refresh and load-more states. It also turns
 * the HTTP code into a login redirect or a Snackbar, fills the adapter, advances the page and
 * reports through AsyncListenerOpportunities. An AsyncTask instance runs only once, so the caller
 * must keep the returned page and pass it to a new task for the next load.
 */
package asynctasks;

import adapters.OpportunityArrayAdapterExtension;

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

import controllers.cOpportunities;

import java.util.List;

import models.ModelOpportunityOfList;
import models.ModelRelationChips;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskOpportunitiesDialogGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Receives the paging outcome at the end of onPostExecute; it is not called when the server
     * answers 401.
     */
    public AsyncListenerOpportunities listener;

    private Activity activity;
    /**
     * The page that is requested. onPostExecute increments it when more rows remain, and the
     * listener receives that new value.
     */
    private int page;
    private int pageSize;
    private OpportunityArrayAdapterExtension adapter;
    /**
     * When true the adapter is emptied before rows are added, as for a full reload; when false,
     * new rows are appended after the existing ones.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private PullToRefreshListView fList;
    /**
     * Set on the worker thread just before the request and read in onPostExecute, so the timing
     * covers the network call plus the hop back to the UI thread.
     */
    private long startTime;
    private List<ModelRelationChips> customers;

    /**
     * The Integer page and page size are unboxed into int fields, so passing null for either
     * throws here.
     */
    public TaskOpportunitiesDialogGet(AsyncListenerOpportunities context, Activity activity, Integer page, Integer pageSize, PullToRefreshListView fList, OpportunityArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh, List<ModelRelationChips> customers) {
        setListener(context);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.customers = customers;
    }

    public void setListener(AsyncListenerOpportunities listener) {

        Log.d("TEAMGRAM", "TaskOpportunitiesDialogGet - setListener fired");

        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskOpportunitiesDialogGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskOpportunitiesDialogGet - doInBackground - calling controllers.cOpportunities.Get");
        startTime = System.currentTimeMillis();

        // This call blocks the worker thread. The returned ModelResult carries the HTTP code, the
        // counts and the parsed list that onPostExecute reads.
        ModelResult result = cOpportunities.DialogGet(activity, page, pageSize, customers);

        return result;

    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long endTime = System.currentTimeMillis();
        long loadTime = endTime - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Opportunities")
                .setValue(loadTime)
                .setVariable("Opportunities")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskOpportunitiesDialogGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // The refresh spinner is stopped and the last-updated label stamped before any status
        // check, so this happens even for a 401.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // These defaults stand when the code is 0, 404 or 500: hasMore stays true, totalCount
        // stays 0 and page is left as sent, so the same page can be asked for again.
        Boolean hasMore = true;
        Integer totalCount = 0;

        // A 401 sends the user to the login screen, with a separate flag for a locked account, and
        // returns early, so loadMoreComplete and the listener are both skipped.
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
            if (result.opportunitiesCount == 0) {
                // A page with no rows ends paging; the arithmetic below can only clear hasMore
                // too, never set it back.
                hasMore = false;
            }

            //result boş döndü mü?
            if (result.opportunitiesTotalCount == 0) {
                // With zero total results, rows are cleared only on a full refresh. A grey centred
                // placeholder is then added to the list's parent and registered as the list's
                // empty view.
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                TextView emptyView = new TextView(activity.getApplicationContext());
                emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setText(R.string.empty_opportunitylist);
                emptyView.setTextSize(20f);
                emptyView.setTextColor(Color.parseColor("#bababa"));
                // The placeholder starts GONE; the list shows its empty view only while the
                // adapter has no rows.
                emptyView.setVisibility(View.GONE);
                emptyView.setGravity(Gravity.CENTER);
                ((ViewGroup)fList.getParent()).addView(emptyView);
                fList.setEmptyView(emptyView);
            } else {

                //first page - clear the adapter and load
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }
                // Rows are appended in the order the server sent them, so load-more pages
                // accumulate below the earlier ones.
                adapter.addAll(result.opportunities.Opportunities);
            }

            //Sayfalama bilgileri
            totalCount = result.opportunitiesTotalCount;
            // For example, page 2 with pageSize 20 and total 45 gives 40 > 45, which is false, so
            // page becomes 3. At page 3, 60 > 45 ends paging and page stays 3.
            if ((page * pageSize) > totalCount) {
                hasMore = false;
            } else {
                page++;
            }
        }

        // Ends the load-more footer state for every outcome except 401, error codes included.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskOpportunitiesDialogGet - calling Listener.onComplete");
        // The inner list is passed only when the wrapper model exists; otherwise the listener gets
        // null and must handle it.
        if (result.opportunities != null) {
            listener.onComplete(page, hasMore, totalCount, result.opportunities.Opportunities);
        } else {
            listener.onComplete(page, hasMore, totalCount, null);
        }

    }

    /**
     * Contract: page is the next page to request, hasMore says whether to offer load-more, and
     * totalCount is the server total, or 0 when the request failed.
     */
    public static interface AsyncListenerOpportunities {
        void onComplete(int page, Boolean hasMore, int totalCount, List<ModelOpportunityOfList> opportunities);
    }
}
