/*
 * Wraps a list of PrimaryContact id and name pairs; PrimaryContact is inner and needs an outer
 * instance.
 */
package models;

import java.util.List;

public class ModelPrimaryContactList {

	public List<PrimaryContact> List;

	public class PrimaryContact {

		public int Id;

		public String Name;
	}
}
