/*
 * One feed result: a list of notes, two filter lists, the current individual's id and a total note
 * count.
 */
package models;

import java.util.List;

public class ModelNewsFeed {
    public List<ModelNoteBase> Notes;

    public List<ModelFilters> Filters;

    public Integer CurrentIndividualId;

    public Integer NoteTotalCount;

    public List<ModelFiltersNTypes> FiltersNTypes;
}
