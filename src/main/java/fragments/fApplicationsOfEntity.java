/*
 * Shows a paged, pull-to-refresh list of custom application documents linked to one entity, such
 * as a contact, company, product, opportunity, order, purchase, proposal or lead, and lets the
 * user start a new document for it. onCreateView copies the entity's details from the fragment
 * arguments into fields, builds the matching header and tabs through TabHelpers, and wires up the
 * list. onActivityCreated then starts the first load. Each load runs a TaskApplicationsOfEntityGet
 * that receives the list, the adapter and the page, and reports the next page and a more-data flag
 * back through the listener created in onAttach. The floating button opens a chooser whose pick
 * leads to fCustomAppCreate, with every entity field copied into its arguments.
 */
package fragments;

import adapters.CustomApplicationListArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskApplicationsOfEntityGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelApplicationsOfEntity;
import models.ModelCustomFields;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForLead;
import models.ModelSetupTabsForOpportunity;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForProposal;
import models.ModelSetupTabsForPurchase;

import org.joda.time.DateTime;

/**
 * The instance is retained across configuration changes (see onCreate), so these fields outlive a
 * destroyed view, and onCreateView resets and reloads them each time the view is built. The
 * fragment is also the refresh listener of its own list, so a pull-down lands in onRefresh below.
 */
public class fApplicationsOfEntity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	/* Members */
	private Activity activity;
	/**
	 * The list on screen. It is assigned in onCreateView and used by onActivityCreated, RunTask
	 * and the load-more listener, so none of those may run before the view has been created.
	 */
	private PullToRefreshListView fList; 
	/**
	 * Holds the rows shown in fList. It starts empty for each view build, and this same instance
	 * is handed to every task together with the flag that says whether the load is a full refresh.
	 */
	private ArrayAdapterExtension adapter;
	/**
	 * Page number for the next load. RunTask sets it to 1 for a refresh; otherwise it keeps
	 * whatever value the last task reported through onComplete.
	 */
	public int page;
	/**
	 * Written only by onComplete and by onCreateView. The load-more listener starts a task only
	 * while it is true, and returns it so the list knows whether to keep asking.
	 */
	public boolean mHaveMoreDataToLoad;
	/**
	 * Created in onAttach and passed to each task; its onComplete is the only place that copies
	 * load results into page and mHaveMoreDataToLoad.
	 */
	public TaskApplicationsOfEntityGet.AsyncListenerApplicationsOfEntity asyncListenerApplicationsOfEntity;
	/**
	 * Only the most recently started task is referenced here, so onDetach can cancel that one and
	 * no earlier one.
	 */
	private TaskApplicationsOfEntityGet factory;
	/**
	 * The chooser dialog from showRelatedCustomappList, kept so the chooser's item click handler
	 * can dismiss it after opening the create screen.
	 */
	private Dialog alertDialogRelations;
	
	/* Variables for the selected entity */
	private Integer nt_entityId;
	/**
	 * Selects the header, the tabs and the chooser's custom-field type. It is compared against
	 * fixed strings such as "Contact" and "Order"; a value matching none of them selects no header
	 * and leaves the chooser's field type at 0.
	 */
	private String nt_entityType;
	private String nt_Name;
	private String nt_Position;
	private String nt_CompanyName;
	private int nt_CompanyId;
	private String nt_Gender;
	private String nt_ProfilePictureFileKey;
	/**
	 * Domain id taken from the arguments. When it differs from the configured domain, onCreateView
	 * saves it as the selected domain before the list is wired.
	 */
	private String selectedDomainOfId;
	/**
	 * Besides being forwarded, it decides between the two contact field types in the chooser
	 * filter.
	 */
	private Boolean nt_bIsOwn;
	private Boolean nt_contact_notemployed;
	private Boolean nt_company_isFavorite;
	private Boolean nt_contact_isFavorite;
	private String nt_company_tradingName;
	
	/* Opportunity Data */
	private String nt_opp_JsonAttn;
	/**
	 * The opportunity, product, order, proposal, lead and sharing fields below are only carried:
	 * read from the arguments, handed to the TabHelpers call or model for the matching type, and
	 * copied back into the arguments of fCustomAppCreate.
	 */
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
	/**
	 * Boxed and not reset in onCreateView, so it stays null when the fragment has no arguments.
	 * Both places that read it replace null with 0 before use.
	 */
	private Double nt_opp_realizedamount;
	private String nt_opp_realizedcurrencyname;
	private String nt_opp_reason;
	private String nt_opp_reason_dropdown;
	private String nt_product_currencyname;
	private String nt_product_vat;
	private String nt_product_logoId;
	private Boolean nt_product_noInventory = false;
	private Boolean nt_product_isFavorite = false;
	private String nt_opp_jsonOppDetail;
	
	/* Product Info */
	private Boolean nt_product_notavaliable = false;
	private String nt_product_id;
	private String nt_product_displayname;
	private String nt_product_unit;
	/**
	 * Reset to 0 in onCreateView, so the unboxing in the chooser's putDouble call always meets a
	 * value, even when the fragment was opened without arguments.
	 */
	private Double nt_product_price;
	private String nt_product_jsonProductDetail;
	
	/* Company Info */
	private Boolean nt_company_notavaliable = false;
	
	/* Order */
	private String nt_order_stage = "";
	/**
	 * Order fields have initializers and are reset again in onCreateView. Purchases use this same
	 * set of fields; there is no separate purchase group.
	 */
	private int nt_order_RelatedEntityId = 0;
	private String nt_order_RelatedEntityName = "";
	private String nt_order_RelatedEntityController = "";
	private Boolean nt_order_RelatedEntityOwn = false;
	private int nt_order_StageId = 0;
	private int nt_order_Status = 0;
	private int nt_order_CustomStageId = 0; 
	private String nt_order_color = "";
	private int nt_order_relatedEntityOpportunityId = 0;
	private String nt_order_relatedEntityOpportunityDisplayname = "";
	private String nt_order_relatedEntityOpportunityClassName = "";
	private Boolean nt_order_relatedEntityOpportunityOwn = false;
	private Boolean nt_order_canEdit = false;
	private Boolean nt_order_addedToAccount = false;
	private Date nt_order_FullfilledDate;
	private int nt_order_documentStatus;
	private Boolean nt_order_documentCanApprove = false;
	private Boolean nt_order_documentApplicationApproval = false;
	private String nt_order_documentApprovedByName;
	private Date nt_order_documentApproveDate;
	private String nt_order_documentStatusColor;
	private String nt_order_documentApprovalDescription;
	private String nt_order_JsonAttn = "";
	
	/* Proposal */
	private String nt_proposal_stage;
	/**
	 * Proposal fields are read from the arguments with empty-string or 0 defaults and passed to
	 * the proposal tab model and on to fCustomAppCreate.
	 */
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
	
	
	/* Sharing data */
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;
	/**
	 * Passed to the order and purchase tab models and forwarded unchanged to fCustomAppCreate.
	 */
	private String jsonOrderGet;
	
	/* Lead */
	private String nt_lead_companyname;
	private String nt_lead_position;
	private Boolean nt_lead_isfavorite;
	private String nt_lead_statuscolor;
	private Boolean nt_lead_editable;
	private int nt_lead_statusid;
	private Date nt_lead_qualifieddate;
	private String nt_lead_qualifiedbydisplayname;
	private String nt_lead_statusReason;
	private int nt_lead_rating;
	private Boolean nt_lead_converted;
	
	/**
	 * Opens the application chooser when tapped. onComplete makes it visible each time a load
	 * finishes.
	 */
	private FloatingActionButton fab;
	/**
	 * Read from the arguments with a false default, passed only to the contact tabs and forwarded
	 * to fCustomAppCreate.
	 */
	private boolean showstats;
	
	/**
	 * The framework re-creates fragments through a public no-argument constructor, so every input
	 * for this screen arrives through the arguments Bundle instead.
	 */
	public fApplicationsOfEntity()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fApplicationsOfEntity onCreate fired");
		super.onCreate(savedInstanceState);
		// With a retained instance, the activity can be re-created while this object stays, so the
		// view is torn down and onCreateView runs again on the kept instance and its old field
		// values.
		setRetainInstance(true); // This prevents the fragment from being destroyed
		// Registers for options-menu callbacks; the two menu overrides further down only log and
		// defer to the superclass.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("TEAMGRAM", "fApplicationsOfEntity onStart fired");
	}
	@Override
	public void onResume()
	{
		super.onResume(); // Always call the superclass method first
		Log.d("TEAMGRAM", "fApplicationsOfEntity onResume fired");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		Log.d("TEAMGRAM", "fApplicationsOfEntity onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
		
		// Setup PulToRefreshListView
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        fList.setShowIndicator(false); // This removed arrow
		
		// Start indeterminate progress bar
		fList.setRefreshing(true);
		// setRefreshing(true) just above shows the loading indicator before data arrives.
		// RunTask(true) then starts the first load from page 1, the same call a pull-down makes
		// through onRefresh.
		RunTask(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("TEAMGRAM", "fApplicationsOfEntity onSaveInstanceState fired");
		// Nothing extra is saved. The retained instance keeps its fields, and the entity values
		// are read again from the arguments on every view build.
		super.onSaveInstanceState(outState);
	}
	
	// This event fires 2nd, before onCreateView()
	@Override
	public void onAttach(Activity activity) 
	{
		Log.d("TEAMGRAM", "fApplicationsOfEntity onAttach fired");
		super.onAttach(activity);
		// Kept for the inflater, title, dialog and row-building calls that need an activity
		// reference.
		this.activity = activity;
		
		// We need it below from async task
		asyncListenerApplicationsOfEntity = new TaskApplicationsOfEntityGet.AsyncListenerApplicationsOfEntity() 
		{
	        // Receives the task's results. It stores the page for the next load, stores the
	        // more-data flag read by the load-more listener and reveals the floating button; the
	        // total count is only logged.
	        public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int ApplicationsOfEntityCountTotalCount) 
	        {
    	        Log.d("TEAMGRAM", "fApplicationsOfEntity asyncListenerApplicationsOfEntity onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - ApplicationsOfEntityCountTotalCount:" + ApplicationsOfEntityCountTotalCount);
		    	fab.setVisibility(View.VISIBLE);
				
				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
	        }
	    };
	}
	
	@Override
	public void onDetach()
	{
		Log.d("TEAMGRAM", "fApplicationsOfEntity onDetach fired");
		super.onDetach();
		// Cancels the last started task when the fragment leaves its activity, passing true to
		// cancel. Tasks started earlier are no longer referenced and are not touched.
		if(factory !=null)
		{
			Log.d("TEAMGRAM", "fApplicationsOfEntity onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}
	
	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fApplicationsOfEntity onPause fired");
		super.onPause(); 
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(preferences);
        // currentSelectedDomain is read here, before the arguments may switch domains further
        // down, and RunTask later sends it as the analytics action.
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fApplicationsOfEntity onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        
        // Default variables
        nt_entityId = 0;
    	// These defaults cover identity, contact, opportunity, product, order and lead values.
    	// They matter when no arguments are present, and they clear values a retained instance
    	// might still hold from an earlier view.
    	nt_entityType = "";
		nt_Name = "";
		nt_Position = "";
		nt_CompanyName = "";
		nt_CompanyId = 0;
		nt_Gender = "";
		nt_ProfilePictureFileKey = "";
		nt_bIsOwn = false;
		nt_contact_notemployed = false;
		nt_company_isFavorite = false;
		nt_contact_isFavorite = false;
		/* Opportunity Data */
		nt_opp_RelatedEntityId = 0;
		nt_opp_RelatedEntityName = "";
		nt_opp_RelatedEntityController = "";
		nt_opp_RelatedEntityOwn = false;
		nt_opp_owner_name = "";
		nt_opp_statusText = "";
		/* Product Info */
		nt_product_id = "";
		nt_product_displayname = "";
		nt_product_unit = "";
		nt_product_price = (double) 0;
		nt_product_currencyname = "";
		/* Order */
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
		
		/* Lead */
		nt_lead_companyname = "";
		nt_lead_position = "";
		nt_lead_isfavorite = false;
		nt_lead_statuscolor = "";
		nt_lead_editable = false;
		nt_lead_statusid = 0;
		nt_lead_qualifiedbydisplayname = "";
		nt_lead_statusReason = "";
		nt_lead_rating = 0;
		nt_lead_converted = false;

        // Fetch View
        View layout = inflater.inflate(R.layout.applications_of_entity, container, false);

        // Check if Bundle is set and read data
        Bundle bundle = getArguments();
        // Without arguments the defaults above stay in place, nt_entityId remains 0 and no entity
        // header or tabs are set up further down, though the list and the chooser still work.
        if(bundle != null)
        {
	        selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
	    	// Only a mismatch triggers the save, so reopening with the already selected domain
	    	// writes nothing to the preferences.
	    	if(!selectedDomainOfId.equals(config.SelectedDomain()))
	    	{
	    		Log.d("TEAMGRAM", "fApplicationsOfEntity onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
	    		config.SaveSelectedDomain(selectedDomainOfId);
	    	}
	    	
	    	// nt_entityId
    		nt_entityId = bundle.getInt("nt_entityId", 0);
    		// getString without a default returns null for a missing key, so strings read this way
    		// may end up null even though onCreateView set them to empty strings above.
    		nt_Name = bundle.getString("nt_Name");
    		nt_entityType = bundle.getString("nt_entityType");
    		nt_Position = bundle.getString("nt_Position");
    		nt_CompanyName = bundle.getString("nt_CompanyName");
    		nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
    		nt_Gender = bundle.getString("nt_Gender");
    		nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
    		nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
    		nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
    		nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
    		nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
    		nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
    		
    		/* Lead */
    		nt_lead_companyname = bundle.getString("nt_lead_companyname");
    		nt_lead_position = bundle.getString("nt_lead_position");
    		nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite", false);
    		nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
    		nt_lead_editable = bundle.getBoolean("nt_lead_editable", false);
    		nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
    		// Dates travel in the Bundle as Serializable values and are cast back to Date; a
    		// missing key yields null.
    		nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
    		nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
    		nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
    		nt_lead_rating = bundle.getInt("nt_lead_rating", 0);
    		nt_lead_converted = bundle.getBoolean("nt_lead_converted", false);
    		
    		/* Opportunity Data */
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
    		nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
    		nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
    		nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
    		nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
    		nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
    		// getDouble returns a primitive with a 0 default, so once arguments are read the
    		// realized amount is never null.
    		nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0);
    		nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
    		nt_opp_reason = bundle.getString("nt_opp_reason", "");
    		nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
    		
    		nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");
    		
    		/* Product Info */
    		nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
    		nt_product_id = bundle.getString("nt_product_id", "");
    		nt_product_displayname = bundle.getString("nt_product_displayname", "");
    		nt_product_unit = bundle.getString("nt_product_unit", "");
    		nt_product_price = bundle.getDouble("nt_product_price", 0);
    		nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
    		nt_product_vat = bundle.getString("nt_product_vat");
    		nt_product_logoId = bundle.getString("nt_product_logoId");
    		nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
    		nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
    		nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");
    		
    		/* Company Info */
    		nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
    		
    		/* Order */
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
    		nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
    		nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
    		nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
    		nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
    		nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
    		nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
    		nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");
    		
    		// Read without a default, so nt_order_JsonAttn becomes null when the key is absent,
    		// replacing its empty-string initializer.
    		nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");
    		
    		/* Proposal */
    		nt_proposal_stage = bundle.getString("nt_proposal_stage");
    		nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
    		nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
    		nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
    		nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn", false);
    		nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
    		nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
    		nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
    		nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
    		nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
    		nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);
    		nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
    		nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
    		nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
    		nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
    		nt_proposal_color = bundle.getString("nt_proposal_color", "");
    		
    		// Document Approval
    		nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
    		nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove", false);
    		nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval", false);
    		nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
    		nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
    		nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
    		nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");
    		
    		/* Sharing data */
    		nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

			jsonOrderGet = bundle.getString("jsonOrderGet", "");

			// showstats defaults to false when absent. The title set next goes through
			// Html.fromHtml, so markup or entities inside the name render as formatted text.
			showstats=bundle.getBoolean("showstats");
    		// Sets App Bar Title
		    activity.setTitle(Html.fromHtml(nt_Name));
	        Log.d("TEAMGRAM", "fApplicationsOfEntity onCreateView bundle: entityId:" + nt_entityId);
	        
        }
        
        // Defaults
        page = 1;
        
        // PullToRefreshListView
        fList = (PullToRefreshListView)layout.findViewById(R.id.lstview);
        // Every view build starts at page 1 with more data assumed; onComplete replaces both after
        // the first load.
        mHaveMoreDataToLoad = true;
		
		// List Adapter
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelApplicationsOfEntity.Form>());	        
		fList.setAdapter(adapter);
		
        // On load more (infinite scrolling)
        fList.setOnLoadMoreListener(loadMoreListener);
        
        // On refresh pull down
        fList.setOnRefreshListener(this);
        
        // On item click
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	
            // Opens fCustomAppDetail for the tapped document, passing its id, its application's
            // id, name and icon, and the current domain. The row is read through the inner
            // ListView that the pull-to-refresh wrapper holds.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
				Log.d("TEAMGRAM", "fApplicationsOfEntity onCreateView onItemClick - position:" + position + " - id:" + id);
				
            	ModelApplicationsOfEntity.Form itemData = (ModelApplicationsOfEntity.Form) ((ListView)fList.getRefreshableView()).getItemAtPosition(position);
            	Log.d("TEAMGRAM", "fApplicationsOfEntity onCreateView onItemClick - :" + itemData.name + " - itemData.Id:" + itemData.id);
            	
            	fCustomAppDetail fragment2 = new fCustomAppDetail();
				Bundle args = new Bundle();
		        args.putInt("id", itemData.id);
		        args.putInt("appid", itemData.customApplicationId);
		        args.putString("appname", itemData.customApplicationName);
		        args.putString("icon", itemData.customApplicationIconName);
		        args.putString("selectedDomainOfId", config.SelectedDomain());
	    		fragment2.setArguments(args);
	    		
	    		// Insert the fragment by replacing any existing fragment
	    		FragmentManager fragmentManager = getFragmentManager();
	      		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	          	// replace swaps whatever fragment sits in content_frame for the detail screen, and
	          	// the back-stack entry lets Back return to this list.
	          	fragmentTransaction.replace(R.id.content_frame, fragment2, "customAppDetail");
	          	fragmentTransaction.addToBackStack(null); // Adds to Back Stack
	          	// commitAllowingStateLoss lets the switch go through even after the activity has
	          	// saved its state, at the cost of that change being absent from the saved state.
	          	fragmentTransaction.commitAllowingStateLoss();
			}
        });
        
     // Floating Button
     	fab = (FloatingActionButton) layout.findViewById(R.id.fab);
     		
     	fab.setSize(0);
     	fab.setColor(Color.parseColor("#9e9e9e"));
     	fab.initBackground();
     	
     	// fab - add document
     	fab.setOnClickListener(new View.OnClickListener() 
     	{
     	   public void onClick(View v) 
     	   {
     		   Log.d("TEAMGRAM", "fApplicationsOfEntity fab onClick fired.");
     		   // The chooser is rebuilt on every tap from the stored metadata, so it reflects the
     		   // configuration at that moment.
     		   showRelatedCustomappList();
     	   }
     	});
        
        // Headers and tabs are set up only for a positive entity id; with 0 the header visibility
        // defined in the layout is left as is.
        if(nt_entityId > 0)
		{
			RelativeLayout incCompanyHeader = (RelativeLayout)layout.findViewById(R.id.include_company_header);
		    RelativeLayout incContactHeader = (RelativeLayout)layout.findViewById(R.id.include_contact_header);
		    RelativeLayout incProductHeader = (RelativeLayout)layout.findViewById(R.id.include_product_header);
		    RelativeLayout incOpportunityHeader = (RelativeLayout)layout.findViewById(R.id.include_opportunity_header);
		    RelativeLayout incOrderHeader = (RelativeLayout)layout.findViewById(R.id.include_order_header);
		    RelativeLayout incProposalHeader = (RelativeLayout)layout.findViewById(R.id.include_proposal_header);
		    RelativeLayout incLeadHeader = (RelativeLayout)layout.findViewById(R.id.include_lead_header);
	    	
		    // Each branch shows one of the seven included headers, hides the other six and builds
		    // the tabs with "applications" as the current tab. The checks are separate ifs, but
		    // the strings are distinct, so at most one branch runs.
		    if(nt_entityType.equals("Contact"))
	        {
		    	incContactHeader.setVisibility(View.VISIBLE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	// Setup header and tabs
		    	TabHelpers.setupTabsForContact(activity, layout, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name, nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed, nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "applications");
	        }

	        // Company tabs take the trading name and the not-available flag in addition to the
	        // shared picture, favorite and sharing values.
	        if(nt_entityType.equals("Company"))
	        {
	        	incCompanyHeader.setVisibility(View.VISIBLE);
		    	incContactHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	TabHelpers.setupTabsForCompany(activity, layout, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "applications");
	        }
	        
	        if(nt_entityType.equals("Product"))
	        {
	        	incCompanyHeader.setVisibility(View.GONE);
		    	incContactHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.VISIBLE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	// Product tabs receive the price, unit, currency, VAT, logo, inventory and
		    	// favorite values as separate parameters rather than through a model.
		    	TabHelpers.setupTabsForProduct(activity,layout, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "applications");
	        }
	        
	        if(nt_entityType.equals("Opportunity"))
	        {
	        	incContactHeader.setVisibility(View.GONE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.VISIBLE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	// Opportunity, order, purchase, proposal and lead pass their many values through a
		    	// model object instead of a long parameter list; each model is filled field by
		    	// field and then handed to TabHelpers.
		    	ModelSetupTabsForOpportunity tabsmodel = new ModelSetupTabsForOpportunity();
		    	tabsmodel.activity = activity;
		    	tabsmodel.view = layout;
		    	tabsmodel.fragmentManager = getFragmentManager();
		    	tabsmodel.config = config;
		    	tabsmodel.oppStatusId = nt_opp_statusId;
		    	tabsmodel.oppGetId = nt_entityId;
		    	tabsmodel.oppGetName = nt_Name;
		    	tabsmodel.opportunityJsonAttn = nt_opp_JsonAttn;
		    	tabsmodel.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
		    	tabsmodel.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
		    	tabsmodel.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
		    	tabsmodel.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
		    	tabsmodel.nt_opp_owner_name = nt_opp_owner_name;
		    	tabsmodel.nt_opp_statusText = nt_opp_statusText;
		    	tabsmodel.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
		    	tabsmodel.nt_opp_probability = nt_opp_probability;
		    	tabsmodel.nt_opp_isFavorite = nt_opp_isFavorite;
		    	tabsmodel.nt_opportunity_canEdit = nt_opportunity_canEdit;
		    	tabsmodel.nt_opp_stageText = nt_opp_stageText;
		    	tabsmodel.closeDate = nt_opp_closeDate;
		    	tabsmodel.oppJsonClosedBy = nt_opp_JsonClosedBy;
		    	tabsmodel.oppStageId = nt_opp_StageId;
		    	tabsmodel.oppCustomStageId = nt_opp_CustomStageId;
		    	tabsmodel.nt_opportunity_color = nt_opportunity_color;
		    	tabsmodel.nt_opp_realizedamount = nt_opp_realizedamount == null ? 0 : nt_opp_realizedamount;
		    	tabsmodel.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
		    	tabsmodel.nt_opp_reason = nt_opp_reason;
		    	tabsmodel.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
		    	tabsmodel.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
		    	tabsmodel.jsonReadersIdToString = nt_jsonReadersIdToString;
		    	tabsmodel.jsonWritersIdToString = nt_jsonWritersIdToString;
		    	tabsmodel.tabname = "applications";
		    	
		        TabHelpers.setupTabsForOpportunity(tabsmodel);
	        }
	        
	        if(nt_entityType.equals("Order"))
	        {
	        	incContactHeader.setVisibility(View.GONE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.VISIBLE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	ModelSetupTabsForOrder tabsmodel = new ModelSetupTabsForOrder();
		    	tabsmodel.activity = activity;
		    	tabsmodel.view = layout;
		    	tabsmodel.fragmentManager = getFragmentManager();
		    	tabsmodel.config = config;
		    	tabsmodel.orderStatus = nt_order_Status;
		    	tabsmodel.orderFullfilledDate = nt_order_FullfilledDate;
		    	tabsmodel.orderCustomStageId = nt_order_CustomStageId;
		    	tabsmodel.orderStageId = nt_order_StageId;
		    	tabsmodel.orderGetId = nt_entityId;
		    	tabsmodel.orderGetName = nt_Name;
		    	tabsmodel.nt_order_stage = nt_order_stage;
		    	tabsmodel.nt_order_color = nt_order_color;
		    	tabsmodel.nt_order_canEdit = nt_order_canEdit;
		    	tabsmodel.nt_order_addedToAccount = nt_order_addedToAccount;
		    	tabsmodel.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
		    	tabsmodel.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
		    	tabsmodel.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
		    	tabsmodel.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
		    	tabsmodel.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
		    	tabsmodel.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
		    	tabsmodel.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
		    	tabsmodel.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
		    	tabsmodel.nt_order_documentStatus = nt_order_documentStatus;
		    	tabsmodel.nt_order_documentCanApprove = nt_order_documentCanApprove;
		    	tabsmodel.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
		    	tabsmodel.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
		    	tabsmodel.nt_order_documentApproveDate = nt_order_documentApproveDate;
		    	tabsmodel.nt_order_documentStatusColor = nt_order_documentStatusColor;
		    	tabsmodel.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
		    	tabsmodel.orderJsonAttn = nt_order_JsonAttn;
		    	tabsmodel.jsonReadersIdToString = nt_jsonReadersIdToString;
    	    	tabsmodel.jsonWritersIdToString = nt_jsonWritersIdToString;
    	    	tabsmodel.jsonOrderGet = jsonOrderGet;
		    	tabsmodel.tabname = "applications";
    	    	
		        TabHelpers.setupTabsForOrder(tabsmodel);
	        }
	        
	        if(nt_entityType.equals("Purchase"))
	        {
	        	// Purchases have no header of their own and reuse the order header, and the
	        	// purchase model is filled from the same nt_order_ fields as an order.
	        	incContactHeader.setVisibility(View.GONE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.VISIBLE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	ModelSetupTabsForPurchase tabsmodel = new ModelSetupTabsForPurchase();
		    	tabsmodel.activity = activity;
		    	tabsmodel.view = layout;
		    	tabsmodel.fragmentManager = getFragmentManager();
		    	tabsmodel.config = config;
		    	tabsmodel.orderStatus = nt_order_Status;
		    	tabsmodel.orderFullfilledDate = nt_order_FullfilledDate;
		    	tabsmodel.orderCustomStageId = nt_order_CustomStageId;
		    	tabsmodel.orderStageId = nt_order_StageId;
		    	tabsmodel.orderGetId = nt_entityId;
		    	tabsmodel.orderGetName = nt_Name;
		    	tabsmodel.nt_order_stage = nt_order_stage;
		    	tabsmodel.nt_order_color = nt_order_color;
		    	tabsmodel.nt_order_canEdit = nt_order_canEdit;
		    	tabsmodel.nt_order_addedToAccount = nt_order_addedToAccount;
		    	tabsmodel.nt_order_RelatedEntityId = nt_order_RelatedEntityId;
		    	tabsmodel.nt_order_RelatedEntityName = nt_order_RelatedEntityName;
		    	tabsmodel.nt_order_RelatedEntityController = nt_order_RelatedEntityController;
		    	tabsmodel.nt_order_RelatedEntityOwn = nt_order_RelatedEntityOwn;
		    	tabsmodel.nt_order_relatedEntityOpportunityId = nt_order_relatedEntityOpportunityId;
		    	tabsmodel.nt_order_relatedEntityOpportunityDisplayname = nt_order_relatedEntityOpportunityDisplayname;
		    	tabsmodel.nt_order_relatedEntityOpportunityClassName = nt_order_relatedEntityOpportunityClassName;
		    	tabsmodel.nt_order_relatedEntityOpportunityOwn = nt_order_relatedEntityOpportunityOwn;
		    	tabsmodel.nt_order_documentStatus = nt_order_documentStatus;
		    	tabsmodel.nt_order_documentCanApprove = nt_order_documentCanApprove;
		    	tabsmodel.nt_order_documentApplicationApproval = nt_order_documentApplicationApproval;
		    	tabsmodel.nt_order_documentApprovedByName = nt_order_documentApprovedByName;
		    	tabsmodel.nt_order_documentApproveDate = nt_order_documentApproveDate;
		    	tabsmodel.nt_order_documentStatusColor = nt_order_documentStatusColor;
		    	tabsmodel.nt_order_documentApprovalDescription = nt_order_documentApprovalDescription;
		    	tabsmodel.orderJsonAttn = nt_order_JsonAttn;
		    	tabsmodel.jsonReadersIdToString = nt_jsonReadersIdToString;
		    	tabsmodel.jsonWritersIdToString = nt_jsonWritersIdToString;
		    	tabsmodel.jsonOrderGet = jsonOrderGet;
		    	tabsmodel.tabname = "applications";
		    	
		        TabHelpers.setupTabsForPurchase(tabsmodel);
	        }
	        
	        if(nt_entityType.equals("Proposal"))
	        {
	        	incContactHeader.setVisibility(View.GONE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.VISIBLE);
		    	incLeadHeader.setVisibility(View.GONE);
		    	
		    	ModelSetupTabsForProposal tabsmodel = new ModelSetupTabsForProposal();
		    	tabsmodel.activity = activity;
		    	tabsmodel.view = layout;
		    	tabsmodel.fragmentManager = getFragmentManager();
		    	tabsmodel.config = config;
		    	tabsmodel.proposalStageId = nt_proposal_StageId;
		    	tabsmodel.stageChangeDate = nt_proposal_stageChangeDate;
		    	tabsmodel.nt_proposal_stageDescription = nt_proposal_stageDescription;
		    	tabsmodel.proposalJsonAttn = nt_proposal_JsonAttn;
		    	tabsmodel.proposalJsonSubmittedBy = nt_proposal_JsonSubmittedBy;
		    	tabsmodel.proposalGetId = nt_entityId;
		    	tabsmodel.proposalGetName = nt_Name;
		    	tabsmodel.nt_proposal_stage = nt_proposal_stage;
		    	tabsmodel.nt_proposal_color = nt_proposal_color;
		    	tabsmodel.nt_proposal_canEdit = nt_proposal_canEdit;
		    	tabsmodel.nt_proposal_RelatedEntityId = nt_proposal_RelatedEntityId;
		    	tabsmodel.nt_proposal_RelatedEntityName = nt_proposal_RelatedEntityName;
		    	tabsmodel.nt_proposal_RelatedEntityController = nt_proposal_RelatedEntityController;
		    	tabsmodel.nt_proposal_RelatedEntityOwn = nt_proposal_RelatedEntityOwn;
		    	tabsmodel.nt_proposal_relatedEntityOpportunityId = nt_proposal_relatedEntityOpportunityId;
		    	tabsmodel.nt_proposal_relatedEntityOpportunityDisplayname = nt_proposal_relatedEntityOpportunityDisplayname;
		    	tabsmodel.nt_proposal_relatedEntityOpportunityClassName = nt_proposal_relatedEntityOpportunityClassName;
		    	tabsmodel.nt_proposal_relatedEntityOpportunityOwn = nt_proposal_relatedEntityOpportunityOwn;
		    	tabsmodel.nt_proposal_documentStatus = nt_proposal_documentStatus;
		    	tabsmodel.nt_proposal_documentCanApprove = nt_proposal_documentCanApprove;
		    	tabsmodel.nt_proposal_documentApplicationApproval = nt_proposal_documentApplicationApproval;
		    	tabsmodel.nt_proposal_documentApprovedByName = nt_proposal_documentApprovedByName;
		    	tabsmodel.nt_proposal_documentApproveDate = nt_proposal_documentApproveDate;
		    	tabsmodel.nt_proposal_documentStatusColor = nt_proposal_documentStatusColor;
		    	tabsmodel.nt_proposal_documentApprovalDescription = nt_proposal_documentApprovalDescription;
		    	tabsmodel.jsonReadersIdToString = nt_jsonReadersIdToString;
		    	tabsmodel.jsonWritersIdToString = nt_jsonWritersIdToString;
		    	tabsmodel.tabname = "applications";
		    	
		        TabHelpers.setupTabsForProposal(tabsmodel);
	        }
	        
	        if(nt_entityType.equals("Lead"))
	        {
	        	incContactHeader.setVisibility(View.GONE);
		    	incCompanyHeader.setVisibility(View.GONE);
		    	incProductHeader.setVisibility(View.GONE);
		    	incOpportunityHeader.setVisibility(View.GONE);
		    	incOrderHeader.setVisibility(View.GONE);
		    	incProposalHeader.setVisibility(View.GONE);
		    	incLeadHeader.setVisibility(View.VISIBLE);
		    	
		    	// The lead model uses shorter field names; picturekeyid carries the profile
		    	// picture key and leadId the entity id.
		    	ModelSetupTabsForLead tabsmodel = new ModelSetupTabsForLead();
		    	tabsmodel.activity = activity;
		    	tabsmodel.view = layout;
		    	tabsmodel.fragmentManager = getFragmentManager();
		    	tabsmodel.config = config;
		    	tabsmodel.picturekeyid = nt_ProfilePictureFileKey;
		    	tabsmodel.leadId = nt_entityId;
		    	tabsmodel.leadName = nt_Name;
		    	tabsmodel.isFavorite = nt_lead_isfavorite;
		    	tabsmodel.companyName = nt_lead_companyname;
		    	tabsmodel.position = nt_lead_position;
		    	tabsmodel.statusColor = nt_lead_statuscolor;
		    	tabsmodel.editable = nt_lead_editable;
		    	tabsmodel.leadStatusId = nt_lead_statusid;
		    	tabsmodel.qualifiedDate = nt_lead_qualifieddate;
		    	tabsmodel.qualifiedByDisplayname = nt_lead_qualifiedbydisplayname;
		    	tabsmodel.statusReason = nt_lead_statusReason;
		    	tabsmodel.rating = nt_lead_rating;
		    	tabsmodel.converted = nt_lead_converted;
		    	tabsmodel.jsonReadersIdToString = nt_jsonReadersIdToString;
		    	tabsmodel.jsonWritersIdToString = nt_jsonWritersIdToString;
		    	tabsmodel.tabname = "applications";
		    	
		        TabHelpers.setupTabsForLead(tabsmodel);
	        }
		}
        
        return layout;

    }
    
    /**
     * Builds and shows the dialog of custom applications that can create a document for this
     * entity. Applications come from the JSON stored in config.ScheduledRequestsMetadata and are
     * kept when at least one of their custom fields has the type number tied to the entity type.
     * Choosing one opens fCustomAppCreate and closes the dialog.
     */
    private void showRelatedCustomappList()
	{
		final LayoutInflater inflater2 = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The activity's list view serves only as the parent for layout parameters; attachToRoot
		// is false, so the inflated dialog layout is not added to the screen.
		final View layoutLocal = inflater2.inflate(R.layout.customapplicationsfiltered, (ViewGroup)activity.findViewById(R.id.lstview), false);
		
		// Deserialize from ScheduledRequestsMetadata and assign to adapter
	    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		// The date format expects timestamps with a literal T between date and time and no zone.
		// Gson returns null for a null JSON string, which the checks below treat as having no
		// applications.
		ModelScheduledRequestsMetadata modelScheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
		
		// length stays 0 when the metadata, its application list or the list's entries are
		// missing, which skips the filter loop and leaves the chooser empty.
		int length = 0;
		if(modelScheduledRequestsMetadata != null)
		{
			if(modelScheduledRequestsMetadata.CustomApplications != null)
			{
				if(modelScheduledRequestsMetadata.CustomApplications.size() > 0)
				{
					length = modelScheduledRequestsMetadata.CustomApplications.size();
				}
			}
		}
		
		// This local fList shadows the field of the same name; it is the dialog's list, and the
		// click handler below reads its items from it.
		final PullToRefreshListView fList = (PullToRefreshListView)layoutLocal.findViewById(R.id.lstview);
    	
		List<ModelScheduledRequestsMetadata.CustomApplications> customApplicationsForEntityList = new ArrayList<ModelScheduledRequestsMetadata.CustomApplications>();
		if(length > 0)
		{
			for (ModelScheduledRequestsMetadata.CustomApplications customApplications : modelScheduledRequestsMetadata.CustomApplications) 
			{
				// An application qualifies as soon as one of its custom fields carries the
				// entity's field type, and the inner loop stops at the first match.
				boolean foundCustomFieldEntityType = false;
				for (ModelCustomFields modelCustomFields : customApplications.CustomFields) 
				{
					// The type number depends only on the entity, so every field of every
					// application is compared against the same value. For example, a contact with
					// nt_bIsOwn false gives 8, one with nt_bIsOwn true gives 9, and a Purchase
					// gives 18; an entity type not listed keeps 0.
					int customappfield_entitytype = 0;
					if(nt_entityType.equals("Contact") && !nt_bIsOwn) { customappfield_entitytype = 8; }
					else if(nt_entityType.equals("Contact") && nt_bIsOwn) { customappfield_entitytype = 9; }
					else if(nt_entityType.equals("Company")) { customappfield_entitytype = 7; }
					else if(nt_entityType.equals("Product")) { customappfield_entitytype = 10; }
					else if(nt_entityType.equals("Opportunity")) { customappfield_entitytype = 11; }
					else if(nt_entityType.equals("Order")) { customappfield_entitytype = 15; }
					else if(nt_entityType.equals("Proposal")) { customappfield_entitytype = 16; }
					else if(nt_entityType.equals("Purchase")) { customappfield_entitytype = 18; }
					else if(nt_entityType.equals("Lead")) { customappfield_entitytype = 21; }
					
					if(modelCustomFields.Type == customappfield_entitytype)
					{
						foundCustomFieldEntityType = true;
					}
					if(foundCustomFieldEntityType == true)
					{
						break;
					}
				}
				
				if(foundCustomFieldEntityType)
				{
					customApplicationsForEntityList.add(customApplications);
				}
			}
		}
		
    	// List Adapter
    	fList.setAdapter(new CustomApplicationListArrayAdapterExtension(activity.getApplicationContext(), customApplicationsForEntityList));
    	
    	// With no matching application, a centered grey message is added beside the list and
    	// registered as its empty view. It starts hidden, and showing it is left to the list once
    	// setEmptyView registers it.
    	if(customApplicationsForEntityList.size() == 0)
		{
    		// The message is created with the application context and styled in code: text size
    		// 20, light grey, centered both ways and filling its parent.
    		TextView empty = new TextView(activity.getApplicationContext());
			empty.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			empty.setText(R.string.empty_customapplist);
			empty.setTextSize(20);
			empty.setTextColor(Color.parseColor("#bababa"));
			empty.setVisibility(View.GONE);
			empty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			((ViewGroup) fList.getParent()).addView(empty);
			fList.setEmptyView(empty);
		}
    	
    	// On item click
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
				Log.d("TEAMGRAM", "fApplicationsOfEntity onItemClick - position:" + position + " - id:" + id);
				
            	// The tapped item is read back as a metadata application, so its Id becomes the
            	// appid of the new document.
            	ModelScheduledRequestsMetadata.CustomApplications itemData = (ModelScheduledRequestsMetadata.CustomApplications) ((ListView)fList.getRefreshableView()).getItemAtPosition(position);
            	Log.d("TEAMGRAM", "fApplicationsOfEntity onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
				
				// Every entity field read in onCreateView is copied back under the same key,
				// alongside appid, the domain and a redirectTo value naming this fragment. When a
				// field is added to the argument reading above, it belongs in this list too.
				fCustomAppCreate fragment2 = new fCustomAppCreate();
				Bundle args = new Bundle();
		        args.putInt("appid", itemData.Id);
		        args.putString("selectedDomainOfId", config.SelectedDomain());
		        args.putString("redirectTo", "fApplicationsOfEntity");
		        args.putBoolean("nt_bIsOwn", nt_bIsOwn);
		        args.putInt("nt_entityId", nt_entityId);
		        args.putString("nt_Name", nt_Name);
		        args.putString("nt_entityType", nt_entityType);
		        args.putString("nt_Position", nt_Position);
		        args.putString("nt_CompanyName", nt_CompanyName);
		        args.putInt("nt_CompanyId", nt_CompanyId);
		        args.putString("nt_Gender", nt_Gender);
		        args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
		        args.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
		        args.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
		        args.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
		        args.putString("nt_company_tradingName", nt_company_tradingName);

		    	// Opportunity Data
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
		        // A null realized amount is sent as 0 because putDouble takes a primitive value.
		        args.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0 : nt_opp_realizedamount);
		        args.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
		        args.putString("nt_opp_reason", nt_opp_reason);
		        args.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
		        args.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);
		        
		    	// Product Info
		        args.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
		        args.putString("nt_product_id", nt_product_id);
		        args.putString("nt_product_displayname", nt_product_displayname);
		        args.putString("nt_product_unit", nt_product_unit);
		        // nt_product_price was reset to 0 in onCreateView, so its unboxing here has a
		        // value even when the fragment had no arguments.
		        args.putDouble("nt_product_price", nt_product_price);
		        args.putString("nt_product_currencyname", nt_product_currencyname);
		        args.putString("nt_product_vat", nt_product_vat);
		        args.putString("nt_product_logoId", nt_product_logoId);
		        args.putBoolean("nt_product_noInventory", nt_product_noInventory);
		        args.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
		        args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

		    	// Company Info
		        args.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
		        
		        // Order Info
		        args.putString("nt_order_stage", nt_order_stage);
		        args.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
		    	args.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
		    	args.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
		    	args.putBoolean("nt_order_RelatedEntityOwn", nt_order_RelatedEntityOwn);
		    	args.putInt("nt_order_StageId", nt_order_StageId);
		    	args.putInt("nt_order_Status", nt_order_Status);
		    	args.putInt("nt_order_CustomStageId", nt_order_CustomStageId);
		    	args.putString("nt_order_color", nt_order_color);
		    	args.putBoolean("nt_order_canEdit", nt_order_canEdit);
		        args.putBoolean("nt_order_addedToAccount", nt_order_addedToAccount);
		        args.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
		        args.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
		        args.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
		        args.putBoolean("nt_order_relatedEntityOpportunityOwn", nt_order_relatedEntityOpportunityOwn);
		        
		        args.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);
		        args.putInt("nt_order_documentStatus", nt_order_documentStatus);
		        args.putBoolean("nt_order_documentCanApprove", nt_order_documentCanApprove);
		        args.putBoolean("nt_order_documentApplicationApproval", nt_order_documentApplicationApproval);
		        args.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
		        args.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
		        args.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
		        args.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
		        
		        args.putString("nt_order_JsonAttn", nt_order_JsonAttn);
		    	
		    	// Proposal Info
		        args.putString("nt_proposal_stage", nt_proposal_stage);
		        args.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
		        args.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
		        args.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
		        args.putBoolean("nt_proposal_RelatedEntityOwn", nt_proposal_RelatedEntityOwn);
		        args.putInt("nt_proposal_StageId", nt_proposal_StageId);
		        args.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
		        args.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
		        args.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
		        args.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
		        args.putString("nt_proposal_color", nt_proposal_color);
		        args.putBoolean("nt_proposal_canEdit", nt_proposal_canEdit);
		        args.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
		        args.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
		        args.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
		        args.putBoolean("nt_proposal_relatedEntityOpportunityOwn", nt_proposal_relatedEntityOpportunityOwn);
		        
		        args.putInt("nt_proposal_documentStatus", nt_proposal_documentStatus);
	    		args.putBoolean("nt_proposal_documentCanApprove", nt_proposal_documentCanApprove);
	    		args.putBoolean("nt_proposal_documentApplicationApproval", nt_proposal_documentApplicationApproval);
	    		args.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
	    		args.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);
	    		args.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
	    		args.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);
		        
		        /* Lead */
		        args.putString("nt_lead_companyname", nt_lead_companyname);
	    		args.putString("nt_lead_position", nt_lead_position);
	    		args.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite);
	    		args.putString("nt_lead_statuscolor", nt_lead_statuscolor);
	    		args.putBoolean("nt_lead_editable", nt_lead_editable);
	    		args.putInt("nt_lead_statusid", nt_lead_statusid);
	    		args.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
	    		args.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
	    		args.putString("nt_lead_statusReason", nt_lead_statusReason);
	    		args.putInt("nt_lead_rating", nt_lead_rating);
	    		args.putBoolean("nt_lead_converted", nt_lead_converted);
	    		args.putString("jsonOrderGet", jsonOrderGet);

		        args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
     			args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
     			args.putBoolean("showstats",showstats);

		    	fragment2.setArguments(args);
		    	
		    	// Insert the fragment by replacing any existing fragment
		        FragmentManager fragmentManager = getFragmentManager();
		      	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		        fragmentTransaction.replace(R.id.content_frame, fragment2, "customAppCreate");
		        fragmentTransaction.addToBackStack(null); // Adds to Back Stack
		        // Plain commit is used here, unlike the detail screen, and it throws if the
		        // activity has already saved its state.
		        fragmentTransaction.commit();
		        
		        // Close dialog
		        if(alertDialogRelations != null)
				{
					try
					{
						// The dialog is dismissed after the transaction is scheduled; any
						// exception from dismissing is ignored.
						alertDialogRelations.dismiss();
					}
					catch (Exception ex)
					{
					}
				}
			}
        });
        
		// The dialog is stored in the field so the list's click handler built above can close it;
		// the Cancel button only dismisses it.
		alertDialogRelations = new AlertDialog.Builder(activity)
		.setTitle(R.string.customapp_chooseapptocreatedoc)
		.setView(layoutLocal)
		.setNegativeButton(R.string.opportunity_cancel, new DialogInterface.OnClickListener() 
		{
			// Any exception raised while dismissing is swallowed, so Cancel never propagates an
			// error.
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// User clicked Cancel button
				try
				{
					dialog.dismiss();
				}
				catch (Exception ex)
				{
				}
			}
		}).show();
	}
	
    /**
     * No menu item is handled here; the override logs the item id and returns the superclass
     * result.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
    	Log.d("TEAMGRAM", "fApplicationsOfEntity onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		return super.onOptionsItemSelected(item);
	}
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) 
	{	
    	super.onPrepareOptionsMenu(menu);
    	Log.d("TEAMGRAM", "fApplicationsOfEntity onPrepareOptionsMenu fired");
	}
    
    // Pull down to refresh
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) 
    {
        Log.d("TEAMGRAM", "fApplicationsOfEntity onRefresh fired");
        // A pull-down always reloads from page 1 as a full refresh, regardless of how many pages
        // were loaded before.
        RunTask(true);
    }
    
    // Load more from bottom up
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener()
    {
        // Starts the next page only when no refresh is in progress and more data was reported, so
        // this listener never starts a page load on top of a refresh.
        public boolean onLoadMore() 
        {
        	if(!fList.isRefreshing())
        	{
        		if(true == mHaveMoreDataToLoad)
        		{
            		Log.d("TEAMGRAM", "fApplicationsOfEntity - onLoadMore - Calling RunTask");
            		RunTask(false);
        		}
        		else
        		{
        			Log.d("TEAMGRAM", "fApplicationsOfEntity - onLoadMore - nomoredatatoload");
        		}
        	}
        	else
        	{
        		Log.d("TEAMGRAM", "fApplicationsOfEntity - onLoadMore - Already in refreshing mode.");
        	}
        	
            // The value returned tells the list whether more can be loaded; it is the flag as it
            // stood before any task started here completes.
            return mHaveMoreDataToLoad;
        }
    };

    /**
     * Sends one analytics event per load, then starts a new TaskApplicationsOfEntityGet. With
     * clearAdapterToCompleteRefresh true the page is reset to 1; with false the page stored by the
     * last onComplete is used. For example, if the last completion reported page 3, a load-more
     * requests page 3 and a pull-down requests page 1.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh)
    {
    	Log.d("TEAMGRAM", "fApplicationsOfEntity - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());
    	
    	// Send to Analytics ------------------------------------------------------------------------
		Tracker t = MyApplication.getGaTracker();
		// The event's category is this class's simple name, its action the domain captured in
		// onCreateView and its label the entity id.
		t.send(new HitBuilders.EventBuilder()
			.setCategory(this.getClass().getSimpleName())
			.setAction(currentSelectedDomain)
			.setLabel(String.valueOf(nt_entityId))
			.build());
		// ------------------------------------------------------------------------------------------
		
    	if(clearAdapterToCompleteRefresh)
    	{
    		page = 1;
    	}
    	// The page size is read from config on every call, and the task gets the list, the adapter
    	// and the refresh flag; replacing factory means only this newest task stays cancellable.
    	factory = new TaskApplicationsOfEntityGet(asyncListenerApplicationsOfEntity, getActivity(), nt_entityId, page, config.PageSize(), fList, adapter, clearAdapterToCompleteRefresh);
    	factory.execute();
    	Log.d("TEAMGRAM", "fApplicationsOfEntity - RunTask - exiting");
    }
    
    /**
     * ArrayAdapter for the application rows
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelApplicationsOfEntity.Form>
    {
    	/**
    	 * Resource id 0 is passed because getView inflates its own row layout and never falls back
    	 * to the ArrayAdapter default.
    	 */
    	private ArrayAdapterExtension(Context context, List<ModelApplicationsOfEntity.Form> objects)
    	{
			super(context, 0, objects);
		}
    	
    	@Override
    	public int getViewTypeCount()
    	{
    		// All rows share one layout, so any recycled view can be reused for any position.
    		return 1;
    	}

    	@Override
    	public int getItemViewType(int position)
    	{
    		return 0;
    	}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
        {   
			// A recycled view still carries the previous row's texts, image, visibility and added
			// field rows, so each of them is set or cleared below.
			View view = convertView; // reuse view
			LayoutInflater inflater = null;
			// Rows are inflated through the fragment's activity rather than the application
			// context given to the adapter.
			inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			// If first time view then inflate layout from xml resource
			if(view == null)
			{	
				view = inflater.inflate(R.layout.customapplications_row, parent, false);
			}
			
			// Extract data from model
			final ModelApplicationsOfEntity.Form rowData = (ModelApplicationsOfEntity.Form)getItem(position);
			
			// Extract View objects
			TextView tvHeader = (TextView)view.findViewById(R.id.tv_header);
			TextView tvLine1 = (TextView)view.findViewById(R.id.tv_created_on);
			TextView tvLine2 = (TextView)view.findViewById(R.id.tv_approvalinfo);
			View wctd = view.findViewById(R.id.widget_color_customappdocs);
			
			LinearLayout llInfos = (LinearLayout)view.findViewById(R.id.ll_Infos);
			// Removes the field rows added when this view showed another item; without it, rows
			// would pile up each time the view is reused.
			llInfos.removeAllViews();
			
			// Default picture
		  	ImageView imageView = (ImageView)view.findViewById(R.id.iv_picture);
			// The icon name is turned into a picture URL by CommonFunctions and loaded by the
			// image loader into the row's image view.
			String imageUrl = CommonFunctions.normalizePictureUrl(rowData.customApplicationIconName, "");
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
		  	
		  	// Relative creation date
	        DateTime createdTime = new DateTime(rowData.enteredDate);
            // enteredDate is wrapped in a Joda DateTime and formatted as a relative date by
            // RelDate with fixed flag values; the approval lines below use the same call for
            // approveDate.
            String relDateTime = RelDate.DateViewer(activity, createdTime, true, false, true, false);
            tvLine1.setText(relDateTime);
            
			// Set values
			tvHeader.setText(rowData.name);
			
			
			// Approval rows show the status line and the color strip; other rows hide both, which
			// also clears what a recycled approval row left visible.
			if(rowData.approval)
			{
				tvLine2.setVisibility(View.VISIBLE);
				wctd.setVisibility(View.VISIBLE);
				// A missing status color falls back to white, so parseColor always receives a
				// string.
				String color = rowData.statusColor != null ? rowData.statusColor : "#ffffff";
				wctd.setBackgroundColor(Color.parseColor(color));
				
				// The status chooses the text: 0 shows the draft text, 1 the waiting text with the
				// approver name, and 2 or 3 the approved or rejected text with the relative
				// approval date and the approver name in parentheses.
				switch (rowData.status)
				{
					case 0:
						tvLine2.setText(getString(R.string.customapp_approve_status_draft));
						
						break;
						
					case 1:
						tvLine2.setText(getString(R.string.customapp_approve_status_waitingforapproval) + ": " + rowData.approvedByName);
						
						break;

					case 2:
						tvLine2.setText(getString(R.string.customapp_approve_status_approved) + ": " + RelDate.DateViewer(activity, new DateTime(rowData.approveDate), true, false, true, false)
								+ " (" + rowData.approvedByName + ")");

						break;

					case 3:
						tvLine2.setText(getString(R.string.customapp_approve_status_rejected) + ": " + RelDate.DateViewer(activity, new DateTime(rowData.approveDate), true, false, true, false)
							+ " (" + rowData.approvedByName + ")");

						break;
				}
			}
			else
			{
				tvLine2.setVisibility(View.GONE);
				wctd.setVisibility(View.GONE);
			}

			
			// Each custom field becomes a two-column row added to llInfos, with the name and a
			// colon on the left and the value on the right, both cut to one line with an ellipsis.
			for (ModelApplicationsOfEntity.CustomFieldData modelCustomFieldData : rowData.customFieldDatas) 
			{
				String fieldName = modelCustomFieldData.customFieldName + ":";
				// Fields whose type is 6 produce no row; name and value are read for every field
				// but used only for shown ones.
				String fieldValue = modelCustomFieldData.value;
				
				// Skip fields of type 6
				if(!modelCustomFieldData.customFieldType.equals(6))
				{					
					LinearLayout llouterrow=new LinearLayout(activity);
					LinearLayout rowLayout = new LinearLayout(activity);
					rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setBaselineAligned(false);
					
					// Columns
					LinearLayout llColumn1 = new LinearLayout(activity);
					// With width 0 the two columns share the row by weight, 35 to 65. On a
					// 400-pixel-wide row the name column gets 140 pixels and the value column 260.
					LinearLayout.LayoutParams column1params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					column1params.weight=35;
					llColumn1.setLayoutParams(column1params);
					llColumn1.setOrientation(LinearLayout.VERTICAL);
					LinearLayout llColumn2 = new LinearLayout(activity);
					LinearLayout.LayoutParams column2params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					column2params.weight=65;
					llColumn2.setLayoutParams(column2params);
					llColumn2.setOrientation(LinearLayout.VERTICAL);
		
					// Attributes for column 1
					TextView headerTv = new TextView(activity);
					headerTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					headerTv.setText(fieldName);
					headerTv.setTextSize(13);
					// Padding values are raw pixels rather than density-independent units, so they
					// look smaller on denser screens.
					headerTv.setPadding(15, 1, 8, 1);
					headerTv.setTextColor(Color.parseColor("#a1a1a1"));
					headerTv.setMaxLines(1);
					headerTv.setEllipsize(TextUtils.TruncateAt.END);
					llColumn1.addView(headerTv);
					rowLayout.addView(llColumn1);
					
					// Attributes for column 2
					TextView tvDataValue = new TextView(activity);
					tvDataValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					tvDataValue.setText(fieldValue);
					tvDataValue.setTag(fieldValue);
					tvDataValue.setTextSize(13);
					tvDataValue.setPadding(15, 1, 8, 1);
					tvDataValue.setTextColor(Color.parseColor("#000000"));
					tvDataValue.setMaxLines(1);
					tvDataValue.setEllipsize(TextUtils.TruncateAt.END);
					
					llColumn2.addView(tvDataValue);
					rowLayout.addView(llColumn2);
					
					llInfos.addView(rowLayout);
					// The vertical padding of 15 pixels is applied after the row is added to
					// llInfos and spaces consecutive field rows apart.
					rowLayout.setPadding(0, 15, 0, 15);
				}
			}
			
			// The same view object is returned whether it was freshly inflated or recycled.
			return view;
        }
    }
}
