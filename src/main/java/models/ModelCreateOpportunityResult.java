/*
 * Create outcome: Id, message and code, plus a boxed Result flag that may be null.
 */
package models;

public class ModelCreateOpportunityResult {
    public int Id;
    public String Message;
    public int MessageCode;
    public Boolean Result;
}
