/*
 * Carries a selected filter id as a boxed Integer, which may be null.
 */
package models;

public class ModelLeadFilters {
    public Integer selectedFilterId;
}
