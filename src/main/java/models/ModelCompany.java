/*
 * Full company record: names, tax data, default due days, ownership and audit fields, flags,
 * picture and logo keys, plus lists of contact infos, tags, relationship types, custom field data,
 * geolocations, reader and writer ids as strings, and regions.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelCompany {
	/**
	 * The nested types are inner classes needing an enclosing ModelCompany; Zoom is an int
	 * defaulting to 0, while the coordinates may be null.
	 */
	public class GeoLocationInfo {
        public int Zoom;
        public Double Latitude;
        public Double Longitude;
        public Integer Id;
        public String EntityType;
        public Date InDate;
    }
    
    public class ContactinfoType {
        public Integer Id;
        public String Name;
        public String Priority;
        public String ClassName;
		public String SubType;
    }
    /**
     * One contact entry with address parts, a special date, a value order and its type record.
     */
    public class Contactinfos {
        public Integer Id;
        public String Value;
        public String CityName;
        public String StateName;
        public String Country;
        public String ZipCode;
        public Date SpecialDate;
        public String ClassName;
        public ContactinfoType ContactinfoType;
        public String SearchableValue;
        public String ValuesOrder;
    }

    public Integer Id;
    public String Name;
    public String TradingName;
    public String Description;
    public String TaxOffice;
    public Integer DefaultDueDays;
    public String TaxNo;
    public ModelRelatedEntities EnteredBy;
    public ModelRelatedEntities ModifiedBy;
    public ModelRelatedEntities Owner;
    public Date EnteredDate;
    public Date ModifiedDate;
    public Date LastActivityDate;
    /**
     * CanEdit is a primitive boolean that is false unless set; the other flags are boxed and may
     * be null.
     */
    public boolean CanEdit;
    public Boolean NotAvailable;
    public Boolean IsFavorite;
    public String ProfilePictureFileKey;
    public String LogoId;
    public List<Contactinfos> Contactinfos;
    public List<String> Tags;
    public List<ModelRelationshipType> RelationshipTypes;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public List<GeoLocationInfo> GeoLocationInfos;
    public List<String> ReadersIdToString;
    public List<String> WritersIdToString;
    public List<ModelRegion> Regions;
}
