/*
 * An id and name pair; Id is a primitive int defaulting to 0.
 */
package models;

public class ModelDepartment {

	public int Id;
	public String Name;
}
