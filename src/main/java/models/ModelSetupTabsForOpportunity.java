/*
 * Gathers an opportunity's id, name, close date, related entity, owner, status, stage,
 * probability, realized amount, currency, reasons, custom stage, flags and JSON strings. Status,
 * stage and custom stage each appear both as an int id and as text, and nothing here keeps each
 * pair in step. Boxed fields can be null, while the int ids read zero when unset.
 */
package models;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import helpers.Config;

import java.util.Date;

public class ModelSetupTabsForOpportunity {

    public int oppGetId;
    public String oppGetName;
    public Date closeDate;
    public String nt_opp_RelatedEntityController;
    public int nt_opp_RelatedEntityId;
    public String nt_opp_RelatedEntityName;
    public String nt_opp_owner_name;
    public String nt_opp_statusText;
    public String nt_opp_stageText;
    public String nt_opp_probability;
    public Double nt_opp_realizedamount;
    public String nt_opp_realizedcurrencyname;
    public Boolean nt_opp_isFavorite;
    public String nt_opp_reason;
    public String jsonWritersIdToString;
    public String jsonReadersIdToString;
    public String oppJsonClosedBy;
    public Boolean nt_opp_RelatedEntityOwn;
    public Boolean nt_opportunity_canEdit;
    public int oppStatusId;
    public int oppStageId;
    public String opportunityJsonAttn;
    public String nt_opportunity_color;
    public int oppCustomStageId;
    public String oppCustomStageName;
    public String nt_opp_reason_dropdown;
    public String nt_ProfilePictureFileKey;
    public String nt_opp_jsonOppDetail;
    public String tabname;
    /**
     * These Android objects, including the lost-reason TextView, are transient, so Java
     * serialization skips them.
     */
    public transient Activity activity;
    public transient FragmentManager fragmentManager;
    public transient Config config;
    public transient View view;
    public transient TextView tvLostReason;



}
