/*
 * Holds a task's editable values: subject, description, priority, progress, repeat, completed
 * flag, start, due and completion dates, tags, reader and writer ids, related and assigned
 * entities, and reminders.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelTaskEditGet {
    public int Id;
    public String Description;
    public String Subject;
    public int Priority;
    public Boolean Completed;
    public int Progress;
    public Date DueDate;
    public Date StartDate;
    public int Repeat;
    public Date CompletionDate;
    public List<String> Tags;
    public List<String> ReadersIdToString;
    public List<String> WritersIdToString;
    public List<ModelRelatedEntities> RelatedEntities;
    public List<ModelRelatedEntities> AssignedTo;
    public List<ModelReminder> Reminders;

}
