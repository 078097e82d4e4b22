/*
 * Lets the user edit an existing task. onCreateView parses the task JSON passed in the fragment
 * arguments with Gson and fills the subject, colour, priority, repeat, dates, relations,
 * assignees, tags, location, sub-items, reminders, custom fields and sharing rights. Several
 * widgets keep their real value in the view tag, not the text: the date fields hold a
 * year-month-day string, the primary relation holds an entity id, and the geolocation label holds
 * a pipe-separated location. Related-entity tokens are mirrored into relationChips through the
 * token listener callbacks, and assignees live in assignmentChips, which the assignment dialog and
 * its row adapter change in place. When the save menu item is chosen, saveTask validates the form,
 * reads every widget into a TaskTaskEdit call, and the listener built in onAttach then swaps this
 * fragment for the task detail fragment.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskContactOrLeadOrCompanyName;
import adapterupdaters.AdapterUpdaterTaskFullSearch;

import android.annotation.SuppressLint;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import asynctasks.TaskOwnIndividualListGet;
import asynctasks.TaskTaskEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import models.ModelCustomFieldDatas;
import models.ModelOwnIndividual;
import models.ModelPostNoteResult;
import models.ModelQuickSearchResultsResult;
import models.ModelRelatedEntities;
import models.ModelRelationChips;
import models.ModelReminder;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelTaskGet;
import models.ModelTaskSubItem;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.ClearableAutoCompleteTextView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Implements the token listener so that onTokenAdded and onTokenRemoved keep relationChips in step
 * with the tokens shown in multiAutoCompleteTextView1.
 */
public class fTaskEdit extends BaseFragment implements TokenCompleteTextView.TokenListener {

    /**
     * id comes from the "id" argument and is passed both to the save call and to the detail
     * fragment opened afterwards; iActivityType comes from the parsed task and decides which date,
     * progress and completion widgets are shown and saved.
     */
    private int id, iActivityType;
    /**
     * selectedColor holds a "#RRGGBB" string; it starts as white, takes the task's colour when the
     * form is filled, changes whenever a palette swatch is tapped, and is sent as is on save.
     */
    private String jsonTaskDetail, selectedDomainOfId, selectedColor = "#FFFFFF";
    private Activity activity;
    /**
     * The inflated root view; onPause uses its window token to hide the soft keyboard.
     */
    private View view;
    private EditText et_subject, et_description, et_location;
    private SegmentedGroup segmented_priority;
    private TextView tv_duedate, tv_duedateValue, tv_startdateValue, tv_startdate, tv_geolocationVal, tv_assigneesSelected;
    private Spinner sp_repeat;
    private CheckBox chkComplete;
    private SeekBar seekbar;
    private PullToRefreshListView fListUsers;
    /**
     * Rebuilt on each opening of the assignment dialog; its rows read and change assignmentChips
     * directly.
     */
    private ArrayAdapterExtensionUsers adapterUsers;
    /**
     * Shared by the assignment dialog, the user row adapter and saveTask. Its assignee list is the
     * one sent on save, and saveTask reads its size to require at least one assignee.
     */
    private ModelAssignmentChips assignmentChips;
    private ContactsCompletionView multiAutoCompleteTextView1;

    /**
     * The tag of this field is the selected primary relation id, or "" when the text is too short
     * or an in-place creation was started; saveTask sends the tag's string form.
     */
    private ClearableAutoCompleteTextView et_primaryrelation_auto;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapterPrimaryRelation;
    private Filter filterPrimaryRelation;

    /**
     * Adapter and filter for the related-entity token field; the filter fills the adapter through
     * a background updater, not through publishResults.
     */
    private ArrayAdapter<ModelRelationChips> adapter;
    private Filter filter;
    /**
     * The related entities sent on save; filled from the task, then changed by the token
     * callbacks.
     */
    private ArrayList<ModelRelationChips> relationChips;
    /**
     * Tag chips carry only a name; TagManagement edits this list and saveTask joins the names with
     * commas.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
    private List<ModelTaskSubItem> subItems;
    private List<ModelReminder> reminders;

    /**
     * Custom field rows are built inside ll_customFields, and the same container, value list and
     * camera file are passed back to CustomFieldDataCreateHelper on save, activity result and
     * permission result.
     */
    private LinearLayout ll_customFields;
    private List<ModelCustomFieldDatas> taskCustomFieldDatas;
    private ModelCameraFile modelCameraFile;

    /**
     * saveTask finds each sub-item's checkbox and text field in this table by view id, so the
     * table must have been filled by TaskSubItemsHelper before a save.
     */
    private TableLayout tl_task_subItems;
    private ImageView iv_taskcolor;

    /**
     * Built in onAttach and handed to TaskTaskEdit; its onComplete runs after a save.
     */
    private TaskTaskEdit.AsyncListenerTaskEdit asyncListenerTaskEdit;

    /**
     * Editors, readers and owner are filled only when the user may change sharing rights, then
     * edited in the rights dialog and sent on save; they are final so the click listeners can
     * capture them.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Taken from the parsed task; it hides the sharing controls when false and is also passed to
     * the save call.
     */
    Boolean canEditSharingRights = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the relation chips, tags, sub-items and reminders across
        // configuration changes; onCreateView reuses these lists and refills them from the task.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fTaskEdit onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fTaskEdit onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fTaskEdit onResume fired");

        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fTaskEdit onDestroy fired");
        // Detaches the text watcher that TagManagement keeps, so it does not outlive this
        // fragment.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fTaskEdit onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fTaskEdit onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fTaskEdit onAttach fired");

        super.onAttach(activity);
        // The attached activity is kept here and used for dialogs, resources and system services
        // for the rest of the fragment's life instead of getActivity().
        this.activity = activity;

        this.activity.setTitle(Html.fromHtml(getString(R.string.task_edittask)));

        // After a successful save, opens the task detail for the same id in the current domain,
        // through a transaction with no back stack entry, so Back does not return to this edit
        // form.
        asyncListenerTaskEdit = new TaskTaskEdit.AsyncListenerTaskEdit() {
            @Override
            public void onComplete(ModelPostNoteResult result) {
                Log.d("TEAMGRAM", "fTaskEdit asyncListenerTaskEdit onComplete");
                fTaskDetail fTaskDetail = new fTaskDetail();
                Bundle args = new Bundle();
                args.putInt("id", id);
                args.putString("selectedDomainOfId", config.SelectedDomain());
                fTaskDetail.setArguments(args);

                FragmentManager fm = getFragmentManager();
                // Falls back to the activity's support fragment manager when getFragmentManager()
                // returns null while the fragment is still added.
                if (fm == null && isAdded()) {
                    fm = getActivity().getSupportFragmentManager();
                }
                fragmentHelpers.performNoBackStackTransaction(fm, "fTaskDetail", fTaskDetail, true);
            }
        };

    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fTaskEdit onDetach fired");

        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fTaskEdit onPause fired");
        super.onPause();

        // Hides the keyboard when the form leaves the foreground, so it does not stay open over
        // the next screen.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(activity);
        // A fresh Config is read from the default shared preferences each time the view is built;
        // currentSelectedDomain is later used as the analytics action.
        config = new Config(prefManager);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fTaskEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        // These objects are only created when missing, so a retained instance keeps its earlier
        // ones; the placeholder assignmentChips is replaced once the task JSON is parsed.
        if (relationChips == null) relationChips = new ArrayList<>();

        if (assignmentChips == null)
            assignmentChips = new ModelAssignmentChips(false, "assignment", 0, null, null);

        view = inflater.inflate(R.layout.taskedit, container, false);

        et_subject = (EditText) view.findViewById(R.id.et_subject);
        iv_taskcolor = (ImageView) view.findViewById(R.id.iv_taskcolor);
        et_description = (EditText) view.findViewById(R.id.et_description);
        segmented_priority = (SegmentedGroup) view.findViewById(R.id.segmented_priority);
        tv_duedate = (TextView) view.findViewById(R.id.tv_duedate);
        tv_duedateValue = (TextView) view.findViewById(R.id.tv_duedateValue);
        sp_repeat = (Spinner) view.findViewById(R.id.sp_repeat);
        tv_startdate = (TextView) view.findViewById(R.id.tv_startdate);
        tv_startdateValue = (TextView) view.findViewById(R.id.tv_startdateValue);
        TextView tv_seekbarValue = (TextView) view.findViewById(R.id.tv_seekbarValue);
        seekbar = (SeekBar) view.findViewById(R.id.seek1);
        chkComplete = (CheckBox) view.findViewById(R.id.chkComplete);
        multiAutoCompleteTextView1 = (ContactsCompletionView) view.findViewById(R.id.multiAutoCompleteTextView1);
        View v_line = view.findViewById(R.id.v_line);
        // Draws a dark divider line one pixel high by overriding the layout height.
        v_line.setBackgroundColor(Color.rgb(51, 51, 51)); //darkgray
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_line.getLayoutParams();
        params.height = 1;
        v_line.setLayoutParams(params);

        final TextView tv_securityrights = (TextView) view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);

        tv_assigneesSelected = (TextView) view.findViewById(R.id.tv_assigneesSelected);
        tv_assigneesSelected.setTextColor(Color.parseColor("#000000"));
        /*Multi autocomplete*/
        multiAutoCompleteTextView1.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        multiAutoCompleteTextView1.allowDuplicates(false);
        multiAutoCompleteTextView1.allowCollapse(false);
        multiAutoCompleteTextView1.performBestGuess(false);

        // The bar stores tenths: a raw progress of 7 is shown and saved as 70 percent.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("TEAMGRAM", "fTaskEdit - seekbar.onStopTrackingTouch - onProgressChanged - getProgress():" + (seekBar.getProgress() * 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("TEAMGRAM", "fTaskEdit - seekbar.onStartTrackingTouch - onProgressChanged - getProgress():" + (seekBar.getProgress() * 10));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The scaled value is only used for the label; the bar itself keeps the raw 0 to
                // 10 step.
                progress = progress * 10;
                Log.d("TEAMGRAM", "fTaskEdit - seekbar.setOnSeekBarChangeListener - onProgressChanged - progress:" + progress + " - fromUser:" + fromUser);
                tv_seekbarValue.setText(String.format(activity.getString(R.string.task_progressvalue), String.valueOf(progress)));
            }
        });

        tv_assigneesSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                // Opens the assignee picker dialog; its OK button rewrites this label from
                // assignmentChips.
                showAssignmentList();
            }
        });

        et_location = (EditText) view.findViewById(R.id.et_location);
        tv_geolocationVal = (TextView) view.findViewById(R.id.tv_geolocationVal);
        tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
        tv_geolocationVal.setTextColor(Color.parseColor("#0b578f"));
        tv_geolocationVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without fine-location permission the map picker is not shown; the permission is
                // requested instead, and the user must tap again once it is granted.
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission_ACCESS_FINE_LOCATION();
                } else {
                    (new CustomFieldLocation()).showLocation(activity, fTaskEdit.this, tv_geolocationVal, null, false, true);
                }
            }
        });

        et_primaryrelation_auto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_primaryrelation_auto);

        TextView tv_location_useaddress = (TextView) view.findViewById(R.id.tv_location_useaddress);
        tv_location_useaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies the primary relation's address into the location field, using the
                // customer chosen in the primary relation field.
                CommonFunctions.showAndUseCustomerInfo(activity, et_primaryrelation_auto, null, et_location, "Address", true);
            }
        });


        // Debounces searches for the primary relation. performFiltering runs on the filter's
        // worker thread and posts the typed text to a handler created on the UI thread during
        // onCreateView, after a one second delay; each new keystroke removes the pending message
        // first. Typing "acm" then "acme" quickly leaves one message, so one search runs for
        // "acme".
        filterPrimaryRelation = new Filter() {

            @SuppressLint("HandlerLeak")
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter doing a search ..");
                    new AdapterUpdaterTaskContactOrLeadOrCompanyName(activity, et_primaryrelation_auto, adapterPrimaryRelation, msg.obj.toString()).execute();
                }

            };
            /**
             * Time that will elapse between the user typing
             * a key and the auto complete request being sent.
             */
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            private static final int MESSAGE_TEXT_CHANGED = 100;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                // A search needs at least three characters; shorter text clears the tag, so a
                // cleared or shortened field saves no primary relation.
                if (constraint != null && constraint.length() > 2) {
                    Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                } else {
                    et_primaryrelation_auto.setTag("");
                }
                // No results are returned here: the updater started by the handler fills
                // adapterPrimaryRelation itself, so publishResults has nothing to do.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };

        // Dropdown rows show the name on the first line and the company on the second, with an
        // icon only for the types "Individual", "Party" and "Lead".
        adapterPrimaryRelation = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
            @SuppressWarnings("ConstantConditions")
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                ModelQuickSearchResultsResult itemData;

                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.relation_listitem, parent, false);
                }
                itemData = getItem(position);
                TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                firstline.setText(itemData.name);
                ((TextView) convertView.findViewById(R.id.secondline)).setText(itemData.companyName);

                if (itemData.type.equals("Individual"))
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                else if (itemData.type.equals("Party"))
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                else if (itemData.type.equals("Lead"))
                    firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads, 0, 0, 0);

                firstline.setCompoundDrawablePadding(5);

                return convertView;
            }

            @NonNull
            @Override
            public Filter getFilter() {
                // Returning the custom filter makes the autocomplete field use the debounced
                // remote search instead of ArrayAdapter's own text filtering.
                return filterPrimaryRelation;
            }
        };

        et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
        // Change notifications are not sent automatically; whoever fills the adapter decides when
        // the dropdown refreshes.
        adapterPrimaryRelation.setNotifyOnChange(false);

        et_primaryrelation_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TEAMGRAM", "fTaskEdit onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
                final ModelQuickSearchResultsResult itemData = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
                // A positive id is an existing entity: the adapter is detached while the text is
                // set so that setText does not start a new search and reopen the dropdown, and the
                // id goes into the tag. Id -1 opens the create-contact dialog and id 0 the
                // create-company dialog, each after clearing text and tag; other ids do nothing.
                if (itemData.id > 0) {
                    et_primaryrelation_auto.setAdapter(null);// if your custom textviews are same for both Autocompletetextviews, don't set it on null.
                    et_primaryrelation_auto.setText(itemData.name);
                    et_primaryrelation_auto.setTag(itemData.id);
                    et_primaryrelation_auto.setAdapter(adapterPrimaryRelation);
                } else if (itemData.id == -1) { //add contact
                    et_primaryrelation_auto.setText("");
                    et_primaryrelation_auto.setTag("");
                    InplaceCreateEntity.showCreateContactDialog(activity, itemData, null, et_primaryrelation_auto);//for individual
                } else if (itemData.id == 0) { //add company
                    et_primaryrelation_auto.setText("");
                    et_primaryrelation_auto.setTag("");
                    InplaceCreateEntity.showCreateCompanyDialog(activity, itemData, null, et_primaryrelation_auto);
                }
            }
        });

        // The position of each entry is the repeat code: the task's Repeat value selects by
        // position, and saveTask sends getSelectedItemId, which for an ArrayAdapter is the
        // position, so this order must match the repeat codes.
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

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_repeat.setAdapter(dataAdapter);
        sp_repeat.setPadding(2, 1, 0, 1);

        Bundle args = getArguments();
        // The arguments must carry "id", "selectedDomainOfId" and "jsonTaskDetail"; the id is read
        // before the domain check so it is known even when the view is then replaced.
        id = args.getInt("id");
        Log.d("TEAMGRAM", "fTaskEdit onCreateView - id: " + id);
        selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
        // If the task belongs to another domain than the one now selected, the task list replaces
        // this fragment; the rest of this method still runs and builds the view.
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            //return to the task list
            Log.d("TEAMGRAM", "fTaskEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
            fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fTasks", new fTasks(), true);
        }

       /*Google Analytics*/
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());

        jsonTaskDetail = args.getString("jsonTaskDetail", "");

        // The date pattern matches the timestamps in the task JSON, which carry no zone, so they
        // are read as local times.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        final ModelTaskGet result = gson.fromJson(jsonTaskDetail, ModelTaskGet.class);
        // Gson returns null for an empty JSON string, in which case the form stays empty and none
        // of the following listeners, adapters or rights are set up.
        if (result != null) {

            iActivityType = result.ActivityType;
            activity.setTitle(Html.fromHtml(String.format(getString(R.string.task_editactivitytype), CommonFunctions.getActivityTypeText(activity, result.ActivityType))));

            // Activity types 1 and 3 have no start date, and saveTask also drops the start date
            // for them; types 2, 4 and 5 label the due date as a scheduled end.
            if (iActivityType == 1 || iActivityType == 3) {
                tv_startdate.setVisibility(View.GONE);
                tv_startdateValue.setVisibility(View.GONE);
            } else {
                tv_startdate.setVisibility(View.VISIBLE);
                tv_startdateValue.setVisibility(View.VISIBLE);
            }

            if (iActivityType == 2 || iActivityType == 4 || iActivityType == 5) {
                tv_duedate.setText(R.string.task_createedit_scheduledend);
            } else {
                tv_duedate.setText(R.string.task_createedit_duedate);
            }

            canEditSharingRights = result.CanEditSharingRights;
            ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);

            modelCameraFile = new ModelCameraFile();
            // Custom fields are only drawn when the task has them; otherwise taskCustomFieldDatas
            // stays null for the save and result helpers.
            if (result.CustomFieldDatas != null) {
                taskCustomFieldDatas = result.CustomFieldDatas;
                CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFile, null, result.CustomFieldDatas, false, null);
            }


            et_subject.setText(result.Name);
            et_description.setText(result.Description);

            //color
            if (TextUtils.isEmpty(result.ColorHex)) result.ColorHex = "#FFFFFF";
            GradientDrawable shapeDrawable = (GradientDrawable) iv_taskcolor.getBackground();
            shapeDrawable.setColor(Color.parseColor(result.ColorHex));
            selectedColor = result.ColorHex;

            iv_taskcolor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The palette colours come from the config as hex strings; with an empty list
                    // the colour dialog is not opened at all.
                    List<String> colors = config.GetColorsOfActivity();
                    List<Integer> myColors = new ArrayList<>();

                    if (colors.size() > 0) {
                        for (String s : colors) {
                            int i = Color.parseColor(s);
                            myColors.add(i);
                        }
                        showColorChange(activity, iv_taskcolor, result, convertIntegers(myColors));
                    }
                }
            });

            /*COMPLETE AND SEEKBAR*/
            if (result.ActivityType == 1 || result.ActivityType == 3 || result.ActivityType == 2) {
                seekbar.setVisibility(View.GONE);
                tv_seekbarValue.setVisibility(View.GONE);
                chkComplete.setVisibility(View.VISIBLE);
                chkComplete.setChecked(result.Completed);

            } else {
                seekbar.setVisibility(View.VISIBLE);
                tv_seekbarValue.setVisibility(View.VISIBLE);
                chkComplete.setVisibility(View.GONE);
                seekbar.setProgress(result.Progress / 10);
            }

            //priority
            RadioButton radioButton = (RadioButton) segmented_priority.getChildAt(result.Priority);
            radioButton.setChecked(true);

            //repeat
            try {
                // A Repeat value outside the list is only logged, and the spinner keeps its first
                // entry.
                sp_repeat.setSelection(result.Repeat, true);
            } catch (Exception ex) {
                Log.e("TEAMGRAM", "fTaskEdit - Task Repeat SetSelection failed. Maybe unknown repeat id is trying to set. Repeat:" + result.Repeat);
            }

            /*DueDate*/
            String dueDateRel = "";
            // Both start as the current time, so the picker opens on today when the task has no
            // due date, and the clear button can reset to today.
            DateTime dueDate = new DateTime();
            DateTime todaysDate = new DateTime();

            if (result.DueDate != null) {
                try {
                    dueDate = new DateTime(result.DueDate);
                    dueDateRel = RelDate.DateViewer(activity, dueDate, false, true, false, true);
                } catch (Exception ex) {
                    dueDateRel = "";
                }
            }
            tv_duedateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
            tv_duedateValue.setCompoundDrawablePadding(5);
            tv_duedateValue.setText(dueDateRel);
            // The tag keeps the date as year, one-based month and day without padding: Calendar
            // month 2 and day 5 give "<year>-3-5". saveTask parses this tag, not the relative text
            // shown.
            if (result.DueDate != null) {
                Date date = result.DueDate;
                Calendar dueDateCal = Calendar.getInstance();
                dueDateCal.setTime(date);
                int year = dueDateCal.get(Calendar.YEAR);
                int month = dueDateCal.get(Calendar.MONTH);
                int day = dueDateCal.get(Calendar.DAY_OF_MONTH);
                tv_duedateValue.setTag(year + "-" + (month + 1) + "-" + day);
            }
            tv_duedateValue.setTextSize(16);
            tv_duedateValue.setPadding(2, 1, 0, 1);
            tv_duedateValue.setTextColor(Color.parseColor("#000000"));

            // cal is the date the picker opens on; both the date listener and the clear button
            // change it, so reopening shows the last choice.
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, dueDate.getYear());
            cal.set(Calendar.MONTH, dueDate.getMonthOfYear() - 1);
            cal.set(Calendar.DATE, dueDate.getDayOfMonth());

            final DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DATE, dayOfMonth);
                    // The shown text is a relative date built from the picked day, and the tag
                    // gets the same unpadded year-month-day form as when the task was loaded.
                    DateTime dt = new DateTime(cal.getTime());
                    String relTime = RelDate.DateViewer(activity, dt, false, true, false, true);
                    tv_duedateValue.setText(relTime);
                    tv_duedateValue.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            };

            tv_duedateValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);

                    DatePickerDialog dpDialog = new DatePickerDialog(activity, datePickerDialogListener, year, month, day);

                    // Clear moves the picker date back to today and empties text and tag, so
                    // saveTask sends an empty due date.
                    dpDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cal.set(Calendar.YEAR, todaysDate.getYear());
                            cal.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                            cal.set(Calendar.DATE, todaysDate.getDayOfMonth());

                            tv_duedateValue.setText(null);
                            tv_duedateValue.setTag(null);
                            dialog.dismiss();
                        }
                    });

                    dpDialog.show();
                }
            });

            /*StartDate*/
            String startdateRel = "";
            DateTime startdateDate = new DateTime();

            // The start date is loaded the same way as the due date: relative text for display, an
            // unpadded year-month-day tag for saving, and the current time when the task has none.
            if (result.StartDate != null) {
                try {
                    startdateDate = new DateTime(result.StartDate);
                    startdateRel = RelDate.DateViewer(activity, startdateDate, false, true, false, true);
                } catch (Exception ex) {
                    startdateRel = "";
                }
            }
            tv_startdateValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
            tv_startdateValue.setCompoundDrawablePadding(5);
            tv_startdateValue.setText(startdateRel);
            if (result.StartDate != null) {
                Date date = result.StartDate;
                Calendar dueDateCal = Calendar.getInstance();
                dueDateCal.setTime(date);
                int year = dueDateCal.get(Calendar.YEAR);
                int month = dueDateCal.get(Calendar.MONTH);
                int day = dueDateCal.get(Calendar.DAY_OF_MONTH);
                tv_startdateValue.setTag(year + "-" + (month + 1) + "-" + day);
            }
            tv_startdateValue.setTextSize(16);
            tv_startdateValue.setPadding(2, 1, 0, 1);
            tv_startdateValue.setTextColor(Color.parseColor("#000000"));

            // calStartDate plays the same role for the start date picker as cal does for the due
            // date picker.
            final Calendar calStartDate = Calendar.getInstance();
            calStartDate.set(Calendar.YEAR, startdateDate.getYear());
            calStartDate.set(Calendar.MONTH, startdateDate.getMonthOfYear() - 1);
            calStartDate.set(Calendar.DATE, startdateDate.getDayOfMonth());

            final DatePickerDialog.OnDateSetListener datePickerDialogListenerStartdate = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calStartDate.set(Calendar.YEAR, year);
                    calStartDate.set(Calendar.MONTH, monthOfYear);
                    calStartDate.set(Calendar.DATE, dayOfMonth);
                    DateTime dt = new DateTime(calStartDate.getTime());
                    String relTime = RelDate.DateViewer(activity, dt, false, true, false, true);
                    tv_startdateValue.setText(relTime);
                    tv_startdateValue.setTag(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            };

            tv_startdateValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int year = calStartDate.get(Calendar.YEAR);
                    int month = calStartDate.get(Calendar.MONTH);
                    int day = calStartDate.get(Calendar.DATE);

                    DatePickerDialog dpDialog = new DatePickerDialog(activity, datePickerDialogListenerStartdate, year, month, day);

                    // Clear empties the start date text and tag, so saveTask sends an empty start
                    // date.
                    dpDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.customapp_clear), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            calStartDate.set(Calendar.YEAR, todaysDate.getYear());
                            calStartDate.set(Calendar.MONTH, todaysDate.getMonthOfYear() - 1);
                            calStartDate.set(Calendar.DATE, todaysDate.getDayOfMonth());

                            tv_startdateValue.setText(null);
                            tv_startdateValue.setTag(null);
                            dialog.dismiss();
                        }
                    });

                    dpDialog.show();
                }
            });

            /*Primary Relation*/
            if (result.RelatedEntity != null) {
                ArrayAdapter<ModelQuickSearchResultsResult> sAdapter = (ArrayAdapter<ModelQuickSearchResultsResult>) et_primaryrelation_auto.getAdapter();
                et_primaryrelation_auto.setAdapter(null);// if your custom textviews are same for both Autocompletetextviews, don't set it on null.
                et_primaryrelation_auto.setText(result.RelatedEntity.Name);
                et_primaryrelation_auto.setTag(result.RelatedEntity.Id);
                et_primaryrelation_auto.setAdapter(sAdapter);
            }

            //Related Entities
            relationChips.clear();
            for (ModelRelatedEntities re : result.RelatedEntities) {

                final ModelRelationChips relationEdit = new ModelRelationChips(false, "related", re.Id, re.Name, "", re.Controller, "");
                relationChips.add(relationEdit);
                relationEdit.setIsEditModeAdd(true);
                multiAutoCompleteTextView1.addObject(relationEdit);

            }
            //related entities autocomplete
            filter = new Filter() {

                @SuppressLint("HandlerLeak")
                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Crashlytics.log("D", "TEAMGRAM", "fTaskEdit onCreateView Filter doing a search");
                        new AdapterUpdaterTaskFullSearch(activity, multiAutoCompleteTextView1, adapter, true, msg.obj.toString()).execute();
                    }

                };

                /**
                 * Time that will elapse between the user typing
                 * a key and the auto complete request being sent.
                 */
                private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
                private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

                private static final int MESSAGE_TEXT_CHANGED = 100;

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                    if (constraint != null && constraint.length() > 2) {
                        Log.d("TEAMGRAM", "fTaskEdit onCreateView Filter sendMesageDelayed search ..");
                        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint), mAutoCompleteDelay);
                    }
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };

            // Token dropdown rows show name and company, with an icon chosen by entity type; types
            // not listed get no icon.
            adapter = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {
                @SuppressWarnings("ConstantConditions")
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                    ModelRelationChips itemData;

                    if (convertView == null) {
                        convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.relation_listitem, parent, false);
                    }
                    itemData = getItem(position);
                    TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                    firstline.setText(itemData.getName());
                    ((TextView) convertView.findViewById(R.id.secondline)).setText(itemData.getCompanyName());

                /*MAKE SMALL ICONS FROM RELATIONTYPES AND SET IT IN RELATION LIST ITEM*/
                    switch (itemData.getType()) {
                        case "Individual":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                            break;
                        case "Party":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                            break;
                        case "Own":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                            break;
                        case "Lead":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads, 0, 0, 0);
                            break;
                        case "Product":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                            break;
                        case "CustomApplicationForm":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customapp, 0, 0, 0);
                            break;
                        case "Task":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tasks, 0, 0, 0);
                            break;
                        case "Order":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customer_orders, 0, 0, 0);
                            break;
                        case "Proposal":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_proposals, 0, 0, 0);
                            break;
                        case "Purchase":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_supplier_orders, 0, 0, 0);
                            break;
                        case "Opportunity":
                            firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
                            break;
                    }
                    firstline.setCompoundDrawablePadding(5);

                    return convertView;
                }

                @NonNull
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };

            multiAutoCompleteTextView1.setAdapter(adapter);
            // The listener is attached only after the loaded tokens are in place, so from here on
            // user edits keep relationChips in step.
            multiAutoCompleteTextView1.setTokenListener(this);

            /*Assignment*/
            List<ModelAssignee> assList = new ArrayList<>();
            String assigneesSelected = "";
            // Each assignee is copied into a new ModelAssignee and its name appended with ", ";
            // for two names "A" and "B" the text is "A, B, ", which trim turns into "A, B," before
            // it is passed to CommonFunctions.removeLastChar.
            for (ModelRelatedEntities ass : result.AssignedTo) {
                ModelAssignee assignee = new ModelAssignee();
                assignee.Id = ass.Id;
                assignee.Name = ass.Name;
                assignee.Controller = ass.Controller;
                assList.add(assignee);
                assigneesSelected += ass.Name + ", ";
            }
            // Replaces the placeholder with chips built from the loaded assignees; the dialog and
            // saveTask both work on this object.
            assignmentChips = new ModelAssignmentChips(true, "assignment", 0, null, assList);

            assigneesSelected = CommonFunctions.removeLastChar(assigneesSelected.trim());
            tv_assigneesSelected.setText(assigneesSelected);

            //Tags
            if (relationChipsTags == null) {
                relationChipsTags = new ArrayList<>();
            }
            // Tags are rebuilt from the task as name-only chips with id 0, since only getName is
            // used on save.
            relationChipsTags.clear();
            for (String t : result.Tags) {
                final ModelRelationChips relationEdit = new ModelRelationChips(false, "related", 0, t, "", "", "");
                relationChipsTags.add(relationEdit);
            }

            // Only the first location entry is used; its latitude, longitude, zoom and formatted
            // time are joined with "|" into the tag, which saveTask sends unchanged as
            // geoInfoJson.
            if (result.GeoLocationInfos != null && result.GeoLocationInfos.size() > 0) {
                tv_geolocationVal.setText(R.string.customapp_showchangelocationonmap);
                DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
                String startDateStringSave = result.GeoLocationInfos.get(0).Latitude + "|" + result.GeoLocationInfos.get(0).Longitude + "|" + result.GeoLocationInfos.get(0).Zoom + "|" + formatter.print(new DateTime(result.GeoLocationInfos.get(0).InDate));
                tv_geolocationVal.setTag(startDateStringSave);
            } else {
                tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
            }


            if (result.Location != null) {
                et_location.setText(result.Location);
            }


            /*SUBITEMS*/
            if (subItems == null) {
                subItems = new ArrayList<>();
            }
            subItems.clear();
            subItems.addAll(result.SubItems);
            tl_task_subItems = (TableLayout) view.findViewById(R.id.tl_task_subItems);
            tl_task_subItems.setVisibility(View.VISIBLE);
            TaskSubItemsHelper.showSubItems(activity, id, tl_task_subItems, subItems, R.drawable.contactinfo_black_subitem, false, true, false, 2, null, true);

            /*REMINDERS*/
            if (reminders == null) {
                reminders = new ArrayList<>();
            }
            reminders.clear();
            // Reminders are copied into the retained list, which is passed on save whether or not
            // they are displayed.
            for (ModelReminder r : result.Reminders) {
                reminders.add(r);
            }

            // Reminders are only drawn when the stored scheduling metadata lists at least one time
            // zone.
            ModelScheduledRequestsMetadata meta = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
            if (meta != null && meta.TimeZones != null && meta.TimeZones.size() > 0) {
                TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);

                // The due date shown beside the reminders is parsed from the due date tag; a value
                // that cannot be parsed is printed and leaves it null.
                java.util.Date dueDateToShowToRight = null;
                try {
                    if (tv_duedateValue.getTag() != null && !tv_duedateValue.getTag().toString().isEmpty())
                        dueDateToShowToRight = (new DateTime(tv_duedateValue.getTag().toString())).toDate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders, reminders, R.drawable.contactinfo_black_reminder, et_subject.getText().toString(), dueDateToShowToRight, false, 0, null);
            }

            /*SECURITY RIGHTS*/
            Boolean cantRightChange = config.GetCantRightChange("Task");
            if (cantRightChange) {
                tv_securityrights.setVisibility(View.GONE);
                tv_securityrightsHint.setVisibility(View.GONE);
            } else if (!canEditSharingRights) {
                tv_securityrights.setVisibility(View.GONE);
                tv_securityrightsHint.setVisibility(View.GONE);
            } else {
                //fill for security rights
                modelSecurityRightsOwner.OwnerId = result.Owner.Id;

                tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                    }
                });

                // Writers are loaded first and readers second, each as the JSON of the task's
                // id-to-name data, into the same pair of models that the rights dialog edits.
                SecurityRightsHelper.populateSecurityRights(
                        activity,
                        gson.toJson(result.WritersIdToString),
                        true, true,
                        modelSecurityRightsEditors,
                        modelSecurityRightsReaders);

                SecurityRightsHelper.populateSecurityRights(
                        activity,
                        gson.toJson(result.ReadersIdToString),
                        false, true,
                        modelSecurityRightsEditors,
                        modelSecurityRightsReaders);
            }

        }

        return view;
    }

    /**
     * Unboxes a list into a primitive array of the same size, in iteration order; a null element
     * would throw when unboxed.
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
     * Shows the colour palette in a dialog. Tapping a swatch stores it in selectedColor at once,
     * with the alpha bits masked off: 0xFF336699 becomes "#336699". OK paints the colour swatch
     * and writes the value into result.ColorHex.
     */
    private void showColorChange(Activity activity, ImageView iv_taskcolor, ModelTaskGet result, int[] myColors) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.task_colorselect, null);
        SpectrumPalette spectrumColorPalette = (SpectrumPalette) dialogLayout.findViewById(R.id.spectrum);
        spectrumColorPalette.setColors(myColors);
        spectrumColorPalette.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                selectedColor = String.format("#%06X", (0xFFFFFF & color));
            }

        });

        // White means no colour, so no swatch is preselected for it.
        if (!result.ColorHex.equals("#FFFFFF")) {
            spectrumColorPalette.setSelectedColor(Color.parseColor(result.ColorHex));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null).setView(null);

        AlertDialog dialog = builder
                .setTitle(activity.getString(R.string.task_color)).setView(dialogLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GradientDrawable shapeDrawable = (GradientDrawable) iv_taskcolor.getBackground();
                        shapeDrawable.setColor(Color.parseColor(selectedColor));
                        result.ColorHex = selectedColor;

                    }
                }).create();
        dialog.show();
    }

    /**
     * Opens the assignee picker. Users load asynchronously into a pull-to-refresh list, row taps
     * and checkbox taps change assignmentChips in place, and the single button closes the dialog
     * and rewrites the assignee label from assignmentChips.
     */
    private void showAssignmentList() {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.notepost_assignments,
                (ViewGroup) activity.findViewById(R.id.container));
        fListUsers = (PullToRefreshListView) view.findViewById(R.id.lstview);

        adapterUsers = new ArrayAdapterExtensionUsers(activity.getApplicationContext(), new ArrayList<ModelOwnIndividual>());
        fListUsers.setAdapter(adapterUsers);
        fListUsers.setRefreshing(true);

        TaskOwnIndividualListGet.AsyncListenerOwnInvidividual asyncListenerOwnInvidividual = new TaskOwnIndividualListGet.AsyncListenerOwnInvidividual() {
            @Override
            public void onComplete(ModelAssignmentChips result) {
                Log.d("TEAMGRAM", "fTaskEdit showAssignmentList onComplete fired");
            }
        };

        // The first load and every pull-to-refresh run the same list task with the same adapter
        // and assignmentChips, so checked rows reflect the current assignees.
        new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, fListUsers, adapterUsers, true, assignmentChips).execute();

        fListUsers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("TEAMGRAM", "fTaskEdit fListUsers onRefresh fired");

                new TaskOwnIndividualListGet(asyncListenerOwnInvidividual, activity, fListUsers, adapterUsers, true, assignmentChips).execute();
            }
        });

        fListUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TEAMGRAM", "fTaskEdit onCreateView onItemClick - position:" + position + " - id:" + id);
                //HEADER AND FOOTER FIX
                ModelOwnIndividual itemData = (ModelOwnIndividual) ((ListView) fListUsers.getRefreshableView()).getItemAtPosition(position);
                Log.d("TEAMGRAM", "fTaskEdit onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
                assignmentChips.setAssignee(itemData);

            }
        });

        Log.d("TEAMGRAM", "fTaskEdit showAssignmentList dueDate:" + assignmentChips.getDueDate());
        Log.d("TEAMGRAM", "fTaskEdit showAssignmentList dueDateRel:" + RelDate.DateViewer(activity, new DateTime(assignmentChips.getDueDate()), false, true, false, true));

        TextView tv_duedate = (TextView) view.findViewById(R.id.tv_duedate);
        TextView tv_duedateValue = (TextView) view.findViewById(R.id.tv_duedateValue);
        // The layout is shared with a form that sets a due date; here the due date views are
        // hidden, so only users are picked.
        tv_duedate.setVisibility(View.GONE);
        tv_duedateValue.setVisibility(View.GONE);

        AlertDialog alertDialogAssignment = new AlertDialog.Builder(activity)
                .setTitle(R.string.assignment_assignees)
                .setView(view)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {

                            dialog.dismiss();

                            // Rebuilds the label from the current assignees in the same
                            // comma-joined form used when the task was loaded; any exception is
                            // swallowed, so a failure leaves the label as it was.
                            if (assignmentChips != null) {
                                String assigneesSelected = "";
                                for (ModelAssignee ass : assignmentChips.getAssignees()) {
                                    assigneesSelected += ass.Name + ", ";
                                }
                                assigneesSelected = CommonFunctions.removeLastChar(assigneesSelected.trim());
                                Log.d("TEAMGRAM", "fTaskEdit alertDialogAssignment onClick - assList:" + assigneesSelected);
                                tv_assigneesSelected.setText(assigneesSelected);
                            }


                        } catch (Exception ex) {}
                    }
                }).show();
    }

    /**
     * List adapter for the assignee dialog; each row's checkbox shows whether the user is already
     * in assignmentChips, matched by Id equality.
     */
    public class ArrayAdapterExtensionUsers extends ArrayAdapter<ModelOwnIndividual> {

        // Constructor
        private ArrayAdapterExtensionUsers(Context context, List<ModelOwnIndividual> objects) {
            super(context, 0, objects);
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

            ModelOwnIndividual data;
            final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.userlist_row, parent, false);
            }

            data = getItem(position);

            final TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
            final CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.chkbox);

            tv_header.setText(data.Name);
            tv_header.setTag(data.Id);

            // A linear scan of the current assignees decides the checkbox state each time a row is
            // bound.
            Boolean isAssigned = false;
            List<ModelAssignee> l = assignmentChips.getAssignees();
            if (l != null) {
                Iterator<ModelAssignee> it = l.iterator();
                while (it.hasNext()) {
                    if (it.next().Id.equals(data.Id)) {
                        isAssigned = true;
                        break;
                    }
                }
            } else {
                l = new ArrayList<>();
            }

            // Tapping the name toggles the checkbox and then runs its click listener, so both
            // paths add or remove the assignee the same way.
            tv_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chkbox.toggle();
                    chkbox.callOnClick();
                }
            });

            chkbox.setChecked(isAssigned);
            // The row's user is stored on the checkbox, so the listener acts on the user bound
            // last when views are recycled.
            chkbox.setTag(data);
            chkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModelOwnIndividual data = (ModelOwnIndividual) view.getTag();
                    CompoundButton buttonView = (CompoundButton) view;
                    Log.d("TEAMGRAM", "fTaskEdit - buttonView.isChecked:" + buttonView.isChecked() + " - data.Id:" + data.Id);
                    // A checked box adds the user to assignmentChips and an unchecked one removes
                    // it; nothing is saved until the task itself is saved.
                    if (buttonView.isChecked()) assignmentChips.setAssignee(data);
                    else assignmentChips.removeAssignee(data);
                }
            });

            return convertView;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides search and shows the tags and save items, each only if the menu contains it.
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fTaskEdit onPrepareOptionsMenu fired");

        /*hide search items*/
        MenuItem item11 = menu.findItem(R.id.search);
        if (item11 != null) {
            item11.setVisible(false);
        }

        /*show task relation tag item*/
        MenuItem item = menu.findItem(R.id.itemTags);
        if (item != null) {
            item.setVisible(true);
        }
        /*show task save item*/
        MenuItem item2 = menu.findItem(R.id.itemSave);
        if (item2 != null) {
            item2.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fTaskEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            case R.id.itemSave:
                // Save always reports the item as handled, even when validation fails.
                return saveTask();

            case R.id.itemTags:
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                // Opens the tag editor on the retained tag list, which saveTask reads later.
                TagManagement.showTags(activity, relationChipsTags);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs all checks before deciding, so every field error is shown at once: subject, at least
     * one assignee, due date not before start date, and the custom field rules; only when all pass
     * is the edit task started.
     */
    private boolean saveTask() {
        String subject = et_subject.getText().toString().trim();
        if (!subject.isEmpty()) {
            et_subject.setError(null);
        } else {
            et_subject.setError(getString(R.string.contact_add_nameisrequired));
        }

        int assigneeCount = assignmentChips.getAssignees().size();
        if (assigneeCount == 0) {
            tv_assigneesSelected.setError(getString(R.string.task_add_nameisrequired));
        } else {
            tv_assigneesSelected.setError(null);
        }

        String dueDate = "";
        // An empty or null tag means no due date; otherwise the unpadded year-month-day string set
        // by the loader or the picker is used.
        if (tv_duedateValue.getTag() != null && !tv_duedateValue.getTag().toString().isEmpty()) {
            dueDate = tv_duedateValue.getTag().toString();
        }
        Log.d("TEAMGRAM", "fTaskEdit saveTask duedateValue :" + dueDate + " tv_duedateValue.getTag(): " + tv_duedateValue.getTag());

        String startdateValue = "";
        if (tv_startdateValue.getTag() != null && !tv_startdateValue.getTag().toString().isEmpty()) {
            startdateValue = tv_startdateValue.getTag().toString();
        }
        // Activity types 1 and 3 never send a start date, even if one was loaded.
        if (iActivityType == 1 || iActivityType == 3) {
            startdateValue = "";
        }
        Log.d("TEAMGRAM", "fTaskEdit saveTask startdateValue :" + dueDate + " tv_startdateValue.getTag(): " + tv_startdateValue.getTag());

        boolean consistencyError = false;
        // Both dates are compared by day only, so a due date equal to the start date passes. For a
        // start tag "<year>-3-10" and due tag "<year>-3-5" the due date is before the start, and
        // the due date field shows an error.
        if (!startdateValue.isEmpty() && !dueDate.isEmpty()) {
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-M-dd");
            DateTime startdt = dtfOut.parseDateTime(startdateValue);
            DateTime duedt = dtfOut.parseDateTime(dueDate);
            LocalDate ssd = startdt.toLocalDate();
            LocalDate dss = duedt.toLocalDate();

            if (dss.isBefore(ssd)) {
                consistencyError = true;
                tv_duedateValue.setError(getString(R.string.task_add_dateerror));
            } else {
                tv_duedateValue.setError(null);
            }
        } else {
            tv_duedateValue.setError(null);
        }

        ArrayList<ModelCustomFieldDataEditVo> customFieldDatas = new ArrayList<>();
        // The helper fills customFieldDatas from the rows in ll_customFields and returns true when
        // a custom field value is not valid.
        Boolean err = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_customFields, taskCustomFieldDatas, customFieldDatas);

        if (!subject.isEmpty() && assigneeCount > 0 && !consistencyError && !err) {
            String description = et_description.getText().toString().trim();
            int selectedRadioButtonId = segmented_priority.getCheckedRadioButtonId();
            int priority = 0;
            // The checked segment is mapped back to the 0, 1, 2 priority used when the form was
            // filled; if no button matches, priority stays 0.
            switch (selectedRadioButtonId) {
                case R.id.segmented_button1:
                    priority = 0;
                    break;
                case R.id.segmented_button2:
                    priority = 1;
                    break;
                case R.id.segmented_button3:
                    priority = 2;
                    break;
            }
            Log.d("TEAMGRAM", "fTaskEdit saveTask selectedRadioButtonId :" + selectedRadioButtonId + " iPriority: " + priority);
            int repeatPosition = (int) sp_repeat.getSelectedItemId();

            Boolean completed = false;
            int progress = 0;
            // Checkbox types send 100 or 0 progress; bar types send the bar in tenths and count as
            // completed only at 100, that is at the last step.
            if (iActivityType == 1 || iActivityType == 3 || iActivityType == 2) {
                completed = chkComplete.isChecked();
                progress = completed ? 100 : 0;
            } else {
                progress = seekbar.getProgress() * 10;
                completed = progress == 100;
            }

            String tags = "";
            // Tag names are joined with a comma after each, for example "a,b,", before the result
            // is passed to CommonFunctions.removeLastChar.
            for (ModelRelationChips t : relationChipsTags) {
                tags += t.getName() + ",";
            }
            tags = CommonFunctions.removeLastChar(tags);

            Boolean sendEmail = false;
            List<ModelTaskSubItem> subItemsAdded = new ArrayList<>();
            // Each sub-item's row controls are found by view id: the checkbox at OrderValue plus
            // 5000 and the text field at OrderValue plus 6000, so OrderValue 3 uses ids 5003 and
            // 6003. The item is taken from the checkbox tag and updated with the edited text and
            // state.
            for (int i = 0; i < subItems.size(); i++) {
                CheckBox chk = ((CheckBox) tl_task_subItems.findViewById(subItems.get(i).OrderValue + 5000));
                ModelTaskSubItem sitem = (ModelTaskSubItem) chk.getTag();
                sitem.Content = ((EditText) tl_task_subItems.findViewById(subItems.get(i).OrderValue + 6000)).getText().toString();
                sitem.Completed = chk.isChecked();
                subItemsAdded.add(sitem);
            }

            String relatedEntityJson = "";
            // The tag's string form is sent: an entity id, or "" when none was chosen.
            if (et_primaryrelation_auto.getTag() != null) {
                relatedEntityJson = et_primaryrelation_auto.getTag().toString();
            }

            // Windows line breaks in the location text are reduced to single newlines before
            // saving.
            String location = et_location.getText().toString().replace("\r\n", "\n");
            String geoInfoJson = "";
            if (tv_geolocationVal.getTag() != null) geoInfoJson = tv_geolocationVal.getTag().toString();
            /*START THE TASK*/
            TaskTaskEdit task = new TaskTaskEdit(asyncListenerTaskEdit, getActivity(),
                    id, iActivityType,
                    subject, description,
                    priority, dueDate, completed,
                    assignmentChips,
                    relationChips,
                    progress, startdateValue,
                    tags,
                    repeatPosition, reminders, subItemsAdded,
                    relatedEntityJson,
                    location, geoInfoJson, selectedColor, sendEmail,
                    modelSecurityRightsEditors, modelSecurityRightsReaders,
                    canEditSharingRights,
                    modelSecurityRightsOwner,
                    customFieldDatas, 0);
            task.execute();
        }
        return true;
    }

    /**
     * Asks for fine location with request code 102, showing a snackbar with an OK action first
     * when the system says a rationale should be shown.
     */
    private void requestPermission_ACCESS_FINE_LOCATION() {
        // ACCESS_FINE_LOCATION permission has not been granted.
        if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION " + " shouldShowRequestPermissionRationale: True");
            Snackbar.make(getView(), R.string.requestpermission_location,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission
                    requestPermissions(new String[]{ACCESS_FINE_LOCATION}, 102);
                }
            }).show();
        } else {
            Log.d("TEAMGRAM", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION " + " shouldShowRequestPermissionRationale: False");
            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(new String[]{ACCESS_FINE_LOCATION}, 102);
        }
    }


    /**
     * Placeholder ids start in-place creation: 0 company, -1 contact, -2 product, -3 lead, -4
     * opportunity; the placeholder token is removed before the create dialog opens. Id -99999 is
     * removed without action. Any other id is checked for duplicates: if more than one token has
     * the same id, the last such token is removed; otherwise a copy is added to relationChips
     * unless the chip came from loading the task.
     */
    @Override
    public void onTokenAdded(Object token) {
        Log.d("TEAMGRAM", "fTaskEdit onTokenAdded token():" + token);
        final ModelRelationChips relation = (ModelRelationChips) token;
        ModelRelationChips dupRelation = null;
        if (relation.getId() == 0) { //add company
            multiAutoCompleteTextView1.removeObject(relation);
            InplaceCreateEntity.showCreateCompanyDialog(activity, relation, multiAutoCompleteTextView1, null);
        } else if (relation.getId() == -1) {
            multiAutoCompleteTextView1.removeObject(relation);
            InplaceCreateEntity.showCreateContactDialog(activity, relation, multiAutoCompleteTextView1, null);
        } else if (relation.getId() == -2) {
            multiAutoCompleteTextView1.removeObject(relation);
            InplaceCreateEntity.showCreateProductDialog(activity, relation, multiAutoCompleteTextView1, null);
        } else if (relation.getId() == -3) {
            multiAutoCompleteTextView1.removeObject(relation);
            InplaceCreateEntity.showCreateLeadDialog(activity, relation, multiAutoCompleteTextView1, null);
        } else if (relation.getId() == -4) {
            multiAutoCompleteTextView1.removeObject(relation);
            InplaceCreateEntity.showCreateOpportunityDialog(activity, relation, multiAutoCompleteTextView1, null);
        } else if (relation.getId() != -99999) { //if other than new
            int sameRelationAddedCount = 0;
            // Counts every token with this id, including the one just added, so a count above one
            // means the entity was already present.
            for (ModelRelationChips chip : multiAutoCompleteTextView1.getObjects()) {
                Log.d("TEAMGRAM", "fTaskEdit onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                if (chip.getId() == relation.getId()) { //count tokens with the same id to detect duplicates
                    sameRelationAddedCount++;
                    dupRelation = chip;
                }
            }
            if (sameRelationAddedCount > 1) {
                multiAutoCompleteTextView1.removeObject(dupRelation);
                Log.d("TEAMGRAM", "fTaskEdit onTokenAdded deleting duplicate chip.getName():" + dupRelation.getName() + " - id:" + dupRelation.getId());
            } else if (!relation.getIsEditModeAdd()) {
                Log.d("TEAMGRAM", "fTaskEdit onTokenAdded adding relationChips - relation.getName():" + relation.getName() + " - id:" + relation.getId());
                final ModelRelationChips c = new ModelRelationChips(false, "related", relation.getId(), relation.getName(), relation.getCompanyName(), relation.getType(), relation.getTitle());
                relationChips.add(c);
            }
        } else { //new
            multiAutoCompleteTextView1.removeObject(relation);
        }
    }

    /**
     * Any removal rebuilds relationChips from the tokens still shown, so the list always matches
     * the field afterwards.
     */
    @Override
    public void onTokenRemoved(Object token) {
        Log.d("TEAMGRAM", "fTaskEdit onTokenRemoved token():" + token);
        relationChips.clear();
        for (ModelRelationChips chip : multiAutoCompleteTextView1.getObjects()) {
            relationChips.add(chip);
        }
    }

    /**
     * Tokens the widget refuses need no handling here.
     */
    public void onTokenIgnored(Object token) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        Log.d("TEAMGRAM", "fTaskEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Forwards activity results to the custom field helpers, first for custom field data such
        // as camera files, then for barcode reading.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, returnedIntent,
                activity, this,
                ll_customFields, modelCameraFile, null, taskCustomFieldDatas, false, 1);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, returnedIntent, ll_customFields);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.d("TEAMGRAM", "fTaskEdit onRequestPermissionsResult requestCode:" + requestCode);
        // Permission results are forwarded to the custom field helper together with the camera
        // file and custom field data, so it can continue the request for the field that asked.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(
                requestCode, permissions, grantResults,
                activity, this, modelCameraFile, taskCustomFieldDatas);
    }
}
