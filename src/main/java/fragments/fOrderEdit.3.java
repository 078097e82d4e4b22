package fragments;

import ixvolix.AdapterUpdaterTaskContact;
import ixvolix.AdapterUpdaterTaskContactOrCompanyName;
import ixvolix.AdapterUpdaterTaskOtherRelated;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;
import adapters.OwnIndividualAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tokenautocomplete.TokenCompleteTextView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.DecimalDigitsInputFilter;
import helpers.InplaceCreateEntity;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import models.ModelCameraFile;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelOrderAddProduct;
import models.ModelOrderGet;
import models.ModelOwnIndividual;
import models.ModelProposalGet;
import models.ModelQuickSearchResultsResult;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelSalesItems;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelTemplate;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.ClearableAutoCompleteTextView;


public class fOrderEdit extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, OnClickListener {

	private Activity activity;

	private ArrayAdapter<ModelRelationChips> adapter_otherrelated;

	private Boolean proposalConvert;
	private int id;
	private String jsonSalesDetail;

	private EditText  et_order_subject, et_deliveryAddress, et_billingAddress, et_customerphone, et_description;
	private Spinner sp_status, sp_stage, sp_template, sp_vattype, sp_sendapproval, sp_discounttype;
	private TextView tv_DiscountedTotalValue, tv_GrandTotalValue, tv_VatTotalValue, tv_TotalValue, tv_orderdateValue, tv_scheduled_fulfillmentValue,
	tv_sales_additem, tv_order_addtitle, tv_selectcontacsofcompany, tv_stage, tv_template, tv_sendapproval, tv_deposit_currency;
	private TableLayout tl_salesitems;
	private ClearableAutoCompleteTextView et_customer_auto, et_attn_auto;
	private EditText et_discount, et_deposit;
	private LinearLayout ll_customFields;

	private ContactsCompletionView multiAutoCompleteTextView_otherrelated;

	private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;
	private Filter filterCustomerName;

	private ClearableAutoCompleteTextView clearableAutoCompleteTextView_relatedopportunity;
	private ArrayAdapter<ModelQuickSearchResultsResult> adapterOpportunity;

	private ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn;
	private Filter filterAttn;

	private RelativeLayout rl_totalvatcontainer, rl_discountedtotalcontainer, rl_grandtotalcontainer;


	private View view;

	private ArrayList<ModelRelationChips> relationChipsOtherRelated, relationChipsTags;
	private Filter filterOtherRelated;

	private int parentProposalId;

	private ModelOrderGet salesDetail;

	private Boolean hasSectionPriceRight, canEditSharingRights, hasCustomStage, usesVat;
	private boolean orderStageIsRequired, orderDeliveryAddressRequired;

	private List<ModelTemplate> salesTemplates;

	private List<ModelOrderAddProduct> salesAddProductList;

	private Double toRate;
    private String domainCurrency;

	private NumberFormat formatter_max2digit, formatter_max5digit;
	private List<ModelCustomFieldDatas> salesCustomFieldDatas;
	private ModelCameraFile modelCameraFile;
	
	private List<ModelReminder> reminders;

	private final ModelSecurityRights modelSecurityRightsEditors;
	private final ModelSecurityRights modelSecurityRightsReaders;
	private final ModelSecurityRightsOwner modelSecurityRightsOwner;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();

		Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + currentSelectedDomain);

		// The list is created only once, so chips gathered before the view is recreated are kept.
		if (relationChipsOtherRelated == null)
			relationChipsOtherRelated = new ArrayList<ModelRelationChips>();

		view = inflater.inflate(R.layout.orderedit, container, false);

		Bundle args = getArguments();
		proposalConvert = args.getBoolean("proposalConvert", false);
		id = args.getInt("id", 0);

		Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - id: " + id);

		usesVat = config.DomainInfo().UsesVat;
		domainCurrency = config.DomainCurrency();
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

		tv_selectcontacsofcompany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonFunctions.showAndUseCompanyContacts(activity, et_customer_auto, et_attn_auto);
			}
		});

		TextView tv_deliveryAddress = (TextView)view.findViewById(R.id.tv_deliveryAddress);

		orderDeliveryAddressRequired = config.GetOrderDeliveryAddressRequired();
		// A trailing asterisk marks the delivery address as required in this domain.
		if (orderDeliveryAddressRequired) {
			tv_deliveryAddress.setText(getString(R.string.order_neworder_deliveryaddress)+"*");
		}
		else {
			tv_deliveryAddress.setText(R.string.order_neworder_deliveryaddress);
		}

		// The price right controls the items table, totals, discount and VAT rows. For a proposal
		// conversion the items table and its add buttons keep their layout visibility.
		if (hasSectionPriceRight) {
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

		// A domain without VAT hides the VAT type controls even when the price right would show
		// them.
		if (!usesVat) {
			tv_header_order_vattype.setVisibility(View.GONE);
			sp_vattype.setVisibility(View.GONE);
		}

		// The send-for-approval picker appears only when approval is enabled for orders.
		if (!config.GetHasApproval("Order")) {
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

		et_deposit = (EditText) view.findViewById(R.id.et_deposit);
		tv_deposit_currency = (TextView) view.findViewById(R.id.tv_deposit_currency);

		tv_deposit_currency.setVisibility(hasSectionPriceRight ? View.VISIBLE : View.GONE);

		et_customer_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_customer_auto);
		et_attn_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_attn_auto);
		et_order_subject = (EditText) view.findViewById(R.id.et_order_subject);

		et_discount = (EditText) view.findViewById(R.id.et_discount);

		// Input is limited by DecimalDigitsInputFilter with 6 as its argument.
		et_discount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(6) });

		// Every edit recomputes the totals. Empty or unparsable input counts as a discount of 0.
		et_discount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The VAT type keys are 1 exclusive, 2 inclusive and 0 no VAT. The display order differs
		// from the key order, so selection goes by key and not by position.
		List<ModelSpinnerKeyValue> items = new ArrayList<>();
		items.add(new ModelSpinnerKeyValue(1, fOrderEdit.this.getString(R.string.order_vattype_exclusive)));
		items.add(new ModelSpinnerKeyValue(2, fOrderEdit.this.getString(R.string.order_vattype_inclusive)));
		items.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_vattype_novat)));

		KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, items);
		sp_vattype.setAdapter(adapter);
		sp_vattype.setPadding(2, 1, 0, 1);

		sp_discounttype = (Spinner) view.findViewById(R.id.sp_discounttype);
		// The shared currency list is cloned before "%" is inserted at index 0, so the lookup's
		// own list is left unchanged.
		ArrayList<Currency> currencies = (ArrayList<Currency>) CurrencyLookup.getList().clone();
		// Spinner position 0 is always "%", and currency positions are shifted by one relative to
		// CurrencyLookup indexes.
		currencies.add(0, new Currency(0, "%"));
		MyAdapterSpinnerPrice myAdapterSpinnerPrice = new MyAdapterSpinnerPrice(activity, (ArrayList<Currency>)currencies);
		sp_discounttype.setAdapter(myAdapterSpinnerPrice);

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

		sp_vattype.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
				populateOrderProductsTable();
				
				// Key 0 means no VAT, which hides the discounted total and VAT total rows below.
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

		orderStageIsRequired = config.GetOrderStageIsRequired();

		// A trailing asterisk marks the stage as required in this domain.
		if (orderStageIsRequired) {
			tv_stage.setText(getString(R.string.order_neworder_stage)+"*");
		}
		else {
			tv_stage.setText(R.string.order_neworder_stage);
		}

		multiAutoCompleteTextView_otherrelated = (ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView_otherrelated); 
		clearableAutoCompleteTextView_relatedopportunity = (ClearableAutoCompleteTextView) view.findViewById(R.id.clearableAutoCompleteTextView_relatedopportunity);
		tv_sales_additem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addProductItem(null, false);
			}
		});

		tv_order_addtitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addProductTitle(null);
			}
		});

		// [add existing button

		final TextView tv_addopp = (TextView) view.findViewById(R.id.tv_addopp);
		tv_addopp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				showAndAddOppList();
			}
		});

		Locale mylocale = Locale.getDefault();

		// Formatters use the device locale with at least two fraction digits. One allows up to
		// five digits, for example 1.23456; the other rounds to two.
		formatter_max5digit = NumberFormat.getInstance(mylocale);
		formatter_max5digit.setMinimumFractionDigits(2);
		formatter_max5digit.setMaximumFractionDigits(5);

		formatter_max2digit = NumberFormat.getInstance(mylocale);
		formatter_max2digit.setMinimumFractionDigits(2);
		formatter_max2digit.setMaximumFractionDigits(2);

		// get current selected domain
		String selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
		// When the order belongs to a domain other than the one currently selected, the login
		// screen is opened with CLEAR_TOP to switch domains.
		if (!selectedDomainOfId.equals(currentSelectedDomain)) {

			Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId
					+ " != currentDomain: " + currentSelectedDomain + " changing domain");
			
			Intent newActivity = new Intent(activity, LoginActivity.class);
			newActivity.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(newActivity);
		}

		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());

		List<String> SpinnerItems = new ArrayList<String>();
		SpinnerItems.add(0, getString(R.string.order_status_opennew));
		SpinnerItems.add(1, getString(R.string.order_status_closedfulfilled));
		SpinnerItems.add(2, getString(R.string.order_status_closedcancelled));
		// Create the adapter and set it to the dropdown list.
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, SpinnerItems);
		adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_status.setAdapter(adapterStatus);
		sp_status.setPadding(2, 1, 0, 1);

		// bind stage spinner
		List<ModelSpinnerKeyValue> items2 = new ArrayList<>();

		String jsonScheduledRequestsMetadata = config.ScheduledRequestsMetadata();
		final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		final ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(jsonScheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);

		// Custom stages replace the built-in Pending, Processing and Shipped list whenever
		// metadata defines at least one. Key 0 is always the "choose" entry.
		if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomStagesOrder != null && scheduledRequestsMetadata.CustomStagesOrder.size() > 0) {
			hasCustomStage = true;
			Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder!=null");
			items2.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_stage_choose)));
			for (ModelScheduledRequestsMetadata.CustomStageOrder customStage : scheduledRequestsMetadata.CustomStagesOrder) {
				Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder!=null - customStage.Id:" + customStage.Id + " - Name:" + customStage.Name);
				items2.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
			}

		} else {
			Log.d("TEAMGRAM", "fOrderEdit onCreateView - scheduledRequestsMetadata.CustomStagesOrder==null");
			hasCustomStage = false;

			items2.add(new ModelSpinnerKeyValue(0, fOrderEdit.this.getString(R.string.order_stage_choose)));
			items2.add(new ModelSpinnerKeyValue(1, fOrderEdit.this.getString(R.string.order_stage_pending)));
			items2.add(new ModelSpinnerKeyValue(2, fOrderEdit.this.getString(R.string.order_stage_processing)));
			items2.add(new ModelSpinnerKeyValue(3, fOrderEdit.this.getString(R.string.order_stage_shipped)));
		}

		final KeyValueSpinnerAdapter adapter2 = new KeyValueSpinnerAdapter(activity, items2);
		sp_stage.setAdapter(adapter2);
		sp_stage.setPadding(2, 1, 0, 1);

		// end of bind stage spinner

		// bind customer auto complete

		filterCustomerName = new Filter() {
			final private static int MESSAGE_TEXT_CHANGED = 100;
			final private static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

			private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter:"+constraint+" thread: "+Thread.currentThread());
				// A search is started only after more than two characters. Each new keystroke
				// cancels the pending message, so only the last text is searched, one second after
				// typing stops.
				if (constraint != null && constraint.length()>2) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter sendMesageDelayed search ..");
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
				}
				else {
					// Clearing the tag for short input keeps a stale customer id from staying
					// attached to text that no longer names it.
					et_customer_auto.setTag("");
				}

				// Results are never published here. The delayed task fills the adapter itself,
				// which is why the adapter has notify-on-change turned off.
				return null;
			}

			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter doing a search ..");
					// This runs on the handler's thread when the delay expires, not on the
					// filter's worker thread.
					new AdapterUpdaterTaskContactOrCompanyName(activity, et_customer_auto, adapterCustomerName, msg.obj.toString()).execute();
				}
			};
		};

		adapterCustomerName = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

			@Override
			public Filter getFilter() {
				return filterCustomerName;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
				}

				ModelQuickSearchResultsResult item = getItem(position);
				TextView firstLineTextView = ((TextView) convertView.findViewById(R.id.firstline));
				String name = item.name;
				if (TextUtils.isEmpty(item.tradingName) ) {

				}
				else {
					name += " (" + item.tradingName + " )";
				}
				firstLineTextView.setText(name);
				((TextView) convertView.findViewById(R.id.secondline)).setText(item.companyName);

				if (item.type.equals("Individual")) {
					firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
				} else if (item.type.equals("Party")) {
					firstLineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
				}
				firstLineTextView.setCompoundDrawablePadding(5);

				return convertView;
			}
		};
		et_customer_auto.setAdapter(adapterCustomerName);

		adapterCustomerName.setNotifyOnChange(false);

		et_customer_auto.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				// A positive id selects an existing customer, -1 opens the create-contact dialog,
				// and 0 opens the create-company dialog. The text and tag are cleared first so
				// nothing half-chosen remains.
				if (item.id>0) {
					// The adapter is detached while the text is set so that setText does not start
					// a new search and drop-down for the chosen name.
					et_customer_auto.setAdapter(null);
					et_customer_auto.setText(item.name);
					et_customer_auto.setTag(item.id);
					et_customer_auto.setAdapter(adapterCustomerName);

					if (item.type.equals("Party")) {
						// The button for choosing a company's contacts only makes sense when a
						// company ("Party") was picked.
						tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
					}
					else { 
						tv_selectcontacsofcompany.setVisibility(View.GONE);
					}
				}
				else if (item.id==-1) {
					et_customer_auto.setText("");
					et_customer_auto.setTag("");	
					InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_customer_auto);}
				else if (item.id==0) {					
					et_customer_auto.setText("");
					et_customer_auto.setTag("");
					InplaceCreateEntity.showCreateCompanyDialog(activity, item, null, et_customer_auto);}
			}
		});

		et_customer_auto.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence x, int start, int before, int count) {
				String m_selectedCompany = et_customer_auto.getText().toString();

				// Emptying the customer field hides the company-contacts button. Typing new text
				// does not show it again; only a "Party" selection does.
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
			final private static int MESSAGE_TEXT_CHANGED = 101;
			final private static int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

			private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

			@Override
			protected void publishResults(CharSequence arg0, FilterResults arg1) {
			}

			@Override
			protected FilterResults performFiltering(CharSequence chars) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView Filter:"+chars+" thread: "+Thread.currentThread());
				if (chars != null && chars.length()>2) {
					Log.d ("TEAMGRAM", "fOrderEdit onCreateView sendMesageDelayed search ..");
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, chars), mAutoCompleteDelay);
				}
				else {
					et_attn_auto.setTag("");
				}

				return null;
			}

			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView filterAttn doing a search");
					new AdapterUpdaterTaskContact(activity, et_attn_auto, adapterAttn, msg.obj.toString()).execute();
				}
			};
		};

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

		et_attn_auto.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Log.d ("TEAMGRAM", "fOrderEdit onCreateView - parent.getAdapter().getItem: "+((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				// Attn accepts only existing contacts (positive id) or the create-contact entry
				// (-1). Other ids are ignored.
				if (item.id>0) {
					et_attn_auto.setAdapter(null);
					et_attn_auto.setText(item.name);
					et_attn_auto.setTag(item.id);
					et_attn_auto.setAdapter(adapterAttn);
				}
				else if (item.id==-1) {
					et_attn_auto.setText("");
					et_attn_auto.setTag("");	
					InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_attn_auto);
				}
			}
		});

		// bind other related auto

		multiAutoCompleteTextView_otherrelated.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		multiAutoCompleteTextView_otherrelated.allowDuplicates(false);

		multiAutoCompleteTextView_otherrelated.allowCollapse(false);
		multiAutoCompleteTextView_otherrelated.performBestGuess(false);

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
		multiAutoCompleteTextView_otherrelated.setAdapter(adapter_otherrelated);
		multiAutoCompleteTextView_otherrelated.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
			@Override
			public void onTokenAdded(ModelRelationChips token) {

				Log.d("TEAMGRAM", "fOrderEdit onTokenAddedOtherRelated token():" + token);

				// The id picks the action: 0 opens the create-company dialog, -1 opens the
				// create-contact dialog, a positive id is a real entity, and anything else is
				// dropped. Placeholder chips are removed before their dialog opens.
				if (token.getId()==0) {
					multiAutoCompleteTextView_otherrelated.removeObjectAsync(token);
					InplaceCreateEntity.showCreateCompanyDialog(activity, token, multiAutoCompleteTextView_otherrelated, null);
				}
				else if (token.getId() == -1) {
					multiAutoCompleteTextView_otherrelated.removeObjectAsync(token);
					InplaceCreateEntity.showCreateContactDialog(activity, token, multiAutoCompleteTextView_otherrelated, null);
				}
				else if (token.getId() > 0) {

					//check for duplicates
					int duplicateCount = 0;
					ModelRelationChips filtered = null;
					for (ModelRelationChips relation : multiAutoCompleteTextView_otherrelated.getObjects()) {
						Log.d("TEAMGRAM", "fOrderEdit onTokenAdded chip.getName():" + relation.getName() + " - id:" + relation.getId());
						if (relation.getId() == token.getId()) {
							duplicateCount++;
							filtered = relation;
						}
					}

					// A count above one means the chip id is already present in the view, so one
					// copy is removed. Only a first occurrence is recorded in
					// relationChipsOtherRelated.
					if (duplicateCount > 1) {
						multiAutoCompleteTextView_otherrelated.removeObjectAsync(filtered);
						Log.d("TEAMGRAM", "fOrderEdit onTokenAdded deleting duplicate chip.getName():" + filtered.getName() + " - id:" + filtered.getId());
					} else {
						// Chips built from the stored order are marked as edit-mode adds and are
						// recorded when they are bound below, so they are skipped here to avoid
						// adding them twice.
						if (!token.getIsEditModeAdd()) {
							Log.d("TEAMGRAM", "fOrderEdit onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
							ModelRelationChips relation = new ModelRelationChips(false, "related", token.getId(), token.getName(), token.getCompanyName(), token.getType(), token.getTitle());
							relationChipsOtherRelated.add(relation);
						}
					}
				}
				else {
					multiAutoCompleteTextView_otherrelated.removeObjectAsync(token);
				}
			}

			@Override
			public void onTokenIgnored(ModelRelationChips arg0) {
			}

			@Override
			public void onTokenRemoved(ModelRelationChips token) {

				Log.d("TEAMGRAM", "fOrderEdit onTokenRemovedOtherRelated token():" + token);

				relationChipsOtherRelated.remove(token);
				// The list is rebuilt from the chips still in the view, so it always mirrors the
				// view's current tokens whatever the removed token was.
				relationChipsOtherRelated.clear();
				for (ModelRelationChips chip : multiAutoCompleteTextView_otherrelated.getObjects()) {
					relationChipsOtherRelated.add(chip);
				}
			}
		});

		// The literal 11 is passed through to the helper's adapter unchanged.
		adapterOpportunity = new CustomFieldDataCreateHelper.CustomAdapterWithFilter_single(activity, clearableAutoCompleteTextView_relatedopportunity, 11) {

		};

		clearableAutoCompleteTextView_relatedopportunity.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
				// For opportunities, -2 is the create entry, not 0 or -1 as used for contacts and
				// companies.
				if (item.id>0) {
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(null);
					clearableAutoCompleteTextView_relatedopportunity.setText(item.name);
					clearableAutoCompleteTextView_relatedopportunity.setTag(item.id);
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);
				}
				else if (item.id==-2) {
					clearableAutoCompleteTextView_relatedopportunity.setText("");
					clearableAutoCompleteTextView_relatedopportunity.setTag("");
					InplaceCreateEntity.showCreateOpportunityDialog(activity, item, null, clearableAutoCompleteTextView_relatedopportunity);
				}
			}
		});

		clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);
		adapterOpportunity.setNotifyOnChange(false);

		// bind sales obj from calling activity

		jsonSalesDetail = args.getString("jsonSalesDetail", "");

		salesDetail = null;

		// In normal edit the JSON is an order. In proposal conversion it is a proposal mapped into
		// a new order with Id 0, status and stage 0, empty addresses and today's order date.
		if (!proposalConvert) {
			salesDetail = gson.fromJson(jsonSalesDetail, ModelOrderGet.class);
		} else {
			salesDetail = new ModelOrderGet();

			ModelProposalGet proposalDetail = gson.fromJson(jsonSalesDetail, ModelProposalGet.class);

			salesDetail.Name = proposalDetail.Name;

			salesDetail.Description = "";
			salesDetail.BillingAddress = "";
			salesDetail.CanEdit = true;
			salesDetail.CanEditSharingRights = true;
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

			salesDetail.Id = 0;
			salesDetail.Items = proposalDetail.Items;
			salesDetail.ModifiedBy = null;
			salesDetail.ModifiedDate = null;
			salesDetail.NoTotal = proposalDetail.NoTotal;
			salesDetail.OrderDate = new Date();
			salesDetail.Owner = proposalDetail.Owner;

			// The source proposal's id is kept so the saved order can refer back to it.
			parentProposalId = proposalDetail.Id;

			salesDetail.ReadersIdToString = proposalDetail.ReadersIdToString;
			salesDetail.RelatedEntities = proposalDetail.RelatedEntities;
			salesDetail.RelatedEntity = proposalDetail.RelatedEntity;

			salesDetail.ScheduledFulfilment = null;

			salesDetail.Stage = 0;
			salesDetail.Status = 0;
			salesDetail.Tags = proposalDetail.Tags;
			salesDetail.VatType = proposalDetail.VatType;
			salesDetail.WritersIdToString = proposalDetail.WritersIdToString;

			List<ModelCustomFieldDatas> customFieldDataConvertedToOrder = new ArrayList<ModelCustomFieldDatas>();

			// Without order custom field metadata, a converted order gets an empty custom field
			// list.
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

					for (ModelCustomFieldDatas customFieldDataConvertedToOrderresult : proposalDetail.CustomFieldDatas) {

						String CustomFieldNameResult = customFieldDataConvertedToOrderresult.CustomFieldName;
						int TypeResult = customFieldDataConvertedToOrderresult.CustomFieldType;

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

						// A proposal value is copied over only when both the field type and the
						// field name match the order's field. Otherwise the item keeps the order
						// field's definition with empty values.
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
							break;
						}

					}

					// Exactly one entry is added per order custom field from the metadata, so the
					// converted list always follows the order's field set, not the proposal's.
					customFieldDataConvertedToOrder.add(customFieldDataConvertedToOrderItem);

				}
			}
			salesDetail.CustomFieldDatas = customFieldDataConvertedToOrder;
		}

		// salesDetail is null only when the JSON for a normal edit is empty or "null". In that
		// case the form stays unfilled.
		if (salesDetail != null) {
			// gather and set fields

			canEditSharingRights = salesDetail.CanEditSharingRights;
			// A missing flag is treated as no right to edit sharing.
			if (canEditSharingRights == null) {
				canEditSharingRights = false;
			}

			ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
			modelCameraFile = new ModelCameraFile();
			if (salesDetail.CustomFieldDatas != null) {
				salesCustomFieldDatas = salesDetail.CustomFieldDatas;
				CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this,
						ll_customFields, modelCameraFile, null, salesDetail.CustomFieldDatas, false, null);

			}

			// bind own individuals
			List<ModelOwnIndividual> ownIndividuals = config.GetOwnIndividualList();
			List<ModelOwnIndividual> spinnerValues = ownIndividuals == null ? new ArrayList<ModelOwnIndividual>() : ownIndividuals;

			List<ModelOwnIndividual> spinnerValuesModded = new ArrayList<>();

			for (ModelOwnIndividual own : spinnerValues) {
				// The order's owner is left out of the approval list, so approval cannot be sent
				// to the owner. Position 0 is a "choose" entry with Id 0.
				if (own.Id != salesDetail.Owner.Id) {
					spinnerValuesModded.add(own);
				}
			}

			ModelOwnIndividual own = new ModelOwnIndividual();
			own.Id = 0;
			own.Name = fOrderEdit.this.getString(R.string.choose);
			own.Own = false;
			spinnerValuesModded.add(0, own);

			OwnIndividualAdapter adapter3 = new OwnIndividualAdapter(activity, spinnerValuesModded);
			sp_sendapproval.setAdapter(adapter3);
			sp_sendapproval.setPadding(2, 1, 0, 1);

			// bind own templates
			if (salesDetail != null && salesDetail.Templates != null) {

				salesTemplates = salesDetail.Templates;				
				// The template spinner is shown only when there are at least two templates, with a
				// "choose" entry (key 0) first.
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
					sp_template.setVisibility(View.GONE);
					tv_template.setVisibility(View.GONE);						
				}
				// Selecting by TemplateId can fail when the spinner got no adapter (one or no
				// templates). The failure is only logged.
				try {
					KeyValueSpinnerAdapter ownerAdapter = (KeyValueSpinnerAdapter) sp_template.getAdapter();
					sp_template.setSelection(ownerAdapter.getIndexByKeyId(salesDetail.TemplateId), true);
				} catch (Exception e) {
					Log.e("TEAMGRAM", e.toString());
				}
			}

			// [ animate customer auto
			if (salesDetail.RelatedEntity != null) {
				// The adapter is removed and then restored around setText so that prefilling the
				// stored customer does not trigger the auto-complete search.
				ArrayAdapter<ModelQuickSearchResultsResult> customerAutoAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto
						.getAdapter();
				et_customer_auto.setAdapter(null);
				et_customer_auto.setText(salesDetail.RelatedEntity.Displayname);
				// The tag holds the selected entity id. On restore the tag comes back as a String,
				// so code reading it must accept both types.
				et_customer_auto.setTag(salesDetail.RelatedEntity.Id);
				et_customer_auto.setAdapter(customerAutoAdapter);				
			}

			// [ animate attn auto
			if (salesDetail.Attn != null) {
				ArrayAdapter<ModelQuickSearchResultsResult> attnAutoAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter();
				et_attn_auto.setAdapter(null);
				et_attn_auto.setText(salesDetail.Attn.Name);
				et_attn_auto.setTag(salesDetail.Attn.Id);
				et_attn_auto.setAdapter(attnAutoAdapter);				
			}

			et_order_subject.setText(salesDetail.Name);

			sp_status.setSelection(salesDetail.Status, true);

			if (hasSectionPriceRight) {
				try {
					NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
					formatter.setMinimumFractionDigits(0);
					formatter.setMaximumFractionDigits(6);

					// The discount is formatted with up to six fraction digits and parsed back.
					// This drops trailing zeros, so 5.0 is shown as 5 and 5.125 stays 5.125.
					et_discount.setText((formatter.parse(formatter.format(salesDetail.Discount))).toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// DiscountType 0 means a percentage discount and selects the "%" entry.
				if (salesDetail.DiscountType==0)
				{
					sp_discounttype.setSelection(0);

				}
				else
				{
					int index = CurrencyLookup.getIndexOfName(salesDetail.DiscountCurrencyName);
					// The +1 skips the "%" entry inserted at position 0 of the discount type
					// spinner.
					sp_discounttype.setSelection(index+1);
				}

				int selectedVatType = 0;
				try {
					// The spinner position is found by matching the key to VatType. If no key
					// matches, position 0 (exclusive) is used.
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
				for (ModelSalesItems si : salesDetail.Items) {
					price = si.Price;
					if (salesDetail.VatType == 2) {

						if (si.Price != null && si.Vat != null) {
							// Inclusive VAT (key 2) shows each item price with its VAT added, for
							// example a price of 100 with a Vat of 20 becomes 100 * (20 / 100.0 +
							// 1.0) = 120. Items missing a price or a Vat keep their stored price.
							price = price * ((si.Vat / 100.0) + 1.0);
						}
					}

					ModelOrderAddProduct addProduct = new ModelOrderAddProduct(String.valueOf(si.Product.Id), si.Product.Displayname, si.Quantity, si.Unit, price,
							si.CurrencyName, si.Description, si.Vat == null ? null : String.valueOf(si.Vat), si.Discount, si.DiscountType, si.Title, false, si.MeasurementUnit, si.QuantityFormula, si.UnitPriceFormula, CurrencyLookup.getIDOfCurrencyName(si.CurrencyName), si.UnitPriceDecimalPlaces, si.Variables);
					salesAddProductList.add(addProduct);
				}

				populateOrderProductsTable();

				// The deposit is shown only when positive. It is labelled with the first item's
				// currency, so the order is expected to have at least one item at that point.
				if (salesDetail.Deposit > 0 && hasSectionPriceRight) {

					// deposit for whole order
					et_deposit.setText(Double.toString(salesDetail.Deposit));
					tv_deposit_currency.setText(salesDetail.Items.get(0).CurrencyName);
				}

			}

			KeyValueSpinnerAdapter ownerAdapter = (KeyValueSpinnerAdapter) sp_stage.getAdapter();
			// Custom stages are matched by stage name. Built-in stages are matched by the numeric
			// Stage key.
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

			String xdueDateRel = "";


			final DateTime todaysDate = new DateTime();
			DateTime orderDate = new DateTime();

			if (salesDetail.OrderDate != null) {
				try {
					orderDate = new DateTime((salesDetail.OrderDate));
					xdueDateRel = RelDate.DateViewer(activity, orderDate, false, true, false, true);
				} catch (Exception e) {
				}
			}

			tv_orderdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
			tv_orderdateValue.setCompoundDrawablePadding(5);
			tv_orderdateValue.setText(xdueDateRel);

			if (salesDetail.OrderDate != null) {
				String xdueDateField = null;
				Date xdueDate = salesDetail.OrderDate;

				Calendar cal = Calendar.getInstance();
				cal.setTime(xdueDate);
				int xyear = cal.get(Calendar.YEAR);
				int xmonth = cal.get(Calendar.MONTH);
				int xday = cal.get(Calendar.DAY_OF_MONTH);

				// The tag holds the date as year-month-day without zero padding, with a 1-based
				// month. For example, 5 March 2024 gives "2024-3-5".
				xdueDateField = xyear + "-" + (xmonth + 1) + "-" + xday;
				tv_orderdateValue.setTag(xdueDateField);
			}

			tv_orderdateValue.setTextSize(16);
			tv_orderdateValue.setPadding(2, 1, 0, 1);
			tv_orderdateValue.setTextColor(Color.parseColor("#000000"));

			// The dialog calendar starts at the order date, or at today when no order date exists.
			final Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, orderDate.getYear());
			cal.set(Calendar.MONTH, (orderDate.getMonthOfYear() - 1));
			cal.set(Calendar.DAY_OF_MONTH, orderDate.getDayOfMonth());

			final OnDateSetListener datePickerDialogListenerStartdate = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int syear, int smonth, int sday) {
					// DatePicker months are 0-based like Calendar, so they go in unchanged and
					// only the tag string adds 1.
					cal.set(Calendar.YEAR, syear);
					cal.set(Calendar.MONTH, smonth);
					cal.set(Calendar.DAY_OF_MONTH, sday);

					String xdueDateRel;
					xdueDateRel = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
					tv_orderdateValue.setText(xdueDateRel);

					String xdueDateField = null;
					xdueDateField = syear + "-" + (smonth + 1) + "-" + sday;
					tv_orderdateValue.setTag(xdueDateField);

				}
			};

			tv_orderdateValue.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					int syear = cal.get(Calendar.YEAR);
					int smonth = cal.get(Calendar.MONTH);
					int sday = cal.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpStart = new DatePickerDialog(activity,
							datePickerDialogListenerStartdate, syear, smonth, sday);

					dpStart.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Clearing empties the text and tag and resets the picker
									// start to today, so the next dialog opens on today's date.
									cal.set(Calendar.YEAR, todaysDate.getYear());
									cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
									cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

									tv_orderdateValue.setText(null);
									tv_orderdateValue.setTag(null);
									dialog.dismiss();
								}
							});

					dpStart.show();
				}
			});

			// sfdate stays "now" when no fulfilment date is set, so the picker opens on today.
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

			final Calendar calScheduledfullfilmentDate = Calendar.getInstance();
			calScheduledfullfilmentDate.set(Calendar.YEAR, sfdate.getYear());
			calScheduledfullfilmentDate.set(Calendar.MONTH, (sfdate.getMonthOfYear() - 1));
			calScheduledfullfilmentDate.set(Calendar.DAY_OF_MONTH, sfdate.getDayOfMonth());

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

			tv_scheduled_fulfillmentValue.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					int syear = calScheduledfullfilmentDate.get(Calendar.YEAR);
					int smonth = calScheduledfullfilmentDate.get(Calendar.MONTH);
					int sday = calScheduledfullfilmentDate.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dpStart = new DatePickerDialog(activity,
							datePickerDialogListenerStartdate2, syear, smonth, sday);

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

			// bind other relateds
			for (ModelRelatedEntitiesCrmEntity relatedResults : salesDetail.RelatedEntities) {

				ModelRelationChips relation = new ModelRelationChips(false, "related", relatedResults.Id, relatedResults.Name, "", relatedResults.ClassName, "");
				// Marked as edit-mode adds so that the token listener does not add them to
				// relationChipsOtherRelated a second time.
				relation.setIsEditModeAdd(true);

				// Opportunities fill the single related-opportunity field. The classes listed next
				// go into the other-related chips, and all other classes are not shown.
				if (relatedResults.ClassName.equals("Opportunities") || relatedResults.ClassName.equals("Opportunity")) {
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(null);
					clearableAutoCompleteTextView_relatedopportunity.setText(relation.getName());
					clearableAutoCompleteTextView_relatedopportunity.setTag(relation.getId());
					clearableAutoCompleteTextView_relatedopportunity.setAdapter(adapterOpportunity);				
				}

				if (relatedResults.ClassName.equals("Contact") || relatedResults.ClassName.equals("Individuals") || relatedResults.ClassName.equals("Individual") || relatedResults.ClassName.equals("Company") || relatedResults.ClassName.equals("Parties") || relatedResults.ClassName.equals("Party") || relatedResults.ClassName.equals("CustomApplicationForm") ) {
					multiAutoCompleteTextView_otherrelated.addObjectSync(relation);
					relationChipsOtherRelated.add(relation);
				}
			}

			if (relationChipsTags == null)
				relationChipsTags = new ArrayList<ModelRelationChips>();

			for (String relatedResults : salesDetail.Tags) {
				ModelRelationChips tag = new ModelRelationChips(false, "related", 0, relatedResults, "", "", "");
				relationChipsTags.add(tag);
			}

			// Rights editing is hidden when the domain forbids rights changes for orders or when
			// this order does not allow editing sharing rights.
			if (config.GetCantRightChange("Order")) {
				tv_security_rights.setVisibility(View.GONE);
				tv_securityrightsHint.setVisibility(View.GONE);
			} else {
				if (!canEditSharingRights) {
					tv_security_rights.setVisibility(View.GONE);
					tv_securityrightsHint.setVisibility(View.GONE);

				} else {

					// A converted order is owned by the current user, not by the proposal's owner.
					if (proposalConvert) {
						modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
					} else {
						modelSecurityRightsOwner.OwnerId = salesDetail.Owner.Id;
					}

					tv_securityrightsHint.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors,
									modelSecurityRightsReaders, modelSecurityRightsOwner);
						}
					});

					// Writers and readers are passed through JSON. The boolean tells the helper
					// which of the two sets it is filling.
					String writersString = gson.toJson(salesDetail.WritersIdToString);
					SecurityRightsHelper.populateSecurityRights(activity, writersString, true, true, modelSecurityRightsEditors,
							modelSecurityRightsReaders);

					String readersString = gson.toJson(salesDetail.ReadersIdToString);
					SecurityRightsHelper.populateSecurityRights(activity, readersString, false, true, modelSecurityRightsEditors,
							modelSecurityRightsReaders);

				}
			}

			// After recreation the saved UI state is applied over the values just bound from
			// salesDetail, so the user's unsaved edits win.
			if (savedInstanceState != null)  {

				Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView - savedInstanceState != null");

				String customerText = savedInstanceState.getString("et_customer_auto_text");
				String customerTag = savedInstanceState.getString("et_customer_auto_id");
				if (customerText != null && customerTag != null) {
					if (et_customer_auto != null) {
						ArrayAdapter<ModelQuickSearchResultsResult> restoreAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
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

				// getInt returns 0 when a key is missing, so a missing position selects the first
				// entry rather than being skipped.
				Integer vattypeposition = savedInstanceState.getInt("sp_vattype_position");
				if (vattypeposition != null)
					sp_vattype.setSelection(vattypeposition);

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

				// Restoring the product list replaces the list built from the order items above,
				// and the table is redrawn from it.
				salesAddProductList = savedInstanceState.getParcelableArrayList("salesAddProductList");
				populateOrderProductsTable();

				String xdueDate = savedInstanceState.getString("tv_orderdateValue_tag");
				if (xdueDate != null && tv_orderdateValue != null) {
					String orderDateRel = "";
					DateTime xdueDateDT = new DateTime();
					try {
						xdueDateDT = new DateTime(xdueDate);
						orderDateRel = RelDate.DateViewer(activity, xdueDateDT, false, true, false, true);
					} catch (Exception e) {

					}

					tv_orderdateValue.setText(orderDateRel);
					Log.d("TEAMGRAM", "fOrderEdit onCreateView - tv_orderdateValue.setText(xdueDateRel): " + orderDateRel);

					// The saved tag has no zero padding, and yyyy-MM-dd still accepts it, for
					// example "2024-3-5". Re-formatting keeps the tag in the same unpadded form.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

					Date xdate = null;
					try {
						xdate = dateFormat.parse(xdueDate);

						Calendar cal2 = Calendar.getInstance();
						cal2.setTime(xdate);

						int xyear = cal2.get(Calendar.YEAR);
						int xmonth = cal2.get(Calendar.MONTH);
						int xday = cal2.get(Calendar.DAY_OF_MONTH);

						xdueDate = xyear + "-" + (xmonth + 1) + "-" + xday;
						tv_orderdateValue.setTag(xdueDate);

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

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

				if (cameraFilePath != null) {

					Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);

					modelCameraFile = new ModelCameraFile();
					modelCameraFile.CameraFilePath = cameraFilePath;
					modelCameraFile.CameraFile = new File(cameraFilePath);
				}

				// [ restore custom fields temp values
				if (salesDetail != null && salesDetail.CustomFieldDatas != null) {
					for (ModelCustomFieldDatas customFieldData : salesDetail.CustomFieldDatas) {

						// Field views are looked up by CustomFieldId, which the custom field
						// helper uses as the view id. Each type stores its temporary value in the
						// view's tag.
						if (customFieldData.CustomFieldType == 0) {
							EditText editTextFreetext = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editTextFreetext.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 1) {
							EditText editNumber = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editNumber.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 2) {
							EditText editCurrency = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editCurrency.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 3) {

							TextView dateTxt = (TextView) view.findViewById(customFieldData.CustomFieldId);
							String dateTemp = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
							dateTxt.setTag(dateTemp);

							String dateRel = "";
							DateTime dateDt = new DateTime();
							if (dateTemp != null) {
								try {
									dateDt = new DateTime(dateTemp);
									dateRel = RelDate.DateViewer(activity, dateDt, false, true, false, true);
								} catch (Exception e) {

								}
							}

							dateTxt.setText(dateRel);

						} else if (customFieldData.CustomFieldType == 4) {
							TextView dateTimeTxt = (TextView) view.findViewById(customFieldData.CustomFieldId);
							String dateTimeTemp = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
							dateTimeTxt.setTag(dateTimeTemp);

							// Date-time fields store "yyyy-MM-dd HH:mm" in their tag, unlike plain
							// date fields which go through DateTime parsing.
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
							spinner.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 6) {

							ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
							gridViewAtt.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

							Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
							Log.d("TEAMGRAM", "fOrderEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());

							if (gridViewAtt.getTag() != null) {

								// Attachment tags hold a JSON array of attachments, which is
								// parsed back to rebuild the grid.
								ModelCustomFieldDataValueAttachment[] displayedFiles =
										gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

								GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldData.Id, displayedFiles, gridViewAtt, 1);

								gridAdapter.setListItems(displayedFiles);
								gridViewAtt.setAdapter(gridAdapter);
							}

						} else if (customFieldData.CustomFieldType == 7) {
							ContactsCompletionView contactLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							contactLookupRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 8) {
							ContactsCompletionView companyLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							companyLookupRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 9) {
							TextView curLitedCustomFieldRef = (TextView) view.findViewById(customFieldData.CustomFieldId);
							curLitedCustomFieldRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 10) {
							ContactsCompletionView contactLookupMultipleRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							contactLookupMultipleRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						} else if (customFieldData.CustomFieldType == 11) {

							ContactsCompletionView opportunityLookupRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 12) {

							ContactsCompletionView opportunityLookupMultipleRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupMultipleRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 13) {
							EditText editPercent = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editPercent.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 14) {
							EditText editTextMultiLineRef = (EditText) view.findViewById(customFieldData.CustomFieldId);
							editTextMultiLineRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
						} else if (customFieldData.CustomFieldType == 15) {

							ContactsCompletionView opportunityLookupForOrderRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							opportunityLookupForOrderRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						} else if (customFieldData.CustomFieldType == 16) {

							ContactsCompletionView orderLookupForOpportunityRef = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
							orderLookupForOpportunityRef.setTag((String) savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

						}
					}
				}

			}

			// Reminders are shown only when timezone metadata exists. The scheduled fulfilment
			// tag, if it parses, is passed as the reference date.
			if(scheduledRequestsMetadata != null && scheduledRequestsMetadata.TimeZones != null && scheduledRequestsMetadata.TimeZones.size() > 0 ) {

				TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);

				reminders = salesDetail.Reminders;

				Date fulfillmentDate = null;
				try {
					// An unparsable tag leaves the fulfilment date null instead of failing the
					// screen.
					if(tv_scheduled_fulfillmentValue.getTag() != null && !tv_scheduled_fulfillmentValue.getTag().toString().isEmpty()){
						DateTime dt = new DateTime(tv_scheduled_fulfillmentValue.getTag().toString());
						fulfillmentDate = dt.toDate();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders, reminders, R.drawable.contactinfo_black_reminder, salesDetail.Name, fulfillmentDate, false, 0, null);

			}
		}

		return view;
	}

}
