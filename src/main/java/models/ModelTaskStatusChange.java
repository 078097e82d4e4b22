/*
 * Pairs a success flag with date details of type ModelTaskPipeItemTastDateItem.
 */
package models;

public class ModelTaskStatusChange {
    public Boolean success;
    public ModelTaskPipeItemTastDateItem taskDate;
}
