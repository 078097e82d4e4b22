/*
 * Lists attachments with a count. Each entry holds its id, its date, the ModelAttachment and a
 * ModelAttachmentNote giving the author name, body and related entities. Both nested classes are
 * inner classes, so creating one needs an outer instance.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelNoteAttachmentList {

    public int Count;

    public List<AttachmentList> Attachments;

    public class AttachmentList {
        public Date EnteredDate;

        public int Id;

        public ModelAttachment Attachment;

        public ModelAttachmentNote Note;
    }

    public class ModelAttachmentNote {
        public Date EnteredDate;

        public String EnteredByIndividualName;

        public String Body;

        public int Id;

        public List<ModelRelatedEntities> RelatedEntities;
    }
}
