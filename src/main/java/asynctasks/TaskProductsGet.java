/*
 * Fetches one page of products, optionally filtered by an integer id and a letter, and fills the
 * adapter behind a pull-to-refresh list. doInBackground times and runs cProducts.Get with the
 * page, page size and filters. onPostExecute stops the refresh and load-more indicators and
 * reports errors through Snackbars or a login redirect. On success it either installs an
 * empty-state text or adds the page's products, stores the returned filter list in Config and
 * advances the page counter. The listener then receives the page, a has-more flag, the total count
 * and the products, except after a 401.
 */
package asynctasks;

import adapters.ProductArrayAdapterExtension;

import android.app.Activity;
import android.content.Context;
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

import com.syvivik.BaseActivity;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cProducts;

import helpers.Config;

import models.ModelProducts;
import models.ModelResult;

import org.joda.time.DateTime;

/**
 * The context must be a BaseActivity, because onPostExecute casts it to one.
 */
public class TaskProductsGet extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerProducts listener;
    private Context ctx;
    private PullToRefreshListView fList;
    private ProductArrayAdapterExtension adapter;
    private int pageSize;
    /**
     * Holds the page just requested and, after a successful load that leaves more items, the next
     * page to request; it is reported back through the listener.
     */
    private int page;
    private Integer fid;
    private String letter;
    /**
     * When true, the adapter is emptied before this page's items are added, so a refresh replaces
     * the list instead of appending to it; it is unboxed, so it must not be null.
     */
    private Boolean clearAdapterToCompleteRefresh;
    private long startTime;

    public void setListener(AsyncListenerProducts listener) {
        Log.d("TEAMGRAM", "TaskProductsGet - setListener fired");
        this.listener = listener;
    }

    public interface AsyncListenerProducts {
        void onComplete(int page, Boolean HasNextPages, int TotalCount, ModelProducts products);
    }

    /**
     * page and pagesize are unboxed into int fields, so neither may be null; filter_intid and
     * filter_letter are passed to the controller as given.
     */
    public TaskProductsGet(AsyncListenerProducts callbackfunction, Context ctx, Integer page, Integer pagesize, PullToRefreshListView fList, ProductArrayAdapterExtension adapter, Integer filter_intid, String filter_letter, Boolean clearAdapterToCompleteRefresh) {
        this.setListener(callbackfunction);
        this.ctx = ctx;
        this.page = page;
        this.pageSize = pagesize;
        this.fList = fList;
        this.adapter = adapter;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
        this.letter = filter_letter;
        this.fid = filter_intid;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskProductsGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskProductsGet - doInBackground - calling controllers.cProducts.Get");
        startTime = System.currentTimeMillis();
        return cProducts.Get(this.ctx, this.page, this.pageSize, this.fid, this.letter);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        long loadTime = System.currentTimeMillis() - startTime;

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Products").setValue(loadTime).setVariable("Products").setLabel(null).build());
        
        Log.d("TEAMGRAM", "TaskProductsGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        BaseActivity act=(BaseActivity)this.ctx;

        //reset the text view for pull to refresh
        this.fList.onRefreshComplete();
        // The pull-to-refresh header shows the current time as its last-updated label after every
        // response.
        this.fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // These defaults stand on error codes 0, 404 and 500: the listener gets has-more false, a
        // total of 0 and the page unchanged.
        Boolean hasnextpages = true;
        Boolean hasnextpages_sendnotification = false;
        Integer productsTotalCount = 0;

        if (result.httpCode == 401) {
            Intent errorIntent = new Intent((this.ctx), LoginActivity.class);
            if (result.isLockedout == true) {
                errorIntent.putExtra("error401locked", true);
            } else {
                errorIntent.putExtra("error401", true);
            }
            act.startActivity(errorIntent);
            return;
        } else if(result.httpCode == 0) {
            Snackbar
                    .make(((Activity)this.ctx).findViewById(android.R.id.content), act.getString(R.string.noresponse),Snackbar.LENGTH_LONG)
                    .show();
        } else if(result.httpCode == 404) {
            Snackbar
                    .make(((Activity)this.ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver),Snackbar.LENGTH_LONG)
                    .show();
        } else if(result.httpCode == 500) {
            Snackbar
                    .make(((Activity)this.ctx).findViewById(android.R.id.content), act.getString(R.string.errorfromserver),Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // A page with zero items means nothing more to load.
            if(result.productsCount == 0) {
                hasnextpages = false;
            }
            Log.d("TEAMGRAM", "TaskProductsGet - productsTotalCount:" + productsTotalCount);

            // A total of zero clears the adapter and adds a grey, centred text view next to the
            // list. It starts GONE, and the list controls its visibility as its empty view.
            if(result.productsTotalCount == 0) {
                adapter.clear();

                TextView empty_text = new TextView(this.ctx);
                empty_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if(this.letter != null){
                    // The letter "ALL" is shown as the localised word for all; any other letter is
                    // shown as it is.
                    String forLetter = this.letter.equals("ALL")? this.ctx.getString(R.string.all) : this.letter;
                    empty_text.setText(String.format(this.ctx.getString(R.string.noproductfoundforletter), forLetter));
                } else {
                    empty_text.setText(R.string.empty_productlist);
                }
                empty_text.setTextSize(20);
                empty_text.setTextColor(Color.parseColor("#bababa"));
                empty_text.setVisibility(View.GONE);
                empty_text.setGravity(Gravity.CENTER);
                ((ViewGroup) this.fList.getParent()).addView(empty_text);
                this.fList.setEmptyView(empty_text);
            } else {

                // Only in the non-empty case does the refresh flag matter; an empty result always
                // clears.
                if(clearAdapterToCompleteRefresh) {
                    adapter.clear();
                }

                adapter.addAll(result.products.Products);
                //added all products to the adapter
            }

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.ctx);
            Config mConfig = new Config(preferences);
            // The filter list from the server is stored as JSON in preferences on every successful
            // response, including empty ones.
            mConfig.SaveProductFilterList(gson.toJson(result.products.Filters));

            productsTotalCount = result.productsTotalCount;
            // The page advances while the items requested so far do not exceed the total. With
            // size 20 and total 45, page 2 checks 40 <= 45 and becomes 3 with the has-more flag
            // forwarded. Page 3 checks 60 > 45 and stays put with has-more false.
            if (this.page * this.pageSize <= productsTotalCount) {
                this.page++;
                hasnextpages_sendnotification = hasnextpages;
            }
        }
        // Load-more ends on every outcome except the 401 redirect, which returned earlier.
        this.fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskProductsGet - calling Listener.onComplete");
        // On error codes the products may be null, and the listener then receives null products.
        if(result.products != null) {
            listener.onComplete(page, hasnextpages_sendnotification, productsTotalCount, result.products);
        } else {
            listener.onComplete(page, hasnextpages_sendnotification, productsTotalCount, null);
        }
    }
}
