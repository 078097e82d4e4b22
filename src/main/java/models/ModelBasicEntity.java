/*
 * Minimal entity reference: id, name, controller and own flag, all boxed.
 */
package models;

public class ModelBasicEntity {
	public Integer Id;
	public String Name;
	public String Controller;
	public Boolean Own;
}
