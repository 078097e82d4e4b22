/*
 * Carries an overall Result flag and one AttachmentUploadVo per file. The nested class is static,
 * so it can be created without an outer instance.
 */
package models;

import java.util.List;

public class ModelPostAttachments {

	public Boolean Result;
	public List<AttachmentUploadVo> Attachments;

	public static class AttachmentUploadVo{

		public int Id;
		public String FileName;
		public Boolean Success;
		public int MessageCode;
		public String Message;
		public String Url;
	}
}
