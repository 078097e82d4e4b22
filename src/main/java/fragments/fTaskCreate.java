/*
 * Collects the input for a new task, sends it to the server through TaskTaskEdit and then opens a
 * result screen. onAttach builds the listener that handles the save result. onCreateView reads the
 * arguments Bundle, fills the form with defaults and context data, and wires its two
 * delayed-search filters, date pickers, color palette and assignee dialog. The view callbacks and
 * saveTask share the relation chips, assignees, tags, sub items, reminders and security rights
 * held in fields. After a successful save the listener opens either fTasks, with every context
 * value it received, or fTaskDetail for the new id.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskContactOrLeadOrCompanyName;
import adapterupdaters.AdapterUpdaterTaskFullSearch;

import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import asynctasks.TaskOwnIndividualListGet;
import asynctasks.TaskTaskEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.thebluealliance.spectrum.SpectrumPalette;
import com.tokenautocomplete.TokenCompleteTextView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.CustomFieldLocation;
import helpers.InplaceCreateEntity;
import helpers.KeyboardHelper;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.TaskSubItemsHelper;
import helpers.fragmentHelpers;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import models.ModelAssignee;
import models.ModelAssignmentChips;
import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFields;
import models.ModelOwnIndividual;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRelatedEntities;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelTaskSubItem;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.ClearableAutoCompleteTextView;

/**
 * Implements the token listener so the relations chip field reports each chip added or removed
 * here, and relationChips can follow what the field shows; onCreateView registers this with
 * setTokenListener near its end.
 */
public class fTaskCreate extends BaseFragment implements TokenCompleteTextView.TokenListener<ModelRelationChips> {
    /**
     * sp_activitytype holds key/value entries whose key, not position, becomes the activity type
     * that is sent, while sp_repeat is a plain string list whose position becomes the repeat
     * period.
     */
    private Spinner sp_activitytype, sp_repeat;
    private EditText et_subject;
    private ImageView iv_taskcolor;

    /**
     * Always holds a "#RRGGBB" string. It starts as white to match the swatch background painted
     * in onCreateView, changes on every palette tap in showColorChange, and is sent as the task
     * color by saveTask.
     */
    private String selectedColor = "#FFFFFF";
    private EditText et_description;
    private SegmentedGroup segmented_priority;
    /**
     * The due and start value views keep their chosen date in the view tag as "year-month-day"
     * with a 1-based month; saveTask reads these tags, not the visible text, and an empty or null
     * tag means no date.
     */
    private TextView tv_duedate, tv_duedateValue, tv_startdate, tv_startdateValue, tv_geolocationVal;
    private EditText et_location;
    /**
     * The primary relation field keeps the chosen entity id in its tag; an empty string in the tag
     * means nothing is chosen, and saveTask sends the tag text as the primary relation.
     */
    private ClearableAutoCompleteTextView et_primaryrelation_auto;
    private SwitchCompat sw_publish;

    private ContactsCompletionView multiAutoCompleteTextView1;
    private ArrayAdapter<ModelRelationChips> adapter;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterPrimaryRelation;
    /**
     * relationChips is created in onCreateView only when null, so a retained instance keeps the
     * chips it already had; relationChipsTags starts empty, is edited by TagManagement.showTags,
     * and is joined with commas on save.
     */
    private ArrayList<ModelRelationChips> relationChips, relationChipsTags = new ArrayList<>();
    private Filter filter, filterPrimaryRelation;
    /**
     * Holds the selected assignees. onCreateView creates it only once, the assignee dialog and its
     * rows add and remove entries, and saveTask refuses to save while it has no assignees.
     */
    private ModelAssignmentChips assignmentChips;

    /**
     * Stays 0 while the task is being created and is passed as such to the sub item, reminder and
     * save helpers; the save listener overwrites it with the id the server returns.
     */
    private int id;

    private TableLayout tl_task_subItems;
    /**
     * Survives view re-creation through the retained instance; saveTask walks it to find each
     * row's checkbox and text field by id.
     */
    private List<ModelTaskSubItem> subItems;

    private TextView tv_assigneesSelected;
    private PullToRefreshListView fListUsers;
    private ArrayAdapterExtensionUsers adapterUsers;
    private View view;
    private Activity activity;

    /**
     * The three security rights objects are final and filled in place by SecurityRightsHelper, so
     * the rights dialog and saveTask always work on the same instances.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

    private LinearLayout ll_customFields;
    /**
     * Parsed from the "jsonTaskCustomFields" argument; stays null when the fragment has no
     * arguments, and is handed to every custom-field helper call in this class.
     */
    private List<ModelCustomFields> taskCustomFields;
    private List<ModelRelatedEntities> taskNoteRelatedEntities;
    /**
     * Created only when arguments are present and then shared with the custom-field helpers on
     * creation, on activity results and on permission results.
     */
    private ModelCameraFile modelCameraFile;
    /**
     * Read from the "relNoteId" argument with a default of 0 and passed as the last value to
     * TaskTaskEdit.
     */
    private int relNoteId;
    /**
     * Created only when the scheduled-request metadata lists at least one time zone; otherwise it
     * stays null and null is what saveTask passes to TaskTaskEdit.
     */
    private List<ModelReminder> reminders;

    /**
     * The nt_ fields describe the entity the create screen was opened from. onCreateView first
     * sets some of them to neutral defaults, then reads them from the arguments; the save listener
     * writes them back under the same keys into the Bundle for fTasks.
     */
    private Boolean nt_bIsOwn;
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_Gender;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_contact_notemployed;
    private Boolean nt_company_isFavorite;
    private String nt_company_tradingName;
    private Boolean nt_contact_isFavorite;
    private String nt_opp_owner_name = "";
    private String nt_opp_statusText = "";
    private String nt_opp_jsonOppDetail;
    private String nt_opp_probability;
    private int nt_opp_statusId;
    private String nt_opp_stageText;
    private Double nt_opp_realizedamount;
    private String nt_opp_realizedcurrencyname;
    private String nt_opp_reason;
    private String nt_opp_reason_dropdown;
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private String nt_product_jsonProductDetail;
    private String nt_order_stage = "";
    private String nt_order_JsonAttn;
    private String jsonOrderGet;
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    private Date nt_order_FullfilledDate;
    private int nt_order_documentStatus;
    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;
    private String nt_order_documentStatusColor;
    private String nt_order_documentApprovalDescription;
    private String nt_proposal_stage;
    private String nt_proposal_stageDescription;
    private String nt_proposal_JsonAttn;
    private String nt_proposal_JsonSubmittedBy;
    private Date nt_proposal_stageChangeDate;
    private int nt_proposal_relatedEntityOpportunityId;
    private String nt_proposal_relatedEntityOpportunityDisplayname;
    private String nt_proposal_relatedEntityOpportunityClassName;
    private String nt_proposal_color = "";
    private int nt_proposal_documentStatus;
    private String nt_proposal_documentApprovedByName;
    private Date nt_proposal_documentApproveDate;
    private String nt_proposal_documentStatusColor;
    private String nt_proposal_documentApprovalDescription;
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_customAppName;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_documentStatus;
    private String nt_customappdoc_documentApprovedByName;
    private Date nt_customappdoc_documentApproveDate;
    private String jsonCustomApplication_document;
    private boolean showstats;
    private String nt_lead_companyname;
    private String nt_lead_position;
    private Boolean nt_lead_isfavorite = false;
    private String nt_lead_statuscolor;
    private Boolean nt_lead_editable = false;
    private int nt_lead_statusid;
    private Date nt_lead_qualifieddate;
    private String nt_lead_qualifiedbydisplayname;
    private String nt_lead_statusReason;
    private Boolean nt_lead_converted = false;

    private Boolean nt_opp_isFavorite = false;
    private Boolean nt_opportunity_canEdit = false;
    private Boolean nt_product_notavaliable = false;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private int nt_order_RelatedEntityId = 0;
    private String nt_order_RelatedEntityName = "";
    private String nt_order_RelatedEntityController = "";
    private Boolean nt_order_RelatedEntityOwn = false;
    private int nt_order_StageId = 0;
    private int nt_order_Status = 0;
    private int nt_order_CustomStageId = 0;
    private String nt_order_color = "";
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_addedToAccount = false;
    private int nt_order_relatedEntityOpportunityId = 0;
    private String nt_order_relatedEntityOpportunityDisplayname = "";
    private String nt_order_relatedEntityOpportunityClassName = "";
    private Boolean nt_order_relatedEntityOpportunityOwn = false;
    private Boolean nt_order_documentCanApprove = false;
    private Boolean nt_order_documentApplicationApproval = false;
    private Boolean nt_proposal_RelatedEntityOwn = false;
    private Boolean nt_proposal_relatedEntityOpportunityOwn = false;
    private Boolean nt_proposal_canEdit = false;
    private Boolean nt_proposal_documentCanApprove = false;
    private Boolean nt_proposal_documentApplicationApproval = false;
    private Boolean nt_company_notavaliable = false;
    private Boolean nt_customappdoc_documentCanApprove = false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;

    /**
     * Built in onAttach, which runs before onCreateView, so it exists by the time saveTask hands
     * it to TaskTaskEdit.
     */
    private TaskTaskEdit.AsyncListenerTaskEdit asyncListenerTaskEdit;

    private Date nt_opp_closeDate;
    private String nt_opp_JsonClosedBy;
    private String nt_opp_RelatedEntityController;
    private Boolean nt_opp_RelatedEntityOwn;
    private String nt_opp_JsonAttn;
    private int nt_opp_CustomStageId;
    private String nt_opportunity_color;
    private int nt_proposal_RelatedEntityId = 0;
    private String nt_proposal_RelatedEntityName;
    private String nt_proposal_RelatedEntityController;
    private String nt_opp_RelatedEntityName;
    private int nt_proposal_StageId;

    private int nt_opp_RelatedEntityId;

    private int nt_opp_StageId;


    /**
     * Fragments need a public no-argument constructor so the system can re-create them; all input
     * arrives through the arguments Bundle instead.
     */
    public fTaskCreate() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as relationChips, assignmentChips and subItems
        // across configuration changes, which is why onCreateView creates them only when null; the
        // options menu flag makes onPrepareOptionsMenu and onOptionsItemSelected run.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fTaskCreate onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fTaskCreate onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fTaskCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fTaskCreate onDestroy fired");
        // Asks TagManagement to remove its text-changed listener when this fragment is destroyed;
        // the tag dialog itself is opened from onOptionsItemSelected.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTaskCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fTaskCreate onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fTaskCreate onAttach fired");
        super.onAttach(activity);
        // Kept in a field because the view callbacks, dialogs and helpers below all use this
        // reference rather than calling getActivity each time.
        this.activity = activity;
        activity.setTitle(Html.fromHtml(getString(R.string.task_newtask)));

        // Handles the save result in three ways: a null result is ignored with no message, a
        // successful one stores the new id and navigates away, and a failed one keeps the form and
        // shows an error.
        asyncListenerTaskEdit = new TaskTaskEdit.AsyncListenerTaskEdit() {
            @Override
            public void onComplete(ModelPostNoteResult result) {
                Log.d("TEAMGRAM", "fTaskCreate asyncListenerTaskEdit onComplete");
                if (result == null) {
                    return;
                }

                if (result.Result) {
                    id = result.Id;
                    // A positive nt_entityId means the task was created from another entity, so
                    // the task list for that entity is opened; a plain create opens the new task's
                    // detail instead. nt_entityId is never null here because onCreateView always
                    // assigns it.
                    if (nt_entityId > 0) {
                        fTasks detail = new fTasks();
                        Bundle bundle = new Bundle();
                        // The currently selected domain travels with the Bundle, as it does for
                        // the fTaskDetail branch below.
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                        bundle.putInt("nt_entityId", nt_entityId);
                        bundle.putString("nt_Name", nt_Name);
                        bundle.putString("nt_entityType", nt_entityType);
                        bundle.putString("nt_Position", nt_Position);
                        bundle.putString("nt_CompanyName", nt_CompanyName);
                        bundle.putInt("nt_CompanyId", nt_CompanyId);
                        bundle.putString("nt_Gender", nt_Gender);
                        bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                        bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                        bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite);
                        bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite);
                        bundle.putString("nt_company_tradingName", nt_company_tradingName);
                        bundle.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);

                        bundle.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                        bundle.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                        bundle.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                        bundle.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);

                        bundle.putString("nt_opp_owner_name", nt_opp_owner_name);
                        bundle.putString("nt_opp_statusText", nt_opp_statusText);
                        bundle.putString("nt_opp_probability", nt_opp_probability);
                        bundle.putInt("nt_opp_statusId", nt_opp_statusId);

                        bundle.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
                        bundle.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                        bundle.putString("nt_opp_stageText", nt_opp_stageText);
                        // Both branches store the value under the same key; a null entry makes
                        // getSerializable return null on the receiving side, as onCreateView here
                        // also expects when it reads these dates.
                        if (nt_opp_closeDate == null) {
                            bundle.putSerializable("nt_opp_closeDate", null);
                        } else {
                            bundle.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                        }
                        bundle.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                        bundle.putInt("nt_opp_StageId", nt_opp_StageId);
                        bundle.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                        bundle.putString("nt_opportunity_color", nt_opportunity_color);

                        // putDouble takes a primitive, so a null amount is written as 0 instead of
                        // being unboxed.
                        bundle.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0 : nt_opp_realizedamount);
                        bundle.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                        bundle.putString("nt_opp_reason", nt_opp_reason);
                        bundle.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);
                        bundle.putString("nt_opp_jsonOppDetail", nt_opp_jsonOppDetail);

                        //Bundle sending of product view
                        bundle.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
                        bundle.putString("nt_product_id", nt_product_id);
                        bundle.putString("nt_product_displayname", nt_product_displayname);
                        bundle.putString("nt_product_unit", nt_product_unit);
                        bundle.putDouble("nt_product_price", nt_product_price);
                        bundle.putString("nt_product_currencyname", nt_product_currencyname);
                        bundle.putString("nt_product_vat", nt_product_vat);
                        bundle.putString("nt_product_logoId", nt_product_logoId);
                        bundle.putBoolean("nt_product_noInventory", nt_product_noInventory);
                        bundle.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
                        bundle.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                        //Bundle sending of order view
                        bundle.putString("nt_order_stage", nt_order_stage);
                        bundle.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
                        bundle.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
                        bundle.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
                        bundle.putBoolean("nt_order_RelatedEntityOwn", nt_order_RelatedEntityOwn);
                        bundle.putInt("nt_order_StageId", nt_order_StageId);
                        bundle.putInt("nt_order_Status", nt_order_Status);
                        bundle.putInt("nt_order_CustomStageId", nt_order_CustomStageId);
                        bundle.putString("nt_order_color", nt_order_color);
                        bundle.putBoolean("nt_order_canEdit", nt_order_canEdit);
                        bundle.putBoolean("nt_order_addedToAccount", nt_order_addedToAccount);
                        bundle.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
                        bundle.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
                        bundle.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
                        bundle.putBoolean("nt_order_relatedEntityOpportunityOwn", nt_order_relatedEntityOpportunityOwn);
                        if (nt_order_FullfilledDate == null) {
                            bundle.putSerializable("nt_order_FullfilledDate", null);
                        } else {
                            bundle.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);
                        }
                        bundle.putInt("nt_order_documentStatus", nt_order_documentStatus);
                        bundle.putBoolean("nt_order_documentCanApprove", nt_order_documentCanApprove);
                        bundle.putBoolean("nt_order_documentApplicationApproval", nt_order_documentApplicationApproval);
                        bundle.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
                        if (nt_order_documentApproveDate == null) {
                            bundle.putSerializable("nt_order_documentApproveDate", null);
                        } else {
                            bundle.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
                        }
                        bundle.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
                        bundle.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
                        bundle.putString("nt_order_JsonAttn", nt_order_JsonAttn);
                        bundle.putString("jsonOrderGet", jsonOrderGet);

                        // The reader and writer id strings that seeded the security rights are
                        // returned as received, not as edited in the rights dialog.
                        bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                        bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                        //Bundle sending of proposal view
                        bundle.putString("nt_proposal_stage", nt_proposal_stage);
                        bundle.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
                        bundle.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
                        bundle.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
                        bundle.putBoolean("nt_proposal_RelatedEntityOwn", nt_proposal_RelatedEntityOwn);
                        bundle.putInt("nt_proposal_StageId", nt_proposal_StageId);
                        bundle.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
                        bundle.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
                        bundle.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
                        if (nt_proposal_stageChangeDate == null) {
                            bundle.putSerializable("nt_proposal_stageChangeDate", null);
                        } else {
                            bundle.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
                        }
                        bundle.putBoolean("nt_proposal_canEdit", nt_proposal_canEdit);
                        bundle.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
                        bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
                        bundle.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
                        bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", nt_proposal_relatedEntityOpportunityOwn);
                        bundle.putString("nt_proposal_color", nt_proposal_color);
                        bundle.putInt("nt_proposal_documentStatus", nt_proposal_documentStatus);
                        bundle.putBoolean("nt_proposal_documentCanApprove", nt_proposal_documentCanApprove);
                        bundle.putBoolean("nt_proposal_documentApplicationApproval", nt_proposal_documentApplicationApproval);
                        bundle.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
                        if (nt_proposal_documentApproveDate == null) {
                            bundle.putSerializable("nt_proposal_documentApproveDate", null);
                        } else {
                            bundle.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);
                        }
                        bundle.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
                        bundle.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);

                        bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);

                        //Bundle sending of custom application document
                        bundle.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                        bundle.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                        bundle.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                        bundle.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
                        // These Boolean fields are guarded with a null check so putBoolean never
                        // unboxes a null and a missing value becomes false.
                        bundle.putBoolean("nt_customappdoc_documentCanApprove", nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove);
                        bundle.putBoolean("nt_customappdoc_documentApplicationApproval", nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval);
                        bundle.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                        if (nt_customappdoc_documentApproveDate == null) {
                            bundle.putSerializable("nt_customappdoc_documentApproveDate", null);
                        } else {
                            bundle.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                        }
                        bundle.putString("jsonCustomApplication_document", jsonCustomApplication_document);

                        bundle.putString("nt_lead_companyname", nt_lead_companyname);
                        bundle.putString("nt_lead_position", nt_lead_position);
                        bundle.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite == null ? false : nt_lead_isfavorite);
                        bundle.putString("nt_lead_statuscolor", nt_lead_statuscolor);
                        bundle.putBoolean("nt_lead_editable", nt_lead_editable == null ? false : nt_lead_editable);
                        bundle.putInt("nt_lead_statusid", nt_lead_statusid);
                        // The lead qualified date is stored directly; a null date is allowed by
                        // putSerializable.
                        bundle.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
                        bundle.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
                        bundle.putString("nt_lead_statusReason", nt_lead_statusReason);
                        bundle.putBoolean("nt_lead_converted", nt_lead_converted == null ? false : nt_lead_converted);

                        // showstats was read with getBoolean, so it is false when the argument was
                        // absent.
                        bundle.putBoolean("showstats", showstats);

                        detail.setArguments(bundle);

                        // The fTasks fragment with its arguments is handed to
                        // fragmentHelpers.performNoBackStackTransaction under the tag "fTasks".
                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fTasks", detail, true);
                    } else {
                        // Without a source entity only the new id and domain are needed to open
                        // the task's detail screen.
                        fTaskDetail taskdetail = new fTaskDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        taskdetail.setArguments(bundle);

                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fTaskDetail", taskdetail, true);
                    }
                } else {
                    // On a server-side failure the keyboard is hidden and a long snackbar appears;
                    // the form keeps everything typed, so the user can press save again.
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar snackbar = Snackbar.make(getView(), getString(R.string.errorfromserver), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fTaskCreate onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fTaskCreate onPause fired");
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh Config is built from the default shared preferences each time the view is
        // created; config and currentSelectedDomain are fields of BaseFragment and are used later
        // for analytics, security rights and navigation.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fTaskCreate onCreateView fired" + " - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
        // Both checks keep chips and assignees from an earlier view of this retained instance
        // instead of replacing them.
        if (relationChips == null) {
            relationChips = new ArrayList<>();
        }
        if (assignmentChips == null) {
            assignmentChips = new ModelAssignmentChips(false, "assignment", 0, null, null);
        }
        // Sends one analytics event per view creation, with the class name as category and the
        // selected domain as action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.taskcreate, container, false);
        ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);

        // This Gson parses dates in the pattern yyyy-MM-dd'T'HH:mm:ss and is used for the custom
        // fields, the related entities and the scheduled-request metadata below.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields "", which Gson turns into null rather than an empty list, hence
            // the null check before the fields are drawn.
            taskCustomFields = gson.fromJson(bundle.getString("jsonTaskCustomFields", ""), new TypeToken<List<ModelCustomFields>>() {
            }.getType());
            modelCameraFile = new ModelCameraFile();

            if (taskCustomFields != null) {
                // Draws one input row per custom field into ll_customFields; saveTask later
                // collects the entered values back from the same container.
                CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFile, taskCustomFields, null, true, null);
            }

            // These entities are turned into relation chips further down, after the chip adapter
            // exists.
            taskNoteRelatedEntities = gson.fromJson(bundle.getString("jsonTaskNoteRelatedEntities", ""), new TypeToken<List<ModelRelatedEntities>>() {
            }.getType());
            // Defaults to 0 when the argument is missing.
            relNoteId = bundle.getInt("relNoteId", 0);
        }

        sp_activitytype = (Spinner) view.findViewById(R.id.sp_activitytype);
        et_subject = (EditText) view.findViewById(R.id.et_subject);
        iv_taskcolor = (ImageView) view.findViewById(R.id.iv_taskcolor);
        et_description = (EditText) view.findViewById(R.id.et_description);
        segmented_priority = (SegmentedGroup) view.findViewById(R.id.segmented_priority);
        tv_duedate = (TextView) view.findViewById(R.id.tv_duedate);
        tv_duedateValue = (TextView) view.findViewById(R.id.tv_duedateValue);
        sp_repeat = (Spinner) view.findViewById(R.id.sp_repeat);
        tv_startdate = (TextView) view.findViewById(R.id.tv_startdate);
        tv_startdateValue = (TextView) view.findViewById(R.id.tv_startdateValue);
        multiAutoCompleteTextView1 = (ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView1);
        tv_assigneesSelected = (TextView) view.findViewById(R.id.tv_assigneesSelected);
        tv_assigneesSelected.setTextColor(Color.parseColor("#000000"));
        sw_publish = view.findViewById(R.id.sw_publish);
        View v_line = view.findViewById(R.id.v_line);

        // Draws a dark gray divider exactly 1 pixel high by overriding the layout height.
        v_line.setBackgroundColor(Color.rgb(51, 51, 51));

        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) v_line.getLayoutParams();
        lineParams.height = 1;
        v_line.setLayoutParams(lineParams);
        final TextView tv_securityrights = view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityrightsHint = view.findViewById(R.id.tv_securityrightsHint);

        et_location = view.findViewById(R.id.et_location);

        // The geolocation view shows a prompt and keeps the chosen location in its tag; saveTask
        // sends that tag, or "" when it was never set.
        tv_geolocationVal = view.findViewById(R.id.tv_geolocationVal);
        tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
        tv_geolocationVal.setTextColor(Color.parseColor("#0b578f"));
        tv_geolocationVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without fine-location permission the tap only starts the permission request, so
                // the map opens on a later tap once permission is granted; with permission it
                // opens CustomFieldLocation for this view.
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    requestPermission_ACCESS_FINE_LOCATION();
                }else {
                    new CustomFieldLocation().showLocation(activity, fTaskCreate.this, tv_geolocationVal, null, false, true);
                }
            }
        });

        et_primaryrelation_auto = view.findViewById(R.id.et_primaryrelation_auto);
        final TextView tv_location_useaddress = view.findViewById(R.id.tv_location_useaddress);
        tv_location_useaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the primary relation field and the location field to
                // CommonFunctions.showAndUseCustomerInfo with the "Address" kind.
                CommonFunctions.showAndUseCustomerInfo(activity, et_primaryrelation_auto, null, et_location, "Address", true);
            }
        });

        // The swatch background is a GradientDrawable; painting it white keeps it in step with the
        // initial selectedColor.
        GradientDrawable gradientDrawable = (GradientDrawable) iv_taskcolor.getBackground();
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        iv_taskcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the allowed task colors from Config and parses each into an int; with an
                // empty list the tap does nothing and no palette appears.
                List<String> asd = config.GetColorsOfActivity();
                List<Integer> list = new ArrayList<>();
                if (asd.size() > 0) {
                    for (String item : asd) {
                        list.add(Color.parseColor(item));
                    }
                    showColorChange(activity, iv_taskcolor, convertIntegers(list));
                }
            }
        });

        // Debounces the primary relation search. Each call with more than 2 characters removes a
        // pending search message and posts a new one 1000 ms later, so typing "Ann" then "Anna"
        // within a second runs only one search, for "Anna". It always returns null, so
        // publishResults does nothing and results reach the adapter through
        // AdapterUpdaterTaskContactOrLeadOrCompanyName.
        filterPrimaryRelation = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null && constraint.length() > 2) {
                    Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                } else {
                    // Two or fewer characters, or no text, clear the tag so an earlier selected id
                    // is not sent with the new text.
                    et_primaryrelation_auto.setTag("");
                }
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

            // Created while onCreateView builds the filter on the main thread, so with the
            // no-argument constructor its messages, and the search they start, run on that thread
            // and not on the filtering thread.
            private final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter doing a search ..");
                    new AdapterUpdaterTaskContactOrLeadOrCompanyName(activity, et_primaryrelation_auto, adapterPrimaryRelation, msg.obj.toString()).execute();
                }
            };
        };

        // Returns the debouncing filter above instead of the default one, so the field never
        // filters the adapter's own items; each row shows name and company with an icon chosen by
        // type.
        adapterPrimaryRelation = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {

            @Override
            public Filter getFilter() {
                return filterPrimaryRelation;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult relationChips1 = getItem(position);
                TextView firstline = (TextView) view.findViewById(R.id.firstline);
                firstline.setText(relationChips1.name);
                TextView secondline = (TextView) view.findViewById(R.id.secondline);
                secondline.setText(relationChips1.companyName);

                // Only the Individual, Party and Lead types set an icon; for other types the call
                // is skipped.
                if (relationChips1.type.equals("Individual")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                } else if (relationChips1.type.equals("Party")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                } else if (relationChips1.type.equals("Lead")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads, 0, 0, 0);
                }
                firstline.setCompoundDrawablePadding(5);

                return view;
            }
        };

        //set the AutoCompleteTextView adapter
        et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);

        // changes are notified manually via notifyDataSetChanged()
        adapterPrimaryRelation.setNotifyOnChange(false);

        // A real result has a positive id and is taken as the primary relation; id -1 opens the
        // in-place contact creation dialog and id 0 the company one, clearing text and tag first
        // so no stale id remains.
        et_primaryrelation_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TEAMGRAM", "fTaskEdit onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult relation = ((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position));
                if (relation.id > 0) {
                    et_primaryrelation_auto.setAdapter(null);
                    et_primaryrelation_auto.setText(relation.name);
                    // The numeric id stored here is what saveTask later sends as the primary
                    // relation.
                    et_primaryrelation_auto.setTag(relation.id);
                    et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
                } else if(relation.id == -1) {
                    et_primaryrelation_auto.setText("");
                    et_primaryrelation_auto.setTag("");
                    InplaceCreateEntity.showCreateContactDialog(activity, relation, null, et_primaryrelation_auto);
                } else if(relation.id == 0) {
                    et_primaryrelation_auto.setText("");
                    et_primaryrelation_auto.setTag("");
                    InplaceCreateEntity.showCreateCompanyDialog(activity, relation, null, et_primaryrelation_auto);
                }

            }
        });

        //defaults for the entity the task is created from
        nt_bIsOwn = false;
        // Neutral defaults so the checks below work even when there are no arguments; the Bundle
        // values, when present, overwrite them.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_Gender = "";
        nt_ProfilePictureFileKey = "";
        nt_contact_notemployed = false;
        nt_company_isFavorite = false;
        nt_contact_isFavorite = false;
        //opportunity
        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";

        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.0;
        nt_product_currencyname = "";

        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;

        int individualId = 0;
        String individualName = "";

        if (bundle != null) {
            // These identify the user assigned by default further down; getInt yields 0 and
            // getString yields null when the keys are missing.
            individualId = bundle.getInt("currentIndividualId");
            individualName = bundle.getString("currentIndividualName");

            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
            // Several of the following getString calls have no default, so those fields become
            // null when the key is missing.
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_Position = bundle.getString("nt_Position");
            nt_CompanyName = bundle.getString("nt_CompanyName");
            nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
            nt_Gender = bundle.getString("nt_Gender");
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
            nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
            nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
            nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
            nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
            nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");

            nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
            nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName");
            nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController");
            nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);

            nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
            nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
            nt_opp_probability = bundle.getString("nt_opp_probability");
            nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);

            nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
            nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);

            nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
            // The dates come back as Serializable and are cast to Date; a missing key gives null.
            nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
            nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
            nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
            nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
            nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
            nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0);
            nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
            nt_opp_reason = bundle.getString("nt_opp_reason", "");
            nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
            nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");

            //Receive product view
            nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
            nt_product_id = bundle.getString("nt_product_id", "");
            nt_product_displayname = bundle.getString("nt_product_displayname", "");
            nt_product_unit = bundle.getString("nt_product_unit", "");
            nt_product_price = bundle.getDouble("nt_product_price", 0);
            nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
            nt_product_vat = bundle.getString("nt_product_vat", "");
            nt_product_logoId = bundle.getString("nt_product_logoId", "");
            nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
            nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
            nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");

            //Receive order view
            nt_order_stage = bundle.getString("nt_order_stage");
            nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
            nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
            nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
            nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn", false);
            nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
            nt_order_Status = bundle.getInt("nt_order_Status", 0);
            nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
            nt_order_color = bundle.getString("nt_order_color");
            nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
            nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);
            nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
            nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
            nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
            nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
            nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");
            nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
            nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
            nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
            nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
            nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
            nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
            nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");
            nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");
            jsonOrderGet = bundle.getString("jsonOrderGet", "");

            // Both default to "", which selects the default security rights below when neither
            // list was passed.
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
            //Receive proposal view
            nt_proposal_stage = bundle.getString("nt_proposal_stage");
            nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
            nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
            nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
            nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn", false);
            nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
            nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
            nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
            nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
            nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
            nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);
            nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
            nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
            nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
            nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
            nt_proposal_color = bundle.getString("nt_proposal_color");
            nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
            nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove", false);
            nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval", false);
            nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
            nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
            nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
            nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");

            //Receive company view
            nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);

            //Receive custom application document
            nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
            nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");
            nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
            nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
            nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove", false);
            nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval", false);
            nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName", "");
            nt_customappdoc_documentApproveDate = (Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
            jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document", "");

            nt_lead_companyname = bundle.getString("nt_lead_companyname");
            nt_lead_position = bundle.getString("nt_lead_position");

            nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite", false);
            nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
            nt_lead_editable = bundle.getBoolean("nt_lead_editable", false);
            nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
            nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
            nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
            nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
            nt_lead_converted = bundle.getBoolean("nt_lead_converted", false);

            showstats = bundle.getBoolean("showstats");
        }

        // The current user from Config becomes the owner in the rights sent with the task.
        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
        tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rights dialog on the three shared objects, so the user's changes are
                // the ones saveTask sends.
                SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
            }
        });

        // With no passed lists, default Task rights are filled for editors (true) and then readers
        // (false); otherwise the passed writer ids fill the editors and the reader ids fill the
        // readers.
        if (nt_jsonReadersIdToString.isEmpty() && nt_jsonWritersIdToString.isEmpty()) {
            SecurityRightsHelper.populateDefaultSecurityRights(activity, true, "Task", modelSecurityRightsEditors, modelSecurityRightsReaders);
            SecurityRightsHelper.populateDefaultSecurityRights(activity, false, "Task", modelSecurityRightsEditors, modelSecurityRightsReaders);
        } else {
            SecurityRightsHelper.populateSecurityRights(activity, nt_jsonWritersIdToString, true, false, modelSecurityRightsEditors, modelSecurityRightsReaders);
            SecurityRightsHelper.populateSecurityRights(activity, nt_jsonReadersIdToString, false, false, modelSecurityRightsEditors, modelSecurityRightsReaders);
        }

        // When Config says rights cannot be changed for tasks, the rights label and hint are
        // hidden, but the populated rights are still sent on save.
        if (config.GetCantRightChange("Task")) {
            tv_securityrights.setVisibility(View.GONE);
            tv_securityrightsHint.setVisibility(View.GONE);
        } else {
            tv_securityrights.setVisibility(View.VISIBLE);
            tv_securityrightsHint.setVisibility(View.VISIBLE);
        }

        // The chip adapter returns the filter field at the time of each call; that field is
        // assigned further down, before setAdapter attaches this adapter to the chip view. Rows
        // show name and company, and the switch picks an icon per entity type.
        adapter = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {

            @Override
            public Filter getFilter() {
                return filter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.relation_listitem, parent, false);
                }

                ModelRelationChips relationChips = getItem(position);

                TextView firstline = (TextView) view.findViewById(R.id.firstline);

                firstline.setText(relationChips.getName());
                TextView secondline = (TextView) view.findViewById(R.id.secondline);
                secondline.setText(relationChips.getCompanyName());

                // Types not listed in the switch get no icon.
                switch (relationChips.getType()) {
                    case "Individual":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                        break;
                    case "Own":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                        break;
                    case "Party":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                        break;
                    case "Opportunity":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
                        break;
                    case "Product":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                        break;
                    case "Order":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customer_orders, 0, 0, 0);
                        break;
                    case "Purchase":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_supplier_orders, 0, 0, 0);
                        break;
                    case "Proposal":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_proposals, 0, 0, 0);
                        break;
                    case "Task":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tasks, 0, 0, 0);
                        break;
                    case "Lead":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads, 0, 0, 0);
                        break;
                    case "CustomApplicationForm":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customapp, 0, 0, 0);
                        break;
                }

                firstline.setCompoundDrawablePadding(5);
                return view;
            }
        };

        // Each entity related to the source note is added as a chip in edit mode "related" with
        // its id, name and controller.
        if (taskNoteRelatedEntities != null) {
            if (taskNoteRelatedEntities.size() > 0) {
                for (ModelRelatedEntities item : taskNoteRelatedEntities) {
                    ModelRelationChips modelRelationChips = new ModelRelationChips(false, "related", item.Id, item.Name, "", item.Controller, "");
                    multiAutoCompleteTextView1.addObject(modelRelationChips);
                }
            }
        }

        // Decides how the source entity enters the form: an own contact becomes the assignee, a
        // contact or company becomes the primary relation, anything else becomes a relation chip,
        // and a known company is added as an extra chip.
        if (nt_entityId > 0) {
            if (nt_entityType.equals("Contact") && nt_bIsOwn) {
                //Own individual user: assign the task to this user
                ModelOwnIndividual modelOwnIndividual = new ModelOwnIndividual();
                modelOwnIndividual.Controller = "Contact";
                modelOwnIndividual.Id = nt_entityId;
                modelOwnIndividual.Name = nt_Name;
                modelOwnIndividual.Own = true;
                tv_assigneesSelected.setText(nt_Name);
                assignmentChips.setAssignee(modelOwnIndividual);

                Log.d("TEAMGRAM", "fTaskCreate onCreateView - for an ownindividual user. assigning task to specific entry. Id:" + nt_entityId + " - isOwn:" + nt_bIsOwn);
            } else {
                // For a contact or company the entity is put into the primary relation adapter and
                // field with its id as tag, the same way a picked search result is stored.
                if (nt_entityType.equals("Contact") || nt_entityType.equals("Company")) {
                    //For contact or company entity set the primary relation
                    ModelQuickSearchResultsResult relationChips = new ModelQuickSearchResultsResult();
                    relationChips.name = nt_Name;
                    relationChips.companyName = "";
                    relationChips.type = nt_entityType;
                    adapterPrimaryRelation.add(relationChips);
                    adapterPrimaryRelation.notifyDataSetChanged();

                    et_primaryrelation_auto.setAdapter(null);
                    et_primaryrelation_auto.setText(nt_Name);
                    et_primaryrelation_auto.setTag(nt_entityId);
                    et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
                } else {
                    //For all other entities add to relations
                    ModelRelationChips modelRelationChips = new ModelRelationChips(false, "related", nt_entityId, nt_Name, "", nt_entityType, "");
                    multiAutoCompleteTextView1.addObject(modelRelationChips);

                    Log.d("TEAMGRAM", "fTaskCreate onCreateView - for a non user entity. assigning task to relations for specific entry. Id:" + nt_entityId + " - isOwn:" + nt_bIsOwn);
                    adapter.add(modelRelationChips);
                    adapter.notifyDataSetChanged();
                    // Calls onTokenAdded directly because the token listener is only registered
                    // further down with setTokenListener; this copies the chip into relationChips.
                    // The same applies to the company chip below.
                    onTokenAdded(modelRelationChips);
                }

                if (nt_CompanyId > 0) {
                    //Add the company to relations
                    ModelRelationChips modelRelationChips = new ModelRelationChips(false, "related", nt_CompanyId, nt_CompanyName, "", "Party", "");
                    multiAutoCompleteTextView1.addObject(modelRelationChips);

                    Log.d("TEAMGRAM", "fTaskCreate onCreateView - for a non user entity. assigning task to relations for specific entry. Id:" + nt_CompanyId);
                    adapter.add(modelRelationChips);
                    adapter.notifyDataSetChanged();
                    onTokenAdded(modelRelationChips);
                }
            }

            Log.d("TEAMGRAM", "fTaskCreate onCreateView - assigning task to specific entry. Id:" + nt_entityId + " - isOwn:" + nt_bIsOwn);

            // When the source entity has a related entity of its own, that entity replaces the
            // primary relation. The order, opportunity and proposal blocks run in turn, so with
            // several set the last one wins: an opportunity id and a proposal id both above 0
            // leave the proposal's entity in the field.
            if (nt_opp_RelatedEntityId > 0) {
                ModelQuickSearchResultsResult relationChips = new ModelQuickSearchResultsResult();
                relationChips.name = nt_opp_RelatedEntityName;
                relationChips.companyName = "";
                relationChips.type = nt_opp_RelatedEntityController;
                adapterPrimaryRelation.add(relationChips);
                adapterPrimaryRelation.notifyDataSetChanged();

                et_primaryrelation_auto.setAdapter(null);
                et_primaryrelation_auto.setText(nt_opp_RelatedEntityName);
                et_primaryrelation_auto.setTag(nt_opp_RelatedEntityId);
                et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
            }

            if (nt_order_RelatedEntityId > 0) {
                ModelQuickSearchResultsResult relationChips = new ModelQuickSearchResultsResult();
                relationChips.name = nt_order_RelatedEntityName;
                relationChips.companyName = "";
                relationChips.type = nt_order_RelatedEntityController;
                adapterPrimaryRelation.add(relationChips);
                adapterPrimaryRelation.notifyDataSetChanged();

                et_primaryrelation_auto.setAdapter(null);
                et_primaryrelation_auto.setText(nt_order_RelatedEntityName);
                et_primaryrelation_auto.setTag(nt_order_RelatedEntityId);
                et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
            }

            if (nt_proposal_RelatedEntityId > 0) {
                ModelQuickSearchResultsResult relationChips = new ModelQuickSearchResultsResult();
                relationChips.name = nt_proposal_RelatedEntityName;
                relationChips.companyName = "";
                relationChips.type = nt_proposal_RelatedEntityController;
                adapterPrimaryRelation.add(relationChips);
                adapterPrimaryRelation.notifyDataSetChanged();

                et_primaryrelation_auto.setAdapter(null);
                et_primaryrelation_auto.setText(nt_proposal_RelatedEntityName);
                et_primaryrelation_auto.setTag(nt_proposal_RelatedEntityId);
                et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
            }

        }


        // Assigns the current user unless the task was opened from an own contact, which was
        // already assigned above. With nt_entityId 0 this runs; with a Contact that is not own it
        // runs; with a Company it runs; only Contact plus own skips it.
        if (nt_entityId == 0 || (nt_entityId > 0 && (!nt_entityType.equals("Contact") || !nt_bIsOwn))) {
            //not for entity.
            ModelOwnIndividual modelOwnIndividual = new ModelOwnIndividual();
            modelOwnIndividual.Controller = "Contact";
            modelOwnIndividual.Id = individualId;
            modelOwnIndividual.Name = individualName;
            modelOwnIndividual.Own = true;
            tv_assigneesSelected.setText(individualName);
            assignmentChips.setAssignee(modelOwnIndividual);
            Log.d("TEAMGRAM", "fTaskCreate onCreateView - not for entity. default task. assigning task to me. Id:" + individualId);
        }

        // todaysDate is what the Clear buttons reset the calendars to; time1 seeds both calendars
        // and the initial tags, so both dates start as today.
        final DateTime todaysDate = new DateTime();
        final DateTime time1 = new DateTime();
        //duedate
        tv_duedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_duedateValue.setCompoundDrawablePadding(5);
        tv_duedateValue.setTextSize(16.0f);
        tv_duedateValue.setPadding(2, 1, 0, 1);
        tv_duedateValue.setTextColor(Color.parseColor("#000000"));

        // The due date calendar is captured by the listener and the click handler; it keeps the
        // last chosen date so reopening the picker shows it.
        final Calendar cal;
        cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, time1.getYear());
        cal.set(Calendar.MONTH, time1.getMonthOfYear() - 1);
        cal.set(Calendar.DAY_OF_MONTH, time1.getDayOfMonth());
        String startDate = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
        tv_duedateValue.setText(startDate);
        // The tag uses the 1-based month from Joda with no zero padding, so month 3 with day 7
        // ends in "-3-7".
        tv_duedateValue.setTag(time1.getYear() + "-" + time1.getMonthOfYear() + "-" + time1.getDayOfMonth());

        final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                cal.set(Calendar.YEAR, selectedYear);
                cal.set(Calendar.MONTH, selectedMonth);
                cal.set(Calendar.DAY_OF_MONTH, selectedDay);
                String startDate = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false, true);
                tv_duedateValue.setText(startDate);
                // DatePicker months are 0-based, so 1 is added to keep the tag in the same 1-based
                // form as the initial tag: a picked month of 2 is written as 3.
                tv_duedateValue.setTag(selectedYear + "-" + (selectedMonth + 1 ) + "-" + selectedDay);
            }
        };

        tv_duedateValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dateDialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);
                // The neutral Clear button resets the calendar to today but empties text and tag,
                // so saveTask sends no due date while reopening the picker starts at today.
                dateDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cal.set(Calendar.YEAR, todaysDate.getYear());
                        cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                        cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                        tv_duedateValue.setText(null);
                        tv_duedateValue.setTag(null);

                        dialog.dismiss();
                    }
                });

                dateDialog.show();
            }
        });

        //startdate
        tv_startdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_startdateValue.setCompoundDrawablePadding(5);
        tv_startdateValue.setTextSize(16.0f);
        tv_startdateValue.setPadding(2, 1, 0, 1);
        tv_startdateValue.setTextColor(Color.parseColor("#000000"));

        // Mirrors the due date set-up for the start date, with its own calendar, listener, click
        // handler and Clear button.
        final Calendar calStartDate;
        calStartDate = Calendar.getInstance();
        calStartDate.set(Calendar.YEAR, time1.getYear());
        calStartDate.set(Calendar.MONTH, time1.getMonthOfYear() - 1);
        calStartDate.set(Calendar.DAY_OF_MONTH, time1.getDayOfMonth());
        String StartTimeStartDate = RelDate.DateViewer(activity, new DateTime(calStartDate.getTime()), false, true, false, true);
        tv_startdateValue.setText(StartTimeStartDate);
        tv_startdateValue.setTag(time1.getYear() + "-" + time1.getMonthOfYear() + "-" + time1.getDayOfMonth());

        final DatePickerDialog.OnDateSetListener datePickerDialogListenerStartDate = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                calStartDate.set(Calendar.YEAR, selectedYear);
                calStartDate.set(Calendar.MONTH, selectedMonth);
                calStartDate.set(Calendar.DAY_OF_MONTH, selectedDay);
                String startDate = RelDate.DateViewer(activity, new DateTime(calStartDate.getTime()), false, true, false, true);
                tv_startdateValue.setText(startDate);
                tv_startdateValue.setTag(selectedYear + "-" + (selectedMonth + 1 ) + "-" + selectedDay);
            }
        };

        tv_startdateValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = calStartDate.get(Calendar.YEAR);
                int month = calStartDate.get(Calendar.MONTH);
                int day = calStartDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dateDialog = new DatePickerDialog(activity, datePickerDialogListenerStartDate, year, month, day);
                dateDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calStartDate.set(Calendar.YEAR, todaysDate.getYear());
                        calStartDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                        calStartDate.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());
                        tv_startdateValue.setText(null);
                        tv_startdateValue.setTag(null);

                        dialog.dismiss();
                    }
                });

                dateDialog.show();
            }
        });

        // Chips are selected on tap, duplicates are refused by the view, the field never
        // collapses, and the library's best-guess token creation is off.
        multiAutoCompleteTextView1.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        multiAutoCompleteTextView1.allowDuplicates(false);
        multiAutoCompleteTextView1.allowCollapse(false);
        multiAutoCompleteTextView1.performBestGuess(false);

        // Same debounce as the primary relation filter, 3 or more characters and a 1000 ms wait
        // with only the last request kept, but short input changes nothing; the delayed search
        // fills the chip adapter through AdapterUpdaterTaskFullSearch.
        filter = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fTaskCreate onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null && constraint.length() > 2) {
                    Log.d("TEAMGRAM", "fTaskCreate onCreateView Filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

            private final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fTaskCreate onCreateView Filter doing a search");
                    new AdapterUpdaterTaskFullSearch(activity, multiAutoCompleteTextView1, adapter, true, msg.obj.toString()).execute();
                }
            };
        };

        multiAutoCompleteTextView1.setAdapter(adapter);
        // Registering the listener here means chips added earlier in onCreateView were not
        // reported by the view, which is why onTokenAdded was called for some of them directly.
        multiAutoCompleteTextView1.setTokenListener(this);

        tv_assigneesSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssignmentList();
            }
        });

        // Checks the radio button at index 1, the second child of the priority group, as the
        // default priority.
        RadioButton segmented_button1 = (RadioButton)segmented_priority.getChildAt(1);
        segmented_button1.setChecked(true);

        // The repeat entries are inserted at explicit indexes 0 to 9; ArrayAdapter reports each
        // item's position as its id, so saveTask sends the index, for example 3 for the fourth
        // entry.
        List<String> list = new ArrayList<>();
        list.add(0, getString(R.string.task_repeat_dd_none));
        list.add(1, getString(R.string.task_repeat_dd_everyday));
        list.add(2, getString(R.string.task_repeat_dd_everyweek));
        list.add(3, getString(R.string.task_repeat_dd_everymonth));
        list.add(4, getString(R.string.task_repeat_dd_everyyear));

        list.add(5, getString(R.string.task_repeat_dd_everyquarter));
        list.add(6, getString(R.string.task_repeat_dd_everyhalf));
        list.add(7, getString(R.string.task_repeat_dd_everythreedays));
        list.add(8, getString(R.string.task_repeat_dd_everytwoweeks));
        list.add(9, getString(R.string.task_repeat_dd_every2month));

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, list);
        adapterMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_repeat.setAdapter(adapterMonth);
        sp_repeat.setPadding(2, 1, 0, 1);

        // Activity type keys are not consecutive, so the key stored in each entry, not its
        // position, is what the selection listener and saveTask use.
        List<ModelSpinnerKeyValue> allActivityTypes = new ArrayList<>();
        allActivityTypes.add(new ModelSpinnerKeyValue(0, getString(R.string.task_activitytype_dd_task)));
        allActivityTypes.add(new ModelSpinnerKeyValue(1, getString(R.string.task_activitytype_dd_call)));
        allActivityTypes.add(new ModelSpinnerKeyValue(2, getString(R.string.task_activitytype_dd_meeting)));
        allActivityTypes.add(new ModelSpinnerKeyValue(4, getString(R.string.task_activitytype_dd_visit)));
        allActivityTypes.add(new ModelSpinnerKeyValue(5, getString(R.string.task_activitytype_dd_event)));
        allActivityTypes.add(new ModelSpinnerKeyValue(6, getString(R.string.task_activitytype_dd_other)));

        KeyValueSpinnerAdapter adapterActivityTypes = new KeyValueSpinnerAdapter(activity, allActivityTypes);
        sp_activitytype.setAdapter(adapterActivityTypes);
        sp_activitytype.setPadding(2, 1, 0, 1);

        sp_activitytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Key 1 hides the start date row and saveTask then sends no start date; keys 2, 4
                // and 5 relabel the due date as the scheduled end.
                ModelSpinnerKeyValue o = (ModelSpinnerKeyValue) sp_activitytype.getSelectedItem();
                int id_activitytype = o.getKeyId();
                if (id_activitytype == 1 || id_activitytype == 3){
                    tv_startdate.setVisibility(View.GONE);
                    tv_startdateValue.setVisibility(View.GONE);
                }else {
                    tv_startdate.setVisibility(View.VISIBLE);
                    tv_startdateValue.setVisibility(View.VISIBLE);
                }

                if (id_activitytype == 2 || id_activitytype == 4 || id_activitytype == 5){
                    tv_duedate.setText(R.string.task_createedit_scheduledend);
                }else {
                    tv_duedate.setText(R.string.task_createedit_duedate);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        // The list survives re-creation of the view; showSubItems draws its rows into the table
        // that saveTask later reads.
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        tl_task_subItems = (TableLayout) view.findViewById(R.id.tl_task_subItems);
        tl_task_subItems.setVisibility(View.VISIBLE);

        TaskSubItemsHelper.showSubItems(activity, id, tl_task_subItems, subItems, R.drawable.contactinfo_black_subitem, false, true, false, 2, null, true);


        // The reminder table is drawn only when the scheduled-request metadata parses and lists at
        // least one time zone.
        ModelScheduledRequestsMetadata objects = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        if (objects != null) {
            if (objects.TimeZones != null) {
                if (objects.TimeZones.size() > 0) {
                    TableLayout tl_task_reminders = view.findViewById(R.id.tl_task_reminders);

                    reminders = new ArrayList<>();
                    Date dueDateRaw = null;
                    try {
                        // The due date tag is parsed into a Date for the reminder display; an
                        // empty tag gives null and any parse failure is caught, also leaving null.
                        dueDateRaw = tv_duedateValue.getTag() == null || tv_duedateValue.getTag().toString().isEmpty() ? null : new DateTime(tv_duedateValue.getTag().toString()).toDate();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders, reminders, R.drawable.contactinfo_black_reminder, et_subject.getText().toString(), dueDateRaw, false, 0 , null);
                }
            }
        }
        return view;
    }

    /**
     * Copies the boxed list into a primitive array in iteration order, as the palette needs; a
     * list of three parsed colors becomes an int[3] in the same order.
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Shows the color palette in a dialog. Each tap on a color updates selectedColor immediately,
     * while the swatch is repainted only when OK is pressed.
     */
    private void showColorChange(Activity activity, ImageView imgVw_taskcolor, int[] striColors) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View alertLayout = inflater.inflate(R.layout.task_colorselect, null);

        SpectrumPalette spectrum = (SpectrumPalette) alertLayout.findViewById(R.id.spectrum);
        spectrum.setColors(striColors);

        spectrum.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The mask drops the alpha byte and the format pads to six hex digits, so
                // 0xFF336699 becomes "#336699", a form Color.parseColor accepts later.
                selectedColor = String.format("#%06X", (0xFFFFFF & color));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null) .setView(null);

        builder.setTitle(activity.getString(R.string.task_color))
                .setView(alertLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GradientDrawable gradientDrawable = (GradientDrawable) imgVw_taskcolor.getBackground();
                        gradientDrawable.setColor(Color.parseColor(selectedColor));
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Opens the assignee dialog: a pull-to-refresh list is filled by TaskOwnIndividualListGet with
     * the current assignment state, taps and checkboxes add or remove assignees, and OK writes the
     * names into tv_assigneesSelected.
     */
    private void showAssignmentList() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.notepost_assignments, (ViewGroup) activity.findViewById(R.id.container));

        fListUsers = (PullToRefreshListView) view.findViewById(R.id.lstview);
        adapterUsers = new ArrayAdapterExtensionUsers(activity.getApplicationContext(), new ArrayList<ModelOwnIndividual>());
        fListUsers.setAdapter(adapterUsers);
        // Shows the refresh indicator before the first load is started below.
        fListUsers.setRefreshing(true);

        TaskOwnIndividualListGet.AsyncListenerOwnInvidividual asyncListenerOwnInvidividual = new TaskOwnIndividualListGet.AsyncListenerOwnInvidividual() {
            @Override
            public void onComplete(ModelAssignmentChips result) {
                Log.d("TEAMGRAM", "fTaskCreate showAssignmentList onComplete fired");
            }
        };

        // The same task is started again on each pull-to-refresh, reusing the listener and
        // adapter.
        new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, fListUsers, adapterUsers, true, assignmentChips).execute();
        fListUsers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("TEAMGRAM", "fTaskCreate fListUsers onRefresh fired");
                new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, fListUsers, adapterUsers, true, assignmentChips).execute();
            }
        });

        fListUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                Log.d("TEAMGRAM", "fTaskCreate onCreateView onItemClick - position:" + postion + " - id:" + id);
                ListView listView = fListUsers.getRefreshableView();
                // Tapping a row adds that individual; removal happens only through the row's
                // checkbox.
                ModelOwnIndividual itemData = (ModelOwnIndividual) listView.getItemAtPosition(postion);
                if (itemData != null) {
                    Log.d("TEAMGRAM", "fTaskCreate onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
                    assignmentChips.setAssignee(itemData);
                }
            }
        });

        Log.d("TEAMGRAM", "fTaskCreate showAssignmentList dueDate:" + assignmentChips.getDueDate());
        Log.d("TEAMGRAM", "fTaskCreate showAssignmentList dueDateRel:" + RelDate.DateViewer(activity, new DateTime(assignmentChips.getDueDate()), false, true, false, true));

        // The dialog layout has its own due date views, which are hidden here because the task's
        // due date is set on the form.
        TextView tv_duedate = (TextView) view.findViewById(R.id.tv_duedate);
        TextView tv_duedateValue = (TextView) view.findViewById(R.id.tv_duedateValue);
        tv_duedate.setVisibility(View.GONE);
        tv_duedateValue.setVisibility(View.GONE);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.assignment_assignees)
                .setView(view)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            dialog.dismiss();

                            if (assignmentChips != null) {
                                String assList = "";
                                // Names are joined as "A, B, ", trimmed to "A, B," and then passed
                                // to CommonFunctions.removeLastChar; any exception in this block
                                // is caught and ignored, leaving the label as it was.
                                for (ModelAssignee item : assignmentChips.getAssignees()) {
                                    assList += item.Name + ", ";
                                }

                                assList = CommonFunctions.removeLastChar(assList.trim());
                                Log.d("TEAMGRAM", "fTaskCreate alertDialogAssignment onClick - assList:" + assList);
                                tv_assigneesSelected.setText(assList);


                            }
                        } catch (Exception ex){}
                    }
                }).show();
    }

    /**
     * Row adapter for the assignee list, with a single row type; each row's checkbox state is
     * derived from assignmentChips, so it stays correct when rows are reused.
     */
    public final class ArrayAdapterExtensionUsers extends ArrayAdapter<ModelOwnIndividual> {
        private ArrayAdapterExtensionUsers(Context context, List<ModelOwnIndividual> data) {
            super(context, 0, data);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final ModelOwnIndividual data = getItem(position);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userlist_row, parent, false);
            }

            TextView label = (TextView) convertView.findViewById(R.id.tv_header);
            final CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);

            label.setText(data.Name);
            label.setTag(data.Id);
            Boolean bChkedItem = false;
            List<ModelAssignee> listAssignees = assignmentChips.getAssignees();

            if (listAssignees != null) {
                for (ModelAssignee assignmentValue : listAssignees) {
                    // Ids are compared with equals, so boxed ids match by value.
                    if (assignmentValue.Id.equals(data.Id)) {
                        bChkedItem = true;
                        break;
                    }
                }
            }else{
                listAssignees = new ArrayList<>();
            }

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the label toggles the checkbox and then runs its click handler, so
                    // both paths update assignmentChips the same way.
                    chkbox.toggle();
                    chkbox.callOnClick();
                }
            });

            chkbox.setChecked(bChkedItem);
            chkbox.setTag(data);
            chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModelOwnIndividual data = (ModelOwnIndividual) view.getTag();
                    CompoundButton cb = (CompoundButton) view;
                    Log.d("TEAMGRAM", "fTaskCreate - buttonView.isChecked:" + cb.isChecked() + " - data.Id:" + data.Id);
                    // The checkbox state after the tap decides the action: checked adds the
                    // individual, unchecked removes it.
                    if (cb.isChecked()) {
                        assignmentChips.setAssignee(data);
                    } else {
                        assignmentChips.removeAssignee(data);
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fTaskCreate onPrepareOptionsMenu fired");
        MenuItem itemSearch = menu.findItem(R.id.search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
        }

        MenuItem itemTags = menu.findItem(R.id.itemTags);
        if (itemTags != null) {
            itemTags.setVisible(true);
        }
        MenuItem itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null) {
            itemSave.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fTaskCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        int itemId = item.getItemId();
        if (itemId == R.id.itemSave) {
            return saveTask();
        } else if (itemId == R.id.itemTags) {
            if (relationChipsTags == null) {
                relationChipsTags = new ArrayList<>();
            }
            TagManagement.showTags(activity, relationChipsTags);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Validates subject, assignees, the start/due order and custom fields all before stopping, so
     * every error is shown at once; only when all pass does it build and start TaskTaskEdit. It
     * always returns true, which marks the menu event as handled.
     */
    private boolean saveTask() {
        String subject = et_subject.getText().toString().trim();
        if (!subject.isEmpty()) {
            et_subject.setError(null);
        } else {
            et_subject.setError(getString(R.string.task_add_nameisrequired));
        }
        boolean dateError = false;

        // An empty assignee list blocks saving and marks the assignees label with an error.
        int assigneesCount = assignmentChips.getAssignees().size();
        if (assigneesCount == 0) {
            tv_assigneesSelected.setError(getString(R.string.task_add_assigneeisrequired));
        } else {
            tv_assigneesSelected.setError(null);
        }

        // The due date comes from the tag, not the text; a null or empty tag becomes "".
        String duedate = tv_duedateValue.getTag() == null || tv_duedateValue.getTag().toString().isEmpty() ? "" : tv_duedateValue.getTag().toString();

        Log.d("TEAMGRAM", "fTaskCreate saveTask duedateValue :" + duedate + " tv_duedateValue.getTag(): " + tv_duedateValue.getTag());

        ModelSpinnerKeyValue o = (ModelSpinnerKeyValue) sp_activitytype.getSelectedItem();
        int id_activitytype = o.getKeyId();
        String startdate = tv_startdateValue.getTag() == null || tv_startdateValue.getTag().toString().isEmpty() ? "" : tv_startdateValue.getTag().toString();
        // Key 1 hides the start date field, so any start date held in its tag is dropped here too.
        if (id_activitytype == 1 || id_activitytype == 3){
            startdate = "";
        }

        Log.d("TEAMGRAM", "fTaskCreate saveTask startdateValue :" + startdate + " tv_startdateValue.getTag(): " + tv_startdateValue.getTag());

        // Only whole days are compared: equal start and due dates pass, and a due date one day
        // before the start sets the error and blocks saving. With either date empty the error is
        // cleared.
        if (!startdate.isEmpty() && !duedate.isEmpty()){
            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-M-dd");
            DateTime startdateDateTime = fmt.parseDateTime(startdate);
            DateTime endDateDateTime = fmt.parseDateTime(duedate);
            LocalDate startLocalDate = startdateDateTime.toLocalDate();
            LocalDate endLocalDate = endDateDateTime.toLocalDate();

            if (endLocalDate.isBefore(startLocalDate)) {
                tv_duedateValue.setError(getString(R.string.task_add_dateerror));
                dateError = true;
            } else {
                tv_duedateValue.setError(null);
            }
        }else{
            tv_duedateValue.setError(null);
        }

        ArrayList<ModelCustomFieldDataEditVo> customFieldDataToSend = new ArrayList<>();
        // The helper fills customFieldDataToSend from the rows in ll_customFields and returns
        // whether any field is in error.
        Boolean customFieldDataError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity, ll_customFields, taskCustomFields, customFieldDataToSend);

        // Returns before sending anything when a check failed; the errors set above stay visible
        // on the fields.
        if (subject.isEmpty() || assigneesCount == 0 || dateError || customFieldDataError) {
            return true;
        }

        String description = et_description.getText().toString().trim();
        // A checked button that matches none of the three ids leaves the priority at 0.
        int priority = 0;
        int checkedPriorityId = segmented_priority.getCheckedRadioButtonId();
        if (checkedPriorityId == R.id.segmented_button1) {
            priority = 0;
        } else if (checkedPriorityId == R.id.segmented_button2) {
            priority = 1;
        } else if (checkedPriorityId == R.id.segmented_button3) {
            priority = 2;
        }

        // The spinner's position, 0 for the first entry up to 9 for the last.
        int iPeriod = (int) sp_repeat.getSelectedItemId();
        Boolean deleteExistingRelations = false;

        String tags = "";
        // Tag names are joined with a trailing comma, for example "a,b,", and then passed to
        // CommonFunctions.removeLastChar.
        for (ModelRelationChips chip : relationChipsTags) {
            tags += chip.getName() + ",";
        }
        tags = CommonFunctions.removeLastChar(tags);

        Boolean isPublished = sw_publish.isChecked();

        List<ModelTaskSubItem> subItemsLoc = new ArrayList<>();

        // Each sub item row is found by id: the checkbox at OrderValue plus 5000 and the text
        // field at OrderValue plus 6000, so OrderValue 3 gives ids 5003 and 6003. The model in the
        // checkbox tag is updated in place with the text and checked state.
        for (int subItemIndex = 0; subItemIndex < subItems.size(); subItemIndex++) {
            CheckBox chkbx_subItem = (CheckBox) tl_task_subItems.findViewById(subItems.get(subItemIndex).OrderValue + 5000);
            ModelTaskSubItem modelTaskSubItem = (ModelTaskSubItem) chkbx_subItem.getTag();
            EditText editText = (EditText) tl_task_subItems.findViewById(subItems.get(subItemIndex).OrderValue + 6000);
            modelTaskSubItem.Content = editText.getText().toString();
            modelTaskSubItem.Completed = chkbx_subItem.isChecked();

            subItemsLoc.add(modelTaskSubItem);
        }

        String primaryRelName = "";

        // Holds the primary relation tag as text: the numeric id after a selection, or "" after
        // short input.
        if (et_primaryrelation_auto.getTag() != null) {
            primaryRelName = et_primaryrelation_auto.getTag().toString();
        }

        // Windows line breaks in the location are converted to single newlines before sending.
        String location = et_location.getText().toString().replace("\r\n", "\n");
        String geolocationVal = tv_geolocationVal.getTag() == null ? "" : tv_geolocationVal.getTag().toString();

        // Passes id, still 0 before the first successful save, together with the collected fields,
        // the shared rights objects, the custom field values and relNoteId.
        TaskTaskEdit editTaskTaskEdit = new TaskTaskEdit(
                asyncListenerTaskEdit, fTaskCreate.this.getActivity(), id, id_activitytype,
                subject, description,
                priority, duedate, deleteExistingRelations,
                assignmentChips, relationChips,
                0, startdate, tags, iPeriod, reminders, subItemsLoc, primaryRelName,
                location, geolocationVal, selectedColor, isPublished, modelSecurityRightsEditors, modelSecurityRightsReaders, true, modelSecurityRightsOwner, customFieldDataToSend, relNoteId);

        // Runs asynchronously; the outcome arrives in asyncListenerTaskEdit built in onAttach.
        editTaskTaskEdit.execute();

        return true;
    }

    private void requestPermission_ACCESS_FINE_LOCATION() {
        // When the system says a rationale should be shown, an indefinite snackbar asks first and
        // its OK button sends the request; otherwise the request is sent at once. Both use request
        // code 102.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION " + " shouldShowRequestPermissionRationale: True");
            Snackbar.make(getView(), R.string.requestpermission_location,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                }
            }).show();
        } else {
            Log.d("TEAMGRAM", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION " + " shouldShowRequestPermissionRationale: False");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }

    @Override
    public void onTokenAdded(ModelRelationChips token) {
        Log.d("TEAMGRAM", "fTaskCreate onTokenAdded token():" + token);
        ModelRelationChips relation = null;

        if (token.getId() == 0) {
            multiAutoCompleteTextView1.removeObject(token);
            InplaceCreateEntity.showCreateCompanyDialog(activity, token, multiAutoCompleteTextView1, null);
        } else if (token.getId() == -1) {
            multiAutoCompleteTextView1.removeObject(token);
            InplaceCreateEntity.showCreateContactDialog(activity, token, multiAutoCompleteTextView1, null);
        } else if (token.getId() == -2) {
            multiAutoCompleteTextView1.removeObject(token);
            InplaceCreateEntity.showCreateProductDialog(activity, token, multiAutoCompleteTextView1, null);
        } else if (token.getId() == -3) {
            multiAutoCompleteTextView1.removeObject(token);
            InplaceCreateEntity.showCreateLeadDialog(activity, token, multiAutoCompleteTextView1, null);
        } else if (token.getId() == -4) {
            multiAutoCompleteTextView1.removeObject(token);
            InplaceCreateEntity.showCreateOpportunityDialog(activity, token, multiAutoCompleteTextView1, null);
        } else if (token.getId() == -99999) {
            multiAutoCompleteTextView1.removeObject(token);
        } else {
            // Counts chips in the view with the same id as the new one, comparing ids only and not
            // types; with the id already present the count reaches 2 and the last matching chip is
            // removed.
            int nrSameEntryies = 0;
            //calculating the nr of same entries for duplicated token on selection
            for (ModelRelationChips chip : multiAutoCompleteTextView1.getObjects()) {
                Log.d("TEAMGRAM", "fTaskCreate onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                if (chip.getId() == token.getId()) {
                    nrSameEntryies++;
                    relation = chip;
                }
            }

            if (nrSameEntryies > 1) {
                multiAutoCompleteTextView1.removeObject(relation);
                Log.d("TEAMGRAM", "fTaskCreate onTokenAdded deleting duplicate chip.getName():" + relation.getName() + " - id:" + relation.getId());
            } else if (!token.getIsEditModeAdd()) {
                Log.d("TEAMGRAM", "fTaskCreate onTokenAdded adding relationChips - relation.getName():" + token.getName() + " - id:" + token.getId());
                ModelRelationChips relationChips = new ModelRelationChips(false, "related", token.getId(), token.getName(), token.getCompanyName(), token.getType(), token.getTitle());
                this.relationChips.add(relationChips);
            }
        }
    }

    @Override
    public void onTokenRemoved(ModelRelationChips token) {
        Log.d("TEAMGRAM", "fTaskCreate onTokenRemoved token():" + token);
        // Rebuilds relationChips from the chips the view still holds, so it also picks up chips
        // that were added without going through onTokenAdded.
        this.relationChips.clear();

        for (ModelRelationChips chip : (ArrayList<ModelRelationChips>) multiAutoCompleteTextView1.getObjects()) {
            relationChips.add(chip);
        }
    }

    /**
     * Ignored tokens need no handling.
     */
    public void onTokenIgnored(ModelRelationChips token) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEAMGRAM", "fTaskCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);
        // Every activity result goes to both custom-field helpers, one for custom fields and their
        // data and one for barcode reading, along with this fragment's custom-field state.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, this,  ll_customFields, modelCameraFile, taskCustomFields, null, true, 1);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TEAMGRAM", "fTaskCreate onRequestPermissionsResult requestCode:" + requestCode);
        // Every permission result, including the location request code 102 sent above, is
        // forwarded to the custom-field helper with this fragment's camera file and custom fields.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, this, modelCameraFile, taskCustomFields);
    }
}
