/*
 * Loads one page of an entity's inventory in the background and feeds it into a pull-to-refresh
 * list adapter. doInBackground calls cProduct.InventoryOfEntity with the entity id, page, page
 * size and inv_ttype. onPostExecute ends the refresh, handles error codes and, on success, appends
 * rows, clearing the adapter first if asked. On page 1 a summary row holding the total is
 * prepended. Except after a 401, which redirects to login and returns early, the listener always
 * receives the next page to request, whether more items exist and the total count.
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

import controllers.cProduct;

import fragments.fInventoryOfEntity;

import java.util.ArrayList;
import java.util.List;

import models.ModelInventoryOfEntity;
import models.ModelInventoryOfEntityListItem;
import models.ModelResult;

import org.joda.time.DateTime;

public class TaskInventoryOfEntityGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Public, so a caller may swap it with setListener before onPostExecute runs; it is called
     * without a null check.
     */
    public AsyncListenerInventoryOfEntity listener;
    private Activity activity;
    private int entityId;
    private int page;
    private int pageSize;
    private PullToRefreshListView fList;
    private fInventoryOfEntity.ArrayAdapterExtension adapter;
    /**
     * When true, the adapter is emptied before the new rows are added, so a pull-to-refresh
     * replaces the list instead of appending. This happens only when the total count is nonzero.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private Integer inv_ttype;
    /**
     * Response items are used only when this is non-null and empty; null or any other value gives
     * an empty list, so at most the page-1 summary row reaches the adapter.
     */
    private String nt_product_logoId;
    private long startTime;


    public TaskInventoryOfEntityGet(AsyncListenerInventoryOfEntity asyncListenerInventoryOfEntity,
                                    Activity context,
                                    int entityId,
                                    int page,
                                    int pageSize,
                                    Integer inv_ttype,
                                    String nt_product_logoId,
                                    PullToRefreshListView fList,
                                    fInventoryOfEntity.ArrayAdapterExtension adapter,
                                    Boolean clearAdapterToCompleteRefresh) {

        setListener(asyncListenerInventoryOfEntity);

        this.activity = context;
        this.page = page;
        this.pageSize = pageSize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.entityId = entityId;
        this.inv_ttype = inv_ttype;
        this.nt_product_logoId = nt_product_logoId;

    }

    public void setListener(AsyncListenerInventoryOfEntity listener) {
        Log.d("TEAMGRAM", "TaskInventoryOfEntityGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskInventoryOfEntityGet - onPreExecute fired");

    }


    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskInventoryOfEntityGet - doInBackground - calling controllers.cProduct.InventoryOfEntity");
        startTime = System.currentTimeMillis();
        return cProduct.InventoryOfEntity(activity, entityId, page, pageSize, inv_ttype);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        long loadTime = System.currentTimeMillis() - startTime;

        // Analytics: load timing
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("InventoryOfEntity")
                .setValue(loadTime)
                .setVariable("InventoryOfEntity").setLabel(null).build());

        Log.d("TEAMGRAM", "TaskInventoryOfEntityGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Call onRefreshComplete when the list has been refreshed.
        fList.onRefreshComplete();
        // Runs before the HTTP code is checked, so the refresh spinner stops and the label is
        // updated even on errors.
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // Defaults sent to the listener after codes 0, 404 and 500: total 0, hasMoreItems true and
        // the page unchanged.
        Integer inventoryOfEntityCountTotalCount = 0;
        Boolean hasMoreItems = true;

        if (result.httpCode == 401) {
            // session expired / invalid token
            Intent intent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                intent.putExtra("error401locked", true);
            } else {
                intent.putExtra("error401", true);
            }
            activity.startActivity(intent);
            // The early return skips loadMoreComplete and the listener, so the caller receives
            // nothing after a 401.
            return;
        } else if (result.httpCode == 0) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {

            // A page with zero items means the end has been reached, but the page-size check below
            // can still clear the flag.
            hasMoreItems = (result.inventoryOfEntityCount != 0);

            if (result.inventoryOfEntityCountTotalCount == 0) {
                // For an empty inventory a grey, centred TextView is added to the list's parent
                // and set as its empty view. It starts GONE and the list toggles it, and each load
                // with a zero total adds another such view.
                TextView tv = new TextView(activity.getApplicationContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
                tv.setText(R.string.empty_inventorylist);
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#bababa"));
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                ((ViewGroup) fList.getParent()).addView(tv);
                fList.setEmptyView(tv);
            } else {
                if (clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }

                List<ModelInventoryOfEntityListItem> datasToAdd;

                if (nt_product_logoId != null && nt_product_logoId.isEmpty()) {
                    // This is the response's own list, so the page-1 summary row is also inserted
                    // into result.inventoryOfEntity.Items, which the listener later receives.
                    datasToAdd = result.inventoryOfEntity.Items;
                } else {
                    datasToAdd = new ArrayList<>();
                }

                // add first line: total
                if (page == 1) {
                    // Id -1 marks the summary row; it reuses Quantity for the total inventory and
                    // Description for the unit.
                    ModelInventoryOfEntityListItem row1 = new ModelInventoryOfEntityListItem();
                    row1.Id = -1;
                    row1.Quantity = result.inventoryOfEntity.Inventory;
                    row1.Description = result.inventoryOfEntity.Unit;
                    datasToAdd.add(0, row1);
                }
                adapter.addAll(datasToAdd);

            }

            inventoryOfEntityCountTotalCount = result.inventoryOfEntityCountTotalCount;

            // Example: page 2, size 20, total 35 gives 40 > 35, so there are no more items and the
            // page stays 2. With total 40 the test fails, the page becomes 3 and hasMoreItems
            // keeps its value from the item count.
            if ((page * pageSize) > result.inventoryOfEntityCountTotalCount) {
                hasMoreItems = false;
            } else {
                page++;
            }
        }

        // Reached on every path except 401, so the load-more footer is always reset for errors as
        // well as successes.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskInventoryOfEntityGet - calling Listener.onComplete");
        listener.onComplete(page, hasMoreItems, inventoryOfEntityCountTotalCount, result.inventoryOfEntity);

    }

    /**
     * The page argument is already advanced when more data exists, so callers pass it straight to
     * the next request.
     */
    public interface AsyncListenerInventoryOfEntity {
        void onComplete(int page, Boolean hasMoreItems, int inventoryOfEntityCountTotalCount, ModelInventoryOfEntity inventoryOfEntity);
    }

}
