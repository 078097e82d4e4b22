/*
 * Holds an Id, a nullable Result flag, and a message code with its text.
 */
package models;

public class ModelPostNoteResult {

    public int Id;
    public Boolean Result;
    public int MessageCode;
    public String Message;
}
