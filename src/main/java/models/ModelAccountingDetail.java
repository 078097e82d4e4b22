/*
 * Full record of one accounting transaction: amounts and dates, the order, purchase and account it
 * belongs to, XTransactions, returns, attachments, and who entered and last modified it. The int
 * identifiers default to 0, while references and Doubles default to null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelAccountingDetail {

    public int Id;
    public int TransactionType;
    public String Description;
    public Double Amount;
    public String CurrencyName;
    public Date TransactionDate;
    public Date DueDate;
    public ModelOrders.Orders BelongsToOrder;
    public ModelPurchases.Purchases BelongsToPurchase;
    public ModelRelatedEntitiesCrmEntity Account;
    public int PaymentMethod;
    public int ReturnOfItemId;
    public String InvoiceNo;
    public Double OutstandingBalance;
    public List<ModelAccountingXTransactionItem> XTransactions;
    public List<ModelAccountingListItem> Returns;
    public List<ModelCustomFieldDataValueAttachment> Attachments;
    public ModelRelatedEntities ModifiedBy;
    public Date ModifiedDate;
    public ModelRelatedEntities EnteredBy;
    public Date EnteredDate;
    public Date LastActivityDate;

}
