/*
 * Holds a bundle of lookup data as public lists and nested objects: time zones, stages, pipelines,
 * custom fields, currencies, domains, categories, org-box sharing rules, templates and section
 * visibility. Every nested type is a non-static inner class with public fields and no methods, so
 * creating one directly needs an enclosing ModelScheduledRequestsMetadata instance. Lists and
 * objects stay null when not set, so callers must check them before iterating. Within this file
 * TimeZone names the nested class, not java.util.TimeZone, which is not imported.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelScheduledRequestsMetadata {
    public List<TimeZone> TimeZones;
    public List<CustomStage> CustomStages;
    public List<CustomApplications> CustomApplications;
    public List<CustomPipelineOpportunity> CustomPipelineOpportunity;
    /**
     * Purchase stages and order stages share the CustomStageOrder type, a plain id and name pair.
     */
    public List<CustomStageOrder> CustomStagesPurchase;
    public List<CustomStageOrder> CustomStagesOrder;
    /**
     * Contact custom fields and order custom fields share ModelCustomFields.
     */
    public List<ModelCustomFields> CustomFieldsContact;
    public List<ModelCustomFields> CustomFieldsOrder;
    public List<CustomChannelsLead> CustomChannelsLead;
    public List<CustomReasonsOpportunity> CustomReasonsOpportunity;
    public List<SectionName> SectionNames;
    public List<Currency> Currencies;
    /**
     * A single object rather than a list, and null when absent.
     */
    public CurrentIndividual CurrentIndividual;
    public List<ModelRegion> Regions;
    public List<ModelRelationshipType> RelationshipTypes;
    public List<Domain> Domains;
    public List<Category> Categories;
    public Colors Colors;
    public List<ModelOwnIndividual> OwnIndividualList;
    public List<OrgBoxList> OrgBoxList;
    public OrgBoxes OrgBoxSharingSettings;
    public PipeLineInfo PipeLineInfo;
    public List<Template> Templates;
    public List<InventoryAdjustmentType> InventoryAdjustmentTypes;
    /**
     * Both inventory adjustment lists hold InventoryAdjustmentType; only the field name tells the
     * create list from the other.
     */
    public List<InventoryAdjustmentType> InventoryAdjustmentTypesForCreate;
    public List<Section> SectionVisibility;

    public class Category {
        public int Id;
        public int Level;
        public int ParentId;
        public String Name;
        public Measurement Measurement;
    }

    /**
     * Per-domain settings: mostly primitive boolean flags, which read false when not set, plus
     * nullable boxed values such as PaidDomain, DefaultVat and ProposalDefaultExpiryDay.
     */
    public class Domain {
        public int Id;
        public String Address;
        public String DisplayName;
        public String Name;
        public String PhoneNumber;
        public Boolean PaidDomain;
        public String LogoKey;
        /**
         * Uses DomainCurrency, a separate id and name type, not the Currency class with its Rate.
         */
        public DomainCurrency Currency;
        public String TimeZone;
        public boolean UsesAccounting;
        public boolean UsesGamification;
        public boolean UsesInventory;
        public boolean UsesVat;
        public boolean LeadStatusCannotBeChangedIfQualified;
        public boolean LeadSourceIsRequired;
        public boolean LeadRelationshipTypeRequired;
        public boolean LeadRegionRequired;
        public boolean LeadEmailsAddToCompany;
        public boolean LeadPhonesAddToCompany;
        public boolean LeadContactInfoAddToCompany;
        public boolean LeadDealCreateIsRequired;
        public boolean ContactRegionRequired;
        public boolean ContactRelationshipTypeRequired;
        public boolean ContactEmailIsRequired;
        public boolean ContactPhoneIsRequired;
        public boolean ContactAddressIsRequired;
        public boolean DealCustomerRequired;
        public boolean DealStageIsRequired;
        public boolean DealExpectedClosingDateIsRequired;
        public boolean DealExpectedAmountIsRequired;
        public boolean CompanyRegionRequired;
        public boolean CompanyRelationshipTypeRequired;
        public boolean CompanyEmailIsRequired;
        public boolean CompanyPhoneIsRequired;
        public boolean CompanyAddressIsRequired;
        public boolean CompanyGeolocationIsRequired;
        public boolean CompanyTaxInfoIsRequired;
        public boolean QuoteAddingaDealIsRequired;
        public boolean PurchaseStageIsRequired;
        public boolean OrderStageIsRequired;
        public boolean ProposalCalculateProfit;
        public boolean PurchaseDeliveryAddressRequired;
        public boolean OrderDeliveryAddressRequired;
        public boolean PlanNoDropbox;
        public boolean Uses12hrClock;
        /**
         * Boxed Double and Integer values here can be null, and unboxing them then throws
         * NullPointerException.
         */
        public Double DefaultVat;
        public Integer ProposalDefaultExpiryDay;
        public boolean QuoteApprovalNecessaryForPrinting;
        public boolean OrderCalculateProfit;
    }

    public class DomainCurrency {
        public int Id;
        public String Name;
    }

    /**
     * Id is a String here, unlike the int ids of the other nested lookup types.
     */
    public class TimeZone {
        public String Id;
        public String Name;
    }

    public class Currency {
        public int Id;
        /**
         * Rate is a boxed Double and may be null.
         */
        public Double Rate;
        public String Name;
    }

    public class CurrentIndividual {
        public int Id;
        public String Name;
        public String ProfilePictureFileKey;
        public Boolean Own;
        public String RoleName;
        public String Position;
        public int OrgBoxId;
        public String OrgBoxName;
        public String PrimaryEmail;
        public String Controller;
        /**
         * Primitive boolean, so it reads false when not set.
         */
        public boolean IsAdmin;
    }

    public class CustomStage {
        public int Id;
        public String Name;
    }

    public class CustomStageOrder {
        public int Id;
        public String Name;
    }

    /**
     * Each pipeline carries its own list of CustomStage entries, separate from the top-level
     * CustomStages list.
     */
    public class CustomPipelineOpportunity {
        public int Id;
        public String Name;
        public String EntityType;
        public List<CustomStage> CustomStages;
    }

    public class CustomReasonsOpportunity {
        public int Id;
        public String Name;
    }

    public class CustomChannelsLead {
        public int Id;
        public String Name;
    }

    public class CustomApplications {
        public int Id;
        public String Name;
        public String Icon;
        public Boolean ApprovalRequired;
        public Boolean Approval;
        public Boolean CantRightChange;
        public List<String> WritersIdToString;
        public List<String> ReadersIdToString;
        public List<ModelCustomFields> CustomFields;
    }

    public class SectionName {
        public String Section;
        public String Name;
        public boolean NotVisible;
    }

    public class Template {
        public int Id;
        public String Name;
        public String ForEntityType;
        public String EmailHtml;
        public String EmailText;
    }

    /**
     * Per-section switches for visibility, price and purchase-price display; all are primitive and
     * read false when not set.
     */
    public class Section {
        public String Section;
        public boolean NotVisible;
        public boolean NoPrice;
        public boolean NoPurchasePrice;
    }

    public class OrgBoxList {
        public int Id;
        public String Name;
    }

    /**
     * Wraps the OrgBox list that OrgBoxSharingSettings points to; each OrgBox holds sharing rules
     * per item type, with writer and reader lists.
     */
    public class OrgBoxes {
        public List<OrgBox> OrgBoxes;
    }

    public class OrgBox {
        public int OrgBoxId;
        public String OrgBoxName;
        public List<OrgBoxSharing> OrgBoxSharings;
    }

    /**
     * The permission flags are boxed Booleans, so each can be null as well as true or false.
     */
    public class OrgBoxSharing {
        public String ItemType;
        public Boolean CantRightChange;
        public Boolean HasApproval;
        public Boolean ApprovalRequired;
        public Boolean CantDeleteRecord;
        public Boolean CantRecordsCreate;
        public List<ReaderWriter> Writers;
        public List<ReaderWriter> Readers;
        public String OrgBoxName;
    }

    public class ReaderWriter {
        public int Id;
        public String Name;
        /**
         * Parent_id is a String here, unlike the Integer Parent_id of ModelSalesItems.Product.
         */
        public String Parent_id;
        public String Brand;
        public String LastName;
        public Boolean Own;
        public String ClassName;
        public String Displayname;
        public String Type;
    }

    /**
     * Holds date ranges: each TaskDueDateItem and OpportunityExpectedClosingItem has an id, a name
     * and a MinDate to MaxDate span, both java.util.Date.
     */
    public class PipeLineInfo {
        public List<TaskDueDateItem> TaskDueDate;
        public List<OpportunityExpectedClosingItem> OpportunityExpectedClosing;
    }

    public class TaskDueDateItem {
        public int Id;
        public String Name;
        public Date MinDate;
        public Date MaxDate;
    }

    public class OpportunityExpectedClosingItem {
        public int Id;
        public String Name;
        public Date MinDate;
        public Date MaxDate;
    }

    public class InventoryAdjustmentType {
        public int Id;
        public String Name;
    }

    /**
     * Activity is a list of strings kept as they are, with no parsing here.
     */
    public class Colors{
        public List<String> Activity;
    }
}
