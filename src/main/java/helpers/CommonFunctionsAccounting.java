/*
 * Turns accounting transaction data into display text and colours, and stores a default accounting
 * filter. The two model-specific accountingWriteItemBalance overloads copy fields into a
 * ModelAccountingListItem and pass it to the third overload. That overload picks colours from the
 * transaction type and due date and formats the balance through
 * getCurrencyFormattedTotalWithFormatter, which getCurrencyFormattedTotal also uses.
 * getPaymentMethod and getTransactionType map numeric codes to localized labels. The filter
 * initializer writes its JSON through the given Config, and no state is kept between calls.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import models.ModelAccountingDetail;
import models.ModelAccountingFilters;
import models.ModelAccountingIndex;
import models.ModelAccountingListItem;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class CommonFunctionsAccounting {


    /**
     * Builds a filter model with selectedFilterId 0, serializes it with Gson and hands the JSON
     * string to config.
     */
    public static void initializeDefaultAccountingFilters(final Context ctx, Config config) {
        ModelAccountingFilters filters = new ModelAccountingFilters();

        filters.selectedFilterId = 0;

        // The date pattern applies only to Date fields of the filter model, which are written as
        // local date-time text without a zone.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String modelFilterString = gson.toJson(filters);

        config.SaveAccountingSelectedFilters(modelFilterString);
    }


    /**
     * Uses the device locale and keeps two to five fraction digits, with no plus or minus
     * wrapping. In an English locale, 3 becomes "3.00" and 3.14159265 becomes "3.14159".
     */
    public static String getCurrencyFormattedTotal(Double total, String currencyName) {

        Locale currentLocale = Locale.getDefault();
        NumberFormat nf = NumberFormat.getInstance(currentLocale);

        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(5);

        return getCurrencyFormattedTotalWithFormatter(nf, total, currencyName, false);
    }

    /**
     * Copies the fields the balance writer reads (OutstandingBalance, CurrencyName, DueDate,
     * TransactionType) plus a few others, then delegates to the list-item overload.
     */
    public static void accountingWriteItemBalance(ModelAccountingDetail accountingItem, TextView txtItemBalance) {
        ModelAccountingListItem accountingListItem = new ModelAccountingListItem();
        accountingListItem.Id = accountingItem.Id;
        accountingListItem.Description = accountingItem.Description;
        accountingListItem.TransactionType = accountingItem.TransactionType;
        accountingListItem.PaymentMethod = accountingItem.PaymentMethod;
        accountingListItem.CurrencyName = accountingItem.CurrencyName;
        accountingListItem.Amount = accountingItem.Amount;
        accountingListItem.DueDate = accountingItem.DueDate;
        accountingListItem.TransactionDate = accountingItem.TransactionDate;
        accountingListItem.OutstandingBalance = accountingItem.OutstandingBalance;

        accountingWriteItemBalance(accountingListItem, txtItemBalance);
    }

    /**
     * Same adapter for an index transaction row; this one also copies HasAttachment and ToBeUsed.
     */
    public static void accountingWriteItemBalance(ModelAccountingIndex.TransactionsItem accountingItem, TextView txtItemBalance) {
        ModelAccountingListItem accountingListItem = new ModelAccountingListItem();
        accountingListItem.HasAttachment = accountingItem.HasAttachment;
        accountingListItem.ToBeUsed = accountingItem.ToBeUsed;
        accountingListItem.Id = accountingItem.Id;
        accountingListItem.Description = accountingItem.Description;
        accountingListItem.TransactionType = accountingItem.TransactionType;
        accountingListItem.PaymentMethod = accountingItem.PaymentMethod;
        accountingListItem.CurrencyName = accountingItem.CurrencyName;
        accountingListItem.Amount = accountingItem.Amount;
        accountingListItem.DueDate = accountingItem.DueDate;
        accountingListItem.TransactionDate = accountingItem.TransactionDate;
        accountingListItem.OutstandingBalance = accountingItem.OutstandingBalance;

        accountingWriteItemBalance(accountingListItem, txtItemBalance);
    }

    /**
     * A zero balance shows a bold dark green check mark. Any other non-null balance shows its
     * absolute value with two decimals and an outstanding or overdue label. A null balance returns
     * without touching the view, so the view keeps its earlier text and colours.
     */
    public static void accountingWriteItemBalance(ModelAccountingListItem accountingItem, TextView txtItemBalance) {

        // OutstandingBalance is a boxed Double, so the null test must come first. The == 0
        // comparison then unboxes it, and -0.0 also counts as zero.
        if (accountingItem.OutstandingBalance != null && accountingItem.OutstandingBalance == 0) {
            // No due amount to pay
            txtItemBalance.setBackgroundColor(Color.TRANSPARENT);
            txtItemBalance.setTextColor(Color.parseColor("#006600")); // Dark Green Tick (#006600)
            txtItemBalance.setText(Html.fromHtml("&#x2713;"));
            txtItemBalance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (accountingItem.OutstandingBalance != null) {
            Locale currentLocale = Locale.getDefault();
            NumberFormat nf = NumberFormat.getInstance(currentLocale);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);

            // Math.abs drops the sign, so -150.5 and 150.5 display the same amount; only the
            // colour and the label differ.
            String outstandingBalance = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, Math.abs(accountingItem.OutstandingBalance), accountingItem.CurrencyName, false);

            String outstandingText = MyApplication.getAppContext().getString(R.string.accountingOutstanding);

            // Dates are reduced to calendar days in the default time zone, so an item due earlier
            // today is not overdue. Joda turns a null DueDate into the current time, which never
            // falls before today.
            Date aspx_DueDate_All = accountingItem.DueDate;

            DateTime dueDateTime = new DateTime(aspx_DueDate_All);
            DateTime nowDateTime = new DateTime();

            LocalDate dueDateLocalDate = dueDateTime.toLocalDate();
            LocalDate nowLocalDate = nowDateTime.toLocalDate();

            // Every branch sets both the background and the text colour, so no colour survives
            // from an earlier call on the same view.
            switch (accountingItem.TransactionType) {

                case 2: // Sales Invoice
                case 5: // Return of Purchase

                    // Example: a sales invoice due yesterday gets a red background, white text and
                    // the overdue label. If it is due today or later, it stays transparent with
                    // red text.
                    if (accountingItem.DueDate != null && dueDateLocalDate.isBefore(nowLocalDate)) {
                        // Due date expired
                        outstandingText = MyApplication.getAppContext().getString(R.string.accountingOverdue);

                        txtItemBalance.setBackgroundColor(Color.RED);
                        txtItemBalance.setTextColor(Color.WHITE);
                        txtItemBalance.setText((String) (outstandingBalance + " " + outstandingText));
                    } else {
                        // there is no due date or due date is not expired
                        txtItemBalance.setBackgroundColor(Color.TRANSPARENT);
                        txtItemBalance.setTextColor(Color.RED);
                    }
                    break;
                case 3: // Return of Sale
                case 4: // Purchase Invoice
                    txtItemBalance.setBackgroundColor(Color.TRANSPARENT);
                    // Light red text marks these types. When overdue, that shade becomes the
                    // background and the text turns white.
                    txtItemBalance.setTextColor(Color.parseColor("#ff7f7f"));
                    if (accountingItem.DueDate != null && dueDateLocalDate.isBefore(nowLocalDate)) {
                        // Due date expired
                        outstandingText = MyApplication.getAppContext().getString(R.string.accountingOverdue);

                        txtItemBalance.setBackgroundColor(Color.parseColor("#ff7f7f"));
                        txtItemBalance.setTextColor(Color.WHITE);
                    }
                    break;
                case 6: // DEBIT NOTE
                case 7: // CREDIT NOTE
                // Debit notes, credit notes and unlisted types are never shown as overdue, even
                // with a past due date.
                default:
                    txtItemBalance.setBackgroundColor(Color.TRANSPARENT);
                    txtItemBalance.setTextColor(Color.BLACK);
                    break;
            }

            // Every type ends with the amount, a space and the chosen label. The normal typeface
            // undoes the bold that the zero branch may have set on this view.
            txtItemBalance.setText(outstandingBalance + " " + outstandingText);
            txtItemBalance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Codes 1 to 5 give a localized label prefixed with "/". Code 0 and any other value give an
     * empty string.
     */
    public static String getPaymentMethod(Activity activity, int paymentMethod) {
        String paymentMethodText = "";

        if (paymentMethod == 0)
            paymentMethodText = "";
        else if (paymentMethod == 1)
            paymentMethodText = "/" + activity.getString(R.string.accounting_transactionTypePayment_Cash);
        else if (paymentMethod == 2)
            paymentMethodText = "/" + activity.getString(R.string.accounting_transactionTypePayment_Cheque);
        else if (paymentMethod == 3)
            paymentMethodText = "/" + activity.getString(R.string.accounting_transactionTypePayment_CreditCard);
        else if (paymentMethod == 4)
            paymentMethodText = "/" + activity.getString(R.string.accounting_transactionTypePayment_BankTransfer);
        else if (paymentMethod == 5)
            paymentMethodText = "/" + activity.getString(R.string.accounting_transactionTypePayment_Bill);

        return paymentMethodText;
    }

    /**
     * Codes 0 to 7 give localized names, and any other code gives an empty string.
     */
    public static String getTransactionType(Activity activity, int transactionType) {
        String transactionTypeText = "";

        switch (transactionType) {
            case 0:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_Collection);
                break;
            case 1:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_Payment);
                break;
            case 2:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_SalesInvoice);
                break;
            case 3:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_ReturnOfSale);
                break;
            case 4:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_PurchaseInvoice);
                break;
            case 5:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_ReturnOfPurchase);
                break;
            case 6:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_DebitNote);
                break;
            case 7:
                transactionTypeText = activity.getString(R.string.accounting_transactionTypes_CreditNote);
                break;
        }
        return transactionTypeText;
    }

    /**
     * A null total counts as 0 and a null currency as empty, which leaves a trailing space, as in
     * "12.50 ".
     */
    public static String getCurrencyFormattedTotalWithFormatter(NumberFormat nf, Double total, String currencyName, Boolean includePlusMinusSign) {

        // Only the language is checked, so every Turkish locale variant takes the first branch.
        String localeName = Locale.getDefault().getLanguage();

        String iso3Currency = currencyName;
        if (iso3Currency == null || iso3Currency.equals(""))
            iso3Currency = "";
        if (total == null)
            total = 0d;

        // This amount-then-name layout is kept for any currency not listed below. For example,
        // 1234.5 with "CHF" in an English locale gives "1,234.50 CHF".
        String currencyFormattedString = String.format("%1$s %2$s", nf.format(total), iso3Currency);
        // In Turkish, TL puts the CurrencyLookup symbol after the amount, while USD, EUR and GBP
        // put it before. In other languages, all four put the symbol before the amount.
        if (localeName.equals("tr")) {
            switch (iso3Currency) {
                case "TL":
                    currencyFormattedString = String.format("%2$s %1$s", CurrencyLookup.getCurrencySymbolOfName(iso3Currency), nf.format(total));
                    break;
                case "USD":
                case "EUR":
                case "GBP":
                    currencyFormattedString = String.format("%1$s %2$s", CurrencyLookup.getCurrencySymbolOfName(iso3Currency), nf.format(total));
                    break;
                default:
                    break;
            }
        } else {
            switch (iso3Currency) {
                case "USD":
                case "EUR":
                case "GBP":
                case "TL":
                    currencyFormattedString = String.format("%1$s %2$s", CurrencyLookup.getCurrencySymbolOfName(iso3Currency), nf.format(total));
                    break;
                default:
                    break;
            }
        }

        // A positive or negative total is wrapped in the plus or minus resource format, and then
        // every hyphen is removed. This removes the minus that nf wrote, so the sign comes from
        // the resource format alone. A zero total is not wrapped.
        if (includePlusMinusSign) {
            if (total > 0) {
                // positive
                currencyFormattedString = String.format(MyApplication.getAppContext().getString(R.string.accountingFormatterPlus), currencyFormattedString);
            } else if (total < 0) {
                currencyFormattedString = String.format(MyApplication.getAppContext().getString(R.string.accountingFormatterMinus), currencyFormattedString);
            }

            currencyFormattedString = currencyFormattedString.replace("-", "");
        }

        return currencyFormattedString;
    }
}
