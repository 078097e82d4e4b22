/*
 * Runs the form for creating a contact of type "Individual". The form holds fixed fields, optional
 * region and relationship-type spinners, a company autocomplete, a profile picture, tags, security
 * rights and server-defined custom fields. onCreateView builds the form, marks required fields
 * from Config, and fills it from the arguments: a preset company, scanned business-card values and
 * the custom-field list. It then restores the camera paths and custom-field tags that
 * onSaveInstanceState stored under each field's Id. The save menu item runs a duplicate-name
 * check, then saveContact validates and starts TaskContactAdd, whose listener from onAttach
 * navigates to the company's contact list or to the new contact's detail. The location icon
 * connects a Google Play services client, asks for fine-location permission if needed, and
 * onLocationChanged reverse-geocodes the first fix into the work address before stopping updates
 * and closing the progress dialog.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskCompany;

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
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskCheckDuplicates;
import asynctasks.TaskContactAdd;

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
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.InplaceCreateEntity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelCheckDuplicates;
import models.ModelCreateContactResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
import models.ModelQuickSearchResultsResult;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;
import models.ModelSpinnerStringKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.ClearableAutoCompleteTextView;

/**
 * The fragment is itself the location listener, the client's connection and failure callbacks, and
 * the permission-result callback, so the fused location API, GoogleApiClient and
 * requestPermissions all call back into this one instance.
 */
public class fContactCreate extends BaseFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {
    /**
     * Created in onAttach and handed to TaskContactAdd by saveContact. It reacts to the server's
     * answer after the save finishes, on success or failure.
     */
    public TaskContactAdd.AsyncListenerContactAdd asyncListenerContactAdd;
    private View view;
    private EditText et_name;
    private EditText et_lastname;
    private EditText et_position;
    private EditText et_emailwork;
    private EditText et_emailpersonal;
    private EditText et_phonework;
    private EditText et_phonefaxwork;
    private EditText et_phonemobile;
    private EditText et_whatsapp;
    private EditText et_description;
    private EditText et_addresswork;
    private ClearableAutoCompleteTextView et_companynameauto;
    private EditText et_paymentduedays;
    private EditText et_identityno;
    private EditText et_website;

    private MenuItem itemSave;
    private TextView tv_phonework;
    private TextView tv_phonemobile;
    private TextView tv_whatsapp;
    private TextView tv_phonefaxwork;
    private TextView tv_emailwork;
    private TextView tv_region;
    private TextView tv_relationship_type;
    private TextView tv_addresswork;
    private Spinner sp_region;
    private Spinner sp_relationship_type;
    /**
     * Set in onCreateView from the size of the Config region list. saveContact reads the spinner's
     * selected item only when this is true, because an empty list leaves the spinner hidden and
     * without an adapter.
     */
    private boolean hasRegions = false;
    /**
     * Same rule as hasRegions, but for the relationship-type list and its spinner.
     */
    private boolean hasRelationshipTypes = false;
    /**
     * Read from the "nt_entityId" argument with default 0. A value above 0 means the form was
     * opened for a known company, and after a successful save the listener returns to that
     * company's contact list instead of the new contact's detail.
     */
    private Integer nt_entityId;
    private String nt_Name;
    private String nt_entityType;
    private String nt_ProfilePictureFileKey;
    private String nt_company_tradingName;
    /**
     * Overwritten in onCreateView from the "nt_company_notavaliable" argument (default false). The
     * save listener still unboxes it null-safely before putting it into the next fragment's
     * arguments.
     */
    private Boolean nt_company_notavaliable = false;
    /**
     * This and the writers string are read from the arguments with default "" and are not used
     * here except to pass them, unchanged, to fContactsOfCompany after a save.
     */
    private String nt_jsonReadersIdToString;
    private String nt_jsonWritersIdToString;
    /**
     * Deserialized from the "jsonContactCustomFields" argument. Gson yields null for the empty
     * default, so onSaveInstanceState and onCreateView check for null before walking the list.
     */
    private List<ModelCustomFields> contactCustomFields;
    /**
     * Holds the camera file used by custom-field captures. Its CameraFilePath is saved under
     * "cameraFilePath" so a photo taken while the fragment was recreated can still be found by
     * onActivityResult.
     */
    private ModelCameraFile modelCameraFileCustomFields;
    /**
     * Holds the profile-picture camera file and its CopyProfilePicture flag. Its path is saved
     * under "cameraFilePathPP", and saveContact reads the flag to decide whether a picture path is
     * sent.
     */
    private ModelCameraFile modelCameraFileProfilePic;
    private LinearLayout ll_customFields;
    private ImageView iv_addfilefromcamera;
    private ImageView iv_addpicture;
    private ImageView iv_profilePicContact;
    private Activity activity;
    /**
     * Created fresh on each tap of the location icon and dismissed in onLocationChanged once an
     * address has been looked up.
     */
    private ProgressDialog dialogMyLocation;
    /**
     * Configured once in onCreate. The client is connected only on demand from the location icon
     * and is disconnected in onStop and after the first location fix.
     */
    private LocationRequest mLocationRequest;
    private GoogleApiClient mLocationClient;
    /**
     * Path of a scanned card image taken from the arguments (default ""), passed unchanged to
     * TaskContactAdd.
     */
    private String scannedCardPath;
    /**
     * Edited in place by TagManagement.showTags. saveContact joins the names into a
     * comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();

    /**
     * These three objects are final and are filled in place. SecurityRightsHelper writes the
     * defaults into them in onCreateView and updates them from its dialog, and saveContact passes
     * the same instances to TaskContactAdd.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

    /**
     * Dropdown data for the company autocomplete. Its getFilter returns the debounced filter
     * below, so typing triggers a delayed server search instead of local filtering.
     */
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    private Filter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retention off, the fragment is rebuilt on configuration changes, so picture paths
        // and custom-field values must survive through the Bundle written in onSaveInstanceState.
        setRetainInstance(false);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fContactCreate onCreate fired");

        // Asks for high-accuracy fixes every 5000 ms, accepting them as often as every 1000 ms.
        // Only the first delivered fix is used, because onLocationChanged removes updates right
        // away.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000L);

        // Built with the application context and this fragment as both callback targets. It is not
        // connected here; the location icon's click calls connect, which leads to onConnected.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fContactCreate onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fContactCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceStates) {
        Log.d("TEAMGRAM", "fContactCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceStates);

        // The soft keyboard is forced up for the name field as soon as the activity exists. The
        // field is looked up through the activity saved in onAttach, not the fragment's view
        // field.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText et_nametmp = (EditText) activity.findViewById(R.id.et_name);
        imm.showSoftInput(et_nametmp, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fContactCreate onSaveInstanceState fired");

        // The holder is created if missing so that a path, possibly null, can always be written.
        // onCreateView restores only a non-null "cameraFilePathPP" entry.
        if (modelCameraFileProfilePic == null) {
            Log.w("TEAMGRAM", "fContactCreate onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fContactCreate onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        savedInstanceState.putString("cameraFilePathPP", modelCameraFileProfilePic.CameraFilePath);


        if (modelCameraFileCustomFields == null) {
            Log.w("TEAMGRAM", "fContactCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fContactCreate onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        savedInstanceState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);

        // Each custom field keeps its current value in its view's tag, not in its text. The view
        // is found by using the field Id as the view id, and the tag's string is stored under
        // String.valueOf(Id). Types 0, 1, 2, 13 and 14 are EditTexts; 3, 4 and 9 are TextViews; 5
        // is a Spinner; 6 is an attachment grid; the rest are completion views. Types outside 0 to
        // 16 are not saved.
        if (contactCustomFields != null) {
            Log.d("TEAMGRAM", "fContactCreate onSaveInstanceState - saving customFields");
            for (ModelCustomFields customFieldData : contactCustomFields) {
                if (customFieldData.Type == 0) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    if (et_values != null && et_values.getTag() != null) {
                        Log.d("TEAMGRAM", "fContactCreate onSaveInstanceState - saving customApplication.customFields - et_values.getTag():" + et_values.getTag());
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }
                } else if (customFieldData.Type == 1) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    if (et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }
                } else if (customFieldData.Type == 2) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    if (et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }
                } else if (customFieldData.Type == 3) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
                    if (tv_value != null && tv_value.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
                    }
                } else if (customFieldData.Type == 4) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
                    if (tv_value != null && tv_value.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
                    }
                } else if (customFieldData.Type == 5) {
                    Spinner sp_value = (Spinner) view.findViewById(customFieldData.Id);
                    if (sp_value != null && sp_value.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), sp_value.getTag().toString());
                    }
                } else if (customFieldData.Type == 6) {
                    Log.d("TEAMGRAM", "fContactCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    // For this type the tag holds a JSON array of attachments. onCreateView parses
                    // it back into ModelCustomFieldDataValueAttachment objects to rebuild the
                    // grid.
                    ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
                    if (gridViewAtt != null && gridViewAtt.getTag() != null) {
                        Log.d("TEAMGRAM", "fContactCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + gridViewAtt.getTag().toString());
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), gridViewAtt.getTag().toString());
                    }
                } else if (customFieldData.Type == 7) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 8) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 9) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);

                    if (tv_value != null && tv_value.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), tv_value.getTag().toString());
                    }
                } else if (customFieldData.Type == 10) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 11) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 12) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 13) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    if (et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }
                } else if (customFieldData.Type == 14) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    if (et_values != null && et_values.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), et_values.getTag().toString());
                    }
                } else if (customFieldData.Type == 15) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                } else if (customFieldData.Type == 16) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    if (ccv != null && ccv.getTag() != null) {
                        savedInstanceState.putString(String.valueOf(customFieldData.Id), ccv.getTag().toString());
                    }
                }
            }
        }


        // The custom values are put into the Bundle before delegating to the superclass, so
        // everything written above is part of the saved state.
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activityAtt) {
        Log.d("TEAMGRAM", "fContactCreate onAttach fired");
        super.onAttach(activityAtt);
        // The activity is kept because most later code, including callbacks, dialogs and Config
        // access, uses this field rather than getActivity().
        activity = activityAtt;


        // The title string resource is parsed as HTML, so any markup in it is rendered in the
        // activity title.
        Spanned title = Html.fromHtml(getString(R.string.contact_newcontact));
        activity.setTitle(title);

        // The listener has two separate blocks. The first handles Result true when the fragment is
        // still added: it shows "saved" and replaces this fragment without a back-stack entry. The
        // second handles Result false when added, choosing a message from MessageCode. A null
        // result does nothing.
        asyncListenerContactAdd = new TaskContactAdd.AsyncListenerContactAdd() {
            @Override
            public void onComplete(ModelCreateContactResult createContactResult) {
                Log.d("TEAMGRAM", "fContactCreate asyncListenerContactAdd onComplete");
                if (createContactResult != null) {
                    if (createContactResult.Result) {
                        // isAdded guards getString and getView, which need an attached fragment. A
                        // save that finishes after the user has left therefore skips the snackbar
                        // and navigation.
                        if (isAdded()) {


                            Snackbar.make(getView(), getString(R.string.contact_saved), Snackbar.LENGTH_LONG).show();

                            // nt_entityId is unboxed here and was set in onCreateView. With a
                            // company preset, for example 42, the user goes to that company's
                            // contacts; with the default 0, they go to the newly created contact's
                            // detail using the server-returned Id.
                            if (nt_entityId > 0) {
                                Fragment fContactsOfCompany = new fContactsOfCompany();
                                Bundle args = new Bundle();
                                args.putString("selectedDomainOfId", config.SelectedDomain());
                                args.putInt("nt_entityId", nt_entityId);
                                args.putString("nt_entityType", "Company");
                                args.putString("nt_Name", nt_Name);
                                args.putString("nt_company_tradingName", nt_company_tradingName);
                                args.putBoolean("nt_company_notavaliable", nt_company_notavaliable == null ? false : nt_company_notavaliable.booleanValue());
                                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                                fContactsOfCompany.setArguments(args);
                                // Replacing without a back stack means Back does not return to
                                // this creation form.
                                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fContactsOfCompany", fContactsOfCompany, true);

                            } else {
                                Fragment fContactDetail = new fContactDetail();
                                Bundle args = new Bundle();
                                args.putInt("id", createContactResult.Id);
                                args.putString("selectedDomainOfId", config.SelectedDomain());
                                fContactDetail.setArguments(args);
                                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fContacts", fContactDetail, true);

                            }
                        }
                    }
                }

                if (createContactResult != null) {
                    if (!createContactResult.Result && isAdded()) {
                        Log.d("TEAMGRAM", "fContactCreate asyncListenerCompanyAdd onComplete - createContactResult.MessageCode:" + createContactResult.MessageCode);
                        // A MessageCode of 0 gets a generic "not saved" text. RequiredDataMissing
                        // shows the server's own Message. EntityLimitExceeded records an analytics
                        // event and shows an upgrade dialog. Any other code hides the keyboard and
                        // shows a server-error snackbar.
                        if (createContactResult.MessageCode == 0) {
                            Snackbar.make(getView(), getString(R.string.contact_notsaved), Snackbar.LENGTH_LONG).show();
                        } else if (createContactResult.MessageCode == CommonFunctions.ExceptionTypes.RequiredDataMissing.getValue()) {
                            Snackbar.make(getView(), createContactResult.Message, Snackbar.LENGTH_LONG).show();
                        } else if (createContactResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {

                            // A separate Config is built from the default preferences to read the
                            // selected domain, which becomes the action of the limit-exceeded
                            // analytics event.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            Config mconfig = new Config(prefs);
                            // local analytics ..
                            Tracker gaTracker = MyApplication.getGaTracker();
                            gaTracker.send(new HitBuilders.EventBuilder().
                                    setCategory("LimitException").
                                    setAction(mconfig.SelectedDomain()).
                                    setLabel("ContactEntityLimitExceeded").
                                    build());


                            // The dialog has only a negative OK button. Its dismissal is wrapped
                            // so that an exception there is swallowed instead of crashing the
                            // click.
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.gopremium)
                                    .setMessage(R.string.contact_entity_limit_exceeded)
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception ex) {

                                            }

                                        }
                                    }).show();

                        } else {
                            KeyboardHelper.hideKeyboard(getActivity());
                            Snackbar.make(getView(), getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

    }


    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fContactCreate onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fContactCreate onPause fired");
        super.onPause();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the inflated form's window token, so this depends on
        // onCreateView having set view before the fragment is paused.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fContactCreate onDestroy fired");

        // Calls TagManagement's static removeTextChangedListener when the fragment is destroyed,
        // after the superclass teardown.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onStop() {
        Log.d("TEAMGRAM", "fContactCreate onStop fired");
        // If the client is connected
        if (mLocationClient.isConnected()) {
            /*
             * Remove location updates for a listener.
             * This fragment is the listener, so
             * the argument is "this".
             */
            Log.d("TEAMGRAM", "fContactCreate onStop removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }

        Log.d("TEAMGRAM", "fContactCreate onStop disconnect from locationClient");
        mLocationClient.disconnect();

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Log.d("TEAMGRAM", "fContactCreate onCreateView fired. savedInstanceState == null");
        } else {
            Log.d("TEAMGRAM", "fContactCreate onCreateView fired. savedInstanceState != null");
        }

        // config and currentSelectedDomain are not declared in this class, so they are fields of
        // BaseFragment. They are set here from the default SharedPreferences, before any code
        // below reads required flags, regions or the current individual.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fContactCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // local analytics ..
        Tracker gaTracker = MyApplication.getGaTracker();
        // Sends one analytics event per view creation, using the class's simple name as category,
        // the selected domain as action and an empty label.
        gaTracker.send(new HitBuilders.EventBuilder().
                setCategory(this.getClass().getSimpleName()).
                setAction(currentSelectedDomain).
                setLabel("").
                build());


        // Inflated without attaching to the container, as the fragment manager adds the returned
        // view itself. ll_customFields is the parent that CustomFieldDataCreateHelper fills with
        // custom-field rows.
        view = inflater.inflate(R.layout.contactadd, container, false);
        ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
        Log.w("TEAMGRAM", "fContactCreate onCreateView - ll_customFields.getChildCount():" + ll_customFields.getChildCount());


        final TextView tv_securityrights = (TextView) view.findViewById(R.id.tv_securityrights);
        final TextView tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_lastname = (EditText) view.findViewById(R.id.et_lastname);
        et_position = (EditText) view.findViewById(R.id.et_position);
        et_emailwork = (EditText) view.findViewById(R.id.et_emailwork);
        et_emailpersonal = (EditText) view.findViewById(R.id.et_emailpersonal);

        et_phonework = (EditText) view.findViewById(R.id.et_phonework);
        et_phonefaxwork = (EditText) view.findViewById(R.id.et_phonefaxwork);
        et_phonemobile = (EditText) view.findViewById(R.id.et_phonemobile);
        et_whatsapp = (EditText) view.findViewById(R.id.et_whatsapp);

        et_description = (EditText) view.findViewById(R.id.et_description);
        et_addresswork = (EditText) view.findViewById(R.id.et_addresswork);


        et_companynameauto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_companynameauto);
        et_paymentduedays = (EditText) view.findViewById(R.id.et_paymentduedays);
        et_identityno = (EditText) view.findViewById(R.id.et_identityno);
        et_website = (EditText) view.findViewById(R.id.et_website);


        tv_region = (TextView) view.findViewById(R.id.tv_region);
        sp_region = (Spinner) view.findViewById(R.id.sp_region);

        tv_relationship_type = (TextView) view.findViewById(R.id.tv_relationship_type);
        sp_relationship_type = (Spinner) view.findViewById(R.id.sp_relationship_type);

        tv_phonework = (TextView) view.findViewById(R.id.tv_phonework);
        tv_phonemobile = (TextView) view.findViewById(R.id.tv_phonemobile);
        tv_whatsapp = (TextView) view.findViewById(R.id.tv_whatsapp);
        tv_phonefaxwork = (TextView) view.findViewById(R.id.tv_phonefaxwork);
        tv_emailwork = (TextView) view.findViewById(R.id.tv_emailwork);


        tv_addresswork = (TextView) view.findViewById(R.id.tv_addresswork);

        // Each required flag from Config adds "*" to its label, so the region label becomes
        // "Region*" when required. saveContact checks the same Config flags again, so the label
        // and the validation stay in step.
        boolean isRequiredForRegion = config.GetContactRegionRequired();
        String labelForRegion = activity.getString(R.string.region);
        if(isRequiredForRegion == true)
            labelForRegion += "*";
        tv_region.setText(labelForRegion);
        boolean isRequiredForRelationshipType = config.GetContactRelationshipTypeRequired();
        String labelForRelationshipType = activity.getString(R.string.relationship_type);
        if (isRequiredForRelationshipType == true)
            labelForRelationshipType += "*";
        tv_relationship_type.setText(labelForRelationshipType);

        boolean phoneIsRequired = config.GetContactPhoneIsRequired();
        String phoneWorkLabel = activity.getString(R.string.contact_workphone);
        if (phoneIsRequired == true)
            phoneWorkLabel += "*";
        tv_phonework.setText(phoneWorkLabel);

        boolean emailIsRequired = config.GetContactEmailIsRequired();
        String emailWorkLabel = activity.getString(R.string.contact_workemail);
        if (emailIsRequired == true)
            emailWorkLabel += "*";
        tv_emailwork.setText(emailWorkLabel);


        boolean addressIsRequired = config.GetContactAddressIsRequired();
        String addressLabel = activity.getString(R.string.contact_addresswork);
        if (addressIsRequired == true)
            addressLabel += "*";
        tv_addresswork.setText(addressLabel);



        // Checks the WhatsApp number on every change. A leading "00" is turned into "+", so
        // "00441234567" becomes "+441234567". A number without "+" is accepted when its length is
        // 10 to 22; a number with "+" is decided by libphonenumber's isValidNumber instead of by
        // length. The resulting error blocks saving, because saveContact requires an empty error.
        et_whatsapp.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String whatsapp = et_whatsapp.getText().toString();
                    if (whatsapp.length() > 0) {
                        if (whatsapp.startsWith("00"))
                            whatsapp = "+" + whatsapp.substring(2);

                        Boolean isValid = false;
                        if (whatsapp.length() >= 10 && whatsapp.length() <= 22)
                            isValid = true;
                        if (whatsapp.startsWith("+")) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            // The parse is reached only for numbers starting with "+", so the
                            // region from the default locale acts only as the parser's fallback
                            // and the country code in the number decides.
                            PhoneNumber parsedNumber = phoneUtil.parse(whatsapp, Locale.getDefault().getCountry());
                            isValid = phoneUtil.isValidNumber(parsedNumber);
                        }

                        if (!isValid) {
                            et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                        } else {
                            et_whatsapp.setError(null);
                        }
                    }
                } catch (NumberParseException e) {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - NumberParseException was thrown. e:" + e);
                    et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        List<ModelRegion> modelRegions = config.GetRegions();
        hasRegions = modelRegions.size() > 0;

        // The spinner gets a placeholder with key 0 ahead of the real regions. Two regions give
        // three items with keys 0, a and b. saveContact reads 0 as "nothing chosen", so real
        // region ids are expected to be non-zero.
        if (modelRegions.size() > 0) {
            tv_region.setVisibility(View.VISIBLE);
            sp_region.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> listRegions = new ArrayList<>();
            listRegions.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelRegion modelRegion : modelRegions) {
                listRegions.add(new ModelSpinnerKeyValue(modelRegion.Id, modelRegion.Name));
            }
            KeyValueSpinnerAdapter relationtypeArrayAdapter = new KeyValueSpinnerAdapter(activity, listRegions);
            sp_region.setAdapter(relationtypeArrayAdapter);
            sp_region.setPadding(2, 1, 0, 1);

        } else {
            tv_region.setVisibility(View.GONE);
            sp_region.setVisibility(View.GONE);
        }

        List< ModelRelationshipType> modelRelationshipTypes = config.GetRelationshipTypes();
        hasRelationshipTypes = modelRelationshipTypes.size() > 0;

        // Built the same way as the region spinner: a key-0 "choose" placeholder followed by one
        // entry per type. The list variable's name is reused from the region block but holds
        // relationship types.
        if (modelRelationshipTypes.size() > 0) {
            tv_relationship_type.setVisibility(View.VISIBLE);
            sp_relationship_type.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> listRegions = new ArrayList<>();
            listRegions.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelRelationshipType modelRelationshipType : modelRelationshipTypes) {
                listRegions.add(new ModelSpinnerKeyValue(modelRelationshipType.Id, modelRelationshipType.Name));
            }
            KeyValueSpinnerAdapter relationtypeArrayAdapter = new KeyValueSpinnerAdapter(activity, listRegions);
            sp_relationship_type.setAdapter(relationtypeArrayAdapter);
            sp_relationship_type.setPadding(2, 1, 0, 1);

        } else {
            tv_relationship_type.setVisibility(View.GONE);
            sp_relationship_type.setVisibility(View.GONE);
        }

        // The arguments Bundle is dereferenced directly, so the caller must always supply one,
        // even if it is empty.
        Bundle args = getArguments();
        nt_entityId = args.getInt("nt_entityId", 0);
        nt_Name = args.getString("nt_Name");
        nt_entityType = args.getString("nt_entityType");
        nt_ProfilePictureFileKey = args.getString("nt_ProfilePictureFileKey");
        nt_company_notavaliable = args.getBoolean("nt_company_notavaliable", false);
        nt_company_tradingName = args.getString("nt_company_tradingName", "");
        nt_jsonReadersIdToString = args.getString("nt_jsonReadersIdToString", "");
        nt_jsonWritersIdToString = args.getString("nt_jsonWritersIdToString", "");

        // One Gson instance with this date pattern parses the custom-field list, the business-card
        // values and, on restore, the attachment arrays of grid fields.
        Gson serializerDeserializer = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        String jsonContactCustomFields = args.getString("jsonContactCustomFields", "");
        Type listTypeContactCustomFields = new TypeToken<List<ModelCustomFields>>() {
        }.getType();

        // A missing argument yields "", which Gson turns into null. That leaves
        // contactCustomFields null and skips building and restoring custom-field rows below.
        contactCustomFields = serializerDeserializer.fromJson(jsonContactCustomFields, listTypeContactCustomFields);

        String jsonBusinessCardValues = args.getString("jsonBusinessCardValues", "");

        Type listTypeBusinessCardValues = new TypeToken<List<ModelSpinnerStringKeyValue>>() {
        }.getType();

        // Each entry pairs a string key from "1" to "10" with a recognised text from a scanned
        // card. The switch below routes each key to one form field.
        List<ModelSpinnerStringKeyValue> businessCardValues = serializerDeserializer.fromJson(jsonBusinessCardValues, listTypeBusinessCardValues);

        scannedCardPath = args.getString("scannedCardPath", "");

        // For keys feeding text fields, repeated entries are appended with a space, so two "1"
        // entries "Ann" and "Lee" give "Ann Lee". Phone, mobile, fax and website entries
        // overwrite, so the last one wins. Keys outside "1" to "10" are ignored.
        if(businessCardValues != null) {
            for (ModelSpinnerStringKeyValue card : businessCardValues) {
                String key = card.getKeyId();
                String value = card.getValue();
                switch (key) {
                    case "1":
                        String contactName = et_name.getText().toString();
                        if (!TextUtils.isEmpty(contactName))
                            value = contactName + " " + value;
                        et_name.setText(value);
                        break;

                    case "2":
                            String contactPosition = et_position.getText().toString();
                            if (!TextUtils.isEmpty(contactPosition))
                                value = contactPosition + " " + value;
                            et_position.setText(value);
                        break;

                    case "3":
                        String contactCompany = et_companynameauto.getText().toString();
                        if (!TextUtils.isEmpty(contactCompany))
                            value = contactCompany + " " + value;
                        et_companynameauto.setText(value);
                        break;

                    case "4":
                        String contactEmailWork = et_emailwork.getText().toString();
                        if (!TextUtils.isEmpty(contactEmailWork))
                            value = contactEmailWork + " " + value;
                        et_emailwork.setText(value);
                        break;

                    case "5":
                        String contactEmailPersonal = et_emailpersonal.getText().toString();
                        if (!TextUtils.isEmpty(contactEmailPersonal))
                            value = contactEmailPersonal + " " + value;
                        et_emailpersonal.setText(value);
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
                        String contactAddress = et_addresswork.getText().toString();
                        if (!TextUtils.isEmpty(contactAddress))
                            value = contactAddress + " " + value;
                        et_addresswork.setText(value);
                        break;

                    case "10":
                        et_website.setText(value);
                        break;

                }
            }

            // Splits a scanned full name at the last space, so "Ann Mary Lee" gives name "Ann
            // Mary" and last name "Lee". The name is split only when it has more than one piece
            // on word runs and contains a space.
            String nameSurName = et_name.getText().toString();
            if (!TextUtils.isEmpty(nameSurName)) {


                if (nameSurName.split("\\w+").length>1 && nameSurName.lastIndexOf(' ') >= 0){

                    et_name.setText(nameSurName.substring(0, nameSurName.lastIndexOf(' ')));
                    // The last name is everything after the last space. For "Ann " the split check
                    // passes, the name becomes "Ann" and the last name is empty.
                    et_lastname.setText(nameSurName.substring(nameSurName.lastIndexOf(" ")+1));
                }
                else{
                    // When the name is not split, the text is set back to itself unchanged.
                    et_name.setText(nameSurName.substring(0,nameSurName.length()));
                }
            }


        }

        ImageView iv_myposition = (ImageView) view.findViewById(R.id.iv_mylocation);
        // Tapping shows a non-cancelable progress dialog whose Cancel button only dismisses it and
        // shows a snackbar. It then connects the client, which continues in onConnected. Cancel
        // does not stop a request already underway, so a later fix can still fill the address.
        iv_myposition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogMyLocation = new ProgressDialog(activity);
                dialogMyLocation.setTitle(getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);
                dialogMyLocation.setCancelable(false);
                dialogMyLocation.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Snackbar.make(activity.findViewById(android.R.id.content),
                                getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

                //show dialog
                dialogMyLocation.show();
                // If the client is already connected, connect is not called again, so onConnected
                // does not fire a second time for this tap.
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            }
        });

        // Debounces server searches for the company field. Each call with more than two characters
        // cancels the pending message and schedules a new one 1000 ms later. Typing "Sun" then
        // "Sunn" within a second therefore sends only one search, for "Sunn". Inputs of two
        // characters or fewer schedule nothing.
        filter = new Filter() {
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            // Created without a Looper argument while onCreateView runs on the main thread, so
            // handleMessage runs there. The Filter calls performFiltering on a worker thread, and
            // the message hands the text back to the main thread to start
            // AdapterUpdaterTaskCompany.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    Crashlytics.log("D", "TEAMGRAM", "fContactCreate onCreateView filter doing a search");
                    // The message's obj is the CharSequence given to performFiltering. It is
                    // converted to a String and passed as the search text, and the task fills the
                    // shared adapter for et_companynameauto.
                    AdapterUpdaterTaskCompany adapterUpdaterTask = new AdapterUpdaterTaskCompany(activity, et_companynameauto, adapter, msg.obj.toString());
                    adapterUpdaterTask.execute();

                }
            };

            @Override
            protected FilterResults performFiltering(final CharSequence name) {
                Log.d("TEAMGRAM", "fContactCreate onCreateView Filter:" + name + " thread: " + Thread.currentThread());

                if (name != null && name.length() > 2) {
                    Log.d("TEAMGRAM", "fContactCreate onCreateView filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, name), mAutoCompleteDelay);
                }

                // The adapter is filled by the delayed search task, not by this result
                return null;
            }
            @Override
            protected void publishResults(final CharSequence contraint,
                                          final FilterResults results) {

            }
        };
        // Overrides getFilter so the autocomplete uses the debounced filter. Each row is drawn
        // with the relation_listitem layout and a company icon, with the trading name in
        // parentheses when present: name "Sun" and trading name "Sun Ltd" show as "Sun (Sun Ltd)".
        adapter = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return filter;
            }


            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater
                            .inflate(R.layout.relation_listitem, parent, false);
                }
                ModelQuickSearchResultsResult result = getItem(position);
                TextView t1 = (TextView) convertView.findViewById(R.id.firstline);
                String string = result.name;
                if (result.tradingName != null) {
                    string = string + " (" + result.tradingName + ")";
                }
                t1.setText(string);
                t1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                t1.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        // When a company name is passed in, the field is preset and the adapter is replaced by a
        // plain ArrayAdapter holding only that company (id nt_entityId, type "Party"). That
        // adapter uses ArrayAdapter's own filter, not the debounced server search.
        if (nt_Name != null && !nt_Name.isEmpty()) {
            et_companynameauto.setText(nt_Name);
            this.adapter = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line);
            ModelQuickSearchResultsResult quickSearchResult = new ModelQuickSearchResultsResult();
            quickSearchResult.id = nt_entityId;
            quickSearchResult.name = nt_Name;
            quickSearchResult.type = "Party";
            adapter.add(quickSearchResult);
        }

        et_companynameauto.setAdapter(adapter);
        // With change notification off, adding items does not refresh the dropdown by itself;
        // whoever fills the adapter must call notifyDataSetChanged.
        adapter.setNotifyOnChange(false);

        // A positive id selects an existing company and stores that id in the field's tag. The
        // adapter is detached while setting the text, so the programmatic setText does not start a
        // new filter pass. An id of 0 clears the field and opens the in-place company-creation
        // dialog for the chosen entry. Negative ids do nothing.
        et_companynameauto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {

                Log.d("TEAMGRAM", "fContactCreate onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult) parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult model = (ModelQuickSearchResultsResult) parent.getAdapter().getItem(position);
                if (model.id > 0) {

                    et_companynameauto.setAdapter(null);
                    et_companynameauto.setText(model.name);
                    et_companynameauto.setTag(model.id);
                    et_companynameauto.setAdapter(adapter);

                } else if (model.id == 0) {
                    et_companynameauto.setText("");
                    et_companynameauto.setTag("");
                    InplaceCreateEntity.showCreateCompanyDialog(activity, model, null, et_companynameauto);
                }

            }
        });
        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_profilePicContact = (ImageView) view.findViewById(R.id.profilePicContact);
        // Only a picture that has been set, marked by a non-null tag, can be removed. Confirming
        // clears the tag, shows the silhouette and resets CopyProfilePicture, so saveContact then
        // sends neither a path nor the copy flag.
        iv_profilePicContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (iv_profilePicContact.getTag() != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete_photo))
                            .setMessage(activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    iv_profilePicContact.setTag(null);
                                    iv_profilePicContact.setImageResource(R.drawable.silhouette);
                                    modelCameraFileProfilePic.CopyProfilePicture = false;
                                }
                            }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });
        // Without storage write permission, the helper requests it with code 6. With permission,
        // it opens an image chooser with the same code 6, and onActivityResult forwards the result
        // to the profile-picture helper.
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fContactCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fContactCreate.this, 6);
                } else {
                    Log.d("TEAMGRAM", "fContactCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fContactCreate.this, "image/*", getString(R.string.note_choosepicture), 6);
                }
            }
        });
        // Camera and storage permissions are checked through addPermission, which fills
        // permissionsList. A false return adds a readable name to permissionsNeeded, and any such
        // name makes the request wait behind a snackbar whose OK button asks. With nothing
        // missing, the camera is launched with request code 5.
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                List<String> permissionsNeeded = new ArrayList<String>();
                final List<String> permissionsList = new ArrayList<String>();
                if (!CustomFieldDataCreateHelper.addPermission(activity, fContactCreate.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fContactCreate.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                Log.d("TEAMGRAM", "fContactCreate onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("TEAMGRAM", "fContactCreate onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++) {
                            message = message + ", " + permissionsNeeded.get(i);
                        }
                        Log.d("TEAMGRAM", "fContactCreate onCreateView  message: " + message);

                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request uses code 5, the same code as the camera
                                        // intent. This lets
                                        // CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic
                                        // continue the capture once permission is granted.
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                5);
                                    }
                                })
                                .show();

                        return;
                    } else {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                5);
                    }
                } else {
                    // The holder must exist before the camera starts, because takePictureIntent
                    // records the target file in it and onSaveInstanceState later saves that path.
                    if (modelCameraFileProfilePic == null) {
                        modelCameraFileProfilePic = new ModelCameraFile();
                    }
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fContactCreate.this, 5, modelCameraFileProfilePic);
                }
            }
        });
        // The current individual from Config becomes the owner. The rights dialog below edits the
        // same shared objects that saveContact sends.
        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
        tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SecurityRightsHelper.showSecurityRights(activity,
                        modelSecurityRightsEditors,
                        modelSecurityRightsReaders,
                        modelSecurityRightsOwner);
            }
        });

        // The default rights for "Individual" are loaded twice into the editor and reader objects,
        // once with the flag true and once with false.
        SecurityRightsHelper.populateDefaultSecurityRights(activity, true, "Individual", modelSecurityRightsEditors, modelSecurityRightsReaders);
        SecurityRightsHelper.populateDefaultSecurityRights(activity, false, "Individual", modelSecurityRightsEditors, modelSecurityRightsReaders);

        // When Config forbids changing rights for "Individual", both the label and the link are
        // hidden. The defaults loaded above are still sent on save.
        if (config.GetCantRightChange("Individual")) {
            tv_securityrights.setVisibility(View.GONE);
            tv_securityrightsHint.setVisibility(View.GONE);
        } else {
            tv_securityrights.setVisibility(View.VISIBLE);
            tv_securityrightsHint.setVisibility(View.VISIBLE);
        }

        // The custom-field rows must be built before the restore loop below, because that loop
        // finds each row's view by the field Id and uses it without a null check.
        if (contactCustomFields != null) {
            modelCameraFileCustomFields = new ModelCameraFile();
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, fContactCreate.this, ll_customFields, modelCameraFileCustomFields, contactCustomFields, null, true, null);
        }

        if (savedInstanceState != null) {
            Log.d("TEAMGRAM", "fContactCreate onCreateView - savedInstanceState != null");
            // The restored profile path goes back into the holder, and prepareSelectedPicture
            // shows that file in the profile image or falls back to the silhouette.
            String cameraFilePathPP = savedInstanceState.getString("cameraFilePathPP");
            if (cameraFilePathPP != null) {
                Log.d("TEAMGRAM", "fContactCreate onCreateView - restoring from savedInstanceSate - cameraFilePathPP:" + cameraFilePathPP);
                if (modelCameraFileProfilePic == null)
                    modelCameraFileProfilePic = new ModelCameraFile();
                modelCameraFileProfilePic.CameraFilePath = cameraFilePathPP;
                modelCameraFileProfilePic.CameraFile = new File(modelCameraFileProfilePic.CameraFilePath);
                String uriPicturePathPP = null;
                if (modelCameraFileProfilePic.CameraFile != null)
                    uriPicturePathPP = modelCameraFileProfilePic.CameraFile.getPath();
                CustomFieldDataCreateHelper.prepareSelectedPicture(uriPicturePathPP, iv_profilePicContact, R.drawable.silhouette);
            }
            String cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath != null) {
                Log.d("TEAMGRAM", "fContactCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                // A new holder replaces the one created when the rows were built. onActivityResult
                // and onRequestPermissionsResult receive this restored holder.
                modelCameraFileCustomFields = new ModelCameraFile();
                modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
                modelCameraFileCustomFields.CameraFile = new File(modelCameraFileCustomFields.CameraFilePath);
            }
            // Each saved tag is put back on the view with the same Id. Only date types 3 and 4 and
            // grid type 6 also rebuild the visible content from the tag; for the others only the
            // tag is restored.
            if (contactCustomFields != null)
            for (ModelCustomFields customFieldData : contactCustomFields) {
                if (customFieldData.Type == 0) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 1) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 2) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 3) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
                    // The type 3 tag is parsed by Joda-Time's DateTime string constructor and
                    // shown through RelDate.DateViewer. A null or unparsable tag leaves the
                    // caption empty.
                    String procString = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                    tv_value.setTag(procString);
                    String dateCaption = "";
                    DateTime dateTimeInp = new DateTime();
                    if (procString != null) {
                        try {
                            dateTimeInp = new DateTime(procString);
                            dateCaption = RelDate.DateViewer(activity, dateTimeInp, false, true, false, true);
                        } catch (Exception ex) {

                        }
                    }
                    tv_value.setText(dateCaption);
                } else if (customFieldData.Type == 4) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
                    String procString = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                    tv_value.setTag(procString);

                    // The type 4 tag must match "yyyy-MM-dd HH:mm". On a parse failure the
                    // exception is swallowed and the caption stays empty, while the tag keeps the
                    // raw string.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                    String dateCaption = "";
                    DateTime dateTimeInp = new DateTime();
                    if (procString != null) {
                        try {
                            dateTimeInp = formatter.parseDateTime(procString);
                            dateCaption = RelDate.DateViewer(activity, dateTimeInp, false, false, false, true);
                        } catch (Exception ex) {

                        }
                    }
                    tv_value.setText(dateCaption);
                } else if (customFieldData.Type == 5) {
                    Spinner sp_value = (Spinner) view.findViewById(customFieldData.Id);
                    sp_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 6) {
                    ExpandableHeightGridView gridViewAtt = (ExpandableHeightGridView) view.findViewById(customFieldData.Id);
                    gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());
                    if (gridViewAtt.getTag() != null) {
                        // The grid's tag is a JSON attachment array. It is parsed and a new
                        // GridAdapter is attached, so restored attachments reappear in the grid.
                        ModelCustomFieldDataValueAttachment[] values = serializerDeserializer.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
                        GridAdapter adapter;
                        adapter = new GridAdapter(activity, true, customFieldData.Id, values, gridViewAtt, 1);
                        adapter.setListItems(values);
                        gridViewAtt.setAdapter(adapter);
                    }
                } else if (customFieldData.Type == 7) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 8) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 9) {
                    TextView tv_value = (TextView) view.findViewById(customFieldData.Id);
                    tv_value.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 10) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 11) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 12) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 13) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 14) {
                    EditText et_values = (EditText) view.findViewById(customFieldData.Id);
                    et_values.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 15) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 16) {
                    ContactsCompletionView ccv = (ContactsCompletionView) view.findViewById(customFieldData.Id);
                    ccv.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                }
            }
        }


        return view;
    }

    /**
     * Hides search and shows tags and save. The save item is kept in itemSave so it can be
     * disabled while the duplicate check runs and enabled again when it returns.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fContactCreate onPrepareOptionsMenu fired");
        MenuItem itemSearch = menu.findItem(R.id.search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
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
        Log.d("TEAMGRAM", "fContactCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            case R.id.itemTags:

                // The list is re-created if null, so TagManagement always receives a list it can
                // edit in place.
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }

                TagManagement.showTags(activity, relationChipsTags);

                return true;

            case R.id.itemSave:

                // When the duplicate check returns, the save item is enabled again. No result
                // continues to saveContact. A result whose Result is true asks the user to confirm
                // saving a possible duplicate. A result with Result false saves directly.
                TaskCheckDuplicates.AsyncListenerCheckDuplicates asyncListenerCheckDuplicates = new TaskCheckDuplicates.AsyncListenerCheckDuplicates() {
                    @Override
                    public void onComplete(Boolean hasResult, ModelCheckDuplicates failedCheckDuplicatesModel) {
                        if (itemSave != null)
                            itemSave.setEnabled(true);
                        if (!hasResult) {
                            Crashlytics.log("D", "TEAMGRAM", "fContactCreate onOptionsItemSelected itemSave - hasResult:" + hasResult + " - continuing saveContact.");
                            saveContact();
                        } else {
                            if (failedCheckDuplicatesModel.Result) {
                                new AlertDialog.Builder(activity)
                                        .setTitle(activity.getString(R.string.warningtitle))
                                        .setMessage(activity.getString(R.string.hasduplicateerror))
                                        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                saveContact();
                                            }
                                        }).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();
                            } else {
                                saveContact();
                            }
                        }
                    }
                };
                // The name is trimmed and the last name is not. "Ann" and "Lee" give "Ann Lee",
                // and an empty name with "Lee" gives just "Lee". This text is what the duplicate
                // check searches for.
                String contactNameTemp = et_name.getText().toString().trim();
                String contactLastNameTemp = et_lastname.getText().toString();
                String contactNameSurNameTemp = "";
                if (!contactNameTemp.isEmpty()) {
                    contactNameSurNameTemp = contactNameTemp;
                }
                if (!contactLastNameTemp.isEmpty()) {
                    if (!contactNameTemp.isEmpty())
                        contactLastNameTemp = " " + contactLastNameTemp;
                    contactNameSurNameTemp = contactNameSurNameTemp + contactLastNameTemp;
                }
                if (!contactNameSurNameTemp.isEmpty()) {
                    Log.d("TEAMGRAM", "fContactCreate onOptionsItemSelected fired. itemSave:" + itemSave);
                    // Disabling save prevents a second check or submit while the first is running.
                    // The listener above enables it again.
                    if (itemSave != null)
                        itemSave.setEnabled(false);
                    TaskCheckDuplicates checkDuplicatesTask = new TaskCheckDuplicates(asyncListenerCheckDuplicates, getActivity(), "Individual", contactNameSurNameTemp);
                    checkDuplicatesTask.execute();
                } else {
                    // With no name at all, the duplicate check is skipped and saveContact runs
                    // directly, where its validation flags the missing name.
                    return saveContact();
                }

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every rule is checked before deciding, so all field errors show at once. The contact is sent
     * only when nothing failed, the WhatsApp field has no error and the custom fields are valid.
     * The method returns true in every case, which onOptionsItemSelected uses as "handled".
     */
    private boolean saveContact() {
        String contactName = et_name.getText().toString().trim();
        String contactLastName = et_lastname.getText().toString();
        String contactPosition = et_position.getText().toString();
        String contactPaymentDueDays = et_paymentduedays.getText().toString();
        String contactDescription = et_description.getText().toString();
        String contactIdentityNo = et_identityno.getText().toString();
        String contactWebsite = et_website.getText().toString();

        String contactEmailWork = et_emailwork.getText().toString();
        String contactEmailPersonal = et_emailpersonal.getText().toString();

        String contactPhoneWork = et_phonework.getText().toString();
        String contactPhoneFaxWork = et_phonefaxwork.getText().toString();
        String contactPhoneMobile = et_phonemobile.getText().toString();
        String contactWhatsapp = et_whatsapp.getText().toString();

        String contactAddressWork = et_addresswork.getText().toString();
        String contactCompanyName = et_companynameauto.getText().toString();

        Boolean valid = true;

        // Either part of the name is enough. The error is cleared from both fields as soon as one
        // is filled.
        if (contactName.isEmpty() && contactLastName.isEmpty()) {
            et_name.setError(getString(R.string.contact_add_nameisrequired));
            et_lastname.setError(getString(R.string.contact_add_nameisrequired));
            valid = false;
        } else {
            et_name.setError(null);
            et_lastname.setError(null);
        }

        // When phones are required, any one of work, mobile, WhatsApp or fax satisfies the rule.
        // The error is shown only on the work phone field.
        if (config.GetContactPhoneIsRequired() && contactPhoneWork.isEmpty() && contactPhoneMobile.isEmpty() && contactWhatsapp.isEmpty() && contactPhoneFaxWork.isEmpty()) {
            et_phonework.setError(activity.getString(R.string.thisfieldisrequired));
            valid = false;
        } else {
            et_phonework.setError(null);
        }

        // When email is required, a work or a personal address satisfies it, and the error is
        // shown on the work email.
        if (config.GetContactEmailIsRequired() && contactEmailWork.isEmpty() && contactEmailPersonal.isEmpty()) {
            et_emailwork.setError(activity.getString(R.string.thisfieldisrequired));
            valid = false;
        } else {
            et_emailwork.setError(null);
        }

        if (config.GetContactAddressIsRequired() && contactAddressWork.isEmpty()) {
            et_addresswork.setError(activity.getString(R.string.thisfieldisrequired));
            valid = false;
        } else {
            et_addresswork.setError(null);
        }

        // A non-empty value above 1095 fails, so "1200" shows an error while "30" passes. An empty
        // field skips the check and keeps any previous error text.
        if (!contactPaymentDueDays.isEmpty()) {
            if (Integer.valueOf(contactPaymentDueDays) > 1095) {
                et_paymentduedays.setError(getString(R.string.default_duedays_error));
                valid = false;
            } else {
                et_paymentduedays.setError(null);
            }
        }
        // A regionId of 0 means either that no regions exist or that the placeholder is still
        // selected. Both send 0 to the server.
        int regionId = 0;
        if (hasRegions) {
            regionId = ((ModelSpinnerKeyValue) sp_region.getSelectedItem()).getKeyId();
        }

        // The required-region error is drawn on the spinner's selected row when that row is a
        // TextView, since a Spinner has no error text of its own.
        if (config.GetContactRegionRequired() && regionId == 0 && hasRegions) {
            View firstItemInView = sp_region.getSelectedView();
            if (firstItemInView != null) {
                if (firstItemInView instanceof TextView) {
                    ((TextView) firstItemInView).setError(activity.getString(R.string.thisfieldisrequired));
                }
            }
            valid = false;
        } else {
            View firstItemInView = sp_region.getSelectedView();
            if (firstItemInView != null) {
                if (firstItemInView instanceof TextView) {
                    ((TextView) firstItemInView).setError(null);
                }
            }
        }
        int relationshipTypeId = 0;
        if (hasRelationshipTypes) {
            relationshipTypeId = ((ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem()).getKeyId();
        }

        // The relationship type follows the same pattern as region: a 0 key with the Config flag
        // and a non-empty list fails, and the error is shown on the selected row.
        if (config.GetContactRelationshipTypeRequired() && relationshipTypeId == 0 && hasRelationshipTypes) {
            View firstItemInView = sp_relationship_type.getSelectedView();
            if (firstItemInView != null) {
                if (firstItemInView instanceof TextView) {
                    ((TextView) firstItemInView).setError(activity.getString(R.string.thisfieldisrequired));
                }
            }
            valid = false;
        } else {
            View firstItemInView = sp_relationship_type.getSelectedView();
            if (firstItemInView != null) {
                if (firstItemInView instanceof TextView) {
                    ((TextView) firstItemInView).setError(null);
                }
            }
        }

        // The helper reads each custom-field row from ll_customFields into customFieldsEDTP. Its
        // return value is true when any custom value is invalid, which stops the save.
        ArrayList<ModelCustomFieldDataEditVo> customFieldsEDTP = new ArrayList<>();
        Boolean hasInvalidData = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity, ll_customFields, contactCustomFields, customFieldsEDTP);

        if (TextUtils.isEmpty(et_whatsapp.getError()) && valid) {
            if (!hasInvalidData) {
                // The profile path comes from the image's tag and is blanked when there is no tag
                // or CopyProfilePicture is set. In that case the server gets the copy flag instead
                // of a file path.
                String selectedImagePath = iv_profilePicContact.getTag() != null && !iv_profilePicContact.getTag().toString().isEmpty() ? iv_profilePicContact.getTag().toString() : "";

                if (modelCameraFileProfilePic == null)
                    modelCameraFileProfilePic = new ModelCameraFile();

                boolean nt_CopyProfilePicture = modelCameraFileProfilePic.CopyProfilePicture;
                if (iv_profilePicContact.getTag() == null || iv_profilePicContact.getTag().toString().isEmpty() || nt_CopyProfilePicture == true)
                    selectedImagePath = "";

                // Tag names are joined with trailing commas and the last character is removed, so
                // ["a","b"] becomes "a,b," and then "a,b".
                Iterator<ModelRelationChips> iter = relationChipsTags.iterator();
                String tagList = "";
                while (iter.hasNext()) {
                    ModelRelationChips str = iter.next();
                    tagList = tagList + str.getName() + ",";
                }
                String tags = CommonFunctions.removeLastChar(tagList);

                // The task receives every form value, the region and type ids (0 for none), the
                // scanned card path, the three shared security-rights objects and the custom-field
                // edits. Its result arrives in asyncListenerContactAdd.
                new TaskContactAdd(asyncListenerContactAdd, getActivity(), contactName, contactLastName, contactCompanyName, contactPosition,
                        contactEmailWork, contactPhoneWork, contactPhoneMobile, contactWhatsapp, contactAddressWork, contactEmailPersonal, contactPhoneFaxWork,
                        contactWebsite,
                        contactDescription, contactIdentityNo,
                        tags, selectedImagePath, nt_CopyProfilePicture, contactPaymentDueDays, regionId, relationshipTypeId, scannedCardPath,
                        modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner,
                        customFieldsEDTP).execute();
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEAMGRAM", "fContactCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - modelCameraFileCustomFields:" + modelCameraFileCustomFields);
        // Every activity result is passed to all three helpers: custom-field captures, the profile
        // picture and the barcode reader. Each receives the request code and decides inside
        // whether the result is meant for it.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, fContactCreate.this, ll_customFields, modelCameraFileCustomFields,
                contactCustomFields, null, true, 1);
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, data, activity, fContactCreate.this,
                modelCameraFileProfilePic, iv_profilePicContact, R.drawable.silhouette);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.d("TEAMGRAM", "fContactCreate onRequestPermissionsResult requestCode:" + requestCode);
        // The custom-field and profile-picture helpers see every permission result first. The
        // profile holder is created if missing so the helper can resume a capture. Only code 102
        // is handled here directly.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, fContactCreate.this, modelCameraFileCustomFields, contactCustomFields);
        if (modelCameraFileProfilePic == null) {
            Log.w("TEAMGRAM", "fContactCreate onRequestPermissionsResult - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode, permissions, grantResults, activity, fContactCreate.this,
                modelCameraFileProfilePic);

        switch (requestCode) {
            // Code 102 is the fine-location request from requestPermission_ACCESS_FINE_LOCATION.
            // It asks for one permission, so grantResults[0] is its answer. A grant starts updates
            // on the already connected client.
            case 102:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fContactCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                } else {
                    Log.d("TEAMGRAM", "fContactCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    // On denial the snackbar offers to open this app's system settings page, built
                    // from a "package:" URI with the app's package name, so the user can grant
                    // location there.
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getContext().getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
                break;
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        Log.d("TEAMGRAM", "fContactCreate - locationClient onConnected fired");
        // listen for location changed ..
        // If Google Play Services is available
        // check if we have permission ..

        if (LocationUtils.ServicesConnected()) {
            Log.d("TEAMGRAM", "fContactCreate - locationClient onConnected - start requesting location updates");
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("TEAMGRAM", "fContactCreate - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                requestPermission_ACCESS_FINE_LOCATION();
            } else {
                Log.d("TEAMGRAM", "fContactCreate - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }

        }
    }

    /**
     * Uses the same code 102 in both branches, so a grant from either path starts location updates
     * in onRequestPermissionsResult.
     */
    private void requestPermission_ACCESS_FINE_LOCATION() {
        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fContactCreate requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    102);
                        }
                    })
                    .show();
        } else {
            Log.d("TEAMGRAM", "fContactCreate requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
            // Location permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    102);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        if(addresses != null && addresses.size() > 0) {
            Address returnedAddress = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            for(int i=0; i<=returnedAddress.getMaxAddressLineIndex(); i++) {
                addressFragments.add(returnedAddress.getAddressLine(i));
            }

            String finalStrResult = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            et_addresswork.setText(finalStrResult);
        }

        // If the client is connected
        if (mLocationClient.isConnected()) {
            /*
             * Remove location updates for a listener.
             * This fragment is the listener, so
             * the argument is "this".
             */
            Log.d("TEAMGRAM", "fContactCreate onLocationChanged removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }

        // The dialog was created by the location icon's click. It is dismissed whether or not an
        // address was found, ending the waiting state.
        dialogMyLocation.dismiss();

    }
}
