/*
 * Describes one item: ids, a name, a text list date, a completed flag and two dates.
 */
package models;

import java.util.Date;

public class ModelWhatsNextItem {
    public int Id;
    public int OwnerId;
    public String Name;
    public String ListDate;
    public Boolean Completed;
    public Date CompletionDate;
    public Date DueDate;
}
