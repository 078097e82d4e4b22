/*
 * Same page shape as ModelOpportunities, but without the Filters list and the Total field.
 */
package models;

import java.util.List;

public class ModelOpportunitiesOfEntity {

    public Integer PageSize;

    public Integer Page;

    public Integer OpportunityCount;

    public List<ModelOpportunityOfList> Opportunities;

    public List<ModelCustomFields> CustomFields;

    public String Letter;

}
