/*
 * Holds an OrderCount, a DiscountedTotal, the Orders rows, the filter, custom field and template
 * definitions, and an int fid. Each row carries stage, custom stage, discount, currency, tags,
 * audit stamps, and order and fulfilment dates. Rows point at people and records through this
 * class's own RelatedEntities and ParentProposal shapes, except EnteredBy and ModifiedBy, which
 * use ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOrders {

	public int OrderCount;
	public double DiscountedTotal;
	public  List<Orders> List;
	public  List<ModelFilters> Filters;
	public  List<ModelCustomFields> CustomFields;

	public class Orders{

		public int Id;
		public String Name;
		public RelatedEntities Owner;
		public int Stage;
		/**
		 * Boolean fields here may be null, while int fields such as Stage and Status read 0 when
		 * unset, so a stored 0 cannot be told apart from an absent value.
		 */
		public Boolean MailSent;
		public Boolean AddedToAccounting;
		public int DiscountType;
		public Double Discount;
		public int CustomStageId;
		public String CustomStageName;
		public String DiscountCurrencyName;
		public List<String> Tags;

		public Double DiscountedTotal;
		public String CurrencyName;
		public ModelRelatedEntities EnteredBy;
		public ModelRelatedEntities ModifiedBy;
		public ParentProposal ParentProposal;
		public Date ModifiedDate;
		public Date EnteredDate;
		public Date OrderDate;
		public int Status;
		public Boolean NoTotal;
		public int VatType;
		public Date ActualFulfilment;
		public Date ScheduledFulfilment;
		public Date LastActivityDate;
		public RelatedEntities RelatedEntity;
		public List<RelatedEntities> RelatedEntities;
		public String Color;
		public String Displayname;

	}


	public class ParentProposal{
		public String ClassName;
		public String Name;
		public Boolean Own;
		public String Type;
		public Integer Id;
		public String LastName;
		public String Displayname;
	}

	public class RelatedEntities{
		public String ClassName;
		public String Name;
		public Boolean Own;
		public String Type;
		public Integer Id;
		public String LastName;
		public String Displayname;
	}


	public List<ModelTemplate> Templates;
	public int fid;
}
