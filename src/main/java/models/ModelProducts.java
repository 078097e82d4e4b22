/*
 * Holds count, page, pageSize and letter, plus products, filters and custom field definitions;
 * every counter is an Integer and may be null.
 */
package models;

import java.util.List;

public class ModelProducts {

    public Integer count;
    public Integer page;
    public Integer pageSize;
    public String letter;
    public List<ModelProduct> Products;
    public List<ModelFilters> Filters;
    public List<ModelCustomFields> CustomFields;
}
