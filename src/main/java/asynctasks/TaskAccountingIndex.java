/*
 * Loads one page of accounting data off the main thread, puts it into the list adapter that
 * matches the filter id, and reports paging state to a listener. The constructor fixes the page,
 * page size, adapters and target RecyclerView. doInBackground calls cAccounting.Index and stamps
 * the start time. onPostExecute runs on the main thread: it sends a timing hit, handles the HTTP
 * outcome, fills the adapter, saves the returned filters to preferences and advances the page. The
 * page counter lives on the task and an AsyncTask runs only once, so callers read the next page
 * from onComplete.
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cAccounting;

import fragments.fAccounts;

import helpers.Config;

import models.ModelAccountingIndex;
import models.ModelResult;

public class TaskAccountingIndex extends AsyncTask<Void, Void, ModelResult> {

    private long startTime;
    private Activity activity;
    public AsyncListenerAccountings listener;
    private int page;
    private int pageSize;
    private fAccounts.ArrayAdapterExtensionAccountList adapterRecyclerViewAccountList;
    private fAccounts.ArrayAdapterExtensionTransactions adapterRecyclerViewTransactions;
    /**
     * When true, the chosen adapter is emptied and reattached to the RecyclerView before rows are
     * added, so the result replaces the list rather than extending it.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private Integer fid;
    /**
     * Chooses the transaction adapter over the account list adapter; set only in the constructor
     * from the filter id.
     */
    private Boolean useTransactionList = false;
    private RecyclerView mRecyclerView;

    public TaskAccountingIndex(AsyncListenerAccountings listener, Activity _activity, int _page, int _pageSize, RecyclerView mRecyclerView, fAccounts.ArrayAdapterExtensionAccountList adapterRecyclerViewAccountList, fAccounts.ArrayAdapterExtensionTransactions adapterRecyclerViewTransactions, Boolean clearAdapterToCompleteRefresh, int __fid){
        this.setListener(listener);
        this.activity = _activity;
        this.page = _page;
        this.pageSize = _pageSize;
        this.adapterRecyclerViewAccountList = adapterRecyclerViewAccountList;
        this.adapterRecyclerViewTransactions = adapterRecyclerViewTransactions;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.fid = __fid;
        this.mRecyclerView = mRecyclerView;
        // Filter id -5 or any positive id selects the transaction list; 0 and other negative ids
        // keep the account list. For example, fid 12 gives transactions and fid -1 gives accounts.
        if(__fid == -5 || __fid>0 ){
            useTransactionList = true;
        }
    }

    public void setListener(AsyncListenerAccountings listener){
        Log.d("TEAMGRAM", "TaskAccountingIndex - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskAccountingIndex - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... unused) {
        // Call our class to fetch data from the API.
        Log.d("TEAMGRAM", "TaskAccountingIndex - doInBackground - calling controllers.cAccounting.Index");
        // Taken on the worker thread and read again in onPostExecute, so the timing covers the API
        // call plus the wait until the main thread handles the result.
        startTime = System.currentTimeMillis();
        ModelResult res = cAccounting.Index(this.activity, page, pageSize, fid);
        return res;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Accounting").setValue(loadTime).setVariable("Accounting").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskAccountingIndex - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // These defaults reach the listener when the request fails with 0, 404, 500 or a null
        // body: paging stays open, the total is 0 and the page is unchanged.
        Boolean mHaveMoreDataToLoad = true;
        int totalItemsCount = 0;

        // An unauthorized response opens the login screen, flagged as locked out or not, and
        // returns before the listener is called.
        if(result.httpCode == 401){
            Intent loginIntent = new Intent(this.activity, LoginActivity.class);
            if(result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            }
            else{
                loginIntent.putExtra("error401", true);
            }
            this.activity.startActivity(loginIntent);
            return;
        }
        else if(result.httpCode == 0){
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        }
        else if (result.httpCode == 404) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else if (result.httpCode == 500) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else if (result.accountings == null) {
            Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        }
        else {
            // An empty page ends paging even when the server reports a total.
            if(result.accountingsCount == 0){
                mHaveMoreDataToLoad = false;
            }
            // Rows without a total are taken as the whole data set. For example, 7 rows with total
            // 0 become total 7 and paging stops.
            if(result.accountingsCount > 0 && result.accountingsTotalCount == 0){
                result.accountingsTotalCount = result.accountingsCount;
                mHaveMoreDataToLoad = false;
            }

            // With no total nothing is added, but a full refresh still empties the adapter so rows
            // from an earlier load disappear.
            if(result.accountingsTotalCount == 0){
                if(this.clearAdapterToCompleteRefresh){
                    Log.d("TEAMGRAM", "TaskAccountingIndex - onPostExecute - clearAdapterToCompleteRefresh:" + this.clearAdapterToCompleteRefresh);
                    if(this.useTransactionList){
                        if(this.adapterRecyclerViewTransactions != null){
                            this.adapterRecyclerViewTransactions.clear();
                            this.mRecyclerView.setAdapter(this.adapterRecyclerViewTransactions);
                        }
                    }
                    else{
                        if(this.adapterRecyclerViewAccountList != null){
                            this.adapterRecyclerViewAccountList.clear();
                            this.mRecyclerView.setAdapter(this.adapterRecyclerViewAccountList);
                        }
                    }
                }
            }
            else {

                if(this.clearAdapterToCompleteRefresh){
                    Log.d("TEAMGRAM", "TaskAccountingIndex - onPostExecute - clearAdapterToCompleteRefresh:" + this.clearAdapterToCompleteRefresh);
                    if(this.useTransactionList){
                        if(this.adapterRecyclerViewTransactions != null){
                            this.adapterRecyclerViewTransactions.clear();
                            this.mRecyclerView.setAdapter(this.adapterRecyclerViewTransactions);
                        }
                    }
                    else{
                        if(this.adapterRecyclerViewAccountList != null) {
                            this.adapterRecyclerViewAccountList.clear();
                            this.mRecyclerView.setAdapter(this.adapterRecyclerViewAccountList);
                        }
                    }
                }
                // Rows are appended after the optional clear, so when
                // clearAdapterToCompleteRefresh is false each page extends the existing list.
                if(this.useTransactionList){
                    if(this.adapterRecyclerViewTransactions != null) {
                        Log.d("TEAMGRAM", "TaskAccountingIndex - onPostExecute - adding transactions");
                        this.adapterRecyclerViewTransactions.addAll(result.accountings.Transactions);
                    }
                }
                else{
                    if(this.adapterRecyclerViewAccountList != null) {
                        Log.d("TEAMGRAM", "TaskAccountingIndex - onPostExecute - adding accountlist");
                        this.adapterRecyclerViewAccountList.addAll(result.accountings.AccountList);
                    }
                }
            }
            // save current filter list
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // The filters are saved on every response with a body, including empty ones, and are
            // serialized by Gson using the date format below for date fields.
            Config conf = new Config(sharedPref);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            conf.SaveAccountingFilterList(gson.toJson(result.accountings.Filters));

            totalItemsCount = result.accountingsTotalCount;
            // Page 2 of size 20 with total 45 gives 40 > 45, which is false, so the page becomes
            // 3; page 3 gives 60 > 45 and paging stops. With a total of exactly 40, page 2 still
            // advances, and the next empty page ends paging through the zero-count check.
            if (this.page * this.pageSize > result.accountingsTotalCount){
                mHaveMoreDataToLoad = false;
            }
            else{
                this.page++;
            }
        }
        Log.d("TEAMGRAM", "TaskAccountingIndex - calling Listener.onComplete with mHaveMoreDataToLoad:" + mHaveMoreDataToLoad +  " - accountingsTotalCount:" + totalItemsCount);
        // The page passed on is the next one to request while more data remains, or the last
        // loaded page otherwise.
        if (result.accountings != null) {
            listener.onComplete(this.page, mHaveMoreDataToLoad, totalItemsCount, result.accountings);
        }
        else{
            listener.onComplete(this.page, mHaveMoreDataToLoad, totalItemsCount, null);
        }
    }

    /**
     * Called on the main thread after every response except 401.
     */
    public interface AsyncListenerAccountings {
        void onComplete(int page, Boolean haveMoreDataToLoad, int totalItemsCount, ModelAccountingIndex accountings);
    }
}
