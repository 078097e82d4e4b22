/*
 * Approval state of one entity: status id, text and colour, who approved it and when, and whether
 * the status can change.
 */
package models;

import java.util.Date;

public class ModelApprovalInfo {

    public int Id;
    public String EntityType;
    public int StatusId;
    public String Status;
    public String StatusColor;
    public String StatusLine;
    public Date ApprovalDate;
    public ModelRelatedEntitiesCrmEntity ApprovedBy;
    public String ApprovalDescription;
    public Boolean CanChangeStatus;

}
