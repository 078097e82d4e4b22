/*
 * Fetches one page of purchases through cPurchases.Index and feeds it into a pull-to-refresh list
 * and its adapter, both owned by the caller. No dialog is shown; the list's refresh and load-more
 * indicators are closed when the result arrives. onPostExecute reports timing, maps the HTTP code
 * to a login redirect or snackbar, and on other codes fills the adapter and saves the server's
 * filter list into Config. It then works out whether more pages exist and advances page. page,
 * hasMore and the total are passed to the listener.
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

import controllers.cPurchases;

import fragments.fPurchases;

import helpers.Config;

import models.ModelPurchases;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskPurchasesGet extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerPurchases listener;
    private Activity activity;
    private int page, pageSize;
    /**
     * fid and ofid are nullable and are passed to cPurchases.Index as (ofid, own, fid), an order
     * unlike the constructor's, so keep the two lists aligned by hand.
     */
    private Integer fid;
    private Integer ofid;
    private Boolean clearAdapterToCompleteRefresh, own;
    /**
     * The adapter and list belong to the caller and are changed directly on the UI thread in
     * onPostExecute.
     */
    private fPurchases.ArrayAdapterExtension adapter;
    private PullToRefreshListView fList;
    private long startTime;

    /**
     * page and pageSize are unboxed into ints, so null for either throws NullPointerException
     * here.
     */
    public TaskPurchasesGet(AsyncListenerPurchases listener, Activity activity,
                            Integer page, Integer pageSize, PullToRefreshListView fList, fPurchases.ArrayAdapterExtension adapter,
                            Boolean clearAdapterToCompleteRefresh, Integer fid, Integer ofid, Boolean own) {
        setListener(listener);
        this.activity = activity;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.fid = fid;
        this.ofid = ofid;
        this.own = own;
    }

    public void setListener(AsyncListenerPurchases listener) {
        Log.d("TEAMGRAM", "TaskPurchasesGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPurchasesGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskPurchasesGet - doInBackground - calling controllers.cPurchases.Index");
        // Timing starts on the worker thread and is read in onPostExecute.
        startTime = System.currentTimeMillis();
        return cPurchases.Index(activity, page, pageSize, ofid, own, fid);
    }

    @Override
    protected void onPostExecute(final ModelResult result) {
        final long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Purchases").setValue(loadTime).setVariable("Purchases").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskPurchasesGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Both the refresh spinner and the timestamp label are updated before the HTTP code is
        // checked, so a failed load also stops the refresh indicator.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());
        Boolean hasMore = true;
        Integer purchasesTotalCount = 0;

        // A 401 goes to login and returns early, so loadMoreComplete and the listener are skipped.
        if (result.httpCode == 401) {
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                intent.putExtra("error401locked", true);
            else
                intent.putExtra("error401", true);
            activity.startActivity(intent);
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {
            // Any code other than 401, 0, 404 or 500 is treated as data. hasMore starts out false
            // when the page came back with no items.
            hasMore = result.purchasesCount != 0;
            purchasesTotalCount = result.purchasesTotalCount;
            // With zero purchases in total, the adapter is emptied and a grey centred text view is
            // added to the list's parent as its empty view; ListView shows it while the adapter is
            // empty.
            if (result.purchasesTotalCount == 0) {
                adapter.clear();
                TextView tv = new TextView(activity.getApplicationContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(R.string.empty_purchaselist);
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#bababa"));
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(tv);
                fList.setEmptyView(tv);
            } else {
                // Refreshes replace the adapter contents, while load-more calls append to them.
                if (clearAdapterToCompleteRefresh)
                    adapter.clear();
                adapter.addAll(result.purchases.List);
            }

            // The pattern only affects Date fields inside Filters; the JSON is stored in
            // preferences through Config.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            final Config config = new Config(sp);
            config.SavePurchaseFilterList(gson.toJson(result.purchases.Filters));

            // Paging: with pageSize 20 and total 55, page 3 gives 60 > 55, so hasMore is false and
            // page stays 3, while page 2 gives 40 ≤ 55, so page becomes 3. With a total of exactly
            // 60, page 3 still advances to 4, and the next empty page sets hasMore false.
            if (pageSize * this.page > purchasesTotalCount)
                hasMore = false;
            else
                this.page += 1;
        }

        // Runs for every code except 401, so the load-more footer is always closed once the task
        // finishes.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskPurchasesGet - calling Listener.onComplete");
        // After a 0, 404 or 500 the listener gets the unchanged page, hasMore true and a total of
        // 0.
        listener.onComplete(this.page, hasMore, purchasesTotalCount, result.purchases);
    }

    public interface AsyncListenerPurchases {
        void onComplete(int page, Boolean hasMore, int purchasesTotalCount, ModelPurchases purchases);
    }
}
