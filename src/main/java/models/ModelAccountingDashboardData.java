/*
 * A default currency and eight Double totals declared in one statement; each starts as null.
 */
package models;

public class ModelAccountingDashboardData {

    public String DefaultCurrency;
    public Double Payable,
            Receivable,
            OverduePayables,
            OverdueReceivables,
            PayablesNext7,
            ReceivablesNext7,
            Creditors,
            Debtors;

}
