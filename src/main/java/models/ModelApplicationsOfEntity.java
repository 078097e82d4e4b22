/*
 * Paged list of forms. Each Form carries the application name and icon, approval details, status
 * with colour, and its custom field values; Pagination holds page counts and boundary flags.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelApplicationsOfEntity {

    public List<Form> forms;
    public Pagination pagination;


    /**
     * An inner class, so instances need an enclosing ModelApplicationsOfEntity; status is an int
     * defaulting to 0, and the other fields may be null.
     */
    public class Form {
        public Integer id;
        public String name;
        public String customApplicationName;
        public String customApplicationIconName;
        public Integer customApplicationId;
        public Boolean approval;
        public Date approveDate;
        public int status;
        public String statusColor;
        public Date enteredDate;
        public String approvedByName;
        public List<CustomFieldData> customFieldDatas;
    }

    public class CustomFieldData {
        public String customFieldName;
        public Integer customFieldType;
        public String value;
    }

    /**
     * Every field is boxed and stays null when unset, so unboxing needs a null check first.
     */
    public class Pagination {
        public Integer pageSize;
        public Integer pageNumber;
        public Integer pageCount;
        public Integer firstItemOnPage;
        public Integer lastItemOnPage;
        public Integer totalItemCount;
        public Boolean hasPreviousPage;
        public Boolean hasNextPage;
        public Boolean isFirstPage;
        public Boolean isLastPage;
    }

}
