/*
 * Shows an editing form for one document of a custom application and sends the edited values back
 * to be saved. onCreateView parses the document from the "jsonCustomApplication_document" argument
 * with Gson and builds region, relationship-type and approval spinners.
 * CustomFieldDataCreateHelper builds one row per custom field, and the reminder tables are filled
 * from the document's reminders. Each field's current value is kept as a string in its view's tag,
 * and the view id is the field's CustomFieldId. onSaveInstanceState writes those tags to the
 * bundle and onCreateView puts them back on the rebuilt views. The save menu item runs
 * saveDocument, which starts TaskCustomAppFormSave; the listener built in onAttach opens
 * fCustomAppDetail on success or reports the error.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;
import adapters.OwnIndividualAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import asynctasks.TaskCustomAppFormSave;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataCreateHelper;
import helpers.RelDate;
import helpers.RemindersDisplayHelper;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFieldDatas;
import models.ModelDocumentOfApp;
import models.ModelOwnIndividual;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelReminder;
import models.ModelSaveDocumentResult;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Editing fragment for one custom-application document. config and currentSelectedDomain are not
 * declared here, so they are inherited from BaseFragment; onCreateView assigns both before
 * anything else reads them.
 */
public class fCustomAppEdit extends BaseFragment {

    /**
     * Host activity stored in onAttach. onCreateView, onPause and the save listener use it for
     * preferences, views, dialogs and the keyboard service, so onAttach has to run before any of
     * them.
     */
    private Activity activity;

    /**
     * Built in onAttach and handed to TaskCustomAppFormSave by saveDocument. It holds references
     * to document and to this fragment, which is why it checks isAdded before touching resources.
     */
    public TaskCustomAppFormSave.AsyncListenerFormSave asyncListenerFormSave;

    /**
     * Copied from document.CanEditSharingRights in onCreateView. When false the security-rights
     * views are hidden; saveDocument passes the flag on to the save task either way.
     */
    Boolean canEditSharingRights = false;

    /**
     * Camera target shared with CustomFieldDataCreateHelper for file fields. Its path is written
     * to the bundle under "cameraFilePath" and rebuilt from it after recreation, so a photo taken
     * while the fragment was destroyed can still be found.
     */
    private ModelCameraFile modelCameraFileCustomFields;
    /**
     * Document under edit, deserialized in onCreateView. It stays null when onCreateView returns
     * early on a domain mismatch or a failed parse; onSaveInstanceState checks for that, while the
     * menu, activity-result and permission callbacks read it directly.
     */
    private ModelDocumentOfApp document;

    /**
     * Maps a CustomFieldId to the reminders shown for that field. Only field types 3 and 4 get
     * entries. The same map goes to RemindersDisplayHelper, and saveDocument later reads it to
     * build the reminder list it sends.
     */
    private Hashtable<Integer, List<ModelReminder>> customReminders;

    /**
     * Raw JSON from the fragment arguments. It is parsed once in onCreateView into document.
     */
    private String jsonCustomApplication_document;
    /**
     * Domain the document belongs to, read from the arguments. If it differs from
     * config.SelectedDomain(), onCreateView sends the user to LoginActivity instead of building
     * the form.
     */
    private String selectedDomainOfId;

    /**
     * Root of the inflated layout. onSaveInstanceState looks up field views through it by
     * CustomFieldId, and onPause takes the window token from it to hide the keyboard.
     */
    private View view;
    /**
     * Container for the custom-field rows. It is the same container the helper builds into, reads
     * from in saveDocument, and updates in onActivityResult.
     */
    private LinearLayout ll_Infos;

    /*Security rights*/
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    /**
     * Editor and reader rights are final, so the hint click listener and the save task work on the
     * same instances. populateSecurityRights fills them, and the rights dialog edits them in
     * place.
     */
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    /**
     * Carries the owner id. It is set from document.Owner only when the security-rights section is
     * shown.
     */
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Approval spinner. saveDocument reads its selected item even when it is hidden; with no
     * adapter the selected item is null, which maps to id 0.
     */
    private Spinner sp_approval;

    /**
     * True when config has any regions. saveDocument casts sp_region's selected item only when
     * this is true, because a hidden region spinner never gets an adapter.
     */
    private boolean hasRegions = false;
    private Spinner sp_region;
    private TextView tv_region;
    /**
     * Relationship-type spinner, filled the same way as sp_region with a leading "choose" entry
     * whose key is 0.
     */
    private Spinner sp_relationship_type;
    private TextView tv_relationship_type;
    /**
     * Same guard as hasRegions, for sp_relationship_type in saveDocument.
     */
    private boolean hasRelationshipTypes = false;

    /**
     * Tag chips edited through TagManagement.showTags. onCreateView seeds them from document.Tags,
     * and saveDocument joins their names into one comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Not retained: after a configuration change the fragment is rebuilt, and field values
        // come back only through onSaveInstanceState.
        setRetainInstance(false);
        // Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment's
        // save and tag items.
        setHasOptionsMenu(true);

        Log.d("FLOW", "fCustomAppEdit onCreate fired");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FLOW", "fCustomAppEdit onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("FLOW", "fCustomAppEdit onResume fired");

        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("FLOW", "fCustomAppEdit onDestroy fired");

        super.onDestroy();

        // Called after super.onDestroy so that TagManagement's static text-changed listener is
        // removed when this form goes away.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("FLOW", "fCustomAppEdit onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Saves each field's tag under the key String.valueOf(CustomFieldId), the same key
     * onCreateView reads back. Types 0 to 18 and 20 are handled; any other type saves nothing. A
     * field is skipped when its view is missing or its tag is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("FLOW", "fCustomAppEdit onSaveInstanceState fired");

        //saving camera file path if necessary

        if (modelCameraFileCustomFields == null) {
            Log.w("FLOW", "fCustomAppEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
            // With no camera model yet, a new image file is created so that a path is always
            // written under "cameraFilePath".
            modelCameraFileCustomFields = new ModelCameraFile();
            modelCameraFileCustomFields.CameraFile = CommonFunctions.createImageFile(activity);
            modelCameraFileCustomFields.CameraFilePath = modelCameraFileCustomFields.CameraFile.getPath();
        }

        // Written even when document is null, so the camera path survives recreation in every
        // case.
        outState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);
        // document is null when onCreateView stopped early, and then no field rows exist to save.
        if (document != null) {
            Log.d("FLOW", "fCustomAppEdit onSaveInstanceState - saving document.customFieldDatas");

            for (ModelCustomFieldDatas customFieldData : document.CustomFieldDatas) {

                // Text-like fields keep their value in the EditText tag, not in getText(). It is
                // the tag that the helper and the restore step work with.
                if (customFieldData.CustomFieldType == 0) {//text
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editTextView != null) {
                        if (editTextView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 1) //textarea
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editTextView != null) {
                        if (editTextView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 2) {//date
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editTextView != null) {
                        if (editTextView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 3)//datetime + reminder
                {
                    // Types 3 and 4 keep the unformatted date string in the tag. The visible text
                    // is only a formatted rendering, rebuilt from the tag on restore.
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (textView != null) {
                        if (textView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 4)//reminder
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (textView != null) {
                        if (textView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 5)//single choice - options
                {
                    // Single-choice fields keep the chosen option in the spinner's tag as a
                    // string.
                    Spinner spinner = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                    if (spinner != null) {
                        if (spinner.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), spinner.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 6) {//file


                    Log.d("FLOW", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);

                    // File fields keep a JSON array of attachments in the grid's tag. On restore
                    // it is parsed back into ModelCustomFieldDataValueAttachment[] to rebuild the
                    // grid.
                    ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);

                    if (gridViewAtt != null) {
                        if (gridViewAtt.getTag() != null) {
                            Log.d("FLOW", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:" + gridViewAtt.getTag().toString());

                            outState.putString(String.valueOf(customFieldData.CustomFieldId), gridViewAtt.getTag().toString());
                        }
                    }


                } else if (customFieldData.CustomFieldType == 7)//people - multiple choice
                {
                    // People, option, organization, owner, individual, task and participant
                    // pickers all keep their selection as the tag string of a
                    // ContactsCompletionView.
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 8)//option - multiple choice
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 9)//link
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (textView != null) {
                        if (textView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 10)//organization
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 11)//owner
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 12)//individual
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 13)//integer
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editTextView != null) {
                        if (editTextView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextView.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 14)//decimal
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editTextView != null) {
                        if (editTextView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), editTextView.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 15)//Task responsible
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 16)//Task checked by - Responsible people validation checked by
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 17)//Task Priority
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (textView != null) {
                        if (textView.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), textView.getTag().toString());
                    }

                } else if (customFieldData.CustomFieldType == 18) //Calendartask - populating participants
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 20)//related individual - multiple choice
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (cv != null) {
                        if (cv.getTag() != null)
                            outState.putString(String.valueOf(customFieldData.CustomFieldId), cv.getTag().toString());
                    }

                }
            }
        }
        // The superclass is called after the custom keys are added, so the fragment's own state
        // goes into the same bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("FLOW", "fCustomAppEdit onAttach fired");

        super.onAttach(activity);

        this.activity = activity;

        //listener for the result of the form save task
        asyncListenerFormSave = new TaskCustomAppFormSave.AsyncListenerFormSave() {
            @Override
            public void onComplete(Boolean result, ModelSaveDocumentResult saveDocumentResult) {

                Log.d("FLOW", "fCustomAppEdit asyncListenerFormSave onComplete. result:" + result);

                // The save task can finish after the fragment has been detached. getString and
                // getView would then fail, so the callback stops before any UI work.
                if (!fCustomAppEdit.this.isAdded()) {
                    Log.e("FLOW", "fCustomAppEdit asyncListenerFormSave onComplete. result:" + result + " - isAdded:false. returning...");
                    return; /*Following code uses resources, so to avoid crash we return*/
                }

                // On success a Snackbar is shown on the activity's content view rather than this
                // fragment's view, because the fragment is replaced right after.
                if (saveDocumentResult != null) {
                    if (saveDocumentResult.Result) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.customapp_saved), Snackbar.LENGTH_LONG).show();

                        //start detail fragment
                        Fragment fragment;

                        fragment = new fCustomAppDetail();
                        Bundle bundle = new Bundle();
                        // The detail screen gets the id returned by the save, along with the
                        // application id and name from the edited document.
                        bundle.putInt("id", saveDocumentResult.Id);
                        bundle.putInt("appid", document.Application.Id);
                        bundle.putString("appname", document.Application.Name);
                        // Passes the currently selected domain, so the detail screen sees the
                        // domain the document was just saved in.
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());

                        fragment.setArguments(bundle);
                        // Replaces this form with the detail fragment under the tag
                        // "fCustomAppDetail" through fragmentHelpers.
                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fCustomAppDetail", fragment, true);
                    }
                }
                // Failure path. MessageCode 0 shows a generic "not saved" Snackbar. The
                // entity-limit code sends an analytics event and opens a dialog. Other codes, and
                // a null result, show nothing.
                if (saveDocumentResult != null) {
                    if (!saveDocumentResult.Result) {
                        Log.d("FLOW", "fCustomAppEdit asyncListenerFormSave onComplete - saveDocumentResult.MessageCode:" + saveDocumentResult.MessageCode);
                        if (saveDocumentResult.MessageCode == 0) {
                            Snackbar.make(getView(), getString(R.string.customapp_notsaved), Snackbar.LENGTH_LONG).show();
                        } else if (saveDocumentResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                            // Analytics event with category "LimitException", the domain as action
                            // and "EntityLimitExceeded" as label.
                            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("LimitException").setAction(config.SelectedDomain()).setLabel("EntityLimitExceeded").build());
                            new android.app.AlertDialog.Builder(activity).setMessage(R.string.customapp_entity_limit_exceeded).setTitle(R.string.gopremium).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Any exception from dismiss is swallowed, so closing the
                                    // dialog cannot crash the app.
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                }
                            }).show();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDetach() {
        Log.d("FLOW", "fCustomAppEdit onDetach fired");

        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("FLOW", "fCustomAppEdit onPause fired");

        super.onPause();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Log.d("FLOW", "fCustomAppEdit onCreateView fired. savedInstanceState == null");
        } else {
            Log.d("FLOW", "fCustomAppEdit onCreateView fired. savedInstanceState != null");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Config wraps the default SharedPreferences. Regions, relationship types, colleagues, the
        // current individual and scheduled-request metadata all come from it.
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("FLOW", "fCustomAppEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        // Sends an analytics event with this class's simple name as category and the current
        // domain as action.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).build());

        view = inflater.inflate(R.layout.customapp_formedit, container, false);

        tv_region = (TextView) view.findViewById(R.id.tv_region);
        sp_region = (Spinner) view.findViewById(R.id.sp_region);

        tv_relationship_type = (TextView) view.findViewById(R.id.tv_relationship_type);
        sp_relationship_type = (Spinner) view.findViewById(R.id.sp_relationship_type);

        //Now populating the regions and relationship types if there is any
        List<ModelRegion> regions = config.GetRegions();
        // Recorded for saveDocument, which must not read sp_region when the spinner was never
        // given an adapter.
        hasRegions = regions.size() > 0;
        if (regions.size() > 0) {
            tv_region.setVisibility(View.VISIBLE);
            sp_region.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> spinnerItems = new ArrayList<>();
            // Entry 0 with key 0 means no region. If nothing else is chosen, saveDocument sends
            // region id 0.
            spinnerItems.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));

            for (ModelRegion region : regions) {
                spinnerItems.add(new ModelSpinnerKeyValue(region.Id, region.Name));
            }
            KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, spinnerItems);
            sp_region.setAdapter(adapter);
            // Same padding as the approval and relationship spinners.
            sp_region.setPadding(2, 1, 0, 1);
        } else {
            tv_region.setVisibility(View.GONE);
            sp_region.setVisibility(View.GONE);
        }

        //Now populating the relationship types
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        // Same guard as hasRegions, for the relationship-type spinner.
        hasRelationshipTypes = relationshipTypes.size() > 0;
        if (relationshipTypes.size() > 0) {
            tv_relationship_type.setVisibility(View.VISIBLE);
            sp_relationship_type.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> spinnerItems = new ArrayList<>();
            // Key 0 again stands for no relationship type.
            spinnerItems.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));

            for (ModelRelationshipType relorshiptype : relationshipTypes) {
                spinnerItems.add(new ModelSpinnerKeyValue(relorshiptype.Id, relorshiptype.Name));
            }
            KeyValueSpinnerAdapter adapter = new KeyValueSpinnerAdapter(activity, spinnerItems);
            sp_relationship_type.setAdapter(adapter);
            sp_relationship_type.setPadding(2, 1, 0, 1);
        } else {
            tv_relationship_type.setVisibility(View.GONE);
            sp_relationship_type.setVisibility(View.GONE);
        }


        Bundle bundle = getArguments();
        // Reads "selectedDomainOfId" from the arguments, with "" when missing. An empty value
        // never equals a real selected domain, so it also leads to the login redirect.
        selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");

        //checking if the document belongs to the currently selected domain
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            Log.d("FLOW", "fCustomAppEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");

            // On a domain mismatch the user goes to LoginActivity with CLEAR_TOP. The bare view is
            // returned, document stays null, and no field rows are built.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            return view;
        }

        // Serialized document passed by the caller.
        jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document");

        // Dates in the JSON use the pattern "yyyy-MM-dd'T'HH:mm:ss". The same gson instance is
        // reused below for attachments, metadata and security rights.
        GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonBuilder.create();

        // Gson returns null for a null JSON string, so a missing argument also ends in the login
        // redirect below.
        document = gson.fromJson(jsonCustomApplication_document, ModelDocumentOfApp.class);
        if (document == null) {
            Log.d("FLOW", "fCustomAppEdit onCreateView - document == null");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return view;
        }
        // The application name goes through Html.fromHtml, so HTML entities in it show as text in
        // the title.
        activity.setTitle(Html.fromHtml(document.Application.Name));

        //Rights editable?
        canEditSharingRights = document.CanEditSharingRights;

        TextView tv_header = (TextView) view.findViewById(R.id.tv_header);
        ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
        ll_Infos = (LinearLayout) view.findViewById(R.id.ll_Infos);

        TextView tv_approval = (TextView) view.findViewById(R.id.tv_approval);
        sp_approval = (Spinner) view.findViewById(R.id.sp_approval);

        // The header shows the document's own name; the title shows the application's name.
        tv_header.setText(document.Name);

        //Supporting if document approval is required
        if (document.Application.Approval != null && document.Application.Approval == true) {
            // Approval is a Boolean; a null value is treated the same as false and hides the
            // approval row.
            tv_approval.setVisibility(View.VISIBLE);
            sp_approval.setVisibility(View.VISIBLE);

            // Colleagues come from config, with null treated as empty. The current user is left
            // out so they cannot pick themselves as approver.
            List<ModelOwnIndividual> collegues = config.GetOwnIndividualList();
            if (collegues == null)
                collegues = new ArrayList<>();

            List<ModelOwnIndividual> tmpColleagues = new ArrayList<>();

            for (ModelOwnIndividual coll : collegues) {
                // Example: colleagues with ids 5, 7 and 9, where the current user is 7, become
                // choose(0), 5 and 9 once the placeholder is inserted below.
                if (coll.Id != config.CurrentIndividual().Id) {
                    tmpColleagues.add(coll);
                }
            }

            // Placeholder at index 0 with Id 0. saveDocument treats id 0 as no approver, and that
            // is what the required-approval check looks for.
            ModelOwnIndividual option0 = new ModelOwnIndividual();
            option0.Id = 0;
            option0.Name = getString(R.string.choose);
            option0.Own = false;
            tmpColleagues.add(0, option0);


            OwnIndividualAdapter adapterSpApproval = new OwnIndividualAdapter(activity, tmpColleagues);
            sp_approval.setAdapter(adapterSpApproval);
            sp_approval.setPadding(2, 1, 0, 1);

            //selecting the approving user, falling back to the first item
            if (document.ApprovedBy != null && document.ApprovedBy.Id > 0) {
                // Finds the stored approver in the adapter. If the id is not in the list, for
                // example because it is the current user who was filtered out, the selection stays
                // at index 0.
                int selectedIndex = 0;
                for (int i = 0; i < sp_approval.getAdapter().getCount(); i++) {
                    if (((ModelOwnIndividual) sp_approval.getAdapter().getItem(i)).Id == document.ApprovedBy.Id) {
                        selectedIndex = i;
                        break;
                    }
                }
                sp_approval.setSelection(selectedIndex);
            }


        } else {
            tv_approval.setVisibility(View.GONE);
            sp_approval.setVisibility(View.GONE);
        }

        String imgUrl = document.Application.Icon;
        // The icon URL is normalized first, then Universal Image Loader loads it into iv_picture
        // asynchronously.
        String iconURL = CommonFunctions.normalizePictureUrl(imgUrl, "");

        ImageLoader.getInstance().displayImage(iconURL, iv_picture);

        //creating custom field ids to avoid double 0 problems
        int customFieldId = 999999900;

        // Fields whose CustomFieldId is 0 get distinct synthetic ids, counting up from 999999900
        // in list order. Example: ids 0, 12, 0 become 999999900, 12, 999999901. This has to happen
        // before the rows are built and before saved tags are matched by id, since views and
        // bundle keys both use CustomFieldId.
        for (ModelCustomFieldDatas cfd : document.CustomFieldDatas)
            if (Integer.valueOf(cfd.CustomFieldId).equals(0)) {
                cfd.CustomFieldId = customFieldId;
                customFieldId++;
            }

        //Tags handling
        if (document.Tags != null) {
            if (relationChipsTags == null)
                relationChipsTags = new ArrayList<>();

            // Each stored tag becomes a chip of kind "related" with id 0. The chips are appended
            // to relationChipsTags as it already stands.
            for (String tag : document.Tags) {
                ModelRelationChips tmp = new ModelRelationChips(false, "related", 0, tag, "", "", "");
                relationChipsTags.add(tmp);
            }
        }


        // Fresh camera model handed to the row builder. If a saved path exists, the restore step
        // below replaces this reference.
        modelCameraFileCustomFields = new ModelCameraFile();

        if (document.CustomFieldDatas != null)
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_Infos, modelCameraFileCustomFields, null, document.CustomFieldDatas, false, null);

        // Only the document's first region is used for the selection.
        if (document.Regions != null && document.Regions.size() > 0 && document.Regions.get(0) != null) {
            //Select the proper item index on the regions spinner

            try {
                // Looks up the region id in the spinner and falls back to index 0 ("choose") when
                // it is absent. When hasRegions is false the spinner has no adapter; the catch
                // logs that case instead of crashing.
                int selectedIndex = 0;
                for (int i = 0; i < sp_region.getAdapter().getCount(); i++) {
                    if (((ModelSpinnerKeyValue) sp_region.getAdapter().getItem(i)).getKeyId() == document.Regions.get(0).Id) {
                        selectedIndex = i;
                        break;
                    }
                }
                sp_region.setSelection(selectedIndex);
            } catch (Exception ex) {
                Log.e("FLOW", "fCustomAppEdit - sp_region dropdown set selection error - RegionsID: " + document.Regions.get(0).Id + " - ex:" + ex);
            }
        }

        if (document.RelationshipTypes != null && document.RelationshipTypes.size() > 0 && document.RelationshipTypes.get(0) != null) {
            //Select the proper item index on the relationship type spinner

            try {
                // Same lookup for the first relationship type, with the same index-0 fallback and
                // the same catch when the spinner has no adapter.
                int selectedIndex = 0;
                for (int i = 0; i < sp_relationship_type.getAdapter().getCount(); i++) {
                    if (((ModelSpinnerKeyValue) sp_relationship_type.getAdapter().getItem(i)).getKeyId() == document.RelationshipTypes.get(0).Id) {
                        selectedIndex = i;
                        break;
                    }
                }
                sp_relationship_type.setSelection(selectedIndex);
            } catch (Exception ex) {
                Log.e("FLOW", "fCustomAppEdit - sp_relationship_type dropdown set selection error - RelationshipTypeId: " + document.RelationshipTypes.get(0).Id + " - ex:" + ex);
            }
        }


        // Restores field tags saved by onSaveInstanceState under String.valueOf(CustomFieldId). A
        // key that was not saved gives a null tag.
        if (savedInstanceState != null) {
            Log.d("FLOW", "fCustomAppEdit onCreateView - savedInstanceState != null");

            //restoring camera file path if necessary
            String cfp = savedInstanceState.getString("cameraFilePath");

            // A saved camera path replaces the fresh model, so a capture started before recreation
            // lands on the same file.
            if (cfp != null) {
                Log.d("FLOW", "fCustomAppEdit onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cfp);
                modelCameraFileCustomFields = new ModelCameraFile();

                modelCameraFileCustomFields.CameraFilePath = cfp;
                modelCameraFileCustomFields.CameraFile = new File(cfp);
            }


            for (ModelCustomFieldDatas customFieldData : document.CustomFieldDatas) {
                if (customFieldData.CustomFieldType == 0) {//text

                    // The views are looked up directly because the rows were just rebuilt from the
                    // same document.
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    editTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 1) //textarea
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    editTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 2) {//date

                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    editTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 3)//datetime + reminder
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);

                    //retrieving saved datetime
                    String unFormattedDate = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                    textView.setTag(unFormattedDate);

                    DateTime reminderDate = new DateTime();
                    String rd = "";

                    if (unFormattedDate != null) {
                        try {
                            reminderDate = new DateTime(unFormattedDate);
                            rd = RelDate.DateViewer(activity, reminderDate, false, true, false, true);
                        } catch (Exception ex) {

                        }
                    }

                    textView.setText(rd);


                } else if (customFieldData.CustomFieldType == 4)//reminder
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);

                    String unFormattedDate = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                    textView.setTag(unFormattedDate);

                    // Type 4 tags use the pattern "yyyy-MM-dd HH:mm", unlike type 3. Any failure
                    // again leaves empty visible text.
                    DateTimeFormatter formatterCustomFields = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                    DateTime reminderDate = new DateTime();
                    String rd = "";

                    if (unFormattedDate != null) {
                        try {
                            reminderDate = formatterCustomFields.parseDateTime(unFormattedDate);
                            rd = RelDate.DateViewer(activity, reminderDate, false, false, false, true);
                        } catch (Exception ex) {

                        }
                    }

                    textView.setText(rd);


                } else if (customFieldData.CustomFieldType == 5)//single choice - options
                {
                    Spinner spinner = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                    spinner.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 6) {//file


                    ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);

                    gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                    Log.d("FLOW", "fCustomAppEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                    Log.d("FLOW", "fCustomAppEdit onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());

                    // With no saved attachments the grid keeps whatever adapter the row builder
                    // gave it.
                    if (gridViewAtt.getTag() != null) {

                        // Parses the saved JSON array and gives it to a new GridAdapter bound to
                        // the field's Id and to this grid.
                        ModelCustomFieldDataValueAttachment[] attachments = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

                        GridAdapter adapter = new GridAdapter(activity, true, customFieldData.Id, attachments, gridViewAtt, 1);
                        adapter.setListItems(attachments);

                        gridViewAtt.setAdapter(adapter);
                    }


                } else if (customFieldData.CustomFieldType == 7)//people - multiple choice
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 8)//option - multiple choice
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 9)//link
                {
                    TextView textView = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    textView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 10)//organization
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 11)//owner
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 12)//individual
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 13)//integer
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    editTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 14)//decimal
                {
                    EditText editTextView = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    editTextView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 15)//Task responsible
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 16)//Task checked by - Responsible people validation checked by
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 17)//Task Priority
                {
                    // Priority is kept as the TextView's tag string, like the link field.
                    TextView priority = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    priority.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 18) //Calendartask - populating participants
                {
                    ContactsCompletionView cvParticipants = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cvParticipants.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                } else if (customFieldData.CustomFieldType == 20)//related individual - multiple choice
                {
                    ContactsCompletionView cv = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    cv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId)));

                }
            }
        }

        //Calculating if we should hide the security rights
        Boolean cantChangeOwnership = false;
        // Scheduled-request metadata is stored in config as JSON. The first entry whose Id matches
        // this application decides whether rights may be changed. Without metadata or a match, the
        // flag stays false.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);
        if (scheduledRequestsMetadata != null) {
            for (ModelScheduledRequestsMetadata.CustomApplications app : scheduledRequestsMetadata.CustomApplications) {
                if (app.Id == document.Application.Id) {
                    cantChangeOwnership = app.CantRightChange;
                    break;
                }
            }
        }
        final TextView tv_securityrights = (TextView) view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);

        // The rights section shows only when the document allows editing sharing rights and the
        // metadata does not forbid it. Otherwise the owner id and the rights models stay empty.
        if (!canEditSharingRights || cantChangeOwnership == true) {
            tv_securityrights.setVisibility(View.GONE);
            tv_securityrightsHint.setVisibility(View.GONE);
        } else {

            //security rights
            modelSecurityRightsOwner.OwnerId = document.Owner.Id;

            //adding listener
            tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the rights dialog, which edits the editor, reader and owner models in
                    // place. saveDocument later sends those same instances.
                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                }
            });

            //Now populating the security rights models
            SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(document.WritersIdToString), true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
            // Writer ids are loaded with the editor flag true and reader ids with false. Both
            // calls fill the same pair of models.
            SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(document.ReadersIdToString), false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
        }


        if (document.CustomFieldDatas != null) {
            // The reminders table becomes visible only when a type 3 or type 4 field exists.
            TableLayout tl_task_reminders = (TableLayout) view.findViewById(R.id.tl_task_reminders);

            if (customReminders == null)
                customReminders = new Hashtable<>();

            //setting reminders (if any)
            for (ModelCustomFieldDatas customFieldData : document.CustomFieldDatas) {
                // Only date-time (3) and reminder (4) fields get reminder lists; every other type
                // is ignored here.
                switch (customFieldData.CustomFieldType) {
                    case 3://datetime field

                        tl_task_reminders.setVisibility(View.VISIBLE);

                        Date defaultReminderDate = null;

                        if (customFieldData.UnFormattedDate != null) {
                            // The default date for type 3 is parsed with "yyyy-MM-dd".
                            // SimpleDateFormat stops at the end of the pattern, so any trailing
                            // time is ignored, and a failed parse leaves the date null.
                            SimpleDateFormat formatterCustomFieldsUnFormattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                            try {
                                defaultReminderDate = formatterCustomFieldsUnFormattedDate.parse(customFieldData.UnFormattedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        final List<ModelReminder> reminders = new ArrayList<>();

                        //filtering just this reminder
                        for (ModelReminder reminder : document.Reminders) {
                            if (reminder.CustomFieldId == customFieldData.CustomFieldId) {
                                reminder.CustomFieldName = customFieldData.CustomFieldName;
                                reminder.DefaultDate = defaultReminderDate;
                                reminders.add(reminder);
                            }
                        }


                        // A field with no saved reminder gets one blank reminder, so the table
                        // still shows a row for it. saveDocument drops it while its Id is 0 and
                        // both Text and TimeZone are null.
                        if (reminders.size() == 0) {
                            ModelReminder tmpReminder = new ModelReminder();
                            tmpReminder.CustomFieldName = customFieldData.CustomFieldName;
                            tmpReminder.DefaultDate = defaultReminderDate;
                            reminders.add(tmpReminder);
                        }
                        // Keyed by CustomFieldId, so two fields sharing an id would leave only the
                        // later list.
                        customReminders.put(customFieldData.CustomFieldId, reminders);
                        break;
                    case 4: //datetime reminder

                        tl_task_reminders.setVisibility(View.VISIBLE);

                        Date defaultDateReminder = null;

                        if (customFieldData.UnFormattedDate != null) {
                            // Type 4 default dates include hours and minutes, matching the restore
                            // pattern used above.
                            SimpleDateFormat formatterCustomFields = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                            try {
                                defaultDateReminder = formatterCustomFields.parse(customFieldData.UnFormattedDate);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        final List<ModelReminder> dateReminders = new ArrayList<>();

                        //filtering just this reminder
                        for (ModelReminder reminder : document.Reminders) {
                            if (reminder.CustomFieldId == customFieldData.CustomFieldId) {
                                reminder.CustomFieldName = customFieldData.CustomFieldName;
                                // Same in-place tagging of the document's reminders as in the type
                                // 3 branch.
                                reminder.DefaultDate = defaultDateReminder;
                                dateReminders.add(reminder);
                            }
                        }

                        //adding a virtual reminder if there isn't any saved
                        if (dateReminders.size() == 0) {
                            ModelReminder tmpReminder = new ModelReminder();
                            tmpReminder.CustomFieldName = customFieldData.CustomFieldName;
                            tmpReminder.DefaultDate = defaultDateReminder;
                            dateReminders.add(tmpReminder);
                        }

                        // Stored under the same key scheme as type 3 entries.
                        customReminders.put(customFieldData.CustomFieldId, dateReminders);
                        break;
                    default:
                        //nothing
                        break;
                }
            }


            //Populating reminders
            for (Integer customFieldIdKey : customReminders.keySet()) {
                // The header text and default date come from the first reminder in each list. Each
                // list has at least one entry because of the blank-reminder fallback.
                String reminderHeader = (customReminders.get(customFieldIdKey) != null && customReminders.get(customFieldIdKey).size() > 0) ? customReminders.get(customFieldIdKey).get(0).CustomFieldName : "";
                Date reminderHeaderDefaultDate = (customReminders.get(customFieldIdKey) != null && customReminders.get(customFieldIdKey).size() > 0) ? customReminders.get(customFieldIdKey).get(0).DefaultDate : null;
                // The whole map is passed along with the single list, so reminders added through
                // the table end up in customReminders, where saveDocument reads them.
                RemindersDisplayHelper.showReminders(activity, document.Id, tl_task_reminders, customReminders.get(customFieldIdKey), R.drawable.contactinfo_black_reminder, reminderHeader, reminderHeaderDefaultDate, false, customFieldIdKey, customReminders);
            }
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("FLOW", "fCustomAppEdit onPrepareOptionsMenu fired");

        MenuItem item = menu.findItem(R.id.search);
        if (item != null)
            item.setVisible(false);

        item = menu.findItem(R.id.itemTags);
        if (item != null)
            item.setVisible(true);

        item = menu.findItem(R.id.itemSave);
        if (item != null)
            item.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("FLOW", "fCustomAppEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemSave:
                return saveDocument();
            case R.id.itemTags:
                if (relationChipsTags == null)
                    relationChipsTags = new ArrayList<>();

                TagManagement.showTags(activity, relationChipsTags);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Collects the form and starts the background save. It returns false only when approval is
     * required and missing. A failed field validation still returns true but starts no task.
     * Region and relationship ids are read before the approval early return, tags and reminders
     * after it.
     */
    private boolean saveDocument() {

        int documentid = document.Id;
        Log.d("FLOW", "fCustomAppEdit saveDocument - Id:" + documentid + " - Name:" + document.Name);

        int approvedByIndividualId;

        // The selected item is null when the approval spinner has no adapter, and that becomes id
        // 0.
        ModelOwnIndividual approvedByIndividualType = (ModelOwnIndividual) sp_approval.getSelectedItem();

        if (approvedByIndividualType != null)
            approvedByIndividualId = approvedByIndividualType.Id;
        else approvedByIndividualId = 0;

        //approval required validation
        Boolean hasError = false;
        // Visibility depends on Application.Approval, while this check uses
        // Application.ApprovalRequired. The error is drawn in red on the spinner's selected row
        // view.
        if (document != null && document.Application != null && document.Application.ApprovalRequired != null && document.Application.ApprovalRequired == true && approvedByIndividualId == 0) {
            TextView errorText = (TextView) sp_approval.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(R.string.customapp_requiredfield);

            hasError = true;
        }

        // Each spinner is read only when it was populated. Otherwise id 0 is sent, the same value
        // as the "choose" entry.
        int selectedRegionId = (hasRegions ? ((ModelSpinnerKeyValue) sp_region.getSelectedItem()).getKeyId() : 0);
        int selectedRelationshipTypeId = (hasRelationshipTypes ? ((ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem()).getKeyId() : 0);

        if (hasError)
            return false;

        //getting tags
        String tags = "";
        // Names are joined with trailing commas and the last character is cut off. Example: chips
        // "a" and "b" give "a,b," and then "a,b".
        for (ModelRelationChips relationChipsTag : relationChipsTags) {
            tags += relationChipsTag.getName() + ",";
        }
        tags = CommonFunctions.removeLastChar(tags);


        ArrayList<ModelCustomFieldDataEditVo> modelCustomFieldDatasSave = new ArrayList<>();


        // The helper reads values from the rows in ll_Infos into modelCustomFieldDatasSave. It
        // returns true when a field fails validation.
        Boolean validationError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_Infos, document.CustomFieldDatas, modelCustomFieldDatasSave);

        //preparing custom reminders if any
        final List<ModelReminder> preparedReminderList = new ArrayList<>();

        // A reminder is kept if it already has an Id, or if it is new but has Text or a TimeZone.
        // Example: the blank placeholder (Id 0, Text null, TimeZone null) is skipped, while a new
        // reminder with Text set is sent.
        for (Integer customFieldIdKey : customReminders.keySet()) {
            if (customReminders.get(customFieldIdKey) != null) {
                for (ModelReminder reminderItem : customReminders.get(customFieldIdKey)) {
                    if (reminderItem.Id == 0) {
                        if (reminderItem.Text == null && reminderItem.TimeZone == null)
                            continue;
                    }
                    preparedReminderList.add(reminderItem);

                }
            }
        }

        // The task gets getActivity() as its context and runs only when field validation passed.
        if (!validationError)
            //saving in a background task, the result arrives in asyncListenerFormSave
            new TaskCustomAppFormSave(asyncListenerFormSave, getActivity(), documentid, document.Application.Id, modelCustomFieldDatasSave, tags, approvedByIndividualId, selectedRegionId, selectedRelationshipTypeId, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, canEditSharingRights, preparedReminderList).execute();

        // Tells the menu the save item was handled, even when validation stopped the task.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FLOW", "fCustomAppEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, this, ll_Infos, modelCameraFileCustomFields, null, document.CustomFieldDatas, false, 1);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_Infos);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        Log.d("FLOW", "fCustomAppEdit onRequestPermissionsResult requestCode:" + requestCode);
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode, permissions, grantResults, activity, this, modelCameraFileCustomFields, document.CustomFieldDatas);
    }
}
