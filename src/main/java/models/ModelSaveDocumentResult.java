/*
 * Carries an id, nullable Result flag, message code, message and a MaxCustomForms count.
 */
package models;

public class ModelSaveDocumentResult {

    public int Id;
    public Boolean Result;
    public int MessageCode;
    public String Message;
    public int MaxCustomForms;

}
