/*
 * Stores timeline filter choices: two boxed ids that may be null, and a withoutRelations flag that
 * defaults to false.
 */
package models;

public class ModelTimeLineFilters {
   public Integer selectedFilterId;
   public Integer selectedNtypeId;
   public boolean withoutRelations;
}
