/*
 * A page number plus a list of ModelOrderPipeItem objects.
 */
package models;

public class ModelOrderPipe {

    public int Page;

    public java.util.List<ModelOrderPipeItem> List;
}
