/*
 * Holds one reminder: several dates, id, numeric status, text, time zone name and a custom field
 * id and name.
 */
package models;

import java.util.Date;

public class ModelReminder {

    public Date At;
    public Date AtWithLocalTime;
    public Date DefaultDate;
    public int Id;
    public Date SendDate;
    public int Status;
    public String Text;
    public String TimeZone;
    public int CustomFieldId;
    public String CustomFieldName;

}
