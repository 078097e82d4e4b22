/*
 * One comment on a note, with body, date, owner id and name, picture key, like count and like
 * state, and an optional attachment.
 */
package models;

import java.util.Date;

public class ModelNewsFeedComment {
    public int Id;

    public String Body;

    public Date EnteredDate;

    public int OwnerId;

    public String OwnerName;

    /**
     * Boxed Boolean, so it may be null; unboxing a null one throws NullPointerException.
     */
    public Boolean IsDeletable;

    public int LikeCount;

    public Boolean LikedThis;

    public String ProfilePictureFileKey;

    public ModelAttachment Attachment;
}
