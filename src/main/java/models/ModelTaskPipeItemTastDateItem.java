/*
 * Holds task date details as ready-made strings for due, start and completion, with a type id, a
 * title and lateness flags.
 */
package models;

public class ModelTaskPipeItemTastDateItem {
    public int TypeId;
    public String Title;
    public String DueDateViewer;
    public String StartDateViewer;
    public String CompletionDateViewer;
    public String CompletedBy;
    public boolean LateStart;
    public boolean IsOverdue;
}
