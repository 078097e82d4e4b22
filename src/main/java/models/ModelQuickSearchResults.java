/*
 * Holds a Query string and a list of ModelQuickSearchResultsResult entries.
 */
package models;

import java.util.List;

public class ModelQuickSearchResults {

	public String Query;
	public List<ModelQuickSearchResultsResult> QuickResults;
}
