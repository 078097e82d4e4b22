/*
 * Gathers a proposal's id, name, related entity with its linked opportunity, and edit and approval
 * flags. It also holds document status with its color, the approval date, description and
 * approver, and the stage as text, id, color, description and change date. JSON strings cover the
 * submitter, attention, readers and writers. Stage is kept both as an int id and as text, with no
 * link enforced between them. Boxed Boolean fields can be null, while int ids read zero when
 * unset.
 */
package models;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import helpers.Config;

import java.util.Date;

public class ModelSetupTabsForProposal {

    public int proposalGetId;
    public String proposalGetName;
    public String nt_proposal_RelatedEntityController;
    public int nt_proposal_RelatedEntityId;
    public String nt_proposal_RelatedEntityName;
    public Boolean nt_proposal_canEdit;
    public Boolean nt_proposal_documentApplicationApproval;
    public int nt_proposal_documentStatus;
    public String proposalJsonSubmittedBy;
    public Boolean nt_proposal_documentCanApprove;
    public Date nt_proposal_documentApproveDate;
    public String nt_proposal_documentApprovalDescription;
    public String nt_proposal_documentApprovedByName;
    public String jsonReadersIdToString;
    public String jsonWritersIdToString;
    public String nt_proposal_stage;
    public Date stageChangeDate;
    public int proposalStageId;
    public String nt_proposal_color;
    public String nt_proposal_stageDescription;
    public String nt_proposal_documentStatusColor;
    public Boolean nt_proposal_RelatedEntityOwn;
    public String proposalJsonAttn;
    public String nt_proposal_relatedEntityOpportunityClassName;
    public int nt_proposal_relatedEntityOpportunityId;
    public String nt_proposal_relatedEntityOpportunityDisplayname;
    public Boolean nt_proposal_relatedEntityOpportunityOwn;

    public String tabname;
    /**
     * These Android objects, including two TextViews for the stage and approval descriptions, are
     * transient and so are left out of Java serialization.
     */
    public transient View view;
    public transient Activity activity;
    public transient FragmentManager fragmentManager;
    public transient Config config;

    public transient TextView tv_stageDescription;
    public transient TextView tv_ApprovalDescription;
}
