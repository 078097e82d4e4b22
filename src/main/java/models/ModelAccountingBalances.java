/*
 * One currency's sum, overdue and post-dated-check totals; the Doubles may be null.
 */
package models;

public class ModelAccountingBalances {
    public String CurrencyName;
    public Double Sum;
    public Double OverduePayables;
    public Double OverdueReceivables;
    public Double PostDatedChecksGiven;
    public Double PostDatedChecksReceived;
}
