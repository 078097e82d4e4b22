/*
 * An id and name pair like ModelFilters, but with a boxed Id that may be null.
 */
package models;

public class ModelFiltersNTypes {

    public Integer Id;
    public String Name;


}
