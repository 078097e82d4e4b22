/*
 * Carries a Boolean result, which stays null if no value is set.
 */
package models;

public class ModelTaskComplete {
    public Boolean Result;
}
