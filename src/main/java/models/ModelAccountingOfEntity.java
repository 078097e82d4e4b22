/*
 * Accounting summary for one account: a count, overall totals, per-currency Balances and a List of
 * rows.
 */
package models;

import java.util.List;

public class ModelAccountingOfEntity {

    public String CurrencyName;
    public int Count;
    public int AccountId;
    public Double Sum;
    public Double OverduePayables;
    public Double OverdueReceivables;
    public Double PostDatedChecksGiven;
    public Double PostDatedChecksReceived;
    public List<ModelAccountingBalances> Balances;
    public List<ModelAccountingListItem> List;

}
