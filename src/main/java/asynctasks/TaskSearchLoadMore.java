/*
 * Runs one page of a search off the UI thread and merges the returned items into a pull-to-refresh
 * list. It then tells a listener which page to request next and whether more results remain. The
 * constructor captures the paging values, entity type, query, scheme, list and adapter.
 * doInBackground records a start time and calls cSearch.LoadMore. onPostExecute reports the timing
 * to analytics, handles error codes, fills the adapter, advances the page and calls
 * listener.onComplete, except on a 401, which opens LoginActivity and returns early.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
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
import com.syvivik.SearchActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import controllers.cSearch;

import fragments.fSearchLoadMore;

import models.ModelResult;

import org.joda.time.DateTime;

public class TaskSearchLoadMore extends AsyncTask<Void, Void, ModelResult> {

    // This is the listener that will be told when this task is finished
    public AsyncListenerSearchResults listener;
    /**
     * Must be a SearchActivity at run time, because onPostExecute casts it; it is used for the
     * login intent, the snackbars and the empty-result view.
     */
    private Context ctx;
    /**
     * One-based page number sent to the server. onPostExecute increments it only when more results
     * are expected, and the listener receives the possibly advanced value.
     */
    private int page;
    private int pageSize;
    private fSearchLoadMore.ArrayAdapterExtension adapter;
    private PullToRefreshListView fList;
    private String query;
    private String scheme;
    /**
     * When true, the adapter is emptied before new items are added, so a refresh replaces the list
     * instead of appending to it.
     */
    private Boolean clearAdapterToCompleteRefresh;
    /**
     * Selects which result list and which found-count are used. Only the twelve strings tested in
     * onPostExecute match; any other value adds nothing and leaves totalCount at 0.
     */
    private String entityType;
    /**
     * Set in doInBackground and read in onPostExecute, so the reported time covers the controller
     * call plus the hand-off back to the UI thread.
     */
    private long startTime;

    // This is the method that the calling activity will use to set the listener
    public void setListener(AsyncListenerSearchResults listener) {
        Log.d("TEAMGRAM", "TaskSearchLoadMore - setListener fired");
        this.listener = listener;
    }

    /**
     * page and pageSize arrive as Integer and are unboxed into int fields, so passing null throws
     * NullPointerException here.
     */
    public TaskSearchLoadMore(
            AsyncListenerSearchResults listener, Context ctx, Integer page, Integer pageSize,
            final PullToRefreshListView fList,
            final fSearchLoadMore.ArrayAdapterExtension<?> adapter,
            String entityType, String query, String scheme, Boolean clearAdapterToCompleteRefresh) {
        this.setListener(listener);
        this.ctx = ctx;
        this.page = page;
        this.pageSize = pageSize;
        this.adapter = adapter;
        this.entityType = entityType;
        this.query = query;
        this.scheme = scheme;
        this.fList = fList;
        this.clearAdapterToCompleteRefresh = clearAdapterToCompleteRefresh;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskSearchLoadMore - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskSearchLoadMore - doInBackground - calling controllers.Search.Get");
        startTime = System.currentTimeMillis();
        // The ModelResult returned here is used by onPostExecute without a null check, so the
        // controller is expected to always return an object.
        return cSearch.LoadMore(ctx, entityType, query, scheme, page, pageSize);
    }

    @Override
    protected void onPostExecute(ModelResult result) {

        // Elapsed milliseconds from the start of doInBackground, sent as a Search/SearchLoadMore
        // timing hit.
        long loadTimeMilliseconds = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Search")
                .setValue(loadTimeMilliseconds)
                .setVariable("SearchLoadMore")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTimeMilliseconds);

        // Shadows the Context field with a SearchActivity; the cast throws ClassCastException if
        // the task was built with any other context.
        SearchActivity ctx = (SearchActivity) this.ctx;

        // Stops the pull-to-refresh indicator before the status check, so it stops on every
        // outcome, including errors.
        fList.onRefreshComplete();
        fList.getLoadingLayoutProxy().setLastUpdatedLabel(DateTime.now().toString());

        // Starts true. Error codes 0, 404 and 500 leave it true and leave page unchanged, so the
        // listener can request the same page again.
        Boolean hasMore = true;

        // A 401 opens the login screen with an extra saying whether the account is locked out. It
        // returns before loadMoreComplete and before the listener is called.
        if (result.httpCode == 401) {
            Intent inte = new Intent(ctx, LoginActivity.class);
            if (result.isLockedout) {
                inte.putExtra("error401locked", true);
            } else {
                inte.putExtra("error401", true);
            }
            ctx.startActivity(inte);
            return;
        } else if (result.httpCode == 0) {
            // Codes 0, 404 and 500 only show a snackbar, then fall through to loadMoreComplete and
            // the listener. Every other code, such as 200, goes to the else branch.
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 404) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else if (result.httpCode == 500) {
            Snackbar.make(((Activity) this.ctx).findViewById(android.R.id.content), ctx.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
        } else {

            Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - entityType:" + entityType);

            // An empty list for the selected type means the server has nothing past this page. A
            // null list leaves hasMore true here, and the page-size check further down can still
            // clear it.
            if (entityType.equals("Companies") && result.searchResults.Companies != null && result.searchResults.Companies.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Contacts") && result.searchResults.Contacts != null && result.searchResults.Contacts.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Notes") && result.searchResults.Notes != null && result.searchResults.Notes.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Opportunities") && result.searchResults.Opportunities != null && result.searchResults.Opportunities.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Products") && result.searchResults.Products != null && result.searchResults.Products.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Tasks") && result.searchResults.Tasks != null && result.searchResults.Tasks.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Orders") && result.searchResults.Orders != null && result.searchResults.Orders.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Proposals") && result.searchResults.Proposals != null && result.searchResults.Proposals.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("AccountingItems") && result.searchResults.AccountingItems != null && result.searchResults.AccountingItems.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Purchases") && result.searchResults.Purchases != null && result.searchResults.Purchases.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("CustomApplicationForm") && result.searchResults.CustomAppDocuments != null && result.searchResults.CustomAppDocuments.size() == 0) {
                hasMore = false;
            } else if (entityType.equals("Leads") && result.searchResults.Leads != null && result.searchResults.Leads.size() == 0) {
                hasMore = false;
            }

            // Counts every result list, not only the selected one, with a null list counting as
            // zero; they are needed for the page-one empty test below.
            int notesCount = 0;
            int companiesCount = 0;
            int contactsCount = 0;
            int opportunitiesCount = 0;
            int productsCount = 0;
            int tasksCount = 0;
            int ordersCount = 0;
            int proposalsCount = 0;
            int accountingItemsCount = 0;
            int purchasesCount = 0;
            int customApplicationFormCount = 0;
            int leadsCount = 0;

            int totalCount = 0;

            if (result.searchResults.Notes != null){ notesCount = result.searchResults.Notes.size(); };
            if (result.searchResults.Companies != null){ companiesCount = result.searchResults.Companies.size(); };
            if (result.searchResults.Contacts != null){ contactsCount = result.searchResults.Contacts.size();};
            if (result.searchResults.Opportunities != null){ opportunitiesCount = result.searchResults.Opportunities.size(); };
            if (result.searchResults.Products != null){ productsCount = result.searchResults.Products.size();};
            if (result.searchResults.Tasks != null){ tasksCount = result.searchResults.Tasks.size();};
            if (result.searchResults.Orders != null){ ordersCount = result.searchResults.Orders.size(); };
            if (result.searchResults.Proposals != null){ proposalsCount = result.searchResults.Proposals.size();};
            if (result.searchResults.AccountingItems != null){ accountingItemsCount = result.searchResults.AccountingItems.size();};
            if (result.searchResults.Purchases != null){ purchasesCount = result.searchResults.Purchases.size();};
            if (result.searchResults.CustomAppDocuments != null){ customApplicationFormCount = result.searchResults.CustomAppDocuments.size();};
            if (result.searchResults.Leads != null){ leadsCount = result.searchResults.Leads.size();};

            // The empty-state view is built only when page 1 returns no items in any list. On
            // later pages an empty response simply adds nothing.
            if (page == 1 &&
                    notesCount == 0 && companiesCount == 0 && contactsCount == 0 && opportunitiesCount == 0 &&
                    productsCount == 0 && tasksCount == 0 && ordersCount == 0 && proposalsCount == 0 && accountingItemsCount == 0 &&
                    purchasesCount == 0 && customApplicationFormCount == 0 && leadsCount == 0)
            {

                Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - entityType:" + entityType + " - no search result found");
                adapter.clear();
                // Builds a centred grey placeholder that fills the list's parent. It starts GONE
                // and is handed to fList.setEmptyView below.
                TextView tv = new TextView(ctx.getApplicationContext());
                tv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(R.string.empty_searchresult);
                tv.setTextSize(20);
                tv.setTextColor(Color.parseColor("#bababa"));
                tv.setVisibility(View.GONE);
                tv.setGravity(Gravity.CENTER);
                ((ViewGroup)fList.getParent()).addView(tv);
                fList.setEmptyView(tv);
            }
            else {

                // Unboxed from Boolean, so a null flag throws NullPointerException here.
                if (clearAdapterToCompleteRefresh){
                    adapter.clear();
                }

                Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - entityType:" + entityType + " - search results found, adding to adapter");

                // Only the list that matches entityType is added, and only when it is non-empty;
                // lists for other types in the same result are ignored.
                if (entityType.equals("Companies") && result.searchResults.Companies != null && result.searchResults.Companies.size() > 0) {
                    adapter.addAll(result.searchResults.Companies);
                } else if (entityType.equals("Contacts") && result.searchResults.Contacts != null && result.searchResults.Contacts.size() > 0) {
                    Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - entityType:" + entityType + " - search results found, adding to adapter");
                    adapter.addAll(result.searchResults.Contacts);
                } else if (entityType.equals("Notes") && result.searchResults.Notes != null && result.searchResults.Notes.size() > 0) {
                    adapter.addAll(result.searchResults.Notes);
                } else if (entityType.equals("Opportunities") && result.searchResults.Opportunities != null && result.searchResults.Opportunities.size() > 0) {
                    adapter.addAll(result.searchResults.Opportunities);
                } else if (entityType.equals("Products") && result.searchResults.Products != null && result.searchResults.Products.size() > 0) {
                    adapter.addAll(result.searchResults.Products);
                } else if (entityType.equals("Tasks") && result.searchResults.Tasks != null && result.searchResults.Tasks.size() > 0) {
                    adapter.addAll(result.searchResults.Tasks);
                } else if (entityType.equals("Orders") && result.searchResults.Orders != null && result.searchResults.Orders.size() > 0) {
                    adapter.addAll(result.searchResults.Orders);
                } else if (entityType.equals("Proposals") && result.searchResults.Proposals != null && result.searchResults.Proposals.size() > 0) {
                    adapter.addAll(result.searchResults.Proposals);
                } else if (entityType.equals("AccountingItems") && result.searchResults.AccountingItems != null && result.searchResults.AccountingItems.size() > 0) {
                    adapter.addAll(result.searchResults.AccountingItems);
                } else if (entityType.equals("Purchases") && result.searchResults.Purchases != null && result.searchResults.Purchases.size() > 0) {
                    adapter.addAll(result.searchResults.Purchases);
                } else if (entityType.equals("CustomApplicationForm") && result.searchResults.CustomAppDocuments != null && result.searchResults.CustomAppDocuments.size() > 0) {
                    adapter.addAll(result.searchResults.CustomAppDocuments);
                } else if (entityType.equals("Leads") && result.searchResults.Leads != null && result.searchResults.Leads.size() > 0) {
                    adapter.addAll(result.searchResults.Leads);
                }

            }

            // totalCount is the server-reported number of matches for the selected type, not the
            // number of items in this response.
            if (entityType.equals("Companies")){
                totalCount = result.searchResults.CompaniesFound;
            } else if (entityType.equals("Contacts")){
                totalCount = result.searchResults.ContactsFound;
            } else if (entityType.equals("Notes")){
                totalCount = result.searchResults.NotesFound;
            } else if (entityType.equals("Opportunities")) {
                totalCount = result.searchResults.OpportunitiesFound;
            } else if (entityType.equals("Products")) {
                totalCount = result.searchResults.ProductsFound;
            } else if (entityType.equals("Tasks")) {
                totalCount = result.searchResults.TasksFound;
            } else if (entityType.equals("Orders")) {
                totalCount = result.searchResults.OrdersFound;
            } else if (entityType.equals("Proposals")) {
                totalCount = result.searchResults.ProposalsFound;
            } else if (entityType.equals("AccountingItems")) {
                totalCount = result.searchResults.AccountingItemsFound;
            } else if (entityType.equals("Purchases")) {
                totalCount = result.searchResults.PurchasesFound;
            } else if (entityType.equals("CustomApplicationForm")) {
                totalCount = result.searchResults.CustomAppDocumentsFound;
            } else if (entityType.equals("Leads")) {
                totalCount = result.searchResults.LeadsFound;
            }

            Log.d("TEAMGRAM", "TaskSearchLoadMore - onPostExecute - entityType:" + entityType + " - totalCount:" + totalCount);

            // Number of items covered up to and including this page. With pageSize 20, page 3 and
            // totalCount 55, 60 > 55 sets hasMore false and keeps page 3. With totalCount 60, 60 >
            // 60 is false, so page becomes 4; that request returns an empty list and the check
            // above then sets hasMore false.
            int results = this.page * this.pageSize;

            if (results > totalCount) {
                hasMore = false;
            } else {
                page++;
            }
        }

        // Runs for every outcome except 401, so the list leaves its load-more state on errors too.
        fList.loadMoreComplete();

        Log.d("TEAMGRAM", "TaskSearchLoadMore - calling Listener.onComplete");
        // The listener is called without a null check. It gets the next page to request when more
        // results are expected, or otherwise the page just loaded or attempted.
        listener.onComplete(page, hasMore);
    }

    //This is the interface that we use to communicate from an activity to the caller
    public interface AsyncListenerSearchResults {
        /**
         * pageFinal is the value of page after onPostExecute; hasMore is false once the selected
         * list comes back empty or page times pageSize exceeds the found count.
         */
        void onComplete(int pageFinal, Boolean hasMore);
    }
}
