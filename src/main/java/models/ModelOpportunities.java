/*
 * One page of opportunities, with page size, page number, count, custom field definitions,
 * filters, a double Total and a Letter string.
 */
package models;

import java.util.List;

public class ModelOpportunities {

    public Integer PageSize;

    public Integer Page;

    public Integer OpportunityCount;

    public List<ModelOpportunityOfList> Opportunities;

    public List<ModelCustomFields> CustomFields;

    public List<ModelFilters> Filters;

    public double Total;

    public String Letter;
}
