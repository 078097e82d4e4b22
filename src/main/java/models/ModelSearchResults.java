/*
 * Holds the result of a search for one query string: for each kind of record, a list of matches
 * and a separate int count field. Companies, contacts and notes use the small nested types
 * declared below. Companies and contacts both carry lists of Contactinfos entries, and each entry
 * points to a ContactinfoType. The other kinds reuse types declared elsewhere in the package. All
 * fields are public and are filled from outside this class.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelSearchResults {

    public String Query;
    public List<Companies> Companies;
    public List<Contacts> Contacts;
    public List<ModelLeads.Lead> Leads;
    public List<ModelOpportunityOfList> Opportunities;
    public List<ModelProduct> Products;
    public List<Notes> Notes;
    public List<ModelTasks.Tasks> Tasks;
    public List<ModelProposals.Proposals> Proposals;
    public List<ModelOrders.Orders> Orders;
    public List<ModelPurchases.Purchases> Purchases;
    public List<ModelAccountingIndex.TransactionsItem> AccountingItems;
    public List<ModelDocumentOfApp> CustomAppDocuments;

    /**
     * The counts are plain ints and are not derived from the lists, so a count reads zero when it
     * was never set, even if its list holds items.
     */
    public int CompaniesFound;
    public int ContactsFound;
    public int LeadsFound;
    public int OpportunitiesFound;
    public int ProductsFound;
    public int NotesFound;
    public int AccountingItemsFound;
    public int TasksFound;
    public int ProposalsFound;
    public int OrdersFound;
    public int PurchasesFound;
    public int CustomAppDocumentsFound;


    /**
     * The nested classes here are non-static inner classes, so each instance is tied to an
     * enclosing ModelSearchResults instance.
     */
    public class Companies {
        public Integer Id;
        public String Name;
        public String TradingName;
        public String ProfilePictureFileKey;
        public List<Contactinfos> Contactinfos;

    }

    public class Contactinfos {
        public Integer Id;
        public String ClassName;
        public String Value;
        public String SearchableValue;
        public String Country;
        public String StateName;
        public String CityName;
        public String ZipCode;
        public Date SpecialDate;
        public String ValuesOrder;
        public ContactinfoType ContactinfoType;
    }

    public class ContactinfoType {

        public Integer Id;
        public String ClassName;
        public String Name;
        public String Priority;
        public String SubType;
    }

    public class Contacts {

        public Integer Id;
        public String Name;
        public Integer CompanyId;
        public String CompanyName;
        public String Position;
        public String ProfilePictureFileKey;
        public Boolean NotEmployed;
        public List<Contactinfos> Contactinfos;
    }

    public class Notes{

        public Integer Id;
        public Boolean HasAttachment;
        public Date EnteredDate;
        public String Body;
        public String EnteredByIndividualName;
        public Date LastActivityDate;
        public String ProfilePictureFileKey;
        public String ModifiedByIndividualName;
    }


}
