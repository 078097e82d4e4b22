/*
 * Holds only the selected filter id, boxed so that it may be null.
 */
package models;

public class ModelOpportunityFilters {
    public Integer selectedFilterId;
}
