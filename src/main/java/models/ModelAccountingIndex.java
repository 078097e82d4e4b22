/*
 * Page of accounting data with paging numbers, a total in the default currency, transaction rows,
 * per-account sums and filters.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelAccountingIndex {

    public int PageSize;
    public int Page;
    public int Count;
    public Double Total;
    public String DefaultCurrencyName;
    public List<TransactionsItem> Transactions;
    public List<AccountListItem> AccountList;
    public List<ModelFilters> Filters;

    /**
     * A non-static inner class, so an instance can only be created through an enclosing
     * ModelAccountingIndex; it holds one account's amount and overdue sums.
     */
    public class AccountListItem {
        public int Id;
        public String Displayname;
        public String EntityType;
        public String CurrencyName;
        public Double AmountSum;
        public Double OverdueSum;
    }

    /**
     * One transaction row; PaymentMethod and HasAttachment are boxed and may be null.
     */
    public class TransactionsItem {
        public ModelRelatedEntitiesCrmEntity Account;
        public String Description;
        public Date DueDate;
        public Date TransactionDate;
        public Double Amount;
        public String CurrencyName;
        public Double OutstandingBalance;
        public Boolean HasAttachment;
        public Integer PaymentMethod;
        public int Id;
        public int TransactionType;
        public Double ToBeUsed;
    }
}
