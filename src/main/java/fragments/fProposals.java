/*
 * Shows a paged, pull-to-refresh list of proposals. The list covers either the whole domain under
 * a saved filter, or one contact, company, opportunity, product or custom application document
 * named in the fragment arguments. onCreateView reads those arguments, sets up the matching entity
 * header tabs, the RecyclerView with its endless-scroll listener and the create button, then
 * starts the first load through RunTask. Each RunTask builds a TaskProposalsGet whose listener,
 * made in onAttach, stores the returned page, more-data flag, filters and totals, and switches
 * between the list and the empty view. Picking a filter in the options menu saves it to
 * preferences and reloads from page one.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import asynctasks.TaskProposalsGet;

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
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.ModelFilters;
import models.ModelProposalFilters;
import models.ModelProposals;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForOpportunity;

import org.joda.time.DateTime;

/**
 * Retained fragment whose load state is shared across several callbacks. The task listener writes
 * page, mHaveMoreDataToLoad, filters and proposals. RunTask, the scroll listener, the menu and the
 * adapter read them. The nt_ fields hold the entity context received in the arguments and are
 * forwarded unchanged to the order form when a proposal is created.
 */
public class fProposals extends BaseFragment {
    
    /**
     * Filter list from the last loaded result, or null before the first load completes.
     * onOptionsItemSelected searches it by menu item id to show the chosen filter's name.
     */
    public List<ModelFilters> filters;
    /**
     * True while the last load reported more pages. The scroll listener requests another page only
     * when it is true. The adapter also reads it to decide whether the slot after the last row is
     * a loading footer or a blank view.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Filter id handed to the task. RunTask copies it from the saved filter settings, and sets it
     * to null when the list is scoped to an entity. The listener therefore looks up a filter name
     * only for the unscoped list.
     */
    public Integer fid = 0;
    /**
     * Most recent load task, kept so onDetach can cancel it. Each RunTask call replaces it, so
     * only the latest load is referenced.
     */
    private TaskProposalsGet factory;
    /**
     * Page number given to the next RunTask call. It is reset to 1 on every refresh and otherwise
     * taken from the page value the task reports back in onComplete.
     */
    public int page;
    private RecyclerView mRecyclerView;
    private ArrayAdapterExtension adapterRecyclerView;
    private TextView empty_view;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Typed as LinearLayoutManager so it can also hold the two-column GridLayoutManager used in
     * landscape, since GridLayoutManager extends it. The endless-scroll listener is built on this
     * same instance.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private Activity activity;
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    /**
     * Callback handed to every TaskProposalsGet. It is created in onAttach, which runs before
     * onCreateView, so it already exists when the first RunTask starts a load.
     */
    public TaskProposalsGet.AsyncListenerProposals asyncListenerProposals;
    private FloatingActionButton fab;
    private TextView tv_filtername, tv_totalbar;
    /**
     * Result of the last completed load. The create button reads its custom fields and templates
     * from it, so before the first completion those are not forwarded.
     */
    private ModelProposals proposals;
    /**
     * Read once in onAttach. It gates both the create button and the amount shown on each row.
     */
    private Boolean hasSectionPriceRight;
    /**
     * Taken from the arguments only when their domain matches. It is passed to the contact tabs
     * and forwarded to the order form. Being a primitive, it stays false when never read.
     */
    private boolean showstats;
    // BUNDLE
    private String selectedDomainOfId;
    /**
     * Entity context. onCreateView resets the main entries to defaults, fills all of them from
     * matching arguments, and uses them to build the header tabs. The create button copies every
     * one into the order form arguments.
     */
    private Boolean nt_bIsOwn;
    /**
     * Zero means no entity, which gives the unscoped list with the filter submenu. A positive id
     * scopes the list: RunTask sends it to the task and clears the filter id, and the header tabs
     * for nt_entityType are shown.
     */
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_Gender;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_contact_notemployed;
    private String nt_opp_JsonAttn;
    private int nt_opp_RelatedEntityId;
    private String nt_opp_RelatedEntityName;
    private String nt_opp_RelatedEntityController;
    private Boolean nt_opp_RelatedEntityOwn;
    private String nt_opp_owner_name = "";
    private String nt_opp_statusText = "";
    private String nt_opp_probability;
    private int nt_opp_statusId;
    private Boolean nt_opp_isFavorite = false;
    private Boolean nt_opportunity_canEdit = false;
    private String nt_opp_stageText;
    private Date nt_opp_closeDate;
    private String nt_opp_JsonClosedBy;
    private int nt_opp_StageId;
    private int nt_opp_CustomStageId;
    private String nt_opportunity_color;
    private Double nt_opp_realizedamount;
    private String nt_opp_realizedcurrencyname;
    private String nt_opp_reason;
    private String nt_opp_reason_dropdown;
    private String nt_opp_jsonOppDetail;
    private Boolean nt_product_notavaliable = false;
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private String nt_product_jsonProductDetail;
    private Boolean nt_company_notavaliable = false;
    private Boolean nt_company_isFavorite = false;
    private Boolean nt_contact_isFavorite = false;
    private String nt_company_tradingName;
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_documentStatus;
    private Boolean nt_customappdoc_documentCanApprove = false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;
    private String nt_customappdoc_documentApprovedByName;
    private Date nt_customappdoc_documentApproveDate;
    private String jsonCustomApplication_document;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * arrives through the arguments Bundle instead.
     */
    public fProposals() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fProposals onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. Fields such as page, filters and
        // proposals therefore survive while onCreateView builds a new view.
        setRetainInstance(true);
        // Lets the fragment add to the options menu. Without this, onPrepareOptionsMenu and
        // onOptionsItemSelected below are not called for it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fProposals onStart fired");
    }
    
    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fProposals onResume fired");
        super.onResume();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fProposals onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // set translation to activity title
        activity.setTitle(CommonFunctions.getSectionName(activity, "Proposals", null, true));
    }
    
    /**
     * Nothing extra is saved here; retaining the instance is what keeps the list state across
     * rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        Log.d("TEAMGRAM", "fProposals onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Besides keeping the activity and setting the title, this builds the task listener. That has
     * to happen before onCreateView issues the first RunTask, because the listener is passed into
     * every task.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fProposals onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        // set translation to activity title
        activity.setTitle(CommonFunctions.getSectionName(activity, "Proposals", null, true));
        // Evaluated once per attach. Both the listener, when it decides on the create button, and
        // each row bind rely on this value.
        hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Proposals");
        // Runs when a page load finishes. It records the returned page and more-data flag, which
        // the next scroll-triggered RunTask and the adapter's footer choice depend on. It then
        // stops the refresh spinner and uses the total count to choose between the list and the
        // empty view.
        asyncListenerProposals = new TaskProposalsGet.AsyncListenerProposals() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _proposalsTotalCount, ModelProposals _proposals) {
                Log.d("TEAMGRAM", "fProposals asyncListenerProposals onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _proposalsTotalCount:" + _proposalsTotalCount);
                // Rebuilds the menu so onPrepareOptionsMenu runs again after each load, which
                // keeps the filter submenu in step with the saved list.
                activity.invalidateOptionsMenu();
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                // AsyncJobCallBack
                proposals=_proposals;
                // update Pull to Refresh
                mSwipeRefreshWidget.setRefreshing(false);
                // show list or empty
                if (_proposalsTotalCount==0) {
                    // A total count of zero hides the RecyclerView entirely; any non-zero count
                    // shows it, even if the current page added no rows.
                    empty_view.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                // show fab if allowed and right is OK
                if (config.ShowCreateButton(fab, "Proposal") && hasSectionPriceRight) {
                    // The button is only ever made visible in this listener. Both the config check
                    // and the section price right must pass, and fab must already be bound by
                    // onCreateView.
                    fab.setVisibility(View.VISIBLE);
                }
                // assign filters from job to config for menu and match name to tv_filtername
                if (_proposals!=null) {
                    // The filter list is taken from each non-null result, so a later menu
                    // selection matches against the filters of the most recent load.
                    filters = _proposals.Filters;
                    // fid is null for an entity-scoped list, because RunTask clears it, so no
                    // filter name is shown then. The loop stops at the first filter whose Id
                    // equals fid.
                    if (fid != null) {
                        for (ModelFilters filter : filters) {
                            if (filter.Id == fid) {
                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(filter.Name);
                                break;
                            }
                        }
                    }
                    // show the total only after the first page is loaded
                    if ((mHaveMoreDataToLoad==true && page-1==1) || (mHaveMoreDataToLoad==false && page==1)) {
                        // The total is written only when more data remains and page is 2, or no
                        // more data remains and page is 1. For example, a completion with page 2
                        // and more data passes because 2-1 is 1, page 3 with more data fails, and
                        // page 1 with no more data passes. The formatter uses default-locale
                        // grouping and exactly two decimals, so 1234.5 prints as 1,234.50 in an
                        // English locale.
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                        numberFormat.setMinimumFractionDigits(2);
                        numberFormat.setMaximumFractionDigits(2);
                        // The total bar uses the domain currency, unlike rows, which use each
                        // proposal's own currency.
                        String currency_name = config.DomainCurrency();
                        String total = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormat, _proposals.DiscountedTotal, currency_name, false);
                        int proposalCount = _proposals.ProposalCount;
                        // Fills the proposal_totalbar format string with the formatted total as
                        // its first value and the proposal count as its second.
                        tv_totalbar.setText(String.format(getString(R.string.proposal_totalbar), String.valueOf(total), String.valueOf(proposalCount)));
                    }
                }
            }
        };

    }
    
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fProposals onDetach fired");
        super.onDetach();
        // Cancel task if going back before finish
        if (factory!=null) {
            Log.d("TEAMGRAM", "fProposals onDetach - task cancel initiated.");
            // Only the task stored by the latest RunTask is cancelled; the argument true is passed
            // through to the task's cancel method.
            factory.cancel(true);
        }
    }
        
    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fProposals onPause fired");
        super.onPause();
    }
    
    /**
     * The order of steps matters here. Config must exist before the arguments are compared with
     * the current domain. The views must be bound before RunTask, whose listener touches them. The
     * adapter and scroll listener must be in place before the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create config first
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The base class's config field is rebuilt from default preferences on each view creation,
        // and everything below, including RunTask, reads from it.
        config = new Config(sharedPreferences);
        // Current domain. It is compared below with the arguments' domain and sent as
        // selectedDomainOfId with every fragment opened from this screen.
        currentSelectedDomain=config.SelectedDomain();
        
        Log.d("TEAMGRAM", "fProposals onCreateView fired - savedInstanceState:"+savedInstanceState + " - currentSelectedDomain:"+currentSelectedDomain);
        Log.d("TEAMGRAM", "fProposals onCreateView lang:" + Locale.getDefault().toString() + " -whichfile:" + this.getString(R.string.__whichfile__));
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.proposals, container, false);
        
        // find header layout of tabs views and make initially passive
        // contacts
        RelativeLayout header_contact = (RelativeLayout) view.findViewById(R.id.include_contact_header);
        // companies
        RelativeLayout header_company = (RelativeLayout) view.findViewById(R.id.include_company_header);
        // products
        RelativeLayout header_product = (RelativeLayout) view.findViewById(R.id.include_product_header);
        // opportunities
        RelativeLayout header_opportunity = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);
        // customappdocument
        RelativeLayout header_customappdocument = (RelativeLayout) view.findViewById(R.id.include_customappdocument_header);
        
        // find textviews on list, close to filter feature
        tv_filtername = (TextView) view.findViewById(R.id.tv_filtername);
        tv_totalbar = (TextView) view.findViewById(R.id.tv_totalbar);

        // All five headers start hidden. At most one is shown below, chosen by the single value of
        // nt_entityType.
        header_contact.setVisibility(View.GONE);
        header_company.setVisibility(View.GONE);
        header_product.setVisibility(View.GONE);
        header_opportunity.setVisibility(View.GONE);
        header_customappdocument.setVisibility(View.GONE);
        // get bundle from fragment arguments
        Bundle bundle = this.getArguments();
        // assign default values
        // set value from bundle if not null
        nt_bIsOwn = false;
        // These defaults stay in place when there are no arguments or when they belong to another
        // domain. A zero entity id then yields the unscoped, filterable list.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_Gender = "";
        nt_ProfilePictureFileKey = "";
        nt_contact_notemployed = false;
        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";
        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.0;
        nt_product_currencyname = "";
        // read the passed values only if they belong to the current domain
        if (bundle!=null) {
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
            // A mismatch keeps every default above and only logs, so the list loads unscoped for
            // the current domain.
            if(selectedDomainOfId.equals(currentSelectedDomain)){
                nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
                nt_entityId = bundle.getInt("nt_entityId", 0);
                // Keys read with getString(key) and no default give null when absent, while keys
                // read with a default give that default instead.
                nt_Name = bundle.getString("nt_Name");
                nt_entityType = bundle.getString("nt_entityType");
                nt_Position = bundle.getString("nt_Position");
                nt_CompanyName = bundle.getString("nt_CompanyName");
                nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
                nt_Gender = bundle.getString("nt_Gender");
                nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
                nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
                nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");
                nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
                nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName");
                nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController");
                nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);
                nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
                nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
                nt_opp_probability = bundle.getString("nt_opp_probability");
                nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
                nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
                nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
                nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
                // Dates travel as Serializable extras and are cast back to Date; a missing key
                // gives null.
                nt_opp_closeDate = (Date)bundle.getSerializable("nt_opp_closeDate");
                nt_opp_JsonClosedBy  = bundle.getString("nt_opp_JsonClosedBy", "");
                nt_opp_StageId  = bundle.getInt("nt_opp_StageId", 0);
                nt_opp_CustomStageId  = bundle.getInt("nt_opp_CustomStageId", 0);
                nt_opportunity_color  = bundle.getString("nt_opportunity_color", "");
                nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.0);
                nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
                nt_opp_reason = bundle.getString("nt_opp_reason", "");
                nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
                nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");
                nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
                nt_product_id = bundle.getString("nt_product_id", "");
                nt_product_displayname = bundle.getString("nt_product_displayname", "");
                nt_product_unit = bundle.getString("nt_product_unit", "");
                nt_product_price = bundle.getDouble("nt_product_price", 0.0);
                nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
                nt_product_vat  = bundle.getString("nt_product_vat");
                nt_product_logoId  = bundle.getString("nt_product_logoId");
                nt_product_noInventory  = bundle.getBoolean("nt_product_noInventory", false);
                nt_product_isFavorite  = bundle.getBoolean("nt_product_isFavorite", false);
                nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");
                nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
                nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
                nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
                nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
                nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
                nt_customappdoc_customAppName  = bundle.getString("nt_customappdoc_customAppName", "");
                nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
                nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
                nt_customappdoc_documentCanApprove  = bundle.getBoolean("nt_customappdoc_documentCanApprove", false);
                nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval", false);
                nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName", "");
                nt_customappdoc_documentApproveDate = (Date)bundle.getSerializable("nt_customappdoc_documentApproveDate");
                jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document", "");
                nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
                nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
                // No default is given, so a missing key reads as false.
                showstats = bundle.getBoolean("showstats");
            } else {
                Log.d("TEAMGRAM", "fProposals onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running tasks with default params.");
            }
        }
        // Header tabs are set up only for a positive entity id. Each recognised entity type shows
        // its own header and hands its values to TabHelpers with the tab name proposals. An
        // unrecognised type leaves all headers hidden.
        if (nt_entityId>0) {
            // assign keys and values view to tabs header
            if (nt_entityType.equals("Contact")) {
                header_contact.setVisibility(View.VISIBLE);
                header_company.setVisibility(View.GONE);
                header_product.setVisibility(View.GONE);
                header_opportunity.setVisibility(View.GONE);
                header_customappdocument.setVisibility(View.GONE);
                TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString,"proposals");
            }
            if (nt_entityType.equals("Company")) {
                header_contact.setVisibility(View.GONE);
                header_company.setVisibility(View.VISIBLE);
                header_product.setVisibility(View.GONE);
                header_opportunity.setVisibility(View.GONE);
                header_customappdocument.setVisibility(View.GONE);
                TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString,"proposals");
            }
            if (nt_entityType.equals("Opportunity")) {
                header_contact.setVisibility(View.GONE);
                header_company.setVisibility(View.GONE);
                header_product.setVisibility(View.GONE);
                header_opportunity.setVisibility(View.VISIBLE);
                header_customappdocument.setVisibility(View.GONE);
                // The opportunity tabs take a parameter object instead of a long argument list,
                // and each field is copied from the matching nt_ value.
                ModelSetupTabsForOpportunity modelSetupTabsForOpportunity = new ModelSetupTabsForOpportunity();
                modelSetupTabsForOpportunity.activity = activity;
                modelSetupTabsForOpportunity.view = view;
                modelSetupTabsForOpportunity.fragmentManager = getFragmentManager();
                modelSetupTabsForOpportunity.config = config;
                modelSetupTabsForOpportunity.oppStatusId = nt_opp_statusId;
                modelSetupTabsForOpportunity.oppGetId = nt_entityId;
                modelSetupTabsForOpportunity.oppGetName = nt_Name;
                modelSetupTabsForOpportunity.opportunityJsonAttn = nt_opp_JsonAttn;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
                modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
                modelSetupTabsForOpportunity.nt_opp_owner_name = nt_opp_owner_name;
                modelSetupTabsForOpportunity.nt_opp_statusText = nt_opp_statusText;
                modelSetupTabsForOpportunity.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
                // nt_opp_probability is a String, so String.valueOf turns a null value into the
                // text null rather than passing null on.
                modelSetupTabsForOpportunity.nt_opp_probability = String.valueOf(nt_opp_probability);
                modelSetupTabsForOpportunity.nt_opp_isFavorite = nt_opp_isFavorite;
                modelSetupTabsForOpportunity.nt_opportunity_canEdit = nt_opportunity_canEdit;
                modelSetupTabsForOpportunity.nt_opp_stageText = nt_opp_stageText;
                modelSetupTabsForOpportunity.closeDate = nt_opp_closeDate;
                modelSetupTabsForOpportunity.oppJsonClosedBy = nt_opp_JsonClosedBy;
                modelSetupTabsForOpportunity.oppStageId = nt_opp_StageId;
                modelSetupTabsForOpportunity.oppCustomStageId = nt_opp_CustomStageId;
                modelSetupTabsForOpportunity.nt_opportunity_color = nt_opportunity_color;
                // A null realized amount is sent as 0.0, so the boxed Double is never unboxed
                // while null.
                modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount==null?0.0:nt_opp_realizedamount;
                modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason;
                modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
                modelSetupTabsForOpportunity.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
                modelSetupTabsForOpportunity.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForOpportunity.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForOpportunity.tabname = "proposals";
                TabHelpers.setupTabsForOpportunity(modelSetupTabsForOpportunity);
            }
            if (nt_entityType.equals("Product")) {
                header_contact.setVisibility(View.GONE);
                header_company.setVisibility(View.GONE);
                header_product.setVisibility(View.VISIBLE);
                header_opportunity.setVisibility(View.GONE);
                header_customappdocument.setVisibility(View.GONE);
                TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "proposals");
            }
            if (nt_entityType.equals("CustomApplication")) {
                header_contact.setVisibility(View.GONE);
                header_company.setVisibility(View.GONE);
                header_product.setVisibility(View.GONE);
                header_opportunity.setVisibility(View.GONE);
                header_customappdocument.setVisibility(View.VISIBLE);
                ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument = new ModelSetupTabsForCustomAppDocument();
                modelSetupTabsForCustomAppDocument.activity=activity;
                modelSetupTabsForCustomAppDocument.view=view;
                modelSetupTabsForCustomAppDocument.fragmentManager=getFragmentManager();
                modelSetupTabsForCustomAppDocument.config=config;
                modelSetupTabsForCustomAppDocument.picturekeyid=nt_ProfilePictureFileKey;
                modelSetupTabsForCustomAppDocument.customAppId=nt_customappdoc_customAppId;
                modelSetupTabsForCustomAppDocument.customAppName=nt_customappdoc_customAppName;
                modelSetupTabsForCustomAppDocument.documentId=nt_entityId;
                modelSetupTabsForCustomAppDocument.documentName=nt_Name;
                modelSetupTabsForCustomAppDocument.documentStatusColor=nt_customappdoc_documentStatusColor;
                modelSetupTabsForCustomAppDocument.documentStatus=nt_customappdoc_documentStatus;
                modelSetupTabsForCustomAppDocument.documentCanApprove=nt_customappdoc_documentCanApprove;
                modelSetupTabsForCustomAppDocument.documentApplicationApproval=nt_customappdoc_documentApplicationApproval;
                modelSetupTabsForCustomAppDocument.documentApprovedByName=nt_customappdoc_documentApprovedByName;
                modelSetupTabsForCustomAppDocument.documentApproveDate=nt_customappdoc_documentApproveDate;
                modelSetupTabsForCustomAppDocument.jsonCustomApplication_document=jsonCustomApplication_document;
                modelSetupTabsForCustomAppDocument.jsonReadersIdToString=nt_jsonReadersIdToString;
                modelSetupTabsForCustomAppDocument.jsonWritersIdToString=nt_jsonWritersIdToString;
                modelSetupTabsForCustomAppDocument.tabname = "proposals";
                TabHelpers.setupTabsForCustomAppDocument(modelSetupTabsForCustomAppDocument);
            }
        }

        // Shown instead of the list when the listener reports a total of zero, or when the adapter
        // binds its empty holder.
        empty_view = (TextView) view.findViewById(R.id.empty_view);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // Configure the refreshing colors
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        // A pull-down refresh reloads from page one through RunTask(true), which also resets the
        // scroll listener's page counter.
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("TEAMGRAM", "fProposals onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                RunTask(true);
            }
        });
        
        // RecyclerView implementation
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // calls the divider
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // The RecyclerView's own size is allowed to change with its contents as pages are
        // appended.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Call the adapter
        adapterRecyclerView = new ArrayAdapterExtension(null);
        // The adapter starts with a null list, so getItemViewType reports the blank type until a
        // list is set.
        mRecyclerView.setAdapter(adapterRecyclerView);
        // Choose what layout manager to use
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses a single column. Landscape uses a two-column vertical grid, which
            // still satisfies the LinearLayoutManager field type.
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        // The same manager instance is given to the scroll listener just below.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The listener keeps its own page counter and calls onLoadMore with it. RunTask(true)
        // calls reset so the counter restarts together with page.
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Log.d("TEAMGRAM", "fProposals - RecyclerEndlessOnScrollListener onLoadMore - current_page:"+current_page);
                ArrayAdapterExtension adapterRecyclerView = (ArrayAdapterExtension) mRecyclerView.getAdapter();
                if ( adapterRecyclerView != null ) {
                    Log.d("TEAMGRAM", "fProposals - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");
                    // Signals an insertion at the position equal to the current item count so the
                    // adapter updates that slot. Another page is requested only while the last
                    // load reported more data.
                    adapterRecyclerView.notifyItemInserted(adapterRecyclerView.getItemCount());
                    if(mHaveMoreDataToLoad==true){
                        RunTask(false);
                    }
                } else {
                    Log.d("TEAMGRAM", "fProposals - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        // Show the refresh indicator after a small delay, then run the first task
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with a 100 ms delay rather than set directly, so the spinner is switched
                // on after onCreateView has returned; the load itself is started immediately
                // below.
                mSwipeRefreshWidget.setRefreshing(true);
            }
        }, 100);
        // The first load starts as a full refresh, which sets page to 1 and resets the scroll
        // listener.
        RunTask(true);
        // reset paging
        page = 1;
        // Together with page = 1, this leaves the paging state at page one with more data
        // expected. The scroll listener and the footer read that state until the listener
        // overwrites it.
        mHaveMoreDataToLoad = true;
        // bind # fab to widget
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // normal size
        fab.setSize(0);
        // The color and size must be set before initBackground builds the button background from
        // them.
        fab.setColor(Color.parseColor("#ff5900"));
        fab.initBackground();
        // Opens the order form in proposal mode. The view stays hidden until the listener makes it
        // visible, so the button cannot be tapped before the first load completes.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEAMGRAM", "fProposals fab onClick fired.");
                // a new proposal is made on the order form
                fOrderEdit frag = new fOrderEdit();
                // The order form receives salesType Proposal and the current domain. When the last
                // result had custom fields, it also receives those fields and the templates as
                // JSON; templates are only sent alongside custom fields.
                Bundle args = new Bundle();
                args.putString("salesType", "Proposal");
                args.putString("selectedDomainOfId", currentSelectedDomain);
                // get proposal customfields and templates
                if (proposals!=null) {
                    if (proposals.CustomFields != null){
                        // Uses the same date pattern as the filter JSON handled elsewhere in this
                        // class, so dates keep one textual format.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        args.putString("jsonProposalCustomFields", gson.toJson(proposals.CustomFields));
                        args.putString("jsonProposalTemplates", gson.toJson(proposals.Templates));
                    }
                }
                // keep passing current entity values
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                // Every entity value is forwarded so the order form shows the same entity context.
                // Boxed values that might be null, such as the realized amount and the two
                // approval flags, are replaced by 0.0 or false before putDouble or putBoolean
                // unboxes them.
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_Gender", nt_Gender);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);
                args.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                args.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                args.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                args.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);
                args.putString("nt_opp_owner_name", nt_opp_owner_name);
                args.putString("nt_opp_statusText", nt_opp_statusText);
                args.putString("nt_opp_probability", nt_opp_probability);
                args.putInt("nt_opp_statusId", nt_opp_statusId);
                args.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
                args.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                args.putString("nt_opp_stageText", nt_opp_stageText);
                args.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                args.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                args.putInt("nt_opp_StageId", nt_opp_StageId);
                args.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                args.putString("nt_opportunity_color", nt_opportunity_color);
                args.putDouble("nt_opp_realizedamount", nt_opp_realizedamount==null?0.0:nt_opp_realizedamount);
                args.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                args.putString("nt_opp_reason", nt_opp_reason);
                args.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
                args.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
                args.putString("nt_product_id", nt_product_id);
                args.putString("nt_product_displayname", nt_product_displayname);
                args.putString("nt_product_unit", nt_product_unit);
                args.putDouble("nt_product_price", nt_product_price);
                args.putString("nt_product_currencyname", nt_product_currencyname);
                args.putString("nt_product_vat", nt_product_vat);
                args.putString("nt_product_logoId", nt_product_logoId);
                args.putBoolean("nt_product_noInventory", nt_product_noInventory);
                args.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
                args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);
                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                args.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                args.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                args.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
                args.putBoolean("nt_customappdoc_documentCanApprove", nt_customappdoc_documentCanApprove==null?false:nt_customappdoc_documentCanApprove);
                args.putBoolean("nt_customappdoc_documentApplicationApproval", nt_customappdoc_documentApplicationApproval==null?false:nt_customappdoc_documentApplicationApproval);
                args.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                args.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                args.putString("jsonCustomApplication_document", jsonCustomApplication_document);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                args.putBoolean("showstats", showstats);
                // go
                frag.setArguments(args);
                // Replaces whatever is in content_frame and records the change on the back stack,
                // so Back returns to this list. The retained instance keeps its fields while its
                // view is rebuilt.
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.content_frame, frag, "proposalCreate");
                trans.addToBackStack(null);
                trans.commit();
            }
        });
        return view;
    }
    
    // Override default onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the fixed menu entries and, in the default branch, any item id that belongs to a
        // saved filter.
        Log.d("TEAMGRAM", "fProposals onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        // create config from preferences default if not created yet
        if (config == null) {
            // config is assigned only in onCreateView, so it is built here if that has not
            // happened yet.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(sharedPreferences);
        }
        // load the selected filters, initialize defaults if missing
        String filtersJson = config.ProposalSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for a null saved string. The defaults are then written to preferences
        // and parsed again, so selectedFilters is normally non-null below.
        ModelProposalFilters selectedFilters = gson.fromJson(filtersJson, ModelProposalFilters.class);
        if (selectedFilters == null) {
            CommonFunctions.initializeDefaultProposalFilters(activity, config);
            selectedFilters = gson.fromJson(config.ProposalSelectedFilters(), ModelProposalFilters.class);
        }
        // itemFilter only opens its submenu and search does nothing here, so both go on to the
        // base handler. Any other id not listed is treated as a filter id, because
        // onPrepareOptionsMenu adds filter items using the filter Id as the menu id.
        switch (item.getItemId()) {
            case R.id.itemFilter:
                break;
            case R.id.itemPipe:
                // Initialize the fragment
                fProposalPipe frag = new fProposalPipe();
                // The pipeline view only receives the current domain, not the entity context held
                // by this fragment.
                Bundle args = new Bundle();
                args.putString("selectedDomainOfId", config.SelectedDomain());
                frag.setArguments(args);
                // Switch to it
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.content_frame, frag, "proposalPipe");
                trans.addToBackStack(null);
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state; that transaction is then not part of the saved state.
                trans.commitAllowingStateLoss();
                break;
            case R.id.search:
                Log.d("TEAMGRAM", "fProposals onOptionsItemSelected fired. R.id.search");
                break;
            default:
                // Stores the chosen id as selectedFilterId in the saved filter JSON. RunTask reads
                // it back into fid on the reload below.
                if (selectedFilters != null) {
                    selectedFilters.selectedFilterId = item.getItemId();
                    String json = gson.toJson(selectedFilters);
                    config.SaveProposalSelectedFilters(json);
                }
                // The label changes only if the id is among the filters of the last loaded result;
                // before the first load filters is null and the label is left alone.
                if (filters != null) {
                    for (ModelFilters filter : filters) {
                        if (filter.Id == item.getItemId()) {
                            tv_filtername.setVisibility(View.VISIBLE);
                            tv_filtername.setText(filter.Name);
                            break;
                        }
                    }
                }
                // Shows the spinner and reloads page one with the new filter. Returning true marks
                // the click as handled, so the base handler is skipped.
                mSwipeRefreshWidget.setRefreshing(true);
                RunTask(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs whenever the menu is prepared, including after every invalidateOptionsMenu issued by
     * the task listener.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fProposals onPrepareOptionsMenu fired");
        if (config == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(sharedPreferences);
        }
        // public access
        MenuItem filter = menu.findItem(R.id.itemFilter);
        if (filter!=null) {
            // The filter submenu is built only for the unscoped list, where the entity id is 0.
            // For a scoped list, the filter entry's visibility is left as the menu resource
            // declares it.
            if (nt_entityId!=null) {
                if (nt_entityId==0) {
                    // show filter menu
                    filter.setVisible(true);
                    // get submenu to pass json to add menu items
                    SubMenu filterMenu = filter.getSubMenu();
                    // add a submenu item for each saved filter
                    String jsonfilters = config.ProposalFilterList();
                    // if it is null, no result or empty
                    if (jsonfilters !=null && !jsonfilters.isEmpty()) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        // Parses the saved filter list into an array. Each submenu item takes the
                        // filter's Id as its menu id, which is how onOptionsItemSelected
                        // recognises a filter choice in its default branch.
                        ModelFilters[] filters = gson.fromJson(jsonfilters, ModelFilters[].class);
                        if (filters!=null) {
                            for (int i = 0; i < filters.length; i++) {
                                // Preparation repeats after every load, so ids already in the
                                // submenu are skipped. For example, filters 5 and 7 are added on
                                // the first pass, and a later pass adds only an id that is new.
                                if (filterMenu.findItem(filters[i].Id) == null)
                                    filterMenu.add(Menu.NONE, filters[i].Id, Menu.NONE, filters[i].Name);
                            }
                        }
                    } else {
                        // With no saved filter list, the filter entry is hidden.
                        filter.setVisible(false);
                    }
                }
            }
        }
        // This screen never offers itemList but always offers itemPipe, which opens the pipeline
        // view in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.itemList);
        if (item!=null) {
            item.setVisible(false);
        }
        MenuItem itemPipe = menu.findItem(R.id.itemPipe);
        if (itemPipe!=null) {
            itemPipe.setVisible(true);
        }
    }

    /**
     * Starts one page load. With the flag true it restarts from page one and resets the scroll
     * listener; the flag is also passed to the task along with the adapter. It needs config, the
     * views and asyncListenerProposals to exist, so it is first called at the end of onCreateView.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fProposals - RunTask fired - clearAdapterToCompleteRefresh:"+clearAdapterToCompleteRefresh + " - page:" + page);
        // Sends one analytics event per load, with this class's simple name as the category and
        // the current domain as the action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
        // if refresh called initialize paging
        if (clearAdapterToCompleteRefresh) {
            // A refresh always restarts at page one, and the scroll listener is reset so its
            // counter matches.
            page = 1;
            mEndlessScrollListener.reset();
        }

        String json = config.ProposalSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelProposalFilters selectedFilters = gson.fromJson(json, ModelProposalFilters.class);
        // The saved filter id replaces fid only when present. Otherwise fid keeps its last value,
        // which starts at 0.
        if (selectedFilters != null && selectedFilters.selectedFilterId != null) {
            fid = selectedFilters.selectedFilterId;
        }
        // Despite its name, this carries whichever entity is in scope: any positive nt_entityId is
        // sent here, and the filter id is then sent as null.
        Integer opportunityId = 0;
        if (nt_entityId>0) {
            opportunityId = nt_entityId;
            fid = null; // reset fid to null
        }
        // The task gets the listener, current page, configured page size, the RecyclerView and
        // adapter, the clear flag, filter id, entity id and ownership flag. It is stored in
        // factory before execute so onDetach can cancel it.
        factory = new TaskProposalsGet(asyncListenerProposals, getActivity(), page, config.PageSize(), mRecyclerView, adapterRecyclerView, clearAdapterToCompleteRefresh, fid, opportunityId, nt_bIsOwn);
        factory.execute();
        Log.d("TEAMGRAM", "fProposals - RunTask - exiting");
    }

    /**
     * Adapter over the loaded proposal list plus one extra slot after the last row; the slot's
     * type depends on whether more data is expected. It works directly on the enclosing fragment's
     * views, so binding can toggle mRecyclerView and empty_view.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter {
        
        /**
         * These three types are handled together with the value 111, which getItemViewType returns
         * for a non-null empty list and which maps to EmptyViewHolder.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;
        
        public ArrayAdapterExtension(List data) {
            super(data);
        }
        
        // unique id of each row
        @Override
        public long getItemId(int position) {
            // Returns the proposal's Id for item rows, and -1 for the footer, the blank slot or an
            // empty list. For example, position 3 of a 20-row list gives the fourth proposal's Id.
            long objid=-1;
            if(getItemViewType(position)!=TYPE_FOOTER && getItemViewType(position)!=TYPE_NONE ){
                if (this.mDataList != null && this.mDataList.size()>0) {
                    ModelProposals.Proposals item = (ModelProposals.Proposals) this.mDataList.get(position);
                    if (item!=null) {
                        objid = item.Id;
                    }
                }
            }
            return objid;
        }
        
        // 4 view type
        // null list, list but 0 count
        @Override
        public int getItemViewType(int position) {
            // Example with 20 loaded rows: positions 0 to 19 are items, and position 20 is the
            // footer while more data is expected or the blank type once it is not. A null list
            // gives -1, the same value as TYPE_NONE, and an empty list gives 111.
            if (getList()==null) {
                return -1;
            } else if (getList().size()==0) {
                return 111;
            } else {
                if (position==getList().size() && mHaveMoreDataToLoad) {
                    return TYPE_FOOTER;
                } else if (position==getList().size()) {
                    return TYPE_NONE;
                } else {
                    return TYPE_ITEM;
                }
            }
        }
        
        // Override this method to use our custom view holders
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows and the footer are inflated with a null parent, so the parent's layout params
            // are not applied. They are set by hand to full width with wrapped height. A view type
            // not listed here returns null.
            if (viewType == TYPE_ITEM) {
                // step 1: this line converts the xml to java view object
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.proposals_row, null);
                // step 2: here we must set our layout params to be the same as our parent
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // step 3: wrap the view in an ItemViewHolder
                RecyclerView.ViewHolder vh = new ItemViewHolder(itemView);
                return vh;
            } else if (viewType == TYPE_FOOTER) {
                // layout has progressbar
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(itemView);
            } else if (viewType == TYPE_NONE) {
                // empty placeholder view
                View itemView = new View(activity);
                // Blank and empty types use bare Views with no layout of their own; only binding
                // the empty type has a visible effect.
                return new NoneViewHolder(itemView);
            } else if (viewType == 111) {
                View itemView = new View(activity);
                return new EmptyViewHolder(itemView);
            }
            return null;
        }
        
        /**
         * The base adapter's create and bind hooks are routed to the standard RecyclerView methods
         * below, so both paths build and fill the same holders.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }
        
        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }
        
        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Each bind first shows the list and hides the empty view. Binding the empty holder
            // reverses this, so the empty state is set by the adapter as well as by the task
            // listener.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            if (holder instanceof ItemViewHolder) {
                // Only item holders reach this cast, and they exist only for positions below the
                // list size, so the index is within the list.
                ModelProposals.Proposals itemData = (ModelProposals.Proposals) getList().get(position);
                ItemViewHolder myHolder = (ItemViewHolder) holder;
                // For each row I bind the data
                myHolder.tv_proposalname.setText(itemData.Displayname);
                // The last-update line is hidden when there is no modification date, so a recycled
                // row does not keep an older date.
                if (itemData.ModifiedDate!=null) {
                    String lastUpdateText = RelDate.DateViewer(activity, new DateTime(itemData.ModifiedDate), true, false, true, false);
                    myHolder.tv_lastupdate.setVisibility(View.VISIBLE);
                    myHolder.tv_lastupdate.setText(String.format("%s: %s", activity.getString(R.string.updatedate), lastUpdateText));
                } else {
                    myHolder.tv_lastupdate.setVisibility(View.GONE);
                }
                if (itemData.RelatedEntity != null) {
                    myHolder.tv_related_proposal.setText(itemData.RelatedEntity.Displayname);
                } else {
                    // Clearing the text in this branch stops a recycled row from showing the
                    // previous proposal's related entity.
                    myHolder.tv_related_proposal.setText(null);
                }
                // Stage text comes from the stage code. When a change date exists, it is appended
                // after a middle dot, giving the status text followed by the relative date.
                myHolder.tv_stage_proposal.setText(CommonFunctions.getProposalStatusText(activity, itemData.Stage));
                if (itemData.StageChangeDate != null) {
                    String sta = RelDate.DateViewer(activity, new DateTime(itemData.StageChangeDate), true, true, true, false);
                    myHolder.tv_stage_proposal.setText(myHolder.tv_stage_proposal.getText() + " · " + sta);
                }
                // get discountedtotal if has right and not nototal status
                if (itemData.DiscountedTotal!=null && hasSectionPriceRight && itemData.NoTotal==false) {
                    // An amount is shown only when the user has the price right, the total is
                    // non-null and NoTotal is false. It is formatted with two decimals in the
                    // row's own currency; otherwise the field is cleared.
                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                    numberFormat.setMinimumFractionDigits(2);
                    numberFormat.setMaximumFractionDigits(2);
                    String dt = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormat, itemData.DiscountedTotal, itemData.CurrencyName, false);
                    myHolder.tv_discountedTotal_proposal.setText(dt);
                } else {
                    myHolder.tv_discountedTotal_proposal.setText(null);
                }
                // get color
                myHolder.widget_color_proposal.setBackgroundColor(Color.parseColor(itemData.Color));
                // set mail sent icon
                myHolder.tv_mailsenticon.setText(null);
                // The mail icon text is cleared just above for recycled rows. When mail was sent,
                // a one-character string gets an ImageSpan over that character, so the email
                // drawable shows in place of the asterisk.
                if (itemData.MailSent) {
                    SpannableStringBuilder ssbMail = new SpannableStringBuilder("*");
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contactinfo_black_email);
                    ssbMail.setSpan(new ImageSpan(activity, bitmap), ssbMail.length()-1, ssbMail.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    myHolder.tv_mailsenticon.setText(ssbMail, TextView.BufferType.SPANNABLE);
                }
            } else if (holder instanceof NoneViewHolder) {
                // nothing to bind
            } else if (holder instanceof EmptyViewHolder) {
                Log.d("TEAMGRAM", "fProposals - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // enable loading view
                footerHolder.progressBar.setIndeterminate(true);
                // The footer shows an indeterminate progress bar while the next page is expected.
                footerHolder.progressBar.show();
            }
        }
        
        // Define a custom view holder for a proposal row
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            
            /**
             * The color strip gets its background from each proposal's Color string during
             * binding.
             */
            View widget_color_proposal;
            TextView tv_proposalname, tv_related_proposal, tv_stage_proposal, tv_discountedTotal_proposal, tv_mailsenticon, tv_lastupdate;
            
            public ItemViewHolder(View itemView) {
                super(itemView);
                
                widget_color_proposal = itemView.findViewById(R.id.widget_color_proposal);
                tv_proposalname = (TextView) itemView.findViewById(R.id.tv_proposalname);
                tv_related_proposal = (TextView) itemView.findViewById(R.id.tv_related_proposal);
                tv_stage_proposal = (TextView) itemView.findViewById(R.id.tv_stage_proposal);
                tv_discountedTotal_proposal = (TextView) itemView.findViewById(R.id.tv_discountedTotal_proposal);
                tv_mailsenticon = (TextView) itemView.findViewById(R.id.tv_mailsenticon);
                tv_lastupdate = (TextView) itemView.findViewById(R.id.tv_lastupdate);
                // The holder itself is the click listener, so only item rows react to taps;
                // footer, blank and empty holders have none.
                itemView.setOnClickListener(this);
            }
            
            @Override
            public void onClick(View v) {
                // getLayoutPosition is used as the index into the loaded list. The detail screen
                // receives only the proposal Id and the current domain and is added to the back
                // stack.
                int position = getLayoutPosition();
                ModelProposals.Proposals itemData = (ModelProposals.Proposals) getList().get(position);
                Log.d("TEAMGRAM", "fProposals RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
                fProposalDetail frag = new fProposalDetail();
                Bundle args = new Bundle();
                args.putInt("id", itemData.Id);
                args.putString("selectedDomainOfId", currentSelectedDomain);
                frag.setArguments(args);
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.replace(R.id.content_frame, frag, "proposalDetail");
                trans.addToBackStack(null);
                trans.commit();
            }
        }
        
        class FooterViewHolder extends RecyclerView.ViewHolder {
            
            /**
             * Looked up by id in the footer layout. onBindViewHolder sets it to indeterminate and
             * shows it.
             */
            public ContentLoadingProgressBar progressBar;
            
            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }
        
        /**
         * Holder for the slot after the last row once no more data is expected, and for every
         * position of a null list; nothing is bound to it.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holder for a non-null empty list; binding it hides the RecyclerView and shows
         * empty_view.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
