/*
 * Plain holder of an int id, a string value and an int display order.
 */
package models;

public class ModelMultipleCheckbox {

    public int Id;
    public String Value;
    public int DisplayOrder;
}
