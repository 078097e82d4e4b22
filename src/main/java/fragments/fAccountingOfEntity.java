/*
 * Shows the accounting transactions of one contact or company as a paged RecyclerView list under
 * that entity's header and tabs, and lets the user create, pay, return or edit transactions from
 * it. onCreateView reads the entity fields from the arguments and builds the list, swipe refresh,
 * endless-scroll listener and create button. onActivityCreated then calls RunTask, which passes
 * the adapter to a TaskAccountingOfEntityGet; the task fills the adapter and reports back through
 * asyncListenerAccountingOfEntity. The fields page and mHaveMoreDataToLoad are shared by that
 * callback, the scroll listener and the adapter's footer row. Because the instance is retained,
 * needData and the kept adapter decide whether a rebuilt view reloads its data or only reattaches
 * it.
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
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskAccountingOfEntityGet;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingListItem;
import models.ModelAccountingOfEntity;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;

/**
 * Full reloads come from the SwipeRefreshLayout built in onCreateView; onRefresh from the
 * pull-to-refresh interface does the same RunTask(true). The annotation covers the deprecated
 * framework calls used here, such as onAttach(Activity) and Html.fromHtml(String).
 */
@SuppressWarnings("deprecation")
public class fAccountingOfEntity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * One view per onCreateView. It is handed to each task together with the adapter, and its
     * visibility is swapped with empty_view.
     */
    private RecyclerView mRecyclerView;
    /**
     * Set in onAttach. It is the context for preferences, inflation, the dialog, the title and
     * date formatting.
     */
    private Activity activity;
    /**
     * Hidden or shown by config.ShowCreateButton after each completed load and on every reattach;
     * a click opens the transaction type chooser.
     */
    private FloatingActionButton fab;
    /**
     * A plain LinearLayoutManager in portrait, or a two-column GridLayoutManager (a subclass) in
     * landscape; the endless scroll listener is built on it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Calls onLoadMore when the user scrolls near the end; whether that loads anything depends on
     * the adapter and mHaveMoreDataToLoad.
     */
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Copied from each task result. It decides whether onLoadMore starts another page and whether
     * the position after the last row is a spinner footer or an empty placeholder.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Created lazily by RunTask and kept across configuration changes with the retained instance.
     * onDetach sets it to null when it cuts off a running load, so the next RunTask builds an
     * empty one.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * Shown in place of the list when the task reports a total of 0, or when the adapter binds its
     * empty-list holder.
     */
    private TextView empty_view;
    /**
     * Built in onAttach, which runs before any RunTask, and passed to every task so results reach
     * this fragment.
     */
    public TaskAccountingOfEntityGet.AsyncListenerAccountingOfEntity asyncListenerAccountingOfEntity;
    /**
     * The most recent chooser dialog, kept so that picking a type can close it.
     */
    private AlertDialog alertDialogTransactionTypes;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Entity fields from the fragment arguments. onCreateView resets them to defaults first, and
     * every bundle built here forwards them to the next screen.
     */
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private String nt_ProfilePictureFileKey;

    /**
     * The domain the arguments belong to; onCreateView makes it the selected domain when it
     * differs from the stored one.
     */
    private String selectedDomainOfId;
    private Boolean nt_bIsOwn;
    private Boolean nt_contact_notemployed;
    /**
     * These three flags are not reset in onCreateView, so they change only when arguments are
     * present.
     */
    private Boolean nt_company_notavaliable = false;
    private Boolean nt_company_isFavorite = false;
    private Boolean nt_contact_isFavorite = false;
    private String nt_company_tradingName;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    /**
     * Read with a false default; used only for the contact tabs and forwarded by the create
     * dialog.
     */
    private boolean showstats;
    private int nt_CompanyId;
    /**
     * Page requested by the next RunTask. A full refresh resets it to 1; otherwise it holds
     * whatever _page the last onComplete reported, so the task decides which page comes next.
     */
    public int page = 1;
    /**
     * True when the next onActivityCreated must load from scratch rather than reattach the kept
     * adapter.
     */
    private Boolean needData = false;
    /**
     * The most recently started task. Each RunTask replaces it, so onDetach can only cancel the
     * latest one.
     */
    private TaskAccountingOfEntityGet factory;

    /**
     * Retaining the instance keeps the adapter, page and entity fields through rotation; needData
     * makes the first onActivityCreated load data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onCreate fired");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        needData = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingOfEntity onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingOfEntity onResume fired");
    }

    /**
     * Runs after onCreateView, so the swipe widget, list and fab used here already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // needData is true after onCreate, and again after onDetach cancelled a load that was still
        // running. Because the instance is retained, a view rebuilt after a configuration change
        // otherwise skips the reload and reattaches the existing adapter in the else branch.
        if (needData) {
            Log.d("TEAMGRAM", "fAccountingOfEntity onActivityCreated fired - needData = " + needData);
            needData = false;

            // The Handler posts to the main thread; the spinner turns on about 100 ms later, while
            // RunTask below starts the load at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshWidget.setRefreshing(true);
                }
            }, 100);

            // A full load from page 1, replacing whatever the adapter holds.
            RunTask(true);
        } else {
            // needData is false only after RunTask has run and onDetach has not discarded the
            // adapter, so adapterRecyclerView is non-null here. The new RecyclerView from
            // onCreateView is attached to the kept rows, and the create button is shown because no
            // onComplete will follow.
            Log.d("TEAMGRAM", "fAccountingOfEntity onActivityCreated needdata = false - adapter.getItemCount():" + adapterRecyclerView.getItemCount());
            mRecyclerView.setAdapter(adapterRecyclerView);
            adapterRecyclerView.notifyDataSetChanged();
            config.ShowCreateButton(fab, "AccountingItem");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps the activity and builds the task callback. The callback only updates paging state and
     * visibility, because the task itself writes the rows into the adapter it was given.
     */
    @Override
    public void onAttach(final Activity activity) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        asyncListenerAccountingOfEntity = new TaskAccountingOfEntityGet.AsyncListenerAccountingOfEntity() {
            // Runs for every page. Example: _page 3 with _mHaveMoreDataToLoad true lets the next
            // scroll to the end call RunTask(false), which requests page 3.
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int AccountingOfEntityCountTotalCount, ModelAccountingOfEntity _accountingOfEntity) {
                Log.d("TEAMGRAM", "fAccountingOfEntity asyncListenerAccountingOfEntity onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - AccountingOfEntityCountTotalCount:" + AccountingOfEntityCountTotalCount);
                config.ShowCreateButton(fab, "AccountingItem");
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;

                // Stops the spinner started in onActivityCreated or by a swipe.
                mSwipeRefreshWidget.setRefreshing(false);

                // The reported total, not the size of the current page, decides between the empty
                // text and the list.
                if (AccountingOfEntityCountTotalCount == 0) {
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * A load still pending or running when the fragment detaches is cancelled. An AsyncTask only
     * reaches FINISHED after its completion callbacks run on the main thread, so right after
     * cancel a running task fails this check.
     */
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingOfEntity onDetach fired");
        super.onDetach();
        if (factory != null) {
            Log.d("TEAMGRAM", "fAccountingOfEntity onDetach - task cancel initiated.");
            factory.cancel(true);
            if (factory.getStatus() != android.os.AsyncTask.Status.FINISHED) {
                // The half-filled adapter is dropped, so the next onActivityCreated reloads
                // everything instead of reattaching partial data.
                needData = true;
                adapterRecyclerView = null;
            }
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingOfEntity onPause fired");
        super.onPause();
    }

    /**
     * Runs for every new view, including when Back returns to this fragment; config and
     * currentSelectedDomain are rebuilt from the default shared preferences each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sp);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fAccountingOfEntity onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View v = inflater.inflate(R.layout.accounting_of_entity, container, false);
        Bundle args = getArguments();

        // Defaults used when there are no arguments. An entity id of 0 skips the header and tabs
        // further down.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_ProfilePictureFileKey = "";
        nt_bIsOwn = false;
        nt_contact_notemployed = false;

        if (args != null) {
            selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId",
                    "selectedDomainOfId", "");

            // When the arguments come from another domain, the stored selection is switched before
            // any load, so this screen and the ones it opens use that domain.
            if (!selectedDomainOfId.equals(config.SelectedDomain()))
            {
                Log.d("TEAMGRAM", "fAccountingOfEntity onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
                currentSelectedDomain = selectedDomainOfId;
            }

            nt_entityId = args.getInt("nt_entityId", 0);
            // getString without a default returns null for a missing key, unlike the trading name
            // and readers/writers strings below, which fall back to "".
            nt_Name = args.getString("nt_Name");
            nt_entityType = args.getString("nt_entityType");
            nt_Position = args.getString("nt_Position");
            nt_CompanyName = args.getString("nt_CompanyName");
            nt_CompanyId = args.getInt("nt_CompanyId", 0);
            nt_ProfilePictureFileKey = args.getString("nt_ProfilePictureFileKey");
            nt_bIsOwn = args.getBoolean("nt_bIsOwn", false);
            nt_contact_notemployed = args.getBoolean("nt_contact_notemployed", false);
            nt_company_notavaliable = args.getBoolean("nt_company_notavaliable", false);
            nt_company_isFavorite = args.getBoolean("nt_company_isFavorite", false);
            nt_contact_isFavorite = args.getBoolean("nt_contact_isFavorite", false);
            nt_company_tradingName = args.getString("nt_company_tradingName", "");
            nt_jsonReadersIdToString = args.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = args.getString("nt_jsonWritersIdToString", "");
            showstats = args.getBoolean("showstats");
            // The name is parsed as HTML, so markup or entities in it appear formatted in the
            // title.
            activity.setTitle(Html.fromHtml(nt_Name));
            Log.d("TEAMGRAM", "fAccountingOfEntity onCreateView bundle: entityId:" + nt_entityId);
        }

        empty_view = (TextView) v.findViewById(R.id.empty_view);

        mSwipeRefreshWidget = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // A swipe always reloads from page 1 and lets the task replace the rows.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("TEAMGRAM", "fAccountingOfEntity onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                RunTask(true);
            }
        });

        mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The list's own size may change with its content: summary rows use larger text, and pages
        // keep adding rows.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Portrait gives one column and landscape two. Both managers are LinearLayoutManager
        // types, so the field and the scroll listener accept either.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
            // current_page is only logged; the page actually requested is the page field set by
            // the last onComplete.
            @Override
            public void onLoadMore(int current_page) {
                Log.d("TEAMGRAM", "fAccountingOfEntity - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                ArrayAdapterExtension tadapter = (ArrayAdapterExtension) mRecyclerView.getAdapter();
                if (tadapter != null) {
                    Log.d("TEAMGRAM", "fAccountingOfEntity - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");
                    // Without this check, scrolling to the end after the last page would start
                    // requests for nothing.
                    if (mHaveMoreDataToLoad) {
                        RunTask(false);
                    }
                } else {
                    Log.d("TEAMGRAM", "fAccountingOfEntity - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setSize(0);
        // The same color is reused as the background of the overdue payables line in summary rows.
        int colorFab = Color.parseColor("#ff7f7f");
        fab.setColor(colorFab);
        fab.initBackground();
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("TEAMGRAM", "fAccountingOfEntity fab onClick fired.");
                showTransactionTypes();
            }
        });


        // Header and tabs appear only for a positive entity id. "Contact" and "Company" each show
        // their own card and hide the other; any other type leaves both cards as the layout
        // defines them.
        if (nt_entityId > 0) {
            RelativeLayout rlCompCard = (RelativeLayout) v.findViewById(R.id.include_company_header);
            RelativeLayout rlContCard = (RelativeLayout) v.findViewById(R.id.include_contact_header);

            if (nt_entityType.equals("Contact")) {
                rlContCard.setVisibility(View.VISIBLE);
                rlCompCard.setVisibility(View.GONE);

                TabHelpers.setupTabsForContact(activity, v, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats,
                        nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed,
                        nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "accounting");
            }

            if (nt_entityType.equals("Company")) {
                rlCompCard.setVisibility(View.VISIBLE);
                rlContCard.setVisibility(View.GONE);

                TabHelpers.setupTabsForCompany(activity, v, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId,
                        nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite,
                        nt_jsonReadersIdToString, nt_jsonWritersIdToString, "accounting");
            }
        }

        return v;
    }

    /**
     * Opens a dialog listing six transaction types; picking one opens fAccountingCreate for that
     * type with this entity. Codes 3 and 5 are not offered here; in this file they arise only from
     * the return action.
     */
    private void showTransactionTypes() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.accounting_create_transactiontypes, (ViewGroup) activity.findViewById(R.id.lstview), false);
        final PullToRefreshListView fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        // Pull-to-refresh is turned off because the chooser list has nothing to reload.
        fList.setMode(PullToRefreshBase.Mode.DISABLED);

        List<ModelSpinnerKeyValue> modelList = new ArrayList<ModelSpinnerKeyValue>();
        modelList.add(new ModelSpinnerKeyValue(0, getString(R.string.accounting_transactionTypes_Collection)));
        modelList.add(new ModelSpinnerKeyValue(1, getString(R.string.accounting_transactionTypes_Payment)));
        modelList.add(new ModelSpinnerKeyValue(2, getString(R.string.accounting_transactionTypes_SalesInvoice)));
        modelList.add(new ModelSpinnerKeyValue(4, getString(R.string.accounting_transactionTypes_PurchaseInvoice)));
        modelList.add(new ModelSpinnerKeyValue(6, getString(R.string.accounting_transactionTypes_DebitNote)));
        modelList.add(new ModelSpinnerKeyValue(7, getString(R.string.accounting_transactionTypes_CreditNote)));

        KeyValueListAdapter Adapter = new KeyValueListAdapter(activity.getApplicationContext(),
                modelList);
        fList.setAdapter(Adapter);

        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("TEAMGRAM", "fAccountingOfEntity onItemClick - position:" + position + " - id:" + id);
                // The list is asked through its refreshable ListView, so positions count any
                // header rows the pull-to-refresh list adds. A header position returns null, which
                // the check below ignores.
                ListView lv = fList.getRefreshableView();
                ModelSpinnerKeyValue itemData = (ModelSpinnerKeyValue) lv.getItemAtPosition(position);

                if (itemData == null) {
                    return;
                }

                Log.d("TEAMGRAM", "fAccountingOfEntity onItemClick - :" + itemData.getValue() + " - itemData.Id:" + itemData.getKeyId());

                fAccountingCreate fg = new fAccountingCreate();
                Bundle args = new Bundle();

                args.putString("selectedDomainOfId", config.SelectedDomain());
                // The target screen receives this fragment's name as redirectTo, where the
                // context-menu actions pass "fAccountingDetail".
                args.putString("redirectTo", "fAccountingOfEntity");

                args.putInt("nt_accounting_transactionType", itemData.getKeyId());
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                args.putBoolean("showstats", showstats);

                fg.setArguments(args);
                // The transaction is added to the back stack, so Back pops it and this retained
                // instance runs onCreateView and onActivityCreated again. needData is still false
                // then, so the list reattaches without reloading.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fg, "accountingCreate");
                ft.addToBackStack(null);
                ft.commit();

                // The dialog is closed after the navigation is committed; any exception from
                // dismiss is swallowed.
                if (alertDialogTransactionTypes != null) {
                    try {
                        alertDialogTransactionTypes.dismiss();
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // The cancel button only closes the dialog; nothing is created.
        alertDialogTransactionTypes = new AlertDialog.Builder(activity)
                .setTitle(R.string.accounting_create_choose_transactiontype)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                }).show();
    }

    /**
     * No menu item is handled here; every selection goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same as a swipe: page resets to 1 and the task replaces the rows.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fAccountingOfEntity onRefresh fired");
        this.RunTask(true);
    }

    /**
     * Every call, including each extra page, sends an analytics event with the class name, current
     * domain and entity id. Page numbers and adapter reuse are handled here; the task gets the
     * clear flag and decides itself whether to replace or append rows.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fAccountingOfEntity - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page);

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(nt_entityId))
                .build());

        // Example: after pages 1 to 3 have loaded, a swipe sets page back to 1 before the new task
        // is built.
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }

        // The adapter starts with no list; getItemViewType treats a null list as TYPE_NONE until
        // the task supplies rows.
        if (adapterRecyclerView == null) {
            adapterRecyclerView = new ArrayAdapterExtension(null);
            mRecyclerView.setAdapter(adapterRecyclerView);
        }

        // A new task is created each call; the previous one is not cancelled here, and only the
        // newest is kept in factory.
        factory = new TaskAccountingOfEntityGet(asyncListenerAccountingOfEntity, getActivity(), nt_entityId, page, config.PageSize(), mRecyclerView, adapterRecyclerView, clearAdapterToCompleteRefresh);
        factory.execute();
        Log.d("TEAMGRAM", "fAccountingOfEntity - RunTask - exiting");
    }

    /**
     * The row comes from the position stored by onCreateContextMenu, because these RecyclerView
     * rows supply no adapter menu info; info is only logged. Each of the three actions opens
     * fAccountingCreate with the entity fields and the id of the chosen item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.d("TEAMGRAM", "fAccountingOfEntity onContextItemSelected - info:" + info);

        int position;
        // getPosition fails when onDetach has dropped the adapter; the exception is logged and the
        // base class handles the item.
        try {
            position = adapterRecyclerView.getPosition();
        } catch (Exception e) {
            Log.d("TEAMGRAM", e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }

        ModelAccountingListItem accItem = (ModelAccountingListItem) adapterRecyclerView.getList().get(position);
        if (accItem == null) {
            return super.onContextItemSelected(item);
        }

        Bundle args = new Bundle();

        switch (item.getItemId()) {

            // Edit: the item's own id and type go to the create screen as accountingId. Unlike the
            // other actions this commit allows state loss, and showstats is not forwarded.
            case R.id.acc_action3: {
                Log.d("TEAMGRAM", "fAccountingOfEntity onContextItemSelected - acc_action3 - accItem.Id:" + accItem.Id);

                fAccountingCreate fg = new fAccountingCreate();
                args.putString("selectedDomainOfId", currentSelectedDomain);
                args.putInt("accountingId", accItem.Id);
                args.putInt("nt_entityId", nt_entityId);
                args.putInt("nt_accounting_transactionType", accItem.TransactionType);
                args.putString("nt_entityType", nt_entityType);
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                args.putString("redirectTo", "fAccountingDetail");
                fg.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fg, "accountingEdit");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
            return true;

            case R.id.acc_action1: {
                Log.d("TEAMGRAM", "fAccountingOfEntity onContextItemSelected - acc_action1 - accItem.Id:" + accItem.Id + " - accItem.TransactionType:" + accItem.TransactionType);

                // Payment type for the new transaction. Example: a sales invoice (type 2) or a
                // type 5 item gets 0, the collection type in the chooser; a purchase invoice (type
                // 4) gets 1, the payment type. This matches the receive/make payment title set in
                // onCreateContextMenu.
                int transtype = 1;
                if (accItem.TransactionType == 2 || accItem.TransactionType == 5) {
                    transtype = 0;
                }

                fAccountingCreate fg = new fAccountingCreate();

                args.putString("selectedDomainOfId", currentSelectedDomain);
                args.putString("redirectTo", "fAccountingDetail");

                // forId and accForRcvOrMakePayment tell the create screen which item the payment
                // is for.
                args.putInt("forId", accItem.Id);
                args.putBoolean("accForRcvOrMakePayment", true);
                args.putInt("nt_accounting_transactionType", transtype);
                args.putInt("nt_entityId", nt_entityId);
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                fg.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fg, "accountingCreate");
                ft.addToBackStack(null);
                ft.commit();
            }
            return true;

            case R.id.acc_action2: {
                Log.d("TEAMGRAM", "fAccountingOfEntity onContextItemSelected - acc_action2 - accItem.Id:" + accItem.Id);

                // The return type is kept in a local, so the cached list item keeps its own type.
                // A type 4 item is returned as 5 and a type 2 item as 3.
                int returnType = accItem.TransactionType;
                // onCreateContextMenu shows this action only for types 2 and 4, so the unchanged
                // fallback is not reached from that menu.
                if (accItem.TransactionType == 4) {
                    returnType = 5;
                } else if (accItem.TransactionType == 2) {
                    returnType = 3;
                }

                fAccountingCreate fg = new fAccountingCreate();
                args.putString("selectedDomainOfId", currentSelectedDomain);
                args.putString("redirectTo", "fAccountingDetail");
                // returnOfId links the new return to the item it returns.
                args.putInt("returnOfId", accItem.Id);
                args.putInt("nt_accounting_transactionType", returnType);
                args.putInt("nt_entityId", nt_entityId);
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                fg.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fg, "accountingCreate");
                ft.addToBackStack(null);
                ft.commit();
            }
            return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Inner adapter. It reads the fragment's mHaveMoreDataToLoad, list, empty view and activity
     * directly. Each ModelAccountingListItem is a row; items with a negative Id are drawn as a
     * balance summary, and the position after the last item is either a loading footer or an empty
     * placeholder.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;
        /**
         * Index of the row whose context menu was built last, written by
         * ItemViewHolder.onCreateContextMenu and read by onContextItemSelected.
         */
        private int position;

        public ArrayAdapterExtension(List data) {
            super(data);
        }

        /**
         * Footer and placeholder positions get -1 and so do not collide with an item's Id. An
         * empty list reports type 111 and reaches the size check, which also gives -1.
         */
        @Override
        public long getItemId(int position) {
            int type = getItemViewType(position);

            if (type == TYPE_FOOTER || type == TYPE_NONE) {
                return -1;
            }

            if (mDataList != null && mDataList.size() > 0) {
                ModelAccountingListItem data = (ModelAccountingListItem) mDataList.get(position);
                if (data != null) {
                    return data.Id;
                }
            }

            return -1;
        }

        /**
         * How the long-pressed row reaches the fragment's context-menu handler.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int _position) {
            position = _position;
        }

        /**
         * The checks run in order. Example: with 20 items, positions 0 to 19 are TYPE_ITEM, and
         * position 20 is TYPE_FOOTER while more data is expected, otherwise TYPE_NONE. A null list
         * makes every position TYPE_NONE.
         */
        @Override
        public int getItemViewType(int position) {
            if (getList() == null)
                return TYPE_NONE;

            // 111 marks an empty list
            if (getList().size() == 0)
                return 111;

            if (position == getList().size() && mHaveMoreDataToLoad) {
                return TYPE_FOOTER;
            }

            if (position == getList().size())
                return TYPE_NONE;

            return TYPE_ITEM;
        }

        /**
         * Rows are inflated without a parent, which drops the root's layout_ attributes, so full
         * width and wrap-content height are set by hand. Types 111 and TYPE_NONE get bare Views;
         * any other type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_of_entity_row, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                return new ItemViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                return new FooterViewHolder(view);
            } else if (viewType == TYPE_NONE) {
                View view = new View(activity);
                return new NoneViewHolder(view);
            } else if (viewType == 111) {
                View view = new View(activity);
                return new EmptyViewHolder(view);
            }

            return null;
        }

        /**
         * Hook of RecyclerListAdapter, routed to this adapter's own creation logic.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        /**
         * Hook of RecyclerListAdapter, routed to onBindViewHolder below.
         */
        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindViewHolder(viewHolder, position);
        }

        /**
         * Each bind first shows the list and hides the empty text; only the EmptyViewHolder branch
         * reverses that. Holders are recycled between summary and normal rows, so the normal
         * branch resets every caption, style, color and visibility the summary branch changes.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (viewHolder instanceof ItemViewHolder) {
                ModelAccountingListItem data = (ModelAccountingListItem) getList().get(position);
                ItemViewHolder holder = (ItemViewHolder) viewHolder;

                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not they have an attachment; a null HasAttachment counts as none.
                int ivatt = View.INVISIBLE;
                if (data.HasAttachment != null && data.HasAttachment) {
                    ivatt = View.VISIBLE;
                }

                holder.iv_hasatt.setVisibility(ivatt);

                // Formats with the device locale and exactly two decimals, so 1234.5 becomes
                // "1,234.50" in a US locale.
                NumberFormat currencyFormatterInstance = NumberFormat.getInstance(Locale.getDefault());
                currencyFormatterInstance.setMinimumFractionDigits(2);
                currencyFormatterInstance.setMaximumFractionDigits(2);

                // Summary rows never show a description; normal rows show it here, and the check
                // further down hides it again when the text is empty.
                if (data.Id < 0) {
                    holder.tv_description.setVisibility(View.GONE);
                    holder.tv_descriptionVal.setVisibility(View.GONE);
                } else {
                    holder.tv_description.setVisibility(View.VISIBLE);
                    holder.tv_descriptionVal.setVisibility(View.VISIBLE);
                }

                // Summary row: the sign of _Sum picks the label and its absolute value is shown.
                // Example: _Sum = -250 shows the 250.00 total with the debit label, +250 shows it
                // with the credit label, and 0 shows it with no label.
                if (data.Id < 0) {

                    String totalInclCreditDebit = "";
                    double outstandingBalance = data._Sum;

                    if (outstandingBalance > 0) {
                        totalInclCreditDebit = getString(R.string.accounting_credit);
                    } else {
                        if (outstandingBalance < 0) {
                            totalInclCreditDebit = getString(R.string.accounting_debit);
                        }
                    }

                    holder.tv_date.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, Math.abs(data._Sum), data.CurrencyName, false) + " " + totalInclCreditDebit);
                    // The date value is cleared so the large bold total in the caption view stands
                    // alone.
                    holder.tv_dateVal.setText(null);
                    holder.tv_date.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    // Each of the four extra lines is shown only when its amount is non-zero; the
                    // absolute value is displayed, so the sign never shows.
                    if (Math.abs(data._OverdueReceivables) > 0) {
                        holder.tv_transaction.setVisibility(View.VISIBLE);
                        holder.tv_transactionVal.setVisibility(View.VISIBLE);
                        holder.tv_transaction.setText(R.string.accounting_our_overdue_invoices);
                        holder.tv_transactionVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, Math.abs(data._OverdueReceivables), data.CurrencyName, false));
                        holder.tv_transactionVal.setBackgroundColor(Color.RED);
                        holder.tv_transactionVal.setTextColor(Color.WHITE);
                        holder.tv_transactionVal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        holder.tv_transaction.setVisibility(View.GONE);
                        holder.tv_transactionVal.setVisibility(View.GONE);
                    }

                    if (Math.abs(data._OverduePayables) > 0) {
                        holder.tv_due.setVisibility(View.VISIBLE);
                        holder.tv_dueVal.setVisibility(View.VISIBLE);
                        holder.tv_due.setText(R.string.accounting_their_overdue_invoices);
                        holder.tv_dueVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, Math.abs(data._OverduePayables), data.CurrencyName, false));
                        // Same color as the floating button, distinguishing their overdue invoices
                        // from ours, which use red.
                        int colorFab = Color.parseColor("#ff7f7f");
                        holder.tv_dueVal.setBackgroundColor(colorFab);
                        holder.tv_dueVal.setTextColor(Color.WHITE);
                        holder.tv_dueVal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        holder.tv_due.setVisibility(View.GONE);
                        holder.tv_dueVal.setVisibility(View.GONE);
                    }

                    // The caption views are reused for other labels here: post-dated checks given
                    // use the amount slot, and those received use the status slot.
                    if (Math.abs(data._PostDatedChecksGiven) > 0) {
                        holder.tv_amount.setVisibility(View.VISIBLE);
                        holder.tv_amountVal.setVisibility(View.VISIBLE);
                        holder.tv_amount.setText(R.string.accounting_post_dated_checks_given);
                        holder.tv_amountVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, Math.abs(data._PostDatedChecksGiven), data.CurrencyName, false));
                        holder.tv_amountVal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        holder.tv_amountVal.setTextColor(Color.BLACK);
                    } else {
                        holder.tv_amount.setVisibility(View.GONE);
                        holder.tv_amountVal.setVisibility(View.GONE);
                    }

                    if (Math.abs(data._PostDatedChecksReceived) > 0) {
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.tv_statusVal.setVisibility(View.VISIBLE);
                        holder.tv_status.setText(R.string.accounting_post_dated_checks_received);
                        holder.tv_statusVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, Math.abs(data._PostDatedChecksReceived), data.CurrencyName, false));
                        holder.tv_statusVal.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        holder.tv_statusVal.setTextColor(Color.BLACK);
                    } else {
                        holder.tv_status.setVisibility(View.GONE);
                        holder.tv_statusVal.setVisibility(View.GONE);
                    }
                } else {

                    // Normal row: captions, size and styles return to their defaults before the
                    // values are filled in.
                    holder.tv_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    holder.tv_date.setText(R.string.accounting_date);
                    holder.tv_date.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tv_dateVal.setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_dateVal.setTextColor(Color.BLACK);
                    holder.tv_date.setVisibility(View.VISIBLE);
                    holder.tv_dateVal.setVisibility(View.VISIBLE);

                    holder.tv_transaction.setText(R.string.accounting_transaction);
                    holder.tv_transactionVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tv_transactionVal.setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_transactionVal.setTextColor(Color.BLACK);
                    holder.tv_transaction.setVisibility(View.VISIBLE);
                    holder.tv_transactionVal.setVisibility(View.VISIBLE);

                    holder.tv_due.setText(R.string.accounting_duedate);
                    holder.tv_dueVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tv_dueVal.setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_dueVal.setTextColor(Color.BLACK);
                    holder.tv_due.setVisibility(View.VISIBLE);
                    holder.tv_dueVal.setVisibility(View.VISIBLE);

                    holder.tv_amount.setText(R.string.accounting_amount);
                    holder.tv_amountVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tv_amountVal.setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_amountVal.setTextColor(Color.BLACK);
                    holder.tv_amount.setVisibility(View.VISIBLE);
                    holder.tv_amountVal.setVisibility(View.VISIBLE);

                    holder.tv_status.setText(R.string.accounting_status);
                    holder.tv_statusVal.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.tv_statusVal.setBackgroundColor(Color.TRANSPARENT);
                    holder.tv_statusVal.setTextColor(Color.BLACK);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_statusVal.setVisibility(View.VISIBLE);

                    // Dates are formatted by RelDate from a Joda DateTime; a missing date leaves
                    // the value blank, so recycled text does not remain.
                    if (data.TransactionDate != null) {
                        String strDate = RelDate.DateViewer(activity, new DateTime(data.TransactionDate), false, true, true, true);
                        holder.tv_dateVal.setText(strDate);
                    } else {
                        holder.tv_dateVal.setText(null);
                    }

                    if (data.DueDate != null) {
                        String strDate = RelDate.DateViewer(activity, new DateTime(data.DueDate), false, true, true, true);
                        holder.tv_dueVal.setText(strDate);
                    } else {
                        holder.tv_dueVal.setText(null);
                    }

                    if (data.Description != null && !data.Description.isEmpty()) {
                        holder.tv_description.setVisibility(View.VISIBLE);
                        holder.tv_descriptionVal.setVisibility(View.VISIBLE);
                        holder.tv_descriptionVal.setText(data.Description);
                    } else {
                        holder.tv_description.setVisibility(View.GONE);
                        holder.tv_descriptionVal.setVisibility(View.GONE);
                    }

                    // The type label and the payment method text are joined with no separator
                    // added here.
                    String strTransaction = CommonFunctionsAccounting.getTransactionType(activity, data.TransactionType);
                    strTransaction += CommonFunctionsAccounting.getPaymentMethod(activity, data.PaymentMethod);
                    holder.tv_transactionVal.setText(strTransaction);

                    // The last argument is true here, while every summary amount passes false.
                    holder.tv_amountVal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterInstance, data.Amount, data.CurrencyName, true));
                    // The helper writes the balance into the status view; requestLayout makes the
                    // view measure again for the new content.
                    CommonFunctionsAccounting.accountingWriteItemBalance(data, holder.tv_statusVal);
                    holder.tv_statusVal.requestLayout();
                }
            } else if (viewHolder instanceof NoneViewHolder) {
                // nothing to bind
            } else if (viewHolder instanceof EmptyViewHolder) {
                // Reached only for the 111 empty-list type; it reverses the visibility set at the
                // top of this method.
                Log.d("TEAMGRAM", "fAccountingOfEntity - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            } else if (viewHolder instanceof FooterViewHolder) {
                // The footer spins indefinitely while it is bound and vanishes once a result with
                // no more data turns that position into TYPE_NONE.
                FooterViewHolder vh = (FooterViewHolder) viewHolder;
                vh.progressBar.setIndeterminate(true);
                vh.progressBar.show();
            }
        }

        /**
         * Holder for a transaction or summary row. It is its own click and context-menu listener,
         * so both actions find the item through its layout position.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            TextView tv_dateVal;
            TextView tv_dueVal;
            TextView tv_transactionVal;
            TextView tv_amountVal;
            TextView tv_statusVal;
            TextView tv_descriptionVal;
            final ImageView iv_hasatt;

            final TextView tv_date;
            final TextView tv_due;
            final TextView tv_transaction;
            final TextView tv_amount;
            final TextView tv_status;
            final TextView tv_description;

            public ItemViewHolder(View view) {
                super(view);
                // A long press builds the menu in onCreateContextMenu, and the selection reaches
                // the fragment's onContextItemSelected.
                view.setOnCreateContextMenuListener(this);

                tv_dateVal = (TextView) view.findViewById(R.id.tv_dateVal);
                tv_dueVal = (TextView) view.findViewById(R.id.tv_dueVal);
                tv_transactionVal = (TextView) view.findViewById(R.id.tv_transactionVal);
                tv_amountVal = (TextView) view.findViewById(R.id.tv_amountVal);
                tv_statusVal = (TextView) view.findViewById(R.id.tv_statusVal);
                tv_descriptionVal = (TextView) view.findViewById(R.id.tv_descriptionVal);
                iv_hasatt = (ImageView) view.findViewById(R.id.iv_hasatt);

                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_due = (TextView) view.findViewById(R.id.tv_due);
                tv_transaction = (TextView) view.findViewById(R.id.tv_transaction);
                tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                tv_status = (TextView) view.findViewById(R.id.tv_status);
                tv_description = (TextView) view.findViewById(R.id.tv_description);

                itemView.setOnClickListener(this);
            }

            /**
             * Only items with a positive Id open the detail screen, so a tap on a summary row does
             * nothing.
             */
            @Override
            public void onClick(View itemView) {
                int position = getLayoutPosition();
                ModelAccountingListItem data = (ModelAccountingListItem) ArrayAdapterExtension.this.getList().get(position);
                Log.d("TEAMGRAM", "fAccountingOfEntity RecyclerView.ViewHolder onCreateViewHolder onClick - :" + data.Description + " - itemData.Id:" + data.Id);


                if (data.Id > 0) {
                    fAccountingDetail fAccountingDetail = new fAccountingDetail();
                    Bundle args = new Bundle();

                    args.putInt("id", data.Id);
                    args.putInt("nt_entityId", nt_entityId);
                    args.putString("nt_entityType", nt_entityType);
                    args.putInt("nt_accounting_transactionType", data.TransactionType);
                    args.putString("selectedDomainOfId", currentSelectedDomain);
                    args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                    args.putString("nt_Name", nt_Name);
                    args.putString("nt_Position", nt_Position);
                    args.putString("nt_CompanyName", nt_CompanyName);
                    args.putInt("nt_CompanyId", nt_CompanyId);
                    args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                    args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                    args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                    args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                    args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                    args.putString("nt_company_tradingName", nt_company_tradingName);
                    args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                    args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                    fAccountingDetail.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fAccountingDetail, "accountingDetail");
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            }

            /**
             * A menu is built only for items with a non-null, non-zero OutstandingBalance; for
             * others no items are added and no menu appears. Example: a sales invoice (type 2)
             * shows apply, return and receive payment; a purchase invoice (type 4) shows make
             * payment instead; types 0, 1, 6 and 7 show only apply.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Log.d("TEAMGRAM", "fAccountingOfEntity ItemViewHolder onCreateContextMenu. menuInfo:" + menuInfo + " - v:" + v + " - getLayoutPosition():" + getLayoutPosition());

                int position = getLayoutPosition();

                ModelAccountingListItem accItem = (ModelAccountingListItem) adapterRecyclerView.getList().get(position);

                if (accItem == null) {
                    Log.d("TEAMGRAM", "fAccountingOfEntity ItemViewHolder onCreateContextMenu. note == null. return...");
                    return;
                }

                if (accItem.OutstandingBalance != null && accItem.OutstandingBalance != 0) {
                    Log.d("TEAMGRAM", "fAccountingOfEntity ItemViewHolder onCreateContextMenu. getLayoutPosition():" + getLayoutPosition());
                    // The row index is saved before the menu shows, because the selection handler
                    // has no other way to find the item.
                    ArrayAdapterExtension.this.setPosition(position);

                    activity.getMenuInflater().inflate(R.menu.accountinglist_contextmenu, menu);
                    MenuItem mnuaction1 = menu.findItem(R.id.acc_action1);
                    MenuItem mnuaction2 = menu.findItem(R.id.acc_action2);
                    MenuItem mnuaction3 = menu.findItem(R.id.acc_action3);

                    // All three items must exist in the inflated menu before their visibility and
                    // titles are changed.
                    if (mnuaction1 != null && mnuaction2 != null && mnuaction3 != null) {
                        mnuaction3.setVisible(true);

                        if (!(accItem.TransactionType == 2 || accItem.TransactionType == 4)) {
                            mnuaction2.setVisible(false);
                        } else {
                            mnuaction2.setVisible(true);
                        }

                        if (accItem.TransactionType == 0 || accItem.TransactionType == 1 || accItem.TransactionType == 6 || accItem.TransactionType == 7) {
                            mnuaction1.setVisible(false);
                        } else {
                            mnuaction1.setVisible(true);
                        }

                        mnuaction1.setTitle((accItem.TransactionType == 2 || accItem.TransactionType == 5) ? getString(R.string.accounting_action_receivepayment) : getString(R.string.accounting_action_makepayment));
                        mnuaction2.setTitle(R.string.accounting_action_returnthis);
                        mnuaction3.setTitle(R.string.accounting_action_applytowards);

                        if (accItem.TransactionType == 3 || accItem.TransactionType == 5) {
                            mnuaction2.setVisible(false);
                        }
                    }
                }
            }
        }

        /**
         * Bottom row shown while more pages are expected; its progress bar comes from the footer
         * layout.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View view) {
                super(view);
                progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
            }
        }

        /**
         * Bare view for an empty list; binding it switches the fragment to the empty text.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Bare view that takes the position after the last item when no more pages are expected,
         * and any position while the list is null.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View view) {
                super(view);
            }
        }
    }
}
