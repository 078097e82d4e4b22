/*
 * Holds one contact record as plain public fields with no behaviour, and nests its own
 * contact-info types. Boxed fields such as CompanyId, IsFavorite and NotEmployed may be null and
 * need a check before unboxing, while CanEdit and Id are primitives that default to false and 0.
 * Both nested classes are inner rather than static, so code outside this class can create one only
 * through an enclosing instance, for example contact.new Contactinfos().
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelContact {
    public boolean CanEdit;
    public Integer CompanyId;
    public String CompanyName;
    /**
     * Uses the nested Contactinfos declared below. That type is separate from the same-named
     * classes in ModelContacts and ModelContactsOfCompany, even though the fields match, so values
     * can't be assigned across them.
     */
    public List<Contactinfos> Contactinfos;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public Integer DefaultDueDays;
    public String Description;
    public ModelRelatedEntities EnteredBy;
    public Date EnteredDate;
    public String Extension;
    public String Gender;
    public int Id;
    public String IdentityNo;
    public Boolean IsFavorite;
    public Boolean IsOwn;
    public Date LastActivityDate;
    public ModelRelatedEntities ModifiedBy;
    public Date ModifiedDate;
    public String Name;
    public Boolean NotEmployed;
    public String OrgBoxName;
    public ModelRelatedEntities Owner;
    public String Position;
    public String PrimaryEmail;
    public String ProfilePictureFileKey;
    public List<String> ReadersIdToString;
    public List<ModelRegion> Regions;
    public List<ModelRelatedEntities> RelatedLeads;
    public List<ModelRelationshipType> RelationshipTypes;
    public String RoleName;
    public List<String> Tags;
    public List<String> WritersIdToString;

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
}
