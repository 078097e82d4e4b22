/*
 * Holds a page of documents for one application together with what is needed to filter them:
 * filter choices, date fields, list fields and an owner list, plus a Pagination block. The
 * hasDateFields, hasForms and hasListFields flags are boxed and may be null, so they need a check
 * before unboxing. Every nested class is inner and needs an enclosing instance. CustomApplication
 * here uses lower-case names and a primitive id, unlike ModelDocumentOfApp.CustomApplication.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelDocumentsOfApp {
    public CustomApplication application;
    public List<DateFields> dateFields;
    public List<Filters> filters;
    public List<Form> forms;
    public Boolean hasDateFields;
    public Boolean hasForms;
    public Boolean hasListFields;
    public List<ListItems> listItems;
    public List<OwnerList> ownerList;
    public Pagination pagination;

    public class Filters {
        public int id;
        public String name;
    }

    public class DateFields {
        public Integer customFieldId;
        public String customFieldName;
        public Integer customFieldType;
    }

    public class ListItems {
        public Integer id;
        public boolean isRequired;
        public String name;
        public List<String> pulldownStrings;
    }

    public class OwnerList {
        public String className;
        public Integer id;
        public String lastName;
        public String name;
        public Boolean own;
        public Integer parent_id;
        public Integer positionNo;
        public String type;
    }

    /**
     * Every paging value is boxed and may be null, and none is derived from another here, so
     * totalItemCount, pageSize and pageCount agree only if whoever sets them keeps them
     * consistent.
     */
    public class Pagination {
        public Integer firstItemOnPage;
        public Boolean hasNextPage;
        public Boolean hasPreviousPage;
        public Boolean isFirstPage;
        public Boolean isLastPage;
        public Integer lastItemOnPage;
        public Integer pageCount;
        public Integer pageNumber;
        public Integer pageSize;
        public Integer totalItemCount;
    }

    public class CustomFieldData {
        public String customFieldName;
        public Integer customFieldType;
        public String value;
    }

    /**
     * A document summary row whose customFieldDatas hold only name, type and value, not the full
     * ModelCustomFieldDatas shape.
     */
    public class Form {
        public Boolean approval;
        public Date approveDate;
        public String approvedByName;
        public String customApplicationIconName;
        public int customApplicationId;
        public String customApplicationName;
        public List<CustomFieldData> customFieldDatas;
        public Date enteredDate;
        public int id;
        public boolean isArchived;
        public Boolean mailSent;
        public Date modifiedDate;
        public String name;
        public int status;
        public String statusColor;
    }

    public class CustomApplication {
        public Boolean approval;
        public String icon;
        public int id;
        public String name;
    }

}
