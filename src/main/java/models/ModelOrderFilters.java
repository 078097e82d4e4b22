package models;

/**
 * Holds the selected order filter id; null when none is chosen.
 */
public class ModelOrderFilters {
    public Integer selectedFilterId;
}
