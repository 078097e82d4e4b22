/*
 * Holds a selected filter id, boxed so that it can be null.
 */
package models;

public class ModelTaskFilters {
   public Integer selectedFilterId;
}
