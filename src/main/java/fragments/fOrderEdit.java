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
import asynctasks.TaskProductsGet;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import helpers.TagManagement;
import java.text.NumberFormat;
import java.util.ArrayList;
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

/**
 * Fragment for editing an order: it holds the form views, two paged pull-to-refresh lists
 * (opportunities and products) and saves the entered values across recreation.
 */
public class fOrderEdit extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	private Boolean mHaveMoreDataToLoad;
	private Boolean mHaveMoreDataToLoadProducts;

	private ModelOrderGet salesDetail;
	private ModelCameraFile modelCameraFile;
	private List<ModelCustomFieldDatas> salesCustomFieldDatas;

	private LinearLayout ll_customFields, ll_selectedIndex, ll_measurementfields;

	private TextView tv_order_addtitle, tv_orderdateValue, tv_scheduled_fulfillmentValue;
	private EditText et_order_subject, et_product_unit, et_product_vat, et_product_price, et_customerphone, et_discount, et_deposit;
	private Spinner sp_template, sp_stage, sp_vattype, sp_discounttype, sp_status, sp_currency, sp_sendapproval;
	private TextView tv_stage, tv_template, tv_sendapproval;

	private RelativeLayout rl_totalvatcontainer, rl_discountedtotalcontainer, rl_grandtotalcontainer;
	private TextView tv_selectcontacsofcompany, tv_sales_additem, tv_item_totalValueHeader, tv_TotalValue, tv_VatTotalValue, tv_DiscountedTotalValue, tv_GrandTotalValue, tv_deposit_currency;

	private TableLayout tl_salesitems;

	private ClearableAutoCompleteTextView clearableAutoCompleteTextView_relatedopportunity, et_customer_auto, et_attn_auto, et_product_auto;
	private EditText et_billingAddress, et_deliveryAddress, et_description, et_product_description;

	private PullToRefreshListView fList;
	private PullToRefreshListView flistProducts;
	private int page, pageProducts;

	private TaskOrderEdit.AsyncListenerOrderEdit asyncListenerOrderEdit;
	public TaskOpportunitiesDialogGet.AsyncListenerOpportunities asyncListenerOpportunities;
	public TaskProductsGet.AsyncListenerProducts asyncListenerProducts;

	private boolean orderStageIsRequired,
			orderDeliveryAddressRequired;
	private Boolean hasSectionPriceRight;

	private ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn, adapterOpportunity, adapterCustomerName, adapterProductName;
	private OpportunityArrayAdapterExtension adapterOpp;

	private ProductArrayAdapterExtension adapterProducts;

	private int id;
	private String jsonSalesDetail;

	private Dialog alertDialogRelations;
	private Dialog alertDialogRelationsProducts;
	private List<ModelReminder> reminders;
	private TextView selectedIndex;
	private String letter;
	private NumberFormat formatter_max2digit, formatter_max5digit;

	private int parentProposalId = 0;

	private final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
	private final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
	private final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

	private View view;
	private ArrayList<ModelRelationChips> relationChipsOtherRelated;

	private Filter filterAttn, filterCustomerName, filterProductName, filterOtherRelated;
	private ContactsCompletionView multiAutoCompleteTextView_otherrelated;
	private ArrayAdapter<ModelRelationChips> adapter_otherrelated;

	private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<ModelRelationChips>();
	private Boolean usesVat = false;

	private Activity activity;
	private Double toRate = 0.0;
	private String domainCurrency = "";
	private List<ModelOrderAddProduct> salesAddProductList = new ArrayList<ModelOrderAddProduct>();
	private Double totalLinePrice = 0.0;

	private Boolean hasCustomStage = false;

	private Boolean canEditSharingRights = false;
	private Boolean proposalConvert = false;


	/**
	 * Paging for the opportunity list. The return value tells the list whether more pages exist,
	 * and it is returned even when no load starts because one is already running.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {

			if (!fList.isRefreshing()) {
				if (true == mHaveMoreDataToLoad) {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Calling RunTask");
					// Marking the list as refreshing before starting the task makes any further
					// onLoadMore calls take the "already refreshing" branch, so a page is not
					// requested twice.
					fList.setRefreshing(true);
					RunTask(false);
				} else {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - nomoredatatoload");
				}
			} else {
				Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Already in refreshing mode.");
			}
			return mHaveMoreDataToLoad;

		}
	};

	/**
	 * Paging for the product list. It works like loadMoreListener, but keeps its own flag and page
	 * state and passes the current letter filter so later pages match the first.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListenerProducts = new PullToRefreshListView.OnLoadMoreListener() {

		@Override
		public boolean onLoadMore() {

			if (!flistProducts.isRefreshing()) {
				if (true == mHaveMoreDataToLoadProducts) {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Calling RunTask");
					// Set before RunTaskProducts so that overlapping scroll events do not start a
					// second product request.
					flistProducts.setRefreshing(true);
					RunTaskProducts(false, letter);
				} else {
					Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - nomoredatatoload");
				}
			} else {
				Log.d("TEAMGRAM", "fOrderEdit - onLoadMore - Already in refreshing mode.");
			}
			return mHaveMoreDataToLoadProducts;

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as salesAddProductList and salesDetail alive
		// across configuration changes, while the views are created again.
		setRetainInstance(true);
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

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("TEAMGRAM", "fOrderEdit onDestroy fired");
		// Detaches the text listener held by TagManagement so it does not outlive this fragment.
		TagManagement.removeTextChangedListener();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderEdit onActivityCreated fired");

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Saves what the user has entered so the form can be rebuilt. Every view field is checked for
	 * null because this can run before the views exist or after they are gone.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState fired");

		// Main part
		if (et_customer_auto != null && et_customer_auto.getText() != null) {
			outState.putString("et_customer_auto_text", et_customer_auto.getText().toString());
		}
		// For the auto-complete fields the tag holds the selected record. It is stored apart from
		// the visible text so the chosen entry can be restored, not just its label.
		if (et_customer_auto != null && et_customer_auto.getTag() != null) {
			outState.putString("et_customer_auto_id", et_customer_auto.getTag().toString());
		}

		if (et_attn_auto != null && et_attn_auto.getText() != null) {
			outState.putString("et_attn_auto_text", et_attn_auto.getText().toString());
		}
		if (et_attn_auto != null && et_attn_auto.getTag() != null) {
			outState.putString("et_attn_auto_id", et_attn_auto.getTag().toString());
		}

		// Spinners store their selected position, which is -1 when nothing is selected. These
		// positions only restore correctly if the adapters are refilled in the same order.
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

		// putParcelableArrayList requires an ArrayList. The field is created as one, and the cast
		// depends on it never being replaced by another List type.
		outState.putParcelableArrayList("salesAddProductList", (ArrayList) salesAddProductList);

		// The date views keep their value in the tag, so the tag is saved rather than the
		// displayed text.
		if (tv_orderdateValue != null && tv_orderdateValue.getTag() != null) {
			outState.putString("tv_orderdateValue_tag", tv_orderdateValue.getTag().toString());
		}

		if (tv_scheduled_fulfillmentValue != null && tv_scheduled_fulfillmentValue.getTag() != null) {
			outState.putString("tv_scheduled_fulfillmentValue_tag", tv_scheduled_fulfillmentValue.getTag().toString());
		}

		// Creates an empty ModelCameraFile so the path can always be read. The saved
		// cameraFilePath may therefore be null when no photo was taken.
		if (modelCameraFile == null) {
			Log.w("TEAMGRAM", "fOrderEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
			modelCameraFile = new ModelCameraFile();
		}
		Log.w("TEAMGRAM", "fOrderEdit onSaveInstanceState - CameraFilePath:" + modelCameraFile.CameraFilePath);
		outState.putString("cameraFilePath", modelCameraFile.CameraFilePath);

		// Custom fields: the tag of each field's view is saved under its field id

		if (salesDetail != null && salesDetail.CustomFieldDatas != null) {

			Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFields");

			// Each custom field's view uses CustomFieldId as its view id, and its value is saved
			// under that id as a string key. The view field must already hold the inflated layout
			// when this runs.
			for (ModelCustomFieldDatas customFieldData : salesDetail.CustomFieldDatas) {

				// Every type saves the view's tag, never its text. The branches differ only in
				// which view class is found, so a new type needs its own branch here or its value
				// is lost on recreation.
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

					Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);

					// Type 6 is a grid view, and its tag is logged along with being saved.
					ExpandableHeightGridView expandableHeightGridView = ((ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId));
					if (expandableHeightGridView != null && expandableHeightGridView.getTag() != null) {
						Log.d("TEAMGRAM", "fOrderEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:"
								+ expandableHeightGridView.getTag().toString());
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

		// Called after all puts, so the base class saves its state into the same bundle once it is
		// filled.
		super.onSaveInstanceState(outState);
	}

}
