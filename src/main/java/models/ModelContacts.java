/*
 * Holds one page of contacts together with paging data, custom field definitions and filters.
 * Count, Page and PageSize are boxed and may be null. All three nested classes are inner.
 * ContactinfoType and Contactinfos here are distinct types from the identical ones in ModelContact
 * and ModelContactsOfCompany, so moving values between them means copying field by field.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelContacts {
    public List<Contacts> Contacts;
    public Integer Count;
    public List<ModelCustomFields> CustomFields;
    public List<ModelFilters> Filters;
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
     * A trimmed contact summary with no edit, ownership or audit fields, unlike ModelContact.
     */
    public class Contacts {
        public Integer CompanyId;
        public String CompanyName;
        public List<Contactinfos> Contactinfos;
        public Integer Id;
        public Boolean IsFavorite;
        public String Name;
        public Boolean NotEmployed;
        public String Position;
        public String ProfilePictureFileKey;
    }
}
