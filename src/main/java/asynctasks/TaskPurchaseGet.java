/*
 * Loads one purchase by id on a background thread, then on the UI thread either handles an error
 * or fills a prepared purchase detail view with tabs, an item table, per-currency totals and
 * information rows. doInBackground only times and performs the fetch through cPurchases.Get.
 * onPostExecute reads the returned ModelResult's httpCode to choose a branch. On the render path
 * it adds rows to several TableLayouts found in the supplied view, hands a filled
 * ModelSetupTabsForPurchase to TabHelpers and, last of all, passes the purchase to the listener.
 * The Context must be an Activity, and the view must already hold the progress bar, tables and
 * layouts that are looked up by id.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import controllers.cPurchases;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsPurchase;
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
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import models.MeasurementVariable;
import models.ModelCustomFieldDatas;
import models.ModelPurchaseGet;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelResult;
import models.ModelSalesItems;
import models.ModelSetupTabsForPurchase;

import org.joda.time.DateTime;

/**
 * AsyncTask with no input or progress values whose result is the ModelResult from the fetch. An
 * AsyncTask instance can be executed only once, so a reload needs a new task.
 */
public class TaskPurchaseGet extends AsyncTask<Void, Void, ModelResult> {

    /**
     * Outcome callback. The no-response, server-error and not-found cases pass false with a null
     * purchase, and the render path passes true with the purchase once the view is built. A 401
     * goes to the login screen and makes no callback.
     */
    public interface AsyncListenerPurchaseGet {
        void onComplete(Boolean status, ModelPurchaseGet purchaseGet);
    }

    /**
     * Cast to Activity in onPostExecute for strings, snackbars, new views and starting the login
     * screen, so callers must pass an Activity here.
     */
    private Context ctx;
    /**
     * Record id handed to cPurchases.Get in doInBackground.
     */
    private int id;
    /**
     * Root of the detail layout. Every table, layout and the progress bar used in onPostExecute is
     * found under it by id, so it must be inflated before the task finishes.
     */
    private View view;
    /**
     * Public and also settable through setListener. It is read only in onPostExecute, on the UI
     * thread.
     */
    public AsyncListenerPurchaseGet listener = null;
    /**
     * Written on the worker thread just before the fetch and read in onPostExecute. AsyncTask
     * makes writes in doInBackground visible to onPostExecute, so no extra synchronization is
     * involved.
     */
    private long startTime;
    /**
     * Built once from the default SharedPreferences. It supplies the domain's VAT flag and is
     * passed on to the tab model and to the proposal link span.
     */
    private Config config;
    /**
     * Not used for anything in this class itself. It is forwarded to tab setup, link spans,
     * related-record, custom-field and metadata helpers.
     */
    private FragmentManager fragmentManager;

    /**
     * Only stores its arguments and reads preferences. Nothing is fetched until the caller
     * executes the task.
     */
    public TaskPurchaseGet(FragmentManager fm, AsyncListenerPurchaseGet listener, Context ctx, int id, View view) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        setListener(listener);
        this.fragmentManager = fm;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.config = new Config(settings);
    }

    /**
     * Replaces any listener given to the constructor. A null callback is allowed in the error
     * branches, which check for it.
     */
    public void setListener(AsyncListenerPurchaseGet callback) {
        Log.d("TEAMGRAM", "TaskPurchaseGet - setListener fired");
        listener = callback;
    }

    /**
     * Only logs. The progress bar is expected to be showing already, since only onPostExecute
     * touches it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("TEAMGRAM", "TaskPurchaseGet - onPreExecute fired");
    }

    @Override
    protected ModelResult doInBackground(Void... args) {
        Log.d("TEAMGRAM", "TaskPurchaseGet - doInBackground - calling controllers.cPurchases.Get");
        startTime = System.currentTimeMillis();
        // The result is used as-is in onPostExecute. Its httpCode picks the branch, and
        // purchaseGet carries the data on the render path.
        return cPurchases.Get(ctx, id);
    }

    @Override
    protected void onPostExecute(ModelResult result) {
        // Elapsed milliseconds of the fetch alone. It is sent as an analytics timing hit under the
        // category Purchase before any branch runs, so failed loads are timed too.
        long loadTime = System.currentTimeMillis() - startTime;
        MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder()
                .setCategory("Purchase").setValue(loadTime).setVariable("PurchaseGet")
                .setLabel(null)
                .build());
        Log.d("TEAMGRAM", "TaskPurchaseGet - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);
        // A non-Activity context makes this cast throw a ClassCastException before any UI is
        // touched.
        Activity activity = (Activity)ctx;


        // Hidden before branching, so the spinner disappears in every case, including errors and
        // the login redirect.
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressbar_page);
        pb.setVisibility(View.GONE);

        // Unauthorized: opens the login screen with one of two boolean extras, depending on
        // whether the result reports a lockout. The listener is not called on this path.
        if (result.httpCode == 401) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                loginIntent.putExtra("error401locked", true);
            } else {
                loginIntent.putExtra("error401", true);
            }
            activity.startActivity(loginIntent);
        } else if (result.httpCode == 0) {
            // Status 0 is treated as no response at all. The snackbar is attached to the
            // activity's content root, and the listener then receives false with no purchase.
            Snackbar mSnackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            mSnackbar.show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 500) {
            // A 500 shows a server-error snackbar and then reports failure in the same way as the
            // no-response case.
            Snackbar mSnackbar = Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            mSnackbar.show();
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 404) {
            // Not found ends quietly, with only the failure callback and no message.
            if (listener != null) {
                listener.onComplete(false, null);
            }
        } else {
            // Every other status, success included, renders the purchase. orderItemsTable gets
            // item rows and per-currency totals, rl_order_infos the cross-currency summary line,
            // and orderInfos1table the intro text.
            TableLayout orderItemsTable = (TableLayout) view.findViewById(R.id.tl_orderitems);
            RelativeLayout rl_order_infos = (RelativeLayout) view.findViewById(R.id.rl_order_infos);
            TableLayout orderInfos1table = (TableLayout) view.findViewById(R.id.tl_orderinfos1);

            // A domain-wide setting, not a per-purchase one. It decides whether the VAT columns,
            // the VAT rows and the grand total appear for every item and currency group.
            Boolean orderUsesVat = config.DomainInfo().UsesVat;

            // These defaults stay when the purchase has no RelatedEntity, so the tab model always
            // receives concrete values.
            int relatedEntityId = 0;
            String relatedEntityName = "";
            String relatedEntityController = "";
            Boolean relatedEntityOwn = false;
    
            if (result.purchaseGet != null && result.purchaseGet.RelatedEntity != null) {
                relatedEntityId = result.purchaseGet.RelatedEntity.Id;
                relatedEntityName = result.purchaseGet.RelatedEntity.Displayname;
                relatedEntityController = result.purchaseGet.RelatedEntity.ClassName;
                relatedEntityOwn = result.purchaseGet.RelatedEntity.Own;
            }


            // The full list is scanned, but only the first Opportunity in list order is passed to
            // the tabs. The same list is reused near the end for the related-records section.
            List<ModelRelatedEntitiesCrmEntity> orderRelatedEntities = result.purchaseGet.RelatedEntities;
            List<ModelRelatedEntitiesCrmEntity> relatedEntitiesOpportunities = new ArrayList<>();
            for (ModelRelatedEntitiesCrmEntity entity : orderRelatedEntities) {
                if (entity.ClassName.equals("Opportunity")) {
                    relatedEntitiesOpportunities.add(entity);
                }
            }
            int relatedEntityOpportunityId = 0;
            String relatedEntityOpportunityDisplayname = "";
            String relatedEntityOpportunityClassName = "";
            Boolean relatedEntityOpportunityOwn = false;
            if (relatedEntitiesOpportunities.size() > 0) {
                relatedEntityOpportunityId = relatedEntitiesOpportunities.get(0).Id;
                relatedEntityOpportunityDisplayname = relatedEntitiesOpportunities.get(0).Displayname;
                relatedEntityOpportunityClassName = relatedEntitiesOpportunities.get(0).ClassName;
                relatedEntityOpportunityOwn = relatedEntitiesOpportunities.get(0).Own;
            }

            // Dates in the JSON strings built below are written in this pattern with no zone part.
            // This covers the attention data, the reader and writer maps and the whole purchase.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // Information rows are appended to this table in the order the code reaches them. The
            // approval description comes first, then the cross-currency divider, footer, dates,
            // contacts, tags, links and custom fields.
            TableLayout salesinfostable = (TableLayout) view.findViewById(R.id.tl_sales_infos);
            TextView tv_ApprovalDescription = null;
            // Only a non-empty approval description gets a row. Its value TextView is kept for the
            // tab model, and the reference stays null when there is no row.
            if (result.purchaseGet.ApprovalInfo.ApprovalDescription != null && !result.purchaseGet.ApprovalInfo.ApprovalDescription.isEmpty()) {
                View ApprovalDescription = KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.description),
                        result.purchaseGet.ApprovalInfo.ApprovalDescription,
                        R.drawable.contactinfo_black_approvaldesc,
                        null,
                        false,
                        false,
                        false,
                        true);
                tv_ApprovalDescription = (TextView) ApprovalDescription.findViewById(R.id.keyValueDataDisplayTextViewValue);
            }


            // Collects everything the tab setup reads. It must be fully filled before
            // setupTabsForPurchase is called, which happens before any item rows exist.
            ModelSetupTabsForPurchase modelSetupTabs = new ModelSetupTabsForPurchase();
            modelSetupTabs.activity = activity;
            modelSetupTabs.view = view;
            modelSetupTabs.fragmentManager = fragmentManager;
            modelSetupTabs.orderJsonAttn = gson.toJson(result.purchaseGet.Attn);
            modelSetupTabs.tv_ApprovalDescription = tv_ApprovalDescription;
            modelSetupTabs.config = config;
            modelSetupTabs.orderStatus = result.purchaseGet.Status;
            modelSetupTabs.orderFullfilledDate = result.purchaseGet.ActualFulfilment;
            modelSetupTabs.orderCustomStageId = result.purchaseGet.CustomStageId;
            modelSetupTabs.orderStageId = result.purchaseGet.Stage;
            modelSetupTabs.orderGetId = result.purchaseGet.Id;
            modelSetupTabs.orderGetName = result.purchaseGet.Displayname;
            // The stage text is computed from the whole purchase by CommonFunctionsPurchase rather
            // than read from one field.
            modelSetupTabs.nt_order_stage = CommonFunctionsPurchase.getPurchaseStatusStageText(activity, result.purchaseGet);
            modelSetupTabs.nt_order_color = result.purchaseGet.Color;
            modelSetupTabs.nt_order_canEdit = result.purchaseGet.CanEdit;
            modelSetupTabs.nt_order_RelatedEntityId = relatedEntityId;
            modelSetupTabs.nt_order_RelatedEntityName = relatedEntityName;
            modelSetupTabs.nt_order_RelatedEntityController = relatedEntityController;
            modelSetupTabs.nt_order_RelatedEntityOwn = relatedEntityOwn;
            modelSetupTabs.nt_order_relatedEntityOpportunityId = relatedEntityOpportunityId;
            modelSetupTabs.nt_order_relatedEntityOpportunityDisplayname = relatedEntityOpportunityDisplayname;
            modelSetupTabs.nt_order_relatedEntityOpportunityClassName = relatedEntityOpportunityClassName;
            modelSetupTabs.nt_order_relatedEntityOpportunityOwn = relatedEntityOpportunityOwn;
            modelSetupTabs.nt_order_addedToAccount = result.purchaseGet.AddedToAccounting;
            modelSetupTabs.nt_order_documentStatus = result.purchaseGet.ApprovalInfo.StatusId;
            modelSetupTabs.nt_order_documentCanApprove = result.purchaseGet.ApprovalInfo.CanChangeStatus;
            // True exactly when an ApprovalDate is present, whatever the status id says.
            modelSetupTabs.nt_order_documentApplicationApproval = result.purchaseGet.ApprovalInfo.ApprovalDate != null ? true : false;
            // Null when no approver is recorded, so the tabs must handle a missing name.
            modelSetupTabs.nt_order_documentApprovedByName = result.purchaseGet.ApprovalInfo.ApprovedBy != null ? result.purchaseGet.ApprovalInfo.ApprovedBy.Displayname : null;
            modelSetupTabs.nt_order_documentApproveDate = result.purchaseGet.ApprovalInfo.ApprovalDate;
            modelSetupTabs.nt_order_documentApprovalDescription = result.purchaseGet.ApprovalInfo.ApprovalDescription;


      
            // The reader and writer maps are passed as JSON strings; the same maps also go
            // unconverted to the metadata helper at the end.
            modelSetupTabs.jsonReadersIdToString = gson.toJson(result.purchaseGet.ReadersIdToString);
            modelSetupTabs.jsonWritersIdToString = gson.toJson(result.purchaseGet.WritersIdToString);

            // The entire purchase is also passed as one JSON string using the date pattern above.
            modelSetupTabs.jsonOrderGet = gson.toJson(result.purchaseGet);
            modelSetupTabs.tabname = "info";

            TabHelpers.setupTabsForPurchase(modelSetupTabs);

            // Intro text is parsed as HTML. Only null skips the row, so an empty string still adds
            // an empty one.
            if (result.purchaseGet.IntroText != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        orderInfos1table,
                        null,
                        activity.getString(R.string.order_introtextshow),
                            new SpannableStringBuilder(Html.fromHtml(result.purchaseGet.IntroText)),
                        R.drawable.contactinfo_black_detail,
                        null,
                        false,
                        true,
                        false,
                        true);
            }




            // Price columns depend on the user's price right for the Orders section, while unit
            // cost rows depend on the purchase-price right for Products. The two flags are checked
            // independently.
            Boolean showPriceColumns = CommonFunctions.hasSectionPriceRight(ctx, "Orders");
            Boolean showPriceColumnsPurchases = CommonFunctions.hasSectionPurchasePriceRight(ctx, "Products");
            Boolean showDiscountColumn = false;
            Locale defaultLocale = Locale.getDefault();
            // Unit prices and VAT rates keep 2 to 5 decimals. In an English locale 1.5 prints as
            // 1.50 and 1.23456 keeps all five digits; separators come from the default locale.
            NumberFormat currencyFormatterUnitPrice = NumberFormat.getInstance(defaultLocale);
            currencyFormatterUnitPrice.setMinimumFractionDigits(2);
            currencyFormatterUnitPrice.setMaximumFractionDigits(5);
            // Totals always show exactly two decimals, so 27 prints as 27.00.
            NumberFormat currencyFormatterTotal = NumberFormat.getInstance(defaultLocale);
            currencyFormatterTotal.setMinimumFractionDigits(2);
            currencyFormatterTotal.setMaximumFractionDigits(2);

            // MULTICURRENCY - group the items so we can visualize a divider between items in different currencies
            Map<String, List<ModelSalesItems>> groupedItems = new LinkedHashMap<>();
            // Becomes true only when items carry more than one distinct currency. It then prefixes
            // every summary label with its currency name.
            Boolean shouldShowCurrencyTotals = false;
            List<String> currencies = new ArrayList<String>();
            // Holds the first non-null item currency and is cleared again when several currencies
            // are found. It is compared with the purchase currency near the end.
            String singleCurrencyName = "";
            // Items with a null CurrencyName join no group, so they get no rows in the item table.
            // Their Discount still counts toward the order-wide discount flag.
            for (ModelSalesItems item: result.purchaseGet.Items) {
                if (item.CurrencyName != null) {
                    currencies.add(item.CurrencyName);
                    if (singleCurrencyName.isEmpty()) {
                        singleCurrencyName = item.CurrencyName;
                    }
                    // The LinkedHashMap keeps groups in the order in which each currency first
                    // appears. The put in this branch stores the same list object again.
                    if (groupedItems.containsKey(item.CurrencyName)) {
                        List<ModelSalesItems> currencyItems = groupedItems.get(item.CurrencyName);
                        currencyItems.add(item);
                        groupedItems.put(item.CurrencyName, currencyItems);
                    } else {
                        List<ModelSalesItems> currencyItems = new ArrayList<>();
                        currencyItems.add(item);
                        groupedItems.put(item.CurrencyName, currencyItems);
                    }
                }
                // Any nonzero Discount, negative ones included, turns the discount column on for
                // the whole order.
                if (item.Discount != 0) {
                    showDiscountColumn = true;
                }
            }
            // The TreeSet only counts distinct names. For items in EUR, USD, EUR it holds two, so
            // totals are shown separately per currency and the single-currency name is dropped.
            Set<String> uniqueCurrencies = new TreeSet<String>(currencies);
            if (uniqueCurrencies.size() > 1) {
                shouldShowCurrencyTotals = true;
                singleCurrencyName = "";
            }

            // Shared layout params reused for every row added below.
            TableLayout.LayoutParams tlparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams trparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

            // MULTICURRENCY - iterate groups of items to display them even in different currencies
            int lastColumnSpan = 0;
            // Persists across items and across currency groups. A group header is drawn only when
            // an item's Title is non-empty and differs from the last Title shown, so an item with
            // an empty Title does not reset it.
            String lastProductGroupName = null;
            // Each group holds at least one item, so the item loop always sets lastColumnSpan
            // before this group's summary rows use it.
            for (String currencyName: groupedItems.keySet()) {
                // Running totals start at zero for each currency. They are summed only inside the
                // price branch, so they stay zero without price rights.
                Double currencyOrderTotalWithDiscount = 0.0;
                Double currencyOrderTotalWithoutDiscount = 0.0;
                List<ModelSalesItems> items = groupedItems.get(currencyName);

                // starts from the order-wide discount flag
                Boolean orderHasAnyDiscount = showDiscountColumn;
                // Because the flag starts from the order-wide value, the discount column appears
                // in every currency group as soon as any item of the order has a nonzero Discount.
                for (ModelSalesItems salesitem: items) {
                    if (salesitem.Discount > 0) { orderHasAnyDiscount = true; break; }
                }


                for (ModelSalesItems item: items) {

                    if (!TextUtils.isEmpty(item.Title) && !item.Title.equals(lastProductGroupName)) {
                        lastProductGroupName = item.Title;
                        TableRow rowProductGroupName = new TableRow(activity);
                        rowProductGroupName.setPadding(10 , 0 , 20 ,0);
                        rowProductGroupName.setLayoutParams(trparams);
                        int fontColor = Color.parseColor("#000000");
                        // The title header spans three columns so it reaches across the item
                        // block.
                        TextView tvProductGroupName = KeyValueDataDisplayHelper.getTextView(ctx, item.Title, Gravity.START, fontColor, true, false, 18);
                        TableRow.LayoutParams tvLayoutProductGroup = (TableRow.LayoutParams) tvProductGroupName.getLayoutParams();
                        tvLayoutProductGroup.span = 3;
                        tvLayoutProductGroup.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvProductGroupName.setLayoutParams(tvLayoutProductGroup);
                        rowProductGroupName.addView(tvProductGroupName);
                        orderItemsTable.addView(rowProductGroupName, tlparams);
                    }


                    // Each item is drawn as a stack of rows. The order is name, optional SKU,
                    // variables and description, then quantity, unit and price headers with their
                    // values, then discount, VAT and amount headers with their values, unit cost
                    // rows, and a divider.
                    TableRow row = new TableRow(activity);
                    row.setPadding(10 , 0 , 20 ,0);
                    row.setLayoutParams(trparams);

                    int fontColor = Color.parseColor("#000000");
                    TextView tvProductName = KeyValueDataDisplayHelper.getTextView(ctx, item.Product.Displayname, Gravity.START, fontColor, true, false, 15);
                    TableRow.LayoutParams tvLayout = (TableRow.LayoutParams) tvProductName.getLayoutParams();
                    // Spanning three columns keeps long product names from widening the first
                    // column.
                    tvLayout.span = 3;
                    tvLayout.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                    tvProductName.setLayoutParams(tvLayout);
                    row.addView(tvProductName);

                    orderItemsTable.addView(row, tlparams);

                    // A SKU row appears only for a non-empty SKU. Its text is the localized label
                    // followed by the code.
                    if (item.Product.Sku != null && !item.Product.Sku.isEmpty()) {
                        TableRow rowSku = new TableRow(activity);
                        rowSku.setPadding(10 , 0 , 20 ,0);
                        rowSku.setLayoutParams(trparams);
                        int fontColorSku = Color.parseColor("#000000");
                        TextView tvProductSku = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.product_sku) + ": " + item.Product.Sku, Gravity.LEFT, fontColorSku, false, false, 15);
                        // The helper is given size 15, and the text is then set to 13sp so detail
                        // lines read smaller than the product name.
                        tvProductSku.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvLayoutSku = (TableRow.LayoutParams) tvProductSku.getLayoutParams();
                        tvLayoutSku.span = 3;
                        tvLayoutSku.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvProductSku.setLayoutParams(tvLayoutSku);
                        rowSku.addView(tvProductSku);
                        orderItemsTable.addView(rowSku, tlparams);
                    }
                    // For Width 2 m and Height 3 m the builder holds "Width: 2 m, Height: 3 m, ".
                    // trim leaves a trailing comma, which is the string passed to removeLastChar.
                    // A non-null but empty list still adds a row.
                    if (item.Variables != null) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        for (MeasurementVariable measurementVariable: item.Variables) {
                            sb.append(measurementVariable.Name);
                            sb.append(": ");
                            sb.append(String.valueOf((measurementVariable.Value)));
                            sb.append(" ");
                            sb.append(measurementVariable.Unit);
                            sb.append(", ");
                        }
                        String variablesString = CommonFunctions.removeLastChar(sb.toString().trim());
                        TableRow rowVariables = new TableRow(activity);
                        rowVariables.setPadding(10 , 0 , 20 ,0);
                        rowVariables.setLayoutParams(trparams);
                        int fontColorVariables = Color.parseColor("#000000");
                        TextView tvVariables = KeyValueDataDisplayHelper.getTextView(ctx, variablesString, Gravity.START, fontColorVariables, false, false, 15);
                        tvVariables.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvLayoutVariables = (TableRow.LayoutParams) tvVariables.getLayoutParams();
                        tvLayoutVariables.span = 3;
                        tvLayoutVariables.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvVariables.setLayoutParams(tvLayoutVariables);
                        rowVariables.addView(tvVariables);
                        orderItemsTable.addView(rowVariables, tlparams);
                    }
                    // The description row is skipped for null or empty text.
                    if (item.Description != null && !item.Description.isEmpty()) {
                        TableRow rowDesc = new TableRow(activity);
                        rowDesc.setPadding(10 , 0 , 20 ,0);
                        rowDesc.setLayoutParams(trparams);
                        int fontColorDesc = Color.parseColor("#000000");
                        TextView tvProductDescription = KeyValueDataDisplayHelper.getTextView(ctx, item.Description, Gravity.START, fontColorDesc, false, false, 15);
                        tvProductDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        TableRow.LayoutParams tvLayoutDesc = (TableRow.LayoutParams) tvProductDescription.getLayoutParams();
                        tvLayoutDesc.span = 3;
                        tvLayoutDesc.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvProductDescription.setLayoutParams(tvLayoutDesc);
                        rowDesc.addView(tvProductDescription);
                        orderItemsTable.addView(rowDesc, tlparams);
                    }
                     // quantity and unit headers
                    int columnCountFirstLine = 2;
                    // Counts quantity and unit, plus unit price when prices are shown, giving 2 or
                    // 3. The count feeds the divider span below.
                    TableRow rowQuantity = new TableRow(activity);
                    rowQuantity.setPadding(10 , 0 , 20 ,0);
                    rowQuantity.setLayoutParams(trparams);
                    // Header labels are grey, while the value rows that follow use a darker grey.
                    int fontColorQuantity = Color.parseColor("#AAAAAA");
                    TextView tvQuantity = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_quantity), Gravity.START, fontColorQuantity, false, true, 14);
                    TableRow.LayoutParams tvLayoutQuantity = (TableRow.LayoutParams) tvQuantity.getLayoutParams();
                    tvLayoutQuantity.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                    tvQuantity.setLayoutParams(tvLayoutQuantity);
                    rowQuantity.addView(tvQuantity);
                    int fontColorUnit = Color.parseColor("#AAAAAA");
                    TextView tvUnit = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_unit), Gravity.START, fontColorUnit, false, true, 14);
                    TableRow.LayoutParams tvLayoutUnit = (TableRow.LayoutParams) tvUnit.getLayoutParams();
                    tvLayoutUnit.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                    tvUnit.setLayoutParams(tvLayoutUnit);
                    rowQuantity.addView(tvUnit);
                    if (showPriceColumns) {
                        columnCountFirstLine++;
                        int fontColorUnitPrice = Color.parseColor("#AAAAAA");
                        TextView tvUnitPrice = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_unitprice), Gravity.END, fontColorUnitPrice, false, true, 14);
                        TableRow.LayoutParams tvLayoutUnitPrice = (TableRow.LayoutParams) tvUnitPrice.getLayoutParams();
                        tvLayoutUnitPrice.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvUnitPrice.setLayoutParams(tvLayoutUnitPrice);
                        tvUnitPrice.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                        rowQuantity.addView(tvUnitPrice);
                    }
                    orderItemsTable.addView(rowQuantity, tlparams);

                    // UNIT QUANTITY values
                    TableRow row2 = new TableRow(activity);
                    row2.setPadding(10 , 0 , 20 ,0);
                    row2.setLayoutParams(trparams);

                    // A new formatter is created for each item. Quantities show 0 to 5 decimals,
                    // so 3 prints as 3 and 2.5 as 2.5. The same formatter is reused for discounts
                    // below.
                    NumberFormat currencyFormatterQuantity = NumberFormat.getInstance(defaultLocale);
                    currencyFormatterQuantity.setMinimumFractionDigits(0);
                    currencyFormatterQuantity.setMaximumFractionDigits(5);

                    int fontColor2 = Color.parseColor("#555555");
                    TextView tvProductQuantity = KeyValueDataDisplayHelper.getTextView(ctx, currencyFormatterQuantity.format(item.Quantity), Gravity.START, fontColor2, false, true, 14);
                    TableRow.LayoutParams tvLayoutQt = (TableRow.LayoutParams) tvProductQuantity.getLayoutParams();
                    tvLayoutQt.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                    tvProductQuantity.setLayoutParams(tvLayoutQt);
                    row2.addView(tvProductQuantity);

                    // A null unit becomes an empty cell so the price cell stays in the third
                    // column.
                    TextView tvProductUnit = KeyValueDataDisplayHelper.getTextView(ctx, (item.Unit == null ? "" : item.Unit), Gravity.START, fontColor2, false, true, 14);
                    TableRow.LayoutParams tvLayoutP = (TableRow.LayoutParams) tvProductUnit.getLayoutParams();
                    tvLayoutP.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                    tvProductUnit.setLayoutParams(tvLayoutP);
                    row2.addView(tvProductUnit);
                    if (showPriceColumns) {
                        // The unit price is shown in the item's own currency with the 2-to-5
                        // decimal formatter.
                        String productPrice = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterUnitPrice, item.Price, item.CurrencyName, false);
                        TextView tvProductPrice = KeyValueDataDisplayHelper.getTextView(ctx, productPrice, Gravity.END, fontColor2, false, true, 14);
                        TableRow.LayoutParams tvLayoutPrice = (TableRow.LayoutParams) tvProductPrice.getLayoutParams();
                        tvLayoutPrice.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvProductPrice.setLayoutParams(tvLayoutPrice);
                        tvProductPrice.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                        row2.addView(tvProductPrice);
                    }
                    orderItemsTable.addView(row2, tlparams);

                    Log.d("TEAMGRAM", "before secondline header - columnCountFirstLine:" + columnCountFirstLine);

                    // columnCountSecondLine counts headers placed on the second line.
                    // missingColumnCount counts the discount or VAT columns that are left out, so
                    // the amount cell can stretch over their space.
                    int columnCountSecondLine = 0;
                    int missingColumnCount = 0;
                     // second line headers: discount, VAT, amount
                    TableRow row3 = new TableRow(activity);
                    row3.setPadding(10 , 0 , 20 ,0);
                    row3.setLayoutParams(trparams);
                    
                    // Without price rights, neither this header row nor the values row is added;
                    // only the quantity line remains.
                    if (showPriceColumns) {
                        if (orderHasAnyDiscount) {
                            columnCountSecondLine++;
                            TextView tvDiscount = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_discount), Gravity.START, fontColorUnit, false, true, 14);
                            TableRow.LayoutParams tvLayoutDiscount = (TableRow.LayoutParams) tvDiscount.getLayoutParams();
                            tvLayoutDiscount.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvDiscount.setLayoutParams(tvLayoutDiscount);
                            row3.addView(tvDiscount);
                        } else {
                            missingColumnCount++;
                        }
                        if (orderUsesVat) {
                            columnCountSecondLine++;
                            TextView tvVat = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_vat), Gravity.START, fontColorUnit, false, true, 14);
                            TableRow.LayoutParams tvLayoutVat = (TableRow.LayoutParams) tvVat.getLayoutParams();
                            tvLayoutVat.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvVat.setLayoutParams(tvLayoutVat);
                            row3.addView(tvVat);
                        } else {
                            missingColumnCount++;
                        }
                        Log.d("TEAMGRAM", "before amount header - missingColumnCount:" + missingColumnCount);
                        // Once prices are shown the amount header is always present. Its label
                        // says whether the amount excludes VAT.
                        if (showPriceColumns) {
                            columnCountSecondLine++;
                            String htmlSpannedTotal = orderUsesVat
                                    ? activity.getString(R.string.order_item_amount_withoutvat)
                                    : activity.getString(R.string.order_item_amount);
                            TextView tvAmount = KeyValueDataDisplayHelper.getTextView(ctx, htmlSpannedTotal, Gravity.END, fontColorUnit, false, true, 14);
                            TableRow.LayoutParams tvLayoutAmount = (TableRow.LayoutParams) tvAmount.getLayoutParams();
                            // Example: with no discount and VAT in use one column is missing, so
                            // the amount header spans 2 columns. With neither, it spans 3,
                            // matching the values row below.
                            if (missingColumnCount > 0) {
                                tvLayoutAmount.span = missingColumnCount + 1;
                            }
                            tvLayoutAmount.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvAmount.setLayoutParams(tvLayoutAmount);
                            tvAmount.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                            row3.addView(tvAmount);
                        }
                        orderItemsTable.addView(row3, tlparams);
                    }
                     // discount, VAT and amount values
                    if (showPriceColumns) {
                        TableRow row4 = new TableRow(activity);
                        row4.setPadding(10 , 0 , 20 ,0);
                        row4.setLayoutParams(trparams);

                        // Uses the same flag as its header so the cells line up under it.
                        if (orderHasAnyDiscount) {
                            String discountText = "";
                            // DiscountType 0 is a percentage shown through the percent format
                            // string, and 1 is a fixed amount in the item currency. Any other type
                            // leaves the text empty.
                            if (item.DiscountType == 0) {
                                discountText = String.format(activity.getString(R.string.order_discountValue), currencyFormatterQuantity.format(item.Discount));
                            } else if (item.DiscountType == 1) {
                                discountText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterQuantity, item.Discount, item.CurrencyName, false);
                            }
                            // A zero discount leaves the cell blank but still takes up the column,
                            // so the VAT and amount cells do not shift left.
                            TextView tvProductDiscount = KeyValueDataDisplayHelper.getTextView(ctx, item.Discount == 0 ? "" : discountText, Gravity.START, fontColor2, false, true, 14);
                            TableRow.LayoutParams tvUnitProductDiscount = (TableRow.LayoutParams) tvProductDiscount.getLayoutParams();
                            tvUnitProductDiscount.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvProductDiscount.setLayoutParams(tvUnitProductDiscount);
                            row4.addView(tvProductDiscount);
                        }
                        if (orderUsesVat) {
                            // The VAT rate is formatted with up to five decimals. A null rate
                            // leaves a blank cell.
                            String vatString = item.Vat == null ? "" : String.format(activity.getString(R.string.order_percentwriter), currencyFormatterUnitPrice.format(item.Vat));
                            TextView tvProductVat = KeyValueDataDisplayHelper.getTextView(ctx, vatString, Gravity.START, fontColor2, false, true, 14);
                            TableRow.LayoutParams tvUnitProductVat = (TableRow.LayoutParams) tvProductVat.getLayoutParams();
                            tvUnitProductVat.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvProductVat.setLayoutParams(tvUnitProductVat);
                            row4.addView(tvProductVat);
                        }

                        // The line total starts before discount. Type 0 scales it by (100 -
                        // Discount)/100 and type 1 subtracts the amount. For example, Quantity 3
                        // at Price 10 with a fixed discount of 5 gives 25.
                        Double calculatedProductTotalWithDiscount = item.Quantity * item.Price;
                        if (item.DiscountType == 0) {
                            calculatedProductTotalWithDiscount = calculatedProductTotalWithDiscount * ((100 -  item.Discount) / 100);
                        }
                        else if (item.DiscountType == 1) {
                            calculatedProductTotalWithDiscount = calculatedProductTotalWithDiscount - item.Discount;
                        }
                        Log.d("TEAMGRAM", "TaskPurchaseGet - onPostExecute - total:" + calculatedProductTotalWithDiscount + " - item.Discount:" + item.Discount + " - item.DiscountType:" + item.DiscountType);

                        // Written back onto the item because the VAT section reads
                        // LineTotalWithDiscount. It is set only inside this price branch, which is
                        // also the only branch that reaches the VAT code.
                        item.LineTotalWithDiscount = calculatedProductTotalWithDiscount;
                        currencyOrderTotalWithDiscount += calculatedProductTotalWithDiscount;
                        // The undiscounted sum lets the summary show how much the line discounts
                        // removed.
                        currencyOrderTotalWithoutDiscount += item.Quantity * item.Price;

                        String calculatedProductTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, item.LineTotalWithDiscount, item.CurrencyName, false);
                        TextView tvTotalAmount = KeyValueDataDisplayHelper.getTextView(ctx, calculatedProductTotal, Gravity.END, fontColor2, false, true, 14);
                        TableRow.LayoutParams tvTotalAmountLayout = (TableRow.LayoutParams) tvTotalAmount.getLayoutParams();
                        // Uses the same span as the amount header so the header and value sit in
                        // one column.
                        if (missingColumnCount > 0) {
                            tvTotalAmountLayout.span = missingColumnCount + 1;
                        }
                        tvTotalAmountLayout.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                        tvTotalAmount.setLayoutParams(tvTotalAmountLayout);
                        tvTotalAmount.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                        row4.addView(tvTotalAmount);
                        orderItemsTable.addView(row4, tlparams);
                    }

                    // Shown only with the purchase-price right. The row is added even when
                    // UnitCost is null or not positive, and it is then left empty.
                    if (showPriceColumnsPurchases) {
                        TableRow row5 = new TableRow(activity);
                        row5.setPadding(10 , 0 , 20 ,0);
                        row5.setLayoutParams(trparams);
                        if (item.UnitCost != null && item.UnitCost > 0) {
                            TextView tvUnitCostPrice = KeyValueDataDisplayHelper.getTextView(ctx, activity.getString(R.string.order_item_unitcostprice), Gravity.END, fontColorUnit, false, true, 14);
                            TableRow.LayoutParams tvLayoutUnitCostPrice = (TableRow.LayoutParams) tvUnitCostPrice.getLayoutParams();
                            tvLayoutUnitCostPrice.span = 3;
                            tvLayoutUnitCostPrice.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvUnitCostPrice.setLayoutParams(tvLayoutUnitCostPrice);
                            tvUnitCostPrice.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                            row5.addView(tvUnitCostPrice);
                        }
                        orderItemsTable.addView(row5, tlparams);
                    }

                    if (showPriceColumnsPurchases) {
                        TableRow row6 = new TableRow(activity);
                        row6.setPadding(10 , 0 , 20 ,0);
                        row6.setLayoutParams(trparams);
                        if (item.UnitCost != null && item.UnitCost > 0) {
                            // The unit cost is formatted in UnitCostCurrencyName, which is read
                            // separately from the item's sale currency.
                            String profit = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterUnitPrice, item.UnitCost, item.UnitCostCurrencyName, false);
                            TextView tvUnitCost = KeyValueDataDisplayHelper.getTextView(ctx, profit, Gravity.END, fontColor2, false, true, 14);
                            TableRow.LayoutParams tvUnitCostLayout = (TableRow.LayoutParams) tvUnitCost.getLayoutParams();
                            tvUnitCostLayout.span = 3;
                            tvUnitCostLayout.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
                            tvUnitCost.setLayoutParams(tvUnitCostLayout);
                            tvUnitCost.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
                            row6.addView(tvUnitCost);
                        }
                        orderItemsTable.addView(row6, tlparams);
                    }
   
                    Log.d("TEAMGRAM", "after second line header - columnCountSecondLine:" + columnCountSecondLine);

                    // The divider span is the wider of the two lines and never below 3. Without
                    // prices both counts are at most 2, so 3 is used; with prices the first line
                    // has 3 and the second up to 3.
                    int columnCount = columnCountSecondLine;
                    if (columnCount <= columnCountFirstLine) {
                        columnCount = columnCountFirstLine;
                    }

                    Log.d("TEAMGRAM", "divider - columnCount:" + columnCount);

                    if (columnCount <= 2) {
                        columnCount = 3;
                    }
                    // Kept after the loop so the per-currency summary rows span the same width as
                    // the last item's divider.
                    lastColumnSpan = columnCount;

                     // DIVIDER row between items
                    final DisplayMetrics scale = activity.getResources().getDisplayMetrics();
                    // Three rows form the divider: a 10dp blank spacer, a 1dp light grey line and
                    // a 0dp row. Each height is converted from dp to pixels with the display
                    // metrics.
                    TableRow tableRowLine1 = new TableRow(activity);
                    tableRowLine1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    View verticalLine1 = new View(activity);
                    float poseOffsetInPx1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, scale);
                    TableRow.LayoutParams spacerParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) poseOffsetInPx1);
                    spacerParams1.span = columnCount == 1 ? 2 : columnCount;
                    verticalLine1.setLayoutParams(spacerParams1);
                    tableRowLine1.addView(verticalLine1);
                    orderItemsTable.addView(tableRowLine1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow tableRowLine5 = new TableRow(activity);
                    tableRowLine5.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    View verticalLineColor5 = new View(activity);
                    float poseOffsetInPx5 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, scale);
                    TableRow.LayoutParams spacerParams5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) poseOffsetInPx5);
                    spacerParams5.span = columnCount == 1 ? 2 : columnCount;
                    verticalLineColor5.setLayoutParams(spacerParams5);
                    verticalLineColor5.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    tableRowLine5.addView(verticalLineColor5);
                    orderItemsTable.addView(tableRowLine5, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow tableRowLine9 = new TableRow(activity);
                    tableRowLine9.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    View verticalLine9 = new View(activity);
                    float poseOffsetInPx9 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, scale);
                    TableRow.LayoutParams spacerParams9 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) poseOffsetInPx9);
                    spacerParams9.span = columnCount == 1 ? 2 : columnCount;
                    verticalLine9.setLayoutParams(spacerParams9);
                    tableRowLine9.addView(verticalLine9);
                    orderItemsTable.addView(tableRowLine9, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                }



                // Per-currency totals are drawn only with price rights, after all of that group's
                // item rows.
                if (showPriceColumns) {

                    // order totals - VAT calculations - GRAND total (grouped by currency)
                    Boolean orderHasAnyCurrentDiscount = false;
                    // A percentage order discount applies to every currency group. A fixed one
                    // applies only to the group whose currency equals DiscountCurrencyName, so
                    // other groups show no discount rows.
                    if (result.purchaseGet.Discount != 0) {
                        if (result.purchaseGet.DiscountType == 0) {
                            orderHasAnyCurrentDiscount = true;
                        }
                        else if (result.purchaseGet.DiscountType == 1) {
                            if (currencyName.equals(result.purchaseGet.DiscountCurrencyName)) {
                                orderHasAnyCurrentDiscount = true;
                            }
                        }
                    }

                     // ORDER TOTAL TEXT ($)
                    TableRow trTotalAmount = new TableRow(activity);
                    trTotalAmount.setPadding(10 , 0 , 20 , 0);
                    trTotalAmount.setLayoutParams(trparams);
                    // Amount removed by line discounts. Lines of 30 and 20 with discounted totals
                    // 25 and 20 give 5, which is added to the total label as a suffix. A zero
                    // difference adds no suffix.
                    Double lineDiscountTotal = currencyOrderTotalWithoutDiscount - currencyOrderTotalWithDiscount;
                    String lineDiscountSuffix = String.format(activity.getString(R.string.order_linediscountinfo), currencyFormatterTotal.format(lineDiscountTotal), currencyName);
                    // The currency name prefixes labels only when several currencies are shown, so
                    // each group's summary rows can be told apart.
                    String addSuffix = shouldShowCurrencyTotals ? currencyName + " " : "";
                    addSummaryRowToTable(activity,
                            orderItemsTable,
                            trparams,
                            addSuffix + activity.getString(R.string.order_item_total) + (lineDiscountTotal == 0 ? "" : lineDiscountSuffix) + ":",
                            CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, currencyOrderTotalWithDiscount, currencyName, false),
                            lastColumnSpan,
                            false);
                    // Stays equal to the group's line total when no order discount applies to it,
                    // so the VAT code below can always start from this value.
                    Double totalWithDiscountApplied = currencyOrderTotalWithDiscount;
                     // ORDER TOTAL + DISCOUNT - $
                    if (orderHasAnyCurrentDiscount) {
                        // A fixed order discount is subtracted, so 100 minus 10 gives 90, and a
                        // percentage discount scales the total by (100 - Discount)/100. The
                        // discount row shows the difference in parentheses, followed by the
                        // discounted total.
                        if (result.purchaseGet.DiscountType == 1) {
                            totalWithDiscountApplied  = currencyOrderTotalWithDiscount - result.purchaseGet.Discount;
                        }
                        else {
                            totalWithDiscountApplied = currencyOrderTotalWithDiscount * ((100 - result.purchaseGet.Discount) / 100);
                        }
                        addSummaryRowToTable(activity,
                                orderItemsTable,
                                trparams,
                                addSuffix + activity.getString(R.string.order_discount) + ":",
                                "(" +  CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, currencyOrderTotalWithDiscount - totalWithDiscountApplied, currencyName, false) + ")",
                                lastColumnSpan,
                                true);
                        addSummaryRowToTable(activity,
                                orderItemsTable,
                                trparams,
                                addSuffix + activity.getString(R.string.order_discountedTotal) + ":",
                                CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, totalWithDiscountApplied , currencyName, false),
                                lastColumnSpan,
                                true);
                    }

                     // ORDER TOTAL + VAT - $$$$
                    if (orderUsesVat) {


                        Double vatTotalAmount;
                        // vatApplyingItems keeps items with a positive rate in list order, and
                        // vatGroups sums line totals per distinct rate. Items with a null or zero
                        // rate join neither.
                        List<ModelSalesItems> vatApplyingItems = new ArrayList<>();
                        Hashtable<Double, ModelSalesItems> vatGroups = new Hashtable<>();
                        for (ModelSalesItems item: items) {
                            if (item.Vat != null && item.Vat > 0) {
                                vatApplyingItems.add(item);
                                // A new ModelSalesItems holds the merged sums, so the item first
                                // stored for that rate is not altered. LineTotal here is the value
                                // carried on the items, not one computed in this task.
                                if (vatGroups.containsKey(item.Vat)) {
                                    ModelSalesItems vatGroup = vatGroups.get(item.Vat);
                                    ModelSalesItems vtgroup = new ModelSalesItems();
                                    vtgroup.LineTotalWithDiscount = vatGroup.LineTotalWithDiscount + item.LineTotalWithDiscount;
                                    vtgroup.LineTotal = vatGroup.LineTotal + item.LineTotal;
                                    vtgroup.Vat = vatGroup.Vat;
                                    vatGroups.put(item.Vat, vtgroup);
                                } else {
                                    vatGroups.put(item.Vat, item);
                                }
                            }
                        }

                        // Each applying item is compared with the first, and the loop stops at the
                        // first different rate. When no item carries VAT the rates count as
                        // identical and the percentage stays 0.0.
                        Boolean areVatPercentageIdentical = true;
                        Double vatPercentage = 0.0;
                        if (vatApplyingItems.size() > 0) {
                            Double oldVat = 0.0;
                            for (int i = 0; i < vatApplyingItems.size(); i ++) {
                                ModelSalesItems item = vatApplyingItems.get(i);
                                if (i == 0) {
                                    oldVat = item.Vat;
                                } else {
                                    if (oldVat.doubleValue() != item.Vat.doubleValue()) {
                                        areVatPercentageIdentical = false;
                                        vatPercentage = item.Vat;
                                        break;
                                    }
                                }
                            }
                            // Runs after the loop, so vatPercentage ends as the first applying
                            // item's rate whether or not the rates match.
                            vatPercentage = vatApplyingItems.get(0).Vat;
                        }

                        // With a fixed order discount, VAT is applied to the discounted total at
                        // the single rate in vatPercentage, so 90 at 20 gives 108. Otherwise each
                        // line's discounted total is scaled by the order percentage and by its own
                        // rate, and the results are summed.
                        if (result.purchaseGet.DiscountType == 1) {
                            vatTotalAmount = totalWithDiscountApplied + (totalWithDiscountApplied  * (vatPercentage/100));

                        }
                        else {
                            vatTotalAmount = 0.0;
                            for (ModelSalesItems item: items) {
                                // A null rate counts as 0, so untaxed lines still add their
                                // discounted value. A line of 100 at 20 with no order discount
                                // adds 120.
                                Double vatTotal = item.LineTotalWithDiscount * ((100 - result.purchaseGet.Discount) / 100) * (1 + ((item.Vat == null ? 0 : item.Vat) / 100));
                                vatTotalAmount += vatTotal;
                                Log.d("TEAMGRAM", "TaskPurchaseGet - onPostExecute - sum:" + vatTotalAmount + " - item.LineTotalWithDiscount:" + item.LineTotalWithDiscount + " - item.Vat:" + item.Vat);
                            }
                        }

                        // Separate rows per rate appear only when the rates differ. They follow
                        // the Hashtable's iteration order, which is not sorted by rate.
                        if (!areVatPercentageIdentical) {
                            for (Double vat: vatGroups.keySet()) {
                                ModelSalesItems vatGroup = vatGroups.get(vat);
                                Double vat_total = 0.0;
                                // Each rate's amount is its summed line totals, scaled by the
                                // order percentage unless the discount is fixed, times the rate.
                                // For example, 50 at 10 with no order discount gives 5.
                                vat_total += vatGroup.LineTotalWithDiscount * (result.purchaseGet.DiscountType == 1 ? 1 : ((100 - result.purchaseGet.Discount) / 100)) * (vatGroup.Vat / 100);
                                Log.d("TEAMGRAM", "TaskPurchaseGet - onPostExecute - vattotal:" + vat_total + " - vatGroup.LineTotalWithDiscount:" + vatGroup.LineTotalWithDiscount + " - vatGroup.Vat:" + vatGroup.Vat);
                                String vatPercentageText = String.format(activity.getString(R.string.order_percentwriter), currencyFormatterUnitPrice.format(vatGroup.Vat));
                                addSummaryRowToTable(activity,
                                        orderItemsTable,
                                        trparams,
                                        addSuffix + activity.getString(R.string.order_item_vat) + " (" + vatPercentageText + "):",
                                        CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, vat_total, currencyName, false),
                                        lastColumnSpan,
                                        true);
                            }
                        }

                        // VAT and grand total rows appear only when VAT changes the total, so a
                        // group with no taxed items ends at its discounted total.
                        if (Math.abs(vatTotalAmount - totalWithDiscountApplied) > 0) {
                            // A single rate names its percentage in the label, formatted with two
                            // decimals. Mixed rates use the generic total-VAT label, because the
                            // per-rate rows are already listed above.
                            String vatTotalSuffixText = 
                                addSuffix
                                + (areVatPercentageIdentical
                                    ? activity.getString(R.string.order_item_vat) + " (" + String.format(activity.getString(R.string.order_percentwriter), currencyFormatterTotal.format(vatPercentage)) + ") "
                                    : activity.getString(R.string.order_total_vat))
                                + ":";
                            // The VAT shown is the grand total minus the discounted total, not a
                            // separate sum of the per-rate rows.
                            String vatAmount = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, vatTotalAmount - totalWithDiscountApplied, currencyName, false);
                            Log.d("TEAMGRAM", "TaskPurchaseGet - onPostExecute - grandtotal:" + vatTotalAmount + " - discountedTotal:" + totalWithDiscountApplied + " - grandtotal - discountedTotal:" + (vatTotalAmount - totalWithDiscountApplied));
                            addSummaryRowToTable(activity,
                                orderItemsTable,
                                trparams,
                                vatTotalSuffixText,
                                vatAmount,
                                lastColumnSpan,
                                true);
                            addSummaryRowToTable(activity,
                                orderItemsTable,
                                trparams,
                                addSuffix + activity.getString(R.string.order_grand_total) + ":",
                                CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, vatTotalAmount, currencyName, false),
                                lastColumnSpan,
                                true);
                        }
                    }
                     // END ORDER TOTAL + VAT
                }
            }

            // Adds a summary line when several item currencies appear or the sole item currency
            // differs from the purchase currency, and only with price rights. It shows the
            // server-side DiscountedTotal in the purchase's CurrencyName together with the last
            // activity date.
            if ((shouldShowCurrencyTotals || !singleCurrencyName.equals(result.purchaseGet.CurrencyName)) && showPriceColumns) {
                DateTime dateToShow = new DateTime(result.purchaseGet.LastActivityDate);
                // The last activity date is turned into a Joda DateTime and formatted by RelDate.
                String friendlyDateAndTime = RelDate.DateViewer(ctx, dateToShow, true, true, true, true);
                String orderDateAndTime = String.format(activity.getString(R.string.order_totalsummary), CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatterTotal, result.purchaseGet.DiscountedTotal, result.purchaseGet.CurrencyName, false), friendlyDateAndTime);
                TextView tvTotalSummary = new TextView(activity);
                tvTotalSummary.setId(R.id.order_ordertotalsummary_key);
                tvTotalSummary.setText(orderDateAndTime);
                tvTotalSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                RelativeLayout.LayoutParams tvTotalSummaryParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvTotalSummaryParams.setMargins(15 , 25 , 15 , 25);             // left/top/right/bottom
                tvTotalSummary.setLayoutParams(tvTotalSummaryParams);
                tvTotalSummary.setTextColor(Color.parseColor("#555555"));
                // The summary text goes into the relative layout, not the info table, so it sits
                // apart from the key/value rows.
                rl_order_infos.addView(tvTotalSummary);

                View verticalLine = new View(activity);
                verticalLine.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                verticalLine.setBackgroundColor(Color.rgb(51, 51, 51));
                // A one-pixel dark line follows in the info table, after any approval description
                // row.
                salesinfostable.addView(verticalLine);
            }

            // The footer is parsed as HTML and shown in the info table. Only null skips it.
            if (result.purchaseGet.FooterText != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_footertextshow),
                        new SpannableStringBuilder(Html.fromHtml(result.purchaseGet.FooterText)),
                        R.drawable.contactinfo_black_detail,
                        null,
                        false,
                        true,
                        false,
                        true);
            }

            if (result.purchaseGet.OrderDate != null) {
                // Each date row is added only when its value is present, and RelDate formats it
                // from a Joda DateTime.
                String orderDate = RelDate.DateViewer(ctx, new DateTime(result.purchaseGet.OrderDate), false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_date),
                        orderDate,
                        R.drawable.contactinfo_black_date,
                        null,
                        false,
                        false,
                        false,
                        true);
            }

            if (result.purchaseGet.ScheduledFulfilment != null) {
                String scheduledFulfilment = RelDate.DateViewer(ctx, new DateTime(result.purchaseGet.ScheduledFulfilment), false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_scheduledfullfilment),
                        scheduledFulfilment,
                        R.drawable.contactinfo_black_date,
                        null,
                        false,
                        false,
                        false,
                        true);
            }

            if (result.purchaseGet.ActualFulfilment != null) {
                String actualFulfilment = RelDate.DateViewer(ctx, new DateTime(result.purchaseGet.ActualFulfilment), false, true, true, false);
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_actualfullfilment),
                        actualFulfilment,
                        R.drawable.contactinfo_black_date,
                        null,
                        false,
                        false,
                        false,
                        true);
            }

            // Phone and address values are passed with a link type so the helper can linkify them
            // as that kind of value.
            if (result.purchaseGet.CustomerPhone != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_customerphone),
                        result.purchaseGet.CustomerPhone,
                        R.drawable.contactinfo_black_phone,
                        Linkifiers.UrlType.PHONE,
                        false,
                        false,
                        false,
                        true);
            }

            if (result.purchaseGet.BillingAddress != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_billingaddress),
                        result.purchaseGet.BillingAddress,
                        R.drawable.contactinfo_black_address,
                        Linkifiers.UrlType.ADDRESS,
                        false,
                        false,
                        false,
                        true);
            }

            if (result.purchaseGet.DeliveryAddress != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_deliveryaddress),
                        result.purchaseGet.DeliveryAddress,
                        R.drawable.contactinfo_black_address,
                        Linkifiers.UrlType.ADDRESS,
                        false,
                        false,
                        false,
                        true);
            }

            if (result.purchaseGet.SupplierAddress != null) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_supplieraddress),
                        result.purchaseGet.SupplierAddress,
                        R.drawable.contactinfo_black_address,
                        Linkifiers.UrlType.ADDRESS,
                        false,
                        false,
                        false,
                        true);
            }

            // The description row needs non-empty text, unlike the footer and intro checks, which
            // only test for null.
            if (result.purchaseGet.Description != null && !result.purchaseGet.Description.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        activity.getString(R.string.order_description),
                        result.purchaseGet.Description,
                        R.drawable.contactinfo_black_detail,
                        null,
                        false,
                        false,
                        false,
                        true);
            }

            // Tags, the proposal link, related records, custom fields and metadata follow in this
            // order, after the address and description rows.
            KeyValueDataDisplayHelper.showTags(activity, salesinfostable, result.purchaseGet.Tags, false);

            // link to the proposal this purchase was created from
            if (result.purchaseGet.ParentProposal != null) {
                // The span covers the first occurrence of the proposal's display name in the
                // formatted sentence. It is built from the proposal's class name, id and Own flag,
                // with the given link color.
                String fromProposalText = String.format(activity.getString(R.string.order_fromproposal), result.purchaseGet.ParentProposal.Displayname);
                SpannableStringBuilder fromProposal = new SpannableStringBuilder(fromProposalText);
                CustomSpans.CustomURLSpanRelations proposalSpan = new CustomSpans.CustomURLSpanRelations(fragmentManager,
                        config,
                        result.purchaseGet.ParentProposal.ClassName,
                        result.purchaseGet.ParentProposal.Id.intValue(),
                        result.purchaseGet.ParentProposal.Own,
                        false,
                        "#0b7bc0");
                int start = fromProposalText.indexOf(result.purchaseGet.ParentProposal.Displayname);
                fromProposal.setSpan(proposalSpan, start, start + result.purchaseGet.ParentProposal.Displayname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                KeyValueDataDisplayHelper.prepareTableRowWithData(ctx,
                        salesinfostable,
                        null,
                        "",
                        fromProposal,
                        R.drawable.contactinfo_black_proposal,
                        null,
                        true,
                        false,
                        false,
                        true);
            }

            // Uses the full RelatedEntities list read earlier, not only the first opportunity.
            KeyValueDataDisplayHelper.showRelatedRecordsCrmEntity(activity, fragmentManager, salesinfostable, orderRelatedEntities, false, false);

            //CustomField Datas
            List<ModelCustomFieldDatas> customFieldDatas = result.purchaseGet.CustomFieldDatas;
            // Custom field rows go into the same info table after the related records.
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity,
                    fragmentManager,
                    salesinfostable,
                    customFieldDatas,
                    false);

 // expandable metadata
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content);
            // The metadata table and its expandable header views are passed together, so the
            // helper gets both the content and its toggle.
            ImageView iv = (ImageView) view.findViewById(R.id.expandable_view_right_icon);
            TableLayout metadata = (TableLayout) view.findViewById(R.id.tl_metadata);
            KeyValueDataDisplayHelper.showEntityMetadata(activity,
                    fragmentManager,
                    metadata,
                    result.purchaseGet.EnteredDate,
                    result.purchaseGet.EnteredBy,
                    result.purchaseGet.ModifiedDate,
                    result.purchaseGet.ModifiedBy,
                    result.purchaseGet.LastActivityDate,
                    result.purchaseGet.Owner,
                    result.purchaseGet.WritersIdToString,
                    result.purchaseGet.ReadersIdToString,
                    false,
                    rl,
                    iv);

            // Success is reported only after every section has been added to the view.
            listener.onComplete(true, result.purchaseGet);
        }




    }
    /**
     * Builds one label/value row for the totals area and appends it to table. The row is a tinted
     * LinearLayout spanning columnCount columns, split between a right-aligned label and a
     * right-aligned value, and wrapped in a TableRow. addSeparator is forwarded as getTextView's
     * sixth flag for the label only.
     */
    private void addSummaryRowToTable(Activity activity, TableLayout table, TableRow.LayoutParams trparams, String label, String value, int columnCount, Boolean addSeparator) {
        LinearLayout row = new LinearLayout(activity);
        TableRow.LayoutParams params = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // The span makes the summary stretch across the same columns as the item rows, which is
        // why callers pass lastColumnSpan.
        params.span = columnCount;
        row.setLayoutParams(params);
        row.setBackgroundColor(Color.parseColor("#f9f9f9"));
        LinearLayout col1 = new LinearLayout(activity);
        col1.setGravity(Gravity.END);
        // Zero width with weights 70 and 30 divides the row's width between the label and the
        // value in that ratio.
        TableRow.LayoutParams col1Params = new TableRow.LayoutParams( 0, TableRow.LayoutParams.WRAP_CONTENT);
        col1Params.weight = 70;
        col1.setLayoutParams(col1Params);
        int fontColorUnitPrice = Color.parseColor("#555555");
        TextView col1Text = KeyValueDataDisplayHelper.getTextView(activity, label, Gravity.END, fontColorUnitPrice, true, addSeparator, 14);
        col1.addView(col1Text);
        row.addView(col1);
        
        LinearLayout col2 = new LinearLayout(activity);
        TableRow.LayoutParams col2Params = new TableRow.LayoutParams( 0, TableRow.LayoutParams.WRAP_CONTENT);
        col2Params.weight = 30;
        col2.setGravity(Gravity.END);
        col2.setLayoutParams(col2Params);
        fontColorUnitPrice = Color.parseColor("#555555");
        
        TextView col2Text = KeyValueDataDisplayHelper.getTextView(activity, value, Gravity.END, fontColorUnitPrice, false, true, 14);
        // The cast relies on getTextView handing back TableRow.LayoutParams, as every other such
        // cast in this task does.
        TableRow.LayoutParams col2TextParams = (TableRow.LayoutParams) col2Text.getLayoutParams();
        col2TextParams.setMargins(10 , 0 , 20 , 0); // left/top/right/bottom
        col2Text.setLayoutParams(col2TextParams);
        col2Text.setPadding(0 , 0 , 20 , 0); // left/top/right/bottom
        col2.addView(col2Text);
        row.addView(col2);

        TableRow mainRow = new TableRow(activity);
        // Left padding is 20 here, where item rows use 10, so summary rows start further in.
        mainRow.setPadding(20 , 0 , 20 , 0);
        mainRow.setLayoutParams(trparams);
        mainRow.addView(row);
        table.addView(mainRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }
}
