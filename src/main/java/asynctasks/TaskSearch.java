/*
 * Runs a search over twelve record categories in the background and fills an ExpandableListView
 * with the results. The constructor takes the query, scheme, operator and one Boolean per
 * category, and doInBackground forwards all of them unchanged to cSearch.Get. onPostExecute hides
 * the progress bar and redirects to login on 401, or shows a snackbar on 0, 404 or 500. For any
 * other code it either installs an empty-state view or builds a SearchExpandableListAdapter,
 * expands its groups and hands the adapter to the listener. ctx must be a SearchActivity, because
 * onPostExecute casts it.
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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.SearchActivity;
import com.syvivik.SearchExpandableListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cSearch;

import models.ModelResult;

public class TaskSearch extends AsyncTask<Void, Void, ModelResult> {
    public AsyncListenerSearchResults listener;
    private SearchExpandableListAdapter expListAdapter;
    private Context ctx;
    private String query, scheme, searchoperator;
    /**
     * Boxed flags, one per category, passed through to cSearch.Get exactly as given, null
     * included.
     */
    private Boolean comp, con, note, opp, prod, task, order, proposal, accountingItem, purchase, custom, lead;

    /**
     * Views from the caller's layout; this task only changes their visibility, adapter and empty
     * view.
     */
    private ExpandableListView expListView;
    private ProgressBar progressBar;
    /**
     * Used only to build the result adapter.
     */
    private FragmentManager fragmentManager;

    private long startTime;

    public TaskSearch(AsyncListenerSearchResults listener, Context ctx, String query, String scheme, String searchoperator, ExpandableListView expListView, ProgressBar progressBar, FragmentManager fragmentManager, Boolean comp, Boolean con, Boolean note, Boolean opp, Boolean prod, Boolean task, Boolean order, Boolean proposal, Boolean accountingItem, Boolean purchase, Boolean custom, Boolean lead) {
        setListener(listener);
        this.ctx = ctx;
        this.query = query;
        this.scheme = scheme;
        this.searchoperator = searchoperator;
        this.expListView = expListView;
        this.progressBar = progressBar;
        this.fragmentManager = fragmentManager;
        this.comp = comp;
        this.con = con;
        this.note = note;
        this.opp = opp;
        this.prod = prod;
        this.task = task;
        this.order = order;
        this.proposal = proposal;
        this.accountingItem = accountingItem;
        this.purchase = purchase;
        this.custom = custom;
        this.lead = lead;
    }

    public void setListener(AsyncListenerSearchResults listener) { Log.d("TEAMGRAM", "TaskSearchLoadMore - setListener fired");this.listener = listener; }

    @Override
    protected void onPreExecute() {
        // No dialog here; the caller's progressBar serves as the busy indicator and is hidden in
        // onPostExecute.
        super.onPreExecute();

        Log.d("TEAMGRAM", "TaskSearch - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM", "TaskSearch - doInBackground - calling controllers.Search.Get");

        // Timing starts on the worker thread, so loadTime covers the search call plus the hop back
        // to the UI thread.
        startTime = System.currentTimeMillis();

        return cSearch.Get(
                ctx,
                query,
                scheme,
                searchoperator,
                comp, con, note, opp, prod, task, order, proposal, accountingItem, purchase, custom, lead
        );

    }

    @Override
    protected void onPostExecute(ModelResult result)
    {
        long loadTime = (System.currentTimeMillis() - startTime);

        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Search")
                .setValue(loadTime)
                .setVariable("SearchGet")
                .setLabel(null)
                .build());

        Log.d("TEAMGRAM", "TaskSearch - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

        // Throws ClassCastException unless ctx is a SearchActivity.
        SearchActivity activity = (SearchActivity)ctx;

        // Hidden before any branch, so the bar disappears on every outcome, including the 401
        // redirect.
        progressBar.setVisibility(View.GONE);

        // On 401 the login screen receives error401locked for a locked account, else error401, and
        // the listener is skipped.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);

            if (result.isLockedout)
                i.putExtra("error401locked", true);
            else
                i.putExtra("error401", true);

            activity.startActivity(i);
            return;

        } else if (result.httpCode == 0) {
            // On this and the 404/500 branch the list is left as it was and the listener is not
            // called.
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

        } else if (result.httpCode == 404 || result.httpCode == 500) {
            Snackbar.make(((Activity)ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

        } else {

            // Each count falls back to 0 when searchResults or its list is null, so a missing body
            // and an empty body both reach the no-results branch.
            int Notes_Count = (result.searchResults != null && result.searchResults.Notes != null) ? result.searchResults.Notes.size() : 0;
            int Company_Count = (result.searchResults != null && result.searchResults.Companies != null) ? result.searchResults.Companies.size() : 0;
            int Contact_Count = (result.searchResults != null && result.searchResults.Contacts != null) ? result.searchResults.Contacts.size() : 0;
            int Opportunity_Count = (result.searchResults != null && result.searchResults.Opportunities != null) ? result.searchResults.Opportunities.size() : 0;
            int Product_Count = (result.searchResults != null && result.searchResults.Products != null) ? result.searchResults.Products.size() : 0;
            int Task_Count = (result.searchResults != null && result.searchResults.Tasks != null) ? result.searchResults.Tasks.size() : 0;
            int Order_Count = (result.searchResults != null && result.searchResults.Orders != null) ? result.searchResults.Orders.size() : 0;
            int Proposal_Count = (result.searchResults != null && result.searchResults.Proposals != null) ? result.searchResults.Proposals.size() : 0;
            int AccountingItems_Count = (result.searchResults != null && result.searchResults.AccountingItems != null) ? result.searchResults.AccountingItems.size() : 0;
            int Purchases_Count = (result.searchResults != null && result.searchResults.Purchases != null) ? result.searchResults.Purchases.size() : 0;
            int CustomAppDocuments_Count = (result.searchResults != null && result.searchResults.CustomAppDocuments != null) ? result.searchResults.CustomAppDocuments.size() : 0;
            int Leads_Count = (result.searchResults != null && result.searchResults.Leads != null) ? result.searchResults.Leads.size() : 0;

            // The empty state is used only when all twelve counts are zero; a single hit, for
            // example Leads_Count 1 with the rest 0, goes to the adapter branch instead.
            if ((Notes_Count == 0) && (Company_Count == 0) && (Contact_Count == 0) && (Opportunity_Count == 0) && (Product_Count == 0) && (Task_Count == 0) && (Order_Count == 0) && (Proposal_Count == 0) && (AccountingItems_Count == 0) && (Purchases_Count == 0) && (CustomAppDocuments_Count == 0) && (Leads_Count == 0)) {

                // Built from the application context and added to the list's parent, which must be
                // a ViewGroup; every search with no results adds another such view.
                TextView emptyElement = new TextView(ctx.getApplicationContext());
                emptyElement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyElement.setText(R.string.empty_searchresult);
                emptyElement.setTextSize(20);
                emptyElement.setTextColor(Color.parseColor("#bababa"));
                // Starts hidden; once it is registered with setEmptyView, the list shows or hides
                // it according to its adapter.
                emptyElement.setVisibility(View.GONE);
                emptyElement.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                ((ViewGroup)expListView.getParent()).addView(emptyElement);
                // The listener is not called on this path, so callers receive no adapter for an
                // empty search.
                expListView.setEmptyView(emptyElement);

            } else {
                // The adapter receives the whole searchResults together with the scheme and the
                // fragment manager.
                expListAdapter = new SearchExpandableListAdapter(ctx, scheme, result.searchResults, fragmentManager);
                expListView.setAdapter(expListAdapter);

                // Opens groups 0 through 11 so the sections start expanded once the adapter is
                // attached.
                expListView.expandGroup(0);
                expListView.expandGroup(1);
                expListView.expandGroup(2);
                expListView.expandGroup(3);
                expListView.expandGroup(4);
                expListView.expandGroup(5);
                expListView.expandGroup(6);
                expListView.expandGroup(7);
                expListView.expandGroup(8);
                expListView.expandGroup(9);
                expListView.expandGroup(10);
                expListView.expandGroup(11);

                // Reached only when at least one category has results, after the adapter is set
                // and its groups expanded.
                listener.onComplete(
                        expListAdapter
                );
            }
        }


    }

    public interface AsyncListenerSearchResults {
        void onComplete(SearchExpandableListAdapter expListAdapter);
    }
}
