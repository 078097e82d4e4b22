/*
 * Create outcome holding Id, Message, MessageCode and a boxed Result that may be null.
 */
package models;

public class ModelCreateContactResult {
    public int Id;
    public String Message;
    public int MessageCode;
    public Boolean Result;
}
