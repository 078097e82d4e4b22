/*
 * Builds and runs the form for creating a new opportunity. onCreateView inflates the layout and
 * reads the parent entity, lead and custom-field definitions from the fragment arguments. It
 * prefills the customer, contact and related chips from them, and wires debounced autocomplete, a
 * date picker, the status, stage, probability and currency spinners, and the custom-field rows.
 * The save menu item calls saveOpportunity, which checks the inputs against the required flags
 * from Config and, if every check passes, starts TaskOpportunityEdit. The listener built in
 * onAttach gets the result and replaces the screen or reports the failure. Widget tags carry
 * selected ids and machine values, and onSaveInstanceState and the saved-state branch of
 * onCreateView carry those tags across a view rebuild.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskContact;
import adapterupdaters.AdapterUpdaterTaskContactOrCompanyName;
import adapterupdaters.AdapterUpdaterTaskOtherRelated;
import adapterupdaters.AdapterUpdaterTaskRelatedProducts;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import asynctasks.TaskOpportunityEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tokenautocomplete.TokenCompleteTextView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.InplaceCreateEntity;
import helpers.KeyboardHelper;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import models.ModelBasicEntity;
import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelCustomFields;
import models.ModelDocumentOfApp;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.ClearableAutoCompleteTextView;

/**
 * Retained fragment whose fields carry the form state between onCreateView, the listeners it
 * installs and saveOpportunity. It also assigns config and currentSelectedDomain, which this class
 * uses but does not declare.
 */
public class fOpportunityCreate extends BaseFragment
{


    /**
     * Host activity, stored in onAttach. It is the Context for adapters, dialogs, helpers and
     * string lookups, so it must be set before onCreateView runs.
     */
    private Activity activity;
    /**
     * Root of the inflated form. The save and restore code looks up custom-field widgets in it by
     * using each field's Id as the view id, and onPause uses its window token to hide the
     * keyboard.
     */
    private View view;

    //region Fragment variables
    private List<ModelCustomFields> opportunityCustomFields;
    /**
     * Id of the entity the opportunity is created from, and 0 when there is none. A value above 0
     * prefills the customer, contact or chips in onCreateView. After a successful save it also
     * sends the user to that entity's opportunity list instead of the new opportunity's detail
     * screen.
     */
    private Integer nt_entityId;
    /**
     * Parent-entity context read from the arguments. nt_entityType, nt_Name and nt_CompanyName
     * also drive the prefill. Most of the rest is only put back into the bundle for the
     * opportunities list after saving.
     */
    private String nt_entityType, nt_Name, nt_Position, nt_CompanyName,nt_ProfilePictureFileKey, nt_product_id,nt_product_displayname,nt_product_unit,nt_product_currencyname, nt_product_jsonProductDetail;
    private String nt_product_vat, nt_product_logoId;
    private int nt_CompanyId;
    private Double nt_product_price;
    /**
     * Only nt_product_isFavorite has an initializer here. The other three stay null until
     * onCreateView sets them to false before it reads the arguments.
     */
    private Boolean nt_contact_notemployed,  nt_company_isFavorite, nt_contact_isFavorite, nt_product_isFavorite = false;
    private Boolean nt_bIsOwn;
    /**
     * Custom-application document details and the parent's reader and writer id strings. The
     * reader and writer strings decide between default and inherited security rights, and
     * jsonCustomApplication_document is parsed to prefill the customer.
     */
    private String nt_customappdoc_customAppName, nt_customappdoc_documentStatusColor, nt_customappdoc_documentApprovedByName, jsonCustomApplication_document, nt_jsonReadersIdToString, nt_jsonWritersIdToString;
    private Date nt_customappdoc_documentApproveDate;
    private int nt_customappdoc_customAppId, nt_customappdoc_documentStatus;
    private String nt_lead_RelatedCompanyName, nt_lead_RelatedCompanyController, nt_lead_RelatedContactName, nt_lead_RelatedContactController;
    /**
     * Lead context. nt_lead_LeadId is passed to the save task. A positive related company id fills
     * the customer field, and a positive related contact id adds an other-related chip.
     */
    private int nt_lead_LeadId, nt_lead_RelatedCompanyId, nt_lead_RelatedContactId;

    /**
     * Read from the arguments and only passed back to the opportunities-of-entity screen after a
     * save.
     */
    private boolean showstats;
    /**
     * Required-field flags, read from Config in onCreateView. There they add a trailing asterisk
     * to the matching labels, and saveOpportunity checks them again, so both places use the same
     * four values.
     */
    private boolean dealCustomerRequired;
    private boolean dealStageIsRequired;
    private boolean dealExpectedAmountIsRequired;
    private boolean dealExpectedClosingDateIsRequired;

    //region Layout Variables
    private TextView tv_amount_realized;
    private TextView tv_customer;
    private TextView tv_amount;
    private TextView tv_expectingclosingdate;
    private EditText et_amount;
    private EditText et_amount_realized;
    private SwitchCompat sw_publish;
    private Spinner sp_status;
    private Spinner sp_probability;
    private Spinner sp_stage;
    private RelativeLayout rl_price_realized;
    private Spinner sp_currency;
    private Spinner sp_currency_realized;
    /**
     * Customer autocomplete. Its text is what the user sees, and its tag holds the selected
     * contact or company id. The tag is an Integer when set in code, a String after a state
     * restore and an empty String when cleared. saveOpportunity sends tag.toString() as
     * customerId.
     */
    private ClearableAutoCompleteTextView et_customer_auto;
    /**
     * Contact (attention) autocomplete with the same text and tag scheme as the customer field.
     * filterAttn clears its tag when the typed text has fewer than three characters.
     */
    private ClearableAutoCompleteTextView et_attn_auto;
    private EditText et_opportunityname;
    private EditText et_description;
    /**
     * Expected closing date. The text is the localized display from RelDate. The tag is the value
     * sent on save, as year-month-day with a 1-based month and no zero padding. A null tag means
     * no date is set.
     */
    private TextView tv_expectingclosingdateValue;
    private TextView tv_securityrights;
    private TextView tv_securityrightsHint;
    private TextView tv_selectcontacsofcompany;
    private TextView tv_stage;
    private ContactsCompletionView multiAutoCompleteTextView_otherrelated;
    private ContactsCompletionView multiAutoCompleteTextView_relatedproducts;
    /**
     * Opportunity id passed to TaskOpportunityEdit and to the reminders helper. On this create
     * screen it is 0 until a successful result stores the server's id.
     */
    private int id;
    private LinearLayout ll_customFields;
    /**
     * Chip lists kept in step with the other-related and related-products token views by their
     * token listeners, and sent to the save task as they stand. They are created once in
     * onCreateView and survive view rebuilds because the instance is retained.
     */
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private ArrayList<ModelRelationChips> relationChipsRelatedProducts;
    /**
     * Reminder list, created only when the config metadata has time zones. It is handed to
     * RemindersDisplayHelper and later to the save task, and stays null otherwise.
     */
    private List<ModelReminder> reminders;
    private TextView tv_closedlostreason;
    private TextView tv_closedlostreasondetailed;
    private EditText et_closedlostreason;
    private Spinner sp_closedlostreason;


    //endregion

    //region Adapter Variables
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;
    /**
     * Custom Filter instances, returned by the adapters' getFilter. Each one debounces typing and
     * starts an adapter-updater task instead of filtering locally.
     */
    private Filter filterCustomerName;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn;
    private ArrayAdapter<ModelRelationChips> adapter_otherrelated;
    private ArrayAdapter<ModelRelationChips> adapter_relatedproducts;
    private Filter filterAttn;
    private Filter filterOtherRelated;
    private Filter filterRelatedProducts;
    /**
     * nt_company_notavaliable and the two lead ownership flags have no initializer. The company
     * flag is not assigned anywhere in this class, which is why the save listener maps null to
     * false before bundling it.
     */
    private Boolean nt_company_notavaliable,nt_product_notavaliable = false, nt_product_noInventory = false, nt_customappdoc_documentCanApprove = false, nt_customappdoc_documentApplicationApproval = false, nt_lead_RelatedCompanyOwn, nt_lead_RelatedContactOwn;
    /**
     * Result callback for TaskOpportunityEdit. It is built in onAttach and passed to each save
     * task.
     */
    private TaskOpportunityEdit.AsyncListenerOpportunityEdit asyncListenerOpportunityEdit;
    /**
     * True when the config metadata supplies custom stages. saveOpportunity then sends the
     * selected key as stageCustomId instead of stageId.
     */
    private Boolean hasCustomStage = false;

    /**
     * Camera capture target shared with CustomFieldDataCreateHelper for attachment custom fields.
     * Its path is saved in onSaveInstanceState and rebuilt from the saved path in onCreateView.
     */
    private ModelCameraFile modelCameraFile;
    private String nt_company_tradingName;
    /**
     * Tags chosen through the tags menu item. saveOpportunity joins their names into one
     * comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();

    /**
     * Editor, reader and owner rights. They are filled in onCreateView, edited through the
     * security dialog and sent to the save task as they stand at save time. They are final so the
     * anonymous click listener can use them.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    //endregion

    //endregion

    //region Fragment Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. Fields such as the chip lists
        // and required flags survive, while onCreateView rebuilds the views.
        setRetainInstance(true);
        // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called; they show and
        // handle the save and tags items.
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fOpportunityCreate onCreate fired");
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Log.d("TEAMGRAM", "fOpportunityCreate onStart fired");
    }

    @Override
    public void onResume()
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("TEAMGRAM", "fOpportunityCreate onDestroy fired");
        // Tells TagManagement to drop its text-change listener when this fragment is destroyed.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }//onActivityCreated


    /**
     * Saves the widget tags that hold selected ids and values, not the full widget contents. The
     * saved-state branch of onCreateView puts them back after the views are rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onSaveInstanceState fired");
        // Text and tag go under separate keys. The restore code puts them back only when both are
        // present.
        if (et_customer_auto != null && et_customer_auto.getText() != null)
        {
            outState.putString("et_customer_auto_text", et_customer_auto.getText().toString());
        }
        if (et_customer_auto != null && et_customer_auto.getTag() != null)
        {
            outState.putString("et_customer_auto_id", et_customer_auto.getTag().toString());
        }
        if (et_attn_auto != null && et_attn_auto.getText() != null)
        {
            outState.putString("et_attn_auto_text", et_attn_auto.getText().toString());
        }
        if (et_attn_auto != null && et_attn_auto.getTag() != null)
        {
            outState.putString("et_attn_auto_id", et_attn_auto.getTag().toString());
        }
        if (tv_expectingclosingdateValue != null && tv_expectingclosingdateValue.getTag() != null)
        {
            outState.putString("tv_expectingclosingdateValue_tag", tv_expectingclosingdateValue.getTag().toString());
        }

        // Positions are saved because onCreateView refills the status, stage and probability
        // spinners from scratch. The restore code then selects the same positions in the new
        // adapters.
        if (sp_status!= null)
        {
            outState.putInt("sp_status_position", sp_status.getSelectedItemPosition());
        }

        if (sp_stage!= null)
        {
            outState.putInt("sp_stage_position", sp_stage.getSelectedItemPosition());
        }

        if (sp_probability!= null)
        {
            outState.putInt("sp_probability_position", sp_probability.getSelectedItemPosition());
        }

        // A camera file object is created here if none exists, so the cameraFilePath key is always
        // written, possibly with a null value.
        if (modelCameraFile == null)
        {
            Log.w("TEAMGRAM", "fOpportunityCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFile = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fOpportunityCreate onSaveInstanceState - CameraFilePath:" + modelCameraFile.CameraFilePath);
        outState.putString("cameraFilePath", modelCameraFile.CameraFilePath);

        // Each custom field's widget is found by using the field's Id as the view id, which the
        // custom-field helper must have assigned. Its tag is saved under that Id as a string, so a
        // field with Id 42 is saved under the key "42".
        if (opportunityCustomFields != null)
        {
            Log.d("TEAMGRAM", "fOpportunityCreate onSaveInstanceState - saving customFields");
            for (ModelCustomFields customFieldData : opportunityCustomFields)
            {
                // Every branch does the same thing. The types differ only in which widget class
                // the lookup is cast to before its tag is read.
                if (customFieldData.Type == 0)
                {
                    EditText et_customfield_value = view.findViewById(customFieldData.Id);
                    if (et_customfield_value !=null && et_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), et_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 1)
                {
                    EditText et_customfield_value = view.findViewById(customFieldData.Id);
                    if (et_customfield_value !=null && et_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), et_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 2)
                {
                    EditText et_customfield_value = view.findViewById(customFieldData.Id);
                    if (et_customfield_value !=null && et_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), et_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 3)
                {
                    // Date fields (type 3) and date-time fields (type 4) keep their machine value
                    // in the tag. Restore parses the tag again to rebuild the visible text.
                    TextView tv_customfield = view.findViewById(customFieldData.Id);
                    if (tv_customfield !=null && tv_customfield.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), tv_customfield.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 4)
                {
                    TextView tv_customfield = view.findViewById(customFieldData.Id);
                    if (tv_customfield !=null && tv_customfield.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), tv_customfield.getTag().toString());
                    }//if
                }
                else if (customFieldData.Type == 5)
                {
                    Spinner sp_customfield_value = view.findViewById(customFieldData.Id);
                    if (sp_customfield_value !=null && sp_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), sp_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 6)
                {
                    Log.d("TEAMGRAM", "fOpportunityCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    // Attachment fields keep the attachment list as JSON in the grid's tag.
                    // Restore parses it back into a GridAdapter.
                    ExpandableHeightGridView gridViewFiles = view.findViewById(customFieldData.Id);
                    if (gridViewFiles !=null && gridViewFiles.getTag()!=null)
                    {
                        Log.d("TEAMGRAM", "fOpportunityCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + gridViewFiles.getTag().toString());
                        outState.putString(String.valueOf(customFieldData.Id), gridViewFiles.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 7)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 8)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 9)
                {
                    TextView custom_field_yes_no = view.findViewById(customFieldData.Id);
                    if (custom_field_yes_no !=null && custom_field_yes_no.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), custom_field_yes_no.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 10)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 11)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 12)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 13)
                {
                    EditText et_customfield_value = view.findViewById(customFieldData.Id);
                    if (et_customfield_value !=null && et_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), et_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 14)
                {
                    EditText et_customfield_value = view.findViewById(customFieldData.Id);
                    if (et_customfield_value !=null && et_customfield_value.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), et_customfield_value.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 15)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
                else if (customFieldData.Type == 16)
                {
                    ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                    if (multiAutoCompleteTextView !=null && multiAutoCompleteTextView.getTag()!=null)
                    {
                        outState.putString(String.valueOf(customFieldData.Id), multiAutoCompleteTextView.getTag().toString());
                    }
                }
            } //for
        }//if

        super.onSaveInstanceState(outState);
    }//saveInstance state


    /**
     * Stores the activity, sets the screen title and builds the save-result listener. onCreateView
     * relies on activity having been set here.
     */
    @Override
    public void onAttach(Activity activity)
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        this.activity.setTitle(Html.fromHtml(getString(R.string.opportunity_newopp)));

        asyncListenerOpportunityEdit = new TaskOpportunityEdit.AsyncListenerOpportunityEdit()
        {
            // Runs when TaskOpportunityEdit finishes and chooses the next screen or the error
            // message from the server result.
            @Override
            public void onComplete(ModelPostNoteResult modelOpportunityCreateResult)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate asyncListenerOpportunityEdit onComplete");
                // A null result means there is nothing to show; the form stays as it is. A result
                // that arrives after the user has left this screen is dropped too.
                if (modelOpportunityCreateResult == null || !isAdded())
                {
                    return;
                }

                // Result true means the opportunity was stored. Anything else goes to the
                // message-code branches below.
                if (modelOpportunityCreateResult.Result)
                {
                    // Keeps the new server id in the field before the screen is replaced.
                    id = modelOpportunityCreateResult.Id;

                    // When the opportunity was started from a parent entity, the screen is
                    // replaced by that entity's opportunity list. Every piece of parent context
                    // read in onCreateView is passed on, so that screen gets the same context this
                    // one received.
                    if (nt_entityId > 0)
                    {
                        fOpportunitiesOfEntity fOpportunities = new fOpportunitiesOfEntity();
                        Bundle bundle = new Bundle();
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        bundle.putBoolean("nt_bIsOwn",nt_bIsOwn);
                        bundle.putInt("nt_entityId",nt_entityId);
                        bundle.putString("nt_Name",nt_Name);
                        bundle.putString("nt_entityType",nt_entityType);
                        bundle.putString("nt_Position",nt_Position);
                        bundle.putString("nt_CompanyName",nt_CompanyName);
                        bundle.putInt("nt_CompanyId",nt_CompanyId);
                        bundle.putString("nt_ProfilePictureFileKey",nt_ProfilePictureFileKey);
                        bundle.putBoolean("nt_contact_notemployed",nt_contact_notemployed);
                        bundle.putBoolean("nt_company_isFavorite",nt_company_isFavorite);
                        bundle.putBoolean("nt_contact_isFavorite",nt_contact_isFavorite);
                        bundle.putString("nt_company_tradingName",nt_company_tradingName);
                        // The Boolean fields that may still be null are mapped to false, because
                        // putBoolean takes a primitive and unboxing null would throw.
                        bundle.putBoolean("nt_company_notavaliable",nt_company_notavaliable==null?false:nt_company_notavaliable);
                        bundle.putBoolean("nt_product_notavaliable",nt_product_notavaliable);
                        bundle.putString("nt_product_id",nt_product_id);
                        bundle.putString("nt_product_displayname",nt_product_displayname);
                        bundle.putString("nt_product_unit",nt_product_unit);
                        bundle.putDouble("nt_product_price",nt_product_price);
                        bundle.putString("nt_product_currencyname",nt_product_currencyname);
                        bundle.putString("nt_product_vat",nt_product_vat);
                        bundle.putString("nt_product_logoId",nt_product_logoId);
                        bundle.putBoolean("nt_product_noInventory",nt_product_noInventory);
                        bundle.putBoolean("nt_product_isFavorite",nt_product_isFavorite);
                        bundle.putString("nt_product_jsonProductDetail",nt_product_jsonProductDetail);
                        bundle.putInt("nt_customappdoc_customAppId",nt_customappdoc_customAppId);
                        bundle.putString("nt_customappdoc_customAppName",nt_customappdoc_customAppName);
                        bundle.putString("nt_customappdoc_documentStatusColor",nt_customappdoc_documentStatusColor);
                        bundle.putInt("nt_customappdoc_documentStatus",nt_customappdoc_documentStatus);
                        bundle.putBoolean("nt_customappdoc_documentCanApprove",nt_customappdoc_documentCanApprove==null?false:nt_customappdoc_documentCanApprove);
                        bundle.putBoolean("nt_customappdoc_documentApplicationApproval",nt_customappdoc_documentApplicationApproval==null?false:nt_customappdoc_documentApplicationApproval);
                        bundle.putString("nt_customappdoc_documentApprovedByName",nt_customappdoc_documentApprovedByName);
                        bundle.putSerializable("nt_customappdoc_documentApproveDate",nt_customappdoc_documentApproveDate);
                        bundle.putString("jsonCustomApplication_document",jsonCustomApplication_document);
                        bundle.putString("nt_jsonReadersIdToString",nt_jsonReadersIdToString);
                        bundle.putString("nt_jsonWritersIdToString",nt_jsonWritersIdToString);
                        bundle.putBoolean("showstats",showstats);
                        fOpportunities.setArguments(bundle);
                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fOpportunities",  fOpportunities, true);
                    }
                    else
                    {
                        // Without a parent entity, the detail screen of the new opportunity opens
                        // with the id from the result and the current domain.
                        fOpportunityDetail fOpportunityDetail = new fOpportunityDetail();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        fOpportunityDetail.setArguments(bundle);
                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fOpportunityDetail",  fOpportunityDetail, true);
                    }
                }
                else
                {
                    Log.e("TEAMGRAM","fOpportunityCreate asyncListenerOpportunityEdit.onComplete - Result==false. Message: "+modelOpportunityCreateResult.Message + " - MessageCode:" +modelOpportunityCreateResult.MessageCode);
                    // Message code 0 gives the plain not-saved notice. The entity-limit code gets
                    // an analytics event and a dialog. Any other code hides the keyboard and shows
                    // a generic server error.
                    if (modelOpportunityCreateResult.MessageCode == 0)
                    {
                    Snackbar.make(getView(), getString(R.string.opportunity_notsaved), Snackbar.LENGTH_LONG).show();
                    }
                    else if (modelOpportunityCreateResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue())
                    {
                        // A fresh Config is read here to get the domain sent with the analytics
                        // event.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        Config config = new Config(prefs);
                        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("LimitException")
                                .setAction(config.SelectedDomain())
                                .setLabel("OpportunityEntityLimitExceeded").build());

                        // The dialog has only a negative OK button, so it informs without offering
                        // any action.
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.gopremium)
                                .setMessage(R.string.opportunity_entity_limit_exceeded)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // A failure while dismissing is swallowed, so closing the
                                        // dialog cannot crash the screen.
                                        try{dialog.dismiss();}catch (Exception e){}
                                    }
                                }).show();
                    }
                    else
                    {
                        // Hides the soft keyboard first, then shows the generic server error.
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                    }
                }//if else
            }//onComplete
        };//asyncListenerOpportunityEdit

    }

    @Override
    public void onDetach()
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onDetach fired");

        super.onDetach();
    }

    @Override
    public void onPause()
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onPause fired");
        super.onPause();
        // Hides the soft keyboard whenever the screen pauses, using the form's window token, so
        // view must already be inflated.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Builds the whole form in a fixed order: argument parsing, view lookup, required labels,
     * parent and lead prefill, security rights, autocomplete adapters, date picker, spinners,
     * custom-field rows, then saved-state restore and reminders. Restore has to come after the
     * spinners and custom rows exist, because it selects spinner positions and finds custom
     * widgets by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //region Lifecycle
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are not declared in this class, so they come from
        // BaseFragment. They are refreshed each time the view is created.
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fOpportunityCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        //endregion

        //Setup variables
        if (relationChipsOtherRelated == null)
        {
            // Chip lists are created only when missing, so a rebuilt view of the retained fragment
            // keeps the relations collected before.
            relationChipsOtherRelated = new ArrayList<>();
        }
        if (relationChipsRelatedProducts == null)
        {
            relationChipsRelatedProducts = new ArrayList<>();
        }

        //region Tracker
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .build());
        //endregion

        //region Get View and initialize controls

        view = inflater.inflate(R.layout.opportunity_create, container, false);

        ll_customFields = view.findViewById(R.id.ll_customFields);

        Bundle bundle = this.getArguments();
        // Custom-field definitions arrive as a JSON list in the arguments. A missing key gives an
        // empty string, for which Gson returns null.
        String jsonOpportunityCustomFieldsList = bundle.getString("jsonOpportunityCustomFields", "");
        // Dates in the parsed JSON are read with this pattern. The same Gson instance is reused
        // below for the document, metadata and attachment JSON.
        Gson gson =  new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        Type listType = new TypeToken<List<ModelCustomFields>>() {}.getType();
        // opportunityCustomFields is null when the argument is empty, and every custom-field step
        // below checks for that.
        opportunityCustomFields = gson.fromJson(jsonOpportunityCustomFieldsList, listType);

        tv_securityrights = view.findViewById(R.id.tv_securityrights);
        tv_securityrightsHint = view.findViewById(R.id.tv_securityrightsHint);
        tv_customer = view.findViewById(R.id.tv_customer);
        et_customer_auto = view.findViewById(R.id.et_customer_auto);
        et_attn_auto = view.findViewById(R.id.et_attn_auto);
        et_opportunityname = view.findViewById(R.id.et_opportunityname);
        et_description = view.findViewById(R.id.et_description);
        multiAutoCompleteTextView_otherrelated = view.findViewById(R.id.multiAutoCompleteTextView_otherrelated);
        multiAutoCompleteTextView_relatedproducts = view.findViewById(R.id.multiAutoCompleteTextView_relatedproducts);
        tv_closedlostreason= view.findViewById(R.id.tv_closedlostreason);
        tv_closedlostreasondetailed= view.findViewById(R.id.tv_closedlostreasondetailed);
        sp_closedlostreason= view.findViewById(R.id.sp_closedlostreason);
        et_closedlostreason = view.findViewById(R.id.et_closedlostreason);
        sp_status = view.findViewById(R.id.sp_status);
        tv_stage = view.findViewById(R.id.tv_stage);
        sp_stage = view.findViewById(R.id.sp_stage);
        sp_probability = view.findViewById(R.id.sp_probability);
        tv_expectingclosingdate = view.findViewById(R.id.tv_expectingclosingdate);

        tv_expectingclosingdateValue = view.findViewById(R.id.tv_expectingclosingdateValue);
        tv_amount = view.findViewById(R.id.tv_amount);
        et_amount = view.findViewById(R.id.et_amount);
        sp_currency = view.findViewById(R.id.sp_currency);
        tv_amount_realized = view.findViewById(R.id.tv_amount_realized);
        rl_price_realized = view.findViewById(R.id.rl_price_realized);
        et_amount_realized = view.findViewById(R.id.et_amount_realized);
        sp_currency_realized = view.findViewById(R.id.sp_currency_realized);
        sw_publish = view.findViewById(R.id.sw_publish);
        tv_selectcontacsofcompany = view.findViewById(R.id.tv_selectcontacsofcompany);

            // Each required flag appends an asterisk to its label; a required customer, for
            // example, shows the customer label followed by *.
            dealCustomerRequired = config.GetDealCustomerRequired();
        if (dealCustomerRequired == true)
        {
            tv_customer.setText(activity.getString(R.string.opportunity_createedit_customer)+"*");
        }
        else
        {
            tv_customer.setText(activity.getString(R.string.opportunity_createedit_customer));
        }

        dealStageIsRequired = config.GetDealStageIsRequired();
        if (dealStageIsRequired == true)
        {
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage)+"*");
        }
        else
        {
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage));
        }

        dealExpectedAmountIsRequired = config.GetDealExpectedAmountIsRequired();
        if (dealExpectedAmountIsRequired == true)
        {
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount)+"*");
        }
        else
        {
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount));
        }

        dealExpectedClosingDateIsRequired = config.GetDealExpectedClosingDateIsRequired();
        if (dealExpectedClosingDateIsRequired == true)
        {
            tv_expectingclosingdate.setText(activity.getString(R.string.opportunity_createedit_expectingclosingdate)+"*");
        }
        else
        {
            tv_expectingclosingdate.setText(activity.getString(R.string.opportunity_createedit_expectingclosingdate));
        }

        // The contacts-of-company link is made visible when a company fills the customer field,
        // and hidden when the field is emptied or a contact is chosen. A click hands both
        // autocomplete fields to CommonFunctions.
        tv_selectcontacsofcompany.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CommonFunctions.showAndUseCompanyContacts(activity, et_customer_auto,et_attn_auto);
            }
        });

        //endregion

        //region Config variables

        nt_bIsOwn = false;
        // Defaults are set before the arguments are read, so every field has a value even without
        // a bundle. getString without a default can still return null for an absent key, for
        // example nt_entityType.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId =0;
        nt_ProfilePictureFileKey="";
        nt_contact_notemployed=false;
        nt_company_isFavorite=false;
        nt_contact_isFavorite=false;
        nt_product_id="";
        nt_product_displayname="";
        nt_product_unit="";
        nt_product_price= 0.0d;
        nt_product_currencyname="";
        nt_lead_LeadId=0;
        nt_lead_RelatedCompanyId=0;
        nt_lead_RelatedCompanyName="";
        nt_lead_RelatedCompanyController="";
        nt_lead_RelatedCompanyOwn=false;
        nt_lead_RelatedContactId=0;
        nt_lead_RelatedContactName="";
        nt_lead_RelatedContactController="";
        nt_lead_RelatedContactOwn=false;
        nt_jsonReadersIdToString="";
        nt_jsonWritersIdToString="";

        // All argument reads happen inside this block. The token-view options and token listeners
        // are installed here too, so they are skipped when there are no arguments.
        if (bundle != null)
        {
            showstats = bundle.getBoolean("showstats");
            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn",false);
            nt_entityId = bundle.getInt("nt_entityId",0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_Position = bundle.getString("nt_Position");
            nt_CompanyName = bundle.getString("nt_CompanyName");
            nt_CompanyId = bundle.getInt("nt_CompanyId",0);
            nt_ProfilePictureFileKey =bundle.getString("nt_ProfilePictureFileKey");
            nt_contact_notemployed=bundle.getBoolean("nt_contact_notemployed",false);
            nt_company_isFavorite=bundle.getBoolean("nt_company_isFavorite",false);
            nt_contact_isFavorite=bundle.getBoolean("nt_contact_isFavorite",false);
            // Most string reads from here on pass an empty-string default, so absent keys give ""
            // rather than null.
            nt_company_tradingName=bundle.getString("nt_company_tradingName","");
            nt_product_notavaliable=bundle.getBoolean("nt_product_notavaliable",false);
            nt_product_id=bundle.getString("nt_product_id","");
            nt_product_displayname=bundle.getString("nt_product_displayname","");
            nt_product_unit=bundle.getString("nt_product_unit","");
            nt_product_price=bundle.getDouble("nt_product_price",0.0d);
            nt_product_currencyname=bundle.getString("nt_product_currencyname","");
            nt_product_vat = bundle.getString("nt_product_vat","");
            nt_product_logoId = bundle.getString("nt_product_logoId","");
            nt_product_noInventory=bundle.getBoolean("nt_product_noInventory",false);
            nt_product_isFavorite=bundle.getBoolean("nt_product_isFavorite",false);
            nt_product_jsonProductDetail=bundle.getString("nt_product_jsonProductDetail");
            nt_lead_LeadId=bundle.getInt("nt_lead_LeadId",0);
            nt_lead_RelatedCompanyId=bundle.getInt("nt_lead_RelatedCompanyId",0);
            nt_lead_RelatedCompanyName= bundle.getString("nt_lead_RelatedCompanyName");
            nt_lead_RelatedCompanyController= bundle.getString("nt_lead_RelatedCompanyController");
            nt_lead_RelatedCompanyOwn= bundle.getBoolean("nt_lead_RelatedCompanyOwn",false);
            nt_lead_RelatedContactId=bundle.getInt("nt_lead_RelatedContactId",0);
            nt_lead_RelatedContactName= bundle.getString("nt_lead_RelatedContactName");
            nt_lead_RelatedContactController= bundle.getString("nt_lead_RelatedContactController");
            nt_lead_RelatedContactOwn= bundle.getBoolean("nt_lead_RelatedContactOwn",false);
            nt_customappdoc_customAppId=bundle.getInt("nt_customappdoc_customAppId",0);
            nt_customappdoc_customAppName=bundle.getString("nt_customappdoc_customAppName","");
            nt_customappdoc_documentStatusColor=bundle.getString("nt_customappdoc_documentStatusColor","");
            nt_customappdoc_documentStatus=bundle.getInt("nt_customappdoc_documentStatus",0);
            nt_customappdoc_documentCanApprove=bundle.getBoolean("nt_customappdoc_documentCanApprove",false);
            nt_customappdoc_documentApplicationApproval=bundle.getBoolean("nt_customappdoc_documentApplicationApproval",false);
            nt_customappdoc_documentApprovedByName=bundle.getString("nt_customappdoc_documentApprovedByName","");
            // The approve date travels as a Serializable and is cast back to Date.
            nt_customappdoc_documentApproveDate=(Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
            jsonCustomApplication_document=bundle.getString("jsonCustomApplication_document","");
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString","");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString","");

            // Both token views reject duplicates, do not collapse and do not guess a token from
            // free text. Tapping a chip selects it.
            multiAutoCompleteTextView_otherrelated.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
            multiAutoCompleteTextView_otherrelated.allowDuplicates(false);
            multiAutoCompleteTextView_otherrelated.allowCollapse(false);
            multiAutoCompleteTextView_otherrelated.performBestGuess(false);

            multiAutoCompleteTextView_relatedproducts.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
            multiAutoCompleteTextView_relatedproducts.allowDuplicates(false);
            multiAutoCompleteTextView_relatedproducts.allowCollapse(false);
            multiAutoCompleteTextView_relatedproducts.performBestGuess(false);


            //region Related
            multiAutoCompleteTextView_otherrelated.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>()
            {
                // Chip ids work as commands. 0 opens the create-company dialog, -1 opens the
                // create-contact dialog, and a positive id is a real entity. Any other negative id
                // is removed at once. The placeholder chip is removed before the dialog opens, and
                // the dialog is given the token view.
                @Override
                public void onTokenAdded(ModelRelationChips relation)
                {
                    Log.d("TEAMGRAM", "fOpportunityCreate onTokenAddedOtherRelated token():" + relation);
                    if (relation.getId() == 0)
                    {
                        multiAutoCompleteTextView_otherrelated.removeObject(relation);
                        InplaceCreateEntity.showCreateCompanyDialog(activity, relation, multiAutoCompleteTextView_otherrelated, null);
                    }
                    else if (relation.getId() == -1)
                    {
                        multiAutoCompleteTextView_otherrelated.removeObject(relation);
                        InplaceCreateEntity.showCreateContactDialog(activity, relation, multiAutoCompleteTextView_otherrelated, null);
                    }
                    else if (relation.getId() > 0)
                    {
                        // Counts the chips that have the new chip's id. removeChip ends up as the
                        // last match in view order.
                        int chipsFound = 0;
                        ModelRelationChips removeChip = null;
                        List<ModelRelationChips> listChips = multiAutoCompleteTextView_otherrelated.getObjects();
                        // The check treats one match as the new chip itself. With two matches, for
                        // example two chips with id 57, the last one is removed and the list is
                        // not extended.
                        for (ModelRelationChips chip : listChips)
                        {
                            Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded chip.getName():" + chip.getName() + " - id:" +chip.getId());
                            if (chip.getId() == relation.getId())
                            {
                                chipsFound++;
                                removeChip = chip;
                            }//if
                        }//for


                        if (chipsFound>1)
                        {
                            multiAutoCompleteTextView_otherrelated.removeObject(removeChip);
                            Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded deleting duplicate chip.getName():" + removeChip.getName()+ " - id:" +removeChip.getId());
                        }
                        else
                        {
                            // Chips flagged as edit-mode additions are not copied into the list.
                            // Other chips are copied as new related chips that keep id, name,
                            // company name, type and title.
                            if (!relation.getIsEditModeAdd())
                            {
                                Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded adding relationChips - relation.getName():" + relation.getName()+ " - id:" +relation.getId());
                                ModelRelationChips newRel = new ModelRelationChips(false, "related", relation.getId(), relation.getName(),relation.getCompanyName(),relation.getType(),relation.getTitle());
                                relationChipsOtherRelated.add(newRel);
                            }//if
                        }//if else
                    }
                    else
                    {
                        // Negative ids other than -1 are removed with no further action.
                        multiAutoCompleteTextView_otherrelated.removeObject(relation);
                    }
                }

                @Override
                public void onTokenRemoved(ModelRelationChips relation)
                {
                    Log.d("TEAMGRAM", "fOpportunityCreate onTokenRemovedOtherRelated token():" + relation);
                    // Rebuilds the list from the chips still shown, so after a removal the list
                    // matches the view's current tokens, whatever object was removed.
                    relationChipsOtherRelated.clear();
                    ArrayList<ModelRelationChips> temp = (ArrayList<ModelRelationChips>) multiAutoCompleteTextView_otherrelated.getObjects();
                    for (ModelRelationChips c : temp)
                    {
                        relationChipsOtherRelated.add(c);
                    }
                }

                public void onTokenIgnored(ModelRelationChips relation)
                {
                }
            });
            //endregion

            //region RelatedProducts
            multiAutoCompleteTextView_relatedproducts.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>()
            {
                @Override
                public void onTokenAdded(ModelRelationChips relation)
                {
                    Log.d("TEAMGRAM", "fOpportunityCreate onTokenAddedRelatedProducts token():" + relation);
                    // Product chips: -2 opens the create-product dialog and -99999 is dropped.
                    // Every other id, including 0 and other negatives, goes through the same
                    // duplicate check as the other-related view.
                    if (relation.getId() == -2)
                    {
                        // The placeholder is removed first; the product dialog is then given the
                        // token view.
                        multiAutoCompleteTextView_relatedproducts.removeObject(relation);
                        InplaceCreateEntity.showCreateProductDialog(activity, relation, multiAutoCompleteTextView_relatedproducts, null);
                    }
                    else if (relation.getId() != -99999)
                    {
                        int chipsFound = 0;
                        ModelRelationChips removeChip = null;
                        List<ModelRelationChips> listChips = multiAutoCompleteTextView_relatedproducts.getObjects();
                        for (ModelRelationChips chip : listChips)
                        {
                            Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded chip.getName():" + chip.getName() + " - id:" +chip.getId());
                            if (chip.getId() == relation.getId())
                            {
                                chipsFound++;
                                removeChip = chip;
                            }//if
                        }//for


                        // With more than one match, the last same-id chip is removed and
                        // relationChipsRelatedProducts is left as it was.
                        if (chipsFound>1)
                        {
                            multiAutoCompleteTextView_relatedproducts.removeObject(removeChip);
                            Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded deleting duplicate chip.getName():" + removeChip.getName()+ " - id:" +removeChip.getId());
                        }
                        else
                        {
                            if (!relation.getIsEditModeAdd())
                            {
                                Log.d("TEAMGRAM", "fOpportunityCreate onTokenAdded adding relationChips - relation.getName():" + relation.getName()+ " - id:" +relation.getId());
                                ModelRelationChips newRel = new ModelRelationChips(false, "related", relation.getId(), relation.getName(),relation.getCompanyName(),relation.getType(),relation.getTitle());
                                relationChipsRelatedProducts.add(newRel);
                            }//if
                        }//if else

                    }
                    else
                    {
                        multiAutoCompleteTextView_relatedproducts.removeObject(relation);
                    }
                }

                @Override
                public void onTokenRemoved(ModelRelationChips relation)
                {
                    Log.d("TEAMGRAM", "fOpportunityCreate onTokenRemovedRelatedProducts token():" + relation);
                    // Unlike the other-related view, this removes only the given object from the
                    // list. Whether a matching copy is found depends on how ModelRelationChips
                    // defines equality.
                    relationChipsRelatedProducts.remove(relation);
                }

                public void onTokenIgnored(ModelRelationChips relation)
                {
                }
            });
            //endregion

            if (nt_entityId > 0)
            {
                // The parent entity becomes a chip with its id, name and type. It is added to a
                // token view only for products and custom-application documents.
                ModelRelationChips dummy = new ModelRelationChips(false, "related", nt_entityId, nt_Name,"",nt_entityType,"");

                // The type strings are compared exactly. An entity type other than Product,
                // Company, Contact and CustomApplication only reaches the log line below.
                if (nt_entityType.equals("Product"))
                {
                    multiAutoCompleteTextView_relatedproducts.addObject(dummy);
                }
                if (nt_entityType.equals("Company"))
                {
                    // Text set in code is applied with the adapter detached, so
                    // AutoCompleteTextView does not run the filter and start a search. The adapter
                    // read back here is whatever is attached at this point, since the search
                    // adapter is installed further down.
                    ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
                    et_customer_auto.setAdapter(null);
                    et_customer_auto.setText(nt_Name);
                    et_customer_auto.setTag(nt_entityId);
                    et_customer_auto.setAdapter(customerAdapter);

                    // A company customer makes the contacts-of-company link available straight
                    // away.
                    tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
                }
                if (nt_entityType.equals("Contact"))
                {
                    // A contact parent fills the customer field with the contact's company and the
                    // contact field with the contact itself.
                    ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
                    et_customer_auto.setAdapter(null);
                    et_customer_auto.setText(nt_CompanyName);
                    et_customer_auto.setTag(nt_CompanyId);
                    et_customer_auto.setAdapter(customerAdapter);

                    ArrayAdapter<ModelQuickSearchResultsResult> attnAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter();
                    et_attn_auto.setAdapter(null);
                    et_attn_auto.setText(nt_Name);
                    et_attn_auto.setTag(nt_entityId);
                    et_attn_auto.setAdapter(attnAdapter);
                }
                if (nt_entityType.equals("CustomApplication"))
                {
                    // The document becomes an other-related chip, and its JSON is then searched
                    // for a customer.
                    multiAutoCompleteTextView_otherrelated.addObject(dummy);

                    // The document JSON is parsed with the shared Gson. A null document or a
                    // document with no custom field data leaves the customer field empty.
                    ModelDocumentOfApp document = gson.fromJson(jsonCustomApplication_document, new TypeToken<ModelDocumentOfApp>()
                    {
                    }.getType());


                    if (document!=null)
                    {
                        if (document.CustomFieldDatas!=null)
                        {
                            ModelCustomFieldDatas selectedCompany = null;

                            for (ModelCustomFieldDatas cfField : document.CustomFieldDatas)
                            {
                                // Only custom fields of type 7, 8 or 12 with a non-empty value are
                                // considered, and the first one found is used.
                                if ((cfField.CustomFieldType == 7 || cfField.CustomFieldType == 8 || cfField.CustomFieldType == 12)&& cfField.Value!=null && !cfField.Value.isEmpty())
                                {
                                    selectedCompany = cfField;
                                    break;
                                }
                            }

                            if (selectedCompany != null)
                            {
                                // The field's value is parsed as a basic entity. Its Name becomes
                                // the customer text and its Id the tag.
                                ModelBasicEntity selected = gson.fromJson(selectedCompany.Value, new TypeToken<ModelBasicEntity>() {}.getType());
                                ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
                                et_customer_auto.setAdapter(null);
                                et_customer_auto.setText(selected.Name);
                                et_customer_auto.setTag(selected.Id);
                                et_customer_auto.setAdapter(customerAdapter);
                            }

                        } // if customfields!=null
                    }//if document!=null
                }
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - assigning opportunity to specific entry. Id:" + nt_entityId+ " - isOwn:" +nt_bIsOwn);
            }//maybe end

            // A lead's related company fills the customer field and shows the contacts-of-company
            // link. If a customer was already set from the parent entity above, this replaces it.
            if (nt_lead_RelatedCompanyId > 0)
            {
                ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
                et_customer_auto.setAdapter(null);
                et_customer_auto.setText(nt_lead_RelatedCompanyName);
                et_customer_auto.setTag(nt_lead_RelatedCompanyId);
                et_customer_auto.setAdapter(customerAdapter);
                tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - assigning opportunity to specific entry. Id:" + nt_lead_RelatedCompanyId+ " - isOwn:" +nt_lead_RelatedCompanyOwn);
            }//maybe end

            if (nt_lead_RelatedContactId > 0)
            {
                // The lead's related contact becomes an other-related chip whose type is the
                // controller string from the arguments.
                ModelRelationChips dummy = new ModelRelationChips(false, "related", nt_lead_RelatedContactId, nt_lead_RelatedContactName,"",nt_lead_RelatedContactController,"");
                multiAutoCompleteTextView_otherrelated.addObject(dummy);
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - assigning opportunity to specific entry. Id:" + nt_lead_RelatedContactId+ " - isOwn:" +nt_lead_RelatedContactOwn);
            }//maybe end

        }//maybe end



        // The current user is always recorded as owner. Editors and readers are filled next.
        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;

        tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityRightsHelper.showSecurityRights(activity,modelSecurityRightsEditors,modelSecurityRightsReaders,modelSecurityRightsOwner);
            }
        });

        // When both rights strings are empty, there are no parent rights to copy. Editors are
        // filled first (true), then readers (false), either from the defaults or from the writer
        // and reader id strings.
        if (nt_jsonReadersIdToString.isEmpty() && nt_jsonWritersIdToString.isEmpty())
        {
            //opportunity is created without a parent entity
            SecurityRightsHelper.populateDefaultSecurityRights(activity,true,"Opportunity",modelSecurityRightsEditors,modelSecurityRightsReaders);
            SecurityRightsHelper.populateDefaultSecurityRights(activity,false,"Opportunity",modelSecurityRightsEditors,modelSecurityRightsReaders);
        }
        else
        {
            //opportunity is created with a underlying entity whom we assume that it already has correct security rights
            SecurityRightsHelper.populateSecurityRights(activity,nt_jsonWritersIdToString,true,false,modelSecurityRightsEditors,modelSecurityRightsReaders);
            SecurityRightsHelper.populateSecurityRights(activity,nt_jsonReadersIdToString,false,false,modelSecurityRightsEditors,modelSecurityRightsReaders);
        }

        //region Right permissions
        // Security Right Changes
        if (config.GetCantRightChange("Opportunity"))
        {
            // When config forbids changing opportunity rights, the rights rows are hidden, and the
            // rights filled above go to the task unchanged.
            tv_securityrights.setVisibility(View.GONE);
            tv_securityrightsHint.setVisibility(View.GONE);
        }
        else
        {
            tv_securityrights.setVisibility(View.VISIBLE);
            tv_securityrightsHint.setVisibility(View.VISIBLE);
        }
        //endregion

        //endregion

        //region Autocompletetextviews
        filterCustomerName = new Filter()
        {

            // Debounce settings: a search starts 1000 ms after the last qualifying keystroke. The
            // message code only has to be unique within this filter's own handler.
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            // Created on the main thread in onCreateView, so this handler runs the updater task on
            // the main thread even though performFiltering posts to it from a filter worker
            // thread.
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityCreate onCreateView filterCustomerName doing a search");

                    // The query is the text captured when the message was posted. The updater task
                    // is given the customer field and its adapter.
                    AdapterUpdaterTaskContactOrCompanyName adapterUpdaterTask = new AdapterUpdaterTaskContactOrCompanyName(activity, et_customer_auto, adapterCustomerName, msg.obj.toString());
                    adapterUpdaterTask.execute();
                }
            };


            @Override
            protected FilterResults performFiltering(CharSequence filterName)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView Filter:" + filterName + " thread: " + Thread.currentThread());
                // Only queries of three or more characters are searched. Each new query cancels
                // the pending message and posts again, so typing acm and then acme within a second
                // runs one search, for acme, a second after the last key.
                if (filterName != null && filterName.length() > 2)
                {

                    Log.d("TEAMGRAM", "fOpportunityCreate onCreateView filterCustomerName sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterName), mAutoCompleteDelay);
                }

                // Returning null with an empty publishResults leaves the adapter untouched here.
                // Results reach the dropdown only through the updater task.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {

            }
        };

        // Search adapter for the customer field. getFilter returns the debounce filter, and
        // getView draws each result in the two-line relation layout.
        adapterCustomerName = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line)
        {
            @Override
            public Filter getFilter()
            {
                return filterCustomerName;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A row layout is inflated only when there is no convertView to reuse.
                if (convertView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult company = getItem(position);
                TextView tv_firstline = convertView.findViewById(R.id.firstline);
                // A trading name, when present, follows in parentheses: the name Acme with the
                // trading name AC shows Acme (AC ). The second line shows the company name.
                tv_firstline.setText(company.name+ (TextUtils.isEmpty(company.tradingName) ?"" : " (" + company.tradingName+" )"));

                TextView tv_secondline = convertView.findViewById(R.id.secondline);
                tv_secondline.setText(company.companyName);

                // Contacts (Individual) get the contacts icon and companies (Party) get the
                // companies icon. Other types keep whatever icon the reused row had.
                if (company.type.equals( "Individual"))
                {
                    tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                }
                else if (company.type.equals( "Party"))
                {
                    tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                }

                tv_firstline.setCompoundDrawablePadding(5);

                return convertView;
            }

        };

        et_customer_auto.setAdapter(adapterCustomerName);
        // Automatic notification is off, so adding or clearing items does not refresh the dropdown
        // until notifyDataSetChanged is called.
        adapterCustomerName.setNotifyOnChange(false);

        et_customer_auto.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);

                // Result ids work as commands, like the chip ids. A positive id is a real pick, -1
                // opens create-contact and 0 opens create-company.
                ModelQuickSearchResultsResult modelContactsOrCompanies = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);

                if (modelContactsOrCompanies.id > 0)
                {

                    // The adapter is detached around setText, so choosing an item does not start a
                    // new search for the chosen name.
                    et_customer_auto.setAdapter(null);
                    et_customer_auto.setText(modelContactsOrCompanies.name);
                    et_customer_auto.setTag(modelContactsOrCompanies.id);
                    et_customer_auto.setAdapter(adapterCustomerName);

                    // Only companies (type Party) make the contacts-of-company link visible; a
                    // contact hides it.
                    if (modelContactsOrCompanies.type.equals( "Party"))
                    {
                        tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tv_selectcontacsofcompany.setVisibility(View.GONE);
                    }
                }//ifCompany
                else if (modelContactsOrCompanies.id == -1)
                {
                    // Text and tag are cleared before the create dialog opens, so no earlier
                    // selection is left in the field; the dialog is given the field.
                    et_customer_auto.setText("");
                    et_customer_auto.setTag("");
                    InplaceCreateEntity.showCreateContactDialog(activity, modelContactsOrCompanies, null, et_customer_auto);
                }
                else if (modelContactsOrCompanies.id == 0)
                {
                    et_customer_auto.setText("");
                    et_customer_auto.setTag("");
                    InplaceCreateEntity.showCreateCompanyDialog(activity, modelContactsOrCompanies, null, et_customer_auto);
                }
            }//onItemClick
        });

        et_customer_auto.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Hides the contacts-of-company link as soon as the customer text becomes empty.
                if (TextUtils.isEmpty(et_customer_auto.getText().toString()))
                {
                    tv_selectcontacsofcompany.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {

            }

            @Override
            public void afterTextChanged(Editable arg0)
            {

            }
        });

        filterAttn = new Filter()
        {

            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            // Uses the code 101, the same as filterOtherRelated. Each filter posts and removes
            // messages only on its own handler, so equal codes do not interfere.
            private static final int MESSAGE_TEXT_CHANGED = 101;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityCreate onCreateView filterAttn doing a search");

                    // Contact-only search for the attention field, using the text captured when
                    // the message was posted.
                    AdapterUpdaterTaskContact adapterUpdaterTask = new AdapterUpdaterTaskContact(activity, et_attn_auto, adapterAttn, msg.obj.toString());
                    adapterUpdaterTask.execute();
                }
            };


            @Override
            protected FilterResults performFiltering(CharSequence filterName)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView Filter:" + filterName + " thread: " + Thread.currentThread());
                // Debounces like the customer filter. In addition, text of two characters or fewer
                // clears the selected contact id, so a partly erased name is not saved with the
                // old id.
                if (filterName != null && filterName.length() > 2)
                {

                    Log.d("TEAMGRAM", "fOpportunityCreate onCreateView sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterName), mAutoCompleteDelay);
                }
                else
                {
                    //If filterName is too short then reset the id
                    et_attn_auto.setTag("");
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {

            }
        };

        // Contact adapter for the attention field. It follows the customer adapter's pattern, but
        // rows show no trading name.
        adapterAttn = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line)
        {
            @Override
            public Filter getFilter()
            {
                return filterAttn;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult company = getItem(position);
                TextView tv_firstline = convertView.findViewById(R.id.firstline);
                // Rows show the name and company, and only Individual results get an icon.
                tv_firstline.setText(company.name);
                TextView tv_secondline = convertView.findViewById(R.id.secondline);
                tv_secondline.setText(company.companyName);
                if (company.type.equals( "Individual"))
                {
                    tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                }
                tv_firstline.setCompoundDrawablePadding(5);

                return convertView;
            }

        };

        et_attn_auto.setAdapter(adapterAttn);
        adapterAttn.setNotifyOnChange(false);

        et_attn_auto.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);

                ModelQuickSearchResultsResult modelContacts = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);

                // A positive id is a real contact and -1 opens create-contact. Other ids, such as
                // 0, do nothing here.
                if (modelContacts.id > 0)
                {
                    et_attn_auto.setAdapter(null);
                    et_attn_auto.setText(modelContacts.name);
                    et_attn_auto.setTag(modelContacts.id);
                    et_attn_auto.setAdapter(adapterAttn);
                }//
                else if (modelContacts.id == -1)
                {
                    et_attn_auto.setText("");
                    et_attn_auto.setTag("");
                    InplaceCreateEntity.showCreateContactDialog(activity, modelContacts, null, et_attn_auto);
                }
            }//onItemClick
        });

        //endregion

        //region Datepickers
        final DateTime todaysDate = new DateTime();
        // datetoDate seeds the picker calendar with today; todaysDate is the date the Clear button
        // resets it to.
        final DateTime datetoDate = new DateTime();


        // Styles the date value as a tappable field with a calendar icon, black 16sp text and
        // fixed padding.
        tv_expectingclosingdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
        tv_expectingclosingdateValue.setCompoundDrawablePadding(5);
        tv_expectingclosingdateValue.setTextSize(16);
        tv_expectingclosingdateValue.setPadding(2, 1, 0, 1);
        tv_expectingclosingdateValue.setTextColor(Color.parseColor("#000000"));

        // cal holds the last chosen date and is shared by the listener, the picker's start values
        // and the Clear button. Joda months are 1-based and Calendar months 0-based, hence the -1.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, datetoDate.getYear());
        cal.set(Calendar.MONTH, datetoDate.getMonthOfYear() - 1);
        cal.set(Calendar.DAY_OF_MONTH, datetoDate.getDayOfMonth());

        final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The displayed text comes from RelDate. The tag is built from the picker values
                // with a 1-based month and no padding, so the fifth of March becomes year-3-5.
                String xdueDateRel = RelDate.DateViewer(activity, new DateTime(cal.getTime()), false, true, false,true);
                tv_expectingclosingdateValue.setText(xdueDateRel);
                tv_expectingclosingdateValue.setTag(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);

            }//onDateSet
        };//datePickerDialogListener

        tv_expectingclosingdateValue.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The picker opens on the last chosen date, or on today if nothing was chosen or
                // Clear was used.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);

                // The neutral Clear button empties both text and tag, so saveOpportunity sends an
                // empty closing date. It also moves cal back to today for the next opening.
                pickerDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        cal.set(Calendar.YEAR, todaysDate.getYear());
                        cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                        cal.set(Calendar.DAY_OF_MONTH, todaysDate.getDayOfMonth());

                        tv_expectingclosingdateValue.setText(null);
                        tv_expectingclosingdateValue.setTag(null);
                        dialog.dismiss();

                    }
                });
                pickerDialog.show();
            }
        });

        //endregion

        //region Multicompletetextviews
        filterOtherRelated = new Filter()
        {

            // Same debounce scheme as the customer filter, feeding the other-related token view
            // through its own updater task.
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private static final int MESSAGE_TEXT_CHANGED = 101;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityCreate onCreateView filterOtherRelated doing a search");

                    // Searches for other related entities with the text captured when the message
                    // was posted.
                    AdapterUpdaterTaskOtherRelated adapterUpdaterTask = new AdapterUpdaterTaskOtherRelated(activity, multiAutoCompleteTextView_otherrelated, adapter_otherrelated, msg.obj.toString());
                    adapterUpdaterTask.execute();
                }
            };


            @Override
            protected FilterResults performFiltering(CharSequence filterName)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView Filter:" + filterName + " thread: " + Thread.currentThread());
                if (filterName != null && filterName.length() > 2)
                {

                    Log.d("TEAMGRAM", "fOpportunityCreate onCreateView filterOtherRelated sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterName), mAutoCompleteDelay);
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {

            }
        };

        filterRelatedProducts = new Filter()
        {

            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            // Same debounce scheme for related products, with its own handler and the message code
            // 102.
            private static final int MESSAGE_TEXT_CHANGED = 102;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityCreate onCreateView filterRelatedProducts doing a search");

                    // The product updater task is given the related-products token view and its
                    // adapter.
                    AdapterUpdaterTaskRelatedProducts adapterUpdaterTask = new AdapterUpdaterTaskRelatedProducts(activity, multiAutoCompleteTextView_relatedproducts, adapter_relatedproducts, msg.obj.toString());
                    adapterUpdaterTask.execute();
                }
            };


            @Override
            protected FilterResults performFiltering(CharSequence filterName)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView Filter:" + filterName + " thread: " + Thread.currentThread());
                if (filterName != null && filterName.length() > 2)
                {

                    Log.d("TEAMGRAM", "fOpportunityCreate onCreateView filterRelatedProducts sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, filterName), mAutoCompleteDelay);
                }

                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {

            }
        };


        // Dropdown adapters for the two token views. Their getFilter returns the debounce filters,
        // and their rows show name, company name and a type icon.
        adapter_otherrelated = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item)
        {
            @Override
            public Filter getFilter()
            {
                return filterOtherRelated;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips chip = getItem(position);
                TextView tv_firstline = convertView.findViewById(R.id.firstline);
                tv_firstline.setText(chip.getName());
                TextView tv_secondline = convertView.findViewById(R.id.secondline);
                tv_secondline.setText(chip.getCompanyName());

                // The icon follows the chip type string. Unknown types get no new icon.
                switch (chip.getType())
                {
                    case "Individual":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts,0,0,0);
                        break;
                    case "Party":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                        break;
                    case "Own":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                        break;
                    case "Opportunity":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
                        break;
                    case "Product":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                        break;
                    default:
                        // do nothing
                        break;
                }

                tv_firstline.setCompoundDrawablePadding(5);

                return convertView;
            }

        };


        adapter_relatedproducts = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item)
        {
            @Override
            public Filter getFilter()
            {
                return filterRelatedProducts;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                if (convertView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips product = getItem(position);
                TextView tv_firstline = convertView.findViewById(R.id.firstline);
                tv_firstline.setText(product.getName());
                TextView tv_secondline = convertView.findViewById(R.id.secondline);
                tv_secondline.setText(product.getCompanyName());
                switch (product.getType())
                {
                    case "Individual":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts,0,0,0);
                        break;
                    case "Party":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                        break;
                    case "Own":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                        break;
                    case "Opportunity":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
                        break;
                    case "Product":
                        tv_firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                        break;
                    default:
                        // do nothing
                        break;
                }

                tv_firstline.setCompoundDrawablePadding(5);

                return convertView;
            }

        };

        // The token views use these adapters, whose filters start the searches above.
        multiAutoCompleteTextView_otherrelated.setAdapter(adapter_otherrelated);
        multiAutoCompleteTextView_relatedproducts.setAdapter(adapter_relatedproducts);
        //endregion

        final List<String> si_statuslist = new ArrayList<>();

        // Order matters. The status sent on save is the selected position, from 0 (open, active)
        // to 5 (closed, cancelled), because ArrayAdapter uses the position as the item id.
        si_statuslist.add(0, getString(R.string.opportunity_status_openactive));
        si_statuslist.add(1, getString(R.string.opportunity_status_openonhold));

        si_statuslist.add(2, getString(R.string.opportunity_status_closedwon));
        si_statuslist.add(3, getString(R.string.opportunity_status_closedlost));
        si_statuslist.add(4, getString(R.string.opportunity_status_closedabandoned));
        si_statuslist.add(5, getString(R.string.opportunity_status_closedcancelled));

        // Plain string adapter. The list order and the position-based ids must stay aligned with
        // the checks in the listener and in saveOpportunity.
        ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, si_statuslist);
        dataAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_status.setAdapter(dataAdapterStatus);
        sp_status.setPadding(2, 1, 0, 1);


        // Runs on every selection change, so restoring a saved position also updates which rows
        // are visible.
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Status 2 shows the realized amount row. Statuses 3, 4 and 5 show the lost-reason
                // spinner and text box. Any other status hides both groups.
                int status = (int) sp_status.getSelectedItemId();
                if (status == 2) //closedwon
                {
                    tv_amount_realized.setVisibility(View.VISIBLE);
                    rl_price_realized.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_amount_realized.setVisibility(View.GONE);
                    rl_price_realized.setVisibility(View.GONE);
                }

                if (status == 3 || status == 4 || status == 5) // 3=closedlost, 4=closedabandoned, 5=closedcancelled
                {
                    tv_closedlostreason.setVisibility(View.VISIBLE);
                    tv_closedlostreasondetailed.setVisibility(View.VISIBLE);
                    et_closedlostreason.setVisibility(View.VISIBLE);
                    sp_closedlostreason.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_closedlostreason.setVisibility(View.GONE);
                    tv_closedlostreasondetailed.setVisibility(View.GONE);
                    et_closedlostreason.setVisibility(View.GONE);
                    sp_closedlostreason.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        //Closed Lost Reasons
        List<ModelSpinnerKeyValue> listCLR = new ArrayList<>();
        // Scheduled-request metadata from config supplies custom closed reasons, custom stages and
        // time zones. When it is missing or has no custom reasons, four built-in reasons with keys
        // 1 to 4 are used. Both lists start with a choose entry keyed 0.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        if (scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomReasonsOpportunity != null && scheduledRequestsMetadata.CustomReasonsOpportunity.size()>0)
        {
            Log.d("TEAMGRAM", "fOpportunityCreateEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity!=null");
            listCLR.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelScheduledRequestsMetadata.CustomReasonsOpportunity customReason : scheduledRequestsMetadata.CustomReasonsOpportunity)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:" +customReason.Id + " - Name:" + customReason.Name);
                listCLR.add(new ModelSpinnerKeyValue(customReason.Id, customReason.Name));
            }//for
        }//
        else
        {
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity==null");
            listCLR.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            listCLR.add(new ModelSpinnerKeyValue(1, getString(R.string.opportunity_closereason_highprices)));
            listCLR.add(new ModelSpinnerKeyValue(2, getString(R.string.opportunity_closereason_paymentterms)));
            listCLR.add(new ModelSpinnerKeyValue(3, getString(R.string.opportunity_closereason_deliverytime)));
            listCLR.add(new ModelSpinnerKeyValue(4, getString(R.string.opportunity_closereason_warrantyterms)));
        }

        // KeyValueSpinnerAdapter keeps a key with each entry. saveOpportunity sends the value of
        // the selected entry as the closed reason.
        KeyValueSpinnerAdapter dataAdapterCLR = new KeyValueSpinnerAdapter(activity, listCLR);
        sp_closedlostreason.setAdapter(dataAdapterCLR);
        sp_closedlostreason.setPadding(2, 1, 0, 1);

        List<ModelSpinnerKeyValue> listCS = new ArrayList<>();

        // Custom stages switch hasCustomStage on, which sends the selected key as stageCustomId on
        // save. Otherwise the built-in stages 1 to 5 go to stageId. Key 0 is the choose entry,
        // which fails the required check.
        if (scheduledRequestsMetadata!=null && scheduledRequestsMetadata.CustomStages != null && scheduledRequestsMetadata.CustomStages.size()>0)
        {
            hasCustomStage = true;
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null");
            listCS.add(new ModelSpinnerKeyValue(0, getString(R.string.opportunity_stage_choose)));
            for (ModelScheduledRequestsMetadata.CustomStage customStage : scheduledRequestsMetadata.CustomStages)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:" +customStage.Id + " - Name:" + customStage.Name);
                listCS.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }//for
        }
        else
        {
            hasCustomStage = false;
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages==null");
            listCS.add(new ModelSpinnerKeyValue(0, getString(R.string.opportunity_stage_choose)));
            listCS.add(new ModelSpinnerKeyValue(1, getString(R.string.opportunity_stage_identifyingcontacts)));
            listCS.add(new ModelSpinnerKeyValue(2, getString(R.string.opportunity_stage_contacted)));
            listCS.add(new ModelSpinnerKeyValue(3, getString(R.string.opportunity_stage_requestForProposal)));
            listCS.add(new ModelSpinnerKeyValue(4, getString(R.string.opportunity_stage_proposalSubmitted)));
            listCS.add(new ModelSpinnerKeyValue(5, getString(R.string.opportunity_stage_contract)));
        }

        KeyValueSpinnerAdapter dataAdapterCS = new KeyValueSpinnerAdapter(activity, listCS);
        sp_stage.setAdapter(dataAdapterCS);
        sp_stage.setPadding(2, 1, 0, 1);


        // Probability choices by position: 0 is choose, then 0, 25, 50, 75 and 100 percent.
        // saveOpportunity turns the position back into the percentage.
        List<String> list = new ArrayList<>();
        list.add(0, getString(R.string.opportunity_probability_choose));
        list.add(1, getString(R.string.opportunity_probability_0));
        list.add(2, getString(R.string.opportunity_probability_25));
        list.add(3, getString(R.string.opportunity_probability_50));
        list.add(4, getString(R.string.opportunity_probability_75));
        list.add(5, getString(R.string.opportunity_probability_100));

        ArrayAdapter<String> dataAdapterProbability = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list);
        dataAdapterProbability.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_probability.setAdapter(dataAdapterProbability);
        sp_probability.setPadding(2, 1, 0, 1);


        //region SpinnerContract Dialog Prices
        MyAdapterSpinnerPrice adapter;
        // Both currency spinners use the same lookup list. The first choice depends on the
        // language setting: position 0 for en, position 2 for any other language.
        adapter = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
        sp_currency.setAdapter(adapter);
        sp_currency.setPadding(2, 1, 0, 1);

        if (config.SelectedLanguage(true).equals("en"))
        {
            sp_currency.setSelection(0); // 0 is position in the Adapter!!
        }
        else
        {
            sp_currency.setSelection(2); // 2 is position in the Adapter!!
        }

        //endregion

        //region SpinnerRealizedContract Dialog Prices
        adapter = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
        // The realized-amount currency gets its own adapter instance over the same list, with the
        // same language-based default.
        sp_currency_realized.setAdapter(adapter);
        sp_currency_realized.setPadding(2, 1, 0, 1);

        if (config.SelectedLanguage(true).equals("en"))
        {
            sp_currency_realized.setSelection(0); // 0 is position in the Adapter!!
        }
        else
        {
            sp_currency_realized.setSelection(2); // 2 is position in the Adapter!!
        }

        //endregion

        //region create CustomFields
        if (opportunityCustomFields != null)
        {
            // A fresh camera file object is handed to the custom-field helper, which builds the
            // custom widgets into ll_customFields. Those widgets are later found by field Id.
            modelCameraFile = new ModelCameraFile();
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this,ll_customFields,modelCameraFile,opportunityCustomFields,null,true,null);
        }
        //endregion

        //savedInstance
        if(savedInstanceState!=null)
        {
            // Restore runs after all widgets and adapters exist and reverses onSaveInstanceState
            // key by key.
            Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - savedInstanceState != null");
            String et_customer_auto_text = savedInstanceState.getString("et_customer_auto_text");
            String et_customer_auto_id = savedInstanceState.getString("et_customer_auto_id");
            // Customer and contact are restored only when both text and id were saved. The id
            // comes back as a String.
            if (et_customer_auto_text != null && et_customer_auto_id != null && et_customer_auto != null )
            {
                // The adapter is detached around setText, so restoring the text does not start a
                // search.
                ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter();
                et_customer_auto.setAdapter(null);
                et_customer_auto.setText(et_customer_auto_text);
                et_customer_auto.setTag(et_customer_auto_id);
                et_customer_auto.setAdapter(customerAdapter);
            }

            String et_attn_auto_text = savedInstanceState.getString("et_attn_auto_text");
            String et_attn_auto_id = savedInstanceState.getString("et_attn_auto_id");
            if (et_attn_auto_text != null && et_attn_auto_id != null && et_attn_auto != null )
            {
                ArrayAdapter<ModelQuickSearchResultsResult> customerAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter();
                et_attn_auto.setAdapter(null);
                et_attn_auto.setText(et_attn_auto_text);
                et_attn_auto.setTag(et_attn_auto_id);
                et_attn_auto.setAdapter(customerAdapter);
            }

            String tv_expectingclosingdateValue_tag = savedInstanceState.getString("tv_expectingclosingdateValue_tag");
            if (tv_expectingclosingdateValue_tag != null && tv_expectingclosingdateValue != null )
            {
                // The display text is rebuilt from the saved tag. A tag that cannot be parsed
                // leaves the text empty.
                DateTime today = new DateTime();
                String xdueDateRel = "";
                try
                {
                    DateTime dt = new DateTime(tv_expectingclosingdateValue_tag);
                    xdueDateRel = RelDate.DateViewer(activity, dt, false, true, false, true);
                } catch (Exception e)
                {

                }
                tv_expectingclosingdateValue.setText(xdueDateRel);
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - tv_expectingclosingdateValue.setText(xdueDateRel): " + xdueDateRel);
                // Parsing with yyyy-MM-dd also accepts the unpadded month and day that the picker
                // writes.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try
                {
                    date = simpleDateFormat.parse(tv_expectingclosingdateValue_tag);

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);

                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);


                    // The tag is written back in the picker's unpadded form with a 1-based month,
                    // so a saved year-3-5 comes back as year-3-5. cal is not updated here, so the
                    // picker still opens on today.
                    tv_expectingclosingdateValue.setTag(year + "-" + (month+1) + "-" + day);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

            }


            // getInt returns 0 for a missing key, so a missing position selects the first entry.
            Integer sp_status_position = savedInstanceState.getInt("sp_status_position");
            if (sp_status_position != null )
            {
                sp_status.setSelection(sp_status_position);
            }

            Integer sp_stage_position = savedInstanceState.getInt("sp_stage_position");
            if (sp_stage_position != null )
            {
                sp_stage.setSelection(sp_stage_position);
            }

            Integer sp_probability_position = savedInstanceState.getInt("sp_probability_position");
            if (sp_probability_position != null )
            {
                sp_probability.setSelection(sp_probability_position);
            }

            String cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath!=null)
            {
                Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                // The saved camera path replaces the camera file object that was created for the
                // custom-field helper above. onActivityResult and the permission result then use
                // this one.
                modelCameraFile = new ModelCameraFile();
                modelCameraFile.CameraFilePath = cameraFilePath;
                modelCameraFile.CameraFile = new File(cameraFilePath);
            }


            // Each custom widget gets its saved tag back. Date, date-time and attachment fields
            // also rebuild what they show from that tag.
            if (opportunityCustomFields!=null)
            {
                for (ModelCustomFields customFieldData: opportunityCustomFields)
                {
                    if (customFieldData.Type == 0)
                    {
                        // Types 0, 1 and 2 get only their tag back; no display text is rebuilt for
                        // them.
                        EditText et_customfield_value = view.findViewById(customFieldData.Id);
                        et_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 1)
                    {
                        EditText et_customfield_value = view.findViewById(customFieldData.Id);
                        et_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 2)
                    {
                        EditText et_customfield_value = view.findViewById(customFieldData.Id);
                        et_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 3)
                    {
                        TextView tv_customfield = view.findViewById(customFieldData.Id);
                        String customfield_value_tag = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                        tv_customfield.setTag(customfield_value_tag);

                        DateTime today = new DateTime();
                        String customfield_value_text = "";
                        // A missing tag leaves the date field's text empty. A present tag is
                        // parsed with Joda and shown through RelDate.
                        if (customfield_value_tag != null)
                        {
                            try
                            {
                                DateTime dt = new DateTime(customfield_value_tag);
                                customfield_value_text = RelDate.DateViewer(activity, dt, false, true, false,true);
                            }
                            catch(Exception e)
                            {

                            }
                        }
                        tv_customfield.setText(customfield_value_text);
                    }
                    else if (customFieldData.Type == 4)
                    {
                        TextView tv_customfield = view.findViewById(customFieldData.Id);
                        String customfield_value_tag = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                        tv_customfield.setTag(customfield_value_tag);

                        // Date-time fields keep their tag as yyyy-MM-dd HH:mm. A tag that does not
                        // parse leaves the field's text empty.
                        DateTimeFormatter parser = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                        DateTime today = new DateTime();
                        String customfield_value_text = "";
                        if (customfield_value_tag != null)
                        {
                            try
                            {
                                DateTime dt = parser.parseDateTime(customfield_value_tag);
                                customfield_value_text = RelDate.DateViewer(activity, dt, false, false, false,true);
                            }
                            catch(Exception e)
                            {

                            }
                        }//if
                        tv_customfield.setText(customfield_value_text);
                        }
                    else if (customFieldData.Type == 5)
                    {

                        // Spinner fields get only their tag back; the spinner's selection is not
                        // set here.
                        Spinner sp_customfield_value = view.findViewById(customFieldData.Id);
                        sp_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 6)
                    {
                        ExpandableHeightGridView gridViewAtt = view.findViewById(customFieldData.Id);
                        gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                        Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                        Log.d("TEAMGRAM", "fOpportunityCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());
                        if (gridViewAtt.getTag()!=null)
                        {
                            // The attachment JSON array is turned into objects for a new
                            // GridAdapter bound to this field's Id.
                            ModelCustomFieldDataValueAttachment[] attachments = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
                            GridAdapter gridAdapter = new GridAdapter(activity,true,customFieldData.Id,attachments,gridViewAtt,1);
                            gridAdapter.setListItems(attachments);
                            gridViewAtt.setAdapter(gridAdapter);
                        }
                    }
                    else if (customFieldData.Type == 7)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 8)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 9)
                    {
                        TextView custom_field_yes_no = view.findViewById(customFieldData.Id);
                        custom_field_yes_no.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 10)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 11)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 12)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 13)
                    {
                        EditText et_customfield_value = view.findViewById(customFieldData.Id);
                        et_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 14)
                    {
                        EditText et_customfield_value = view.findViewById(customFieldData.Id);
                        et_customfield_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 15)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                    else if (customFieldData.Type == 16)
                    {
                        ContactsCompletionView multiAutoCompleteTextView = view.findViewById(customFieldData.Id);
                        multiAutoCompleteTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    }
                } //for
            }//if

        }// maybe

        //region Reminders
        if (scheduledRequestsMetadata!=null && scheduledRequestsMetadata.TimeZones != null && scheduledRequestsMetadata.TimeZones.size()>0)
        {
            // Reminders are set up only when the metadata lists time zones. The due date is the
            // closing date from the tag, or null when none was chosen or it fails to parse.
            TableLayout tl_reminders = view.findViewById(R.id.tl_task_reminders);

            reminders = new ArrayList<>();
            Date taskdue = null;
            DateTime dt;
            try
            {
                if (tv_expectingclosingdateValue.getTag() != null && !tv_expectingclosingdateValue.getTag().toString().isEmpty())
                {
                    dt = new DateTime(tv_expectingclosingdateValue.getTag().toString());
                    taskdue = dt.toDate();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // The reminder helper is given the current opportunity id, the table to draw into and
            // the reminders list that saveOpportunity later sends.
            RemindersDisplayHelper.showReminders(activity,id,tl_reminders,reminders,R.drawable.contactinfo_black_reminder,"",taskdue,false,0,null);
        }
        //endregion
        return view;
    }//onCreateView

    //endregion

    //region Menu Actions

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Hides the search item and shows the tags and save items, each only if the current menu
        // contains it.
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOpportunityCreate onPrepareOptionsMenu fired");
        MenuItem search = menu.findItem(R.id.search);
        if (search != null)
        {
            search.setVisible(false);
        }

        MenuItem itemTags = menu.findItem(R.id.itemTags);
        if (itemTags != null)
        {
            itemTags.setVisible(true);
        }//if

        MenuItem item = menu.findItem(R.id.itemSave);
        if (item != null)
        {
            item.setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        // Save always consumes the event, since saveOpportunity returns true. The tags item opens
        // the tag editor on relationChipsTags and creates the list first if it is missing.
        switch (item.getItemId())
        {
            case R.id.itemSave:
                return saveOpportunity();
            case R.id.itemTags:
                if (relationChipsTags == null)
                {
                    relationChipsTags = new ArrayList<>();
                }
                TagManagement.showTags(activity,relationChipsTags);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region Helper Methods

    private boolean saveOpportunity()
    {
        // Checks every field and marks all failures at once through the cancel flag, rather than
        // stopping at the first one. Only when nothing failed, including the custom-field check,
        // does it gather status, probability, tags, closed reason and the publish flag and start
        // TaskOpportunityEdit. It returns true in every case, so the menu event is consumed even
        // when nothing is sent.
        String customerId = "";
        // The customer id comes from the field's tag, not its text, so typed text without a chosen
        // item counts as empty.
        if (et_customer_auto.getTag() != null)
        {
            customerId = et_customer_auto.getTag().toString();
        }

        boolean cancel = false;

        if (dealCustomerRequired == true && TextUtils.isEmpty(customerId))
        {
            et_customer_auto.setError(activity.getString(R.string.opportunity_add_customerisrequired));
            cancel = true;
        }
        else
        {
            et_customer_auto.setError(null);
        }

        // The contact id is optional and is sent as an empty string when none was chosen.
        String attn = "";
        if (et_attn_auto.getTag() != null)
        {
            attn = et_attn_auto.getTag().toString();
        }


        String opportunityname = et_opportunityname.getText().toString().trim();
        String description = et_description.getText().toString().trim();

        // Optional values start empty or null and are sent that way when not filled in.
        String expectingclosingdate = "";
        Double amount = null;
        Double amount_realized = null;

        //Closed Lost Reason
        String closedlostreasondetailed = null;

        // An empty or missing tag leaves the closing date empty, and the required flag then marks
        // the date field.
        if (tv_expectingclosingdateValue.getTag() != null && !tv_expectingclosingdateValue.getTag().toString().isEmpty())
        {
            expectingclosingdate = tv_expectingclosingdateValue.getTag().toString();
        }

        if (dealExpectedClosingDateIsRequired == true && TextUtils.isEmpty(expectingclosingdate))
        {
            tv_expectingclosingdateValue.setError(getString(R.string.opportunity_expectedclosingdate_isrequired));
            cancel = true;
        }
        else
        {
            tv_expectingclosingdateValue.setError(null);
        }


        Log.d("TEAMGRAM", "fOpportunityCreate saveTask expectingclosingdateValue :" + expectingclosingdate + " tv_expectingclosingdateValue.getTag(): " + tv_expectingclosingdateValue.getTag());

        if (!et_amount.getText().toString().isEmpty())
        {
            // Non-numeric text, such as a lone ".", leaves amount null and is refused below.
            try { amount = Double.valueOf(et_amount.getText().toString()); } catch (NumberFormatException e) { }
        }//if


        // The amount is refused when it is required but missing, or when text was typed that did
        // not parse. For example, not required and empty gives null with no error, 12.5 gives
        // 12.5, and . gives null and an error.
        if ((dealExpectedAmountIsRequired == true || !et_amount.getText().toString().isEmpty()) && amount == null)
        {
            et_amount.setError(getString(R.string.opportunity_expectedamount_isrequired));
            cancel = true;
        }
        else
        {
            et_amount.setError(null);
        }


        sp_currency.getSelectedItem().toString();
        // The selected currency object supplies the name sent to the task; the id is only logged.
        int currencyId = ((Currency)sp_currency.getSelectedItem()).getID();
        String currencyName = ((Currency)sp_currency.getSelectedItem()).getCurrencyName();
        Log.d("TEAMGRAM", "fOpportunityCreate saveTask currencyName:" + currencyName + " - currencyId: " + currencyId + " - amount:" + amount);

        // The realized amount is optional, but typed text that does not parse marks the field and
        // cancels the save.
        if (!et_amount_realized.getText().toString().isEmpty())
        {
            try { amount_realized = Double.valueOf(et_amount_realized.getText().toString()); }
            catch (NumberFormatException e) { et_amount_realized.setError(getString(R.string.opportunity_write_amount_realized)); cancel = true; }
        }//if


        // The realized currency is read even when no realized amount was entered, and both name
        // and amount go to the task.
        int currencyRealizedId = ((Currency)sp_currency_realized.getSelectedItem()).getID();
        String currencyNameRealized = ((Currency)sp_currency_realized.getSelectedItem()).getCurrencyName();

        Log.d("TEAMGRAM", "fOpportunityCreate saveTask currencyNameRealized:" + currencyNameRealized + " - currencyIdRealized: " + currencyRealizedId + " - amountRealized:" + amount_realized);


        Integer stageCustomId = null;
        int stageId = 0;

        // Only one of the two stage values is filled, chosen by hasCustomStage. The other stays
        // null or 0.
        ModelSpinnerKeyValue stage = (ModelSpinnerKeyValue) sp_stage.getSelectedItem();
        if (hasCustomStage)
        {
            stageCustomId = stage.getKeyId();
        }
        else
        {
            stageId = stage.getKeyId();
        }

        // When the stage is required, the choose entry (key 0) fails: a custom key of 0 and a
        // built-in id of 0 both make this condition true.
        if (dealStageIsRequired == true && (stageCustomId == null || stageCustomId ==0) && stageId == 0)
        {
            tv_stage.setError(getString(R.string.opportunity_stage_isrequired));
            cancel = true;
        }
        else
        {
            tv_stage.setError(null);
        }


        ArrayList<ModelCustomFieldDataEditVo> customFieldDatas = new ArrayList<>();
        // The helper fills customFieldDatas from the custom widgets and returns a flag that, when
        // true, blocks the save.
        Boolean customFieldDataAreNotCorrect = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity,ll_customFields,opportunityCustomFields,customFieldDatas);

        // Nothing is sent unless both the field checks and the custom-field check pass. The marked
        // errors stay on screen for the user to fix.
        if (!cancel && !customFieldDataAreNotCorrect)
        {
            //region Status
            int status = (int) sp_status.getSelectedItemId();

            //endregion

            //region Probability
            int prob = (int) sp_probability.getSelectedItemId();
            // Maps the probability position to a percentage: position 3 gives 50, and position 0
            // (choose) gives null.
            Integer probability = null;

            if (prob == 0)
            { //--choose--
                probability = null;
            }
            else if (prob == 1)
            { // 0%
                probability = 0;
            }
            else if (prob == 2)
            { // 25%
                probability = 25;
            }
            else if (prob == 3)
            { // 50%
                probability = 50;
            }
            else if (prob == 4)
            { // 75%
                probability = 75;
            }
            else if (prob == 5)
            { // 100%
                probability = 100;
            }//prob

            //endregion

            //region Removetags of list
            String tags = "";
            // Tag names are joined with trailing commas and the last character is then removed, so
            // tags A and B give A,B, and then A,B.
            for (ModelRelationChips relation : relationChipsTags)
            {
                String title = relation.getName();
                tags += title + ",";
            }
            String tagsList = CommonFunctions.removeLastChar(tags);
            //endregion

            //region closedLostReason and Details
            String closedlostreasons = ((ModelSpinnerKeyValue) sp_closedlostreason.getSelectedItem()).getValue();

            // The lost reason and its detail are read whatever the status; for other statuses
            // those widgets are hidden, not cleared.
            closedlostreasondetailed = et_closedlostreason.getText().toString().trim();
            //endregion

            //region publish Createcontact
            Boolean publish = sw_publish.isChecked();
            //endregion

            //region Do Create Opportunity
           new TaskOpportunityEdit(
                    asyncListenerOpportunityEdit,
                    getActivity(),
                    id,
                    customerId,
                    attn,
                    opportunityname,
                    description,
                    expectingclosingdate,
                    amount,
                    currencyName,
                    amount_realized,
                    currencyNameRealized,
                    relationChipsOtherRelated,
                    relationChipsRelatedProducts,
                    status,
                    stageId,
                    stageCustomId,
                    probability,
                    tagsList,
                    publish,
                    null,
                    null,
                    nt_lead_LeadId,
                    closedlostreasons,
                    closedlostreasondetailed,
                    modelSecurityRightsEditors,
                    modelSecurityRightsReaders,
                    true,
                    modelSecurityRightsOwner,
                    customFieldDatas,
                    reminders

            ).execute();
            //endregion
        }//if



        return true;
    }//saveOpportunity
    //endregion

    //region Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Every result is passed to both helpers. The custom-field handler gets the camera file
        // object and field definitions, and the barcode handler gets only the custom-field
        // container.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode,imageReturnedIntent,activity,this,ll_customFields,modelCameraFile,opportunityCustomFields,null,true,1);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode,imageReturnedIntent,ll_customFields);
    }//onActivityResult

    //endregion

    //region Permissions result
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults
    )
    {
        Log.d("TEAMGRAM", "fOpportunityCreate onRequestPermissionsResult requestCode:" + requestCode);
        // Permission answers go to the custom-field helper together with the camera file object
        // and field definitions.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode,permissions,grantResults,activity,this,modelCameraFile,opportunityCustomFields);
    }

    //endregion

}//Main
