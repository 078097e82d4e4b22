/*
 * Carries only a nullable Boolean Result for a reminder delete.
 */
package models;

public class ModelReminderDelete {

    public Boolean Result;

}
