/*
 * Page of companies for a letter, with paging numbers, filters, custom fields and short rows
 * holding favorite, availability and picture key.
 */
package models;

import java.util.List;

public class ModelCompanies {

    public class Companies {
        public Integer Id;
        public String Name;
        public Boolean IsFavorite;
        public Boolean NotAvailable;
        public String ProfilePictureFileKey;
    }

    public String Letter;
    public Integer PageSize;
    public Integer Page;
    public Integer Count;
    public List<ModelFilters> Filters;
    public List<Companies> Companies;
    public List<ModelCustomFields> CustomFields;
}
