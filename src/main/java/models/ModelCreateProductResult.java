/*
 * Create outcome holding Id, Message, MessageCode and a Result flag that may be null.
 */
package models;

public class ModelCreateProductResult {
    public int Id;
    public String Message;
    public int MessageCode;
    public Boolean Result;
}
