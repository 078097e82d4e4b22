/*
 * Carries only a Boolean result, which is null when unset.
 */
package models;

public class ModelTaskUpdateProgress {
    public Boolean Result;
}
