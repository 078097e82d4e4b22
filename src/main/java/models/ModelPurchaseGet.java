/*
 * Holds the full detail of one purchase: header and stage data, addresses, email, intro and footer
 * text, discount and totals, sent mails, audit stamps, sharing lists, line items, templates,
 * custom fields, reminders, approval info and accounting relations. The parent link uses the
 * nested Proposal shape and the mails use the nested Mail shape. Both are inner classes that need
 * an enclosing instance. Stage, CustomStageId, Status, DiscountType, VatType and TemplateId are
 * ints that read 0 when unset.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelPurchaseGet {

	public int Id;
	public String Name;
	public Proposal ParentProposal;
	public ModelRelatedEntitiesCrmEntity Owner;
	public String Description;
	public int Stage;
	public int CustomStageId;
	public String CustomStageName;
	public Boolean MailSent;
	public Boolean AddedToAccounting;
	public ModelRelatedEntities Attn;
	public Date OrderDate;
	public Date ActualFulfilment;
	public Date ScheduledFulfilment;
	public String SupplierAddress;
	public String BillingAddress;
	public String DeliveryAddress;
	public String EmailText;
	public String IntroText;
	public String FooterText;
	public int Status;
	public Double Discount;
	public int DiscountType;
	public String DiscountCurrencyName;
	public int VatType;
	public Double DiscountedTotal;
	public Boolean NoTotal;
	public String CurrencyName;
	public List<Mail> Mails;
	public List<String> Tags;
	public String DefaultCCs;
	public String Color;
	public ModelRelatedEntities EnteredBy;
	public Date EnteredDate;
	public ModelRelatedEntities ModifiedBy;
	public Date ModifiedDate;
    public Date LastActivityDate;
	public ModelRelatedEntitiesCrmEntity RelatedEntity;
	public List<ModelRelatedEntitiesCrmEntity> RelatedEntities;
	public List<String> ReadersIdToString;
	public List<String> WritersIdToString;
	public Boolean CanEdit;
	public Boolean CanEditSharingRights;
	public List<ModelSalesItems> Items;
	public List<ModelTemplate> Templates;
	public List<ModelCustomFieldDatas> CustomFieldDatas;
	public List<ModelReminder> Reminders;
	public ModelApprovalInfo ApprovalInfo;
	public List<ModelAccountingDetail> AccountingRelations;
	public String ClassName;
	public String Displayname;
	public String CustomerPhone;

	public class Proposal{
		public Integer Id;
		public String Name;
		public Boolean Own;
		public String Type;
		public String ClassName;
		public String LastName;
		public String Displayname;
	}

	public int TemplateId;

	/**
	 * Mail has the same fields as ModelProposalMails.Mail but is a separate type, so the two
	 * cannot be assigned to each other.
	 */
	public class Mail {

		public String Subject;
		public Date SendDate;
		public Date ReadDate;
		public ModelRelatedEntitiesCrmEntity FromIndividual;
		public String Body;
		public String ToEmail;
	}

}
