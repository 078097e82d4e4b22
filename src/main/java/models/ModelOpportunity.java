/*
 * Holds a full opportunity record: amount, stage and probability, dates, owner and related people,
 * reader and writer id lists, custom field values, tags and reminders. It also carries closing
 * details such as the realized amount, reason and lost reason. Most references to people or
 * records use ModelRelatedEntities.
 */
package models;

import java.util.Date;
import java.util.List;

public class ModelOpportunity {

    public Integer Id;

    /**
     * Boxed Double that may be null, so check it before doing arithmetic.
     */
    public Double Amount;

    public Date ExpectedClosingDate;

    /**
     * This is an int, unlike the boxed Stage and Status, so an absent value reads as 0 instead of
     * null.
     */
    public int CustomStageId;

    public String Name;

    public Integer Probability;

    public Date EnteredDate;

    public Date ModifiedDate;

    public ModelRelatedEntities EnteredBy;

    public ModelRelatedEntities ModifiedBy;

    public Boolean CanEdit;

    public Boolean CanEditSharingRights;

    public List<String> ReadersIdToString;

    public List<String> WritersIdToString;

    public ModelRelatedEntities RelatedEntity;

    public String CurrencyName;

    public List<ModelCustomFieldDatas> CustomFieldDatas;

    public Date CloseDate;

    public String Description;

    public Boolean IsFavorite;

    public Double RealizedAmount;

    public String RealizedCurrencyName;

    public String Reason;

    public ModelWhatsNextItem WhatsNext;

    public Date LastActivityDate;

    public Integer Status;

    public String CustomStage;

    public String Color;

    public String Displayname;

    public List<ModelRelatedEntities> RelatedEntities;

    public ModelRelatedEntities Owner;

    public List<String> Tags;

    public ModelRelatedEntities Attn;

    public List<ModelReminder> Reminders;

    public List<ModelRelatedEntities> RelatedLeads;

    public ModelRelatedEntities ClosedBy;

    public Integer Stage;

    public String LostReason;
}
