/*
 * One accounting list row: transaction type, amounts, dates, payment method and attachment flag,
 * plus underscore-prefixed Double totals, all null until set.
 */
package models;

import java.util.Date;

public class ModelAccountingListItem {
    public int Id;
    public int TransactionType;
    public String Description;
    public Double Amount;
    public String CurrencyName;
    public Boolean HasAttachment;
    public Date TransactionDate;
    public Integer PaymentMethod;
    public Date DueDate;
    public Double OutstandingBalance;
    public Double ToBeUsed;
    public Double _OverduePayables;
    public Double _OverdueReceivables;
    public Double _Sum;
    public Double _PostDatedChecksReceived;
    public Double _PostDatedChecksGiven;
}
