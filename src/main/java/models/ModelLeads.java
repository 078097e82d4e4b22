/*
 * Holds a page of lead summaries, with Count, Page and PageSize as primitive ints, plus custom
 * field definitions, filters and an approval-waiting count. The nested Lead is a reduced form of
 * ModelLead, so moving data between them means copying field by field. ApprovalWaitingCount pairs
 * a count with an fid value, both defaulting to 0.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelLeads {
    public ApprovalWaitingCount ApprovalWaitingCount;
    public int Count;
    public List<ModelCustomFields> CustomFields;
    public List<ModelFilters> Filters;
    public List<Lead> Leads;
    public int Page;
    public int PageSize;

    public class Lead {
        public String CompanyName;
        public int CustomSourceId;
        public String Description;
        public String Displayname;
        public Date EnteredDate;
        public int Id;
        public Boolean IsFavorite;
        public Date LastActivityDate;
        public ModelRelatedEntities Owner;
        public String Position;
        public Integer Rating;
        public String Reason;
        public String Source;
        public int SourceId;
        public String StatusColor;
        public List<String> Tags;
    }

    public class ApprovalWaitingCount {
        public int count;
        public int fid;
    }
}
