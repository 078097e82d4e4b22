/*
 * Holds a page of form id and name pairs for one applicationId, with page, pageSize and totalCount
 * as primitive ints that default to 0.
 */
package models;

import java.util.List;

public class ModelCustomAppDocNames {

	public int applicationId;
	public List<CustomAppDocNamesItem> forms;
	public int page;
	public int pageSize;
	public int totalCount;

	public class CustomAppDocNamesItem {
		public int id;
		public String name;
	}

}
