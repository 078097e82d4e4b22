/*
 * A task sub item with an id, content, a completed flag and an int OrderValue.
 */
package models;

public class ModelTaskSubItem {
    public int Id;
    public String Content;
    public boolean Completed;
    public int OrderValue;
}
