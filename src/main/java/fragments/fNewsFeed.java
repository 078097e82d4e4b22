package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import asynctasks.TaskCommentDelete;
import asynctasks.TaskCommentLike;
import asynctasks.TaskCommentWrite;
import asynctasks.TaskDownloadFile;
import asynctasks.TaskLikeCommentWhoGet;
import asynctasks.TaskNewsFeedGet;
import asynctasks.TaskNoteDelete;
import asynctasks.TaskNoteLike;
import com.syvivik.RecyclerEndlessOnScrollListener;
import com.shamanland.fab.FloatingActionButton;
import helpers.Config;
import java.util.Date;
import java.util.List;
import models.ModelCameraFile;
import models.ModelFilters;
import models.ModelFiltersNTypes;

/**
 * Fragment showing the news feed list with swipe refresh, endless paging, filters and note and
 * comment actions; the nt_ fields hold values for the record the feed is scoped to, sorted by
 * record kind.
 */
public class fNewsFeed extends BaseFragment {
    private Activity activity;

    private RecyclerView mRecyclerView;

    private ArrayAdapterExtension adapterRecyclerView;
    private TaskNewsFeedGet factory;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    public TaskCommentWrite.AsyncListenerWriteComment asyncListenerWriteComment;
    public TaskCommentLike.AsyncListenerLikeComment asyncListenerLikeComment;
    public TaskCommentDelete.AsyncListenerDeleteComment asyncListenerDeleteComment;
    public TaskNoteDelete.AsyncListenerDeleteNote asyncListenerDeleteNote;
    public TaskNoteLike.AsyncListenerLikeNote asyncListenerLikeNote;
    public TaskLikeCommentWhoGet.AsyncListenerLikeCommentWho asyncListenerLikeCommentWho;
    public TaskNewsFeedGet.AsyncListenerNewsFeed asyncListenerNewsFeed;
    public TaskCommentWrite.AsyncListenerCommentDialog asyncListenerCommentDialog;
    public TaskDownloadFile.AsyncListenerDownloadFile asyncListenerDownloadFile;
    public Dialog mCommentdialog;
    private ModelCameraFile modelCameraFile;
    private TextView tv_filtername;
    private PopupWindow popupWindow;
    private FloatingActionButton fab;
    private int currentIndividualId;

    private TextView empty_view;

    /**
     * Zero means no filter is selected; the feed request uses these public fields directly, so
     * callers may set them before a load.
     */
    public Integer fid = 0;
    /**
     * Null rather than zero, so "no type filter" stays distinct from a real type value.
     */
    public Integer filter_nType = null;
    public boolean filter_withoutRelations = false;
    public List<ModelFilters> filters;
    public List<ModelFiltersNTypes> filtersNTypes;
    /**
     * Zero together with an empty name means no author filter is applied.
     */
    public int writtenbyId = 0;
    public String writtenbyName = "";
    /**
     * Pages are counted from 1; the endless scroll listener moves this forward, and a refresh has
     * to reset it to 1 or the first page is skipped.
     */
    public int page = 1;

    private Integer notificationDomainId;
    private Integer notificationNoteId;
    private String selectedDomainOfId;

    private int nt_order_RelatedEntityId = 0;
    private String nt_order_RelatedEntityName = "";
    private String nt_order_RelatedEntityController = "";
    private Boolean nt_order_RelatedEntityOwn = false;
    private String nt_order_stage = "";

    private Boolean nt_order_addedToAccount = false;
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_documentApplicationApproval = false;
    private Boolean nt_order_documentCanApprove = false;
    private Date nt_order_documentApproveDate;
    private Date nt_order_FullfilledDate;
    private String nt_order_documentApprovedByName;
    private String nt_order_documentApprovalDescription;
    private int nt_order_documentStatus;
    private String nt_order_documentStatusColor;

    private String nt_order_color = "";
    private String nt_order_JsonAttn = "";
    private int nt_order_StageId = 0;
    private int nt_order_Status = 0;
    private int nt_order_CustomStageId = 0;

    private int nt_order_relatedEntityOpportunityId = 0;
    private String  nt_order_relatedEntityOpportunityDisplayname = "";
    private String  nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;

    private Date nt_customappdoc_documentApproveDate;
    private String nt_customappdoc_documentApprovedByName;
    private int nt_customappdoc_documentStatus;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;

    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_jsonProductDetail;
    private Double nt_product_price;
    private String nt_product_unit;
    private String nt_product_currencyname;
    private String nt_product_logoId;
    private String nt_product_vat;

    private Integer nt_entityId;
    private String nt_entityType;

    private int nt_departmentId;
    private String nt_departmentName;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;

    private String nt_opp_statusText = "";
    private String nt_opp_owner_name = "";
    private Date nt_opp_closeDate;
    private Double nt_opp_realizedamount;
    private String nt_opp_realizedcurrencyname;
    private int nt_opp_StageId;
    private int nt_opp_CustomStageId;
    private int nt_opp_statusId;
    private String nt_opp_JsonClosedBy;
    private String nt_opp_JsonAttn;

    private String nt_opp_probability;
    private String nt_opp_reason_dropdown;
    private String nt_opp_reason;


    private String nt_opp_stageText;
    private int nt_opp_RelatedEntityId = 0;
    private String nt_opp_RelatedEntityName = "";
    private String nt_opp_RelatedEntityController = "";
    private Boolean nt_opp_RelatedEntityOwn = false;
    private Boolean nt_opp_isFavorite = false;
    private Boolean nt_opportunity_canEdit = false;
    private String nt_opp_jsonOppDetail;

    private int nt_lead_rating;
    private int nt_lead_statusid;
    private String nt_lead_statusReason;
    private Date nt_lead_qualifieddate;
    private String nt_lead_position;
    private String nt_lead_companyname;
    private String nt_lead_statuscolor;
    private String nt_lead_qualifiedbydisplayname;


    private Boolean nt_product_notavaliable = false;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;

    private Boolean nt_company_isFavorite;
    private String nt_company_tradingName;
    private Boolean nt_company_notavaliable = false;

    private Boolean nt_contact_isFavorite;
    private Boolean nt_contact_notemployed;

    private String nt_opportunity_color;
    private String nt_task_jsonRelatedEntities;
    private int nt_task_activitytype;
    /**
     * Starts at 1 so a new task has a priority even before one is picked.
     */
    private int nt_task_priority = 1;
    private int nt_proposal_RelatedEntityId;
    private String nt_proposal_RelatedEntityName;
    private String nt_proposal_RelatedEntityController;
    private Boolean nt_proposal_RelatedEntityOwn = false;
    private String nt_proposal_stage;
    private int nt_proposal_StageId;
    private String nt_proposal_documentApprovalDescription;
    private String nt_proposal_documentApprovedByName;
    private Date nt_proposal_documentApproveDate;
    private int nt_proposal_documentStatus;
    private String nt_proposal_documentStatusColor;
    private String nt_proposal_JsonAttn;
    private String nt_proposal_JsonSubmittedBy;
    private String nt_proposal_relatedEntityOpportunityDisplayname;
    private String nt_proposal_relatedEntityOpportunityClassName;
    private Boolean nt_proposal_relatedEntityOpportunityOwn = false;
    private Boolean nt_proposal_canEdit = false;
    private String nt_proposal_color = "";
    private Date nt_proposal_stageChangeDate;
    private int nt_proposal_relatedEntityOpportunityId;
    private String nt_proposal_stageDescription;
    private Boolean nt_proposal_documentCanApprove = false;
    private Boolean nt_proposal_documentApplicationApproval = false;


    private Boolean nt_customappdoc_documentCanApprove = false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;

    private Boolean nt_lead_isfavorite = false;
    private Boolean nt_lead_editable = false;
    private Boolean nt_lead_converted = false;

    private String nt_Name;
    private String nt_Gender;
    private String nt_Position;
    private int nt_CompanyId;
    private String nt_CompanyName;
    private String nt_ProfilePictureFileKey;
    private boolean showstats;

    private Boolean nt_bIsOwn;


    private int noteTotalCount;
    private String filter_startdateValue;
    private String filter_enddateValue;
    private boolean hasFilterApplied = false;

    /**
     * Cleared once a page comes back short, so the scroll listener stops asking for more.
     */
    public boolean mHaveMoreDataToLoad;

    private Boolean needData = false;
    private String jsonOrderGet;
    private String jsonCustomApplication_document;

    private boolean noteGetCantDeleteRecord = false;
    private boolean taskGetCantRecordsCreate = false;


    private RecyclerEndlessOnScrollListener mEndlessScrollListener;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Factory with no arguments; all setup happens in the lifecycle methods, so the public
     * no-argument constructor must stay for the framework to recreate the fragment.
     */
    public static fNewsFeed newInstance() {
        fNewsFeed fragment = new fNewsFeed();
        return fragment;
    }

    public fNewsFeed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained instance: the fragment object and every field on it, including the listeners
        // and page counter, survive a configuration change instead of being rebuilt, so state set
        // here must not hold on to the old Activity's views.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fNewsFeed onCreate fired");

        // Marks that the feed still has to be fetched; set once per fragment creation, so with the
        // instance retained a rotation does not request it again.
        needData = true;

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fNewsFeed onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The config may still be null when the fragment resumes, so it is built from the default
        // shared preferences of the attached activity; this relies on activity having been set
        // before onResume.
        if(config == null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new Config(mPrefs);
        }

        // Permissions are re-read on every resume rather than once, so a change made while the
        // fragment was in the background takes effect on return.
        this.noteGetCantDeleteRecord = config.GetCantDeleteRecord("Note");
        this.taskGetCantRecordsCreate = config.GetCantRecordsCreate("Task");

        Log.d("TEAMGRAM", "fNewsFeed onResume fired - SelectedDomain:"+config.SelectedDomain());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("TEAMGRAM", "fNewsFeed onPause fired");
    }

    @Override
    public void onDestroy() {
        // Logs before calling super so the message is written while the fragment is still fully
        // intact.
        Log.d("TEAMGRAM", "fNewsFeed onDestroy fired");

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the saved state bundle non-empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
