/*
 * Attachment metadata: id, description, size, content type, file name, key name and URL.
 */
package models;

public class ModelAttachment {
    public Integer Id;
    public String Description;
    public Integer ContentSize;
    public String ContentType;
    public String FileName;
    public String KeyName;
    public String Url;
}
