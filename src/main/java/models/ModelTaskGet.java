/*
 * Holds a full task: id, name, description, priority, progress, repeat, color, dates, tags,
 * activity type and location. It also carries owner and audit entities, sub items, readers,
 * writers, related and assigned entities, reminders, geo locations, and custom field data and
 * definitions. The permission flags CanEdit, CanEditSharingRights and CanComplete are boxed and
 * may be null. RemindersCount is a separate int and is not derived from the Reminders list.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelTaskGet {
    public Integer Id;
    public String Name;
    public String Description;
    public int Priority;
    public Boolean Completed;
    public Boolean CanEdit;
    public Boolean CanEditSharingRights;
    public int Progress;
    public Date CompletionDate;
    public Date DueDate;
    public Date StartDate;
    public int Repeat;
    public String ColorHex;
    public List<String> Tags;
    public int ActivityType;
    public ModelRelatedEntities Owner;
    public ModelRelatedEntities EnteredBy;
    public Date EnteredDate;
    public ModelRelatedEntities ModifiedBy;
    public Date ModifiedDate;
    public ModelRelatedEntities RelatedEntity;
    public String Location;
    public List<ModelTaskSubItem> SubItems;
    public List<String> ReadersIdToString;
    public List<String> WritersIdToString;
    public List<ModelRelatedEntities> RelatedEntities;
    public List<ModelRelatedEntities> AssignedTo;
    public int RemindersCount;
    public List<ModelReminder> Reminders;
    public List<GeoLocationInfo> GeoLocationInfos;
    public List<ModelCustomFieldDatas> CustomFieldDatas;
    public List<ModelCustomFields> CustomFields;
    public Date LastActivityDate;
    public Boolean CanComplete;


    /**
     * A non-static inner class for one stored location: boxed coordinates that may be null, an
     * entry date and an int zoom.
     */
    public class GeoLocationInfo {
        public Integer Id;
        public String EntityType;
        public Double Longitude;
        public Double Latitude;
        public Date InDate;
        public int Zoom;

    }

}
