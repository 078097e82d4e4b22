/*
 * Describes one tag with a boxed id, a name and a checked flag that defaults to false.
 */
package models;

public class ModelTagList {
    public Integer Id;
    public String Name;
    public boolean IsChecked;

}
