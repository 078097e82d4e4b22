/*
 * Fetches one page of accounting rows for a single entity in the background, puts balance summary
 * rows on the first page, and hands the paging state to a listener. doInBackground calls
 * cAccounting.GetAccountingOfEntity with the entity id, page and page size. onPostExecute runs on
 * the main thread: it records timing, handles HTTP failures, fills the adapter and advances the
 * stored page counter. Every outcome except 401 also sends an analytics event tagged with the
 * selected domain and then calls the listener.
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

import controllers.cAccounting;

import fragments.fAccountingOfEntity;

import helpers.Config;

import java.util.List;

import models.ModelAccountingBalances;
import models.ModelAccountingListItem;
import models.ModelAccountingOfEntity;
import models.ModelResult;

public class TaskAccountingOfEntityGet extends AsyncTask<Void, Void, ModelResult> {

    private long startTime;
    private Activity activity;
    public AsyncListenerAccountingOfEntity listener;
    private int page;
    private int pageSize;
    private int entityId;
    private fAccountingOfEntity.ArrayAdapterExtension adapter;
    /**
     * When true, the adapter is emptied before this page's rows are added, which turns the load
     * into a full refresh.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private RecyclerView fList;

    public TaskAccountingOfEntityGet(AsyncListenerAccountingOfEntity listener, Activity _activity, Integer _entityId, int _page, int _pageSize, RecyclerView _fList, fAccountingOfEntity.ArrayAdapterExtension adapter, Boolean clearAdapterToCompleteRefresh){
        this.setListener(listener);
        this.activity = _activity;
        this.page = _page;
        this.pageSize = _pageSize;
        this.fList = _fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = _entityId;
    }

    public void setListener(AsyncListenerAccountingOfEntity listener){
        Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... unused) {
        // Call our class to fetch data from the API.
        Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - doInBackground - calling controllers.cAccounting.GetAccountingOfEntity");
        // Read again in onPostExecute to time the request.
        startTime = System.currentTimeMillis();
        ModelResult res = cAccounting.GetAccountingOfEntity(this.activity, entityId, page, pageSize);
        return res;
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("AccountingOfEntity").setValue(loadTime).setVariable("AccountingOfEntity").setLabel(null).build());
        Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // On 0, 404 or 500 these keep their defaults: paging stays open, no rows are added and the
        // page counter is unchanged.
        Boolean mHaveMoreDataToLoad = true;
        List<ModelAccountingListItem> list = null;
        // Unauthorized responses open the login screen and return early, which skips both
        // analytics and the listener.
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
            Snackbar snackbar = Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if (result.httpCode == 404) {
            Snackbar snackbar = Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else if (result.httpCode == 500) {
            Snackbar snackbar = Snackbar.make(this.activity.findViewById(android.R.id.content), this.activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
        else {
            // A zero count stops paging. A nonzero count with a zero total is taken as the
            // complete set; for example, 5 rows with total 0 become total 5.
            if(result.accountingOfEntityCount == 0){
                mHaveMoreDataToLoad = false;
            }
            if(result.accountingOfEntityCount > 0 && result.accountingOfEntityTotalCount == 0){
                result.accountingOfEntityTotalCount = result.accountingOfEntityCount;
                mHaveMoreDataToLoad = false;
            }

            // Without a total no rows are added, but a requested refresh still empties the
            // adapter.
            if(result.accountingOfEntityTotalCount == 0){
                if (this.clearAdapterToCompleteRefresh) {
                    Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - onPostExecute - clearAdapterToCompleteRefresh:" + this.clearAdapterToCompleteRefresh);
                    if(this.adapter != null){
                        this.adapter.clear();
                    }
                }
            }
            else {

                if (this.clearAdapterToCompleteRefresh) {
                    if(this.adapter != null) {
                        this.adapter.clear();
                    }
                }
                // This is a reference to the result's own list, so the balance rows inserted below
                // also reach the listener through result.accountingOfEntity.
                list = result.accountingOfEntity.List;
                // Balances are prepended only on page 1, so they appear once above all pages.
                if(page == 1) {
                    if (result.accountingOfEntity.Balances != null) {
                        // balance summary rows go on top of the first page
                        for (ModelAccountingBalances balance : result.accountingOfEntity.Balances) {
                            ModelAccountingListItem item = new ModelAccountingListItem();
                            // Summary rows carry Id -1 and copy the balance totals into the
                            // underscore-prefixed fields.
                            item.Id = -1;
                            item._Sum = balance.Sum;
                            item._OverdueReceivables = balance.OverdueReceivables;
                            item._OverduePayables = balance.OverduePayables;
                            item._PostDatedChecksReceived = balance.PostDatedChecksReceived;
                            item._PostDatedChecksGiven = balance.PostDatedChecksGiven;
                            item.CurrencyName = balance.CurrencyName;
                            // Each balance is inserted at index 0, so the balances end up
                            // reversed: balances A, B give rows B, A, followed by the server rows.
                            list.add(0, item);
                        }
                    }
                }
                // Like the clear above, this call checks the adapter for null.
                if(this.adapter != null) {
                    this.adapter.addAll(list);
                }
            }

            // Same paging rule as the account list. With page 1, size 25 and total 25, 25 > 25 is
            // false, so the page moves to 2, and that empty page then ends paging.
            if (this.page * this.pageSize > result.accountingOfEntityTotalCount){
                mHaveMoreDataToLoad = false;
            }
            else{
                this.page++;
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Config conf = new Config(sharedPref);
        // The selected domain read from preferences becomes the event action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("AccountingOfEntity").setAction(conf.SelectedDomain()).setLabel("").build());

        Log.d("TEAMGRAM", "TaskAccountingOfEntityGet - calling Listener.onComplete");
        // On failure paths the total and the model come straight from the unfilled result.
        listener.onComplete(this.page, mHaveMoreDataToLoad, result.accountingOfEntityTotalCount, result.accountingOfEntity);
    }

    public interface AsyncListenerAccountingOfEntity {
        void onComplete(int page, Boolean haveMoreDataToLoad, int totalItemsCount, ModelAccountingOfEntity accountingOfEntity);
    }
}
