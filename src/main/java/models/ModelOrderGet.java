/*
 * Holds a full order record, with much the same fields as ModelOrderEditGet. It adds reminders,
 * templates, a deposit, profit and cost totals, intro, footer and email texts, mail and accounting
 * state, approval info and a next-step item. Related people and records use
 * ModelRelatedEntitiesCrmEntity or ModelRelatedEntities, while the parent proposal uses the inner
 * Proposal class.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOrderGet {

    public int Id;

    public String Name;

    public String Description;

    /**
     * An int here but an Integer in ModelOrderEditGet, so an absent stage id reads as 0 rather
     * than null.
     */
    public int CustomStageId;

    public String CustomStageName;

    public Date ActualFulfilment;

    public Date ScheduledFulfilment;

    public String BillingAddress;

    public String DeliveryAddress;

    public Date OrderDate;

    public String CurrencyName;

    public int Stage;

    public int Status;

    public Date EnteredDate;

    public Date ModifiedDate;

    public ModelRelatedEntities ModifiedBy;

    public Boolean CanEdit,
                   CanEditSharingRights;

    public ModelRelatedEntitiesCrmEntity  RelatedEntity;

    public List<ModelRelatedEntitiesCrmEntity> RelatedEntities;

    public List<ModelSalesItems> Items;

    public List<ModelReminder> Reminders;

    public List<ModelCustomFieldDatas> CustomFieldDatas;

    public List<String> ReadersIdToString;

    public List<String> WritersIdToString;

    public int TemplateId;

    public List<ModelTemplate> Templates;

    public Proposal ParentProposal;

    public Double Discount,
                  DiscountedTotal;

    /**
     * A primitive double, unlike the boxed Discount pair above, so a missing value reads as 0.0.
     */
    public double Deposit;

    public Date LastActivityDate;

    public String Color,
                  ClassName,
                  Displayname;

    public ModelRelatedEntitiesCrmEntity Owner;

    public ModelRelatedEntities EnteredBy;

    public List<String> Tags;

    public String DiscountCurrencyName,
                  CustomerPhone;

    public int DiscountType;

    public String DefaultCCs;

    public ModelRelatedEntities Attn;

    public int VatType;

    public double Profit,
                  ProfitPercentage,
                  TotalCost;

    public String IntroText;

    public String FooterText;

    public String EmailText;

    public Boolean MailSent;

    public ModelWhatsNextItem WhatsNext;

    public ModelApprovalInfo ApprovalInfo;

    public List<ModelAccountingDetail> AccountingRelations;

    /**
     * Boxed flags that may be null; testing one directly with if throws NullPointerException when
     * it is null.
     */
    public Boolean AddedToAccounting,
                   NoTotal;

    public String ProfitCurrencyName;

    public class Proposal {

        public String ClassName,
                      Name,
                      Type,
                      LastName,
                      Displayname;

        public Boolean Own;

        public Integer Id;
    }

}
