/*
 * Shows the accounting transactions linked to one order or purchase as a read-only list, built
 * from a JSON snapshot passed in the fragment arguments rather than fetched from a server.
 * onCreateView reads settings and arguments, switches the saved domain when the arguments name
 * another one, and builds the order or purchase header tabs through TabHelpers. It then parses
 * jsonOrderGet with Gson into the adapter, or attaches an empty-state text view when there are no
 * rows. Tapping a row replaces the content frame with fAccountingDetail. The activity field is set
 * in onAttach and is read later by onResume, onCreateView and the adapter's getView.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

import androidx.fragment.app.FragmentTransaction;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingDetail;
import models.ModelOrderGet;
import models.ModelPurchaseGet;
import models.ModelSetupTabsForOrder;
import models.ModelSetupTabsForPurchase;

import org.joda.time.DateTime;

/**
 * config and currentSelectedDomain are not declared here, so they are inherited from BaseFragment
 * and are reassigned on every onCreateView.
 */
public class fOrderTransactions extends BaseFragment {
	//region Variables
	private PullToRefreshListView fList;
	/**
	 * Id of the order or purchase being shown; it stays 0 when no arguments arrive, and the header
	 * tabs are only built when it is above 0.
	 */
	private Integer nt_entityId;
	/**
	 * Reader and writer strings and jsonOrderGet are only passed through to the header tab helper,
	 * except that jsonOrderGet is also parsed for the list rows.
	 */
	private String nt_entityType, nt_Name,selectedDomainOfId, nt_jsonReadersIdToString
			,nt_jsonWritersIdToString, jsonOrderGet;
	/**
	 * Created empty in each onCreateView and filled at most once from the parsed JSON; nothing
	 * reloads it afterwards.
	 */
	private ArrayAdapterExtension adapter;
	/**
	 * Held from onAttach so the lifecycle methods and the adapter can reach the hosting activity.
	 */
	private Activity activity;
	//endregion
	
	//region onCreate
	@Override public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderTransactions onCreate fired");
		super.onCreate(savedInstanceState);
		// With the instance retained, fields survive a configuration change, but onCreateView
		// still runs again and rebuilds the view and the adapter from the arguments.
		setRetainInstance(true);
		// Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected below,
		// which here only log and delegate.
		setHasOptionsMenu(true);
	}	
	@Override public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fOrderTransactions onStart fired");
	}	
	@Override public void onResume() {
		Log.d("TEAMGRAM", "fOrderTransactions onResume fired");
		super.onResume();
		// The title is reset on every resume because another fragment may have changed it; this
		// depends on activity having been set in onAttach.
		activity.setTitle(Html.fromHtml(getString(R.string.nav_accounting)));
	}	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOrderTransactions onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	}
	@Override public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fOrderTransactions onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}	
	@Override public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fOrderTransactions onAttach fired");
		super.onAttach(activity);
		// onAttach runs before onCreateView and onResume, so both can use this reference.
		this.activity = activity;
	}
	@Override public void onDetach() {
		Log.d("TEAMGRAM", "fOrderTransactions onDetach fired");
		super.onDetach();
	}
	@Override public void onPause() {
		Log.d("TEAMGRAM", "fOrderTransactions onPause fired");
		super.onPause();
	}	
	//endregion
	
	//region onCreateView
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//region Get settings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config wraps the default shared preferences and is rebuilt every time the view is
		// created, so it reflects any domain saved since the last time.
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();
		Log.d("TEAMGRAM", "fOrderTransactions onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
		//endregion
		
		//region onCreateView setup
		Boolean anyItems = false;
		// The layout must contain lstview and include_order_header, which are looked up below.
		View v = inflater.inflate(R.layout.attachments_of_entity, container, false);
		Bundle bundle = getArguments();
		// Defaults used when there are no arguments: with id 0 and an empty type, no header is
		// built, neither parse branch matches, and the empty text is shown.
		nt_entityId = 0;nt_entityType = "";nt_Name = "";
		String nt_order_stage = "";
		int nt_order_RelatedEntityId = 0;
		String nt_order_RelatedEntityName= "";
		String nt_order_RelatedEntityController = "";
		Boolean nt_order_RelatedEntityOwn= false;
		int nt_order_StageId = 0; int nt_order_Status= 0; int nt_order_CustomStageId= 0;
		String nt_order_color = "";
		Boolean nt_order_canEdit = false;Boolean nt_order_addedToAccount = false;
		int nt_order_relatedEntityOpportunityId= 0;String nt_order_relatedEntityOpportunityDisplayname = "";String nt_order_relatedEntityOpportunityClassName = "";
		Boolean nt_order_relatedEntityOpportunityOwn= false;
		Date nt_order_FullfilledDate= null;
		int documentStatus = 0;
		Boolean nt_order_documentCanApprove = false,nt_order_documentApplicationApproval = false;
		String nt_order_documentApprovedByName = "";
		Date nt_order_documentApproveDate = null;
		String nt_order_documentStatusColor = "";
		String nt_order_documentApprovalDescription = "";
		String nt_order_JsonAttn = "";
		if (bundle != null) {
			// Falls back to "" when the key is missing.
			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
			// The domain passed in the arguments is saved before anything else runs, so code that
			// reads the config afterwards sees that domain. currentSelectedDomain is updated to
			// match, and that is the value passed to the detail fragment and the
			// tracker.
			if (!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM", "fOrderTransactions onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
				currentSelectedDomain = selectedDomainOfId;
			}
			// A missing id gives 0, which skips the header.
			nt_entityId = bundle.getInt("nt_entityId", 0);
			nt_Name = bundle.getString("nt_Name");
			nt_entityType = bundle.getString("nt_entityType");
			//region Get some extra variables
			nt_order_stage= bundle.getString("nt_order_stage");
			nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
			nt_order_RelatedEntityName= bundle.getString("nt_order_RelatedEntityName", "");
			nt_order_RelatedEntityController= bundle.getString("nt_order_RelatedEntityController", "");
			nt_order_RelatedEntityOwn= bundle.getBoolean("nt_order_RelatedEntityOwn", false);
			nt_order_StageId = bundle.getInt("nt_order_StageId", 0); nt_order_Status = bundle.getInt("nt_order_Status", 0);nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
			nt_order_color = bundle.getString("nt_order_color", "");
			nt_order_canEdit= bundle.getBoolean("nt_order_canEdit", false);nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
			nt_order_relatedEntityOpportunityId= bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
			nt_order_relatedEntityOpportunityDisplayname= bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
			nt_order_relatedEntityOpportunityClassName= bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
			nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
			// getSerializable gives null for a missing key, so the header receives a null
			// fulfilled date.
			nt_order_FullfilledDate= (Date) bundle.getSerializable("nt_order_FullfilledDate");
			//Attenion fields
			documentStatus = bundle.getInt("nt_order_documentStatus", 0);
			nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
			nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
			nt_order_documentApprovedByName= bundle.getString("nt_order_documentApprovedByName");
			nt_order_documentApproveDate= (Date) bundle.getSerializable("nt_order_documentApproveDate");
			nt_order_documentStatusColor= bundle.getString("nt_order_documentStatusColor");
			nt_order_documentApprovalDescription= bundle.getString("nt_order_documentApprovalDescription");
			nt_order_JsonAttn= bundle.getString("nt_order_JsonAttn");
			// Both default to "" and are only passed on to the tab helper.
			nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString= bundle.getString("nt_jsonWritersIdToString", "");
			//jsonOrderGet
			jsonOrderGet= bundle.getString("jsonOrderGet", "");
			//endregion
			Log.d("TEAMGRAM", "fOrderTransactions onCreateView bundle: entityId:" + nt_entityId);
		}
		//endregion

		fList = v.findViewById(R.id.lstview);
		// Pull-to-refresh is turned off because the rows come only from the arguments, and there
		// is no reload path.
		fList.setMode(PullToRefreshBase.Mode.DISABLED);

        // The adapter gets the application context, but getView inflates rows through the
        // fragment's activity, so the row theme comes from the activity.
        adapter= new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelAccountingDetail>());

       	fList.setAdapter(adapter);
		
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("TEAMGRAM", "fOrderTransactions onCreateView onItemClick - position:" + position + " - id:" + id);
				// The item is read from the inner ListView rather than the adapter, because the
				// pull-to-refresh list can add header or footer views that shift positions;
				// ListView.getItemAtPosition maps the position through those.
				ModelAccountingDetail itemData = (ModelAccountingDetail) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
				// A header or footer position yields null, so such taps are ignored.
				if (itemData == null) { return; }
				Log.d("TEAMGRAM", "fOrderTransactions onCreateView onItemClick - itemData.Id:" + itemData.Id);
				fAccountingDetail fCalc = new fAccountingDetail();
				Bundle aBundle = new Bundle();
				// The detail screen receives the transaction id plus the account's id and
				// ClassName as its entity, not the order this list belongs to.
				aBundle.putInt("id", itemData.Id);
                aBundle.putInt("nt_entityId", itemData.Account.Id);
                aBundle.putString("nt_entityType", itemData.Account.ClassName);
				// Tell the fragment what domain we're on
				aBundle.putString("selectedDomainOfId", currentSelectedDomain);
				fCalc.setArguments(aBundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The detail replaces the whole content frame under the tag "accountingDetail",
				// and the back stack entry brings this list back on Back.
				ft.replace(R.id.content_frame, fCalc, "accountingDetail");
				ft.addToBackStack(null);
				// Commits even if state has already been saved, so no IllegalStateException is
				// thrown, at the cost of losing this transaction if the activity is restored.
				ft.commitAllowingStateLoss();
			}});

		//region Setup header
		if (nt_entityId > 0) {
			//region setup header
			RelativeLayout rl = v.findViewById(R.id.include_order_header);
			//region nt_entityType Order
			if (nt_entityType.equals("Order")) {
				//region general
				rl.setVisibility(View.VISIBLE);
				// The model bundles the views, the fragment manager and every argument the helper
				// needs, so the helper can rebuild the whole order header outside this fragment.
				ModelSetupTabsForOrder setupOrderTabsObj = new ModelSetupTabsForOrder();
				setupOrderTabsObj.activity= activity;
				setupOrderTabsObj.view= v;
				setupOrderTabsObj.fragmentManager= getFragmentManager();
				setupOrderTabsObj.config= config;
				setupOrderTabsObj.orderStatus= nt_order_Status;
				setupOrderTabsObj.orderFullfilledDate= nt_order_FullfilledDate;
				setupOrderTabsObj.orderCustomStageId= nt_order_CustomStageId;
				setupOrderTabsObj.nt_order_color= nt_order_color;
				setupOrderTabsObj.orderStageId= nt_order_StageId;
				//endregion
				//Data
				setupOrderTabsObj.orderGetId= nt_entityId;
				setupOrderTabsObj.orderGetName= nt_Name;
				setupOrderTabsObj.nt_order_stage= nt_order_stage;
				setupOrderTabsObj.nt_order_canEdit= nt_order_canEdit;
				setupOrderTabsObj.nt_order_addedToAccount= nt_order_addedToAccount;
				setupOrderTabsObj.nt_order_RelatedEntityId= nt_order_RelatedEntityId;
				setupOrderTabsObj.nt_order_RelatedEntityName= nt_order_RelatedEntityName;
				setupOrderTabsObj.nt_order_RelatedEntityController= nt_order_RelatedEntityController;
				setupOrderTabsObj.nt_order_RelatedEntityOwn= nt_order_RelatedEntityOwn;
				setupOrderTabsObj.nt_order_relatedEntityOpportunityId= nt_order_relatedEntityOpportunityId;
				setupOrderTabsObj.nt_order_relatedEntityOpportunityDisplayname= nt_order_relatedEntityOpportunityDisplayname;
				setupOrderTabsObj.nt_order_relatedEntityOpportunityClassName= nt_order_relatedEntityOpportunityClassName;
				setupOrderTabsObj.nt_order_relatedEntityOpportunityOwn= nt_order_relatedEntityOpportunityOwn;
				// Attention Fields
				setupOrderTabsObj.nt_order_documentStatus= documentStatus;
				setupOrderTabsObj.nt_order_documentCanApprove= nt_order_documentCanApprove;
				setupOrderTabsObj.nt_order_documentApplicationApproval= nt_order_documentApplicationApproval;
				setupOrderTabsObj.nt_order_documentApprovedByName= nt_order_documentApprovedByName;
				setupOrderTabsObj.nt_order_documentApproveDate= nt_order_documentApproveDate;
				setupOrderTabsObj.nt_order_documentStatusColor= nt_order_documentStatusColor;
				setupOrderTabsObj.nt_order_documentApprovalDescription= nt_order_documentApprovalDescription;
				setupOrderTabsObj.orderJsonAttn= nt_order_JsonAttn;
				setupOrderTabsObj.jsonReadersIdToString= nt_jsonReadersIdToString;
				setupOrderTabsObj.jsonWritersIdToString= nt_jsonWritersIdToString;
				setupOrderTabsObj.jsonOrderGet= jsonOrderGet;
				// Both branches pass the same tab name, "accounting", to their helper.
				setupOrderTabsObj.tabname= "accounting";
				TabHelpers.setupTabsForOrder(setupOrderTabsObj);

			}
			//endregion
			//region nt_entityType Purchase
			if (nt_entityType.equals("Purchase")) {
				//region general
				rl.setVisibility(View.VISIBLE);
				// The purchase model is filled like the order one, except that no fulfilled date
				// is set.
				ModelSetupTabsForPurchase setupPurchaseTabsObj = new ModelSetupTabsForPurchase();
				setupPurchaseTabsObj.activity= activity;
				setupPurchaseTabsObj.view= v;
				setupPurchaseTabsObj.fragmentManager= getFragmentManager();
				setupPurchaseTabsObj.config= config;
				setupPurchaseTabsObj.orderStatus= nt_order_Status;
				setupPurchaseTabsObj.orderCustomStageId= nt_order_CustomStageId;
				setupPurchaseTabsObj.nt_order_color= nt_order_color;
				setupPurchaseTabsObj.orderStageId= nt_order_StageId;
				//endregion
				//Data
				setupPurchaseTabsObj.orderGetId= nt_entityId;
				setupPurchaseTabsObj.orderGetName= nt_Name;
				setupPurchaseTabsObj.nt_order_stage= nt_order_stage;
				setupPurchaseTabsObj.nt_order_canEdit= nt_order_canEdit;
				setupPurchaseTabsObj.nt_order_addedToAccount= nt_order_addedToAccount;
				setupPurchaseTabsObj.nt_order_RelatedEntityId= nt_order_RelatedEntityId;
				setupPurchaseTabsObj.nt_order_RelatedEntityName= nt_order_RelatedEntityName;
				setupPurchaseTabsObj.nt_order_RelatedEntityController= nt_order_RelatedEntityController;
				setupPurchaseTabsObj.nt_order_RelatedEntityOwn= nt_order_RelatedEntityOwn;
				setupPurchaseTabsObj.nt_order_relatedEntityOpportunityId= nt_order_relatedEntityOpportunityId;
				setupPurchaseTabsObj.nt_order_relatedEntityOpportunityDisplayname= nt_order_relatedEntityOpportunityDisplayname;
				setupPurchaseTabsObj.nt_order_relatedEntityOpportunityClassName= nt_order_relatedEntityOpportunityClassName;
				setupPurchaseTabsObj.nt_order_relatedEntityOpportunityOwn= nt_order_relatedEntityOpportunityOwn;
				// Attention Fields
				setupPurchaseTabsObj.nt_order_documentStatus= documentStatus;
				setupPurchaseTabsObj.nt_order_documentCanApprove= nt_order_documentCanApprove;
				setupPurchaseTabsObj.nt_order_documentApplicationApproval= nt_order_documentApplicationApproval;
				setupPurchaseTabsObj.nt_order_documentApprovedByName= nt_order_documentApprovedByName;
				setupPurchaseTabsObj.nt_order_documentApproveDate= nt_order_documentApproveDate;
				setupPurchaseTabsObj.nt_order_documentStatusColor= nt_order_documentStatusColor;
				setupPurchaseTabsObj.nt_order_documentApprovalDescription= nt_order_documentApprovalDescription;
				setupPurchaseTabsObj.orderJsonAttn= nt_order_JsonAttn;
				setupPurchaseTabsObj.jsonReadersIdToString= nt_jsonReadersIdToString;
				setupPurchaseTabsObj.jsonWritersIdToString= nt_jsonWritersIdToString;
				setupPurchaseTabsObj.jsonOrderGet= jsonOrderGet;
				setupPurchaseTabsObj.tabname= "accounting";
				TabHelpers.setupTabsForPurchase(setupPurchaseTabsObj);

			}
			//endregion
		}
		//endregion
		//endregion

		// GsonBuilder
		GsonBuilder gsonb = new GsonBuilder();
		// Parse full dates from JSON
		gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// One Gson instance serves whichever of the two branches below runs.
		Gson gson = gsonb.create();

		if(nt_entityType.equals("Order")) {
			// Gson returns null for a null or empty string, so a missing jsonOrderGet leaves the
			// list empty instead of throwing.
			ModelOrderGet orderGetJson = gson.fromJson(jsonOrderGet, ModelOrderGet.class);
            // Each of the object, its relation list and the list's size is checked, so a snapshot
            // without accounting relations falls through to the empty text.
            if (orderGetJson != null && orderGetJson.AccountingRelations != null && orderGetJson.AccountingRelations.size() > 0) {
                // Populate listview
                adapter.addAll(orderGetJson.AccountingRelations);
                adapter.notifyDataSetChanged();
                // Set only when rows were actually added; it decides whether the empty view is
                // created.
                anyItems = true;
            }
		}

		// Same handling as the order branch, but it parses into ModelPurchaseGet.
		if(nt_entityType.equals("Purchase")) {
			ModelPurchaseGet orderGetJson = gson.fromJson(jsonOrderGet, ModelPurchaseGet.class);
            if (orderGetJson != null && orderGetJson.AccountingRelations != null && orderGetJson.AccountingRelations.size() > 0) {
                // Populate listview
                adapter.addAll(orderGetJson.AccountingRelations);
                adapter.notifyDataSetChanged();

                anyItems = true;
            }
		}

		// No items, generate empty text
		if (!anyItems) {
			// The empty text is built in code and starts hidden; once it is set as the list's
			// empty view, the list decides when to show it.
			TextView tvEmpty = new TextView(activity.getApplicationContext());
			tvEmpty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			tvEmpty.setText(R.string.empty_accountinglist);
			tvEmpty.setTextSize(20);
			tvEmpty.setTextColor(Color.parseColor("#bababa"));
			tvEmpty.setVisibility(View.GONE);
			tvEmpty.setGravity(Gravity.CENTER);
			((ViewGroup) fList.getParent()).addView(tvEmpty);
			fList.setEmptyView(tvEmpty);
		}		
		// Tracker
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
				.setCategory(this.getClass().getSimpleName())
				.setAction(currentSelectedDomain)
				.setLabel(String.valueOf(nt_entityId))
				.build());
		
		return v;
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Only logs the item id and delegates, so no menu item is handled here.
		Log.d("TEAMGRAM", "fOrderTransactions onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		return super.onOptionsItemSelected(item);
	}
	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fOrderTransactions onPrepareOptionsMenu fired");
	}
	//endregion

	public final class ArrayAdapterExtension extends ArrayAdapter<ModelAccountingDetail> {
		private ArrayAdapterExtension(Context context, List<ModelAccountingDetail> objects) {
			// Resource 0 is passed because getView always inflates its own row layout, so the base
			// class never creates views itself.
			super(context, 0, objects);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater comes from the fragment's activity, not from the application context
			// given to the constructor.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows are reused, so every value below is set on each call, including nulls
            // and visibility in both branches, so a row never keeps a previous item's text.
            View rowView = convertView;
			if (rowView == null) {
                rowView = inflater.inflate(R.layout.accounting_index_transactons_row, parent, false);
			}
            // The variable names do not match the views: the ids decide the content, with
            // tv_dateVal holding the transaction date, tv_dueVal the due date, tv_transactionVal
            // the type and method, tv_amountVal the amount, tv_statusVal the balance status and
            // tv_descriptionVal the description.
            TextView tvAttachmentGroup = (TextView) rowView.findViewById(R.id.tv_dateVal);
            TextView tvFileName = (TextView) rowView.findViewById(R.id.tv_accountVal);
            TextView tvDescription = (TextView) rowView.findViewById(R.id.tv_dueVal);
            TextView tvFileType = (TextView) rowView.findViewById(R.id.tv_transactionVal);
            TextView tvFileSize = (TextView) rowView.findViewById(R.id.tv_amountVal);
            TextView tvAuthor = (TextView) rowView.findViewById(R.id.tv_statusVal);
            TextView tvNtDateClosed = (TextView) rowView.findViewById(R.id.tv_descriptionVal);

            ImageView ivAccAtt = (ImageView) rowView.findViewById(R.id.iv_hasatt);

            TextView tvAttachmentGroup_heading = (TextView) rowView.findViewById(R.id.tv_date);
            TextView tvFileName_heading = (TextView) rowView.findViewById(R.id.tv_account);
            TextView tvDescription_heading = (TextView) rowView.findViewById(R.id.tv_due);
            TextView tvFileType_heading = (TextView) rowView.findViewById(R.id.tv_transaction);
            TextView tvFileSize_heading = (TextView) rowView.findViewById(R.id.tv_amount);
            TextView tvAuthor_heading = (TextView) rowView.findViewById(R.id.tv_status);
            TextView tvNtDateClosed_heading = (TextView) rowView.findViewById(R.id.tv_description);


            //////////////////////////////////////////////////////////////////////////
            // Get current
            ModelAccountingDetail currentvalues = getItem(position);
            //////////////////////////////////////////////////////////////////////////
            // Populate the views in the layout
            tvFileName.setText(currentvalues.Account.Displayname);

            // Exactly two fraction digits in the device locale; for example, 1234.5 becomes
            // "1,234.50" in an English locale.
            NumberFormat nfValutaAmount = NumberFormat.getInstance(Locale.getDefault());
            nfValutaAmount.setMinimumFractionDigits(2);
            nfValutaAmount.setMaximumFractionDigits(2);

            tvAttachmentGroup_heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvAttachmentGroup_heading.setText(R.string.accounting_date);
            tvAttachmentGroup_heading.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvAttachmentGroup.setBackgroundColor(Color.TRANSPARENT);
            tvAttachmentGroup.setTextColor(Color.BLACK);


            tvFileType_heading.setText(R.string.accounting_transaction);
            tvFileType.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvFileType.setBackgroundColor(Color.TRANSPARENT);
            tvFileType.setTextColor(Color.BLACK);

            tvDescription_heading.setText(R.string.accounting_duedate);
            tvDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvDescription.setBackgroundColor(Color.TRANSPARENT);
            tvDescription.setTextColor(Color.BLACK);

            tvFileSize_heading.setText(R.string.accounting_amount);
            tvFileSize.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvFileSize.setBackgroundColor(Color.TRANSPARENT);
            tvFileSize.setTextColor(Color.BLACK);

            tvAuthor_heading.setText(R.string.accounting_status);
            tvAuthor.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvAuthor.setBackgroundColor(Color.TRANSPARENT);
            tvAuthor.setTextColor(Color.BLACK);



            // A missing date clears the text so that a recycled row does not show another item's
            // date.
            if(currentvalues.TransactionDate != null) {
                tvAttachmentGroup.setText(RelDate.DateViewer(activity, new DateTime(currentvalues.TransactionDate), false, true, true, true));
            }else{
                tvAttachmentGroup.setText(null);
            }


            if(currentvalues.DueDate != null) {
                tvDescription.setText(RelDate.DateViewer(activity, new DateTime(currentvalues.DueDate), false, true, true, true));
            }else{
                tvDescription.setText(null);
            }


            // The description row and its heading are hidden for a null or empty description; both
            // branches set visibility because rows are recycled.
            if (currentvalues.Description == null || currentvalues.Description.isEmpty()) {
                tvNtDateClosed_heading.setVisibility(View.GONE);
                tvNtDateClosed.setVisibility(View.GONE);
            } else {
                tvNtDateClosed_heading.setVisibility(View.VISIBLE);
                tvNtDateClosed.setVisibility(View.VISIBLE);

                tvNtDateClosed.setText(currentvalues.Description);
            }

            // The transaction type label and the payment method label are joined with no separator
            // added here.
            tvFileType.setText(CommonFunctionsAccounting.getTransactionType(activity, currentvalues.TransactionType)+CommonFunctionsAccounting.getPaymentMethod(activity, currentvalues.PaymentMethod));



            // The amount is formatted with the two-digit formatter above together with the row's
            // currency name.
            tvFileSize.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nfValutaAmount, currentvalues.Amount,currentvalues.CurrencyName,true));

            // The helper writes the balance status into the status view from the whole row model.
            CommonFunctionsAccounting.accountingWriteItemBalance(currentvalues,tvAuthor);


			return rowView;
		}

		//region ItemViewType etc
		@Override public int getItemViewType(int position) {
			// Every row shares one layout, so any recycled convertView can be reused for any
			// position.
			return 0;
		}
		@Override public int getViewTypeCount() {
			return 1;
		}
		//endregion
	}

}
