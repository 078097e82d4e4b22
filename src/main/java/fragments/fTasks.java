/*
 * Lists tasks page by page through TaskTasksIndex, or a month at a time through
 * TaskTasksCalenderIndex, in a RecyclerView that loads the next page on scroll. onAttach builds
 * both result listeners; onCreateView reads the entity arguments, wires swipe refresh and endless
 * scroll and starts the first load, so the listeners exist before any result arrives. RunTask
 * sends page and fid; the list listener writes page and mHaveMoreDataToLoad back, and the adapter
 * reads that flag to draw its footer. A chosen filter is saved in config and read back by the next
 * RunTask. Rows open fTaskDetail, the fab fTaskCreate.
 */
package fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskTasksCalenderIndex;
import asynctasks.TaskTasksIndex;

import com.syvivik.DividerItemDecoration;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.syvivik.RecyclerListAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.Date;
import java.util.List;

import models.ModelFilters;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSetupTabsForPurchase;
import models.ModelTaskFilters;
import models.ModelTasks;

import org.joda.time.DateTime;

/**
 * Task list. Opened as an entity's "tasks" tab it lists that entity's tasks under the entity's
 * header and tabs. The date menu item loads the tasks of the picked month (calendar) instead of the
 * paged list; a pull to refresh returns to the list.
 */
public class fTasks extends BaseFragment {

    /** The server's task filter for the completed tasks: with it the list asks for completed ones. */
    private static final int FILTER_COMPLETED = 2;

    /**
     * Filter list from the last paged response; used only to find the name of the filter whose Id
     * is fid.
     */
    public List<ModelFilters> filters;
    /**
     * Shared by the endless scroll, which loads only while it is true, and the adapter, which
     * draws the footer while it is true. The calendar listener sets it false.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Selected filter id. Starts at 0, takes the saved filter in RunTask and becomes null inside
     * an entity's tab; a value equal to FILTER_COMPLETED also asks for completed tasks.
     */
    public Integer fid = 0;
    /**
     * Both kept so onDetach can cancel the last request of each kind.
     */
    private TaskTasksIndex factory;
    private TaskTasksCalenderIndex factoryCalendar;
    /**
     * The page the next request asks for: 1 after a refresh, else the page the list listener last
     * reported.
     */
    public int page;
    private RecyclerView mRecyclerView;
    private ArrayAdapterExtension adapterRecyclerView;
    private TextView empty_view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private Activity activity;
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Both listeners are built in onAttach, before onCreateView starts any load.
     */
    public TaskTasksIndex.AsyncListenerTasks asyncListenerTasks;
    public TaskTasksCalenderIndex.AsyncListenerTasks asyncListenerTasksCalendar;
    private FloatingActionButton fab;
    private TextView tv_filtername;
    /**
     * The last response with data; the fab passes its custom fields and current individual to
     * fTaskCreate.
     */
    private ModelTasks tasks;
    // BUNDLE
    private Bundle entityArgs;
    /**
     * 0 means the unscoped list. A positive id limits the list to that entity's tasks, shows its
     * header and tabs, drops fid and leaves the saved filters out of the menu.
     */
    private Integer nt_entityId = 0;
    /**
     * Sent with each list request and to the contact tabs.
     */
    private Boolean nt_bIsOwn = false;

    public fTasks() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTasks onCreate fired");
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fTasks onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        // The section name for "Tasks" comes from CommonFunctions and is set as soon as the
        // fragment attaches.
        activity.setTitle(CommonFunctions.getSectionName(activity, "Tasks", null, true));
        asyncListenerTasks = new TaskTasksIndex.AsyncListenerTasks() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _tasksCount, ModelTasks _tasks) {
                Log.d("TEAMGRAM", "fTasks asyncListenerTasks onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _tasksCount:" + _tasksCount);
                // Rebuilds the menu, so onPrepareOptionsMenu reads the saved filters again.
                activity.invalidateOptionsMenu();
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                tasks = _tasks;
                // The count comes from the task's result, not from the adapter's size.
                showList(_tasksCount);
                // show the name of the selected filter, only in the unscoped list
                if (_tasks != null && _tasks.Filters != null) {
                    filters = _tasks.Filters;
                    // fid is null inside an entity's tab, so the filter name stays hidden there.
                    if (fid != null) {
                        for (ModelFilters filter : filters) {
                            // The first match wins; with no match the label keeps whatever it
                            // showed before.
                            if (filter.Id == fid) {
                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(filter.Name);
                                break;
                            }
                        }
                    }
                }
            }
        };
        asyncListenerTasksCalendar = new TaskTasksCalenderIndex.AsyncListenerTasks() {
            @Override
            public void onComplete(int _tasksCount, ModelTasks _tasks, int newYear, int newMonth) {
                Log.d("TEAMGRAM", "fTasks asyncListenerTasksCalendar onComplete - _tasksCount:" + _tasksCount + " - " + newYear + "/" + newMonth);
                // one month is one page: no paging in the calendar
                mHaveMoreDataToLoad = false;
                // This listener clears the adapter itself before adding the month's tasks.
                adapterRecyclerView.clear();
                // tasks is replaced only when the month came back with a list, so the fab keeps
                // the last response that had one.
                if (_tasks != null && _tasks.Tasks != null) {
                    tasks = _tasks;
                    adapterRecyclerView.addAll(_tasks.Tasks);
                }
                // The count is the adapter's size after adding, so a null or empty month shows the
                // empty view.
                showList(adapterRecyclerView.getList().size());
                tv_filtername.setVisibility(View.VISIBLE);
                // newMonth is read as a 1-based month; the pattern "MMMM yyyy" gives the month's
                // full name and the four-digit year.
                tv_filtername.setText(new DateTime(newYear, newMonth, 1, 0, 0).toString("MMMM yyyy"));
            }
        };
    }

    private void showList(int tasksCount) {
        // Stops the swipe spinner for both listeners, whichever request started it.
        mSwipeRefreshWidget.setRefreshing(false);
        // Empty view and list are always in opposite states: a count of 0 shows only the empty
        // view, any other count only the list.
        empty_view.setVisibility(tasksCount == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(tasksCount == 0 ? View.GONE : View.VISIBLE);
        // show fab if allowed
        if (config.ShowCreateButton(fab, "Task")) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fTasks onDetach fired");
        super.onDetach();
        // Cancel tasks if going back before finish
        if (factory != null) {
            factory.cancel(true);
        }
        if (factoryCalendar != null) {
            factoryCalendar.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are inherited fields; the domain is read here so the
        // arguments can be compared with it below.
        config = new Config(sharedPreferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fTasks onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // The news feed layout holds every entity header, the list and the fab.
        View view = inflater.inflate(R.layout.newsfeed, container, false);
        tv_filtername = (TextView) view.findViewById(R.id.tv_filtername);

        // read the passed values only if they belong to the current domain
        entityArgs = new Bundle();
        Bundle bundle = this.getArguments();
        // Arguments from another domain are ignored as a whole: nt_entityId stays 0 and the list
        // is unscoped.
        if (bundle != null && CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "").equals(currentSelectedDomain)) {
            entityArgs = bundle;
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
        }
        if (nt_entityId > 0) {
            // An entity type matching no branch of setupTabs shows no header, while the list still
            // stays scoped to the id.
            setupTabs(view, entityArgs, entityArgs.getString("nt_entityType", ""));
        }

        empty_view = (TextView) view.findViewById(R.id.empty_view);
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // Four colors cycle in the swipe spinner.
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // A swipe reloads from page 1.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RunTask(true);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // 1 equals LinearLayoutManager.VERTICAL, the constant fStepsOfEntity passes to the same
        // decoration.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The list's size changes as pages and the footer slot are added.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapterRecyclerView = new ArrayAdapterExtension(null);
        mRecyclerView.setAdapter(adapterRecyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Must exist before RunTask(true) below, which calls its reset().
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d("TEAMGRAM", "fTasks - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                if (mHaveMoreDataToLoad) {
                    // Announces a new item at the current end, so the slot past the last task,
                    // drawn as the footer, appears while the next page loads.
                    adapterRecyclerView.notifyItemInserted(adapterRecyclerView.getItemCount());
                    RunTask(false);
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        // The spinner is switched on 100 ms later through the main thread's message queue rather
        // than directly while the view is still being built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshWidget.setRefreshing(true);
            }
        }, 100);
        // First load, with the page reset to 1.
        RunTask(true);
        // Set after the load is started; the list listener overwrites it with the server's answer.
        mHaveMoreDataToLoad = true;

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setSize(0);
        fab.setColor(Color.parseColor("#ff5900"));
        fab.initBackground();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEAMGRAM", "fTasks fab onClick fired.");
                fTaskCreate frag = new fTaskCreate();
                // keep passing current entity values
                Bundle args = new Bundle(entityArgs);
                if (tasks != null) {
                    // Custom fields go out as JSON with dates in the yyyy-MM-dd'T'HH:mm:ss format.
                    args.putString("jsonTaskCustomFields", new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(tasks.CustomFields));
                    // putInt takes an int, so a null id is sent as 0 instead of failing on
                    // unboxing.
                    args.putInt("currentIndividualId", tasks.CurrentIndividualId == null ? 0 : tasks.CurrentIndividualId);
                    args.putString("currentIndividualName", tasks.CurrentIndividualName);
                }
                frag.setArguments(args);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                // Pushed on the back stack so Back returns to this list.
                trans.replace(R.id.content_frame, frag, "taskCreate");
                trans.addToBackStack(null);
                trans.commit();
            }
        });
        return view;
    }

    /**
     * Shows the header and tabs of the entity whose tasks are listed, from the arguments its tab
     * passed.
     */
    private void setupTabs(View view, Bundle b, String nt_entityType) {
        // Readers and writers default to empty strings; picture, name and the other plain
        // getString values are null when absent.
        String readers = b.getString("nt_jsonReadersIdToString", "");
        String writers = b.getString("nt_jsonWritersIdToString", "");
        String picture = b.getString("nt_ProfilePictureFileKey");
        String name = b.getString("nt_Name");
        // Each branch shows the header include of its own type and passes "tasks" as the tab name;
        // any other type shows no header at all.
        if (nt_entityType.equals("Contact")) {
            view.findViewById(R.id.include_contact_header).setVisibility(View.VISIBLE);
            // Contact values are passed positionally, in the order setupTabsForContact takes them.
            TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, picture, b.getBoolean("showstats"), nt_entityId, name, b.getString("nt_Position"), b.getInt("nt_CompanyId", 0), b.getString("nt_CompanyName"), b.getBoolean("nt_contact_notemployed", false), nt_bIsOwn, b.getBoolean("nt_contact_isFavorite", false), readers, writers, "tasks");
        } else if (nt_entityType.equals("Company")) {
            view.findViewById(R.id.include_company_header).setVisibility(View.VISIBLE);
            TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, picture, nt_entityId, name, b.getString("nt_company_tradingName", ""), b.getBoolean("nt_company_notavaliable", false), b.getBoolean("nt_company_isFavorite", false), readers, writers, "tasks");
        } else if (nt_entityType.equals("Product")) {
            view.findViewById(R.id.include_product_header).setVisibility(View.VISIBLE);
            TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, picture, nt_entityId, name, b.getBoolean("nt_product_notavaliable", false), b.getString("nt_product_unit", ""), b.getDouble("nt_product_price", 0.0), b.getString("nt_product_currencyname", ""), b.getString("nt_product_vat"), b.getBoolean("nt_product_noInventory", false), b.getString("nt_product_logoId"), b.getBoolean("nt_product_isFavorite", false), readers, writers, b.getString("nt_product_jsonProductDetail"), "tasks");
        } else if (nt_entityType.equals("Lead")) {
            view.findViewById(R.id.include_lead_header).setVisibility(View.VISIBLE);
            ModelSetupTabsForLead model = new ModelSetupTabsForLead();
            model.activity = activity;
            model.view = view;
            model.fragmentManager = getFragmentManager();
            model.config = config;
            model.picturekeyid = picture;
            model.leadId = nt_entityId;
            model.leadName = name;
            model.isFavorite = b.getBoolean("nt_lead_isfavorite", false);
            model.companyName = b.getString("nt_lead_companyname");
            model.position = b.getString("nt_lead_position");
            model.statusColor = b.getString("nt_lead_statuscolor");
            model.editable = b.getBoolean("nt_lead_editable", false);
            model.leadStatusId = b.getInt("nt_lead_statusid", 0);
            // getSerializable gives null for an absent key, and the cast keeps it null; the other
            // Date fields below work the same way.
            model.qualifiedDate = (Date) b.getSerializable("nt_lead_qualifieddate");
            model.qualifiedByDisplayname = b.getString("nt_lead_qualifiedbydisplayname");
            model.statusReason = b.getString("nt_lead_statusReason");
            model.rating = b.getInt("nt_lead_rating", 0);
            model.converted = b.getBoolean("nt_lead_converted", false);
            model.jsonReadersIdToString = readers;
            model.jsonWritersIdToString = writers;
            model.tabname = "tasks";
            TabHelpers.setupTabsForLead(model);
        } else if (nt_entityType.equals("Opportunity")) {
            view.findViewById(R.id.include_opportunity_header).setVisibility(View.VISIBLE);
            ModelSetupTabsForOpportunity model = new ModelSetupTabsForOpportunity();
            model.activity = activity;
            model.view = view;
            model.fragmentManager = getFragmentManager();
            model.config = config;
            // Missing ids and stage numbers read as 0, missing texts as empty strings.
            model.oppStatusId = b.getInt("nt_opp_statusId", 0);
            model.oppGetId = nt_entityId;
            model.oppGetName = name;
            model.opportunityJsonAttn = b.getString("nt_opp_JsonAttn", "");
            model.nt_opp_RelatedEntityId = b.getInt("nt_opp_RelatedEntityId", 0);
            model.nt_opp_RelatedEntityName = b.getString("nt_opp_RelatedEntityName");
            model.nt_opp_RelatedEntityController = b.getString("nt_opp_RelatedEntityController");
            model.nt_opp_RelatedEntityOwn = b.getBoolean("nt_opp_RelatedEntityOwn", false);
            model.nt_opp_owner_name = b.getString("nt_opp_owner_name", "");
            model.nt_opp_statusText = b.getString("nt_opp_statusText", "");
            model.nt_ProfilePictureFileKey = picture;
            model.nt_opp_probability = String.valueOf(b.getString("nt_opp_probability"));
            model.nt_opp_isFavorite = b.getBoolean("nt_opp_isFavorite", false);
            model.nt_opportunity_canEdit = b.getBoolean("nt_opportunity_canEdit", false);
            model.nt_opp_stageText = b.getString("nt_opp_stageText", "");
            model.closeDate = (Date) b.getSerializable("nt_opp_closeDate");
            model.oppJsonClosedBy = b.getString("nt_opp_JsonClosedBy", "");
            model.oppStageId = b.getInt("nt_opp_StageId", 0);
            model.oppCustomStageId = b.getInt("nt_opp_CustomStageId", 0);
            model.nt_opportunity_color = b.getString("nt_opportunity_color", "");
            model.nt_opp_realizedamount = b.getDouble("nt_opp_realizedamount", 0.0);
            model.nt_opp_realizedcurrencyname = b.getString("nt_opp_realizedcurrencyname", "");
            model.nt_opp_reason = b.getString("nt_opp_reason", "");
            model.nt_opp_reason_dropdown = b.getString("nt_opp_reason_dropdown", "");
            model.nt_opp_jsonOppDetail = b.getString("nt_opp_jsonOppDetail", "");
            model.jsonReadersIdToString = readers;
            model.jsonWritersIdToString = writers;
            model.tabname = "tasks";
            TabHelpers.setupTabsForOpportunity(model);
        } else if (nt_entityType.equals("Order") || nt_entityType.equals("Purchase")) {
            // A purchase uses the order header; its model has the order model's fields name for name.
            view.findViewById(R.id.include_order_header).setVisibility(View.VISIBLE);
            // Fields shared by orders and purchases are filled once, before the branch below picks
            // the helper.
            ModelSetupTabsForOrder model = new ModelSetupTabsForOrder();
            model.orderGetId = nt_entityId;
            model.orderGetName = name;
            model.orderFullfilledDate = (Date) b.getSerializable("nt_order_FullfilledDate");
            model.orderStatus = b.getInt("nt_order_Status", 0);
            model.orderStageId = b.getInt("nt_order_StageId", 0);
            model.orderCustomStageId = b.getInt("nt_order_CustomStageId", 0);
            model.nt_order_color = b.getString("nt_order_color");
            model.nt_order_stage = b.getString("nt_order_stage");
            model.nt_order_canEdit = b.getBoolean("nt_order_canEdit", false);
            model.nt_order_addedToAccount = b.getBoolean("nt_order_addedToAccount", false);
            model.nt_order_RelatedEntityId = b.getInt("nt_order_RelatedEntityId", 0);
            model.nt_order_RelatedEntityName = b.getString("nt_order_RelatedEntityName");
            model.nt_order_RelatedEntityController = b.getString("nt_order_RelatedEntityController");
            model.nt_order_RelatedEntityOwn = b.getBoolean("nt_order_RelatedEntityOwn", false);
            model.nt_order_relatedEntityOpportunityId = b.getInt("nt_order_relatedEntityOpportunityId", 0);
            model.nt_order_relatedEntityOpportunityDisplayname = b.getString("nt_order_relatedEntityOpportunityDisplayname");
            model.nt_order_relatedEntityOpportunityClassName = b.getString("nt_order_relatedEntityOpportunityClassName");
            model.nt_order_relatedEntityOpportunityOwn = b.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
            model.nt_order_documentStatus = b.getInt("nt_order_documentStatus", 0);
            model.nt_order_documentCanApprove = b.getBoolean("nt_order_documentCanApprove", false);
            model.nt_order_documentApplicationApproval = b.getBoolean("nt_order_documentApplicationApproval", false);
            model.nt_order_documentApprovedByName = b.getString("nt_order_documentApprovedByName");
            model.nt_order_documentApproveDate = (Date) b.getSerializable("nt_order_documentApproveDate");
            model.nt_order_documentStatusColor = b.getString("nt_order_documentStatusColor");
            model.nt_order_documentApprovalDescription = b.getString("nt_order_documentApprovalDescription");
            model.orderJsonAttn = b.getString("nt_order_JsonAttn");
            model.jsonOrderGet = b.getString("jsonOrderGet");
            model.jsonReadersIdToString = readers;
            model.jsonWritersIdToString = writers;
            model.tabname = "tasks";
            // Only the order model itself gets activity, view, fragment manager and config.
            if (nt_entityType.equals("Order")) {
                model.activity = activity;
                model.view = view;
                model.fragmentManager = getFragmentManager();
                model.config = config;
                TabHelpers.setupTabsForOrder(model);
            } else {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                // Copies the same-named fields by a JSON round trip, with dates kept to the second
                // in the format above. Activity, view, fragment manager and config are set after
                // the copy, on the purchase object only.
                ModelSetupTabsForPurchase purchase = gson.fromJson(gson.toJson(model), ModelSetupTabsForPurchase.class);
                purchase.activity = activity;
                purchase.view = view;
                purchase.fragmentManager = getFragmentManager();
                purchase.config = config;
                TabHelpers.setupTabsForPurchase(purchase);
            }
        } else if (nt_entityType.equals("Proposal")) {
            view.findViewById(R.id.include_proposal_header).setVisibility(View.VISIBLE);
            ModelSetupTabsForProposal model = new ModelSetupTabsForProposal();
            model.activity = activity;
            model.view = view;
            model.fragmentManager = getFragmentManager();
            model.config = config;
            model.proposalGetId = nt_entityId;
            model.proposalGetName = name;
            model.proposalStageId = b.getInt("nt_proposal_StageId", 0);
            model.stageChangeDate = (Date) b.getSerializable("nt_proposal_stageChangeDate");
            model.nt_proposal_stageDescription = b.getString("nt_proposal_stageDescription");
            model.proposalJsonAttn = b.getString("nt_proposal_JsonAttn");
            model.proposalJsonSubmittedBy = b.getString("nt_proposal_JsonSubmittedBy");
            model.nt_proposal_stage = b.getString("nt_proposal_stage");
            model.nt_proposal_color = b.getString("nt_proposal_color");
            model.nt_proposal_canEdit = b.getBoolean("nt_proposal_canEdit", false);
            model.nt_proposal_RelatedEntityId = b.getInt("nt_proposal_RelatedEntityId", 0);
            model.nt_proposal_RelatedEntityName = b.getString("nt_proposal_RelatedEntityName");
            model.nt_proposal_RelatedEntityController = b.getString("nt_proposal_RelatedEntityController");
            model.nt_proposal_RelatedEntityOwn = b.getBoolean("nt_proposal_RelatedEntityOwn", false);
            model.nt_proposal_relatedEntityOpportunityId = b.getInt("nt_proposal_relatedEntityOpportunityId", 0);
            model.nt_proposal_relatedEntityOpportunityDisplayname = b.getString("nt_proposal_relatedEntityOpportunityDisplayname");
            model.nt_proposal_relatedEntityOpportunityClassName = b.getString("nt_proposal_relatedEntityOpportunityClassName");
            model.nt_proposal_relatedEntityOpportunityOwn = b.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
            model.nt_proposal_documentStatus = b.getInt("nt_proposal_documentStatus", 0);
            model.nt_proposal_documentCanApprove = b.getBoolean("nt_proposal_documentCanApprove", false);
            model.nt_proposal_documentApplicationApproval = b.getBoolean("nt_proposal_documentApplicationApproval", false);
            model.nt_proposal_documentApprovedByName = b.getString("nt_proposal_documentApprovedByName");
            model.nt_proposal_documentApproveDate = (Date) b.getSerializable("nt_proposal_documentApproveDate");
            model.nt_proposal_documentStatusColor = b.getString("nt_proposal_documentStatusColor");
            model.nt_proposal_documentApprovalDescription = b.getString("nt_proposal_documentApprovalDescription");
            model.jsonReadersIdToString = readers;
            model.jsonWritersIdToString = writers;
            model.tabname = "tasks";
            TabHelpers.setupTabsForProposal(model);
        } else if (nt_entityType.equals("CustomApplication")) {
            view.findViewById(R.id.include_customappdocument_header).setVisibility(View.VISIBLE);
            ModelSetupTabsForCustomAppDocument model = new ModelSetupTabsForCustomAppDocument();
            model.activity = activity;
            model.view = view;
            model.fragmentManager = getFragmentManager();
            model.config = config;
            model.picturekeyid = picture;
            // A missing application id reads as 0, a missing name as an empty string.
            model.customAppId = b.getInt("nt_customappdoc_customAppId", 0);
            model.customAppName = b.getString("nt_customappdoc_customAppName", "");
            model.documentId = nt_entityId;
            model.documentName = name;
            model.documentStatusColor = b.getString("nt_customappdoc_documentStatusColor", "");
            model.documentStatus = b.getInt("nt_customappdoc_documentStatus", 0);
            model.documentCanApprove = b.getBoolean("nt_customappdoc_documentCanApprove", false);
            model.documentApplicationApproval = b.getBoolean("nt_customappdoc_documentApplicationApproval", false);
            model.documentApprovedByName = b.getString("nt_customappdoc_documentApprovedByName", "");
            model.documentApproveDate = (Date) b.getSerializable("nt_customappdoc_documentApproveDate");
            model.jsonCustomApplication_document = b.getString("jsonCustomApplication_document", "");
            model.jsonReadersIdToString = readers;
            model.jsonWritersIdToString = writers;
            model.tabname = "tasks";
            TabHelpers.setupTabsForCustomAppDocument(model);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fTasks onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            // Filter and search fall through to super; a saved filter picked from the submenu
            // arrives through default instead.
            case R.id.itemFilter:
            case R.id.search:
                break;
            case R.id.itemPipe:
                fTaskPipe frag = new fTaskPipe();
                Bundle args = new Bundle();
                args.putString("selectedDomainOfId", config.SelectedDomain());
                frag.setArguments(args);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.content_frame, frag, "taskPipe");
                trans.addToBackStack(null);
                // Unlike the other transactions here, commitAllowingStateLoss does not throw if
                // the state is already saved; the change may then be lost on restore.
                trans.commitAllowingStateLoss();
                break;
            case R.id.itemNoteDateSelect:
                // calendar: pick a month, then list its tasks
                DateTime now = DateTime.now();
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        mSwipeRefreshWidget.setRefreshing(true);
                        // Only year and month are sent, with the current fid; the day is ignored,
                        // and page and the endless scroll are not reset.
                        factoryCalendar = new TaskTasksCalenderIndex(asyncListenerTasksCalendar, getActivity(), year, month + 1, fid);
                        factoryCalendar.execute();
                    }
                }, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth()).show();
                break;
            // Any other menu id is a filter id: onPrepareOptionsMenu adds each saved filter with its
            // Id as the item id.
            default:
                // Worked case: a saved filter with Id 5 is menu item 5; selectedFilterId 5 is
                // stored as JSON, and RunTask(true) reads it back into fid and reloads from page
                // 1.
                ModelTaskFilters selectedFilters = new ModelTaskFilters();
                selectedFilters.selectedFilterId = item.getItemId();
                config.SaveTaskSelectedFilters(new Gson().toJson(selectedFilters));
                mSwipeRefreshWidget.setRefreshing(true);
                RunTask(true);
                // Returns true so the item counts as handled without calling super.
                return true;
        }
        // Reached by filter, search, pipe and calendar.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fTasks onPrepareOptionsMenu fired");
        // Saved filters are listed only in the unscoped list, because an entity's tab ignores fid.
        MenuItem filter = menu.findItem(R.id.itemFilter);
        String jsonfilters = config.TaskFilterList();
        if (filter != null && nt_entityId == 0 && jsonfilters != null && !jsonfilters.isEmpty()) {
            // The saved filters are stored as a JSON array in config.
            ModelFilters[] savedFilters = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(jsonfilters, ModelFilters[].class);
            if (savedFilters != null) {
                filter.setVisible(true);
                SubMenu filterMenu = filter.getSubMenu();
                // Cleared first so each call rebuilds the submenu instead of adding the filters
                // again.
                filterMenu.clear();
                for (ModelFilters savedFilter : savedFilters) {
                    // The filter's Id becomes the item id, which onOptionsItemSelected reads back
                    // as selectedFilterId.
                    filterMenu.add(Menu.NONE, savedFilter.Id, Menu.NONE, savedFilter.Name);
                }
            }
        }
        // Pipe and calendar are shown whenever the menu has them, scoped or not.
        MenuItem itemPipe = menu.findItem(R.id.itemPipe);
        if (itemPipe != null) {
            itemPipe.setVisible(true);
        }
        MenuItem itemCalendar = menu.findItem(R.id.itemNoteDateSelect);
        if (itemCalendar != null) {
            itemCalendar.setVisible(true);
        }
    }

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fTasks - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page);
        // Analytics event with the class name as category, domain as action and an empty label.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
        if (clearAdapterToCompleteRefresh) {
            // A refresh also calls the endless scroll listener's reset() along with going back to
            // page 1.
            page = 1;
            mEndlessScrollListener.reset();
        }
        // With nothing saved, or no id in what is saved, fid keeps its previous value, 0 on a
        // fresh fragment.
        ModelTaskFilters selectedFilters = new Gson().fromJson(config.TaskSelectedFilters(), ModelTaskFilters.class);
        if (selectedFilters != null && selectedFilters.selectedFilterId != null) {
            fid = selectedFilters.selectedFilterId;
        }
        // Inside an entity's tab the list is the entity's tasks, not narrowed by the saved filter.
        if (nt_entityId > 0) {
            fid = null;
        }
        // The null check comes first, so a null fid gives false instead of failing on unboxing:
        // fid 2, FILTER_COMPLETED, gives true and any other id false. The list, adapter and
        // refresh flag go to the task along with page, page size and entity.
        factory = new TaskTasksIndex(asyncListenerTasks, getActivity(), page, config.PageSize(), nt_entityId, nt_bIsOwn, fid != null && fid == FILTER_COMPLETED, fid, mRecyclerView, adapterRecyclerView, clearAdapterToCompleteRefresh);
        factory.execute();
    }

    /**
     * Rows are the tasks in getList(); the extra slot after them is either the footer or an empty
     * view.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelTasks.Tasks> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        public ArrayAdapterExtension(List<ModelTasks.Tasks> data) {
            super(data);
        }

        // The slot one past the last task shows a progress footer while more pages can be loaded.
        @Override
        public int getItemViewType(int position) {
            if (position == getList().size()) {
                // With 20 tasks, positions 0 to 19 are rows and position 20 is the footer while
                // more pages exist, an empty view after the last page.
                return mHaveMoreDataToLoad ? TYPE_FOOTER : TYPE_NONE;
            }
            return TYPE_ITEM;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tasks_row, parent, false));
            } else if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, parent, false));
            }
            // TYPE_NONE gets a bare View, so the slot draws nothing.
            return new NoneViewHolder(new View(activity));
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ModelTasks.Tasks itemData = getList().get(position);
                ItemViewHolder myHolder = (ItemViewHolder) holder;
                myHolder.tv_taskname.setText(itemData.Name);
                // Rows are recycled, so a missing related entity or due date sets null, which
                // clears text left by an earlier row.
                myHolder.tv_related_task.setText(itemData.RelatedEntity != null ? itemData.RelatedEntity.Name : null);
                myHolder.tv_duedate_task.setText(itemData.DueDate != null ? RelDate.DateViewer(activity, new DateTime(itemData.DueDate), true, false, true, false) : null);
            } else if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).progressBar.setIndeterminate(true);
                ((FooterViewHolder) holder).progressBar.show();
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tv_taskname, tv_related_task, tv_duedate_task;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_taskname = (TextView) itemView.findViewById(R.id.tv_taskname);
                tv_related_task = (TextView) itemView.findViewById(R.id.tv_related_task);
                tv_duedate_task = (TextView) itemView.findViewById(R.id.tv_duedate_task);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row as currently laid out, which picks the clicked
                // task from the list.
                ModelTasks.Tasks itemData = getList().get(getLayoutPosition());
                Log.d("TEAMGRAM", "fTasks ItemViewHolder onClick - itemData.Id:" + itemData.Id);
                fTaskDetail frag = new fTaskDetail();
                Bundle args = new Bundle();
                args.putInt("id", itemData.Id);
                // The domain travels with the id, so fTaskDetail can switch to it when it differs.
                args.putString("selectedDomainOfId", currentSelectedDomain);
                frag.setArguments(args);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                // Tagged taskDetail and pushed on the back stack, so Back returns to this list.
                trans.replace(R.id.content_frame, frag, "taskDetail");
                trans.addToBackStack(null);
                trans.commit();
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        class NoneViewHolder extends RecyclerView.ViewHolder {

            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
