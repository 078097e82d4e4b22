/*
 * Holds a ProposalCount, a DiscountedTotal, the Proposals rows, and the filter, custom field and
 * template definitions. Each row carries stage, discount, currency, tags, audit stamps and submit
 * dates. Rows refer to people and records through this class's own RelatedEntities and
 * ParentProposal shapes, except EnteredBy and ModifiedBy, which use ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelProposals {

    public int ProposalCount;
    public double DiscountedTotal;
    /**
     * The field is named List, but Java keeps type and variable names apart, so the later
     * List<...> declarations still mean java.util.List.
     */
    public  List<Proposals> List;
    public  List<ModelFilters> Filters;
    public  List<ModelCustomFields> CustomFields;

    public class Proposals{

        public int Id;
        public String Name;
        public RelatedEntities Owner;
        public int Stage;
        public Boolean MailSent;
        public int DiscountType;
        public Double Discount;
        public String DiscountCurrencyName;
        public List<String> Tags;

        public Double DiscountedTotal;
        public String CurrencyName;
        public ModelRelatedEntities EnteredBy;
        public ModelRelatedEntities ModifiedBy;
        public ParentProposal ParentProposal;
        public Date ModifiedDate;
        public Date EnteredDate;
        public Date StageChangeDate;
        public int VatType;
        public Date LastActivityDate;
        public Date SubmitDate;
        public Boolean NoTotal;
        public RelatedEntities RelatedEntity;
        public List<RelatedEntities> RelatedEntities;
        public String Color;
        public String Displayname;
        public RelatedEntities Attn;
        public RelatedEntities SubmittedBy;
    }


    /**
     * ParentProposal and RelatedEntities have the same seven fields, yet they are distinct inner
     * types, so one cannot be assigned to the other.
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

    public List<ModelTemplate> Templates;
}
