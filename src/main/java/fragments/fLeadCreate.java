/*
 * Builds the screen for creating a new lead and sends it to the server. onCreateView inflates the
 * form, fills its spinners, prefills fields from scanned business-card values, builds custom-field
 * rows and restores their saved tags. Save first runs a duplicate-name check, then saveLead
 * validates the form and starts TaskLeadAdd, whose listener from onAttach reports the outcome. The
 * location button connects a Google API client, asks for fine-location permission if needed and
 * reverse-geocodes one fix into the work address. Camera, gallery and permission results go to
 * CustomFieldDataCreateHelper with camera-file objects that onSaveInstanceState preserves.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskCheckDuplicates;
import asynctasks.TaskLeadAdd;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.KeyboardHelper;
import helpers.LocationUtils;
import helpers.RelDate;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelCheckDuplicates;
import models.ModelCreateLeadResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelQuickSearchResultsResult;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerStringKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment is its own location listener and its own Google API connection callback. So the
 * instance that starts updates in onConnected is the one that receives the fix in
 * onLocationChanged, and it removes itself as listener there or in onStop.
 */
public class fLeadCreate extends BaseFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {

    private View mView;
    private Activity mContext;
    private Filter filter;
    /**
     * Assigned in onAttach, so it exists before onCreateView runs and before any save can hand it
     * to TaskLeadAdd.
     */
    public TaskLeadAdd.AsyncListenerLeadAdd asyncListenerLeadAdd;
    private Spinner spStatus;
    private RatingBar rbRatingValue;
    private Spinner spSource;
    private Spinner spRegion;
    private TextView tvRegion;
    private Spinner spRelationshipType;
    private TextView tvRelationshipType;
    private TextView tvSource;
    /**
     * Form fields are looked up once in onCreateView. saveLead, the business-card prefill and the
     * location callback all read or write these same references directly.
     */
    private EditText et_name;
    private EditText et_lastname;
    private EditText et_position;
    private EditText et_emailwork;
    private EditText et_emailpersonal;
    private EditText et_phonework;
    private EditText et_phonefaxwork;
    private EditText et_addresswork;
    private EditText et_description;
    private EditText et_companyname;
    private EditText et_phonemobile;
    private EditText et_whatsapp;
    private EditText et_website;
    private EditText et_taxno;
    private EditText et_taxoffice;
    /**
     * Kept from onPrepareOptionsMenu so the duplicate check can disable save while it runs and
     * enable it again when its listener fires.
     */
    private MenuItem itemSave;
    /**
     * Path of the scanned business-card image taken from the arguments. It is the empty string
     * when none was given and is passed unchanged to TaskLeadAdd on save.
     */
    private String scannedCardPath;
    /**
     * A new dialog is created on each tap of the location icon and closed in onLocationChanged
     * once a fix arrives.
     */
    private ProgressDialog dialogMyLocation;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    /**
     * Set in onCreateView when the configured region list is non-empty. saveLead reads the region
     * spinner only when this is true; otherwise the region id stays 0.
     */
    private boolean hasRegions = false;
    /**
     * Same role as hasRegions, for the relationship-type spinner and the id saveLead sends.
     */
    private boolean hasRelationshipTypes = false;
    private ImageView iv_addfilefromcamera, iv_addpicture, iv_profilePicContact;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    /**
     * Each holds the path of a photo being taken: one for custom-field rows and result helpers,
     * one for the profile picture. Both paths are written to the saved-state bundle so a recreated
     * fragment can still find the captured file.
     */
    private ModelCameraFile modelCameraFileCustomFields, modelCameraFileProfilePic;
    private LinearLayout ll_customFields;
    /**
     * Custom field definitions parsed from the arguments; null when the argument is absent or
     * empty, in which case no rows are built and both save and restore skip them. Save and restore
     * look each row up by findViewById with the field's Id.
     */
    private List<ModelCustomFields> leadCustomFields;
    /**
     * Tags picked through TagManagement.showTags; saveLead joins their names into one
     * comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
    /**
     * Editor, reader and owner rights sent with the new lead. onCreateView fills them with
     * defaults, and the security-rights hint lets the user edit them before saving.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * True when the configured metadata lists custom lead channels. saveLead then sends the source
     * key as customSourceId with sourceId 0; when false it sends the key as sourceId with
     * customSourceId null.
     */
    private Boolean hasCustomSource = false;
    private boolean showstats;

    /**
     * Prepares location settings and the API client once per fragment instance. Nothing connects
     * here; the client connects only when the user taps the location icon, so no location work
     * runs before then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Not retained, so a configuration change recreates the fragment and its views. The state
        // that must survive is carried in the bundle written by onSaveInstanceState and read back
        // in onCreateView.
        this.setRetainInstance(false);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called, and those
        // hold the save and tag actions.
        this.setHasOptionsMenu(true);

        Log.d("TEAMGRAM", "fLeadCreate onCreate fired");

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(5000);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1000);

        // Built with the application context, so the client keeps no reference to the activity.
        // This fragment receives both the connected and the connection-failed callbacks.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    @Override
    public void onStart() {

        super.onStart();
        Log.d("TEAMGRAM", "fLeadCreate onStart fired");
    }

    @Override
    public void onResume() {

        Log.d("TEAMGRAM", "fLeadCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fLeadCreate onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);

        // mContext is set in onAttach, which runs earlier, so it is non-null here. The keyboard is
        // forced open for the first-name field found through the activity's view tree; onPause
        // hides it again.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput((EditText) mContext.findViewById(R.id.et_name), InputMethodManager.SHOW_FORCED);
    }

    /**
     * Writes both camera file paths, then each custom field's view tag as a string under the key
     * String.valueOf(Id). onCreateView reads the same keys back after rebuilding the rows. Only
     * tags are saved, not visible text, so restore must redraw the display text for date and
     * attachment fields itself.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        Log.d("TEAMGRAM", "fLeadCreate onSaveInstanceState fired");

        // A null profile-picture model is replaced with an empty one so its path, possibly null,
        // can still be written; onCreateView skips restoring when that stored path is null.
        if(modelCameraFileProfilePic == null) {
            Log.w("TEAMGRAM", "fLeadCreate onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fLeadCreate onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        savedInstanceState.putString("cameraFilePathPP", modelCameraFileProfilePic.CameraFilePath);

        if(modelCameraFileCustomFields == null) {
            Log.w("TEAMGRAM", "fLeadCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fLeadCreate onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        savedInstanceState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);

        // Types 0 to 16 each have a branch and any other type is not saved. Each branch checks
        // both the view and its tag for null, so a missing row or an untouched field writes no key
        // and restore later reads null for it.
        if(leadCustomFields != null) {

            Log.d("TEAMGRAM", "fLeadCreate onSaveInstanceState - saving customFields");
            for (ModelCustomFields customFieldData : leadCustomFields) {

                // Types 0, 1, 2, 13 and 14 are edit texts, 3, 4 and 9 text views, 5 a spinner, 6
                // an attachment grid, and 7, 8, 10, 11, 12, 15 and 16 completion views. Whatever
                // the widget, the saved value is its tag's string form.
                if (customFieldData.Type ==  0) {

                    EditText et_values = mView.findViewById(customFieldData.Id);
                    if(et_values != null && et_values.getTag() != null) {
                        Log.d("TEAMGRAM", "fLeadCreate onSaveInstanceState - saving customApplication.customFields - et_values.getTag():" + et_values.getTag());
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }

                } else if (customFieldData.Type ==  1) {

                    EditText et_values = mView.findViewById(customFieldData.Id);
                    if(et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }

                } else if (customFieldData.Type ==  2) {

                    EditText et_values = mView.findViewById(customFieldData.Id);
                    if(et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }

                } else if (customFieldData.Type ==  3) {
                    //Date

                    android.widget.TextView tv_values = mView.findViewById(customFieldData.Id);
                    if(tv_values != null && tv_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_values.getTag().toString());
                    }

                } else if (customFieldData.Type ==  4) {

                    android.widget.TextView tv_values = mView.findViewById(customFieldData.Id);
                    if(tv_values != null && tv_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_values.getTag().toString());
                    }

                } else if (customFieldData.Type ==  5) {

                    Spinner spValues = mView.findViewById(customFieldData.Id);
                    if(spValues != null && spValues.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), spValues.getTag().toString());
                    }

                } else if (customFieldData.Type ==  6) {
                    //Attachment

                    Log.d("TEAMGRAM", "fLeadCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    // For attachments the tag holds JSON of the attachment array. The restore step
                    // parses that JSON to rebuild the grid adapter.
                    ExpandableHeightGridView gridViewAtt = mView.findViewById(customFieldData.Id);
                    if (gridViewAtt != null && gridViewAtt.getTag() != null) {
                        Log.d("TEAMGRAM", "fLeadCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + gridViewAtt.getTag().toString());
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), gridViewAtt.getTag().toString());
                    }

                } else if (customFieldData.Type ==  7) {

                    final ContactsCompletionView completionViewFile = mView.findViewById(customFieldData.Id);
                    if(completionViewFile != null && completionViewFile.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewFile.getTag().toString());
                    }

                } else if (customFieldData.Type ==  8) {

                    final ContactsCompletionView completionViewContact =  mView.findViewById(customFieldData.Id);
                    if(completionViewContact != null && completionViewContact.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewContact.getTag().toString());
                    }

                } else if (customFieldData.Type ==  9) {

                    android.widget.TextView tv_values = mView.findViewById(customFieldData.Id);
                    if(tv_values != null && tv_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_values.getTag().toString());
                    }

                } else if (customFieldData.Type == 10) {

                    final ContactsCompletionView completionViewUser =  mView.findViewById(customFieldData.Id);
                    if(completionViewUser != null && completionViewUser.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewUser.getTag().toString());
                    }

                } else if (customFieldData.Type == 11) {

                    final ContactsCompletionView completionViewCompany =  mView.findViewById(customFieldData.Id);
                    if(completionViewCompany != null && completionViewCompany.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewCompany.getTag().toString());
                    }

                } else if (customFieldData.Type == 12) {

                    final ContactsCompletionView completionViewDeal =  mView.findViewById(customFieldData.Id);
                    if(completionViewDeal != null && completionViewDeal.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewDeal.getTag().toString());
                    }

                } else if (customFieldData.Type == 13) {

                    EditText monthValues = mView.findViewById(customFieldData.Id);
                    if(monthValues != null && monthValues.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), monthValues.getTag().toString());
                    }

                } else if (customFieldData.Type == 14) {

                    EditText durationValues = mView.findViewById(customFieldData.Id);
                    if(durationValues != null && durationValues.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), durationValues.getTag().toString());
                    }

                } else if (customFieldData.Type == 15) {

                    final ContactsCompletionView completionViewGroup =  mView.findViewById(customFieldData.Id);
                    if(completionViewGroup != null && completionViewGroup.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewGroup.getTag().toString());
                    }

                } else if (customFieldData.Type == 16) {

                    final ContactsCompletionView completionViewSubform =  mView.findViewById(customFieldData.Id);
                    if(completionViewSubform != null && completionViewSubform.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), completionViewSubform.getTag().toString());
                    }
                }
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Stores the activity as mContext for every later callback and sets the screen title from an
     * HTML string resource. It then creates the listener that TaskLeadAdd calls when the create
     * request finishes.
     */
    @Override
    public void onAttach(Activity activity) {

        Log.d("TEAMGRAM", "fLeadCreate onAttach fired");

        super.onAttach(activity);
        mContext = activity;
        mContext.setTitle(Html.fromHtml(getString(R.string.lead_newlead)));

        asyncListenerLeadAdd = new TaskLeadAdd.AsyncListenerLeadAdd() {

            @Override
            public void onComplete(ModelCreateLeadResult createLeadResult) {

                Log.d("TEAMGRAM", "fLeadCreate asyncListenerLeadAdd onComplete");

                // Success is acted on only while the fragment is still added, because getView,
                // getString and getFragmentManager need an attached fragment. It shows a saved
                // message, then replaces this screen with the lead list through
                // fragmentHelpers.performNoBackStackTransaction.
                if(createLeadResult != null && createLeadResult.Result && isAdded()) {

                    Snackbar.make(getView(), getString(R.string.lead_saved), Snackbar.LENGTH_LONG).show();

                    fLeads fragment = new fLeads();
                    fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fLeads", fragment, true);

                }

                // A failed result is sorted by MessageCode. Code 0 shows the not-saved message.
                // The entity-limit code sends an analytics event with the selected domain and
                // opens an upgrade dialog. Any other code hides the keyboard and shows a
                // server-error message. A null result matches neither branch, so nothing is shown.
                if(createLeadResult != null && !createLeadResult.Result && isAdded() && getView() != null) {

                    Log.d("TEAMGRAM", "fLeadCreate asyncListenerLeadAdd onComplete - createContactResult.MessageCode:" + createLeadResult.MessageCode);

                    if (createLeadResult.MessageCode == 0) {
                        Snackbar.make(getView(), getString(R.string.contact_notsaved), Snackbar.LENGTH_LONG).show();

                    } else if (createLeadResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {

                        // Config is rebuilt here from the default preferences only to read the
                        // selected domain, which becomes the analytics event's action.
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        Config config = new Config(defaultSharedPreferences);
                        Tracker tracker = MyApplication.getGaTracker();
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("LimitException")
                                .setAction(config.SelectedDomain())
                                .setLabel("LeadEntityLimitExceeded")
                                .build());

                        new android.app.AlertDialog.Builder(mContext)
                                .setTitle(R.string.gopremium)
                                .setMessage(R.string.lead_entity_limit_exceeded)

                                // Set up the buttons
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Any exception thrown while dismissing is caught and
                                        // ignored, so closing the dialog does not propagate an
                                        // error.
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                })
                                .show();

                    } else {

                        KeyboardHelper.hideKeyboard(getActivity());

                        Snackbar.make(getView(), getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        };

    }

    @Override
    public void onDetach() {

        Log.d("TEAMGRAM", "fLeadCreate onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {

        Log.d("TEAMGRAM", "fLeadCreate onPause fired");

        super.onPause();

        // Hides the keyboard through the root view's window token whenever the fragment pauses.
        // This undoes the forced show in onActivityCreated.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d("TEAMGRAM", "fLeadCreate onDestroy fired");
        // Lets TagManagement drop the text-changed listener it keeps, once this fragment is
        // destroyed.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onStop() {

        Log.d("TEAMGRAM", "fLeadCreate onStop fired");

        // If the client is connected
        if (mLocationClient.isConnected()) {
            /*
             * Remove location updates for a listener.
             * The current Activity is the listener, so
             * the argument is "this".
             */
            Log.d("TEAMGRAM", "fLeadCreate onStop removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        /*
         * After disconnect() is called, the client is
         * considered "dead".
         */
        Log.d("TEAMGRAM", "fLeadCreate onStop disconnect from locationClient");
        mLocationClient.disconnect();

        super.onStop();
    }

    /**
     * Builds the whole form in this order: config and analytics, argument parsing, widget lookup,
     * spinners, business-card values, photo and location buttons, security rights, custom-field
     * rows, then restoring saved tags. Rows must be built before the restore loop because
     * restoring finds each row by its field Id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        if(savedInstanceState == null) {
            Log.d("TEAMGRAM", "fLeadCreate onCreateView fired. savedInstanceState == null");
        } else {
            Log.d("TEAMGRAM", "fLeadCreate onCreateView fired. savedInstanceState != null");
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // config and currentSelectedDomain are assigned here. saveLead later reads this same
        // config for its required-field checks.
        config = new Config(defaultSharedPreferences);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fLeadCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // Obtain the shared Tracker instance.
        Tracker tracker = MyApplication.getGaTracker();
        // The screen-view event uses this class's simple name as category, the selected domain as
        // action and an empty label.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel("")
                .build());


        mView = inflater.inflate(R.layout.leadadd, container, false);
        ll_customFields = mView.findViewById(R.id.ll_customFields);


        Bundle arguments = this.getArguments();
        // The date format covers timestamps in the custom-field JSON that have no zone. The same
        // Gson instance is reused below for the scheduled-request metadata and for attachment
        // tags.
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = gsonb.create();

        // A missing argument defaults to the empty string, for which Gson returns null. So
        // leadCustomFields and businessCardValues can be null, and each later use checks for that.
        String jsonLeadCustomFields = arguments.getString("jsonLeadCustomFields", "");
        Type collectionType = new TypeToken<List<ModelCustomFields>>(){}.getType();
        leadCustomFields = gson.fromJson(jsonLeadCustomFields, collectionType);

        String jsonBusinessCardValues = arguments.getString("jsonBusinessCardValues", "");
        collectionType = new TypeToken<List<ModelSpinnerStringKeyValue>>(){}.getType();
        List<ModelSpinnerStringKeyValue> businessCardValues = gson.fromJson(jsonBusinessCardValues, collectionType);

        scannedCardPath = arguments.getString("scannedCardPath", "");


        final TextView tvSecurityRights = mView.findViewById(R.id.tv_securityrights);
        final TextView tvSecurityRightsHint = mView.findViewById(R.id.tv_securityrightsHint);

        spStatus = mView.findViewById(R.id.sp_status);
        rbRatingValue = mView.findViewById(R.id.rb_ratingValue);
        tvSource = mView.findViewById(R.id.tv_source);
        spSource = mView.findViewById(R.id.sp_source);
        et_name = mView.findViewById(R.id.et_name);
        et_lastname = mView.findViewById(R.id.et_lastname);
        et_position = mView.findViewById(R.id.et_position);
        et_emailwork = mView.findViewById(R.id.et_emailwork);
        et_emailpersonal = mView.findViewById(R.id.et_emailpersonal);
        et_phonework = mView.findViewById(R.id.et_phonework);
        et_phonefaxwork = mView.findViewById(R.id.et_phonefaxwork);
        et_phonemobile = mView.findViewById(R.id.et_phonemobile);
        et_whatsapp = mView.findViewById(R.id.et_whatsapp);
        et_description = mView.findViewById(R.id.et_description);
        et_addresswork = mView.findViewById(R.id.et_addresswork);
        et_companyname = mView.findViewById(R.id.et_companyname);
        et_website = mView.findViewById(R.id.et_website);
        et_taxno = mView.findViewById(R.id.et_taxno);
        et_taxoffice = mView.findViewById(R.id.et_taxoffice);
        tvRegion = mView.findViewById(R.id.tv_region);
        spRegion = mView.findViewById(R.id.sp_region);
        tvRelationshipType = mView.findViewById(R.id.tv_relationship_type);
        spRelationshipType = mView.findViewById(R.id.sp_relationship_type);


        // Each required flag adds an asterisk after its label text; a required region, for
        // example, shows the region string followed by "*". The same three flags drive validation
        // in saveLead.
        Boolean regionRequired = config.GetLeadRegionRequired();
        String Region = this.getActivity().getString(R.string.region);
        Region += regionRequired ? "*" : "";
        tvRegion.setText(Region);

        Boolean relationShipTypeRequired = config.GetLeadRelationshipTypeRequired();
        String relationshipType = this.getActivity().getString(R.string.relationship_type);
        relationshipType += relationShipTypeRequired ? "*" : "";
        tvRelationshipType.setText(relationshipType);

        Boolean sourceRequired = config.GetLeadSourceIsRequired();
        String leadSource = this.getActivity().getString(R.string.lead_newlead_source);
        leadSource += sourceRequired ? "*" : "";
        tvSource.setText(leadSource);

        // The region spinner is shown only when regions are configured, with a choose entry of key
        // 0 first. If the user leaves it there, the region id is 0, which saveLead treats as no
        // region selected.
        List<ModelRegion> modelRegions = config.GetRegions();

        hasRegions = modelRegions.size() > 0;


        if(hasRegions) {
            tvRegion.setVisibility(View.VISIBLE);
            spRegion.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> keyValues = new ArrayList<>();
            ModelSpinnerKeyValue modelSpinnerKeyValue = new ModelSpinnerKeyValue(0, getString(R.string.choose));
            keyValues.add(modelSpinnerKeyValue);
            for (ModelRegion region: modelRegions) {
                ModelSpinnerKeyValue spinnerKeyValue = new ModelSpinnerKeyValue(region.Id, region.Name);
                keyValues.add(spinnerKeyValue);
            }
            KeyValueSpinnerAdapter adapterSP =new KeyValueSpinnerAdapter(mContext, keyValues);
            spRegion.setAdapter(adapterSP);
            spRegion.setPadding(2, 1, 0, 1);
        } else {
            tvRegion.setVisibility(View.GONE);
            spRegion.setVisibility(View.GONE);
        }


        // Relationship types follow the same pattern as regions: a key-0 choose entry first, then
        // one entry per configured type, and the label and spinner hidden when the list is empty.
        List<ModelRelationshipType> modelRelationshipTypes = config.GetRelationshipTypes();

        hasRelationshipTypes = modelRelationshipTypes.size() > 0;
        if(hasRelationshipTypes) {
            tvRelationshipType.setVisibility(View.VISIBLE);
            spRelationshipType.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> keyValues = new ArrayList<>();
            ModelSpinnerKeyValue modelSpinnerKeyValue = new ModelSpinnerKeyValue(0, getString(R.string.choose));
            keyValues.add(modelSpinnerKeyValue);
            for (ModelRelationshipType relationshipType1: modelRelationshipTypes) {
                ModelSpinnerKeyValue spinnerKeyValue = new ModelSpinnerKeyValue(relationshipType1.Id, relationshipType1.Name);
                keyValues.add(spinnerKeyValue);
            }
            KeyValueSpinnerAdapter adapterSP =new KeyValueSpinnerAdapter(mContext, keyValues);
            spRelationshipType.setAdapter(adapterSP);
            spRelationshipType.setPadding(2, 1, 0, 1);
        } else {
            tvRelationshipType.setVisibility(View.GONE);
            spRelationshipType.setVisibility(View.GONE);
        }


        // Tapping the location icon shows a non-cancelable progress dialog and connects the client
        // if it is not yet connected. Connecting leads to onConnected, which checks permission and
        // starts updates; onLocationChanged closes the dialog.
        ImageView iv_mylocation = mView.findViewById(R.id.iv_mylocation);
        iv_mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogMyLocation = new ProgressDialog(mContext);
                dialogMyLocation.setTitle(fLeadCreate.this.getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(fLeadCreate.this.getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);

                dialogMyLocation.setCancelable(false);

                // The cancel button only shows a message and closes the dialog. It does not touch
                // the client or any running location updates.
                dialogMyLocation.setButton(ProgressDialog.BUTTON_NEGATIVE, fLeadCreate.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Snackbar.make(mContext.findViewById(android.R.id.content), fLeadCreate.this.getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

                dialogMyLocation.show();

                Log.d("TEAMGRAM", "fLeadCreate onCreateView - mLocationClient.isConnected():" + mLocationClient.isConnected());
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            }
        });


        iv_addfilefromcamera = mView.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = mView.findViewById(R.id.iv_addpicture);
        iv_profilePicContact = mView.findViewById(R.id.profilePicContact);


        // Applies scanned card values by key. Keys 1 to 5 and 9 (name, position, company, work
        // email, personal email, work address) append to existing text with a space; keys 6, 7, 8
        // and 10 (work phone, mobile, fax, website) overwrite. Unknown keys are ignored. Two key
        // "1" entries "Ann" and "Lee" leave the name field as "Ann Lee".
        if(businessCardValues != null) {
            String name;
            for (ModelSpinnerStringKeyValue businessCardValue : businessCardValues) {

                name = businessCardValue.getKeyId();
                String value = businessCardValue.getValue();
                String newName = "";
                switch (name) {
                    case "1":
                        newName = et_name.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_name.setText(newName);
                        break;
                    case "2":
                        newName = et_position.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_position.setText(newName);
                        break;
                    case "3":
                        newName = et_companyname.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_companyname.setText(newName);
                        break;
                    case "4":
                        newName = et_emailwork.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_emailwork.setText(newName);
                        break;
                    case "5":
                        newName = et_emailpersonal.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_emailpersonal.setText(newName);
                        break;
                    case "6":
                        et_phonework.setText(value);
                        break;
                    case "7":
                        et_phonemobile.setText(value);
                        break;
                    case "8":
                        et_phonefaxwork.setText(value);
                        break;
                    case "9":

                        newName = et_addresswork.getText().toString();
                        if (!TextUtils.isEmpty(newName)) {
                            newName += " " + value;
                        } else {
                            newName = value;
                        }

                        et_addresswork.setText(newName);
                        break;
                    case "10":
                        et_website.setText(value);
                        break;
                }
            }

            //try to split name and lastname if both are entered space seperated
            String name1 = et_name.getText().toString();

            // A combined name of more than one word is split at its last space. "Ann Lee Roe"
            // leaves "Ann Lee" as first name and puts "Roe" in the last-name field; a single word
            // stays in the first-name field.
            if(!TextUtils.isEmpty(name1)) {

                // Splitting on runs of word characters leaves the pieces between words. "Ann Lee"
                // gives two pieces, a leading empty one and the space, so a count above one means
                // at least two words.
                int count = name1.split("\\w+").length;

                if(count > 1 && name1.lastIndexOf(' ') >= 0) {

                    et_name.setText(name1.substring( 0,name1.lastIndexOf(' ')));
                    et_lastname.setText(name1.substring(name1.lastIndexOf(' ') + 1));

                } else {
                    et_name.setText(name1);
                }
            }

        }

        // The profile picture's tag holds the chosen image path. A tap only offers deletion when a
        // picture is set; deleting clears the tag and shows the silhouette, so saveLead then sends
        // an empty path.
        iv_profilePicContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(iv_profilePicContact.getTag() != null) {

                    new AlertDialog.Builder(fLeadCreate.this.mContext)
                            .setTitle( mContext.getString(R.string.delete_photo ))
                            .setMessage( mContext.getString(R.string.delete_photo_approve))
                            .setPositiveButton(mContext.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogItem, int which) {

                                            iv_profilePicContact.setTag(null);
                                            iv_profilePicContact.setImageResource(R.drawable.silhouette);

                                        }
                                    })
                            .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });


        // Picking from the gallery uses request code 6. Without storage permission the helper asks
        // for it with that same code instead of opening the picker.
        iv_addpicture.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fLeadCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: " + "Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(mContext, fLeadCreate.this, 6);
                } else {
                    Log.d("TEAMGRAM", "fLeadCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: " + "Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fLeadCreate.this, "image/*", getString(R.string.note_choosepicture), 6);
                }

            }
        });


        // Camera capture uses request code 5 and needs camera and storage permissions. Each
        // missing permission is collected in permissionsList, and its name goes into
        // permissionsNeeded when the helper returns false for it.
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                List<String> permissionsNeeded = new ArrayList<>();
                final List<String> permissionsList = new ArrayList<>();

                if (!CustomFieldDataCreateHelper.addPermission(mContext, fLeadCreate.this, permissionsList, android.Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(mContext, fLeadCreate.this, permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                Log.d("TEAMGRAM", "fLeadCreate onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("TEAMGRAM", "fLeadCreate onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());

                if (permissionsList.size() > 0) {
                    // When permissionsNeeded has entries, an indefinite snackbar appears first and
                    // the request starts from its OK button; otherwise the request is made at
                    // once. The message string built here is only written to the log.
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);

                        Log.d("TEAMGRAM", "fLeadCreate onCreateView  message: " + message);

                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                5);
                                    }
                                }).show();
                    } else {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    }
                } else {

                    // A fresh model is created for each shot and handed to the helper. Its
                    // CameraFilePath is what onSaveInstanceState stores and what the
                    // profile-picture result helper receives in onActivityResult.
                    modelCameraFileProfilePic = new ModelCameraFile();
                    CustomFieldDataCreateHelper.takePictureIntent(mContext, fLeadCreate.this, 5, modelCameraFileProfilePic);

                }
            }
        });

        // The current user becomes owner. The two default-rights calls, one with true and one with
        // false, fill the same editor and reader objects for the Lead entity, and the hint opens
        // an editor on those objects.
        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
        tvSecurityRightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityRightsHelper.showSecurityRights(mContext, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
            }
        });

        SecurityRightsHelper.populateDefaultSecurityRights(mContext, true, "Lead", modelSecurityRightsEditors, modelSecurityRightsReaders);

        SecurityRightsHelper.populateDefaultSecurityRights(mContext, false, "Lead", modelSecurityRightsEditors, modelSecurityRightsReaders);

        // When config says lead rights cannot be changed, the rights label and hint are hidden, so
        // the defaults filled above are sent unchanged.
        if(config.GetCantRightChange("Lead")) {
            tvSecurityRights.setVisibility(View.GONE);
            tvSecurityRightsHint.setVisibility(View.GONE);
        } else {
            tvSecurityRights.setVisibility(View.VISIBLE);
            tvSecurityRightsHint.setVisibility(View.VISIBLE);
        }


        // Status entries are listed in display order, each with its own key, so position and key
        // differ: the second entry has key 3 and the third has key 1. saveLead sends the key, not
        // the position.
        List<ModelSpinnerKeyValue> keyValueStatus = new ArrayList<>();
        ModelSpinnerKeyValue spinnerKeyStatusNew = new ModelSpinnerKeyValue(0, getString(R.string.lead_status_new));
        keyValueStatus.add(spinnerKeyStatusNew);
        spinnerKeyStatusNew = new ModelSpinnerKeyValue(3, getString(R.string.lead_status_qualifying));
        keyValueStatus.add(spinnerKeyStatusNew);
        spinnerKeyStatusNew = new ModelSpinnerKeyValue(1, getString(R.string.lead_status_qualifed));
        keyValueStatus.add(spinnerKeyStatusNew);
        spinnerKeyStatusNew = new ModelSpinnerKeyValue(2, getString(R.string.lead_status_disqualified));
        keyValueStatus.add(spinnerKeyStatusNew);
        spinnerKeyStatusNew = new ModelSpinnerKeyValue(4, getString(R.string.lead_status_unknown));
        keyValueStatus.add(spinnerKeyStatusNew);
        spinnerKeyStatusNew = new ModelSpinnerKeyValue(5, getString(R.string.lead_status_previouslyentered));
        keyValueStatus.add(spinnerKeyStatusNew);

        KeyValueSpinnerAdapter adapterStatusSP = new KeyValueSpinnerAdapter(mContext, keyValueStatus);
        spStatus.setAdapter(adapterStatusSP);
        spStatus.setPadding(2,1,0,1);


        List<ModelSpinnerKeyValue> keyValueSource = new ArrayList<>();

        // Custom lead channels from the scheduled-requests metadata replace the built-in sources
        // when at least one exists. Both lists start with a key-0 placeholder, which the source
        // check in saveLead treats as nothing chosen.
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

        if(scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomChannelsLead != null  && scheduledRequestsMetadata.CustomChannelsLead.size() > 0) {

            hasCustomSource = true;

            Log.d("TEAMGRAM", "fLeadCreate onCreateView - scheduledRequestsMetadata.CustomChannelsLead!=null");
            ModelSpinnerKeyValue modelSpinnerKeyValue = new ModelSpinnerKeyValue(0, getString(R.string.order_stage_choose));
            keyValueSource.add(modelSpinnerKeyValue);

            for (ModelScheduledRequestsMetadata.CustomChannelsLead customSource: scheduledRequestsMetadata.CustomChannelsLead) {

                Log.d("TEAMGRAM", "fLeadCreate onCreateView - scheduledRequestsMetadata.CustomChannelsLead!=null - customSource.Id:" + customSource.Id + " - Name:" + customSource.Name);
                modelSpinnerKeyValue = new ModelSpinnerKeyValue(customSource.Id, customSource.Name);
                keyValueSource.add(modelSpinnerKeyValue);
            }

        } else {

            Log.d("TEAMGRAM", "fLeadCreate onCreateView - scheduledRequestsMetadata.CustomChannelsLead==null");
            hasCustomSource = false;
            ModelSpinnerKeyValue modelSpinnerKeyValue = new ModelSpinnerKeyValue(0, getString(R.string.choose));
            keyValueSource.add(modelSpinnerKeyValue);
            modelSpinnerKeyValue = new ModelSpinnerKeyValue(1, getString(R.string.lead_source_email));
            keyValueSource.add(modelSpinnerKeyValue);
            modelSpinnerKeyValue = new ModelSpinnerKeyValue(2, getString(R.string.lead_source_phonein));
            keyValueSource.add(modelSpinnerKeyValue);
            modelSpinnerKeyValue = new ModelSpinnerKeyValue(3, getString(R.string.lead_source_coldcall));
            keyValueSource.add(modelSpinnerKeyValue);
            modelSpinnerKeyValue = new ModelSpinnerKeyValue(4, getString(R.string.lead_source_webform));
            keyValueSource.add(modelSpinnerKeyValue);
            modelSpinnerKeyValue = new ModelSpinnerKeyValue(5, getString(R.string.lead_source_other));
            keyValueSource.add(modelSpinnerKeyValue);
        }

        KeyValueSpinnerAdapter adapterSourceSP = new KeyValueSpinnerAdapter(mContext, keyValueSource);
        spSource.setAdapter(adapterSourceSP);
        spSource.setPadding(2,1,0,1);

        // Rows are built only when definitions exist, sharing a new custom-field camera model.
        // save and restore later locate each row view by its field Id.
        if(leadCustomFields != null) {
            modelCameraFileCustomFields = new ModelCameraFile();
            CustomFieldDataCreateHelper.showCustomFieldDataRows(mContext, this, ll_customFields, modelCameraFileCustomFields, leadCustomFields, null, true, null);
        }

        // Runs only on recreation. The profile photo is redrawn from its saved path, the
        // custom-field camera path is reattached to a new model, and each row's tag is put back
        // from the bundle key matching its field Id.
        if(savedInstanceState != null) {

            Log.d("TEAMGRAM", "fLeadCreate onCreateView - savedInstanceState != null");

            String cameraFilePath = savedInstanceState.getString("cameraFilePathPP");
            if(cameraFilePath != null) {
                Log.d("TEAMGRAM", "fLeadCreate onCreateView - restoring from savedInstanceSate - cameraFilePathPP:" + cameraFilePath);
                modelCameraFileProfilePic = new ModelCameraFile();
                modelCameraFileProfilePic.CameraFilePath = cameraFilePath;
                modelCameraFileProfilePic.CameraFile = new File(cameraFilePath);
                String filePathPP = modelCameraFileProfilePic.CameraFile != null ? modelCameraFileProfilePic.CameraFile.getPath() : null;
                CustomFieldDataCreateHelper.prepareSelectedPicture(filePathPP , iv_profilePicContact, R.drawable.silhouette);
            }

            String cameraFilePathCF = savedInstanceState.getString("cameraFilePath");
            if(cameraFilePathCF != null) {
                Log.d("TEAMGRAM", "fLeadCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePathCF);
                modelCameraFileCustomFields = new ModelCameraFile();
                modelCameraFileCustomFields.CameraFilePath = cameraFilePathCF;
                modelCameraFileCustomFields.CameraFile = new File(cameraFilePathCF);
            }

            // Restore calls findViewById and uses the result without a null check, so the rows
            // just built must have the same Ids as when the state was saved.
            if(leadCustomFields != null) {
            for (final ModelCustomFields customFieldData : leadCustomFields) {


                if (customFieldData.Type ==  0) {

                    EditText etValues = mView.findViewById(customFieldData.Id);
                    etValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 1) {

                    EditText etValues = mView.findViewById(customFieldData.Id);
                    etValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 2) {

                    EditText etValues = mView.findViewById(customFieldData.Id);
                    etValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 3) {

                    // Plain date fields keep the raw value in the tag and show text formatted by
                    // RelDate. If parsing throws, the finally block still sets the text, so an
                    // unparsable value shows as empty.
                    TextView tvValues = mView.findViewById(customFieldData.Id);
                    String value = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                    tvValues.setTag(value);


                    DateTime dateTime = new DateTime();
                    String dateString = "";

                    if (value != null) {

                        try {
                            dateTime = new DateTime(value);
                            dateString = RelDate.DateViewer(mContext, dateTime, false, true, false, true);
                        } catch (Exception e) {

                        } finally {
                            tvValues.setText(dateString);
                        }
                    } else {
                        tvValues.setText(dateString);
                    }

                } else if (customFieldData.Type == 4) {

                    // Date-time fields expect the tag in yyyy-MM-dd HH:mm form and parse it with
                    // that pattern, not the ISO constructor used for plain dates. A null or
                    // unparsable value shows empty text.
                    TextView tvValues = mView.findViewById(customFieldData.Id);
                    String tvVal = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                    tvValues.setTag(tvVal);



                    DateTimeFormatter iso_dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

                    DateTime dateTime = new DateTime();
                    String dateString = "";

                    if (tvVal != null) {

                        try {
                            dateTime = iso_dateTimeFormat.parseDateTime(tvVal);

                            dateString = RelDate.DateViewer(mContext, dateTime, false, false, false, true);
                        } catch (Exception e) {

                        } finally {
                            tvValues.setText(dateString);
                        }
                    } else {
                        tvValues.setText(dateString);
                    }

                } else if (customFieldData.Type == 5) {

                    Spinner spValues = mView.findViewById(customFieldData.Id);
                    spValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 6) {

                    // The attachment tag is JSON of the attachment array. When it is present, it
                    // is parsed and a new GridAdapter is set so the restored files appear again in
                    // the grid.
                    ExpandableHeightGridView gridViewAtt = mView.findViewById(customFieldData.Id);
                    gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());

                    if (gridViewAtt.getTag() != null) {

                        ModelCustomFieldDataValueAttachment[] modelCustomFieldDataValueAttachments = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);

                        GridAdapter gridViewAtAdapter = new GridAdapter(mContext, true, customFieldData.Id, modelCustomFieldDataValueAttachments, gridViewAtt, 1);

                        gridViewAtAdapter.setListItems(modelCustomFieldDataValueAttachments);
                        gridViewAtt.setAdapter(gridViewAtAdapter);
                    }

                } else if (customFieldData.Type == 7) {

                    final ContactsCompletionView completionViewFile = mView.findViewById(customFieldData.Id);
                    completionViewFile.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 8) {

                    final ContactsCompletionView completionViewContact =  mView.findViewById(customFieldData.Id);
                    completionViewContact.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type ==  9) {

                    TextView tvValues = (android.widget.TextView) mView.findViewById(customFieldData.Id);
                    tvValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 10) {

                    final ContactsCompletionView completionViewUser =  mView.findViewById(customFieldData.Id);
                    completionViewUser.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 11) {

                    final ContactsCompletionView completionViewCompany =  mView.findViewById(customFieldData.Id);
                    completionViewCompany.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 12) {

                    final ContactsCompletionView completionViewDeal =  mView.findViewById(customFieldData.Id);
                    completionViewDeal.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 13) {

                    EditText monthValues = mView.findViewById(customFieldData.Id);
                    monthValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 14) {

                    EditText durationValues = mView.findViewById(customFieldData.Id);
                    durationValues.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 15) {

                    final ContactsCompletionView completionViewGroup =  mView.findViewById(customFieldData.Id);
                    completionViewGroup.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                } else if (customFieldData.Type == 16) {

                    final ContactsCompletionView completionViewSubform =  mView.findViewById(customFieldData.Id);
                    completionViewSubform.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                }

            }
            }
        }

        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search item and shows tags and save. itemSave is stored in a field so the
        // duplicate check can disable and re-enable it.
        super.onPrepareOptionsMenu(menu);

        Log.d("TEAMGRAM", "fLeadCreate onPrepareOptionsMenu fired");

        MenuItem conversationsSearchMenuItem = menu.findItem(R.id.search);
        if (conversationsSearchMenuItem != null) {
            conversationsSearchMenuItem.setVisible(false);
        }

        MenuItem itemTags = menu.findItem(R.id.itemTags);
        if (itemTags != null) {
            itemTags.setVisible(true);
        }

        itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null) {
            itemSave.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("TEAMGRAM", "fLeadCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        // Save and tags are handled here and everything else goes to the base class. The save
        // branch falls through to the final return true after starting the duplicate check.
        switch (item.getItemId()) {

            case R.id.itemSave:

                // The listener re-enables save first. An errored check still saves; a found
                // duplicate asks for confirmation before saving; no duplicate saves at once.
                TaskCheckDuplicates.AsyncListenerCheckDuplicates asyncListener = new TaskCheckDuplicates.AsyncListenerCheckDuplicates() {
                    @Override
                    public void onComplete(Boolean hasResult, ModelCheckDuplicates duplicates) {

                        if(itemSave != null) {
                            itemSave.setEnabled(true);
                        }

                        if(!hasResult) { //if has result false then find duplicates is completed with an error and continue
                            Crashlytics.log("D", "TEAMGRAM", "fLeadCreate onOptionsItemSelected itemSave - hasResult:" + hasResult + " - continuing saveContact.");
                            saveLead();
                        } else {
                            // The confirmation's yes calls saveLead anyway. No only closes the
                            // dialog, leaving the form as it was.
                            if(duplicates.Result) { //has duplicate

                                new AlertDialog.Builder(mContext)
                                        .setTitle(mContext.getString(R.string.warningtitle))
                                        .setMessage(mContext.getString(R.string.hasduplicateerror))

                                        // Set up the buttons
                                        .setPositiveButton(mContext.getString(R.string.yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        saveLead();
                                                    }
                                                })

                                        .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which){
                                                dialog.cancel();
                                            }
                                        })

                                        .show();

                            } else { //check successfuly completed and there is no duplicate
                                saveLead();
                            }
                        }
                    }
                };

                // The name for the duplicate check joins the trimmed first name and the last name
                // with a single space only when both exist. "Ann" and "Lee" give "Ann Lee", and
                // "Ann" alone gives "Ann".
                String name = et_name.getText().toString().trim();
                String lastName = et_lastname.getText().toString();

                String findDuplicatesName = "";
                if(!name.isEmpty() ) {
                    findDuplicatesName = name;
                }
                if(!lastName.isEmpty() ) {
                    if(!name.isEmpty()) {
                        lastName = " " + lastName;
                    }
                    findDuplicatesName += lastName;
                }
                if(!lastName.isEmpty()  && !name.isEmpty()) {
                    findDuplicatesName = name + lastName;
                }

                // With no name at all, the check is skipped and saveLead runs directly, which then
                // flags the missing name. Otherwise save is disabled while the task runs, so a
                // second tap cannot start another check.
                if(!findDuplicatesName.isEmpty()) {
                    Log.d("TEAMGRAM", "fLeadCreate onOptionsItemSelected fired. itemSave:" + itemSave);
                    if(itemSave != null) {
                        itemSave.setEnabled(false);
                    }

                    TaskCheckDuplicates task = new TaskCheckDuplicates(asyncListener, getActivity(), "Lead", findDuplicatesName);
                    task.execute();
                } else {
                    return saveLead();
                }

                break;

            case R.id.itemTags:

                //if tags is not created create it and we will populate it with TagManagement.showTags
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }

                TagManagement.showTags(mContext, relationChipsTags);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Validates, then submits. Every check runs even after one fails, so all errors are marked
     * together. Custom-field rows are turned into edit objects by the helper, and TaskLeadAdd
     * starts only when everything is valid. It returns true in both cases, which
     * onOptionsItemSelected passes on.
     */
    private boolean saveLead() {

        String name = et_name.getText().toString().trim();
        String lastName = et_lastname.getText().toString();

        Boolean contactIsValid = true; //must be valid to save contact
        int selectedRegionId = 0;
        int selectedRelationshipTypeId = 0;
        Integer customSourceId;
        int sourceId;

        // A lead needs a first or a last name. The trimmed first name and untrimmed last name are
        // tested, and both fields get the same error.
        if(TextUtils.isEmpty(name) &&  TextUtils.isEmpty(lastName)
                ) {

            et_name.setError(getString(R.string.contact_add_nameisrequired));
            et_lastname.setError(getString(R.string.contact_add_nameisrequired));
            contactIsValid = false;
        } else {

            et_name.setError(null);
            et_lastname.setError(null);
        }

        if(hasRegions) {
            // The selected item can be cast to ModelSpinnerKeyValue because the adapter was built
            // from that type in onCreateView.
            ModelSpinnerKeyValue modelSpinnerKeyValueRegion = (ModelSpinnerKeyValue) spRegion.getSelectedItem();
            selectedRegionId = modelSpinnerKeyValueRegion.getKeyId();
        }

        // A required region whose id is still 0 puts an error on the spinner's selected view when
        // that view is a TextView; otherwise any earlier error there is cleared.
        if(config.GetLeadRegionRequired() && selectedRegionId == 0) {

            View selectedView = spRegion.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(this.getActivity().getString(R.string.thisfieldisrequired));
            }
            contactIsValid = false;

        } else {

            View selectedView = spRegion.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(null);
            }
        }

        if(hasRelationshipTypes) {
            ModelSpinnerKeyValue modelSpinnerKeyValueRelationshipType = (ModelSpinnerKeyValue) spRelationshipType.getSelectedItem();
            selectedRelationshipTypeId = modelSpinnerKeyValueRelationshipType.getKeyId();
        }

        if(this.config.GetLeadRelationshipTypeRequired() && selectedRelationshipTypeId == 0) {

            View selectedView = spRelationshipType.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(this.getActivity().getString(R.string.thisfieldisrequired));
            }
            contactIsValid = false;

        } else {

            View selectedView = spRelationshipType.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(null);
            }
        }

        ModelSpinnerKeyValue modelSpinnerKeyValueSource = (ModelSpinnerKeyValue) spSource.getSelectedItem();

        // With custom channels, picking a channel of id 7 sends customSourceId 7 and sourceId 0.
        // Without them, picking the third entry sends sourceId 2 and customSourceId null.
        if(hasCustomSource) {
            customSourceId = modelSpinnerKeyValueSource.getKeyId();
            sourceId = 0;
        } else {
            customSourceId = null;
            sourceId = modelSpinnerKeyValueSource.getKeyId();
        }


        // A required source fails when the id in use is 0, meaning the placeholder is still
        // selected.
        if(this.config.GetLeadSourceIsRequired() && (( hasCustomSource && (customSourceId == null || customSourceId ==  0)) || (!hasCustomSource && sourceId == 0)) ) {

            View selectedView = spSource.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(this.getActivity().getString(R.string.thisfieldisrequired));
            }
            contactIsValid = false;

        } else {

            View selectedView = spSource.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView tv_error = (TextView) selectedView;
                tv_error.setError(null);
            }

        }


        ArrayList<ModelCustomFieldDataEditVo> customFieldDataEditVos = new ArrayList<>();

        // returns true when a custom field value is invalid
        Boolean customFieldDatasHasError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(mContext, ll_customFields, leadCustomFields, customFieldDataEditVos);

        if(contactIsValid && !customFieldDatasHasError){

            String company = et_companyname.getText().toString();
            String position = et_position.getText().toString();
            String emailWork = et_emailwork.getText().toString();
            String emailPersonal = et_emailpersonal.getText().toString();
            String phoneWork = et_phonework.getText().toString();
            String phoneWorkFax = et_phonefaxwork.getText().toString();
            String mobile = et_phonemobile.getText().toString();
            String whatsapp = et_whatsapp.getText().toString();
            String description = et_description.getText().toString();
            String address = et_addresswork.getText().toString();
            String webSite = et_website.getText().toString();
            String taxNo = et_taxno.getText().toString();
            String taxOffice = et_taxoffice.getText().toString();

            // Tag names are joined as "a,b," and the trailing comma is then removed, giving "a,b".
            // With no tags, the empty string goes to removeLastChar.
            String chipTags = "";
            for (ModelRelationChips chip : relationChipsTags) {
                String tagName = chip.getName();
                chipTags += tagName + ",";
            }
            chipTags = CommonFunctions.removeLastChar(chipTags);

            String profilePicPath = "";
            // A null or empty tag means no profile picture, so an empty path is sent.
            if(iv_profilePicContact.getTag() != null && !iv_profilePicContact.getTag().toString().isEmpty()) {
                profilePicPath = iv_profilePicContact.getTag().toString();
            }

            // The status key is read from the spinner; choosing the second entry, for example,
            // sends 3.
            int statusIndex = ((ModelSpinnerKeyValue) spStatus.getSelectedItem()).getKeyId();
            // The star rating is truncated to an int before CommonFunctions converts it into the
            // value passed to TaskLeadAdd.
            int rating = (int) rbRatingValue.getRating();
            Integer retValue = CommonFunctions.getRatingBarValAsTgLeadRating(rating);


            // Arguments are positional, so their order must match TaskLeadAdd's constructor. The
            // first name is sent trimmed and the last name untrimmed.
            TaskLeadAdd taskLeadAdd = new TaskLeadAdd(asyncListenerLeadAdd, getActivity(),
                    name, lastName, company, position, emailWork, phoneWork, mobile, whatsapp, description, address, emailPersonal, phoneWorkFax, webSite, chipTags, profilePicPath
                            , statusIndex , sourceId, customSourceId,  retValue, selectedRegionId, selectedRelationshipTypeId, taxNo, taxOffice,
                    scannedCardPath, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, customFieldDataEditVos);
            taskLeadAdd.execute();

            return true;
        }

        return true;
    }

    /**
     * Hands every result to three helpers in turn: custom-field files and photos, the profile
     * picture, and barcode fields. The profile-picture model is created first so that helper never
     * receives null, even after recreation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("TEAMGRAM", "fLeadCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - modelCameraFileCustomFields:" + modelCameraFileCustomFields);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, intent, mContext, fLeadCreate.this, ll_customFields, modelCameraFileCustomFields, leadCustomFields, null, true, 1);

        if(modelCameraFileProfilePic == null) {
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, intent, mContext, fLeadCreate.this, modelCameraFileProfilePic, iv_profilePicContact, R.drawable.silhouette);

        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, intent, ll_customFields);
    }

    /**
     * Both helpers see every permission result first. Code 102, used by this fragment's location
     * request, is handled here: granted starts location updates, denied offers the app settings
     * screen. An empty result array means the request was cancelled and is treated as denied.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults){

        Log.d("TEAMGRAM", "fLeadCreate onRequestPermissionsResult requestCode:" + requestCode);

        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, mContext, fLeadCreate.this, modelCameraFileCustomFields, leadCustomFields);


        if(modelCameraFileProfilePic == null) {
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode, permissions, grantResults, mContext, fLeadCreate.this, modelCameraFileProfilePic);

        switch (requestCode) {
            case 102: {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                    Log.d("TEAMGRAM", "fLeadCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");

                    // Code 102 is only requested from the path that starts in onConnected, so this
                    // resumes that flow with the same client and request.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);

                } else {

                    Log.d("TEAMGRAM", "fLeadCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");

                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Build intent that displays the App settings screen.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();

                }
                break;
            }
        }
    }

    /**
     * Runs after the location icon connects the client. Location work starts only when
     * LocationUtils.ServicesConnected returns true; then updates begin at once if fine location is
     * granted, or after permission is granted in onRequestPermissionsResult.
     */
    @Override
    public void onConnected(Bundle dataBundle) {

        // Display the connection status
        Log.d("TEAMGRAM", "fLeadCreate - locationClient onConnected fired");
        if (LocationUtils.ServicesConnected()) {

            Log.d("TEAMGRAM", "fLeadCreate - locationClient onConnected - start requesting location updates" );
            int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (  hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED ) {
                Log.d("TEAMGRAM", "fLeadCreate - locationClient onConnected "
                        + " hasACCESS_FINE_LOCATION: " + "Denied");

                requestPermission_ACCESS_FINE_LOCATION();

            } else {
                Log.d("TEAMGRAM", "fLeadCreate - locationClient onConnected "
                        + " hasACCESS_FINE_LOCATION: " + "Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }

        }
    }

    // Define the callback method that receives location updates
    @Override
    public void onLocationChanged(Location location) {


        // Reverse-geocodes the fix into at most one address and writes it into the work address
        // field. It then removes updates and disconnects so only this one fix is used, and closes
        // the progress dialog. A geocoder I/O failure is logged and leaves the address unchanged,
        // but the cleanup still runs.
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // Get just a single address.
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Log.e("TEAMGRAM", "onLocationChanged - exception:" + ioException.toString());
            ioException.printStackTrace();
        }

        if (addresses != null &&
                addresses.size() > 0) {

            // Get the first address returned by the Geocoder
            Address address = addresses.get(0);

            ArrayList addressFragments = new ArrayList();

            // Fetch the address lines using getAddressLine and join them
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            String addressTextResult = TextUtils.join(System.getProperty("line.separator"), addressFragments);

            et_addresswork.setText(addressTextResult);

        }

        if (mLocationClient.isConnected()) {
            /*
             * Remove location updates for a listener.
             * The current Activity is the listener, so
             * the argument is "this".
             */
            Log.d("TEAMGRAM", "fLeadCreate onLocationChanged removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }

        Log.d("TEAMGRAM", "fLeadCreate onLocationChanged - calling dialogMyLocation.dismiss()");
        // Closes the progress dialog opened by the location icon.
        dialogMyLocation.dismiss();
        dialogMyLocation.cancel();
    }


    @Override
    public void onConnectionSuspended(int cause) {
        // The current location is not needed, nothing to do here
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Nothing to do here
    }

    /**
     * When the system says a rationale should be shown, a snackbar appears first and the request
     * starts from its OK button; otherwise the request is made directly. Both paths use code 102,
     * which onRequestPermissionsResult matches.
     */
    private void requestPermission_ACCESS_FINE_LOCATION(){

        // Should we show an explanation?
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fLeadCreate requestPermission_ACCESS_FINE_LOCATION "
                    + " shouldShowRequestPermissionRationale: " + "True");

            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Request the permission. The result will be received in onRequestPermissionResult().
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                        }
                    }).show();
        } else {
            Log.d("TEAMGRAM", "fLeadCreate requestPermission_ACCESS_FINE_LOCATION "
                    + " shouldShowRequestPermissionRationale: " + "False");
            // No explanation needed, we can request the permission.

            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }

}
