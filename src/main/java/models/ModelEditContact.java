/*
 * Holds a contact as edited. Each channel, such as EmailWork, PhoneMobile or Website, is a string
 * with its own boxed id field, and the two are independent fields. ContactInfosForConvert reuses
 * the flat ModelContactInfos shape. Id, DefaultDueDays and every channel id are boxed and may be
 * null.
 */
package models;

import java.util.List;

public class ModelEditContact {
    public String AddressWork;
    public Integer AddressWorkId;
    public Boolean CanEditSharingRights;
    public String CompanyName;
    public List<ModelContactInfos> ContactInfosForConvert;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public Integer DefaultDueDays;
    public String Description;
    public String EmailPersonal;
    public Integer EmailPersonalId;
    public String EmailWork;
    public Integer EmailWorkId;
    public Integer Id;
    public String IdentityNo;
    public String LastName;
    public String Name;
    public Boolean NotEmployed;
    public ModelRelatedEntities Owner;
    public String PhoneFaxWork;
    public Integer PhoneFaxWorkId;
    public String PhoneMobile;
    public Integer PhoneMobileId;
    public String PhoneWhatsApp;
    public Integer PhoneWhatsAppId;
    public String PhoneWork;
    public Integer PhoneWorkId;
    public String Position;
    public String ProfilePictureFileKey;
    public ModelProfilePictures ProfilePictures;
    public List<String> ReadersIdToString;
    public List<ModelRegion> Regions;
    public List<ModelRelationshipType> RelationshipTypes;
    public List<String> Tags;
    public String Website;
    public Integer WebsiteId;
    public List<String> WritersIdToString;
}
