/*
 * Shows a paged, pull-to-refresh list of purchases, either for the whole domain under a saved
 * filter or limited to one entity whose header and tabs are drawn above the list. onAttach builds
 * the completion listener, onCreateView reads the host entity's context from the arguments and
 * wires the list, row adapter and create button, and onActivityCreated starts the first load
 * through RunTask. Each load runs a TaskPurchasesGet that fills the shared adapter and reports
 * back the page, the more-data flag and the fetched model, which drive paging, the filter label
 * and the total bar. Choosing a filter in the options menu saves its id to preferences and reloads
 * from page 1. Tapping a row or the button replaces this fragment with a detail or edit screen on
 * the back stack.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskPurchasesGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsPurchase;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import models.ModelFilters;
import models.ModelPurchaseFilters;
import models.ModelPurchases;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;

import org.joda.time.DateTime;

/**
 * Implements the refresh listener itself so that a refresh gesture lands in onRefresh, which
 * reloads from page 1; loading further pages goes through loadMoreListener instead.
 */
public class fPurchases extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Host activity stored in onAttach; the completion listener and the row adapter use it for
     * titles, strings, menu invalidation and relative dates.
     */
    private Activity activity;
    /**
     * Created empty in onCreateView and handed to every TaskPurchasesGet, which fills it or clears
     * it depending on the refresh flag passed to RunTask.
     */
    private ArrayAdapterExtension adapter;
    private PullToRefreshListView fList;
    private FloatingActionButton fab;
    /**
     * Filter definitions from the last fetched model; used to find the display name for a filter
     * id and stays null until a load completes with a model.
     */
    public List<ModelFilters> filters;
    /**
     * Filter id sent with each load. RunTask takes it from the saved selection and sets it to null
     * when the list is limited to one entity, which also skips the filter-name lookup in the
     * listener.
     */
    public Integer fid = 0;
    /**
     * Page number passed to the next load; reset to 1 on a full refresh and otherwise replaced by
     * the page the task reports back.
     */
    public int page;
    /**
     * Domain the arguments were built for; the entity context is read from them only when this
     * equals the currently selected domain.
     */
    private String selectedDomainOfId;
    /**
     * Whether amounts may be shown in this section; set in onAttach and checked for row totals and
     * for showing the chart menu item.
     */
    private Boolean hasSectionPriceRight;
    /**
     * Most recent load, kept so onDetach can cancel it; each RunTask call replaces it.
     */
    private TaskPurchasesGet asyncTaskPurchases;
    private TextView tv_filtername;
    private TextView tv_totalbar;
    /**
     * Read from the arguments, passed to the contact tabs and forwarded unchanged to the create
     * screen.
     */
    private boolean showstats;
    /**
     * Model from the last completed load; the create button forwards its custom fields and
     * templates, and skips them while this is null.
     */
    private ModelPurchases modelPurchases;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fPurchases onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps this instance, together with its fields and task reference, across configuration
        // changes instead of building a new one.
        setRetainInstance(true);

        // Without this the menu callbacks onPrepareOptionsMenu and onOptionsItemSelected are not
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fPurchases onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fPurchases onResume fired");
        super.onResume();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fPurchases onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        // The title is also set in onAttach; setting it here applies it again once the activity
        // has finished creating.
        activity.setTitle(CommonFunctions.getSectionName(activity, "Purchases", null, true));

        // The three labels the list shows while pulling, when release will trigger, and while a
        // load runs.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false);
        // Puts the list into its refreshing state before the first load, so onLoadMore, which
        // checks isRefreshing, does not start a second load alongside it.
        fList.setRefreshing(true);

        // First load from page 1. It needs config from onCreateView and the listener from
        // onAttach, both of which run earlier in the fragment lifecycle.
        RunTask(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fPurchases onSaveInstanceState fired");
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fPurchases onAttach fired");
        super.onAttach(activity);
        // Stored for the listener and adapter, which run only after attachment and use it in place
        // of getActivity.
        this.activity = activity;

        activity.setTitle(CommonFunctions.getSectionName(activity, "Purchases", null, true));

        // Computed once per attachment; a change in rights is picked up only when the fragment is
        // attached again.
        hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Purchases");


        // Receives the result of each TaskPurchasesGet. It must exist before RunTask runs, because
        // each task gets this reference when it is constructed.
        asyncListenerPurchases = new TaskPurchasesGet.AsyncListenerPurchases() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _totalRecordCount, ModelPurchases _modelPurchases) {
                Log.d("TEAMGRAM", "fPurchases asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad);

                // Makes the system call onPrepareOptionsMenu again, so the filter submenu is
                // rebuilt from the filter list stored in preferences after each load.
                activity.invalidateOptionsMenu();
                // Paging state from the task: the next RunTask(false) uses this page, and
                // onLoadMore stops asking for data once the flag is false.
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                modelPurchases = _modelPurchases;

                // Shows or hides the create button according to the configuration for purchases.
                config.ShowCreateButton(fab, "Purchase");

                // A null model leaves the filter list, the filter label and the total bar as they
                // were.
                if(_modelPurchases != null) {
                    filters = _modelPurchases.Filters;

                    // Shows the name of the active filter above the list; when fid is null (entity
                    // mode) the label keeps whatever it showed before.
                    if (fid != null) {
                        Iterator<ModelFilters> iter = filters.iterator();
                        while (iter.hasNext()) {
                            ModelFilters data = iter.next();
                            if (data.Id == fid) {
                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(data.Name);
                                break;
                            }
                        }
                    }

                    // Updates the total bar only for the first page. Example: a first load with
                    // more data reports page 2, and 2 - 1 == 1 passes; a first load without more
                    // data reports page 1 and passes; a third page reporting page 3 with more data
                    // fails, so the totals stay as they were.
                    if (mHaveMoreDataToLoad ? page - 1 == 1 : page == 1) {

                        // Formats with exactly two fraction digits in the device locale, so 1234.5
                        // becomes 1,234.50 in an English locale; the domain currency is added by
                        // the accounting helper.
                        NumberFormat numFormatter = NumberFormat.getInstance(Locale.getDefault());
                        numFormatter.setMinimumFractionDigits(2);
                        numFormatter.setMaximumFractionDigits(2);
                        String domainCurrency = config.DomainCurrency();
                        String currencyFormattedTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numFormatter, _modelPurchases.DiscountedTotal, domainCurrency, false);
                        int totalords = _modelPurchases.PurchaseCount;
                        // Fills the total bar's format string with the formatted discounted total
                        // and the purchase count, both passed as strings.
                        tv_totalbar.setText(String.format(getString(R.string.purchase_totalbar), String.valueOf(currencyFormattedTotal), String.valueOf(totalords)));
                    }
                }

            }
        };

    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fPurchases onDetach fired");
        super.onDetach();

        // Cancels the running load so it does not keep working for a detached fragment; only the
        // latest task is tracked, so earlier ones are not cancelled here.
        if (asyncTaskPurchases != null) {
            Log.d("TEAMGRAM", "fPurchases onDetach - task cancel initiated.");
            asyncTaskPurchases.cancel(true);
        }
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fPurchases onPause fired");
        super.onPause();

    }


    /**
     * Context of the entity that hosts this list, read from the arguments in onCreateView and
     * copied unchanged into the create screen's arguments. A non-zero nt_entityId limits the list
     * to that entity and picks the header to show.
     */
    private Integer nt_entityId;
    private String nt_Name;
    private String nt_entityType;
    private String nt_Position;
    private int nt_CompanyId;
    private String nt_CompanyName;
    private String nt_Gender;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_bIsOwn;
    private Boolean nt_contact_notemployed;
    private Boolean nt_company_isFavorite;
    private Boolean nt_contact_isFavorite;
    private String nt_company_tradingName;

    /**
     * Opportunity context, used when the host entity type is Opportunity.
     */
    private int nt_opp_RelatedEntityId;
    private String nt_opp_RelatedEntityName;
    private String nt_opp_RelatedEntityController;
    private Boolean nt_opp_RelatedEntityOwn;
    private String nt_opp_owner_name = "";
    private String nt_opp_statusText = "";
    private String nt_opp_probability;
    private int nt_opp_statusId;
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
    private Boolean nt_opp_isFavorite = false;
    private String nt_opp_JsonAttn;

    /**
     * Product context, used when the host entity type is Product.
     */
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private Boolean nt_product_notavaliable = false;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private String nt_product_jsonProductDetail;

    private Boolean nt_company_notavaliable = false;

    /**
     * Custom application document context, used when the host entity type is CustomApplication.
     */
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_documentStatus;
    private Boolean nt_customappdoc_documentCanApprove = false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;
    private String nt_customappdoc_documentApprovedByName;
    private Date nt_customappdoc_documentApproveDate;
    private String jsonCustomApplication_document;

    /**
     * Order context, used when the host entity type is Order.
     */
    private String nt_order_stage = "";
    private int nt_order_RelatedEntityId = 0;
    private String nt_order_RelatedEntityName = "";
    private String nt_order_RelatedEntityController = "";
    private Boolean nt_order_RelatedEntityOwn = false;
    private int nt_order_StageId = 0;
    private int nt_order_Status = 0;
    private int nt_order_CustomStageId = 0;
    private String nt_order_color = "";
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_addedToAccount = false;
    private int nt_order_relatedEntityOpportunityId = 0;
    private String nt_order_relatedEntityOpportunityDisplayname = "";
    private String nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;
    private Date nt_order_FullfilledDate;


    /**
     * Approval state of the host order document, passed to the order tabs.
     */
    private int nt_order_documentStatus;
    private Boolean nt_order_documentCanApprove = false;
    private Boolean nt_order_documentApplicationApproval = false;
    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;
    private String nt_order_documentStatusColor;
    private String nt_order_documentApprovalDescription;
    private String nt_order_JsonAttn = "";


    /**
     * JSON forms of the host order and of the reader and writer id lists, passed to the tabs and
     * to the create screen.
     */
    private String jsonOrderGet;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config is built here from the default shared preferences; RunTask depends on it, and the
        // menu callbacks rebuild it if they run while it is still null.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPrefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fPurchases onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View view = inflater.inflate(R.layout.purchases, container, false);

        // Header layouts for each kind of host entity; at most one is made visible below.
        final RelativeLayout includeContactheader = (RelativeLayout) view.findViewById(R.id.include_contact_header);
        final RelativeLayout includeCompanyHeader = (RelativeLayout) view.findViewById(R.id.include_company_header);
        final RelativeLayout includeProductHeader = (RelativeLayout) view.findViewById(R.id.include_product_header);
        final RelativeLayout includeContactOrder = (RelativeLayout) view.findViewById(R.id.include_order_header);
        final RelativeLayout includeCustomApp_document = (RelativeLayout) view.findViewById(R.id.include_customappdocument_header);
        final RelativeLayout includeContactOpp = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);

        tv_filtername = (TextView) view.findViewById(R.id.tv_filtername);
        tv_totalbar = (TextView) view.findViewById(R.id.tv_totalbar);

        // All headers start hidden, so the plain purchases list shows none of them.
        includeContactheader.setVisibility(View.GONE);
        includeCompanyHeader.setVisibility(View.GONE);
        includeProductHeader.setVisibility(View.GONE);
        includeContactOrder.setVisibility(View.GONE);
        includeCustomApp_document.setVisibility(View.GONE);
        includeContactOpp.setVisibility(View.GONE);


        // Defaults set before reading the arguments, so with no arguments or a foreign domain the
        // list runs unscoped: nt_entityId 0, empty strings and false flags.
        Bundle bundle = getArguments();
        nt_bIsOwn = false;
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_Gender = "";
        nt_ProfilePictureFileKey = "";
        nt_contact_notemployed = false;
        nt_company_isFavorite = false;
        nt_contact_isFavorite = false;


        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";

        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0D;
        nt_product_currencyname = "";

        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;

        if (bundle != null) {
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
            // Arguments built for another domain are ignored, so an entity id from that domain is
            // never used against the current one.
            if (selectedDomainOfId.equals(currentSelectedDomain)) {
                nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);

                nt_entityId = bundle.getInt("nt_entityId", 0);
                nt_Name = bundle.getString("nt_Name");
                nt_entityType = bundle.getString("nt_entityType");
                nt_Position = bundle.getString("nt_Position");
                nt_CompanyName = bundle.getString("nt_CompanyName");
                nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
                nt_Gender = bundle.getString("nt_Gender");
                nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");

                nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
                nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
                nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
                nt_company_tradingName = bundle.getString("nt_company_tradingName", "");

                nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
                nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName");
                nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController");
                nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);
                nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
                nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
                nt_opp_probability = bundle.getString("nt_opp_probability");
                nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
                nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
                nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
                // Dates arrive as serializable extras; a missing key gives null.
                nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
                nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
                nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
                nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
                nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
                // Stored into a Double field, so the default 0 appears when the key is absent.
                nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0D);
                nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
                nt_opp_reason = bundle.getString("nt_opp_reason", "");
                nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
                nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");
                nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
                nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");

                nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
                nt_product_id = bundle.getString("nt_product_id", "");
                nt_product_displayname = bundle.getString("nt_product_displayname", "");
                nt_product_unit = bundle.getString("nt_product_unit", "");
                nt_product_price = bundle.getDouble("nt_product_price", 0D);
                nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
                nt_product_vat = bundle.getString("nt_product_vat");
                nt_product_logoId = bundle.getString("nt_product_logoId");
                nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
                nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
                nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");

                nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);

                nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
                nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");
                nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
                nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
                nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove", false);
                nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval", false);
                nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName", "");
                nt_customappdoc_documentApproveDate = (Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
                jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document", "");

                nt_order_stage = bundle.getString("nt_order_stage");
                nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
                nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
                nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
                nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn", false);
                nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
                nt_order_Status = bundle.getInt("nt_order_Status", 0);
                nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
                nt_order_color = bundle.getString("nt_order_color", "");
                nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
                nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
                nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
                nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
                nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
                nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);

                nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");


                nt_order_documentStatus = bundle.getInt("nt_order_documentStatus",0);
                nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove",false);
                nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval",false);
                nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
                nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
                nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
                nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");
                nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");

                jsonOrderGet = bundle.getString("jsonOrderGet", "");

                nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
                nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

                // Absent key reads as false.
                showstats = bundle.getBoolean("showstats");

            } else {
                // Falls through with the defaults above, so the load runs for the whole domain.
                Log.d("TEAMGRAM", "fPurchases onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running tasks with default params.");
            }
        }


        // Only a positive entity id shows a header and tabs; each matching type shows its own
        // header, hides the rest, and builds its tabs with "purchases" as the selected tab.
        if (nt_entityId > 0) {

            if (nt_entityType.equals("Contact")) {
                includeContactheader.setVisibility(View.VISIBLE);
                includeCompanyHeader.setVisibility(View.GONE);
                includeProductHeader.setVisibility(View.GONE);
                includeContactOrder.setVisibility(View.GONE);
                includeCustomApp_document.setVisibility(View.GONE);
                includeContactOpp.setVisibility(View.GONE);

                // Contact tabs take their values as separate parameters, including the profile
                // picture key and showstats.
                TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite,nt_jsonReadersIdToString,nt_jsonWritersIdToString, "purchases");
            }
            if (nt_entityType.equals("Company")) {
                includeContactheader.setVisibility(View.GONE);
                includeCompanyHeader.setVisibility(View.VISIBLE);
                includeProductHeader.setVisibility(View.GONE);
                includeContactOrder.setVisibility(View.GONE);
                includeCustomApp_document.setVisibility(View.GONE);
                includeContactOpp.setVisibility(View.GONE);

                // Company tabs use the trading name and availability read from the arguments.
                TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "purchases");

            }
            if (nt_entityType.equals("Product")) {
                includeContactheader.setVisibility(View.GONE);
                includeCompanyHeader.setVisibility(View.GONE);
                includeProductHeader.setVisibility(View.VISIBLE);
                includeContactOrder.setVisibility(View.GONE);
                includeCustomApp_document.setVisibility(View.GONE);
                includeContactOpp.setVisibility(View.GONE);

                // Product tabs get the unit, price, VAT, stock and logo values from the arguments.
                TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "purchases");
            }

            // Order tabs take their many values through a model object rather than a long
            // parameter list.
            if (nt_entityType.equals("Order")) {
                includeContactheader.setVisibility(View.GONE);
                includeCompanyHeader.setVisibility(View.GONE);
                includeProductHeader.setVisibility(View.GONE);
                includeContactOrder.setVisibility(View.VISIBLE);
                includeContactOpp.setVisibility(View.GONE);
                includeCustomApp_document.setVisibility(View.GONE);

                ModelSetupTabsForOrder orderTab = new ModelSetupTabsForOrder();
                orderTab.activity = activity;
                orderTab.view = view;
                orderTab.fragmentManager = getFragmentManager();
                orderTab.config = config;
                orderTab.orderStatus = nt_order_Status;
                orderTab.orderFullfilledDate = nt_order_FullfilledDate;
                orderTab.orderCustomStageId = nt_order_CustomStageId;
                orderTab.orderStageId = nt_order_StageId;
                orderTab.orderGetId = nt_entityId;
                orderTab.orderGetName = nt_Name;
                orderTab.nt_order_stage = nt_order_stage;
                orderTab.nt_order_color = nt_order_color;
                orderTab.nt_order_canEdit = nt_order_canEdit;
                orderTab.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
                orderTab.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
                orderTab.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
                orderTab.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
                orderTab.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
                orderTab.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
                orderTab.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
                orderTab.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
                orderTab.nt_order_addedToAccount = nt_order_addedToAccount;
                orderTab.nt_order_documentStatus = nt_order_documentStatus;
                orderTab.nt_order_documentCanApprove = nt_order_documentCanApprove;
                orderTab.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
                orderTab.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
                orderTab.nt_order_documentApproveDate = nt_order_documentApproveDate;
                orderTab.nt_order_documentStatusColor = nt_order_documentStatusColor;
                orderTab.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
                orderTab.orderJsonAttn = nt_order_JsonAttn;
                orderTab.jsonReadersIdToString = nt_jsonReadersIdToString;
                orderTab.jsonWritersIdToString = nt_jsonWritersIdToString;
                orderTab.jsonOrderGet = jsonOrderGet;
                orderTab.tabname = "purchases";

                TabHelpers.setupTabsForOrder(orderTab);

            }

            // Opportunity tabs are filled the same way, through a model object.
            if (nt_entityType.equals("Opportunity")) {
                includeContactheader.setVisibility(View.GONE);
                includeCompanyHeader.setVisibility(View.GONE);
                includeProductHeader.setVisibility(View.GONE);
                includeContactOrder.setVisibility(View.GONE);
                includeContactOpp.setVisibility(View.VISIBLE);
                includeCustomApp_document.setVisibility(View.GONE);

                ModelSetupTabsForOpportunity oppTab = new ModelSetupTabsForOpportunity();
                oppTab.activity = activity;
                oppTab.view = view;
                oppTab.fragmentManager = getFragmentManager();
                oppTab.config = config;
                oppTab.oppStatusId = nt_opp_statusId;
                oppTab.oppGetId = nt_entityId;
                oppTab.oppGetName = nt_Name;
                oppTab.opportunityJsonAttn = nt_opp_JsonAttn;
                oppTab.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
                oppTab.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
                oppTab.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
                oppTab.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
                oppTab.nt_opp_owner_name = nt_opp_owner_name;
                oppTab.nt_opp_statusText = nt_opp_statusText;
                oppTab.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
                oppTab.nt_opp_probability = String.valueOf(nt_opp_probability);
                oppTab.nt_opp_isFavorite = nt_opp_isFavorite;
                oppTab.nt_opportunity_canEdit = nt_opportunity_canEdit;
                oppTab.nt_opp_stageText = nt_opp_stageText;
                oppTab.closeDate = nt_opp_closeDate;
                oppTab.oppJsonClosedBy = nt_opp_JsonClosedBy;
                oppTab.oppStageId = nt_opp_StageId;
                oppTab.oppCustomStageId = nt_opp_CustomStageId;
                oppTab.nt_opportunity_color = nt_opportunity_color;
                // The realized amount is unboxed for the model, with 0 standing in for null.
                oppTab.nt_opp_realizedamount = nt_opp_realizedamount != null ? nt_opp_realizedamount : 0D;
                oppTab.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                oppTab.nt_opp_reason = nt_opp_reason;
                oppTab.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
                oppTab.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
                oppTab.jsonReadersIdToString = nt_jsonReadersIdToString;
                oppTab.jsonWritersIdToString = nt_jsonWritersIdToString;
                oppTab.tabname  = "purchases";

                TabHelpers.setupTabsForOpportunity(oppTab);
            }

            // Custom application document tabs get the app id and name plus the document's
            // approval state.
            if (nt_entityType.equals("CustomApplication")) {
                includeContactheader.setVisibility(View.GONE);
                includeCompanyHeader.setVisibility(View.GONE);
                includeProductHeader.setVisibility(View.GONE);
                includeContactOrder.setVisibility(View.GONE);
                includeContactOpp.setVisibility(View.GONE);
                includeCustomApp_document.setVisibility(View.VISIBLE);

                ModelSetupTabsForCustomAppDocument cadTab = new ModelSetupTabsForCustomAppDocument();
                cadTab.activity = activity;
                cadTab.view = view;
                cadTab.fragmentManager = getFragmentManager();
                cadTab.config = config;
                cadTab.picturekeyid = nt_ProfilePictureFileKey;
                cadTab.customAppId = nt_customappdoc_customAppId;
                cadTab.customAppName = nt_customappdoc_customAppName;
                cadTab.documentId = nt_entityId;
                cadTab.documentName = nt_Name;
                cadTab.documentStatusColor = nt_customappdoc_documentStatusColor;
                cadTab.documentStatus = nt_customappdoc_documentStatus;
                cadTab.documentCanApprove = nt_customappdoc_documentCanApprove;
                cadTab.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
                cadTab.documentApprovedByName = nt_customappdoc_documentApprovedByName;
                cadTab.documentApproveDate = nt_customappdoc_documentApproveDate;
                cadTab.jsonReadersIdToString = nt_jsonReadersIdToString;
                cadTab.jsonWritersIdToString = nt_jsonWritersIdToString;
                cadTab.jsonCustomApplication_document = jsonCustomApplication_document;
                cadTab.tabname = "purchases";

                TabHelpers.setupTabsForCustomAppDocument(cadTab);
            }
        }


        // Paging starts over for each new view; the first load uses page 1.
        page = 1;

        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);

        // Assumed true until the first load reports otherwise, so the first load-more request is
        // allowed.
        mHaveMoreDataToLoad = true;
        // Built on the application context; the adapter inflates rows through the activity's
        // inflater in getView.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelPurchases.Purchases>());

        fList.setAdapter(adapter);
        // Load-more requests at the end of the list go to loadMoreListener; refresh gestures go to
        // onRefresh.
        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);
        // Opens the detail screen for the tapped purchase.
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                Log.d("TEAMGRAM", "fPurchases onCreateView onItemClick - position:" + position + " - id:" + id);

                ListView lView = fList.getRefreshableView();
                // Looks the item up through the inner list view, which maps the click position to
                // an adapter item.
                ModelPurchases.Purchases itemData = (ModelPurchases.Purchases) lView.getItemAtPosition(position);

                // Positions without an item return early and open nothing.
                if (itemData == null) return;

                Log.d("TEAMGRAM", "fPurchases onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                // The detail screen gets the purchase id and the current domain, which it can
                // compare with its own domain, as this fragment does.
                fPurchaseDetail addFrag = new fPurchaseDetail();

                Bundle bundle = new Bundle();
                bundle.putInt("id", itemData.Id);
                bundle.putString("selectedDomainOfId", currentSelectedDomain);

                addFrag.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, addFrag,"purchaseDetail");
                ft.addToBackStack(null);
                // Commits even after state has been saved; the transaction is then not restored if
                // the activity is recreated.
                ft.commitAllowingStateLoss();
            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Size 0 and a fixed orange color; initBackground applies them to the button's drawable.
        fab.setSize(0);
        fab.setColor(Color.parseColor("#ff5900"));
        fab.initBackground();
        // Opens the order edit screen in purchase mode, carrying over this list's entity context
        // so the new purchase can start from the same entity.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TEAMGRAM", "fPurchases fab onClick fired.");

                // a new purchase is made on the order form
                fOrderEdit purchaseCreateFrag = new fOrderEdit();
                Bundle bundle = new Bundle();
                bundle.putString("salesType", "Purchase");
                bundle.putString("selectedDomainOfId", currentSelectedDomain);

                // Custom fields and templates are passed only once a load has produced a model
                // with custom fields; before that the edit screen gets neither key.
                if(modelPurchases != null && modelPurchases.CustomFields != null){
                    // Dates are serialized as year-month-day T hour:minute:second without a zone,
                    // the same pattern used wherever this fragment reads JSON.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                    bundle.putString("jsonPurchaseCustomFields", gson.toJson(modelPurchases.CustomFields));
                    bundle.putString("jsonPurchaseTemplates", gson.toJson(modelPurchases.Templates));

                }

                // Every context field read in onCreateView is written back under the same key, so
                // the edit screen can read the arguments the same way this fragment did.
                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                bundle.putInt("nt_entityId", nt_entityId);
                bundle.putString("nt_Name", nt_Name);
                bundle.putString("nt_entityType", nt_entityType);
                bundle.putString("nt_Position", nt_Position);
                bundle.putString("nt_CompanyName", nt_CompanyName);
                bundle.putInt("nt_CompanyId", nt_CompanyId);
                bundle.putString("nt_Gender", nt_Gender);
                bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                bundle.putString("nt_company_tradingName", nt_company_tradingName);

                bundle.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                bundle.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                bundle.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                bundle.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);
                bundle.putString("nt_opp_owner_name", nt_opp_owner_name);
                bundle.putString("nt_opp_statusText", nt_opp_statusText);
                bundle.putString("nt_opp_probability", nt_opp_probability);
                bundle.putInt("nt_opp_statusId", nt_opp_statusId);
                bundle.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                bundle.putString("nt_opp_stageText", nt_opp_stageText);
                bundle.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                bundle.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                bundle.putInt("nt_opp_StageId", nt_opp_StageId);
                bundle.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                bundle.putString("nt_opportunity_color", nt_opportunity_color);
                // Boxed Double may be null here; 0 is sent instead.
                bundle.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0D : nt_opp_realizedamount);
                bundle.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                bundle.putString("nt_opp_reason", nt_opp_reason);
                bundle.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
                bundle.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);
                bundle.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
                bundle.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);

                bundle.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
                bundle.putString("nt_product_id", nt_product_id);
                bundle.putString("nt_product_displayname", nt_product_displayname);
                bundle.putString("nt_product_unit", nt_product_unit);
                bundle.putDouble("nt_product_price", nt_product_price);
                bundle.putString("nt_product_currencyname", nt_product_currencyname);
                bundle.putString("nt_product_vat", nt_product_vat);
                bundle.putString("nt_product_logoId", nt_product_logoId);
                bundle.putBoolean("nt_product_noInventory", nt_product_noInventory);
                bundle.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
                bundle.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);

                bundle.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                bundle.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                bundle.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                bundle.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
                // The two approval flags are boxed Booleans and may be null; false is sent in that
                // case.
                bundle.putBoolean("nt_customappdoc_documentCanApprove", nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove);
                bundle.putBoolean("nt_customappdoc_documentApplicationApproval", nt_customappdoc_documentApplicationApproval != null ? nt_customappdoc_documentApplicationApproval : false);
                bundle.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                bundle.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                bundle.putString("jsonCustomApplication_document", jsonCustomApplication_document);

                bundle.putString("nt_order_stage", nt_order_stage);
                bundle.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
                bundle.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
                bundle.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
                bundle.putBoolean("nt_order_RelatedEntityOwn", nt_order_RelatedEntityOwn);
                bundle.putInt("nt_order_StageId", nt_order_StageId);
                bundle.putInt("nt_order_Status", nt_order_Status);
                bundle.putInt("nt_order_CustomStageId", nt_order_CustomStageId);
                bundle.putString("nt_order_color", nt_order_color);
                bundle.putBoolean("nt_order_canEdit", nt_order_canEdit);
                bundle.putBoolean("nt_order_addedToAccount", nt_order_addedToAccount);
                bundle.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
                bundle.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
                bundle.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
                bundle.putBoolean("nt_order_relatedEntityOpportunityOwn", nt_order_relatedEntityOpportunityOwn);
                bundle.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);


                bundle.putInt("nt_order_documentStatus", nt_order_documentStatus);
                bundle.putBoolean("nt_order_documentCanApprove", nt_order_documentCanApprove);
                bundle.putBoolean("nt_order_documentApplicationApproval", nt_order_documentApplicationApproval);
                bundle.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
                bundle.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
                bundle.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
                bundle.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
                bundle.putString("nt_order_JsonAttn", nt_order_JsonAttn);

                bundle.putString("jsonOrderGet", jsonOrderGet);

                bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                bundle.putBoolean("showstats",showstats);

                purchaseCreateFrag.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Tagged so the edit screen can be found by tag, and added to the back stack so
                // Back returns to this list.
                ft.replace(R.id.content_frame, purchaseCreateFrag, "purchaseAdd");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        });


        return (view);
    }


    /**
     * Row adapter with a single row layout; each row shows status color, number, related entity,
     * stage with order date, total, and accounting and mail icons.
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelPurchases.Purchases> {

        private ArrayAdapterExtension(Context context, List<ModelPurchases.Purchases> objects) {
            super(context, 0, objects);
        }

        /**
         * Fills a purchases_row view for the item at pos; a recycled view must have every field
         * reset, because it still holds the previous item's values.
         */
        public View getView(int pos, View outerView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates only when no recycled view is offered; otherwise the old row is refilled
            // below.
            if (outerView == null) {
                outerView = inflater.inflate(R.layout.purchases_row, parent, false);
            }

            final ModelPurchases.Purchases item = getItem(pos);

            // A null item leaves the row as inflated or recycled, unchanged.
            if (item == null) return outerView;

            final View widgetcolor = outerView.findViewById(R.id.widget_color_purchase);
            TextView tvpurchaseno = (TextView) outerView.findViewById(R.id.tv_purchaseno);
            TextView tvrelated = (TextView) outerView.findViewById(R.id.tv_related);
            TextView tvamount = (TextView) outerView.findViewById(R.id.tv_discountedTotal);
            TextView tv_stage_purchase = (TextView) outerView.findViewById(R.id.tv_stage_purchase);
            TextView tvlastupdate = (TextView) outerView.findViewById(R.id.tv_lastupdate);

            // The item's color string is parsed into the status strip's background.
            widgetcolor.setBackgroundColor(Color.parseColor(item.Color));
            tvpurchaseno.setText(item.Displayname);

            // Shows the relative modified date when present and hides the line otherwise, so a
            // recycled row never keeps an older date.
            if(item.ModifiedDate != null){
                String relModifiedDate = RelDate.DateViewer(activity, new DateTime(item.ModifiedDate), true, false, true, false);
                tvlastupdate.setVisibility(View.VISIBLE);
                tvlastupdate.setText(String.format("%s: %s", activity.getString(R.string.updatedate), relModifiedDate));
            }else{
                tvlastupdate.setVisibility(View.GONE);
            }

            // Stage text comes from the purchase helper; the order date is appended to it below.
            tv_stage_purchase.setText(CommonFunctionsPurchase.getPurchaseStatusStageText(activity, item));

            if (item.RelatedEntity != null) {
                tvrelated.setText(item.RelatedEntity.Displayname);
            } else {
                tvrelated.setText(null);
            }

            // Appends the order date after a middle dot, giving text of the form "stage · date" in
            // the same view.
            if(item.OrderDate != null) {
                String relPurchaseOrderCreateDate = RelDate.DateViewer(activity, new DateTime(item.OrderDate), false, true, true, false);
                tv_stage_purchase.setText(tv_stage_purchase.getText() + " \u00b7 " + relPurchaseOrderCreateDate);
            }

            // Shows the total in the purchase's own currency only when a total exists and the user
            // has the price right; otherwise the text is cleared.
            if ((item.DiscountedTotal != null) && (hasSectionPriceRight)) {
                NumberFormat numFormatter = NumberFormat.getInstance(Locale.getDefault());
                numFormatter.setMinimumFractionDigits(2);
                numFormatter.setMaximumFractionDigits(2);
                String currencyFormattedTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numFormatter, item.DiscountedTotal, item.CurrencyName,false);
                tvamount.setText(currencyFormattedTotal);
            } else {
                tvamount.setText(null);
            }

            // Both icon views are cleared first, so a recycled row shows an icon only if the
            // current item sets it.
            TextView tvmailicon = (TextView) outerView.findViewById(R.id.tv_mailsenticon);
            tvmailicon.setText(null);

            TextView tvaddedaccountingicon = (TextView) outerView.findViewById(R.id.tv_addedtoaccountingicon);
            tvaddedaccountingicon.setText(null);

            // The one-character "*" text is covered by an ImageSpan holding the icon bitmap, so
            // only the image shows in the text view.
            if (item.AddedToAccounting == true) {
                SpannableStringBuilder addedtoaccountingicon = new SpannableStringBuilder("*");
                Bitmap addedtoaccountingiconStar = BitmapFactory.decodeResource(getResources(), R.drawable.contactinfo_black_cari);
                addedtoaccountingicon.setSpan(new ImageSpan(activity, addedtoaccountingiconStar), addedtoaccountingicon.length() - 1, addedtoaccountingicon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvaddedaccountingicon.setText(addedtoaccountingicon, TextView.BufferType.SPANNABLE);
            }

            // Same technique as the accounting icon, using the e-mail drawable.
            if (item.MailSent == true) {
                SpannableStringBuilder mailsenticon = new SpannableStringBuilder("*");
                Bitmap mailsenticonStar = BitmapFactory.decodeResource(getResources(), R.drawable.contactinfo_black_email);
                mailsenticon.setSpan(new ImageSpan(activity, mailsenticonStar), mailsenticon.length() - 1, mailsenticon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvmailicon.setText(mailsenticon, TextView.BufferType.SPANNABLE);
            }

            return (outerView);

        }

        /**
         * Every row uses the one layout, so any recycled view can be reused for any position.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {

            return 0;
        }
    }

    /**
     * Handles the menu. Pipe and chart open other screens; an id not matched by a case is taken as
     * a filter id, saved as the selected filter, and the list reloads from page 1.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fPurchases onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        // The menu can be used before onCreateView has built config, so it is built here from the
        // same preferences if needed.
        if(config == null){
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(sharedPrefs);
        }

        // The saved selection is read on every call, because the default branch updates and saves
        // it.
        String selectedFiltersJson = config.PurchaseSelectedFilters();

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelPurchaseFilters selectedfilters = gson.fromJson(selectedFiltersJson,ModelPurchaseFilters.class);
        // When no saved filter exists, the defaults are initialised and read back, so the default
        // branch can save the chosen id on top of them.
        if(selectedfilters == null){
            CommonFunctionsPurchase.initializeDefaultPurchaseFilters(activity, config);
            selectedfilters = gson.fromJson(config.PurchaseSelectedFilters(), ModelPurchaseFilters.class);
        }

        // Cases not returning early end in the superclass call at the bottom.
        switch (item.getItemId()) {
            // Nothing to do here: the filter entries sit in this item's submenu and arrive through
            // the default branch.
            case R.id.itemFilter:
                break;
            // Opens the pipeline view for the domain from config.
            case R.id.itemPipe:
                fPurchasePipe purchasePipeFrag = new fPurchasePipe();
                Bundle bundle = new Bundle();
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                purchasePipeFrag.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, purchasePipeFrag, "purchasePipe");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            // Opens the chart screen for the current domain.
            case R.id.itemChartData:
                fPurchaseChartData purchaseChartData = new fPurchaseChartData();
                Bundle bundle_pdata = new Bundle();
                bundle_pdata.putString("selectedDomainOfId", currentSelectedDomain);
                purchaseChartData.setArguments(bundle_pdata);
                FragmentTransaction ft_chart_data = getFragmentManager().beginTransaction();
                ft_chart_data.replace(R.id.content_frame, purchaseChartData, "chartData");
                ft_chart_data.addToBackStack(null);
                ft_chart_data.commitAllowingStateLoss();
                break;
            // Only logged; search is not handled here.
            case R.id.search:

                Log.d("TEAMGRAM", "fPurchases onOptionsItemSelected fired. R.id.search");

                break;
            // Any id not listed above is treated as a filter id, matching the ids given to the
            // submenu entries in onPrepareOptionsMenu.
            default:
                // Stays null only if even the defaults could not be parsed; then nothing is saved,
                // though the reload below still runs.
                if(selectedfilters != null){
                    selectedfilters.selectedFilterId = item.getItemId();
                    String json = gson.toJson(selectedfilters);

                    config.SavePurchaseSelectedFilters(json);
                }

                // Shows the chosen filter's name right away, before the reload completes; with no
                // loaded filter list the label stays as it was.
                if(filters != null ) {
                    Iterator<ModelFilters> iter = filters.iterator();
                    while (iter.hasNext()) {
                        ModelFilters data = iter.next();
                        if (data.Id == item.getItemId()) {
                            tv_filtername.setVisibility(View.VISIBLE);
                            tv_filtername.setText(data.Name);
                            break;
                        }
                    }
                }



                // Shows the refreshing state, which also blocks onLoadMore during this load.
                fList.setRefreshing(true);
                // Full reload from page 1; RunTask reads the newly saved filter id into fid.
                RunTask(true);
                // Marks the selection handled, so the superclass does not see it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fPurchases onPrepareOptionsMenu fired");

        if(config == null){
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(sharedPrefs);
        }

        // The chart item is only ever made visible here; without the price right its visibility is
        // left as the menu defines it.
        if(hasSectionPriceRight) {
            MenuItem menuChartData = menu.findItem(R.id.itemChartData);
            if(menuChartData != null) {
                menuChartData.setVisible(true);
            }
        }

        // Filters apply only to the unscoped list: with an entity id other than 0 the filter
        // item's visibility is left untouched.
        MenuItem menuItemFilter = menu.findItem(R.id.itemFilter);
        if(menuItemFilter != null) {
            if(nt_entityId != null && nt_entityId == 0) {
                menuItemFilter.setVisible(true);
                SubMenu submenuFilter = menuItemFilter.getSubMenu();

                // The submenu is built from the filter list stored in config; a null or empty list
                // hides the filter item.
                String filtersJson = config.PurchaseFilterList();
                if (filtersJson != null && !filtersJson.isEmpty()) {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                    // Each filter becomes a submenu item whose item id is the filter id, which
                    // onOptionsItemSelected later treats as the selected filter.
                    ModelFilters[] filterArray = gson.fromJson(filtersJson, ModelFilters[].class);
                    if (filterArray != null) {
                        for (int i = 0; i < filterArray.length; i++) {
                            // A filter already in the submenu from an earlier prepare is not
                            // added again.
                            if (submenuFilter.findItem(filterArray[i].Id) == null)
                                submenuFilter.add(0, filterArray[i].Id, 0, filterArray[i].Name);
                        }
                    }
                }else{
                    menuItemFilter.setVisible(false);
                }
            }
        }

        // The list item is hidden, since this fragment already is the list view, while the
        // pipeline item is shown.
        MenuItem menuItemList = menu.findItem(R.id.itemList);
        if(menuItemList != null) {
            menuItemList.setVisible(false);
        }

        MenuItem menuItemPipe = menu.findItem(R.id.itemPipe);
        if(menuItemPipe != null) {
            menuItemPipe.setVisible(true);
        }


    }


    /**
     * Refresh gesture: reloads from page 1 and asks the task to clear the adapter.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        Log.d("TEAMGRAM", "fPurchases onRefresh fired");
        RunTask(true);
    }

    /**
     * Whether another page exists; set by the listener and checked by onLoadMore.
     */
    public boolean mHaveMoreDataToLoad;
    /**
     * Assigned in onAttach; RunTask passes it to each new task.
     */
    public TaskPurchasesGet.AsyncListenerPurchases asyncListenerPurchases;
    /**
     * Called when the list nears its end. It loads the next page only when no refresh is running
     * and more data exists, and returns the flag to the list.
     */
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener =
            new PullToRefreshListView.OnLoadMoreListener() {
                public boolean onLoadMore() {
                    // Skips while a refresh is running, so a refresh and a page load never run
                    // together.
                    if (fList.isRefreshing() == false) {
                        if (mHaveMoreDataToLoad) {
                            Log.d("TEAMGRAM", "fPurchases - onLoadMore - Calling RunTask");
                            RunTask(false);
                        } else {
                            Log.d("TEAMGRAM", "fPurchases - onLoadMore - nomoredatatoload");
                        }
                    } else {
                        Log.d("TEAMGRAM", "fPurchases - onLoadMore - Already in refreshing mode.");
                    }
                    // Returns the more-data flag even when nothing started, so while refreshing
                    // the list is told more data may still come.
                    return mHaveMoreDataToLoad;
                }
            };

    /**
     * Starts a TaskPurchasesGet for the current page. True restarts at page 1 and clears the
     * adapter; false loads the page the last result reported and appends it. Needs config,
     * adapter, fList and the listener to be set first.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fPurchases - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        // Sends an analytics event per load, with this class's simple name as category and the
        // current domain as action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        if (clearAdapterToCompleteRefresh == true) {
            page = 1;
        }

        Integer purchase_getId = 0;

        // The saved filter id is read on every load; when none is saved, fid keeps its previous
        // value, 0 at first.
        String selectedFiltersJson = config.PurchaseSelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelPurchaseFilters selectedfilters = gson.fromJson(selectedFiltersJson,ModelPurchaseFilters.class);
        if (selectedfilters != null && selectedfilters.selectedFilterId != null) {
            fid = selectedfilters.selectedFilterId;
        }

        // With a host entity the list is limited to that entity and no filter is sent, which also
        // makes the listener skip the filter-name lookup.
        if( nt_entityId > 0){
            purchase_getId = nt_entityId;
            fid = null;
        }

        // The task gets the list and adapter to update directly, plus page size from config, the
        // filter id, the entity id and the own flag; it reports back through the listener.
        asyncTaskPurchases = new TaskPurchasesGet(asyncListenerPurchases, getActivity(), page, config.PageSize(), fList, adapter, clearAdapterToCompleteRefresh, fid,purchase_getId, nt_bIsOwn);
        asyncTaskPurchases.execute();

        Log.d("TEAMGRAM", "fPurchases - RunTask - exiting");
    }


}
