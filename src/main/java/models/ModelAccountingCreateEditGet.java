/*
 * Data for an accounting transaction form: the transaction's own fields, its attachments and a
 * list of outstanding transactions. The int fields default to 0 when unset, while the Double
 * amounts default to null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelAccountingCreateEditGet {

    public List<ModelAccountingXTransactionItem> OutstandingTransactions;
    public int Id;
    public int TransactionType;
    public String Description;
    public Double Amount;
    public String CurrencyName;
    public Date TransactionDate;
    public Date DueDate;
    public int BelongsToId;
    public int AccountId;
    public String AccountDisplayname;
    public int ReturnOfItemId;
    public int PaymentMethod;
    public String InvoiceNo;
    public List<ModelCustomFieldDataValueAttachment> Attachments;
    public Double OutstandingBalance;

}
