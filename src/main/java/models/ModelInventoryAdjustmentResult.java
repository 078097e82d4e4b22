/*
 * A boxed success flag with a description, either of which may be null.
 */
package models;

public class ModelInventoryAdjustmentResult {
    public String description;
    public Boolean success;
}
