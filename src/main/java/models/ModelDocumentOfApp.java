/*
 * Holds one application document in full: custom field data, approval state, permissions, audit
 * fields, mails, reminders and sharing lists. Permission flags such as CanApprove and CanEdit are
 * boxed and may be null, whereas IsArchived, Id and Status are primitives that default to false or
 * 0. Both nested classes are inner. The Mail class here is a distinct type from the Mail classes
 * in ModelContactMails and ModelLeadMails despite identical fields.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelDocumentOfApp {
    public CustomApplication Application;
    public Date ApproveDate;
    public ModelRelatedEntities ApprovedBy;
    public Boolean CanApprove;
    public Boolean CanEdit;
    public Boolean CanEditSharingRights;
    public Boolean CanProcess;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public String Description;
    public ModelRelatedEntities EnteredBy;
    public Date EnteredDate;
    public Boolean HasWriterPermission;
    public int Id;
    public boolean IsArchived;
    public Date LastActivityDate;
    public List<Mail> Mails;
    public ModelRelatedEntities ModifiedBy;
    public Date ModifiedDate;
    public String Name;
    public ModelRelatedEntities Owner;
    public String OwnerName;
    public List<String> ReadersIdToString;
    public List<ModelRegion> Regions;
    public List<ModelRelationshipType> RelationshipTypes;
    public List<ModelReminder> Reminders;
    public int Status;
    public String StatusColor;
    public List<String> Tags;
    public Boolean VerificationRequired;
    public List<String> WritersIdToString;

    public class CustomApplication {
        public Boolean Approval;
        public Boolean ApprovalRequired;
        public String Icon;
        public Integer Id;
        public String Name;
    }


    public class Mail {
        public String Body;
        public ModelRelatedEntitiesCrmEntity FromIndividual;
        public Date ReadDate;
        public Date SendDate;
        public String Subject;
        public String ToEmail;
    }

}
