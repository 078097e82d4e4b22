/*
 * Describes one page of attachments for an entity: page size, page number, total count and the
 * entries themselves. Each entry links an Attachment file description to the Note it came with.
 * Attachment and Note are static nested classes and can be created on their own. Attachments and
 * RelatedEntities are inner classes and need an enclosing instance.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelNoteAttachmentListOfAnEntity {

    public Integer PageSize;

    public Integer Page;

    public Integer AttachmentCount;

    public List<Attachments> Attachments;

    public class Attachments {

        public Integer Id;

        public Date EnteredDate;

        public Attachment Attachment;

        public Note Note;
    }

    public static class Attachment {
        public Integer Id;

        public String FileName;

        public String Description;

        public String KeyName;

        public String Url;

        public Integer ContentSize;

        public String ContentType;
    }

    public static class Note {

        public Integer Id;

        public Date EnteredDate;

        public String EnteredByIndividualName;

        public List<RelatedEntities> RelatedEntities;

        public String Body;
    }

    public class RelatedEntities {

        public Integer Id;

        public String Controller;

        public String Name;

        public Boolean Own;
    }


}
