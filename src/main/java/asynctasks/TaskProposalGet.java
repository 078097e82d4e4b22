/*
 * Loads one proposal by id on a background thread and then renders it into an existing view on the
 * UI thread. doInBackground only calls cProposals.Get. onPostExecute hides the page progress bar,
 * then branches on the HTTP code: error codes raise a login screen or a snackbar, and success
 * fills the header, item and info tables. The items are grouped by currency in a LinkedHashMap.
 * showProducts is called twice over those groups, first for regular items with their per-currency
 * totals, then for optional items. addSummaryRowToTable builds each label/value total row, and the
 * listener is told when the proposal has been shown or could not be loaded.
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

import controllers.cProposals;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import models.MeasurementVariable;
import models.ModelCustomFieldDatas;
import models.ModelProposalGet;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelResult;
import models.ModelSalesItems;
import models.ModelSetupTabsForProposal;

import org.joda.time.DateTime;

/**
 * Runs with no input parameters and produces a ModelResult whose httpCode selects the UI branch in
 * onPostExecute. ctx is cast to Activity there, so the task must be created with an Activity
 * context. The task must also get a view that holds the proposal layout ids it looks up.
 */
public class TaskProposalGet extends AsyncTask<Void, Void, ModelResult>
{
    /**
     * Used for the fetch and cast to Activity when rendering, so it must be an Activity instance.
     */
    private Context ctx;
    /**
     * Proposal id passed unchanged to cProposals.Get.
     */
    private int id;
    /**
     * Root view searched for the progress bar, item table, info tables and metadata container;
     * every findViewById result is used without a null check.
     */
    private View view;
    /**
     * Receives onComplete(false, null) for the 0, 500 and 404 codes and onComplete(true, proposal)
     * after a successful render; it is not called on 401.
     */
    public AsyncListenerProposalGet listener;
    /**
     * Built from default shared preferences in the constructor; supplies the domain VAT flag and
     * is handed to link spans and tab setup.
     */
    private Config config;
    /**
     * Passed to related-record links, metadata and tab setup so taps can open other entity
     * screens.
     */
    private FragmentManager fragmentManager;

    /**
     * Set at the start of doInBackground and subtracted in onPostExecute to time the whole load.
     */
    private long startTime;


    //region Constructor
    public TaskProposalGet(FragmentManager fragmentManager, AsyncListenerProposalGet listener, Context ctx, int id, View view) {
        this.ctx = ctx;
        this.id = id;
        this.view = view;
        // Goes through setListener rather than the field so the assignment is logged the same way
        // as later replacements.
        this.setListener(listener);
        this.fragmentManager = fragmentManager;

        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Config wraps the preferences; DomainInfo().UsesVat read from it later decides whether
        // VAT columns and VAT summary rows exist at all.
        config = new Config(prefs);
    }
    //endregion

    //region setListener
    public void setListener(AsyncListenerProposalGet listener)
    {
        // Debug log only; setting the listener has no other side effect.
        Log.d("CRMAPP", "TaskProposalGet - setListener fired");
        // onPostExecute reads this field when it runs, so whichever listener was set last before
        // completion receives the result.
        this.listener = listener;
    }

    //endregion

    //region onPreExecute
    @Override
    protected void onPreExecute()
    {
        // No UI is prepared here; the page progress bar is expected to be visible already and is
        // only hidden in onPostExecute.
        super.onPreExecute();
        Log.d("CRMAPP", "TaskProposalGet - onPreExecute fired");
    }
    //endregion

    //region doInBackground
    @Override
    protected ModelResult doInBackground(Void... arg0)
    {
        Log.d("CRMAPP", "TaskProposalGet - doInBackground - calling controllers.cProposals.Get");
        // Timing starts on the background thread just before the network call, so the reported
        // value covers the fetch plus the rendering wait until onPostExecute.
        startTime = System.currentTimeMillis();

        // The controller returns a ModelResult carrying httpCode, isLockedout and proposalGet;
        // every decision in onPostExecute is made from these values.
        return cProposals.Get(ctx, id);
    }
    //endregion

    //region onPostExecute
    @Override
    protected void onPostExecute(ModelResult result)
    {
        // Elapsed milliseconds from the start of the fetch; for example a start of 1000 and a
        // finish of 1850 reports 850.
        long totalTime = System.currentTimeMillis() - startTime;

        // Sends the load time as a timing hit in the "Proposal" category under the "ProposalGet"
        // variable, with no label.
        MyApplication.getGaTracker().send(
                new HitBuilders.TimingBuilder()
                        .setCategory("Proposal").setValue(totalTime).setVariable("ProposalGet").setLabel(null)
                        .build());

        Log.d("CRMAPP", "TaskProposalGet - onPostExecute - result.httpCode:" + result.httpCode +" - loadTime:" + totalTime);

        // Cast needed for startActivity, getString and findViewById on the content root; a
        // non-Activity context would throw ClassCastException here.
        final Activity activity = (Activity) ctx;

        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar_page);
        // Hidden before the status branches so the spinner disappears on every outcome, errors
        // included.
        progressbar.setVisibility(View.GONE);


        // Unauthorized: opens the login screen with a flag that tells it whether the account is
        // locked out or the session simply failed; no listener call is made on this path.
        if (result.httpCode == 401) {
            Intent i = new Intent(activity, LoginActivity.class);
            if (result.isLockedout) {
                i.putExtra("error401locked", true);
            } else {
                i.putExtra("error401", true);
            }
            activity.startActivity(i);
        } else if (result.httpCode == 0) {
            Snackbar snackbar = Snackbar
                    .make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener != null)
            {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 500) {
            Snackbar snackbar = Snackbar
                    .make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
            snackbar.show();

            if (listener != null)
            {
                listener.onComplete(false, null);
            }
        } else if (result.httpCode == 404) {
            if (listener != null)
            {
                listener.onComplete(false, null);
            }
        }
        else {
            // Every other code is treated as success and proposalGet is dereferenced freely from
            // here on, so the response must carry a proposal.
            final TableLayout tl_items = (TableLayout) view.findViewById(R.id.tl_proposalitems);

            RelativeLayout relativeProposalInfos = (RelativeLayout) view.findViewById(R.id.rl_proposal_infos);

            TableLayout tl_proposalInfos1 = (TableLayout) view.findViewById(R.id.tl_proposalinfos1);

            // Domain-wide VAT switch; it decides whether VAT columns, VAT rows and the "without
            // VAT" amount header are used.
            Boolean usesVat = config.DomainInfo().UsesVat;

            // Defaults for the case where the proposal has no RelatedEntity; tab setup then
            // receives id 0, empty strings and false.
            int relatedEntityId = 0;
            String relatedEntityName = "";
            String relatedEntityController = "";
            Boolean relatedEntityOwn = false;

            int relatedEntityOpportunityId = 0;
            String relatedEntityOpportunityDisplayname = "";
            String relatedEntityOpportunityClassName = "";
            Boolean relatedEntityOpportunityOwn = false;

            // RelatedEntity is the only relation checked for null here; RelatedEntities, Items and
            // ApprovalInfo are used directly further down.
            if (result.proposalGet != null && result.proposalGet.RelatedEntity != null)
            {
                relatedEntityId = result.proposalGet.RelatedEntity.Id;
                relatedEntityName = result.proposalGet.RelatedEntity.Displayname;
                relatedEntityController = result.proposalGet.RelatedEntity.ClassName;
                relatedEntityOwn = result.proposalGet.RelatedEntity.Own;
            }

            List<ModelRelatedEntitiesCrmEntity> relatedEntities = result.proposalGet.RelatedEntities;

            List<ModelRelatedEntitiesCrmEntity> relatedOpportunities = new ArrayList<>();
            // Filters related records by the exact ClassName "Opportunity"; only the first match
            // is passed on to the tabs.
            for(ModelRelatedEntitiesCrmEntity entity : relatedEntities)
            {
                if (entity.ClassName.equals("Opportunity"))
                {
                    relatedOpportunities.add(entity);
                }
            }

            // With no opportunity among the related records, the opportunity fields keep their 0,
            // empty and false defaults.
            if (relatedOpportunities.size() > 0)
            {
                relatedEntityOpportunityId = relatedOpportunities.get(0).Id;
                relatedEntityOpportunityDisplayname = relatedOpportunities.get(0).Displayname;
                relatedEntityOpportunityClassName = relatedOpportunities.get(0).ClassName;
                relatedEntityOpportunityOwn = relatedOpportunities.get(0).Own;
            }

            // This date pattern only affects the JSON strings built below for Attn, SubmittedBy
            // and the reader/writer lists handed to tab setup.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();


            // The intro text is HTML, converted to spans so formatting survives; an empty or null
            // description adds no row.
            if (result.proposalGet.Description != null && !result.proposalGet.Description.isEmpty())
            {
                SpannableStringBuilder sbProposalIntroText = new SpannableStringBuilder(Html.fromHtml(result.proposalGet.Description));

                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalInfos1, null, activity.getString(R.string.proposal_introtextshow), sbProposalIntroText, R.drawable.contactinfo_black_detail, null, false, true, false, true);
            }

            // Section rights: the price right controls unit price, amount and every total row; the
            // purchase price right on Products controls unit cost and the cost/profit block.
            Boolean hasPriceRight = CommonFunctions.hasSectionPriceRight(ctx, "Proposals");
            Boolean hasPurchasePriceRight = CommonFunctions.hasSectionPurchasePriceRight(ctx, "Products");

            Locale locale = Locale.getDefault();
            // Unit prices, VAT rates and unit costs keep between 2 and 5 decimals in the device
            // locale, so 12.5 prints as 12.50 and 1.23456 keeps all five digits.
            final NumberFormat decimalFormatter = NumberFormat.getInstance(locale);
            decimalFormatter.setMinimumFractionDigits(2);
            decimalFormatter.setMaximumFractionDigits(5);

            // Totals are fixed to exactly two decimals, so 88.5 prints as 88.50 and 3.14159 as
            // 3.14.
            final NumberFormat decimalFormatterTwoDigits = NumberFormat.getInstance(locale);
            decimalFormatterTwoDigits.setMinimumFractionDigits(2);
            decimalFormatterTwoDigits.setMaximumFractionDigits(2);

            // LinkedHashMap keeps currencies in the order they first appear among the items, which
            // is the order their blocks and totals are drawn in.
            LinkedHashMap<String, List<ModelSalesItems>> itemListsByCurrencies = new LinkedHashMap<String, List<ModelSalesItems>>();

            // Stays empty when several currencies are present; otherwise it holds the single item
            // currency for the comparison with the proposal currency below.
            String currencyNamesForProducts = "";
            Boolean multipleCurrenciesInProducts = false;

            Boolean showDiscounts = false;
            List<String> currencyList = new ArrayList<>();
            String firstCurrencyNameInProducts = "";

            // One pass collects every item's currency, buckets the items by currency and decides
            // whether a discount column is needed for all item rows.
            for (ModelSalesItems item : result.proposalGet.Items)
            {
                Boolean itemHasDiscount = false;

                // Items with a null CurrencyName are put in no bucket, so showProducts never draws
                // them.
                if (item.CurrencyName != null) {
                    currencyList.add(item.CurrencyName);

                    if (firstCurrencyNameInProducts.isEmpty())
                    {
                        firstCurrencyNameInProducts = item.CurrencyName;
                    }

                    // The list taken from the map is the stored instance, so adding to it already
                    // updates the bucket; the put stores the same list again.
                    if(itemListsByCurrencies.containsKey(item.CurrencyName))
                    {
                        List<ModelSalesItems> items = itemListsByCurrencies.get(item.CurrencyName);

                        items.add(item);
                        itemListsByCurrencies.put(item.CurrencyName, items);
                    }
                    else
                    {
                        List<ModelSalesItems> items = new ArrayList<>();
                        items.add(item);
                        itemListsByCurrencies.put(item.CurrencyName, items);
                    }
                }

                // Any non-zero item discount, optional items included, switches the discount
                // column on for every drawn item.
                if (item.Discount != 0)
                {
                    itemHasDiscount = true;
                }

                if (itemHasDiscount)
                {
                    showDiscounts = true;
                }
            }

            // TreeSet removes duplicates, so ["USD", "EUR", "USD"] becomes {EUR, USD}; a size of 2
            // marks the proposal as multi-currency and currency prefixes are added to total
            // labels.
            Set<String> currenciesInProductList = new TreeSet<String>(currencyList);

            if (currenciesInProductList.size() > 1)
            {
                multipleCurrenciesInProducts = true;
            }
            else
            {
                // With zero or one distinct currency the first seen name is kept, or empty when no
                // item has a currency.
                currencyNamesForProducts = firstCurrencyNameInProducts;
            }

            // Order matters: the first call draws regular items and the per-currency totals, the
            // second appends optional items below them under their own header.
            showProducts(activity, hasPriceRight, hasPurchasePriceRight, multipleCurrenciesInProducts, usesVat, showDiscounts, locale, decimalFormatter, decimalFormatterTwoDigits, tl_items, itemListsByCurrencies, result, false);
            showProducts(activity, hasPriceRight, hasPurchasePriceRight, multipleCurrenciesInProducts, usesVat, showDiscounts, locale, decimalFormatter, decimalFormatterTwoDigits, tl_items, itemListsByCurrencies, result, true);

            // Footer text, validity, customer contact, revision links, tags, related records, tax
            // data, descriptions and custom fields are all appended to this table in the order of
            // the calls below.
            TableLayout tl_proposalinfos2 = (TableLayout) view.findViewById(R.id.tl_sales_infos);

            String strTotalSummary;
            // The proposal-level summary is shown only to users with the price right, and only
            // when the item currencies differ from the proposal currency or are mixed; for
            // example, items in USD on an EUR proposal qualify.
            if ((multipleCurrenciesInProducts || !currencyNamesForProducts.equals(result.proposalGet.CurrencyName)) && hasPriceRight) {
                if (!result.proposalGet.NoTotal) {
                    // The summary text pairs the proposal's DiscountedTotal in its own
                    // CurrencyName with the last activity date.
                    String dateParsed = RelDate.DateViewer(activity, new DateTime(result.proposalGet.LastActivityDate), true, true, true, true);

                    String total = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, result.proposalGet.DiscountedTotal, result.proposalGet.CurrencyName, false);
                    strTotalSummary = String.format(activity.getString(R.string.order_totalsummary), total, dateParsed);

                    TextView tv_summary = new TextView(activity);
                    // Given a fixed resource id so the summary can be found in the relative
                    // layout.
                    tv_summary.setId(R.id.order_ordertotalsummary_key);
                    tv_summary.setText(strTotalSummary);
                    tv_summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    RelativeLayout.LayoutParams rllayoutparams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    rllayoutparams.setMargins(15, 25, 15, 25);
                    tv_summary.setLayoutParams(rllayoutparams);
                    tv_summary.setTextColor(Color.parseColor("#555555"));
                    relativeProposalInfos.addView(tv_summary);

                    // A 1-pixel dark line added to the info table under the summary case.
                    View line = new View(activity);
                    line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(Color.rgb(51, 51, 51));
                    tl_proposalinfos2.addView(line);
                }
            }

            SpannableStringBuilder sbProposalinfos = new SpannableStringBuilder();

            // Footer text is HTML like the intro text; unlike the intro, an empty but non-null
            // string still adds a row.
            if (result.proposalGet.AdditionalInfo != null)
            {
                SpannableStringBuilder sbProposalFooterText = new SpannableStringBuilder(Html.fromHtml(result.proposalGet.AdditionalInfo));

                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.proposal_footertextshow), sbProposalFooterText, R.drawable.contactinfo_black_detail, null, false, true, false, true);
            }

            if (result.proposalGet.ValidUntilDate != null) {
                // Validity date formatted by RelDate.DateViewer with the flag set (false, true,
                // true, false).
                String strValidUntilDateParsed = RelDate.DateViewer(activity, new DateTime(result.proposalGet.ValidUntilDate), false, true, true, false);

                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.proposal_validuntil), strValidUntilDateParsed, R.drawable.contactinfo_black_date, null, false, false, false, true);
            }

            if (result.proposalGet.CustomerAddress != null)
            {
                // The ADDRESS, PHONE and EMAIL url types passed with the customer fields let the
                // row turn the value into a link of that kind.
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.proposal_customeraddress), result.proposalGet.CustomerAddress, R.drawable.contactinfo_black_address, Linkifiers.UrlType.ADDRESS, false, false, false, true);
            }

            if (!TextUtils.isEmpty(result.proposalGet.CustomerPhone))
            {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.proposal_customerphone), result.proposalGet.CustomerPhone, R.drawable.contactinfo_black_phone, Linkifiers.UrlType.PHONE, false, false, false, true);
            }

            if (!TextUtils.isEmpty(result.proposalGet.CustomerEmail))
            {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.proposal_customeremail), result.proposalGet.CustomerEmail, R.drawable.contactinfo_black_email, Linkifiers.UrlType.EMAIL, false, false, false, true);
            }

            if (result.proposalGet.ParentProposal != null)
            {
                // The parent's display name is placed into the localized sentence, and then only
                // that name is made clickable.
                String strRevisionOfAnotherProposal = String.format(activity.getString(R.string.proposal_revisionofanother), result.proposalGet.ParentProposal.Displayname);

                SpannableStringBuilder sbRevision = new SpannableStringBuilder(strRevisionOfAnotherProposal);

                String linkColorActive = "#0b7bc0";
                CustomSpans.CustomURLSpanRelations customURLSpanRelations = new CustomSpans.CustomURLSpanRelations(fragmentManager, config, result.proposalGet.ParentProposal.ClassName, result.proposalGet.ParentProposal.Id, result.proposalGet.ParentProposal.Own, false, linkColorActive);

                // indexOf searches from the start of the sentence, so the link span goes on the
                // first occurrence of the name.
                int startIndex = strRevisionOfAnotherProposal.indexOf(result.proposalGet.ParentProposal.Displayname);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either end of the name out of the
                // link.
                sbRevision.setSpan(customURLSpanRelations, startIndex, startIndex + result.proposalGet.ParentProposal.Displayname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, "", sbRevision, R.drawable.contactinfo_black_proposal, null, true, false, false, true);
            }

            // Child revisions are listed after the localized prefix and separated by ", ", with
            // each name linked to its own proposal.
            if (result.proposalGet.ChildProposals != null && result.proposalGet.ChildProposals.size() > 0)
            {
                SpannableStringBuilder sbRevisedVersions = new SpannableStringBuilder(activity.getString(R.string.proposal_revisedversions));

                List<ModelProposalGet.Proposal> childProposals = result.proposalGet.ChildProposals;

                for(int i=0; i< childProposals.size(); i++)
                {
                    ModelProposalGet.Proposal childProposal = childProposals.get(i);

                    sbRevisedVersions.append(childProposal.Displayname);

                    String linkColorActive = "#0b7bc0";
                    CustomSpans.CustomURLSpanRelations customURLSpanRelations = new CustomSpans.CustomURLSpanRelations(fragmentManager, config, childProposal.ClassName, childProposal.Id, childProposal.Own, false, linkColorActive);

                    // The search runs over the whole builder text, so a name that already appears
                    // earlier, such as a duplicate, gets its span on that earlier occurrence.
                    int startIndex = sbRevisedVersions.toString().indexOf(childProposal.Displayname);
                    sbRevisedVersions.setSpan(customURLSpanRelations, startIndex, startIndex + childProposal.Displayname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // No separator is added after the last entry; for names A, B and C the text
                    // ends "A, B, C".
                    if (i < childProposals.size()-1) {
                        sbRevisedVersions.append(", ");
                    }

                }
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, "", sbRevisedVersions, R.drawable.contactinfo_black_proposal, null, true, false, false, true);
            }

            // Orders created from this proposal are linked the same way as the revisions, with the
            // order icon.
            if (result.proposalGet.ChildOrders != null && result.proposalGet.ChildOrders.size() > 0)
            {
                SpannableStringBuilder sbOrdersOfProposal = new SpannableStringBuilder(activity.getString(R.string.proposal_ordersofproposal));

                List<ModelProposalGet.Proposal> childOrders = result.proposalGet.ChildOrders;

                // Same build as the revision list: append the name, link it through the span
                // class, then add ", " except after the last entry.
                for(int i=0; i< childOrders.size(); i++)
                {
                    ModelProposalGet.Proposal childOrder = childOrders.get(i);

                    sbOrdersOfProposal.append(childOrder.Displayname);

                    String linkColorActive = "#0b7bc0";
                    CustomSpans.CustomURLSpanRelations customURLSpanRelations = new CustomSpans.CustomURLSpanRelations(fragmentManager, config, childOrder.ClassName, childOrder.Id, childOrder.Own, false, linkColorActive);

                    int startIndex = sbOrdersOfProposal.toString().indexOf(childOrder.Displayname);
                    sbOrdersOfProposal.setSpan(customURLSpanRelations, startIndex, startIndex + childOrder.Displayname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (i < childOrders.size()-1) {
                        sbOrdersOfProposal.append(", ");
                    }

                }
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, "", sbOrdersOfProposal, R.drawable.contactinfo_black_order, null, true, false, false, true);
            }

            // Tags and related records are added to the same info table; the aliases only name
            // their role.
            TableLayout tl_tagContainer = tl_proposalinfos2;
            KeyValueDataDisplayHelper.showTags(activity, tl_tagContainer, result.proposalGet.Tags, false);

            TableLayout tl_relatedRecords = tl_proposalinfos2;
            // Shows the full related-record list, not only the opportunity chosen above.
            KeyValueDataDisplayHelper.showRelatedRecordsCrmEntity(activity, fragmentManager, tl_relatedRecords, relatedEntities, false, false);

            // Tax number and tax office come from the related entity and are skipped when it is
            // missing or the values are empty.
            if (result.proposalGet.RelatedEntity != null && result.proposalGet.RelatedEntity.TaxNo != null && !result.proposalGet.RelatedEntity.TaxNo.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.contacttype_tax_or_identityno), result.proposalGet.RelatedEntity.TaxNo, R.drawable.contactinfo_black_tax, null, false, false, false, true);
            }

            if (result.proposalGet.RelatedEntity != null && result.proposalGet.RelatedEntity.TaxOffice != null && !result.proposalGet.RelatedEntity.TaxOffice.isEmpty()) {
                KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.contacttype_taxoffice), result.proposalGet.RelatedEntity.TaxOffice, R.drawable.contactinfo_black_tax, null, false, false, false, true);
            }

            // Stays null when there is no stage description; tab setup receives either the value's
            // TextView or null.
            TextView tv_stageDescription = null;
            if (result.proposalGet.StageDescription != null && !result.proposalGet.StageDescription.isEmpty()) {
                View tr_addressDescriptionInfo = KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.description), result.proposalGet.StageDescription, R.drawable.contactinfo_black_detail, null, false, false, false, true);
                // Keeps the value TextView of the row just created so it can be handed to tab
                // setup.
                tv_stageDescription = (TextView) tr_addressDescriptionInfo.findViewById(R.id.keyValueDataDisplayTextViewValue);
            }

            TextView tv_approvalDescription = null;
            // ApprovalInfo is dereferenced without a null check, so the response must include it
            // even when there is no approval.
            if (result.proposalGet.ApprovalInfo.ApprovalDescription != null && !result.proposalGet.ApprovalInfo.ApprovalDescription.isEmpty()) {
                View tr_approvalDescription = KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_proposalinfos2, null, activity.getString(R.string.description), result.proposalGet.ApprovalInfo.ApprovalDescription, R.drawable.contactinfo_black_approvaldesc, null, false, false, false, true);
                tv_approvalDescription = (TextView) tr_approvalDescription.findViewById(R.id.keyValueDataDisplayTextViewValue);
            }

            // Collects everything the tab bar needs, such as ids, stage, colour, edit right,
            // relations, approval state and access lists, into one model for
            // TabHelpers.setupTabsForProposal.
            ModelSetupTabsForProposal mSetupTabsForProposal = new ModelSetupTabsForProposal();
            mSetupTabsForProposal.activity = activity;
            mSetupTabsForProposal.view = view;
            mSetupTabsForProposal.fragmentManager = fragmentManager;
            mSetupTabsForProposal.config = config;
            mSetupTabsForProposal.tv_stageDescription = tv_stageDescription;
            mSetupTabsForProposal.tv_ApprovalDescription = tv_approvalDescription;
            mSetupTabsForProposal.proposalStageId = result.proposalGet.Stage;
            mSetupTabsForProposal.stageChangeDate = result.proposalGet.StageChangeDate;
            // Person objects and access lists are passed as JSON strings built with the Gson
            // configured above.
            mSetupTabsForProposal.proposalJsonAttn = gson.toJson(result.proposalGet.Attn);
            mSetupTabsForProposal.proposalJsonSubmittedBy = gson.toJson(result.proposalGet.SubmittedBy);
            mSetupTabsForProposal.proposalGetId = result.proposalGet.Id;
            mSetupTabsForProposal.proposalGetName = result.proposalGet.Displayname;
            // The stage text is derived from the stage id through
            // CommonFunctions.getProposalStatusText.
            mSetupTabsForProposal.nt_proposal_stage = CommonFunctions.getProposalStatusText(activity, result.proposalGet.Stage);
            mSetupTabsForProposal.nt_proposal_color = result.proposalGet.Color;
            mSetupTabsForProposal.nt_proposal_canEdit = result.proposalGet.CanEdit;
            mSetupTabsForProposal.nt_proposal_RelatedEntityId = relatedEntityId;
            mSetupTabsForProposal.nt_proposal_RelatedEntityName = relatedEntityName;
            mSetupTabsForProposal.nt_proposal_RelatedEntityController = relatedEntityController;
            mSetupTabsForProposal.nt_proposal_RelatedEntityOwn = relatedEntityOwn;
            mSetupTabsForProposal.nt_proposal_relatedEntityOpportunityId = relatedEntityOpportunityId;
            mSetupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname = relatedEntityOpportunityDisplayname;
            mSetupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName = relatedEntityOpportunityClassName;
            mSetupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn = relatedEntityOpportunityOwn;
            mSetupTabsForProposal.nt_proposal_stageDescription = result.proposalGet.StageDescription;
            mSetupTabsForProposal.nt_proposal_documentStatus = result.proposalGet.ApprovalInfo.StatusId;
            mSetupTabsForProposal.nt_proposal_documentCanApprove = result.proposalGet.ApprovalInfo.CanChangeStatus;
            // Treated as true exactly when an approval date exists.
            mSetupTabsForProposal.nt_proposal_documentApplicationApproval = (result.proposalGet.ApprovalInfo.ApprovalDate != null);
            // An approver name is taken only when ApprovedBy is present; otherwise it stays null.
            mSetupTabsForProposal.nt_proposal_documentApprovedByName = (result.proposalGet.ApprovalInfo.ApprovedBy != null) ? result.proposalGet.ApprovalInfo.ApprovedBy.Displayname : null;
            mSetupTabsForProposal.nt_proposal_documentApproveDate = result.proposalGet.ApprovalInfo.ApprovalDate;
            mSetupTabsForProposal.nt_proposal_documentApprovalDescription = result.proposalGet.ApprovalInfo.ApprovalDescription;
            mSetupTabsForProposal.jsonReadersIdToString = gson.toJson(result.proposalGet.ReadersIdToString);
            mSetupTabsForProposal.jsonWritersIdToString = gson.toJson(result.proposalGet.WritersIdToString);
            // The tab setup receives "info" as the tab name.
            mSetupTabsForProposal.tabname = "info";
            TabHelpers.setupTabsForProposal(mSetupTabsForProposal);

            List<ModelCustomFieldDatas> customFieldDatas = result.proposalGet.CustomFieldDatas;
            TableLayout tl_customFieldDatas = tl_proposalinfos2;
            // Custom field rows come after all the fixed info rows in the same table.
            CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity, fragmentManager, tl_customFieldDatas, customFieldDatas, false);


            RelativeLayout rl_metadataContainer = (RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content);
            ImageView iv_expandableViewIcon = (ImageView) view.findViewById(R.id.expandable_view_right_icon);

            TableLayout tl_metadata = (TableLayout) view.findViewById(R.id.tl_metadata);
            // Entered, modified, last-activity, owner and access data are shown in a separate
            // metadata table, wired to the expandable container and its icon.
            KeyValueDataDisplayHelper.showEntityMetadata(
                    activity,
                    fragmentManager,
                    tl_metadata,
                    result.proposalGet.EnteredDate,
                    result.proposalGet.EnteredBy,
                    result.proposalGet.ModifiedDate,
                    result.proposalGet.ModifiedBy,
                    result.proposalGet.LastActivityDate,
                    result.proposalGet.Owner,
                    result.proposalGet.WritersIdToString,
                    result.proposalGet.ReadersIdToString,
                    false,
                    rl_metadataContainer,
                    iv_expandableViewIcon);

            // Success callback with the loaded model; the listener is used here without the null
            // check found in the error branches.
            listener.onComplete(true, result.proposalGet);
        }
    }
    //endregion

    //region showProducts
    private void showProducts(Activity activity, Boolean hasPriceRight, Boolean hasPurchasePriceRight, Boolean multipleCurrenciesInProducts, Boolean usesVat, Boolean showDiscounts, Locale locale, NumberFormat decimalFormatter, NumberFormat decimalFormatterTwoDigits, TableLayout tl_items, LinkedHashMap<String, List<ModelSalesItems>> itemListsByCurrencies, ModelResult result, boolean showOptionalItems)
    {
        // Layouts shared by the rows of one call: params is used whenever a row is added to the
        // table, and tableRowLayoutParams is set on most rows.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        // Walks the currency buckets in first-seen order; each bucket draws its items and, on the
        // first call only, its totals.
        Iterator it = itemListsByCurrencies.keySet().iterator();

        // Base horizontal spacing in pixels; most cells use half on the left and the full amount
        // on the right.
        final int leftRightPadding = 20;
        int columnCount;
        int columnCountFirstLine;
        // Declared outside the currency loop, so the summary rows use the column count of the last
        // item drawn, and it stays 0 if no item has been drawn yet.
        int columnCountSecondLine = 0;

        // Both live across currencies within one call: the optional header appears once per call,
        // and a title equal to the previous group's title gets no new header even in the next
        // currency.
        String newGroupName = null;
        Boolean groupHeaderAdded = false;

        while (it.hasNext())
        {
            String currencyName = (String) it.next();

            // Totals are reset for each currency, so every currency block sums only its own items.
            Boolean showDetailsPage = false;

            Double totalLineTotalWithDiscounts = 0.0;
            Double totalLineTotalWithoutDiscounts = 0.0;
            Double grandtotal = 0.0;

            List<ModelSalesItems> items = itemListsByCurrencies.get(currencyName);

            // Scans the bucket for a discount; since this only sets the parameter's local copy to
            // true, the caller's flag is never changed.
            for(ModelSalesItems item: items)
            {
                if (item.Discount != 0)
                {
                    showDiscounts = true;
                    break;
                }
            }

            // The first call skips optional items and the second skips regular ones, so each item
            // is drawn exactly once across the two calls.
            for (ModelSalesItems item : items)
            {
                if (!showOptionalItems)
                {
                    if (item.Optional)
                    {
                        continue;
                    }
                }
                else
                {
                    if (!item.Optional)
                    {
                        continue;
                    }
                    else
                    {
                        // The "optional products" heading is added before the first optional item
                        // and then suppressed for the rest of the call.
                        if (!groupHeaderAdded)
                        {
                            TableRow tr_groupHeader = new TableRow(activity);
                            tr_groupHeader.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                            tr_groupHeader.setLayoutParams(tableRowLayoutParams);

                            TextView tv_groupHeader = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.proposal_products_optional), Gravity.START, Color.parseColor("#000000"), true, false, 20);
                            TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) tv_groupHeader.getLayoutParams();
                            // A span of 3 lets full-width rows cover all three item columns of the
                            // price layout.
                            layoutParams.span = 3;
                            layoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                            tv_groupHeader.setLayoutParams(layoutParams);

                            tr_groupHeader.addView(tv_groupHeader);
                            tl_items.addView(tr_groupHeader, params);

                            groupHeaderAdded = true;
                        }
                    }
                }

                // A group header is drawn when the item title changes from the previous titled
                // item; consecutive items with the same title share one header, and untitled items
                // leave the current group unchanged.
                if (!TextUtils.isEmpty(item.Title))
                {
                    if (!item.Title.equals(newGroupName))
                    {
                        newGroupName = item.Title;

                        TableRow tr_groupHeader = new TableRow(activity);
                        tr_groupHeader.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                        tr_groupHeader.setLayoutParams(tableRowLayoutParams);

                        TextView tv_groupHeader = KeyValueDataDisplayHelper.getTextView(activity, item.Title, Gravity.START, Color.parseColor("#000000"), true, false, 18);
                        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) tv_groupHeader.getLayoutParams();
                        layoutParams.span = 3;
                        layoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        tv_groupHeader.setLayoutParams(layoutParams);

                        tr_groupHeader.addView(tv_groupHeader);
                        tl_items.addView(tr_groupHeader, params);
                    }
                }

                //region ********** Product Name
                TableRow tr_itemName = new TableRow(activity);
                tr_itemName.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                tr_itemName.setLayoutParams(tableRowLayoutParams);

                // Product must be non-null; its display name is the bold first line of every item
                // block.
                TextView tv_itemName = KeyValueDataDisplayHelper.getTextView(activity, item.Product.Displayname, Gravity.START, Color.parseColor("#000000"), true, false, 15);
                TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) tv_itemName.getLayoutParams();
                layoutParams.span = 3;
                layoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                tv_itemName.setLayoutParams(layoutParams);

                tr_itemName.addView(tv_itemName);
                tl_items.addView(tr_itemName, params);
                //endregion

                //region Sku
                if (item.Product.Sku != null && !item.Product.Sku.isEmpty())
                {
                    TableRow tr_sku = new TableRow(activity);
                    tr_sku.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tr_sku.setLayoutParams(tableRowLayoutParams);

                    String skuCaption = activity.getString(R.string.product_sku) + ": " + item.Product.Sku;
                    TextView tv_sku = KeyValueDataDisplayHelper.getTextView(activity, skuCaption, Gravity.START, Color.parseColor("#000000"), false, false, 15);
                    tv_sku.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    TableRow.LayoutParams skuLayoutParams = (TableRow.LayoutParams) tv_sku.getLayoutParams();
                    skuLayoutParams.span = 3;
                    skuLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tv_sku.setLayoutParams(skuLayoutParams);

                    tr_sku.addView(tv_sku);
                    tl_items.addView(tr_sku, params);
                }
                //endregion

                //region Variables
                if (item.Variables != null) {
                    SpannableStringBuilder sbVariables = new SpannableStringBuilder();

                    for (MeasurementVariable measurementVariable : item.Variables) {

                        sbVariables.append(measurementVariable.Name);
                        sbVariables.append(": ");
                        sbVariables.append(String.valueOf(measurementVariable.Value));
                        sbVariables.append(" ");
                        sbVariables.append(measurementVariable.Unit);
                        sbVariables.append(", ");
                    }

                    String strVariables = sbVariables.toString().trim();
                    strVariables = CommonFunctions.removeLastChar(strVariables);

                    TableRow tr_variables = new TableRow(activity);
                    tr_variables.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tr_variables.setLayoutParams(tableRowLayoutParams);

                    TextView tv_variables = KeyValueDataDisplayHelper.getTextView(activity, strVariables, Gravity.START, Color.parseColor("#000000"), false, false, 15);
                    tv_variables.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    TableRow.LayoutParams variableslayoutParams = (TableRow.LayoutParams) tv_variables.getLayoutParams();
                    variableslayoutParams.span = 3;
                    variableslayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tv_variables.setLayoutParams(variableslayoutParams);

                    tr_variables.addView(tv_variables);
                    tl_items.addView(tr_variables, params);
                }
                //endregion

                //region Description
                if (item.Description != null && !item.Description.isEmpty()) {
                    TableRow tr_itemDescription = new TableRow(activity);
                    tr_itemDescription.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tr_itemDescription.setLayoutParams(tableRowLayoutParams);

                    TextView tv_itemDescription = KeyValueDataDisplayHelper.getTextView(activity, item.Description, Gravity.START, Color.parseColor("#000000"), false, false, 15);
                    tv_itemDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    TableRow.LayoutParams itemDescriptionParams = (TableRow.LayoutParams) tv_itemDescription.getLayoutParams();
                    itemDescriptionParams.span = 3;
                    itemDescriptionParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                    tv_itemDescription.setLayoutParams(itemDescriptionParams);

                    tr_itemDescription.addView(tv_itemDescription);
                    tl_items.addView(tr_itemDescription, params);
                }
                //endregion

                //region Quantity - Unit - UnitPrice --> Header
                TableRow quantityPriceRow1 = new TableRow(activity);
                quantityPriceRow1.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityPriceRow1.setLayoutParams(tableRowLayoutParams);

                TextView quantityHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_quantity), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                TableRow.LayoutParams quantityHeaderLayoutParams = (TableRow.LayoutParams) quantityHeaderLabel.getLayoutParams();
                quantityHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityHeaderLabel.setLayoutParams(quantityHeaderLayoutParams);
                quantityPriceRow1.addView(quantityHeaderLabel);

                TextView unitHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_unit), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                TableRow.LayoutParams unitHeaderLayoutParams = (TableRow.LayoutParams) unitHeaderLabel.getLayoutParams();
                unitHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                unitHeaderLabel.setLayoutParams(unitHeaderLayoutParams);
                quantityPriceRow1.addView(unitHeaderLabel);

                if (hasPriceRight)
                {
                    TextView unitPriceHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_unitprice), Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                    TableRow.LayoutParams unitPriceHeaderLayoutParams = (TableRow.LayoutParams) unitPriceHeaderLabel.getLayoutParams();
                    unitPriceHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                    unitPriceHeaderLabel.setLayoutParams(unitPriceHeaderLayoutParams);
                    unitPriceHeaderLabel.setPadding(0, 0, leftRightPadding, 0);
                    quantityPriceRow1.addView(unitPriceHeaderLabel);

                    columnCount = 3;
                }
                else
                {
                    columnCount = 2;
                }
                tl_items.addView(quantityPriceRow1, params);

                // Keeps the first line's width so the dividers can span whichever line is wider.
                columnCountFirstLine = columnCount;

                Log.d("CRMAPP", "before secondline header - columnCountFirstLine:" + columnCountFirstLine);
                //endregion

                //region Quantity - Unit - UnitPrice --> Value
                TableRow.LayoutParams quantityPriceRow2LayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                TableRow quantityPriceRow2 = new TableRow(activity);
                quantityPriceRow2.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityPriceRow2.setLayoutParams(quantityPriceRow2LayoutParams);

                // Quantities drop needless decimals, so 3.0 prints as 3 and 2.5 as 2.5, with up to
                // 5 decimals.
                NumberFormat quantityFormatter = NumberFormat.getInstance(locale);
                quantityFormatter.setMinimumFractionDigits(0);
                quantityFormatter.setMaximumFractionDigits(5);
                String strQuantity = quantityFormatter.format(item.Quantity);

                TextView quantityLabel = KeyValueDataDisplayHelper.getTextView(activity, strQuantity, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                TableRow.LayoutParams quantityLayoutParams = (TableRow.LayoutParams) quantityLabel.getLayoutParams();
                quantityLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityLabel.setLayoutParams(quantityLayoutParams);
                quantityPriceRow2.addView(quantityLabel);

                String strUnit = "";
                // A null unit becomes an empty cell so the column layout stays the same.
                if (item.Unit != null)
                {
                    strUnit = item.Unit;
                }
                TextView unitLabel = KeyValueDataDisplayHelper.getTextView(activity, strUnit, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                TableRow.LayoutParams unitLayoutParams = (TableRow.LayoutParams) unitLabel.getLayoutParams();
                unitLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                unitLabel.setLayoutParams(unitLayoutParams);
                quantityPriceRow2.addView(unitLabel);

                if (hasPriceRight)
                {
                    // Unit price uses the 2-to-5 decimal formatter together with the item's own
                    // currency.
                    String strUnitPrice = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatter, item.Price, item.CurrencyName, false);
                    TextView unitPriceLabel = KeyValueDataDisplayHelper.getTextView(activity, strUnitPrice, Gravity.END, Color.parseColor("#555555"), false, true, 14);
                    TableRow.LayoutParams unitPriceLayoutParams = (TableRow.LayoutParams) unitPriceLabel.getLayoutParams();
                    unitPriceLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                    unitPriceLabel.setLayoutParams(unitPriceLayoutParams);
                    unitPriceLabel.setPadding(0, 0, leftRightPadding, 0);
                    quantityPriceRow2.addView(unitPriceLabel);
                }

                tl_items.addView(quantityPriceRow2, params);
                //endregion

                //region discount unittaxes total --> Header
                TableRow quantityPriceRow3 = new TableRow(activity);
                quantityPriceRow3.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityPriceRow3.setLayoutParams(tableRowLayoutParams);

                // columnCount is reused to count the second line; without the price right it stays
                // 0 and no second line is added.
                columnCount = 0;

                // Counts the discount and VAT columns left out of the second line. The amount cell
                // then spans them plus one, so it stays right aligned under the unit price column;
                // for example, no discounts but VAT gives 1, so VAT plus an amount spanning 2
                // fills 3 columns.
                int missingColumnInSecondLine = 0;
                if (hasPriceRight)
                {
                    if (showDiscounts)
                    {
                        columnCount += 1;
                        // if any items has discount, then add discount related columns
                        TextView discountHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_discount), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams discountHeaderLayoutParams = (TableRow.LayoutParams) discountHeaderLabel.getLayoutParams();
                        discountHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        discountHeaderLabel.setLayoutParams(discountHeaderLayoutParams);
                        quantityPriceRow3.addView(discountHeaderLabel);
                    }
                    else
                    {
                        missingColumnInSecondLine += 1;
                    }
                    if (usesVat)
                    {
                        columnCount += 1;
                        TextView vatRateHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_vat), Gravity.START, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams vatRateHeaderLayoutParams = (TableRow.LayoutParams) vatRateHeaderLabel.getLayoutParams();
                        vatRateHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        vatRateHeaderLabel.setLayoutParams(vatRateHeaderLayoutParams);
                        quantityPriceRow3.addView(vatRateHeaderLabel);
                    }
                    else
                    {
                        missingColumnInSecondLine += 1;
                    }

                    Log.d("CRMAPP", "before amount header - missingColumnCount:" + missingColumnInSecondLine);
                    columnCount += 1;
                    if (hasPriceRight)
                    {
                        // With VAT enabled the amount header says the amount is without VAT,
                        // because the line amount below never includes VAT.
                        String totalHeaderLabelText = usesVat ? activity.getString(R.string.order_item_amount_withoutvat) : activity.getString(R.string.order_item_amount);
                        TextView totalHeaderLabel = KeyValueDataDisplayHelper.getTextView(activity, totalHeaderLabelText, Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams totalHeaderLayoutParams = (TableRow.LayoutParams) totalHeaderLabel.getLayoutParams();
                        if (missingColumnInSecondLine > 0)
                        {
                            totalHeaderLayoutParams.span = missingColumnInSecondLine + 1;
                        }
                        totalHeaderLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        totalHeaderLabel.setLayoutParams(totalHeaderLayoutParams);
                        totalHeaderLabel.setPadding(0, 0, leftRightPadding, 0);
                        quantityPriceRow3.addView(totalHeaderLabel);
                    }

                    tl_items.addView(quantityPriceRow3, params);
                }
                //endregion

                //region discount unittaxes total --> Value
                TableRow quantityPriceRow4 = new TableRow(activity);
                quantityPriceRow4.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                quantityPriceRow4.setLayoutParams(tableRowLayoutParams);

                if (hasPriceRight)
                {
                    if (showDiscounts)
                    {
                        String discountValue = "";
                        // DiscountType 0 is a percentage filled into a format string; type 1 is an
                        // amount in the item currency. Both use the 0-to-5 decimal quantity
                        // formatter.
                        if (item.DiscountType == 0)//percentage
                        {
                            discountValue = String.format(activity.getString(R.string.order_discountValue), quantityFormatter.format(item.Discount));
                        }
                        else if (item.DiscountType == 1 )
                        {
                            discountValue = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(quantityFormatter, item.Discount, item.CurrencyName, false);
                        }

                        // When the discount column is shown for the proposal but this item has no
                        // discount, the cell is left blank so the columns stay aligned.
                        if (item.Discount == 0.0)
                        {
                            discountValue = "";
                        }

                        TextView discountLabel = KeyValueDataDisplayHelper.getTextView(activity, discountValue, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams discountLayoutParams = (TableRow.LayoutParams) discountLabel.getLayoutParams();
                        discountLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        discountLabel.setLayoutParams(discountLayoutParams);
                        quantityPriceRow4.addView(discountLabel);
                    }

                    if (usesVat)
                    {
                        String strVat = "";
                        // A null VAT leaves the cell empty; otherwise the rate goes into the
                        // percent format with 2 to 5 decimals.
                        if (item.Vat != null)
                        {
                            strVat = String.format(activity.getString(R.string.order_percentwriter), decimalFormatter.format(item.Vat));
                        }
                        TextView linetaxLabel = KeyValueDataDisplayHelper.getTextView(activity, strVat, Gravity.START, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams linetaxLayoutParams = (TableRow.LayoutParams) linetaxLabel.getLayoutParams();
                        linetaxLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        linetaxLabel.setLayoutParams(linetaxLayoutParams);
                        quantityPriceRow4.addView(linetaxLabel);
                    }


                    if (hasPriceRight)
                    {
                        // Line amount before VAT: quantity times price, reduced by a percentage (2
                        // × 50 at 10% gives 90) or by a flat amount (100 − 10 gives 90).
                        Double total = item.Quantity * item.Price;

                        if (item.DiscountType == 0)//percentage
                        {
                            total = total * ((100 - item.Discount) / 100);
                        }
                        else if (item.DiscountType == 1 )
                        {
                            total = total - item.Discount;
                        }

                        Log.d("CRMAPP", "TaskProposalGet - onPostExecute - total:"+total+" - item.Discount:"+item.Discount+" - item.DiscountType:"+item.DiscountType);

                        // The discounted line amount is written back onto the item; the VAT
                        // grouping and VAT totals below read it.
                        item.LineTotalWithDiscount = total;
                        totalLineTotalWithDiscounts += total;
                        // The undiscounted sum is kept so the total row can report the line
                        // discounts as the difference.
                        totalLineTotalWithoutDiscounts += (item.Quantity * item.Price);

                        String strTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, item.LineTotalWithDiscount, item.CurrencyName, false);
                        TextView totalLabel = KeyValueDataDisplayHelper.getTextView(activity, strTotal, Gravity.END, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams totalLayoutParams = (TableRow.LayoutParams) totalLabel.getLayoutParams();
                        if (missingColumnInSecondLine > 0)
                        {
                            totalLayoutParams.span = missingColumnInSecondLine + 1;
                        }
                        totalLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        totalLabel.setLayoutParams(totalLayoutParams);
                        totalLabel.setPadding(0, 0, leftRightPadding, 0);
                        quantityPriceRow4.addView(totalLabel);
                    }
                    tl_items.addView(quantityPriceRow4, params);
                }
                //endregion

                //region cost
                TableRow costRow1 = new TableRow(activity);
                costRow1.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                costRow1.setLayoutParams(tableRowLayoutParams);
                // Cost rows exist only with the purchase price right; the label row is added to
                // the table even when UnitCost is missing, but its label appears only for a
                // positive cost.
                if (hasPurchasePriceRight)
                {
                    if (item.UnitCost != null && item.UnitCost > 0)
                    {
                        TextView costLabel = KeyValueDataDisplayHelper.getTextView(activity, activity.getString(R.string.order_item_unitcostprice), Gravity.END, Color.parseColor("#AAAAAA"), false, true, 14);
                        TableRow.LayoutParams costLayoutParams = (TableRow.LayoutParams) costLabel.getLayoutParams();
                        costLayoutParams.span = 3;
                        costLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        costLabel.setLayoutParams(costLayoutParams);
                        costLabel.setPadding(0, 0, leftRightPadding, 0);
                        costRow1.addView(costLabel);
                    }
                    tl_items.addView(costRow1, params);
                }

                if (hasPurchasePriceRight)
                {
                    TableRow costRow2 = new TableRow(activity);
                    costRow2.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                    costRow2.setLayoutParams(tableRowLayoutParams);


                    if (item.UnitCost != null && item.UnitCost > 0)
                    {
                        // Unit cost uses its own UnitCostCurrencyName, which may differ from the
                        // item currency.
                        String strCost = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatter, item.UnitCost, item.UnitCostCurrencyName, false);
                        TextView costLabel = KeyValueDataDisplayHelper.getTextView(activity, strCost, Gravity.END, Color.parseColor("#555555"), false, true, 14);
                        TableRow.LayoutParams costUnitLayoutParams = (TableRow.LayoutParams) costLabel.getLayoutParams();
                        costUnitLayoutParams.span = 3;
                        costUnitLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
                        costLabel.setLayoutParams(costUnitLayoutParams);
                        costLabel.setPadding(0, 0, leftRightPadding, 0);
                        costRow2.addView(costLabel);
                    }

                    tl_items.addView(costRow2, params);
                }
                //endregion

                //region second line header

                columnCountSecondLine = columnCount;

                Log.d("CRMAPP", "after second line header - columnCountSecondLine:" + columnCountSecondLine);

                // the divider spans the wider of the two lines
                if (columnCountSecondLine <= columnCountFirstLine)
                {
                    columnCountSecondLine = columnCountFirstLine;
                }
                //endregion

                Log.d("CRMAPP", "diveder - columnCount:" + columnCountSecondLine);

                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

                TableRow dividerRow = new TableRow(activity);
                dividerRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                View dividerView = new View(activity);
                float divider = 10;
                // Converts 10 dp into pixels for the current density, so a density of 2.0 gives a
                // 20-pixel spacer.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, divider, displayMetrics);
                TableRow.LayoutParams dividerLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) px);
                dividerLayoutParams.span = columnCountSecondLine == 1 ? 2 : columnCountSecondLine;
                dividerView.setLayoutParams(dividerLayoutParams);
                dividerRow.addView(dividerView);
                tl_items.addView(dividerRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                TableRow lineSeparatorRow = new TableRow(activity);
                lineSeparatorRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                View lineSeparatorView = new View(activity);
                float line = 1;
                // A 1 dp light grey rule between item blocks.
                float pxLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, line, displayMetrics);
                TableRow.LayoutParams lineSeparatorViewLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) pxLine);
                lineSeparatorViewLayoutParams.span = columnCountSecondLine == 1 ? 2 : columnCountSecondLine;
                lineSeparatorView.setLayoutParams(lineSeparatorViewLayoutParams);
                lineSeparatorView.setBackgroundColor(Color.parseColor("#e3e3e3"));
                lineSeparatorRow.addView(lineSeparatorView);
                tl_items.addView(lineSeparatorRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                TableRow secondlineSeparatorRow = new TableRow(activity);
                secondlineSeparatorRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                View secondlineSeparatorView = new View(activity);
                float secondLine = 0;
                // A height of 0 dp converts to 0 px, so this row adds no visible height.
                float pxSecondLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, secondLine, displayMetrics);
                TableRow.LayoutParams secondlineSeparatorViewLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) pxSecondLine);
                secondlineSeparatorViewLayoutParams.span = columnCountSecondLine == 1 ? 2 : columnCountSecondLine;
                secondlineSeparatorView.setLayoutParams(secondlineSeparatorViewLayoutParams);
                secondlineSeparatorRow.addView(secondlineSeparatorView);
                tl_items.addView(secondlineSeparatorRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            // Totals are drawn only on the first, non-optional call, for users with the price
            // right, and only when the proposal does not set NoTotal.
            if (hasPriceRight && !result.proposalGet.NoTotal && !showOptionalItems)
            {
                Double numberToBeDivided = 100.0;
                Boolean discountIsApplied = false;

                // A percentage general discount applies to every currency block. A flat one
                // applies only to the block whose currency equals DiscountCurrencyName, since the
                // amount is in that currency.
                if (result.proposalGet.Discount != 0)
                {
                    if (result.proposalGet.DiscountType == 0)//percentage
                    {
                        discountIsApplied=true;
                    }
                    else if (result.proposalGet.DiscountType == 1)
                    {
                        if (currencyName.equals(result.proposalGet.DiscountCurrencyName))
                        {
                            discountIsApplied = true;
                        }
                    }
                }

                TableRow tr_generalDiscLabelValue = new TableRow(activity);
                tr_generalDiscLabelValue.setPadding(leftRightPadding / 2, 0, leftRightPadding, 0);
                tr_generalDiscLabelValue.setLayoutParams(tableRowLayoutParams);

                // The total row appears only when the currency has at least one non-optional item.
                Boolean anyItemFound = false;

                for (ModelSalesItems item : items)
                {
                    if (!item.Optional)
                    {
                        anyItemFound = true;
                        break;
                    }
                }

                if (anyItemFound)
                {
                    //region Line Discount
                    Double lineDiscount = totalLineTotalWithoutDiscounts - totalLineTotalWithDiscounts;

                    //region Calc Total
                    String strLineTotalInfo = String.format(activity.getString(R.string.order_linediscountinfo), decimalFormatterTwoDigits.format(lineDiscount), currencyName);

                    // With several currencies each summary label is prefixed by its currency so
                    // the blocks can be told apart.
                    String strTotalLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                    strTotalLabel += activity.getString(R.string.order_item_total) + (lineDiscount == 0.0 ? "" : strLineTotalInfo) + ":";

                    String strTotalValue = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, totalLineTotalWithDiscounts, currencyName, false);

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strTotalLabel, strTotalValue, columnCountSecondLine, false);

                    // endregion

                    //endregion
                }

                //region general discount
                Double useThisValueForTotalDueToDiscount = 0.0;
                Double flatDiscount = 0.0;
                if (discountIsApplied)
                {
                    if (result.proposalGet.DiscountType == 1)//flat discount
                    {
                        flatDiscount = result.proposalGet.Discount;
                        // Flat discount: net after the general discount is the line total minus
                        // the amount, so 200 − 25 gives 175 and the discount row shows (25.00).
                        useThisValueForTotalDueToDiscount = totalLineTotalWithDiscounts - flatDiscount;
                    }
                    else//percentage
                    {
                        // Percentage discount: the line total is scaled by the remainder, so 200
                        // at 10% gives 200 × 90 / 100 = 180 and the discount row shows (20.00).
                        numberToBeDivided = 100 - result.proposalGet.Discount;
                        useThisValueForTotalDueToDiscount = totalLineTotalWithDiscounts * (numberToBeDivided / 100);
                    }

                    // The discount amount is shown as the difference between the totals before and
                    // after, in parentheses.
                    String lineMinusGeneralDiscount = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, (totalLineTotalWithDiscounts - useThisValueForTotalDueToDiscount), currencyName, false);

                    String strLineMinusGeneralDiscountLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                    strLineMinusGeneralDiscountLabel += activity.getString(R.string.order_discount) + ":";

                    String strLineMinusGeneralDiscountValue = "(" + lineMinusGeneralDiscount + ")";

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strLineMinusGeneralDiscountLabel, strLineMinusGeneralDiscountValue, columnCountSecondLine, true);

                    String strDiscountTotalLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                    strDiscountTotalLabel += activity.getString(R.string.order_discountedTotal) + ":";

                    String strDiscountTotalValue = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, useThisValueForTotalDueToDiscount, currencyName, false);

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strDiscountTotalLabel, strDiscountTotalValue, columnCountSecondLine, true);
                }
                else {
                    // Without a general discount the net before VAT is just the sum of discounted
                    // lines.
                    useThisValueForTotalDueToDiscount = totalLineTotalWithDiscounts;
                }
                //endregion

                //region vat
                if (usesVat)
                {
                    List<ModelSalesItems> itemsHavingVat = new ArrayList<>();
                    // Sums discounted line amounts per VAT rate. Hashtable keys compare by Double
                    // value, so items at 18.0 merge, but iteration order over the groups is not
                    // insertion order.
                    Hashtable<Double, ModelSalesItems> vatGroups = new Hashtable<>();

                    for (ModelSalesItems item : items)
                    {
                        // This block runs only when showOptionalItems is false, so only the first
                        // branch takes effect here.
                        if (!showOptionalItems)
                        {
                            if (item.Optional)
                            {
                                continue;
                            }
                        }
                        else
                        {
                            if (!item.Optional)
                            {
                                continue;
                            }
                        }

                        // Items with a null or zero VAT take no part in the rate groups or the
                        // rate comparison.
                        if(item.Vat != null && item.Vat > 0)
                        {
                            itemsHavingVat.add(item);

                            if (vatGroups.containsKey(item.Vat))
                            {
                                ModelSalesItems existingVatGroup = vatGroups.get(item.Vat);

                                // A new object holds each merged group, so the first item stored
                                // for a rate is not changed when later items are added to its
                                // group.
                                ModelSalesItems vatGroup = new ModelSalesItems();
                                vatGroup.LineTotalWithDiscount = existingVatGroup.LineTotalWithDiscount + item.LineTotalWithDiscount;
                                vatGroup.LineTotal = existingVatGroup.LineTotal + item.LineTotal;
                                vatGroup.Vat = existingVatGroup.Vat;
                                vatGroups.put(item.Vat, vatGroup);
                            }
                            else
                            {
                                vatGroups.put(item.Vat, item);
                            }
                        }
                    }

                    Boolean hasDifferentVatRate = false;

                    Double vatRate = 0.0;

                    if (itemsHavingVat.size() > 0)
                    {
                        Double prevVatValue = 0.0;
                        // Every rate is compared with the first item's rate, so one differing rate
                        // anywhere marks the block as mixed.
                        for (int i=0; i < itemsHavingVat.size(); i++)
                        {
                            ModelSalesItems item = itemsHavingVat.get(i);

                            if (i == 0)
                            {
                                prevVatValue = item.Vat;
                            }
                            else
                            {
                                if (prevVatValue.doubleValue() != item.Vat.doubleValue())
                                {
                                    hasDifferentVatRate = true;
                                    break;
                                }
                            }
                        }
                        // The first rate is used for the single-rate label and for the
                        // flat-discount gross total; with no VAT items it stays 0 and gross equals
                        // net.
                        vatRate = itemsHavingVat.get(0).Vat;
                    }

                    Double totalValueUsedForVatLater = 0.0;

                    //region total vat amount
                    if (result.proposalGet.DiscountType == 1)//flat discount
                    {
                        // Flat general discount: when all rates match, the gross total is the
                        // discounted total times (1 + rate / 100). For example, 75 at 18% gives
                        // 88.50. With mixed rates, each per-rate VAT amount is added instead,
                        // scaled by the discounted share of the line totals.
                        totalValueUsedForVatLater = (useThisValueForTotalDueToDiscount * (1 + (vatRate / 100)));
                        if (hasDifferentVatRate)
                        {
                            totalValueUsedForVatLater = useThisValueForTotalDueToDiscount;
                            for (ModelSalesItems vatGroup : vatGroups.values())
                            {
                                // The scale factor is the net-after-discount share of the line
                                // totals, with a total of 0 treated as 1; for example, 175 / 200 =
                                // 0.875 multiplies each group's VAT.
                                totalValueUsedForVatLater += vatGroup.LineTotalWithDiscount * (vatGroup.Vat / 100) * (totalLineTotalWithDiscounts == 0 ? 1 : useThisValueForTotalDueToDiscount / totalLineTotalWithDiscounts);
                            }
                        }
                    }
                    else //percentage
                    {
                        for (final ModelSalesItems item : items)
                        {
                            if (!showOptionalItems)
                            {
                                if (item.Optional)
                                {
                                    continue;
                                }
                            }
                            else
                            {
                                if (!item.Optional)
                                {
                                    continue;
                                }
                            }
                            // ((itemlineTotal-itemlineTotalDiscount)*((100-generalDiscountRate)/100))*(1+(itemlinevatrate/100))
                            Double totalVatPerItem = item.LineTotalWithDiscount * ((100 - result.proposalGet.Discount) / 100) * (1 + ((item.Vat == null ? 0.0 : item.Vat) / 100));
                            totalValueUsedForVatLater += totalVatPerItem;
                            Log.d("CRMAPP", "TaskProposalGet - onPostExecute - sum:" + totalValueUsedForVatLater + " - item.LineTotalWithDiscount:" + item.LineTotalWithDiscount + " - item.Vat:" + item.Vat);
                        }
                    }
                    //endregion

                    // generate layout
                    if (hasDifferentVatRate)
                    {
                        Double vatTotal = 0.0;
                        for (Double vatGroupKey : vatGroups.keySet())
                        {
                            ModelSalesItems vatGroup = vatGroups.get(vatGroupKey);

                            // Reset for each group, so every row shows only its own rate's amount.
                            vatTotal = 0.0;
                            vatTotal += vatGroup.LineTotalWithDiscount * (result.proposalGet.DiscountType == 1 ? 1.0 : (((100 - result.proposalGet.Discount) / 100))) * (vatGroup.Vat / 100);
                            Log.d("CRMAPP", "TaskProposalGet - onPostExecute - vattotal:"+vatTotal+" - vatGroup.LineTotalWithDiscount:"+vatGroup.LineTotalWithDiscount+" - vatGroup.Vat:"+ vatGroup.Vat);
                            String strVatCaption = String.format(activity.getString(R.string.order_percentwriter), decimalFormatter.format(vatGroup.Vat));

                            String strVatLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                            strVatLabel += activity.getString(R.string.order_item_vat) + " (" + strVatCaption + "):";

                            String strVatTotalValue = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, vatTotal, currencyName, false);

                            addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strVatLabel, strVatTotalValue, columnCountSecondLine, true);
                        }
                    }

                    // VAT and grand total rows appear only when gross differs from net, so a block
                    // with no VAT at all adds neither row.
                    if (Math.abs(totalValueUsedForVatLater-useThisValueForTotalDueToDiscount) > 0)
                    {
                        String strTotalVatLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                        // Mixed rates get the total-VAT label; a single rate shows that rate with
                        // exactly two decimals, for example 18.00.
                        strTotalVatLabel += hasDifferentVatRate ? activity.getString(R.string.order_total_vat) : activity.getString(R.string.order_item_vat) + " (" + String.format(activity.getString(R.string.order_percentwriter), decimalFormatterTwoDigits.format(vatRate)) + ") ";
                        strTotalVatLabel += ":";

                        // The VAT amount shown is gross minus net, for example 88.50 − 75.00 =
                        // 13.50.
                        String strTotalVat = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, totalValueUsedForVatLater - useThisValueForTotalDueToDiscount, currencyName, false);

                        Log.d("CRMAPP", "TaskProposalGet - onPostExecute - grandtotal:" + totalValueUsedForVatLater + " - discountedTotal:" + useThisValueForTotalDueToDiscount + " - grandtotal - discountedTotal:" + (totalValueUsedForVatLater - useThisValueForTotalDueToDiscount));

                        addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strTotalVatLabel, strTotalVat, columnCountSecondLine, true);

                        String strGrandTotalLabel = multipleCurrenciesInProducts ? currencyName + " " : "";
                        strGrandTotalLabel += activity.getString(R.string.order_grand_total) + ":";

                        // The grand total is the gross amount including VAT.
                        String strGrandTotal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, totalValueUsedForVatLater, currencyName, false);

                        addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strGrandTotalLabel, strGrandTotal, columnCountSecondLine, true);
                    }
                }
                //endregion

                //region Cost
                if (hasPurchasePriceRight && result.proposalGet.TotalCost > 0)
                {
                    // A 1-pixel dark line added straight to the table, separating the cost block
                    // from the totals.
                    View line = new View(activity);
                    line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(Color.rgb(51, 51, 51));
                    tl_items.addView(line);

                    String strCostLabel = activity.getString(R.string.order_cost) + ":";

                    // Cost is shown in parentheses like the discount, to read as a deduction.
                    String strCost = "(" + CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, result.proposalGet.TotalCost, result.proposalGet.ProfitCurrencyName, false) + ")";

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strCostLabel, strCost, columnCountSecondLine, true);

                    String strProfitLabel = activity.getString(R.string.order_profit) + ":";

                    String strProfit = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(decimalFormatterTwoDigits, result.proposalGet.Profit, result.proposalGet.ProfitCurrencyName, false);

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strProfitLabel, strProfit, columnCountSecondLine, true);

                    String strPercentageLabel = activity.getString(R.string.order_profit) + " %:";

                    // The percentage is printed as supplied, using default Double-to-string
                    // conversion with no formatter.
                    String strPercentage = result.proposalGet.ProfitPercentage + "%";

                    addSummaryRowToTable(activity, tl_items, tableRowLayoutParams, strPercentageLabel, strPercentage, columnCountSecondLine, true);
                }
                //endregion

            }
        }
    }
    //endregion

    //region addSummaryRowToTable
    private void addSummaryRowToTable(Activity activity, TableLayout tl_items, TableRow.LayoutParams layoutParams, String strLabel, String strValue, int columnCountSecondLine, Boolean isBold)
    {
        // Builds one shaded total row: a container spanning the given column count holds the label
        // and the value in a 70:30 split, both aligned to the end, and the row is appended at the
        // end of the table.
        final int leftRightPadding = 20;

        LinearLayout labelLayout = new LinearLayout(activity);

        TableRow.LayoutParams labelLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // The span should match the item columns so the shaded band lines up with the item blocks
        // above it.
        labelLayoutParams.span = columnCountSecondLine;

        labelLayout.setLayoutParams(labelLayoutParams);

        labelLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));

        LinearLayout lightweight70 = new LinearLayout(activity);
        // Width 0 with weight 70 lets the label take 70% of the container width and the value,
        // below, the remaining 30%.
        TableRow.LayoutParams llparamsSummary1 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 70f);
        lightweight70.setGravity(Gravity.END);
        lightweight70.setLayoutParams(llparamsSummary1);

        // The two boolean flags differ between label and value here, and the caller's isBold flag
        // is applied to the label.
        lightweight70.addView(KeyValueDataDisplayHelper.getTextView(activity, strLabel, Gravity.END, Color.parseColor("#555555"), true, isBold, 14));

        labelLayout.addView(lightweight70);

        LinearLayout lightweight30 = new LinearLayout(activity);
        TableRow.LayoutParams llparamsSummary2 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 30f);
        lightweight30.setGravity(Gravity.END);
        lightweight30.setLayoutParams(llparamsSummary2);

        // Value text uses the same end alignment and padding as the amount column so totals line
        // up with line amounts.
        TextView tv_value = KeyValueDataDisplayHelper.getTextView(activity, strValue, Gravity.END, Color.parseColor("#555555"), false, true, 14);
        TableRow.LayoutParams valueLayoutParams = (TableRow.LayoutParams) tv_value.getLayoutParams();
        valueLayoutParams.setMargins(leftRightPadding / 2, 0, leftRightPadding, 0);
        tv_value.setLayoutParams(valueLayoutParams);
        tv_value.setPadding(0, 0, leftRightPadding, 0);
        lightweight30.addView(tv_value);

        labelLayout.addView(lightweight30);

        TableRow trLabel = new TableRow(activity);
        // Fixed 20-pixel padding on both sides, unlike item rows, which use half on the left.
        trLabel.setPadding(20, 0, 20, 0);
        trLabel.setLayoutParams(layoutParams);
        trLabel.addView(labelLayout);

        tl_items.addView(trLabel, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }
    //endregion

    //region AsyncListenerProposalGet
    public interface AsyncListenerProposalGet
    {
        /**
         * mustReinit is true with the loaded proposal after a successful render, and false with
         * null when the load failed with code 0, 500 or 404.
         */
        void onComplete(Boolean mustReinit, ModelProposalGet modelproposalGet);
    }
    //endregion

}
