/*
 * Holds a PurchaseCount, a DiscountedTotal, the Purchases rows, the filter, custom field and
 * template definitions, and an int fid. Each row carries stage, status, discount, currency, tags,
 * audit stamps, and order and fulfilment dates. Rows point at people and records through this
 * class's own RelatedEntities and ParentProposal shapes, except EnteredBy and ModifiedBy, which
 * use ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelPurchases {

    public int PurchaseCount;
    public double DiscountedTotal;
    /**
     * The field is named List, but Java keeps type and variable names apart, so the later
     * List<...> declarations still mean java.util.List.
     */
    public List<Purchases> List;
    public List<ModelFilters> Filters;
    public List<ModelCustomFields> CustomFields;
    public List<ModelTemplate> Templates;

    public int fid;

    public class Purchases{

        public int Id;
        public String Name;
        public RelatedEntities Owner;
        public int Stage;
        public int CustomStageId;
        public String CustomStageName;
        public Boolean MailSent;
        public Boolean AddedToAccounting;
        public int Status;
        public int DiscountType;
        public Double Discount;
        public String DiscountCurrencyName;
        public int VatType;
        public Double DiscountedTotal;
        public String CurrencyName;
        public List<String> Tags;

        public ModelRelatedEntities EnteredBy;
        public Date EnteredDate;
        public ModelRelatedEntities ModifiedBy;
        public Date ModifiedDate;
        public ParentProposal ParentProposal;
        public RelatedEntities RelatedEntity;
        public List<RelatedEntities> RelatedEntities;
        public Boolean NoTotal;
        public Date LastActivityDate;
        public Date OrderDate;
        public Date ActualFulfilment;
        public Date ScheduledFulfilment;
        public String Color;
        public String Displayname;
    }

    /**
     * ParentProposal and RelatedEntities share the same seven fields but are distinct inner types,
     * and neither can be assigned to the other.
     */
    public class ParentProposal
    {
       public String ClassName;
       public String Name;
       public Boolean Own;
       public String Type;
       public Integer Id;
       public String LastName;
       public String Displayname;
    }

    public class RelatedEntities
    {
        public String ClassName;
        public String Name;
        public Boolean Own;
        public String Type;
        public Integer Id;
        public String LastName;
        public String Displayname;
    }


}
