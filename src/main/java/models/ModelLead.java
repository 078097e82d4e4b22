/*
 * Holds one lead in full: contact infos in the flat ModelContactInfos shape, custom field data,
 * audit fields, related companies, contacts and opportunities, status and source, sharing lists
 * and a next-step item. Source and status appear both as ids and as text, such as SourceId with
 * Source, and the two are independent fields. SourceId, StatusId, CustomSourceId and Id are
 * primitive ints defaulting to 0, while Rating is boxed and may be null.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelLead {
    public Boolean CanConvert;
    public boolean CanEditSharingRights;
    public String CompanyName;
    public List<ModelContactInfos> Contactinfos;
    public Boolean Converted;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public int CustomSourceId;
    public String Description;
    public String Displayname;
    public Boolean Editable;
    public ModelRelatedEntities EnteredByIndividual;
    public Date EnteredDate;
    public int Id;
    public Boolean IsFavorite;
    public Date LastActivityDate;
    public String LastName;
    public ModelRelatedEntities ModifiedByIndividual;
    public Date ModifiedDate;
    public String Name;
    public ModelRelatedEntities Owner;
    public String Position;
    public ProfilePictures ProfilePictures;
    public String QualifiedByDisplayname;
    public Date QualifiedDate;
    public Integer Rating;
    public List<String> ReadersIdToString;
    public String Reason;
    public List<ModelRegion> Regions;
    public List<ModelRelatedEntities> RelatedCompanies;
    public List<ModelRelatedEntities> RelatedContacts;
    public List<ModelRelatedEntities> RelatedOpportunities;
    public List<ModelRelationshipType> RelationshipTypes;
    public String Source;
    public int SourceId;
    public String StatusColor;
    public int StatusId;
    public List<String> Tags;
    public String TaxNo;
    public String TaxOffice;
    public ModelWhatsNextItem WhatsNext;
    public List<String> WritersIdToString;

    /**
     * Inner class, distinct from ModelProfilePictures, holding the picture sizes as strings.
     */
    public class ProfilePictures {
        public String Large;
        public String Medium;
        public String Original;
        public String Small;
        public String SocialPicture;
    }
}
