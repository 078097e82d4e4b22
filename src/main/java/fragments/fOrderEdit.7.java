package fragments;
import ixvolix.AdapterUpdaterTaskProductFromSKU;
import adapters.OpportunityArrayAdapterExtension;
import adapters.ProductArrayAdapterExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import asynctasks.TaskOpportunitiesDialogGet;
import asynctasks.TaskProductsGet;
import com.syvivik.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.image.AuthImageDownloader;
import java.util.ArrayList;
import java.util.List;
import models.ModelCameraFile;
import models.ModelCustomFieldDatas;
import models.ModelOpportunityOfList;
import models.ModelProduct;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;

import widgets.ClearableAutoCompleteTextView;

/**
 * This fragment manages order edit/add
 */
public class fOrderEdit extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    // Task synch interfaces
    public TaskOpportunitiesDialogGet.AsyncListenerOpportunities asyncListenerOpportunities;

    public TaskProductsGet.AsyncListenerProducts asyncListenerProducts;

    // class variables

    private PullToRefreshListView fList;
    private PullToRefreshListView flistProducts;
    private Dialog alertDialogRelations;
    private Dialog alertDialogRelationsProducts;
    private Activity activity;

    /**
     * Pagination related parameters
     */
    private int pageProducts;
    private Boolean mHaveMoreDataToLoadProducts;
    private String letter;

    // textview to show the letter filter selected
    private TextView selectedIndex;
    private LinearLayout ll_selectedIndex;

    // Camera manager object
    private ModelCameraFile modelCameraFile;
    private EditText et_product_unit;
    private EditText et_product_price;
    private EditText et_product_vat;
    private EditText et_product_description;
    private Spinner sp_currency;
    private Spinner sp_vattype;

    // Custom fields
    private LinearLayout ll_customFields;
    private List<ModelCustomFieldDatas> salesCustomFieldDatas;

    // Related to related list
    private int page;
    private Boolean mHaveMoreDataToLoad;
    private OpportunityArrayAdapterExtension adapterOpp;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterOpportunity;
    private ClearableAutoCompleteTextView clearableAutoCompleteTextView_relatedopportunity;
    private ClearableAutoCompleteTextView et_product_auto;
    private ProductArrayAdapterExtension adapterProducts;

    private PullToRefreshListView.OnLoadMoreListener loadMoreListenerProducts;
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener;

    private int id;

    /**
     * This builds and shows the product picker dialog with A to Z filtering, paging and pull to
     * refresh. It resets the product page to 1 and replaces the product adapter on every call.
     * Choosing a row fills the product, unit, price, currency, VAT and description fields, then
     * closes the dialog.
     */
    private void showAndAddProductList() {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.products,
                (ViewGroup) activity.findViewById(R.id.lstview));

        // init
        pageProducts = 1;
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
        // This is named letterR because a local variable called R would hide the resource class R
        // used on the following lines.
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
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.d("TEAMGRAM", "fOrderEdit onRefreshProducts fired");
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
                        ModelProduct itemData = (ModelProduct) listView
                                .getItemAtPosition(position);

                        Log.d("TEAMGRAM",
                                "fOrderEdit onCreateView onItemClick - :"
                                        + itemData.DisplayName + " - itemData.Id:"
                                        + itemData.Id);

                        // Update product
                        ArrayAdapter adapter = (ArrayAdapter) et_product_auto
                                .getAdapter();
                        // The adapter is detached while the text is set so the auto-complete does
                        // not filter or pop up suggestions for the text it was given. The same
                        // adapter is put back afterwards. The Tag carries the selected product id,
                        // which is read separately from the visible name.
                        et_product_auto.setAdapter(null);
                        et_product_auto.setText(itemData.DisplayName);
                        et_product_auto.setTag(itemData.Id);
                        et_product_auto.setAdapter(adapter);
                        // Update the rest

                        et_product_unit.setText(itemData.Unit);

                        if (itemData.Price == null) {
                            et_product_price.setText(null);
                        } else {

                            int selectedVatTypeID = (int) ((ModelSpinnerKeyValue) sp_vattype
                                    .getSelectedItem()).getKeyId();
                            Double price = itemData.Price;
                            // Key 2 on the VAT-type spinner means the entered price includes VAT,
                            // so the product's net price is grossed up here. Example: price 100
                            // with Vat 24 gives 124. A null, zero or negative Vat leaves the price
                            // unchanged.
                            if (selectedVatTypeID == 2) { // Including vat
                                // Add the product's vat to the price
                                if (itemData.Vat != null && itemData.Vat > 0) {
                                    price = price + (price * (itemData.Vat) / 100);
                                }
                            }

                            // price is never null in this branch, since it starts from a non-null
                            // Price, so this always sets the number.
                            if (price != null)
                                et_product_price.setText(Double.toString(price));
                            else
                                et_product_price.setText(null);
                        }

                        int pos = CurrencyLookup.getIndexOfName(itemData.CurrencyName);
                        // -1 means the product's currency name was not found. In that case English
                        // falls back to spinner index 0 and other languages fall back to index 2,
                        // so the spinner must hold at least three entries.
                        if (pos == -1) {
                            if (config.SelectedLanguage(true).equals("en"))
                                sp_currency.setSelection(0);
                            else
                                sp_currency.setSelection(2);
                        } else {
                            sp_currency.setSelection(pos);
                        }
                        // The product's own VAT wins. Without it, the domain default is used only
                        // when the domain uses VAT and the default is positive. Otherwise the
                        // field keeps its current text in the VAT-using case and is cleared when
                        // VAT is not used.
                        if (itemData.Vat != null)
                            et_product_vat.setText(String
                                    .valueOf(itemData.Vat));
                        else {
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

                        if (itemData.Details == null)
                            et_product_description.setText(null);
                        else
                            et_product_description
                                    .setText(itemData.Details);

                        // This dismisses the picker once a product is chosen. The field is null
                        // until the dialog has been shown.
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
     * This builds and shows the opportunity picker dialog. It resets paging and the adapter on
     * every call. Choosing a row stores the opportunity's name and id in the related-opportunity
     * field.
     */
    private void showAndAddOppList() {
        // Create the dialog

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.opportunities,
                (ViewGroup) activity.findViewById(R.id.lstview));

        // init
        page = 1;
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
                clearableAutoCompleteTextView_relatedopportunity
                        .setText(relationChip.getName());
                clearableAutoCompleteTextView_relatedopportunity
                        .setTag(relationChip.getId());
                clearableAutoCompleteTextView_relatedopportunity
                        .setAdapter(adapterOpportunity);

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

        // The result stays 0 whenever quantity or price is blank.
        Double productLineTotal = Double.valueOf("0");

        // Get values of the fields
        String quantityStr = et_quantity.getText().toString();
        String summaryStr = et_product_price.getText().toString();
        String vatStr = et_vat.getText().toString();
        String discountStr = et_discount.getText().toString();

        // discount choice can be percentange or real number 0 means %, otherwise an amount
        int discountChoiceId = (int) ((Currency) sp_discount_choice.getSelectedItem()).getID();

        // Detect currency
        int currencyid = (int) ((Currency) sp_currency.getSelectedItem()).getID();
        String currencyname = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();

        // Parse all numerics ---------------

        Double quantity, summary, vat, discount;

        if (!quantityStr.isEmpty()) {
            try {
                quantity = Double.parseDouble(quantityStr);
            } catch (Exception ex) {
                quantity = Double.valueOf("0");
            }
        } else
            quantity = Double.valueOf("0");

        if (summaryStr != null && !summaryStr.isEmpty()) {
            try {
                summary = Double.parseDouble(summaryStr);
            } catch (Exception ex) {
                summary = Double.valueOf("0");
            }
        } else
            summary = Double.valueOf("0");

        if (!vatStr.isEmpty()) {
            try {
                vat = Double.parseDouble(vatStr);
            } catch (Exception ex) {
                vat = Double.valueOf("0");
            }
        } else
            vat = Double.valueOf("0");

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
            // A total is computed only when both quantity and price text are non-empty.
            // Unparseable text has already become 0 above, so bad input yields 0 instead of an
            // exception.
            productLineTotal = summary * quantity;

            // decrease by discount
            if (discount != 0) {
                // Key 0 on the discount spinner is a percentage and any other key is a fixed
                // amount. Example: a total of 200 with discount 10 gives 180 either way, but
                // discount 25 gives 150 as a percent and 175 as an amount. Nothing here keeps a
                // percent under 100 or an amount under the total, so the result can reach zero or
                // go negative.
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
                // With VAT type 2 the entered price already contains VAT, so the line total is
                // brought back to a net amount after the discount. Example: 124 with vat 24 gives
                // 124 / 1.24 = 100. An empty or unparseable vat gives a divisor of 1, so the total
                // is unchanged.
                productLineTotal = productLineTotal / (1 + (vat / 100));
            }
        }
        return productLineTotal;
    }

    @Override
    public void onClick(View v) {
        // Each letter view carries its letter, or "ALL", as its Tag. "ALL" is turned into a null
        // letter so the product query runs unfiltered, while the label shows the localized word.
        // Every letter tap restarts paging from the first page.
        letter = (String) v.getTag();

        // show the textview that conatains the letter, displayed on top and center of text view
        ll_selectedIndex.setVisibility(View.VISIBLE);
        String buttonname = letter;
        if (buttonname.equals("ALL")) {
            buttonname = getString(R.string.all);
            letter = null;
        }

        selectedIndex.setText(buttonname);
        Log.d("TEAMGRAM",
                "fOrderEdit - onClick - Calling RunTask with letter:"
                        + letter);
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

        List<ModelRelationChips> chips_related = new ArrayList<>();

        // The opportunity
        if (clearableAutoCompleteTextView_relatedopportunity.getTag() != null
                && !clearableAutoCompleteTextView_relatedopportunity.getTag()
                .toString().isEmpty()) {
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

        Log.d("TEAMGRAM", "fOrderEdit - RunTask - exiting");

    }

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

        Log.d("TEAMGRAM", "fOrderEdit - RunTask - exiting");

    }

    /**
     * Pull to refresh of the opportunities list
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        Log.d("TEAMGRAM", "fOrderEdit onRefresh fired");
        // This is the pull to refresh - pull down
        RunTask(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("TEAMGRAM",
                "fOrderEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Handle Custom fields tasks and Camera and Files
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data,
                activity, this, ll_customFields, modelCameraFile, null, salesCustomFieldDatas, false, 1);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);

        // Barcode reader result
        if (requestCode == 9004) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch asyncListener = new AdapterUpdaterTaskProductFromSKU.AsyncListenerSKUSearch() {
                        @Override
                        public void onComplete(Boolean success, List<ModelQuickSearchResultsResult> list) {
                            if (success) {

                                ArrayAdapter adapter = (ArrayAdapter) et_product_auto.getAdapter();
                                // The adapter is detached and reattached for the same reason as in
                                // the list selection: setting the text must not trigger suggestion
                                // filtering. Only the first search result is used. This assumes a
                                // successful search returns at least one result, otherwise get(0)
                                // throws.
                                et_product_auto.setAdapter(null);
                                et_product_auto.setText(list.get(0).name);
                                et_product_auto.setTag(list.get(0).id);
                                et_product_auto.setAdapter(adapter);

                                et_product_unit.setText(list.get(0).Unit);

                                if (list.get(0).price == null) {
                                    et_product_price.setText(null);
                                } else {
                                    et_product_price.setText(String.valueOf(list.get(0).price));
                                }

                                int pos = CurrencyLookup.getIndexOfName(list.get(0).currencyName);
                                // This uses the same currency fallback as the list selection:
                                // index 0 for English, index 2 otherwise.
                                if (pos == -1) {
                                    if (config.SelectedLanguage(true).equals("en"))
                                        sp_currency.setSelection(0);
                                    else
                                        sp_currency.setSelection(2);
                                } else {
                                    sp_currency.setSelection(pos);
                                }
                                // The VAT fallback here matches the list selection: product VAT,
                                // then a positive domain default, then clear only if the domain
                                // does not use VAT.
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
                    // The SKU search is quoted so the full scanned value is matched as one term.
                    AdapterUpdaterTaskProductFromSKU adapterUpdaterTaskProductFromSKU = new AdapterUpdaterTaskProductFromSKU(asyncListener, AuthImageDownloader.context, "\"" + barcode.displayValue + "\"");
                    adapterUpdaterTaskProductFromSKU.execute();

                } else {
                    Log.e("TEAMGRAM", "fOrderEdit onActivityResult requestCode:" +
                            requestCode + " - resultCode:" + resultCode + " - barcode failed.");
                }
            } else {
                Log.e("TEAMGRAM", "fOrderEdit onActivityResult requestCode:" +
                        requestCode + " - resultCode:" + resultCode + " - barcode failed. errorcode: " + CommonStatusCodes.getStatusCodeString(resultCode));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TEAMGRAM", "fOrderEdit onRequestPermissionsResult requestCode:" + requestCode);

        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode, permissions, grantResults, activity, this,
                modelCameraFile, salesCustomFieldDatas);

    }

}
