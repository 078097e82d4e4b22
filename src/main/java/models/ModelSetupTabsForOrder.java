/*
 * Gathers an order's id, name, fulfilment date, stage and status, color, and related entity with
 * its linked opportunity. It also holds edit and approval flags, approval details, an
 * added-to-account flag, document status with its color, a custom stage, and JSON strings for
 * attention, the order, readers and writers. Stage is held both as an int id and as text, and
 * nothing here keeps the two in step. Boxed Boolean fields may be null, while int fields read zero
 * when unset.
 */
package models;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import helpers.Config;

import java.util.Date;

public class ModelSetupTabsForOrder {
    public int orderGetId;
    public String orderGetName;
    public Date orderFullfilledDate;
    public String nt_order_RelatedEntityController;
    public int nt_order_RelatedEntityId;
    public String nt_order_RelatedEntityName;
    public String nt_order_stage;
    public int orderStageId;
    public int orderStatus;
    public String nt_order_color;
    public String jsonWritersIdToString;
    public String jsonReadersIdToString;
    public Boolean nt_order_RelatedEntityOwn;
    public Boolean nt_order_canEdit;
    public Boolean nt_order_documentCanApprove;
    public Boolean nt_order_documentApplicationApproval;
    public String orderJsonAttn;
    public String jsonOrderGet;
    public String nt_order_documentApprovedByName;
    public Date nt_order_documentApproveDate;
    public String nt_order_documentApprovalDescription;
    public Boolean nt_order_addedToAccount;
    public String nt_order_relatedEntityOpportunityClassName;
    public int nt_order_relatedEntityOpportunityId;
    public String nt_order_relatedEntityOpportunityDisplayname;
    public Boolean nt_order_relatedEntityOpportunityOwn;
    public int nt_order_documentStatus;
    public String nt_order_documentStatusColor;
    public int orderCustomStageId;
    public String orderCustomStageName;

    public String tabname;
    /**
     * These fields are transient, so Java serialization leaves these Android objects out.
     */
    public transient View view;
    public transient Activity activity;
    public transient Config config;
    public transient FragmentManager fragmentManager;
    public transient TextView tv_ApprovalDescription;


}
