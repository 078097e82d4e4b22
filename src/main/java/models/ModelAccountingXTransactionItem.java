/*
 * An Id and ItemId with the item's type, description, amounts, currency and dates, plus an Xamount
 * value.
 */
package models;

import java.util.Date;

public class ModelAccountingXTransactionItem
{
    public int Id;
    public int ItemId;
    public int ItemTransactionType;
    public String ItemDescription;
    public Double ItemAmount;
    public String ItemCurrencyName;
    public Double ItemOutstandingBalance;
    public Date ItemDueDate;
    public Date ItemTransactionDate;
    public Double Xamount;
}
