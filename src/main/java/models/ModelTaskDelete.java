/*
 * Carries only a Boolean result flag, which is null when unset.
 */
package models;

public class ModelTaskDelete {
    public Boolean Result;
}
