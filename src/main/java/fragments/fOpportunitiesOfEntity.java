/*
 * Shows a paged, pull-to-refresh list of the opportunities linked to one contact, company, product
 * or custom application document described by the fragment arguments. onCreateView reads those
 * arguments, may switch the saved domain, builds the matching header and tabs, and wires the list,
 * adapter, row clicks and create button; onActivityCreated then starts the first fetch. Every
 * fetch goes through RunTask, which passes the adapter and list to a TaskOpportunitiesOfEntityGet
 * together with the listener built in onAttach. That listener stores the reported page, the
 * more-data flag and the model, and decides whether the create button shows. Row stars toggle
 * favorites through TaskFavorite.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskFavorite;
import asynctasks.TaskOpportunitiesOfEntityGet;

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
import helpers.CommonFunctionsOpportunity;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.ModelOpportunitiesOfEntity;
import models.ModelOpportunityOfList;
import models.ModelSetupTabsForCustomAppDocument;

import org.joda.time.DateTime;

/**
 * The fragment is its own pull-down refresh listener, so onRefresh below reloads from page one,
 * while loading at the bottom goes through the separate loadMoreListener field.
 */
public class fOpportunitiesOfEntity  extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	private Activity activity;
	private PullToRefreshListView fList;
	private TaskOpportunitiesOfEntityGet factory;
	private ArrayAdapterExtension adapter;
	
	/**
	 * Each nt_ field holds one value from the fragment arguments, read in onCreateView and written
	 * back under the same keys when the create button opens fOpportunityCreate, so the create
	 * screen can show the same entity header.
	 */
	private Integer nt_entityId;
	private String nt_entityType;
	private String nt_Name;
	private String nt_Position;
	private String nt_CompanyName;
	private int nt_CompanyId;
	private String nt_ProfilePictureFileKey;
	private Boolean nt_bIsOwn; //Own Contacts
	private Boolean nt_contact_notemployed; 
	private Boolean nt_company_isFavorite; 
	private Boolean nt_contact_isFavorite; 
	private String nt_company_tradingName; 
	/**
	 * Initialised to false here, so these Booleans are non-null even before onCreateView reads the
	 * arguments.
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
	private Boolean nt_product_isFavorite = false; 
	private String nt_product_jsonProductDetail;
	private Boolean nt_company_notavaliable = false; 
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;
	/**
	 * Domain named by the arguments; if it differs from the stored one, onCreateView saves it as
	 * the selected domain.
	 */
	private String selectedDomainOfId;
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
	 * Passed unchanged to the contact tab setup and to the create screen.
	 */
	private boolean showstats;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreate fired");
	    super.onCreate(savedInstanceState);
	    // A retained instance keeps these fields across configuration changes; onAttach still runs
	    // again with the new activity and replaces the stored activity and listener.
	    setRetainInstance(true);
	    // Needed for the framework to call onPrepareOptionsMenu and onOptionsItemSelected below.
	    setHasOptionsMenu(true);
	}
	
    @Override    
    public void onStart() {
    	super.onStart();
    	Log.d("TEAMGRAM", "fOpportunitiesOfEntity onStart fired");
    }
    
	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onResume fired");    	
		super.onResume();        
		// Set on every resume, so the title is set again whenever this fragment returns to the
		// foreground.
		activity.setTitle(R.string.opportunities);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onActivityCreated fired");
	    super.onActivityCreated(savedInstanceState);
	    // fList is assigned in onCreateView, which the framework runs before this method, so the
	    // loading labels can be set here.
	    fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
	    fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
	    fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
	    fList.setShowIndicator(false);
	    // Shows the refreshing state before the first fetch; RunTask(true) then loads page one.
	    // This runs again each time the activity is created, so a recreated activity triggers a
	    // fresh load.
	    fList.setRefreshing(true);	    
	    RunTask(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onSaveInstanceState fired");    	
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onAttach fired");		
		super.onAttach(activity);
		// Stored for getView, onResume and the task listener; onCreateView also reads preferences
		// through it, so it must be set before the view is built.
		this.activity = activity;
		// Built here so it exists before onActivityCreated calls RunTask. It receives only the
		// page, the more-data flag, the total count and the model; the adapter and list reach the
		// task directly through its constructor, not through this callback.
		asyncListenerOpportunitiesOfEntity = new TaskOpportunitiesOfEntityGet.AsyncListenerOpportunitiesOfEntity() {
			@Override
			public void onComplete(int _page,
					Boolean _mHaveMoreDataToLoad, int opportunitiesOfEntityCountTotalCount, ModelOpportunitiesOfEntity _modelOpportunitiesOfEntity) {
				Log.d("TEAMGRAM", "fOpportunitiesOfEntity asyncListenerContactsOfCompany onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - opportunitiesOfEntityCountTotalCount:" + opportunitiesOfEntityCountTotalCount);
				// The stored page is what the next RunTask(false) sends, so load-more continues
				// from the page this completion reports.
				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
				modelOpportunitiesOfEntity = _modelOpportunitiesOfEntity;
				// getView reads this flag, so amounts stay hidden until the first completion sets
				// it true.
				hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Opportunities");
				
		    	// The button shows only when config.ShowCreateButton and the price right for
		    	// Opportunities are both true; otherwise it is removed from the layout.
		    	Boolean showBtnCreate = config.ShowCreateButton(fab, "Opportunity");
		    	Boolean productSectionPrice = CommonFunctions.hasSectionPriceRight(activity, "Opportunities");
				if( showBtnCreate && productSectionPrice ){
					fab.setVisibility(View.VISIBLE);
				} else {
					fab.setVisibility(View.GONE);
				}
			}
		};
	}
	
	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onDetach fired");
		super.onDetach();
		// factory holds only the most recently started task, because each RunTask overwrites it;
		// earlier tasks are not cancelled here.
		if (factory != null){
			Log.d("TEAMGRAM", "fOpportunitiesOfEntity onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}
	
	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onPause fired");    	
		super.onPause();
	}

	/**
	 * Reset to true in onCreateView and updated by each completion; load-more fetches only while
	 * it is true.
	 */
	public boolean mHaveMoreDataToLoad;
	public TaskOpportunitiesOfEntityGet.AsyncListenerOpportunitiesOfEntity asyncListenerOpportunitiesOfEntity;
	/**
	 * Next page to request; RunTask(true) forces it to 1.
	 */
	public int page;
	/**
	 * Last model reported by the task; the create button sends its CustomFields as JSON. It stays
	 * null until the first completion.
	 */
	private ModelOpportunitiesOfEntity modelOpportunitiesOfEntity;

	private boolean hasSectionPriceRight;

	private FloatingActionButton fab;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// config and currentSelectedDomain must be ready before the argument handling below and
		// before RunTask, which reads the domain for analytics and the page size.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);		
		config = new Config(prefs);
    	currentSelectedDomain = config.SelectedDomain();
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreateView fired - savedInstanceState:"+ savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
		
		View view = inflater.inflate(R.layout.opportunities_of_entity, container, false);		    	
		
		Bundle b = getArguments();
		// Defaults used when there are no arguments; when arguments exist, the getString calls
		// without a default yield null for missing keys and replace these values.
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";
		nt_Position = "";
		nt_CompanyName = "";
		nt_CompanyId = 0;
		nt_ProfilePictureFileKey = "";
		nt_bIsOwn = false;
		nt_contact_notemployed = false;
		nt_company_isFavorite = false;
		nt_contact_isFavorite = false;
		nt_product_id = "";
		nt_product_displayname = "";
		nt_product_unit = "";
		nt_product_price = 0.0;
		nt_product_currencyname = "";
		if(b != null)
		{	
			selectedDomainOfId = CommonFunctions.getBundleString(b, "selectedDomainOfId", "selectedDomainOfId", "");        
			
			// Saving the argument's domain keeps later config.SelectedDomain calls, such as those
			// made when opening the detail or create screen, in the domain this list was opened
			// for.
			if( !selectedDomainOfId.equals(config.SelectedDomain() )){
				Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain" );
				config.SaveSelectedDomain(selectedDomainOfId);				
			}
			nt_entityId = b.getInt("nt_entityId", 0);
			nt_Name = b.getString("nt_Name");
			nt_entityType = b.getString("nt_entityType");
			nt_Position = b.getString("nt_Position");
			nt_CompanyName = b.getString("nt_CompanyName");
			nt_CompanyId = b.getInt("nt_CompanyId", 0);	
			nt_ProfilePictureFileKey = b.getString("nt_ProfilePictureFileKey");
			nt_bIsOwn = b.getBoolean("nt_bIsOwn", false);
			nt_contact_notemployed = b.getBoolean("nt_contact_notemployed", false);
			nt_company_isFavorite = b.getBoolean("nt_company_isFavorite", false);
			nt_contact_isFavorite = b.getBoolean("nt_contact_isFavorite", false);
			nt_company_tradingName = b.getString("nt_company_tradingName", "");	
			nt_product_notavaliable = b.getBoolean("nt_product_notavaliable", false);
			nt_product_id = b.getString("nt_product_id", "");
			nt_product_displayname = b.getString("nt_product_displayname", "");
			nt_product_unit = b.getString("nt_product_unit_displayname", "");
			nt_product_price = b.getDouble("nt_product_price", 0);
			nt_product_currencyname = b.getString("nt_product_currencyname", "");
			nt_product_vat = b.getString("nt_product_vat");
			nt_product_logoId = b.getString("nt_product_logoId");
			nt_product_noInventory = b.getBoolean("nt_product_noInventory", false);
			nt_product_isFavorite = b.getBoolean("nt_product_isFavorite", false);
			nt_product_jsonProductDetail = b.getString("nt_product_jsonProductDetail");
			nt_company_notavaliable = b.getBoolean("nt_company_notavaliable", false);
			// custom app doc
			nt_customappdoc_customAppId = b.getInt("nt_customappdoc_customAppId", 0);
			nt_customappdoc_customAppName = b.getString("nt_customappdoc_customAppName", "");
			nt_customappdoc_documentStatusColor = b.getString("nt_customappdoc_documentStatusColor", "");
			nt_customappdoc_documentStatus = b.getInt("nt_customappdoc_documentStatus", 0);
			nt_customappdoc_documentCanApprove = b.getBoolean("nt_customappdoc_documentCanApprove", false);
			nt_customappdoc_documentApplicationApproval = b.getBoolean("nt_customappdoc_documentApplicationApproval", false);
			nt_customappdoc_documentApprovedByName = b.getString("nt_customappdoc_documentApprovedByName", "");
			// getSerializable returns null when the key is missing, and the cast passes null
			// through.
			nt_customappdoc_documentApproveDate = (Date) b.getSerializable("nt_customappdoc_documentApproveDate");
			jsonCustomApplication_document = b.getString("jsonCustomApplication_document", "");
			// custom app doc
			nt_jsonReadersIdToString = b.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = b.getString("nt_jsonWritersIdToString", "");
			// getBoolean without a default yields false when the key is missing.
			showstats = b.getBoolean("showstats");
			
			Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreateView bundle: entityId:" + nt_entityId );
        }
		
		// A newly built view always starts at page one with load-more enabled.
		page = 1;			
		fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
		mHaveMoreDataToLoad = true;		
		
		// The adapter starts empty; RunTask hands it to each task.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelOpportunityOfList>());		
		fList.setAdapter(adapter);
		fList.setOnLoadMoreListener(loadMoreListener);		
		fList.setOnRefreshListener(this);		
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreateView onItemClick - position:" + position + " - id:" + id);
			// The row model is read from the inner ListView by position and cast to
			// ModelOpportunityOfList.
			ModelOpportunityOfList itemData = (ModelOpportunityOfList)((ListView)fList.getRefreshableView()).getItemAtPosition(position);
			Log.d("TEAMGRAM", "fOpportunitiesOfEntity onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
			fOpportunityDetail f = new  fOpportunityDetail();
			Bundle b=new Bundle();
			b.putInt("id", itemData.Id);
			// Passes the current domain so the detail screen works in the same domain as this
			// list.
			b.putString("selectedDomainOfId", config.SelectedDomain() );				
			f.setArguments(b);				
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();								
			// The detail replaces this fragment in content_frame and is added to the back stack,
			// so back returns to this list.
			fragmentTransaction.replace(R.id.content_frame, f, "opportunityDetail"); 
			fragmentTransaction.addToBackStack(null);
			// commitAllowingStateLoss does not throw if the activity state is already saved; the
			// transaction can then be lost when the activity is restored.
			fragmentTransaction.commitAllowingStateLoss(); 				
			}
		});	
		
		// Headers and tabs are set up only for a positive entity id; with the default 0 none of
		// the four header includes is changed.
		if( nt_entityId > 0 ) {
			RelativeLayout include_company_header = (RelativeLayout)view.findViewById(R.id.include_company_header);
			RelativeLayout include_contact_header = (RelativeLayout)view.findViewById(R.id.include_contact_header);
			RelativeLayout include_product_header = (RelativeLayout)view.findViewById(R.id.include_product_header);
			RelativeLayout include_customappdoc_header = (RelativeLayout)view.findViewById(R.id.include_customappdocument_header);
			
			// Each branch shows one header include, hides the other three and builds that entity's
			// tabs with "opportunities" as the tab name. An entityType matching none of the four
			// strings changes nothing.
			if( nt_entityType.equals("Contact")){
				include_contact_header.setVisibility(View.VISIBLE);
				include_company_header.setVisibility(View.GONE);
				include_product_header.setVisibility(View.GONE);
				include_customappdoc_header.setVisibility(View.GONE);
				
				TabHelpers.setupTabsForContact( activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, showstats, nt_entityId, nt_Name,
						nt_Position, nt_CompanyId, nt_CompanyName, nt_contact_notemployed,
						nt_bIsOwn, nt_contact_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, "opportunities" );	
			}
			if( nt_entityType.equals("Company")){
				include_company_header.setVisibility(View.VISIBLE);
				include_contact_header.setVisibility(View.GONE);
				include_product_header.setVisibility(View.GONE);
				include_customappdoc_header.setVisibility(View.GONE);
				TabHelpers.setupTabsForCompany(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, 
						nt_entityId, nt_Name, nt_company_tradingName, nt_company_notavaliable, nt_company_isFavorite, nt_jsonReadersIdToString, 
						nt_jsonWritersIdToString, "opportunities" );			
			}
			if( nt_entityType.equals("Product")){
				include_company_header.setVisibility(View.GONE);
				include_contact_header.setVisibility(View.GONE);
				include_product_header.setVisibility(View.VISIBLE);
				include_customappdoc_header.setVisibility(View.GONE);
				TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, 
						nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price,
						nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, nt_product_isFavorite, 
						nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "opportunities" );			
			}
			if( nt_entityType.equals("CustomApplication")){
				include_company_header.setVisibility(View.GONE);
				include_contact_header.setVisibility(View.GONE);
				include_product_header.setVisibility(View.GONE);
				include_customappdoc_header.setVisibility(View.VISIBLE);
				// Custom application documents pass their many values through one
				// ModelSetupTabsForCustomAppDocument object instead of a parameter list.
				ModelSetupTabsForCustomAppDocument data = new ModelSetupTabsForCustomAppDocument();
				data.activity = activity;
				data.view = view;
				data.fragmentManager = getFragmentManager();
				data.config = config;
				data.picturekeyid = nt_ProfilePictureFileKey;
				data.customAppId = nt_customappdoc_customAppId;
				data.customAppName = nt_customappdoc_customAppName;
				data.documentId = nt_entityId;
				data.documentName = nt_Name;
				data.documentStatusColor = nt_customappdoc_documentStatusColor;
				data.documentStatus = nt_customappdoc_documentStatus;
				data.documentCanApprove = nt_customappdoc_documentCanApprove;	
				data.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
				data.documentApprovedByName = nt_customappdoc_documentApprovedByName;
				data.documentApproveDate = nt_customappdoc_documentApproveDate;
				data.jsonReadersIdToString = nt_jsonReadersIdToString;
				data.jsonWritersIdToString = nt_jsonWritersIdToString;
				data.jsonCustomApplication_document = jsonCustomApplication_document;	
				data.tabname = "opportunities";
				TabHelpers.setupTabsForCustomAppDocument(data);
			}
		}
		
		fab = (FloatingActionButton)view.findViewById(R.id.fab);
	    fab.setSize(0);
	    fab.setColor(Color.parseColor("#ff9900"));
	    fab.initBackground();
	    fab.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	 Log.d("TEAMGRAM", "fProducts fab onClick fired.");
                 
                 // Dates inside the custom fields are written in this pattern when they are
                 // serialized below.
                 Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                 
                 fOpportunityCreate f = new fOpportunityCreate();
 				 Bundle b = new Bundle();
 				 // The arguments mirror those this fragment received, under the same keys, so the
 				 // create screen can rebuild the same entity header.
 				 b.putString("selectedDomainOfId", config.SelectedDomain() );
 		  						
 				 //company or contact
 				 b.putInt("nt_entityId", nt_entityId);
					b.putString("nt_entityType", nt_entityType);
					b.putString("nt_Name", nt_Name);
					b.putString("nt_Position", nt_Position);
					b.putString("nt_CompanyName", nt_CompanyName);
					b.putInt("nt_CompanyId", nt_CompanyId);
					b.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
					b.putBoolean("nt_bIsOwn", nt_bIsOwn);
					b.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
					b.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
					b.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
					b.putString("nt_company_tradingName", nt_company_tradingName);
					// putBoolean takes a primitive, so a null Boolean is turned into false before
					// unboxing.
					b.putBoolean("nt_company_notavaliable", nt_company_notavaliable == null ? false : nt_company_notavaliable);
					b.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
					b.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
					
					b.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
			        b.putString("nt_product_id", nt_product_id);
			        b.putString("nt_product_displayname", nt_product_displayname);
			        b.putString("nt_product_unit", nt_product_unit);
			        b.putDouble("nt_product_price", nt_product_price);
			        b.putString("nt_product_currencyname", nt_product_currencyname);
			        b.putString("nt_product_vat", nt_product_vat);
			        b.putString("nt_product_logoId", nt_product_logoId);
			        b.putBoolean("nt_product_noInventory", nt_product_noInventory);
			        b.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
			        b.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                 // Custom fields are sent only after a load has produced a model with
                 // CustomFields; before that the key is absent from the arguments.
                 if(modelOpportunitiesOfEntity != null && modelOpportunitiesOfEntity.CustomFields != null ) {
                 	b.putString("jsonOpportunityCustomFields",
                 			gson.toJson(modelOpportunitiesOfEntity.CustomFields));
                 }

                 // customappdoc
					b.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
					b.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
					b.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
					b.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
					b.putBoolean("nt_customappdoc_documentCanApprove", nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove );
					b.putBoolean("nt_customappdoc_documentApplicationApproval", nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval);
					b.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
					b.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
					b.putString("jsonCustomApplication_document", jsonCustomApplication_document);
					// customappdoc
					
					b.putBoolean("showstats", showstats);
					
					f.setArguments(b);				
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();								
					fragmentTransaction.replace(R.id.content_frame, f, "opportunityAdd"); 
					fragmentTransaction.addToBackStack(null);
					// Unlike the row click, plain commit throws IllegalStateException if called
					// after the activity has saved its state.
					fragmentTransaction.commit(); 
	            }
	    });
		
		return view;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId() );
       // Item handling is left to the base class; this override only logs.
       return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);	    
	    Log.d("TEAMGRAM", "fOpportunitiesOfEntity onPrepareOptionsMenu fired");
	}	
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity onRefresh fired");
		RunTask(true);
	}	
	
	/**
	 * clearAdapterToCompleteRefresh both resets the page and is passed to the task; it is true
	 * from onRefresh and onActivityCreated and false from load-more.
	 */
	private void RunTask( Boolean clearAdapterToCompleteRefresh ){
		// One analytics event is sent per fetch, with the class name as category, the current
		// domain as action and the entity id as label.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
	    .setCategory(getClass().getSimpleName())
	    .setAction(currentSelectedDomain)
	    .setLabel(String.valueOf(nt_entityId))		
	    .build());
		
		Log.d("TEAMGRAM", "fOpportunitiesOfEntity - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());
    	
		// A full refresh restarts at page one; load-more keeps the page set by the last
		// completion.
		if(clearAdapterToCompleteRefresh) {
			page = 1;
		}
		
		// The new task replaces factory, so onDetach can cancel it.
		factory = new TaskOpportunitiesOfEntityGet(asyncListenerOpportunitiesOfEntity, getActivity(), nt_entityId, page, config.PageSize(), fList, adapter, clearAdapterToCompleteRefresh, nt_bIsOwn);
        factory.execute();	
        Log.d("TEAMGRAM", "fOpportunitiesOfEntity - RunTask - exiting");
	}

	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// No request starts while a refresh is running or after a completion has reported no
			// more data.
			if (!fList.isRefreshing()) {
				if( true == mHaveMoreDataToLoad  ){
					Log.d("TEAMGRAM", "fOpportunitiesOfEntity - onLoadMore - Calling RunTask");					
					RunTask(false);
				}
				else {
					Log.d("TEAMGRAM", "fOpportunitiesOfEntity - onLoadMore - nomoredatatoload" );
				}					
			} else {
				Log.d("TEAMGRAM", "fOpportunitiesOfEntity - onLoadMore - Already in refreshing mode.");
			}
			return mHaveMoreDataToLoad;
		}
	};
	
	
	
	/**
	 * Rows use one layout and one view type; the resource 0 given to the superclass goes unused
	 * because getView is overridden and inflates opportunities_row itself.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelOpportunityOfList>{
        private ArrayAdapterExtension(Context context, List<ModelOpportunityOfList> models) {
            super(context, 0, models);
        }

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
        	LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	View rowView = convertView;
        	// A recycled row is reused as it is, so each field below is set or cleared on every
        	// call to avoid showing another row's values.
        	if (rowView == null) {
        		rowView = inflater.inflate(R.layout.opportunities_row, parent, false);
        	}        	       		
            final ModelOpportunityOfList data = getItem(position );
            
            final View widget_color_view = rowView.findViewById(R.id.widget_color_opportunity);
            final TextView tv_header = (TextView) rowView.findViewById(R.id.tv_header);            
            final TextView tv_related = (TextView) rowView.findViewById(R.id.tv_related);
            final TextView tv_probability = (TextView) rowView.findViewById(R.id.tv_probability);
            final TextView tv_status = (TextView) rowView.findViewById(R.id.tv_status_opportunity);
            final TextView tv_amount = (TextView) rowView.findViewById(R.id.tv_amount);
            final TextView tv_lastupdate = (TextView) rowView.findViewById(R.id.tv_lastupdate);            
            final ImageView iv_ratestar = (ImageView) rowView.findViewById(R.id.iv_ratestar);
            
            
            
            //update info
            if( data.ModifiedDate != null ) {
	            // Update text is shown only when ModifiedDate is set; otherwise the view is hidden
	            // so a recycled row does not keep an older date.
	            String dateSupplyString = RelDate.DateViewer(activity, new DateTime( data.ModifiedDate ), true, false, true, false);
	            tv_lastupdate.setVisibility(View.VISIBLE);
	            tv_lastupdate.setText(String.format("%s: %s",  activity.getString(R.string.updatedate), dateSupplyString));
	        } 
	        else {
	        	tv_lastupdate.setVisibility(View.GONE); 
	        }
	        
	        //favstar
	        final Boolean favStatus = data.IsFavorite;
				// The tag starts as the Boolean from the data and becomes the String "true" or
				// "false" after a tap; the click handler reads it as text so both forms compare
				// the same.
				if( favStatus == true ) {
					iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
				}
				else {
					iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
				} 
				iv_ratestar.setTag(favStatus);
				//favstar
				iv_ratestar.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {				
					//get tag (favStatus)
					String favTag = iv_ratestar.getTag() + "";
							
					//toggle the icon and save the tag
					if( !favTag.isEmpty() && favTag.toLowerCase().equals("true") ) {
						// The star toggles at once, before the server call, and the tag flips with
						// it so the next tap sees the new state.
						iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
						iv_ratestar.setTag("false");
					}
					else if( !favTag.isEmpty() && favTag.toLowerCase().equals("false") ) {
						iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
						iv_ratestar.setTag("true");
					}
					
					// Runs when the favorite request finishes; on failure it sets the data and the
					// star to the opposite of the status the task reports. Example: a star shown
					// on is tapped, the task is sent false, and if it fails with favStatus false
					// the data becomes true and the star shows on again.
					TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
						@Override
						public void onComplete(Boolean result, Boolean favStatus) {
							Log.d("TEAMGRAM", "fOpportunities - asyncListener - result:" + result + " - favStatus:" + favStatus);
							if( !result ){	
								//Failure - change back to original image and favstatus
								data.IsFavorite = !favStatus;
								if( favStatus == true  ) {
									iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
									iv_ratestar.setTag("false");
								}
								else if( favStatus == false ) {
									iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
									iv_ratestar.setTag("true");
								}				
							}
						}
					};
					
		        	// The task is given the toggled tag, the status shown after this tap, so a
		        	// failure sets the star back to the status shown before it. The row's data
		        	// keeps the shown status for the next bind.
		        	data.IsFavorite = Boolean.valueOf(iv_ratestar.getTag() + "");
		        	TaskFavorite asyncRequestTask = new TaskFavorite(activity, asyncListener, data.Id, data.IsFavorite);
			    	asyncRequestTask.execute();
				}
			});
								
            //set widget color
			try {
				// Color.parseColor throws for a null or unrecognised string; the catch only logs
				// it, so the rest of the row is still bound.
				widget_color_view.setBackgroundColor(Color.parseColor(data.Color));
			}
			catch( Exception e ){
				Log.e("TEAMGRAM", "fOpportunitiesOfEntity ArrayAdapterExtension getView - widget_color error:" + e);
			}
			
			//status
			tv_status.setText(CommonFunctionsOpportunity.getOpportunityStatusStageText(activity, data));
			
			//header
			tv_header.setText(data.Name);  
			
			//related
			if( data.RelatedEntity != null ) {
				tv_related.setText(data.RelatedEntity.Name);
			}
			else {
				// Cleared when there is no related entity, so a recycled row does not keep another
				// entity's name.
				tv_related.setText(null);
			}
			
			//amount
			if( data.Amount != null && hasSectionPriceRight ) {
				// Amounts are shown only with the price right for Opportunities. The formatter
				// uses the device locale with exactly two fraction digits, so 1234.5 becomes
				// 1,234.50 in an English locale, and is then passed with the currency name to the
				// accounting helper.
				NumberFormat decimalFormat = NumberFormat.getInstance(Locale.getDefault());
				decimalFormat.setMinimumFractionDigits(2);
				decimalFormat.setMaximumFractionDigits(2);
				String tv_amount_supplyString = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormat, data.Amount, data.CurrencyName, false);
				tv_amount.setText(tv_amount_supplyString);
			}
			else {
				// Cleared when hidden, so a recycled row does not show another opportunity's
				// amount.
				tv_amount.setText(null);
			}
			
			//probability
			SpannableStringBuilder sb = new SpannableStringBuilder("*");
			// The single asterisk is a placeholder: each branch covers it, from index 0 to 1, with
			// the matching probability image. A Probability other than null, 0, 25, 50, 75 or 100
			// gets no span, and the row shows a plain asterisk.
			if( data.Probability == null  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_none);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else if( data.Probability == 0  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_0);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else if( data.Probability == 25  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_25);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else if( data.Probability == 50  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_50);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else if( data.Probability == 75  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_75);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else if( data.Probability == 100  ) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_100);
				ImageSpan imageSpan = new ImageSpan(activity, bitmap);
				sb.setSpan(imageSpan, sb.length()-1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			// BufferType.SPANNABLE keeps the image span in the text the view stores.
			tv_probability.setText(sb, TextView.BufferType.SPANNABLE);			
			
            return rowView;
        }
    }
	
}
