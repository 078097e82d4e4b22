/*
 * Declares the same four fields as ModelUpdateStatus under a separate type.
 */
package models;

public class ModelUpdateStatusLead {
    public Boolean Result;
    public int Id;
    public String Color;
    public Boolean AddedToAccounting;
}
