/*
 * A single boxed Result flag, null until set.
 */
package models;

public class ModelCheckDuplicates {
    public Boolean Result;
}
