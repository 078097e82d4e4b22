/*
 * Shows a paged, filterable list of leads in a RecyclerView, loaded page by page through
 * TaskLeadsIndex. Loads start from the swipe refresh, a filter chosen in the options menu,
 * scrolling near the end of the list, or the first activity creation. RunTask is the one entry
 * point for loading: it resets or continues paging, makes sure an adapter exists, takes the filter
 * id saved in Config and starts the task. The task's listener, asyncListenerLeads, writes page,
 * mHaveMoreDataToLoad, modelLeads and filters back for the next call. Arguments whose
 * selectedDomainOfId matches the current domain narrow the list to one entity; for a contact they
 * add a header with tabs and hide the filter menu and the create button. The instance is retained,
 * so needData decides whether onActivityCreated loads again or reattaches the adapter it kept.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskLeadsIndex;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.shamanland.fab.FloatingActionButton;

import helpers.CameraScanHelper;
import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.Iterator;
import java.util.List;

import models.ModelCameraFile;
import models.ModelFilters;
import models.ModelLeadFilters;
import models.ModelLeads;

import org.joda.time.DateTime;

/**
 * Paging state lives in fields rather than in the saved Bundle, because setRetainInstance keeps
 * this same object across rotation.
 */
public class fLeads extends BaseFragment
{
    private static final String TAG = "TEAMGRAM";

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * reset() is called on every full refresh so its own page counting starts again together with
     * page.
     */
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Created lazily in RunTask and kept while the instance is retained; onDetach sets it to null
     * after cancelling a load, so the next RunTask builds and attaches a new one.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * The most recently started load; onDetach checks its status to decide whether to cancel it.
     */
    private TaskLeadsIndex factory;
    private FloatingActionButton fab;
    private Activity activity;
    private TextView empty_view;
    /**
     * Set by each completed load; its CustomFields are serialized into the arguments of the
     * lead-creation screen.
     */
    private ModelLeads modelLeads;
    /**
     * Created lazily at each camera entry point, so the dialog, the permission callback and the
     * activity-result callback all hand CameraScanHelper the same object.
     */
    private ModelCameraFile modelCameraFile;


    //params passed through bundles. used to accept data from other fragments
    private Integer nt_entityId;
    /**
     * These nt_ values are reset to defaults in every onCreateView and filled from arguments only
     * when the argument domain matches the current one.
     */
    private Boolean nt_bIsOwn;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_contact_notemployed;
    private Boolean nt_contact_isFavorite;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    /**
     * Domain the arguments were built for; compared with config.SelectedDomain() before any nt_
     * value is accepted.
     */
    private String selectedDomainOfId;

    /**
     * Shows the name of the active filter; it is made visible only when a filter with the selected
     * id is found.
     */
    private TextView tv_filtername;

    //params used to track and persist condition between rotation/redraw
    public Integer fid = -1;
    /**
     * Set true by onCreate and by a cancelled load in onDetach; onActivityCreated clears it and
     * starts a load.
     */
    private  Boolean needData = false;
    /**
     * Page to request on the next continuation load; reset to 1 on a full refresh and replaced by
     * _page when a load completes.
     */
    public int page;
    public List<ModelFilters> filters;
    /**
     * Gates load-more in the scroll listener and decides whether the slot after the last lead
     * shows a footer spinner.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Built in onAttach, so it is ready before the first RunTask.
     */
    public TaskLeadsIndex.AsyncListenerLeads asyncListenerLeads;
    /**
     * Read from the arguments and passed on unchanged to the contact tabs and to the lead-creation
     * screen.
     */
    private boolean showstats;

    /**
     * With setRetainInstance(true), onCreate is not called again when the activity is recreated,
     * so needData is set true only once per instance here.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "fLeads onCreate fired");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        needData = true;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(TAG, "fLeads onStart fired");
    }


    @Override
    public void onResume()
    {
        Log.d(TAG, "fLeads onResume fired");
        // Invalidating the menu makes onPrepareOptionsMenu run again and rebuild the filter
        // submenu from the current Config.
        activity.invalidateOptionsMenu();
        super.onResume();
    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d(TAG, "fLeads onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        activity.setTitle(CommonFunctions.getSectionName(activity, "Leads", null, true));

        //will fire the FIRST time when we opened the fragment
        if(needData)
        {
            Log.d(TAG, "fLeads onActivityCreated fired - needData = " + needData);
            // Cleared before loading so a later recreation of the view reattaches the existing
            // adapter instead of reloading.
            needData = false;

            //when we first start the mswipelayout, we need to give it some time to be initialized and then start the refresh icon.
            //otherwise it won't work.
            new Handler().postDelayed(new Runnable()
             {
                @Override
                public void run()
                {
                    mSwipeRefreshWidget.setRefreshing(true);
                }
            }, 100L);

            // A full refresh: page 1, the scroll listener is reset, and the task is told to clear
            // the adapter.
            RunTask(true);
        }
        else //will fire when returning from fContactDetail/fCompnayDetail/fLeadDetail
        {
            Log.d(TAG, "fLeads onActivityCreated needData = false - adapter.getItemCount():" + adapterRecyclerView.getItemCount());
            // The retained adapter still holds the loaded leads; attaching it to the RecyclerView
            // that onCreateView just made keeps the list from coming back empty.
            if(adapterRecyclerView != null)
            {
                Log.d(TAG, "fLeads onActivityCreated needdata=false - adapter.getItemCount():" + adapterRecyclerView.getItemCount());
                mRecyclerView.setAdapter(adapterRecyclerView);
                adapterRecyclerView.notifyDataSetChanged();
            }
            // The fab is a new view after recreation, so its visibility must be applied again.
            config.ShowCreateButton(fab, "Lead");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "fLeads onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.d(TAG, "fLeads onAttach fired");
        super.onAttach(activity);
        // Kept for building Config, dialogs and child views, and for invalidating the menu; most
        // other callbacks here use it.
        this.activity = activity;

        asyncListenerLeads = new TaskLeadsIndex.AsyncListenerLeads()
        {
            public void onComplete(final int _page, final Boolean _mHaveMoreDataToLoad, int leadsTotalCount, ModelLeads _modelLeads)
            {
                Log.d(TAG, "fLeads asyncListenerLeads onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _leadsTotalCount:" + leadsTotalCount);
                // Rebuilds the options menu after every load.
                activity.invalidateOptionsMenu();

                // Stores the paging result; for example, a completion with _page 3 and more data
                // makes the next scroll load call the task with page 3.
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                modelLeads = _modelLeads;

                mSwipeRefreshWidget.setRefreshing(false);

                // A total of zero shows the empty label in place of the list; any other count
                // shows the list.
                if(leadsTotalCount == 0)
                {
                    //no leads at all, show the empty list label.
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                else
                {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                // Filters and the create button are refreshed only when the task returned a model.
                if(_modelLeads != null)
                {
                    filters = _modelLeads.Filters;
                    config.ShowCreateButton(fab, "Lead");

                    if(nt_entityId != 0)
                        fab.setVisibility(View.GONE); //if loading a leadlist under another entity type, don't allow new lead creation.

                    // fid is null for an entity-scoped list, so no filter name is shown there; if
                    // no filter matches, the label keeps its previous state.
                    if(fid != null)
                    {
                        //check if filters have a filter with this selected id.
                        for(ModelFilters f : filters)
                        {
                            if(f.Id == fid)
                            {
                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(f.Name);
                                break;
                            }
                        }
                    }
                }
            }
        };
    }


    @Override
    public void onDetach()
    {
        Log.d(TAG, "fLeads onDetach fired");
        super.onDetach();
        if(factory != null)
        {
            Log.d(TAG, "fLeads onDetach - task cancel initiated.");
            // The running task is cancelled on detach so that its listener does not touch views of
            // a detached fragment.
            // A load stopped here, even one whose result is still queued, is started again when
            // the view is created after reattach.
            if(factory.getStatus() != AsyncTask.Status.FINISHED)
            {
                factory.cancel(true);
                needData = true;
                // Setting the adapter to null makes the next RunTask create and attach a new
                // adapter for the restarted load.
                adapterRecyclerView = null;
            }
        }
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "fLeads onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Config is rebuilt from the default shared preferences each time the view is created;
        // currentSelectedDomain is later sent as the analytics action in RunTask.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d(TAG, "fLeads onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        View rootView = inflater.inflate(R.layout.leads, container, false);
        RelativeLayout rl_contactheader = (RelativeLayout) rootView.findViewById(R.id.include_contact_header);
        tv_filtername = (TextView)rootView.findViewById(R.id.tv_filtername);

        Bundle bundle = this.getArguments();

        // Defaults are applied on every view creation, so with no arguments, or arguments from
        // another domain, the list shows all leads with filters enabled.
        nt_bIsOwn = false;
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_ProfilePictureFileKey = "";
        nt_contact_notemployed = false;
        nt_contact_isFavorite = false;


        if(bundle != null)
        {
            Log.d(TAG, "fLeads onCreateView bundle:" + bundle);

            //here we process arguments passed on to us...
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");


            // Arguments built under a different domain are ignored and the defaults above stay in
            // force.
            if(!selectedDomainOfId.equals(config.SelectedDomain()))
            {
                Log.d(TAG, "fLeads onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " running leads with default params.");
            }
            else
            {
                nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
                nt_entityId = bundle.getInt("nt_entityId", 0);
                nt_Name = bundle.getString("nt_Name");
                nt_entityType = bundle.getString("nt_entityType");
                nt_Position = bundle.getString("nt_Position");
                nt_CompanyName = bundle.getString("nt_CompanyName");
                nt_CompanyId = bundle.getInt("nt_CompanyId", 0);

                nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
                nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
                nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);

                nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
                nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
                // Bundle.getBoolean returns false when the key is absent.
                showstats = bundle.getBoolean("showstats");
            }
        }

        // The contact header and its tabs appear only for a positive entity id whose type is
        // "Contact".
        if(nt_entityId > 0 && nt_entityType.equals("Contact"))
        {
            rl_contactheader.setVisibility(View.VISIBLE);
            TabHelpers.setupTabsForContact(activity, rootView, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "leads");
        }

        empty_view = (TextView) rootView.findViewById(R.id.empty_view);

        mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // Pull-to-refresh always reloads from page 1.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.d(TAG, "fLeads onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                RunTask(true);
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Portrait uses a single column and landscape a two-column grid; GridLayoutManager extends
        // LinearLayoutManager, so both fit the same field and the scroll listener.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The current_page argument is only logged; the page actually requested comes from the
        // page field set by the last completed load.
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                Log.d(TAG, "fLeads - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                ArrayAdapterExtension adapter = ((ArrayAdapterExtension)mRecyclerView.getAdapter());
                if(adapter != null)
                {
                    Log.d(TAG, "fLeads - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");
                    // No request is made once a load has reported no more data, so scrolling to
                    // the end of the last page does nothing.
                    if(mHaveMoreDataToLoad)
                        RunTask(false);
                }
                else
                {
                    Log.d(TAG, "fLeads - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        mRecyclerView.addOnScrollListener(mEndlessScrollListener);


        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setSize(0);
        fab.setColor(Color.parseColor("#cddc39"));
        fab.initBackground();
        // Opens the lead-creation screen with the current entity context. It replaces
        // content_frame and is added to the back stack, so Back returns here through the needData
        // == false branch of onActivityCreated.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "fLeads fab onClick fired.");
                // Every Gson in this class uses the same date pattern, so JSON written here and
                // read elsewhere in the class agree on dates.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                fLeadCreate fLeadCreate = new fLeadCreate();
                Bundle args = new Bundle();

                // Custom field definitions are passed only after a load has produced a model that
                // carries them.
                if(modelLeads != null && modelLeads.CustomFields != null)
                {
                    String jsonLeadCustomFields = gson.toJson(modelLeads.CustomFields);
                    args.putString("jsonLeadCustomFields", jsonLeadCustomFields);
                }
                
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putInt("nt_CompanyId", nt_CompanyId);
                
                args.putBoolean("showstats", showstats);

                fLeadCreate.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fLeadCreate, "leadCreate");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "fLeads onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        // Config may still be null if a menu event arrives before onCreateView.
        if(config == null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(prefs);
        }

        String leadSelectedFilters = config.LeadSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for a null or empty JSON string.
        ModelLeadFilters selectedFilters = gson.fromJson(leadSelectedFilters, ModelLeadFilters.class);

        // With no saved filters, defaults are written to Config and read back, so the default
        // branch below has an object to update.
        if(selectedFilters == null)
        {
            CommonFunctions.initializeDefaultLeadFilters(activity, config);
            selectedFilters = gson.fromJson(config.LeadSelectedFilters(), ModelLeadFilters.class);
        }

        // Search and the filter parent item fall through to the superclass, camera shows a
        // confirmation dialog, and any other id is taken as a filter id, because
        // onPrepareOptionsMenu gives each submenu entry its filter Id as the item id.
        switch (item.getItemId())
        {
            case R.id.search:
                Log.d(TAG, "fLeads onOptionsItemSelected fired. R.id.search");
                break;
            case R.id.itemFilter:
                break;
            case R.id.itemCamera:
                if(modelCameraFile == null) modelCameraFile = new ModelCameraFile();
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.contact_businesscardphoto))
                        .setMessage(activity.getString(R.string.contact_businesscardphotodesc))
                        .setPositiveButton(activity.getString(R.string.continue_ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The fragment and modelCameraFile go to the helper; the
                                // permission and activity-result callbacks below pass the same
                                // object back.
                                CameraScanHelper.CardScanWithCamera(activity, fLeads.this, modelCameraFile);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
                break;
            default:
                if(selectedFilters != null)
                {
                    // Saving the id is how the choice reaches the load: picking the entry with id
                    // 5 saves selectedFilterId 5, RunTask then sets fid to 5 and requests page 1
                    // with it.
                    selectedFilters.selectedFilterId = item.getItemId();
                    String tmp = gson.toJson(selectedFilters);
                    config.SaveLeadSelectedFilters(tmp);
                }

                if(filters != null)
                {
                    for(ModelFilters f : filters)
                    {
                        if(f.Id == item.getItemId())
                        {
                            tv_filtername.setVisibility(View.VISIBLE);
                            tv_filtername.setText(f.Name);
                            break;
                        }
                    }
                }

                mSwipeRefreshWidget.setRefreshing(true);
                RunTask(true);
                // Returning true marks the item as handled, so the superclass is not called for
                // filter choices.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG, "fLeads onPrepareOptionsMenu fired");

        if(config == null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(prefs);
        }

        final MenuItem mFilterItem = menu.findItem(R.id.itemFilter);
        // The filter submenu is offered only for the unscoped list; nt_entityId is null until
        // onCreateView has run, so the submenu is skipped in that case.
        if(mFilterItem != null && nt_entityId != null && nt_entityId == 0)
        {
            mFilterItem.setVisible(true);
            SubMenu s = mFilterItem.getSubMenu();
            String filterListJson = config.LeadFilterList();
            // With no stored filter list, the filter item is hidden altogether.
            if(filterListJson != null && !filterListJson.isEmpty())
            {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                ModelFilters[] filterList = gson.fromJson(filterListJson, ModelFilters[].class);

                if(filterList != null)
                {
                    // Each filter is added with its Id as the menu item id, which is what lets
                    // onOptionsItemSelected map a selection back to a filter.
                    for(int i = 0; i < filterList.length; i++)
                        s.add(0, filterList[i].Id, 0, filterList[i].Name);
                }
            }
            else
                mFilterItem.setVisible(false);
        }

        final MenuItem mCameraItem = menu.findItem(R.id.itemCamera);
        if (mCameraItem != null)
        {
            mCameraItem.setVisible(true);
        }
    }


    /**
     * true starts over at page 1 and resets the scroll listener; false continues at page, the
     * value stored by the last completed load.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh)
    {
        int current_page;

        if(clearAdapterToCompleteRefresh)
        {
            current_page = 1;
            page = 1;
            mEndlessScrollListener.reset();
        }
        else
        {
           current_page = page;
        }

        Log.d(TAG, "fLeads - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page);

        // The adapter starts with a null list, for which getItemViewType reports TYPE_NONE until
        // the task supplies data.
        if(adapterRecyclerView == null)
        {
            adapterRecyclerView = new ArrayAdapterExtension(null);
            mRecyclerView.setAdapter(adapterRecyclerView);
        }

        // get the shared instance
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // An entity id of 0 tells the task to list leads not tied to an entity.
        Integer _nt_EntityId;
        _nt_EntityId = 0;

        String selectedFiltersJson = config.LeadSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelLeadFilters selectedFilters = gson.fromJson(selectedFiltersJson, ModelLeadFilters.class);

        // When no filter id is saved, fid keeps its previous value, which starts at -1.
        if(selectedFilters != null  && selectedFilters.selectedFilterId != null)
            fid = selectedFilters.selectedFilterId;

        // An entity-scoped list passes the entity id and drops any filter.
        if(nt_entityId > 0)
        {
            _nt_EntityId = nt_entityId;
            fid = null; //no filters should be used when we are running lead list of entity.
        }

        int pageSize;
        pageSize = config.PageSize();

        // factory keeps the task so onDetach can cancel it; the task receives the listener, the
        // paging values, the entity scope, the filter, and the views and adapter to fill.
        factory = new TaskLeadsIndex(asyncListenerLeads, getActivity(), current_page, pageSize, _nt_EntityId, nt_bIsOwn, fid, mRecyclerView, adapterRecyclerView, clearAdapterToCompleteRefresh);
        factory.execute();
        Log.d(TAG, "fLeads - RunTask - exiting");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "fLeads onRequestPermissionsResult requestCode:" + requestCode);

        // The camera model is created here if still null so the helper always gets an object to
        // read and update.
        if(modelCameraFile == null) modelCameraFile = new ModelCameraFile();
        CameraScanHelper.onRequestPermissionsResult(activity, fLeads.this, modelCameraFile, requestCode, permissions, grantResults);
    }
    
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "fLeads onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - modelCameraFile:" + modelCameraFile);

        if(modelCameraFile == null) modelCameraFile = new ModelCameraFile();
        // Forwards the result to the helper with "Lead" as the entity type, using the same
        // modelCameraFile as the dialog.
        CameraScanHelper.onActivityResult(activity, fLeads.this, modelCameraFile, "Lead", requestCode, resultCode, data);
    }


    //region ArrayAdapterExtension RecyclerView.Adapter extension
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelLeads.Lead>
    {
        /**
         * View types; 111 is the type returned for an empty list and is matched by EmptyViewHolder
         * in onCreateViewHolder.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = - 1;

        /**
         * Takes a raw List; RunTask passes null, which makes every position report TYPE_NONE until
         * data arrives.
         */
        public ArrayAdapterExtension(List data)
        {
            super(data);
        }

        @Override
        public long getItemId(int i)
        {
            // Footer, blank and empty slots, and a null or empty list, all report -1; otherwise
            // the lead's Id is the stable id.
            if (getItemViewType(i) == TYPE_FOOTER || getItemViewType(i) == TYPE_NONE || mDataList == null || mDataList.size() <= 0) {
                return - 1;
            }
            
            ModelLeads.Lead itemData = mDataList.get(i);
            
            if(itemData !=null)
                return itemData.Id;
            else
                return -1;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (getList() == null)
                return TYPE_NONE;
            else if (getList().size() == 0)
                return 111;
            else if( position == getList().size() && mHaveMoreDataToLoad)
                return TYPE_FOOTER;
            else if (position == getList().size())
                return TYPE_NONE;
            else
                return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            // Binding any holder shows the list and hides the empty label; only the
            // EmptyViewHolder branch below reverses this.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (viewHolder instanceof ItemViewHolder)
            {
                final ModelLeads.Lead itemData = (ModelLeads.Lead) getList().get(position);
                final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
                // EnteredDate is wrapped in a Joda DateTime and formatted by RelDate for the row's
                // date text.
                String prettyDate = RelDate.DateViewer(activity, new DateTime(itemData.EnteredDate), true, true, false, false);

                itemHolder.tv_header.setText(itemData.Displayname);
                itemHolder.tv_header.setTag(itemData.Id);

                // Position and company lines are hidden when empty, so the row shrinks instead of
                // showing blank lines.
                if(TextUtils.isEmpty(itemData.Position))
                {
                    itemHolder.tv_position.setVisibility(View.GONE);
                }
                else
                {
                    itemHolder.tv_position.setVisibility(View.VISIBLE);
                    itemHolder.tv_position.setText(itemData.Position);
                }

                if(TextUtils.isEmpty(itemData.CompanyName))
                {
                    itemHolder.tv_companyname.setVisibility(View.GONE);
                }
                else
                {
                    itemHolder.tv_companyname.setVisibility(View.VISIBLE);
                    itemHolder.tv_companyname.setText(itemData.CompanyName);
                }

                itemHolder.tv_date.setText(prettyDate);
                itemHolder.tv_source.setText(itemData.Source);
                // The status color strip takes StatusColor through Color.parseColor, which throws
                // IllegalArgumentException for a value it cannot parse.
                itemHolder.widget_color_leads.setBackgroundColor(Color.parseColor(itemData.StatusColor));
            }
            else if (viewHolder instanceof NoneViewHolder)
            {
                //no need to fill the empty invisible view with data..
                Log.d(TAG, "fLeads - ArrayAdapterExtension - NoneViewHolder");
            }
            else if (viewHolder instanceof EmptyViewHolder)
            {
                Log.d(TAG, "fLeads - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }
            else if (viewHolder instanceof FooterViewHolder)
            {
                Log.d(TAG, "fLeads - ArrayAdapterExtension - FooterViewHolder - progressBar.show");
                FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
                footerHolder.progressBar.setIndeterminate(true);
                // The footer spinner is indeterminate because the row count of the next page is
                // not known.
                footerHolder.progressBar.show();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            if (viewType == TYPE_ITEM)
            {
                // Inflated without a parent, so the XML layout_ params are not applied;
                // full-width, wrap-content params are set explicitly instead.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leads_row, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ArrayAdapterExtension.ItemViewHolder(view);
            }
            else if (viewType == TYPE_FOOTER)
            {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_footer, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ArrayAdapterExtension.FooterViewHolder(view);
            }
            else if (viewType == TYPE_NONE)
            {
                // A plain empty View takes up the slot without showing anything.
                View view = new View(activity);
                return new ArrayAdapterExtension.NoneViewHolder(view);
            }
            else if (viewType == 111) //empty viewholder
            {
                View view = new View(activity);
                return new ArrayAdapterExtension.EmptyViewHolder(view);
            }

            // Any view type other than the four above yields no holder.
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType)
        {
            // Both RecyclerListAdapter hooks delegate to the standard adapter overrides, so
            // creation and binding share one implementation.
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            onBindViewHolder(holder, position);
        }

        class FooterViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Found by id in recyclerview_footer; shown each time the footer is bound.
             */
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View view)
            {
                super(view);
                this.progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder
        {
            public NoneViewHolder(View view)
            {
                super(view);
            }
        }

        class EmptyViewHolder extends RecyclerView.ViewHolder
        {
            public EmptyViewHolder(View view)
            {
                super(view);
            }
        }

        /**
         * The whole row is clickable and opens the detail screen of its lead.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            final TextView tv_header;
            final RelativeLayout rl_listviewRow;

            TextView tv_position;
            TextView tv_companyname;

            TextView tv_date;
            TextView tv_source;
            
            View widget_color_leads;

            public ItemViewHolder(View view)
            {
                super(view);

                rl_listviewRow = (RelativeLayout) view.findViewById(R.id.rl_listviewRow);
                tv_header = (TextView) view.findViewById(R.id.tv_header);

                tv_position = (TextView) view.findViewById(R.id.tv_position);
                tv_companyname = (TextView) view.findViewById(R.id.tv_companyname);
                
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_source = (TextView) view.findViewById(R.id.tv_source);
                widget_color_leads = view.findViewById(R.id.widget_color_leads);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                // The layout position indexes straight into the adapter's list, which holds no
                // header rows before the leads.
                int position = getLayoutPosition();
                ModelLeads.Lead itemData = (ModelLeads.Lead) getList().get(position);

                Log.d(TAG, "fLeads RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Displayname + " - itemData.Id:" + itemData.Id);

                fLeadDetail fLeadDetail = new fLeadDetail();
                Bundle args = new Bundle();
                args.putInt("id", itemData.Id);
                // The current domain goes along with the id, in the same form this fragment reads
                // selectedDomainOfId from its own arguments.
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fLeadDetail.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replacing content_frame and adding to the back stack lets Back return to this
                // list, which then reattaches its retained adapter.
                fragmentTransaction.replace(R.id.content_frame, fLeadDetail, "fLeadDetail");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }
    //endregion ArrayAdapterExtension
}
