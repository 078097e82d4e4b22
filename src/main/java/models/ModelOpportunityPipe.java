/*
 * A page number plus the pipeline columns as a list of ModelOpportunityPipeItem objects.
 */
package models;

public class ModelOpportunityPipe {

    public int Page;

    public java.util.List<ModelOpportunityPipeItem> List;
}
