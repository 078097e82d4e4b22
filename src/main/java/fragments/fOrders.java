/*
 * Shows a paged, pull-to-refresh list of orders. The list covers either the whole domain under a
 * saved filter, or one contact, company, opportunity, product or custom application document
 * passed in the arguments. onAttach builds the listener that TaskOrdersGet calls back with each
 * loaded page, onCreateView reads the entity fields and wires up the list, and onActivityCreated
 * starts the first load, so config, fList and adapter exist before RunTask first runs. Every load
 * goes through RunTask, whose saved filter id and entity id choose the query; the callback then
 * stores page, the more-data flag and the response, which the load-more listener, the menu and the
 * create button all read. Menu items open the pipeline or chart screens or choose a filter, rows
 * open the order detail, and the create button forwards every entity field to the order editor.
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
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskOrdersGet;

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
import helpers.CommonFunctionsOrder;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.ModelFilters;
import models.ModelOrderFilters;
import models.ModelOrders;
import models.ModelSetupTabsForCustomAppDocument;
import models.ModelSetupTabsForOpportunity;

import org.joda.time.DateTime;

/**
 * Registers itself as the list's refresh listener through onRefresh, so a pull reloads from page
 * 1; loading further pages is handled by the separate loadMoreListener field.
 */
public class fOrders extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	/**
	 * Pull-to-refresh list that holds the orders; its refreshing state also serves as the busy
	 * flag that the load-more listener checks.
	 */
	private PullToRefreshListView fList;
	private FloatingActionButton fab;
	private Activity activity;
	/**
	 * Latest load task, kept so onDetach can cancel it; each RunTask call replaces it with a new
	 * task.
	 */
	private TaskOrdersGet factory;
	private ArrayAdapterExtension adapter;
	/**
	 * Page number handed to the next TaskOrdersGet; it is reset to 1 on a full refresh and
	 * overwritten by whatever page the completion callback reports.
	 */
	public int page;
	/**
	 * Set by the completion callback; when false, scrolling to the end of the list starts no
	 * further load.
	 */
	public boolean mHaveMoreDataToLoad;
    /**
     * Saved filter id sent with the query; RunTask sets it to null when the list is scoped to an
     * entity, and the callback shows the matching filter's name above the list.
     */
    public Integer fid = 0;
    /**
     * Filter definitions from the last response, used only to look up the name shown in
     * tv_filtername.
     */
    public List<ModelFilters> filters;
	/**
	 * Computed once in onAttach; it gates both the chart menu item and the discounted total on
	 * each row.
	 */
	private Boolean hasSectionPriceRight;

	/**
	 * Last response from the task; the create button serializes its custom fields and templates
	 * for the editor.
	 */
	private ModelOrders modelOrders;

	/**
	 * Domain the arguments were built for; arguments are read only when it equals the current
	 * domain.
	 */
	private String selectedDomainOfId;

	// Account crm parameters.
	private Boolean nt_bIsOwn;
	/**
	 * Id of the entity the list is scoped to; 0 means the unscoped list, which shows the filter
	 * menu and keeps fid in the query.
	 */
	private Integer nt_entityId;
	private String nt_Name;
	/**
	 * Chooses which header include is shown; the values checked are Contact, Company, Opportunity,
	 * Product and CustomApplication.
	 */
	private String nt_entityType;

	// Contact parameters
	private String nt_Position;
	private String nt_CompanyName;
	private int nt_CompanyId;
	private String nt_Gender;
	private String nt_ProfilePictureFileKey;
	private Boolean nt_contact_notemployed;
	private Boolean nt_company_isFavorite;
	private String nt_company_tradingName;
	private Boolean nt_contact_isFavorite;

	// Opportunity pd
	private String nt_opp_JsonAttn;
	private int nt_opp_RelatedEntityId;
	private String nt_opp_RelatedEntityName;
	private String nt_opp_RelatedEntityController;
	private Boolean nt_opp_RelatedEntityOwn;
	private String nt_opp_owner_name = "";
	private String nt_opp_statusText = "";
	private int nt_opp_statusId;
	private Boolean nt_opp_isFavorite = false;
	private String nt_opp_probability;
	private Boolean nt_opportunity_canEdit = false;
	private String nt_opp_stageText;
	private Date nt_opp_closeDate;
	private String nt_opp_JsonClosedBy;
	private int nt_opp_StageId;
	private int nt_opp_CustomStageId;
	private String nt_opportunity_color;
	/**
	 * Boxed so it can hold null; both places that hand it on substitute 0 for null.
	 */
	private Double nt_opp_realizedamount = 0.0;
	private String nt_opp_realizedcurrencyname;
	private String nt_opp_reason;
	private String nt_opp_reason_dropdown;
	private String nt_opp_jsonOppDetail;

	// Product pd
	private Boolean nt_product_notavaliable = false;
	private String nt_product_id = "";
	private String nt_product_displayname = "";
	private String nt_product_unit = "";
	private Double nt_product_price = 0.0;
	private String nt_product_currencyname = "";
	private String nt_product_vat;
	private String nt_product_logoId;
	private Boolean nt_product_noInventory = false;
	private Boolean nt_product_isFavorite = false;
	private String nt_product_jsonProductDetail;

	// CustomApplication document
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
	 * Reader and writer id lists kept as strings, passed to the header setups that take them and
	 * forwarded to the editor.
	 */
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;

	private Boolean nt_company_notavaliable = false;

	/**
	 * Passed to the contact header setup and forwarded to the editor; it is read from the
	 * arguments with a false default.
	 */
	private boolean showstats;

	/**
	 * Stays hidden until a filter matching fid, or the chosen menu entry, is found.
	 */
	private TextView tv_filtername;
	/**
	 * Shows the domain-wide discounted total and order count; it is written only after the first
	 * page of a load.
	 */
	private TextView tv_totalbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrders onCreate fired");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as page, fid and modelOrders alive across
		// configuration changes while the view is rebuilt, which is why onCreateView resets the
		// entity fields before it reads the arguments.
		super.setRetainInstance(true);
		// Without this call, onPrepareOptionsMenu and onOptionsItemSelected would never run for
		// this fragment.
		super.setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fOrders onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fOrders onResume fired");
		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrders onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		activity.setTitle(CommonFunctions.getSectionName(activity, "Orders", null, true));

		// All three loading-layout states use the bottom-pull label strings.
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
		fList.setShowIndicator(false);
		// Shows the spinner at once, so the load-more listener treats the list as busy until the
		// first page arrives.
		fList.setRefreshing(true);

		// First load of the screen. It runs here, after onCreateView has set config, fList and
		// adapter, all of which RunTask uses.
		RunTask(true, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fOrders onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fOrders onAttach fired");
		super.onAttach(activity);
		// Kept for the title, the menu, date formatting and the row adapter; the listener below
		// also uses it.
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Orders", null, true));
		// Evaluated once per attach, so every later check of hasSectionPriceRight uses this value.
		hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Orders");

		// Created here, before onCreateView and onActivityCreated, so RunTask always has a
		// callback to hand to TaskOrdersGet.
		asyncListenerOrders = new TaskOrdersGet.AsyncListenerOrders()
		{
			@Override
			public void onComplete(int pageParam, Boolean mHaveMoreDataToLoadParam, int listCount, ModelOrders modelOrdersParam) {
				Log.d("TEAMGRAM",
						"fOrders asyncListenerCompanies onComplete - _page:" + pageParam + " - _mHaveMoreDataToLoad:" + mHaveMoreDataToLoadParam);
				// Makes onPrepareOptionsMenu run again, so the filter submenu is rebuilt from the
				// filter list stored in config.
				activity.invalidateOptionsMenu();

				page = pageParam;
				mHaveMoreDataToLoad = mHaveMoreDataToLoadParam;
				modelOrders = modelOrdersParam;
				// Hands the create button to config, which controls its display for the Order
				// section.
				config.ShowCreateButton(fab, "Order");

				// Show the name of the selected filter on top.
				if (modelOrders != null) {
					ModelOrders respResults = modelOrders;
					if (respResults != null) {
						filters = respResults.Filters;
						// fid is null for an entity-scoped list, in which case no filter name is
						// shown.
						if (fid != null) {
							for (ModelFilters item : filters) {
								if (item.Id == fid.intValue()) {
									tv_filtername.setVisibility(View.VISIBLE);
									tv_filtername.setText(item.Name);
									break;
								}
							}
						}
					}

					// True only for the first page of a load. When more data remains, page 2
					// passes because 2 - 1 == 1; when none remains, only page 1 passes. Page 3 or
					// higher fails both tests, so the bar is written once per refresh and not on
					// every load-more.
					if (mHaveMoreDataToLoad ?
							page - 1 == 1 : page == 1) {
						// Default-locale formatter fixed to two decimals, so 1234.5 prints as
						// 1,234.50 in an English locale.
						NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
						// Always use 2 decimals fraction for prices.
						numberFormat.setMinimumFractionDigits(2);
						numberFormat.setMaximumFractionDigits(2);

						// The domain total is shown in the domain's default currency, not in each
						// order's own currency.
						String defaultCurrencyForDomain = config.DomainCurrency();
						String domainTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormat, modelOrdersParam.DiscountedTotal, defaultCurrencyForDomain, false);
						int count = modelOrdersParam.OrderCount;
						// order_totalbar takes the formatted total first and the order count
						// second.
						tv_totalbar.setText(String.format(getString(R.string.order_totalbar), String.valueOf(domainTotal), String.valueOf(count)));
					}
				}
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fOrders onDetach fired");
		super.onDetach();
		// Stops the last started load; passing true also interrupts its worker thread if that
		// thread is running.
		if(factory != null)
		{
			Log.d("TEAMGRAM", "fOrders onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}

	@Override
	public void onPause() {
	    Log.d("TEAMGRAM", "fOrders onPause fired");
	    super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config is rebuilt from shared preferences on every view creation, so the current domain
		// is read again each time.
		config = new Config(pref);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fOrders onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View v = inflater.inflate(R.layout.orders,container, false);

		RelativeLayout incContact = (RelativeLayout) v.findViewById(R.id.include_contact_header);
		RelativeLayout incCompany = (RelativeLayout)v.findViewById(R.id.include_company_header);
		RelativeLayout incProduct = (RelativeLayout)v.findViewById(R.id.include_product_header);

		RelativeLayout incOpp = (RelativeLayout) v.findViewById(R.id.include_opportunity_header);
		RelativeLayout incCustomAppDoc = (RelativeLayout)v.findViewById(R.id.include_customappdocument_header);

		tv_filtername = (TextView) v.findViewById(R.id.tv_filtername);
		tv_totalbar = (TextView) v.findViewById(R.id.tv_totalbar);

		// All five headers start hidden; at most one is made visible below, according to
		// nt_entityType.
		incContact.setVisibility(View.GONE);
		incCompany.setVisibility(View.GONE);
		incProduct.setVisibility(View.GONE);
		incOpp.setVisibility(View.GONE);
		incCustomAppDoc.setVisibility(View.GONE);

		Bundle bundle = getArguments( );
		// reset defaults first.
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
		nt_opp_realizedamount = 0.0;
		nt_product_id = "";
		nt_product_displayname = "";
		nt_product_unit = "";
		nt_product_price = 0.0;
		nt_product_currencyname = "";

		if (bundle != null) {
			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
			// Arguments built for another domain are ignored entirely, so the list falls back to
			// the unscoped defaults rather than querying that domain's entity.
			if (selectedDomainOfId.equals(currentSelectedDomain)) {

				nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);

				//
				// Read all pd variables from bundle.
				//
				nt_entityId = bundle.getInt("nt_entityId", 0);
				// Keys read without a default give null when they are missing.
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
				// Dates travel as Serializable and are cast back to Date; a missing key gives
				// null.
				nt_opp_closeDate = (Date)bundle.getSerializable("nt_opp_closeDate");
				nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
				nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
				nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
				nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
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
				nt_product_vat = bundle.getString("nt_product_vat");
				nt_product_logoId = bundle.getString("nt_product_logoId");
				nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
				nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
				nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");

				nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);

				// CustomApplication document variables
				nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
				nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");
				nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
				nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
				nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove", false);
				nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval", false);
				nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName", "");
				nt_customappdoc_documentApproveDate = (Date)bundle.getSerializable("nt_customappdoc_documentApproveDate");
				jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document", "");

				// Reader/Writers Ids
				nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
				nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

				// getBoolean without a default gives false when the key is missing.
				showstats = bundle.getBoolean("showstats");
			}
			else
				Log.d("TEAMGRAM", "fOrders onCreateView - selectedDomainOfId: " +selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " running tasks with default params.");
		}

		// Set visibility for orders includes according to entity type.
		if (nt_entityId > 0)
		{
			if (nt_entityType.equals("Contact"))
			{
				incContact.setVisibility(View.VISIBLE);
				incCompany.setVisibility(View.GONE);
				incProduct.setVisibility(View.GONE);
				incOpp.setVisibility(View.GONE);
				incCustomAppDoc.setVisibility(View.GONE);

				// Builds the contact header and its tabs, with orders as the active tab name.
				TabHelpers.setupTabsForContact(activity,
						v,
						getFragmentManager(),
						config,
						nt_ProfilePictureFileKey,
						showstats,
						nt_entityId,
						nt_Name,
						nt_Position,
						nt_CompanyId,
						nt_CompanyName,
						nt_contact_notemployed,
						nt_bIsOwn,
						nt_contact_isFavorite,
						nt_jsonReadersIdToString,
						nt_jsonWritersIdToString,
						"orders");
			}
			if (nt_entityType.equals("Company"))
			{
				incContact.setVisibility(View.GONE);
				incCompany.setVisibility(View.VISIBLE);
				incProduct.setVisibility(View.GONE);
				incOpp.setVisibility(View.GONE);
				incCustomAppDoc.setVisibility(View.GONE);

				TabHelpers.setupTabsForCompany(activity,
						v,
						getFragmentManager(),
						config,
						nt_ProfilePictureFileKey,
						nt_entityId,
						nt_Name,
						nt_company_tradingName,
						nt_company_notavaliable,
						nt_company_isFavorite,
						nt_jsonReadersIdToString,
						nt_jsonWritersIdToString,
						"orders");
			}
			if(nt_entityType.equals("Opportunity"))
			{
				incContact.setVisibility(View.GONE);
				incCompany.setVisibility(View.GONE);
				incProduct.setVisibility(View.GONE);
				incOpp.setVisibility(View.VISIBLE);
				incCustomAppDoc.setVisibility(View.GONE);

				// Setup Opportunity pd
				ModelSetupTabsForOpportunity modelOpp = new ModelSetupTabsForOpportunity();
				modelOpp.activity = activity;
				modelOpp.view = v;
				modelOpp.fragmentManager = getFragmentManager();
				modelOpp.config = config;
				modelOpp.oppStatusId = nt_opp_statusId;
				modelOpp.oppGetId = nt_entityId;
				modelOpp.oppGetName = nt_Name;
				modelOpp.opportunityJsonAttn = nt_opp_JsonAttn;
				modelOpp.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
				modelOpp.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
				modelOpp.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
				modelOpp.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
				modelOpp.nt_opp_owner_name = nt_opp_owner_name;
				modelOpp.nt_opp_statusText = nt_opp_statusText;
				modelOpp.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
				modelOpp.nt_opp_probability = String.valueOf(nt_opp_probability);
				modelOpp.nt_opp_isFavorite = nt_opp_isFavorite;
				modelOpp.nt_opportunity_canEdit = nt_opportunity_canEdit;
				modelOpp.nt_opp_stageText = nt_opp_stageText;
				modelOpp.closeDate = nt_opp_closeDate;
				modelOpp.oppJsonClosedBy = nt_opp_JsonClosedBy;
				modelOpp.oppStageId = nt_opp_StageId;
				modelOpp.oppCustomStageId = nt_opp_CustomStageId;
				modelOpp.nt_opportunity_color = nt_opportunity_color;
				// Unboxing a null Double would throw, so null becomes 0.
				modelOpp.nt_opp_realizedamount = (nt_opp_realizedamount == null ? 0 : nt_opp_realizedamount);
				modelOpp.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
				modelOpp.nt_opp_reason = nt_opp_reason;
				modelOpp.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
				modelOpp.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
				modelOpp.jsonReadersIdToString = nt_jsonReadersIdToString;
				modelOpp.jsonWritersIdToString = nt_jsonWritersIdToString;
				modelOpp.tabname = "orders";

				TabHelpers.setupTabsForOpportunity(modelOpp);
			}

			if (nt_entityType.equals("Product"))
			{
				incContact.setVisibility(View.GONE);
				incCompany.setVisibility(View.GONE);
				incProduct.setVisibility(View.VISIBLE);
				incOpp.setVisibility(View.GONE);
				incCustomAppDoc.setVisibility(View.GONE);

				// Product header; it receives the unit, price, currency, VAT, inventory and logo
				// fields read from the arguments.
				TabHelpers.setupTabsForProduct(activity,
						v,
						getFragmentManager(),
						config,
						nt_ProfilePictureFileKey,
						nt_entityId,
						nt_Name,
						nt_product_notavaliable,
						nt_product_unit,
						nt_product_price,
						nt_product_currencyname,
						nt_product_vat,
						nt_product_noInventory,
						nt_product_logoId,
						nt_product_isFavorite,
						nt_jsonReadersIdToString,
						nt_jsonWritersIdToString,
						nt_product_jsonProductDetail,
						"orders");
			}

			if (nt_entityType.equals("CustomApplication"))
			{
				incContact.setVisibility(View.GONE);
				incCompany.setVisibility(View.GONE);
				incProduct.setVisibility(View.GONE);
				incOpp.setVisibility(View.GONE);
				incCustomAppDoc.setVisibility(View.VISIBLE);

				// Setup CustomAppDoc pd
				ModelSetupTabsForCustomAppDocument modelCustomAppDoc = new ModelSetupTabsForCustomAppDocument();
				modelCustomAppDoc.activity = activity;
				modelCustomAppDoc.view = v;
				modelCustomAppDoc.fragmentManager = getFragmentManager();
				modelCustomAppDoc.config = config;
				modelCustomAppDoc.picturekeyid = nt_ProfilePictureFileKey;
				modelCustomAppDoc.customAppId = nt_customappdoc_customAppId;
				modelCustomAppDoc.customAppName = nt_customappdoc_customAppName;
				modelCustomAppDoc.documentId = nt_entityId;
				modelCustomAppDoc.documentName = nt_Name;
				modelCustomAppDoc.documentStatusColor = nt_customappdoc_documentStatusColor;
				modelCustomAppDoc.documentStatus = nt_customappdoc_documentStatus;
				modelCustomAppDoc.documentCanApprove = nt_customappdoc_documentCanApprove;
				modelCustomAppDoc.documentApplicationApproval = nt_customappdoc_documentApplicationApproval;
				modelCustomAppDoc.documentApprovedByName = nt_customappdoc_documentApprovedByName;
				modelCustomAppDoc.documentApproveDate = nt_customappdoc_documentApproveDate;
				modelCustomAppDoc.jsonCustomApplication_document = jsonCustomApplication_document;
				modelCustomAppDoc.jsonReadersIdToString = nt_jsonReadersIdToString;
				modelCustomAppDoc.jsonWritersIdToString = nt_jsonWritersIdToString;
				modelCustomAppDoc.tabname = "orders";

				TabHelpers.setupTabsForCustomAppDocument(modelCustomAppDoc);
			}
		}

		// Every new view starts again at page 1 with the flag set, so the first scroll to the end
		// can request more data.
		page = 1;
		fList = (PullToRefreshListView) v.findViewById(R.id.lstview);

		this.mHaveMoreDataToLoad = true;
		// The adapter starts empty; every RunTask call hands this adapter and the list to the
		// task.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelOrders.Orders>());
		fList.setAdapter(adapter);
		// Reaching the end of the list calls loadMoreListener, and a pull calls onRefresh on this
		// fragment.
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id)
			{
				Log.d("TEAMGRAM", "fOrders onCreateView onItemClick - position:" + position + " - id:" + id);
				// Asking the inner ListView rather than the adapter keeps the position consistent
				// with any header rows the list adds; a null result is ignored.
				ModelOrders.Orders itemData = (ModelOrders.Orders)((ListView)fList.getRefreshableView()).getItemAtPosition(position);
				if (itemData != null)
				{
					Log.d("TEAMGRAM", "fOrders onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

					fOrderDetail details = new fOrderDetail();
					Bundle args=new Bundle();
					// The detail screen receives only the order id and the current domain.
					args.putInt("id", itemData.Id);
					args.putString("selectedDomainOfId", currentSelectedDomain);

					details.setArguments(args);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, details,"orderDetail");
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the replace go through even after state was
					// saved, at the cost of not restoring it; the back stack entry returns the
					// user to this list.
					ft.commitAllowingStateLoss();
				}
			}
		});

		fab = (FloatingActionButton) v.findViewById(R.id.fab);
		fab.setSize(0);
		fab.setColor(Color.parseColor("#ff5900"));
		fab.initBackground();
		// Opens the order editor and hands it this list's entity context plus, once a response
		// exists, its custom fields and templates.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TEAMGRAM", "fOrders fab onClick fired.");

				fOrderEdit f = new fOrderEdit();
				Bundle b = new Bundle();
				// Custom fields and templates are passed only after a response has arrived; before
				// the first load completes, the editor receives neither key.
				if (modelOrders != null && modelOrders.CustomFields != null)
				{
					// Dates are written as yyyy-MM-dd'T'HH:mm:ss, the same pattern every Gson
					// instance in this class uses.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
					String jsonOrderCustomFields = gson.toJson(modelOrders.CustomFields);
					String jsonOrderTemplates = gson.toJson(modelOrders.Templates);
					b.putString("jsonOrderCustomFields", jsonOrderCustomFields);
					b.putString("jsonOrderTemplates", jsonOrderTemplates);

				}
				//
				// Add params to bundle
				//
				b.putString("selectedDomainOfId", currentSelectedDomain);
				b.putBoolean("nt_bIsOwn", nt_bIsOwn);
				b.putInt("nt_entityId", nt_entityId);
				b.putString("nt_Name", nt_Name);
				b.putString("nt_entityType", nt_entityType);

				// Contact Params
				b.putString("nt_Position", nt_Position);
				b.putString("nt_CompanyName", nt_CompanyName);
				b.putInt("nt_CompanyId", nt_CompanyId);
				b.putString("nt_Gender", nt_Gender);
				b.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);

				b.putBoolean("nt_bIsOwn", nt_bIsOwn);
				b.putBoolean("nt_contact_notemployed", nt_contact_notemployed);

				// Company Params
				b.putBoolean("nt_company_isFavorite", nt_company_isFavorite);

				// Contact params
				b.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);

				b.putString("nt_company_tradingName", nt_company_tradingName);

				// Opportunity params
				b.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);
				b.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
				b.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
				b.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
				b.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);
				b.putString("nt_opp_owner_name", nt_opp_owner_name);
				b.putString("nt_opp_statusText", nt_opp_statusText);
				b.putString("nt_opp_probability", nt_opp_probability);
				b.putInt("nt_opp_statusId", nt_opp_statusId);
				b.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
				b.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
				b.putString("nt_opp_stageText", nt_opp_stageText);
				b.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
				b.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
				b.putInt("nt_opp_StageId", nt_opp_StageId);
				b.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
				b.putString("nt_opportunity_color", nt_opportunity_color);
				b.putDouble("nt_opp_realizedamount", (nt_opp_realizedamount == null ? 0 : nt_opp_realizedamount));
				b.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
				b.putString("nt_opp_reason", nt_opp_reason);
				b.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
				b.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);

				// Product params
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

				// Company params
				b.putBoolean("nt_company_notavaliable", nt_company_notavaliable);

				// CustomApplication document params
				b.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
				b.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
				b.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
				b.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
				// The null checks guard the unboxing that putBoolean would otherwise perform on a
				// null Boolean field.
				b.putBoolean("nt_customappdoc_documentCanApprove", (nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove));
				b.putBoolean("nt_customappdoc_documentApplicationApproval", (nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval));
				b.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
				b.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
				b.putString("jsonCustomApplication_document", jsonCustomApplication_document);

				// Reader/Writers Ids
				b.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
				b.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

				// Stats visibility
				b.putBoolean("showstats", showstats);

				f.setArguments(b);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Tagged orderAdd and put on the back stack, so back returns to this list.
				ft.replace(R.id.content_frame, f, "orderAdd");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		});

		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fOrders onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

		// config is normally set in onCreateView; this rebuilds it if the menu fires before that.
		if (config==null)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(pref);
		}

		boolean hasFilterObject = false;
		// Load current saved filters.
		String orderSelectedFilters = config.OrderSelectedFilters();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		// Saved filters are stored in config as JSON; a null parse result sends control to the
		// defaults branch.
		ModelOrderFilters orderFilters = gson.fromJson(orderSelectedFilters, ModelOrderFilters.class);
		if (orderFilters == null)
		{
			// In this case the defaults are written first and then read back, so the chosen
			// filter id can be saved on top of them.
			hasFilterObject = false;
			// Initialize filter object with default parameters.
			CommonFunctionsOrder.initializeDefaultOrderFilters(activity, config);
			orderFilters = gson.fromJson(config.OrderSelectedFilters(), ModelOrderFilters.class);
			// If the defaults still do not parse, the flag stays false and a chosen filter id is
			// not saved, although the list still reloads.
			hasFilterObject = orderFilters != null;
		}
		else
			hasFilterObject = true;

		switch (item.getItemId()) {
			case R.id.itemPipe:
				fOrderPipe f = new fOrderPipe();
				Bundle b=new Bundle();
				b.putString("selectedDomainOfId", config.SelectedDomain());
				f.setArguments(b);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, f, "orderPipe");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				break;

			// Search does nothing here and ends at the super call.
			case R.id.search:
				Log.d("TEAMGRAM", "fOrders onOptionsItemSelected fired. R.id.search");
				break;

			case R.id.itemChartData:
				fOrderChartData fChartData = new fOrderChartData();
				Bundle bundle = new Bundle();
				bundle.putString("selectedDomainOfId", currentSelectedDomain);
				fChartData.setArguments(bundle);

				FragmentTransaction ftChartData = getFragmentManager().beginTransaction();
				ftChartData.replace(R.id.content_frame, fChartData, "chartData");
				ftChartData.addToBackStack(null);
				ftChartData.commitAllowingStateLoss();
				break;

			// The filter item only opens its submenu; its entries arrive in the default branch.
			case R.id.itemFilter:
				break;

			default:
				// Selected custom filter for order query.
				if (hasFilterObject)
				{
					orderFilters.selectedFilterId = item.getItemId();
					// Save filter to json format
					String selectedFilterIds = gson.toJson(orderFilters);
					config.SaveOrderSelectedFilters(selectedFilterIds);
				}

				// filters comes from the last response; before one arrives, the label is left as
				// it was.
				if(filters != null)
				{
					for(ModelFilters item2 : filters)
					{
						if(item2.Id == item.getItemId())
						{
							tv_filtername.setVisibility(View.VISIBLE);
							tv_filtername.setText(item2.Name);
							break;
						}
					}
				}

				// Full reload from page 1 with the newly chosen filter; returning true marks the
				// item as handled.
				fList.setRefreshing(true);
				RunTask(true, null);

				return true;
		}

        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fOrders onPrepareOptionsMenu fired");

		if (config==null)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(pref);
		}

		// The chart item is only ever made visible here, never hidden, so without the price right
		// it keeps whatever visibility the menu already had.
		if (hasSectionPriceRight)
		{
			MenuItem menuItem = menu.findItem(R.id.itemChartData);
			if (menuItem != null)
				menuItem.setVisible(true);
		}

		MenuItem menuItem = menu.findItem(R.id.itemFilter);
		if (menuItem != null)
		{
			// Filters apply only to the unscoped list; for an entity-scoped list the item is left
			// untouched.
			if(nt_entityId != null && nt_entityId == 0)
			{
				menuItem.setVisible(true);
				SubMenu submenu = menuItem.getSubMenu();

				String orderFilterListString = config.OrderFilterList();
				if(orderFilterListString != null && !orderFilterListString.isEmpty())
				{
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
					ModelFilters[] filterArray = gson.fromJson(orderFilterListString, ModelFilters[].class);
					if(filterArray != null)
					{
						for (int i=0;i<filterArray.length;i++)
						{
							// This method runs on every menu invalidation, so entries already
							// present by id are skipped to avoid duplicates; entries no longer in
							// the stored list are not removed.
							if (submenu.findItem(filterArray[i].Id) == null)
								submenu.add(0, filterArray[i].Id, 0, filterArray[i].Name);
						}
					}
				}
				else
				{
					// With no stored filter list there is nothing to choose, so the filter item is
					// hidden.
					menuItem.setVisible(false);
				}
			}
		}

		//hide list view menu
		menuItem = menu.findItem(R.id.itemList);
		if(menuItem != null)
		{
			menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.itemPipe);
		if (menuItem != null)
		{
			menuItem.setVisible(true);
		}

	}

	public TaskOrdersGet.AsyncListenerOrders asyncListenerOrders;
	// region Pull to load more listener
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// A load already in progress, including a pull-to-refresh, blocks a second request.
			if(!fList.isRefreshing())
			{
				boolean returnvalue = false;
				// Compares the flag with false. When no more data remains, nothing is requested;
				// otherwise the next page loads without clearing the adapter.
				if(returnvalue == mHaveMoreDataToLoad)
				{
					Log.d("TEAMGRAM", "fOrders - onLoadMore - nomoredatatoload");
				}
				else
				{
					Log.d("TEAMGRAM", "fOrders - onLoadMore - Calling RunTask");
					RunTask(false, null);
				}
			}
			else
			{
				Log.d("TEAMGRAM", "fOrders - onLoadMore - Already in refreshing mode.");
			}
			// Reports whether more data remains, whether or not a load was started.
			return mHaveMoreDataToLoad;
		}
	}; 
	// endregion

	// region onRefresh listener
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fOrders onRefresh fired");
		// A pull resets the list to page 1 and tells the task to clear the adapter.
		RunTask(true, null);
	}
	// endregion

	// region RunTask
	private void RunTask(Boolean clearAdapterToCompleteRefresh, String searchKey) {
		Log.d("TEAMGRAM", "fOrders - RunTask fired" + 
				" - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + 
				" - page:" + page + 
				" - adapter.getCount():" + adapter.getCount());

		// Build and send an Event.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
				.setCategory(this.getClass().getSimpleName())
				.setAction(currentSelectedDomain)
				.setLabel("")
				.build());
		
		if (clearAdapterToCompleteRefresh) 
		{
			page = 1;
		}

		// Load current saved filters.
		Integer orderFilterId = 0;
		String orderSelectedFilters = config.OrderSelectedFilters();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelOrderFilters orderFilters = gson.fromJson(orderSelectedFilters, ModelOrderFilters.class);
		if (orderFilters != null)
		{
			// A saved filter without a selectedFilterId keeps the previous fid, so the last chosen
			// filter stays in effect.
			if (orderFilters.selectedFilterId != null)
			{
				fid = orderFilters.selectedFilterId;
			}
		}

		// Account
		Boolean bActive = false;
		// Scoping wins over any saved filter: fid becomes null and the entity id is sent instead.
		// For example, a company list with nt_entityId 42 and saved filter 7 queries with fid null
		// and orderFilterId 42.
		if (nt_entityId > 0)
		{
			orderFilterId = nt_entityId;
			fid = null;
		}

		// The task receives the listener, list, adapter, page and the page size from config; this
		// stored task is the one onDetach cancels.
		factory = new TaskOrdersGet(asyncListenerOrders, getActivity(), page, config.PageSize(), fList, adapter, searchKey, clearAdapterToCompleteRefresh, fid, orderFilterId, nt_bIsOwn);
		factory.execute();
		
		Log.d("TEAMGRAM", "fOrders - RunTask - exiting");
	}
	// endregion

	// region Adapter for list view
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelOrders.Orders>{
		private ArrayAdapterExtension(Context context, List<ModelOrders.Orders> objects) 
		{
			super(context, 0, objects);
		}

		/**
		 * A single row layout, so any recycled view can be reused for any position.
		 */
		@Override
		public int getViewTypeCount() 
		{
	        return 1;
	    }

		@Override
	    public int getItemViewType(int position) {
			return 0;
		}

		// region getView
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = convertView;
			if(v == null)
	        {
				v = inflater.inflate(R.layout.orders_row, parent, false);
	        }

			ModelOrders.Orders item = this.getItem(position);

			View widget_color_order = v.findViewById(R.id.widget_color_order);
			TextView tv_Name = (TextView)v.findViewById(R.id.tv_orderno);
			TextView tv_related = (TextView)v.findViewById(R.id.tv_related);
			TextView tv_discountedTotal = (TextView) v.findViewById(R.id.tv_discountedTotal);
			TextView tv_date = (TextView)v.findViewById(R.id.tv_stage_order);
			TextView tv_lastupdate = (TextView)v.findViewById(R.id.tv_lastupdate);

			// Color is a string such as #ff5900; a null or malformed value throws and is caught,
			// which leaves the strip's background unchanged.
			try {
				int color = Color.parseColor(item.Color);
				widget_color_order.setBackgroundColor(color);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// Set docment name value.
			tv_Name.setText(item.Displayname);

			// Update last update
			if(item.ModifiedDate != null) {
				// The modified date is shown as a relative date, and the line is hidden when there
				// is none.
				String relDate = RelDate.DateViewer(activity, new DateTime(item.ModifiedDate), true, false, true, false);

				tv_lastupdate.setVisibility(View.VISIBLE);
				tv_lastupdate.setText(String.format("%s: %s", activity.getString(R.string.updatedate), relDate));
			} else {
				tv_lastupdate.setVisibility(View.GONE);
			}

			// Set status, stage text.
			String statusText = CommonFunctionsOrder.getOrderStatusStageText(activity, item);
			tv_date.setText(statusText);

			// Set related entity
			if(item.RelatedEntity != null) {
				tv_related.setText(item.RelatedEntity.Displayname);
			} else {
				// Clearing the text matters because the row may be recycled from an order that had
				// a related entity.
				tv_related.setText(null);
			}

			// Set order date with status, stage text.
			if (item.OrderDate != null) {
				String orderDateText = RelDate.DateViewer(activity, new DateTime(item.OrderDate), true, true, true, false);
				// Appends to the status text already set, so an order with no date shows the
				// status alone.
				tv_date.setText(tv_date.getText() + " · " + orderDateText);
			}

			// Totals appear only with the section price right, formatted to two decimals in the
			// order's own currency.
			if (item.DiscountedTotal != null && hasSectionPriceRight){
				NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
				numberFormat.setMinimumFractionDigits(2);
				numberFormat.setMaximumFractionDigits(2);
				String sTotalAmount = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormat, item.DiscountedTotal, item.CurrencyName, false);
				tv_discountedTotal.setText(sTotalAmount);
			} else {
				tv_discountedTotal.setText(null);
			}

			TextView tv_mailsenticon = (TextView)v.findViewById(R.id.tv_mailsenticon);
			// Both icon views are cleared first, so a recycled row does not keep another order's
			// icons.
			tv_mailsenticon.setText(null);

			TextView tv_addedtoaccountingicon = (TextView)v.findViewById(R.id.tv_addedtoaccountingicon);
			tv_addedtoaccountingicon.setText(null);

			if (item.AddedToAccounting){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// One "*" is appended and then covered by an ImageSpan, so the view draws the
				// bitmap in place of that character; here the span runs from 0 to 1.
				builder.append("*");
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.contactinfo_black_cari);
				ImageSpan span = new ImageSpan(activity, b);
				builder.setSpan(span, builder.length() - "*".length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tv_addedtoaccountingicon.setText(builder, TextView.BufferType.SPANNABLE);
			}

			if (item.MailSent){
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// Same placeholder-and-span technique as the accounting icon, using the mail
				// bitmap for orders whose mail was sent.
				builder.append("*");
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.contactinfo_black_email);
				ImageSpan span = new ImageSpan(activity, b);
				builder.setSpan(span, builder.length() - "*".length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				tv_mailsenticon.setText(builder, TextView.BufferType.SPANNABLE);
			}

			return v;
		}
		// endregion
	}
	// endregion
}
