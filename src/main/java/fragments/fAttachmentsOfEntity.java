/*
 * Shows the attachments of one record (lead, contact, company, opportunity, product, task, order,
 * purchase, proposal or custom application document) as a pull-to-refresh list, with that record's
 * header and tabs above it. onAttach keeps the activity and builds the completion listener,
 * onCreateView copies the arguments into fields, builds the list and adapter and picks one header
 * by the entity type string, and onActivityCreated starts the first load. Every load goes through
 * RunTask, which hands the adapter, list and current page to a TaskAttachmentsOfEntityGet; the
 * task reports back through the listener, which updates the shared page and mHaveMoreDataToLoad
 * fields. Pull-to-refresh reloads from page 1, and scrolling to the end asks for the stored page
 * only while more data is flagged and no refresh is running.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskAttachmentsOfEntityGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomSpans;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelNoteAttachmentListOfAnEntity;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSetupTabsForPurchase;

/**
 * Fragment that also serves as its own refresh listener, so a pull gesture on fList arrives in
 * onRefresh; config and currentSelectedDomain are used here without being declared, so they are
 * inherited from BaseFragment.
 */
public class fAttachmentsOfEntity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	//Activity objects
	private Activity activity;
	
	/**
	 * Domain the record belongs to, read from the arguments and compared with the configured
	 * domain in onCreateView.
	 */
	private String selectedDomainOfId;
	
	//Adapter object
	private ArrayAdapterExtension adapter;
	
	//Parameters
	private Integer nt_entityId;
	/**
	 * Name, type and header fields shared by several entity types; nt_Name and
	 * nt_ProfilePictureFileKey are handed to whichever header branch matches nt_entityType.
	 */
	private String nt_Name;
	private String nt_entityType;
	private String nt_Position;
	private String nt_CompanyName;
	private int nt_CompanyId;
	private String nt_Gender;
	private String nt_ProfilePictureFileKey;
	/**
	 * Read with getBoolean and no default, so it is false when the key is absent; it is passed to
	 * the contact header and to every load task.
	 */
	private Boolean nt_bIsOwn;
	private Boolean nt_contact_notemployed;
	private Boolean nt_company_isFavorite;
	private Boolean nt_contact_isFavorite;
	private String nt_company_tradingName;
	
	/**
	 * Opportunity header values; they are only copied into a ModelSetupTabsForOpportunity when
	 * nt_entityType is "Opportunity".
	 */
	private String nt_opp_JsonAttn;
	private int nt_opp_RelatedEntityId;
	private String nt_opp_RelatedEntityName;
	private String nt_opp_RelatedEntityController;
	private Boolean nt_opp_RelatedEntityOwn;
	/**
	 * Initialised to empty so it is never null before onCreateView runs, and onCreateView resets
	 * it again before reading arguments.
	 */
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
	/**
	 * Boxed Double with no initialiser; it stays null only when the fragment has no arguments,
	 * because getDouble always returns a number.
	 */
	private Double nt_opp_realizedamount;
	private String nt_opp_realizedcurrencyname;
	private String nt_opp_reason;
	private String nt_opp_reason_dropdown;
	private String nt_opp_jsonOppDetail;
	
	/**
	 * Task header values, used only by the "Task" branch; priority defaults to 1 without arguments
	 * but reads 0 from a bundle that lacks the key.
	 */
	private int nt_task_priority;
	private int nt_task_activitytype;
	private String nt_task_jsonRelatedEntities;
	
	/**
	 * Product header values, passed positionally to setupTabsForProduct in the "Product" branch.
	 */
	private Boolean nt_product_notavaliable = false;
	private String nt_product_id;
	private String nt_product_displayname;
	private String nt_product_unit;
	private Double nt_product_price;
	private String nt_product_currencyname;
	private String nt_product_vat;
	private String nt_product_logoId;
	private Boolean nt_product_noInventory = false;
	private  Boolean nt_product_isFavorite = false;
	private String nt_product_jsonProductDetail;
	
	/**
	 * Company availability flag, used only by the "Company" branch.
	 */
	private Boolean nt_company_notavaliable = false;
	
	/**
	 * Custom application document values, copied into ModelSetupTabsForCustomAppDocument in the
	 * "CustomApplication" branch.
	 */
	private Boolean nt_customappdoc_documentCanApprove = false;
	private String nt_customappdoc_documentApprovedByName;
	private Date nt_customappdoc_documentApproveDate;
	private Boolean nt_customappdoc_documentApplicationApproval = false;
	private int nt_customappdoc_documentStatus;
	private int nt_customappdoc_customAppId;
	private String nt_customappdoc_customAppName;
	private String nt_customappdoc_documentStatusColor;
	
	/**
	 * Proposal header values, copied into ModelSetupTabsForProposal in the "Proposal" branch.
	 */
	private String nt_proposal_stage;
	private int nt_proposal_RelatedEntityId;
	private String nt_proposal_RelatedEntityName;
	private String nt_proposal_RelatedEntityController;
	private Boolean nt_proposal_RelatedEntityOwn = false;
	private int nt_proposal_StageId;
	private String nt_proposal_stageDescription;
	private String nt_proposal_JsonAttn;
	private String nt_proposal_JsonSubmittedBy;
	private Date nt_proposal_stageChangeDate;
	private String nt_proposal_color = "";
	private Boolean nt_proposal_canEdit = false;
	private int nt_proposal_relatedEntityOpportunityId;
	private String nt_proposal_relatedEntityOpportunityDisplayname;
	private String nt_proposal_relatedEntityOpportunityClassName;
	private Boolean nt_proposal_relatedEntityOpportunityOwn = false;
	private int nt_proposal_documentStatus;
	private Boolean nt_proposal_documentCanApprove = false;
	private Boolean nt_proposal_documentApplicationApproval = false;
	private String nt_proposal_documentApprovedByName;
	private Date nt_proposal_documentApproveDate;
	private String nt_proposal_documentStatusColor;
	private String nt_proposal_documentApprovalDescription;
	
	/**
	 * Lead header values, copied into ModelSetupTabsForLead in the "Lead" branch.
	 */
	private String nt_lead_companyname;
	private String nt_lead_position;
	private Boolean nt_lead_isfavorite = false;
	private String nt_lead_statuscolor;
	private Boolean nt_lead_editable = false;
	private int nt_lead_statusid;
	private Date nt_lead_qualifieddate;
	private String nt_lead_qualifiedbydisplayname;
	private String nt_lead_statusReason;
	private int nt_lead_rating;
	private Boolean nt_lead_converted = false;
	
	/**
	 * JSON strings passed through unchanged: the order JSON to the order and purchase models, the
	 * reader and writer id strings to every header, and the document JSON to the custom
	 * application model.
	 */
	private String jsonOrderGet;
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;
	private String jsonCustomApplication_document;
	
	//Customization parameters
	private boolean showstats;

	//PullToRefresh object
	private PullToRefreshListView fList;
	/**
	 * True while further pages can be fetched; set to true in onCreateView, then overwritten by
	 * each task completion, and read by the load-more listener to decide whether to call RunTask.
	 */
	public boolean mHaveMoreDataToLoad;
	/**
	 * Page number sent with the next load; RunTask(true) resets it to 1, and a completed task
	 * replaces it with the page it reports.
	 */
	public int page;
	
	/**
	 * Most recently started load task; each RunTask replaces it, so onDetach can cancel only the
	 * latest one.
	 */
	private TaskAttachmentsOfEntityGet factory;
	/**
	 * Callback given to every task; built in onAttach so it exists before the first RunTask.
	 */
	public TaskAttachmentsOfEntityGet.AsyncListenerAttachmentsOfEntity asyncListenerAttachmentsOfEntity;
	
	/**
	 * Retains the instance across configuration changes, so the parsed fields and listener
	 * survive, and registers for menu callbacks so onPrepareOptionsMenu and onOptionsItemSelected
	 * are invoked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onCreate fired");
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onStart fired");
	}
	
	/**
	 * Sets the title on every resume, so it is restored when the user comes back from the note
	 * screen opened from a row.
	 */
	@Override
	public void onResume()
	{
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onResume fired");
		super.onResume();
		// The title string resource is parsed as HTML before being shown.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_attachments)));
	}
	
	/**
	 * Runs after onCreateView, which is where fList is created; configuring the labels here would
	 * fail if the view had not been built.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onActivityCreated fired");
	    super.onActivityCreated(savedInstanceState);
	    fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
	    fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
	    fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label)); 
	    // The refreshing state is set before the first load so the spinner shows at once, and
	    // while fList reports refreshing, the load-more listener skips its calls.
	    fList.setShowIndicator(false);
	    fList.setRefreshing(true);
        // First load: page 1 with the adapter cleared.
        RunTask(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}
	
    /**
     * Keeps the activity for onCreateView and onResume, which use it before or without calling
     * getActivity.
     */
    @Override
    public void onAttach(Activity _activity) {
    	Log.d("TEAMGRAM", "fAttachmentsOfEntity onAttach fired");
        super.onAttach(_activity);
        activity = _activity;
        // Listener shared by every task started by RunTask; it only stores values, and the total
        // count is logged but not kept.
        asyncListenerAttachmentsOfEntity = new TaskAttachmentsOfEntityGet.AsyncListenerAttachmentsOfEntity() {
		 	public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _attachmentsOfEntityTotalCount) {
        		Log.d("TEAMGRAM", "fAttachmentsOfEntity asyncListenerAttachmentsOfEntity onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _attachmentsOfEntityTotalCount:" + _attachmentsOfEntityTotalCount);
        		// RunTask(false) requests this stored number unchanged, so any advance to the next
        		// page has to be reported by the task here; for example, if the task reports 2,
        		// the next scroll to the end fetches page 2.
        		page = _page;
        		mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
		 	}
		 };
    }
    
	/**
	 * Cancels the running load when the fragment leaves its activity, because the task holds the
	 * list and adapter of this fragment.
	 */
	@Override
	public void onDetach() {
    	Log.d("TEAMGRAM", "fAttachmentsOfEntity onDetach fired");
	    super.onDetach();
        // factory is null if no load has been started yet.
        if (factory != null) {
        	Log.d("TEAMGRAM", "fAttachmentsOfEntity onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }
	
	@Override
	public void onPause()
	{
		Log.d("TEAMGRAM", "fAttachmentsOfEntity onPause fired");
		super.onPause();
	}
	
		/**
		 * Builds the list and the header on each call; with a retained instance this runs again
		 * after a configuration change, which starts a fresh adapter at page 1.
		 */
		@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Load config from shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config is rebuilt from the default shared preferences every time the view is created.
		config = new Config(sharedPrefs);

		// Captured before the arguments may switch the domain at the SaveSelectedDomain call, so
		// the analytics action in RunTask uses the domain held at this moment.
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fAttachmentsOfEntity onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
		
		//Create the view
		final View view = inflater.inflate(R.layout.attachments_of_entity, container, false);

		// Arguments
		Bundle args = getArguments();

		//Defaults used when no arguments are given
		nt_entityId = 0;
		// These defaults survive only when there are no arguments; keys later read with getString
		// and no default become null if the bundle lacks them, replacing the empty string set
		// here.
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
		nt_product_price = 0.0;
		nt_product_currencyname = "";
		// Without arguments the task priority starts at 1, while a bundle without the key gives 0
		// because getInt defaults to 0.
		nt_task_priority = 1;
		nt_task_activitytype = 0;

		//Order and purchase values
		String nt_order_stage = "";
		// Order and purchase values are locals rather than fields; they are needed only while the
		// order or purchase model is filled in below.
		int nt_order_RelatedEntityId = 0;
		String nt_order_RelatedEntityName = "";
		String nt_order_RelatedEntityController = "";
		Boolean nt_order_RelatedEntityOwn = false;
		int nt_order_StageId = 0;
		int nt_order_Status = 0;
		int nt_order_CustomStageId = 0;
		String nt_order_color = "";
		int nt_order_documentStatus = 0;
		Boolean nt_order_documentCanApprove = false;
		Boolean nt_order_documentApplicationApproval = false;
		String nt_order_documentApprovedByName = "";
		// Dates start null and stay null when the bundle has no serializable value under the key.
		Date nt_order_documentApproveDate = null;
		String nt_order_documentStatusColor = "";
		String nt_order_documentApprovalDescription = "";
		String nt_order_JsonAttn = "";
		Boolean nt_order_canEdit = false;
		Boolean nt_order_addedToAccount = false;
		int nt_order_relatedEntityOpportunityId = 0;
		String nt_order_relatedEntityOpportunityDisplayname = "";
		String nt_order_relatedEntityOpportunityClassName = "";
		Boolean nt_order_relatedEntityOpportunityOwn = false;
		Date nt_order_FullfilledDate = null;

		// The whole argument block is skipped when the fragment was created without arguments,
		// leaving nt_entityId at 0 so no header is set up and only the list is shown.
		if (args != null) {
			
			selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
						
			// The configured domain is overwritten only when the argument differs from it; an
			// equal value causes no save.
			if(!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM", "fAttachmentsOfEntity onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
				
				//Domain change.
				config.SaveSelectedDomain(selectedDomainOfId);				
			}
			
			// Entity id 0 is treated as having no record, and no header branch runs for it.
			nt_entityId = args.getInt("nt_entityId", 0);
			nt_Name = args.getString("nt_Name");
			nt_entityType = args.getString("nt_entityType");
			nt_Position = args.getString("nt_Position");
			nt_CompanyName = args.getString("nt_CompanyName");
			nt_CompanyId = args.getInt("nt_CompanyId", 0);
			nt_Gender = args.getString("nt_Gender");
			nt_ProfilePictureFileKey = args.getString("nt_ProfilePictureFileKey");
			nt_bIsOwn = args.getBoolean("nt_bIsOwn");
			nt_contact_notemployed = args.getBoolean("nt_contact_notemployed", false);
			nt_company_isFavorite = args.getBoolean("nt_company_isFavorite", false);
			nt_contact_isFavorite = args.getBoolean("nt_contact_isFavorite", false);
			nt_company_tradingName = args.getString("nt_company_tradingName", "");
			
			nt_opp_JsonAttn = args.getString("nt_opp_JsonAttn", "");
			nt_opp_RelatedEntityId = args.getInt("nt_opp_RelatedEntityId", 0);
			nt_opp_RelatedEntityName = args.getString("nt_opp_RelatedEntityName");
			nt_opp_RelatedEntityController = args.getString("nt_opp_RelatedEntityController");
			nt_opp_RelatedEntityOwn = args.getBoolean("nt_opp_RelatedEntityOwn", false);
			nt_opp_owner_name = args.getString("nt_opp_owner_name", "");
			nt_opp_statusText = args.getString("nt_opp_statusText", "");
			nt_opp_probability = args.getString("nt_opp_probability");
			nt_opp_statusId = args.getInt("nt_opp_statusId", 0);
			nt_opp_isFavorite = args.getBoolean("nt_opp_isFavorite", false);
			nt_opportunity_canEdit = args.getBoolean("nt_opportunity_canEdit", false);
			nt_opp_stageText = args.getString("nt_opp_stageText", "");
			// getSerializable gives null for a missing key, and the cast to Date passes null
			// through.
			nt_opp_closeDate = (Date) args.getSerializable("nt_opp_closeDate");
			nt_opp_JsonClosedBy = args.getString("nt_opp_JsonClosedBy", "");
			nt_opp_StageId = args.getInt("nt_opp_StageId", 0);
			nt_opp_CustomStageId = args.getInt("nt_opp_CustomStageId", 0);
			nt_opportunity_color = args.getString("nt_opportunity_color", "");
			// getDouble returns a primitive that is boxed into the Double field, so after this
			// line the field is never null.
			nt_opp_realizedamount = args.getDouble("nt_opp_realizedamount", 0);
			nt_opp_realizedcurrencyname = args.getString("nt_opp_realizedcurrencyname", "");
			nt_opp_reason = args.getString("nt_opp_reason", "");
			nt_opp_reason_dropdown = args.getString("nt_opp_reason_dropdown", "");
			nt_opp_jsonOppDetail = args.getString("nt_opp_jsonOppDetail", "");
			
			// No default given, so a missing priority or activity type reads as 0.
			nt_task_priority = args.getInt("nt_task_priority");
			nt_task_activitytype = args.getInt("nt_task_activitytype");
			nt_task_jsonRelatedEntities = args.getString("nt_task_jsonRelatedEntities");
			
			nt_product_notavaliable = args.getBoolean("nt_product_notavaliable", false);
			nt_product_id = args.getString("nt_product_id", "");
			nt_product_displayname = args.getString("nt_product_displayname", "");
			nt_product_unit = args.getString("nt_product_unit", "");
			nt_product_price = args.getDouble("nt_product_price", 0);
			nt_product_currencyname = args.getString("nt_product_currencyname", "");
			nt_product_vat = args.getString("nt_product_vat");
			nt_product_logoId = args.getString("nt_product_logoId");
			nt_product_noInventory = args.getBoolean("nt_product_noInventory", false);
			nt_product_isFavorite = args.getBoolean("nt_product_isFavorite", false);
			nt_product_jsonProductDetail = args.getString("nt_product_jsonProductDetail");
			
			// Read with getString and no default, so the order stage is null when absent, unlike
			// the related entity strings that default to empty.
			nt_order_stage = args.getString("nt_order_stage");
			nt_order_RelatedEntityId = args.getInt("nt_order_RelatedEntityId", 0);
			nt_order_RelatedEntityName = args.getString("nt_order_RelatedEntityName", "");
			nt_order_RelatedEntityController = args.getString("nt_order_RelatedEntityController", "");
			nt_order_RelatedEntityOwn = args.getBoolean("nt_order_RelatedEntityOwn", false);
			nt_order_StageId = args.getInt("nt_order_StageId", 0);
			nt_order_Status = args.getInt("nt_order_Status", 0);
			nt_order_CustomStageId = args.getInt("nt_order_CustomStageId", 0);
			nt_order_color  = args.getString("nt_order_color", "");
			nt_order_documentStatus  = args.getInt("nt_order_documentStatus", 0);
			nt_order_documentCanApprove  = args.getBoolean("nt_order_documentCanApprove", false);
			nt_order_documentApplicationApproval  = args.getBoolean("nt_order_documentApplicationApproval", false);
			nt_order_documentApprovedByName  = args.getString("nt_order_documentApprovedByName");
			nt_order_documentApproveDate =  (Date) args.getSerializable("nt_order_documentApproveDate"); 
			nt_order_documentStatusColor  = args.getString("nt_order_documentStatusColor");
			nt_order_documentApprovalDescription  = args.getString("nt_order_documentApprovalDescription");
			nt_order_JsonAttn  = args.getString("nt_order_JsonAttn");
			jsonOrderGet = args.getString("jsonOrderGet", "");
			nt_jsonReadersIdToString = args.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = args.getString("nt_jsonWritersIdToString", "");
			
			nt_proposal_stage = args.getString("nt_proposal_stage");
			nt_proposal_RelatedEntityId = args.getInt("nt_proposal_RelatedEntityId", 0);
			nt_proposal_RelatedEntityName = args.getString("nt_proposal_RelatedEntityName", "");
			nt_proposal_RelatedEntityController = args.getString("nt_proposal_RelatedEntityController", "");
			nt_proposal_RelatedEntityOwn  = args.getBoolean("nt_proposal_RelatedEntityOwn", false);
			nt_proposal_StageId = args.getInt("nt_proposal_StageId", 0);
			nt_proposal_stageDescription = args.getString("nt_proposal_stageDescription", "");
			nt_proposal_JsonAttn = args.getString("nt_proposal_JsonAttn", "");
			nt_proposal_JsonSubmittedBy = args.getString("nt_proposal_JsonSubmittedBy", "");
			nt_proposal_stageChangeDate = (Date) args.getSerializable("nt_proposal_stageChangeDate");
			nt_proposal_canEdit = args.getBoolean("nt_proposal_canEdit", false);
			nt_proposal_relatedEntityOpportunityId = args.getInt("nt_proposal_relatedEntityOpportunityId", 0);
			nt_proposal_relatedEntityOpportunityDisplayname = args.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
			nt_proposal_relatedEntityOpportunityClassName = args.getString("nt_proposal_relatedEntityOpportunityClassName", "");
			nt_proposal_relatedEntityOpportunityOwn = args.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
			nt_proposal_color = args.getString("nt_proposal_color", "");
			nt_proposal_documentStatus = args.getInt("nt_proposal_documentStatus", 0);
			nt_proposal_documentCanApprove = args.getBoolean("nt_proposal_documentCanApprove", false);
			nt_proposal_documentApplicationApproval = args.getBoolean("nt_proposal_documentApplicationApproval", false);
			nt_proposal_documentApprovedByName  = args.getString("nt_proposal_documentApprovedByName");
			nt_proposal_documentApproveDate =  (Date) args.getSerializable("nt_proposal_documentApproveDate"); 
			nt_proposal_documentStatusColor  = args.getString("nt_proposal_documentStatusColor");
			nt_proposal_documentApprovalDescription = args.getString("nt_proposal_documentApprovalDescription");
			
			nt_order_canEdit = args.getBoolean("nt_order_canEdit", false);
			nt_order_addedToAccount = args.getBoolean("nt_order_addedToAccount", false);
			nt_order_relatedEntityOpportunityId = args.getInt("nt_order_relatedEntityOpportunityId", 0);
			nt_order_relatedEntityOpportunityDisplayname = args.getString("nt_order_relatedEntityOpportunityDisplayname", "");
			nt_order_relatedEntityOpportunityClassName = args.getString("nt_order_relatedEntityOpportunityClassName", "");
			nt_order_relatedEntityOpportunityOwn = args.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
			// Only the Order model receives this fulfilled date; the Purchase model is not given
			// one.
			nt_order_FullfilledDate =  (Date) args.getSerializable("nt_order_FullfilledDate"); 
			
			nt_company_notavaliable = args.getBoolean("nt_company_notavaliable", false);
			nt_customappdoc_customAppId = args.getInt("nt_customappdoc_customAppId", 0);
			nt_customappdoc_customAppName = args.getString("nt_customappdoc_customAppName", "");
			nt_customappdoc_documentStatusColor = args.getString("nt_customappdoc_documentStatusColor", "");
			nt_customappdoc_documentStatus = args.getInt("nt_customappdoc_documentStatus", 0);
			nt_customappdoc_documentCanApprove = args.getBoolean("nt_customappdoc_documentCanApprove", false);
			nt_customappdoc_documentApplicationApproval = args.getBoolean("nt_customappdoc_documentApplicationApproval", false);
			nt_customappdoc_documentApprovedByName = args.getString("nt_customappdoc_documentApprovedByName", "");
			nt_customappdoc_documentApproveDate = (Date) args.getSerializable("nt_customappdoc_documentApproveDate");
			jsonCustomApplication_document = args.getString("jsonCustomApplication_document", "");
			
			nt_lead_companyname = args.getString("nt_lead_companyname");
			nt_lead_position = args.getString("nt_lead_position");
			nt_lead_isfavorite = args.getBoolean("nt_lead_isfavorite", false);
			nt_lead_statuscolor = args.getString("nt_lead_statuscolor");
			nt_lead_editable = args.getBoolean("nt_lead_editable", false);
			nt_lead_statusid = args.getInt("nt_lead_statusid", 0);
			nt_lead_qualifieddate = (Date) args.getSerializable("nt_lead_qualifieddate");
			nt_lead_qualifiedbydisplayname = args.getString("nt_lead_qualifiedbydisplayname");
			nt_lead_statusReason = args.getString("nt_lead_statusReason");
			nt_lead_rating = args.getInt("nt_lead_rating", 0);
			nt_lead_converted = args.getBoolean("nt_lead_converted", false);
			
			// No default, so a missing key gives false and the contact header gets showstats
			// false.
			showstats = args.getBoolean("showstats");
			
			Log.d("TEAMGRAM", "fAttachmentsOfEntity onCreateView bundle: entityId:" + nt_entityId);
		}
		
		//Page settings
		page = 1;
		
		//Prepare for PullToRefreshListView
		fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
		// Assume more data until the first task reports otherwise, so the load-more listener can
		// ask for a page before any load completes.
		mHaveMoreDataToLoad = true;
		
		//Add Data to List View
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelNoteAttachmentListOfAnEntity.Attachments>());
		// The adapter starts empty and is handed to every task, which fills or clears it; the same
		// list is shown through fList.
		fList.setAdapter(adapter);
		// loadMoreListener is a field initialised at construction, so it already exists when it is
		// attached here.
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);
		
		// Header setup happens only for a real record; the lookups below assume the layout
		// contains all nine header includes.
		if (nt_entityId > 0) {
			
			RelativeLayout includeLeadHeader = (RelativeLayout) view.findViewById(R.id.include_lead_header);
			RelativeLayout includeCompanyHeader = (RelativeLayout) view.findViewById(R.id.include_company_header);
			RelativeLayout includeContactHeader = (RelativeLayout) view.findViewById(R.id.include_contact_header);
			RelativeLayout includeOpportunityHeader = (RelativeLayout) view.findViewById(R.id.include_opportunity_header);
			RelativeLayout includeProductHeader = (RelativeLayout) view.findViewById(R.id.include_product_header);
			RelativeLayout includeTaskHeader = (RelativeLayout) view.findViewById(R.id.include_task_header);
			RelativeLayout includeOrderHeader = (RelativeLayout) view.findViewById(R.id.include_order_header);
			RelativeLayout includeProposalHeader = (RelativeLayout) view.findViewById(R.id.include_proposal_header);
			RelativeLayout includeCustomAppDocumentHeader = (RelativeLayout) view.findViewById(R.id.include_customappdocument_header);
			
			
			// The branches are separate ifs compared with exact, case-sensitive strings; an entity
			// type that matches none leaves every header with its layout visibility and sets up no
			// tabs.
			if(nt_entityType.equals("Lead"))
			{
				// Each branch makes exactly one header visible and hides the other eight, so only
				// the matching header shows.
				includeLeadHeader.setVisibility(View.VISIBLE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// The lead header is driven by a model object; every branch passes "attachments"
				// as the tab name.
				final ModelSetupTabsForLead model = new ModelSetupTabsForLead();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.picturekeyid = nt_ProfilePictureFileKey;
				model.leadId = nt_entityId;
				model.leadName = nt_Name;
				model.isFavorite = nt_lead_isfavorite;
				model.companyName = nt_lead_companyname;
				model.position = nt_lead_position;
				model.statusColor = nt_lead_statuscolor;
				model.editable = nt_lead_editable;
				model.leadStatusId = nt_lead_statusid;
				model.qualifiedDate = nt_lead_qualifieddate;
				model.qualifiedByDisplayname = nt_lead_qualifiedbydisplayname;
				model.statusReason = nt_lead_statusReason;
				model.rating = nt_lead_rating;
				model.converted = nt_lead_converted;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.tabname = "attachments";		    	
		    	TabHelpers.setupTabsForLead(model);
			}
			
			if(nt_entityType.equals("Contact"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.VISIBLE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// Contact setup takes positional arguments, so their order must match the helper's
				// parameter order; this is the only header that receives showstats and nt_bIsOwn.
				TabHelpers.setupTabsForContact(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, 
			    		showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn,
			    		nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "attachments");
			}
			if(nt_entityType.equals("Company"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.VISIBLE);
				includeContactHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// The trading name comes from its own argument and defaults to empty when absent.
				TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, 
						nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite,
						nt_jsonReadersIdToString, nt_jsonWritersIdToString, "attachments");
			}
			if(nt_entityType.equals("Opportunity"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.VISIBLE);
				includeProductHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				final ModelSetupTabsForOpportunity model = new ModelSetupTabsForOpportunity();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.oppStatusId = nt_opp_statusId;
				model.oppGetId = nt_entityId;
				model.oppGetName = nt_Name;
				model.opportunityJsonAttn = nt_opp_JsonAttn;
				model.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
				model.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
				model.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
				model.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
				model.nt_opp_owner_name = nt_opp_owner_name;
				model.nt_opp_statusText = nt_opp_statusText;
				model.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
				// String.valueOf turns a null probability into the text "null"; for example, a
				// bundle without nt_opp_probability gives the model that four-letter string.
				model.nt_opp_probability = String.valueOf(nt_opp_probability);
				model.nt_opp_isFavorite = nt_opp_isFavorite;
				model.nt_opportunity_canEdit = nt_opportunity_canEdit;
				model.nt_opp_stageText = nt_opp_stageText;
				model.closeDate = nt_opp_closeDate;
				model.oppJsonClosedBy = nt_opp_JsonClosedBy;
				model.oppStageId = nt_opp_StageId;
				model.oppCustomStageId = nt_opp_CustomStageId;
				model.nt_opportunity_color = nt_opportunity_color;
				// Guards against a null boxed amount; inside this branch the arguments were read,
				// so getDouble has already given a number, 0.0 when the key was missing.
				model.nt_opp_realizedamount = (nt_opp_realizedamount != null) ? nt_opp_realizedamount : 0.0;
				model.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
				model.nt_opp_reason = nt_opp_reason;
				model.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
				model.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.tabname = "attachments";		    	
		    	TabHelpers.setupTabsForOpportunity(model);
				
			}
			if(nt_entityType.equals("Product"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.VISIBLE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
								
				// Product setup is also positional; the nineteen arguments must stay in the
				// helper's parameter order.
				TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, 
						nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, 
						nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, 
						nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "attachments");
			}
			
			if(nt_entityType.equals("Task"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.VISIBLE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// Task setup passes priority and activity type as ints read from the arguments.
				TabHelpers.setupTabsForTask(activity, view, getFragmentManager(), config, 
						nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_task_priority, nt_task_activitytype, 
						nt_task_jsonRelatedEntities, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "attachments");
			}
			
			if(nt_entityType.equals("Order"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.VISIBLE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// Order model built from the local order values and the shared JSON strings.
				final ModelSetupTabsForOrder model = new ModelSetupTabsForOrder();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.orderStatus = nt_order_Status;
				// Only the Order model gets the fulfilled date; the Purchase branch below leaves
				// its equivalent unset.
				model.orderFullfilledDate = nt_order_FullfilledDate;
				model.orderCustomStageId = nt_order_CustomStageId;
				model.nt_order_color = nt_order_color;
				model.orderStageId = nt_order_StageId;
				model.orderGetId = nt_entityId;
				model.orderGetName = nt_Name;
				model.nt_order_stage = nt_order_stage;
				model.nt_order_canEdit = nt_order_canEdit;
				model.nt_order_addedToAccount = nt_order_addedToAccount;
				model.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
				model.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
				model.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
				model.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
				model.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
				model.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
				model.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
				model.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
				model.nt_order_documentStatus = nt_order_documentStatus;
				model.nt_order_documentCanApprove = nt_order_documentCanApprove;
				model.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
				model.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
				model.nt_order_documentApproveDate = nt_order_documentApproveDate;
				model.nt_order_documentStatusColor = nt_order_documentStatusColor;
				model.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
				model.orderJsonAttn = nt_order_JsonAttn;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.jsonOrderGet = jsonOrderGet;
				model.tabname = "attachments";		    	
		    	TabHelpers.setupTabsForOrder(model);
			}
			
			if(nt_entityType.equals("Purchase"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				// A purchase reuses the order header include, so both Order and Purchase show the
				// same header view.
				includeOrderHeader.setVisibility(View.VISIBLE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// Same values as the Order branch except the fulfilled date, handed to the
				// purchase tab helper instead.
				final ModelSetupTabsForPurchase model = new ModelSetupTabsForPurchase();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.orderStatus = nt_order_Status;
				model.orderCustomStageId = nt_order_CustomStageId;
				model.nt_order_color = nt_order_color;
				model.orderStageId = nt_order_StageId;
				model.orderGetId = nt_entityId;
				model.orderGetName = nt_Name;
				model.nt_order_stage = nt_order_stage;
				model.nt_order_canEdit = nt_order_canEdit;
				model.nt_order_addedToAccount = nt_order_addedToAccount;
				model.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
				model.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
				model.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
				model.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
				model.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
				model.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
				model.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
				model.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
				model.nt_order_documentStatus = nt_order_documentStatus;
				model.nt_order_documentCanApprove = nt_order_documentCanApprove;
				model.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
				model.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
				model.nt_order_documentApproveDate = nt_order_documentApproveDate;
				model.nt_order_documentStatusColor = nt_order_documentStatusColor;
				model.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
				model.orderJsonAttn = nt_order_JsonAttn;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.jsonOrderGet = jsonOrderGet;
				model.tabname = "attachments";		    	
		    	TabHelpers.setupTabsForPurchase(model);
			}
			
			if(nt_entityType.equals("Proposal"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.VISIBLE);
				includeCustomAppDocumentHeader.setVisibility(View.GONE);
				
				// Proposal model built from the proposal fields, including stage, document
				// approval status and related opportunity.
				final ModelSetupTabsForProposal model = new ModelSetupTabsForProposal();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.proposalStageId = nt_proposal_StageId;
				model.stageChangeDate = nt_proposal_stageChangeDate;
				model.nt_proposal_stageDescription = nt_proposal_stageDescription;
				model.proposalJsonAttn = nt_proposal_JsonAttn;
				model.proposalJsonSubmittedBy = nt_proposal_JsonSubmittedBy;
				model.proposalGetId = nt_entityId;
				model.proposalGetName = nt_Name;
				model.nt_proposal_stage = nt_proposal_stage;
				model.nt_proposal_color = nt_proposal_color;
				model.nt_proposal_canEdit = nt_proposal_canEdit;
				model.nt_proposal_RelatedEntityId = nt_proposal_RelatedEntityId;
				model.nt_proposal_RelatedEntityName = nt_proposal_RelatedEntityName;
				model.nt_proposal_RelatedEntityController = nt_proposal_RelatedEntityController;
				model.nt_proposal_RelatedEntityOwn = nt_proposal_RelatedEntityOwn;
				model.nt_proposal_relatedEntityOpportunityId = nt_proposal_relatedEntityOpportunityId;
				model.nt_proposal_relatedEntityOpportunityDisplayname = nt_proposal_relatedEntityOpportunityDisplayname;
				model.nt_proposal_relatedEntityOpportunityClassName = nt_proposal_relatedEntityOpportunityClassName;
				model.nt_proposal_relatedEntityOpportunityOwn = nt_proposal_relatedEntityOpportunityOwn;
				model.nt_proposal_documentStatus = nt_proposal_documentStatus;
				model.nt_proposal_documentCanApprove = nt_proposal_documentCanApprove;
				model.nt_proposal_documentApplicationApproval = nt_proposal_documentApplicationApproval;
				model.nt_proposal_documentApprovedByName = nt_proposal_documentApprovedByName;
				model.nt_proposal_documentApproveDate = nt_proposal_documentApproveDate;
				model.nt_proposal_documentStatusColor = nt_proposal_documentStatusColor;
				model.nt_proposal_documentApprovalDescription = nt_proposal_documentApprovalDescription;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.tabname = "attachments";		    	
		    	TabHelpers.setupTabsForProposal(model);
			}
			
			// The type string for custom application documents is "CustomApplication"; the record
			// id travels as the document id.
			if(nt_entityType.equals("CustomApplication"))
			{
				includeLeadHeader.setVisibility(View.GONE);
				includeContactHeader.setVisibility(View.GONE);
				includeCompanyHeader.setVisibility(View.GONE);
				includeProductHeader.setVisibility(View.GONE);
				includeOpportunityHeader.setVisibility(View.GONE);
				includeTaskHeader.setVisibility(View.GONE);
				includeOrderHeader.setVisibility(View.GONE);
				includeProposalHeader.setVisibility(View.GONE);
				includeCustomAppDocumentHeader.setVisibility(View.VISIBLE);
				
				final ModelSetupTabsForCustomAppDocument model = new ModelSetupTabsForCustomAppDocument();
				model.activity = activity;
				model.view = view;
				model.fragmentManager = getFragmentManager();
				model.config = config;
				model.picturekeyid = nt_ProfilePictureFileKey;
				model.customAppId = nt_customappdoc_customAppId;
				model.customAppName = nt_customappdoc_customAppName;
				model.documentId = nt_entityId;
				model.documentName = nt_Name;
				model.documentStatusColor = nt_customappdoc_documentStatusColor;
				model.documentStatus = nt_customappdoc_documentStatus;
				model.documentCanApprove = nt_customappdoc_documentCanApprove;
				model.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
				model.documentApprovedByName = nt_customappdoc_documentApprovedByName;
				model.documentApproveDate = nt_customappdoc_documentApproveDate;
				model.jsonReadersIdToString = nt_jsonReadersIdToString;
				model.jsonWritersIdToString = nt_jsonWritersIdToString;
				model.jsonCustomApplication_document = jsonCustomApplication_document;

				// Assigned last, after the document JSON, before the helper reads the model.
				model.tabname = "attachments";
				TabHelpers.setupTabsForCustomAppDocument(model);
				
				
			}
		}
		
		// The view is returned without loading data; the first load starts in onActivityCreated.
		return view;
	}
	
	/**
	 * No menu item is handled here; the selection is logged and left to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.d("TEAMGRAM", "fAttachmentsOfEntity onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Menu preparation adds nothing beyond the superclass and a log line.
	 */
	@Override 
    public void onPrepareOptionsMenu (Menu menu ){
    	super.onPrepareOptionsMenu(menu);
    	
    	Log.d("TEAMGRAM", "fAttachmentsOfEntity onPrepareOptionsMenu fired");
    }
	
	/**
	 * A pull gesture always reloads from page 1 and clears the adapter, whatever page had been
	 * reached.
	 */
	@Override public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    	Log.d("TEAMGRAM", "fAttachmentsOfEntity onRefresh fired");
		
		RunTask(true);
	}
	
	/**
	 * Starts one page load; true means a full reload from page 1 that clears the adapter, and
	 * false means fetching the stored page to add to it.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh) {
		Log.d("TEAMGRAM", "fAttachmentsOfEntity - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());
		    	
		// Sends an analytics event per load with the class name as category, the domain captured
		// in onCreateView as action and the entity id as label.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(nt_entityId)).build());
		
		// Only a full reload resets the page; a load-more uses whatever page the last completion
		// stored.
		if (clearAdapterToCompleteRefresh) {
			page = 1;
		}
		
    	// Builds a new task each call and overwrites factory without cancelling the earlier one;
    	// the request uses the configured page size, so with a page size of 20 and page 3 the task
    	// is asked for the third block of 20.
    	factory = new TaskAttachmentsOfEntityGet(asyncListenerAttachmentsOfEntity, getActivity(), nt_entityId, page, config.PageSize(), fList, adapter, clearAdapterToCompleteRefresh, nt_bIsOwn);
        factory.execute();
        
        Log.d("TEAMGRAM", "fAttachmentsOfEntity - RunTask - exiting");
	}
	
	/**
	 * Row adapter for attachment items; the layout id 0 given to the superclass is never used,
	 * because getView always inflates its own row layout.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelNoteAttachmentListOfAnEntity.Attachments> {
    	
    	private ArrayAdapterExtension(Context _context, List<ModelNoteAttachmentListOfAnEntity.Attachments> _attachmentsOfEntity) {
            super(_context, 0, _attachmentsOfEntity);
        }
    	
        /**
         * One view type, so any recycled row can be rebound to any item.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
        	return 0;
        }
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			
        	// Uses getActivity, so rows can only be built while the fragment is attached.
        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = convertView;
            // A row is inflated only when there is no recycled view to reuse; every field below is
            // reset so a reused row shows nothing from its earlier item.
            if (view == null) {
                view = inflater.inflate(R.layout.attachments_of_entity_row, parent, false);
            }
            
            final ModelNoteAttachmentListOfAnEntity.Attachments item = getItem(position);

            TextView tv_filename = (TextView) view.findViewById(R.id.tv_filename);
            TextView tv_filesize = (TextView) view.findViewById(R.id.tv_filesize);
            TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
            TextView tv_relations = (TextView) view.findViewById(R.id.tv_relations);
            
            ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
            // The file-type icon is chosen from the extension and set on every bind, so a recycled
            // row never keeps an earlier picture before the image check below.
            iv_picture.setImageResource(CommonFunctions.getAttachmentIcon(CommonFunctions.getFileNameExtension(item.Attachment.FileName)));
            
            // Only these three content types, matched exactly, load the file itself as the
            // thumbnail; any other type, such as "image/gif", keeps the extension icon.
            if(item.Attachment != null && item.Attachment.ContentType != null && (item.Attachment.ContentType.equals("image/jpeg") || item.Attachment.ContentType.equals("image/jpg") || item.Attachment.ContentType.equals("image/png"))) {
            	
    			ImageLoader.getInstance().displayImage(item.Attachment.Url, iv_picture, MyApplication.getDisplayImageOptionsStubFile());
            }
            
            // The movement method is needed for the clickable span on the file name to receive
            // taps.
            tv_filename.setLinksClickable(true);
    		tv_filename.setMovementMethod(LinkMovementMethod.getInstance());
            
    		SpannableStringBuilder builder = new SpannableStringBuilder(item.Attachment.FileName);
    		CustomSpans.CustomURLSpanAttachments customURLSpanAttachments = new CustomSpans.CustomURLSpanAttachments(activity, item.Attachment.Url, item.Attachment.FileName, item.Attachment.ContentType, item.Attachment.ContentSize);
    		// The span starts at builder length minus file name length, which is 0 because the
    		// builder holds only the name, so it covers the whole name; for "report.pdf" that is
    		// characters 0 to 10.
    		builder.setSpan(customURLSpanAttachments, builder.length()-item.Attachment.FileName.length(), builder.length(), 0);
    		
    		tv_filename.setText(builder, TextView.BufferType.SPANNABLE);
    		
    		// The content size is converted to an int before Byte2KB formats it.
    		tv_filesize.setText(CommonFunctions.Byte2KB(item.Attachment.ContentSize.intValue()));
			
			// The note body is rendered as HTML, and the note id is kept in the view tag for the
			// click handler.
			tv_note.setText(Html.fromHtml(item.Note.Body));
			tv_note.setTag(item.Note.Id);
			// Opening the note replaces the content frame with fNote and adds the change to the
			// back stack, so Back returns to this list.
			tv_note.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Reads the id from the tag set in the same bind, so it matches the row that
					// was tapped.
					int id = (Integer) view.getTag();
					Log.d("TEAMGRAM", "fAttachmentsOfEntity tv_note.setOnClickListener - id:" + id);	
	
					Bundle bundle = new Bundle();
					bundle.putInt("id", id);
					// The note is opened in the domain currently held in config, which may have
					// been switched in onCreateView.
					bundle.putString("selectedDomainOfId", config.SelectedDomain());

					fNote note = new fNote();
					note.setArguments(bundle);

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, note, "note");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			});
			
			// Relations are joined into one spannable string with a separate link span per name.
			SpannableStringBuilder builder2 = new SpannableStringBuilder("");
			
			 // An empty relation list clears the text so a recycled row does not show an earlier
			 // item's relations.
			 if(item.Note.RelatedEntities.size() > 0) {
				 	
	    		int count = 0;
	    		
				for (ModelNoteAttachmentListOfAnEntity.RelatedEntities relatedEntities : item.Note.RelatedEntities) {
					String spacestring = "";
					// The first name gets no prefix and later ones get ", "; count only works as a
					// first-item flag, set to 1 once.
					if(count > 0) {
						spacestring = ", ";
					}
					else {
						count = 1;
					}
					
					// Set on every pass of the loop; the effect is the same as setting it once,
					// and without it the relation spans would not react to taps.
					tv_relations.setLinksClickable(true);
					tv_relations.setMovementMethod(LinkMovementMethod.getInstance());
					
					builder2.append(spacestring + relatedEntities.Name);
		    		CustomSpans.CustomURLSpanRelations customURLSpan = new CustomSpans.CustomURLSpanRelations(getFragmentManager(), config, relatedEntities.Controller, relatedEntities.Id.intValue(), relatedEntities.Own, false, "#0b578f");
		    		// The span covers only the name just appended, not its comma; for "Acme" then
		    		// "Bob", the builder becomes "Acme, Bob", with spans at 0 to 4 and 6 to 9.
		    		builder2.setSpan(customURLSpan, builder2.length()-relatedEntities.Name.length(), builder2.length()-0, 0);
				}
				
	    		tv_relations.setText(builder2, TextView.BufferType.SPANNABLE);
	    		
			}
			else {
				tv_relations.setText("");
			}
			
			return view;
        }

    }
	
	/**
	 * Called when the list reaches its end; it starts a page load only when no refresh is running
	 * and more data is flagged.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {

		public boolean onLoadMore() {
			// Skipping while refreshing prevents a second task from appending to the adapter
			// during a running load.
			if(!fList.isRefreshing()) {
				if (mHaveMoreDataToLoad == true) {
					
					Log.d("TEAMGRAM", "fAttachmentsOfEntity - onLoadMore - Calling RunTask");
					RunTask(false);
				}
				else {
					Log.d("TEAMGRAM", "fAttachmentsOfEntity - onLoadMore - nomoredatatoload");
				}
			}
			else {
				Log.d("TEAMGRAM", "fAttachmentsOfEntity - onLoadMore - Already in refreshing mode.");
			}
			
			// Returns the flag as it stands when this method ends, which is before the task just
			// started has reported back.
			return mHaveMoreDataToLoad;
		}
	};
	
}
