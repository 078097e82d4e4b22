/*
 * Holds the selected filter id; as an Integer it stays null until assigned.
 */
package models;

public class ModelProposalFilters {

	public Integer selectedFilterId;
}
