/*
 * Carries a single selected filter id as a boxed Integer that may be null.
 */
package models;

public class ModelContactFilters {

	public Integer selectedFilterId;
}
