/*
 * Holds one owner entry; every field is a reference type, so each may be null.
 */
package models;

public class ModelOwnerList {
	
	public String name;
	public String type;
	public Integer id;
	public String lastName;
	public Integer parent_id;
	public String className;
	public Integer positionNo;
	public Boolean own;
}
