package fragments;
import adapters.OpportunityArrayAdapterExtension;
import adapters.ProductArrayAdapterExtension;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import asynctasks.TaskOpportunitiesDialogGet;
import asynctasks.TaskOrderEdit;
import asynctasks.TaskProposalEdit;
import asynctasks.TaskPurchaseEdit;
import asynctasks.TaskProductsGet;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import helpers.TagManagement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import models.ModelCameraFile;
import models.ModelCustomFieldDatas;
import models.ModelOrderAddProduct;
import models.ModelOrderGet;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelTemplate;

import widgets.ClearableAutoCompleteTextView;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import com.syvivik.R;
import helpers.CommonFunctions;
import helpers.CurrencyLookup;
import helpers.fragmentHelpers;
import models.ModelOpportunityOfList;
import models.ModelPostNoteResult;
import models.ModelProducts;
import models.ModelSpinnerKeyValue;
import adapterupdaters.AdapterUpdaterTaskContact;
import adapterupdaters.AdapterUpdaterTaskContactOrCompanyName;
import adapterupdaters.AdapterUpdaterTaskOtherRelated;
import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;
import adapters.OwnIndividualAdapter;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import com.syvivik.GridAdapter;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tokenautocomplete.TokenCompleteTextView;
import helpers.Config;
import helpers.Crashlytics;
import helpers.Currency;
import helpers.CustomFieldDataCreateHelper;
import helpers.DecimalDigitsInputFilter;
import helpers.InplaceCreateEntity;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelOwnIndividual;
import models.ModelProposalGet;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelSalesItems;
import models.ModelScheduledRequestsMetadata;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import java.util.Iterator;
import models.ModelCustomFieldDataEditVo;
import activities.BarcodeCaptureActivity;
import adapterupdaters.AdapterUpdaterTaskProductName;
import android.annotation.SuppressLint;
import androidx.appcompat.widget.SwitchCompat;
import helpers.CommonFunctionsSales;
import java.text.DecimalFormat;
import models.ModelMeasurementForSaveInit;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;
import helpers.CommonFunctionsAccounting;
import helpers.KeyValueDataDisplayHelper;
import models.MeasurementVariable;
import adapterupdaters.AdapterUpdaterTaskProductFromSKU;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import helpers.image.AuthImageDownloader;
import models.ModelProduct;

/**
 * Fragment for editing an order: it holds the form views, two paged pull-to-refresh lists
 * (opportunities and products) and saves the entered values across recreation.
 *
 * This fragment manages order edit/add
 */
public class fOrderEdit extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	/**
	 * Set to true when showAndAddOppList opens the opportunity dialog, then replaced by each page
	 * result in asyncListenerOpportunities. The load-more listener asks for another page only
	 * while this is true. It stays null until that dialog is first opened, and the listener is
	 * attached there too.
	 */
	private Boolean mHaveMoreDataToLoad;
	/**
	 * Same role as mHaveMoreDataToLoad, but for the product picker. showAndAddProductList sets it
	 * to true, and asyncListenerProducts replaces it with the value reported for each loaded page.
	 */
	private Boolean mHaveMoreDataToLoadProducts;

	/**
	 * The record being edited. After onCreateView it is never null: it comes from the
	 * jsonSalesDetail argument, from a fresh empty record, or from a converted proposal. Its
	 * CustomFieldDatas list decides which custom field views exist and which of them
	 * onSaveInstanceState saves and onCreateView restores.
	 */
	private ModelOrderGet salesDetail;
	// Camera manager object
	private ModelCameraFile modelCameraFile;
	/**
	 * The same list object as salesDetail.CustomFieldDatas when the record has custom fields.
	 * saveOrder, onActivityResult and onRequestPermissionsResult hand it to the custom field
	 * helper. It stays null for a record without custom field data.
	 */
	private List<ModelCustomFieldDatas> salesCustomFieldDatas;

	// Custom fields
	private LinearLayout ll_customFields, ll_selectedIndex, ll_measurementfields;

	/**
	 * The two date views show a relative date as their text, but keep the picked date in their tag
	 * as year-month-day with no zero padding: month 3 and day 5 end the tag in "-3-5". saveOrder
	 * and onSaveInstanceState read only the tag, so clearing the tag clears the value even if text
	 * remains.
	 */
	private TextView tv_order_addtitle, tv_orderdateValue, tv_scheduled_fulfillmentValue;
	/**
	 * The et_product_* fields point into the add-item dialog and are reassigned each time
	 * addProductItem opens it. The product list picker and the barcode result write into whichever
	 * dialog was opened last. calculateProductLineTotal reads the price straight from
	 * et_product_price instead of taking it as a parameter.
	 */
	private EditText et_order_subject, et_product_unit, et_product_vat, et_product_price, et_customerphone, et_discount, et_deposit;
	/**
	 * sp_currency belongs to the add-item dialog and is reassigned with it. The others are built
	 * once in onCreateView and read again by saveOrder and calculateSummaryTotals.
	 */
	private Spinner sp_template, sp_stage, sp_vattype, sp_discounttype, sp_status, sp_currency, sp_sendapproval;
	private TextView tv_stage, tv_template, tv_sendapproval;

	private RelativeLayout rl_totalvatcontainer, rl_discountedtotalcontainer, rl_grandtotalcontainer;
	/**
	 * tv_item_totalValueHeader is replaced for every product row drawn by
	 * populateOrderProductsTable, so it only ever holds the last row's amount header.
	 */
	private TextView tv_selectcontacsofcompany, tv_sales_additem, tv_item_totalValueHeader, tv_TotalValue, tv_VatTotalValue, tv_DiscountedTotalValue, tv_GrandTotalValue, tv_deposit_currency;

	/**
	 * Emptied and rebuilt in full by every call to populateOrderProductsTable; no row survives a
	 * redraw.
	 */
	private TableLayout tl_salesitems;

	/**
	 * For each of these fields the picked record's id is kept in the view's tag, and the text is
	 * only for display. The code detaches the adapter before it sets the text and reattaches it
	 * afterwards, so that the text change does not start the filter's delayed search.
	 */
	private ClearableAutoCompleteTextView clearableAutoCompleteTextView_relatedopportunity, et_customer_auto, et_attn_auto, et_product_auto;
	private EditText et_billingAddress, et_deliveryAddress, et_description, et_product_description;

	// class variables
	private PullToRefreshListView fList;
	/**
	 * The product list inside the picker dialog. It is created anew by each showAndAddProductList
	 * call and used by onClick and RunTaskProducts after that.
	 */
	private PullToRefreshListView flistProducts;
	// Related to related list
	/**
	 * Pagination related parameters
	 */
	private int page, pageProducts;

	/**
	 * The one result handler for all three save tasks: the proposal and purchase task listeners in
	 * saveOrder just forward their result to it.
	 */
	private TaskOrderEdit.AsyncListenerOrderEdit asyncListenerOrderEdit;
	// Task synch interfaces
	public TaskOpportunitiesDialogGet.AsyncListenerOpportunities asyncListenerOpportunities;
	/**
	 * Built in onAttach and handed to every TaskProductsGet; it only records paging state and
	 * hides the letter banner.
	 */
	public TaskProductsGet.AsyncListenerProducts asyncListenerProducts;

	/**
	 * Both flags are true only for the Order kind and only when the domain configuration demands
	 * the field. saveOrder uses them to block saving, and onCreateView uses them to add an
	 * asterisk to the label.
	 */
	private boolean orderStageIsRequired,
			orderDeliveryAddressRequired;
	/**
	 * Set in onAttach and unboxed all through the view code, so onAttach must run before
	 * onCreateView. When it is false, the items table, prices and totals are hidden, and the
	 * product lines are not loaded from salesDetail.
	 */
	private Boolean hasSectionPriceRight;

	/**
	 * adapterProductName is replaced each time the add-item dialog opens; the other three are
	 * built once in onCreateView.
	 */
	private ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn, adapterOpportunity, adapterCustomerName, adapterProductName;
	/**
	 * Filled by TaskOpportunitiesDialogGet, which receives it together with fList.
	 */
	private OpportunityArrayAdapterExtension adapterOpp;

	/**
	 * Filled by TaskProductsGet, which receives it together with flistProducts; it is recreated
	 * each time the picker opens.
	 */
	private ProductArrayAdapterExtension adapterProducts;

	/**
	 * The record id from the arguments; 0 when nothing is being edited, e.g. a new record or a
	 * converted proposal. It is sent to the save task and to the reminders helper.
	 */
	private int id;
	/**
	 * The raw JSON argument: a ModelOrderGet normally, or a ModelProposalGet when proposalConvert
	 * is set.
	 */
	private String jsonSalesDetail;

	/**
	 * Shared by the title dialog, the add-item dialog and the opportunity picker. Each handler
	 * dismisses it and sets it to null, so only one of these dialogs is tracked at a time.
	 */
	private Dialog alertDialogRelations;
	/**
	 * The product picker is opened from inside the add-item dialog, so it has its own field:
	 * picking a product closes only the picker and leaves the item dialog, held in
	 * alertDialogRelations, open.
	 */
	private Dialog alertDialogRelationsProducts;
	/**
	 * The reminders of salesDetail, kept so that saveOrder can send them. It stays null unless the
	 * metadata lists time zones.
	 */
	private List<ModelReminder> reminders;
	// textview to show the letter filter selected
	private TextView selectedIndex;
	/**
	 * The alphabet filter of the product picker; null means all letters. onClick sets it, and the
	 * load-more listener passes it again so that later pages keep the same filter.
	 */
	private String letter;
	/**
	 * Both formatters use the default locale and always show at least two decimals: max2digit is
	 * for amounts and totals, max5digit for unit prices. They are created in onCreateView, which
	 * must run before anything that formats a total.
	 */
	private NumberFormat formatter_max2digit, formatter_max5digit;

	/**
	 * Holds the source proposal's id when a proposal is being converted, and 0 otherwise. It is
	 * passed to every save task.
	 */
	private int parentProposalId = 0;
	// "Order", or "Proposal" / "Purchase" when the proposal or purchase list opens this form for a new one
	private String salesType;

	/**
	 * These three rights objects are final and are changed in place: SecurityRightsHelper fills
	 * the editors and readers, onCreateView sets the owner id, and saveOrder sends all three.
	 */
	private final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
	private final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
	private final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

	/**
	 * The root view inflated by onCreateView. Custom field views are looked up in it by their
	 * field id when their tags are saved and when they are restored.
	 */
	private View view;
	/**
	 * The related contacts, companies and forms that saveOrder sends. The token listener keeps it
	 * in step with the chips in multiAutoCompleteTextView_otherrelated.
	 */
	private ArrayList<ModelRelationChips> relationChipsOtherRelated;

	/**
	 * Each filter only schedules a delayed search and returns no results; the search task fills
	 * the matching adapter itself.
	 */
	private Filter filterAttn, filterCustomerName, filterProductName, filterOtherRelated;
	/**
	 * The chip field for other related records. Its token listener adds chips to
	 * relationChipsOtherRelated and removes them from it.
	 */
	private ContactsCompletionView multiAutoCompleteTextView_otherrelated;
	private ArrayAdapter<ModelRelationChips> adapter_otherrelated;

	/**
	 * Filled from salesDetail.Tags only while it is null. Because the instance is retained, tags
	 * edited through the Tags menu survive a rebuilt view. saveOrder joins the names with commas.
	 */
	private ArrayList<ModelRelationChips> relationChipsTags = null;
	/**
	 * Whether the domain uses VAT, read from config in onCreateView. When false, the VAT column,
	 * the VAT type picker and the VAT total rows are hidden, and the grand total equals the
	 * discounted total.
	 */
	private Boolean usesVat = false;

	/**
	 * The host activity stored by onAttach; used as the context everywhere instead of
	 * getActivity(), except in the save task constructors.
	 */
	private Activity activity;
	/**
	 * The exchange rate of the domain currency. Amounts in other currencies are converted as
	 * amount / fromRate * toRate: 100 at a fromRate of 2 with a toRate of 1 gives 50.
	 */
	private Double toRate = 0.0;
	/**
	 * The domain's currency name. It labels the totals when the list is empty, starts only title
	 * rows, or mixes currencies, and it is the default in the item dialog's currency picker.
	 */
	private String domainCurrency = "";
	/**
	 * The lines shown in the items table, in the order they are drawn. Title rows have an empty
	 * product id and a title; product rows have a product id and may carry a title that puts them
	 * into a group. addProductItem replaces the list object, and the restore path can replace it
	 * too, so no other object should keep a reference to it.
	 */
	private List<ModelOrderAddProduct> salesAddProductList = new ArrayList<ModelOrderAddProduct>();
	/**
	 * The sum of the line amounts after VAT has been taken out of inclusive prices and after each
	 * line's own discount, converted into the domain currency when the lines mix currencies.
	 * populateOrderProductsTable resets it and sums it again; calculateSummaryTotals reads it.
	 */
	private Double totalLinePrice = 0.0;

	/**
	 * True when the domain defines custom stages. The stage picker then lists those stages,
	 * onCreateView selects by stage name instead of key, and saveOrder sends the picked key as the
	 * custom stage instead of the stage.
	 */
	private Boolean hasCustomStage = false;

	/**
	 * Copied from salesDetail, with null counted as false. When false, the rights views are
	 * hidden; the value is also sent to the save task.
	 */
	private Boolean canEditSharingRights = false;
	/**
	 * True when the arguments ask to turn a proposal into an order. salesDetail is then built from
	 * a ModelProposalGet with id 0, and the rights owner is the current user.
	 */
	private Boolean proposalConvert = false;


	/**
	 * The return value tells the list whether more pages may still come. RunTask(false) reuses the
	 * current page number, which asyncListenerOpportunities updates from each result.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {

			// While a load is already running, no second task is started, so one scroll gesture
			// cannot fetch the same page twice.
			if (!fList.isRefreshing()) {
				if (true == mHaveMoreDataToLoad) {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Calling RunTask");
					// Marking the list as refreshing before the task starts makes the check above
					// turn away any further calls until the task finishes.
					fList.setRefreshing(true);
					RunTask(false);
				} else {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - nomoredatatoload");
				}
			} else {
				Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Already in refreshing mode.");
			}
			// Returns the value as it was before the new task ran. asyncListenerOpportunities
			// changes it later, when the page arrives.
			return mHaveMoreDataToLoad;

		}
	};

	/**
	 * The product picker's version of loadMoreListener. It passes the current letter so that the
	 * extra pages use the same alphabet filter as the first one.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListenerProducts = new PullToRefreshListView.OnLoadMoreListener() {

		@Override
		public boolean onLoadMore() {

			// Same guard as in the opportunity list: while a product load is running, no second
			// one starts.
			if (!flistProducts.isRefreshing()) {
				if (true == mHaveMoreDataToLoadProducts) {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Calling RunTask");
					flistProducts.setRefreshing(true);
					// false keeps the adapter's rows and the current pageProducts, so the new page
					// is appended.
					RunTaskProducts(false, letter);
				} else {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - nomoredatatoload");
				}
			} else {
				Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Already in refreshing mode.");
			}
			// Reports the flag as it stood before the request; asyncListenerProducts updates it
			// when the page has loaded.
			return mHaveMoreDataToLoadProducts;

		}

	};

	/**
	 * Runs once per instance. Because the instance is retained, onCreate is not called again when
	 * the activity is recreated, although onCreateView is.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object, and with it salesAddProductList, relationChipsTags and the other
		// fields, when the activity is recreated for a configuration change; only the views are
		// built again.
		setRetainInstance(true);
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called, which expose
		// the Save and Tags items.
		setHasOptionsMenu(true);

		Log.d("TEAMGRAM", "fOrderEdit onCreate fired");

	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fOrderEdit onStart fired");

	}

	@Override
	public void onResume() {

		Log.d("TEAMGRAM", "fOrderEdit onResume fired");


		super.onResume();
	}

	/**
	 * Besides the normal teardown, it asks TagManagement to drop its text-changed listener, so
	 * that nothing set up by the Tags dialog outlives the fragment.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("TEAMGRAM", "fOrderEdit onDestroy fired");
		TagManagement.removeTextChangedListener();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderEdit onActivityCreated fired");

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Saves what a rebuilt view cannot get back from salesDetail: the customer and attn text with
	 * their id tags, five spinner positions, the product lines, the two date tags, the pending
	 * camera file path, and the tag of every custom field view under its field id. onCreateView
	 * reads the same keys back after it has filled the form from salesDetail, so the key names
	 * here and there must match.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState fired");

		// Main part
		if (et_customer_auto != null && et_customer_auto.getText() != null) {
			// Each view may still be null if the view was never built, so every read checks for
			// null first and saves nothing in that case.
			outState.putString("et_customer_auto_text", et_customer_auto.getText().toString());
		}
		if (et_customer_auto != null && et_customer_auto.getTag() != null) {
			outState.putString("et_customer_auto_id", et_customer_auto.getTag().toString());
		}

		if (et_attn_auto != null && et_attn_auto.getText() != null) {
			outState.putString("et_attn_auto_text", et_attn_auto.getText().toString());
		}
		if (et_attn_auto != null && et_attn_auto.getTag() != null) {
			outState.putString("et_attn_auto_id", et_attn_auto.getTag().toString());
		}

		if (sp_vattype != null) {
			outState.putInt("sp_vattype_position", sp_vattype.getSelectedItemPosition());
		}
		if (sp_template != null) {
			outState.putInt("sp_template_position", sp_template.getSelectedItemPosition());
		}
		if (sp_discounttype != null) {
			outState.putInt("sp_discounttype_position", sp_discounttype.getSelectedItemPosition());
		}

		if (sp_status != null) {
			outState.putInt("sp_status_position", sp_status.getSelectedItemPosition());
		}
		if (sp_stage != null) {
			outState.putInt("sp_stage_position", sp_stage.getSelectedItemPosition());
		}

		// The cast holds because every value ever assigned to salesAddProductList here is an
		// ArrayList: the field initializer, the restore, and the lists built in addProductItem.
		outState.putParcelableArrayList("salesAddProductList", (ArrayList) salesAddProductList);

		if (tv_orderdateValue != null && tv_orderdateValue.getTag() != null) {
			outState.putString("tv_orderdateValue_tag", tv_orderdateValue.getTag().toString());
		}

		if (tv_scheduled_fulfillmentValue != null && tv_scheduled_fulfillmentValue.getTag() != null) {
			outState.putString("tv_scheduled_fulfillmentValue_tag", tv_scheduled_fulfillmentValue.getTag().toString());
		}

		// Creates an empty camera holder if none exists, so a path can always be written. The
		// saved path may then be null, and the restore skips a null path.
		if (modelCameraFile == null) {
			Log.w("TEAMGRAM", "fOrderEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
			modelCameraFile = new ModelCameraFile();
		}
		Log.w("TEAMGRAM", "fOrderEdit onSaveInstanceState - CameraFilePath:" + modelCameraFile.CameraFilePath);
		// The path of a photo that is still being taken must survive recreation, because the
		// camera result can arrive after the view has been rebuilt.
		outState.putString("cameraFilePath", modelCameraFile.CameraFilePath);

		// Custom fields: the tag of each field's view is saved under its field id

		if (salesDetail != null && salesDetail.CustomFieldDatas != null) {

			Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFields");

			// Every branch saves the view's tag, never its visible text, under the field id; the
			// branches differ only in the view class they cast to. On restore, types 3 and 4
			// rebuild their text from the tag and type 6 rebuilds its grid from it, so the tag
			// must hold the complete value.
			for (ModelCustomFieldDatas customFieldData : salesDetail.CustomFieldDatas) {

				// Types 0, 1, 2, 13 and 14 are EditText fields; 3, 4 and 9 are TextViews; 5 is a
				// Spinner; 6 is a grid; the others are chip fields. This must agree with the
				// restore block in onCreateView.
				if (customFieldData.CustomFieldType == 0) {

					EditText editText = ((EditText) view.findViewById(customFieldData.CustomFieldId));
					if (editText != null && editText.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), editText.getTag().toString());
					}
				} else if (customFieldData.CustomFieldType == 1) {

					EditText editText = ((EditText) view.findViewById(customFieldData.CustomFieldId));
					if (editText != null && editText.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), editText.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 2) {

					EditText editText = ((EditText) view.findViewById(customFieldData.CustomFieldId));
					if (editText != null && editText.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), editText.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 3) {

					TextView textView = ((TextView) view.findViewById(customFieldData.CustomFieldId));
					if (textView != null && textView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 4) {

					TextView textView = ((TextView) view.findViewById(customFieldData.CustomFieldId));
					if (textView != null && textView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 5) {

					Spinner spinner = ((Spinner) view.findViewById(customFieldData.CustomFieldId));
					if (spinner != null && spinner.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), spinner.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 6) {

					// For type 6 the tag holds a JSON array, which the restore parses into
					// ModelCustomFieldDataValueAttachment entries to rebuild the grid's adapter.
					Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);

					ExpandableHeightGridView expandableHeightGridView = ((ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId));
					if (expandableHeightGridView != null && expandableHeightGridView.getTag() != null) {
						Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:"
								+ expandableHeightGridView.getTag().toString());
						// The tag is saved only when present; a grid without a tag is restored
						// with a null tag and no adapter.
						outState.putString(String.valueOf(customFieldData.CustomFieldId), expandableHeightGridView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 7) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 8) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 9) {

					TextView textView = ((TextView) view.findViewById(customFieldData.CustomFieldId));
					if (textView != null && textView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 10) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 11) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 12) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 13) {

					EditText editText = ((EditText) view.findViewById(customFieldData.CustomFieldId));
					if (editText != null && editText.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), editText.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 14) {

					EditText editText = ((EditText) view.findViewById(customFieldData.CustomFieldId));
					if (editText != null && editText.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), editText.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 15) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				} else if (customFieldData.CustomFieldType == 16) {

					ContactsCompletionView contactsCompletionView = ((ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId));
					if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
						outState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());
					}

				}

			}

		}

		super.onSaveInstanceState(outState);
	}

    /**
     * Runs before onCreateView. It sets salesType, the price right and the three task listeners
     * that the view code and saveOrder use. getArguments() must not be null here.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fOrderEdit onAttach fired");
        super.onAttach(activity);
        this.activity = activity;

        // A missing salesType argument means Order. Proposal and Purchase change the title, the
        // price right lookup, which fields are shown, and which save task runs.
        salesType = getArguments().getString("salesType", "Order");
        // An order gets its fixed title. The other kinds use their section name, looked up by the
        // plural form, e.g. salesType Proposal looks up "Proposals".
        activity.setTitle(salesType.equals("Order") ? Html.fromHtml(getString(R.string.order_editorder)) : CommonFunctions.getSectionName(activity, salesType + "s", null, true));

        // get permissions
        this.hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, salesType + "s");

        // Handles the results of the order save task and, forwarded from saveOrder, those of the
        // proposal and purchase tasks.
        asyncListenerOrderEdit = new TaskOrderEdit.AsyncListenerOrderEdit() {

            @Override
            public void onComplete(ModelPostNoteResult _result) {
                Log.d("TEAMGRAM", "fOrderEdit asyncListenerOrderEdit onComplete");

                // A null result or Result == false leaves the user on the edit screen. Only a
                // successful save opens the detail of the saved order, proposal or purchase.
                if (_result == null) {
                    return;
                }

                if (!_result.Result) {
                    Log.e("TEAMGRAM", "fOrderEdit asyncListenerOrderEdit onComplete - Result==false. Message: " + _result.Message);
                    return;
                }

                // The detail screen is chosen by the same salesType that chose the save task, so a
                // saved proposal opens the proposal detail.
                BaseFragment f = salesType.equals("Proposal") ? new fProposalDetail() : salesType.equals("Purchase") ? new fPurchaseDetail() : new fOrderDetail();
                Bundle data = new Bundle();
                // The id comes from the result, so a newly created record opens with the id the
                // server gave it.
                data.putInt("id", _result.Id);
                data.putString("selectedDomainOfId", currentSelectedDomain);
                f.setArguments(data);

                // The detail fragment takes this screen's place through fragmentHelpers.
                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fOderDetail", f, true);


            }
        };

        // The task itself receives fList and adapterOpp; this listener only stores the returned
        // page number and whether more pages remain, for the next RunTask(false).
        asyncListenerOpportunities = new TaskOpportunitiesDialogGet.AsyncListenerOpportunities() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _opportunitiesTotalCount, List<ModelOpportunityOfList> _opportunities) {
                Log.d("TEAMGRAM", "fOrderEdit asyncListenerOpportunities onComplete"
                        + " - _page:" + _page
                        + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad
                        + " - _opportunities:" + _opportunities
                );

                // Storing _page here means the next load-more asks for whatever page the task
                // reports back.
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };

        // Like the opportunity listener, it keeps only the paging state; the task fills
        // adapterProducts directly.
        asyncListenerProducts = new TaskProductsGet.AsyncListenerProducts() {

            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoadProducts, int _productsTotalCount, ModelProducts _products) {
                Log.d("TEAMGRAM", "fOrderEdit asyncListenerProducts onComplete"
                        + " - _page:" + _page
                        + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoadProducts
                        + " - _productsTotalCount:" + _productsTotalCount
                        + " - letter:" + letter

                );

                pageProducts = _page;
                mHaveMoreDataToLoadProducts = _mHaveMoreDataToLoadProducts;

                // Hides the letter banner that onClick showed, once a page has arrived.
                ll_selectedIndex.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fOrderEdit onDetach fired");
        super.onDetach();
    }

    /**
     * Hides the soft keyboard when the screen pauses. This uses the root view's window token, so
     * the view must have been built by then.
     */
    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fOrderEdit onPause fired");
        super.onPause();

        // The keyboard is hidden for the root view's window; a keyboard that a dialog opened is
        // not part of that call.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the first line with a non-empty product id, skipping title rows; null when the list
     * is empty or holds only title rows. The currency and VAT checks use this line as their
     * reference.
     */
    private ModelOrderAddProduct firstProductLine() {
        for (ModelOrderAddProduct line : salesAddProductList) {
            // Title rows have an empty product id, so the first row of the list is not always a
            // product.
            if (!TextUtils.isEmpty(line.getProductId())) {
                return line;
            }
        }
        return null;
    }

    /**
     * Returns true when every line that has a product id carries the first product line's
     * currency name. With an empty list the loop does not run, and the method returns true.
     */
    private Boolean isSingleCurrency() {
        // Stays true unless a product line's currency name differs from the reference line's.
        // Title rows never change the result.
        Boolean singleCurrency = true;
        for (int i = 0; i < salesAddProductList.size(); i++) {
            // The first line with a product id is the reference, so title rows are skipped.
            ModelOrderAddProduct c0 = firstProductLine();
            // c0 is looked up again on every pass, but it is always the same line, since the list
            // does not change during the loop.
            ModelOrderAddProduct c1 = salesAddProductList.get(i);

            // lines without a product are not taken into account
            if (!TextUtils.isEmpty(c1.getProductId())) {
                // c0 cannot be null here, because c1 itself has a product id. Example: product
                // lines EUR, EUR, USD make the third comparison fail, so the method returns false.
                if (!c1.getCurrencyName().equals(c0.getCurrencyName())) {
                    singleCurrency = false;
                    break;
                }
            }
        }
        // Used by the totals, by populateOrderProductsTable to decide whether to convert, and by
        // saveOrder to refuse a deposit when currencies are mixed.
        return singleCurrency;
    }

    /**
     * _discountedVal is the order-level discount from et_discount: a percentage when
     * sp_discounttype is on its first entry, otherwise an amount in the currency picked there. The
     * method reads totalLinePrice, so populateOrderProductsTable must run first. It writes the
     * total, discounted total, VAT total and grand total texts, and the currency label beside the
     * deposit. It is called from populateOrderProductsTable and from the two discount listeners.
     */
    private void calculateSummaryTotals(Double _discountedVal) {
        long t0 = System.currentTimeMillis();

        Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals"
                + " - discountVal:" + _discountedVal
                + " - usesVat:" + this.usesVat
        );

        String result;

        String resultcurr;

        // The totals are labelled with the first product line's currency. An empty list, or one
        // holding only title rows, falls back to the domain currency.
        if (this.salesAddProductList != null && this.salesAddProductList.size() > 0) {
            ModelOrderAddProduct productInProductList = firstProductLine();
            // A list holding only title rows makes firstProductLine return null, hence this
            // fallback.
            resultcurr = productInProductList == null ? this.domainCurrency : productInProductList.getCurrencyName();
        } else {
            resultcurr = this.domainCurrency;
        }

        // mixed currencies are shown in the domain currency
        Boolean singleCurrency_p = isSingleCurrency();
        // With mixed currencies, populateOrderProductsTable has already converted every line into
        // the domain currency, so the label must match.
        if (!singleCurrency_p) {
            resultcurr = this.domainCurrency;
        }

        //total line price
        result = TextUtils.concat(formatter_max2digit.format(this.totalLinePrice), " ", resultcurr).toString();
        // totalLinePrice is already net of inclusive VAT and of each line's own discount, so this
        // is the sum before the order-level discount.
        this.tv_TotalValue.setText(result);


        // The key ids come from the VAT picker built in onCreateView: 1 means exclusive, 2
        // inclusive, 0 no VAT.
        int vatposition = ((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId();

        // The VAT and discounted total rows appear only when the domain uses VAT and a VAT type
        // other than 0 is picked. The same rule is applied again further down.
        if (this.usesVat) {
            if (vatposition != 0) {
                rl_totalvatcontainer.setVisibility(View.VISIBLE);
                rl_discountedtotalcontainer.setVisibility(View.VISIBLE);
            } else {
                rl_totalvatcontainer.setVisibility(View.GONE);
                rl_discountedtotalcontainer.setVisibility(View.GONE);
            }
        } else {
            rl_totalvatcontainer.setVisibility(View.GONE);
            rl_discountedtotalcontainer.setVisibility(View.GONE);
        }


        // Both stay 0 when nothing sets them, so with VAT type 0 the grand total is just the
        // discounted total.
        Double discountedTotalVal = 0.0;
        Double vatTotal = 0.0;
        Double grandTotal;



        // The code treats the selected item's id as the position in the list built in
        // onCreateView: 0 is the "%" entry added in front, and 1 or higher maps to CurrencyLookup
        // index id - 1.
        long discount_position = sp_discounttype.getSelectedItemId();

        if (discount_position == 0) {
            // Percent discount example: totalLinePrice 200 and a discount of 10 give (100 - 10) *
            // 200 / 100 = 180.
            discountedTotalVal = (100 - _discountedVal) * this.totalLinePrice / 100;

            result = TextUtils.concat(formatter_max2digit.format(discountedTotalVal), " ", resultcurr).toString();
            tv_DiscountedTotalValue.setText(result);
        } else if (discount_position >= 1) {

            // A fixed discount is converted from its own currency into the domain currency before
            // it is subtracted.
            String fromCurrency = CurrencyLookup.getNameOfIndex(((int) discount_position)-1);
            Double fromRate = config.CurrencyRate(fromCurrency);
            // Example: a discount of 50 in a currency whose rate is 2, with a domain rate of 1,
            // becomes 50 / 2 * 1 = 25.
            Double discountedVal = _discountedVal / fromRate * this.toRate;

            // Continuing the example, a line total of 200 gives a discounted total of 200 - 25 =
            // 175.
            discountedTotalVal = this.totalLinePrice - discountedVal;

            result = TextUtils.concat(formatter_max2digit.format(discountedTotalVal), " ", resultcurr).toString();
            tv_DiscountedTotalValue.setText(result);
        }


        // Both stay false when VAT type 0 is picked; in that case neither is looked at further.
        Boolean singleVat = false;
        Boolean singleCurrency = false;

        double vatPriceTotal = 0;
        double discountedVatPriceTotal = 0;


        // With no VAT type picked, the VAT total is not computed, and tv_VatTotalValue keeps
        // whatever text it last showed.
        if (vatposition == 0) {
            rl_totalvatcontainer.setVisibility(View.GONE);
            rl_discountedtotalcontainer.setVisibility(View.GONE);


        } else {


            if (vatposition != 0) {

                if (this.usesVat) {
                    rl_totalvatcontainer.setVisibility(View.VISIBLE);
                    rl_discountedtotalcontainer.setVisibility(View.VISIBLE);
                } else {
                    rl_totalvatcontainer.setVisibility(View.GONE);
                    rl_discountedtotalcontainer.setVisibility(View.GONE);
                }

            }

            // check if single vat
            singleVat = true;

            // When every product line shares one VAT rate, this ends up holding that rate; the
            // fixed-discount branch below uses it.
            Double vatFromFirst = 0.0d;

            Double fv = 0.0d;



            // Compares each product line's VAT rate with the first product line's, counting a
            // missing rate as 0. Example: rates 21, 21, 9 make singleVat false at the third line.
            for (int i = 0; i < this.salesAddProductList.size(); i++) {
                // As for the currency, title rows (no product id) are skipped.
                ModelOrderAddProduct c0 = firstProductLine();
                ModelOrderAddProduct c1 = this.salesAddProductList.get(i);
                // Title rows carry no VAT and are skipped, so they cannot break the single-rate
                // check.
                if (TextUtils.isEmpty(c1.getProductId()))
                    continue;

                //check vat
                vatFromFirst = Double.parseDouble(c0.getVat() == null ? "0" : c0.getVat());
                // The rates are compared as parsed numbers, so "21" and "21.0" count as the same
                // rate.
                fv = c1.getVat() == null ? 0 : Double.parseDouble(c1.getVat());
                if (!fv.equals(c0.getVat() == null ? 0 : Double.parseDouble(c0.getVat()))) {
                    singleVat = false;
                    break;
                }


            }

            // With mixed rates there is no single rate to apply, and the fixed-discount VAT branch
            // below needs singleVat anyway.
            if (!singleVat) {
                vatFromFirst = 0.0;
            }

            // Computed again here because the outer value is not shared with this block.
            singleCurrency = isSingleCurrency();

            Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals"
                    + " - singleVat:" + singleVat
                    + " - singleCurrency:" + singleCurrency
            );

            // This local holds the order discount passed in, not the deposit field's value; the
            // branches below use it as a percent or as an amount.
            Double deposit = _discountedVal;

            // Ends up equal to multiCurrencyPriceTotal; only the fixed-discount branch uses it.
            double priceTotal = 0;

            // in case of multi currency we must convert first to domain currency

            double multiCurrencyPriceTotal = 0;

            // For each line: quantity times price, VAT taken out when prices include VAT, the line
            // discount applied, the result converted if currencies are mixed, and then VAT added
            // back into vatPriceTotal. Example: quantity 2, price 121, VAT 21, inclusive and no
            // line discount give 242 / 1.21 = 200 net and 200 * 1.21 = 242 gross.
            for (ModelOrderAddProduct productInProductList : this.salesAddProductList) {

                // The loop also visits title rows; only lines with a quantity and price add
                // meaningful amounts.
                Double nItemTotal = productInProductList.getdQuantity() * productInProductList.getdPrice();

                //remove vat and THEN apply discount
                if (vatposition == 2) {
                    //with vat, remove vat from item total
                    double currentvatcoeffecient = 1 + (productInProductList.getVat() == null ? 0 : (Double.parseDouble(productInProductList.getVat()) / 100));
                    // Taking VAT out first means the line discount below works on the net amount,
                    // the same order populateOrderProductsTable uses for each row's amount.
                    nItemTotal = nItemTotal / currentvatcoeffecient;
                }

                // A line discount of 0 leaves the amount unchanged, whatever the discount type.
                if (productInProductList.getDiscount() != 0) {
                    if (productInProductList.getDiscountType() == 0) {
                        //percentage discount
                        Double discountCoefficient = (100 - productInProductList.getDiscount()) / 100;
                        // Example: a net 200 with a 10 percent line discount becomes 200 * 0.9 =
                        // 180.
                        nItemTotal = nItemTotal * discountCoefficient;
                    } else if (productInProductList.getDiscountType() == 1) {
                        //lumpsum discount
                        nItemTotal = nItemTotal - productInProductList.getDiscount();
                    }
                }

                // multi currency conversion
                Double fromRate = config.CurrencyRate(productInProductList.getCurrencyName());


                // In a single-currency list the amounts are added as they are; only mixed lists
                // are converted into the domain currency.
                if (!singleCurrency) {
                    nItemTotal = nItemTotal / fromRate * this.toRate;
                }

                // Net, discounted and, if needed, converted line amounts; this matches how
                // totalLinePrice is summed.
                multiCurrencyPriceTotal += nItemTotal;

                //now add the vat


                double currentvatcoeffecient = 1 + (productInProductList.getVat() == null ? 0 : (Double.parseDouble(productInProductList.getVat()) / 100));
                // Each line adds its own VAT, so mixed rates are handled here even though the
                // fixed-discount branch needs one rate. Continuing the example, 180 at 21 percent
                // adds 217.8.
                vatPriceTotal += (nItemTotal * currentvatcoeffecient);


            }

            // The net sum before the order discount; used only by the fixed branch below.
            priceTotal = multiCurrencyPriceTotal;

            double discountedPriceTotal = 0;

            // vatFromFirst is never null at this point; with VAT type 0 this block is not reached
            // at all.
            Double vat = vatFromFirst == null? 0.0 :vatFromFirst;
            vat = vatposition == 0? 0.0 :vat;

            // For a percent discount, the net total and the VAT-inclusive total are scaled by the
            // same factor, so the VAT shrinks in proportion.
            if (discount_position == 0) {
                // percent
                discountedPriceTotal = this.totalLinePrice * ((100 - deposit) / 100);
                // Continuing the example: vatPriceTotal 242 times 0.9 gives 217.8, so the VAT
                // total below is 217.8 - 180 = 37.8.
                discountedVatPriceTotal = vatPriceTotal * ((100 - deposit) / 100);
            } else if (discount_position >= 1 && singleVat && singleCurrency) {
                // fixed
                discountedPriceTotal = priceTotal - deposit;
                // The fixed discount is subtracted from the net total, and the one shared rate is
                // applied afterwards. Example: 200 - 20 = 180, and 180 * 1.21 = 217.8. With mixed
                // rates or currencies both totals stay 0, so the VAT total is 0.
                discountedVatPriceTotal = (vat / 100 + 1) * discountedPriceTotal;
            }

            // The VAT part is the difference between the VAT-inclusive discounted total and the
            // net discounted total.
            vatTotal = discountedVatPriceTotal - discountedPriceTotal;

            result = TextUtils.concat(formatter_max2digit.format(vatTotal), " ", resultcurr).toString();
            tv_VatTotalValue.setText(result);
        }

        // Continuing the percent example: 180 + 37.8 = 217.8.
        grandTotal = 	discountedTotalVal + vatTotal;
        // Without VAT in the domain, the grand total is the discounted total alone, whatever VAT
        // type is picked.
        if (!this.usesVat) {
            grandTotal = 	discountedTotalVal;
        }

        Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals()"
                + " - discountedTotalVal:" + discountedTotalVal
                + " - vatTotal:" + vatTotal
                + " - grandTotal:" + grandTotal
                + " - discountedVat:" + discountedVatPriceTotal
        );

        result = TextUtils.concat(formatter_max2digit.format(grandTotal), " ", resultcurr).toString();
        tv_GrandTotalValue.setText(result);



        // The deposit is labelled with the same currency as the totals.
        tv_deposit_currency.setText(resultcurr);




        Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals()"
                + " - loadtime:" + (System.currentTimeMillis() - t0)
        );

    }

	/**
	 * The templates of salesDetail. With more than one, a picker is shown whose key 0 means none
	 * chosen; with exactly one, saveOrder sends its id without asking; with none, saveOrder sends
	 * 0.
	 */
	private List<ModelTemplate> salesTemplates;

	/**
	 * The steps must run in order: config, arguments and VAT settings first, then the views and
	 * their adapters and listeners, then salesDetail is built and copied into the views, and only
	 * then are the saved values laid over them. That order makes a rebuilt view show the user's
	 * unsaved edits instead of the server's values. Each call builds all views and listeners
	 * again, because the retained instance outlives its views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// config and currentSelectedDomain are set here and used by every later step, by saveOrder
		// and by the paging tasks.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();

		Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + currentSelectedDomain);

		// The list survives view rebuilds; the related-entity binding below clears it and fills it
		// again.
		if (relationChipsOtherRelated == null)
			relationChipsOtherRelated = new ArrayList<ModelRelationChips>();

		// The root view is kept in the view field for the custom field save and restore and for
		// hiding the keyboard.
		view = inflater.inflate(R.layout.orderedit, container, false);

		Bundle args = getArguments();
		// proposalConvert decides how salesDetail is built below and keeps the items table's
		// visibility as the layout sets it.
		proposalConvert = args.getBoolean("proposalConvert", false);
		// 0 when the arguments carry no id, e.g. a new record or a converted proposal.
		id = args.getInt("id", 0);

		Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - id: " + id);

		// The domain's VAT use and currency rate are read once per view build and kept in fields
		// for the totals.
		usesVat = config.DomainInfo().UsesVat;
		domainCurrency = config.DomainCurrency();
		// The domain currency's own rate, used as the conversion target: an amount is divided by
		// its currency's rate and multiplied by this one.
		toRate = config.CurrencyRate(domainCurrency);

		final TextView tv_header_order_items = (TextView) view.findViewById(R.id.tv_header_order_items);

		TextView tv_header_order_vattype = (TextView) view.findViewById(R.id.tv_vattype);
		sp_vattype = (Spinner) view.findViewById(R.id.sp_vattype);

		tl_salesitems = (TableLayout) view.findViewById(R.id.tl_orderitems);
		tv_sales_additem = (TextView) view.findViewById(R.id.tv_order_additem);
		tv_order_addtitle = (TextView) view.findViewById(R.id.tv_order_addtitle);

		TextView tv_header_order_totalprice = (TextView) view.findViewById(R.id.tv_header_order_totalprice);
		TextView tv_header_order_discount = (TextView) view.findViewById(R.id.tv_discount);
		RelativeLayout rl_header_order_discount = (RelativeLayout) view.findViewById(R.id.rl_discount);
		RelativeLayout rl_totalcontainer = (RelativeLayout) view.findViewById(R.id.rl_totalcontainer);
		rl_totalvatcontainer = (RelativeLayout) view.findViewById(R.id.rl_totalvatcontainer);
		rl_discountedtotalcontainer = (RelativeLayout) view.findViewById(R.id.rl_discountedtotalcontainer);
		rl_grandtotalcontainer = (RelativeLayout) view.findViewById(R.id.rl_grandtotalcontainer);

		tv_template = (TextView) view.findViewById(R.id.tv_template);
		sp_template = (Spinner) view.findViewById(R.id.sp_template);
		sp_sendapproval = (Spinner) view.findViewById(R.id.sp_sendapproval);
		tv_sendapproval = (TextView) view.findViewById(R.id.tv_sendapproval);
		TextView useCustomerAdressButtonBillingInfo = (TextView) view.findViewById(R.id.tv_usecustomeraddress1);
		TextView useCustomerAdressButtonDeliveryInfo = (TextView) view.findViewById(R.id.tv_usecustomeraddress2);
		TextView useCustomerPhoneButton = (TextView) view.findViewById(R.id.tv_usecustomerphone);

		tv_selectcontacsofcompany = (TextView) view.findViewById(R.id.tv_selectcontacsofcompany);

		// Each of these buttons hands the customer and attn fields, the field to fill and the kind
		// of data to CommonFunctions, which lets the user pick the customer's address or phone for
		// that field.
		useCustomerAdressButtonBillingInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunctions.showAndUseCustomerInfo(activity, et_customer_auto, et_attn_auto, et_billingAddress, "Address", false);
			}
		});
		useCustomerAdressButtonDeliveryInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunctions.showAndUseCustomerInfo(activity, et_customer_auto, et_attn_auto, et_deliveryAddress, "Address", false);
			}
		});
		useCustomerPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunctions.showAndUseCustomerInfo(activity, et_customer_auto, et_attn_auto, et_customerphone, "Phone", false);
			}
		});

		// Shown only after a company has been picked in the customer field. The helper offers that
		// company's contacts for the attn field.
		tv_selectcontacsofcompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunctions.showAndUseCompanyContacts(activity, et_customer_auto, et_attn_auto);
			}
		});

		TextView tv_deliveryAddress = (TextView)view.findViewById(R.id.tv_deliveryAddress);

		// Only orders can require a delivery address. The label gets an asterisk, and saveOrder
		// checks the same flag.
		orderDeliveryAddressRequired = salesType.equals("Order") && config.GetOrderDeliveryAddressRequired();
		if (orderDeliveryAddressRequired) {
			tv_deliveryAddress.setText(getString(R.string.order_neworder_deliveryaddress)+"*");
		}
		else {
			tv_deliveryAddress.setText(R.string.order_neworder_deliveryaddress);
		}

		// Without the price right, the item list, VAT type, discount and all totals are hidden.
		// When converting a proposal, the items table and its add buttons keep the visibility the
		// layout gives them.
		if (hasSectionPriceRight) {
			// During a conversion the items table is neither shown nor hidden here, and the lines
			// copied from the proposal are not loaded into the list.
			if (!proposalConvert) {
				tv_header_order_items.setVisibility(View.VISIBLE);
				tl_salesitems.setVisibility(View.VISIBLE);
				tv_sales_additem.setVisibility(View.VISIBLE);
				tv_order_addtitle.setVisibility(View.VISIBLE);
			}
			tv_header_order_vattype.setVisibility(View.VISIBLE);
			sp_vattype.setVisibility(View.VISIBLE);
			tv_header_order_totalprice.setVisibility(View.VISIBLE);
			tv_header_order_discount.setVisibility(View.VISIBLE);

			rl_header_order_discount.setVisibility(View.VISIBLE);
			rl_totalcontainer.setVisibility(View.VISIBLE);
			rl_totalvatcontainer.setVisibility(View.VISIBLE);
			rl_discountedtotalcontainer.setVisibility(View.VISIBLE);
			rl_grandtotalcontainer.setVisibility(View.VISIBLE);

		} else {
			if (!proposalConvert) {
				tv_header_order_items.setVisibility(View.GONE);
				tl_salesitems.setVisibility(View.GONE);
				tv_sales_additem.setVisibility(View.GONE);
				tv_order_addtitle.setVisibility(View.GONE);
			}

			tv_header_order_vattype.setVisibility(View.GONE);
			sp_vattype.setVisibility(View.GONE);
			tv_header_order_totalprice.setVisibility(View.GONE);
			tv_header_order_discount.setVisibility(View.GONE);

			rl_header_order_discount.setVisibility(View.GONE);
			rl_totalcontainer.setVisibility(View.GONE);
			rl_totalvatcontainer.setVisibility(View.GONE);
			rl_discountedtotalcontainer.setVisibility(View.GONE);
			rl_grandtotalcontainer.setVisibility(View.GONE);

		}

		// A domain without VAT hides the VAT type picker even with the price right; the picker
		// still has its adapter, so its selection can still be read.
		if (!usesVat) {
			tv_header_order_vattype.setVisibility(View.GONE);
			sp_vattype.setVisibility(View.GONE);
		}

		// The send-for-approval picker appears only when approval is enabled for this kind.
		if (!config.GetHasApproval(salesType)) {
			tv_sendapproval.setVisibility(View.GONE);
			sp_sendapproval.setVisibility(View.GONE);
		} else {
			tv_sendapproval.setVisibility(View.VISIBLE);
			sp_sendapproval.setVisibility(View.VISIBLE);
		}

		TextView tv_security_rights = (TextView) view.findViewById(R.id.tv_securityrights);
		TextView tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);



		tv_TotalValue = (TextView) view.findViewById(R.id.tv_TotalValue);
		tv_DiscountedTotalValue = (TextView) view.findViewById(R.id.tv_DiscountedTotalValue);
		tv_VatTotalValue = (TextView) view.findViewById(R.id.tv_VatTotalValue);
		tv_GrandTotalValue = (TextView) view.findViewById(R.id.tv_GrandTotalValue);

		// The deposit field is only shown for orders; saveOrder reads it only with the price
		// right.
		et_deposit = (EditText) view.findViewById(R.id.et_deposit);
		tv_deposit_currency = (TextView) view.findViewById(R.id.tv_deposit_currency);

		// The deposit's currency label follows the price right here, and is hidden again for other
		// kinds below.
		tv_deposit_currency.setVisibility(hasSectionPriceRight ? View.VISIBLE : View.GONE);

		et_customer_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_customer_auto);
		et_attn_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_attn_auto);
		et_order_subject = (EditText) view.findViewById(R.id.et_order_subject);

		et_discount = (EditText) view.findViewById(R.id.et_discount);

		// DecimalDigitsInputFilter from helpers, with argument 6, limits what can be typed into
		// the discount field.
		et_discount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(6) });

		// Each change to the order discount recomputes only the summary rows; the line rows do not
		// depend on the order discount.
		et_discount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty or unparsable text counts as a discount of 0, so half-typed input never
				// throws.
				Double discount = 0.0;
				String discountString = et_discount.getText().toString();
				if (!discountString.isEmpty()) {
					try {
						discount = Double.parseDouble(discountString);
					} catch (Exception e) {
					}
				}

				// This fires on every keystroke, so each character typed redraws the summary
				// totals.
				calculateSummaryTotals(discount);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The keys, not the positions, carry the meaning: 1 exclusive, 2 inclusive, 0 no VAT.
		// Since the list starts with exclusive, the code must look up a stored VatType by key, as
		// it does further down.
		List<ModelSpinnerKeyValue> items = new ArrayList<>();
		items.add(new ModelSpinnerKeyValue(1, fOrderEdit.this.getString(R.string.order_vattype_exclusive)));
		items.add(new ModelSpinnerKeyValue(2, fOrderEdit.this.getString(R.string.order_vattype_inclusive)));
		// No VAT is listed last, at position 2, even though its key is 0.
		items.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_vattype_novat)));

		KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, items);
		sp_vattype.setAdapter(adapter);
		sp_vattype.setPadding(2, 1, 0, 1);

		sp_discounttype = (Spinner) view.findViewById(R.id.sp_discounttype);
		// The currency list is cloned so that inserting "%" in front does not change the list that
		// CurrencyLookup shares.
		ArrayList<Currency> currencies = (ArrayList<Currency>) CurrencyLookup.getList().clone();
		// With "%" first, the position is one more than the CurrencyLookup index: position 1 is
		// index 0.
		currencies.add(0, new Currency(0, "%"));
		MyAdapterSpinnerPrice myAdapterSpinnerPrice = new MyAdapterSpinnerPrice(activity, (ArrayList<Currency>)currencies);
		sp_discounttype.setAdapter(myAdapterSpinnerPrice);

		// Changing between percent and a currency recomputes the summary with the discount as it
		// is currently typed.
		sp_discounttype.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {

				Double discount = 0.0;
				String discountString = et_discount.getText().toString();
				if (!discountString.isEmpty()) {
					try {
						discount = Double.parseDouble(discountString);
					} catch (Exception e) {
					}
				}
				calculateSummaryTotals(discount);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> arg0) {
			}
		});

		// The line amounts depend on whether prices include VAT, so the whole table is redrawn,
		// and the VAT and discounted total rows are hidden for key 0.
		sp_vattype.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
				// The redraw also calls calculateSummaryTotals, which shows or hides these rows by
				// its own rule; the lines below then apply the key-0 rule once more.
				populateOrderProductsTable();
				
				int vattypeKeyId = ((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId();

				populateOrderProductsTable();
				
				// without vat the discounted total and vat total rows are hidden
				if (tv_DiscountedTotalValue != null) {
					if (vattypeKeyId == 0) {
						rl_discountedtotalcontainer.setVisibility(View.GONE);
					}
					else {
						rl_discountedtotalcontainer.setVisibility(View.VISIBLE);
					}
				}
				
				if (tv_VatTotalValue != null) {
					if (vattypeKeyId == 0) {
						rl_totalvatcontainer.setVisibility(View.GONE);
					}
					else {
						rl_totalvatcontainer.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> arg0) {
			}
		});

		et_description = (EditText) view.findViewById(R.id.et_description);
		et_deliveryAddress = (EditText) view.findViewById(R.id.et_deliveryAddress);
		et_billingAddress = (EditText) view.findViewById(R.id.et_billingAddress);
		et_customerphone = (EditText) view.findViewById(R.id.et_customerphone);

		tv_orderdateValue = (TextView) view.findViewById(R.id.tv_orderdateValue);
		tv_scheduled_fulfillmentValue = (TextView) view.findViewById(R.id.tv_scheduled_fulfillmentValue);

		sp_status = (Spinner) view.findViewById(R.id.sp_status);
		tv_stage = (TextView) view.findViewById(R.id.tv_stage);
		sp_stage = (Spinner) view.findViewById(R.id.sp_stage);

		// The stage requirement is tied to orders, like the delivery address requirement above.
		orderStageIsRequired = salesType.equals("Order") && config.GetOrderStageIsRequired();
		// A new proposal or purchase gets no order status, stage or deposit.
		if (!salesType.equals("Order")) {
			sp_status.setVisibility(View.GONE);
			tv_stage.setVisibility(View.GONE);
			sp_stage.setVisibility(View.GONE);
			et_deposit.setVisibility(View.GONE);
			tv_deposit_currency.setVisibility(View.GONE);
		}

		// The asterisk only marks the requirement; saveOrder does the check.
		if (orderStageIsRequired) {
			tv_stage.setText(getString(R.string.order_neworder_stage)+"*");
		}
		else {
			tv_stage.setText(R.string.order_neworder_stage);
		}

		multiAutoCompleteTextView_otherrelated = (ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView_otherrelated); 
		clearableAutoCompleteTextView_relatedopportunity = (ClearableAutoCompleteTextView) view.findViewById(R.id.clearableAutoCompleteTextView_relatedopportunity);
		// Opens the item dialog with no line, which adds a new product line when confirmed.
		tv_sales_additem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addProductItem(null, false);
			}
		});

		// Opens the title dialog with no line, which appends a new title row when confirmed.
		tv_order_addtitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addProductTitle(null);
			}
		});

		// [add existing button

		final TextView tv_addopp = (TextView) view.findViewById(R.id.tv_addopp);
		// Opens the paged opportunity picker; picking a row fills the related opportunity field.
		tv_addopp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				showAndAddOppList();
			}
		});

		Locale mylocale = Locale.getDefault();

		// Unit prices are shown with 2 to 5 decimals: 12.5 shows as 12.50, and 12.345678 is cut to
		// 5 decimals.
		formatter_max5digit = NumberFormat.getInstance(mylocale);
		formatter_max5digit.setMinimumFractionDigits(2);
		formatter_max5digit.setMaximumFractionDigits(5);

		// Amounts always show exactly two decimals in the default locale: 217.8 shows as 217.80,
		// with that locale's separators.
		formatter_max2digit = NumberFormat.getInstance(mylocale);
		formatter_max2digit.setMinimumFractionDigits(2);
		formatter_max2digit.setMaximumFractionDigits(2);

		// get current selected domain
		String selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
		// When the arguments name another domain than the one currently selected, the login screen
		// is started with CLEAR_TOP; the form below is still built.
		if (!selectedDomainOfId.equals(currentSelectedDomain)) {

			Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId
					+ " != currentDomain: " + currentSelectedDomain + " changing domain");
			
			// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing login activity on
			// the back stack.
			Intent newActivity = new Intent(activity, LoginActivity.class);
			newActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newActivity);
		}

		// Sends an analytics event with this class's name as category, the domain as action and
		// the record id as label.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());

		// The positions are the status values: 0 open or new, 1 closed and fulfilled, 2 closed and
		// cancelled. salesDetail.Status is used directly as the position, and saveOrder sends the
		// item id, which ArrayAdapter makes equal to the position.
		List<String> SpinnerItems = new ArrayList<String>();
		SpinnerItems.add(0, getString(R.string.order_status_opennew));
		SpinnerItems.add(1, getString(R.string.order_status_closedfulfilled));
		SpinnerItems.add(2, getString(R.string.order_status_closedcancelled));
		// Create the adapter and set it to the dropdown list.
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, SpinnerItems);
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The status picker is hidden for proposals and purchases below, but it still has this
		// adapter.
		sp_status.setAdapter(adapterStatus);
		sp_status.setPadding(2, 1, 0, 1);

		// bind stage spinner
		List<ModelSpinnerKeyValue> items2 = new ArrayList<>();

		// The domain metadata is stored as JSON in config. It supplies the custom stages here, the
		// order custom field definitions for a conversion, and the time zone list that decides
		// whether reminders are shown.
		String jsonScheduledRequestsMetadata = config.ScheduledRequestsMetadata();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		// Gson returns null for an empty string, so every use below checks the metadata for null
		// first.
		final ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(jsonScheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);

		// With custom stages, the keys are the stage ids and the stored CustomStageName selects
		// the entry; otherwise the keys 1 to 3 are the fixed stages. In both lists key 0 means no
		// stage.
		if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomStagesOrder != null && scheduledRequestsMetadata.CustomStagesOrder.size() > 0) {
			hasCustomStage = true;
			Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder!=null");
			// Key 0 is the "choose" entry, which saveOrder treats as no stage when a stage is
			// required.
			items2.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_stage_choose)));
			for (ModelScheduledRequestsMetadata.CustomStageOrder customStage : scheduledRequestsMetadata.CustomStagesOrder) {
				Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder!=null - customStage.Id:" + customStage.Id + " - Name:" + customStage.Name);
				items2.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
			}

		} else {
			Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder==null");
			hasCustomStage = false;

			// The fixed stages use keys 0 to 3, and salesDetail.Stage is matched against those
			// keys.
			items2.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_stage_choose)));
			items2.add(new ModelSpinnerKeyValue(1, fOrderEdit.this.getString(R.string.order_stage_pending)));
			items2.add(new ModelSpinnerKeyValue(2, fOrderEdit.this.getString(R.string.order_stage_processing)));
			items2.add(new ModelSpinnerKeyValue(3, fOrderEdit.this.getString(R.string.order_stage_shipped)));
		}

		// The adapter can look up both by key id and by value, which the selection code below
		// needs.
		final KeyValueSpinnerAdapter adapter2 = new KeyValueSpinnerAdapter(activity, items2);
		sp_stage.setAdapter(adapter2);
		sp_stage.setPadding(2, 1, 0, 1);

		// end of bind stage spinner

		// bind customer auto complete

		filterCustomerName = new Filter() {
			// The search is debounced: each keystroke drops the pending message and posts a new
			// one 1000 ms later, so only text that stays unchanged for one second starts a search.
			// Each filter has its own Handler, so message codes cannot collide across filters.
			final private static int MESSAGE_TEXT_CHANGED = 100;
			final private static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

			private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter:"+constraint+" thread: "+Thread.currentThread());
				// At least three characters are needed before a search is scheduled.
				if (constraint != null && constraint.length()>2) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter sendMesageDelayed search ..");
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					// performFiltering runs on the filter's worker thread. The Handler was created
					// while onCreateView ran, so it is bound to the main thread, and the search
					// task is started from there.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
				}
				else {
					// Shortening the text below three characters drops the picked id, so saveOrder
					// then reports the customer as missing.
					et_customer_auto.setTag("");
				}

				// No filter results are returned, and publishResults does nothing; the search task
				// fills adapterCustomerName itself.
				return null;
			}

			// The message object is the typed text, which handleMessage passes to the search.
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter doing a search ..");
					// The task searches contacts and companies by name and fills the adapter shown
					// under et_customer_auto.
					new AdapterUpdaterTaskContactOrCompanyName(activity, et_customer_auto, adapterCustomerName, msg.obj.toString()).execute();
				}
			};
		};

		// Draws the search results: the name, with the trading name in parentheses when there is
		// one, the company name as the second line, and an icon for contacts or companies.
		adapterCustomerName = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

			@Override
			public Filter getFilter() {
				return filterCustomerName;
			}

			// Reuses convertView when the list offers one, so that each row is inflated only once.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
				}

				ModelQuickSearchResultsResult item = getItem(position);
				TextView firstLineTextView = ((TextView) convertView.findViewById(R.id.firstline));
				// item.name is shown alone when there is no trading name; otherwise " (trading
				// name )" is appended.
				String name = item.name;
				if (TextUtils.isEmpty(item.tradingName) ) {

				}
				else {
					name += " (" + item.tradingName + " )";
				}
				firstLineTextView.setText(name);
				((TextView) convertView.findViewById(R.id.secondline)).setText(item.companyName);

				// Only Individual and Party get an icon; other types keep whatever icon the reused
				// row already had.
				if (item.type.equals("Individual")) {
					firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
				} else if (item.type.equals("Party")) {
					firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
				}
				firstLineTextView.setCompoundDrawablePadding(5);

				return convertView;
			}
		};
		// getFilter returns filterCustomerName, so typing goes through the debounced search.
		et_customer_auto.setAdapter(adapterCustomerName);

		// With automatic notify off, adding items does not refresh the list; whoever fills the
		// adapter must call notifyDataSetChanged.
		adapterCustomerName.setNotifyOnChange(false);

		// An id above 0 is a real record: its name and id are stored. The entry with id -1 opens
		// the create-contact dialog, and the one with id 0 opens the create-company dialog; both
		// get this field.
		et_customer_auto.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				// Only a company (type Party) shows the button that lets the user pick one of its
				// contacts for the attn field.
				if (item.id>0) {
					et_customer_auto.setAdapter(null);
					et_customer_auto.setText(item.name);
					et_customer_auto.setTag(item.id);
					et_customer_auto.setAdapter(adapterCustomerName);

					if (item.type.equals("Party")) {
						tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
					}
					else { 
						tv_selectcontacsofcompany.setVisibility(View.GONE);
					}
				}
				else if (item.id==-1) {
					// Before a create dialog opens, the text and the tag are cleared, so an
					// unfinished creation leaves no record picked.
					et_customer_auto.setText("");
					et_customer_auto.setTag("");	
					InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_customer_auto);}
				else if (item.id==0) {					
					// Same as the contact case: the field is cleared before the create-company
					// dialog opens.
					et_customer_auto.setText("");
					et_customer_auto.setTag("");
					InplaceCreateEntity.showCreateCompanyDialog(activity, item, null, et_customer_auto);}
			}
		});

		// Clearing the customer text also hides the company-contacts button, since there is no
		// company left to take contacts from.
		et_customer_auto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence x, int start, int before, int count) {
				String m_selectedCompany = et_customer_auto.getText().toString();

				// Only an empty text hides the button; editing a name without clearing it keeps
				// the button until another record is picked.
				if (TextUtils.isEmpty(m_selectedCompany)) {
					tv_selectcontacsofcompany.setVisibility(View.GONE);

				} 
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// bind attn auto

		filterAttn = new Filter() {
			// The same debounce as the customer filter, here for contact searches for the attn
			// field.
			final private static int MESSAGE_TEXT_CHANGED = 101;
			final private static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

			private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
			}

			@Override
			protected FilterResults performFiltering(CharSequence chars) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter:"+chars+" thread: "+Thread.currentThread());
				// Three or more characters schedule a search one second later; anything shorter
				// clears the attn id.
				if (chars != null && chars.length()>2) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView sendMesageDelayed search ..");
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, chars), mAutoCompleteDelay);
				}
				else {
					// An attn contact whose text has been cut short is dropped, so saveOrder sends
					// an empty attn id.
					et_attn_auto.setTag("");
				}

				return null;
			}

			// Bound to the main thread for the same reason as the customer filter's Handler.
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView filterAttn doing a search");
					new AdapterUpdaterTaskContact(activity, et_attn_auto, adapterAttn, msg.obj.toString()).execute();
				}
			};
		};

		// Draws contact results with the name, the company as the second line, and a contact icon.
		adapterAttn = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
			@Override
			public Filter getFilter() {
				return filterAttn;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
				}

				ModelQuickSearchResultsResult item = getItem(position);
				TextView firstLineTextView = ((TextView) convertView.findViewById(R.id.firstline));
				firstLineTextView.setText(item.name);
				((TextView) convertView.findViewById(R.id.secondline)).setText(item.companyName);

				if (item.type.equals("Individual")) {
					firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
				}
				firstLineTextView.setCompoundDrawablePadding(5);

				return convertView;
			}
		};
		et_attn_auto.setAdapter(adapterAttn);

		adapterAttn.setNotifyOnChange(false);

		// An id above 0 picks an existing contact; -1 opens the create-contact dialog. Unlike the
		// customer field, an id of 0 does nothing here.
		et_attn_auto.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				// The adapter is detached while the text is set, so the selection does not start
				// another search.
				if (item.id>0) {
					et_attn_auto.setAdapter(null);
					et_attn_auto.setText(item.name);
					et_attn_auto.setTag(item.id);
					et_attn_auto.setAdapter(adapterAttn);
				}
				else if (item.id==-1) {
					// The field is cleared before the create dialog opens.
					et_attn_auto.setText("");
					et_attn_auto.setTag("");	
					InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_attn_auto);
				}
			}
		});

		// bind other related auto

		multiAutoCompleteTextView_otherrelated.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		// These calls configure the chip field through the token library; duplicates are handled
		// again in onTokenAdded below.
		multiAutoCompleteTextView_otherrelated.allowDuplicates(false);

		multiAutoCompleteTextView_otherrelated.allowCollapse(false);
		// With best guess off, free text that matches no result is not turned into a chip.
		multiAutoCompleteTextView_otherrelated.performBestGuess(false);

		// Same debounce as the other filters, except that short text clears nothing: the chips
		// themselves hold the picked records.
		filterOtherRelated = new Filter() {
			final private static int MESSAGE_TEXT_CHANGED = 101;
			final private static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

			private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
			}

			@Override
			protected FilterResults performFiltering(CharSequence chars) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter:"+chars+" thread: "+Thread.currentThread());
				// Three or more characters schedule a search; shorter text is ignored.
				if (chars != null && chars.length()>2) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView filterOtherRelated sendMesageDelayed search ..");
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, chars), mAutoCompleteDelay);
				}

				return null;
			}

			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView filterOtherRelated doing a search ..");
					new AdapterUpdaterTaskOtherRelated(activity, multiAutoCompleteTextView_otherrelated, adapter_otherrelated, msg.obj.toString()).execute();
				}
			};
		};

		// Draws the related-record results with an icon per type: contact, company, opportunity,
		// own user or product.
		adapter_otherrelated = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {

			@Override
			public Filter getFilter() {
				return filterOtherRelated;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
				}

				ModelRelationChips item = getItem(position);
				TextView firstLineTextView = ((TextView) convertView.findViewById(R.id.firstline));
				firstLineTextView.setText(item.getName()); 
				((TextView) convertView.findViewById(R.id.secondline)).setText(item.getCompanyName());

				// Other types show no icon of their own; a reused row keeps its previous icon.
				switch (item.getType()) {
					case "Individual":
						firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
						break;
					case "Party":
						firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
						break;
					case "Opportunity":
						firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
						break;
					case "Own":
						firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
						break;
					case "Product":
						firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
						break;
				}

				firstLineTextView.setCompoundDrawablePadding(5);

				return convertView;
			}
		};
		// This adapter's getFilter returns filterOtherRelated, so chip searches go through the
		// debounced filter.
		multiAutoCompleteTextView_otherrelated.setAdapter(adapter_otherrelated);
		// Keeps relationChipsOtherRelated in step with the chips: onTokenAdded handles create
		// entries and duplicates, and onTokenRemoved rebuilds the list from the chips that remain.
		multiAutoCompleteTextView_otherrelated.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
			@Override
			public void onTokenAdded(ModelRelationChips token) {

				Log.d("TEAMGRAM", "fOrderEdit onTokenAddedOtherRelated token():" + token);

				// Id 0 and -1 are create entries, not records: the chip is removed and the
				// create-company or create-contact dialog opens with this chip field. Any other id
				// below 1 is simply removed.
				if (token.getId()==0) {
					multiAutoCompleteTextView_otherrelated.removeObject(token);
					InplaceCreateEntity.showCreateCompanyDialog(activity, token, multiAutoCompleteTextView_otherrelated, null);
				}
				else if (token.getId() == -1) {
					// The contact-creation case, handled the same way as the company case above.
					multiAutoCompleteTextView_otherrelated.removeObject(token);
					InplaceCreateEntity.showCreateContactDialog(activity, token, multiAutoCompleteTextView_otherrelated, null);
				}
				else if (token.getId() > 0) {

					//check for duplicates
					int duplicateCount = 0;
					// After the loop this holds the last chip with the added id; the code removes
					// that one when the id appears more than once.
					ModelRelationChips filtered = null;
					for (ModelRelationChips relation : multiAutoCompleteTextView_otherrelated.getObjects()) {
						Log.d("TEAMGRAM", "fOrderEdit onTokenAdded chip.getName():" + relation.getName() + " - id:" + relation.getId());
						if (relation.getId() == token.getId()) {
							duplicateCount++;
							filtered = relation;
						}
					}

					// A second chip with the same id is taken off the view, and the list is not
					// changed.
					if (duplicateCount > 1) {
						multiAutoCompleteTextView_otherrelated.removeObject(filtered);
						Log.d("TEAMGRAM", "fOrderEdit onTokenAdded deleting duplicate chip.getName():" + filtered.getName() + " - id:" + filtered.getId());
					} else {
						// Chips put in while binding salesDetail carry the edit-mode flag and were
						// added to the list directly, so they are skipped here to avoid doubles.
						if (!token.getIsEditModeAdd()) {
							Log.d("TEAMGRAM", "fOrderEdit onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
							ModelRelationChips relation = new ModelRelationChips(false, "related", token.getId(), token.getName(), token.getCompanyName(), token.getType(), token.getTitle());
							relationChipsOtherRelated.add(relation);
						}
					}
				}
				else {
					multiAutoCompleteTextView_otherrelated.removeObject(token);
				}
			}

			public void onTokenIgnored(ModelRelationChips arg0) {
			}

			// Rebuilds the list from the chips left in the view, so the list always mirrors
			// exactly what is shown.
			@Override
			public void onTokenRemoved(ModelRelationChips token) {

				Log.d("TEAMGRAM", "fOrderEdit onTokenRemovedOtherRelated token():" + token);

				// The list is cleared and refilled right after this removal, so the result does
				// not depend on whether the removal matched.
				relationChipsOtherRelated.remove(token);
				relationChipsOtherRelated.clear();
				for (ModelRelationChips chip : multiAutoCompleteTextView_otherrelated.getObjects()) {
					relationChipsOtherRelated.add(chip);
				}
			}
		});

		// The related-opportunity field uses a single-pick adapter from
		// CustomFieldDataCreateHelper, built with this field and the argument 11.
		adapterOpportunity = new CustomFieldDataCreateHelper.CustomAdapterWithFilter_single(activity, clearableAutoCompleteTextView_relatedopportunity, 11) {

		};

		// An id above 0 picks an opportunity; -2 opens the create-opportunity dialog with this
		// field. Other ids do nothing.
		clearableAutoCompleteTextView_relatedopportunity.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				if (item.id>0) {
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(null);
					clearableAutoCompleteTextView_relatedopportunity.setText(item.name);
					clearableAutoCompleteTextView_relatedopportunity.setTag(item.id);
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);
				}
				else if (item.id==-2) {
					// Cleared before the dialog opens, as in the other fields.
					clearableAutoCompleteTextView_relatedopportunity.setText("");
					clearableAutoCompleteTextView_relatedopportunity.setTag("");
					InplaceCreateEntity.showCreateOpportunityDialog(activity, item, null, clearableAutoCompleteTextView_relatedopportunity);
				}
			}
		});

		// Set after the click listener so that the first search already goes through the helper's
		// filter.
		clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);
		// As with the other adapters, whoever fills this adapter must notify it.
		adapterOpportunity.setNotifyOnChange(false);

		// bind sales obj from calling activity

		jsonSalesDetail = args.getString("jsonSalesDetail", "");

		// Built fresh on every view build, even for a retained instance, so the form always starts
		// from the arguments.
		salesDetail = null;

		// Three sources: the passed order JSON, an empty new record when that JSON is missing, or
		// a proposal converted into an order.
		if (!proposalConvert) {
			// An empty jsonSalesDetail argument parses to null, which leads to the empty new
			// record below.
			salesDetail = gson.fromJson(jsonSalesDetail, ModelOrderGet.class);
			// Without an order (the list's add button) the form starts from an empty order (or
			// proposal or purchase) of the current user, dated today, with VAT exclusive prices.
			if (salesDetail == null) {
				// Every list the binding code below walks through is set to an empty list, so that
				// no loop meets a null.
				salesDetail = new ModelOrderGet();
				salesDetail.Items = new ArrayList<ModelSalesItems>();
				salesDetail.RelatedEntities = new ArrayList<ModelRelatedEntitiesCrmEntity>();
				salesDetail.Tags = new ArrayList<String>();
				salesDetail.Discount = 0.0;
				// VatType 1 selects VAT exclusive in the picker's key lookup.
				salesDetail.VatType = 1;
				salesDetail.CanEditSharingRights = true;
				salesDetail.OrderDate = new Date();
				salesDetail.Owner = new ModelRelatedEntitiesCrmEntity();
				// The current user becomes the owner, who is then left out of the approval picker
				// and becomes the rights owner.
				salesDetail.Owner.Id = config.CurrentIndividual().Id;
				// Opened from a contact's, company's or opportunity's tab, that record is preset: the
				// customer, and from an opportunity its customer and the related opportunity.
				String entityType = args.getString("nt_entityType", "");
				// A contact or company becomes the customer; an opportunity becomes a related
				// record, and its own customer, when given, becomes the customer.
				if (entityType.equals("Contact") || entityType.equals("Company")) {
					salesDetail.RelatedEntity = relatedEntity(args.getInt("nt_entityId"), args.getString("nt_Name"), entityType);
				} else if (entityType.equals("Opportunity")) {
					// This related record has class name Opportunity, so the binding below shows
					// it in the related-opportunity field.
					salesDetail.RelatedEntities.add(relatedEntity(args.getInt("nt_entityId"), args.getString("nt_Name"), entityType));
					// A related entity id of 0 or less means the opportunity has no customer to
					// preset.
					if (args.getInt("nt_opp_RelatedEntityId") > 0) {
						salesDetail.RelatedEntity = relatedEntity(args.getInt("nt_opp_RelatedEntityId"), args.getString("nt_opp_RelatedEntityName"), args.getString("nt_opp_RelatedEntityController"));
					}
				}
				// The list's add button hands over its templates and custom fields.
				ModelTemplate[] templates = gson.fromJson(args.getString("json" + salesType + "Templates", ""), ModelTemplate[].class);
				// The argument key is built from the kind, e.g. "jsonOrderTemplates" or
				// "jsonProposalTemplates"; when it is missing, there are no templates.
				salesDetail.Templates = templates == null ? null : new ArrayList<ModelTemplate>(Arrays.asList(templates));
				ModelCustomFields[] customFields = gson.fromJson(args.getString("json" + salesType + "CustomFields", ""), ModelCustomFields[].class);
				// Each custom field definition becomes an empty data entry with the same id, name,
				// type, options and order, so that the helper draws empty inputs.
				if (customFields != null) {
					salesDetail.CustomFieldDatas = new ArrayList<ModelCustomFieldDatas>();
					// Each definition yields one entry, so the new record gets exactly as many
					// custom field inputs as there are definitions.
					for (ModelCustomFields customField : customFields) {
						ModelCustomFieldDatas customFieldData = new ModelCustomFieldDatas();
						customFieldData.CustomFieldId = customField.Id;
						customFieldData.CustomFieldName = customField.Name;
						customFieldData.CustomFieldType = customField.Type;
						customFieldData.IsRequired = customField.Required;
						customFieldData.ListValues = customField.PropertiesPulldownStrings;
						customFieldData.SelectOptions = customField.SelectOptions;
						// A missing scan-code flag counts as false.
						customFieldData.ScanCode = customField.PropertiesScanCode == null ? false : customField.PropertiesScanCode;
						customFieldData.Order = customField.Order;
						customFieldData.Value = "";
						customFieldData.Values = "";
						customFieldData.UnFormattedDate = "";
						customFieldData.UnFormattedNumber = "";
						salesDetail.CustomFieldDatas.add(customFieldData);
					}
				}
			}
		} else {
			// A conversion builds a new order from the proposal: the header data, items,
			// relations, tags and rights are copied; the description and both addresses start
			// empty.
			salesDetail = new ModelOrderGet();

			// jsonSalesDetail holds a proposal here, not an order.
			ModelProposalGet proposalDetail = gson.fromJson(jsonSalesDetail, ModelProposalGet.class);

			salesDetail.Name = proposalDetail.Name;

			salesDetail.Description = "";
			salesDetail.BillingAddress = "";
			salesDetail.CanEdit = true;
			salesDetail.CanEditSharingRights = true;
			// The class name marks the converted record as an Order.
			salesDetail.ClassName = "Order";
			salesDetail.Color = proposalDetail.Color;
			salesDetail.CurrencyName = proposalDetail.CurrencyName;

			salesDetail.Description = "";
			salesDetail.DeliveryAddress = "";
			salesDetail.CustomerPhone = proposalDetail.CustomerPhone;
			salesDetail.Discount = proposalDetail.Discount;
			salesDetail.DiscountCurrencyName = proposalDetail.DiscountCurrencyName;
			salesDetail.DiscountedTotal = proposalDetail.DiscountedTotal;
			salesDetail.DiscountType = proposalDetail.DiscountType;
			salesDetail.Displayname = proposalDetail.Displayname;

			// Id 0 makes the save create a new order instead of updating anything.
			salesDetail.Id = 0;
			salesDetail.Items = proposalDetail.Items;
			salesDetail.ModifiedBy = null;
			salesDetail.ModifiedDate = null;
			salesDetail.NoTotal = proposalDetail.NoTotal;
			// A converted order is dated today, and its scheduled fulfilment starts empty.
			salesDetail.OrderDate = new Date();
			salesDetail.Owner = proposalDetail.Owner;

			// The source proposal's id is kept so that the save task can link the new order to it.
			parentProposalId = proposalDetail.Id;

			salesDetail.ReadersIdToString = proposalDetail.ReadersIdToString;
			salesDetail.RelatedEntities = proposalDetail.RelatedEntities;
			salesDetail.RelatedEntity = proposalDetail.RelatedEntity;

			salesDetail.ScheduledFulfilment = null;

			// Stage and status start at 0, which the pickers show as "choose" and open or new.
			salesDetail.Stage = 0;
			salesDetail.Status = 0;
			salesDetail.Tags = proposalDetail.Tags;
			salesDetail.VatType = proposalDetail.VatType;
			salesDetail.WritersIdToString = proposalDetail.WritersIdToString;

			// Order custom fields are rebuilt from the order definitions in the metadata; proposal
			// values are carried over only where a proposal field has the same name and type.
			List<ModelCustomFieldDatas> customFieldDataConvertedToOrder = new ArrayList<ModelCustomFieldDatas>();

			// Without order definitions in the metadata, the converted order has no custom fields.
			if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomFieldsOrder != null && scheduledRequestsMetadata.CustomFieldsOrder.size() > 0) {
				for (ModelCustomFields customField : scheduledRequestsMetadata.CustomFieldsOrder) {
					int CustomFieldIdOrder = customField.Id;
					String CustomFieldNameOrder = customField.Name;
					int OrderOrder = customField.Order;
					List<String> PropertiesPulldownStringsOrder = customField.PropertiesPulldownStrings;
					Boolean PropertiesScanCodeOrder = customField.PropertiesScanCode == null ? false : customField.PropertiesScanCode;
					Boolean RequiredOrder = customField.Required;
					int TypeOrder = customField.Type;

					ModelCustomFieldDatas customFieldDataConvertedToOrderItem = new ModelCustomFieldDatas();

					// The defaults are written on every pass, and a match overwrites them and
					// stops the loop. Example: an order field named Region of type 5 takes the
					// value of a proposal field named Region of type 5.
					for (ModelCustomFieldDatas customFieldDataConvertedToOrderresult : proposalDetail.CustomFieldDatas) {

						String CustomFieldNameResult = customFieldDataConvertedToOrderresult.CustomFieldName;
						int TypeResult = customFieldDataConvertedToOrderresult.CustomFieldType;

						// Id 0 marks the data entry as new for the save.
						customFieldDataConvertedToOrderItem.Id = 0;
						customFieldDataConvertedToOrderItem.CustomFieldId = CustomFieldIdOrder;
						customFieldDataConvertedToOrderItem.CustomFieldName = CustomFieldNameOrder;
						customFieldDataConvertedToOrderItem.CustomFieldType = TypeOrder;
						customFieldDataConvertedToOrderItem.IsRequired = RequiredOrder;
						customFieldDataConvertedToOrderItem.ListValues = PropertiesPulldownStringsOrder;
						customFieldDataConvertedToOrderItem.ScanCode = PropertiesScanCodeOrder;
						customFieldDataConvertedToOrderItem.Order = OrderOrder;
						customFieldDataConvertedToOrderItem.UnFormattedDate = "";
						customFieldDataConvertedToOrderItem.UnFormattedNumber = "";
						customFieldDataConvertedToOrderItem.Value = "";
						customFieldDataConvertedToOrderItem.Values = "";

						// Only name and type are compared; the id stays the order definition's, so
						// the saved value belongs to the order field.
						if (TypeOrder == TypeResult && CustomFieldNameResult.equals(CustomFieldNameOrder)) {
							customFieldDataConvertedToOrderItem.Id = 0;
							customFieldDataConvertedToOrderItem.CustomFieldId = CustomFieldIdOrder;
							customFieldDataConvertedToOrderItem.CustomFieldName = customFieldDataConvertedToOrderresult.CustomFieldName;
							customFieldDataConvertedToOrderItem.CustomFieldType = customFieldDataConvertedToOrderresult.CustomFieldType;
							customFieldDataConvertedToOrderItem.IsRequired = customFieldDataConvertedToOrderresult.IsRequired;
							customFieldDataConvertedToOrderItem.ListValues = customFieldDataConvertedToOrderresult.ListValues;
							customFieldDataConvertedToOrderItem.ScanCode = customFieldDataConvertedToOrderresult.ScanCode;
							customFieldDataConvertedToOrderItem.Order = customFieldDataConvertedToOrderresult.Order;
							customFieldDataConvertedToOrderItem.UnFormattedDate = customFieldDataConvertedToOrderresult.UnFormattedDate;
							customFieldDataConvertedToOrderItem.UnFormattedNumber = customFieldDataConvertedToOrderresult.UnFormattedNumber;
							customFieldDataConvertedToOrderItem.Value = customFieldDataConvertedToOrderresult.Value;
							customFieldDataConvertedToOrderItem.Values = customFieldDataConvertedToOrderresult.Values;
							// The first match wins, so a later proposal field with the same name
							// and type is ignored.
							break;
						}

					}

					// One entry is added per order definition, whether or not a proposal field
					// matched.
					customFieldDataConvertedToOrder.add(customFieldDataConvertedToOrderItem);

				}
			}
			// Replaces the proposal's own custom field list, so the helper draws order fields.
			salesDetail.CustomFieldDatas = customFieldDataConvertedToOrder;
		}

		// Always true at this point, since every branch above sets salesDetail.
		if (salesDetail != null) {
			// gather and set fields

			canEditSharingRights = salesDetail.CanEditSharingRights;
			// A missing flag counts as no right to edit sharing.
			if (canEditSharingRights == null) {
				canEditSharingRights = false;
			}

			ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
			// A new camera holder for each view build. The helper may fill it when a photo is
			// taken, and the saved path can replace it during the restore below.
			modelCameraFile = new ModelCameraFile();
			if (salesDetail.CustomFieldDatas != null) {
				// Only records with custom field data set salesCustomFieldDatas; otherwise it
				// stays as it was.
				salesCustomFieldDatas = salesDetail.CustomFieldDatas;
				// The helper builds one input per entry in ll_customFields and uses the field id
				// as the view id, which the save and restore code relies on.
				CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this,
						ll_customFields, modelCameraFile, null, salesDetail.CustomFieldDatas, false, null);

			}

			// bind own individuals
			List<ModelOwnIndividual> ownIndividuals = config.GetOwnIndividualList();
			// A missing user list from config counts as an empty list, so the picker still gets
			// its "choose" entry.
			List<ModelOwnIndividual> spinnerValues = ownIndividuals == null ? new ArrayList<ModelOwnIndividual>() : ownIndividuals;

			List<ModelOwnIndividual> spinnerValuesModded = new ArrayList<>();

			// The owner is left out, so the record cannot be sent to its owner for approval.
			for (ModelOwnIndividual own : spinnerValues) {
				if (own.Id != salesDetail.Owner.Id) {
					spinnerValuesModded.add(own);
				}
			}

			// The "choose" entry has id 0, which saveOrder treats as no approval flow.
			ModelOwnIndividual own = new ModelOwnIndividual();
			own.Id = 0;
			own.Name = fOrderEdit.this.getString(R.string.choose);
			own.Own = false;
			// Put at position 0, so the picker starts on "choose".
			spinnerValuesModded.add(0, own);

			// The picker is filled even when approval is off and the picker is hidden.
			OwnIndividualAdapter adapter3 = new OwnIndividualAdapter(activity, spinnerValuesModded);
			sp_sendapproval.setAdapter(adapter3);
			sp_sendapproval.setPadding(2, 1, 0, 1);

			// bind own templates
			if (salesDetail != null && salesDetail.Templates != null) {

				// Kept in a field so that saveOrder can tell how many templates there are.
				salesTemplates = salesDetail.Templates;				
				// The picker appears only when there is a real choice; with one template saveOrder
				// sends that template's id directly.
				if (salesTemplates.size() > 1) {

					List<ModelSpinnerKeyValue> keyValues = new ArrayList<>();

					keyValues.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
					for (int x = 0; x < salesTemplates.size(); x++) {
						ModelTemplate currentTemplate = salesTemplates.get(x);
						keyValues.add(new ModelSpinnerKeyValue(currentTemplate.Id, currentTemplate.Name));
					}

					KeyValueSpinnerAdapter adapter4 = new KeyValueSpinnerAdapter(activity, keyValues);
					sp_template.setAdapter(adapter4);
					sp_template.setPadding(2, 1, 0, 1);

					sp_template.setVisibility(View.VISIBLE);
					tv_template.setVisibility(View.VISIBLE);
				}
				else {
					// With one template or none, both the picker and its label are hidden.
					sp_template.setVisibility(View.GONE);
					tv_template.setVisibility(View.GONE);						
				}
				// With one template or none, the picker has no key-value adapter, so this lookup
				// fails and the error is only logged.
				try {
					KeyValueSpinnerAdapter ownerAdapter = (KeyValueSpinnerAdapter) sp_template.getAdapter();
					sp_template.setSelection(ownerAdapter.getIndexByKeyId(salesDetail.TemplateId), true);
				} catch (Exception e) {
					Log.e("TEAMGRAM", e.toString());
				}
			}

			// [ animate customer auto
			if (salesDetail.RelatedEntity != null) {
				// The customer's display name and id are preset while the adapter is detached, so
				// no search starts.
				ArrayAdapter<ModelQuickSearchResultsResult> customerAutoAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto
						.getAdapter();
				// Detaching first matters: with the adapter attached, setText would schedule a
				// search and could open the dropdown.
				et_customer_auto.setAdapter(null);
				et_customer_auto.setText(salesDetail.RelatedEntity.Displayname);
				et_customer_auto.setTag(salesDetail.RelatedEntity.Id);
				et_customer_auto.setAdapter(customerAutoAdapter);				
			}

			// [ animate attn auto
			if (salesDetail.Attn != null) {
				// The attn contact is preset the same way, keeping its id in the tag.
				ArrayAdapter<ModelQuickSearchResultsResult> attnAutoAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter();
				et_attn_auto.setAdapter(null);
				et_attn_auto.setText(salesDetail.Attn.Name);
				et_attn_auto.setTag(salesDetail.Attn.Id);
				et_attn_auto.setAdapter(attnAutoAdapter);				
			}

			// The subject comes from the record's name.
			et_order_subject.setText(salesDetail.Name);

			// Status is used as a position, which works because the positions 0 to 2 are the
			// status values.
			sp_status.setSelection(salesDetail.Status, true);

			// Discount, VAT type and product lines are loaded only with the price right. Without
			// it, the list stays as it was and the table is not drawn.
			if (hasSectionPriceRight) {
				try {
					NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
					formatter.setMinimumFractionDigits(0);
					formatter.setMaximumFractionDigits(6);

					// Formatting with at most 6 decimals and parsing back drops trailing zeros:
					// 12.5 gives "12.5", and 10.0 parses to a whole number and gives "10". The
					// result is written with Java's plain toString.
					et_discount.setText((formatter.parse(formatter.format(salesDetail.Discount))).toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// A percent discount selects the "%" entry; a fixed discount selects its currency
				// one place after its CurrencyLookup index.
				if (salesDetail.DiscountType==0)
				{
					sp_discounttype.setSelection(0);

				}
				else
				{
					// Example: a currency at CurrencyLookup index 3 is at position 4, because "%"
					// comes first.
					int index = CurrencyLookup.getIndexOfName(salesDetail.DiscountCurrencyName);
					sp_discounttype.setSelection(index+1);
				}

				// The stored VatType is a key, so the matching position is looked up: key 0 (no
				// VAT) is at position 2. Unknown keys fall back to position 0.
				int selectedVatType = 0;
				try {
					// If the lookup throws, the error is logged and the picker keeps its first
					// entry.
					for (int j = 0; j < sp_vattype.getAdapter().getCount(); j++) {
						int siKeyValue = ((ModelSpinnerKeyValue) sp_vattype.getAdapter().getItem(j)).getKeyId();
						if (siKeyValue == salesDetail.VatType) {
							selectedVatType = j;
							break;
						}
					}

					sp_vattype.setSelection(selectedVatType);
				} catch (Exception e){
					Log.e("TEAMGRAM", "fOrderEdit - vattype dropdown set selection error - vattype: "+salesDetail.VatType + " - ex:"+e);
				}

				// convert rows to addproduct items for the adapter
				Double price = 0.0;
				// Each saved item becomes a product line. Saved items carry their title as a
				// field, and the table draws a title header wherever the title changes.
				for (ModelSalesItems si : salesDetail.Items) {
					price = si.Price;
					// For VAT-inclusive records the stored net price is shown gross. Example:
					// price 100 with VAT 21 becomes 100 * 1.21 = 121, and the table later divides
					// it back to 100.
					if (salesDetail.VatType == 2) {

						if (si.Price != null && si.Vat != null) {
							price = price * ((si.Vat / 100.0) + 1.0);
						}
					}

					// The product id is stored as a string; a null VAT stays null instead of
					// becoming "null", and a null price is left as it is.
					ModelOrderAddProduct addProduct = new ModelOrderAddProduct(String.valueOf(si.Product.Id), si.Product.Displayname, si.Quantity, si.Unit, price,
							si.CurrencyName, si.Description, si.Vat == null ? null : String.valueOf(si.Vat), si.Discount, si.DiscountType, si.Title, false, si.MeasurementUnit, si.QuantityFormula, si.UnitPriceFormula, CurrencyLookup.getIDOfCurrencyName(si.CurrencyName), si.UnitPriceDecimalPlaces, si.Variables);
					// Appended to the existing list object, so the lines must be empty before this
					// point for a clean load.
					salesAddProductList.add(addProduct);
				}

				// Draws the loaded lines and, through it, the summary totals.
				populateOrderProductsTable();

				// A deposit is shown only when it is above 0; its currency label comes from the
				// first saved item.
				if (salesDetail.Deposit > 0 && hasSectionPriceRight) {

					// deposit for whole order
					et_deposit.setText(Double.toString(salesDetail.Deposit));
					// The first saved item's currency is used, which matches the totals label
					// whenever the record has a single currency.
					tv_deposit_currency.setText(salesDetail.Items.get(0).CurrencyName);
				}

			}

			// Custom stages are selected by the stored stage name, fixed stages by the stored
			// stage key.
			KeyValueSpinnerAdapter ownerAdapter = (KeyValueSpinnerAdapter) sp_stage.getAdapter();
			// A name that matches no entry leaves the selection to the adapter's lookup result.
			if (hasCustomStage) {
				sp_stage.setSelection(ownerAdapter.getIndexByKeyValue(salesDetail.CustomStageName), true);
			}
			else {
				sp_stage.setSelection(ownerAdapter.getIndexByKeyId(salesDetail.Stage), true);
			}


			et_description.setText(salesDetail.Description);

			et_deliveryAddress.setText(salesDetail.DeliveryAddress);
			et_billingAddress.setText(salesDetail.BillingAddress);
			et_customerphone.setText(salesDetail.CustomerPhone);

			// Reused for both date views; it stays empty when a date is missing or cannot be read.
			String xdueDateRel = "";


			// Today's date, used as the picker's starting point when the date is cleared.
			final DateTime todaysDate = new DateTime();
			DateTime orderDate = new DateTime();

			// A missing or unreadable order date leaves the text empty, while the picker starts
			// from today.
			if (salesDetail.OrderDate != null) {
				try {
					orderDate = new DateTime((salesDetail.OrderDate));
					xdueDateRel = RelDate.DateViewer(activity, orderDate, false, true, false, true);
				} catch (Exception e) {
				}
			}

			// The calendar icon marks the text as tappable; tapping opens the date picker below.
			tv_orderdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
			tv_orderdateValue.setCompoundDrawablePadding(5);
			tv_orderdateValue.setText(xdueDateRel);

			// The tag is written only when there is a date, and saveOrder reports a missing order
			// date from the tag.
			if (salesDetail.OrderDate != null) {
				String xdueDateField = null;
				Date xdueDate = salesDetail.OrderDate;

				Calendar cal = Calendar.getInstance();
				cal.setTime(xdueDate);
				int xyear = cal.get(Calendar.YEAR);
				int xmonth = cal.get(Calendar.MONTH);
				int xday = cal.get(Calendar.DAY_OF_MONTH);

				// Calendar months start at 0, hence the +1: the third month is written as 3, with
				// no zero padding.
				xdueDateField = xyear + "-" + (xmonth + 1) + "-" + xday;
				tv_orderdateValue.setTag(xdueDateField);
			}

			tv_orderdateValue.setTextSize(16);
			tv_orderdateValue.setPadding(2, 1, 0, 1);
			tv_orderdateValue.setTextColor(Color.parseColor("#000000"));

			// The picker's working calendar starts on the order date, or on today when there is
			// none.
			final Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, orderDate.getYear());
			cal.set(Calendar.MONTH, (orderDate.getMonthOfYear() - 1));
			cal.set(Calendar.DAY_OF_MONTH, orderDate.getDayOfMonth());

			// DatePicker also passes 0-based months, so the tag again adds 1.
			final OnDateSetListener datePickerDialogListenerStartdate = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int syear, int smonth, int sday) {
					cal.set(Calendar.YEAR, syear);
					cal.set(Calendar.MONTH, smonth);
					cal.set(Calendar.DAY_OF_MONTH, sday);

					String xdueDateRel;
					xdueDateRel = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
					tv_orderdateValue.setText(xdueDateRel);

					String xdueDateField = null;
					// The same unpadded format as the loaded tag, so saveOrder sees one format no
					// matter where the date came from.
					xdueDateField = syear + "-" + (smonth + 1) + "-" + sday;
					tv_orderdateValue.setTag(xdueDateField);

				}
			};

			// Each tap opens a new picker starting on the last picked date.
			tv_orderdateValue.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					int syear = cal.get(Calendar.YEAR);
					int smonth = cal.get(Calendar.MONTH);
					int sday = cal.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpStart = new DatePickerDialog(activity,
							datePickerDialogListenerStartdate, syear, smonth, sday);

					// The neutral Clear button empties both the text and the tag, and moves the
					// next picker's start back to today.
					dpStart.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the start date of the next picker is reset; the cleared
									// date itself stays empty.
									cal.set(Calendar.YEAR, todaysDate.getYear());
									cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
									cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

									// An empty tag makes saveOrder report the order date as
									// required.
									tv_orderdateValue.setText(null);
									tv_orderdateValue.setTag(null);
									dialog.dismiss();
								}
							});

					dpStart.show();
				}
			});

			// The scheduled fulfilment works like the order date but is optional: saveOrder sends
			// an empty value when the tag is empty.
			DateTime sfdate = new DateTime();
			if (salesDetail.ScheduledFulfilment != null) {
				try {
					sfdate = new DateTime((salesDetail.ScheduledFulfilment));
					xdueDateRel = RelDate.DateViewer(activity, sfdate, false, true, false, true);
				} catch (Exception e) {
					xdueDateRel = "";
				}
			} else {
				xdueDateRel = "";
			}

			tv_scheduled_fulfillmentValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
			tv_scheduled_fulfillmentValue.setCompoundDrawablePadding(5);
			tv_scheduled_fulfillmentValue.setText(xdueDateRel);

			// The tag is only set for an existing date, in the same unpadded year-month-day
			// format.
			if (salesDetail.ScheduledFulfilment != null) {
				String xdueDateField = null;
				Date xdueDate = salesDetail.ScheduledFulfilment;

				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(xdueDate);
				int xyear = cal2.get(Calendar.YEAR);
				int xmonth = cal2.get(Calendar.MONTH);
				int xday = cal2.get(Calendar.DAY_OF_MONTH);

				xdueDateField = xyear + "-" + (xmonth + 1) + "-" + xday;
				tv_scheduled_fulfillmentValue.setTag(xdueDateField);
			}

			tv_scheduled_fulfillmentValue.setTextSize(16);
			tv_scheduled_fulfillmentValue.setPadding(2, 1, 0, 1);
			tv_scheduled_fulfillmentValue.setTextColor(Color.parseColor("#000000"));

			// A separate calendar, so that the two pickers do not share a starting date.
			final Calendar calScheduledfullfilmentDate = Calendar.getInstance();
			calScheduledfullfilmentDate.set(Calendar.YEAR, sfdate.getYear());
			calScheduledfullfilmentDate.set(Calendar.MONTH, (sfdate.getMonthOfYear() - 1));
			calScheduledfullfilmentDate.set(Calendar.DAY_OF_MONTH, sfdate.getDayOfMonth());

			// As with the order date, the picker's month is 0-based and the tag's month is
			// 1-based.
			final OnDateSetListener datePickerDialogListenerStartdate2 = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int syear, int smonth, int sday) {
					calScheduledfullfilmentDate.set(Calendar.YEAR, syear);
					calScheduledfullfilmentDate.set(Calendar.MONTH, smonth);
					calScheduledfullfilmentDate.set(Calendar.DAY_OF_MONTH, sday);

					String xscheduledfulfillmentDateRel;
					xscheduledfulfillmentDateRel = RelDate.DateViewer(activity, new DateTime(calScheduledfullfilmentDate.getTime()), false, true, false, true);
					tv_scheduled_fulfillmentValue.setText(xscheduledfulfillmentDateRel);

					String xdueDateField = null;
					xdueDateField = syear + "-" + (smonth + 1) + "-" + sday;
					tv_scheduled_fulfillmentValue.setTag(xdueDateField);

				}
			};

			// Opens a new picker starting on the last picked fulfilment date, or on today.
			tv_scheduled_fulfillmentValue.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					int syear = calScheduledfullfilmentDate.get(Calendar.YEAR);
					int smonth = calScheduledfullfilmentDate.get(Calendar.MONTH);
					int sday = calScheduledfullfilmentDate.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpStart = new DatePickerDialog(activity,
							datePickerDialogListenerStartdate2, syear, smonth, sday);

					// Clear empties the fulfilment date and moves the next picker's start back to
					// today.
					dpStart.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									calScheduledfullfilmentDate.set(Calendar.YEAR, todaysDate.getYear());
									calScheduledfullfilmentDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
									calScheduledfullfilmentDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

									tv_scheduled_fulfillmentValue.setText(null);
									tv_scheduled_fulfillmentValue.setTag(null);
									dialog.dismiss();
								}
							});

					dpStart.show();
				}
			});

			// bind other relateds; the retained list is refilled, not appended to again
			relationChipsOtherRelated.clear();
			// Opportunities fill the single related-opportunity field. Contacts, companies and
			// forms become chips and list entries. Records of any other class are neither shown
			// nor kept.
			for (ModelRelatedEntitiesCrmEntity relatedResults : salesDetail.RelatedEntities) {

				ModelRelationChips relation = new ModelRelationChips(false, "related", relatedResults.Id, relatedResults.Name, "", relatedResults.ClassName, "");
				// Marked so that onTokenAdded, which fires when the chip is added, does not put it
				// into the list a second time.
				relation.setIsEditModeAdd(true);

				// Both the singular and the plural class name are accepted. When there are several
				// opportunities, the last one ends up in the field.
				if (relatedResults.ClassName.equals("Opportunities") || relatedResults.ClassName.equals("Opportunity")) {
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(null);
					clearableAutoCompleteTextView_relatedopportunity.setText(relation.getName());
					clearableAutoCompleteTextView_relatedopportunity.setTag(relation.getId());
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);				
				}

				// Each matching record is added both as a chip and to the list directly, because
				// onTokenAdded skips edit-mode chips.
				if (relatedResults.ClassName.equals("Contact") || relatedResults.ClassName.equals("Individuals") || relatedResults.ClassName.equals("Individual") || relatedResults.ClassName.equals("Company") || relatedResults.ClassName.equals("Parties") || relatedResults.ClassName.equals("Party") || relatedResults.ClassName.equals("CustomApplicationForm") ) {
					multiAutoCompleteTextView_otherrelated.addObject(relation);
					relationChipsOtherRelated.add(relation);
				}
			}

			// Filled only once per instance, so tags edited through the Tags menu are not
			// overwritten when the view is rebuilt.
			if (relationChipsTags == null) {
				relationChipsTags = new ArrayList<ModelRelationChips>();

				// Each tag name becomes a chip with id 0; saveOrder uses only the names.
				for (String relatedResults : salesDetail.Tags) {
					ModelRelationChips tag = new ModelRelationChips(false, "related", 0, relatedResults, "", "", "");
					relationChipsTags.add(tag);
				}
			}

			// Rights editing is hidden when the domain forbids rights changes for this kind or when
			// this order does not allow editing sharing rights.
			if (config.GetCantRightChange(salesType)) {
				tv_security_rights.setVisibility(View.GONE);
				tv_securityrightsHint.setVisibility(View.GONE);
			} else {
				// The rights views are shown only when the domain allows rights changes for this
				// kind and the record allows editing sharing.
				if (!canEditSharingRights) {
					tv_security_rights.setVisibility(View.GONE);
					tv_securityrightsHint.setVisibility(View.GONE);

				} else {

					// A converted order belongs to the user converting it, not to the proposal's
					// owner.
					if (proposalConvert) {
						modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
					} else {
						modelSecurityRightsOwner.OwnerId = salesDetail.Owner.Id;
					}

					// Opens the rights dialog with the three shared objects, so changes made there
					// go straight to what saveOrder sends.
					tv_securityrightsHint.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors,
									modelSecurityRightsReaders, modelSecurityRightsOwner);
						}
					});

					// The writer ids are turned back into JSON and loaded as editors; the true
					// flag marks them as writers.
					String writersString = gson.toJson(salesDetail.WritersIdToString);
					SecurityRightsHelper.populateSecurityRights(activity, writersString, true, true, modelSecurityRightsEditors,
							modelSecurityRightsReaders);

					// The same objects are filled with the readers, using false for the writer
					// flag.
					String readersString = gson.toJson(salesDetail.ReadersIdToString);
					SecurityRightsHelper.populateSecurityRights(activity, readersString, false, true, modelSecurityRightsEditors,
							modelSecurityRightsReaders);

				}
			}

			// Saved values are laid over the values just loaded from salesDetail, so a rebuilt
			// view shows the user's unsaved edits.
			if (savedInstanceState != null)  {

				Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - savedInstanceState != null");

				// Text and id are restored only as a pair, so the text never shows without its id.
				String customerText = savedInstanceState.getString("et_customer_auto_text");
				String customerTag = savedInstanceState.getString("et_customer_auto_id");
				// A pair saved without a tag is skipped, and the value from salesDetail stays.
				if (customerText != null && customerTag != null) {
					if (et_customer_auto != null) {
						ArrayAdapter<ModelQuickSearchResultsResult> restoreAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
						// Detached while setting, as when the record was loaded, so no search
						// starts.
						et_customer_auto.setAdapter(null);
						et_customer_auto.setText(customerText);
						et_customer_auto.setTag(customerTag);
						et_customer_auto.setAdapter(restoreAdapter);
					}
				}

				String attnText = savedInstanceState.getString("et_attn_auto_text");
				String attnTag = savedInstanceState.getString("et_attn_auto_id");
				if (attnText != null && attnTag != null) {
					if (et_attn_auto != null) {
						ArrayAdapter<ModelQuickSearchResultsResult> restoreAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter();
						et_attn_auto.setAdapter(null);
						et_attn_auto.setText(attnText);
						et_attn_auto.setTag(attnTag);
						et_attn_auto.setAdapter(restoreAdapter);
					}
				}

				// getInt gives 0 when the key is missing, so a missing value selects the first
				// entry.
				Integer vattypeposition = savedInstanceState.getInt("sp_vattype_position");
				if (vattypeposition != null)
					sp_vattype.setSelection(vattypeposition);

				// The template picker has an adapter only when there are several templates; this
				// selection depends on that.
				Integer templateposition = savedInstanceState.getInt("sp_template_position");
				if (templateposition != null)
					sp_template.setSelection(templateposition);

				Integer discountpposition = savedInstanceState.getInt("sp_discounttype_position");
				if (discountpposition != null)
					sp_discounttype.setSelection(discountpposition);

				Integer statuspposition = savedInstanceState.getInt("sp_status_position");
				if (statuspposition != null)
					sp_status.setSelection(statuspposition);

				Integer salesDetailpposition = savedInstanceState.getInt("sp_stage_position");
				if (salesDetailpposition != null)
					sp_stage.setSelection(salesDetailpposition);

				// Replaces the lines just loaded from salesDetail with the lines as the user left
				// them, then redraws the table and totals.
				salesAddProductList = savedInstanceState.getParcelableArrayList("salesAddProductList");
				// The redraw recomputes totalLinePrice and the summary from the restored lines.
				populateOrderProductsTable();

				// The saved tag is turned back into a relative text, and into a tag again in the
				// same unpadded format.
				String xdueDate = savedInstanceState.getString("tv_orderdateValue_tag");
				if (xdueDate != null && tv_orderdateValue != null) {
					String orderDateRel = "";
					DateTime xdueDateDT = new DateTime();
					try {
						// If the tag cannot be read as a date, the text stays empty and the tag is
						// set again below.
						xdueDateDT = new DateTime(xdueDate);
						orderDateRel = RelDate.DateViewer(activity, xdueDateDT, false, true, false, true);
					} catch (Exception e) {

					}

					tv_orderdateValue.setText(orderDateRel);
					Log.d("TEAMGRAM", "fOrderEdit onCreateView - tv_orderdateValue.setText(xdueDateRel): " + orderDateRel);

					// The tag is parsed with yyyy-MM-dd and written back unpadded, so the saved
					// form is kept.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

					Date xdate = null;
					try {
						xdate = dateFormat.parse(xdueDate);

						Calendar cal2 = Calendar.getInstance();
						cal2.setTime(xdate);

						int xyear = cal2.get(Calendar.YEAR);
						int xmonth = cal2.get(Calendar.MONTH);
						int xday = cal2.get(Calendar.DAY_OF_MONTH);

						// The tag is set again from the parsed date, matching the format the
						// pickers write.
						xdueDate = xyear + "-" + (xmonth + 1) + "-" + xday;
						tv_orderdateValue.setTag(xdueDate);

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// The fulfilment date is restored with the same steps as the order date.
				String scheduledfulfillmentDate = savedInstanceState.getString("tv_scheduled_fulfillmentValue_tag");
				if (scheduledfulfillmentDate != null && tv_scheduled_fulfillmentValue != null) {
					String xscheduledfulfillmentDateRel = "";
					DateTime xscheduledfulfillmentDateDT = new DateTime();
					try {
						xscheduledfulfillmentDateDT = new DateTime(scheduledfulfillmentDate);
						xscheduledfulfillmentDateRel = RelDate.DateViewer(activity, xscheduledfulfillmentDateDT, false, true, false, true);
					} catch (Exception e) {

					}

					tv_scheduled_fulfillmentValue.setText(xscheduledfulfillmentDateRel);
					Log.d("TEAMGRAM", "fOrderEdit onCreateView - tv_scheduled_fulfillmentValue.setText(xdueDateRel): " + xscheduledfulfillmentDateRel);

					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

					Date xdate = null;
					try {
						xdate = dateFormat.parse(scheduledfulfillmentDate);

						Calendar cal2 = Calendar.getInstance();
						cal2.setTime(xdate);

						int xyear = cal2.get(Calendar.YEAR);
						int xmonth = cal2.get(Calendar.MONTH);
						int xday = cal2.get(Calendar.DAY_OF_MONTH);

						scheduledfulfillmentDate = xyear + "-" + (xmonth + 1) + "-" + xday;
						tv_scheduled_fulfillmentValue.setTag(scheduledfulfillmentDate);

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// [ restore camera file
				String cameraFilePath = savedInstanceState.getString("cameraFilePath");

				// A photo started before recreation can still be attached, because the camera
				// result reaches the helper with this restored path.
				if (cameraFilePath != null) {

					Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);

					modelCameraFile = new ModelCameraFile();
					modelCameraFile.CameraFilePath = cameraFilePath;
					// The file object is rebuilt from the path, since only the path was saved.
					modelCameraFile.CameraFile = new File(cameraFilePath);
				}

				// [ restore custom fields temp values
				if (salesDetail != null && salesDetail.CustomFieldDatas != null) {
					// Each custom field view gets its saved tag back. Types 3 and 4 also rebuild
					// their shown text, and type 6 rebuilds its grid. The type numbers must match
					// onSaveInstanceState.
					for (ModelCustomFieldDatas customFieldData : salesDetail.CustomFieldDatas) {

						// For text-like fields only the tag is restored; the text is not set from
						// it here.
						if (customFieldData.CustomFieldType == 0) {
							EditText editTextFreetext = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editTextFreetext.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 1) {
							EditText editNumber = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editNumber.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 2) {
							EditText editCurrency = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editCurrency.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 3) {

							// Type 3 keeps a date in its tag and shows it as a relative date.
							TextView dateTxt = (TextView) view.findViewById(customFieldData.CustomFieldId);
							String dateTemp = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
							dateTxt.setTag(dateTemp);

							String dateRel = "";
							DateTime dateDt = new DateTime();
							// An empty or unreadable tag leaves the text empty.
							if (dateTemp != null) {
								try {
									dateDt = new DateTime(dateTemp);
									dateRel = RelDate.DateViewer(activity, dateDt, false, true, false, true);
								} catch (Exception e) {

								}
							}

							dateTxt.setText(dateRel);

						} else if (customFieldData.CustomFieldType == 4) {
							// Type 4 keeps date and time in its tag in the form yyyy-MM-dd HH:mm.
							TextView dateTimeTxt = (TextView) view.findViewById(customFieldData.CustomFieldId);
							String dateTimeTemp = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
							dateTimeTxt.setTag(dateTimeTemp);

							// The restore relies on the helper writing type 4 tags in this exact
							// pattern.
							DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

							String dateTimeRel = "";
							DateTime dateDt = new DateTime();
							if (dateTimeTemp != null) {
								try {
									dateDt = format.parseDateTime(dateTimeTemp);
									dateTimeRel = RelDate.DateViewer(activity, dateDt, false, false, false, true);
								} catch (Exception e) {

								}
							}

							dateTimeTxt.setText(dateTimeRel);

						} else if (customFieldData.CustomFieldType == 5) {
							Spinner spinner = (Spinner) view.findViewById(customFieldData.CustomFieldId);
							spinner.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 6) {

							// Type 6 keeps a JSON list of attachments in its tag; the grid adapter
							// is rebuilt from it.
							ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
							gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

							Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
							Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());

							// A grid with no saved tag keeps the state the helper drew.
							if (gridViewAtt.getTag() != null) {

								ModelCustomFieldDataValueAttachment[] displayedFiles =
										gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

								// The adapter is built with the custom field data entry's id and
								// the parsed files.
								GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldData.Id, displayedFiles, gridViewAtt, 1);

								gridAdapter.setListItems(displayedFiles);
								gridViewAtt.setAdapter(gridAdapter);
							}

						} else if (customFieldData.CustomFieldType == 7) {
							ContactsCompletionView companyLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							companyLookupRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 8) {
							ContactsCompletionView contactLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							contactLookupRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 9) {
							TextView userLookupRef = (TextView) view.findViewById(customFieldData.CustomFieldId);
							userLookupRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 10) {
							ContactsCompletionView contactLookupMultipleRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							contactLookupMultipleRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						} else if (customFieldData.CustomFieldType == 11) {

							ContactsCompletionView opportunityLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 12) {

							ContactsCompletionView opportunityLookupMultipleRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupMultipleRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 13) {
							EditText editPercent = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editPercent.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 14) {
							EditText editTextMultiLineRef = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editTextMultiLineRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 15) {

							ContactsCompletionView opportunityLookupForOrderRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupForOrderRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						} else if (customFieldData.CustomFieldType == 16) {

							ContactsCompletionView orderLookupForOpportunityRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							orderLookupForOpportunityRef.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						}
					}
				}

			}

			// Reminders are shown only when the metadata lists time zones; otherwise reminders
			// stays null.
			if(scheduledRequestsMetadata != null && scheduledRequestsMetadata.TimeZones != null && scheduledRequestsMetadata.TimeZones.size() > 0 ) {

				TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);

				// The same list is sent by saveOrder, so any changes the reminders helper makes to
				// it are saved.
				reminders = salesDetail.Reminders;

				Date fulfillmentDate = null;
				try {
					// The fulfilment tag, when set, is passed to the reminders helper as a date.
					// An unreadable tag is logged and passed as null.
					if(tv_scheduled_fulfillmentValue.getTag() != null && !tv_scheduled_fulfillmentValue.getTag().toString().isEmpty()){
						DateTime dt = new DateTime(tv_scheduled_fulfillmentValue.getTag().toString());
						fulfillmentDate = dt.toDate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				// The reminders are shown for this record's id and name, and are not in read-only
				// mode.
				RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders, reminders, R.drawable.contactinfo_black_reminder, salesDetail.Name, fulfillmentDate, false, 0, null);

			}
		}

		return view;
	}

    /**
     * Builds a related entity from the arguments, using the same name as both name and display
     * name, because the customer field shows Displayname and the list shows Name.
     */
    private static ModelRelatedEntitiesCrmEntity relatedEntity(int id, String name, String className) {
        ModelRelatedEntitiesCrmEntity entity = new ModelRelatedEntitiesCrmEntity();
        entity.Id = id;
        entity.Name = name;
        // Displayname is what et_customer_auto shows when the record is bound.
        entity.Displayname = name;
        entity.ClassName = className;
        return entity;
    }

    /**
     * This screen hides search and shows Tags and Save. A missing item is skipped.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOrderEdit onPrepareOptionsMenu fired");

        // findItem returns null when the menu has no such item, hence the checks.
        MenuItem item = menu.findItem(R.id.search);
        if (item != null)
            item.setVisible(false);
        item = menu.findItem(R.id.itemTags);
        if (item != null)
            item.setVisible(true);
        item = menu.findItem(R.id.itemSave);
        if (item != null)
            item.setVisible(true);


    }
    /**
     * Save runs the checks and maybe the task. Tags opens the tag editor on the shared tag list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fOrderEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemSave:
                // saveOrder always returns true, so the menu event counts as handled even when
                // checks fail.
                return saveOrder();
            case R.id.itemTags:
                // The Tags menu can run before onCreateView has filled the list, so an empty list
                // is made first.
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                // TagManagement edits relationChipsTags in place, and saveOrder reads it later.
                TagManagement.showTags(activity, relationChipsTags);
                return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every field in one pass and marks each failure with setError. Only when nothing
     * failed does it start the one task chosen by salesType. It never waits for the task.
     */
    private boolean saveOrder(){


        // Collects failures without stopping, so one save attempt marks every invalid field.
        Boolean hasError = false;
        String customerid = "";
        // The customer id comes from the tag; a typed name without a pick leaves the tag empty or
        // null.
        if (et_customer_auto.getTag() != null)
            customerid = et_customer_auto.getTag().toString();

        // An empty id fails even when text is visible, since only a picked record sets the tag.
        if (!customerid.isEmpty()) {
            et_customer_auto.setError(null);
        } else {
            et_customer_auto.setError(getString(R.string.order_add_customerisrequired));
            hasError = true;
        }

        // The attn contact is optional; an empty tag sends an empty id.
        String attnContactId = "";
        if (et_attn_auto.getTag() != null)
            attnContactId = et_attn_auto.getTag().toString();
        double dDeposit = 0.0;

        // Product, quantity and deposit checks apply only to users who can see prices.
        if (hasSectionPriceRight) {
            // Title rows do not count; at least one line needs a product id.
            Boolean hasProducts = false;
            for (ModelOrderAddProduct item : salesAddProductList) {
                if (!TextUtils.isEmpty(item.getProductId())) {
                    hasProducts = true;
                    break;
                }
            }
            // The error on the add-item link is shown shortly after, together with focus, so that
            // it is visible.
            if (!hasProducts) {
                // Posting with a 100 ms delay lets the error and focus be applied outside the
                // current click handling.
                tv_sales_additem.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_sales_additem.setError(getString(R.string.order_add_productitemisrequired));
                        tv_sales_additem.setFocusable(true);
                        tv_sales_additem.setFocusableInTouchMode(true);
                        tv_sales_additem.requestFocus();
                    }
                }, 100);

                Log.d("TEAMGRAM", "fOrderEdit saveOrder salesAddProductList.size() == 0");
                hasError = true;
            } else {
                tv_sales_additem.setError(null);
            }
            // A product line with quantity 0 blocks saving. The item dialog itself lets 0 through.
            Boolean hasQuantityProblem = false;
            for (ModelOrderAddProduct item : salesAddProductList) {
                // Only the first line with quantity 0 is marked; the loop stops there.
                if (!TextUtils.isEmpty(item.getProductId()) && item.getdQuantity() == 0) {
                    tv_sales_additem.setFocusable(true);
                    tv_sales_additem.setFocusableInTouchMode(true);
                    tv_sales_additem.requestFocus();
                    tv_sales_additem.setError(getString(R.string.order_add_quantityisrequired));
                    hasQuantityProblem = true;
                    Log.d("TEAMGRAM", "fOrderEdit saveOrder hasQuantityProblem = true");
                    break;
                }
            }
            if (hasQuantityProblem) {

                hasError = true;
            } else {
                tv_sales_additem.setError(null);
            }
            // An empty deposit counts as 0.
            if (!et_deposit.getText().toString().isEmpty()) {
                dDeposit = Double.valueOf(et_deposit.getText().toString());
            }
            // A deposit above 0 is refused when lines mix currencies, because there is no single
            // currency to express it in.
            if (!isSingleCurrency() && dDeposit > 0) {
                hasError = true;
                et_deposit.setError(getString(R.string.order_cantusedeposit_formulticurrency));
            } else if (isSingleCurrency()) {
                et_deposit.setError(null);
            }
        }

        // The order date is required; the tag holds the value, not the shown text.
        String orderdateValue = "";
        if (tv_orderdateValue.getTag() != null  && !tv_orderdateValue.getTag().toString().isEmpty())
            orderdateValue = tv_orderdateValue.getTag().toString();
        Log.d("TEAMGRAM", "fOrderEdit saveOrder orderdateValue :" + orderdateValue + " tv_orderdateValue.getTag(): " + tv_orderdateValue.getTag());

        // This check runs for every kind, so proposals and purchases also need an order date.
        if (!orderdateValue.isEmpty()) {
            tv_orderdateValue.setError(null);
        } else {
            tv_orderdateValue.setError(getString(R.string.order_add_orderdateisrequired));
            hasError = true;
        }

        // The fulfilment date is optional and is sent empty when there is no tag.
        String scheduled_fulfillmentValue = "";
        if (tv_scheduled_fulfillmentValue.getTag() != null  && !tv_scheduled_fulfillmentValue.getTag().toString().isEmpty())
            scheduled_fulfillmentValue = tv_scheduled_fulfillmentValue.getTag().toString();
        Log.d("TEAMGRAM", "fOrderEdit saveOrder scheduled_fulfillmentValue :" + scheduled_fulfillmentValue + " tv_scheduled_fulfillmentValue.getTag(): " + tv_scheduled_fulfillmentValue.getTag());

        // Discount, discount type, discount currency and VAT type stay 0 or empty without the
        // price right.
        Double dDiscount = 0.0;
        int iDiscountType= 0;
        String discountCurrency = "";
        int vatType= 0;
        // Empty or unparsable discount text counts as 0.
        if(hasSectionPriceRight) {
            String sDiscount = et_discount.getText().toString();
            if (!sDiscount.isEmpty()) {
                try {
                    dDiscount = Double.parseDouble(sDiscount);
                } catch (Exception ex) {
                }
            }
            // Position 0 is "%"; any other position names a currency one index later in
            // CurrencyLookup.
            int currencySelection = (int) sp_discounttype.getSelectedItemId();
            // A fixed-amount discount sets type 1 and checks it against the lines in its currency.
            if (currencySelection != 0) { //0 = %
                currencySelection--;
                // currencySelection was reduced by one just above, so it is now a CurrencyLookup
                // index.
                discountCurrency = CurrencyLookup.getNameOfIndex(currencySelection);
                iDiscountType = 1;
                // Sums price times quantity of the lines in the discount currency. Example: two
                // lines at 100 EUR with quantity 1 give 200, so a discount of 250 EUR fails.
                Double singleCurrencyTotal = 0.0;
                for (ModelOrderAddProduct item : salesAddProductList) {
                    if (discountCurrency.equals(item.getCurrencyName())) {
                        singleCurrencyTotal += item.getdPrice() * item.getdQuantity();
                    }
                }
                // The discount may not exceed what the lines in its currency add up to.
                if (dDiscount > singleCurrencyTotal) {
                    et_discount.setError(getString(R.string.order_add_discountmaynotexceedtotal));
                    hasError = true;
                }
                // At least one line must use the discount currency, otherwise the discount has
                // nothing to apply to.
                Boolean hasSelectedCurrencyItem = false;
                for (ModelOrderAddProduct item : salesAddProductList) {
                    if (discountCurrency.equals(item.getCurrencyName())) {
                        hasSelectedCurrencyItem = true;
                        break;
                    }
                }
                Boolean sameVat = true;
                // Every product line's VAT is compared with the first product line's VAT (title
                // rows are skipped), and a missing VAT counts as 0. A fixed-amount discount is
                // accepted only when all lines share one VAT rate and at least one line uses the
                // discount currency.
                for (int i = 0; i < salesAddProductList.size(); i++) {
                    // The reference is the first product line, as in the totals; title rows are
                    // skipped in the comparison.
                    ModelOrderAddProduct temp = firstProductLine();
                    ModelOrderAddProduct currentItem = salesAddProductList.get(i);
                    if (TextUtils.isEmpty(currentItem.getProductId()))
                        continue;
                    Double vat1 = 0.0;
                    if (currentItem.getVat() != null)
                        vat1 = Double.parseDouble(currentItem.getVat());
                    Double vat2 = 0.0;
                    if (temp.getVat() != null)
                        vat2 = Double.parseDouble(temp.getVat());
                    if (!vat1.equals(vat2)) {
                        sameVat = false;
                        break;
                    }
                }
                // One shared error covers both cases: no line in that currency, or mixed VAT
                // rates.
                if (!hasSelectedCurrencyItem || !sameVat) {
                    et_discount.setError(getString(R.string.order_add_discountcurrencymustbeusedinoneoflineitems));
                    hasError = true;
                }

            } else {

                // A percent discount above 100 is refused; 100 itself is allowed.
                if (dDiscount > 100) {
                    et_discount.setError(getString(R.string.order_add_discountmaynotexceed100));
                    hasError = true;
                }
            }

            // The VAT type key is sent: 0, 1 or 2.
            ModelSpinnerKeyValue vatTypeSpin = (ModelSpinnerKeyValue) sp_vattype.getSelectedItem();
            vatType = vatTypeSpin.getKeyId();
        }
        // No templates sends 0.
        int template = 0;
        // A single template is sent without asking.
        if (salesTemplates!= null && salesTemplates.size() ==1){
            template = salesTemplates.get(0).Id;
        }
        else if (salesTemplates!= null && salesTemplates.size() > 1) {
            ModelSpinnerKeyValue templateSpin = (ModelSpinnerKeyValue) sp_template.getSelectedItem();
            template = templateSpin.getKeyId();

        }
        // For ArrayAdapter the item id is the position, which is the status value.
        int status = (int) sp_status.getSelectedItemId();

        // The picker holds either custom stages or the fixed stages, and the key goes into one of
        // two values.
        ModelSpinnerKeyValue stageSpin = (ModelSpinnerKeyValue) sp_stage.getSelectedItem();
        Integer customstage = null;
        int stage = 0;
        // With custom stages, stage stays 0 and customstage carries the key; otherwise customstage
        // stays null.
        if(hasCustomStage) {
            customstage = stageSpin.getKeyId();
        }
        else{
            stage = stageSpin.getKeyId();
        }
        // A required stage fails when neither value holds a key above 0; key 0 is the "choose"
        // entry.
        if(orderStageIsRequired && (customstage == null || customstage == 0) && stage == 0){
            tv_stage.setError(getString(R.string.order_stage_isrequired));
            hasError = true;
        }else{
            tv_stage.setError(null);
        }

        // Text fields are trimmed before sending, so text made only of spaces becomes empty.
        String orderSubject =  et_order_subject.getText().toString().trim();
        String notes =  et_description.getText().toString().trim();
        String deliveryAddress = et_deliveryAddress.getText().toString().trim();
        String billingAddress = et_billingAddress.getText().toString().trim();
        String customerPhone =  et_customerphone.getText().toString().trim();

        // Only orders with the domain setting require a delivery address.
        if(orderDeliveryAddressRequired && TextUtils.isEmpty(deliveryAddress)){
            et_deliveryAddress.setError(getString(R.string.customapp_requiredfield));
            hasError = true;
        }
        // The related opportunity's id comes from its tag; an empty tag sends an empty reference.
        String quoteReferenceId="";
        if(clearableAutoCompleteTextView_relatedopportunity.getTag() != null)
            quoteReferenceId = clearableAutoCompleteTextView_relatedopportunity.getTag().toString();

        // Tag names are joined with a comma after each one, and the last comma is removed: chips a
        // and b give "a,b".
        String tags = "";
        for (ModelRelationChips chip : relationChipsTags) {
            tags += chip.getName() + ",";
        }
        // removeLastChar drops the trailing comma; with no tags the string is empty.
        tags = CommonFunctions.removeLastChar(tags);
        //Save to server

        ArrayList<ModelCustomFieldDataEditVo> customFieldsToSaveModelVos = new ArrayList<>();
        // The helper reads the custom field views, fills customFieldsToSaveModelVos and reports
        // whether any field failed its own checks.
        Boolean customFieldHasErrors = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_customFields, salesCustomFieldDatas, customFieldsToSaveModelVos);

        // The approval picker is read only when approval is on for this kind; 0 means none chosen.
        int approvalFlowId = 0;
        if (config.GetHasApproval(salesType)) {

            // The picker's items are ModelOwnIndividual, starting with the "choose" entry whose id
            // is 0.
            ModelOwnIndividual approvalFlow = (ModelOwnIndividual) sp_sendapproval.getSelectedItem();
            if (approvalFlow != null) {
                approvalFlowId = approvalFlow.Id;
            }
        }
        // When approval is required and none is picked, the shown item is marked in red as the
        // error.
        if (config.GetApprovalRequired(salesType) && approvalFlowId == 0) {
            // The spinner's selected view is treated as a TextView so that its text can be
            // replaced with the required-field message.
            TextView errorText = (TextView) sp_sendapproval.getSelectedView();

            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.customapp_requiredfield);//changes the selected item text

            hasError = true;
        }

        // All checks run before this point, so a single save attempt marks every invalid field.
        // The task starts only when nothing failed. A proposal keeps the second date as its
        // valid-until date and the billing address as the customer's address.
        if (!hasError && !customFieldHasErrors && salesType.equals("Proposal")) {
            // The proposal task gets no order date, status, stage, deposit, notes or delivery
            // address. The fulfilment tag and the billing address fill its date and address
            // arguments.
            new TaskProposalEdit(new TaskProposalEdit.AsyncListenerProposalEdit() {
                @Override
                public void onComplete(ModelPostNoteResult result) {
                    // Forwards to the order listener, so a saved proposal opens its detail screen
                    // the same way.
                    asyncListenerOrderEdit.onComplete(result);
                }
            }, getActivity(), id, parentProposalId, template, customerid, attnContactId, orderSubject, customFieldsToSaveModelVos,
                    scheduled_fulfillmentValue, billingAddress, customerPhone, "", relationChipsOtherRelated, quoteReferenceId, tags,
                    salesAddProductList, dDiscount, iDiscountType, discountCurrency, vatType, false,
                    modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, approvalFlowId, reminders, 0).execute();
        } else if (!hasError && !customFieldHasErrors && salesType.equals("Purchase")) {
            // The purchase task gets the same header fields as an order except status, stage and
            // deposit, which are sent as fixed zeros or null.
            new TaskPurchaseEdit(new TaskPurchaseEdit.AsyncListenerPurchaseEdit() {
                @Override
                public void onComplete(ModelPostNoteResult result) {
                    asyncListenerOrderEdit.onComplete(result);
                }
            }, getActivity(), id, parentProposalId, template, customerid, attnContactId, orderSubject, orderdateValue, scheduled_fulfillmentValue,
                    dDiscount, iDiscountType, 0, 0, null, discountCurrency, notes, deliveryAddress, billingAddress, customerPhone, "",
                    relationChipsOtherRelated, quoteReferenceId, "", salesAddProductList, vatType, tags,
                    modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, customFieldsToSaveModelVos, approvalFlowId, reminders).execute();
        } else if (!hasError && !customFieldHasErrors) {
            // The order task gets every field, including status, stage or custom stage, and the
            // deposit.
            new TaskOrderEdit(
                    asyncListenerOrderEdit, getActivity(),
                    id,
                    parentProposalId,
                    template,
                    customerid,
                    attnContactId,
                    orderSubject, orderdateValue,
                    scheduled_fulfillmentValue,
                    dDiscount, iDiscountType,
                    status,
                    stage,
                    customstage,
                    discountCurrency,
                    notes,
                    deliveryAddress,
                    billingAddress,
                    customerPhone,
                    relationChipsOtherRelated,
                    quoteReferenceId,
                    salesAddProductList,
                    vatType,
                    dDeposit,
                    tags,
                    modelSecurityRightsEditors,
                    modelSecurityRightsReaders,
                    canEditSharingRights,
                    modelSecurityRightsOwner,
                    customFieldsToSaveModelVos,
                    approvalFlowId,
                    reminders
            ).execute();
        }
        // Returned even when checks failed, so the menu event counts as handled.
        return true;

    }

    /**
     * With a null item, the dialog appends a new title row. With an item, it renames every row
     * that carries the old title, and its Delete button removes the title.
     */
    private void addProductTitle(final  ModelOrderAddProduct item) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent because it becomes the dialog's content view.
        View promptsView = li.inflate(R.layout.order_addtitle, null);

        Button bOk = (Button) promptsView.findViewById(R.id.tv_button_ok);
        Button bCancel = (Button) promptsView.findViewById(R.id.tv_button_cancel);
        Button bDelete = (Button) promptsView.findViewById(R.id.tv_button_delete);
        // Delete appears only when an existing title is edited.
        bDelete.setVisibility(item == null ? View.GONE : View.VISIBLE);

        final EditText et_title = (EditText) promptsView.findViewById(R.id.et_title);
        if(item != null){
            et_title.setText(item.getTitle());
        }

        // Kept in the shared dialog field so the buttons can dismiss it.
        alertDialogRelations = new AlertDialog.Builder(activity)
                .setTitle(R.string.order_neworder_addnewtitle).setView(promptsView)
                .show();
        // ADJUST_RESIZE keeps the dialog's fields visible above the soft keyboard.
        alertDialogRelations.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean hasError = false;
                String title = et_title.getText().toString();
                Log.d("TEAMGRAM", "fOrderEdit onCreateView onItemClick - title:" + title + " - hasError:" + hasError);
                // An empty title is refused and the dialog stays open.
                if (!title.isEmpty()) {
                    et_title.setError(null);
                } else {

                    et_title.setError(getString(R.string.customapp_requiredfield));
                    hasError = true;
                }
                if (hasError)
                    return;
                // Renaming changes the title row and every product in the group, since they are
                // matched by the same old title.
                if(item != null){
                    String oldTitle = item.getTitle();
                    // Rows are matched by title text, so two groups with the same title are
                    // renamed together.
                    for(ModelOrderAddProduct prd : salesAddProductList){
                        if(prd.getTitle() != null && prd.getTitle().equals(oldTitle)){
                            prd.setTitle(title);
                        }
                    }
                }else{
                    // A title row has an empty product id, no amounts and the new title, and it
                    // goes to the end of the list.
                    salesAddProductList.add(new ModelOrderAddProduct("", "", null, null, null, null, null, null, null, 0, title, false, "","","",null,0,null));
                }
                // Redraws so the new or renamed header appears.
                populateOrderProductsTable();
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception e) {

                }


            }
        });
        // Cancel only closes the dialog; the list is not changed.
        bCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception e) {

                }


            }
        });
        // Removes every title row with this title and clears the title of the products under it,
        // so they become untitled lines.
        bDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Title rows are removed, products under the title lose it
                Iterator<ModelOrderAddProduct> iterator = salesAddProductList.iterator();
                while (iterator.hasNext()) {
                    ModelOrderAddProduct prd = iterator.next();
                    // Title rows are recognised by their empty product id.
                    if(TextUtils.isEmpty(prd.getProductId()) && prd.getTitle().equals(item.getTitle())) {
                        iterator.remove();
                    }else if(!TextUtils.isEmpty(prd.getTitle()) && !TextUtils.isEmpty(prd.getProductId())  && prd.getTitle().equals(item.getTitle())){
                        // The product stays in place and only loses its group.
                        prd.setTitle(null);
                    }

                }


                // Redraws so the removed header disappears.
                populateOrderProductsTable();
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception e) {

                }


            }
        });


    }

    /**
     * With a null item, the dialog adds a new product line; with an item, it edits that line in
     * place. It wires a live line total, a debounced product search, a list picker and a barcode
     * scan, and on OK rebuilds the list so that the line sits in its title group.
     */
    private void addProductItem(final ModelOrderAddProduct item, boolean isReturns) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view is local to the dialog and is not the fragment's root view.
        View view = inflater.inflate(R.layout.order_additem, null);

        Button ok = (Button) view.findViewById(R.id.tv_button_ok);
        Button cancel = (Button) view.findViewById(R.id.tv_button_cancel);
        Button delete = (Button) view.findViewById(R.id.tv_button_delete);

        // Delete appears only when an existing line is edited.
        delete.setVisibility((item!=null) ? View.VISIBLE : View.GONE);

        // The field is assigned to this dialog's view, so the list picker and barcode results land
        // here.
        et_product_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_product_auto);
        final EditText et_quantity = (EditText) view.findViewById(R.id.et_quantity);

        // The measurement helper draws its inputs into this layout and may disable quantity, price
        // or unit.
        ll_measurementfields = (LinearLayout) view.findViewById(R.id.ll_measurementfields);

        et_product_unit = (EditText) view.findViewById(R.id.et_unit_order);
        et_product_price = (EditText) view.findViewById(R.id.et_price);
        et_product_vat = (EditText) view.findViewById(R.id.et_vat);
        et_product_description = (EditText) view.findViewById(R.id.et_description);

        SwitchCompat sw_isoptional = (SwitchCompat) view.findViewById(R.id.sw_isoptional);

        // The optional switch is never shown on this screen.
        sw_isoptional.setVisibility(View.GONE);

        // Clearing the product empties every field that came from it and enables the inputs again,
        // in case the measurement helper had disabled them.
        et_product_auto.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                et_product_auto.setText("");
                et_product_auto.setTag("");

                et_product_unit.setText(null);
                et_product_price.setText(null);
                et_product_vat.setText(null);
                et_product_description.setText(null);

                // Measurement inputs drawn for the old product are removed.
                ll_measurementfields.removeAllViews();

                et_quantity.setText(null);

                // Enabled again because a measured product may have locked these inputs.
                et_quantity.setEnabled(true);
                et_product_price.setEnabled(true);
                et_product_unit.setEnabled(true);
            }
        });

        TextView tv_scancode = (TextView) view.findViewById(R.id.tv_scancode);
        // Starts barcode capture with autofocus and no flash. onActivityResult handles the result
        // under this request code and fills the dialog.
        tv_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);

                // startActivityForResult on the fragment routes the result back to this fragment's
                // onActivityResult.
                startActivityForResult(i, helpers.Constants.RC_BARCODE_CAPTURE_ORDERADDITEM);
            }
        });

        // The keyboard is opened for the product field shortly after the dialog appears.
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The 100 ms delay gives the dialog time to show before the field takes focus.
        et_product_auto.postDelayed(new Runnable() {
            @Override
            public void run() {

                et_product_auto.requestFocus();
                imm.showSoftInput(et_product_auto, 0);

            }
        }, 100);


        TextView tv_addproduct = (TextView) view.findViewById(R.id.tv_addproduct);
        // Opens the paged product list inside this dialog.
        tv_addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndAddProductList();
            }
        });

        TextView tv_total = (TextView) view.findViewById(R.id.tv_total);
        // Any VAT type other than 0 labels the total as excluding VAT, since the line total takes
        // VAT out of inclusive prices.
        int vatTypeId = ((ModelSpinnerKeyValue)sp_vattype.getSelectedItem()).getKeyId();

        // Keys 1 and 2 both count as with VAT here.
        if (vatTypeId > 0){
            tv_total.setText(R.string.order_additem_total_withoutvat);
        }else{
            tv_total.setText(R.string.order_additem_total);
        }

        TextView tv_titleselection = (TextView) view.findViewById(R.id.tv_titleselection);
        final Spinner sp_titles = (Spinner) view.findViewById(R.id.sp_titles);
        // The title picker starts with "untitled" (key 0) and adds each distinct title once. The
        // key is the index of the first row with that title plus 1, so it is never 0. Example:
        // rows T1-title, A in T1, B untitled give untitled (0) and T1 (1).
        List<ModelSpinnerKeyValue> spinnerList = new ArrayList<ModelSpinnerKeyValue>();
        spinnerList.add(new ModelSpinnerKeyValue(0, getString(R.string.order_additem_selecttitle_untitled)));
        // Both title rows and titled products count, so a title is offered even if only products
        // carry it.
        for (int i = 0; i < this.salesAddProductList.size(); i++) {
            ModelOrderAddProduct currItem = this.salesAddProductList.get(i);
            if(TextUtils.isEmpty(currItem.getTitle()))
                continue;

            // Titles are matched by text, so two groups with the same title appear once.
            boolean sTitlExists = false;
            for (int j = 0; j < spinnerList.size(); j++) {
                if(spinnerList.get(j).getValue().equals(currItem.getTitle()))
                    sTitlExists = true;
            }

            // Only the first row of a title decides its key.
            if(!sTitlExists)
                spinnerList.add(new ModelSpinnerKeyValue(i + 1, currItem.getTitle()));
        }
        // -1 means no match, and then the picker stays on "untitled".
        int selectedIndex=-1;
        // A null title cannot match any entry, so untitled lines keep the default.
        String selectedItemTitle = (item != null && !TextUtils.isEmpty(item.getTitle()))?item.getTitle():null;
        for(int i=0 ; i<spinnerList.size();i++){
            if(spinnerList.get(i).getValue().equals(selectedItemTitle)){
                selectedIndex = i;
                break;
            }
        }
        // Built from the list as it is when the dialog opens; a title added later is not offered
        // until the next time the dialog opens.
        sp_titles.setAdapter(new KeyValueSpinnerAdapter(this.activity, spinnerList));
        sp_titles.setPadding(2,1,0,1);
        if(selectedIndex >= 0 ){
            sp_titles.setSelection(selectedIndex);
        }

        // A separate picker from the order discount type, listing only currencies.
        sp_currency = (Spinner) view.findViewById(R.id.sp_currency);
        MyAdapterSpinnerPrice currencyAdapter = new MyAdapterSpinnerPrice(this.activity, CurrencyLookup.getList());
        sp_currency.setAdapter(currencyAdapter);
        sp_currency.setPadding(2,1,0,1);
        // Starts on the domain currency. When it is unknown, English picks position 0 and other
        // languages position 2.
        int currencyIndex = CurrencyLookup.getIndexOfName(domainCurrency);
        // getIndexOfName returns -1 for an unknown name.
        if (currencyIndex==-1){
            if (config.SelectedLanguage(true).equals("en")) {
                sp_currency.setSelection(0);
            } else {
                sp_currency.setSelection(2);
            }
        }else{
            sp_currency.setSelection(currencyIndex);
        }

        final TextView tv_totalItemValue = (TextView) view.findViewById(R.id.tv_totalValue);
        final TextView tv_vat = (TextView) view.findViewById(R.id.tv_vat);

        // The line VAT input is shown only when the domain uses VAT.
        if (usesVat){
            et_product_vat.setVisibility(View.VISIBLE);
            tv_vat.setVisibility(View.VISIBLE);
        }else{
            et_product_vat.setVisibility(View.GONE);
            tv_vat.setVisibility(View.GONE);
        }

        // The line discount is either a percent or an amount in the line's currency.
        final EditText et_product_discount = (EditText) view.findViewById(R.id.et_product_discount);
        final Spinner sp_product_discounttype = (Spinner) view.findViewById(R.id.sp_product_discounttype);


        // ID 0 means percent and ID 1 means amount; calculateProductLineTotal and the OK handler
        // read the ID.
        ArrayList<Currency> ccList = new ArrayList<>();
        ccList.add(new Currency(0,"%"));
        ccList.add(new Currency(1,((Currency) sp_currency.getSelectedItem()).getCurrencyName()));

        MyAdapterSpinnerPrice discounttypeAdapter = new MyAdapterSpinnerPrice(this.activity, ccList);
        sp_product_discounttype.setAdapter(discounttypeAdapter);
        sp_product_discounttype.setPadding(2,1,0,1);

        // For an existing line, the dialog is filled from it, and numbers are formatted then
        // parsed to drop trailing zeros.
        if (item != null){
            // The adapter is held aside while the name is set, so no search starts.
            ArrayAdapter adapterBackup = (ArrayAdapter) et_product_auto.getAdapter();
            et_product_auto.setAdapter(null);
            et_product_auto.setText(item.getProductName());
            et_product_auto.setTag(item.getProductId());
            et_product_auto.setAdapter(adapterBackup);

            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            if (item.getUnit() != null){
                et_product_unit.setText(item.getUnit());
            }

            // A quantity of 0 or below leaves the field empty.
            if (item.getdQuantity() > 0){
                try {
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(7);
                    // Format then parse drops trailing zeros: 2.5000000 shows as 2.5, and 3.0 as
                    // 3.
                    Object value_d = formatter.parse(formatter.format(item.getdQuantity()));
                    et_quantity.setText(value_d.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Up to 12 decimals are kept for the price so that measured unit prices are not cut.
            try {
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(12);
                Object price_d = formatter.parse(formatter.format(item.getdPrice()));
                et_product_price.setText(price_d.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An unknown currency falls back by language, as for a new line.
            int currencyPos = CurrencyLookup.getIndexOfName(item.getCurrencyName());
            if (currencyPos==-1){
                if (config.SelectedLanguage(true).equals("en")) {
                    sp_currency.setSelection(0);
                } else {
                    sp_currency.setSelection(2);
                }
            }else{
                sp_currency.setSelection(currencyPos);
            }

            try {
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(7);
                // A missing VAT leaves the field empty instead of showing 0.
                Object vat_d = (item.getVat() == null ? null : formatter.parse(formatter.format(Double.parseDouble(item.getVat()))));
                et_product_vat.setText(vat_d == null ? null : vat_d.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(7);
                et_product_discount.setText(formatter.parse(formatter.format(item.getDiscount())).toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The discount type index matches the ccList IDs: 0 percent, 1 amount.
            sp_product_discounttype.setSelection(item.getDiscountType());

            et_product_description.setText(item.getDescription());

            // Restores the measurement inputs for this line; the helper may also lock quantity,
            // price, unit or currency.
            CommonFunctionsSales.MeasurementPreInit(activity, item, ll_measurementfields,et_quantity,et_product_price, et_product_unit, sp_currency);
        }

        // A new currency recomputes the shown total and rebuilds the discount-type list so that
        // the amount entry shows the new currency; an amount choice is kept.
        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);

                // The choice is read before the adapter is replaced, because a new adapter resets
                // the selection.
                int posDiscountType = ((Currency)sp_product_discounttype.getSelectedItem()).getID();
                ArrayList<Currency> ccList = new ArrayList<>();
                ccList.add(new Currency(0,"%"));
                ccList.add(new Currency(1,((Currency) sp_currency.getSelectedItem()).getCurrencyName()));
                MyAdapterSpinnerPrice discounttypeAdapter = new MyAdapterSpinnerPrice(activity, ccList);
                sp_product_discounttype.setAdapter(discounttypeAdapter);
                sp_product_discounttype.setPadding(2,1,0,1);
                // Only the amount choice needs setting again; percent is the new adapter's
                // default.
                if (posDiscountType==1) sp_product_discounttype.setSelection(1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Each edit to quantity, price, VAT or discount recomputes the line total shown in the
        // dialog.
        TextWatcher quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);
            }
        };
        // afterTextChanged sees the whole new text, so the total always matches the fields.
        et_quantity.addTextChangedListener(quantityWatcher);

        TextWatcher priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);
            }
        };
        // The price watcher recomputes the same way as the quantity watcher.
        et_product_price.addTextChangedListener(priceWatcher);


        // VAT changes matter only for VAT-inclusive records, where VAT is taken out of the line
        // total.
        et_product_vat.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);
            }
        });


        // The discount amount or percent also changes the line total.
        TextWatcher discountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);
            }
        };
        et_product_discount.addTextChangedListener(discountWatcher);


        // Switching between percent and amount changes how the discount applies.
        AdapterView.OnItemSelectedListener discountTypeListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        };
        sp_product_discounttype.setOnItemSelectedListener(discountTypeListener);


        // The same one-second debounce as the form's filters, here for product names. Short text
        // does not clear the tag.
        filterProductName = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED = 102;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            //Filter delaying mechanism: the search only runs once typing pauses
            @SuppressLint("HandlerLeak")
            final
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d("SALESAPP", "fOrderEdit filterProductName addProductItem doing a search ..");
                    new AdapterUpdaterTaskProductName(activity, et_product_auto, adapterProductName, msg.obj.toString()).execute();
                }
            };

            @Override
            protected FilterResults performFiltering(CharSequence filterConstraint) {
                Log.d("SALESAPP", "fOrderEdit addProductItem Filter:" + filterConstraint + " thread: " + Thread.currentThread());

                // A null constraint schedules no search.
                if (filterConstraint != null) {
                    if (filterConstraint.length() > 2) {
                        Log.d("SALESAPP", "fOrderEdit filterProductName addProductItem Filter sendMesageDelayed search ..");
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterConstraint), mAutoCompleteDelay);
                    }
                }

                // Returns no results; the search task fills adapterProductName.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };

        // Draws each product with its name, its SKU when present, and its inventory.
        adapterProductName = new ArrayAdapter<ModelQuickSearchResultsResult>(this.activity, android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return filterProductName;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Get the data item for this position
                ModelQuickSearchResultsResult item = getItem(position);
                // Check if an existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
                }

                // Lookup view for data population
                TextView tv_line1 = (TextView) convertView.findViewById(R.id.firstline);
                tv_line1.setText(item.name);
                tv_line1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                tv_line1.setCompoundDrawablePadding(5);

                TextView tv_line2 = (TextView) convertView.findViewById(R.id.secondline);
                // An empty SKU leaves the second line blank.
                if (item.sku != null && !item.sku.isEmpty()) {
                    tv_line2.setText(item.sku);
                } else {
                    tv_line2.setText(null);
                }

                TextView tv_line3 = (TextView) convertView.findViewById(R.id.thirdline);

                // The inventory shows at most one decimal: 4.25 shows as 4.2 or 4.3 depending on
                // rounding, and 4.0 as 4.
                DecimalFormat formatter = new DecimalFormat("#.#");

                tv_line3.setText(String.format("%s: %s",getString(R.string.product_inventory),formatter.format(item.inventory)));
                // Zero or negative stock is shown in red.
                if (item.inventory<=0) tv_line3.setTextColor(Color.parseColor("#ff0000"));
                else tv_line3.setTextColor(Color.parseColor("#9c28af"));

                // Return the completed view to render on screen
                return convertView;
            }
        };
        // The adapter is replaced each time the dialog opens, together with its filter.
        et_product_auto.setAdapter(adapterProductName);
        // Whoever fills this adapter must notify it.
        adapterProductName.setNotifyOnChange(false);

        // Captured when the dialog opens, so a picked product's gross price uses the VAT type
        // shown at that moment.
        final int iVatType = vatTypeId;

        // Picking a result first clears the dialog, then fills it from the product, or opens the
        // create dialog for entries with an id of 0 or below.
        et_product_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                ModelQuickSearchResultsResult t = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(i);
                Log.d("SALESAPP", "fOrderEdit addProductItem - parent.getAdapter().getItem: " + t.name );

                // Old product values are cleared first, so nothing from the previous product is
                // left over.
                et_product_auto.setText("");
                et_product_auto.setTag("");
                et_product_unit.setText(null);
                et_product_price.setText(null);
                et_product_vat.setText(null);
                et_product_description.setText(null);

                // The measurement layout's tag and views are cleared before the helper draws them
                // for the new product.
                ll_measurementfields.setTag(null);
                ll_measurementfields.removeAllViews();

                et_quantity.setText(null);

                et_quantity.setEnabled(true);
                et_product_price.setEnabled(true);
                et_product_unit.setEnabled(true);

                ModelQuickSearchResultsResult res = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(i);

                // Only ids above 0 are real products; other entries open create-product.
                if (res.id > 0) {
                    et_product_auto.setAdapter(null);
                    et_product_auto.setText(res.name);
                    et_product_auto.setTag(res.id);
                    et_product_auto.setAdapter(adapterProductName);
                }else{
                    // The field is cleared before the create dialog opens.
                    et_product_auto.setText("");
                    et_product_auto.setTag("");

                    InplaceCreateEntity.showCreateProductDialog(activity, res, null, et_product_auto);
                }

                // Runs for every pick, including create entries, and may disable quantity, price,
                // unit or currency.
                CommonFunctionsSales.MeasurementFieldsInititalize(activity, res, ll_measurementfields,et_quantity, et_product_price, et_product_unit, sp_currency);

                // A product without a price starts at 0.
                Double price = (res.price != null) ? res.price : 0;
                // For VAT-inclusive records the product's net price is shown gross: 100 with VAT
                // 21 becomes 121.
                if (iVatType == 2 && res.Vat != null && res.Vat > 0){
                    price = (price * res.Vat/100) + price; // calculate total product price with VAT
                }
                et_product_price.setText(Double.toString(price));

                // The product's own VAT wins. Otherwise a domain using VAT fills its default rate
                // when above 0, and a domain without VAT clears the field.
                if (res.Vat != null) {
                    et_product_vat.setText(String.valueOf(res.Vat));
                } else {
                    // A domain with VAT but no default rate leaves the field as cleared above.
                    ModelScheduledRequestsMetadata.Domain domainInfo = config.DomainInfo();
                    boolean domainUsesVat = Boolean.valueOf(domainInfo.UsesVat);
                    if (domainUsesVat){
                        Double domainDefaultVat = domainInfo.DefaultVat;
                        if (domainDefaultVat != null && domainDefaultVat > 0){
                            et_product_vat.setText(String.valueOf(domainDefaultVat));
                        }
                    }else{
                        et_product_vat.setText(null);
                    }
                }
                et_product_description.setText(res.Description);

                // A currency the measurement helper has locked is not changed by the pick.
                if(sp_currency.isEnabled()){
                    int currencyPos = CurrencyLookup.getIndexOfName(res.currencyName);
                    if (currencyPos==-1){
                        if (config.SelectedLanguage(true).equals("en")) {
                            sp_currency.setSelection(0);
                        } else {
                            sp_currency.setSelection(2);
                        }
                    }else{
                        sp_currency.setSelection(currencyPos);
                    }
                }
            }
        });

        // Shown in the shared dialog field, so the OK, Cancel and Delete handlers can close it.
        alertDialogRelations = new AlertDialog.Builder(this.activity).setTitle(R.string.order_neworder_addnewitem).setView(view).show();
        alertDialogRelations.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Checks the fields, builds the line and places it in the list, then redraws. When a check
        // fails the dialog stays open and nothing changes.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean hasError = false;

                // The product id comes from the tag; typed text without a pick leaves it empty.
                String productId = "";

                if (et_product_auto.getTag() != null) {
                    productId = et_product_auto.getTag().toString();
                }

                // A line needs a picked product.
                if (!productId.isEmpty()) {
                    et_product_auto.setError(null);
                } else {
                    et_product_auto.setError(getString(R.string.order_add_productisrequired));
                    hasError = true;
                }

                // Null means untitled; key 0 is the "untitled" entry.
                String title = null;
                // Any other key carries a real title, which is read from the entry's text.
                if (((ModelSpinnerKeyValue) sp_titles.getSelectedItem()).getKeyId() != 0) {
                    title = ((ModelSpinnerKeyValue) sp_titles.getSelectedItem()).getValue();
                }

                String unit = et_product_unit.getText().toString();

                Double quantity = 0d;
                String strQuantity = et_quantity.getText().toString();

                Double price = 0d;
                String strPrice = et_product_price.getText().toString();

                String vat = et_product_vat.getText().toString();

                Double discount = 0d;
                String strDiscount = et_product_discount.getText().toString();

                // 0 is percent and 1 is amount, from ccList.
                int discountType = ((Currency)sp_product_discounttype.getSelectedItem()).getID();
                Currency currencyObj = ((Currency) sp_currency.getSelectedItem());
                String currencyName = currencyObj.getCurrencyName();

                // An empty quantity is refused here, but an unparsable one counts as 0 without an
                // error.
                if (strQuantity.isEmpty()) {
                    et_quantity.setError(getString(R.string.order_add_quantityisrequired));
                    hasError = true;
                } else {
                    // A parse failure keeps quantity at 0, which saveOrder later refuses for
                    // product lines.
                    try {
                        quantity = Double.parseDouble(strQuantity);
                    } catch (Exception ex) {
                    }

                    et_quantity.setError(null);
                }

                // Negative quantities are refused; 0 passes here.
                if (quantity < 0) {
                    et_quantity.setError(getString(R.string.order_add_quantityisrequired));
                    hasError = true;
                } else {
                    et_quantity.setError(null);
                }

                // An empty VAT is kept as null, which the totals read as 0.
                String vatValue = (vat.isEmpty()) ? null : vat;

                // Unparsable or empty discount and price count as 0.
                try {
                    discount = Double.parseDouble(strDiscount);
                } catch (Exception ex) {
                }

                // A price of 0 is accepted.
                try {
                    price = Double.parseDouble(strPrice);
                } catch (Exception ex) {
                }

                Log.d("SALESAPP", "fOrderEdit onCreateView onItemClick - price:" + strPrice + " - quantity:" + strQuantity + " - hasError:" + hasError);

                String description = et_product_description.getText().toString();
                // Reads the measurement unit, formulas, decimals and variables for the line.
                ModelMeasurementForSaveInit init = CommonFunctionsSales.MeasurementInitForSave(ll_measurementfields);

                // Checks come first, so a rejected line never touches the list.
                if (hasError)
                    return;

                // Editing: the line is updated, taken out and put back in front of the first row
                // of its title group, or at the front of the list when it is untitled. The table
                // draws a group's header once, at the group's first row. Example: rows T1-title
                // and A in T1 become A in T1 then T1-title, and the table still shows header T1
                // then A.
                if(item != null){

                    item.setProductId(productId);
                    item.setProductName(et_product_auto.getText().toString());
                    item.setdQuantity(quantity);
                    item.setUnit(unit);
                    item.setdPrice(price);
                    item.setCurrencyName(currencyName);
                    item.setDescription(description);
                    item.setVat(vatValue);
                    item.setDiscount(discount);
                    item.setDiscountType(discountType);
                    item.setTitle(title);
                    item.setMeasurementUnit(init.MeasurementUnit);
                    item.setQuantityFormula(init.QuantityFormula);
                    item.setUnitPriceFormula(init.UnitPriceFormula);
                    item.setUnitPriceCurrency(init.UnitPriceCurrency);
                    item.setUnitPriceDecimalPlaces(init.UnitPriceDecimalPlaces);
                    item.setVariables(init.Variables);
                    // The edited line is taken out so it can go back in the right place.
                    salesAddProductList.remove(item);

                    // A new list is built and then replaces the field.
                    List<ModelOrderAddProduct> listToAdd = new ArrayList<ModelOrderAddProduct>();

                    // When the edited line was the only row, it becomes the only row again.
                    if(salesAddProductList.size() == 0){
                        listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                    }else{
                        // re-insert the edited item before the first product of its title group
                        boolean added = false;
                        // Walks the remaining rows once, inserting the line before the first row
                        // of its title.
                        Iterator<ModelOrderAddProduct> productIterator = salesAddProductList.iterator();
                        while (productIterator.hasNext()) {
                            ModelOrderAddProduct soi = productIterator.next();
                            // An untitled line is inserted before the first row, so it moves to
                            // the top.
                            if(item.getTitle() == null){
                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }else {
                                // Rows from other groups and untitled rows are copied as they are.
                                if (TextUtils.isEmpty(soi.getTitle()) || !soi.getTitle().equals(item.getTitle())) {
                                    listToAdd.add(soi);
                                    continue;
                                }

                                // The line goes before the first row of its group, which is
                                // usually the title row.
                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }
                        }

                        // When no row carries its title any more, the line goes to the end.
                        if(!added){
                            listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                        }
                    }

                    // The old list is emptied before the field is replaced.
                    salesAddProductList.clear();
                    // The field now holds a new list object.
                    salesAddProductList = listToAdd;

                }else {
                    // A new line is placed the same way as an edited one.
                    List<ModelOrderAddProduct> listToAdd = new ArrayList<ModelOrderAddProduct>();
                    if(salesAddProductList.size() == 0){
                        listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                    }else{
                        // insert the new item before the first product of the selected title group
                        boolean added = false;
                        Iterator<ModelOrderAddProduct> productIterator = salesAddProductList.iterator();
                        while (productIterator.hasNext()) {
                            ModelOrderAddProduct soi = productIterator.next();
                            // A new untitled line goes to the top.
                            if(title == null){
                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }else{
                                // Rows that are not in the chosen group are copied as they are.
                                if(TextUtils.isEmpty(soi.getTitle()) || !soi.getTitle().equals(title)) {
                                    listToAdd.add(soi);
                                    continue;
                                }

                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }
                        }

                        // Reached only when no row carries the chosen title.
                        if(!added){
                            listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                        }
                    }

                    // As in the edit case, the field gets the new list.
                    salesAddProductList.clear();
                    salesAddProductList = listToAdd;
                }

                // Redraws the table and totals with the new list.
                populateOrderProductsTable();

                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception ex) {
                }
            }
        });

        // Cancel closes the dialog and leaves the list as it was.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception ex) {
                }
            }
        });

        // Removes the edited line and redraws.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is visible only with an item, so item is never null here.
                salesAddProductList.remove(item);
                populateOrderProductsTable();

                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception ex) {
                }
            }
        });

        // Price, discount, VAT and total inputs are hidden without the price right, so such users
        // can set product, quantity, unit and description only.
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        RelativeLayout rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
        EditText et_vat = (EditText) view.findViewById(R.id.et_vat);
        TextView tv_discount = (TextView) view.findViewById(R.id.tv_discount);
        RelativeLayout rl_discount = (RelativeLayout) view.findViewById(R.id.rl_discount_container);
        RelativeLayout rl_totalcontainer = (RelativeLayout) view.findViewById(R.id.rl_totalcontainer);

        // The same right that hides prices on the form.
        if (!hasSectionPriceRight) {
            et_product_price.setVisibility(View.GONE);
            sp_product_discounttype.setVisibility(View.GONE);
            sp_currency.setVisibility(View.GONE);
            tv_price.setVisibility(View.GONE);
            rl_price.setVisibility(View.GONE);
            tv_vat.setVisibility(View.GONE);
            et_vat.setVisibility(View.GONE);
            tv_discount.setVisibility(View.GONE);
            rl_discount.setVisibility(View.GONE);
            rl_totalcontainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the sales items table with each product's title, details, quantities, prices and
     * totals, then updates the summary totals.
     */
    private void populateOrderProductsTable() {
        // Rebuilds the table row by row: a title header wherever the title changes, then for each
        // product its name, measurement variables, description, headers and values for quantity,
        // unit and price, a second header and values row for discount, VAT and amount, and a
        // spacer with a divider. Each product row opens the item dialog for its line. It sums
        // totalLinePrice and then updates the summary totals.
        long startTime = System.currentTimeMillis();

        // Every call starts from an empty table; no row is updated in place.
        tl_salesitems.removeAllViews();

        // Reset so the sum below reflects only the current list.
        totalLinePrice = 0.0;

        double total;

        // With an empty list the table stays empty and totalLinePrice stays 0.
        if (salesAddProductList.size() > 0) {
            tv_sales_additem.setError(null);

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);

            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            TextView valueTV;
            TableRow row;
            TableRow.LayoutParams layoutParams;

            TableRow row1;
            TableRow.LayoutParams layoutParams01;

            String lastTitle = null;
            //if any item includes discount
            Boolean includesDiscount = false;

            // The discount column is shown for all lines when any line has a discount, which keeps
            // the columns aligned.
            for (ModelOrderAddProduct item : salesAddProductList) {
                if (item.getDiscount() != 0) {
                    includesDiscount = true;
                    break;
                }
            }

            // Title rows produce only a header; product rows produce the full block.
            for (ModelOrderAddProduct item : salesAddProductList) {
                // A header is drawn only when the title differs from the last one drawn, so one
                // title that comes back later after other rows is drawn again.
                if (!TextUtils.isEmpty(item.getTitle()))
                    if (!item.getTitle().equals(lastTitle)) {
                        lastTitle = item.getTitle();

                        // Tapping the header opens the title dialog for that row.
                        row = new TableRow(activity);
                        row.setPadding(10, 30, 20, 10);
                        row.setLayoutParams(tableRowParams);
                        // The row's tag holds its line, which the click listener reads.
                        row.setTag(item);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductTitle(selectedItem);
                            }
                        });

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                item.getTitle(), Gravity.START,
                                Color.parseColor("#0b578f"), true, false, 18);
                        layoutParams = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        // The title spans three columns, the width of the widest value row.
                        layoutParams.span = 3;
                        layoutParams.setMargins(10, 10, 20, 10);
                        valueTV.setLayoutParams(layoutParams);
                        row.addView(valueTV);

                        tl_salesitems.addView(row, tableLayoutParams);
                    }
                // Only product rows are drawn in full; title rows stop after their header.
                if (!TextUtils.isEmpty(item.getProductId())) {

                    //product name
                    row = new TableRow(activity);
                    row.setPadding(10, 0, 20, 0);
                    row.setLayoutParams(tableRowParams);


                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            item.getProductName(), Gravity.START,
                            Color.parseColor("#000000"), true, false, 15);
                    layoutParams = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams.span = 3;
                    layoutParams.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams);

                    // Tapping any part of a product's block opens the item dialog for that line.
                    row.setTag(item);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });

                    row.addView(valueTV);
                    tl_salesitems.addView(row, tableLayoutParams);

                    //variables
                    if (item.getVariables() != null) {
                        // Variables are shown in one line: "Width: 2 m, Height: 3 m".
                        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

                        for (MeasurementVariable variable : item.getVariables()) {
                            strBuilder.append(variable.Name).append(": ").append(String.valueOf(variable.Value)).append(" ").append(variable.Unit).append(", ");
                        }

                        // The trailing ", " is trimmed, and the last comma is then removed.
                        String variablesListInLine = strBuilder.toString().trim();

                        // removeLastChar drops the comma left after trimming.
                        variablesListInLine = CommonFunctions.removeLastChar(variablesListInLine);

                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setLayoutParams(tableRowParams);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                variablesListInLine, Gravity.START,
                                Color.parseColor("#000000"), false, false, 15);
                        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.span = 3;
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);

                        row1.addView(valueTV);
                        tl_salesitems.addView(row1, tableLayoutParams);
                    }

                    //description
                    if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                        // The description row is drawn only when there is a description.
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setLayoutParams(tableRowParams);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                item.getDescription(), Gravity.START,
                                Color.parseColor("#000000"), false, false, 15);
                        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.span = 3;
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);

                        // The description also opens the line's editor.
                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });

                        row1.addView(valueTV);
                        tl_salesitems.addView(row1, tableLayoutParams);
                    }

                    //first line header: quantity, unit and (if visible) unit price
                    row1 = new TableRow(activity);
                    // Header row for quantity, unit and, with the price right, unit price.
                    row1.setPadding(10, 0, 20, 0);
                    row1.setTag(item);
                    row1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });
                    row1.setLayoutParams(tableRowParams);

                    // The column count starts at 2 for quantity and unit; the price column makes
                    // it 3.
                    int columnCountFirstLine = 2;
                    //quantity
                    String quantityTitle = activity.getString(R.string.order_item_quantity);
                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            quantityTitle, Gravity.START,
                            Color.parseColor("#AAAAAA"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row1.addView(valueTV);

                    //unit
                    String valueTitle = activity.getString(R.string.order_item_unit);
                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            valueTitle, Gravity.START,
                            Color.parseColor("#AAAAAA"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row1.addView(valueTV);

                    //price
                    if (hasSectionPriceRight) {
                        // Unit price is right-aligned, as are the other amounts.
                        String unitpriceTitle = activity.getString(R.string.order_item_unitprice);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                unitpriceTitle, Gravity.END,
                                Color.parseColor("#AAAAAA"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row1.addView(valueTV);
                    }
                    // The header row is added before its values row.
                    tl_salesitems.addView(row1, tableLayoutParams);

                    //first line values
                    row = new TableRow(activity);
                    row.setPadding(10, 0, 20, 0);
                    row.setTag(item);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });
                    row.setLayoutParams(tableRowParams);

                    // Quantity and percentages are shown with up to 5 decimals and no trailing
                    // zeros: 2.5 shows as 2.5, 3.0 as 3.
                    NumberFormat nf1 = NumberFormat.getInstance(Locale.getDefault());
                    nf1.setMinimumFractionDigits(0);
                    nf1.setMaximumFractionDigits(5);

                    // The first values row matches the header: quantity, unit and maybe unit
                    // price.
                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            nf1.format(item.getdQuantity()), Gravity.START,
                            Color.parseColor("#555555"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row.addView(valueTV);

                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            item.getUnit() == null ? "" : item.getUnit(), Gravity.START,
                            Color.parseColor("#555555"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row.addView(valueTV);

                    // The unit price is shown as stored, which is gross for VAT-inclusive records.
                    if (hasSectionPriceRight) {
                        Double itemPrice = item.getdPrice();

                        // Formatted with 2 to 5 decimals and the line's currency.
                        String totalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter_max5digit, itemPrice, item.getCurrencyName(), false);

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                totalText, Gravity.END,
                                Color.parseColor("#555555"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row.addView(valueTV);
                        // Keeps the count in step with the columns drawn.
                        columnCountFirstLine++;
                    }
                    // The values row follows its header.
                    tl_salesitems.addView(row, tableLayoutParams);

                    // Counts the columns of the second line; it feeds the divider's span below.
                    int columnCountSecondLine = 0;
                    // columns the second line lacks; the amount column spans over them
                    int missingColumnCount = 0;
                    Log.d("TEAMGRAM", "before secondline header - columnCountFirstLine:" + columnCountFirstLine);
                    // The second header row exists only with the price right.
                    if (hasSectionPriceRight) {
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });
                        row1.setLayoutParams(tableRowParams);
                        //discount
                        if (includesDiscount) {
                            String discountText = activity.getString(R.string.order_item_discount);
                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    discountText, Gravity.START,
                                    Color.parseColor("#AAAAAA"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                            columnCountSecondLine++;
                        } else {
                            // A hidden column is counted so that the amount cell can span it.
                            missingColumnCount++;
                        }

                        //vat
                        if (usesVat) {
                            String vatTitle = activity.getString(R.string.order_item_vat);
                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    vatTitle, Gravity.START,
                                    Color.parseColor("#AAAAAA"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                            columnCountSecondLine++;
                        } else {
                            // Without domain VAT the VAT column is left out and spanned instead.
                            missingColumnCount++;
                        }
                        Log.d("TEAMGRAM", "before amount header - missingColumnCount:" + missingColumnCount);

                        String currencyPointText = activity.getString(R.string.order_item_amount);
                        tv_item_totalValueHeader = KeyValueDataDisplayHelper.getTextView(activity,
                                currencyPointText, Gravity.END,
                                Color.parseColor("#AAAAAA"), false, false, 14);

                        // The header says "without VAT" for VAT types 1 and 2 when the domain uses
                        // VAT.
                        if (((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId() > 0 && usesVat) {
                            tv_item_totalValueHeader.setText(R.string.order_item_amount_withoutvat);
                        } else {
                            tv_item_totalValueHeader.setText(R.string.order_item_amount);
                        }
                        layoutParams01 = (TableRow.LayoutParams) tv_item_totalValueHeader.getLayoutParams();
                        // The amount spans the missing columns plus its own: no discount and no
                        // VAT gives a span of 3.
                        if (missingColumnCount > 0) {
                            layoutParams01.span = missingColumnCount + 1;
                        }
                        layoutParams01.setMargins(10, 0, 20, 0);
                        tv_item_totalValueHeader.setLayoutParams(layoutParams01);
                        tv_item_totalValueHeader.setPadding(0, 0, 20, 0);
                        row1.addView(tv_item_totalValueHeader);

                        tl_salesitems.addView(row1, tableLayoutParams);
                    }
                    // add second line values
                    if (hasSectionPriceRight) {
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });
                        row1.setLayoutParams(tableRowParams);
                        //discount amount
                        if (includesDiscount) {
                            // An empty text is drawn for lines without a discount, so the columns
                            // stay aligned.
                            String discText = "";
                            //writer discount
                            if (item.getDiscountType() == 0) {
                                discText = String.format(activity.getString(R.string.order_discountValue), nf1.format(item.getDiscount()));
                            } else if (item.getDiscountType() == 1) {
                                discText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf1, item.getDiscount(), item.getCurrencyName(), false);
                            }

                            // A discount of 0 shows nothing, whatever the type.
                            if (item.getDiscount() == 0) {
                                discText = "";
                            }

                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    discText, Gravity.START,
                                    Color.parseColor("#555555"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                        }
                        //VAT amount
                        if (usesVat) {
                            // A missing VAT shows an empty cell; otherwise the rate is formatted
                            // as a percent.
                            if (TextUtils.isEmpty(item.getVat()))
                                valueTV = KeyValueDataDisplayHelper.getTextView(activity, "", Gravity.START,
                                        Color.parseColor("#555555"), false, true, 14);
                            else
                                valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                        String.format(activity.getString(R.string.order_percentwriter), (nf1.format(Double.parseDouble(item.getVat())))), Gravity.START,
                                        Color.parseColor("#555555"), false, true, 14);

                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                        }
                        //Amount
                        Double itemPrice = item.getdPrice();

                        // The line amount starts as unit price times quantity.
                        total = itemPrice * item.getdQuantity();

                        // For VAT-inclusive records, VAT is taken out first: 2 times 121 at 21
                        // percent gives 242 / 1.21 = 200.
                        if (((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId() == 2) {
                            Double vat = item.getVat() == null ? 0.0 : Double.parseDouble(item.getVat()) / 100;
                            total = total / (1 + vat);
                        }

                        // The line discount then applies to the net amount: 10 percent gives 180,
                        // and a fixed 15 gives 185.
                        if (item.getDiscount() != 0) {
                            if (item.getDiscountType() == 0) {
                                total = total * (((Double) 100.0 - item.getDiscount()) / 100);
                            } else if (item.getDiscountType() == 1) {
                                total = total - item.getDiscount();
                            }
                        }

                        // The amount is shown with two decimals in the line's currency, before any
                        // conversion.
                        String secondLineTotalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter_max2digit, total, item.getCurrencyName(), false);

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                secondLineTotalText, Gravity.END,
                                Color.parseColor("#555555"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        // The same span as the header, so the amount sits under its label.
                        if (missingColumnCount > 0) {
                            layoutParams01.span = missingColumnCount + 1;
                        }
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row1.addView(valueTV);

                        tl_salesitems.addView(row1, tableLayoutParams);


                    } else {
                        // Without the price right, lines add nothing to the total.
                        total = 0.0;
                    }

                    Log.d("TEAMGRAM", "after second line header - columnCountSecondLine:" + columnCountSecondLine);

                    // The divider spans the wider of the two lines.
                    if (columnCountSecondLine > columnCountFirstLine)
                        columnCountFirstLine = columnCountSecondLine;

                    Log.d("TEAMGRAM", "divider - columnCount:" + columnCountFirstLine);

                    // Don't allow columnCount less than 3
                    if (columnCountFirstLine <= 2)
                        columnCountFirstLine = 3;

                    // The divider is 1 dp high.
                    int lineWidth = 1;
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

                    // A 10 dp spacer goes before the divider.
                    int emptyViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
                    TableRow emptyTableRow = new TableRow(activity);
                    TableRow.LayoutParams params0 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    emptyTableRow.setLayoutParams(params0);

                    View emptyView = new View(activity);
                    TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, emptyViewHeight);
                    // With this code the count is at least 3 by now, so the span always takes the
                    // count.
                    if (columnCountFirstLine == 1) {
                        params1.span = 2;
                    } else {
                        params1.span = columnCountFirstLine;
                    }

                    emptyView.setLayoutParams(params1);
                    emptyTableRow.addView(emptyView);
                    tl_salesitems.addView(emptyTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // A light grey divider separates product blocks.
                    TableRow lineTableRow = new TableRow(activity);
                    TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    lineTableRow.setLayoutParams(params2);

                    // Despite its name, this view is a horizontal line spanning the row.
                    View verticalDivider = new View(activity);
                    int dividerHeightSIzePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, displayMetrics);
                    TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, dividerHeightSIzePx);
                    if (columnCountFirstLine == 1) {
                        params3.span = 2;
                    } else {
                        params3.span = columnCountFirstLine;
                    }
                    verticalDivider.setLayoutParams(params3);
                    verticalDivider.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    lineTableRow.addView(verticalDivider);
                    tl_salesitems.addView(lineTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // A zero-height spacer follows the divider.
                    TableRow emptyTableRow1 = new TableRow(activity);
                    TableRow.LayoutParams params4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    emptyTableRow1.setLayoutParams(params4);

                    View emptyView1 = new View(activity);
                    // 0 dp gives no height, so this row adds no space.
                    int emptyViewHeight1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
                    TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, emptyViewHeight1);
                    if (columnCountFirstLine == 1) {
                        params5.span = 2;
                    } else {
                        params5.span = columnCountFirstLine;
                    }
                    emptyView1.setLayoutParams(params5);
                    emptyTableRow1.addView(emptyView1);
                    tl_salesitems.addView(emptyTableRow1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // The line currency's rate, used when currencies are mixed.
                    Double fromRate = config.CurrencyRate(item.getCurrencyName());
                    Log.d("TEAMGRAM", "populateOrderProductsTable() called with: fromRate:" + fromRate + " - toRate:" + toRate + " - item.getCurrencyName():" + item.getCurrencyName() + " - total:" + total);

                    // A single-currency list adds amounts as they are, so the totals stay in that
                    // currency.
                    if (isSingleCurrency()) {
                        totalLinePrice += total;
                    } else {
                        // Mixed currencies are converted into the domain currency: 180 at a rate
                        // of 2 with a domain rate of 1 adds 90.
                        total = (total / fromRate) * toRate;

                        totalLinePrice += total;
                    }
                }
            }
        }

            // The summary is recomputed with the order discount currently in the field; without
            // the price right the summary is not touched.
            if (hasSectionPriceRight) {
                String discountText = et_discount.getText().toString();
                Double discountValue = 0.0;
                if (!discountText.isEmpty()) {
                    try {
                        discountValue = Double.parseDouble(discountText);
                    } catch (Exception ee) {

                    }
                }
                // Ends every redraw, so the totals always match the table.
                calculateSummaryTotals(discountValue);
            }
        // Logs how long the redraw took.
        Log.d("TEAMGRAM", "fOrderEdit - populateOrderProductsTable() - loadtime:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Builds the paged product picker on top of the item dialog. Rows come in through
     * RunTaskProducts, started by pull-down, load-more or a letter button; picking a row fills the
     * item dialog and closes only the picker.
     */
    private void showAndAddProductList() {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout becomes the dialog's content.
        View layout = inflater.inflate(R.layout.products,
                (ViewGroup) activity.findViewById(R.id.lstview));

        // init
        pageProducts = 1;
        // A new list and adapter for each opening, so no earlier filter or rows carry over.
        flistProducts = (PullToRefreshListView) layout
                .findViewById(R.id.lstview);

        // Used for endless scroooling
        mHaveMoreDataToLoadProducts = true;

        // filter reference
        selectedIndex = (TextView) layout
                .findViewById(R.id.selectedIndex);

        // layout reference contaiing the textview
        ll_selectedIndex = (LinearLayout) layout
                .findViewById(R.id.ll_selectedIndex);

        // Alpabetical Filter
        TextView ALL=(TextView) layout.findViewById(R.id.ALL);
        // Each letter view sends its click to onClick, which reads the letter from the view's tag;
        // the tags must be the letters or ALL.
        ALL.setOnClickListener(this);
        TextView A= (TextView) layout.findViewById(R.id.A);
        A.setOnClickListener(this);
        TextView B= (TextView) layout.findViewById(R.id.B);
        B.setOnClickListener(this);
        TextView C= (TextView) layout.findViewById(R.id.C);
        C.setOnClickListener(this);
        TextView D= (TextView) layout.findViewById(R.id.D);
        D.setOnClickListener(this);
        TextView E= (TextView) layout.findViewById(R.id.E);
        E.setOnClickListener(this);
        TextView F= (TextView) layout.findViewById(R.id.F);
        F.setOnClickListener(this);
        TextView G= (TextView) layout.findViewById(R.id.G);
        G.setOnClickListener(this);
        TextView H= (TextView) layout.findViewById(R.id.H);
        H.setOnClickListener(this);
        TextView I= (TextView) layout.findViewById(R.id.I);
        I.setOnClickListener(this);
        TextView J= (TextView) layout.findViewById(R.id.J);
        J.setOnClickListener(this);
        TextView K= (TextView) layout.findViewById(R.id.K);
        K.setOnClickListener(this);
        TextView L= (TextView) layout.findViewById(R.id.L);
        L.setOnClickListener(this);
        TextView M= (TextView) layout.findViewById(R.id.M);
        M.setOnClickListener(this);
        TextView N= (TextView) layout.findViewById(R.id.N);
        N.setOnClickListener(this);
        TextView O= (TextView) layout.findViewById(R.id.O);
        O.setOnClickListener(this);
        TextView P= (TextView) layout.findViewById(R.id.P);
        P.setOnClickListener(this);
        TextView Q= (TextView) layout.findViewById(R.id.Q);
        Q.setOnClickListener(this);
        TextView letterR= (TextView) layout.findViewById(R.id.R);
        letterR.setOnClickListener(this);
        TextView S= (TextView) layout.findViewById(R.id.S);
        S.setOnClickListener(this);
        TextView T= (TextView) layout.findViewById(R.id.T);
        T.setOnClickListener(this);
        TextView U= (TextView) layout.findViewById(R.id.U);
        U.setOnClickListener(this);
        TextView V= (TextView) layout.findViewById(R.id.V);
        V.setOnClickListener(this);
        TextView W= (TextView) layout.findViewById(R.id.W);
        W.setOnClickListener(this);
        TextView X= (TextView) layout.findViewById(R.id.X);
        X.setOnClickListener(this);
        TextView Y= (TextView) layout.findViewById(R.id.Y);
        Y.setOnClickListener(this);
        TextView Z= (TextView) layout.findViewById(R.id.Z);
        Z.setOnClickListener(this);

        // Create the array adapter
        adapterProducts = new ProductArrayAdapterExtension(
                activity, new ArrayList<>());

        // bind adapter to the pull to refresh listview
        flistProducts.setAdapter(adapterProducts);

        // pull to refresh listener for endless scrooling
        flistProducts.setOnLoadMoreListener(loadMoreListenerProducts);

        // This is the pull to refresh - pull down
        flistProducts
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // Pulling down reloads from page 1 with the current letter.
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.d("TEAMGRAM", "fOrderEdit onRefreshProducts fired");
                        // true resets pageProducts and clears the adapter.
                        RunTaskProducts(true, letter);
                    }
                });

        // onItemClickedFromList Listener for selecting a product
        flistProducts
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Write the internal name/value pair to logcat

                        Log.d("TEAMGRAM",
                                "fOrderEdit onCreateView onItemClick - position:"
                                        + position + " - id:" + id);

                        // This is the object that holds the selected product
                        ListView listView = (ListView) flistProducts
                                .getRefreshableView();
                        // Reads the picked product from the list's own view, since the
                        // pull-to-refresh wrapper may shift positions.
                        ModelProduct itemData = (ModelProduct) listView
                                .getItemAtPosition(position);

                        Log.d("TEAMGRAM",
                                "fOrderEdit onCreateView onItemClick - :"
                                        + itemData.DisplayName + " - itemData.Id:"
                                        + itemData.Id);

                        // Update product
                        ArrayAdapter adapter = (ArrayAdapter) et_product_auto
                                .getAdapter();
                        // Sets the product while the adapter is detached, so no search starts.
                        et_product_auto.setAdapter(null);
                        et_product_auto.setText(itemData.DisplayName);
                        et_product_auto.setTag(itemData.Id);
                        et_product_auto.setAdapter(adapter);
                        // Update the rest

                        et_product_unit.setText(itemData.Unit);

                        // A product without a price clears the price field.
                        if (itemData.Price == null) {
                            et_product_price.setText(null);
                        } else {

                            // The VAT type is read when the product is picked.
                            int selectedVatTypeID = (int) ((ModelSpinnerKeyValue) sp_vattype
                                    .getSelectedItem()).getKeyId();
                            Double price = itemData.Price;
                            // For VAT-inclusive records, the net price becomes gross: 100 at 21
                            // percent gives 121.
                            if (selectedVatTypeID == 2) { // Including vat
                                // Add the product's vat to the price
                                if (itemData.Vat != null && itemData.Vat > 0) {
                                    // Only a positive VAT changes the price.
                                    price = price + (price * (itemData.Vat) / 100);
                                }
                            }

                            // price is never null here, since the null case was handled above.
                            if (price != null)
                                et_product_price.setText(Double.toString(price));
                            else
                                et_product_price.setText(null);
                        }

                        // The currency is selected by name; an unknown name falls back by
                        // language.
                        int pos = CurrencyLookup.getIndexOfName(itemData.CurrencyName);
                        if (pos == -1) {
                            if (config.SelectedLanguage(true).equals("en"))
                                sp_currency.setSelection(0);
                            else
                                sp_currency.setSelection(2);
                        } else {
                            sp_currency.setSelection(pos);
                        }
                        // The product's VAT wins; otherwise the domain default, or an empty field
                        // for a domain without VAT.
                        if (itemData.Vat != null)
                            et_product_vat.setText(String
                                    .valueOf(itemData.Vat));
                        else {
                            // The same fallback as when a product is picked from the search
                            // dropdown.
                            ModelScheduledRequestsMetadata.Domain dom = config.DomainInfo();
                            Boolean usesVat = dom.UsesVat;
                            if (usesVat) {
                                // get default vat from domain
                                if (dom.DefaultVat != null && dom.DefaultVat > 0)
                                    et_product_vat.setText(String.valueOf(dom.DefaultVat));
                            } else {
                                et_product_vat.setText(null);
                            }
                        }

                        // The description comes from the product's Details.
                        if (itemData.Details == null)
                            et_product_description.setText(null);
                        else
                            et_product_description
                                    .setText(itemData.Details);

                        // Closes only the picker; the item dialog stays open for the user to
                        // confirm.
                        if (alertDialogRelationsProducts != null) {
                            try {
                                alertDialogRelationsProducts.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

        // Put layout to the dialog
        alertDialogRelationsProducts = new AlertDialog.Builder(activity)
                .setTitle(R.string.order_select_product_from_list_title)
                .setView(layout)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel closes the picker and leaves the item dialog as it was.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
                )
                .show();

    }

    /**
     * Builds the paged opportunity picker. Rows come through RunTask from pull-down and load-more,
     * and picking one fills the related-opportunity field and closes the picker.
     */
    private void showAndAddOppList() {
        // Create the dialog

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is the dialog's content.
        View layout = inflater.inflate(R.layout.opportunities,
                (ViewGroup) activity.findViewById(R.id.lstview));

        // init
        page = 1;
        // A new list and adapter for each opening; page starts at 1.
        fList = (PullToRefreshListView) layout
                .findViewById(R.id.lstview);

        // Used for endless scroooling
        mHaveMoreDataToLoad = true;

        // Create the array adapter
        adapterOpp = new OpportunityArrayAdapterExtension(
                activity.getApplicationContext(),
                new ArrayList<>());

        // bind adapter to the pull to refresh listview
        fList.setAdapter(adapterOpp);

        // pull to refresh listener for endless scrooling
        fList.setOnLoadMoreListener(loadMoreListener);

        // This is the pull to refresh - pull down
        fList.setOnRefreshListener(this);

        // onItemClickedFromList Listener for selecting an opportunity
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Write the internal name/value pair to logcat

                Log.d("TEAMGRAM",
                        "fOrderEdit onCreateView onItemClick - position:"
                                + position + " - id:" + id);

                // This is the object that holds the selected opportunity
                ListView listView = (ListView) fList
                        .getRefreshableView();
                // Read from the list's own view, as in the product picker.
                ModelOpportunityOfList itemData = (ModelOpportunityOfList) listView
                        .getItemAtPosition(position);

                Log.d("TEAMGRAM",
                        "fOrderEdit onCreateView onItemClick - :"
                                + itemData.Name + " - itemData.Id:"
                                + itemData.Id);

                // The selected opportunity
                ModelRelationChips relationChip = new ModelRelationChips(
                        false, "related", itemData.Id,
                        itemData.Name, "", "", "");


                // User has selected the relation chip,so set it to the filter object
                clearableAutoCompleteTextView_relatedopportunity
                        .setAdapter(null);
                // Set while the adapter is detached, so the pick does not start a search.
                clearableAutoCompleteTextView_relatedopportunity
                        .setText(relationChip.getName());
                clearableAutoCompleteTextView_relatedopportunity
                        .setTag(relationChip.getId());
                clearableAutoCompleteTextView_relatedopportunity
                        .setAdapter(adapterOpportunity);

                // alertDialogRelations holds this picker here, because it is assigned below when
                // the dialog is shown.
                if (alertDialogRelations != null) {
                    try {
                        alertDialogRelations.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Put layout to the dialog
        alertDialogRelations = new AlertDialog.Builder(activity)
                .setTitle(R.string.order_select_opportunity_from_list_title)
                .setView(layout)
                .setNegativeButton(R.string.opportunity_cancel,new DialogInterface.OnClickListener() {
                    // Cancel only closes the picker.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
                )
                .show();

    }

    /**
     * Calculate line total with or without discount
     */
    private Double calculateProductLineTotal(EditText et_quantity, EditText et_vat, EditText et_discount, Spinner sp_discount_choice) {

        // Reads quantity, price, VAT and discount from the dialog's fields; empty or unparsable
        // values count as 0. The discount is applied first, then VAT is taken out for
        // VAT-inclusive records. Example: 2 times 121 with 10 percent gives 217.8, and at 21
        // percent inclusive that becomes 180.
        Double productLineTotal = Double.valueOf("0");

        // Get values of the fields
        String quantityStr = et_quantity.getText().toString();
        // The price comes from the field and not from a parameter, so it is the dialog opened
        // last.
        String summaryStr = et_product_price.getText().toString();
        String vatStr = et_vat.getText().toString();
        String discountStr = et_discount.getText().toString();

        // discount choice can be percentange or real number 0 means %, otherwise an amount
        int discountChoiceId = (int) ((Currency) sp_discount_choice.getSelectedItem()).getID();

        // Detect currency
        int currencyid = (int) ((Currency) sp_currency.getSelectedItem()).getID();
        // Read here, but the returned total is not converted into another currency.
        String currencyname = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();

        // Parse all numerics ---------------

        Double quantity, summary, vat, discount;

        // An empty quantity gives 0.
        if (!quantityStr.isEmpty()) {
            try {
                quantity = Double.parseDouble(quantityStr);
            } catch (Exception ex) {
                quantity = Double.valueOf("0");
            }
        } else
            quantity = Double.valueOf("0");

        // An empty price gives 0.
        if (summaryStr != null && !summaryStr.isEmpty()) {
            try {
                summary = Double.parseDouble(summaryStr);
            } catch (Exception ex) {
                summary = Double.valueOf("0");
            }
        } else
            summary = Double.valueOf("0");

        // An empty VAT gives 0, so no VAT is taken out.
        if (!vatStr.isEmpty()) {
            try {
                vat = Double.parseDouble(vatStr);
            } catch (Exception ex) {
                vat = Double.valueOf("0");
            }
        } else
            vat = Double.valueOf("0");

        // An empty discount gives 0.
        if (!discountStr.isEmpty()) {
            try {
                discount = Double.parseDouble(discountStr);
            } catch (Exception ex) {
                discount = Double.valueOf("0");
            }
        } else
            discount = Double.valueOf("0");

        // calculate total

        if ((!quantityStr.isEmpty() && summaryStr != null && !summaryStr.isEmpty())) {
            // Without both a quantity and a price the total stays 0.
            productLineTotal = summary * quantity;

            // decrease by discount
            if (discount != 0) {
                // ID 0 is percent; any other ID is an amount in the line's currency.
                if (discountChoiceId == 0) {
                    // %
                    productLineTotal = productLineTotal * ((100 - discount) / 100);
                } else {
                    // Real number
                    productLineTotal = productLineTotal - discount;
                }
            }
            // if including vat (2) remove the vat
            if (((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId() == 2) {
                // VAT is taken out only for VAT type 2.
                productLineTotal = productLineTotal / (1 + (vat / 100));
            }
        }
        // The dialog's total label shows this value with two decimals and the currency.
        return productLineTotal;
    }

    /**
     * Handles the letter buttons of the product picker: the view's tag names the letter, and ALL
     * clears the filter.
     */
    @Override
    public void onClick(View v) {
        // Each letter view's tag must be a String.
        letter = (String) v.getTag();

        // show the textview that conatains the letter, displayed on top and center of text view
        ll_selectedIndex.setVisibility(View.VISIBLE);
        String buttonname = letter;
        // ALL shows the word for "all" in the banner and sends no letter.
        if (buttonname.equals("ALL")) {
            buttonname = getString(R.string.all);
            // A null letter asks for all products.
            letter = null;
        }

        selectedIndex.setText(buttonname);
        Log.d("TEAMGRAM",
                "fOrderEdit - onClick - Calling RunTask with letter:"
                        + letter);
        // Marks the list busy first, so load-more does not start a second task.
        flistProducts.setRefreshing(true);
        RunTaskProducts(true, letter);
    }

    private void RunTask(Boolean clearAdapterToCompleteRefresh) {

        Log.d("TEAMGRAM",
                "fOrderEdit - RunTask fired - clearAdapterToCompleteRefresh:"
                        + clearAdapterToCompleteRefresh + " - page:" + page);

        // Clear adapter,to start the count of paging.This is used when refresh is executes or
        // when filters are used,with the clearAdapterToCompleteRefresh set to true
        if (clearAdapterToCompleteRefresh)
            page = 1;

        // The chosen related opportunity, if any, is sent with the request as a relation.
        List<ModelRelationChips> chips_related = new ArrayList<>();

        // The opportunity
        if (clearableAutoCompleteTextView_relatedopportunity.getTag() != null
                && !clearableAutoCompleteTextView_relatedopportunity.getTag()
                .toString().isEmpty()) {
            // The tag holds an Integer, set when an opportunity was picked, and an empty tag is
            // skipped above.
            ModelRelationChips redlation = new ModelRelationChips(
                    true, "relation",
                    (int) clearableAutoCompleteTextView_relatedopportunity.getTag(),
                    clearableAutoCompleteTextView_relatedopportunity.getText()
                            .toString(), "", "Opportunity", "");
            chips_related.add(redlation);
        }

        // Create and run the task that loads the opportunities
        new TaskOpportunitiesDialogGet(asyncListenerOpportunities, activity, page,
                config.PageSize(), fList, adapterOpp,
                clearAdapterToCompleteRefresh, chips_related).execute();

        // Returns right away; the task runs on its own and reports back through
        // asyncListenerOpportunities.
        Log.d("TEAMGRAM", "fOrderEdit - RunTask - exiting");

    }

    /**
     * Loads one page of products. true resets to page 1 and clears the adapter; false appends the
     * next page with the same letter.
     */
    private void RunTaskProducts(Boolean clearAdapterToCompleteRefresh,
                                 String letter) {

        Log.d("TEAMGRAM",
                "fOrderEdit - RunTaskProducts fired - clearAdapterToCompleteRefresh:"
                        + clearAdapterToCompleteRefresh + " - pageProducts:"
                        + pageProducts);

        // Clear adapter,to start the count of paging.This is used when refresh is executes or
        // when filters are used,with the clearAdapterToCompleteRefresh set to true
        if (clearAdapterToCompleteRefresh)
            pageProducts = 1;

        // Create and run the task
        new TaskProductsGet(asyncListenerProducts,
                activity, pageProducts,
                config.PageSize(), flistProducts, adapterProducts, 0,
                letter, clearAdapterToCompleteRefresh).execute();

        // Returns right away; asyncListenerProducts stores the paging state when the page arrives.
        Log.d("TEAMGRAM", "fOrderEdit - RunTask - exiting");

    }

    /**
     * Pull to refresh of the opportunities list
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // Pulling down the opportunity list reloads from page 1.
        Log.d("TEAMGRAM", "fOrderEdit onRefresh fired");
        // This is the pull to refresh - pull down
        RunTask(true);
    }

    /**
     * Hands every result to the custom field helpers first, then handles the barcode scanned for
     * the item dialog under its own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Logs every request and result code for this screen.
        Log.d("TEAMGRAM",
                "fOrderEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Handle Custom fields tasks and Camera and Files
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data,
                activity, this, ll_customFields, modelCameraFile, null, salesCustomFieldDatas, false, 1);
        // The custom field barcode helper is also called for every result.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);

        // Barcode reader result
        if (requestCode == helpers.Constants.RC_BARCODE_CAPTURE_ORDERADDITEM) {
            // Anything other than success is only logged.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The captured barcode comes back under the Barcode extra.
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    // The SKU search fills the item dialog from its first result only when the
                    // search succeeds.
                    AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch asyncListener = new AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch() {
                        @Override
                        public void onComplete(Boolean success, List<ModelQuickSearchResultsResult> list) {
                            // A failed search leaves the dialog as it is.
                            if (success) {

                                ArrayAdapter adapter = (ArrayAdapter) et_product_auto.getAdapter();
                                et_product_auto.setAdapter(null);
                                // The first result is used, while the adapter is detached so no
                                // name search starts.
                                et_product_auto.setText(list.get(0).name);
                                et_product_auto.setTag(list.get(0).id);
                                et_product_auto.setAdapter(adapter);

                                et_product_unit.setText(list.get(0).Unit);

                                // A product without a price clears the price field.
                                if (list.get(0).price == null) {
                                    et_product_price.setText(null);
                                } else {
                                    et_product_price.setText(String.valueOf(list.get(0).price));
                                }

                                // An unknown currency falls back by language, as elsewhere.
                                int pos = CurrencyLookup.getIndexOfName(list.get(0).currencyName);
                                if (pos == -1) {
                                    if (config.SelectedLanguage(true).equals("en"))
                                        sp_currency.setSelection(0);
                                    else
                                        sp_currency.setSelection(2);
                                } else {
                                    sp_currency.setSelection(pos);
                                }
                                // The product's VAT wins, then the domain default, as in the other
                                // pickers.
                                if (list.get(0).Vat != null)
                                    et_product_vat.setText(String.valueOf(list.get(0).Vat));
                                else {
                                    ModelScheduledRequestsMetadata.Domain dom = config.DomainInfo();
                                    Boolean usesVat = dom.UsesVat;
                                    if (usesVat) {
                                        // get default vat from domain
                                        if (dom.DefaultVat != null && dom.DefaultVat > 0)
                                            et_product_vat.setText(String.valueOf(dom.DefaultVat));
                                    } else
                                        et_product_vat.setText(null);
                                }


                                if (list.get(0).Description == null)
                                    et_product_description.setText(null);
                                else
                                    et_product_description.setText(list.get(0).Description);

                            }
                        }
                    };
                    // The SKU is sent in double quotes. The context comes from AuthImageDownloader
                    // instead of the activity.
                    AdapterUpdaterTaskProductFromSKU adapterUpdaterTaskProductFromSKU = new AdapterUpdaterTaskProductFromSKU(asyncListener, AuthImageDownloader.context, "\"" + barcode.displayValue + "\"");
                    // Runs the SKU search; the listener above handles the result.
                    adapterUpdaterTaskProductFromSKU.execute();

                } else {
                    // A success code without data is logged as a failure.
                    Log.e("TEAMGRAM", "fOrderEdit onActivityResult requestCode:" +
                            requestCode + " - resultCode:" + resultCode + " - barcode failed.");
                }
            } else {
                // Logs the library's name for the failing status code.
                Log.e("TEAMGRAM", "fOrderEdit onActivityResult requestCode:" +
                        requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
            }
        }
    }

    /**
     * Forwards permission results to the custom field helper together with the camera holder, so a
     * photo that waited for permission can go on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TEAMGRAM", "fOrderEdit onRequestPermissionsResult requestCode:" + requestCode);

        // The same camera holder and custom field list that onActivityResult uses.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode, permissions, grantResults, activity, this,
                modelCameraFile, salesCustomFieldDatas);

    }

}
