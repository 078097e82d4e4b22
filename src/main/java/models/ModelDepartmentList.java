/*
 * Wraps a list of ModelDepartment entries under the field OrgBoxList.
 */
package models;

import java.util.List;

public class ModelDepartmentList {
	public List<ModelDepartment> OrgBoxList;
}
