/*
 * An id and name pair; Id is a primitive int that defaults to 0.
 */
package models;

public class ModelFilters {
    public int Id;
    public String Name;
}
