package fragments;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.syvivik.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.KeyValueDataDisplayHelper;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import models.MeasurementVariable;
import models.ModelOrderAddProduct;
import models.ModelSpinnerKeyValue;

public class fOrderEdit extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    private View view;
    private Activity activity;

    private EditText et_discount;
    private TableLayout tl_salesitems;
    private TextView tv_sales_additem, tv_item_totalValueHeader;
    private Spinner sp_vattype;
    private NumberFormat formatter_max2digit, formatter_max5digit;
    private Boolean usesVat, hasSectionPriceRight;
    private Double totalLinePrice, toRate;

    private List<ModelOrderAddProduct> salesAddProductList;

    /**
     * Fills the sales items table with each product's title, details, quantities, prices and
     * totals, then updates the summary totals.
     */
    private void populateOrderProductsTable() {
        long startTime = System.currentTimeMillis();

        // Removes rows from the previous pass first, otherwise each refresh would append a second
        // copy of every item.
        tl_salesitems.removeAllViews();

        // Reset before the loop because the loop only adds to it; a stale value would carry totals
        // from the previous pass into this one.
        totalLinePrice = 0.0;

        double total;

        if (salesAddProductList.size() > 0) {
            tv_sales_additem.setError(null);

            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);

            TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);

            TextView valueTV;
            TableRow row;
            TableRow.LayoutParams layoutParams;

            TableRow row1;
            TableRow.LayoutParams layoutParams01;

            String lastTitle = null;
            //if any item includes discount
            Boolean includesDiscount = false;

            // Scans every item before building rows so that either all items get a discount column
            // or none do; with a per-item check the columns of different items would not line up.
            for (ModelOrderAddProduct item : salesAddProductList) {
                if (item.getDiscount() != 0) {
                    includesDiscount = true;
                    break;
                }
            }

            for (ModelOrderAddProduct item : salesAddProductList) {
                // A title row is written only when the title differs from the previous non-empty
                // title, so consecutive items with the same title share one heading. If the same
                // title appears again later after a different one, it gets a new heading.
                if (!TextUtils.isEmpty(item.getTitle()))
                    if (!item.getTitle().equals(lastTitle)) {
                        lastTitle = item.getTitle();

                        row = new TableRow(activity);
                        row.setPadding(10, 30, 20, 10);
                        row.setLayoutParams(tableRowParams);
                        // The item is kept as the row tag so the click handler can read it back
                        // without holding a reference to the loop variable.
                        row.setTag(item);
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductTitle(selectedItem);
                            }
                        });

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                item.getTitle(), Gravity.START,
                                Color.parseColor("#0b578f"), true, false, 18);
                        layoutParams = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        // Spans three columns so the heading stretches across the quantity, unit
                        // and price columns below it.
                        layoutParams.span = 3;
                        layoutParams.setMargins(10, 10, 20, 10);
                        valueTV.setLayoutParams(layoutParams);
                        row.addView(valueTV);

                        tl_salesitems.addView(row, tableLayoutParams);
                    }
                // Items without a product id get no rows and add nothing to totalLinePrice, even
                // if they produced a title row above.
                if (!TextUtils.isEmpty(item.getProductId())) {

                    //product name
                    row = new TableRow(activity);
                    row.setPadding(10, 0, 20, 0);
                    row.setLayoutParams(tableRowParams);


                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            item.getProductName(), Gravity.START,
                            Color.parseColor("#000000"), true, false, 15);
                    layoutParams = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams.span = 3;
                    layoutParams.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams);

                    row.setTag(item);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });

                    row.addView(valueTV);
                    tl_salesitems.addView(row, tableLayoutParams);

                    //variables
                    if (item.getVariables() != null) {
                        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

                        for (MeasurementVariable variable : item.getVariables()) {
                            strBuilder.append(variable.Name).append(": ").append(String.valueOf(variable.Value)).append(" ").append(variable.Unit).append(", ");
                        }

                        // Each variable adds ", " after itself, so after trim the text ends with a
                        // trailing comma, and removeLastChar strips it. For example, "Width: 2.0
                        // m, Height: 3.0 m, " becomes "Width: 2.0 m, Height: 3.0 m". An empty but
                        // non-null list gives an empty string, and this row is still added.
                        String variablesListInLine = strBuilder.toString().trim();

                        variablesListInLine = CommonFunctions.removeLastChar(variablesListInLine);

                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setLayoutParams(tableRowParams);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                variablesListInLine, Gravity.START,
                                Color.parseColor("#000000"), false, false, 15);
                        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.span = 3;
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);

                        row1.addView(valueTV);
                        tl_salesitems.addView(row1, tableLayoutParams);
                    }

                    //description
                    if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setLayoutParams(tableRowParams);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                item.getDescription(), Gravity.START,
                                Color.parseColor("#000000"), false, false, 15);
                        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.span = 3;
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);

                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });

                        row1.addView(valueTV);
                        tl_salesitems.addView(row1, tableLayoutParams);
                    }

                    //first line header: quantity, unit and (if visible) unit price
                    row1 = new TableRow(activity);
                    row1.setPadding(10, 0, 20, 0);
                    row1.setTag(item);
                    row1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });
                    row1.setLayoutParams(tableRowParams);

                    // Counts the quantity and unit columns; it is raised to 3 below if the unit
                    // price column is shown. The divider span is based on this count.
                    int columnCountFirstLine = 2;
                    //quantity
                    String quantityTitle = activity.getString(R.string.order_item_quantity);
                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            quantityTitle, Gravity.START,
                            Color.parseColor("#AAAAAA"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row1.addView(valueTV);

                    //unit
                    String valueTitle = activity.getString(R.string.order_item_unit);
                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            valueTitle, Gravity.START,
                            Color.parseColor("#AAAAAA"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row1.addView(valueTV);

                    //price
                    if (hasSectionPriceRight) {
                        String unitpriceTitle = activity.getString(R.string.order_item_unitprice);
                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                unitpriceTitle, Gravity.END,
                                Color.parseColor("#AAAAAA"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row1.addView(valueTV);
                    }
                    tl_salesitems.addView(row1, tableLayoutParams);

                    //first line values
                    row = new TableRow(activity);
                    row.setPadding(10, 0, 20, 0);
                    row.setTag(item);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                            addProductItem(selectedItem, false);
                        }
                    });
                    row.setLayoutParams(tableRowParams);

                    // Shows up to five decimals without trailing zeros, so a quantity of 2.0 shows
                    // as "2" and 1.25 as "1.25" in the device locale. It is also used for the
                    // discount and VAT values further down.
                    NumberFormat nf1 = NumberFormat.getInstance(Locale.getDefault());
                    nf1.setMinimumFractionDigits(0);
                    nf1.setMaximumFractionDigits(5);

                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            nf1.format(item.getdQuantity()), Gravity.START,
                            Color.parseColor("#555555"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row.addView(valueTV);

                    valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                            item.getUnit() == null ? "" : item.getUnit(), Gravity.START,
                            Color.parseColor("#555555"), false, true, 14);
                    layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                    layoutParams01.setMargins(10, 0, 20, 0);
                    valueTV.setLayoutParams(layoutParams01);
                    row.addView(valueTV);

                    if (hasSectionPriceRight) {
                        Double itemPrice = item.getdPrice();

                        // The unit price uses the five-digit formatter, while the line amount
                        // below uses the two-digit one.
                        String totalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter_max5digit, itemPrice, item.getCurrencyName(), false);

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                totalText, Gravity.END,
                                Color.parseColor("#555555"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row.addView(valueTV);
                        columnCountFirstLine++;
                    }
                    tl_salesitems.addView(row, tableLayoutParams);

                    int columnCountSecondLine = 0;
                    // columns the second line lacks; the amount column spans over them
                    int missingColumnCount = 0;
                    Log.d("TEAMGRAM", "before secondline header - columnCountFirstLine:" + columnCountFirstLine);
                    if (hasSectionPriceRight) {
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });
                        row1.setLayoutParams(tableRowParams);
                        //discount
                        if (includesDiscount) {
                            String discountText = activity.getString(R.string.order_item_discount);
                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    discountText, Gravity.START,
                                    Color.parseColor("#AAAAAA"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                            columnCountSecondLine++;
                        } else {
                            missingColumnCount++;
                        }

                        //vat
                        if (usesVat) {
                            String vatTitle = activity.getString(R.string.order_item_vat);
                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    vatTitle, Gravity.START,
                                    Color.parseColor("#AAAAAA"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                            columnCountSecondLine++;
                        } else {
                            missingColumnCount++;
                        }
                        Log.d("TEAMGRAM", "before amount header - missingColumnCount:" + missingColumnCount);

                        String currencyPointText = activity.getString(R.string.order_item_amount);
                        tv_item_totalValueHeader = KeyValueDataDisplayHelper.getTextView(activity,
                                currencyPointText, Gravity.END,
                                Color.parseColor("#AAAAAA"), false, false, 14);

                        // Key 1 or 2 switches the header to the amount-without-VAT text; key 0 or
                        // any value not above 0 keeps the plain amount text. The cast expects the
                        // spinner to hold ModelSpinnerKeyValue items with a non-null selection.
                        if (((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId() > 0 && usesVat) {
                            tv_item_totalValueHeader.setText(R.string.order_item_amount_withoutvat);
                        } else {
                            tv_item_totalValueHeader.setText(R.string.order_item_amount);
                        }
                        layoutParams01 = (TableRow.LayoutParams) tv_item_totalValueHeader.getLayoutParams();
                        if (missingColumnCount > 0) {
                            // Must match the span set on the amount value cell below, or the
                            // header and value columns will not line up.
                            layoutParams01.span = missingColumnCount + 1;
                        }
                        layoutParams01.setMargins(10, 0, 20, 0);
                        tv_item_totalValueHeader.setLayoutParams(layoutParams01);
                        tv_item_totalValueHeader.setPadding(0, 0, 20, 0);
                        row1.addView(tv_item_totalValueHeader);

                        tl_salesitems.addView(row1, tableLayoutParams);
                    }
                    // add second line values
                    if (hasSectionPriceRight) {
                        row1 = new TableRow(activity);
                        row1.setPadding(10, 0, 20, 0);
                        row1.setTag(item);
                        row1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModelOrderAddProduct selectedItem = (ModelOrderAddProduct) v.getTag();
                                addProductItem(selectedItem, false);
                            }
                        });
                        row1.setLayoutParams(tableRowParams);
                        //discount amount
                        if (includesDiscount) {
                            // Discount type 0 is shown as a percent and type 1 as a currency
                            // amount. Any other type leaves the cell empty.
                            String discText = "";
                            //writer discount
                            if (item.getDiscountType() == 0) {
                                discText = String.format(activity.getString(R.string.order_discountValue), nf1.format(item.getDiscount()));
                            } else if (item.getDiscountType() == 1) {
                                discText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf1, item.getDiscount(), item.getCurrencyName(), false);
                            }

                            // Because includesDiscount is true for the whole list, items that have
                            // no discount still get this cell. Clearing the text keeps the column
                            // without showing a zero.
                            if (item.getDiscount() == 0) {
                                discText = "";
                            }

                            valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                    discText, Gravity.START,
                                    Color.parseColor("#555555"), false, true, 14);
                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                        }
                        //VAT amount
                        if (usesVat) {
                            // An empty VAT string leaves the cell blank. Otherwise the text must
                            // parse as a double, or parseDouble throws and the table build stops.
                            if (TextUtils.isEmpty(item.getVat()))
                                valueTV = KeyValueDataDisplayHelper.getTextView(activity, "", Gravity.START,
                                        Color.parseColor("#555555"), false, true, 14);
                            else
                                valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                        String.format(activity.getString(R.string.order_percentwriter), (nf1.format(Double.parseDouble(item.getVat())))), Gravity.START,
                                        Color.parseColor("#555555"), false, true, 14);

                            layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                            layoutParams01.setMargins(10, 0, 20, 0);
                            valueTV.setLayoutParams(layoutParams01);
                            row1.addView(valueTV);
                        }
                        //Amount
                        Double itemPrice = item.getdPrice();

                        // Line amount before VAT adjustment and discount: unit price times
                        // quantity. For example, 10.0 × 3 = 30.0.
                        total = itemPrice * item.getdQuantity();

                        // With VAT type 2 the price is treated as including VAT, so the VAT part
                        // is taken out. For example, 30.0 with VAT "20" gives 30.0 / 1.2 = 25.0.
                        // Only null counts as no VAT here; an empty string reaches parseDouble.
                        if (((ModelSpinnerKeyValue) sp_vattype.getSelectedItem()).getKeyId() == 2) {
                            Double vat = item.getVat() == null ? 0.0 : Double.parseDouble(item.getVat()) / 100;
                            total = total / (1 + vat);
                        }

                        // The discount is applied after VAT is removed. With type 0 it is a
                        // percentage: 25.0 with discount 10 gives 25.0 × 0.9 = 22.5. With type 1
                        // it is a fixed amount: 25.0 − 5 = 20.0. Other types leave the total
                        // unchanged.
                        if (item.getDiscount() != 0) {
                            if (item.getDiscountType() == 0) {
                                total = total * (((Double) 100.0 - item.getDiscount()) / 100);
                            } else if (item.getDiscountType() == 1) {
                                total = total - item.getDiscount();
                            }
                        }

                        String secondLineTotalText = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter_max2digit, total, item.getCurrencyName(), false);

                        valueTV = KeyValueDataDisplayHelper.getTextView(activity,
                                secondLineTotalText, Gravity.END,
                                Color.parseColor("#555555"), false, true, 14);
                        layoutParams01 = (TableRow.LayoutParams) valueTV.getLayoutParams();
                        if (missingColumnCount > 0) {
                            layoutParams01.span = missingColumnCount + 1;
                        }
                        layoutParams01.setMargins(10, 0, 20, 0);
                        valueTV.setLayoutParams(layoutParams01);
                        valueTV.setPadding(0, 0, 20, 0);
                        row1.addView(valueTV);

                        tl_salesitems.addView(row1, tableLayoutParams);


                    } else {
                        // Without the price right, every line counts as zero, so totalLinePrice
                        // stays 0.
                        total = 0.0;
                    }

                    Log.d("TEAMGRAM", "after second line header - columnCountSecondLine:" + columnCountSecondLine);

                    // The divider must span the wider of the two lines, or it would stop short of
                    // the last column.
                    if (columnCountSecondLine > columnCountFirstLine)
                        columnCountFirstLine = columnCountSecondLine;

                    Log.d("TEAMGRAM", "divider - columnCount:" + columnCountFirstLine);

                    // Don't allow columnCount less than 3
                    if (columnCountFirstLine <= 2)
                        columnCountFirstLine = 3;

                    int lineWidth = 1;
                    DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

                    int emptyViewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
                    TableRow emptyTableRow = new TableRow(activity);
                    TableRow.LayoutParams params0 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    emptyTableRow.setLayoutParams(params0);

                    View emptyView = new View(activity);
                    TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, emptyViewHeight);
                    if (columnCountFirstLine == 1) {
                        params1.span = 2;
                    } else {
                        params1.span = columnCountFirstLine;
                    }

                    emptyView.setLayoutParams(params1);
                    emptyTableRow.addView(emptyView);
                    tl_salesitems.addView(emptyTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow lineTableRow = new TableRow(activity);
                    TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    lineTableRow.setLayoutParams(params2);

                    View verticalDivider = new View(activity);
                    int dividerHeightSIzePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, displayMetrics);
                    TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, dividerHeightSIzePx);
                    if (columnCountFirstLine == 1) {
                        params3.span = 2;
                    } else {
                        params3.span = columnCountFirstLine;
                    }
                    verticalDivider.setLayoutParams(params3);
                    verticalDivider.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    lineTableRow.addView(verticalDivider);
                    tl_salesitems.addView(lineTableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    TableRow emptyTableRow1 = new TableRow(activity);
                    TableRow.LayoutParams params4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    emptyTableRow1.setLayoutParams(params4);

                    View emptyView1 = new View(activity);
                    // Zero dp means this spacer row has no height.
                    int emptyViewHeight1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics);
                    TableRow.LayoutParams params5 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, emptyViewHeight1);
                    if (columnCountFirstLine == 1) {
                        params5.span = 2;
                    } else {
                        params5.span = columnCountFirstLine;
                    }
                    emptyView1.setLayoutParams(params5);
                    emptyTableRow1.addView(emptyView1);
                    tl_salesitems.addView(emptyTableRow1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                    // Rate of the item's own currency. It is used only when the order mixes
                    // currencies, to convert the line total into the target currency before it is
                    // added.
                    Double fromRate = config.CurrencyRate(item.getCurrencyName());
                    Log.d("TEAMGRAM", "populateOrderProductsTable() called with: fromRate:" + fromRate + " - toRate:" + toRate + " - item.getCurrencyName():" + item.getCurrencyName() + " - total:" + total);

                    if (isSingleCurrency()) {
                        totalLinePrice += total;
                    } else {
                        // Divides by the item's rate and multiplies by the target rate. For
                        // example, total 100 with fromRate 4 and toRate 2 gives (100 / 4) × 2 =
                        // 50.
                        total = (total / fromRate) * toRate;

                        totalLinePrice += total;
                    }
                }
            }

            if (hasSectionPriceRight) {
                String discountText = et_discount.getText().toString();
                Double discountValue = 0.0;
                // Text that cannot be parsed counts as a discount of 0 instead of failing. An
                // empty field also counts as 0.
                if (!discountText.isEmpty()) {
                    try {
                        discountValue = Double.parseDouble(discountText);
                    } catch (Exception ee) {

                    }
                }
                // Runs only after the loop, so the summary uses the totalLinePrice gathered from
                // every item.
                calculateSummaryTotals(discountValue);
            }
        }
        Log.d("TEAMGRAM", "fOrderEdit - populateOrderProductsTable() - loadtime:" + (System.currentTimeMillis() - startTime));
    }
}
