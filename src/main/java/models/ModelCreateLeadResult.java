/*
 * Create outcome with Id and MessageCode defaulting to 0 and a nullable Result.
 */
package models;

public class ModelCreateLeadResult {
    public int Id;
    public String Message;
    public int MessageCode;
    public Boolean Result;
}
