/*
 * Edits an existing opportunity. onCreateView parses the opportunity JSON passed in the arguments
 * and builds the form: customer and contact autocompletes, related-entity token fields, status,
 * stage, probability and lost-reason spinners, amounts, expected closing date, custom fields,
 * reminders and sharing rights. It fills the form from that record and then lays any saved
 * instance state over it. Many controls keep their real value in the view tag rather than in the
 * shown text; onSaveInstanceState writes those tags to the bundle and onCreateView reads them
 * back. The save menu item calls saveOpportunity, which validates the fields Config marks as
 * required, collects the values and starts TaskOpportunityEdit. onAttach must run before
 * onCreateView, because the listener that handles the save result, the activity field and the
 * price-right flag are set there.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskContact;
import adapterupdaters.AdapterUpdaterTaskContactOrCompanyName;
import adapterupdaters.AdapterUpdaterTaskOtherRelated;
import adapterupdaters.AdapterUpdaterTaskRelatedProducts;

import adapters.KeyValueSpinnerAdapter;
import adapters.MyAdapterSpinnerPrice;

import android.app.Activity;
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
import android.text.Html;
import android.text.TextUtils;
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

import asynctasks.TaskOpportunityEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tokenautocomplete.TokenCompleteTextView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.CustomFieldDataCreateHelper;
import helpers.InplaceCreateEntity;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelOpportunity;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRelatedEntities;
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
 * Retained fragment holding the editing state of one opportunity. Because onCreate retains the
 * instance, list fields such as the relation chips and the sharing-rights objects survive activity
 * recreation while the views are rebuilt in onCreateView.
 */
public class fOpportunityEdit extends BaseFragment {

    /**
     * Raw JSON of the opportunity, read from the arguments under "jsonOpportunitydetail" and
     * parsed with Gson in onCreateView. It is an empty string when the key is absent.
     */
    private String jsonOpportunitydetail;
    /**
     * Opportunity id read from the arguments. It is sent to TaskOpportunityEdit, used as the
     * analytics label, and passed to the detail fragment after a successful save.
     */
    private int id;
    /**
     * Domain the opportunity belongs to, taken from the arguments. It is compared with the
     * currently selected domain to decide whether the login activity is started.
     */
    private String selectedDomainOfId;

    /**
     * Customer field. The text shows the chosen name and the tag holds the chosen entity id, which
     * is what saveOpportunity sends. An empty or null tag means no customer is selected.
     */
    private ClearableAutoCompleteTextView et_customer_auto;
    /**
     * Contact field, using the same text/tag convention as the customer field. Its filter empties
     * the tag whenever the typed text is null or two characters or shorter.
     */
    private ClearableAutoCompleteTextView et_attn_auto;
    private EditText et_opportunityname;
    private EditText et_description;
    /**
     * Token fields whose tokens are ModelRelationChips. Their listeners mirror the user's picks
     * into relationChipsOtherRelated and relationChipsRelatedProducts, which are the lists sent on
     * save.
     */
    private ContactsCompletionView multiAutoCompleteTextView_otherrelated;
    private ContactsCompletionView multiAutoCompleteTextView_relatedproducts;

    /**
     * Status spinner. Its selected item id equals its position, and that position is the status
     * code sent on save. The same code decides whether the realized-amount row and the lost-reason
     * controls are visible.
     */
    private Spinner sp_status;

    /**
     * Lost-reason label, detail label, free-text field and reason spinner. The status listener
     * shows or hides all four together, and they are visible only for statuses 3, 4 and 5.
     */
    private TextView tv_closedlostreason;
    private TextView tv_closedlostreasondetailed;
    private EditText et_closedlostreason;
    private Spinner sp_closedlostreason;

    private TextView tv_stage;

    /**
     * Stage spinner over ModelSpinnerKeyValue entries, with key 0 as the placeholder.
     * hasCustomStage decides whether the keys are custom stage ids or built-in stage numbers.
     */
    private Spinner sp_stage;

    /**
     * Probability spinner. Positions 0 to 5 map to no value, 0, 25, 50, 75 and 100 when the record
     * is loaded and again when the form is saved.
     */
    private Spinner sp_probability;

    /**
     * Expected closing date. The text is the formatted date. The tag is "year-month-day" with a
     * 1-based month and no zero padding, or null once cleared.
     */
    private TextView tv_expectingclosingdateValue;
    private TextView tv_amount_realized;
    private TextView tv_amount;
    /**
     * Expected and realized amount inputs with their currency spinners. They are shown, filled and
     * read only when hasSectionPriceRight is true.
     */
    private EditText et_amount;
    private Spinner sp_currency;
    private RelativeLayout rl_price_realized;
    private EditText et_amount_realized;
    private Spinner sp_currency_realized;

    /**
     * Container the custom-field rows are built into. It is passed to CustomFieldDataCreateHelper
     * when the rows are built, when they are collected for saving, and in activity-result
     * handling.
     */
    private LinearLayout ll_customFields;
    /**
     * Camera file used by the custom-field helpers. Its path is written to the saved state and
     * rebuilt in onCreateView, and the object is handed to the helpers in onActivityResult and
     * onRequestPermissionsResult.
     */
    private ModelCameraFile modelCameraFile;
    /**
     * Custom field definitions and values of the opportunity, kept for saving and for the result
     * callbacks. It stays null when the record has no custom fields.
     */
    private List<ModelCustomFieldDatas> opportunityCustomFieldDatas;
    /**
     * Deserialized opportunity. Nearly all of the fill-in, restore and reminder logic in
     * onCreateView runs only when it is non-null.
     */
    private ModelOpportunity opportunitydetail;
    /**
     * Root view of the form. onPause uses it for the window token and onSaveInstanceState uses it
     * to find custom-field views by id.
     */
    private View view;
    /**
     * Boxed flag from CommonFunctions.hasSectionPriceRight, set in onAttach and unboxed in
     * onCreateView and saveOpportunity. onAttach therefore has to run before either of them.
     */
    private Boolean hasSectionPriceRight;
    /**
     * Required-field switches read from Config in onCreateView. Each one adds an asterisk to its
     * label and makes saveOpportunity reject an empty value for that field.
     */
    private boolean dealExpectedAmountIsRequired;
    private boolean dealStageIsRequired;
    private boolean dealCustomerRequired;
    private boolean dealExpectedClosingDateIsRequired;
    /**
     * Callback for TaskOpportunityEdit, built in onAttach and passed as the first argument of
     * every save task.
     */
    private TaskOpportunityEdit.AsyncListenerOpportunityEdit asyncListenerOpportunityEdit;

    /**
     * Host activity captured in onAttach. It is the Context used for adapters, dialogs, helpers
     * and string lookups throughout the fragment.
     */
    private Activity activity;

    /**
     * True when the metadata supplies custom stages. It decides how the stage spinner is
     * preselected and whether the selected key is sent as customStageId or as stage.
     */
    private Boolean hasCustomStage = false;

    /**
     * Relation lists sent with the save. onCreateView creates them only if they are still null, so
     * the retained instance keeps the same list objects, and then clears and refills them from the
     * record.
     */
    private ArrayList<ModelRelationChips> relationChipsOtherRelated;
    private ArrayList<ModelRelationChips> relationChipsRelatedProducts;
    /**
     * Tag chips edited through the tags menu item. Each chip has id 0 and only its name matters;
     * the names are joined by commas on save.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
    /**
     * Reminders from the record. They are assigned only when the metadata lists time zones and are
     * passed unchanged to the save task.
     */
    private List<ModelReminder> reminders;

    /**
     * Sharing-rights holders filled by SecurityRightsHelper and passed to the save task. They are
     * final, so the click listener, the helper and the task all work on the same three objects.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Copied from the record's CanEditSharingRights. When false it hides the sharing controls, and
     * it is forwarded to the save task.
     */
    Boolean canEditSharingRights= false;


    /**
     * Empty public constructor, which the framework needs to recreate the fragment. All inputs
     * come through the arguments bundle.
     */
    public fOpportunityEdit() {
    }

    /**
     * Retaining the instance keeps fields such as the relation lists and the sharing-rights
     * objects when the activity is recreated. Enabling the options menu lets onPrepareOptionsMenu
     * and onOptionsItemSelected run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fOpportunityEdit onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fOpportunityEdit onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fOpportunityEdit onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fOpportunityEdit onDestroy fired");
        // Releases the text-change listener held statically by TagManagement when this fragment is
        // destroyed.
        TagManagement.removeTextChangedListener();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunityEdit onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Saves what the form keeps in view tags and spinner positions, so that onCreateView can lay
     * it over the reloaded record. Displayed text is saved only for the two autocompletes; every
     * other control is rebuilt from its tag or position.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunityEdit onSaveInstanceState fired");

        // Text and tag are saved under separate keys. onCreateView restores an autocomplete only
        // when both keys are present.
        if (et_customer_auto != null && et_customer_auto.getText() != null) {
            savedInstanceState.putString("et_customer_auto_text", et_customer_auto.getText().toString());
        }
        if (et_customer_auto != null && et_customer_auto.getTag() != null) {
            savedInstanceState.putString("et_customer_auto_id", et_customer_auto.getTag().toString());
        }
        if (et_attn_auto != null && et_attn_auto.getText() != null) {
            savedInstanceState.putString("et_attn_auto_text", et_attn_auto.getText().toString());
        }
        if (et_attn_auto != null && et_attn_auto.getTag() != null) {
            savedInstanceState.putString("et_attn_auto_id", et_attn_auto.getTag().toString());
        }

        // Only the date tag is saved; on restore the displayed text is rebuilt from it.
        if (tv_expectingclosingdateValue != null && tv_expectingclosingdateValue.getTag() != null)
            savedInstanceState.putString("tv_expectingclosingdateValue_tag", tv_expectingclosingdateValue.getTag().toString());

        // Spinner positions are saved rather than values. Restoring them depends on the spinners
        // being rebuilt with the same item order.
        if (sp_status != null)
            savedInstanceState.putInt("sp_status_position", sp_status.getSelectedItemPosition());
        if (sp_stage != null)
            savedInstanceState.putInt("sp_stage_position", sp_stage.getSelectedItemPosition());
        if (sp_probability != null)
            savedInstanceState.putInt("sp_probability_position", sp_probability.getSelectedItemPosition());

        // A null camera file is replaced with an empty object, so the cameraFilePath key is always
        // written, possibly with a null path.
        if (modelCameraFile == null) {
            Log.w("TEAMGRAM", "fOpportunityEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFile= new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fOpportunityEdit onSaveInstanceState - CameraFilePath:" + modelCameraFile.CameraFilePath);
        savedInstanceState.putString("cameraFilePath", modelCameraFile.CameraFilePath);

        // Each custom field is looked up by a view id equal to its CustomFieldId, and its tag is
        // stored under that id as a string key. For example, field 57 is saved under "57".
        if (opportunitydetail != null && opportunitydetail.CustomFieldDatas != null) {
            Log.d("TEAMGRAM", "fOpportunityEdit onSaveInstanceState - saving customFields");
            for (ModelCustomFieldDatas customFieldData : opportunitydetail.CustomFieldDatas) {
                // Types 0-2, 13 and 14 are text inputs; 3, 4 and 9 are text views; 5 is a spinner;
                // 6 is an attachment grid; 7, 8, 10-12, 15 and 16 are token fields. Every branch
                // stores only the tag, and other types are skipped.
                if (customFieldData.CustomFieldType == 0) {
                    EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (et_ != null && et_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), et_.getTag().toString());
                } else if (customFieldData.CustomFieldType == 1) {
                    EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (et_ != null && et_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), et_.getTag().toString());
                } else if (customFieldData.CustomFieldType == 2) {
                    EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (et_ != null && et_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), et_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 3) {
                    // DATE
                    TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (tv_ != null && tv_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), tv_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 4) {
                    // DATETIME
                    TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (tv_ != null && tv_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), tv_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 5) {
                    Spinner sp_ = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                    if (sp_ != null && sp_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), sp_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 6) {
                    // ATTACHMENT
                    Log.d("TEAMGRAM", "fOpportunityEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                    // For attachments the tag is the JSON array of attachments, which onCreateView
                    // parses back into a GridAdapter.
                    ExpandableHeightGridView gv_attachments = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
                    if (gv_attachments != null && gv_attachments.getTag() != null) {
                        Log.d("TEAMGRAM", "fOpportunityEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:" + gv_attachments.getTag().toString());
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), gv_attachments.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 7) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 8) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 9) {
                    TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (tv_ != null && tv_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), tv_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 10) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 11) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 12) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 13) {
                    EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (et_ != null && et_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), et_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 14) {
                    EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (et_ != null && et_.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), et_.getTag().toString());

                } else if (customFieldData.CustomFieldType == 15) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                } else if (customFieldData.CustomFieldType == 16) {
                    ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null)
                        savedInstanceState.putString(String.valueOf(customFieldData.CustomFieldId), contactsCompletionView.getTag().toString());

                }
            }

        }
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Sets up what onCreateView and saveOpportunity read before any view exists: the activity
     * reference, the title, the price-section right and the save callback.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fOpportunityEdit onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        // The title resource is parsed as HTML, so any markup it contains is rendered.
        activity.setTitle(Html.fromHtml(getString(R.string.opportunity_editopp)));

        // Price right checked for "Opportunities". When it is false, the amount and currency
        // controls stay hidden and no amounts are read or sent.
        hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Opportunities");

        asyncListenerOpportunityEdit = new TaskOpportunityEdit.AsyncListenerOpportunityEdit() {

            @Override
            public void onComplete(ModelPostNoteResult result) {
                Log.d("TEAMGRAM", "fOpportunityEdit asyncListenerOpportunityEdit onComplete");

                // A null result or a false Result both count as failure. A snackbar is shown and
                // the form is left as it is, with all input kept.
                if (result == null || !result.Result) {
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.opportunity_notsaved), Snackbar.LENGTH_LONG).show();
                } else {
                    // On success the detail fragment for the same id replaces this one through
                    // fragmentHelpers.performNoBackStackTransaction.
                    fOpportunityDetail fDetail = new fOpportunityDetail();
                    android.os.Bundle arguments = new android.os.Bundle();
                    arguments.putInt("id", id);
                    // The detail fragment receives the currently selected domain, not
                    // selectedDomainOfId.
                    arguments.putString("selectedDomainOfId", config.SelectedDomain());
                    fDetail.setArguments(arguments);
                    fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fOpportunityDetail", fDetail, true);
                }


            }
        };



    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fOpportunityEdit onDetach fired");

        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fOpportunityEdit onPause fired");

        super.onPause();
        // Hides the soft keyboard using the root view's window token. This relies on onAttach and
        // onCreateView having already set activity and view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the form in a fixed order: labels, autocomplete filters and adapters, token fields,
     * spinners, record values, saved-state overrides, then reminders. Record values come after the
     * adapters because selections are set by index. Saved state comes after the record so restored
     * input wins. Reminders come last so they see the final closing date.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Config is rebuilt from the default shared preferences whenever the view is created, so
        // required flags and metadata reflect the current settings.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPreferences);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fOpportunityEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
        // The lists are created only when null, so a retained instance keeps its list objects.
        // They are cleared further down when the record is loaded.
        if (relationChipsOtherRelated==null)
            relationChipsOtherRelated =new ArrayList<>();
        if (relationChipsRelatedProducts==null)
            relationChipsRelatedProducts =new ArrayList<>();

        view = inflater.inflate(R.layout.opportunity_edit, container, false);

        final TextView tv_securityRights = (TextView) view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityRightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);

        TextView tv_customer = (TextView) view.findViewById(R.id.tv_customer);
        et_customer_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_customer_auto);
        et_attn_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_attn_auto);
        et_opportunityname = (EditText) view.findViewById(R.id.et_opportunityname);
        et_description = (EditText) view.findViewById(R.id.et_description);
        multiAutoCompleteTextView_otherrelated = ((ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView_otherrelated));
        multiAutoCompleteTextView_relatedproducts = ((ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView_relatedproducts));

        sp_status = (Spinner) view.findViewById(R.id.sp_status);
        tv_closedlostreason = (TextView) view.findViewById(R.id.tv_closedlostreason);
        tv_closedlostreasondetailed = (TextView) view.findViewById(R.id.tv_closedlostreasondetailed);
        sp_closedlostreason = (Spinner) view.findViewById(R.id.sp_closedlostreason);
        et_closedlostreason = (EditText) view.findViewById(R.id.et_closedlostreason);

        tv_stage = (TextView) view.findViewById(R.id.tv_stage);
        sp_stage = (Spinner) view.findViewById(R.id.sp_stage);

        sp_probability = (Spinner) view.findViewById(R.id.sp_probability);

        TextView tv_expectingclosingdate = (TextView) view.findViewById(R.id.tv_expectingclosingdate);
        tv_expectingclosingdateValue = (TextView) view.findViewById(R.id.tv_expectingclosingdateValue);

        tv_amount_realized = (TextView) view.findViewById(R.id.tv_amount_realized);
        tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        et_amount = (EditText) view.findViewById(R.id.et_amount);
        sp_currency = (Spinner) view.findViewById(R.id.sp_currency);
        rl_price_realized = (RelativeLayout) view.findViewById(R.id.rl_price_realized);
        et_amount_realized = (EditText) view.findViewById(R.id.et_amount_realized);
        sp_currency_realized = (Spinner) view.findViewById(R.id.sp_currency_realized);
        tv_selectcontacsofcompany = (TextView) view.findViewById(R.id.tv_selectcontacsofcompany);

        // Each required flag appends an asterisk to its label. The same flag is checked again in
        // saveOpportunity.
        dealCustomerRequired = config.GetDealCustomerRequired();
        if (dealCustomerRequired) {
            tv_customer.setText(activity.getString(R.string.opportunity_createedit_customer) + "*");
        } else {
            tv_customer.setText(activity.getString(R.string.opportunity_createedit_customer));
        }
        dealStageIsRequired = config.GetDealStageIsRequired();
        if (dealStageIsRequired) {
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage) + "*");
        } else {
            tv_stage.setText(activity.getString(R.string.opportunity_createedit_stage));
        }
        dealExpectedAmountIsRequired = config.GetDealExpectedAmountIsRequired();
        if (dealExpectedAmountIsRequired) {
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount) + "*");
        } else {
            tv_amount.setText(activity.getString(R.string.opportunity_createedit_amount));
        }
        dealExpectedClosingDateIsRequired = config.GetDealExpectedClosingDateIsRequired();
        if (dealExpectedClosingDateIsRequired) {
            tv_expectingclosingdate.setText(activity.getString(R.string.opportunity_createedit_expectingclosingdate) + "*");
        } else {
            tv_expectingclosingdate.setText(activity.getString(R.string.opportunity_createedit_expectingclosingdate));
        }

        // Link that opens the contacts of the chosen customer for the contact field. The customer
        // item click makes it visible only when a "Party" is picked.
        tv_selectcontacsofcompany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                CommonFunctions.showAndUseCompanyContacts(activity, et_customer_auto, et_attn_auto);

            }
        });


        // getArguments() is used without a null check, so this fragment must always be created
        // with arguments that contain at least the id.
        Bundle arguments = getArguments();
        id = arguments.getInt("id");
        Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - id: " + id);

        // Falls back to an empty string when the key is missing, which then differs from any
        // non-empty current domain.
        selectedDomainOfId = CommonFunctions.getBundleString(arguments, "selectedDomainOfId", "selectedDomainOfId", "");
        // A domain mismatch starts the login activity with CLEAR_TOP, but this method still goes
        // on to build the form for the given id.
        if (!selectedDomainOfId.equals(currentSelectedDomain)) {
            Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + currentSelectedDomain + " changing domain");
            Intent myIntent = new Intent(activity, LoginActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }

        // send event
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());

        // Debounced search for the customer field. performFiltering runs on the filter's worker
        // thread and only posts the query to a Handler created here on the UI thread. The updater
        // task is therefore started from the UI thread and is given the field and the adapter. The
        // filter publishes nothing itself.
        filterCustomerName = new Filter() {
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            private static final int MESSAGE_TEXT_CHANGED = 100;
            // A Handler built with the no-argument constructor is bound to the thread that creates
            // it, which here is the UI thread running onCreateView.
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityEdit onCreateView filterCustomerName doing a search");
                    new AdapterUpdaterTaskContactOrCompanyName(activity, et_customer_auto, adapterCustomerName, msg.obj.toString()).execute();
                }
            };

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null) {
                    // Only queries of three characters or more are searched. Removing the pending
                    // message first means a burst of keystrokes produces one search: typing "acm"
                    // then "acme" within a second queues "acm", replaces it with "acme", and
                    // "acme" is searched 1000 ms after the last key.
                    if (constraint.length() > 2) {
                        Log.d("TEAMGRAM", "fOpportunityEdit onCreateView filterCustomerName sendMesageDelayed search ..");
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                    }
                }
                // Returning null together with the empty publishResults means nothing goes through
                // the normal filter result path.
                return null;
            }
        };


        // Customer suggestions adapter. getFilter returns the debounced filter instead of
        // ArrayAdapter's built-in one, and getView draws the name, the company and a type icon
        // using relation_listitem.
        adapterCustomerName = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return filterCustomerName;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult p = getItem(position);

                TextView firstline = ((TextView) convertView.findViewById(R.id.firstline));
                // A non-empty trading name is appended in parentheses. For example, name "North"
                // with trading name "N Shop" shows "North (N Shop )".
                String xname = p.name;
                if (!TextUtils.isEmpty(p.tradingName)) {
                    xname += " (" + p.tradingName + " )";
                }

                firstline.setText(xname);

                ((TextView) convertView.findViewById(R.id.secondline)).setText(p.companyName);

                // Only "Individual" and "Party" entries get an icon set here.
                if (p.type.equals("Individual")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                } else if (p.type.equals("Party")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                }
                firstline.setCompoundDrawablePadding(5);

                return convertView;
            }
        };
        et_customer_auto.setAdapter(adapterCustomerName);
        // With notify-on-change off, adding or clearing items does not refresh the dropdown until
        // notifyDataSetChanged is called.
        adapterCustomerName.setNotifyOnChange(false);
        et_customer_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) l.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) l.getAdapter().getItem(position);
                // Ids above zero are real entities. -1 and 0 are action rows: the field is emptied
                // and the inline contact or company creation dialog opens.
                if (item.id > 0) {
                    // Detaching the adapter around setText stops the text change from running the
                    // filter and searching for the name just chosen. The tag then holds the entity
                    // id that saveOpportunity sends.
                    et_customer_auto.setAdapter(null);
                    et_customer_auto.setText(item.name);
                    et_customer_auto.setTag(item.id);
                    et_customer_auto.setAdapter(adapterCustomerName);

                    // The company-contacts link is shown only for company ("Party") picks and
                    // hidden for every other positive pick.
                    if (item.type.equals("Party")) {
                        tv_selectcontacsofcompany.setVisibility(View.VISIBLE);
                    } else {
                        tv_selectcontacsofcompany.setVisibility(View.GONE);
                    }

                } else if (item.id == -1) {
                    et_customer_auto.setText("");
                    et_customer_auto.setTag("");

                    // vamos abrir o create datacard de pessoas dentro do popup..
                    InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_customer_auto);

                } else if (item.id == 0) {
                    et_customer_auto.setText("");
                    et_customer_auto.setTag("");

                    // vamos abrir o create datacard de companhias dentro do popup..
                    InplaceCreateEntity.showCreateCompanyDialog(activity, item, null, et_customer_auto);
                }
            }
        });


        // Same one-second debounce as the customer filter, but searching contacts through
        // AdapterUpdaterTaskContact. For a null query or one of two characters or fewer it empties
        // the tag, so shortened text no longer counts as a selected contact.
        filterAttn = new Filter() {
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            private static final int MESSAGE_TEXT_CHANGED = 101;
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fOrderEdit onCreateView filterAttn doing a search");
                    new AdapterUpdaterTaskContact(activity, et_attn_auto, adapterAttn, msg.obj.toString()).execute();
                }
            };

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView filterAttn:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null && constraint.length() > 2) {
                    Log.d("TEAMGRAM", "fOpportunityEdit onCreateView filterAttn sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                } else {
                    // Limpamos o tag porque deixou de ter o id desta actividade.
                    et_attn_auto.setTag("");
                }
                return null;
            }
        };

        // Contact suggestions adapter. Only "Individual" entries get an icon, and there is no
        // trading-name suffix.
        adapterAttn = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return filterAttn;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult p = getItem(position);

                TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                firstline.setText(p.name);
                ((TextView) convertView.findViewById(R.id.secondline)).setText(p.companyName);

                if (p.type.equals("Individual")) {
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                }
                firstline.setCompoundDrawablePadding(5);
                return convertView;
            }
        };
        et_attn_auto.setAdapter(adapterAttn);
        adapterAttn.setNotifyOnChange(false);
        et_attn_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) l.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult item = (ModelQuickSearchResultsResult) l.getAdapter().getItem(position);
                // A positive id selects a contact and -1 opens the inline contact creation dialog.
                // Any other id, including 0, leaves the field unchanged.
                if (item.id > 0) {
                    et_attn_auto.setAdapter(null);
                    et_attn_auto.setText(item.name);
                    et_attn_auto.setTag(item.id);
                    et_attn_auto.setAdapter(adapterAttn);

                } else if (item.id == -1) {
                    et_attn_auto.setText("");
                    et_attn_auto.setTag("");

                    // vamos abrir o create datacard de contatos dentro do popup..
                    InplaceCreateEntity.showCreateContactDialog(activity, item, null, et_attn_auto);
                }
            }
        });


        // For both token fields: tapping a token selects or deselects it, duplicates are refused
        // by the view, tokens do not collapse, and best-guess completion is off. The token
        // listeners still check ids themselves.
        multiAutoCompleteTextView_otherrelated.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        multiAutoCompleteTextView_otherrelated.allowDuplicates(false);
        multiAutoCompleteTextView_otherrelated.allowCollapse(false);
        multiAutoCompleteTextView_otherrelated.performBestGuess(false);

        multiAutoCompleteTextView_relatedproducts.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        multiAutoCompleteTextView_relatedproducts.allowDuplicates(false);
        multiAutoCompleteTextView_relatedproducts.allowCollapse(false);
        multiAutoCompleteTextView_relatedproducts.performBestGuess(false);


        /* FILTERS FOR RELATED ENTITIES*/

        filterOtherRelated = new Filter() {
            // Other-related filter with the same one-second debounce and three-character minimum
            // as the customer filter, feeding AdapterUpdaterTaskOtherRelated. Each filter owns its
            // own Handler, so MESSAGE_TEXT_CHANGED only has to be unique within that Handler.
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            private static final int MESSAGE_TEXT_CHANGED = 101;
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityEdit onCreateView filterOtherRelated doing a search");
                    new AdapterUpdaterTaskOtherRelated(activity, multiAutoCompleteTextView_otherrelated, adapter_otherrelated, msg.obj.toString()).execute();
                }
            };


            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null) {
                    if (constraint.length() > 2) {
                        Log.d("TEAMGRAM", "fOpportunityEdit onCreateView filterOtherRelated sendMesageDelayed search ..");
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                    }
                }
                return null;
            }
        };

        // Product filter. For queries of three characters or more, performFiltering starts
        // AdapterUpdaterTaskRelatedProducts directly, passing the token field and its adapter.
        filterRelatedProducts = new Filter() {
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            private static final int MESSAGE_TEXT_CHANGED = 102;
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fOpportunityEdit onCreateView filterRelatedProducts doing a search");
                    new AdapterUpdaterTaskRelatedProducts(activity, multiAutoCompleteTextView_relatedproducts, adapter_relatedproducts, msg.obj.toString()).execute();
                }
            };

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                if (constraint != null) {
                    if (constraint.length() > 2) {
                        Log.d("TEAMGRAM", "fOpportunityEdit onCreateView doing a search ..");
                        new AdapterUpdaterTaskRelatedProducts(activity, multiAutoCompleteTextView_relatedproducts, adapter_relatedproducts, constraint.toString()).execute();
                    }
                }
                return null;
            }
        };

        // Suggestion adapters for the two token fields. getView maps the chip type to an icon;
        // types other than the five listed get no icon set here.
        adapter_otherrelated = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {
            @Override
            public Filter getFilter() {
                return filterOtherRelated;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips p = getItem(position);

                TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                firstline.setText(p.getName());
                ((TextView) convertView.findViewById(R.id.secondline)).setText(p.getCompanyName());

                switch (p.getType()) {
                    case "Individual":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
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
                    case "Own":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                        break;
                }
                firstline.setCompoundDrawablePadding(5);

                return convertView;
            }
        };

        adapter_relatedproducts = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {
            @Override
            public Filter getFilter() {
                return filterRelatedProducts;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips p = getItem(position);

                TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                firstline.setText(p.getName());
                ((TextView) convertView.findViewById(R.id.secondline)).setText(p.getCompanyName());

                switch (p.getType()) {
                    case "Individual":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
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
                    case "Own":
                        firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                        break;
                }
                firstline.setCompoundDrawablePadding(5);

                return convertView;
            }
        };
        multiAutoCompleteTextView_otherrelated.setAdapter(adapter_otherrelated);
        // Other-related listener. Ids 0 and -1 are creation rows: the token is removed and the
        // company or contact dialog opens. Positive ids go through the duplicate check, and any
        // other id is removed.
        multiAutoCompleteTextView_otherrelated.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
            @Override
            public void onTokenAdded(ModelRelationChips relation) {
                Log.d("TEAMGRAM", "fOpportunityEdit onTokenAddedOtherRelated token():" + relation);
                if (relation.getId() == 0) {
                    // vamos fazer o unselect deste e depois lancar o create company dialog.
                    multiAutoCompleteTextView_otherrelated.removeObject(relation);
                    InplaceCreateEntity.showCreateCompanyDialog(activity, relation, multiAutoCompleteTextView_otherrelated, null);
                } else if (relation.getId() == -1) {
                    multiAutoCompleteTextView_otherrelated.removeObject(relation);
                    InplaceCreateEntity.showCreateContactDialog(activity, relation, multiAutoCompleteTextView_otherrelated, null);

                } else if (relation.getId() > 0) {
                    // Counts the tokens that share the new token's id. The new token is already in
                    // getObjects, so a count above 1 means the id was already present and the last
                    // matching token is removed. For example, with tokens 5 and 9, adding 5 again
                    // gives a count of 2, one 5 is dropped and the list is unchanged.
                    int checkDuplicateFlag = 0;
                    ModelRelationChips selectedRelatedChips = null;
                    List<ModelRelationChips> relationList = multiAutoCompleteTextView_otherrelated.getObjects();
                    for (Object object : relationList) {
                        ModelRelationChips chip = (ModelRelationChips) object;
                        Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                        if (chip.getId() == relation.getId()) {
                            checkDuplicateFlag++;
                            selectedRelatedChips = chip;
                        }
                    }
                    if (checkDuplicateFlag > 1) {
                        multiAutoCompleteTextView_otherrelated.removeObject(selectedRelatedChips);
                        Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded deleting duplicate chip.getName():" + selectedRelatedChips.getName() + " - id:" + selectedRelatedChips.getId());

                    } else {
                        // Tokens loaded from the record are flagged isEditModeAdd and are already
                        // in the list. Only user picks are copied into it, as new chips.
                        if (!relation.getIsEditModeAdd()) {
                            Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded adding relationChips - relation.getName():" + relation.getName() + " - id:" + relation.getId());
                            ModelRelationChips mc = new ModelRelationChips(false, "related", relation.getId(), relation.getName(), relation.getCompanyName(), relation.getType(), relation.getTitle());
                            relationChipsOtherRelated.add(mc);
                        }
                    }
                } else {
                    // nenhum novo deve entrar aqui...
                    multiAutoCompleteTextView_otherrelated.removeObject(relation);
                }
            }

            @Override
            public void onTokenRemoved(ModelRelationChips relation) {
                Log.d("TEAMGRAM", "fOpportunityEdit onTokenRemovedOtherRelated token():" + relation);
                // Instead of removing one entry, the list is rebuilt from the tokens still shown.
                // It then holds the token objects themselves, both loaded and picked ones.
                relationChipsOtherRelated.clear();
                List<ModelRelationChips> relationList = multiAutoCompleteTextView_otherrelated.getObjects();
                for (Object object : relationList) {
                    ModelRelationChips chip = (ModelRelationChips) object;
                    relationChipsOtherRelated.add(chip);
                }
            }

            public void onTokenIgnored(ModelRelationChips relation) {

            }
        });

        multiAutoCompleteTextView_relatedproducts.setAdapter(adapter_relatedproducts);
        multiAutoCompleteTextView_relatedproducts.setTokenListener(new TokenCompleteTextView.TokenListener<ModelRelationChips>() {
            @Override
            public void onTokenAdded(ModelRelationChips relation) {
                Log.d("TEAMGRAM", "fOpportunityEdit onTokenAddedRelatedProducts token():" + relation);
                // Related-products listener. Id -2 is the create-product row: the token is removed
                // and the product dialog opens. Any id other than -99999 goes through the same
                // duplicate check as the other field, and -99999 is removed.
                if (relation.getId() == -2) { // se for products..
                    // vamos fazer o unselect deste e depois lancar o create product dialog.
                    multiAutoCompleteTextView_relatedproducts.removeObject(relation);
                    InplaceCreateEntity.showCreateProductDialog(activity, relation, multiAutoCompleteTextView_relatedproducts, null);
                } else if (relation.getId() != -99999) {
                    int checkDuplicateFlag = 0;
                    ModelRelationChips selectedRelatedChips = null;
                    List<ModelRelationChips> relationList = multiAutoCompleteTextView_relatedproducts.getObjects();
                    for (Object object : relationList) {
                        ModelRelationChips chip = (ModelRelationChips) object;
                        Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                        if (chip.getId() == relation.getId()) {
                            checkDuplicateFlag++;
                            selectedRelatedChips = chip;
                        }
                    }
                    if (checkDuplicateFlag > 1) {
                        multiAutoCompleteTextView_relatedproducts.removeObject(selectedRelatedChips);
                        Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded deleting duplicate chip.getName():" + selectedRelatedChips.getName() + " - id:" + selectedRelatedChips.getId());

                    } else {
                        if (!relation.getIsEditModeAdd()) {
                            Log.d("TEAMGRAM", "fOpportunityEdit onTokenAdded adding relationChips - relation.getName():" + relation.getName() + " - id:" + relation.getId());
                            ModelRelationChips mc = new ModelRelationChips(false, "related", relation.getId(), relation.getName(), relation.getCompanyName(), relation.getType(), relation.getTitle());
                            relationChipsRelatedProducts.add(mc);
                        }
                    }
                } else {
                    // nenhum novo deve entrar aqui...
                    multiAutoCompleteTextView_relatedproducts.removeObject(relation);
                }
            }

            @Override
            public void onTokenRemoved(ModelRelationChips relation) {
                Log.d("TEAMGRAM", "fOpportunityEdit onTokenRemovedRelatedProducts token():" + relation);
                relationChipsRelatedProducts.remove(relation);
            }

            public void onTokenIgnored(ModelRelationChips relation) {

            }
        });

        /* 1 - STATUS */
        List<String> statusItems = new ArrayList<String>();
        // List positions are the status codes. Position 2 drives the realized-amount row, 3-5
        // drive the lost-reason controls, and the record's Status is applied directly as a
        // position.
        statusItems.add(0, getString(R.string.opportunity_status_openactive));
        statusItems.add(1, getString(R.string.opportunity_status_openonhold));
        statusItems.add(2, getString(R.string.opportunity_status_closedwon));
        statusItems.add(3, getString(R.string.opportunity_status_closedlost));
        statusItems.add(4, getString(R.string.opportunity_status_closedabandoned));
        statusItems.add(5, getString(R.string.opportunity_status_closedcancelled));

        //Creating adapter for spinner
        ArrayAdapter<String> dataAdapterStatus = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, statusItems);
        // Drop down layout style
        dataAdapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting data adapter to spinner
        sp_status.setAdapter(dataAdapterStatus);
        sp_status.setPadding(2, 1, 0, 1);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // For an ArrayAdapter the item id equals the position, so this value is the status
                // code.
                int status = (int) sp_status.getSelectedItemId();
                // For example, choosing position 2 shows the realized amount and hides the
                // lost-reason controls. Choosing 4 hides the realized amount and shows the four
                // lost-reason controls.
                if (status == 2) {
                    tv_amount_realized.setVisibility(View.VISIBLE);
                    rl_price_realized.setVisibility(View.VISIBLE);
                } else {
                    tv_amount_realized.setVisibility(View.GONE);
                    rl_price_realized.setVisibility(View.GONE);
                }

                if (status == 3 || status == 4 || status == 5) {
                    tv_closedlostreason.setVisibility(View.VISIBLE);
                    tv_closedlostreasondetailed.setVisibility(View.VISIBLE);
                    et_closedlostreason.setVisibility(View.VISIBLE);
                    sp_closedlostreason.setVisibility(View.VISIBLE);
                } else {
                    tv_closedlostreason.setVisibility(View.GONE);
                    tv_closedlostreasondetailed.setVisibility(View.GONE);
                    et_closedlostreason.setVisibility(View.GONE);
                    sp_closedlostreason.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        /* ClosedLostReason */
        // populate spinner
        final List<ModelSpinnerKeyValue> closedLostReason = new ArrayList<>();
        // Metadata JSON stored in Config. It is parsed with a Gson instance that is reused later
        // for the record and the attachment tags. A null or empty string gives a null object, and
        // the built-in lists are used instead.
        String scheduledRequestsMetadataString = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(scheduledRequestsMetadataString, ModelScheduledRequestsMetadata.class);
        // Custom lost reasons replace the built-in four when at least one exists. In both cases
        // the placeholder with key 0 sits at position 0.
        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomReasonsOpportunity != null && scheduledRequestsMetadata.CustomReasonsOpportunity.size()>0){
            Log.d("TEAMGRAM","fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity!=null");
            closedLostReason.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for(ModelScheduledRequestsMetadata.CustomReasonsOpportunity customReason:scheduledRequestsMetadata.CustomReasonsOpportunity) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:" + customReason.Id + " - Name:" + customReason.Name);
                closedLostReason.add(new ModelSpinnerKeyValue(customReason.Id, customReason.Name));
            }
        } else {
            Log.d("TEAMGRAM","fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity==null");
            closedLostReason.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            closedLostReason.add(new ModelSpinnerKeyValue(1, getString(R.string.opportunity_closereason_highprices)));
            closedLostReason.add(new ModelSpinnerKeyValue(2, getString(R.string.opportunity_closereason_paymentterms)));
            closedLostReason.add(new ModelSpinnerKeyValue(3, getString(R.string.opportunity_closereason_deliverytime)));
            closedLostReason.add(new ModelSpinnerKeyValue(4, getString(R.string.opportunity_closereason_warrantyterms)));
        }
        KeyValueSpinnerAdapter closedLostReasonAdapter = new KeyValueSpinnerAdapter(activity, closedLostReason);
        sp_closedlostreason.setAdapter(closedLostReasonAdapter);
        sp_closedlostreason.setPadding(2, 1, 0, 1);


        /* 3 - STAGE */
        // populate spinner
        final List<ModelSpinnerKeyValue> stage = new ArrayList<>();
        // Non-empty custom stages switch the form into custom-stage mode. Without them, five
        // built-in stages with keys 1-5 follow the placeholder.
        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomStages != null && scheduledRequestsMetadata.CustomStages.size()>0){
            hasCustomStage = true;
            Log.d("TEAMGRAM","fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages!=null");
            stage.add(new ModelSpinnerKeyValue(0, getString(R.string.opportunity_stage_choose)));
            for(ModelScheduledRequestsMetadata.CustomStage customStage:scheduledRequestsMetadata.CustomStages) {
                Log.d("TEAMGRAM","fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:"+ customStage.Id + " - Name:" + customStage.Name);
                stage.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        } else {
            Log.d("TEAMGRAM","fOpportunityEdit onCreateView - scheduledRequestsMetadata.CustomStages==null");
            hasCustomStage = false;
            stage.add(new ModelSpinnerKeyValue(0, getString(R.string.opportunity_stage_choose)));
            stage.add(new ModelSpinnerKeyValue(1, getString(R.string.opportunity_stage_identifyingcontacts)));
            stage.add(new ModelSpinnerKeyValue(2, getString(R.string.opportunity_stage_contacted)));
            stage.add(new ModelSpinnerKeyValue(3, getString(R.string.opportunity_stage_requestForProposal)));
            stage.add(new ModelSpinnerKeyValue(4, getString(R.string.opportunity_stage_proposalSubmitted)));
            stage.add(new ModelSpinnerKeyValue(5, getString(R.string.opportunity_stage_contract)));
        }
        KeyValueSpinnerAdapter stageAdapter = new KeyValueSpinnerAdapter(activity, stage);
        sp_stage.setAdapter(stageAdapter);
        sp_stage.setPadding(2, 1, 0, 1);

        /* 4 - PROBABILITY */
        List<String> probabilityItems = new ArrayList<String>();
        // Position mapping used when loading and in saveOpportunity: 0 is no value, 1 is 0, 2 is
        // 25, 3 is 50, 4 is 75 and 5 is 100.
        probabilityItems.add(0, getString(R.string.opportunity_probability_choose));
        probabilityItems.add(1, getString(R.string.opportunity_probability_0));
        probabilityItems.add(2, getString(R.string.opportunity_probability_25));
        probabilityItems.add(3, getString(R.string.opportunity_probability_50));
        probabilityItems.add(4, getString(R.string.opportunity_probability_75));
        probabilityItems.add(5, getString(R.string.opportunity_probability_100));

        //Creating adapter for spinner
        ArrayAdapter<String> dataAdapterProbability = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, probabilityItems);
        // Drop down layout style
        dataAdapterProbability.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting data adapter to spinner
        sp_probability.setAdapter(dataAdapterProbability);
        sp_probability.setPadding(2, 1, 0, 1);

        /* 3 - SPINNER CURRENCY */
        if (hasSectionPriceRight) {
            // Both currency spinners use CurrencyLookup's list, so an index from
            // CurrencyLookup.getIndexOfName selects the same currency in either spinner.
            tv_amount.setVisibility(View.VISIBLE);
            et_amount.setVisibility(View.VISIBLE);
            sp_currency.setVisibility(View.VISIBLE);
            tv_amount_realized.setVisibility(View.VISIBLE);
            et_amount_realized.setVisibility(View.VISIBLE);
            sp_currency_realized.setVisibility(View.VISIBLE);


            MyAdapterSpinnerPrice spinnerArrayAdapterCurrency = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
            sp_currency.setAdapter(spinnerArrayAdapterCurrency);
            sp_currency.setPadding(2, 1, 0, 1);

            MyAdapterSpinnerPrice spinnerArrayAdapterCurrencyRealized = new MyAdapterSpinnerPrice(activity, CurrencyLookup.getList());
            sp_currency_realized.setAdapter(spinnerArrayAdapterCurrencyRealized);
            sp_currency_realized.setPadding(2, 1, 0, 1);

        } else {
            // Without the price right the currency spinners get no adapter. saveOpportunity reads
            // them only under the same flag.
            tv_amount.setVisibility(View.GONE);
            et_amount.setVisibility(View.GONE);
            sp_currency.setVisibility(View.GONE);
            tv_amount_realized.setVisibility(View.GONE);
            et_amount_realized.setVisibility(View.GONE);
            sp_currency_realized.setVisibility(View.GONE);
        }


        // A missing key yields an empty string, which Gson turns into null. The whole fill-in
        // block below is then skipped and the form stays blank.
        jsonOpportunitydetail = arguments.getString("jsonOpportunitydetail", "");
        opportunitydetail = gson.fromJson(jsonOpportunitydetail, ModelOpportunity.class);
        if (opportunitydetail != null) {
            // dados initiais
            canEditSharingRights = opportunitydetail.CanEditSharingRights;

            // dados do opportunity
            ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
            // A fresh camera file is handed to the custom-field helper. It is replaced further
            // down when a saved path is restored.
            modelCameraFile = new ModelCameraFile();
            if (opportunitydetail.CustomFieldDatas != null) {
                opportunityCustomFieldDatas = opportunitydetail.CustomFieldDatas;
                // The helper builds one row per custom field into ll_customFields. Those views are
                // later looked up by CustomFieldId on save and restore.
                CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFile, null, opportunitydetail.CustomFieldDatas, false, null);
            }

            // Name and description come straight from the record; a null value shows as empty
            // text.
            et_opportunityname.setText(opportunitydetail.Name);
            et_description.setText(opportunitydetail.Description);
            // Amounts are filled only with the price right, the same condition under which the
            // currency spinners got adapters.
            if (hasSectionPriceRight) {
                if (opportunitydetail.Amount != null)
                    et_amount.setText(opportunitydetail.Amount.toString());
                // An unknown currency name gives -1. The fallback is index 0 when the selected
                // language is "en" and index 2 otherwise, both positions in CurrencyLookup's list.
                int indexCurrency = CurrencyLookup.getIndexOfName(opportunitydetail.CurrencyName);
                if (indexCurrency == -1) {
                    if (config.SelectedLanguage(true).equals("en")) {
                        sp_currency.setSelection(0);
                    } else {
                        sp_currency.setSelection(2);
                    }
                } else {
                    sp_currency.setSelection(indexCurrency);
                }
                if (opportunitydetail.RealizedAmount != null)
                    et_amount_realized.setText(opportunitydetail.RealizedAmount.toString());
                int indexCurrencyRealized = CurrencyLookup.getIndexOfName(opportunitydetail.RealizedCurrencyName);
                if (indexCurrencyRealized == -1) {
                    if (config.SelectedLanguage(true).equals("en")) {
                        sp_currency_realized.setSelection(0);
                    } else {
                        sp_currency_realized.setSelection(2);
                    }
                } else {
                    sp_currency_realized.setSelection(indexCurrencyRealized);
                }
            }
            // Lost reasons are matched by display value against LostReason, not by key. Without a
            // break the last match wins, and no match leaves the placeholder selected.
            for (int i = 0; i < sp_closedlostreason.getAdapter().getCount(); i++) {
                if (((ModelSpinnerKeyValue) sp_closedlostreason.getAdapter().getItem(i)).getValue().equals(opportunitydetail.LostReason)) {
                    sp_closedlostreason.setSelection(i);
                }
            }
            et_closedlostreason.setText(opportunitydetail.Reason);

            // dados status
            sp_status.setSelection(opportunitydetail.Status, true);

            // dados stage
            KeyValueSpinnerAdapter stageAdapter1 = (KeyValueSpinnerAdapter) sp_stage.getAdapter();
            // Custom stages are matched by the stored CustomStage value. Built-in stages are
            // matched by the numeric Stage key.
            if (hasCustomStage )
                sp_stage.setSelection(stageAdapter1.getIndexByKeyValue(opportunitydetail.CustomStage), true);
            else
                sp_stage.setSelection(stageAdapter1.getIndexByKeyId(opportunitydetail.Stage), true);


            // dados probability
            if (opportunitydetail.Probability == null) {
                // Probability values other than 0, 25, 50, 75 and 100 leave the spinner at its
                // default position.
                sp_probability.setSelection(0, true);
            } else if (opportunitydetail.Probability == 0) {
                sp_probability.setSelection(1, true);
            } else if (opportunitydetail.Probability == 25) {
                sp_probability.setSelection(2, true);
            } else if (opportunitydetail.Probability == 50) {
                sp_probability.setSelection(3, true);
            } else if (opportunitydetail.Probability == 75) {
                sp_probability.setSelection(4, true);
            } else if (opportunitydetail.Probability == 100) {
                sp_probability.setSelection(5, true);
            }

            // dados expectedclosingdate
            final DateTime dateTime = new DateTime();
            // dtFrm defaults to now, so the picker opens on today when there is no date or the
            // date cannot be converted. A conversion failure also leaves the text empty.
            String xdueDateRel = "";
            DateTime dtFrm = new DateTime();
            if (opportunitydetail.ExpectedClosingDate != null) {
                try {
                    dtFrm = new DateTime(opportunitydetail.ExpectedClosingDate);
                    xdueDateRel = RelDate.DateViewer(activity, dtFrm, false, true, false, true);
                } catch (Exception ex) {

                }
            }
            // Styling is applied in code each time the view is built: calendar icon, size 16 and
            // black text.
            tv_expectingclosingdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
            tv_expectingclosingdateValue.setCompoundDrawablePadding(5);
            tv_expectingclosingdateValue.setTextSize(16);
            tv_expectingclosingdateValue.setPadding(2, 1, 0, 1);
            tv_expectingclosingdateValue.setTextColor(Color.parseColor("#000000"));
            tv_expectingclosingdateValue.setText(xdueDateRel);
            // The tag is derived from the Date through Calendar in the device time zone.
            // Calendar.MONTH is zero-based, so month index 2 and day 5 give a tag ending in
            // "-3-5".
            if (opportunitydetail.ExpectedClosingDate != null) {
                Date date = opportunitydetail.ExpectedClosingDate;
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                tv_expectingclosingdateValue.setTag(year + "-" + (month + 1) + "-" + day);
            }
            tv_expectingclosingdateValue.setTextSize(16);
            tv_expectingclosingdateValue.setPadding(2, 1, 0, 1);
            // cal is shared by the date listener, the click handler and the clear button, so the
            // dialog reopens on the last date chosen.
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, dtFrm.getYear());
            cal.set(Calendar.MONTH, dtFrm.getMonthOfYear() - 1);
            cal.set(Calendar.DAY_OF_MONTH, dtFrm.getDayOfMonth());
            // On a pick, the text gets the relative format and the tag gets the y-m-d form that
            // saveOpportunity sends and onSaveInstanceState stores.
            final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker dp, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    cal.set(Calendar.YEAR, selectedYear);
                    cal.set(Calendar.MONTH, selectedMonth);
                    cal.set(Calendar.DAY_OF_MONTH, selectedDay);

                    DateTime dt = new DateTime(cal.getTime());
                    String xdueDate = RelDate.DateViewer(activity, dt, false, true, false, true);

                    tv_expectingclosingdateValue.setText(xdueDate);
                    tv_expectingclosingdateValue.setTag(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);

                }
            };
            tv_expectingclosingdateValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);

                    // A new dialog is created on every click, starting at cal's current date.
                    DatePickerDialog dialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);

                    // button for clear date
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Clear resets cal to the moment the view was built (dateTime) and
                            // sets both text and tag to null, which saveOpportunity treats as no
                            // date.
                            cal.set(Calendar.YEAR, dateTime.getYear());
                            cal.set(Calendar.MONTH, dateTime.getMonthOfYear() - 1);
                            cal.set(Calendar.DAY_OF_MONTH, dateTime.getDayOfMonth());

                            tv_expectingclosingdateValue.setText(null);
                            tv_expectingclosingdateValue.setTag(null);

                            dialog.dismiss();

                        }
                    });

                    dialog.show();
                }
            });


            // dados entidades relacionadas
            relationChipsOtherRelated.clear();
            // Both lists are refilled from the record each time the view is created, so entries
            // are not doubled when the retained fragment rebuilds its view.
            relationChipsRelatedProducts.clear();
            for (ModelRelatedEntities relatedEntity : opportunitydetail.RelatedEntities) {

                // Each chip takes the Controller as its type and is flagged isEditModeAdd. It is
                // added to the list before addObject, so onTokenAdded does not copy it in again.
                ModelRelationChips p = new ModelRelationChips(false, "related", relatedEntity.Id, relatedEntity.Name, "", relatedEntity.Controller, "");
                p.setIsEditModeAdd(true);

                // Individuals, Parties and CustomApplications go to the other-related field and
                // Products to the products field. Any other controller is dropped.
                if (relatedEntity.Controller.equals("Individuals") || relatedEntity.Controller.equals("Parties") || relatedEntity.Controller.equals("CustomApplications")) {
                    relationChipsOtherRelated.add(p);
                    multiAutoCompleteTextView_otherrelated.addObject(p);
                } else if (relatedEntity.Controller.equals("Products")) {
                    relationChipsRelatedProducts.add(p);
                    multiAutoCompleteTextView_relatedproducts.addObject(p);
                }

            }

            if (opportunitydetail.RelatedEntity != null) {
                // Same adapter swap as on item click, so loading the record's customer does not
                // start a search. The tag becomes the related entity id.
                ArrayAdapter<ModelQuickSearchResultsResult> customerNAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter(); // passamos para nao limpar os tags das autocompletes..
                et_customer_auto.setAdapter(null);
                et_customer_auto.setText(opportunitydetail.RelatedEntity.Name);
                et_customer_auto.setTag(opportunitydetail.RelatedEntity.Id);
                et_customer_auto.setAdapter(customerNAdapter);
            }

            if (opportunitydetail.Attn != null) {
                ArrayAdapter<ModelQuickSearchResultsResult> attnAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter(); // passamos para nao limpar os tags das autocompletes..
                et_attn_auto.setAdapter(null);
                et_attn_auto.setText(opportunitydetail.Attn.Name);
                et_attn_auto.setTag(opportunitydetail.Attn.Id);
                et_attn_auto.setAdapter(attnAdapter);
            }

            // Tags are reloaded from the record on every view creation. Each tag becomes a chip
            // with id 0 and only its name set.
            if (relationChipsTags == null)
                relationChipsTags = new ArrayList<ModelRelationChips>();
            relationChipsTags.clear();
            for (String tag : opportunitydetail.Tags) {
                ModelRelationChips t = new ModelRelationChips(false, "related", 0, tag, "", "", "");
                relationChipsTags.add(t);
            }

            // Sharing controls are shown only when config.GetCantRightChange("Task") is false and
            // the record allows editing sharing rights. Only in that case are the owner, editors
            // and readers filled.
            if ( config.GetCantRightChange("Task")) {
                tv_securityRights.setVisibility(View.GONE);
                tv_securityRightsHint.setVisibility(View.GONE);
            } else {
                if (!canEditSharingRights) {
                    tv_securityRights.setVisibility(View.GONE);
                    tv_securityRightsHint.setVisibility(View.GONE);
                } else {

                    // security rights code
                    modelSecurityRightsOwner.OwnerId = opportunitydetail.Owner.Id;

                    // Tapping the hint opens the sharing dialog on the same three objects that are
                    // later sent with the save.
                    tv_securityRightsHint.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);

                        }
                    });

                    // The boolean after the JSON is true for writers and false for readers. Both
                    // id lists are turned back into JSON for the helper, which fills the editor
                    // and reader holders.
                    SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(opportunitydetail.WritersIdToString), true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
                    SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(opportunitydetail.ReadersIdToString), false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
                }
            }


            // Saved values override what was just loaded from the record, so unsaved edits
            // reappear after recreation.
            if (savedInstanceState != null) {
                Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - savedInstanceState != null");
                // restore autocompletes text and tag
                String et_customer_auto_text = savedInstanceState.getString("et_customer_auto_text");
                String et_customer_auto_id = savedInstanceState.getString("et_customer_auto_id");
                // Restored only when both text and id were saved. The adapter is detached so that
                // setText does not run the filter.
                if (et_customer_auto_text != null && et_customer_auto_id != null) {
                    if (et_customer_auto != null) {
                        ArrayAdapter<ModelQuickSearchResultsResult> customerNAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_customer_auto.getAdapter(); // passamos para nao limpar os tags das autocompletes..
                        et_customer_auto.setAdapter(null);
                        et_customer_auto.setText(et_customer_auto_text);
                        et_customer_auto.setTag(et_customer_auto_id);
                        et_customer_auto.setAdapter(customerNAdapter);
                    }
                }
                String et_attn_auto_text = savedInstanceState.getString("et_attn_auto_text");
                String et_attn_auto_id = savedInstanceState.getString("et_attn_auto_id");
                if (et_attn_auto_text != null && et_attn_auto_id != null) {
                    if (et_attn_auto != null) {
                        ArrayAdapter<ModelQuickSearchResultsResult> attnNAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_attn_auto.getAdapter(); // passamos para nao limpar os tags das autocompletes..
                        et_attn_auto.setAdapter(null);
                        et_attn_auto.setText(et_attn_auto_text);
                        et_attn_auto.setTag(et_attn_auto_id);
                        et_attn_auto.setAdapter(attnNAdapter);
                    }
                }

                // restore date
                String tv_expectingclosingdateValue_tag = savedInstanceState.getString("tv_expectingclosingdateValue_tag");
                // The date text is rebuilt from the saved tag. The tag is then reparsed with
                // yyyy-MM-dd and rewritten in y-m-d form; if parsing fails, the tag stays as it
                // was after the record was loaded.
                if (tv_expectingclosingdateValue_tag != null) {
                    if (tv_expectingclosingdateValue != null) {
                        new DateTime();
                        String restoredDateRel ="";
                        try {
                            DateTime dtFrom = new DateTime(tv_expectingclosingdateValue_tag);
                            restoredDateRel = RelDate.DateViewer(activity, dtFrom, false, true, false, true);

                        } catch(Exception ex){

                        }
                        tv_expectingclosingdateValue.setText(restoredDateRel);
                        Log.d("TEAMGRAM","fOpportunityEdit onCreateView - tv_expectingclosingdateValue.setText(xdueDateRel): " + restoredDateRel);

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = null;
                        try {
                            date = formatter.parse(tv_expectingclosingdateValue_tag);
                            Calendar c = Calendar.getInstance();
                            c.setTime(date);
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            tv_expectingclosingdateValue.setTag(year + "-" + (month + 1) + "-" + day);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // restore spinner options
                Integer sp_status_position = savedInstanceState.getInt("sp_status_position");
                if (sp_status_position != null)
                    sp_status.setSelection(sp_status_position);

                Integer sp_stage_position = savedInstanceState.getInt("sp_stage_position");
                if (sp_stage_position != null)
                    sp_stage.setSelection(sp_stage_position);

                Integer sp_probability_position = savedInstanceState.getInt("sp_probability_position");
                if (sp_probability_position != null)
                    sp_probability.setSelection(sp_probability_position);

                // restore camerafilepath
                String cameraFilePath = savedInstanceState.getString("cameraFilePath");
                // Rebuilds the camera file from the saved path, both path string and File, before
                // the custom-field helpers receive it in later callbacks.
                if (cameraFilePath != null) {
                    Log.d("TEAMGRAM", "fOpportunityEdit onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                    modelCameraFile = new ModelCameraFile();
                    modelCameraFile.CameraFilePath = cameraFilePath;
                    modelCameraFile.CameraFile = new File(cameraFilePath);
                }


                // restore customfields
                if (opportunitydetail != null && opportunitydetail.CustomFieldDatas != null) {
                    for (ModelCustomFieldDatas customFieldData : opportunitydetail.CustomFieldDatas) {
                        if (customFieldData.CustomFieldType == 0) {
                            EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                            et_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                        } else if (customFieldData.CustomFieldType == 1) {
                            EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                            et_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                        } else if (customFieldData.CustomFieldType == 2) {
                            EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                            et_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 3) {
                            // DATE
                            TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                            // A date tag is parsed by Joda's DateTime constructor and shown
                            // through RelDate. A missing or unparsable tag shows empty text.
                            String tag = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                            tv_.setTag(tag);

                            // fazemos set do restante
                            String value = "";
                            new DateTime();
                            if (tag != null) {
                                try {
                                    DateTime dtFrom = new DateTime(tag);
                                    value = RelDate.DateViewer(activity, dtFrom, false, true, false, true);

                                } catch(Exception ex){

                                }
                            }
                            tv_.setText(value);

                        } else if (customFieldData.CustomFieldType == 4) {
                            // DATETIME
                            TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                            String tag = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                            tv_.setTag(tag);

                            // fazemos set do restante
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                            // Datetime tags are parsed with the pattern yyyy-MM-dd HH:mm and
                            // displayed with a different RelDate flag than date fields. A missing
                            // or unparsable tag shows empty text.
                            String value = "";
                            DateTime dt = new DateTime();
                            if (tag != null) {
                                try {
                                    dt = formatter.parseDateTime(tag);
                                    value = RelDate.DateViewer(activity, dt, false, false, false, true);

                                } catch(Exception ex){

                                }
                            }

                            tv_.setText(value);

                        } else if (customFieldData.CustomFieldType == 5) {
                            Spinner sp_ = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                            sp_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 6) {
                            // ATTACHMENT
                            ExpandableHeightGridView gv_attachments = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
                            gv_attachments.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));
                            Log.d("TEAMGRAM", "fCustomAppEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                            Log.d("TEAMGRAM", "fCustomAppEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gv_attachments.getTag());
                            // The attachment tag is a JSON array. It is turned back into a
                            // GridAdapter bound to the field's Id and set on the grid, so the list
                            // of attachments comes back.
                            if (gv_attachments.getTag() != null) {
                                ModelCustomFieldDataValueAttachment[] dataCustomFieldsAttList = gson.fromJson(gv_attachments.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
                                GridAdapter aAttachments = new GridAdapter(activity, true, customFieldData.Id, dataCustomFieldsAttList, gv_attachments, 1);
                                aAttachments.setListItems(dataCustomFieldsAttList);
                                gv_attachments.setAdapter(aAttachments);
                            }
                        } else if (customFieldData.CustomFieldType == 7) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 8) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 9) {
                            TextView tv_ = (TextView) view.findViewById(customFieldData.CustomFieldId);
                            tv_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 10) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 11) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 12) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 13) {
                            EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                            et_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 14) {
                            EditText et_ = (EditText) view.findViewById(customFieldData.CustomFieldId);
                            et_.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        } else if (customFieldData.CustomFieldType == 15) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        }else if (customFieldData.CustomFieldType == 16) {
                            ContactsCompletionView contactsCompletionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                            contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                        }
                    }
                }

            }


            // Reminders are shown only when the metadata lists time zones. The closing-date tag,
            // possibly restored above, becomes the due date; an empty or unparsable tag passes
            // null.
            if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.TimeZones != null && scheduledRequestsMetadata.TimeZones.size()>0) {
                TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);
                reminders = opportunitydetail.Reminders;

                Date dateDueOrFinished= null;
                try{
                    if (tv_expectingclosingdateValue.getTag()!=null && !tv_expectingclosingdateValue.getTag().toString().isEmpty()) {
                        DateTime dueDateTime = new DateTime(tv_expectingclosingdateValue.getTag().toString());
                        dateDueOrFinished = dueDateTime.toDate();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders, reminders, R.drawable.contactinfo_black_reminder, opportunitydetail.Name, dateDueOrFinished, false, 0, null);
            }
        }

        return view;
    }


    /**
     * Adapters and filters created in onCreateView. Each filter refers to its adapter and each
     * adapter returns its filter, so both are fields.
     */
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterAttn;
    private ArrayAdapter<ModelRelationChips> adapter_otherrelated;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterCustomerName;
    private ArrayAdapter<ModelRelationChips> adapter_relatedproducts;
    private Filter filterCustomerName;
    private Filter filterOtherRelated;
    private Filter filterAttn;
    private Filter filterRelatedProducts;
    /**
     * Company-contacts link, shown or hidden by the customer pick.
     */
    private TextView tv_selectcontacsofcompany;

    /**
     * Hides search and shows the tags and save items. Each item is looked up and changed only if
     * it exists in the menu.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOpportunityEdit onPrepareOptionsMenu fired");

        MenuItem item = menu.findItem(R.id.search);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.itemTags);
        if (item != null) {
            item.setVisible(true);
        }

        item = menu.findItem(R.id.itemSave);
        if (item != null) {
            item.setVisible(true);
        }


    }

    /**
     * Tags opens the tag editor on relationChipsTags, the same list saveOpportunity reads later.
     * Save hands the event to saveOpportunity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fOpportunityEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());


        switch (item.getItemId()) {
            case R.id.itemTags:
                if (relationChipsTags == null)
                    relationChipsTags = new ArrayList<>();
                TagManagement.showTags(activity, relationChipsTags);
                return true;

            case R.id.itemSave:
                return saveOpportunity();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Validates customer, closing date, amounts, stage and custom fields, marking every failing
     * field before deciding, and starts TaskOpportunityEdit only when no flag is set. It returns
     * true in every case, so a failed validation still consumes the menu tap.
     */
    private boolean saveOpportunity() {

        String et_customer_auto_str = "";
        // Only the tag is read. Text in the field counts for nothing unless a pick or the loaded
        // record has set the tag.
        if (et_customer_auto.getTag() != null) {
            et_customer_auto_str = et_customer_auto.getTag().toString();
        }

        boolean et_customer_auto_isrequired_error_flag = false;
        if (dealCustomerRequired && TextUtils.isEmpty(et_customer_auto_str)) {
            et_customer_auto_isrequired_error_flag = true;
            et_customer_auto.setError(activity.getString(R.string.opportunity_add_customerisrequired));
        } else {
            et_customer_auto.setError(null);
        }

        String et_attn_auto_str = "";
        if (et_attn_auto.getTag() != null) {
            et_attn_auto_str = et_attn_auto.getTag().toString();
        }

        String et_opportunityname_str = et_opportunityname.getText().toString().trim();
        String et_description_str = et_description.getText().toString().trim();

        // An empty or null tag counts as no date. Otherwise the y-m-d tag with an unpadded month
        // is sent as it is.
        String tv_expectingclosingdateValue_str = "";
        if (tv_expectingclosingdateValue.getTag() != null && !tv_expectingclosingdateValue.getTag().toString().isEmpty()) {
            tv_expectingclosingdateValue_str = tv_expectingclosingdateValue.getTag().toString();
        }
        boolean xdueDateisRequired_error_flag = false;
        if (dealExpectedClosingDateIsRequired && TextUtils.isEmpty(tv_expectingclosingdateValue_str)) {
            xdueDateisRequired_error_flag = true;
            tv_expectingclosingdateValue.setError(getString(R.string.opportunity_expectedclosingdate_isrequired));
        } else {
            tv_expectingclosingdateValue.setError(null);
        }
        Log.d("TEAMGRAM", "fOpportunityEdit saveTask expectingclosingdateValue :" + tv_expectingclosingdateValue_str + " tv_expectingclosingdateValue.getTag(): " + tv_expectingclosingdateValue.getTag());

        // currencyId is set only when an amount is typed, while currencyName is taken from the
        // spinner whenever the price right is on.
        Integer currencyId = null;
        String currencyName = "";
        Double price = null;

        Integer currencyIdRealized = null;
        String currencyNameRealized = "";
        Double amountRealized = null;

        boolean amountisRequired_error_flag = false;
        if (hasSectionPriceRight) {
            // A non-numeric amount sets the amount flag. Double.valueOf also accepts forms such as
            // "1e3", and it ignores surrounding whitespace.
            if (!et_amount.getText().toString().isEmpty()) {
                try {
                    price = Double.valueOf(et_amount.getText().toString());
                } catch (NumberFormatException e) {
                    amountisRequired_error_flag = true;
                }
                currencyId = ((Currency) sp_currency.getSelectedItem()).getID();
            }
            currencyName = ((Currency) sp_currency.getSelectedItem()).getCurrencyName();
            Log.d("TEAMGRAM", "fOpportunityEdit saveTask currencyName:" + currencyName + " - currencyId: " + currencyId + " - price:" + price);

            // The flag is set for a parse failure, or when the amount is required but missing. For
            // example, a required but empty amount leaves price null and shows the error.
            if (amountisRequired_error_flag || (dealExpectedAmountIsRequired && price==null)) {
                amountisRequired_error_flag = true;
                et_amount.setError(getString(R.string.opportunity_expectedamount_isrequired));
            } else {
                et_amount.setError(null);
            }


            // A bad realized amount sets the same amount flag, so it also blocks the save, but
            // shows its own error text on the realized field.
            if (!et_amount_realized.getText().toString().isEmpty()) {
                try {
                    amountRealized = Double.valueOf(et_amount_realized.getText().toString());
                } catch (NumberFormatException e) {
                    amountisRequired_error_flag = true;
                    et_amount_realized.setError(getString(R.string.opportunity_write_amount_realized));
                }
            }
            currencyIdRealized = ((Currency) sp_currency_realized.getSelectedItem()).getID();
            currencyNameRealized = ((Currency) sp_currency_realized.getSelectedItem()).getCurrencyName();
            Log.d("TEAMGRAM", "fOpportunityEdit saveTask currencyNameRealized:" + currencyNameRealized + " - currencyIdRealized: " + currencyIdRealized + " - amountRealized:" + amountRealized);

        }


        // The selected id equals the position, which is the status code.
        int status = (int) sp_status.getSelectedItemId();


        ModelSpinnerKeyValue spSpinner = (ModelSpinnerKeyValue) sp_stage.getSelectedItem();
        Integer customStageId = null;
        int stage = 0;
        // Custom mode sends the key as customStageId with stage 0. Built-in mode sends the key as
        // stage with customStageId null.
        if (hasCustomStage) {
            customStageId = spSpinner.getKeyId();
        } else {
            stage = spSpinner.getKeyId();
        }
        boolean stageisRequired_error_flag = false;
        // Passes only when one of the two keys is non-zero. For example, the built-in placeholder
        // gives stage 0 and a null customStageId, so a required stage fails.
        if (dealStageIsRequired && (customStageId== null || customStageId == 0) && stage==0) {
            stageisRequired_error_flag = true;
            tv_stage.setError(getString(R.string.opportunity_stage_isrequired));
        } else {
            tv_stage.setError(null);
        }


        ArrayList<ModelCustomFieldDataEditVo> customFieldDataEditsResult = new ArrayList<>();
        // The helper reads the custom-field rows, fills customFieldDataEditsResult and returns the
        // error flag that joins the others below.
        Boolean customFieldsFlagError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity,
                ll_customFields,
                opportunityCustomFieldDatas,
                customFieldDataEditsResult
        );


        // The flags are combined only here, after every check has run, so all errors are shown in
        // one pass.
        if (!(et_customer_auto_isrequired_error_flag || xdueDateisRequired_error_flag || amountisRequired_error_flag
                || stageisRequired_error_flag || customFieldsFlagError)) {

            int probability = (int) sp_probability.getSelectedItemId();
            Integer xprobability = null;
            // For example, position 3 gives 50 and position 0 gives null, meaning no probability.
            if (probability == 0) {
                xprobability = null;
            } else if (probability == 1) {
                xprobability = 0;
            } else if (probability == 2) {
                xprobability = 25;
            } else if (probability == 3) {
                xprobability = 50;
            } else if (probability == 4) {
                xprobability = 75;
            } else if (probability == 5) {
                xprobability = 100;
            }


            // Tags are joined with a trailing comma that removeLastChar strips. For example, chips
            // "a" and "b" build "a,b," and send "a,b".
            StringBuilder tagLIst = new StringBuilder();
            for (ModelRelationChips mc : relationChipsTags) {
                tagLIst.append(mc.getName()).append(",");
            }
            String jsonTags = CommonFunctions.removeLastChar(tagLIst.toString());

            String et_closedlostreason_Str = "";
            String et_closedlostreasonDetailed_Str = "";
            // The lost reason is sent as the selected entry's display value, the same value used
            // to preselect it, together with the trimmed detail text. Both are sent whatever the
            // status.
            ModelSpinnerKeyValue selectedClosedLostReason = (ModelSpinnerKeyValue) sp_closedlostreason.getSelectedItem();
            et_closedlostreason_Str = selectedClosedLostReason.getValue();
            et_closedlostreasonDetailed_Str = et_closedlostreason.getText().toString().trim();

            Boolean isEditModeAddCompany = false;

            // The argument order must match TaskOpportunityEdit's constructor. The sharing
            // holders, custom-field edits and reminders are sent even when unchanged.
            TaskOpportunityEdit task = new TaskOpportunityEdit(asyncListenerOpportunityEdit,
                    getActivity(),
                    id,
                    et_customer_auto_str,
                    et_attn_auto_str,
                    et_opportunityname_str,
                    et_description_str,
                    tv_expectingclosingdateValue_str,
                    price,
                    currencyName,
                    amountRealized,
                    currencyNameRealized,
                    relationChipsOtherRelated,
                    relationChipsRelatedProducts,
                    status,
                    stage,
                    customStageId,
                    xprobability,
                    jsonTags,
                    isEditModeAddCompany,
                    "",
                    "",
                    0,
                    et_closedlostreason_Str,
                    et_closedlostreasonDetailed_Str,
                    modelSecurityRightsEditors,
                    modelSecurityRightsReaders,
                    canEditSharingRights,
                    modelSecurityRightsOwner,
                    customFieldDataEditsResult,
                    reminders
            );
            task.execute();

        }

        return true;

    }

    /**
     * Passes every result to two custom-field helpers, the general one and the barcode one. Both
     * get ll_customFields, and the general one also gets the camera file that may have been
     * restored from saved state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEAMGRAM", "fOpportunityEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(
                requestCode,
                resultCode,
                data,
                activity,
                this,
                ll_customFields,
                modelCameraFile,
                null,
                opportunityCustomFieldDatas,
                false,
                1
        );
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(
                requestCode,
                resultCode,
                data,
                ll_customFields
        );
    }

    /**
     * Passes permission results to the custom-field helper along with the same camera file and
     * field list used for activity results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TEAMGRAM", "fOpportunityEdit onRequestPermissionsResult requestCode:" + requestCode);
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(
                requestCode,
                permissions,
                grantResults,
                activity,
                this,
                modelCameraFile,
                opportunityCustomFieldDatas
        );
    }

}
