package fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import asynctasks.TaskOpportunitiesDialogGet;
import asynctasks.TaskOrderEdit;
import asynctasks.TaskProductsGet;
import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import helpers.CommonFunctions;
import helpers.CurrencyLookup;
import helpers.fragmentHelpers;
import java.text.NumberFormat;
import java.util.List;
import models.ModelOpportunityOfList;
import models.ModelOrderAddProduct;
import models.ModelPostNoteResult;
import models.ModelProducts;
import models.ModelSpinnerKeyValue;

public class fOrderEdit extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private Spinner sp_discounttype;
    private Spinner sp_vattype;

    private TextView tv_TotalValue;
    private TextView tv_DiscountedTotalValue;
    private TextView tv_VatTotalValue;
    private TextView tv_GrandTotalValue;
    private TextView tv_deposit_currency;

    private RelativeLayout rl_totalvatcontainer;
    private RelativeLayout rl_discountedtotalcontainer;

    private Boolean hasSectionPriceRight;

    private Activity activity;

    private Boolean usesVat;
    private String domainCurrency;

    private String letter;
    private int page;
    private Boolean mHaveMoreDataToLoad;

    private int pageProducts;
    private Boolean mHaveMoreDataToLoadProducts;
    private LinearLayout ll_selectedIndex;

    private Double totalLinePrice;

    private NumberFormat formatter_max2digit;

    private View view;

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fOrderEdit onAttach fired");
        super.onAttach(activity);
        this.activity = activity;

        activity.setTitle(Html.fromHtml(getString(R.string.order_editorder)));

        // get permissions
        this.hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Orders");

        asyncListenerOrderEdit = new TaskOrderEdit.AsyncListenerOrderEdit() {

            @Override
            public void onComplete(ModelPostNoteResult _result) {
                Log.d("TEAMGRAM", "fOrderEdit asyncListenerOrderEdit onComplete");

                // A null result or Result == false leaves the user on the edit screen. Only a
                // successful save opens the order detail.
                if (_result == null) {
                    return;
                }

                if (!_result.Result) {
                    Log.e("TEAMGRAM", "fOrderEdit asyncListenerOrderEdit onComplete - Result==false. Message: " + _result.Message);
                    return;
                }

                fOrderDetail f = new fOrderDetail();
                Bundle data = new Bundle();
                data.putInt("id", _result.Id);
                data.putString("selectedDomainOfId", currentSelectedDomain);
                f.setArguments(data);

                // The detail screen replaces this one without a back-stack entry, so going back
                // does not return to the edited form.
                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fOderDetail", f, true);


            }
        };

        asyncListenerOpportunities = new TaskOpportunitiesDialogGet.AsyncListenerOpportunities() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _opportunitiesTotalCount, List<ModelOpportunityOfList> _opportunities) {
                Log.d("TEAMGRAM", "fOrderEdit asyncListenerOpportunities onComplete"
                        + " - _page:" + _page
                        + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad
                        + " - _opportunities:" + _opportunities
                );

                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };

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

                // The letter index overlay is hidden once a product page arrives.
                ll_selectedIndex.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fOrderEdit onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fOrderEdit onPause fired");
        super.onPause();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the screen goes away. This needs view to be set by then.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private TaskOrderEdit.AsyncListenerOrderEdit asyncListenerOrderEdit;
    public TaskOpportunitiesDialogGet.AsyncListenerOpportunities asyncListenerOpportunities;
    public TaskProductsGet.AsyncListenerProducts asyncListenerProducts;

    private Double toRate;


    private List<ModelOrderAddProduct> salesAddProductList;

    /**
     * Returns true when every line that has a product id carries the first line's currency name.
     * With an empty list the loop does not run, and the method returns true.
     */
    private Boolean isSingleCurrency() {
        Boolean singleCurrency = true;
        for (int i = 0; i < salesAddProductList.size(); i++) {
            // Line 0 is the reference even if it has no product id. Its currency name is still
            // compared against the others.
            ModelOrderAddProduct c0 = salesAddProductList.get(0);
            ModelOrderAddProduct c1 = salesAddProductList.get(i);

            // lines without a product are not taken into account
            if (!TextUtils.isEmpty(c1.getProductId())) {
                if (!c1.getCurrencyName().equals(c0.getCurrencyName())) {
                    singleCurrency = false;
                    break;
                }
            }
        }
        return singleCurrency;
    }

    /**
     * Recomputes every summary figure from the product lines and both spinners. _discountedVal is
     * the order-level discount, read as a percent or as a fixed amount depending on
     * sp_discounttype.
     */
    private void calculateSummaryTotals(Double _discountedVal) {
        long t0 = System.currentTimeMillis();

        Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals"
                + " - discountVal:" + _discountedVal
                + " - usesVat:" + this.usesVat
        );

        String result;

        String resultcurr;

        if (this.salesAddProductList != null && this.salesAddProductList.size() > 0) {
            ModelOrderAddProduct productInProductList = this.salesAddProductList.get(0);
            resultcurr = productInProductList.getCurrencyName();
        } else {
            resultcurr = this.domainCurrency;
        }

        // mixed currencies are shown in the domain currency
        Boolean singleCurrency_p = isSingleCurrency();
        if (!singleCurrency_p) {
            resultcurr = this.domainCurrency;
        }

        //total line price
        result = TextUtils.concat(formatter_max2digit.format(this.totalLinePrice), " ", resultcurr).toString();
        this.tv_TotalValue.setText(result);


        // The VAT spinner key selects the mode. 0 means no VAT, and 2 means the line prices
        // already include VAT.
        int vatposition = ((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId();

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


        Double discountedTotalVal = 0.0;
        Double vatTotal = 0.0;
        Double grandTotal;



        long discount_position = sp_discounttype.getSelectedItemId();

        if (discount_position == 0) {
            // Position 0 treats the order discount as a percent. For example, 10 on 200.0 gives
            // 180.0.
            discountedTotalVal = (100 - _discountedVal) * this.totalLinePrice / 100;

            result = TextUtils.concat(formatter_max2digit.format(discountedTotalVal), " ", resultcurr).toString();
            tv_DiscountedTotalValue.setText(result);
        } else if (discount_position >= 1) {

            // Positions from 1 up are fixed discounts whose currency is at index position-1 in
            // CurrencyLookup. The entered amount is converted into toRate before it is subtracted.
            String fromCurrency = CurrencyLookup.getNameOfIndex(((int) discount_position)-1);
            Double fromRate = config.CurrencyRate(fromCurrency);
            Double discountedVal = _discountedVal / fromRate * this.toRate;

            discountedTotalVal = this.totalLinePrice - discountedVal;

            result = TextUtils.concat(formatter_max2digit.format(discountedTotalVal), " ", resultcurr).toString();
            tv_DiscountedTotalValue.setText(result);
        }


        Boolean singleVat = false;
        Boolean singleCurrency = false;

        double vatPriceTotal = 0;
        double discountedVatPriceTotal = 0;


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

            Double vatFromFirst = 0.0d;

            Double fv = 0.0d;



            for (int i = 0; i < this.salesAddProductList.size(); i++) {
                ModelOrderAddProduct c0 = this.salesAddProductList.get(0);
                ModelOrderAddProduct c1 = this.salesAddProductList.get(i);

                //check vat
                vatFromFirst = Double.parseDouble(c0.getVat() == null ? "0" : c0.getVat());
                fv = c1.getVat() == null ? 0 : Double.parseDouble(c1.getVat());
                // The comparison is against the first line's VAT, with a missing VAT read as 0.
                // One differing line ends the check and clears singleVat.
                if (!fv.equals(c0.getVat() == null ? 0 : Double.parseDouble(c0.getVat()))) {
                    singleVat = false;
                    break;
                }


            }

            // A mixed VAT rate cannot be applied as one factor, so the shared rate is reset to 0.
            if (!singleVat) {
                vatFromFirst = 0.0;
            }

            singleCurrency = isSingleCurrency();

            Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals"
                    + " - singleVat:" + singleVat
                    + " - singleCurrency:" + singleCurrency
            );

            Double deposit = _discountedVal;

            double priceTotal = 0;

            // in case of multi currency we must convert first to domain currency

            double multiCurrencyPriceTotal = 0;

            for (ModelOrderAddProduct productInProductList : this.salesAddProductList) {

                Double nItemTotal = productInProductList.getdQuantity() * productInProductList.getdPrice();

                //remove vat and THEN apply discount
                if (vatposition == 2) {
                    //with vat, remove vat from item total
                    double currentvatcoeffecient = 1 + (productInProductList.getVat() == null ? 0 : (Double.parseDouble(productInProductList.getVat()) / 100));
                    nItemTotal = nItemTotal / currentvatcoeffecient;
                }

                if (productInProductList.getDiscount() != 0) {
                    if (productInProductList.getDiscountType() == 0) {
                        //percentage discount
                        Double discountCoefficient = (100 - productInProductList.getDiscount()) / 100;
                        nItemTotal = nItemTotal * discountCoefficient;
                    } else if (productInProductList.getDiscountType() == 1) {
                        //lumpsum discount
                        nItemTotal = nItemTotal - productInProductList.getDiscount();
                    }
                }

                // multi currency conversion
                Double fromRate = config.CurrencyRate(productInProductList.getCurrencyName());


                // Conversion happens only when the lines differ in currency. It goes through each
                // line's own rate into toRate. For example, 50 at a rate of 2.0 with toRate 1.0
                // gives 25.
                if (!singleCurrency) {
                    nItemTotal = nItemTotal / fromRate * this.toRate;
                }

                multiCurrencyPriceTotal += nItemTotal;

                //now add the vat


                double currentvatcoeffecient = 1 + (productInProductList.getVat() == null ? 0 : (Double.parseDouble(productInProductList.getVat()) / 100));
                // VAT is added back per line with each line's own rate. This sums the gross total
                // even when the lines have different VAT rates.
                vatPriceTotal += (nItemTotal * currentvatcoeffecient);


            }

            priceTotal = multiCurrencyPriceTotal;

            double discountedPriceTotal = 0;

            Double vat = vatFromFirst == null? 0.0 :vatFromFirst;
            vat = vatposition == 0? 0.0 :vat;

            // A percentage order discount scales totalLinePrice and the gross VAT sum by the same
            // factor. The VAT total is then the difference between the two.
            if (discount_position == 0) {
                // percent
                discountedPriceTotal = this.totalLinePrice * ((100 - deposit) / 100);
                discountedVatPriceTotal = vatPriceTotal * ((100 - deposit) / 100);
            } else if (discount_position >= 1 && singleVat && singleCurrency) {
                // fixed
                discountedPriceTotal = priceTotal - deposit;
                // One shared rate lets VAT be recomputed from the net figure. For example, 100 net
                // at 21 gives 121.0 gross.
                discountedVatPriceTotal = (vat / 100 + 1) * discountedPriceTotal;
            }

            // VAT is the gross amount minus the net amount after the order discount.
            vatTotal = discountedVatPriceTotal - discountedPriceTotal;

            result = TextUtils.concat(formatter_max2digit.format(vatTotal), " ", resultcurr).toString();
            tv_VatTotalValue.setText(result);
        }

        // The grand total is the net amount after discount plus VAT. When VAT is unused, it is the
        // net amount alone.
        grandTotal = 	discountedTotalVal + vatTotal;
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



        tv_deposit_currency.setText(resultcurr);




        Log.d("TEAMGRAM", "fOrderEdit - calculateSummaryTotals()"
                + " - loadtime:" + (System.currentTimeMillis() - t0)
        );

    }




}
