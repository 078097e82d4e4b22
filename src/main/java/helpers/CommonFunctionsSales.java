/*
 * Builds and drives the measurement inputs and the next-step row of a sales form.
 * MeasurementFieldsInititalize turns a product's measurement calculation into one labelled numeric
 * field per variable, each field carrying its MeasurementVariable as its tag, and recalculates
 * quantity and unit price from the formulas on every edit. MeasurementPreInit rebuilds such a
 * product from a saved order line and sends it down the same path. MeasurementInitForSave later
 * reads the tags and typed values back into a save model, so the container's children and tag are
 * the state these methods share. WhatsNextInitialize fills a key/value row with the current next
 * step and opens dialogs that complete it or create a new one through background tasks; on success
 * they rewire the row's click handlers.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import asynctasks.TaskTaskComplete;
import asynctasks.TaskWhatsNextCreate;

import com.syvivik.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.Measurement;
import models.MeasurementCalculation;
import models.MeasurementVariable;
import models.ModelMeasurementForSaveInit;
import models.ModelOrderAddProduct;
import models.ModelQuickSearchResultsResult;
import models.ModelTaskComplete;
import models.ModelWhatsNextCreate;
import models.ModelWhatsNextItem;

import org.joda.time.DateTime;

/**
 * Holds no fields: every method is static and works only on the views and models passed in, so the
 * callers own all state.
 */
public class CommonFunctionsSales {


    /**
     * Initializes the measurement related fields such as formulas, quantity, unit price etc...
     * @param activity
     * @param linearLayoutMeasurementFields
     * @param product
     */
    public static void MeasurementFieldsInititalize(final Activity activity, final ModelQuickSearchResultsResult product, final LinearLayout linearLayoutMeasurementFields, final EditText et_quantity, final EditText et_product_price, final EditText et_unit, Spinner spin_currency)
    {
        // All three controls are re-enabled first so that locks set for an earlier product are
        // cleared when this runs again for a new product; the checks below then only disable.
        et_quantity.setEnabled(true);
        et_product_price.setEnabled(true);
        spin_currency.setEnabled(true);
        // Check if the measurement calculation can make the quantity to be disabled
        if (product.measurement != null && product.measurement.Calculation != null) {
            // A non-empty quantity formula means the watcher below writes the quantity, so typing
            // into it by hand is turned off; an empty or null formula leaves the field editable.
            if(!TextUtils.isEmpty(product.measurement.Calculation.QuantityFormula))
            {
                et_quantity.setEnabled(false);
            }
        }

        // Check if the measurement calculation can make the unit price to be disabled
        if (product.measurement != null && product.measurement.Calculation != null) {
            if(!TextUtils.isEmpty(product.measurement.Calculation.UnitPriceFormula))
            {
                et_product_price.setEnabled(false);
            }
        }

        // Check if the measurement calculation can set the unit price currency
        if (product.measurement != null && product.measurement.Calculation != null) {
            // Only a non-null currency locks the spinner; a null currency keeps whatever selection
            // the spinner already has.
            if(product.measurement.Calculation.UnitPriceCurrency != null)
            {
                // Ensure the currency spinner is disable and the user cannot change the currency
                spin_currency.setEnabled(false);
                // Set the currency spinner to the forced calculation currency
                spin_currency.setSelection(CurrencyLookup.getIndexOfCurrencyId(product.measurement.Calculation.UnitPriceCurrency));
            }
        }

        // Check if the measurement calculation overrides the units so the calculated quantity has a measurement dimension
        if (product.measurement != null && !TextUtils.isEmpty(product.measurement.MeasurementUnit))
        {
            et_unit.setText(product.measurement.MeasurementUnit);
            et_unit.setEnabled(false);
        }
        else
        {
            // If no calculated measurement unit just use the unit of the actual product
            et_unit.setText(product.Unit);
            et_unit.setEnabled(true);
        }

        // Clearing both the children and the tag keeps fields from an earlier product from
        // lingering, and keeps MeasurementInitForSave from reading a stale unit out of the
        // container tag.
        linearLayoutMeasurementFields.removeAllViews();
        linearLayoutMeasurementFields.setTag(null);
        // A null or empty variable list takes the else branch, so a product with a formula but no
        // variables gets no input fields.
        if (product.measurement != null && product.measurement.Calculation != null && product.measurement.Calculation.Variables != null && product.measurement.Calculation.Variables.size() > 0)
        {
            linearLayoutMeasurementFields.setVisibility(View.VISIBLE);

            for (MeasurementVariable field : product.measurement.Calculation.Variables)
            {
                // Assign definition to the TAG property of the variables so that
                // the properties are persisted in the dynamics created fields
                final MeasurementVariable variable = field;
                // The calculation settings are written onto each variable object in the product's
                // own list, because MeasurementInitForSave only sees the field tags and reads the
                // formulas, unit, currency and decimal places back from them.
                variable.MeasurementUnit = product.measurement.MeasurementUnit;
                variable.QuantityFormula = product.measurement.Calculation.QuantityFormula;
                variable.UnitPriceFormula = product.measurement.Calculation.UnitPriceFormula;
                variable.UnitPriceCurrency = product.measurement.Calculation.UnitPriceCurrency;
                variable.UnitPriceDecimalPlaces = product.measurement.Calculation.UnitPriceDecimalPlaces;


                LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LinearLayout margins and view padding are given in pixels, not dp, so the
                // spacing looks different on screens of different density.
                layoutParamsLabel.setMargins(15, 30, 15, 0);

                LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsEditText.setMargins(15, 0, 15, 0);

                TextView tV = new TextView(activity);
                tV.setLayoutParams(layoutParamsLabel);
                tV.setPadding(25, 0, 15, 10);
                // The label reads as name followed by the unit in brackets, e.g. Name "Width" and
                // Unit "cm" give "Width (cm)"; Html.fromHtml renders any markup in those strings.
                tV.setText(Html.fromHtml(variable.Name + " (" + variable.Unit + ")"));
                tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13L);

                linearLayoutMeasurementFields.addView(tV);

                EditText et = new EditText(activity);
                et.setTag(variable); // Assign the variable as TAG to the EditText field so that each TextChanged will have access to the configuration from the field
                et.setLayoutParams(layoutParamsEditText);
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17L);
                // The number keyboard with the decimal flag allows digits and a decimal point but
                // no minus sign, so variables cannot be typed in as negative.
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et.setGravity(Gravity.TOP);
                // Only positive stored values are filled in; a value of zero or below leaves the
                // field empty, which the watcher reads as 0.
                if (variable.Value > 0.0D)
                    et.setText(String.valueOf(variable.Value));

                // Every field gets its own watcher, but each one re-reads all variable fields, so
                // a change in any field re-evaluates both formulas with the current values of
                // every variable.
                et.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Each time there is a change we should re-calculate
                        final String quantityFormula = product.measurement.Calculation.QuantityFormula;
                        final String unitPriceFormula =product.measurement.Calculation.UnitPriceFormula;
                        final int unitPriceDecimalPlaces = product.measurement.Calculation.UnitPriceDecimalPlaces;

                        // Create a new instance of the MathExpression parser class each
                        // time the user performs a change to the input values
                        MathEval exp = new MathEval();

                        // Look for fields to set in the MathExpression instance
                        for (int j = 0; j < linearLayoutMeasurementFields.getChildCount(); j++) {
                            View v = linearLayoutMeasurementFields.getChildAt(j);
                            if (v instanceof EditText) {
                                EditText edtTxt = (EditText) v;
                                Object tag = edtTxt.getTag();
                                if (tag != null) {
                                    MeasurementVariable tagContainer = (MeasurementVariable) tag;
                                    final String tag_identifier = tagContainer.Identifier;
                                    final String tag_name = tagContainer.Name;
                                    final String tag_unit = tagContainer.Unit;
                                    final boolean tag_hidden = tagContainer.Hidden;

                                    final String userInputValue = edtTxt.getText().toString();

                                    Log.d("TEAMGRAM", "identifier:" + tag_identifier + " - value:" + userInputValue);

                                    // Empty or unreadable input counts as 0, e.g. a formula
                                    // Width*Height stays 0 until both fields hold a number.
                                    double value = 0;
                                    try {
                                        // parseDouble reads dot decimals such as "2.5"; text it
                                        // cannot read, such as "" or ".", throws and is caught,
                                        // which leaves 0.
                                        value = Double.parseDouble(userInputValue);
                                    } catch (Exception err) {
                                    }
                                    exp.setVariable(tag_identifier, value);
                                }
                            }
                        }

                        // Evaluate the quantity and set it into the corresponding field
                        if (!TextUtils.isEmpty(quantityFormula)) {
                            // The quantity is shown with at most 2 decimals in the device locale.
                            // For example, 3.456 shows as "3.46", and in a German locale 1234.5
                            // shows as "1234,5".
                            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
                            numberFormat.setMinimumFractionDigits(0);
                            // Grouping is off so a result such as 12345.6 shows as "12345.6" and
                            // never with a thousands separator inside the field.
                            numberFormat.setGroupingUsed(false);
                            numberFormat.setMaximumFractionDigits(2);
                            // Setting the quantity text fires any watcher on that field; the
                            // variable fields are not changed here, so this does not re-enter this
                            // watcher.
                            double quantityResult = exp.evaluate(quantityFormula);
                            String quantity = numberFormat.format(quantityResult);
                            et_quantity.setText(quantity);
                        }

                        // Evaluate the unit price value based on the minimum and maximum decimals for the resolved value (on the same currency)
                        if (!TextUtils.isEmpty(unitPriceFormula)) {
                            // The unit price is rounded to the configured decimal places with no
                            // forced trailing zeros, e.g. 3 places turn 12.34567 into "12.346" and
                            // 12.0 into "12".
                            NumberFormat numberFormatUnitPrice = NumberFormat.getInstance(Locale.getDefault());
                            numberFormatUnitPrice.setMinimumFractionDigits(0);
                            numberFormatUnitPrice.setGroupingUsed(false);
                            // Zero decimal places round the price to a whole number, e.g. 12.6
                            // shows as "13".
                            numberFormatUnitPrice.setMaximumFractionDigits(unitPriceDecimalPlaces);
                            double unitPriceResult = exp.evaluate(unitPriceFormula);
                            String unitPrice = numberFormatUnitPrice.format(unitPriceResult);
                            et_product_price.setText(unitPrice);
                        }
                    }


                    // Only the text after the change matters, so the other two callbacks do
                    // nothing.
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // The field is added right after its label, keeping each label above the field it
                // names.
                linearLayoutMeasurementFields.addView(et);
            }
        }
        else
        {
            // No measurement configuration asociated with this product
            // Ensure the measurement variables area is invisible
            linearLayoutMeasurementFields.setVisibility(View.GONE);
            // Only in this branch does the container tag hold a String; MeasurementInitForSave
            // reads it back when the container has no children.
            if (product.measurement != null && !TextUtils.isEmpty(product.measurement.MeasurementUnit))
                linearLayoutMeasurementFields.setTag(product.measurement.MeasurementUnit); // If there is no values but there is one measurement unit, we persist it into the layout container TAG so that it can be retrieved on save

        }
    }


    /**
     * Pre process the measurement information into the additive fields and inititalize it
     * @param activity
     * @param pitem
     * @param linearLayoutMeasurementFields
     */
    public static void MeasurementPreInit(final Activity activity, final ModelOrderAddProduct pitem, final LinearLayout linearLayoutMeasurementFields, final EditText et_quantity, final EditText et_product_price, final EditText et_unit, Spinner spin_currency) {

        // Builds a product object from the measurement data stored on the order line so that the
        // same initialization path serves both new and saved lines.
        final ModelQuickSearchResultsResult product = new ModelQuickSearchResultsResult();
        product.measurement = new Measurement();
        product.measurement.MeasurementUnit = pitem.getMeasurementUnit();
        // The product unit is taken from the unit field's current text, so without a measurement
        // unit the field keeps the unit it already shows.
        product.Unit = et_unit.getText().toString();

        product.measurement.Calculation = new MeasurementCalculation();
        // The order line's variable list is passed through as is, so MeasurementFieldsInititalize
        // writes the calculation settings onto those same variable objects.
        product.measurement.Calculation.Variables = pitem.getVariables();
        product.measurement.Calculation.QuantityFormula = pitem.getQuantityFormula();
        product.measurement.Calculation.UnitPriceFormula = pitem.getUnitPriceFormula();
        product.measurement.Calculation.UnitPriceCurrency = pitem.getUnitPriceCurrency();
        product.measurement.Calculation.UnitPriceDecimalPlaces = pitem.getUnitPriceDecimalPlaces();

        MeasurementFieldsInititalize(activity, product, linearLayoutMeasurementFields, et_quantity, et_product_price, et_unit, spin_currency);
    }

    /**
     * Init the measurement fields to saver the measurement JSON
     * @param linearLayoutMeasurementFields
     * @return
     */
    public static ModelMeasurementForSaveInit MeasurementInitForSave(LinearLayout linearLayoutMeasurementFields)
    {
        // Collects the entered values and calculation settings from the fields that
        // MeasurementFieldsInititalize built, for the measurement JSON of a save.
        ModelMeasurementForSaveInit m = new ModelMeasurementForSaveInit();
        List<MeasurementVariable> reusableListOfMeasurementVariables = new ArrayList<MeasurementVariable>();

        // These defaults are returned as they are when no tagged field exists: empty strings, a
        // null currency and 0 decimal places.
        String tag_measurementunit = "";
        String tag_quantityformula = "";
        String tag_unitpriceformula = "";
        Integer tag_unitpricecurrency = null;
        int tag_unitpricedecimalplaces = 0;

        for(int i=0; i<linearLayoutMeasurementFields.getChildCount();i++)
        {
            View view = linearLayoutMeasurementFields.getChildAt(i);
            if (view instanceof EditText)
            {
                EditText reusableEditText = (EditText)view;
                Object tag = reusableEditText.getTag();
                if (tag != null)
                {
                    MeasurementVariable obj = (MeasurementVariable)tag;
                    // Every tagged field carries the same settings, copied from one calculation,
                    // so overwriting them for each field leaves values equal to any single
                    // field's.
                    tag_measurementunit = obj.MeasurementUnit;
                    tag_quantityformula = obj.QuantityFormula;
                    tag_unitpriceformula = obj.UnitPriceFormula;
                    tag_unitpricecurrency = obj.UnitPriceCurrency;
                    tag_unitpricedecimalplaces = obj.UnitPriceDecimalPlaces;

                    // The new object gets only the variable's identity and the typed value, not
                    // the per-field copies of the formulas, which the save model holds once.
                    MeasurementVariable newObj = new MeasurementVariable();
                    newObj.Identifier = obj.Identifier;
                    newObj.Name = obj.Name;
                    newObj.Unit = obj.Unit;
                    newObj.Hidden = obj.Hidden;

                    final String value = reusableEditText.getText().toString();
                    // An empty field does not set Value and still adds its variable to the list.
                    if (!TextUtils.isEmpty(value))
                    {
                        // Text parseDouble cannot read, such as a lone separator or a locale
                        // decimal comma, leaves Value at its default.
                        try {
                            newObj.Value = Double.parseDouble(value);
                        } catch (NumberFormatException err) {
                        }
                    }
                    // One entry is added per tagged field, in the order the fields appear on
                    // screen.
                    reusableListOfMeasurementVariables.add(newObj);
                }
            }
        }

        // Assigment of the Measurement Unit into the layout container if there is no variables defined
        if (linearLayoutMeasurementFields.getChildCount() == 0) {
            Object t = linearLayoutMeasurementFields.getTag();
            if (t != null) {
                // The cast relies on the tag being the String written for products without
                // variables; an empty unit keeps the default.
                String unit = (String) t;
                if (!TextUtils.isEmpty(unit))
                {
                    tag_measurementunit = unit;
                }
            }
        }

        // For a product with variables the result holds its formulas, currency, decimal places and
        // one entry per field; with none it holds at most the measurement unit and an empty list.
        m.MeasurementUnit = tag_measurementunit;
        m.QuantityFormula = tag_quantityformula;
        m.UnitPriceFormula = tag_unitpriceformula;
        m.UnitPriceCurrency = tag_unitpricecurrency;
        m.UnitPriceDecimalPlaces = tag_unitpricedecimalplaces;
        m.Variables = reusableListOfMeasurementVariables;
        return m;
    }

    public static void WhatsNextInitialize(final Activity activity, TableLayout tableLayout, final int leadOrOppId, final int oppForcast, final int oppActualResult, final ModelWhatsNextItem pModelWhatsNextItem){
        // With no item these stay empty and the id stays 0, which later selects creating a next
        // step instead of completing one.
        String labelWhatsNext = "";
        String labelWhatsNextDate = "";
        String labelWhatsNextComplete = "";
        int labelWhatsNextId = 0;

        if (pModelWhatsNextItem != null)
        {
            labelWhatsNext = pModelWhatsNextItem.Name; // Take as prefill value the WhatsNext item
            // An id above 0 marks an existing next step that can be completed.
            labelWhatsNextId = pModelWhatsNextItem.Id;

            if (pModelWhatsNextItem.DueDate != null) {
                DateTime whatsNextDate = new DateTime(pModelWhatsNextItem.DueDate);
                // The due date is shown through the same RelDate.DateViewer call used after
                // creating a next step, so both labels look alike.
                labelWhatsNextDate = RelDate.DateViewer(activity, whatsNextDate, false, true, false, true);
            }

            // A due-date label is added in brackets, e.g. Name "Call back" with date label D gives
            // "Call back (D)"; without a date only the name is shown.
            if (!labelWhatsNextDate.isEmpty())
                labelWhatsNextComplete = labelWhatsNext + " (" + labelWhatsNextDate + ")";
            else
                labelWhatsNextComplete = labelWhatsNext;
        } else {
            // With no next step the row shows the question prompting the user to create one.
            labelWhatsNextComplete = activity.getString(R.string.nextstep_question);
        }

        // Prepare the whatsnext row to be shown or hidden depending if its current record or others
        final TableRow reusableCreateWhatsNextRow = KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tableLayout, null,activity.getString(R.string.opportunity_nextstep), labelWhatsNextComplete, R.drawable.contactinfo_black_whatsnext, null, false, false, false, true);

        // The value TextView is looked up in the prepared row; when it is missing the row is
        // hidden, since there is nothing to bind the actions to.
        final TextView tV = (TextView) reusableCreateWhatsNextRow.findViewById(R.id.keyValueDataDisplayTextViewValue);

        // The row is only clickable when the forecast matches the actual result, otherwise it is hidden
        if (tV == null || oppForcast != oppActualResult)
        {
            // When forecast and actual result differ the row is hidden and no listeners are
            // attached.
            reusableCreateWhatsNextRow.setVisibility(View.GONE);
        }
        else
        {
            // The user is able to create and complete whatsnext
            tV.setTextColor(Color.parseColor("#0b7bc0"));
            // The tag holds the current next-step id; the complete and create callbacks later set
            // it to 0 and to the new id.
            tV.setTag(labelWhatsNextId);

            // These copies are fixed at set-up time, so after a create or complete the listeners
            // are replaced rather than this value being updated.
            final int finalLabelWhatsNextId = labelWhatsNextId;
            final String finalLabelWhatsNext = labelWhatsNext;
            // The value text and the whole row get the same action, so tapping either opens the
            // same dialog.
            tV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final TableRow theRow = reusableCreateWhatsNextRow;

                    // An id above 0 asks to complete the shown next step; 0 opens the dialog to
                    // create one.
                    if (finalLabelWhatsNextId > 0) // Complete
                        showWhatsNextCompleteConfirmation(activity, finalLabelWhatsNext, finalLabelWhatsNextId, tV, theRow, leadOrOppId);
                    else // Create
                        showWhatsNextCreate(activity, tV, theRow, leadOrOppId);
                }
            });

            // Same routing as the text listener, for taps elsewhere on the row.
            reusableCreateWhatsNextRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final TableRow theRow = reusableCreateWhatsNextRow;

                    if (finalLabelWhatsNextId > 0) // Complete
                        showWhatsNextCompleteConfirmation(activity, finalLabelWhatsNext, finalLabelWhatsNextId, tV, theRow, leadOrOppId);
                    else // Create
                        showWhatsNextCreate(activity, tV, theRow, leadOrOppId);
                }
            });
        }
    }


    /**
     * Show WhatsNext complete confirmation dialog
     * @param activity
     * @param txtValue
     * @param txtTag
     */
    private static void showWhatsNextCompleteConfirmation(final Activity activity, String txtValue, final int txtTag, final TextView tV, final TableRow theRow, final int leadoropportunityid)
    {
        // Shows the next step's text and asks for confirmation; only the positive button starts
        // the completion task, and cancel closes the dialog without changes.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(R.string.opportunity_nextstepcomplete))
                .setMessage(txtValue)
                .setPositiveButton( activity.getString(R.string.opportunity_nextstepcomplete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Complete WhatNext task
                        TaskTaskComplete.AsyncListenerTaskComplete whatsnextcompletetaskListener = new TaskTaskComplete.AsyncListenerTaskComplete() {
                            @Override
                            public void onComplete(final int responseCode, ModelTaskComplete whatsnextcompletetask, CompoundButton cB, TextView textView) {
                                // Only a successful result resets the row to the create prompt,
                                // sets the tag to 0 and switches both listeners to creating, so
                                // another tap cannot try to complete the finished id again; on
                                // failure the row stays as it was.
                                if (whatsnextcompletetask.Result) {
                                    tV.setText(R.string.nextstep_question);
                                    tV.setTag(0);
                                    tV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showWhatsNextCreate(activity, tV, theRow, leadoropportunityid);
                                        }
                                    });

                                    theRow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showWhatsNextCreate(activity, tV, theRow, leadoropportunityid);
                                        }
                                    });
                                }
                            }

                        };
                        // The task is started with the next-step id, and its outcome arrives in
                        // the listener defined above.
                        TaskTaskComplete asyncTaskWhatsNextCompleteTask = new TaskTaskComplete(activity, whatsnextcompletetaskListener, txtTag, null, null, true);
                        asyncTaskWhatsNextCompleteTask.execute();
                    }

                }).setNegativeButton( activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * Shows dialog for creating a next step
     * @param activity
     * @param tV
     * @param theRow
     * @param leadoropportunityid
     */
    private static void showWhatsNextCreate(final Activity activity, final TextView tV, final TableRow theRow, final int leadoropportunityid) {
        // Builds the create dialog from the whatsnext_create layout; the text field is required
        // and the date is optional.
        LayoutInflater inflaterWhatsNext = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View dialodWhatsNextLayout = inflaterWhatsNext.inflate(R.layout.whatsnext_create, null);

        final TextView tv_nextstepquestion = (TextView) dialodWhatsNextLayout.findViewById(R.id.tv_nextstepquestion);
        final EditText et_nextstep = (EditText) dialodWhatsNextLayout.findViewById(R.id.et_nextstep);
        final TextView tv_nextstepwhen = (TextView) dialodWhatsNextLayout.findViewById(R.id.tv_nextstepwhen);
        final TextView tv_nextstepwhenValue = (TextView) dialodWhatsNextLayout.findViewById(R.id.tv_nextstepwhenValue);

        // Pre-process the whatsnext calendar control
        final DateTime dateNextStepDate = new DateTime();
        // The calendar starts at today; Joda months run 1 to 12 and Calendar months 0 to 11, e.g.
        // March is 3 in Joda and 2 in Calendar.
        final Calendar nextStepcCalendar = Calendar.getInstance();
        nextStepcCalendar.set(Calendar.YEAR, dateNextStepDate.getYear() );
        nextStepcCalendar.set(Calendar.MONTH, dateNextStepDate.getMonthOfYear()-1); // In Joda month starts on 1 instead of 0
        nextStepcCalendar.set(Calendar.DAY_OF_MONTH, dateNextStepDate.getDayOfMonth());

        tv_nextstepwhenValue.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_calendar, 0, 0, 0 );
        tv_nextstepwhenValue.setCompoundDrawablePadding(5);
        tv_nextstepwhenValue.setTextSize(16);
        tv_nextstepwhenValue.setPadding(2, 1, 0, 1);

        tv_nextstepwhenValue.setTextColor(Color.parseColor("#000000"));
        // The date text starts empty and the tag stays null until a date is picked, so saving
        // without a date sends an empty string.
        tv_nextstepwhenValue.setText("");

        final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                String date = "";

                // Writing the pick back into the calendar makes the picker reopen at the last
                // chosen date.
                nextStepcCalendar.set(Calendar.YEAR, year);
                nextStepcCalendar.set(Calendar.MONTH, monthOfYear);
                nextStepcCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                DateTime dateCalendarResult = new DateTime(nextStepcCalendar.getTime());
                date = RelDate.DateViewer(activity, dateCalendarResult, false, true, false, true);
                tv_nextstepwhenValue.setText(date);

                // The picker's month is 0-based, so 1 is added; the tag is year-month-day without
                // zero padding, e.g. monthOfYear 0 and day 5 end in "-1-5".
                tv_nextstepwhenValue.setTag((year) + "-" + (monthOfYear+1) + "-" + (dayOfMonth));
            }
        };

        tv_nextstepwhenValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the calendar's date, which is today until a date has been
                // picked.
                int year = nextStepcCalendar.get(Calendar.YEAR);
                int month = nextStepcCalendar.get(Calendar.MONTH);
                int day = nextStepcCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
                dialog.show();
            }
        });

        AlertDialog.Builder builderWhatsNext = new AlertDialog.Builder(activity);
        builderWhatsNext.setTitle(null).setView(null);

        builderWhatsNext.setTitle(activity.getString(R.string.nextstep_create_title))
                .setView(dialodWhatsNextLayout)
                .setPositiveButton( R.string.save, new DialogInterface.OnClickListener() {
                    // A listener set through the builder closes the dialog on any click, which
                    // would close it even on a validation error.
                    public void onClick(DialogInterface dialog, int id) {
                        // Handled by the positive button listener set after the dialog is shown
                    }

                })
                .setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e2) {
                            // Ignore if it was closed before
                        }
                    }
                });

        builderWhatsNext.create();
        final AlertDialog alertDialogWhatsnext = builderWhatsNext.show();

        // getButton returns the button only once the dialog is shown, so this override must come
        // after show; it keeps the dialog open until it is closed explicitly.
        Button PositiveButton=( alertDialogWhatsnext ).getButton( DialogInterface.BUTTON_POSITIVE);
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean validationError = false;

                // The text is trimmed, so input made only of spaces counts as empty and fails the
                // required check.
                String whatsnext = et_nextstep.getText().toString().trim();
                if (!whatsnext.isEmpty())
                    et_nextstep.setError(null);
                else {
                    validationError = true;
                    et_nextstep.setError(activity.getString(R.string.customapp_requiredfield));
                }

                // A missing or empty tag gives "", which is how the task receives a next step
                // without a date.
                final String finalNextStepWhenValue = (tv_nextstepwhenValue.getTag() != null && !tv_nextstepwhenValue.getTag().toString().isEmpty()) ? tv_nextstepwhenValue.getTag().toString() : "";

                TaskWhatsNextCreate.AsyncListenerWhatsNextCreate whatsnextcreateTaskListener = new TaskWhatsNextCreate.AsyncListenerWhatsNextCreate() {
                    @Override
                    public void onComplete(ModelWhatsNextCreate mWhatsNextCreate) {

                        // Only a successful result updates the row; on failure the row keeps its
                        // previous text, tag and listeners.
                        if (mWhatsNextCreate.Result) {
                            String labelWhatsNext = whatsnext;
                            String labelWhatsNextDate = "";
                            String labelWhatsNextComplete = "";
                            try
                            {
                                // The lenient "yyyy-MM-dd" pattern also reads the unpadded tag
                                // such as "-1-5"; an empty string throws, and the label then shows
                                // only the text.
                                Date currDate= new SimpleDateFormat("yyyy-MM-dd").parse(finalNextStepWhenValue);
                                DateTime newDate = new DateTime(currDate);
                                labelWhatsNextDate = RelDate.DateViewer(activity, newDate, false, true, false, true);
                            }
                            catch(Exception err){
                                err.printStackTrace();
                            }

                            if (!labelWhatsNextDate.isEmpty())
                                labelWhatsNextComplete = labelWhatsNext + " (" + labelWhatsNextDate + ")";
                            else
                                labelWhatsNextComplete = labelWhatsNext;

                            // Builds the same "text (date)" label that WhatsNextInitialize shows
                            // for an existing next step.
                            tV.setText(labelWhatsNextComplete);
                            tV.setTag(mWhatsNextCreate.Id); // * Very important to update the TAG with the newly created WhatsNext for the second time is being edited, otherwise we cannot complete it.
                            tV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After a create, both listeners switch to completing the new
                                    // next step with the text just typed.
                                    showWhatsNextCompleteConfirmation(activity, whatsnext, mWhatsNextCreate.Id, tV, theRow, leadoropportunityid);

                                }
                            });

                            theRow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showWhatsNextCompleteConfirmation(activity, whatsnext, mWhatsNextCreate.Id, tV, theRow, leadoropportunityid);

                                }
                            });
                        }
                    }
                };

                // Only valid input starts the task and closes the dialog; otherwise it stays open
                // with the error on the text field.
                if(!validationError)
                {
                    TaskWhatsNextCreate asyncTaskWhatsNextCreate = new TaskWhatsNextCreate(whatsnextcreateTaskListener, activity, leadoropportunityid, whatsnext, finalNextStepWhenValue);
                    asyncTaskWhatsNextCreate.execute();

                    ( alertDialogWhatsnext ).dismiss();
                }
            }
        });
    }
}
