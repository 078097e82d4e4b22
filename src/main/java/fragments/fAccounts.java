/*
 * Shows the accounting index screen: a paged RecyclerView that lists either accounts or
 * transactions, depending on the filter id saved in preferences. Loading goes through RunTask,
 * which reads the saved filter into fid, makes sure the matching adapter exists and starts a
 * TaskAccountingIndex. The task's onComplete callback stores the returned page, the more-data
 * flag, the filter list and the page total. Pull-to-refresh, a filter pick and the first
 * onActivityCreated reload from page 1, while the endless scroll listener asks for further pages.
 * The adapters read the shared fid and mHaveMoreDataToLoad, and onAttach, onCreateView and
 * onActivityCreated must run before RunTask because it needs the views and config they set up.
 */
package fragments;

import adapters.KeyValueListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskAccountingIndex;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingFilters;
import models.ModelAccountingIndex;
import models.ModelFilters;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;

/**
 * Retained fragment that owns both list adapters, the paging state and the handlers for the
 * options menu, the create button and the row context menu. Its two inner adapter classes are
 * non-static, so they read fid, mHaveMoreDataToLoad, mRecyclerView, empty_view and activity
 * straight from this instance.
 */
public class fAccounts extends BaseFragment {

    /**
     * Most recent ModelAccountingIndex handed to onComplete; it is replaced on every completed
     * load, including later pages.
     */
    private ModelAccountingIndex accountings;

    /**
     * Host activity captured in onAttach; used for titles, inflaters, preferences, the
     * transaction-type dialog and the placeholder views the adapters create.
     */
    private Activity activity;

    /**
     * Shown instead of the list when onComplete reports a total count of zero or an adapter binds
     * its empty row; onBindViewHolder hides it again for any other row.
     */
    private TextView empty_view;

    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Rebuilt in every onCreateView; after a configuration change the retained adapters are
     * attached to the new instance in onActivityCreated.
     */
    private RecyclerView mRecyclerView;
    /**
     * Declared as LinearLayoutManager but holds a two-column GridLayoutManager in landscape, which
     * works because GridLayoutManager extends it; the endless scroll listener is built on
     * whichever one was chosen.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Calls onLoadMore as the list scrolls; RunTask resets it on a full refresh so its own page
     * counting starts over together with page.
     */
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;

    /**
     * Adapter for the account list, used when fid is neither -5 nor positive. RunTask creates it
     * lazily, and onDetach sets it to null when a load is still running, so the next RunTask
     * builds a fresh one.
     */
    private ArrayAdapterExtensionAccountList adapterRecyclerViewAccountList;
    /**
     * Adapter for transaction rows, used when fid is -5 or positive; it follows the same lazy
     * creation and reset rules as the account list adapter.
     */
    private ArrayAdapterExtensionTransactions adapterRecyclerViewTransactions;

    /**
     * Callback created in onAttach and passed to each TaskAccountingIndex; loaded data updates
     * page, mHaveMoreDataToLoad, filters and the header labels through it.
     */
    public TaskAccountingIndex.AsyncListenerAccountings asyncListenerAccountings;

    /**
     * Set from each onComplete. When it is false, onLoadMore skips RunTask and getItemViewType
     * returns the none type instead of the footer type for the position after the last row.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Page passed to the next task; RunTask(true) resets it to 1 and onComplete overwrites it with
     * the page value the task returns.
     */
    public int page = 1;

    /**
     * Most recently started task; onDetach cancels it.
     */
    private TaskAccountingIndex factory;

    /**
     * Domain read from the arguments; it is only compared with currentSelectedDomain for a log
     * message.
     */
    private String selectedDomainOfId;

    /**
     * Shows the formatted total for the transaction filters; hidden for the account list.
     */
    private TextView tv_pagetotal;

    /**
     * Shows the name of the selected filter once it can be matched against filters.
     */
    private TextView tv_filtername;
    /**
     * Filter list from the latest loaded result. It stays null until the first onComplete, which
     * is why onActivityCreated and onOptionsItemSelected check it before matching a name.
     */
    public List<ModelFilters> filters;
    private FloatingActionButton fab;

    /**
     * Selected filter id, copied from the saved ModelAccountingFilters in each RunTask. -5 or any
     * positive value selects the transactions adapter; 0 and other negative values select the
     * account list. It starts at 0, so the account list is used until a saved filter says
     * otherwise.
     */
    public Integer fid = 0;

    /**
     * True when the next onActivityCreated must start a full load. onCreate sets it, onDetach sets
     * it again if the running task had not finished, and onActivityCreated clears it.
     */
    private Boolean needData = false;

    /**
     * Kept so the item click handler can dismiss the dialog after opening the create screen.
     */
    private AlertDialog alertDialogTransactionTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fAccounts onCreate fired");

        super.onCreate(savedInstanceState);
        // The instance is retained, so fields such as the adapters, fid, page and filters survive
        // a configuration change. onCreate is not called again in that case, so needData stays
        // false (unless onDetach cancelled an unfinished load) and onActivityCreated reattaches
        // the existing adapters instead of reloading.
        setRetainInstance(true);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected receive the chart and
        // filter items.
        setHasOptionsMenu(true);

        // we are getting data for the first time here:
        needData = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccounts onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fAccounts onResume fired");
        super.onResume();
    }

    /**
     * Runs after onCreateView, so the views, config and scroll listener used here and in RunTask
     * already exist. It either starts the first load or, for a retained instance, puts the kept
     * data back on the newly built RecyclerView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fAccounts onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);

        activity.setTitle(CommonFunctions.getSectionName(activity, "Accounting", null, true));

        if (needData)  {

            Log.d("TEAMGRAM", "fAccounts onActivityCreated fired - needData = " + needData);

            // reset flag:
            needData = false;

            // delayed so that the refresh indicator is shown initially:
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    mSwipeRefreshWidget.setRefreshing(true);
                }
            }, 100);

            Log.d("TEAMGRAM", "fAccounts onActivityCreated fired - needData = " + needData + " - calling RunTask with true");

            // A full load: page is reset to 1, the endless listener is reset and the adapter for
            // the saved filter is created if it is missing.
            RunTask(true);
        }
        else {

            Log.d("TEAMGRAM", "fAccounts onActivityCreated needdata = false");

            // Reattaches the retained adapter matching fid without starting a load; the -5 branch
            // and the positive branch do the same thing, mirroring the adapter choice in RunTask.
            if (fid == -5) {
                mRecyclerView.setAdapter(adapterRecyclerViewTransactions);
                adapterRecyclerViewTransactions.notifyDataSetChanged();
            } else if (fid > 0) {
                mRecyclerView.setAdapter(adapterRecyclerViewTransactions);
                adapterRecyclerViewTransactions.notifyDataSetChanged();
            } else {
                mRecyclerView.setAdapter(adapterRecyclerViewAccountList);
                adapterRecyclerViewAccountList.notifyDataSetChanged();
            }

            // show hide plus button:
            config.ShowCreateButton(fab, "AccountingItem");

            // write down current selected filter name:
            String accountingSelectedFilters = config.AccountingSelectedFilters();
            // The same date pattern is used wherever this class reads or writes saved filters.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // Gson returns null for a null or empty string, so localSavedFilters is null when
            // nothing has been saved yet.
            ModelAccountingFilters localSavedFilters = gson.fromJson(accountingSelectedFilters, ModelAccountingFilters.class);

            // filters is known only after a load has completed, so a fresh instance writes no name
            // here.
            if (localSavedFilters != null && filters != null) {
                for (ModelFilters f : filters) {
                    // The first filter whose Id equals the saved selectedFilterId supplies the
                    // label; if none matches, the label keeps its current state.
                    if (f.Id == localSavedFilters.selectedFilterId) {
                        tv_filtername.setVisibility(View.VISIBLE);
                        tv_filtername.setText(f.Name);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){

        Log.d("TEAMGRAM", "fAccounts onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the Activity overload of onAttach. It runs before onCreateView, so the listener exists
     * before any RunTask hands it to a task.
     */
    @Override
    public void onAttach(Activity _activity) {

        Log.d("TEAMGRAM", "fAccounts onAttach fired");

        super.onAttach(_activity);

        this.activity = _activity;

        activity.setTitle(CommonFunctions.getSectionName(activity, "Accounting", null, true));

        // Updates state and views from a finished load; the task passes a page value that becomes
        // page, the more-data flag, the total row count and the parsed result.
        asyncListenerAccountings = new TaskAccountingIndex.AsyncListenerAccountings() {

            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _accountingsTotalCount, ModelAccountingIndex _accountings) {

                Log.d("TEAMGRAM", "fAccounts asyncListenerAccountings onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _accountingsTotalCount:" + _accountingsTotalCount);

                // remember current page to query:
                int currentPage = page;

                // invalidate options menu to include current filter:
                activity.invalidateOptionsMenu();

                page = _page;

                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;

                accountings = _accountings;

                mSwipeRefreshWidget.setRefreshing(false);

                // The total count, not the size of the returned page, decides whether the empty
                // view or the list is shown.
                if (_accountingsTotalCount == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                // show hide plus button:
                config.ShowCreateButton(fab, "AccountingItem");

                // Hidden first and shown again below only for the -5 and positive filter ids, so
                // the account list never shows a total.
                tv_pagetotal.setVisibility(View.GONE);

                if (_accountings != null) {

                    // Replaced on every load, so later name lookups use the list from the latest
                    // result.
                    filters = _accountings.Filters;

                    // write down current selected filter name:
                    if (fid != null) {

                        // Writes the label for the filter loaded with this result; when no Id
                        // matches, the previous label text stays.
                        for (ModelFilters filter : filters) {

                            if (filter.Id == fid) {

                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(filter.Name);

                                break;
                            }
                        }

                        // Both transaction branches set the same label. The total text is written
                        // only for a load that started at page 1, so later pages make the label
                        // visible again with its earlier text.
                        if (fid == -5) {

                            tv_pagetotal.setVisibility(View.VISIBLE);

                            if (currentPage == 1) {

                                // Uses exactly two fraction digits in the device locale; for
                                // example 1234.5 is shown as 1,234.50 in an English locale.
                                NumberFormat nf_out = NumberFormat.getInstance(Locale.getDefault());
                                nf_out.setMinimumFractionDigits(2);
                                nf_out.setMaximumFractionDigits(2);

                                String s = getString(R.string.accounting_relatedorder_total) + ":" + CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf_out, _accountings.Total, _accountings.DefaultCurrencyName, true);
                                tv_pagetotal.setText(s);
                            }

                        } else if (fid > 0) {

                            tv_pagetotal.setVisibility(View.VISIBLE);

                            if (currentPage == 1) {

                                NumberFormat nf_out = NumberFormat.getInstance(Locale.getDefault());
                                nf_out.setMinimumFractionDigits(2);
                                nf_out.setMaximumFractionDigits(2);

                                String s = getString(R.string.accounting_relatedorder_total) + ":" + CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf_out, _accountings.Total, _accountings.DefaultCurrencyName, true);
                                tv_pagetotal.setText(s);
                            }
                        } else {
                            tv_pagetotal.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
    }

    /**
     * Cancels the running task when the fragment leaves its activity. cancel does not set the
     * status to FINISHED while the task is still running, so an interrupted load sets needData and
     * drops both adapters. The instance is retained and onCreate does not run again, so
     * onActivityCreated then starts a fresh load into new adapters.
     */
    @Override
    public void onDetach() {

        Log.d("TEAMGRAM", "fAccounts onDetach fired");

        super.onDetach();

        if (factory != null)  {
            Log.d("TEAMGRAM", "fAccounts onDetach - task cancel initiated.");
            factory.cancel(true);
            if (factory.getStatus() != android.os.AsyncTask.Status.FINISHED) {
                needData = true;
                adapterRecyclerViewAccountList = null;
                adapterRecyclerViewTransactions = null;
            }
        }
    }


    @Override
    public void onPause() {

        Log.d("TEAMGRAM", "fAccounts onPause fired");

        super.onPause();
    }

    /**
     * Builds the view tree each time the fragment's view is created, including after a
     * configuration change, because the retained fields keep the adapters but not the views. It
     * also sets config and currentSelectedDomain, which RunTask and the menu handlers read.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup _container, Bundle savedInstanceState) {

        // config is rebuilt from the default shared preferences each time, so settings changed
        // elsewhere are picked up on the next view creation.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fAccounts onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View view = inflater.inflate(R.layout.accounting_index, _container, false);

        tv_filtername = view.findViewById(R.id.tv_filtername);
        tv_pagetotal = view.findViewById(R.id.tv_pagetotal);

        Bundle args = getArguments();

        if (args != null) {

            selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");

            // A mismatch is only logged; nothing else changes.
            if (!selectedDomainOfId.equals(currentSelectedDomain)) {
                // if selected from parent the domain of the id is not the same with the domain which is selected by the user.
                Log.d("TEAMGRAM", "fAccounts onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running tasks with default params.");
            }
        }

        empty_view = view.findViewById(R.id.empty_view);

        mSwipeRefreshWidget = view.findViewById(R.id.swipe_refresh_widget);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // A swipe reloads from page 1 through RunTask(true).
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                Log.d("TEAMGRAM", "fAccounts onCreateView mSwipeRefreshWidget.setOnRefreshListener - calling RunTask with true");


                RunTask(true);
            }
        });

        // The list uses the framework id android.R.id.list from the layout.
        mRecyclerView = view.findViewById(android.R.id.list);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // The RecyclerView's own size may change with its contents, so fixed size is turned off.
        mRecyclerView.setHasFixedSize(false);

        // using the default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Portrait gets one column and landscape two; any other orientation value leaves
        // mLinearLayoutManager unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // use a linear layout manager
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // use a grid layout manager with 2 cols and vertical
            mLinearLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        }

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Endless paging: onLoadMore asks for the next page only when an adapter is attached and
        // mHaveMoreDataToLoad is true. It calls RunTask(false), which leaves page as the last
        // onComplete set it.
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {

                Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);

                // The adapter is cast according to fid, matching the adapter RunTask attaches for
                // the same fid.
                if (fid == -5 || fid > 0){

                    ArrayAdapterExtensionTransactions adapter = (ArrayAdapterExtensionTransactions) mRecyclerView.getAdapter();

                    if (adapter != null) {

                        Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");

                        // Without this check, every onLoadMore call would start a new task even
                        // after the last page had been reached.
                        if (mHaveMoreDataToLoad) {

                            Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. calling RunTASK wih false");

                            RunTask(false);
                        }

                    } else {
                        Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                    }
                }
                else {

                    ArrayAdapterExtensionAccountList adapter = (ArrayAdapterExtensionAccountList) mRecyclerView.getAdapter();

                    if (adapter != null) {

                        Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");

                        if (mHaveMoreDataToLoad) {

                            Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. calling RunTASK wih false");

                            RunTask(false);
                        }

                    } else {
                        Log.d("TEAMGRAM", "fAccounts - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                    }
                }
            }
        };

        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        fab = view.findViewById(R.id.fab);
        fab.setSize(0);
        fab.setColor(Color.parseColor("#ff7f7f"));
        fab.initBackground();

        // Tapping the create button opens the transaction-type picker rather than a create screen
        // directly.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("TEAMGRAM", "fAccounts fab onClick fired.");

                showTransactionTypes();
            }
        });

        return view;
    }

    /**
     * Shows a dialog listing six transaction types; choosing one opens fAccountingCreate with that
     * type's key and closes the dialog. The keys are fixed here as 0, 1, 2, 4, 6 and 7, and the
     * chosen key is passed unchanged as nt_accounting_transactionType.
     */
    private void showTransactionTypes() {

        LayoutInflater inflater = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // The activity view with id lstview only supplies layout parameters, because attachToRoot
        // is false; if that view is absent, the root is null and the layout is inflated without
        // them.
        final View view = inflater.inflate(R.layout.accounting_create_transactiontypes, (ViewGroup) activity.findViewById(R.id.lstview), false);

        final PullToRefreshListView fList = view.findViewById(R.id.lstview);
        // Pull mode is disabled, so the list only scrolls and selects.
        fList.setMode(PullToRefreshBase.Mode.DISABLED);

        List<ModelSpinnerKeyValue> values = new ArrayList<>();
        values.add(new ModelSpinnerKeyValue(0, getString(R.string.accounting_transactionTypes_Collection)));
        values.add(new ModelSpinnerKeyValue(1, getString(R.string.accounting_transactionTypes_Payment)));
        values.add(new ModelSpinnerKeyValue(2, getString(R.string.accounting_transactionTypes_SalesInvoice)));
        values.add(new ModelSpinnerKeyValue(4, getString(R.string.accounting_transactionTypes_PurchaseInvoice)));
        values.add(new ModelSpinnerKeyValue(6, getString(R.string.accounting_transactionTypes_DebitNote)));
        values.add(new ModelSpinnerKeyValue(7, getString(R.string.accounting_transactionTypes_CreditNote)));

        fList.setAdapter(new KeyValueListAdapter(activity.getApplicationContext(), values));

        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int _position, long _id) {

                Log.d("TEAMGRAM", "fAccounts onItemClick - position:" + _position + " - id:" + _id);

                // The item is read from the wrapped ListView at the clicked position; a null item
                // ends the handler without navigating.
                ModelSpinnerKeyValue itemData = (ModelSpinnerKeyValue) ((ListView) fList.getRefreshableView()).getItemAtPosition(_position);

                if (itemData == null) {
                    return;
                }

                Log.d("TEAMGRAM", "fAccounts onItemClick - :" + itemData.getValue() + " - itemData.Id:" + itemData.getKeyId());

                fAccountingCreate frag = new fAccountingCreate();
                Bundle args = new Bundle();

                // The domain comes straight from config here, while the context-menu actions use
                // currentSelectedDomain.
                args.putString("selectedDomainOfId", config.SelectedDomain());
                args.putString("redirectTo", "fAccounts");

                args.putInt("nt_accounting_transactionType", itemData.getKeyId());

                frag.setArguments(args);
                // Replaces the content frame and adds the change to the back stack, so Back
                // returns to this list.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, frag, "accountingCreate");
                transaction.addToBackStack(null);
                transaction.commit();

                // Any exception from dismiss is caught and ignored, so the navigation above
                // stands.
                if (alertDialogTransactionTypes != null) {
                    try {
                        alertDialogTransactionTypes.dismiss();
                    }
                    catch (Exception ex){
                    }
                }
            }
        });

        // show() builds and displays the dialog in one step; the stored reference lets the item
        // handler close it.
        alertDialogTransactionTypes = new AlertDialog.Builder(activity)
                .setTitle(R.string.accounting_create_choose_transactiontype)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        }
                        catch (Exception ex){
                        }
                    }
                })
                .show();
    }

    /**
     * Handles the chart item and the filter submenu items. Any id not matched by a case is treated
     * as a filter id, because onPrepareOptionsMenu adds each filter with its Id as the menu item
     * id. The choice is saved to preferences, and a full reload reads it back into fid.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {

        Log.d("TEAMGRAM", "fAccounts onOptionsItemSelected onRefresh fired. item.getItemId():" + _item.getItemId());

        // Builds config from the default preferences if it is still null at this point.
        if (config == null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(preferences);
        }

        // first load local saved filters:
        String accountingSelectedFilters = config.AccountingSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelAccountingFilters localFilters = gson.fromJson(accountingSelectedFilters, ModelAccountingFilters.class);
        // With nothing saved yet, default filters are written to config first and then read back;
        // the later null check covers the case where that second read also gives null.
        if (localFilters == null) {
            CommonFunctionsAccounting.initializeDefaultAccountingFilters(activity, config);
            localFilters = gson.fromJson(config.AccountingSelectedFilters(), ModelAccountingFilters.class);
        }

        switch (_item.getItemId()) {

            // Opens the dashboard for the current domain; commitAllowingStateLoss lets the
            // transaction go through even after the activity state has been saved.
            case R.id.itemChartData:

                fAccountingDashboard frag0 = new fAccountingDashboard();
                Bundle args0 = new Bundle();
                args0.putString("selectedDomainOfId", currentSelectedDomain);
                frag0.setArguments(args0);

                FragmentTransaction transaction0 = getFragmentManager().beginTransaction();
                transaction0.replace(R.id.content_frame, frag0, "dashboardData");
                transaction0.addToBackStack(null);
                transaction0.commitAllowingStateLoss();

                break;

            // The parent item only opens its submenu, so it needs no action here and ends in the
            // call to super.
            case R.id.itemFilter:
                break;

            case R.id.search:

                Log.d("TEAMGRAM", "fAccounts onOptionsItemSelected fired. R.id.search");

                break;

            // Example: a filter with Id 12 is tapped. selectedFilterId becomes 12 and is saved,
            // the label shows that filter's name, and RunTask(true) sets fid to 12, so the
            // transactions adapter is used from page 1.
            default:

                if (localFilters != null) {
                    // save to shared prefs which is selected:
                    localFilters.selectedFilterId = _item.getItemId();
                    String entityList = gson.toJson(localFilters);
                    config.SaveAccountingSelectedFilters(entityList);
                }

                // write down current selected filter name:
                if (filters != null) {

                    for (ModelFilters filter : filters) {

                        if (filter.Id == _item.getItemId()) {

                            tv_filtername.setVisibility(View.VISIBLE);
                            tv_filtername.setText(filter.Name);

                            break;
                        }
                    }
                }

                // The spinner is started directly here because this reload is not triggered by a
                // swipe.
                mSwipeRefreshWidget.setRefreshing(true);

                Log.d("TEAMGRAM", "fAccounts onOptionsItemSelected fired. calling RunTask with true");

                RunTask(true);

                // Returning true marks the item as handled, so no other handler receives it.
                return true;
        }

        return super.onOptionsItemSelected(_item);
    }

    /**
     * Runs before the menu is shown and again after each invalidateOptionsMenu from onComplete. It
     * shows the chart item when present and builds the filter submenu from the filter list JSON in
     * config. The filter item is hidden when that string is null or empty.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fAccounts onPrepareOptionsMenu fired");

        if (config == null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(preferences);
        }

        // first update visible status of chartdata option:
        MenuItem itemChartData = menu.findItem(R.id.itemChartData);
        if (itemChartData != null) {
            itemChartData.setVisible(true);
        }

        MenuItem itemFilterBy = menu.findItem(R.id.itemFilter);

        if (itemFilterBy != null) {

            final MenuItem filterItem = itemFilterBy;
            final SubMenu menuFilter = filterItem.getSubMenu();

            String entityListFilters = config.AccountingFilterList();

            if (entityListFilters == null || entityListFilters.isEmpty()) {

                // accountingFilters will be null on the first start:
                itemFilterBy.setVisible(false);

            } else {

                itemFilterBy.setVisible(true);

                // Parses the stored list as an array. Each entry becomes a submenu item in group 0
                // with order 0, using the filter Id as the item id, so onOptionsItemSelected can
                // treat the id as the filter.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                ModelFilters[] filters = gson.fromJson(entityListFilters, ModelFilters[].class);

                if (filters != null) {
                    for (int i = 0; i < filters.length; i++) {
                        menuFilter.add(0, filters[i].Id, 0, filters[i].Name);
                    }
                }
            }
        }
    }

    /**
     * Starts one load. It sends an analytics event and resets page to 1 on a full refresh. It then
     * copies the saved selectedFilterId into fid, makes sure the adapter for that fid exists and
     * is attached, and resets the endless listener on a full refresh. Last, it runs a
     * TaskAccountingIndex with both adapters. It needs config, mRecyclerView and
     * mEndlessScrollListener from onCreateView. Example: after filter 12 is chosen, RunTask(true)
     * sets page to 1 and fid to 12, creates the transactions adapter if it is null and starts the
     * task at page 1.
     */
    private void RunTask(Boolean _clearAdapterToCompleteRefresh) {

        Log.d("TEAMGRAM", "fAccounts - RunTask fired - clearAdapterToCompleteRefresh:" + _clearAdapterToCompleteRefresh + " - page:" + page);

        // google analytics:
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        if (_clearAdapterToCompleteRefresh) {
            page = 1;
        }

        // fid changes only when a saved filter exists; otherwise the previous value, initially 0,
        // stays.
        String accountingSelectedFilters = config.AccountingSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelAccountingFilters localSavedFilters = gson.fromJson(accountingSelectedFilters, ModelAccountingFilters.class);

        if (localSavedFilters != null) {
            fid = localSavedFilters.selectedFilterId;
        }

        // A new adapter is attached only when none exists; an existing one is left as it is and is
        // handed to the task below.
        if (fid == -5) {
            if (adapterRecyclerViewTransactions == null) {
                adapterRecyclerViewTransactions = new ArrayAdapterExtensionTransactions(null);
                mRecyclerView.setAdapter(adapterRecyclerViewTransactions);
            }
            // reset endless scroll here;
            if (_clearAdapterToCompleteRefresh) mEndlessScrollListener.reset();
        } else if (fid > 0) {
            if (adapterRecyclerViewTransactions == null) {
                adapterRecyclerViewTransactions = new ArrayAdapterExtensionTransactions(null);
                mRecyclerView.setAdapter(adapterRecyclerViewTransactions);
            }
            // reset endless scroll here;
            if (_clearAdapterToCompleteRefresh) mEndlessScrollListener.reset();
        } else {
            if (adapterRecyclerViewAccountList == null) {
                adapterRecyclerViewAccountList = new ArrayAdapterExtensionAccountList(null);
                mRecyclerView.setAdapter(adapterRecyclerViewAccountList);
            }
            // reset endless scroll here;
            if (_clearAdapterToCompleteRefresh) mEndlessScrollListener.reset();
        }

        // Both adapters are passed, and either may be null, together with page, the configured
        // page size, the clear flag and fid.
        factory = new TaskAccountingIndex(asyncListenerAccountings, getActivity(), page, config.PageSize(), mRecyclerView, adapterRecyclerViewAccountList, adapterRecyclerViewTransactions, _clearAdapterToCompleteRefresh, fid);

        // The result arrives through asyncListenerAccountings.
        factory.execute();

        Log.d("TEAMGRAM", "fAccounts - RunTask - exiting");
    }

    /**
     * Handles a context menu action on a transaction row. The row comes from the position the
     * adapter stored in onCreateContextMenu, not from the menu info, which is only logged.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        Log.d("TEAMGRAM", "fAccounts onContextItemSelected - info:" + info);

        final int position;

        // Reading the stored position throws if the adapter for the current fid is null; the
        // exception is logged and the menu item is passed to super.
        try {

            if (fid == -5) {
                position = adapterRecyclerViewTransactions.getPosition();
            } else if (fid > 0) {
                position = adapterRecyclerViewTransactions.getPosition();
            } else {
                position = adapterRecyclerViewAccountList.getPosition();
            }

        } catch (Exception e) {
            Log.d("TEAMGRAM", e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }

        ModelAccountingIndex.TransactionsItem accItem = null;

        // The row is taken from the adapter matching fid, the same choice onCreateContextMenu made
        // when it stored the position.
        if (fid == -5) {
            accItem = (ModelAccountingIndex.TransactionsItem) adapterRecyclerViewTransactions.getList().get(position);
        } else if (fid > 0) {
            accItem = (ModelAccountingIndex.TransactionsItem) adapterRecyclerViewTransactions.getList().get(position);
        } else {
            accItem = (ModelAccountingIndex.TransactionsItem) (Object) adapterRecyclerViewAccountList.getList().get(position);
        }

        if (accItem == null) {
            return super.onContextItemSelected(item);
        }

        Bundle args = new Bundle();

        switch (item.getItemId()) {

            // Opens fAccountingCreate for a payment against this row, with the row's account as
            // the entity.
            case R.id.acc_action1:

                Log.d("TEAMGRAM", "fAccounts onContextItemSelected - acc_action1 - accItem.Id:" + accItem.Id + " - accItem.TransactionType:" + accItem.TransactionType);

                // need to convert:
                // accItem.TransactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                // nt_accounting_transactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                int payment = 0;
                // payment is 0 for TransactionType 2 or 5 and 1 for every other type; for example,
                // a type 4 row opens the create screen with type 1, and a type 2 row with type 0.
                if (!(accItem.TransactionType == 2 || accItem.TransactionType == 5)) payment = 1;

                fAccountingCreate acc = new fAccountingCreate();
                args.putString("selectedDomainOfId", currentSelectedDomain);
                // where am I calling from?
                args.putString("redirectTo", "fAccountingDetail");
                // call a new accounting for a payment transaction
                args.putInt("forId", accItem.Id);
                // forId carries the row Id, and within this class this flag is set only by this
                // action.
                args.putBoolean("accForRcvOrMakePayment", true);
                // nt_accounting_transactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                args.putInt("nt_accounting_transactionType", payment);
                // ntEntityId:
                args.putInt("nt_entityId", accItem.Account.Id);
                // nt_entityType:
                args.putString("nt_entityType", accItem.Account.ClassName);
                acc.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, acc, "accountingCreate");
                transaction.addToBackStack(null);
                transaction.commit();

                return true;

            // Opens fAccountingCreate for a return of this row.
            case R.id.acc_action2:

                Log.d("TEAMGRAM", "fAccounts onContextItemSelected - acc_action2 - accItem.Id:" + accItem.Id);

                // need to convert:
                // accItem.TransactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                // nt_accounting_transactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                if (accItem.TransactionType == 4) accItem.TransactionType = 5;
                else if (accItem.TransactionType == 2) accItem.TransactionType = 3;

                // TransactionType was mapped just above: 4 becomes 5 and 2 becomes 3, while other
                // types pass through unchanged. The mapped value is what
                // nt_accounting_transactionType receives.
                fAccountingCreate acc1 = new fAccountingCreate();
                args.putString("selectedDomainOfId", currentSelectedDomain);
                // where am I calling from?
                args.putString("redirectTo", "fAccountingDetail");
                // call a new accounting returning this transaction
                args.putInt("returnOfId", accItem.Id);
                // nt_accounting_transactionType:Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)
                args.putInt("nt_accounting_transactionType", accItem.TransactionType);
                // ntEntityId:
                args.putInt("nt_entityId", accItem.Account.Id);
                // nt_entityType:
                args.putString("nt_entityType", accItem.Account.ClassName);
                acc1.setArguments(args);
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                transaction1.replace(R.id.content_frame, acc1, "accountingCreate");
                transaction1.addToBackStack(null);
                transaction1.commit();

                return true;

            // Opens fAccountingCreate with accountingId set, under the tag accountingEdit, and
            // keeps the row's own transaction type. Unlike the other two actions, it commits with
            // commitAllowingStateLoss.
            case R.id.acc_action3:

                Log.d("TEAMGRAM", "fAccounts onContextItemSelected - acc_action3 - accItem.Id:" + accItem.Id);

                fAccountingCreate acc2 = new fAccountingCreate();
                args.putString("selectedDomainOfId", currentSelectedDomain);
                args.putInt("accountingId", accItem.Id);
                args.putInt("nt_entityId", accItem.Account.Id);
                args.putString("nt_entityType", accItem.Account.ClassName);
                args.putInt("nt_accounting_transactionType", accItem.TransactionType);
                args.putString("redirectTo", "fAccountingDetail");
                acc2.setArguments(args);
                FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                transaction2.replace(R.id.content_frame, acc2, "accountingEdit");
                transaction2.addToBackStack(null);
                transaction2.commitAllowingStateLoss();

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Adapter for transaction rows with four view types. 0 is a data row, 1 the loading footer, -1
     * an empty placeholder for the position after the last row when no more pages exist, and 111 a
     * placeholder whose binding swaps the list for empty_view. position holds the row whose
     * context menu was opened last, for onContextItemSelected.
     */
    public final class ArrayAdapterExtensionTransactions extends RecyclerListAdapter<ModelAccountingIndex.TransactionsItem> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        private int position;
        public int getPosition() { return position; }
        public void setPosition(int position) { this.position = position; }

        public ArrayAdapterExtensionTransactions(List<ModelAccountingIndex.TransactionsItem> _list) {

            super(_list);
        }

        /**
         * Returns the row's Id for data rows, and -1 for the footer, the placeholder and the
         * empty-list case.
         */
        @Override
        public long getItemId(int position) {

            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE && mDataList != null && mDataList.size() > 0) {

                ModelAccountingIndex.TransactionsItem item = mDataList.get(position);

                if (item != null) {
                    return item.Id;
                }
            }

            return -1;
        }

        /**
         * Decides the row kind by comparing the position with the list size. Example with 20 rows:
         * positions 0 to 19 are items, and position 20 is the footer when mHaveMoreDataToLoad is
         * true or the none placeholder otherwise. Any position on an empty list gives 111, and a
         * null list gives -1.
         */
        @Override
        public int getItemViewType(int position) {

            if (this.getList() == null) {
                // this should no occur at all because:
                // for emptyviewholder (111) at least 1 item is returned from action method.
                // for footerviewholder (1) there is at least 1 item in the mDataList
                // so code will never get here:
                return TYPE_NONE;
            } else {

                if (this.getList().size() == 0) {
                    return 111;
                } else {
                    if (position == this.getList().size() && mHaveMoreDataToLoad) {
                        return TYPE_FOOTER;
                    } else if (position == this.getList().size()) {
                        return TYPE_NONE;
                    } else {
                        return TYPE_ITEM;
                    }
                }
            }
        }

        /**
         * Rows are inflated with a null parent, which drops the layout root's parameters, so full
         * width and wrapped height are set explicitly.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_index_transactons_row, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            }
            else  if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(view);
            }
            else if (viewType == 111){
                // A bare View is enough for both placeholders, because binding them at most
                // toggles empty_view and the RecyclerView.
                View view = new View(activity);
                return new EmptyViewHolder(view);
            }
            else if (viewType == TYPE_NONE) {
                View view = new View(activity);
                return new NoneViewHolder(view);
            }

            // Unknown view types return null; getItemViewType produces only the four values
            // handled above.
            return null;
        }

        /**
         * Forwards the base adapter's creation hook to onCreateViewHolder, so both paths share one
         * implementation.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(final ViewGroup parent, int viewType) {

            return onCreateViewHolder(parent, viewType);
        }
        /**
         * Forwards the base adapter's bind hook to onBindViewHolder for the same reason.
         */
        @Override
        protected void bindNormalViewHolder(final RecyclerView.ViewHolder holder, int position) {

            onBindViewHolder(holder, position);
        }

        /**
         * Each bind first shows the list and hides empty_view; only the empty holder reverses
         * that, so binding any real row after an empty result brings the list back.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (holder instanceof ArrayAdapterExtensionTransactions.ItemViewHolder) {

                // Data rows read the item at the same adapter position from getList.
                ModelAccountingIndex.TransactionsItem item = (ModelAccountingIndex.TransactionsItem) this.getList().get(position);

                ArrayAdapterExtensionTransactions.ItemViewHolder itemViewHolder = (ArrayAdapterExtensionTransactions.ItemViewHolder) holder;
                itemViewHolder.tv_accountVal.setText(item.Account.Displayname);

                itemViewHolder.iv_hasatt.setVisibility(item.HasAttachment != null && item.HasAttachment == true ? View.VISIBLE : View.INVISIBLE);

                // Builds a fresh formatter for each bind, with exactly two fraction digits.
                NumberFormat nf_out = NumberFormat.getInstance(Locale.getDefault());
                nf_out.setMinimumFractionDigits(2);
                nf_out.setMaximumFractionDigits(2);

                // Labels and value styles are reset on every bind because holders are reused for
                // different rows; the date label is set to 17sp text.
                itemViewHolder.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                itemViewHolder.tv_date.setText(R.string.accounting_date);
                itemViewHolder.tv_date.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemViewHolder.tv_dateVal.setBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.tv_dateVal.setTextColor(Color.BLACK);
                itemViewHolder.tv_transaction.setText(R.string.accounting_transaction);
                itemViewHolder.tv_transactionVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemViewHolder.tv_transactionVal.setBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.tv_transactionVal.setTextColor(Color.BLACK);
                itemViewHolder.tv_due.setText(R.string.accounting_duedate);
                itemViewHolder.tv_dueVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemViewHolder.tv_dueVal.setBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.tv_dueVal.setTextColor(Color.BLACK);
                itemViewHolder.tv_amount.setText(R.string.accounting_amount);
                itemViewHolder.tv_amountVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemViewHolder.tv_amountVal.setBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.tv_amountVal.setTextColor(Color.BLACK);
                itemViewHolder.tv_status.setText(R.string.accounting_status);
                itemViewHolder.tv_statusVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                itemViewHolder.tv_statusVal.setBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.tv_statusVal.setTextColor(Color.BLACK);

                // Null dates clear the text, so a reused row does not keep the previous row's
                // date; other dates are shown through RelDate.DateViewer.
                if (item.TransactionDate != null) {
                    String dateDisplayed = RelDate.DateViewer(activity, new DateTime(item.TransactionDate), false, true, true, true);
                    itemViewHolder.tv_dateVal.setText(dateDisplayed);
                }
                else {
                    itemViewHolder.tv_dateVal.setText(null);
                }

                if (item.DueDate != null) {
                    String dateDisplayed = RelDate.DateViewer(activity, new DateTime(item.DueDate), false, true, true, true);
                    itemViewHolder.tv_dueVal.setText(dateDisplayed);
                }
                else {
                    itemViewHolder.tv_dueVal.setText(null);
                }

                // The description label and value are hidden together when there is no text.
                if (item.Description != null && !item.Description.isEmpty()) {
                    itemViewHolder.tv_description.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_descriptionVal.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_descriptionVal.setText(item.Description);
                }
                else {
                    itemViewHolder.tv_description.setVisibility(View.GONE);
                    itemViewHolder.tv_descriptionVal.setVisibility(View.GONE);
                }

                // The transaction cell joins the type text and the payment-method text; no
                // separator is added here.
                String transactionText = CommonFunctionsAccounting.getTransactionType(activity, item.TransactionType) + CommonFunctionsAccounting.getPaymentMethod(activity, item.PaymentMethod);
                itemViewHolder.tv_transactionVal.setText(transactionText);

                itemViewHolder.tv_amountVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf_out, item.Amount, item.CurrencyName, true));

                // The status cell is filled by the shared helper from the whole item.
                CommonFunctionsAccounting.accountingWriteItemBalance(item, itemViewHolder.tv_statusVal);
            }
            else if (holder instanceof ArrayAdapterExtensionTransactions.NoneViewHolder) { }
            else if (holder instanceof ArrayAdapterExtensionTransactions.EmptyViewHolder) {

                Log.d("TEAMGRAM", "fAccounts - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");

                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }
            else if (holder instanceof ArrayAdapterExtensionTransactions.FooterViewHolder) {

                ArrayAdapterExtensionTransactions.FooterViewHolder footerViewHolder = (ArrayAdapterExtensionTransactions.FooterViewHolder) holder;
                // The footer shows an indeterminate spinner while the next page is loaded.
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }

        /**
         * Holder for the loading footer; progressbar comes from the footer layout.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Registers itself for clicks, which open the detail screen, and for long-press context
         * menus, which show actions for rows with an outstanding balance.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener , View.OnCreateContextMenuListener {

            TextView tv_accountVal;
            TextView tv_dateVal;
            TextView tv_transactionVal;
            TextView tv_dueVal;
            TextView tv_amountVal;
            TextView tv_statusVal;
            TextView tv_descriptionVal;
            ImageView iv_hasatt;

            TextView tv_transaction, tv_date, tv_due, tv_amount, tv_status, tv_description, tv_account;

            public ItemViewHolder(View itemView) {
                super(itemView);

                itemView.setOnCreateContextMenuListener(this);

                tv_accountVal = itemView.findViewById(R.id.tv_accountVal);
                tv_dateVal = itemView.findViewById(R.id.tv_dateVal);
                tv_transactionVal = itemView.findViewById(R.id.tv_transactionVal);
                tv_dueVal = itemView.findViewById(R.id.tv_dueVal);
                tv_amountVal = itemView.findViewById(R.id.tv_amountVal);
                tv_statusVal = itemView.findViewById(R.id.tv_statusVal);
                tv_descriptionVal = itemView.findViewById(R.id.tv_descriptionVal);

                iv_hasatt = itemView.findViewById(R.id.iv_hasatt);

                // used to reset properties
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_account = itemView.findViewById(R.id.tv_account);
                tv_due = itemView.findViewById(R.id.tv_due);
                tv_transaction = itemView.findViewById(R.id.tv_transaction);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_status = itemView.findViewById(R.id.tv_status);
                tv_description = itemView.findViewById(R.id.tv_description);

                itemView.setOnClickListener(this);
            }

            /**
             * Opens fAccountingDetail for the tapped row at the position from getLayoutPosition;
             * the bundle carries the row Id, its account Id and class name, and the current
             * domain.
             */
            @Override
            public void onClick(View view) {

                int position = getLayoutPosition(); // gets item position
                ModelAccountingIndex.TransactionsItem itemData = (ModelAccountingIndex.TransactionsItem) getList().get(position);

                Log.d("TEAMGRAM", "fAccounts RecyclerView.ViewHolder onCreateViewHolder onClick - itemData.Id:" + itemData.Id);

                fAccountingDetail frag = new fAccountingDetail();
                Bundle bundle = new Bundle();
                bundle.putInt("id", itemData.Id);
                bundle.putInt("nt_entityId", itemData.Account.Id);
                bundle.putString("nt_entityType", itemData.Account.ClassName);
                bundle.putString("selectedDomainOfId", currentSelectedDomain);
                frag.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, frag, "accountingDetail");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }

            /**
             * Builds the menu only for rows whose OutstandingBalance is not 0. The row is read
             * from the adapter matching fid, and its position is stored on this adapter so that
             * onContextItemSelected can find it after the user picks an action.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                Log.d("TEAMGRAM", "fAccounts ItemViewHolder onCreateContextMenu. menuInfo:" + menuInfo + " - v:" + v + " - getLayoutPosition():" + getLayoutPosition());

                ModelAccountingIndex.TransactionsItem note = null;

                if (fid == -5) {
                    note = (ModelAccountingIndex.TransactionsItem) adapterRecyclerViewTransactions.getList().get(getLayoutPosition());
                } else if (fid > 0) {
                    note = (ModelAccountingIndex.TransactionsItem) adapterRecyclerViewTransactions.getList().get(getLayoutPosition());
                } else {
                    note = (ModelAccountingIndex.TransactionsItem) (Object) adapterRecyclerViewAccountList.getList().get(getLayoutPosition());
                }

                if (note == null) {
                    Log.d("TEAMGRAM", "fAccounts ItemViewHolder onCreateContextMenu. note == null. return...");
                    return;
                }

                // context menu only for items with an outstanding balance:
                if (note.OutstandingBalance != 0) {

                    Log.d("TEAMGRAM", "fAccounts ItemViewHolder onCreateContextMenu.");
                    // Stored before inflating, because onContextItemSelected reads this position
                    // rather than the menu info.
                    ArrayAdapterExtensionTransactions.this.setPosition(getLayoutPosition());

                    // Make a collection, Return this item, Apply towards
                    activity.getMenuInflater().inflate(R.menu.accountinglist_contextmenu, menu);

                    // Visibility depends on TransactionType. acc_action3 is always shown in this
                    // branch, and acc_action2 only for types 2 and 4. acc_action1 shows for every
                    // type except 0, 1, 6 and 7, titled receive for 2 and 5 and make otherwise.
                    // Example: type 4 shows all three with a make-payment title, while type 6
                    // shows only acc_action3.
                    MenuItem item1 = menu.findItem(R.id.acc_action1);
                    MenuItem item2 = menu.findItem(R.id.acc_action2);
                    MenuItem item3 = menu.findItem(R.id.acc_action3);

                    // If the menu resource lacks any of the three items, the inflated menu is left
                    // as it is.
                    if (item1 == null || item2 == null || item3 == null) {
                        return;
                    }

                    // always visible:
                    item3.setVisible(true);

                    // Transaction type. (PurchaseInvoice = 4, DebitNote = 6, SalesInvoice = 2, CreditNote = 7, Collection = 0, Payment = 1, Purchase = 3, Sale = 5)

                    // if Purchase / SaleInvoices: visible
                    // if Debit / CreditNotes / Collections / Payments: invisible
                    item2.setVisible(note.TransactionType == 2 || note.TransactionType == 4);

                    // if Debit / CreditNotes / Collections / Payments: hidden
                    // otherwise visible
                    item1.setVisible(!(note.TransactionType == 0 || note.TransactionType == 1 || note.TransactionType == 6 || note.TransactionType == 7));

                    // Receive payment if sales side:
                    item1.setTitle(note.TransactionType == 2 || note.TransactionType == 5 ? getString(R.string.accounting_action_receivepayment) : getString(R.string.accounting_action_makepayment));

                    // Return this
                    item2.setTitle(R.string.accounting_action_returnthis);
                    // Apply towards
                    item3.setTitle(R.string.accounting_action_applytowards);
                    // if Purchase/Sale return:
                    if (note.TransactionType == 3 || note.TransactionType == 5) item2.setVisible(false);
                }
            }
        }

        /**
         * Holder for the placeholder used when the list is empty; it has no views of its own.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for the end-of-list placeholder when there is no further page; binding does
         * nothing with it.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {

            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Adapter for the account list, with the same view-type rules as the transactions adapter.
     * Rows show the account name, balance and overdue sum, and tapping a row opens the account's
     * contact or company detail.
     */
    public final class ArrayAdapterExtensionAccountList extends RecyclerListAdapter<ModelAccountingIndex.AccountListItem> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        private int position;
        public int getPosition() { return position; }
        public void setPosition(int position) { this.position = position; }

        public ArrayAdapterExtensionAccountList(List<ModelAccountingIndex.AccountListItem> _list) {

            super(_list);
        }

        /**
         * Same Id rules as the transactions adapter: the account Id for data rows and -1
         * otherwise.
         */
        @Override
        public long getItemId(int position) {

            if (getItemViewType(position) != TYPE_FOOTER && getItemViewType(position) != TYPE_NONE && mDataList != null && mDataList.size() > 0) {

                ModelAccountingIndex.AccountListItem item = mDataList.get(position);

                if (item != null) {
                    return item.Id;
                }
            }

            return -1;
        }

        /**
         * Same position rules as the transactions adapter, so here too the footer follows
         * mHaveMoreDataToLoad.
         */
        @Override
        public int getItemViewType(int position) {

            if (this.getList() == null) {
                // this should no occur at all because:
                // for emptyviewholder (111) at least 1 item is returned from action method.
                // for footerviewholder (1) there is at least 1 item in the mDataList
                // so code will never get here:
                return TYPE_NONE;
            } else {

                if (this.getList().size() == 0) {
                    return 111;
                } else {
                    if (position == this.getList().size() && mHaveMoreDataToLoad) {
                        return TYPE_FOOTER;
                    } else if (position == this.getList().size()) {
                        return TYPE_NONE;
                    } else {
                        return TYPE_ITEM;
                    }
                }
            }
        }

        /**
         * Same holder creation as the transactions adapter, with the account row layout for data
         * rows.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_index_accountlist_row, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(view);
            }
            else  if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(view);
            }
            else if (viewType == 111){
                View view = new View(activity);
                return new EmptyViewHolder(view);
            }
            else if (viewType == TYPE_NONE) {
                View view = new View(activity);
                return new NoneViewHolder(view);
            }

            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(final ViewGroup parent, int viewType) {

            return onCreateViewHolder(parent, viewType);
        }
        @Override
        protected void bindNormalViewHolder(final RecyclerView.ViewHolder holder, int position) {

            onBindViewHolder(holder, position);
        }

        /**
         * Each bind shows the list before handling the holder; only the empty holder hides it
         * again.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (holder instanceof ArrayAdapterExtensionAccountList.ItemViewHolder) {

                ModelAccountingIndex.AccountListItem item = (ModelAccountingIndex.AccountListItem) this.getList().get(position);

                ArrayAdapterExtensionAccountList.ItemViewHolder itemViewHolder = (ArrayAdapterExtensionAccountList.ItemViewHolder) holder;
                itemViewHolder.tv_accountVal.setText(item.Displayname);

                NumberFormat nf_out = NumberFormat.getInstance(Locale.getDefault());
                nf_out.setMinimumFractionDigits(2);
                nf_out.setMaximumFractionDigits(2);

                // Null sums clear the cell so a reused row shows no stale value; other sums are
                // formatted with two fraction digits and the row's currency.
                if (item.AmountSum != null) {
                    String balanceVal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf_out, item.AmountSum, item.CurrencyName, true);
                    itemViewHolder.tv_balanceVal.setText(balanceVal);
                } else {
                    itemViewHolder.tv_balanceVal.setText(null);
                }

                if (item.OverdueSum != null) {
                    String overdueVal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf_out, item.OverdueSum, item.CurrencyName, true);
                    itemViewHolder.tv_overdueVal.setText(overdueVal);
                } else {
                    itemViewHolder.tv_overdueVal.setText(null);
                }
            }
            else if (holder instanceof ArrayAdapterExtensionAccountList.NoneViewHolder) { }
            else if (holder instanceof ArrayAdapterExtensionAccountList.EmptyViewHolder) {

                Log.d("TEAMGRAM", "fAccounts - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");

                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }
            else if (holder instanceof ArrayAdapterExtensionAccountList.FooterViewHolder) {

                ArrayAdapterExtensionAccountList.FooterViewHolder footerViewHolder = (ArrayAdapterExtensionAccountList.FooterViewHolder) holder;
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }

        /**
         * Holder for the loading footer; progressbar comes from the footer layout.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Account rows handle taps only; they register no context menu.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tv_accountVal;
            TextView tv_balanceVal;
            TextView tv_overdueVal;

            public ItemViewHolder(View itemView) {
                super(itemView);

                tv_accountVal = itemView.findViewById(R.id.tv_accountVal);
                tv_balanceVal = itemView.findViewById(R.id.tv_balanceVal);
                tv_overdueVal = itemView.findViewById(R.id.tv_overdueVal);

                itemView.setOnClickListener(this);
            }

            /**
             * Opens the detail screen of the account's entity on the accounting tab. EntityType
             * Individual leads to fContactDetail and Party to fCompanyDetail; any other value does
             * nothing.
             */
            @Override
            public void onClick(View view) {

                int position = getLayoutPosition(); // gets item position
                ModelAccountingIndex.AccountListItem itemData = (ModelAccountingIndex.AccountListItem) getList().get(position);

                Log.d("TEAMGRAM", "fAccounts RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Displayname + " - itemData.Id:" + itemData.Id);

                FragmentManager fm = getFragmentManager();

                // If getFragmentManager returns null while the fragment is added, the activity's
                // support manager is used instead; when neither is available the tap is ignored.
                if (fm == null && isAdded()) {
                    // Use getActivity().getSupportFragmentManager() to get the FragmentManager
                    fm = getActivity().getSupportFragmentManager();
                }

                if (fm != null) {

                    if (itemData.EntityType.equals("Individual")) {

                        fContactDetail frag = new fContactDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", itemData.Id); // id
                        // The domain is read from config at tap time.
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        bundle.putString("selectedTab", "accounting");
                        frag.setArguments(bundle);
                        fm.beginTransaction()
                                .replace(R.id.content_frame, frag)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();

                    }

                    if (itemData.EntityType.equals("Party")) {

                        fCompanyDetail frag2 = new fCompanyDetail();
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("id", itemData.Id);
                        bundle2.putString("selectedDomainOfId", config.SelectedDomain());
                        bundle2.putString("selectedTab", "accounting");
                        frag2.setArguments(bundle2);
                        fm.beginTransaction()
                                .replace(R.id.content_frame, frag2)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                }
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {

            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
