/*
 * Pairs a custom field id, defaulting to 0, with a string value.
 */
package models;

public class ModelCustomFieldDataEditVo {

	public int CustomFieldId;
	public String Value;
}
