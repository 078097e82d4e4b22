/*
 * Holds a page of contacts with paging data and custom field definitions, shaped like
 * ModelContacts but without a Filters list; Count, Page and PageSize are boxed and may be null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelContactsOfCompany {
    public List<Contacts> Contacts;
    public Integer Count;
    public List<ModelCustomFields> CustomFields;
    public String Letter;
    public Integer Page;
    public Integer PageSize;

    public class ContactinfoType {
        public String ClassName;
        public Integer Id;
        public String Name;
        public String Priority;
        public String SubType;
    }

    public class Contactinfos {
        public String CityName;
        public String ClassName;
        public ContactinfoType ContactinfoType;
        public String Country;
        public Integer Id;
        public String SearchableValue;
        public Date SpecialDate;
        public String StateName;
        public String Value;
        public String ValuesOrder;
        public String ZipCode;
    }

    /**
     * Lacks the IsFavorite and NotEmployed fields of ModelContacts.Contacts, and like the other
     * nested classes here is its own inner type needing an enclosing instance.
     */
    public class Contacts {
        public Integer CompanyId;
        public String CompanyName;
        public List<Contactinfos> Contactinfos;
        public Integer Id;
        public String Name;
        public String Position;
        public String ProfilePictureFileKey;
    }
}
