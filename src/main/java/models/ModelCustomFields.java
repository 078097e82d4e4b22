/*
 * Definition of one custom field: type, order, required flag, pulldown strings and select options.
 * Id, Order and Type default to 0, and the Boolean flags may be null.
 */
package models;

import java.util.List;

public class ModelCustomFields {
    public String EntityType;
    public int Id;
    public String Name;
    public int Order;
    public Boolean PropertiesNotMovable;
    public List<String> PropertiesPulldownStrings;
    public Boolean PropertiesScanCode;
    public Boolean Required;
    public List<ModelMultipleCheckbox> SelectOptions;
    public int Type;
}
