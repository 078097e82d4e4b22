/*
 * Carries an id and a nullable Boolean Result for a reminder add.
 */
package models;

public class ModelReminderAdd {

    public int Id;
    public Boolean Result;

}
