/*
 * Holds one selected filter id, an int that defaults to 0.
 */
package models;

public class ModelAccountingFilters {
    public int selectedFilterId;
}
