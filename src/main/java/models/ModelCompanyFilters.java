/*
 * Selected filter id, boxed so it can be null, unlike the int in ModelAccountingFilters.
 */
package models;

public class ModelCompanyFilters {
    public Integer selectedFilterId;
}
