/*
 * Holds one relationship type: its display order, id and name.
 */
package models;

public class ModelRelationshipType {

    public int DisplayOrder;
    public int Id;
    public String Name;

}
