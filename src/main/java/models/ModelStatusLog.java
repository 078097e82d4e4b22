/*
 * Records one log entry as four strings: stage, status, date text and who.
 */
package models;

public class ModelStatusLog {
    public String Stage;
    public String Status;
    public String Indate;
    public String Who;
}
