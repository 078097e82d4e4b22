/*
 * Outcome of a status change: a success flag, the new status and colour, and a message.
 */
package models;

public class ModelApproveStatus {

    public Boolean Success;
    public int NewStatusId;
    public String NewStatus;
    public String Color;
    public String Message;

}
