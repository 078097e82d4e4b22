package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.syvivik.R;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.TabHelpers;
import java.util.Date;
import models.ModelCameraFile;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSetupTabsForPurchase;

/**
 * Notes feed screen. It can show a general feed or one scoped to a department or a single entity,
 * as described by the arguments a notification click or a caller passes in.
 */
public class fNewsFeed extends BaseFragment
{
    //Listview variables
    private Activity activity;
    /**
     * Paging gate checked in onLoadMore: while false, scrolling to the end loads no further pages.
     */
    public boolean mHaveMoreDataToLoad;
    private TextView tv_filtername;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private FloatingActionButton fab;
    private boolean showstats;
    private TextView empty_view;
    //for notification
    private Integer notificationNoteId;
    private Integer notificationDomainId;
    private String selectedDomainOfId;
    //for top entity
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_Gender;
    private Boolean nt_bIsOwn;
    private String nt_ProfilePictureFileKey;
    //for contact
    private Boolean nt_contact_notemployed;
    private Boolean nt_company_isFavorite;
    private Boolean nt_contact_isFavorite;
    private String nt_company_tradingName;
    private int nt_departmentId;
    private String nt_departmentName;
    //for opportunity
    private String nt_opp_JsonAttn;
    private int nt_opp_RelatedEntityId;
    private String nt_opp_RelatedEntityName;
    private String nt_opp_RelatedEntityController;
    private Boolean nt_opp_RelatedEntityOwn;
    private String nt_opp_owner_name;
    private String nt_opp_probability;
    private int nt_opp_statusId;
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
    private ModelCameraFile modelCameraFile;
    //FOR PRODUCT
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private String nt_product_jsonProductDetail;
    //for task
    private int nt_task_activitytype;
    private String nt_task_jsonRelatedEntities;
    //for order
    private String nt_order_stage;
    private int nt_order_RelatedEntityId;
    private String nt_order_RelatedEntityName;
    private String nt_order_RelatedEntityController;
    private Boolean nt_order_RelatedEntityOwn;
    private int nt_order_StageId;
    private int nt_order_Status;
    private int nt_order_CustomStageId;
    private String nt_order_color;
    private Boolean nt_order_canEdit;
    private Boolean nt_order_addedToAccount;
    private int nt_order_relatedEntityOpportunityId;
    private String nt_order_relatedEntityOpportunityDisplayname;
    private String nt_order_relatedEntityOpportunityClassName;
    private Boolean nt_order_relatedEntityOpportunityOwn;

    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;
    private int nt_order_documentStatus;
    private String nt_order_documentStatusColor;
    private Date nt_order_FullfilledDate;
    private String nt_order_documentApprovalDescription;
    private Boolean nt_order_documentApplicationApproval;
    private Boolean nt_order_documentCanApprove;
    private String jsonOrderGet;
    private String nt_order_JsonAttn;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    //for proposal
    private String nt_proposal_stage;
    private int nt_proposal_RelatedEntityId;
    private String nt_proposal_RelatedEntityName;
    private String nt_proposal_RelatedEntityController;
    private int nt_proposal_StageId;
    private String nt_proposal_stageDescription;
    private String nt_proposal_JsonAttn;
    private String nt_proposal_JsonSubmittedBy;
    private Date nt_proposal_stageChangeDate;
    private int nt_proposal_relatedEntityOpportunityId;
    private String nt_proposal_relatedEntityOpportunityDisplayname;
    private String nt_proposal_relatedEntityOpportunityClassName;
    private int nt_proposal_documentStatus;
    private String nt_proposal_documentApprovedByName;
    private Date nt_proposal_documentApproveDate;
    private String nt_proposal_documentStatusColor;
    private String nt_proposal_documentApprovalDescription;
    //for customApplicationDocument
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_documentStatus;
    private String nt_customappdoc_documentApprovedByName;
    private Date nt_customappdoc_documentApproveDate;
    private String jsonCustomApplication_document;
    //for lead
    private String nt_lead_companyname;
    private String nt_lead_position;
    private String nt_lead_statuscolor;
    private int nt_lead_statusid;
    private Date nt_lead_qualifieddate;
    private String nt_lead_qualifiedbydisplayname;
    private String nt_lead_statusReason;
    private int nt_lead_rating;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Config is rebuilt from the default shared preferences each time the view is created, so
        // the current domain reflects any change saved since the last creation.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fNewsFeed onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:"+ currentSelectedDomain);
        //bundle from notification note click
        Bundle bundle = getArguments();

        // Every context field is reset before the arguments are read. A missing bundle, or one for
        // another domain, therefore always yields the general feed: entity id 0, empty strings and
        // false flags.
        notificationNoteId = 0;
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
        nt_departmentId = 0;
        nt_departmentName = "";
        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";
        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_Status = 0;
        nt_order_CustomStageId = 0;
        nt_order_color = "";
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;

        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.00;
        nt_product_currencyname = "";

        // A null bundle means the screen was opened normally rather than from a notification, so
        // the defaults above stand.
        if (bundle != null)
        {
            Log.d("TEAMGRAM", "fNewsFeed onCreateView - bundle:" + bundle);
            // getInt falls back to 0 when a key is absent, so a bundle without ids leaves the
            // entity-specific header unshown further down.
            notificationNoteId = bundle.getInt("noteId", 0);
            notificationDomainId = bundle.getInt("domainId", 0);
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId","");

            // Entity fields are copied only when the notification belongs to the domain now
            // selected. Ids from another domain would point at the wrong records, so in that case
            // the defaults are kept.
            if(selectedDomainOfId.equals(currentSelectedDomain))
            {
                //set bundle params to variables
                nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
                nt_entityId = bundle.getInt("nt_entityId", 0);
                // getString without a default returns null for an absent key and overwrites the
                // empty-string default set above. Later string comparisons are made on
                // nt_entityType, so a bundle passed here is expected to carry it.
                nt_Name = bundle.getString("nt_Name");
                nt_entityType = bundle.getString("nt_entityType");
                nt_Position = bundle.getString("nt_Position");
                nt_CompanyName = bundle.getString("nt_CompanyName");
                nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
                nt_Gender = bundle.getString("nt_Gender");
                nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
                //for contact
                nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
                nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
                nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
                nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
                nt_departmentId = bundle.getInt("nt_departmentId",0);
                nt_departmentName = bundle.getString("nt_departmentName");
                //for opportunity
                nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn","");
                nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
                nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName", "");
                nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController", "");
                nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn",false);
                nt_opp_owner_name = bundle.getString("nt_opp_owner_name","");
                nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
                nt_opp_probability = bundle.getString("nt_opp_probability");
                nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
                nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
                nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
                nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
                // getSerializable yields null when the key is absent. Dates therefore stay null,
                // not a default date, and are passed on as null.
                nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
                nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
                nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
                nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
                nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
                nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.00);
                nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
                nt_opp_reason = bundle.getString("nt_opp_reason", "");
                nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
                nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");

                //for product
                nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable",false);
                nt_product_id = bundle.getString("nt_product_id", "");
                nt_product_displayname = bundle.getString("nt_product_displayname", "");
                nt_product_unit = bundle.getString("nt_product_unit", "");
                nt_product_price = bundle.getDouble("nt_product_price", 0.00);
                nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
                nt_product_vat = bundle.getString("nt_product_vat");
                nt_product_logoId = bundle.getString("nt_product_logoId");
                nt_product_noInventory = bundle.getBoolean("nt_product_noInventory",false);
                nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite",false);
                nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");
                //for task
                nt_task_priority = bundle.getInt("nt_task_priority");
                nt_task_activitytype = bundle.getInt("nt_task_activitytype");
                nt_task_jsonRelatedEntities = bundle.getString("nt_task_jsonRelatedEntities");
                //for order
                nt_order_stage = bundle.getString("nt_order_stage");
                nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
                nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
                nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
                nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn",false);
                nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
                nt_order_Status = bundle.getInt("nt_order_Status", 0);
                nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
                nt_order_color = bundle.getString("nt_order_color", "");
                nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
                nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
                nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
                nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
                nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
                nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn",false);
                nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");
                nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
                nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove",false);
                nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval",false);
                nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
                nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
                nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
                nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");
                nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");
                jsonOrderGet = bundle.getString("jsonOrderGet","");
                nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString");
                nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString");
                //for proposal
                nt_proposal_stage = bundle.getString("nt_proposal_stage");
                nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
                nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
                nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
                nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn",false);
                nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
                nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
                nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
                nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
                nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
                nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
                nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
                nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
                nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn",false);
                nt_proposal_color = bundle.getString("nt_proposal_color", "");
                nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);
                nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
                nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove",false);
                nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval",false);
                nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
                nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
                nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
                nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");
                //for company
                nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable",false);
                //for customAppDoc
                nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
                nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");
                nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
                nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
                nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove",false);
                nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval",false);
                nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName","");
                nt_customappdoc_documentApproveDate = (Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
                jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document","");

                //for lead
                nt_lead_companyname = bundle.getString("nt_lead_companyname");
                nt_lead_position = bundle.getString("nt_lead_position");
                nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite",false);
                nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
                nt_lead_editable = bundle.getBoolean("nt_lead_editable",false);
                nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
                nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
                nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
                nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
                nt_lead_rating = bundle.getInt("nt_lead_rating",0);
                nt_lead_converted = bundle.getBoolean("nt_lead_converted",false);

                // Absent key gives false.
                showstats = bundle.getBoolean("showstats");
                Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: noteID:" + notificationNoteId + " - nt_entityType:" + nt_entityType + " - nt_ProfilePictureFileKey:" + nt_ProfilePictureFileKey);
            }
            else
            {
                Log.d("TEAMGRAM", "fNewsFeed onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running newsfeed with default params.");
            }

            Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: noteID:" + notificationNoteId + " - notificationDomainId:" + notificationDomainId + " - entityId:" + nt_entityId);
            // The domain named by the notification is saved only when its name resolves to
            // non-empty text. currentSelectedDomain, already read above for this pass, keeps its
            // old value until the next read of the config.
            String notificationDomainName = CommonFunctions.getDomainNameFromId(activity, notificationDomainId);
            Log.d("TEAMGRAM", "fNewsFeed onCreateView bundle: notificationDomainName:" + notificationDomainName);
            if(!notificationDomainName.isEmpty())
            {
                config.SaveSelectedDomain(notificationDomainName);
            }
        }

        // The layout is inflated only after the arguments have been read, because the header setup
        // below depends on those fields.
        final View view = inflater.inflate(R.layout.newsfeed, container, false);
        tv_filtername = (TextView) view.findViewById(R.id.tv_filtername); // Text view

        empty_view = (TextView) view.findViewById(R.id.empty_view); // Text view

        mSwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        // The refresh spinner cycles through these four colours.
        mSwipeRefreshWidget.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.d("TEAMGRAM", "fNewsFeed onCreateView mSwipeRefreshWidget.setOnRefreshListener");
                // true asks RunTask for a refresh from the start. The scroll listener below passes
                // false to append the next page instead.
                RunTask(true);
            }
        });

        // Set layout
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // Item heights vary with note content, so the list is not told its size is fixed.
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Handle Orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // Linear layout for portrait
            mLinearLayoutManager = new LinearLayoutManager(activity);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Grid layout for landscape
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        //endless scrolling
        mEndlessScrollListener = new RecyclerEndlessOnScrollListener(mLinearLayoutManager)
        {
            @Override
            public void onLoadMore(int current_page)
            {
                Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - current_page:" + current_page);
                // Paging waits until an adapter exists, so no page request is made before the
                // first load has filled the list.
                ArrayAdapterExtension mAdapter = (ArrayAdapterExtension) mRecyclerView.getAdapter();
                if (mAdapter != null)
                {
                    Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - adapter is NOT null. call RunTASK");
                    if (mHaveMoreDataToLoad)
                        RunTask(false);
                }
                else
                {
                    Log.d("TEAMGRAM", "fNewsFeed - RecyclerEndlessOnScrollListener onLoadMore - adapter is null");
                }
            }
        };

        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        // Keeps up to 20 off-screen item views ready for reuse, which reduces re-binding while
        // scrolling back and forth.
        mRecyclerView.setItemViewCacheSize(20);

        //Add new note fab
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Size 0 together with the explicit colour must be set before initBackground, which builds
        // the button background from them.
        fab.setSize(0);
        fab.setColor(Color.parseColor("#3854b8"));
        fab.initBackground();
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d("TEAMGRAM", "fNewsFeed fab onClick fired.");

                // The note composer gets the same context this feed was opened with. Every key
                // must match the name the reading side uses, or that value falls back to its
                // default there.
                Fragment fragment = new fNotePost();
                Bundle args = new Bundle();

                args.putBoolean("nt_bIsOwn", nt_bIsOwn);
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Position", nt_Position);
                args.putString("nt_CompanyName", nt_CompanyName);
                args.putInt("nt_CompanyId", nt_CompanyId);
                args.putString("nt_Gender", nt_Gender);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                //for contact
                args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                args.putString("nt_company_tradingName", nt_company_tradingName);
                args.putInt("nt_departmentId", nt_departmentId);
                args.putString("nt_departmentName", nt_departmentName);
                //for opportunity
                args.putString("nt_opp_JsonAttn",nt_opp_JsonAttn);
                args.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                args.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                args.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                args.putBoolean("nt_opp_RelatedEntityOwn",nt_opp_RelatedEntityOwn);
                args.putString("nt_opp_owner_name",nt_opp_owner_name);
                args.putString("nt_opp_statusText", nt_opp_statusText);
                args.putString("nt_opp_probability", nt_opp_probability);
                args.putInt("nt_opp_statusId", nt_opp_statusId);
                args.putBoolean("nt_opp_isFavorite",nt_opp_isFavorite);
                args.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                args.putString("nt_opp_stageText", nt_opp_stageText);
                args.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                args.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                args.putInt("nt_opp_StageId",nt_opp_StageId);
                args.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                args.putString("nt_opportunity_color", nt_opportunity_color);
                // Boxed Double fields are unboxed by putDouble. A null would throw, so it is
                // replaced with 0.00.
                args.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0.00 : nt_opp_realizedamount);
                args.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                args.putString("nt_opp_reason", nt_opp_reason);
                args.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
                args.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);

                //for product
                args.putBoolean("nt_product_notavaliable",nt_product_notavaliable);
                args.putString("nt_product_id", nt_product_id);
                args.putString("nt_product_displayname", nt_product_displayname);
                args.putString("nt_product_unit",nt_product_unit);
                // nt_product_price is given 0.00 at reset and read with a default, so it is
                // non-null here.
                args.putDouble("nt_product_price", nt_product_price);
                args.putString("nt_product_currencyname", nt_product_currencyname);
                args.putString("nt_product_vat", nt_product_vat);
                args.putString("nt_product_logoId", nt_product_logoId);
                args.putBoolean("nt_product_noInventory",nt_product_noInventory);
                args.putBoolean("nt_product_isFavorite",nt_product_isFavorite);
                args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                //for task
                args.putInt("nt_task_priority",nt_task_priority);
                args.putInt("nt_task_activitytype",nt_task_activitytype);
                args.putString("nt_task_jsonRelatedEntities", nt_task_jsonRelatedEntities);

                //for order
                args.putString("nt_order_stage", nt_order_stage);
                args.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
                args.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
                args.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
                args.putBoolean("nt_order_RelatedEntityOwn",nt_order_RelatedEntityOwn);
                args.putInt("nt_order_StageId", nt_order_StageId);
                args.putInt("nt_order_Status",nt_order_Status);
                args.putInt("nt_order_CustomStageId",nt_order_CustomStageId);
                args.putString("nt_order_color",nt_order_color);
                args.putBoolean("nt_order_canEdit",nt_order_canEdit);
                args.putBoolean("nt_order_addedToAccount",nt_order_addedToAccount);
                args.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
                args.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
                args.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
                args.putBoolean("nt_order_relatedEntityOpportunityOwn",nt_order_relatedEntityOpportunityOwn);
                args.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);
                args.putInt("nt_order_documentStatus", nt_order_documentStatus);
                args.putBoolean("nt_order_documentCanApprove",nt_order_documentCanApprove);
                args.putBoolean("nt_order_documentApplicationApproval",nt_order_documentApplicationApproval);
                args.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
                args.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
                args.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
                args.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
                args.putString("nt_order_JsonAttn", nt_order_JsonAttn);
                args.putString("jsonOrderGet", jsonOrderGet);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                //for proposal
                args.putString("nt_proposal_stage", nt_proposal_stage);
                args.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
                args.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
                args.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
                args.putBoolean("nt_proposal_RelatedEntityOwn",nt_proposal_RelatedEntityOwn);
                args.putInt("nt_proposal_StageId",nt_proposal_StageId);
                args.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
                args.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
                args.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
                args.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
                args.putString("nt_proposal_color", nt_proposal_color);
                args.putBoolean("nt_proposal_canEdit",nt_proposal_canEdit);
                args.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
                args.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
                args.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
                args.putBoolean("nt_proposal_relatedEntityOpportunityOwn",nt_proposal_relatedEntityOpportunityOwn);
                args.putInt("nt_proposal_documentStatus",nt_proposal_documentStatus);
                args.putBoolean("nt_proposal_documentCanApprove",nt_proposal_documentCanApprove);
                args.putBoolean("nt_proposal_documentApplicationApproval",nt_proposal_documentApplicationApproval);
                args.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
                args.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);
                args.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
                args.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);
                //for company
                args.putBoolean("nt_company_notavaliable",nt_company_notavaliable);

                //for customAppDoc
                args.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                args.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                args.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                args.putInt("nt_customappdoc_documentStatus",nt_customappdoc_documentStatus);
                // Boxed Boolean flags are unboxed by putBoolean, so a null is passed as false
                // rather than throwing.
                args.putBoolean("nt_customappdoc_documentCanApprove",nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove);
                args.putBoolean("nt_customappdoc_documentApplicationApproval",nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval);
                args.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                args.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                args.putString("jsonCustomApplication_document", jsonCustomApplication_document);

                //for lead
                args.putString("nt_lead_companyname", nt_lead_companyname);
                args.putString("nt_lead_position", nt_lead_position);
                args.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite == null ? false : nt_lead_isfavorite);
                args.putString("nt_lead_statuscolor", nt_lead_statuscolor);
                args.putBoolean("nt_lead_editable", nt_lead_editable == null ? false : nt_lead_editable);
                args.putInt("nt_lead_statusid",nt_lead_statusid);
                args.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
                args.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
                args.putString("nt_lead_statusReason", nt_lead_statusReason);
                args.putInt("nt_lead_rating",nt_lead_rating);
                args.putBoolean("nt_lead_converted",nt_lead_converted == null ? false : nt_lead_converted);

                args.putBoolean("showstats", showstats);
                Log.d("TEAMGRAM", "fNewsFeed onCreateView fab.setOnClickListener - nt_entityType:" + nt_entityType + " - nt_ProfilePictureFileKey:" + nt_ProfilePictureFileKey);

                fragment.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tagged "notePost" and added to the back stack, so Back returns to this feed
                // instead of leaving the screen.
                fragmentTransaction.replace(R.id.content_frame, fragment, "notePost");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // The department header and the entity header are checked independently. A positive
        // department id shows the department tabs, with "notes" as the tab selected.
        if(nt_departmentId > 0)
        {
            activity.setTitle(R.string.notes);
            RelativeLayout departmentheaderlayout = (RelativeLayout) view.findViewById(R.id.include_department_header);
            departmentheaderlayout.setVisibility(View.VISIBLE);

            TabHelpers.setupTabsForDepartment(activity, view, getFragmentManager(), config, nt_departmentId, nt_departmentName, "notes");
        }

        // Entity id 0, the default, means no entity context, and all entity headers keep their
        // layout default.
        if(nt_entityId > 0)
        {
            activity.setTitle(R.string.notes);

            RelativeLayout leadheaderlayout = (RelativeLayout) view.findViewById(R.id.include_lead_header);
            RelativeLayout contactheaderlayout = (RelativeLayout) view.findViewById(R.id.include_contact_header);
            RelativeLayout companyheaderlayout = (RelativeLayout) view.findViewById(R.id.include_company_header);
            RelativeLayout productheaderlayout = (RelativeLayout) view.findViewById(R.id.include_product_header);
            RelativeLayout opportunityheaderlayout = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);
            RelativeLayout taskheaderlayout = (RelativeLayout) view.findViewById(R.id.include_task_header);
            RelativeLayout orderheaderlayout = (RelativeLayout) view.findViewById(R.id.include_order_header);
            RelativeLayout proposalheaderlayout = (RelativeLayout) view.findViewById(R.id.include_proposal_header);
            RelativeLayout customappdocumentheaderlayout = (RelativeLayout) view.findViewById(R.id.include_customappdocument_header);

            // Each entity branch makes its own header visible and hides the other eight. The type
            // strings must match exactly, because equals is case-sensitive.
            if(nt_entityType.equals("Lead"))
            {
                leadheaderlayout.setVisibility(View.VISIBLE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                // The lead tab setup takes its inputs through a model object instead of a long
                // argument list. Fields left unset keep whatever defaults that model has.
                ModelSetupTabsForLead modelSetupTabsForLead = new ModelSetupTabsForLead();
                modelSetupTabsForLead.activity = activity;
                modelSetupTabsForLead.view = view;
                modelSetupTabsForLead.fragmentManager = getFragmentManager();
                modelSetupTabsForLead.config = config;
                modelSetupTabsForLead.picturekeyid = nt_ProfilePictureFileKey;
                modelSetupTabsForLead.leadId = nt_entityId;
                modelSetupTabsForLead.leadName = nt_Name;
                modelSetupTabsForLead.isFavorite = nt_lead_isfavorite;
                modelSetupTabsForLead.companyName = nt_lead_companyname;
                modelSetupTabsForLead.position = nt_lead_position;
                modelSetupTabsForLead.statusColor = nt_lead_statuscolor;
                modelSetupTabsForLead.editable = nt_lead_editable;
                modelSetupTabsForLead.leadStatusId = nt_lead_statusid;
                modelSetupTabsForLead.qualifiedDate = nt_lead_qualifieddate;
                modelSetupTabsForLead.qualifiedByDisplayname = nt_lead_qualifiedbydisplayname;
                modelSetupTabsForLead.statusReason = nt_lead_statusReason;
                modelSetupTabsForLead.rating = nt_lead_rating;
                modelSetupTabsForLead.converted = nt_lead_converted;
                modelSetupTabsForLead.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForLead.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForLead.tabname = "notes";
                TabHelpers.setupTabsForLead(modelSetupTabsForLead);

            }

            if(nt_entityType.equals("Contact"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.VISIBLE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                // Contact and company tabs take positional arguments, so their order must follow
                // the TabHelpers signature.
                TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position,nt_CompanyId, nt_CompanyName,nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            if(nt_entityType.equals("Company"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.VISIBLE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable,nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            if(nt_entityType.equals("Opportunity"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.VISIBLE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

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
                // String.valueOf turns a null probability into the text "null", not an empty
                // string.
                modelSetupTabsForOpportunity.nt_opp_probability = String.valueOf(nt_opp_probability);
                modelSetupTabsForOpportunity.nt_opp_isFavorite = nt_opp_isFavorite;
                modelSetupTabsForOpportunity.nt_opportunity_canEdit = nt_opportunity_canEdit;
                modelSetupTabsForOpportunity.nt_opp_stageText = nt_opp_stageText;
                modelSetupTabsForOpportunity.closeDate = nt_opp_closeDate;
                modelSetupTabsForOpportunity.oppJsonClosedBy = nt_opp_JsonClosedBy;
                modelSetupTabsForOpportunity.oppStageId = nt_opp_StageId;
                modelSetupTabsForOpportunity.oppCustomStageId = nt_opp_CustomStageId;
                modelSetupTabsForOpportunity.nt_opportunity_color = nt_opportunity_color;
                // The realised amount is kept at 0.00 when absent, the same rule used for the
                // composer arguments.
                modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount == null ? 0.00 : nt_opp_realizedamount;
                modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
                modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason;
                modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
                modelSetupTabsForOpportunity.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
                modelSetupTabsForOpportunity.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForOpportunity.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForOpportunity.tabname = "notes";
                TabHelpers.setupTabsForOpportunity(modelSetupTabsForOpportunity);

            }

            if(nt_entityType.equals("Product"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.VISIBLE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                // Product tabs also take positional arguments. Price is the non-null Double read
                // above.
                TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId,nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail,"notes");
            }

            if(nt_entityType.equals("Task"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.VISIBLE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);
                TabHelpers.setupTabsForTask(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_task_priority, nt_task_activitytype, nt_task_jsonRelatedEntities, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "notes");
            }

            if(nt_entityType.equals("Order"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.VISIBLE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForOrder modelSetupTabsForOrder = new ModelSetupTabsForOrder();
                modelSetupTabsForOrder.activity = activity;
                modelSetupTabsForOrder.view = view;
                modelSetupTabsForOrder.fragmentManager = getFragmentManager();
                modelSetupTabsForOrder.config = config;
                modelSetupTabsForOrder.orderStatus = nt_order_Status;
                modelSetupTabsForOrder.orderFullfilledDate = nt_order_FullfilledDate;
                modelSetupTabsForOrder.orderCustomStageId = nt_order_CustomStageId;
                modelSetupTabsForOrder.nt_order_color = nt_order_color;
                modelSetupTabsForOrder.orderStageId = nt_order_StageId;
                modelSetupTabsForOrder.orderGetId = nt_entityId;
                modelSetupTabsForOrder.orderGetName = nt_Name;
                modelSetupTabsForOrder.nt_order_stage = nt_order_stage;
                modelSetupTabsForOrder.nt_order_canEdit = nt_order_canEdit;
                modelSetupTabsForOrder.nt_order_addedToAccount = nt_order_addedToAccount;
                modelSetupTabsForOrder.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
                modelSetupTabsForOrder.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
                modelSetupTabsForOrder.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
                modelSetupTabsForOrder.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
                modelSetupTabsForOrder.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
                modelSetupTabsForOrder.nt_order_documentStatus = nt_order_documentStatus;
                modelSetupTabsForOrder.nt_order_documentCanApprove = nt_order_documentCanApprove;
                modelSetupTabsForOrder.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
                modelSetupTabsForOrder.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
                modelSetupTabsForOrder.nt_order_documentApproveDate = nt_order_documentApproveDate;
                modelSetupTabsForOrder.nt_order_documentStatusColor = nt_order_documentStatusColor;
                modelSetupTabsForOrder.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
                modelSetupTabsForOrder.orderJsonAttn = nt_order_JsonAttn;
                modelSetupTabsForOrder.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForOrder.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForOrder.jsonOrderGet = jsonOrderGet;
                modelSetupTabsForOrder.tabname = "notes";

                TabHelpers.setupTabsForOrder(modelSetupTabsForOrder);

            }

            // Purchase shows the order header layout and fills its model from the order fields.
            // Both kinds are carried in the same nt_order_* keys.
            if(nt_entityType.equals("Purchase"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.VISIBLE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForPurchase modelSetupTabsForPurchase = new ModelSetupTabsForPurchase();
                modelSetupTabsForPurchase.activity = activity;
                modelSetupTabsForPurchase.view = view;
                modelSetupTabsForPurchase.fragmentManager = getFragmentManager();
                modelSetupTabsForPurchase.config = config;
                // The purchase model is given no fulfilled date, unlike the order model.
                modelSetupTabsForPurchase.orderStatus = nt_order_Status;
                modelSetupTabsForPurchase.orderCustomStageId = nt_order_CustomStageId;
                modelSetupTabsForPurchase.nt_order_color = nt_order_color;
                modelSetupTabsForPurchase.orderStageId = nt_order_StageId;
                modelSetupTabsForPurchase.orderGetId = nt_entityId;
                modelSetupTabsForPurchase.orderGetName = nt_Name;
                modelSetupTabsForPurchase.nt_order_stage = nt_order_stage;
                modelSetupTabsForPurchase.nt_order_canEdit = nt_order_canEdit;
                modelSetupTabsForPurchase.nt_order_addedToAccount = nt_order_addedToAccount;
                modelSetupTabsForPurchase.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
                modelSetupTabsForPurchase.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
                modelSetupTabsForPurchase.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
                modelSetupTabsForPurchase.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
                modelSetupTabsForPurchase.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
                modelSetupTabsForPurchase.nt_order_documentStatus = nt_order_documentStatus;
                modelSetupTabsForPurchase.nt_order_documentCanApprove = nt_order_documentCanApprove;
                modelSetupTabsForPurchase.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
                modelSetupTabsForPurchase.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
                modelSetupTabsForPurchase.nt_order_documentApproveDate = nt_order_documentApproveDate;
                modelSetupTabsForPurchase.nt_order_documentStatusColor = nt_order_documentStatusColor;
                modelSetupTabsForPurchase.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
                modelSetupTabsForPurchase.orderJsonAttn = nt_order_JsonAttn;
                modelSetupTabsForPurchase.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForPurchase.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForPurchase.jsonOrderGet = jsonOrderGet;
                modelSetupTabsForPurchase.tabname = "notes";

                TabHelpers.setupTabsForPurchase(modelSetupTabsForPurchase);

            }

            if(nt_entityType.equals("Proposal"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.VISIBLE);
                customappdocumentheaderlayout.setVisibility(View.GONE);

                ModelSetupTabsForProposal modelSetupTabsForProposal = new ModelSetupTabsForProposal();
                modelSetupTabsForProposal.activity = activity;
                modelSetupTabsForProposal.view = view;
                modelSetupTabsForProposal.fragmentManager = getFragmentManager();
                modelSetupTabsForProposal.config = config;
                modelSetupTabsForProposal.proposalStageId = nt_proposal_StageId;
                modelSetupTabsForProposal.stageChangeDate = nt_proposal_stageChangeDate;
                modelSetupTabsForProposal.nt_proposal_stageDescription = nt_proposal_stageDescription;
                modelSetupTabsForProposal.proposalJsonAttn = nt_proposal_JsonAttn;
                modelSetupTabsForProposal.proposalJsonSubmittedBy = nt_proposal_JsonSubmittedBy;
                modelSetupTabsForProposal.proposalGetId = nt_entityId;
                modelSetupTabsForProposal.proposalGetName = nt_Name;
                modelSetupTabsForProposal.nt_proposal_stage = nt_proposal_stage;
                modelSetupTabsForProposal.nt_proposal_color = nt_proposal_color;
                modelSetupTabsForProposal.nt_proposal_canEdit = nt_proposal_canEdit;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityId = nt_proposal_RelatedEntityId;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityName = nt_proposal_RelatedEntityName;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityController = nt_proposal_RelatedEntityController;
                modelSetupTabsForProposal.nt_proposal_RelatedEntityOwn = nt_proposal_RelatedEntityOwn;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId = nt_proposal_relatedEntityOpportunityId;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname = nt_proposal_relatedEntityOpportunityDisplayname;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName = nt_proposal_relatedEntityOpportunityClassName;
                modelSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn = nt_proposal_relatedEntityOpportunityOwn;
                modelSetupTabsForProposal.nt_proposal_documentStatus = nt_proposal_documentStatus;
                modelSetupTabsForProposal.nt_proposal_documentCanApprove = nt_proposal_documentCanApprove;
                modelSetupTabsForProposal.nt_proposal_documentApplicationApproval = nt_proposal_documentApplicationApproval;
                modelSetupTabsForProposal.nt_proposal_documentApprovedByName = nt_proposal_documentApprovedByName;
                modelSetupTabsForProposal.nt_proposal_documentApproveDate = nt_proposal_documentApproveDate;
                modelSetupTabsForProposal.nt_proposal_documentStatusColor = nt_proposal_documentStatusColor;
                modelSetupTabsForProposal.nt_proposal_documentApprovalDescription = nt_proposal_documentApprovalDescription;
                modelSetupTabsForProposal.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForProposal.jsonWritersIdToString = nt_jsonWritersIdToString;
                modelSetupTabsForProposal.tabname = "notes";

                TabHelpers.setupTabsForProposal(modelSetupTabsForProposal);

            }

            // Custom application documents use nt_entityId as the document id and nt_Name as its
            // name.
            if(nt_entityType.equals("CustomApplication"))
            {
                leadheaderlayout.setVisibility(View.GONE);
                contactheaderlayout.setVisibility(View.GONE);
                companyheaderlayout.setVisibility(View.GONE);
                productheaderlayout.setVisibility(View.GONE);
                opportunityheaderlayout.setVisibility(View.GONE);
                taskheaderlayout.setVisibility(View.GONE);
                orderheaderlayout.setVisibility(View.GONE);
                proposalheaderlayout.setVisibility(View.GONE);
                customappdocumentheaderlayout.setVisibility(View.VISIBLE);

                ModelSetupTabsForCustomAppDocument modelSetupTabsForCustomAppDocument = new ModelSetupTabsForCustomAppDocument();
                modelSetupTabsForCustomAppDocument.activity = activity;
                modelSetupTabsForCustomAppDocument.view = view;
                modelSetupTabsForCustomAppDocument.fragmentManager = getFragmentManager();
                modelSetupTabsForCustomAppDocument.config = config;
                modelSetupTabsForCustomAppDocument.picturekeyid = nt_ProfilePictureFileKey;
                modelSetupTabsForCustomAppDocument.customAppId = nt_customappdoc_customAppId;
                modelSetupTabsForCustomAppDocument.customAppName = nt_customappdoc_customAppName;
                modelSetupTabsForCustomAppDocument.documentId = nt_entityId;
                modelSetupTabsForCustomAppDocument.documentName = nt_Name;
                modelSetupTabsForCustomAppDocument.documentStatusColor = nt_customappdoc_documentStatusColor;
                modelSetupTabsForCustomAppDocument.documentStatus = nt_customappdoc_documentStatus;
                modelSetupTabsForCustomAppDocument.documentCanApprove = nt_customappdoc_documentCanApprove;
                modelSetupTabsForCustomAppDocument.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
                modelSetupTabsForCustomAppDocument.documentApprovedByName = nt_customappdoc_documentApprovedByName;
                modelSetupTabsForCustomAppDocument.documentApproveDate = nt_customappdoc_documentApproveDate;
                modelSetupTabsForCustomAppDocument.jsonCustomApplication_document = jsonCustomApplication_document;
                modelSetupTabsForCustomAppDocument.jsonReadersIdToString = nt_jsonReadersIdToString;
                modelSetupTabsForCustomAppDocument.jsonWritersIdToString = nt_jsonWritersIdToString;

                modelSetupTabsForCustomAppDocument.tabname = "notes";
                TabHelpers.setupTabsForCustomAppDocument(modelSetupTabsForCustomAppDocument);
            }

        }

        // A fresh camera file model is created on each view creation, so state from a previous
        // view is not carried over.
        modelCameraFile = new ModelCameraFile();
        return view;
    }

}
