/*
 * Holds an Id, a Name and a DisplayOrder; there is no ordering logic here.
 */
package models;

public class ModelRegion {

    public int Id;
    public String Name;
    public int DisplayOrder;
}
