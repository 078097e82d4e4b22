/*
 * Holds a full note record: body, owner, entered and modified info, reader and writer id lists,
 * comments, attachments, likes, geolocation and last activity date. Like is a static nested class
 * and can be built without a note. GeoLocation, Assignees and Assignment are inner classes that
 * need an enclosing ModelNoteBase.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelNoteBase {

    public int Id;

    public String Body;

    public ModelRelatedEntities Owner;

    public Date ModifiedDate;

    public Date EnteredDate;

    public ModelRelatedEntities ModifiedBy;

    public ModelRelatedEntities EnteredBy;

    /**
     * These boxed Boolean flags may be null, and unboxing a null one, as in if (IsEditable),
     * throws NullPointerException.
     */
    public Boolean IsEditable;

    public Boolean IsDeletable;

    public Boolean CanEditSharingRights;

    public String EnteredByIndividualName;

    public List<ModelRelatedEntities> RelatedEntities;

    /**
     * Reader and writer ids are kept as strings, not ints.
     */
    public List<String> ReadersIdToString;

    public List<String> WritersIdToString;

    public List<ModelNewsFeedComment> Comments;

    public int EnteredByIndividualId;

    public GeoLocation GeoLocation;

    public List<ModelAttachment> Attachments;

    public Date LastActivityDate;

    public List<Like> Likes;

    public String ProfilePictureFileKey;

    public int nType;

    public class Assignees {

        public Boolean Own;

        public String Controller;

        public String Name;

        public Integer Id;
    }

    public class Assignment {

        public String Body;

        public Date DueDate;

        public Integer Id;

        public Boolean Completed;

        public List<Assignees> Assignees;
    }

    public static class Like {

        public Integer Id;

        public String Name;
    }

    public class GeoLocation {

        /**
         * Primitive doubles, so an absent value reads as 0.0 rather than null and can't be told
         * apart from a real zero.
         */
        public double Latitude;

        public double Longitude;

        public double Accuracy;

        public double AltitudeAccuracy;

        public double Altitude;

        public double Heading;

        public double Speed;
    }
}
