/*
 * A boxed success flag and a boxed inventory amount, both possibly null.
 */
package models;

public class ModelInventoryDelete {
    public Double inventory;
    public Boolean success;
}
