/*
 * Holds a task list with a boxed count, the current individual's id and name, filters, custom
 * fields and the task rows. Each row uses the inner Tasks class. Its AssignedTo list holds the
 * inner AssignedTo type, not ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelTasks {
    public Integer Count;
    public Integer CurrentIndividualId;
    public String CurrentIndividualName;
    public List<ModelFilters> Filters;
    public List<Tasks> Tasks;
    public List<ModelCustomFields> CustomFields;


    public class Tasks {
        public int Id;
        public String Name;
        public Date ModifiedDate;
        public Boolean Completed;
        public Date CompletionDate;
        public Date StartDate;
        public Date DueDate;
        public ModelRelatedEntities RelatedEntity;
        public Boolean CanComplete;
        public List<AssignedTo> AssignedTo;
        public int Priority;
        public int Progress;
        public int Repeat;
        public String ColorHex;
        public int RemindersCount;
        public int ActivityType;
    }

    /**
     * AssignedTo entries carry an id, name, controller and an Own flag, all boxed or strings, so
     * any of them can be null.
     */
    public class AssignedTo {
        public Integer Id;
        public String Name;
        public String Controller;
        public Boolean Own;

    }


}
