package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import asynctasks.TaskOrderEdit;
import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import helpers.CommonFunctions;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.TagManagement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDatas;
import models.ModelOrderAddProduct;
import models.ModelOwnIndividual;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelTemplate;

import widgets.ClearableAutoCompleteTextView;

public class fOrderEdit extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private Activity activity;



    private ClearableAutoCompleteTextView clearableAutoCompleteTextView_relatedopportunity;
    private ClearableAutoCompleteTextView et_customer_auto;
    private ClearableAutoCompleteTextView et_attn_auto;
    private TextView tv_orderdateValue;
    private TextView tv_scheduled_fulfillmentValue;
    private EditText et_discount;
    private Spinner sp_discounttype;
    private Spinner sp_vattype;
    private Spinner sp_status;
    private Spinner sp_stage;
    private TextView tv_stage;
    private EditText et_order_subject;
    private EditText et_description;
    private Spinner sp_template;
    private List<ModelTemplate> salesTemplates;
    private EditText et_deliveryAddress;
    private EditText et_billingAddress;
    private EditText et_deposit;
    private EditText et_customerphone;
    private LinearLayout ll_customFields;
    private Spinner sp_sendapproval;
    private TextView tv_sales_additem;
    private  Boolean hasSectionPriceRight;

    private TaskOrderEdit.AsyncListenerOrderEdit asyncListenerOrderEdit;

    private  Boolean canEditSharingRights;
    private  Boolean hasCustomStage;
    private List<ModelOrderAddProduct> salesAddProductList;
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private List<ModelCustomFieldDatas> salesCustomFieldDatas;
    private List<ModelReminder> reminders;
    private int id =0;
    private int parentProposalId =0;

    private final ModelSecurityRights modelSecurityRightsEditors;
    private final ModelSecurityRights modelSecurityRightsReaders;
    private final ModelSecurityRightsOwner modelSecurityRightsOwner;
    private  Dialog alertDialogRelations;
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOrderEdit onPrepareOptionsMenu fired");

        // In this screen search is hidden, while tags and save are shown.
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

    private boolean orderStageIsRequired;
    private boolean orderDeliveryAddressRequired;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fOrderEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemSave:
                return saveOrder();
            case R.id.itemTags:
                // The tag list is created lazily so that the tag editor always receives a list it
                // can fill.
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                TagManagement.showTags(activity, relationChipsTags);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean saveOrder(){


        Boolean hasError = false;
        String customerid = "";
        if (et_customer_auto.getTag() != null)
            customerid = et_customer_auto.getTag().toString();

        if (!customerid.isEmpty()) {
            et_customer_auto.setError(null);
        } else {
            et_customer_auto.setError(getString(R.string.order_add_customerisrequired));
            hasError = true;
        }

        String attnContactId = "";
        if (et_attn_auto.getTag() != null)
            attnContactId = et_attn_auto.getTag().toString();
        double dDeposit = 0.0;

        // Price, product, deposit, discount and VAT checks apply only to users with the price
        // section right. Without it, these values are sent as their zero or empty defaults.
        if (hasSectionPriceRight) {
            Boolean hasProducts = false;
            // Title rows have an empty product id, so only lines with a product id count as real
            // products.
            for (ModelOrderAddProduct item : salesAddProductList) {
                if (!TextUtils.isEmpty(item.getProductId())) {
                    hasProducts = true;
                    break;
                }
            }
            if (!hasProducts) {
                // The error is set after a short delay, so it is applied once pending layout work
                // has run and the focus request takes effect.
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
            Boolean hasQuantityProblem = false;
            for (ModelOrderAddProduct item : salesAddProductList) {
                // Only product lines are checked for quantity. The first product with a quantity
                // of exactly 0 stops the scan.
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
            if (!et_deposit.getText().toString().isEmpty()) {
                // Unlike the discount, the deposit is parsed without a guard, so text that is not
                // a number throws out of saveOrder.
                dDeposit = Double.valueOf(et_deposit.getText().toString());
            }
            // A positive deposit is refused when the order mixes currencies. A zero deposit is
            // always allowed. The error is cleared only in the single-currency case, so a stale
            // error can remain on the field otherwise.
            if (!isSingleCurrency() && dDeposit > 0) {
                hasError = true;
                et_deposit.setError(getString(R.string.order_cantusedeposit_formulticurrency));
            } else if (isSingleCurrency()) {
                et_deposit.setError(null);
            }
        }

        String orderdateValue = "";
        if (tv_orderdateValue.getTag() != null  && !tv_orderdateValue.getTag().toString().isEmpty())
            orderdateValue = tv_orderdateValue.getTag().toString();
        Log.d("TEAMGRAM", "fOrderEdit saveOrder orderdateValue :" + orderdateValue + " tv_orderdateValue.getTag(): " + tv_orderdateValue.getTag());

        if (!orderdateValue.isEmpty()) {
            tv_orderdateValue.setError(null);
        } else {
            tv_orderdateValue.setError(getString(R.string.order_add_orderdateisrequired));
            hasError = true;
        }

        String scheduled_fulfillmentValue = "";
        if (tv_scheduled_fulfillmentValue.getTag() != null  && !tv_scheduled_fulfillmentValue.getTag().toString().isEmpty())
            scheduled_fulfillmentValue = tv_scheduled_fulfillmentValue.getTag().toString();
        Log.d("TEAMGRAM", "fOrderEdit saveOrder scheduled_fulfillmentValue :" + scheduled_fulfillmentValue + " tv_scheduled_fulfillmentValue.getTag(): " + tv_scheduled_fulfillmentValue.getTag());

        Double dDiscount = 0.0;
        int iDiscountType= 0;
        String discountCurrency = "";
        int vatType= 0;
        if(hasSectionPriceRight) {
            String sDiscount = et_discount.getText().toString();
            if (!sDiscount.isEmpty()) {
                try {
                    // If the discount text does not parse, the discount silently stays 0 rather
                    // than flagging the field.
                    dDiscount = Double.parseDouble(sDiscount);
                } catch (Exception ex) {
                }
            }
            int currencySelection = (int) sp_discounttype.getSelectedItemId();
            // Spinner position 0 means a percent discount, and any other position is a fixed
            // amount in a currency. The position is shifted down by one to index the currency
            // table, so position 1 maps to currency index 0.
            if (currencySelection != 0) { //0 = %
                currencySelection--;
                discountCurrency = CurrencyLookup.getNameOfIndex(currencySelection);
                iDiscountType = 1;
                Double singleCurrencyTotal = 0.0;
                // A fixed discount is compared only against lines in the discount currency. For
                // example, lines of 2 x 50 EUR and 1 x 30 USD give a EUR total of 100, so a 120
                // EUR discount is rejected while the USD line is ignored.
                for (ModelOrderAddProduct item : salesAddProductList) {
                    if (discountCurrency.equals(item.getCurrencyName())) {
                        singleCurrencyTotal += item.getdPrice() * item.getdQuantity();
                    }
                }
                if (dDiscount > singleCurrencyTotal) {
                    et_discount.setError(getString(R.string.order_add_discountmaynotexceedtotal));
                    hasError = true;
                }
                Boolean hasSelectedCurrencyItem = false;
                for (ModelOrderAddProduct item : salesAddProductList) {
                    if (discountCurrency.equals(item.getCurrencyName())) {
                        hasSelectedCurrencyItem = true;
                        break;
                    }
                }
                Boolean sameVat = true;
                // Every line's VAT is compared with the first line's VAT, and a missing VAT counts
                // as 0. A fixed-amount discount is accepted only when all lines share one VAT rate
                // and at least one line uses the discount currency.
                for (int i = 0; i < salesAddProductList.size(); i++) {
                    ModelOrderAddProduct temp = salesAddProductList.get(0);
                    ModelOrderAddProduct currentItem = salesAddProductList.get(i);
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
                if (!hasSelectedCurrencyItem || !sameVat) {
                    et_discount.setError(getString(R.string.order_add_discountcurrencymustbeusedinoneoflineitems));
                    hasError = true;
                }

            } else {

                // A percent discount is capped at 100. Negative values are not checked here.
                if (dDiscount > 100) {
                    et_discount.setError(getString(R.string.order_add_discountmaynotexceed100));
                    hasError = true;
                }
            }

            ModelSpinnerKeyValue vatTypeSpin = (ModelSpinnerKeyValue) sp_vattype.getSelectedItem();
            vatType = vatTypeSpin.getKeyId();
        }
        int template = 0;
        // With exactly one template there is no choice to make, so its id is used directly. With
        // none, the template id stays 0.
        if (salesTemplates!= null && salesTemplates.size() ==1){
            template = salesTemplates.get(0).Id;
        }
        else if (salesTemplates!= null && salesTemplates.size() > 1) {
            ModelSpinnerKeyValue templateSpin = (ModelSpinnerKeyValue) sp_template.getSelectedItem();
            template = templateSpin.getKeyId();

        }
        int status = (int) sp_status.getSelectedItemId();

        ModelSpinnerKeyValue stageSpin = (ModelSpinnerKeyValue) sp_stage.getSelectedItem();
        Integer customstage = null;
        int stage = 0;
        // Only one of customstage and stage is filled, depending on the mode. The required-stage
        // check treats 0 or null in the active field as "no stage".
        if(hasCustomStage) {
            customstage = stageSpin.getKeyId();
        }
        else{
            stage = stageSpin.getKeyId();
        }
        if(orderStageIsRequired && (customstage == null || customstage == 0) && stage == 0){
            tv_stage.setError(getString(R.string.order_stage_isrequired));
            hasError = true;
        }else{
            tv_stage.setError(null);
        }

        String orderSubject =  et_order_subject.getText().toString().trim();
        String notes =  et_description.getText().toString().trim();
        String deliveryAddress = et_deliveryAddress.getText().toString().trim();
        String billingAddress = et_billingAddress.getText().toString().trim();
        String customerPhone =  et_customerphone.getText().toString().trim();

        if(orderDeliveryAddressRequired && TextUtils.isEmpty(deliveryAddress)){
            et_deliveryAddress.setError(getString(R.string.customapp_requiredfield));
            hasError = true;
        }
        String quoteReferenceId="";
        if(clearableAutoCompleteTextView_relatedopportunity.getTag() != null)
            quoteReferenceId = clearableAutoCompleteTextView_relatedopportunity.getTag().toString();

        String tags = "";
        // Tags are joined with commas and the trailing comma is removed. relationChipsTags must
        // already be non-null here, which is guaranteed only after the tags menu has been opened
        // at least once.
        for (ModelRelationChips chip : relationChipsTags) {
            tags += chip.getName() + ",";
        }
        tags = CommonFunctions.removeLastChar(tags);
        //Save to server

        ArrayList<ModelCustomFieldDataEditVo> customFieldsToSaveModelVos = new ArrayList<>();
        // Custom-field validation runs even when earlier checks already failed, so every field
        // shows its error in one pass.
        Boolean customFieldHasErrors = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_customFields, salesCustomFieldDatas, customFieldsToSaveModelVos);

        int approvalFlowId = 0;
        if (config.GetHasApproval("Order")) {

            ModelOwnIndividual approvalFlow = (ModelOwnIndividual) sp_sendapproval.getSelectedItem();
            if (approvalFlow != null) {
                approvalFlowId = approvalFlow.Id;
            }
        }
        // When an approval flow is required, the selected spinner view is turned into an error
        // display by recolouring and replacing its text. This assumes the spinner's selected view
        // is a TextView.
        if (config.GetApprovalRequired("Order") && approvalFlowId == 0) {
            TextView errorText = (TextView) sp_sendapproval.getSelectedView();

            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.customapp_requiredfield);//changes the selected item text

            hasError = true;
        }

        // All checks run before this point, so a single save attempt marks every invalid field.
        // The task starts only when nothing failed.
        if (!hasError && !customFieldHasErrors) {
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
        // The save item is always reported as handled, even when validation blocks the save.
        return true;

    }













    private ArrayList<ModelRelationChips> relationChipsTags;

    private void addProductTitle(final  ModelOrderAddProduct item) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.order_addtitle, null);

        Button bOk = (Button) promptsView.findViewById(R.id.tv_button_ok);
        Button bCancel = (Button) promptsView.findViewById(R.id.tv_button_cancel);
        Button bDelete = (Button) promptsView.findViewById(R.id.tv_button_delete);
        // Delete is offered only when an existing title row is being edited. A null item means a
        // new title is being added.
        bDelete.setVisibility(item == null ? View.GONE : View.VISIBLE);

        final EditText et_title = (EditText) promptsView.findViewById(R.id.et_title);
        if(item != null){
            et_title.setText(item.getTitle());
        }

        alertDialogRelations = new AlertDialog.Builder(activity)
                .setTitle(R.string.order_neworder_addnewtitle).setView(promptsView)
                .show();
        alertDialogRelations.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean hasError = false;
                String title = et_title.getText().toString();
                Log.d("TEAMGRAM", "fOrderEdit onCreateView onItemClick - title:" + title + " - hasError:" + hasError);
                if (!title.isEmpty()) {
                    et_title.setError(null);
                } else {

                    et_title.setError(getString(R.string.customapp_requiredfield));
                    hasError = true;
                }
                if (hasError)
                    return;
                // Renaming a title rewrites every line that carries the old title, which moves its
                // products under the new name. Lines are matched by title text, so two titles with
                // the same text are renamed together.
                if(item != null){
                    String oldTitle = item.getTitle();
                    for(ModelOrderAddProduct prd : salesAddProductList){
                        if(prd.getTitle() != null && prd.getTitle().equals(oldTitle)){
                            prd.setTitle(title);
                        }
                    }
                }else{
                    // A title row is stored as a line with an empty product id, carrying only the
                    // title.
                    salesAddProductList.add(new ModelOrderAddProduct("", "", null, null, null, null, null, null, null, 0, title, false, "","","",null,0,null));
                }
                populateOrderProductsTable();
                // Dismiss failures are ignored. The field is cleared so the finished dialog is not
                // kept.
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception e) {

                }


            }
        });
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
        bDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Title rows are removed, products under the title lose it
                Iterator<ModelOrderAddProduct> iterator = salesAddProductList.iterator();
                // The iterator's remove is used so rows can be deleted during the scan without a
                // concurrent modification error.
                while (iterator.hasNext()) {
                    ModelOrderAddProduct prd = iterator.next();
                    // This assumes every row without a product id has a non-null title. A title
                    // row with a null title would throw here.
                    if(TextUtils.isEmpty(prd.getProductId()) && prd.getTitle().equals(item.getTitle())) {
                        iterator.remove();
                    }else if(!TextUtils.isEmpty(prd.getTitle()) && !TextUtils.isEmpty(prd.getProductId())  && prd.getTitle().equals(item.getTitle())){
                        prd.setTitle(null);
                    }

                }


                populateOrderProductsTable();
                try {
                    alertDialogRelations.dismiss();
                    alertDialogRelations = null;
                } catch (Exception e) {

                }


            }
        });


    }


}
