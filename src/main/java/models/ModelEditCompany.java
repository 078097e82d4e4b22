/*
 * Holds a company as edited. Each contact channel is a string value plus a separate boxed id
 * field, for example PhoneWork with PhoneWorkId. Nothing links the two but their names, so
 * changing one leaves the other as it was. In the inner GeoLocationInfo, Zoom is a primitive
 * defaulting to 0, while Latitude, Longitude and Id are boxed and may be null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelEditCompany {
    public String Address;
    public Integer AddressId;
    public Boolean CanEditSharingRights;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public Integer DefaultDueDays;
    public String DeliveryAddress;
    public Integer DeliveryAddressId;
    public String Description;
    public String EmailWork;
    public Integer EmailWorkId;
    public List<GeoLocationInfo> GeoLocationInfos;
    public Integer Id;
    public String Name;
    public Boolean NotAvailable;
    public ModelRelatedEntities Owner;
    public String PhoneFax;
    public Integer PhoneFaxId;
    public String PhoneMobile;
    public Integer PhoneMobileId;
    public String PhoneWhatsApp;
    public Integer PhoneWhatsAppId;
    public String PhoneWork;
    public Integer PhoneWorkId;
    public String ProfilePictureFileKey;
    public ModelProfilePictures ProfilePictures;
    public List<String> ReadersIdToString;
    public List<ModelRegion> Regions;
    public List<ModelRelationshipType> RelationshipTypes;
    public List<String> Tags;
    public String TaxNo;
    public String TaxOffice;
    public String TradingName;
    public String Website;
    public Integer WebsiteId;
    public List<String> WritersIdToString;

    public class GeoLocationInfo {
        public String EntityType;
        public Integer Id;
        public Date InDate;
        public Double Latitude;
        public Double Longitude;
        public int Zoom;
    }
}
