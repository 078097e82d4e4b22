/*
 * Holds the full detail of one proposal: header data, customer contact text, discount and totals,
 * profit figures, audit stamps, sharing lists, templates, custom fields, reminders, approval info
 * and line items. Links to a parent, to child proposals and to child orders all use the nested
 * Proposal shape. TotalCost, Profit and ProfitPercentage are primitive doubles that read 0 when
 * unset, while Discount and DiscountedTotal are Double and may be null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelProposalGet {

	public int Id;
	public String Name;
	public Proposal ParentProposal;
	public ModelRelatedEntitiesCrmEntity Owner;
	public String Description;
	public int Stage;
	public Boolean MailSent;
	public Boolean AddedToAccounting;
	public String StageDescription;
	public Date StageChangeDate;
	public Date ValidUntilDate;
	public String CustomerEmail;
	public String CustomerPhone;
	public String CustomerAddress;
	public ModelRelatedEntitiesCrmEntity Attn;
	public Double Discount;
	public int DiscountType;
	public String DiscountCurrencyName;
	public int VatType;
	public Double DiscountedTotal;
	public double TotalCost;
	public double Profit;
	public String ProfitCurrencyName;
	public double ProfitPercentage;
	public Boolean NoTotal;
	public String CurrencyName;
	public String EmailText;
	public String AdditionalInfo;
	public List<String> Tags;
	public String DefaultCCs;
	public String Color;
	public ModelRelatedEntities EnteredBy;
	public Date EnteredDate;
	public ModelRelatedEntities ModifiedBy;
	public Date ModifiedDate;
	public Date LastActivityDate;
	public Date SubmitDate;
	public ModelRelatedEntitiesCrmEntity RelatedEntity;
	public List<ModelRelatedEntitiesCrmEntity> RelatedEntities;
	public List<String> ReadersIdToString;
	public List<String> WritersIdToString;
	public Boolean CanEdit;
	public Boolean CanEditSharingRights;
	public ModelWhatsNextItem WhatsNext;
	public List<ModelTemplate> Templates;
	public List<ModelCustomFieldDatas> CustomFieldDatas;
	/**
	 * ChildOrders reuses the Proposal type, so its elements have exactly the same seven fields as
	 * the parent and child proposal links.
	 */
	public List<Proposal> ChildProposals;
	public List<Proposal> ChildOrders;
	public ModelRelatedEntitiesCrmEntity SubmittedBy;
	public int TemplateId;
	public List<ModelReminder> Reminders;
	public ModelApprovalInfo ApprovalInfo;
	public List<ModelSalesItems> Items;
	public String ClassName;
	public String Displayname;

	/**
	 * This is an inner class, so an instance must be created through an enclosing
	 * ModelProposalGet.
	 */
	public class Proposal{
		public Integer Id;
		public String Name;
		public Boolean Own;
		public String Type;
		public String ClassName;
		public String LastName;
		public String Displayname;
	}

}
