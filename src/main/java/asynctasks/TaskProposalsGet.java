/*
 * Loads one page of proposals in the background, merges it into a list adapter, then tells the
 * listener which page to ask for next and whether more remain. doInBackground calls
 * cProposals.Index with the page, page size and filter values; onPostExecute times the call,
 * handles error codes, clears and refills the adapter, saves the server's filters to Config and
 * works out the paging state. No progress dialog is shown, and the Activity is held directly. A
 * 401 redirects to login and the listener is not called.
 */
package asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;

import controllers.cProposals;

import fragments.fProposals;

import helpers.Config;

import models.ModelProposals;
import models.ModelResult;

public class TaskProposalsGet extends AsyncTask<Void, Void, ModelResult> {

    private Activity activity;
    private int page;
    private int pageSize;
    private RecyclerView fList;
    private fProposals.ArrayAdapterExtension adapter;
    /**
     * When true, the adapter is emptied before new rows are added, so a refresh replaces the list
     * instead of appending to it.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private Integer fid;
    private Integer ofid;
    private Boolean own;
    private long startTime;

    /**
     * page is the next page to request when hasMore is true and stays the requested page when
     * paging ends; model is null when the result carried no proposals.
     */
    public interface AsyncListenerProposals {
        public void onComplete(int page, Boolean hasMore, int totalCount, ModelProposals model);
    }
    public AsyncListenerProposals listener;

    public TaskProposalsGet(AsyncListenerProposals l, Activity activity, Integer page, Integer pageSize, RecyclerView fList, fProposals.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh, Integer fid, Integer ofid, Boolean own) {
        setListener(l);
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

    public void setListener(AsyncListenerProposals l) {
        Log.d("TEAMGRAM", "TaskProposalsGet - setListener fired");
        listener = l;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskProposalsGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {

        Log.d("TEAMGRAM", "TaskProposalsGet - doInBackground - calling controllers.cProposals.Index");
        startTime = System.currentTimeMillis();
        // Index takes the filter values in the order ofid, own, fid, unlike the constructor.
        ModelResult modelResult = cProposals.Index(activity, page, pageSize, ofid, own, fid);
        return modelResult;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Proposals")
                .setValue(loadTime)
                .setVariable("Proposals")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskProposalsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // These defaults are what the listener gets after a 0, 404 or 500 reply: hasMore true,
        // totalCount 0 and page unchanged.
        Boolean hasMore = true;
        Integer totalCount = 0;

        if (result.httpCode == 401) {
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            if (result.isLockedout)
                loginActivity.putExtra("error401locked", true);
            else
                loginActivity.putExtra("error401", true);
            activity.startActivity(loginActivity);
            return;
        }

        if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }else{


            // An empty page ends paging whatever the count check further down decides.
            if (result.proposalsCount == 0){
                hasMore = false;
            }

            // With a total of zero there is nothing to add, so a refresh only clears the adapter;
            // otherwise old rows are cleared first when refreshing and the new page is appended.
            if (result.proposalsTotalCount == 0) {

                if (clearAdapterToCompleteRefresh) {

                    Log.d("TEAMGRAM", "TaskProposalsGet - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if (adapter != null) {

                        adapter.clear();

                    }
                }

            } else {

                if (clearAdapterToCompleteRefresh) {

                    Log.d("TEAMGRAM", "TaskProposalsGet - onPostExecute - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
                    if (adapter != null)
                        adapter.clear();

                }

                if (adapter != null)
                    adapter.addAll(result.proposals.List);

            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            Config config = new Config(preferences);
            // The filters sent back by the server are stored as JSON, with dates written in the
            // given pattern, for later reuse; an empty body keeps the stored ones.
            if (result.proposals != null) {
                String jsonSelectedFilters = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(result.proposals.Filters);
                config.SaveProposalFilterList(jsonSelectedFilters);
            }

            totalCount = result.proposalsTotalCount;

            // Stop paging once the loaded pages cover the total count
            int totalRecordCount = (page * pageSize);

            // Example: page 2 of size 20 gives 40; with 45 in total, 40 is not over 45, so page
            // becomes 3 and hasMore stays true; with 35 in total, paging stops at page 2. At
            // exactly 40 the page still advances, and a following empty page then stops paging
            // through the proposalsCount check.
            if (totalRecordCount > totalCount)
                hasMore = false;
            else
                page++;
        }

        Log.d("TEAMGRAM", "TaskProposalsGet - calling Listener.onComplete");
        // A listener is required here, as it is called without a null check; the proposals model
        // is passed only when present.
        if (result.proposals != null)
            listener.onComplete(page, hasMore, totalCount, result.proposals);
        else
            listener.onComplete(page, hasMore, totalCount, null);

    }

}
