/*
 * Loads one order by id on a background thread, then fills an already-inflated order screen with
 * it on the UI thread. doInBackground calls cOrders.Get. onPostExecute times the load, hides the
 * page progress bar and branches on the HTTP code: 401 opens the login screen, 0, 500 and 404
 * report failure through the listener, and any other code renders the order. Rendering sets up the
 * order tabs, builds a line-item table grouped by currency with a summary for each currency, then
 * adds deposit, cost and profit, dates, addresses, tags, related records, custom fields and
 * metadata. Price and purchase-price rights decide which columns and summary rows appear.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cOrders;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsOrder;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.CustomSpans;
import helpers.KeyValueDataDisplayHelper;
import helpers.Linkifiers;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import models.MeasurementVariable;
import models.ModelCustomFieldDatas;
import models.ModelOrderGet;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelResult;
import models.ModelSalesItems;
import models.ModelSetupTabsForOrder;

import org.joda.time.DateTime;

/**
 * One-shot AsyncTask whose result is a ModelResult carrying the HTTP code and the parsed order.
 * The Context given to the constructor is cast to Activity in onPostExecute, so it must be an
 * Activity. The View must hold the progress bar, table and layout ids looked up there.
 */
public class TaskOrderGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Receives the outcome of the load. It is public and can be replaced through setListener, and
     * onPostExecute reads whatever value it holds when the result arrives.
     */
    public AsyncListenerOrderGet listener;

    /**
     * Root of the inflated order screen. Every container the rendering writes into is found under
     * this view by id.
     */
    private View view;
    private Context ctx;
    /**
     * Id of the order to fetch, passed unchanged to cOrders.Get.
     */
    private int id;
    /**
     * Settings built once from the default shared preferences. Its DomainInfo().UsesVat flag
     * switches every VAT column and VAT summary row on or off.
     */
    private Config config;
    /**
     * Handed to tab setup, to the proposal link span and to the related-record, custom-field and
     * metadata helpers, so links they create can open other screens.
     */
    private FragmentManager fragmentManager;

    /**
     * Set at the start of doInBackground and read in onPostExecute. The timing sent to analytics
     * therefore covers the background fetch plus the hop back to the UI thread, not the time spent
     * before execute.
     */
    private long startTime;

    /**
     * Stores the inputs and reads Config from preferences right away. Nothing is fetched until the
     * task is executed.
     */
    public TaskOrderGet(FragmentManager fragmentManager, AsyncListenerOrderGet listener, Context ctx, int id, View view) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener(listener);
        this.fragmentManager = fragmentManager;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.config = new Config(sp);
    }

    /**
     * Replaces the listener; a null listener is tolerated on the failure paths, which check for
     * null before calling it.
     */
    public void setListener(AsyncListenerOrderGet listener) {
        Log.d("TEAMGRAM","TaskOrderGet - setListener fired");
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // No setup is done before the background work; the progress bar is only hidden later, in
        // onPostExecute.
        super.onPreExecute();
        Log.d("TEAMGRAM","TaskOrderGet - onPreExecute fired");
    }

    /**
     * Runs off the UI thread, so it only performs the fetch and touches no views. All view work is
     * left to onPostExecute.
     */
    @Override
    protected ModelResult doInBackground(Void... params) {
        Log.d("TEAMGRAM","TaskOrderGet - doInBackground - calling controllers.cOrders.Get");
        this.startTime = System.currentTimeMillis();
        // The whole network call and parsing happen inside cOrders.Get. Its ModelResult comes back
        // to onPostExecute as-is.
        return cOrders.Get(ctx, this.id);
    }

    /**
     * Runs on the UI thread after the fetch. It first sends the timing hit and hides the progress
     * bar for every outcome. It then picks exactly one branch by httpCode, and only the final else
     * branch builds the order views.
     */
    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds since doInBackground started. For example, a start at 1000 and an
        // arrival at 1450 give a loadTime of 450, sent as the timing value.
        long loadTime = System.currentTimeMillis() - this.startTime;

        // Google Analytics - VIEWLOAD
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Order")
                .setValue(loadTime)
                .setVariable("OrderGet")
                .setLabel(null)
                .build());

        // Logs the code and duration before branching, so the log line appears even when the user
        // is sent to login.
        Log.d("TEAMGRAM","TaskOrderGet - onPostExecute - result.httpCode:"+result.httpCode+" - loadTime:"+loadTime);

        // A plain cast: if ctx is not an Activity this throws before any branch runs.
        final Activity aActivity = (Activity) ctx;

        // -- progressbar:begin
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        // Hidden before the status branches so it disappears whether the load succeeded, failed or
        // redirected.
        progressBar.setVisibility(View.GONE);
        // -- progressbar:end

        if (result.httpCode == 401) {
            // -- expired login or not logged in, redirect to LoginActivity
            Intent intent = new Intent(aActivity, LoginActivity.class);
            // The locked-out flag picks which extra the login screen receives: error401locked when
            // the account is locked, error401 otherwise.
            if(result.isLockedout){
                intent.putExtra("error401locked", true);
            }
            else{
                intent.putExtra("error401", true);
            }
            aActivity.startActivity(intent);
            // Returns without calling the listener, so on a 401 the caller never gets onComplete.
            return;
        }
        else if (result.httpCode == 0) {
            // -- Snackbar
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), aActivity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

            // An httpCode of 0 is treated as no response. The user sees a snackbar and the
            // listener is told the load failed, with no order.
            if(this.listener!=null) {
                this.listener.onComplete(false, null);
            }
        }
        else if (result.httpCode == 500) {
            // -- Snackbar
            Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), aActivity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

            // A server error shows its own snackbar text, then reports failure the same way as
            // code 0.
            if(this.listener!=null) {
                this.listener.onComplete(false, null);
            }
        }
        else if (result.httpCode == 404) {
            // A 404 shows no message and only tells the listener the load failed. Any code other
            // than 401, 0, 500 and 404 falls through to the rendering branch.
            if(this.listener!=null) {
                this.listener.onComplete(false, null);
            }
        }
        else {
            // -- Ok, continue
            TableLayout layout = (TableLayout) view.findViewById(R.id.tl_orderitems);
            RelativeLayout orderInfoRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_order_infos);
            TableLayout orderInfoTableLayout = (TableLayout) view.findViewById(R.id.tl_orderinfos1);
            // Read once, so every VAT column and VAT summary row in this pass follows the same
            // domain setting.
            Boolean usesVat = config.DomainInfo().UsesVat;
            // Defaults of empty names, id 0 and not-own stay in place when the order has no
            // RelatedEntity. These defaults are what get passed to tab setup.
            String relatedEntityDisplayname = "";
            String relatedEntityClassName = "";
            int relatedEntityId = 0;
            Boolean relatedEntityOwn=false;
            String relatedEntityOpportunityDisplayname = "";
            String relatedEntityOpportunityClassName = "";
            int relatedEntityOpportunityId = 0;
            Boolean relatedEntityOpportunityOwn=false;

            // Copies the main related record only when both the order and its RelatedEntity are
            // present.
            if(result.orderGet != null && result.orderGet.RelatedEntity != null) {
                relatedEntityId = result.orderGet.RelatedEntity.Id;
                relatedEntityDisplayname = result.orderGet.RelatedEntity.Displayname;
                relatedEntityClassName = result.orderGet.RelatedEntity.ClassName;
                relatedEntityOwn = result.orderGet.RelatedEntity.Own;
            }

            // Collects the related records whose ClassName is exactly "Opportunity", keeping their
            // original order.
            List<ModelRelatedEntitiesCrmEntity> relatedCrmEntities = result.orderGet.RelatedEntities;
            List<ModelRelatedEntitiesCrmEntity> relatedCrmEntitiesOpportunities = new ArrayList<ModelRelatedEntitiesCrmEntity>();
            for(ModelRelatedEntitiesCrmEntity r : relatedCrmEntities){
                if (r.ClassName.equals("Opportunity")){
                    relatedCrmEntitiesOpportunities.add(r);
                }
            }
            // Only the first opportunity is used. For example, related records [Contact,
            // Opportunity X, Opportunity Y] give Id, name, class and own flag from X, and Y is
            // ignored.
            if(relatedCrmEntitiesOpportunities.size()>0) {
                relatedEntityOpportunityId = relatedCrmEntitiesOpportunities.get(0).Id;
                relatedEntityOpportunityDisplayname = relatedCrmEntitiesOpportunities.get(0).Displayname;
                relatedEntityOpportunityClassName = relatedCrmEntitiesOpportunities.get(0).ClassName;
                relatedEntityOpportunityOwn = relatedCrmEntitiesOpportunities.get(0).Own;
            }

            // The date pattern decides how Date fields are written into the JSON strings handed to
            // the tabs below (order, Attn, readers and writers).
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            // Approval
            TableLayout salesInfoTableLayout = (TableLayout) view.findViewById(R.id.tl_sales_infos);
            // Stays null when there is no approval description. Otherwise it holds the value
            // TextView of the description row added to the sales info table, and that view is
            // passed on through the tab model.
            TextView approvalDescriptionKeyValueTextViewFullValue = null;
            if (result.orderGet.ApprovalInfo.ApprovalDescription != null && !result.orderGet.ApprovalInfo.ApprovalDescription.isEmpty()) {
                View approvalDescriptionView = KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.description), result.orderGet.ApprovalInfo.ApprovalDescription,
                        R.drawable.contactinfo_black_approvaldesc, null, false, false, false, true);
                approvalDescriptionKeyValueTextViewFullValue = (TextView) approvalDescriptionView.findViewById(R.id.keyValueDataDisplayTextViewValue);
            }

            // Gathers everything the order tabs need into one model before
            // TabHelpers.setupTabsForOrder is called. This includes status, stage, color, edit
            // right, related record and first opportunity, accounting flag, approval state and
            // JSON copies of the order and its access lists.
            ModelSetupTabsForOrder modelSetupTabsForOrder = new ModelSetupTabsForOrder();
            modelSetupTabsForOrder.activity = aActivity;
            modelSetupTabsForOrder.view = view;
            modelSetupTabsForOrder.fragmentManager = fragmentManager;
            modelSetupTabsForOrder.orderJsonAttn = gson.toJson(result.orderGet.Attn);
            modelSetupTabsForOrder.tv_ApprovalDescription = approvalDescriptionKeyValueTextViewFullValue;
            modelSetupTabsForOrder.config = config;
            modelSetupTabsForOrder.orderStatus = result.orderGet.Status;
            modelSetupTabsForOrder.orderFullfilledDate = result.orderGet.ActualFulfilment;
            modelSetupTabsForOrder.orderCustomStageId = result.orderGet.CustomStageId;
            modelSetupTabsForOrder.orderStageId = result.orderGet.Stage;
            modelSetupTabsForOrder.orderGetId = result.orderGet.Id;
            modelSetupTabsForOrder.orderGetName = result.orderGet.Displayname;
            modelSetupTabsForOrder.nt_order_stage = CommonFunctionsOrder.getOrderStatusStageText(aActivity, result.orderGet);
            modelSetupTabsForOrder.nt_order_color = result.orderGet.Color;
            modelSetupTabsForOrder.nt_order_canEdit = result.orderGet.CanEdit;
            modelSetupTabsForOrder.nt_order_RelatedEntityId = relatedEntityId;
            modelSetupTabsForOrder.nt_order_RelatedEntityName = relatedEntityDisplayname;
            modelSetupTabsForOrder.nt_order_RelatedEntityController = relatedEntityClassName;
            modelSetupTabsForOrder.nt_order_RelatedEntityOwn = relatedEntityOwn;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityId = relatedEntityOpportunityId;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityDisplayname = relatedEntityOpportunityDisplayname;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityClassName = relatedEntityOpportunityClassName;
            modelSetupTabsForOrder.nt_order_relatedEntityOpportunityOwn = relatedEntityOpportunityOwn;
            modelSetupTabsForOrder.nt_order_addedToAccount = result.orderGet.AddedToAccounting;
            modelSetupTabsForOrder.nt_order_documentStatus = result.orderGet.ApprovalInfo.StatusId;
            modelSetupTabsForOrder.nt_order_documentCanApprove = result.orderGet.ApprovalInfo.CanChangeStatus;
            // Approval counts as applied when an approval date exists. The approver name is null
            // when ApprovedBy is missing.
            modelSetupTabsForOrder.nt_order_documentApplicationApproval = result.orderGet.ApprovalInfo.ApprovalDate != null;
            modelSetupTabsForOrder.nt_order_documentApprovedByName = result.orderGet.ApprovalInfo.ApprovedBy != null ? result.orderGet.ApprovalInfo.ApprovedBy.Displayname : null;
            modelSetupTabsForOrder.nt_order_documentApproveDate = result.orderGet.ApprovalInfo.ApprovalDate;
            modelSetupTabsForOrder.nt_order_documentApprovalDescription = result.orderGet.ApprovalInfo.ApprovalDescription;
            modelSetupTabsForOrder.jsonReadersIdToString = gson.toJson(result.orderGet.ReadersIdToString);
            modelSetupTabsForOrder.jsonWritersIdToString = gson.toJson(result.orderGet.WritersIdToString);
            modelSetupTabsForOrder.jsonOrderGet = gson.toJson(result.orderGet);
            // Tab setup is told the info tab is the current one.
            modelSetupTabsForOrder.tabname = "info";
            TabHelpers.setupTabsForOrder(modelSetupTabsForOrder);

            // -- IntroText
            if (result.orderGet.IntroText != null) {
                // -- add row
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, orderInfoTableLayout, null,
                        aActivity.getString(R.string.order_introtextshow), new SpannableStringBuilder(Html.fromHtml(result.orderGet.IntroText)),
                        R.drawable.contactinfo_black_detail, null, false, true, false, true);
            }

            // Rights Variables
            Boolean userHasSectionPriceRight = CommonFunctions.hasSectionPriceRight(aActivity, "Orders");
            // Selling-price visibility is checked for the "Orders" section and cost visibility for
            // the "Products" section. These two flags gate every price, VAT, discount, summary,
            // deposit and cost row below.
            Boolean userHasSectionPurchasePriceRight = CommonFunctions.hasSectionPurchasePriceRight(aActivity, "Products");

            // Both formatters follow the device locale, so separators differ by locale. For
            // example, 1234.5 shows as 1,234.50 with English rules and 1.234,50 with German ones.
            Locale currentlocale = Locale.getDefault();

            NumberFormat numberFormatWithMaximum5DecimalPlaces = NumberFormat.getInstance(currentlocale);
            // Minimum 2, maximum 5 fraction digits, used for unit prices, VAT rates and unit
            // costs. Example: 12.5 becomes 12.50, and 1.234567 rounds to 1.23457.
            numberFormatWithMaximum5DecimalPlaces.setMinimumFractionDigits(2);
            numberFormatWithMaximum5DecimalPlaces.setMaximumFractionDigits(5); // max fraction digits

            // Exactly two fraction digits, used for line totals and every summary amount. Example:
            // 7 becomes 7.00.
            NumberFormat numberFormatWith2DecimalPlaces = NumberFormat.getInstance(currentlocale);
            numberFormatWith2DecimalPlaces.setMinimumFractionDigits(2);
            numberFormatWith2DecimalPlaces.setMaximumFractionDigits(2); // max fraction digits

            // currencies list
            LinkedHashMap<String, List<ModelSalesItems>> currencies = new LinkedHashMap<String, List<ModelSalesItems>>();

            // visibility variables
            Boolean hasDiscount = false;
            // True when the items carry more than one distinct non-null currency name. It adds a
            // currency prefix to summary labels and blocks the deposit rows.
            Boolean multipleCurrencies;

            // variable to update with the last item title
            String lastProductGroupTitle = null;

            // lets find if we have multiple currencies
            List<String> currencyNames = new ArrayList<String>();
            // Holds the first currency name seen. It is cleared when several currencies occur, so
            // it is non-empty only for a single-currency order.
            String soleCurrencyName = "";
            // One pass over the items groups them by currency in the LinkedHashMap, so currency
            // groups later render in order of first appearance. It also records every currency
            // name and notes whether any item has a non-zero discount.
            for (ModelSalesItems item : result.orderGet.Items) {

                // currency info
                if (item.CurrencyName != null) {
                    // Items whose CurrencyName is null are neither counted nor grouped, so the
                    // rendering loop below never draws them.
                    currencyNames.add(item.CurrencyName);
                    if (soleCurrencyName.isEmpty()) {
                        soleCurrencyName = item.CurrencyName;
                    }

                    // Appends the item to its currency's list. The put after the add stores the
                    // same list again.
                    if (currencies.containsKey(item.CurrencyName)) {
                        List<ModelSalesItems> aItemsList = currencies.get(item.CurrencyName);
                        aItemsList.add(item);
                        currencies.put(item.CurrencyName, aItemsList);
                    } else {
                        List<ModelSalesItems> aItemsList = new ArrayList<ModelSalesItems>();
                        aItemsList.add(item);
                        currencies.put(item.CurrencyName, aItemsList);
                    }
                }

                // A non-zero discount of either sign sets hasDiscount here. The flag is never
                // reset afterwards, so it stays true for every currency group.
                if (item.Discount != 0) {
                    hasDiscount = true;
                }
            }

            // Duplicates collapse in the TreeSet. For example, names [EUR, EUR, USD] give a set of
            // 2 and multipleCurrencies is true, while [EUR, EUR] gives 1 and it is false.
            multipleCurrencies = new TreeSet<String>(currencyNames).size() > 1;

            // With several currencies there is no single currency, so the deposit and total
            // summary checks below see an empty name.
            if (multipleCurrencies) {
                soleCurrencyName="";
            }

            // parameters
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Shared by every item row so they all stretch to the table width.
            TableRow.LayoutParams layoutParamsTableRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            // summary
            Double grandTotal = 0d;
            // Width in table columns used for the dividers and summary rows. It is recomputed for
            // each item and keeps the last item's value for the deposit and cost rows after the
            // loop.
            int columnCount = 0;
            // Number of header columns on the first line: 3 with the price right (quantity, unit,
            // unit price) and 2 without.
            int columnCountFirstline=0;

            // Each currency group gets its own item rows and its own summary. grandTotal is reset
            // here, so after the loop it holds the last group's grand total.
            for (String currency : currencies.keySet()) {
                grandTotal = 0d;
                Double total = 0d;
                Double totalPriceBeforeDiscount = 0d;

                // use hasDiscount to show the discount column
                List<ModelSalesItems> aItemList = currencies.get(currency);

                // Sets hasDiscount when any item of this group has a positive discount. A group
                // with no discounts cannot set it back to false.
                for (ModelSalesItems it : aItemList) {
                    if (it.Discount > 0) {
                        hasDiscount = true;
                        break;
                    }
                }

                // For each item, the rows are added in a fixed order: optional group title,
                // product name, optional SKU, variables and description, quantity header and
                // values, then a discount/VAT/amount header and values with the price right, then
                // cost rows with the purchase-price right, and finally three divider rows.
                for (ModelSalesItems item : aItemList) {

                    /*
                    LineItemTitle :begin
                     */
                    if(!TextUtils.isEmpty(item.Title)){
                        // A title row is added only when the title differs from the previous one,
                        // and the comparison carries across currency groups. For example, items
                        // titled A, A, B yield one A row then one B row.
                        if (!item.Title.equals(lastProductGroupTitle)) {
                            lastProductGroupTitle = item.Title;
                            TableRow productNameTableRowTitle = new TableRow(aActivity);
                            productNameTableRowTitle.setPadding(10, 0, 20, 0);
                            productNameTableRowTitle.setLayoutParams(layoutParamsTableRow);
                            TextView tvProductNameTableRowTitle = KeyValueDataDisplayHelper.getTextView(aActivity, item.Title, Gravity.START, Color.parseColor("#000000"), true, false, 18);
                            TableRow.LayoutParams tvProductNameTableRowParams = (TableRow.LayoutParams) tvProductNameTableRowTitle.getLayoutParams();
                            // Spanning 3 columns lets the title stretch over the quantity, unit
                            // and price columns.
                            tvProductNameTableRowParams.span = 3;
                            tvProductNameTableRowParams.setMargins(10, 0, 20, 0);
                            tvProductNameTableRowTitle.setLayoutParams(tvProductNameTableRowParams);
                            productNameTableRowTitle.addView(tvProductNameTableRowTitle);
                            layout.addView(productNameTableRowTitle, layoutParams);
                        }
                    }
                    /*
                    LineItemTitle :end
                     */
                    
                    /*
                    LineItemProductDisplayName :begin
                     */
                    TableRow productNameTableRow = new TableRow(aActivity);
                    // The product name row is always added. item.Product must therefore be present
                    // for every rendered item.
                    productNameTableRow.setPadding(10, 0, 20, 0);
                    productNameTableRow.setLayoutParams(layoutParamsTableRow);
                    TextView tvProductNameTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, item.Product.Displayname, Gravity.START, Color.parseColor("#000000"), true, false, 15);
                    TableRow.LayoutParams tvProductNameTableRowParams = (TableRow.LayoutParams) tvProductNameTableRow.getLayoutParams();
                    tvProductNameTableRowParams.span = 3;
                    tvProductNameTableRowParams.setMargins(10, 0, 20, 0);
                    tvProductNameTableRow.setLayoutParams(tvProductNameTableRowParams);
                    productNameTableRow.addView(tvProductNameTableRow);
                    layout.addView(productNameTableRow, layoutParams);
                    /*
                    LineItemProductDisplayName :end
                     */

                    /*
                    LineItemProductSku :begin
                    */
                    if (item.Product.Sku != null && !item.Product.Sku.isEmpty()) {
                        // Shown only for a non-empty SKU, as the localized label followed by ": "
                        // and the SKU, in a smaller 13sp text.
                        TableRow productSKUTableRow = new TableRow(aActivity);
                        productSKUTableRow.setPadding(10, 0, 20, 0);
                        productSKUTableRow.setLayoutParams(layoutParamsTableRow);
                        TextView tvProductSKUTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.product_sku) + ": " + item.Product.Sku, Gravity.LEFT, Color.parseColor("#000000"), false, false, 15);
                        tvProductSKUTableRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvProductSkuTableRowParams = (TableRow.LayoutParams) tvProductSKUTableRow.getLayoutParams();
                        tvProductSkuTableRowParams.span = 3;
                        tvProductSkuTableRowParams.setMargins(10, 0, 20, 0);
                        tvProductSKUTableRow.setLayoutParams(tvProductSkuTableRowParams);
                        productSKUTableRow.addView(tvProductSKUTableRow);
                        layout.addView(productSKUTableRow, layoutParams);
                    }
                    /*
                    LineItemProductSku :end
                     */

                    /*
                    LineItemProductVariables :begin
                    */
                    if (item.Variables != null) {
                        // Builds "Name: Value Unit, " for each measurement variable. Trimming
                        // leaves the trailing comma as the final character before removeLastChar
                        // is applied to the whole string.
                        SpannableStringBuilder vstring = new SpannableStringBuilder();
                        for (MeasurementVariable v : item.Variables) {
                            vstring.append(v.Name);
                            vstring.append(": ");
                            vstring.append(String.valueOf(v.Value));
                            vstring.append(" ");
                            vstring.append(v.Unit);
                            vstring.append(", ");

                        }
                        String variables = vstring.toString().trim();
                        variables = CommonFunctions.removeLastChar(variables);

                        TableRow productVariablesTableRow = new TableRow(aActivity);
                        productVariablesTableRow.setPadding(10, 0, 20, 0);
                        productVariablesTableRow.setLayoutParams(layoutParamsTableRow);
                        TextView tvProductVariablesTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, variables, Gravity.START, Color.parseColor("#000000"), false, false, 15);
                        tvProductVariablesTableRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvProductVariablesTableRowParams = (TableRow.LayoutParams) tvProductVariablesTableRow.getLayoutParams();
                        tvProductVariablesTableRowParams.span = 3;
                        tvProductVariablesTableRowParams.setMargins(10, 0, 20, 0);
                        tvProductVariablesTableRow.setLayoutParams(tvProductVariablesTableRowParams);
                        productVariablesTableRow.addView(tvProductVariablesTableRow);
                        layout.addView(productVariablesTableRow, layoutParams);
                    }
                    /*
                    LineItemProductVariables :end
                     */

                    /*
                    LineItemProductDescription :begin
                     */
                    if (item.Description != null && !item.Description.isEmpty()) {
                        // Description row is skipped for null or empty text and uses the same 13sp
                        // size as SKU and variables.
                        TableRow productDescriptionTableRow = new TableRow(aActivity);
                        productDescriptionTableRow.setPadding(10, 0, 20, 0);
                        productDescriptionTableRow.setLayoutParams(layoutParamsTableRow);
                        TextView tvProductDescriptionTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, item.Description, Gravity.START, Color.parseColor("#000000"), false, false, 15);
                        tvProductDescriptionTableRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvProductDescriptionTableRowParams = (TableRow.LayoutParams) tvProductDescriptionTableRow.getLayoutParams();
                        tvProductDescriptionTableRowParams.span = 3;
                        tvProductDescriptionTableRowParams.setMargins(10, 0, 20, 0);
                        tvProductDescriptionTableRow.setLayoutParams(tvProductDescriptionTableRowParams);
                        productDescriptionTableRow.addView(tvProductDescriptionTableRow);
                        layout.addView(productDescriptionTableRow, layoutParams);
                    }
                    /*
                    LineItemProductDescription :end
                     */

                    /*
                    Header - FirstLine :begin
                     */
                    TableRow firstLineTableRow = new TableRow(aActivity);
                    // The first line pairs a grey header row with a data row below it.
                    // columnCountFirstline records how many header cells it held for the divider
                    // width later.
                    firstLineTableRow.setPadding(10, 0, 20, 0);
                    firstLineTableRow.setLayoutParams(layoutParamsTableRow);

                    TextView tvFirstLineQuantityTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_quantity), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                    TableRow.LayoutParams tvFirstLineQuantityTextViewTableRowParams = (TableRow.LayoutParams) tvFirstLineQuantityTextViewTableRow.getLayoutParams();
                    tvFirstLineQuantityTextViewTableRowParams.setMargins(10, 0, 20, 0);
                    tvFirstLineQuantityTextViewTableRow.setLayoutParams(tvFirstLineQuantityTextViewTableRowParams);
                    firstLineTableRow.addView(tvFirstLineQuantityTextViewTableRow);

                    TextView tvFirstLineUnitTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_unit), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                    TableRow.LayoutParams tvFirstLineUnitTextViewTableRowParams = (TableRow.LayoutParams) tvFirstLineUnitTextViewTableRow.getLayoutParams();
                    tvFirstLineUnitTextViewTableRowParams.setMargins(10, 0, 20, 0);
                    tvFirstLineUnitTextViewTableRow.setLayoutParams(tvFirstLineUnitTextViewTableRowParams);
                    firstLineTableRow.addView(tvFirstLineUnitTextViewTableRow);

                    // we don't add price and line total if the user has no rights
                    if (userHasSectionPriceRight) {
                        // Unit price header is right-aligned with extra right padding so it lines
                        // up with the unit price value below.
                        TextView tvFirstLineUnitPriceTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_unitprice), Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams tvFirstLineUnitPriceTextViewTableRowParams = (TableRow.LayoutParams) tvFirstLineUnitPriceTextViewTableRow.getLayoutParams();
                        tvFirstLineUnitPriceTextViewTableRowParams.setMargins(10, 0, 20, 0);
                        tvFirstLineUnitPriceTextViewTableRow.setLayoutParams(tvFirstLineUnitPriceTextViewTableRowParams);
                        tvFirstLineUnitPriceTextViewTableRow.setPadding(0,0,20,0);
                        firstLineTableRow.addView(tvFirstLineUnitPriceTextViewTableRow);
                        columnCountFirstline = 3;
                    }
                    else{
                        columnCountFirstline = 2;
                    }
                    layout.addView(firstLineTableRow, layoutParams);
                    /*
                    Header - FirstLine :end
                     */

                    /*
                    Data - FirstLine :begin
                     */
                    TableRow firstLineTableRowData = new TableRow(aActivity);
                    // Data row for quantity, unit and, with the price right, the unit price. The
                    // cells line up under the header row above.
                    firstLineTableRowData.setPadding(10, 0, 20, 0);
                    firstLineTableRowData.setLayoutParams(layoutParamsTableRow);

                    // quantity and item discount values: 0 to 5 decimal places
                    NumberFormat numberFormatWithoutMinimumDecimalPlaces = NumberFormat.getInstance(currentlocale);
                    // Quantity and item discount show 0 to 5 fraction digits. Example: 3 shows as
                    // 3, and 2.5 as 2.5.
                    numberFormatWithoutMinimumDecimalPlaces.setMinimumFractionDigits(0);
                    numberFormatWithoutMinimumDecimalPlaces.setMaximumFractionDigits(5);

                    TextView tvFirstLineQuantityTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, numberFormatWithoutMinimumDecimalPlaces.format(item.Quantity), Gravity.START, Color.parseColor("#555555"), false, true, 14);
                    TableRow.LayoutParams tvFirstLineQuantityTextViewTableRowDataParams = (TableRow.LayoutParams) tvFirstLineQuantityTextViewTableRowData.getLayoutParams();
                    tvFirstLineQuantityTextViewTableRowDataParams.setMargins(10, 0, 20, 0);
                    tvFirstLineQuantityTextViewTableRowData.setLayoutParams(tvFirstLineQuantityTextViewTableRowDataParams);
                    firstLineTableRowData.addView(tvFirstLineQuantityTextViewTableRowData);

                    // A null unit shows as an empty cell so the unit price still lands in the
                    // third column.
                    TextView tvFirstLineUnitTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, item.Unit == null ? "" : item.Unit, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                    TableRow.LayoutParams tvFirstLineUnitTextViewTableRowDataParams = (TableRow.LayoutParams) tvFirstLineUnitTextViewTableRowData.getLayoutParams();
                    tvFirstLineUnitTextViewTableRowDataParams.setMargins(10, 0, 20, 0);
                    tvFirstLineUnitTextViewTableRowData.setLayoutParams(tvFirstLineUnitTextViewTableRowDataParams);
                    firstLineTableRowData.addView(tvFirstLineUnitTextViewTableRowData);

                    if (userHasSectionPriceRight) {
                        TextView tvFirstLineUnitPriceTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWithMaximum5DecimalPlaces, item.Price, item.CurrencyName, false), Gravity.END, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams tvFirstLineUnitPriceTextViewTableRowDataParams = (TableRow.LayoutParams) tvFirstLineUnitPriceTextViewTableRowData.getLayoutParams();
                        tvFirstLineUnitPriceTextViewTableRowDataParams.setMargins(10, 0, 20, 0);
                        tvFirstLineUnitPriceTextViewTableRowData.setLayoutParams(tvFirstLineUnitPriceTextViewTableRowDataParams);
                        tvFirstLineUnitPriceTextViewTableRowData.setPadding(0,0,20,0);
                        firstLineTableRowData.addView(tvFirstLineUnitPriceTextViewTableRowData);
                    }
                    layout.addView(firstLineTableRowData, layoutParams);
                    /*
                    Data - FirstLine :end
                     */

                    /*
                    Header - SecondLine :begin
                     */
                    int missingSecondLineMargin = 1;
                    // The second line always fills three columns. missingSecondLineMargin starts
                    // at 1, drops to 0 when the discount column exists, and gains 1 when there is
                    // no VAT column. The amount cell then spans missingSecondLineMargin + 1
                    // columns.
                    Log.d("TEAMGRAM", "before secondline header - columnCountFirstLine:" + columnCountFirstline);

                    TableRow secondLineTableRow = new TableRow(aActivity);
                    secondLineTableRow.setPadding(10, 0, 20, 0);
                    secondLineTableRow.setLayoutParams(layoutParamsTableRow);

                    // we add and count columns for discount and VAT only if the user has rights
                    if (userHasSectionPriceRight) {
                        // Example without discount but with VAT: margin 1, amount span 2, VAT 1 +
                        // amount 2 = 3 columns. Without discount or VAT: margin 2, span 3. With
                        // both: margin 0, no span set, 3 single cells.
                        if (hasDiscount) {
                            TextView tvSecondLineDiscountTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_discount), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                            TableRow.LayoutParams tvSecondLineDiscountTextViewTableRowParams = (TableRow.LayoutParams) tvSecondLineDiscountTextViewTableRow.getLayoutParams();
                            tvSecondLineDiscountTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvSecondLineDiscountTextViewTableRow.setLayoutParams(tvSecondLineDiscountTextViewTableRowParams);
                            secondLineTableRow.addView(tvSecondLineDiscountTextViewTableRow);
                            // columnCount counts cells added to this header rather than their
                            // spans, and it is compared with columnCountFirstline after the cost
                            // rows.
                            columnCount = 1;
                            missingSecondLineMargin = 0;
                        }
                        else{
                            columnCount = 0;
                        }

                        if (usesVat) {
                            TextView tvSecondLineVATTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_vat), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                            TableRow.LayoutParams tvSecondLineVATTextViewTableRowParams = (TableRow.LayoutParams) tvSecondLineVATTextViewTableRow.getLayoutParams();
                            tvSecondLineVATTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvSecondLineVATTextViewTableRow.setLayoutParams(tvSecondLineVATTextViewTableRowParams);
                            secondLineTableRow.addView(tvSecondLineVATTextViewTableRow);
                            columnCount += 1;
                        }
                        else{
                            missingSecondLineMargin += 1; // missingMargin
                        }

                        Log.d("TEAMGRAM", "before amount header - missingColumnCount:" + missingSecondLineMargin);

                        // With VAT the amount header uses the without-VAT label, because the line
                        // total below never includes VAT.
                        TextView tvSecondLineAmountTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, usesVat ? aActivity.getString(R.string.order_item_amount_withoutvat) : aActivity.getString(R.string.order_item_amount), Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams tvSecondLineAmountTextViewTableRowParams = (TableRow.LayoutParams) tvSecondLineAmountTextViewTableRow.getLayoutParams();
                        // The span is only set when something is missing. With both discount and
                        // VAT present the amount keeps its single-column default.
                        if(missingSecondLineMargin>0) {
                            tvSecondLineAmountTextViewTableRowParams.span = missingSecondLineMargin + 1;
                        }
                        tvSecondLineAmountTextViewTableRowParams.setMargins(10, 0, 20, 0);
                        tvSecondLineAmountTextViewTableRow.setLayoutParams(tvSecondLineAmountTextViewTableRowParams);
                        tvSecondLineAmountTextViewTableRow.setPadding(0,0,20,0);
                        secondLineTableRow.addView(tvSecondLineAmountTextViewTableRow);
                        columnCount += 1;

                        layout.addView(secondLineTableRow, layoutParams);
                    }
                    else{
                        // Without the price right neither the second-line header nor its data row
                        // is added. Only the first line's two columns count for the divider width.
                        columnCount = 0;
                    }
                    /*
                    Header - SecondLine :end
                     */

                    /*
                    /Data - Second line :begin
                     */
                    // we don't add price and line total if the user has no rights
                    if(userHasSectionPriceRight) {
                        // Values for the second-line header, in the same order: discount if the
                        // column exists, VAT if used, then the discounted line total spanning the
                        // same width as its header.
                        TableRow secondLineTableRowData = new TableRow(aActivity);
                        secondLineTableRowData.setPadding(10, 0, 20, 0);
                        secondLineTableRowData.setLayoutParams(layoutParamsTableRow);

                        if (hasDiscount) {
                            String discountText = "";

                            // DiscountType 0 is a percentage, shown through the
                            // order_discountValue template. Type 1 is an amount in the item's
                            // currency, formatted with the item's currency name.
                            if (item.DiscountType == 0) {
                                discountText = String.format(aActivity.getString(R.string.order_discountValue), numberFormatWithoutMinimumDecimalPlaces.format(item.Discount));
                            }
                            else if (item.DiscountType == 1) {
                                discountText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWithoutMinimumDecimalPlaces, item.Discount, item.CurrencyName, false);
                            }

                            // The cell stays empty for items with a zero discount, while the
                            // column itself remains so all rows line up.
                            TextView tvSecondLineDiscountTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, item.Discount == 0D ? "" : discountText, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                            TableRow.LayoutParams tvSecondLineDiscountTextViewTableRowParams = (TableRow.LayoutParams) tvSecondLineDiscountTextViewTableRowData.getLayoutParams();
                            tvSecondLineDiscountTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvSecondLineDiscountTextViewTableRowData.setLayoutParams(tvSecondLineDiscountTextViewTableRowParams);
                            secondLineTableRowData.addView(tvSecondLineDiscountTextViewTableRowData);
                        }

                        if (usesVat) {
                            // VAT shows the rate through the percent template with up to five
                            // fraction digits. A null VAT leaves the cell empty.
                            TextView tvSecondLineVatTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, item.Vat == null ? "" : String.format(aActivity.getString(R.string.order_percentwriter), numberFormatWithMaximum5DecimalPlaces.format(item.Vat)), Gravity.START, Color.parseColor("#555555"), false, true, 14);
                            TableRow.LayoutParams tvSecondLineVatTextViewTableRowParams = (TableRow.LayoutParams) tvSecondLineVatTextViewTableRowData.getLayoutParams();
                            tvSecondLineVatTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvSecondLineVatTextViewTableRowData.setLayoutParams(tvSecondLineVatTextViewTableRowParams);
                            secondLineTableRowData.addView(tvSecondLineVatTextViewTableRowData);
                        }

                        // Line total = quantity × price, minus the item discount. Example:
                        // quantity 2 at price 50 is 100. A type 0 discount of 10 gives 100 × 0.9 =
                        // 90, and a type 1 discount of 10 gives 100 − 10 = 90. Other types leave
                        // 100.
                        Double amountTD = item.Quantity * item.Price;
                        if (item.DiscountType == 0) {
                            amountTD = amountTD * ((100 - item.Discount) / 100);
                        }
                        else if (item.DiscountType == 1) {
                            amountTD = amountTD - item.Discount;
                        }

                        Log.d("TEAMGRAM", "TaskOrderGet - onPostExecute - total:" + amountTD + " - item.Discount:" + item.Discount + " - item.DiscountType:" + item.DiscountType);

                        // Stored on the item because the VAT summary later reads
                        // LineTotalWithDiscount from the same objects. This must happen before the
                        // summary runs for the group.
                        item.LineTotalWithDiscount = amountTD;
                        total += amountTD;

                        // The pre-discount sum lets the summary show how much the line discounts
                        // removed in total.
                        totalPriceBeforeDiscount += item.Quantity * item.Price;
                        TextView tvFirstLineTotalValueTextViewTableRow = KeyValueDataDisplayHelper.getTextView(aActivity, CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, item.LineTotalWithDiscount, item.CurrencyName, false), Gravity.END, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams tvFirstLineTotalValueTextViewTableRowParams = (TableRow.LayoutParams) tvFirstLineTotalValueTextViewTableRow.getLayoutParams();
                        if(missingSecondLineMargin>0) {
                            tvFirstLineTotalValueTextViewTableRowParams.span = missingSecondLineMargin + 1;
                        }
                        tvFirstLineTotalValueTextViewTableRowParams.setMargins(10, 0, 20, 0);
                        tvFirstLineTotalValueTextViewTableRow.setLayoutParams(tvFirstLineTotalValueTextViewTableRowParams);
                        tvFirstLineTotalValueTextViewTableRow.setPadding(0,0,20,0);
                        secondLineTableRowData.addView(tvFirstLineTotalValueTextViewTableRow);
                        layout.addView(secondLineTableRowData, layoutParams);
                    }
                    /*
                    /Data - Second line :end
                     */

                    /*
                    /Data - Third line :begin
                     */
                    TableRow thirdLineTableRowData = new TableRow(aActivity);
                    // Third and fourth lines show the unit cost label and value, right-aligned
                    // over three columns. Without the purchase-price right neither row is added.
                    thirdLineTableRowData.setPadding(10, 0, 20, 0);
                    thirdLineTableRowData.setLayoutParams(layoutParamsTableRow);

                    // With the right but no positive UnitCost, an empty row is still added.
                    if(userHasSectionPurchasePriceRight) {
                        if (item.UnitCost != null && item.UnitCost > 0D) {
                            TextView tvThirdLineUnitTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, aActivity.getString(R.string.order_item_unitcostprice), Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                            TableRow.LayoutParams tvThirdLineUnitTextViewTableRowParams = (TableRow.LayoutParams) tvThirdLineUnitTextViewTableRowData.getLayoutParams();
                            tvThirdLineUnitTextViewTableRowParams.span = 3;
                            tvThirdLineUnitTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvThirdLineUnitTextViewTableRowData.setLayoutParams(tvThirdLineUnitTextViewTableRowParams);
                            tvThirdLineUnitTextViewTableRowData.setPadding(0,0,20,0);
                            thirdLineTableRowData.addView(tvThirdLineUnitTextViewTableRowData);
                        }
                        layout.addView(thirdLineTableRowData, layoutParams);
                    }
                    /*
                    /Data - Third line :end
                     */

                    /*
                    /Data - Fourth line :begin
                     */
                    if(userHasSectionPurchasePriceRight) {
                        // The cost is formatted in the item's UnitCostCurrencyName, which can
                        // differ from the selling currency.
                        TableRow fourthLineTableRowData = new TableRow(aActivity);
                        fourthLineTableRowData.setPadding(10, 0, 20, 0);
                        fourthLineTableRowData.setLayoutParams(layoutParamsTableRow);

                        if (item.UnitCost != null && item.UnitCost > 0D) {
                            TextView tvFouthLineUnitTextViewTableRowData = KeyValueDataDisplayHelper.getTextView(aActivity, CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWithMaximum5DecimalPlaces, item.UnitCost, item.UnitCostCurrencyName, false), Gravity.END, Color.parseColor("#555555"), false, true, 14);
                            TableRow.LayoutParams tvFouthLineUnitTextViewTableRowParams = (TableRow.LayoutParams) tvFouthLineUnitTextViewTableRowData.getLayoutParams();
                            tvFouthLineUnitTextViewTableRowParams.span = 3;
                            tvFouthLineUnitTextViewTableRowParams.setMargins(10, 0, 20, 0);
                            tvFouthLineUnitTextViewTableRowData.setLayoutParams(tvFouthLineUnitTextViewTableRowParams);
                            tvFouthLineUnitTextViewTableRowData.setPadding(0,0,20,0);
                            fourthLineTableRowData.addView(tvFouthLineUnitTextViewTableRowData);
                        }
                        layout.addView(fourthLineTableRowData, layoutParams);
                    }
                    /*
                    /Data - Fourth line :end
                     */

                    Log.d("TEAMGRAM","after second line header - columnCountSecondLine:"+columnCount);

                    // The divider width takes the wider of the two header lines and is then raised
                    // to at least 3. Example: no price right gives 0 vs 2, then 2, then 3. With
                    // the price right, discount and VAT give 3 vs 3, which stays 3.
                    if(columnCount <= columnCountFirstline){
                        columnCount = columnCountFirstline;
                    }

                    Log.d("TEAMGRAM","divider - columnCount:"+columnCount);

                    if(columnCount <= 2){
                        columnCount = 3;
                    }

                    // Divider on line
                    DisplayMetrics metrics = aActivity.getResources().getDisplayMetrics();

                    // Three divider rows follow each item: a 10dp blank spacer, a 1dp grey rule,
                    // and a row whose height is 0dp. All three span columnCount columns.
                    TableRow dividerTableRow = new TableRow(aActivity);
                    TableRow.LayoutParams dividerTableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    dividerTableRow.setLayoutParams(dividerTableRowParams);

                    // TypedValue.applyDimension turns dp into pixels for this screen. Example:
                    // 10dp at density 2.0 is 20px.
                    View dividerView = new View(aActivity);
                    float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                    TableRow.LayoutParams dividerParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) dp);
                    // a single column still spans two
                    dividerParams.span = 0x00000001 == columnCount ? 0x00000002 : columnCount;
                    dividerView.setLayoutParams(dividerParams);
                    dividerTableRow.addView(dividerView);

                    TableLayout.LayoutParams dividerTableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(dividerTableRow, dividerTableLayoutParams);

                    // Divider on line
                    TableRow dividerTableRow2 = new TableRow(aActivity);
                    // The visible separator between items, 1dp high in a light grey.
                    TableRow.LayoutParams dividerTableRowParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    dividerTableRow2.setLayoutParams(dividerTableRowParams2);

                    View dividerView2 = new View(aActivity);
                    float dp2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
                    TableRow.LayoutParams dividerParams2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) dp2);
                    dividerParams2.span = 0x00000001 == columnCount ? 0x00000002 : columnCount;
                    dividerView2.setLayoutParams(dividerParams2);
                    dividerView2.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    dividerTableRow2.addView(dividerView2);

                    TableLayout.LayoutParams dividerTableLayoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(dividerTableRow2, dividerTableLayoutParams2);

                    // Divider on line
                    TableRow dividerTableRow3 = new TableRow(aActivity);
                    // Height of 0dp means this row adds an empty span-wide cell with no height of
                    // its own.
                    TableRow.LayoutParams dividerTableRowParams3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    dividerTableRow3.setLayoutParams(dividerTableRowParams3);

                    View dividerView3 = new View(aActivity);
                    float dp3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, metrics);
                    TableRow.LayoutParams dividerParams3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) dp3);
                    dividerParams3.span = 0x00000001 == columnCount ? 0x00000002 : columnCount;
                    dividerView3.setLayoutParams(dividerParams3);
                    dividerTableRow3.addView(dividerView3);

                    TableLayout.LayoutParams dividerTableLayoutParams3 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    layout.addView(dividerTableRow3, dividerTableLayoutParams3);
                }

                // Summaries for the currency are built only with the price right. The rows are:
                // subtotal, optional order discount and discounted total, then VAT and the grand
                // total.
                if(userHasSectionPriceRight) {
                    /*
                    START: _SUMMARY_
                     */
                    // CALCULATIONS
                    Boolean applyDiscount = false;

                    // An order discount applies to this group when it is non-zero and either a
                    // percentage (type 0) or a fixed amount (type 1) in this exact currency. A
                    // fixed discount in another currency leaves the group undiscounted.
                    if(result.orderGet.Discount!= 0D) {
                        if(result.orderGet.DiscountType == 0) {
                            applyDiscount = true;
                        }
                        else if(result.orderGet.DiscountType == 1) {
                            if(currency.equals(result.orderGet.DiscountCurrencyName)) {
                                applyDiscount = true;
                            }
                        }
                    }

                    // These row settings are not used by the summary rows; each
                    // addSummaryRowToTable call builds its own row.
                    TableRow summaryRowTotalTextView = new TableRow(aActivity);
                    summaryRowTotalTextView.setPadding(10, 0, 20, 0);
                    summaryRowTotalTextView.setLayoutParams(layoutParamsTableRow);

                    // Difference between the undiscounted and discounted line sums. Example: lines
                    // of 100 and 50 with 10% off the first give 150 − 140 = 10, which the subtotal
                    // label then reports.
                    Double totalDiscount = totalPriceBeforeDiscount - total;

                    String discountValue = "";
                    discountValue = String.format(aActivity.getString(R.string.order_linediscountinfo), numberFormatWith2DecimalPlaces.format(totalDiscount), currency);

                    // Label is optional currency prefix, subtotal text, the line discount note
                    // only when non-zero, then a colon. The value is the summed discounted line
                    // totals.
                    String tvSummaryRowTotalTextView = (multipleCurrencies ? currency+" ":"") + aActivity.getString(R.string.order_item_total) + (totalDiscount==0D ? "" : discountValue) + ":";
                    String tvSummaryRowTotalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, total, currency, false);
                    this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowTotalTextView, tvSummaryRowTotalText, columnCount, false);

                    // ORDER DISCOUNT CALCULATIONS
                    if(applyDiscount) {
                        // Fixed discount: total − amount, e.g. 140 − 20 = 120. Percentage: total ×
                        // (100 − rate)/100, e.g. 140 × 0.9 = 126. The discount row shows the
                        // difference in parentheses, followed by the discounted total.
                        Double totalAfterDiscount = null;
                        if(result.orderGet.DiscountType == 1){
                            totalAfterDiscount = total-result.orderGet.Discount;
                        }
                        else if(result.orderGet.DiscountType == 0){
                            totalAfterDiscount = total * ((100 - result.orderGet.Discount) / 100);
                        }
                        String discountPercentage = "";
                        if(result.orderGet.DiscountType == 0) {
                            discountPercentage = " (" + String.format(aActivity.getString(R.string.order_percentwriter), numberFormatWith2DecimalPlaces.format(result.orderGet.Discount)) + ")";
                        }
                        String tvSummaryRowDiscountTextView = (multipleCurrencies ? currency+" ":"") + aActivity.getString(R.string.order_discount)+discountPercentage+":";
                        String tvSummaryRowDiscountText = "("+CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, total-totalAfterDiscount, currency, false)+")";
                        this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowDiscountTextView, tvSummaryRowDiscountText, columnCount, true);

                        String tvSummaryRowDiscountedTotalTextView = (multipleCurrencies ? currency+" ":"") + aActivity.getString(R.string.order_discountedTotal) + ":";
                        String tvSummaryRowDiscountedTotalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, totalAfterDiscount, currency, false);
                        this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowDiscountedTotalTextView, tvSummaryRowDiscountedTotalText, columnCount, true);

                        total = totalAfterDiscount;
                    }

                    // total now means the amount after any order discount. Without VAT it is also
                    // the grand total carried to the deposit rows.
                    grandTotal = total;
                    if(usesVat) {
                        // Collects the items with a positive VAT rate and sums their line totals
                        // per rate. A new object is built for a repeated rate, so the item first
                        // stored under that rate is not changed.
                        List<ModelSalesItems> modelOrderItemsVatConteiners = new ArrayList<ModelSalesItems>();
                        Hashtable<Double, ModelSalesItems> dictionaryVatTotals = new Hashtable<>();
                        for (ModelSalesItems oi : aItemList) {
                            if(oi.Vat != null && oi.Vat > 0D) {
                                modelOrderItemsVatConteiners.add(oi);
                                if (dictionaryVatTotals.containsKey(oi.Vat)) {
                                    ModelSalesItems valueModelSalesItems = dictionaryVatTotals.get(oi.Vat);
                                    ModelSalesItems newValueModelSalesItems = new ModelSalesItems();
                                    newValueModelSalesItems.LineTotalWithDiscount = valueModelSalesItems.LineTotalWithDiscount + oi.LineTotalWithDiscount;
                                    newValueModelSalesItems.LineTotal = valueModelSalesItems.LineTotal + oi.LineTotal;
                                    newValueModelSalesItems.Vat = valueModelSalesItems.Vat;
                                    dictionaryVatTotals.put(oi.Vat, newValueModelSalesItems);
                                } else {
                                    dictionaryVatTotals.put(oi.Vat, oi);
                                }
                            }
                        }

                        // check whether all items with VAT share the same rate
                        Double vatSoloPercentage = 0d;
                        // vatIsSolo stays true when every item with VAT has the same rate, or when
                        // no item has VAT. The first such item's rate is kept for the single-rate
                        // label.
                        Boolean vatIsSolo = true;
                        if (modelOrderItemsVatConteiners.size() > 0) {
                            for (int i = 0; i < modelOrderItemsVatConteiners.size(); i++) {
                                ModelSalesItems om = modelOrderItemsVatConteiners.get(i);
                                if (i == 0) {
                                    vatSoloPercentage = om.Vat;
                                } else {
                                    if (vatSoloPercentage.doubleValue() != om.Vat.doubleValue()) {
                                        vatIsSolo = false;
                                        break;
                                    }
                                }
                            }
                            vatSoloPercentage = modelOrderItemsVatConteiners.get(0).Vat;
                        }

                        // grand total including VAT
                        if(result.orderGet.DiscountType == 1) {
                            Double lineSum = 0d;
                            Double vatSum = 0d;
                            for (ModelSalesItems it : aItemList) {
                                lineSum += it.LineTotalWithDiscount;
                                vatSum += it.LineTotalWithDiscount * (it.Vat == null ? 0 : it.Vat / 100);
                            }
                            grandTotal = total + (lineSum == 0d ? 0d : vatSum * total / lineSum);
                        }
                        else{
                            // Otherwise every line is reduced by the order percentage and then VAT
                            // is added. Example: 100 at 20% with a 10% order discount gives 100 ×
                            // 0.9 × 1.2 = 108. The order's Discount value is applied here whatever
                            // applyDiscount decided.
                            Double subTotalWithVat = 0d;
                            for (ModelSalesItems it : aItemList) {
                                subTotalWithVat += (it.LineTotalWithDiscount * (((double)(100 - result.orderGet.Discount)) / 100)) * ((it.Vat == null ? 0:it.Vat / 100) + 1);
                                Log.d("TEAMGRAM", "TaskOrderGet - onPostExecute - sum:"+subTotalWithVat+" - item.LineTotalWithDiscount:"+it.LineTotalWithDiscount+" - item.Vat:"+it.Vat);
                            }
                            grandTotal = subTotalWithVat;
                        }

                        // With mixed rates, one row is added per rate: group line total × discount
                        // factor × rate. Example: 200 at 10% with a 5% discount gives 200 × 0.95 ×
                        // 0.1 = 19. Hashtable iteration order is unspecified, so the rate rows may
                        // appear in any order.
                        if(!vatIsSolo) {
                            for (Double vat : dictionaryVatTotals.keySet()) {
                                ModelSalesItems vatGroup = dictionaryVatTotals.get(vat);
                                Double vatTotal = 0d;
                                vatTotal += vatGroup.LineTotalWithDiscount * (result.orderGet.DiscountType == 1 ? 1 : ((double)(100 - result.orderGet.Discount)) / 100) * (vatGroup.Vat / 100);
                                Log.d("TEAMGRAM","TaskOrderGet - onPostExecute - vattotal:"+vatTotal+" - vatGroup.LineTotalWithDiscount:"+vatGroup.LineTotalWithDiscount+" - vatGroup.Vat:"+vatGroup.Vat);
                                String vatPercentage = String.format(aActivity.getString(R.string.order_percentwriter),numberFormatWithMaximum5DecimalPlaces.format(vatGroup.Vat));
                                String tvSummaryRowTotalTextView1VAT = (multipleCurrencies ? currency+" ":"") + aActivity.getString(R.string.order_item_vat) + " ("+vatPercentage+"):";
                                String tvSummaryRowTotalText1VAT = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, vatTotal, currency, false);
                                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowTotalTextView1VAT, tvSummaryRowTotalText1VAT, columnCount, true);
                            }
                        }

                        // VAT and grand total rows appear only when VAT changed the amount. With a
                        // single rate the label names that rate; with mixed rates it uses the
                        // total-VAT text. The value is grandTotal − total, e.g. 207 − 180 = 27.
                        if (Math.abs(grandTotal - total) > 0d) {

                            String vatSoloPercentageFormated = String.format(aActivity.getString(R.string.order_percentwriter),numberFormatWith2DecimalPlaces.format(vatSoloPercentage));
                            String tvSummaryRowTotalTextView2VAT = (multipleCurrencies ? currency+" ":"") + (!vatIsSolo ? aActivity.getString(R.string.order_total_vat) : aActivity.getString(R.string.order_item_vat) + " (" + vatSoloPercentageFormated + ") ") + ":";
                            String tvSummaryRowTotalText2VAT = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, grandTotal - total, currency, false);

                            Log.d("TEAMGRAM","TaskOrderGet - onPostExecute - grandtotal:"+grandTotal+" - discountedTotal:"+total+" - grandtotal - discountedTotal:"+(grandTotal-total));
                            this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowTotalTextView2VAT, tvSummaryRowTotalText2VAT, columnCount, true);

                            // Final total
                            String tvSummaryRowTotalTextView3 = (multipleCurrencies ? currency+" ":"") + aActivity.getString(R.string.order_grand_total) + ":";
                            String tvSummaryRowTotalText3 = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, grandTotal, currency, false);
                            this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, tvSummaryRowTotalTextView3, tvSummaryRowTotalText3, columnCount, true);
                        }
                    }
                    /*
                    END: _SUMMARY_
                     */
                }
            }

            // Deposit
            if(userHasSectionPriceRight && !multipleCurrencies && result.orderGet.Deposit>0d) {
                // Divider on line
                View dividerV2 = new View(aActivity);
                // Deposit rows need the price right, a single currency and a positive deposit. A
                // thin dark rule separates them from the summaries.
                dividerV2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                dividerV2.setBackgroundColor(Color.rgb(51, 51, 51));
                layout.addView(dividerV2);

                // Deposit label
                String valueString = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, result.orderGet.Deposit, soleCurrencyName, false);
                // Deposit shows in parentheses in the sole currency. The balance is grandTotal −
                // Deposit, so after VAT 207 and a deposit of 50 it shows 157.
                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, aActivity.getString(R.string.order_deposit)+":", "("+valueString+")", columnCount, true);

                // Balance due
                Double balanceDue = grandTotal - result.orderGet.Deposit;
                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, aActivity.getString(R.string.order_balancedue) + ":", CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, balanceDue, soleCurrencyName, false), columnCount, true);
            }

            // Cost/Profit
            if(userHasSectionPurchasePriceRight && result.orderGet.TotalCost>0d) {
                // Divider on line
                View dividerV2 = new View(aActivity);
                // Cost and profit come straight from the server's TotalCost, Profit and
                // ProfitPercentage in ProfitCurrencyName. The rows appear only with the
                // purchase-price right and a positive cost.
                dividerV2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                dividerV2.setBackgroundColor(Color.rgb(51, 51, 51));
                layout.addView(dividerV2);

                // Cost label
                String valueString = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, result.orderGet.TotalCost, result.orderGet.ProfitCurrencyName, false);
                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, aActivity.getString(R.string.order_cost)+":", "("+valueString+")", columnCount, true);

                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, aActivity.getString(R.string.order_profit) + ":", CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, result.orderGet.Profit, result.orderGet.ProfitCurrencyName, false), columnCount, true);

                this.addSummaryRowToTable(aActivity, layout, layoutParamsTableRow, aActivity.getString(R.string.order_profit) + " %:", result.orderGet.ProfitPercentage+"%", columnCount, true);
            }

            // Total summary
            if((multipleCurrencies || !soleCurrencyName.equals(result.orderGet.CurrencyName)) && userHasSectionPriceRight) {
                // Date
                String lastActivityDate = RelDate.DateViewer(aActivity, new DateTime(result.orderGet.LastActivityDate), true, true, true, true);
                // A server-side total is added under the order info when the price right is
                // present and either several currencies are used or the only currency differs from
                // the order's own CurrencyName. It shows DiscountedTotal in that currency with the
                // last activity date.
                String totalSumarryFormated = String.format(aActivity.getString(R.string.order_totalsummary), CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(numberFormatWith2DecimalPlaces, result.orderGet.DiscountedTotal, result.orderGet.CurrencyName, false), lastActivityDate);

                TextView orderSummaryTotalTextView = new TextView(aActivity);
                orderSummaryTotalTextView.setId(R.id.order_ordertotalsummary_key);
                orderSummaryTotalTextView.setText(totalSumarryFormated);
                orderSummaryTotalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                RelativeLayout.LayoutParams lparam_orderSummaryTotalTextView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lparam_orderSummaryTotalTextView.setMargins(15, 25, 15, 25);
                orderSummaryTotalTextView.setLayoutParams(lparam_orderSummaryTotalTextView);
                orderSummaryTotalTextView.setTextColor(Color.parseColor("#555555"));
                orderInfoRelativeLayout.addView(orderSummaryTotalTextView);

                // Divider line
                View dividerV = new View(aActivity);
                dividerV.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                dividerV.setBackgroundColor(Color.rgb(51, 51, 51));
                salesInfoTableLayout.addView(dividerV);
            }
            /*
            END: _SUMMARY_
            */

            // -- FooterText
            SpannableStringBuilder footerSpannableStringBuilder = new SpannableStringBuilder();
            // Intro and footer texts are parsed as HTML before display. Each row appears only when
            // its text is non-null.
            if (result.orderGet.FooterText != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_footertextshow), new SpannableStringBuilder(Html.fromHtml(result.orderGet.FooterText)),
                        R.drawable.contactinfo_black_detail, null, false, true, false, true);
            }

            // -- order_date
            if (result.orderGet.OrderDate != null) {
                // Each date row appears only when the date is set. All three use the same RelDate
                // display flags, unlike the total summary's date.
                String order_date = RelDate.DateViewer(aActivity,new DateTime(result.orderGet.OrderDate),false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_date), order_date,
                        R.drawable.contactinfo_black_date, null, false, false, false, true);
            }

            // -- order due date
            if (result.orderGet.ScheduledFulfilment != null) {
                String ScheduledFulfilment = RelDate.DateViewer(aActivity,new DateTime(result.orderGet.ScheduledFulfilment),false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_scheduledfullfilment), ScheduledFulfilment,
                        R.drawable.contactinfo_black_date, null, false, false, false, true);
            }

            // -- order fullfilment date
            if (result.orderGet.ActualFulfilment != null) {
                String ActualFulfilment = RelDate.DateViewer(aActivity,new DateTime(result.orderGet.ActualFulfilment),false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_actualfullfilment), ActualFulfilment,
                        R.drawable.contactinfo_black_date, null, false, false, false, true);
            }

            // -- BillingAddress
            if (result.orderGet.BillingAddress != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_billingaddress), result.orderGet.BillingAddress,
                        R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false, false, false, true);
            }

            // -- DeliveryAddress
            if (result.orderGet.DeliveryAddress != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_deliveryaddress), result.orderGet.DeliveryAddress,
                        R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false, false, false, true);
            }

            // -- CustomerPhone
            if (result.orderGet.CustomerPhone != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_customerphone), result.orderGet.CustomerPhone,
                        R.drawable.contactinfo_black_phone, Linkifiers.UrlType.PHONE, false, false, false, true);
            }

            // -- Description
            if (result.orderGet.Description != null && !result.orderGet.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        aActivity.getString(R.string.order_description), result.orderGet.Description,
                        R.drawable.contactinfo_black_detail, null, false, false, false, true);
            }

            // tags :begin
            KeyValueDataDisplayHelper.showTags(aActivity, salesInfoTableLayout, result.orderGet.Tags, false);
            // tags :end

            // -- from proposal
            if (result.orderGet.ParentProposal != null) {

                // Only the proposal's display name within the formatted text becomes a link.
                // indexOf finds its first occurrence, and the span ends after that many
                // characters.
                String parentProposal = String.format(aActivity.getString(R.string.order_fromproposal), result.orderGet.ParentProposal.Displayname);

                SpannableStringBuilder sslabelTag = new SpannableStringBuilder(parentProposal);
                CustomSpans.CustomURLSpanRelations quotelink = new CustomSpans.CustomURLSpanRelations(this.fragmentManager, config, result.orderGet.ParentProposal.ClassName, result.orderGet.ParentProposal.Id.intValue(), result.orderGet.ParentProposal.Own, false, "#0b7bc0");
                // If the display name does not occur in the formatted string, start is −1 and
                // setSpan receives a negative start.
                int start = parentProposal.indexOf(result.orderGet.ParentProposal.Displayname);
                int end = start + result.orderGet.ParentProposal.Displayname.length();
                sslabelTag.setSpan(quotelink, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                        "", sslabelTag,
                        R.drawable.contactinfo_black_proposal, null, true, false, false, true);
            }

            // contact - related crmentities
            KeyValueDataDisplayHelper.showRelatedRecordsCrmEntity(aActivity, fragmentManager, salesInfoTableLayout, relatedCrmEntities, false, false);

            // -- contact custom field Identification No
            if(result.orderGet.RelatedEntity!=null) {

                // Tax number and tax office rows come from the main related record and are skipped
                // when null or empty.
                if(result.orderGet.RelatedEntity.TaxNo != null && !result.orderGet.RelatedEntity.TaxNo.isEmpty()) {
                    KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                            aActivity.getString(R.string.contacttype_tax_or_identityno), result.orderGet.RelatedEntity.TaxNo,
                            R.drawable.contactinfo_black_tax, null, false, false, false, true);
                }

                if(result.orderGet.RelatedEntity.TaxOffice != null && !result.orderGet.RelatedEntity.TaxOffice.isEmpty()) {
                    KeyValueDataDisplayHelper.prepareTableRowWithData(aActivity, salesInfoTableLayout, null,
                            aActivity.getString(R.string.contacttype_taxoffice), result.orderGet.RelatedEntity.TaxOffice,
                            R.drawable.contactinfo_black_tax, null, false, false, false, true);
                }
            }

            // custom fields
            List<ModelCustomFieldDatas> customFieldDatas = result.orderGet.CustomFieldDatas;
            // The remaining helpers add custom fields to the sales info table and fill the
            // metadata table. The metadata table's expand header and arrow are passed in for it to
            // use.
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(aActivity, fragmentManager, salesInfoTableLayout, customFieldDatas, false);

            RelativeLayout expandableViewClickableContent = (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content);
            ImageView imageViewArrow = (ImageView) view.findViewById(R.id.expandable_view_right_icon);

            TableLayout tlMetaData = (TableLayout) view.findViewById(R.id.tl_metadata);
            KeyValueDataDisplayHelper.showEntityMetadata(aActivity, fragmentManager, tlMetaData, result.orderGet.EnteredDate, result.orderGet.EnteredBy, result.orderGet.ModifiedDate, result.orderGet.ModifiedBy, result.orderGet.LastActivityDate, result.orderGet.Owner, result.orderGet.WritersIdToString, result.orderGet.ReadersIdToString, false, expandableViewClickableContent, imageViewArrow);

            // The listener is called only after every view has been built, with success true and
            // the loaded order.
            listener.onComplete(true, result.orderGet);
        }
    }

    /**
     * Adds one full-width summary row: a light background spanning columnCount table columns,
     * split 70/30 by weight between the right-aligned label and the value. The label is always
     * bold; boldTheValue controls the value.
     */
    private void addSummaryRowToTable(Activity aActivity, TableLayout table, TableRow.LayoutParams layoutParamsTableRow, String tvSummaryRowVatText, String tvSummaryRowVatText1, int columnCount, Boolean boldTheValue){
        LinearLayout summaryRowTextView = new LinearLayout(aActivity);
        TableRow.LayoutParams summaryRowTextViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        summaryRowTextViewParams.span = columnCount;
        summaryRowTextView.setLayoutParams(summaryRowTextViewParams);
        summaryRowTextView.setBackgroundColor(Color.parseColor("#f9f9f9"));

        LinearLayout summaryRowTextViewLeft = new LinearLayout(aActivity);
        TableRow.LayoutParams summaryRowTextViewLeftParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        summaryRowTextViewLeftParams.weight = 70;
        summaryRowTextViewLeft.setGravity(Gravity.END);
        summaryRowTextViewLeft.setLayoutParams(summaryRowTextViewLeftParams);

        TextView tvSummaryRowVAT = KeyValueDataDisplayHelper.getTextView(aActivity, tvSummaryRowVatText, Gravity.END, Color.parseColor("#555555"), true, boldTheValue, 14);

        summaryRowTextViewLeft.addView(tvSummaryRowVAT);
        summaryRowTextView.addView(summaryRowTextViewLeft);

        LinearLayout summaryRowTextViewRight = new LinearLayout(aActivity);
        TableRow.LayoutParams summaryRowTextViewRightParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
        summaryRowTextViewRightParams.weight = 30;
        summaryRowTextViewRight.setGravity(Gravity.END);
        summaryRowTextViewRight.setLayoutParams(summaryRowTextViewRightParams);

        TextView tvSummaryRow = KeyValueDataDisplayHelper.getTextView(aActivity, tvSummaryRowVatText1, Gravity.END, Color.parseColor("#555555"), false, true, 14);
        TableRow.LayoutParams tvSummaryRowParams = (TableRow.LayoutParams) tvSummaryRow.getLayoutParams();
        tvSummaryRowParams.setMargins(10, 0, 20, 0);
        tvSummaryRow.setLayoutParams(tvSummaryRowParams);
        tvSummaryRow.setPadding(0,0,20,0);
        summaryRowTextViewRight.addView(tvSummaryRow);
        summaryRowTextView.addView(summaryRowTextViewRight);

        TableRow summaryRowTotalTextView = new TableRow(aActivity);
        summaryRowTotalTextView.setPadding(20, 0, 20, 0);
        summaryRowTotalTextView.setLayoutParams(layoutParamsTableRow);
        summaryRowTotalTextView.addView(summaryRowTextView);
        TableLayout.LayoutParams layoutParams2 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        table.addView(summaryRowTotalTextView, layoutParams2);
    }

    /*
    onComplete
     */
    public interface AsyncListenerOrderGet {
        /**
         * success is false with a null order after code 0, 500 or 404, and true with the loaded
         * order after rendering. It is not called on 401.
         */
        void onComplete(Boolean success, ModelOrderGet mOrderGet);
    }
}
