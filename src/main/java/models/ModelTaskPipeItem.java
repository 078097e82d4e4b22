/*
 * Describes one entry of a task pipe: its id, name, ListCount and TotalCount, and a list of Items.
 * Each item carries display fields, flags, assignees and a TaskDateDetail. Both counts are stored
 * fields and are not computed from Items.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelTaskPipeItem {
    public int Id;
    public String Name;
    public int ListCount;
    public int TotalCount;
    public List<Item> Items;

    /**
     * A non-static inner class, so each instance needs an enclosing ModelTaskPipeItem.
     */
    public class Item {
        public int Id;
        public String Name;
        public String ColorHex;
        public int Progress;
        public int Priority;
        public String ActivityTypeName;
        public int ActivityType;
        public String RepeatWording;
        public Date ModifiedDate;
        public int DueDateSummary;
        public boolean CanEdit;
        public boolean Overdue;
        public String RelatedEntityDisplayname;
        public List<ModelRelatedEntities> AssignedTo;
        public boolean Repeats;
        public ModelTaskPipeItemTastDateItem TaskDateDetail;
    }
}
