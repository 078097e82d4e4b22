/*
 * Serializable assignee with id, name, controller and own flag, all boxed and null until set.
 */
package models;

import java.io.Serializable;

public class ModelAssignee implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer Id;
	public String Name;
	public String Controller;
	public Boolean Own;

}
