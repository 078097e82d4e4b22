/*
 * One custom field's definition and stored value together. As the notes below say, some fields
 * apply only to certain kinds of field, so readers choose among Value, Values, UnFormattedDate,
 * UnFormattedNumber and SelectOptions. The int fields default to 0 and the Boolean flags may be
 * null.
 */
package models;

import java.util.List;

public class ModelCustomFieldDatas {

	public int CustomFieldId;
	public String CustomFieldName;
	public int CustomFieldType;
	public int Id;
	public Boolean IsRequired;
	public List<String> ListValues;
	public Boolean NotMovable;
	public int Order;
	public Boolean ScanCode;
	public List<ModelMultipleCheckbox> SelectOptions; // if Pulldown
	public String UnFormattedDate; // if date
	public String UnFormattedNumber; // if number
	public String Value;
	public String Values; // if multiple value
	public String WebFormValue;
}
