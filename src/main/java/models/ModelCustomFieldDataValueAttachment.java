/*
 * Describes one stored file by name, type, size, key, url and description; Id and ContentSize are
 * boxed and may be null.
 */
package models;

public class ModelCustomFieldDataValueAttachment {
    public Integer ContentSize;
    public String ContentType;
    public String Description;
    public String FileName;
    public Integer Id;
    public String KeyName;
    public String Url;
}
