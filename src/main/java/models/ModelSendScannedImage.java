/*
 * Holds an overall Boolean result plus per-file upload entries, each with its own success flag,
 * URL, size limit and message.
 */
package models;

import java.util.List;

public class ModelSendScannedImage {
    public Boolean Result;
    public List<AttachmentUploadVo> Attachments;


    public class AttachmentUploadVo{
        public int Id;
        public Boolean Success;
        public String FileName;
        public String Url;
        public long MaxFileSize;
        public String Message;
        public int MessageCode;
    }
}
