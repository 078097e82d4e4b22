package fragments;

import activities.BarcodeCaptureActivity;
import ixvolix.AdapterUpdaterTaskProductName;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import helpers.CommonFunctionsSales;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.InplaceCreateEntity;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import models.ModelMeasurementForSaveInit;
import models.ModelOrderAddProduct;
import models.ModelQuickSearchResultsResult;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;

import widgets.ClearableAutoCompleteTextView;

public class fOrderEdit extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private Activity activity;

    private ClearableAutoCompleteTextView et_product_auto;
    private EditText et_product_unit, et_product_price, et_product_vat, et_product_description;
    private LinearLayout ll_measurementfields;

    private ArrayAdapter<ModelQuickSearchResultsResult> adapterProductName;

    private Filter filterProductName;

    private Dialog alertDialogRelations;

    private EditText et_description;


    private Spinner sp_currency;

    private Spinner sp_vattype;

    private int id;


    private Boolean hasSectionPriceRight;
    private Boolean usesVat;

    private NumberFormat formatter_max2digit;
    private String domainCurrency;

    private List<ModelOrderAddProduct> salesAddProductList;


    /**
     * Shows the add/edit dialog for one order line. When item is null a new line is built, and the
     * delete button stays hidden. Otherwise the fields are prefilled from item, and OK writes the
     * edits back into it. Either way salesAddProductList is rebuilt as a new list and the products
     * table is redrawn.
     */
    private void addProductItem(final ModelOrderAddProduct item, boolean isReturns) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.order_additem, null);

        Button ok = (Button) view.findViewById(R.id.tv_button_ok);
        Button cancel = (Button) view.findViewById(R.id.tv_button_cancel);
        Button delete = (Button) view.findViewById(R.id.tv_button_delete);

        delete.setVisibility((item!=null) ? View.VISIBLE : View.GONE);

        et_product_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_product_auto);
        final EditText et_quantity = (EditText) view.findViewById(R.id.et_quantity);

        ll_measurementfields = (LinearLayout) view.findViewById(R.id.ll_measurementfields);

        et_product_unit = (EditText) view.findViewById(R.id.et_unit_order);
        et_product_price = (EditText) view.findViewById(R.id.et_price);
        et_product_vat = (EditText) view.findViewById(R.id.et_vat);
        et_product_description = (EditText) view.findViewById(R.id.et_description);

        SwitchCompat sw_isoptional = (SwitchCompat) view.findViewById(R.id.sw_isoptional);

        sw_isoptional.setVisibility(View.GONE);

        et_product_auto.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
            @Override
            public void onClear() {
                et_product_auto.setText("");
                et_product_auto.setTag("");

                et_product_unit.setText(null);
                et_product_price.setText(null);
                et_product_vat.setText(null);
                et_product_description.setText(null);

                ll_measurementfields.removeAllViews();

                et_quantity.setText(null);

                et_quantity.setEnabled(true);
                et_product_price.setEnabled(true);
                et_product_unit.setEnabled(true);
            }
        });

        TextView tv_scancode = (TextView) view.findViewById(R.id.tv_scancode);
        tv_scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, BarcodeCaptureActivity.class);
                i.putExtra("AutoFocus", true);
                i.putExtra("UseFlash", false);

                // The scanned code comes back through onActivityResult with request code 9004.
                startActivityForResult(i, 9004);
            }
        });

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the keyboard are requested 100 ms later, once the dialog built below has been
        // shown.
        et_product_auto.postDelayed(new Runnable() {
            @Override
            public void run() {

                et_product_auto.requestFocus();
                imm.showSoftInput(et_product_auto, 0);

            }
        }, 100);


        TextView tv_addproduct = (TextView) view.findViewById(R.id.tv_addproduct);
        tv_addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndAddProductList();
            }
        });

        TextView tv_total = (TextView) view.findViewById(R.id.tv_total);
        // A VAT type above zero means prices are entered without VAT, so the total label says so.
        int vatTypeId = ((ModelSpinnerKeyValue)sp_vattype.getSelectedItem()).getKeyId();

        if (vatTypeId > 0){
            tv_total.setText(R.string.order_additem_total_withoutvat);
        }else{
            tv_total.setText(R.string.order_additem_total);
        }

        TextView tv_titleselection = (TextView) view.findViewById(R.id.tv_titleselection);
        final Spinner sp_titles = (Spinner) view.findViewById(R.id.sp_titles);
        List<ModelSpinnerKeyValue> spinnerList = new ArrayList<ModelSpinnerKeyValue>();
        spinnerList.add(new ModelSpinnerKeyValue(0, getString(R.string.order_additem_selecttitle_untitled)));
        // Each distinct non-empty title from the current lines is listed once. Its key is the line
        // index plus one, so key 0 stays reserved for "untitled". The OK handler relies on that
        // when it reads key 0 as no title.
        for (int i = 0; i < this.salesAddProductList.size(); i++) {
            ModelOrderAddProduct currItem = this.salesAddProductList.get(i);
            if(TextUtils.isEmpty(currItem.getTitle()))
                continue;

            boolean sTitlExists = false;
            for (int j = 0; j < spinnerList.size(); j++) {
                if(spinnerList.get(j).getValue().equals(currItem.getTitle()))
                    sTitlExists = true;
            }

            if(!sTitlExists)
                spinnerList.add(new ModelSpinnerKeyValue(i + 1, currItem.getTitle()));
        }
        int selectedIndex=-1;
        // A line with no title leaves selectedIndex at -1, so the spinner stays on its first
        // entry, "untitled".
        String selectedItemTitle = (item != null && !TextUtils.isEmpty(item.getTitle()))?item.getTitle():null;
        for(int i=0 ; i<spinnerList.size();i++){
            if(spinnerList.get(i).getValue().equals(selectedItemTitle)){
                selectedIndex = i;
                break;
            }
        }
        sp_titles.setAdapter(new KeyValueSpinnerAdapter(this.activity, spinnerList));
        sp_titles.setPadding(2,1,0,1);
        if(selectedIndex >= 0 ){
            sp_titles.setSelection(selectedIndex);
        }

        sp_currency = (Spinner) view.findViewById(R.id.sp_currency);
        MyAdapterSpinnerPrice currencyAdapter = new MyAdapterSpinnerPrice(this.activity, CurrencyLookup.getList());
        sp_currency.setAdapter(currencyAdapter);
        sp_currency.setPadding(2,1,0,1);
        // An unknown domain currency falls back to position 0 for English and position 2 for any
        // other language. The same fallback is used again when an item or a product is loaded.
        int currencyIndex = CurrencyLookup.getIndexOfName(domainCurrency);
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

        if (usesVat){
            et_product_vat.setVisibility(View.VISIBLE);
            tv_vat.setVisibility(View.VISIBLE);
        }else{
            et_product_vat.setVisibility(View.GONE);
            tv_vat.setVisibility(View.GONE);
        }

        final EditText et_product_discount = (EditText) view.findViewById(R.id.et_product_discount);
        final Spinner sp_product_discounttype = (Spinner) view.findViewById(R.id.sp_product_discounttype);


        // The discount type entries are id 0 for a percentage and id 1 for an amount in the
        // selected currency. The saved discountType is this id.
        ArrayList<Currency> ccList = new ArrayList<>();
        ccList.add(new Currency(0,"%"));
        ccList.add(new Currency(1,((Currency) sp_currency.getSelectedItem()).getCurrencyName()));

        MyAdapterSpinnerPrice discounttypeAdapter = new MyAdapterSpinnerPrice(this.activity, ccList);
        sp_product_discounttype.setAdapter(discounttypeAdapter);
        sp_product_discounttype.setPadding(2,1,0,1);

        if (item != null){
            // The adapter is detached while the name is set, so setText does not start a product
            // search or open the dropdown. The same adapter is put back afterwards.
            ArrayAdapter adapterBackup = (ArrayAdapter) et_product_auto.getAdapter();
            et_product_auto.setAdapter(null);
            et_product_auto.setText(item.getProductName());
            et_product_auto.setTag(item.getProductId());
            et_product_auto.setAdapter(adapterBackup);

            NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
            if (item.getUnit() != null){
                et_product_unit.setText(item.getUnit());
            }

            if (item.getdQuantity() > 0){
                try {
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(7);
                    // Formatting and then parsing again trims the value to at most 7 fraction
                    // digits and drops trailing zeros. The parsed Number is a Long when the value
                    // is whole, so 3.0 shows as "3" and 2.50 shows as "2.5". The field text always
                    // uses a dot, whatever the locale.
                    Object value_d = formatter.parse(formatter.format(item.getdQuantity()));
                    et_quantity.setText(value_d.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            try {
                formatter.setMinimumFractionDigits(0);
                formatter.setMaximumFractionDigits(12);
                // Price keeps up to 12 fraction digits, so the derived unit prices are not rounded
                // when the dialog is reopened.
                Object price_d = formatter.parse(formatter.format(item.getdPrice()));
                et_product_price.setText(price_d.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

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
                // A null VAT leaves the field empty rather than showing 0. A non-numeric VAT
                // string makes Double.parseDouble throw NumberFormatException, which is not caught
                // here.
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

            // The position works only because the discount type list has "%" at 0 and the currency
            // at 1, matching the stored type id.
            sp_product_discounttype.setSelection(item.getDiscountType());

            et_product_description.setText(item.getDescription());

            // This runs after the plain fields are filled, because it may overwrite or disable
            // quantity, price, unit and currency for measured products.
            CommonFunctionsSales.MeasurementPreInit(activity, item, ll_measurementfields,et_quantity,et_product_price, et_product_unit, sp_currency);
        }

        sp_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String currency = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
                // The line total is recalculated here as well as in each field watcher below. That
                // way quantity, price, VAT, discount and currency changes all keep the shown total
                // current.
                Double calculatedTotal = calculateProductLineTotal(et_quantity, et_product_vat, et_product_discount, sp_product_discounttype);
                tv_totalItemValue.setText(formatter_max2digit.format(calculatedTotal) + " " + currency);

                int posDiscountType = ((Currency)sp_product_discounttype.getSelectedItem()).getID();
                // The list is rebuilt so the amount entry shows the newly chosen currency. A fresh
                // adapter resets the selection to 0, so an amount discount (id 1) has to be
                // reselected.
                ArrayList<Currency> ccList = new ArrayList<>();
                ccList.add(new Currency(0,"%"));
                ccList.add(new Currency(1,((Currency) sp_currency.getSelectedItem()).getCurrencyName()));
                MyAdapterSpinnerPrice discounttypeAdapter = new MyAdapterSpinnerPrice(activity, ccList);
                sp_product_discounttype.setAdapter(discounttypeAdapter);
                sp_product_discounttype.setPadding(2,1,0,1);
                if (posDiscountType==1) sp_product_discounttype.setSelection(1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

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
        et_product_price.addTextChangedListener(priceWatcher);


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


        filterProductName = new Filter() {
            // This filter never returns results itself, and publishResults does nothing. It only
            // schedules a search, and the async task fills adapterProductName directly.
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

                if (filterConstraint != null) {
                    // Searches start only from 3 characters. Each new keystroke cancels the
                    // pending message, so only the text present 1000 ms after the last change is
                    // searched.
                    if (filterConstraint.length() > 2) {
                        Log.d("SALESAPP", "fOrderEdit filterProductName addProductItem Filter sendMesageDelayed search ..");
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterConstraint), mAutoCompleteDelay);
                    }
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };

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
                if (item.sku != null && !item.sku.isEmpty()) {
                    tv_line2.setText(item.sku);
                } else {
                    tv_line2.setText(null);
                }

                TextView tv_line3 = (TextView) convertView.findViewById(R.id.thirdline);

                // "#.#" shows at most one decimal, so 4.0 shows as "4" and 2.57 as "2.6".
                DecimalFormat formatter = new DecimalFormat("#.#");

                tv_line3.setText(String.format("%s: %s",getString(R.string.product_inventory),formatter.format(item.inventory)));
                // Stock at or below zero is shown in red.
                if (item.inventory<=0) tv_line3.setTextColor(Color.parseColor("#ff0000"));
                else tv_line3.setTextColor(Color.parseColor("#9c28af"));

                // Return the completed view to render on screen
                return convertView;
            }
        };
        et_product_auto.setAdapter(adapterProductName);
        // Automatic notification is off. Whoever fills the adapter has to call
        // notifyDataSetChanged itself.
        adapterProductName.setNotifyOnChange(false);

        final int iVatType = vatTypeId;

        et_product_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                ModelQuickSearchResultsResult t = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(i);
                Log.d("SALESAPP", "fOrderEdit addProductItem - parent.getAdapter().getItem: " + t.name );

                // Everything from a previous pick is cleared first, including the measurement tag,
                // so no values from the last product remain when the new one fills fewer fields.
                et_product_auto.setText("");
                et_product_auto.setTag("");
                et_product_unit.setText(null);
                et_product_price.setText(null);
                et_product_vat.setText(null);
                et_product_description.setText(null);

                ll_measurementfields.setTag(null);
                ll_measurementfields.removeAllViews();

                et_quantity.setText(null);

                et_quantity.setEnabled(true);
                et_product_price.setEnabled(true);
                et_product_unit.setEnabled(true);

                ModelQuickSearchResultsResult res = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(i);

                // A positive id means an existing product. Any other id opens the in-place create
                // dialog, which gets the text field and the search result.
                if (res.id > 0) {
                    et_product_auto.setAdapter(null);
                    et_product_auto.setText(res.name);
                    et_product_auto.setTag(res.id);
                    et_product_auto.setAdapter(adapterProductName);
                }else{
                    et_product_auto.setText("");
                    et_product_auto.setTag("");

                    InplaceCreateEntity.showCreateProductDialog(activity, res, null, et_product_auto);
                }

                // Measurement fields are set up for both branches, before the price and VAT fields
                // are filled.
                CommonFunctionsSales.MeasurementFieldsInititalize(activity, res, ll_measurementfields,et_quantity, et_product_price, et_product_unit, sp_currency);

                Double price = (res.price != null) ? res.price : 0;
                // With VAT type 2, the product's net price is turned into a price with VAT
                // included. For example, 100 at 21 % becomes 121.
                if (iVatType == 2 && res.Vat != null && res.Vat > 0){
                    price = (price * res.Vat/100) + price; // calculate total product price with VAT
                }
                et_product_price.setText(Double.toString(price));

                // The product's own VAT is used first. If it has none, the domain default is used,
                // but only when the domain uses VAT and the default is above zero.
                if (res.Vat != null) {
                    et_product_vat.setText(String.valueOf(res.Vat));
                } else {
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

                // A disabled currency spinner is left alone. Measurement setup may have disabled
                // it.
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

        alertDialogRelations = new AlertDialog.Builder(this.activity).setTitle(R.string.order_neworder_addnewitem).setView(view).show();
        // The dialog resizes for the keyboard, so the lower fields and the buttons stay reachable.
        alertDialogRelations.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean hasError = false;

                String productId = "";

                // The product id is read from the tag, not the text. Typing a name without picking
                // a result leaves the tag empty or unchanged.
                if (et_product_auto.getTag() != null) {
                    productId = et_product_auto.getTag().toString();
                }

                if (!productId.isEmpty()) {
                    et_product_auto.setError(null);
                } else {
                    et_product_auto.setError(getString(R.string.order_add_productisrequired));
                    hasError = true;
                }

                String title = null;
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

                int discountType = ((Currency)sp_product_discounttype.getSelectedItem()).getID();
                Currency currencyObj = ((Currency) sp_currency.getSelectedItem());
                String currencyName = currencyObj.getCurrencyName();

                // A quantity that fails to parse stays 0 without any error shown, and 0 is
                // accepted. Only an empty or negative quantity is refused.
                if (strQuantity.isEmpty()) {
                    et_quantity.setError(getString(R.string.order_add_quantityisrequired));
                    hasError = true;
                } else {
                    try {
                        quantity = Double.parseDouble(strQuantity);
                    } catch (Exception ex) {
                    }

                    et_quantity.setError(null);
                }

                if (quantity < 0) {
                    et_quantity.setError(getString(R.string.order_add_quantityisrequired));
                    hasError = true;
                } else {
                    et_quantity.setError(null);
                }

                String vatValue = (vat.isEmpty()) ? null : vat;

                // Empty or non-numeric discount and price silently become 0.
                try {
                    discount = Double.parseDouble(strDiscount);
                } catch (Exception ex) {
                }

                try {
                    price = Double.parseDouble(strPrice);
                } catch (Exception ex) {
                }

                Log.d("SALESAPP", "fOrderEdit onCreateView onItemClick - price:" + strPrice + " - quantity:" + strQuantity + " - hasError:" + hasError);

                String description = et_product_description.getText().toString();
                ModelMeasurementForSaveInit init = CommonFunctionsSales.MeasurementInitForSave(ll_measurementfields);

                // All fields are checked before returning, so every error is shown at once.
                if (hasError)
                    return;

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
                    // The edited line is removed and then put back at the place its title decides.
                    // Changing the title therefore moves the line into the other group.
                    salesAddProductList.remove(item);

                    List<ModelOrderAddProduct> listToAdd = new ArrayList<ModelOrderAddProduct>();

                    if(salesAddProductList.size() == 0){
                        listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                    }else{
                        // re-insert the edited item before the first product of its title group
                        boolean added = false;
                        Iterator<ModelOrderAddProduct> productIterator = salesAddProductList.iterator();
                        while (productIterator.hasNext()) {
                            ModelOrderAddProduct soi = productIterator.next();
                            if(item.getTitle() == null){
                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }else {
                                if (TextUtils.isEmpty(soi.getTitle()) || !soi.getTitle().equals(item.getTitle())) {
                                    listToAdd.add(soi);
                                    continue;
                                }

                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }
                        }

                        if(!added){
                            listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                        }
                    }

                    // The old list object is emptied before the field points to the new one. Any
                    // other holder of the old reference sees an empty list.
                    salesAddProductList.clear();
                    salesAddProductList = listToAdd;

                }else {
                    List<ModelOrderAddProduct> listToAdd = new ArrayList<ModelOrderAddProduct>();
                    if(salesAddProductList.size() == 0){
                        listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                    }else{
                        // insert the new item before the first product of the selected title group
                        boolean added = false;
                        Iterator<ModelOrderAddProduct> productIterator = salesAddProductList.iterator();
                        while (productIterator.hasNext()) {
                            ModelOrderAddProduct soi = productIterator.next();
                            if(title == null){
                                if(!added){
                                    listToAdd.add(new ModelOrderAddProduct(productId, et_product_auto.getText().toString(), quantity, unit, price, currencyName, description, vatValue, discount, discountType, title, false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                                    added = true;
                                }
                                listToAdd.add(soi);
                            }else{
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

                        if(!added){
                            listToAdd.add(new ModelOrderAddProduct(item.getProductId(), item.getProductName(), item.getdQuantity(), item.getUnit(), item.getdPrice(), item.getCurrencyName(), item.getDescription(), item.getVat(), item.getDiscount(), item.getDiscountType(), item.getTitle(), false, init.MeasurementUnit, init.QuantityFormula, init.UnitPriceFormula, init.UnitPriceCurrency, init.UnitPriceDecimalPlaces, init.Variables));
                        }
                    }

                    salesAddProductList.clear();
                    salesAddProductList = listToAdd;
                }

                // The table is redrawn from the replaced list before the dialog closes.
                populateOrderProductsTable();

                // Dismiss errors are swallowed, and the field is cleared so the dialog can be
                // built again.
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception ex) {
                }
            }
        });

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

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The line is deleted by removing the item object from the list.
                salesAddProductList.remove(item);
                populateOrderProductsTable();

                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception ex) {
                }
            }
        });

        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        RelativeLayout rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);
        EditText et_vat = (EditText) view.findViewById(R.id.et_vat);
        TextView tv_discount = (TextView) view.findViewById(R.id.tv_discount);
        RelativeLayout rl_discount = (RelativeLayout) view.findViewById(R.id.rl_discount_container);
        RelativeLayout rl_totalcontainer = (RelativeLayout) view.findViewById(R.id.rl_totalcontainer);

        // Without price rights, price, currency, VAT, discount and total are all hidden.
        // Validation and saving still read those fields.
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






}
