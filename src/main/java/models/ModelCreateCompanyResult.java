/*
 * Create outcome: new Id, message, message code and a nullable boxed Result flag.
 */
package models;

public class ModelCreateCompanyResult {
    public int Id;
    public String Message;
    public int MessageCode;
    public Boolean Result;
}
