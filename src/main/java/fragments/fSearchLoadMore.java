/*
 * Shows one page of search results at a time and grows the list on load-more. onCreateView reads
 * the arguments, builds an ArrayAdapterExtension over an empty list and starts the first load.
 * RunTask hands the list, adapter, page and page size to TaskSearchLoadMore, whose listener writes
 * page and mHaveMoreDataToLoad back for the next call. A pull starts again from page 1, while
 * load-more asks for the stored page. A tapped row goes through openDetail and each row's text
 * through rowText; both switch on entityType, so that value decides the model class every row is
 * cast to.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskSearchLoadMore;

import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelAccountingIndex;
import models.ModelDocumentOfApp;
import models.ModelLeads;
import models.ModelOpportunityOfList;
import models.ModelOrders;
import models.ModelProduct;
import models.ModelProposals;
import models.ModelPurchases;
import models.ModelSearchResults;
import models.ModelTasks;

/**
 * All search results of one entity type ("entityType" argument, as TaskSearchLoadMore names it) for
 * the "query" and "scheme" arguments, paged in a pull-to-refresh list inside SearchActivity. A row
 * opens the record's detail screen.
 */
public class fSearchLoadMore extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Created in onCreateView over an empty list and also handed to TaskSearchLoadMore with each
     * request.
     */
    private ArrayAdapterExtension<Object> adapter;
    private PullToRefreshListView fList;
    private Activity activity;
    /**
     * Read from the arguments in onCreateView; entityType picks both the row text and the detail
     * screen opened on a tap.
     */
    private String query, scheme, entityType;
    /**
     * The page the next request asks for: RunTask(true) sets it to 1, and each finished request
     * stores the page its listener reports.
     */
    public int page;
    /**
     * Written only by the task's listener, so it stays false until the first load finishes and
     * load-more does nothing before then.
     */
    public boolean mHaveMoreDataToLoad;

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fSearchLoadMore onAttach fired");
        super.onAttach(activity);
        // Kept for the preferences, the title and the adapter's context; onCreateView relies on it
        // being set by now.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are inherited fields; the domain read here is passed on
        // to the detail screen as selectedDomainOfId.
        config = new Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fSearchLoadMore onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + currentSelectedDomain);

        View view = inflater.inflate(R.layout.hashtags, container, false);

        // The fragment must be created with arguments: a null Bundle makes the next line throw.
        Bundle args = getArguments();
        query = args.getString("query");
        scheme = args.getString("scheme");
        entityType = args.getString("entityType");
        // The title is the searchkeyword string with the query appended, parsed as HTML.
        activity.setTitle(Html.fromHtml(activity.getString(R.string.searchkeyword) + query));

        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        adapter = new ArrayAdapterExtension<Object>(activity, new ArrayList<Object>());
        fList.setAdapter(adapter);
        fList.setOnRefreshListener(this);
        fList.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            public boolean onLoadMore() {
                // Load-more is ignored while a refresh is running.
                if (!fList.isRefreshing() && mHaveMoreDataToLoad) {
                    RunTask(false);
                }
                // Reports the flag as it stands now; a request started just above changes it only
                // once its listener runs.
                return mHaveMoreDataToLoad;
            }
        });
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Read through the inner ListView, which accounts for the pull-to-refresh header row.
                Object itemData = ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
                if (itemData != null) {
                    openDetail(itemData);
                }
            }
        });

        // The indicator is switched on by hand because this first load is not started by a pull.
        fList.setRefreshing(true);
        RunTask(true);
        return view;
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fSearchLoadMore onRefresh fired");
        // A pull restarts the results from page 1.
        RunTask(true);
    }

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fSearchLoadMore - RunTask fired - entityType:" + entityType + " - page:" + page);
        // Only a refresh resets the page; the same flag is handed to the task as
        // clearAdapterToCompleteRefresh.
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }
        // The task gets the list and adapter itself; this listener only keeps the paging state for
        // the next call.
        new TaskSearchLoadMore(new TaskSearchLoadMore.AsyncListenerSearchResults() {
            @Override
            public void onComplete(int pageFinal, Boolean hasMore) {
                page = pageFinal;
                mHaveMoreDataToLoad = hasMore;
            }
        }, getActivity(), page, config.PageSize(), fList, adapter, entityType, query, scheme, clearAdapterToCompleteRefresh).execute();
    }

    private void openDetail(Object item) {
        Bundle args = new Bundle();
        args.putString("selectedDomainOfId", currentSelectedDomain);
        Fragment fragment;
        // A null entityType makes this string switch throw NullPointerException. The item must be
        // of the model class its case casts to, or the cast throws ClassCastException.
        switch (entityType) {
            case "Companies": args.putInt("id", ((ModelSearchResults.Companies) item).Id); fragment = new fCompanyDetail(); break;
            case "Contacts": args.putInt("id", ((ModelSearchResults.Contacts) item).Id); fragment = new fContactDetail(); break;
            case "Notes": args.putInt("id", ((ModelSearchResults.Notes) item).Id); fragment = new fNote(); break;
            case "Opportunities": args.putInt("id", ((ModelOpportunityOfList) item).Id); fragment = new fOpportunityDetail(); break;
            case "Products": args.putInt("id", ((ModelProduct) item).Id); fragment = new fProductDetail(); break;
            case "Tasks": args.putInt("id", ((ModelTasks.Tasks) item).Id); fragment = new fTaskDetail(); break;
            case "Orders": args.putInt("id", ((ModelOrders.Orders) item).Id); fragment = new fOrderDetail(); break;
            case "Proposals": args.putInt("id", ((ModelProposals.Proposals) item).Id); fragment = new fProposalDetail(); break;
            case "Purchases": args.putInt("id", ((ModelPurchases.Purchases) item).Id); fragment = new fPurchaseDetail(); break;
            case "Leads": args.putInt("id", ((ModelLeads.Lead) item).Id); fragment = new fLeadDetail(); break;
            // An accounting item also passes its account's id and class name as nt_entityId and
            // nt_entityType, besides its own id.
            case "AccountingItems":
                ModelAccountingIndex.TransactionsItem transaction = (ModelAccountingIndex.TransactionsItem) item;
                args.putInt("id", transaction.Id);
                args.putInt("nt_entityId", transaction.Account.Id);
                args.putString("nt_entityType", transaction.Account.ClassName);
                fragment = new fAccountingDetail();
                break;
            // Any other entityType is read as a custom application document; its application's id,
            // name and icon go along with the document id.
            default:
                ModelDocumentOfApp document = (ModelDocumentOfApp) item;
                args.putInt("id", document.Id);
                args.putInt("appid", document.Application.Id);
                args.putString("appname", document.Application.Name);
                args.putString("icon", document.Application.Icon);
                fragment = new fCustomAppDetail();
                break;
        }
        fragment.setArguments(args);
        // The detail screen replaces this one in content_frame and is pushed on the back stack, so
        // Back returns to these results.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /** The text of a search result's row: its name (a note's body, an accounting item's description). */
    public static CharSequence rowText(String entityType, Object item) {
        switch (entityType) {
            case "Companies": return ((ModelSearchResults.Companies) item).Name;
            case "Contacts": return ((ModelSearchResults.Contacts) item).Name;
            case "Notes": return Html.fromHtml(((ModelSearchResults.Notes) item).Body);
            case "Opportunities": return ((ModelOpportunityOfList) item).Name;
            case "Products": return ((ModelProduct) item).DisplayName;
            case "Tasks": return ((ModelTasks.Tasks) item).Name;
            case "Orders": return ((ModelOrders.Orders) item).Name;
            case "Proposals": return ((ModelProposals.Proposals) item).Name;
            case "Purchases": return ((ModelPurchases.Purchases) item).Name;
            case "Leads": return ((ModelLeads.Lead) item).Displayname;
            case "AccountingItems": return ((ModelAccountingIndex.TransactionsItem) item).Description;
            default: return ((ModelDocumentOfApp) item).Name;
        }
    }

    /**
     * Rows of the one entity type being listed; TaskSearchLoadMore fills it with that type's list.
     */
    public final class ArrayAdapterExtension<T> extends ArrayAdapter<T> {
        /**
         * Private, so only the fragment builds it; rows use the platform's one-line layout
         * simple_list_item_1.
         */
        private ArrayAdapterExtension(Context context, List<T> allValues) {
            super(context, android.R.layout.simple_list_item_1, allValues);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // That platform layout is a single TextView, so the cast holds; the text super sets
            // from toString() is then replaced by rowText's.
            TextView row = (TextView) super.getView(position, convertView, parent);
            row.setText(rowText(entityType, getItem(position)));
            return row;
        }
    }
}
