/*
 * Fetches one page of the main opportunity list, optionally narrowed by the filteredBy_SaleTeams
 * id, on a worker thread and applies it on the UI thread. doInBackground calls cOpportunities.Get.
 * onPostExecute sends the load time to the analytics tracker, handles the auth and error codes and
 * fills the adapter. It then stores the server's filter list through Config and reports the next
 * page, with the whole ModelOpportunities, to AsyncListenerOpportunities. The list view is
 * optional: with a null fList every view step is skipped, but saving the filters and the callback
 * still run.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cOpportunities;

import fragments.fOpportunities;

import helpers.Config;

import models.ModelOpportunities;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskOpportunitiesGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Called at the end of onPostExecute for every code except 401.
     */
    public AsyncListenerOpportunities listener;

    private Activity activity;
    /**
     * The page being requested. It is incremented in onPostExecute when more rows remain, and the
     * listener receives the incremented value.
     */
    private int page;
    private int pageSize;
    /**
     * The rows are only touched when fList is non-null.
     */
    private fOpportunities.ArrayAdapterExtension adapter;
    /**
     * When true, a non-empty result replaces the current rows instead of being appended to them.
     */
    private Boolean clearAdapterToCompleteRefresh;
    /**
     * May be null, in which case the task changes no views.
     */
    private PullToRefreshListView fList;
    /**
     * Written on the worker thread right before the request and read back on the UI thread to
     * compute loadTime.
     */
    private long startTime;
    private String letter;
    /**
     * Holds the filteredBy_SaleTeams argument and is forwarded as the last argument of
     * cOpportunities.Get.
     */
    private Integer fid;

    /**
     * The page and pageSize Integers are unboxed into int fields, so null values throw here.
     */
    public TaskOpportunitiesGet(AsyncListenerOpportunities context, Activity activity, Integer page, Integer pageSize, PullToRefreshListView fList, fOpportunities.ArrayAdapterExtension adapter, String letter, Boolean clearAdapterToCompleteRefresh, Integer filteredBy_SaleTeams) {
        setListener(context);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.letter = letter;
        this.fid = filteredBy_SaleTeams;
    }

    public void setListener(AsyncListenerOpportunities listener) {

        Log.d("TEAMGRAM", "TaskOpportunitiesGet - setListener fired");

        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskOpportunitiesGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... voids) {

        Log.d("TEAMGRAM", "TaskOpportunitiesGet - doInBackground - calling controllers.cOpportunities.Get");
        startTime = System.currentTimeMillis();

        // This blocking controller call runs on the worker thread, with the activity as its
        // context.
        ModelResult result = cOpportunities.Get(activity, page, pageSize , fid);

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

        Log.d("TEAMGRAM", "TaskOpportunitiesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Guarded so that a task built with a null list still completes and calls back.
        if (fList != null) {
            fList.onRefreshComplete();
            fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        }

        // On the 0, 404 and 500 codes these stay as set: hasMore true, totalCount 0 and page
        // unchanged.
        Boolean hasMore = true;
        Integer totalCount = 0;

        // A 401 opens the login screen, with a separate extra for a locked account, and returns
        // before the filters are saved or the listener is called.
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
                // An empty page stops paging; the page-size check below can also clear hasMore,
                // but never sets it back to true.
                hasMore = false;
            }

            // Adapter changes and the empty view need a list, so this block is skipped without
            // one, while the filters and counts below are still processed.
            if (fList != null) {
                //result boş döndü mü?
                if (result.opportunitiesTotalCount == 0) {
                    // Unlike the non-empty branch, this clears the adapter whether or not
                    // clearAdapterToCompleteRefresh is set.
                    adapter.clear();

                    // The placeholder is attached to the list's parent, which the cast requires to
                    // be a ViewGroup. It starts hidden and is left to the list to show when there
                    // are no rows.
                    TextView emptyView = new TextView(activity.getApplicationContext());
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    emptyView.setText(R.string.empty_opportunitylist);
                    emptyView.setTextSize(20f);
                    emptyView.setTextColor(Color.parseColor("#bababa"));
                    emptyView.setVisibility(View.GONE);
                    emptyView.setGravity(Gravity.CENTER);
                    ((ViewGroup) fList.getParent()).addView(emptyView);
                    fList.setEmptyView(emptyView);
                } else {
                    //first page - clear the adapter and load
                    if (clearAdapterToCompleteRefresh) {
                        adapter.clear();
                    }
                    // New rows go after the existing ones, so load-more pages build up in order.
                    adapter.addAll(result.opportunities.Opportunities);
                }
            }

            //filtre listesini kaydet
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // The server's filter list is saved as JSON on every successful load with a body,
            // replacing what was stored, with dates written in the pattern set above.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Config wraps the default shared preferences, and the filter JSON is written through
            // its SaveOpportunityFilterList.
            Config cfg = new Config(prefs);

            // Skipped when no model came back, which leaves the stored filter list unchanged.
            if (result.opportunities != null) {
                String sdata = gson.toJson(result.opportunities.Filters);
                cfg.SaveOpportunityFilterList(sdata);
            }

            //Sayfalama bilgileri
            totalCount = result.opportunitiesTotalCount;
            // For example, page 1 with pageSize 25 and total 25 gives 25 > 25, which is false, so
            // page becomes 2 and hasMore stays true. At page 2, 50 > 25 ends paging.
            if ((page * pageSize) > totalCount) {
                hasMore = false;
            } else {
                page++;
            }
        }

        // The load-more state is closed only when a list exists.
        if (fList != null) {
            fList.loadMoreComplete();
        }

        Log.d("TEAMGRAM", "TaskOpportunitiesGet - calling Listener.onComplete");
        // Passes the whole ModelOpportunities, filters included, or null when the result holds
        // none.
        listener.onComplete(page, hasMore, totalCount, result.opportunities);

    }

    /**
     * page is the next page to ask for, and totalCount is 0 whenever the request failed.
     */
    public static interface AsyncListenerOpportunities {
        void onComplete(int page, Boolean hasMore, int totalCount, ModelOpportunities opportunities);
    }
}
