/*
 * Holds a single boxed Boolean result, which may be null.
 */
package models;

public class ModelOrderDelete {
    public Boolean Result;
}
