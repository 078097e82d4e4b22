/*
 * A single boxed Result flag that may be null as well as true or false.
 */
package models;

public class ModelLeadDelete {
    public Boolean Result;
}
