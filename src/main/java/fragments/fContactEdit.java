/*
 * Lets the user edit one contact identified by the "id" argument, then sends the edited values to
 * TaskContactEdit. onCreateView builds the form and its dropdowns from the stored configuration,
 * and onActivityCreated then calls RunTask, whose listener copies the fetched contact into the
 * views and keeps server ids of its phone, email, address and website entries as view tags.
 * saveContact validates the whole form, reads those tags back as ints and starts the save task.
 * The save listener built in onAttach reports the result and on success switches to the contacts
 * list. A Play services location client, connected only when the location icon is tapped, fills
 * the work address from the first fix it gets; photos, runtime permissions and the dynamic custom
 * fields are routed through CustomFieldDataCreateHelper.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskContactEdit;
import asynctasks.TaskContactEditGet;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.InplaceCreateEntity;
import helpers.KeyboardHelper;
import helpers.LocationUtils;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelCreateContactResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDatas;
import models.ModelEditContact;
import models.ModelQuickSearchResultsResult;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import widgets.ClearableAutoCompleteTextView;

/**
 * The fragment itself is the location listener, the connection callback and the permissions-result
 * callback, so `this` is what the client is built with in onCreate and what requestLocationUpdates
 * and removeLocationUpdates receive elsewhere.
 */
public class fContactEdit extends BaseFragment implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener ,
        FragmentCompat.OnRequestPermissionsResultCallback
{
    /**
     * Read from the "id" argument in onCreateView and passed both to the load task in RunTask and
     * to the save task in saveContact.
     */
    private int id;
    /**
     * The phone, email, address and website fields carry the server id of their stored value as a
     * tag, set when the contact loads; saveContact parses each tag back into an int and uses 0
     * when the tag is null.
     */
    private EditText et_name,et_lastname,et_paymentduedays,et_emailwork,et_emailpersonal,et_phonework,et_phonefaxwork,et_phonemobile,et_whatsapp,et_addresswork,et_website,et_description;
    /**
     * Labels whose text gets a trailing "*" in onCreateView when the configuration marks the
     * matching field as required.
     */
    private TextView tv_whatsapp,tv_phonemobile, tv_region, tv_relationship_type,tv_phonework,tv_phonefaxwork,tv_emailwork,tv_addresswork;
    /**
     * Region and relationship type spinners hold ModelSpinnerKeyValue items whose first entry has
     * key 0, meaning nothing chosen; sp_notemployed holds two strings, where position 1 means the
     * contact no longer works there.
     */
    private Spinner sp_region,sp_relationship_type,sp_notemployed;
    /**
     * After a pick from the suggestions its tag holds the chosen company id; choosing an entry
     * with id 0 clears text and tag and opens the in-place create dialog instead.
     */
    private ClearableAutoCompleteTextView et_companynameauto;
    /**
     * Root of the inflated layout; onPause uses its window token, onSaveInstanceState looks
     * custom-field views up under it by id, and RunTask hands it to the load task.
     */
    private View view;
    TextView tv_securityrights , tv_securityrightsHint;
    private EditText et_identityno,et_position;
    /**
     * Returned by the company adapter's getFilter; it never publishes results itself, it only
     * schedules an AdapterUpdaterTaskCompany which receives the adapter to fill.
     */
    private Filter filter;
    /**
     * Its tag holds the server image URL once the contact's picture is shown, and is set to null
     * when the user confirms deleting the photo; saveContact sends any other non-empty tag as the
     * new picture.
     */
    private ImageView iv_profilePicContact;
    private ImageView iv_addpicture;
    private ImageView iv_addfilefromcamera;
    /**
     * True only when the configuration lists at least one region; saveContact reads sp_region's
     * selection only then, because the spinner gets an adapter only in that case and the cast
     * would otherwise meet a null item.
     */
    private boolean hasRegions = false;
    /**
     * Same rule as hasRegions, for the relationship type spinner.
     */
    private boolean hasRelationshipTypes = false;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    /**
     * Assigned in the load listener, so it is set only after a successful fetch; saveContact and
     * onActivityResult pass it to the custom-field helpers.
     */
    private LinearLayout ll_customFields;
    /**
     * Holder for the camera file of custom-field photos, replaced on each successful load; its
     * path is saved under "cameraFilePath" in onSaveInstanceState.
     */
    private ModelCameraFile modelCameraFileCustomFields;
    /**
     * Holder for the profile photo taken with the camera, replaced each time the camera icon is
     * tapped with both permissions granted; its path is saved under "cameraFilePathPP".
     */
    private ModelCameraFile modelCameraFileProfilePic;
    /**
     * Rebuilt from the loaded contact, edited through TagManagement.showTags from the tags menu
     * item, and joined into one comma-separated string by saveContact.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();

    /**
     * The three security-rights models are final and shared: populateSecurityRights fills them,
     * showSecurityRights edits the same instances, and saveContact passes them unchanged to the
     * save task.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

    /**
     * Copied from the loaded contact; decides whether the rights editor is shown and is sent along
     * with every save.
     */
    Boolean canEditSharingRights = false;
    /**
     * Set to true only by the delete-photo confirmation and passed to the save task, together with
     * an empty picture value because the image tag is then null.
     */
    private Boolean clearProfilePhoto = false;
    /**
     * Domain the contact belongs to, taken from the arguments and compared with the currently
     * selected domain in onCreateView.
     */
    private String selectedDomainOfId;
    /**
     * Custom field definitions and values of the loaded contact; onSaveInstanceState walks them to
     * find each field's view by CustomFieldId, and saveContact passes them to the helper that
     * collects the edited values.
     */
    private List<ModelCustomFieldDatas> contactCustomFieldDatas;
    /**
     * Stored in onAttach and used as the Context for dialogs, preferences, permission checks,
     * geocoding and the tasks.
     */
    private Activity activity;
    /**
     * Built in onAttach and handed to every TaskContactEdit that saveContact starts.
     */
    public TaskContactEdit.AsyncListenerContactEdit asyncListenerContactEdit;
    /**
     * Created anew on each tap of the location icon; it is dismissed either by its Cancel button
     * or by onLocationChanged after the first fix.
     */
    private ProgressDialog dialogMyLocation;
    /**
     * Built in onCreate but connected only when the location icon is tapped; onStop removes
     * updates and disconnects it.
     */
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across activity recreation, so onCreate runs once
        // while the view callbacks and onActivityCreated run again for each new activity.
        setRetainInstance(true);
        // Without this the host would not call onPrepareOptionsMenu and onOptionsItemSelected, and
        // the save and tags items would not reach this fragment.
        setHasOptionsMenu(true);
        Log.d("CONTACTAPP", "fContactEdit onCreate fired");

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000); // Update location every 5 second
        // High accuracy with a 1000 ms fastest interval; onLocationChanged removes updates after
        // the first fix it handles, so the intervals matter only while waiting for that fix.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);
        // Built with the application context, so the client does not hold on to any single
        // activity; connect is called only from the location icon handler.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("CONTACTAPP", "fContactEdit onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("CONTACTAPP", "fContactEdit onResume fired");

        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d("CONTACTAPP", "fContactEdit onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so id, config and all views exist when the load listener fills
        // them; because the retained fragment gets this callback again after recreation, the
        // contact is fetched again each time.
        RunTask();
    }


    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        Log.d("CONTACTAPP", "fContactEdit onSaveInstanceState fired");

        // A fresh holder is created when none exists, so the put below can always read
        // CameraFilePath; the same is done for the custom-field holder.
        if (modelCameraFileProfilePic== null)
        { Log.w("CONTACTAPP", "fContactEdit onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile(); }
        Log.w("CONTACTAPP", "fContactEdit onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        outState.putString("cameraFilePathPP",modelCameraFileProfilePic.CameraFilePath);

        if (modelCameraFileCustomFields== null)
        { Log.w("CONTACTAPP", "fContactEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile(); }
        Log.w("CONTACTAPP", "fContactEdit onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        outState.putString("cameraFilePath",modelCameraFileCustomFields.CameraFilePath);

        // Only after a successful load are there custom fields; each one's view is found by its
        // CustomFieldId and its tag is saved as a string under that id as key.
        if (contactCustomFieldDatas!= null)
        {
            Log.d("CONTACTAPP", "fContactEdit onSaveInstanceState - saving customApplication.customFields");
            EditText editText;
            TextView control;
            Spinner control1;
            ExpandableHeightGridView control2;

            ContactsCompletionView completionView;
            // Types 0, 1, 2, 13 and 14 are read as EditText, 3, 4 and 9 as TextView, 5 as Spinner,
            // 6 as ExpandableHeightGridView and 7, 8, 10, 11, 12, 15 and 16 as
            // ContactsCompletionView; a type outside 0 to 16 saves nothing.
            for(ModelCustomFieldDatas customFieldData: contactCustomFieldDatas)
            {
                // Every branch does the same thing and differs only in the class it casts to, so
                // the cast must match the view created for that type or findViewById's result
                // fails with a ClassCastException.
                if (customFieldData.CustomFieldType==0)
                {
                    editText = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    // Fields whose view is missing or whose tag is unset are skipped, so the
                    // bundle holds no key for them instead of an empty value.
                    if (editText != null && editText.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),editText.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==1)
                {
                    editText = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editText != null && editText.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),editText.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==2)
                {
                    editText = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editText != null && editText.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),editText.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==3)
                {
                    control = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (control != null && control.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),control.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==4)
                {
                    control = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (control != null && control.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),control.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==5)
                {
                    control1 = (Spinner) view.findViewById(customFieldData.CustomFieldId);
                    if (control1 != null && control1.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),control1.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==6)
                {
                    Log.d("CONTACTAPP", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:"+customFieldData.CustomFieldId);
                    control2 = (ExpandableHeightGridView) view.findViewById(customFieldData.CustomFieldId);
                    if (control2 != null && control2.getTag() != null)
                    {
                        Log.d("CONTACTAPP", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:" + control2.getTag().toString());
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),control2.getTag().toString());
                    }
                }
                else if (customFieldData.CustomFieldType==7)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==8)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==9)
                {
                    control = (TextView) view.findViewById(customFieldData.CustomFieldId);
                    if (control != null && control.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),control.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==10)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==11)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==12)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==13)
                {
                    editText = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editText != null && editText.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),editText.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==14)
                {
                    editText = (EditText) view.findViewById(customFieldData.CustomFieldId);
                    if (editText != null && editText.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),editText.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==15)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
                else if (customFieldData.CustomFieldType==16)
                {
                    completionView = (ContactsCompletionView) view.findViewById(customFieldData.CustomFieldId);
                    if (completionView != null && completionView.getTag() != null)
                        outState.putString(String.valueOf(customFieldData.CustomFieldId),completionView.getTag().toString());
                }
            }
        }
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onAttach(Activity activity)
    {
        Log.d("CONTACTAPP", "fContactEdit onAttach fired");
        super.onAttach(activity);
        this.activity = activity;

        // The title string is interpreted as HTML, so markup in the resource is rendered rather
        // than shown literally.
        activity.setTitle(Html.fromHtml(getString(R.string.contact_editcontact)));
        // The isAdded checks matter because the save can finish after the fragment is detached,
        // when getString and getView are no longer usable; a null result falls through both
        // branches and shows nothing.
        asyncListenerContactEdit = new TaskContactEdit.AsyncListenerContactEdit() {
            public void onComplete(ModelCreateContactResult result) {
                Log.d("CONTACTAPP", "fContactEdit asyncListenerContactEdit onComplete");
                if (result != null && result.Result && isAdded()) {
                    Snackbar.make(getView(), getString(R.string.contact_saved), Snackbar.LENGTH_LONG).show();
                    fContacts fcontacts = new fContacts();
                    // Passes a new fContacts with the tag "fContacts" to
                    // fragmentHelpers.performNoBackStackTransaction, leaving this edit screen once
                    // the save succeeds.
                    fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fContacts", fcontacts, true);
                } else if (result != null && !result.Result && isAdded()) {
                    Log.d("CONTACTAPP", "fContactEdit model onComplete - editContactResult.MessageCode:" + result.MessageCode);
                    // MessageCode 0 gives the generic not-saved text, RequiredDataMissing shows
                    // the server's own message, EntityLimitExceeded logs an analytics event and
                    // opens the upgrade dialog, and any other code hides the keyboard and shows a
                    // generic server error.
                    if (result.MessageCode == 0) {
                        Snackbar.make(getView(), getString(R.string.contact_notsaved), Snackbar.LENGTH_LONG).show();
                    } else if (result.MessageCode == CommonFunctions.ExceptionTypes.RequiredDataMissing.getValue()) {
                        Snackbar.make(getView(), result.Message, Snackbar.LENGTH_LONG).show();
                    } else if (result.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                        Config config = new Config(sharedPref);
                        // Records the limit hit under category "LimitException", with the selected
                        // domain as action and "ContactEntityLimitExceeded" as label.
                        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("LimitException")
                                .setAction(config.SelectedDomain())
                                .setLabel("ContactEntityLimitExceeded")
                                .build());
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.gopremium)
                                .setMessage(R.string.contact_entity_limit_exceeded)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception ex) {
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
        Log.d("CONTACTAPP", "fContactEdit onDetach fired");
        super.onDetach();
    }



    @Override
    public void onPause() {
        Log.d("CONTACTAPP", "fContactEdit onPause fired");
        super.onPause();
        // Hides the soft keyboard through the root view's window token, so this depends on
        // onCreateView having set view and on onAttach having set activity.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d("CONTACTAPP", "fContactEdit onDestroy fired");
        // TagManagement keeps its text watcher outside this instance, so it is removed when the
        // fragment is destroyed and not merely stopped.
        TagManagement.removeTextChangedListener();
    }



    @Override
    public void onStop() {
        Log.d("CONTACTAPP", "fContactEdit onStop fired");
        // Calls on the fused location API need a connected client, so updates are removed only
        // when connected; disconnect then runs unconditionally and the next tap on the location
        // icon connects again.
        if (mLocationClient.isConnected()) {
            Log.d("CONTACTAPP", "fContactEdit onStop removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        Log.d("CONTACTAPP", "fContactEdit onStop disconnect from locationClient");
        mLocationClient.disconnect();
        super.onStop();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // config and currentSelectedDomain are assigned here, before RunTask reads the domain for
        // its analytics event and before saveContact reads the required-field rules.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("CONTACTAPP", "fContactEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.contactedit, container, false);
        tv_securityrights = (TextView)view.findViewById(R.id.tv_securityrights);
        tv_securityrightsHint = (TextView)view.findViewById(R.id.tv_securityrightsHint);

        et_name = (EditText) view.findViewById(R.id.et_name);
        et_lastname = (EditText) view.findViewById(R.id.et_lastname);
        et_companynameauto = (ClearableAutoCompleteTextView) view.findViewById(R.id.et_companynameauto);
        et_position = (EditText) view.findViewById(R.id.et_position);
        et_phonework = (EditText) view.findViewById(R.id.et_phonework);
        et_phonefaxwork = (EditText) view.findViewById(R.id.et_phonefaxwork);
        et_phonemobile = (EditText) view.findViewById(R.id.et_phonemobile);
        et_whatsapp = (EditText) view.findViewById(R.id.et_whatsapp);
        et_emailwork = (EditText) view.findViewById(R.id.et_emailwork);
        et_emailpersonal = (EditText) view.findViewById(R.id.et_emailpersonal);
        et_description = (EditText) view.findViewById(R.id.et_description);
        et_addresswork = (EditText) view.findViewById(R.id.et_addresswork);
        sp_notemployed = (Spinner) view.findViewById(R.id.sp_notemployed);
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

        //regiondropdown required
        String regionName = activity.getString(R.string.region);
        if (config.GetContactRegionRequired())
            regionName += "*";
        tv_region.setText(regionName);
        //relationshiptypedropdown required
        String relationshipTypeName = activity.getString(R.string.relationship_type);
        if (config.GetContactRelationshipTypeRequired())
            relationshipTypeName += "*";
        tv_relationship_type.setText(relationshipTypeName);
        //phone required
        String phoneRequired = activity.getString(R.string.contact_workphone);
        if(config.GetContactPhoneIsRequired()) phoneRequired+="*";
        tv_phonework.setText(phoneRequired);
        //email required
        String emailRequired = activity.getString(R.string.contact_workemail);
        if(config.GetContactEmailIsRequired()) emailRequired += "*";
        tv_emailwork.setText(emailRequired);
        //address required
        String addressRequired = activity.getString(R.string.contact_addresswork);
        if(config.GetContactAddressIsRequired()) addressRequired += "*";
        tv_addresswork.setText(addressRequired);

        // Validates the WhatsApp number as it is typed and keeps the error on the field, which
        // saveContact then treats as blocking even though the field is optional.
        et_whatsapp.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    String whatsApp = et_whatsapp.getText().toString();
                    if(whatsApp.length()>0) {
                        // A leading "00" is turned into "+", e.g. "0049301234567" becomes
                        // "+49301234567"; without "+", only the length counts, so "12345" (5
                        // characters) is flagged while 10 to 22 characters pass.
                        if(whatsApp.startsWith("00"))whatsApp="+"+whatsApp.substring(2);
                        boolean isValidPhoneNumber = ((whatsApp.length() >= 10) && (whatsApp.length()<=22));
                        // With a "+" prefix the length rule is replaced by libphonenumber's check,
                        // parsing with the device locale's country as default region; text it
                        // cannot parse lands in the catch and gets the same error.
                        if(whatsApp.startsWith("+")) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(whatsApp, Locale.getDefault().getCountry());
                            isValidPhoneNumber = phoneUtil.isValidNumber(swissNumberProto);
                        }
                        if (!isValidPhoneNumber)
                            et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                        else
                            et_whatsapp.setError(null);
                    }

                }catch(NumberParseException p) {
                    Log.d("CONTACTAPP", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - NumberParseException was thrown. e:"+p);
                    et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The list is assumed non-null; an empty list hides the label and spinner and leaves
        // hasRegions false.
        List<ModelRegion> regions = config.GetRegions();
        hasRegions = (regions.size()>0);
        if(regions.size()>0)
        {
            tv_region.setVisibility(View.VISIBLE);
            sp_region.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> regionsList = new ArrayList<>();
            // The "choose" entry has key 0 and sits at position 0, so a region id of 0 later means
            // nothing was chosen.
            regionsList.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for(ModelRegion modelRegion: regions){
                regionsList.add(new ModelSpinnerKeyValue(modelRegion.Id, modelRegion.Name));
            }
            KeyValueSpinnerAdapter adapterRegions = new KeyValueSpinnerAdapter(activity, regionsList);
            sp_region.setAdapter(adapterRegions);
            // Spinner padding is set in pixels here, not density-independent units.
            sp_region.setPadding(2, 1, 0, 1);
        }
        else
        {
            tv_region.setVisibility(View.GONE);
            sp_region.setVisibility(View.GONE);
        }

        // Same construction as the regions block: a key-0 "choose" entry first, then one entry per
        // configured relationship type, or the pair of views hidden when none exist.
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        hasRelationshipTypes = (relationshipTypes.size()>0);
        if(relationshipTypes.size()>0)
        {
            tv_relationship_type.setVisibility(View.VISIBLE);
            sp_relationship_type.setVisibility(View.VISIBLE);
            List<ModelSpinnerKeyValue> relationshipTypesList = new ArrayList<>();
            relationshipTypesList.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for(ModelRelationshipType modelRelationshipType: relationshipTypes){
                relationshipTypesList.add(new ModelSpinnerKeyValue(modelRelationshipType.Id, modelRelationshipType.Name));
            }

            KeyValueSpinnerAdapter adapterRelationshipTypes = new KeyValueSpinnerAdapter(activity, relationshipTypesList);
            sp_relationship_type.setAdapter(adapterRelationshipTypes);
            sp_relationship_type.setPadding(2, 1, 0, 1);
        }
        else
        {
            tv_relationship_type.setVisibility(View.GONE);
            sp_relationship_type.setVisibility(View.GONE);
        }

        ImageView iv_my_location = (ImageView)view.findViewById(R.id.iv_mylocation);
        iv_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be dismissed by touching outside it; Cancel closes it and stops
                // the location updates.
                // Connecting the client leads to onConnected, which checks permission and requests
                // location updates.
                dialogMyLocation = new ProgressDialog(activity);
                dialogMyLocation.setTitle(getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);
                dialogMyLocation.setCancelable(false);
                dialogMyLocation.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        if (mLocationClient.isConnected()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, fContactEdit.this);
                        }
                        dialog.dismiss();
                    }
                });
                dialogMyLocation.show();
                // A client that is already connected would not call onConnected again, so the same
                // permission check and update request is entered directly with a null hint.
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                } else {
                    fContactEdit.this.onConnected(null);
                }
            }
        });

        // Position 0 means still working and position 1 no longer working; the load selects 1 when
        // NotEmployed is true, and saveContact reads the selected item id, which for an
        // ArrayAdapter is the position.
        List<String> notEmployeeList = new ArrayList<String>();
        notEmployeeList.add(0,getString(R.string.contact_notemployed_working));
        notEmployeeList.add(1, getString(R.string.contact_notemployed_nolongerworking));
        ArrayAdapter<String> notEmployeeSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, notEmployeeList);
        notEmployeeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_notemployed.setAdapter(notEmployeeSpinnerAdapter);

        // Enter or Done on the work email field saves the contact
        et_emailwork.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                // Either a hardware Enter key event or the IME Done action starts the save;
                // returning false lets the editor also run its default handling.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionID == EditorInfo.IME_ACTION_DONE)) {
                    saveContact();
                }
                return false;
            }
        });

        // Debounces the company search: only the last text change within the delay triggers a lookup
        filter = new Filter()
        {
            // what-code of the delayed message and the debounce delay in milliseconds.
            private static final int MESSAGE_TEXT_CHANGED = 100;
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
            // A no-argument Handler binds to the looper of the thread running onCreateView, the
            // main thread, so the search task starts there even though performFiltering runs on
            // the filter's worker thread.
            final Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Crashlytics.log("D", "CONTACTAPP", "fContactEdit onCreateView filter doing a search");
                    // msg.obj is the constraint queued by performFiltering, i.e. the text typed
                    // when the last change arrived.
                    AdapterUpdaterTaskCompany task = new AdapterUpdaterTaskCompany(activity, et_companynameauto, adapter, msg.obj.toString());
                    task.execute();
                }
            };

            protected FilterResults performFiltering(CharSequence constraint)
            {
                //Do not block the filter thread doing the actual query: Off load it to another thread.
                Log.d("CONTACTAPP", "fContactEdit onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                // Typing "a", "ab", "abc", "abcd" quickly: the first two are ignored for being 2
                // characters or fewer, "abc" queues a message, and "abcd" removes it and queues
                // its own, so only "abcd" is searched 1000 ms after the last keystroke.
                if (constraint != null && constraint.length() > 2)
                {
                    Log.d("CONTACTAPP", "fContactEdit onCreateView filter sendMesageDelayed search ..");
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint),mAutoCompleteDelay);
                }
                // Returning null leaves publishResults with nothing to do; the suggestions shown
                // come from the task that fills the adapter.
                return null;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {}
        };

        // Overrides getFilter so the text view uses the debouncing filter instead of
        // ArrayAdapter's own, and getView so each row shows the company name with the companies
        // icon.
        adapter = new ArrayAdapter<ModelQuickSearchResultsResult>(activity, android.R.layout.simple_dropdown_item_1line)
        {
            public Filter getFilter()
            {
                return filter;
            }

            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Inflates relation_listitem only when no recycled row is offered; otherwise the
                // recycled view is updated in place.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.relation_listitem, parent, false);
                }

                ModelQuickSearchResultsResult autocomplete = getItem(position);

                TextView firstline = (TextView) convertView.findViewById(R.id.firstline);
                firstline.setText(autocomplete.name);
                firstline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                firstline.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        et_companynameauto.setAdapter(adapter);
        // Changes to the adapter's items do not notify the list by themselves, so whatever fills
        // it decides when the dropdown refreshes.
        adapter.setNotifyOnChange(false);
        et_companynameauto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                Log.d("CONTACTAPP", "fContactEdit onCreateView - parent.getAdapter().getItem: " + ((ModelQuickSearchResultsResult)parent.getAdapter().getItem(position)).name);
                ModelQuickSearchResultsResult selectedFilter = (ModelQuickSearchResultsResult)parent.getAdapter().getItem(position);
                // A positive id is a real company: the adapter is detached while the text is set
                // so that setText does not run the filter and reopen suggestions, and the id goes
                // into the tag; id 0 starts in-place creation, and a negative id does nothing.
                if (selectedFilter.id > 0)
                {
                    et_companynameauto.setAdapter(null);
                    et_companynameauto.setText(selectedFilter.name);
                    et_companynameauto.setTag(selectedFilter.id);
                    et_companynameauto.setAdapter(adapter);
                }
                else if (selectedFilter.id == 0)
                {
                    et_companynameauto.setText("");
                    et_companynameauto.setTag("");
                    InplaceCreateEntity.showCreateCompanyDialog(activity, selectedFilter, null, et_companynameauto);
                }
            }
        });
        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_profilePicContact = (ImageView) view.findViewById(R.id.profilePicContact);

        iv_profilePicContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a shown picture (non-null tag) can be deleted; confirming resets the image
                // to the silhouette, nulls the tag and sets clearProfilePhoto, so the next save
                // sends an empty picture with the clear flag.
                if (iv_profilePicContact.getTag() != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete_photo))
                            .setMessage(activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    iv_profilePicContact.setTag(null);
                                    iv_profilePicContact.setImageResource(R.drawable.silhouette);
                                    clearProfilePhoto = true;
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });

        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 6 is used both for the storage permission request and for the
                // picture chooser, so the answer lands in onRequestPermissionsResult or
                // onActivityResult under the same code and is handed to the helpers there.
                int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    Log.d("CONTACTAPP", "fContactEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fContactEdit.this, 6);
                }
                else{
                    Log.d("CONTACTAPP", "fContactEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fContactEdit.this, "image/*", getString(R.string.note_choosepicture), 6);
                }
            }
        });

        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // permissionsList collects what addPermission finds missing; a permission for
                // which it returns false is also named in permissionsNeeded, which selects the
                // Snackbar path. The built message is only logged, while the Snackbar shows a
                // fixed string.
                List<String> permissionsNeeded = new ArrayList<String>();
                List<String> permissionsList = new ArrayList<String>();
                if (!CustomFieldDataCreateHelper.addPermission(activity, fContactEdit.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fContactEdit.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                Log.d("CONTACTAPP", "fContactEdit onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("CONTACTAPP", "fContactEdit onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());
                // With anything missing the request uses code 5 and the method returns without
                // opening the camera; only with both permissions granted does a new holder get
                // created and the camera intent start under code 5.
                if (permissionsList.size() > 0){
                    if (permissionsNeeded.size() > 0) {
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);
                        Log.d("CONTACTAPP", "fContactEdit onCreateView  message: " + message);
                        // Need Rationale
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                            }
                        }).show();
                        return;
                    }
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    return;
                }
                modelCameraFileProfilePic= new ModelCameraFile();
                CustomFieldDataCreateHelper.takePictureIntent(activity,fContactEdit.this, 5,modelCameraFileProfilePic);
            }
        });


        // The fragment must be created with arguments, since getArguments is read without a null
        // check; a missing "id" key yields 0 from getInt.
        Bundle bundle = this.getArguments();
        id = bundle.getInt("id");
        Log.d("CONTACTAPP", "fContactEdit onCreateView - id: "+id);
        selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
        // When the contact's domain differs from the selected one LoginActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP; the view is still built and returned, so onActivityCreated
        // still runs RunTask.
        if (!selectedDomainOfId.equals(config.SelectedDomain()))
        {
            Log.d("CONTACTAPP", "fContactEdit onCreateView - selectedDomainOfId: "+selectedDomainOfId+" != currentDomain: "+config.SelectedDomain()+" changing domain");
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("CONTACTAPP", "fContactEdit onPrepareOptionsMenu fired");
        // The items come from the host's menu, so each is looked up and changed only when present:
        // search is hidden, tags and save are shown.
        MenuItem menuItem = menu.findItem(R.id.search);
        if (menuItem!=null)
            menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.itemTags);
        if (menuItem!=null)
            menuItem.setVisible(true);
        menuItem = menu.findItem(R.id.itemSave);
        if (menuItem!=null)
            menuItem.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Log.d("CONTACTAPP", "fContactEdit onOptionsItemSelected fired. item.getItemId():"+item.getItemId());
        switch (item.getItemId()) {
            case R.id.itemSave:
                    // saveContact returns true on both branches, so the click counts as handled
                    // even when validation stops the save.
                    return saveContact();
            case R.id.itemTags:
                // Guards the list handed to showTags, which edits it in place for the next save.
                if (relationChipsTags == null) relationChipsTags = new ArrayList<>();
                TagManagement.showTags(activity, relationChipsTags);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    // Loads the contact and fills out the form fields
    private void RunTask(){
        Log.d("CONTACTAPP", "fContactEdit RunTask fired");
        // Analytics event with this class's simple name as category, the selected domain as action
        // and the contact id as label.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());

        TaskContactEditGet.AsyncListenerContactEditGet asyncListenerContactEditGet = new TaskContactEditGet.AsyncListenerContactEditGet() {
            public void onComplete(Boolean result, ModelEditContact selectedContact) {
                Log.d("CONTACTAPP", "fContactEdit onComplete fired with result:" + result);
                // On a failed load the error is shown first and the screen is left one second
                // later, falling back to the activity's support fragment manager when
                // getFragmentManager gives null while still added.
                if (!result) {
                    if (activity != null && isAdded()) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.errornorecordorpermission), Snackbar.LENGTH_LONG).show();
                        Log.d("CONTACTAPP", "fContactEdit onComplete - !result - cleared backstack - returning newsfeed in a second");
                        new Handler().postDelayed(new Runnable() {
                                                      public void run() {
                                                          Log.d("CONTACTAPP", "fContactEdit onComplete - !result - cleared backstack - handler.postDelayed - returning ");
                                                          FragmentManager fm = getFragmentManager();
                                                          if (fm == null && fContactEdit.this.isAdded())
                                                              fm = getActivity().getSupportFragmentManager();
                                                          if (fm != null) {
                                                              // With visibility rights for the Contacts section
                                                              // the contacts list replaces content_frame on the
                                                              // back stack, otherwise the news feed is opened;
                                                              // commitAllowingStateLoss keeps the delayed commit
                                                              // from throwing if the activity has already saved
                                                              // its state.
                                                              if (CommonFunctions.hasSectionVisibilityRight(activity.getApplicationContext(), "Contacts")) {
                                                                  fm.beginTransaction().replace(R.id.content_frame, new fContacts()).addToBackStack(null).commitAllowingStateLoss();
                                                              } else {
                                                                  fragmentHelpers.performNoBackStackTransaction(fm, "fNewsFeed", new fNewsFeed(), true);
                                                              }
                                                          }
                                                      }
                                                  },
                                1000);
                    }
                } else {//result == TRUE
                    et_name.setText(selectedContact.Name);
                    et_lastname.setText(selectedContact.LastName);
                    // The adapter is detached around setText so that showing the loaded company
                    // name does not trigger the debounced search and its dropdown.
                    ArrayAdapter<ModelQuickSearchResultsResult> tempAdapter = (ArrayAdapter) et_companynameauto.getAdapter();
                    et_companynameauto.setAdapter(null);
                    et_companynameauto.setText(selectedContact.CompanyName);
                    et_companynameauto.setAdapter(tempAdapter);
                    et_position.setText(selectedContact.Position);

                    // Each tag holds the id of the stored value, which saveContact turns into an
                    // int with Integer.valueOf(getTag().toString()), so it must print as an
                    // integer.
                    et_phonework.setTag(selectedContact.PhoneWorkId);
                    et_phonework.setText(selectedContact.PhoneWork);
                    et_phonemobile.setTag(selectedContact.PhoneMobileId);
                    et_phonemobile.setText(selectedContact.PhoneMobile);
                    et_whatsapp.setTag(selectedContact.PhoneWhatsAppId);
                    et_whatsapp.setText(selectedContact.PhoneWhatsApp);

                    et_emailwork.setTag(selectedContact.EmailWorkId);
                    et_emailwork.setText(selectedContact.EmailWork);
                    et_description.setText(selectedContact.Description);
                    et_addresswork.setTag(selectedContact.AddressWorkId);
                    et_addresswork.setText(selectedContact.AddressWork);

                    et_phonefaxwork.setTag(selectedContact.PhoneFaxWorkId);
                    et_phonefaxwork.setText(selectedContact.PhoneFaxWork);
                    et_emailpersonal.setTag(selectedContact.EmailPersonalId);
                    et_emailpersonal.setText(selectedContact.EmailPersonal);
                    et_website.setTag(selectedContact.WebsiteId);
                    et_website.setText(selectedContact.Website);

                    // Position 1 selects "no longer working", matching the order of
                    // notEmployeeList.
                    sp_notemployed.setSelection((selectedContact.NotEmployed?1:0),true);
                    // IdentityNo and DefaultDueDays may be null, in which case those fields keep
                    // whatever text they had.
                    if (selectedContact.IdentityNo != null) {
                        et_identityno.setText(selectedContact.IdentityNo);
                    }
                    if (selectedContact.DefaultDueDays != null) {
                        et_paymentduedays.setText(String.valueOf(selectedContact.DefaultDueDays));
                    }

                    //set tags
                    if (relationChipsTags == null) relationChipsTags = new ArrayList<>();
                    // The list, which setRetainInstance keeps across recreation, is cleared first so
                    // a second load replaces the tags instead of adding them again.
                    relationChipsTags.clear();
                    // Tags is iterated without a null check; each tag becomes a chip of kind
                    // "related" with id 0, and only its name is used when saving.
                    for (String tag : selectedContact.Tags) {
                        ModelRelationChips modelRelationChips = new ModelRelationChips(false, "related", 0, tag, "", "", "");
                        relationChipsTags.add(modelRelationChips);
                    }

                    //handle region
                    if(selectedContact.Regions!=null && selectedContact.Regions.size() > 0) {
                        //Traverse all items from adapter to set sp_region dropdown's selectedItem == selectedContact.Region
                        int selectItAsRegion=0;
                        try {
                            for (int i = 0; i < sp_region.getAdapter().getCount(); i++) {
                                ModelSpinnerKeyValue modelRegion = (ModelSpinnerKeyValue) sp_region.getAdapter().getItem(i);
                                if (modelRegion.getKeyId() == selectedContact.Regions.get(0).Id) {
                                    selectItAsRegion = i;
                                    break;
                                }
                            }
                            sp_region.setSelection(selectItAsRegion);
                        }catch(Exception e){
                            Log.e("CONTACTAPP", "fContactEdit - sp_region dropdown set selection error - RegionsID: "+selectedContact.Regions.get(0).Id+" - ex:"+e);
                        }
                    }

                    //handle relationshiptype
                    if(selectedContact.RelationshipTypes!=null && selectedContact.RelationshipTypes.size() > 0) {
                        //Traverse all items from adapter to set sp_relationship_type dropdown's selectedItem == selectedContact.RelationshipType
                        int selectItRelationshipType=0;
                        try {
                            for (int i = 0; i < sp_relationship_type.getAdapter().getCount(); i++) {
                                ModelSpinnerKeyValue modelRelationshipType = (ModelSpinnerKeyValue) sp_relationship_type.getAdapter().getItem(i);
                                if (modelRelationshipType.getKeyId() == selectedContact.RelationshipTypes.get(0).Id) {
                                    selectItRelationshipType = i;
                                    break;
                                }
                            }
                            sp_relationship_type.setSelection(selectItRelationshipType);
                        }catch(Exception e){
                            Log.e("CONTACTAPP", "fContactEdit - sp_relationship_type dropdown set selection error - RelationshipTypeId: "+selectedContact.RelationshipTypes.get(0).Id+" - ex:"+e);
                        }
                    }


                    canEditSharingRights = selectedContact.CanEditSharingRights;

                    ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
                    if(selectedContact.CustomFieldDatas!=null) {
                        // A new camera holder is created for each load and passed to
                        // showCustomFieldDataRows, which builds the field views inside
                        // ll_customFields.
                        modelCameraFileCustomFields = new ModelCameraFile();
                        contactCustomFieldDatas = selectedContact.CustomFieldDatas;
                        CustomFieldDataCreateHelper.showCustomFieldDataRows(
                                activity,
                                fContactEdit.this,
                                ll_customFields,
                                modelCameraFileCustomFields,
                                null,
                                selectedContact.CustomFieldDatas,
                                false,
                                null);
                    }

                    if (selectedContact.ProfilePictures != null)
                    {
                        // The URL uses the selected domain, the contact id and size "large"; the
                        // cacheinvalidate parameter is the URL-safe Base64 of the Small picture
                        // value, so a changed picture gives a new URL and the image loader, which
                        // caches by URL, fetches it again.
                        String url = String.format("https://api.contactapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", config.SelectedDomain(), selectedContact.Id, "large");
                        url += "&cacheinvalidate=" + Base64.encodeToString(selectedContact.ProfilePictures.Small.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                        ImageLoader.getInstance().displayImage(url, iv_profilePicContact, MyApplication.getDisplayImageOptionsBigTimelineImage());
                        // Storing the server URL as tag lets saveContact recognise an unchanged
                        // picture by its URL prefix and send no new picture.
                        iv_profilePicContact.setTag(url);
                    }
                    // Sharing rights are hidden when the configuration forbids rights changes for
                    // "Individual" or when the contact does not allow editing them; otherwise the
                    // owner is recorded and the hint opens the editor on the shared models.
                    if (config.GetCantRightChange("Individual"))
                    {
                        tv_securityrights.setVisibility(View.GONE);
                        tv_securityrightsHint.setVisibility(View.GONE);
                    }
                    else if (!canEditSharingRights) {
                        tv_securityrights.setVisibility(View.GONE);
                        tv_securityrightsHint.setVisibility(View.GONE);
                    }
                    else {
                        modelSecurityRightsOwner.OwnerId = selectedContact.Owner.Id;

                        tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SecurityRightsHelper.showSecurityRights(activity,modelSecurityRightsEditors,modelSecurityRightsReaders,modelSecurityRightsOwner);
                            }
                        });

                        // The writer and reader id lists are serialised to JSON for
                        // populateSecurityRights; the third argument is true for writers and false
                        // for readers, and both calls fill the same two models.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        String jsonWriters = gson.toJson(selectedContact.WritersIdToString);
                        String jsonReaders = gson.toJson(selectedContact.ReadersIdToString);

                        SecurityRightsHelper.populateSecurityRights(activity,jsonWriters,true,true,modelSecurityRightsEditors,modelSecurityRightsReaders);
                        SecurityRightsHelper.populateSecurityRights(activity,jsonReaders,false,true,modelSecurityRightsEditors,modelSecurityRightsReaders);
                    }
                }

            }
        };

        // Starts the fetch; the views are filled only later in the listener, so until then the
        // form shows its empty defaults.
        new TaskContactEditGet(asyncListenerContactEditGet, activity, id,view).execute();
    }


    /**
     * Checks every rule before deciding, so all failing fields show their errors at once; the save
     * task starts only when no rule failed, the WhatsApp field carries no error and the
     * custom-field helper reports no problem.
     */
    private boolean saveContact() {
        String name = et_name.getText().toString().trim();
        String lastname = et_lastname.getText().toString();
        String paymentduedaysstr = et_paymentduedays.getText().toString();
        String emailwork = et_emailwork.getText().toString();
        String emailpersonal = et_emailpersonal.getText().toString();
        String phonework = et_phonework.getText().toString();
        String phonefaxwork = et_phonefaxwork.getText().toString();
        String phonemobile = et_phonemobile.getText().toString();
        String whatsapp = et_whatsapp.getText().toString();
        String addresswork = et_addresswork.getText().toString();
        boolean hasError = false;

        // Either name part is enough; only the first name is trimmed, so a last name of spaces
        // alone still counts as filled.
        if (name.isEmpty() && lastname.isEmpty()) {
            et_name.setError(getString(R.string.contact_add_nameisrequired));
            et_lastname.setError(getString(R.string.contact_add_nameisrequired));
            hasError = true;
        } else {
            et_name.setError(null);
            et_lastname.setError(null);
        }

        // The phone rule is met by any one of the four numbers, e.g. only a mobile number with
        // work phone empty passes, and the error is always shown on the work phone field.
        if(config.GetContactPhoneIsRequired() && phonework.isEmpty() && phonemobile.isEmpty() && whatsapp.isEmpty() && phonefaxwork.isEmpty()) {
            et_phonework.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        }
        else et_phonework.setError(null);

        // Either the work or the personal email satisfies the email rule; the error goes on the
        // work email field.
        if(config.GetContactEmailIsRequired() && emailwork.isEmpty() && emailpersonal.isEmpty()) {
            et_emailwork.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else et_emailwork.setError(null);

        if(config.GetContactAddressIsRequired() && addresswork.isEmpty()) {
            et_addresswork.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else et_addresswork.setError(null);

        // An empty payment-due-days field is allowed and passed on as an empty string. The limit
        // is 1095 days; text that does not parse as an int counts as over the limit.
        if (!paymentduedaysstr.isEmpty()) {
            int paymentduedays;
            try {
                paymentduedays = Integer.valueOf(paymentduedaysstr);
            } catch (NumberFormatException e) {
                paymentduedays = Integer.MAX_VALUE;
            }
            // For example "30" passes and "2000" fails with the due-days error.
            if (paymentduedays > 1095) {
                et_paymentduedays.setError(getString(R.string.default_duedays_error));
                hasError = true;
            } else et_paymentduedays.setError(null);
        }

        // Reads the key of the selected entry, so the "choose" entry yields 0; without configured
        // regions the id is 0 and the required check is skipped.
        int regionId = hasRegions?((ModelSpinnerKeyValue)sp_region.getSelectedItem()).getKeyId():0;
        if(config.GetContactRegionRequired() && regionId ==0 && hasRegions) {
            // Spinner has no setError, so the error is set on the TextView of the selected row
            // when that row view is a TextView.
            View selectedView = sp_region.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                ((TextView) selectedView).setError(activity.getString(R.string.thisfieldisrequired));
            }
            hasError = true;
        }
        else{
            View selectedView = sp_region.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                ((TextView) selectedView).setError(null);
            }
        }

        // Same handling as for regions, for the relationship type spinner.
        int relationshipTypeId = hasRelationshipTypes?((ModelSpinnerKeyValue)sp_relationship_type.getSelectedItem()).getKeyId():0;
        if(config.GetContactRelationshipTypeRequired() && relationshipTypeId ==0 && hasRelationshipTypes) {
            View selectedView = sp_relationship_type.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                ((TextView) selectedView).setError(activity.getString(R.string.thisfieldisrequired));
            }
            hasError = true;
        }
        else{
            View selectedView = sp_relationship_type.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                ((TextView) selectedView).setError(null);
            }
        }

        ArrayList<ModelCustomFieldDataEditVo> modelCustomFieldDataEditVos = new ArrayList<>();
        // The helper fills modelCustomFieldDataEditVos with the edited values and returns true
        // when a custom field has a problem, which blocks the save.
        boolean cfdProblem = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_customFields, contactCustomFieldDatas, modelCustomFieldDataEditVos);
        // The WhatsApp error set by the text watcher blocks the save even though that field is
        // never required.
        if (TextUtils.isEmpty(et_whatsapp.getError()) && !hasError && !cfdProblem) {
            String companyName = et_companynameauto.getText().toString().trim();
            String position = et_position.getText().toString().trim();
            String description = et_description.getText().toString();
            String identityno = et_identityno.getText().toString();
            String website = et_website.getText().toString();

            // A null tag gives 0; a tag whose text is not an integer throws NumberFormatException
            // here.
            int emailWorkId =  et_emailwork.getTag()!=null? Integer.valueOf(et_emailwork.getTag().toString()):0;
            int phoneWorkId =  et_phonework.getTag()!=null? Integer.valueOf(et_phonework.getTag().toString()):0;
            int phoneMobileId =  et_phonemobile.getTag()!=null? Integer.valueOf(et_phonemobile.getTag().toString()):0;
            int phoneWhatsAppId =  et_whatsapp.getTag()!=null? Integer.valueOf(et_whatsapp.getTag().toString()):0;
            int addressWorkId =  et_addresswork.getTag()!=null? Integer.valueOf(et_addresswork.getTag().toString()):0;
            int emailPersonalId =  et_emailpersonal.getTag()!=null? Integer.valueOf(et_emailpersonal.getTag().toString()):0;
            int phoneFaxWorkId =  et_phonefaxwork.getTag()!=null? Integer.valueOf(et_phonefaxwork.getTag().toString()):0;
            int WebsiteId =  et_website.getTag()!=null? Integer.valueOf(et_website.getTag().toString()):0;

            // For this ArrayAdapter the item id equals the position, so position 1 ("no longer
            // working") gives true.
            Boolean notEmployed = ( (int) sp_notemployed.getSelectedItemId()!=0 );

            //collect tags
            String tags = "";
            // Tags are joined with a trailing comma that removeLastChar drops, e.g. "a" and "b"
            // give "a,b," and then "a,b".
            for(ModelRelationChips tag : relationChipsTags)
                tags+=tag.getName()+",";
            tags = CommonFunctions.removeLastChar(tags);

            String profilePic = "";
            // The tag is sent as the new picture only when it is non-empty and is not the server
            // image URL, so an unchanged or deleted picture sends "".
            if(iv_profilePicContact.getTag() != null && !iv_profilePicContact.getTag().toString().isEmpty() && !iv_profilePicContact.getTag().toString().startsWith("https://api.contactapp.example/")) {
                profilePic = iv_profilePicContact.getTag().toString();
            }

            // Arguments are passed in the order the task's constructor expects; the result arrives
            // in asyncListenerContactEdit.
            TaskContactEdit task = new TaskContactEdit(
                    asyncListenerContactEdit,
                    getActivity(),
                    id,
                    name,
                    lastname,
                    companyName,
                    position,
                    phoneWorkId,
                    phonework,
                    phoneMobileId,
                    phonemobile,
                    phoneWhatsAppId,
                    whatsapp,
                    emailWorkId,
                    emailwork,
                    addressWorkId,
                    addresswork,
                    emailPersonalId,
                    emailpersonal,
                    phoneFaxWorkId,
                    phonefaxwork,
                    WebsiteId,
                    website,
                    description,
                    identityno,
                    notEmployed,
                    paymentduedaysstr,
                    regionId,
                    relationshipTypeId,
                    tags,
                    profilePic,
                    clearProfilePhoto,
                    modelSecurityRightsEditors,
                    modelSecurityRightsReaders,
                    canEditSharingRights,
                    modelSecurityRightsOwner,
                    modelCustomFieldDataEditVos);
            task.execute();
            return true;
        }
        else
            return true;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("CONTACTAPP", "fContactEdit onActivityResult fired. requestCode:"+requestCode+" - resultCode:"+resultCode);
        // Every activity result is offered to all three helpers whatever its request code:
        // custom-field files, the profile picture and the barcode reader.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(
                requestCode,
                resultCode,
                data,
                activity,
                this,
                ll_customFields,
                modelCameraFileCustomFields,
                null,
                contactCustomFieldDatas,
                false,
                1);
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, data, activity,this,modelCameraFileProfilePic,iv_profilePicContact,R.drawable.silhouette);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode,data,ll_customFields);
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d("CONTACTAPP", "fContactEdit onRequestPermissionsResult requestCode:"+requestCode);
        // Every permission answer is first offered to the custom-field and profile-picture
        // helpers; the fine-location case is then handled here.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode,permissions,grantResults,activity,this, modelCameraFileCustomFields, contactCustomFieldDatas);
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode,permissions,grantResults,activity,this, modelCameraFileProfilePic);
        switch (requestCode)
        {
            case Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION:{
                // On grant, updates are requested straight away and the progress dialog stays
                // until a fix arrives; on denial a Snackbar offers to open this app's details page
                // in system settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("CONTACTAPP", "fContactEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                }
                else {
                    Log.d("CONTACTAPP", "fContactEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG).
                        setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:"+getContext().getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).show();
                }
                return;
            }
        }
    }



    /*
    LOCATIONCONFIG LISTENER START
     */

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("CONTACTAPP", "fContactEdit - locationClient onConnected fired");
        // Nothing happens when LocationUtils.ServicesConnected is false; otherwise a missing
        // fine-location permission is requested first, and updates start only once it is granted.
        if(LocationUtils.ServicesConnected()) {
            Log.d("CONTACTAPP", "fContactEdit - locationClient onConnected - start requesting location updates");
            int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED){
                Log.d("CONTACTAPP", "fContactEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                requestPermission_ACCESS_FINE_LOCATION();
            }
            else {
                Log.d("CONTACTAPP", "fContactEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }
        }
    }
    @Override
    public void onConnectionSuspended(int i) {}
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * When the system says a rationale should be shown, the request waits for the user to tap OK
     * on an indefinite Snackbar; otherwise it is made at once with the same request code handled
     * in onRequestPermissionsResult.
     */
    private void requestPermission_ACCESS_FINE_LOCATION() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("CONTACTAPP", "fContactEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            // Need Rationale
            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) { requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION); }}).show();
        }
        else {// No Rationale
            Log.d("CONTACTAPP", "fContactEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.REQUEST_CODE_ASK_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first geocoder result is used, and its address lines are joined with the system
        // line separator, e.g. lines "A" and "B" become "A\nB" on Android. An IOException leaves
        // the list null and the address field unchanged.
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> fromLocation = null;
        try {
            fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fromLocation != null && fromLocation.size() > 0) {
            Address address = fromLocation.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            String string = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            et_addresswork.setText(string);
        }
        // Updates are removed after the first fix so the address is filled once per tap; the
        // progress dialog is dismissed whether or not an address was found.
        if (mLocationClient.isConnected()) {
            Log.d("CONTACTAPP", "fContactEdit onLocationChanged removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }

        dialogMyLocation.dismiss();
    }
    /*
     LOCATIONCONFIG LISTENER END
      */
}
