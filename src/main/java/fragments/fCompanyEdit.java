/*
 * Loads one company record by id into an edit form, checks the user's changes and submits them.
 * onCreateView builds the form from configuration, adding mandatory-field asterisks and the region
 * and relationship-type spinners, and wires its click handlers. onActivityCreated then calls
 * RunTask, whose listener copies the fetched company into the views and keeps each contact entry's
 * record id as that view's tag. saveCompany reads the views and tags back, marks errors, and
 * starts TaskCompanyEdit only when every check passes; that task's listener, built in onAttach,
 * replaces this screen with the companies list. A fused-location client, connected from the
 * my-location icon, fills the address field by reverse geocoding and is disconnected in onStop.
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
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskCompanyEdit;
import asynctasks.TaskCompanyEditGet;

import com.syvivik.LoginActivity;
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
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.CustomFieldLocation;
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
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDatas;
import models.ModelEditCompany;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment is itself the listener handed to the fused location API and to the API client built
 * in onCreate. onConnectionFailed and onConnectionSuspended have empty bodies, so only onConnected
 * and onLocationChanged move the location flow forward.
 */
public class fCompanyEdit extends BaseFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback{


    /**
     * Root of the inflated layout. onPause takes its window token, RunTask passes it to the load
     * task, and the listener looks up the custom-field container in it.
     */
    private View view;
    /**
     * Set in onAttach and used for strings, dialogs, permission checks and the geocoder, so none
     * of these calls can run before the fragment is attached.
     */
    private Activity activity;
    private EditText et_name, et_tradingname, et_deliveryaddress, et_website, et_paymentduedays, et_mailwork, et_description, et_phonework, et_phonemobile,et_whatsapp,  et_phonefax, et_address, et_taxno, et_taxoffice;
    private TextView tv_geolocationVal, tv_geolocation, tv_mailwork, tv_phonework, tv_phonemobile,tv_whatsapp,  tv_phonefax, tv_address, tv_taxno, tv_taxoffice,tv_region, tv_relationship_type;
    TextView tv_securityrights;
    TextView tv_securityrightsHint;
    /**
     * Domain the record belongs to, read from the arguments and compared with the configured
     * domain at the end of onCreateView.
     */
    private String selectedDomainOfId;
    /**
     * Record id taken from the "id" argument. It is the analytics label in RunTask and is passed
     * to both the load task and the save task.
     */
    private int id;
    /**
     * Created anew on each tap of the my-location icon. It is dismissed by its cancel button or
     * when the first fix arrives in onLocationChanged.
     */
    private ProgressDialog dialogMyLocation;
    /**
     * Assigned only when a load succeeds. saveCompany and onActivityResult hand it to the
     * custom-field helper.
     */
    private LinearLayout ll_customFields;
    private ImageView iv_addfilefromcamera, iv_addpicture, iv_profilePicCompany;
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Holders for camera captures. RunTask creates both after a successful load, and the camera
     * click creates the profile-picture one if it is still null.
     */
    private ModelCameraFile modelCameraFileCustomFields, modelCameraFileProfilePic;
    private Spinner sp_region, sp_relationship_type;
    /**
     * Set in onCreateView from whether configuration lists any entries. saveCompany reads a
     * spinner's selected key only when its flag is true, because a hidden spinner never gets an
     * adapter.
     */
    private boolean hasRegions=false, hasRelationshipTypes=false;
    /**
     * Custom field definitions of the loaded record. The field stays null when the record came
     * back without custom field data.
     */
    private List<ModelCustomFieldDatas> companyCustomFieldDatas;
    /**
     * Tag chips rebuilt from the loaded company and shown through TagManagement. saveCompany joins
     * their names into one comma-separated string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags= new ArrayList<ModelRelationChips>();
    /**
     * Built in onAttach and handed to TaskCompanyEdit. It runs when a save completes.
     */
    public TaskCompanyEdit.AsyncListenerCompanyEdit asyncListenerCompanyEdit;
    /**
     * The editor, reader and owner models are final so that the hint's click listener, RunTask's
     * populate calls and saveCompany all work on the same three instances.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Copied from the loaded company. It decides whether the sharing-rights views are shown and is
     * sent back unchanged on save.
     */
    Boolean canEditSharingRights=false;
    private Spinner sp_availability;
    /**
     * Becomes true once the user confirms removing the picture and is passed to TaskCompanyEdit.
     * Nothing in this class sets it back to false.
     */
    private Boolean clearProfilePhoto=false;

    /**
     * Prepares the location request and client once per instance. No connection is opened here;
     * that happens only when the user taps the my-location icon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields, including the location client and the rights
        // models, across configuration changes while the view is still rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreate fired");

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();

        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(5000);

        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the fastest update interval to one second
        mLocationRequest.setFastestInterval(1000);

        //Create new Google's LocationClient
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.d("CRMAPP","fCompanyEdit onStart fired");
    }
    @Override
    public void onResume() {
        Log.d("CRMAPP","fCompanyEdit onResume fired");
        super.onResume();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CRMAPP","fCompanyEdit onDestroy fired");
        // Lets the tag helper drop its text-changed listener once this screen is destroyed,
        // pairing with the showTags call made from the Tags menu item.
        TagManagement.removeTextChangedListener();
    }
    /**
     * Location updates are removed while the client is still connected, and only then is it
     * disconnected, because removing updates needs a connected client.
     */
    @Override
    public void onStop() {
        Crashlytics.log("D", "CRMAPP","fCompanyEdit onStop fired");
        //disconnect locationClient
        if (mLocationClient.isConnected()) {
            Crashlytics.log("D", "CRMAPP","fCompanyEdit onStop removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        Crashlytics.log("D", "CRMAPP","fCompanyEdit onStop disconnect from locationClient");
        // Disconnect runs on every stop, so after returning to this screen the my-location icon
        // has to connect the client again.
        mLocationClient.disconnect();

        super.onStop();
    }
    /**
     * Loading starts here, after onCreateView, so every view that RunTask's listener fills is
     * already mapped. With a retained instance this runs again whenever the view is recreated, and
     * the form is refilled from a new fetch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Crashlytics.log("D", "CRMAPP","fCompanyEdit onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        RunTask();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("CRMAPP","fCompanyEdit onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }
    /**
     * Keeps the activity for later use and sets the title. It also builds the save-complete
     * listener, so that listener exists before any Save action can pass it to TaskCompanyEdit.
     */
    @Override
    public void onAttach(Activity activityThis) {
        Log.d("CRMAPP","fCompanyEdit onAttach fired");
        super.onAttach(activityThis);
        activity=activityThis;
        // The title string goes through Html.fromHtml, so markup in the resource is rendered
        // rather than shown as text.
        activity.setTitle(Html.fromHtml(getString(R.string.company_editcompany)));
        asyncListenerCompanyEdit =new TaskCompanyEdit.AsyncListenerCompanyEdit () {
            @Override
            public void onComplete() {

                Crashlytics.log("D", "CRMAPP", "fCompanyEdit asyncListenerCompanyEdit onComplete");

                // After a successful save, fCompanies replaces this screen through
                // fragmentHelpers.performNoBackStackTransaction.
                fCompanies firstFragment = new fCompanies();

                fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fCompanies", firstFragment, true);
            }

        };

    }
    @Override
    public void onDetach() {
        Log.d("CRMAPP", "fCompanyEdit onDetach fired");
        super.onDetach();
    }
    /**
     * Hides the soft keyboard by asking the input manager to close input for this fragment's
     * window. The view field set in onCreateView supplies the token.
     */
    @Override
    public void  onPause() {

        Log.d("CRMAPP","fCompanyEdit onPause fired");
        super.onPause();

        // calling previously focused view to hide soft keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // config and currentSelectedDomain are not declared in this class. config is rebuilt here
        // from the default shared preferences, and every required-field check below and in
        // saveCompany reads it.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPrefs);
        currentSelectedDomain=config.SelectedDomain();
        Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        view = inflater.inflate(R.layout.companyedit, container, false);

        //map id's
        tv_securityrights = (TextView) view.findViewById(R.id.tv_securityrights);
        tv_securityrightsHint = (TextView) view.findViewById(R.id.tv_securityrightsHint);


        et_name = (EditText) view.findViewById(R.id.et_name);
        et_tradingname = (EditText) view.findViewById(R.id.et_tradingname);
        et_phonework = (EditText) view.findViewById(R.id.et_phonework);
        et_mailwork = (EditText) view.findViewById(R.id.et_mailwork);
        et_phonemobile = (EditText) view.findViewById(R.id.et_phonemobile);
        et_whatsapp =  (EditText) view.findViewById(R.id.et_whatsapp);
        et_phonefax = (EditText) view.findViewById(R.id.et_phonefax);
        et_address = (EditText) view.findViewById(R.id.et_address);
        et_deliveryaddress = (EditText) view.findViewById(R.id.et_deliveryaddress);
        et_website = (EditText) view.findViewById(R.id.et_website);
        et_description = (EditText) view.findViewById(R.id.et_description);
        et_paymentduedays = (EditText) view.findViewById(R.id.et_paymentduedays);
        et_taxno = (EditText) view.findViewById(R.id.et_taxno);
        et_taxoffice = (EditText) view.findViewById(R.id.et_taxoffice);
        tv_region = (TextView) view.findViewById(R.id.tv_region);
        sp_region = (Spinner) view.findViewById(R.id.sp_region);
        tv_relationship_type = (TextView) view.findViewById(R.id.tv_relationship_type);
        sp_relationship_type = (Spinner) view.findViewById(R.id.sp_relationship_type);
        tv_phonework = (TextView) view.findViewById(R.id.tv_phonework);
        tv_phonemobile = (TextView) view.findViewById(R.id.tv_phonemobile);
        tv_whatsapp =   (TextView) view.findViewById(R.id.tv_whatsapp);
        tv_phonefax = (TextView) view.findViewById(R.id.tv_phonefax);
        tv_mailwork = (TextView) view.findViewById(R.id.tv_mailwork);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_taxno = (TextView) view.findViewById(R.id.tv_taxno);
        tv_taxoffice = (TextView) view.findViewById(R.id.tv_taxoffice);

        /* set mandatory */
        boolean region_required = config.GetCompanyRegionRequired();
        String region = activity.getString(R.string.region);
        if (region_required)
            region += "*";
        tv_region.setText(region);

        boolean relationship_type_required = config.GetCompanyRelationshipTypeRequired();
        String relationship_type = activity.getString(R.string.relationship_type);
        if (relationship_type_required)
            relationship_type += "*";
        tv_relationship_type.setText(relationship_type);

        // Only the work-phone label gets the asterisk, yet saveCompany accepts any one of the
        // work, mobile, WhatsApp or fax numbers as meeting the requirement.
        boolean phonework_required = config.GetCompanyPhoneIsRequired();
        String phonework = activity.getString(R.string.company_workphone);
        if(phonework_required)
            phonework+= "*";
        tv_phonework.setText(phonework);


        boolean mailwork_required = config.GetCompanyEmailIsRequired();
        String mailwork = activity.getString(R.string.company_mail);
        if(mailwork_required)
            mailwork+="*";
        tv_mailwork.setText(mailwork);

        boolean address_required = config.GetCompanyAddressIsRequired();
        String address = activity.getString(R.string.company_address);
        if(address_required)
            address+="*";
        tv_address.setText(address);

        // One flag covers both tax fields: when tax info is required, the tax number and tax
        // office labels both get the asterisk and both fields are checked on save.
        boolean taxinfo_required = config.GetCompanyTaxInfoIsRequired();
        String taxno = activity.getString(R.string.contacttype_taxno);

        if(taxinfo_required)
            taxno+="*";
        tv_taxno.setText(taxno);

        String taxoffice = activity.getString(R.string.contacttype_taxoffice);
        if(taxinfo_required)
            taxoffice+="*";
        tv_taxoffice.setText(taxoffice);

        // validate the WhatsApp number while typing
        et_whatsapp.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                   String phoneNumber;
                                                   Boolean valid = true;
                                                   try {
                                                       phoneNumber = et_whatsapp.getText().toString();
                                                       if(phoneNumber.length()>0) {
                                                           // Rewrites a leading international 00 prefix to a
                                                           // plus sign before any check. For example
                                                           // "0044123456789" becomes "+44123456789", 12
                                                           // characters, so it then takes the libphonenumber
                                                           // path below.
                                                           if (phoneNumber.startsWith("00")) {
                                                               String mySubstring = phoneNumber.substring(2);
                                                               phoneNumber = "+" + mySubstring;
                                                           }
                                                           // Only lengths from 10 to 22 characters pass,
                                                           // measured after the rewrite. A number without a
                                                           // plus sign gets no other check, so "0123456789"
                                                           // passes and "12345" fails.
                                                           if ((phoneNumber.length() < 10) ||  (phoneNumber.length() > 22)) {
                                                               valid = false;
                                                           }

                                                           // Numbers with a plus sign are parsed with the
                                                           // device locale's country as the default region, and
                                                           // libphonenumber's isValidNumber result replaces the
                                                           // length verdict reached above.
                                                           if (phoneNumber.startsWith("+")) {
                                                               PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                                                               PhoneNumber numberProto = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());

                                                               valid = phoneUtil.isValidNumber(numberProto);


                                                           }

                                                           if (!valid) {
                                                               et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                                                           } else {
                                                               et_whatsapp.setError(null);
                                                           }
                                                       }
                                                   } catch (NumberParseException e) {
                                                       Log.d("CRMAPP", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - NumberParseException was thrown. e:" + e);
                                                   et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                                                   }

                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {

                                               }
                                           });

        // Hides the label and spinner when configuration lists no regions; hasRegions records the
        // same fact for saveCompany.
        List<ModelRegion> regions = config.GetRegions();
        hasRegions= (regions.size() > 0 ? true : false);
        if(regions.size()>0) {
            tv_region.setVisibility(View.VISIBLE);
            sp_region.setVisibility(View.VISIBLE);

            // Position 0 is a "choose" row with key 0, followed by one row per region. saveCompany
            // treats key 0 as no selection. For example, regions with ids 7 and 9 give rows with
            // keys 0, 7 and 9.
            List<ModelSpinnerKeyValue> spinner = new ArrayList<ModelSpinnerKeyValue>();
            spinner.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelRegion region2 : regions)
                spinner.add(new ModelSpinnerKeyValue(region2.Id, region2.Name));
            KeyValueSpinnerAdapter spinAdapter = new KeyValueSpinnerAdapter(activity , spinner);
            sp_region.setAdapter(spinAdapter);
            sp_region.setPadding(2, 1, 0, 1);
        } else {
            tv_region.setVisibility(View.GONE);
            sp_region.setVisibility(View.GONE);
        }
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        // Built the same way as the region spinner, with key 0 on the "choose" row meaning no
        // relationship type was picked.
        hasRelationshipTypes= (relationshipTypes.size() > 0 ? true : false);
        if(relationshipTypes.size()>0) {
            tv_relationship_type.setVisibility(View.VISIBLE);
            sp_relationship_type.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> spinner = new ArrayList<ModelSpinnerKeyValue>();
            spinner.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
            for (ModelRelationshipType relationshipType2 : relationshipTypes)
                spinner.add(new ModelSpinnerKeyValue(relationshipType2.Id, relationshipType2.Name));
            KeyValueSpinnerAdapter spinAdapter = new KeyValueSpinnerAdapter(activity , spinner);
            sp_relationship_type.setAdapter(spinAdapter);
            sp_relationship_type.setPadding(2, 1, 0, 1);
        } else {
            tv_relationship_type.setVisibility(View.GONE);
            sp_relationship_type.setVisibility(View.GONE);
        }

        tv_geolocation = (TextView) view.findViewById(R.id.tv_geolocation);
        tv_geolocationVal = (TextView) view.findViewById(R.id.tv_geolocationVal);

        // The visible text is only a prompt. The location value itself lives in this view's tag,
        // which RunTask sets from the loaded record and saveCompany reads.
        tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
        tv_geolocationVal.setTextColor(Color.parseColor("#0b578f"));
        tv_geolocationVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without fine-location permission a tap only asks for it under request code 102,
                // and the map does not open. Once the permission is granted, a later tap opens it
                // through CustomFieldLocation.
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission_ACCESS_FINE_LOCATION();
                } else {
                    CustomFieldLocation customFieldLocation = new CustomFieldLocation();
                    customFieldLocation.showLocation(activity, fCompanyEdit.this, tv_geolocationVal,null, false,true);
                }
            }
        });

        // As with the other fields, the asterisk is added only when configuration requires a
        // location, and saveCompany enforces the same flag.
        boolean geolocation_required = config.GetCompanyGeolocationIsRequired();
        String geoloc = activity.getString(R.string.company_geolocation);
        if (geolocation_required)
            geoloc += "*";
        tv_geolocation.setText(geoloc);

        /* active company */
        sp_availability = (Spinner) view.findViewById(R.id.sp_availability);
        // Position 0 means active and 1 means not active. RunTask selects 1 when the record is not
        // available, and saveCompany sends active only while position 0 is selected; an
        // ArrayAdapter's item ids equal positions.
        List<String> availability = new ArrayList<String>();
        availability.add(0, getString(R.string.company_availability_active));
        availability.add(1, getString(R.string.company_availability_notactive));
        ArrayAdapter<String> availabilityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, availability);
        availabilityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_availability.setAdapter(availabilityAdapter);
        sp_availability.setPadding(2, 1, 0, 1);

        //save button on website
        et_website.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                            saveCompany();
                        }
                        return false; // pass on to other listeners.
                    }
                }
        );
        //map location
        ImageView iv_mylocation = (ImageView) view.findViewById(R.id.iv_mylocation);
        // Shows a progress dialog that the back key cannot dismiss and connects the client if it
        // isn't already connected. onConnected then requests updates, and the first fix in
        // onLocationChanged fills the address and closes the dialog.
        iv_mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMyLocation = new ProgressDialog(activity);
                dialogMyLocation.setTitle(getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);
                dialogMyLocation.setCancelable(false);
                // Cancel only dismisses the dialog and shows a snackbar. The client and any
                // location request already made are left as they are.
                dialogMyLocation.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                dialogMyLocation.show();
                if(!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            }
        });

        iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_profilePicCompany = (ImageView) view.findViewById(R.id.profilePicCompany);

        //delete profile pic
        iv_profilePicCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(iv_profilePicCompany.getTag()!=null) {
                         new AlertDialog.Builder(activity)
                                 .setTitle(activity.getString(R.string.delete_photo))
                                 .setMessage(activity.getString(R.string.delete_photo_approve))
                                 .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Confirming clears the tag, shows the placeholder image
                                         // and sets clearProfilePhoto. The removal takes effect
                                         // only when saveCompany passes the flag to
                                         // TaskCompanyEdit.
                                         iv_profilePicCompany.setTag(null);
                                         iv_profilePicCompany.setImageResource(R.drawable.silhouette);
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

        //add picture from gallery
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Request code 6 goes to both the storage-permission request and the picture
                // chooser. onRequestPermissionsResult and onActivityResult pass every code to the
                // profile-picture helpers.
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fCompanyEdit.this, 6);
                } else {
                    Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fCompanyEdit.this, "image/*", getString(R.string.note_choosepicture), 6);
                }
            }
        });
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // permissionsList gathers the permissions still to be requested. permissionsNeeded
                // gets a readable name each time addPermission returns false, and that list
                // decides whether the rationale snackbar comes first.
                List<String> permissionsNeeded = new ArrayList<String>();
                List<String> permissionsList = new ArrayList<String>();
                if (!CustomFieldDataCreateHelper.addPermission(activity, fCompanyEdit.this, permissionsList, android.Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fCompanyEdit.this, permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");

                String message;

                Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreateView  permissionsList.size(): " + permissionsList.size());
                Crashlytics.log("D", "CRMAPP", "fCompanyEdit onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());

                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);
                        Log.d("CRMAPP", "fCompanyEdit onCreateView  message: " + message);

                        // Hide Keyboard
                        KeyboardHelper.hideKeyboard(getActivity());

                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The request under code 5 is sent only after the user
                                        // taps OK on the snackbar, which stays until dismissed.
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                                    }
                                })
                                .show();
                        // Returning here means no picture is taken on this tap, whichever way
                        // permission is asked for; the camera starts only on a tap made with every
                        // permission already granted.
                        return;
                    }
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    return;
                } else {
                    // Reuses the capture holder created after loading, or creates one if this tap
                    // comes first, then starts the camera with request code 5.
                    if (modelCameraFileProfilePic == null)
                        modelCameraFileProfilePic = new ModelCameraFile();
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fCompanyEdit.this, 5, modelCameraFileProfilePic);
                }
            }
        });

        //Get Arguments
        Bundle arguments=getArguments();
        // Bundle.getInt returns 0 when "id" is missing. getArguments() must not be null here.
        id=arguments.getInt("id");
        Log.d("CRMAPP","fCompanyEdit onCreateView - id: "+id);
        selectedDomainOfId=CommonFunctions.getBundleString(arguments, "selectedDomainOfId", "selectedDomainOfId", "");

        //if currentSelectedDomain and selectedDomainOfId differs redirect to login screen
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            Crashlytics.log("W", "CRMAPP", "fCompanyEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
            Intent i = new Intent(activity, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        return view;


    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("CRMAPP","fCompanyEdit onPrepareOptionsMenu fired");

        // Hides search and shows the tags and save items. Each lookup is checked for null because
        // the menu may not contain that item.
        MenuItem m;
        m = menu.findItem(R.id.search);
        if (m != null) m.setVisible(false);
        m = menu.findItem(R.id.itemTags);
        if (m != null) m.setVisible(true);
        m = menu.findItem(R.id.itemSave);
        if (m != null) m.setVisible(true);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("CRMAPP","fCompanyEdit onOptionsItemSelected fired. item.getItemId():"+ item.getItemId());

        switch (item.getItemId()) {


            case R.id.itemSave:

                // saveCompany returns true even when validation fails, so the Save item always
                // counts as handled.
                return saveCompany();

            case R.id.itemTags:

                // The chip list is recreated if null and handed to TagManagement.showTags.
                // saveCompany later joins whatever this list holds.
                if (relationChipsTags == null) relationChipsTags = new ArrayList<ModelRelationChips>();
                TagManagement.showTags(activity, relationChipsTags);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
    /**
     * Sends an analytics event (category is the class name, action is the domain, label is the
     * record id), then starts TaskCompanyEditGet. Its listener either leaves the screen when
     * loading fails or fills the form.
     */
    private void RunTask(){
        Crashlytics.log("D", "CRMAPP","fCompanyEdit RunTask fired");

        //GoogleAnalytics
        Tracker mTracker = MyApplication.getGaTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());

        TaskCompanyEditGet.AsyncListenerCompanyEditGet asyncListenerCompanyEditGet=new TaskCompanyEditGet.AsyncListenerCompanyEditGet () {
            @Override
            public void onComplete(Boolean result, ModelEditCompany company) {

                Log.d("CRMAPP","fCompanyEdit onComplete fired with result:"+result);

                if(!result) {


                    // The snackbar is shown only while the fragment is still attached, since
                    // getString and the activity's content view need it.
                    if(isAdded()) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.errornorecordorpermission), Snackbar.LENGTH_LONG).show();
                    }



                    // back to companies
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d("CRMAPP", "fCompanyEdit onComplete - !result - cleared backstack - handler.postDelayed - ");
                            FragmentManager fragmentManager = getFragmentManager();
                            if ((fragmentManager == null) && (isAdded())) {
                                fragmentManager = getActivity().getSupportFragmentManager();
                            }
                            if (fragmentManager != null) {

                                /* back to companies list */
                                boolean permission = CommonFunctions.hasSectionVisibilityRight(activity.getApplicationContext(), "Companies");
                                if (permission) {
                                    fCompanies firstFragment = new fCompanies();
                                    fragmentManager.beginTransaction().replace(R.id.content_frame, firstFragment).addToBackStack(null).commitAllowingStateLoss();
                                } else {
                                    fNewsFeed firstFragment = new fNewsFeed();
                                    fragmentHelpers.performNoBackStackTransaction(fragmentManager, "fNewsFeed", firstFragment, true);
                                }

                            }
                        }
                    }, 1000);


                } else {

                    et_name.setText(company.Name);
                    et_tradingname.setText(company.TradingName);
                    // Each contact entry's record id is stored as the view's tag for saveCompany
                    // to parse back. The e-mail tag is set only for a non-null id, which matches
                    // the fallback to 0 there.
                    et_phonework.setTag(company.PhoneWorkId);
                    et_phonework.setText(company.PhoneWork);

                    if(company.EmailWorkId!=null)
                        et_mailwork.setTag(company.EmailWorkId);

                    et_mailwork.setText(company.EmailWork);
                    et_phonemobile.setTag(company.PhoneMobileId);
                    et_phonemobile.setText(company.PhoneMobile);

                    et_whatsapp.setTag(company.PhoneWhatsAppId);
                    et_whatsapp.setText(company.PhoneWhatsApp);




                    et_phonefax.setTag(company.PhoneFaxId);
                    et_phonefax.setText(company.PhoneFax);
                    et_address.setTag(company.AddressId);
                    String addresstemp =null;
                    // Stored addresses use <br> or <br/> as line breaks, and both become newlines
                    // for editing, so "A<br/>B" shows as two lines. A null address stays null.
                    if(company.Address!=null) {
                        addresstemp = company.Address.replace("<br>", "\n");
                        addresstemp = addresstemp.replace("<br/>", "\n");
                    }else{
                        addresstemp=company.Address;
                    }
                    et_address.setText(addresstemp); //<br> to newline


                    et_deliveryaddress.setTag(company.DeliveryAddressId);
                    String deliveryaddresstemp =null;
                    // The delivery address gets the same <br> to newline conversion. On save it is
                    // sent as typed, without the CRLF normalisation applied to the main address.
                    if(company.DeliveryAddress!=null) {
                        deliveryaddresstemp = company.DeliveryAddress.replace("<br>", "\n");
                        deliveryaddresstemp = deliveryaddresstemp.replace("<br/>", "\n");
                    }else{
                        deliveryaddresstemp=company.DeliveryAddress;
                    }
                    et_deliveryaddress.setText(deliveryaddresstemp); //<br> to newline


                    et_website.setTag(company.WebsiteId);
                    et_website.setText(company.Website);
                    et_description.setText(company.Description);

                    //geolocation
                    if(company.GeoLocationInfos!=null && company.GeoLocationInfos.size()>0) {
                        tv_geolocationVal.setText(R.string.customapp_showchangelocationonmap);
                        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
                        String geolocationValue = company.GeoLocationInfos.get(0).Latitude + "|" + company.GeoLocationInfos.get(0).Longitude + "|"+company.GeoLocationInfos.get(0).Zoom+"|" + format.print(new DateTime(company.GeoLocationInfos.get(0).InDate));
                        tv_geolocationVal.setTag(geolocationValue);
                    }
                    else
                        tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
                    // tax
                    if(company.TaxNo!=null)
                        et_taxno.setText(company.TaxNo);
                    if(company.TaxOffice!=null)
                        et_taxoffice.setText(company.TaxOffice);

                    //availability
                    sp_availability.setSelection((company.NotAvailable ? 1 : 0));

                    //payment due days
                    if(company.DefaultDueDays!=null)
                        et_paymentduedays.setText(String.valueOf(company.DefaultDueDays));

                    //chips
                    if (relationChipsTags == null) relationChipsTags = new ArrayList<ModelRelationChips>();
                    relationChipsTags.clear();
                    for (String aRelationTag : company.Tags) {
                        ModelRelationChips relationTag = new ModelRelationChips(false, "related", 0,  aRelationTag, "", "", "");
                        relationChipsTags.add(relationTag);
                    }

                    //Regions Spinner
                    int selElementRegion = 0;

                    if ( (company.Regions!=null) && (company.Regions.size()>0) ) {
                        try {
                            for (int i = 0; i < sp_region.getAdapter().getCount(); i++) {
                                if (!(((ModelSpinnerKeyValue) sp_region.getAdapter().getItem(i)).getKeyId() == company.Regions.get(0).Id))
                                    continue;
                                selElementRegion = i;
                                break;
                            }
                            sp_region.setSelection(selElementRegion);
                        } catch(Exception ex) {
                            Log.e("CRMAPP","fCompanyEdit - sp_region dropdown set selection error - RegionsID: "+company.Regions.get(0).Id+" - ex:"+ex);
                        }
                    }

                    //RelationshipTypes Spinner
                    int selElementRelshipType = 0;
                    // Matches the company's first relationship type against the spinner rows the
                    // same way as the regions; with no match, the "choose" row stays selected.
                    if ( (company.RelationshipTypes!=null) && (company.RelationshipTypes.size()>0) ) {
                        try {
                            for (int i = 0; i < sp_relationship_type.getAdapter().getCount(); i++) {
                                if (!(((ModelSpinnerKeyValue) sp_relationship_type.getAdapter().getItem(i)).getKeyId() == company.RelationshipTypes.get(0).Id))
                                    continue;
                                selElementRelshipType = i;
                                break;
                            }
                            sp_relationship_type.setSelection(selElementRelshipType);

                        } catch(Exception ex) {
                            Log.e("CRMAPP","fCompanyEdit - sp_relationship_type dropdown set selection error - RelationshipTypeId: "+company.RelationshipTypes.get(0).Id+" - ex:"+ex);
                        }
                    }

                    //security rights
                    canEditSharingRights = company.CanEditSharingRights;

                    //CustomFieldsPart
                    ll_customFields = (LinearLayout) view.findViewById(R.id.ll_customFields);
                    modelCameraFileCustomFields = new ModelCameraFile();
                    modelCameraFileProfilePic = new ModelCameraFile();
                    if (company.CustomFieldDatas != null) {
                        companyCustomFieldDatas = company.CustomFieldDatas;
                        CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, fCompanyEdit.this, ll_customFields, modelCameraFileCustomFields, null, company.CustomFieldDatas, false, null);
                    }

                    //show profile image
                    if (company.ProfilePictures != null) {
                        // Asks for the large profile image of this company in the configured
                        // domain. A cache-busting parameter is added, made from the small-picture
                        // value encoded in URL-safe base64 without line wraps, so a changed
                        // picture gives a new URL.
                        String url  = String.format("https://api.crmvendor.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", config.SelectedDomain(), company.Id, "large");

                        url+="&cacheinvalidate="+Base64.encodeToString(company.ProfilePictures.Small.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

                        ImageLoader.getInstance().displayImage(url, iv_profilePicCompany, MyApplication.getDisplayImageOptionsBigTimelineImage());

                        // The tag keeps this URL. saveCompany sends a picture value only when the
                        // tag does not start with this API prefix, so a picture loaded here is not
                        // sent back as new.
                        iv_profilePicCompany.setTag(url);
                    }
                    //hide/show security rights
                    if(config.GetCantRightChange("Party")) {
                        tv_securityrights.setVisibility(View.GONE);
                        tv_securityrightsHint.setVisibility(View.GONE);
                    } else {
                        //if we can not edit right hide it
                        if(!canEditSharingRights) {
                            tv_securityrights.setVisibility(View.GONE);
                            tv_securityrightsHint.setVisibility(View.GONE);
                        } else {
                            //owner right
                            modelSecurityRightsOwner.OwnerId = company.Owner.Id;

                            tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);

                                }
                            });


                            // The writer and reader id lists are turned into JSON with this date
                            // pattern and passed to the populate helper. The two calls differ only
                            // in the flag that selects editors (true) or readers (false).
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                            //populate editors
                            SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(company.WritersIdToString),
                                    true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);

                            //populate readers
                            SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(company.ReadersIdToString),
                                    false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
                        }
                    }
                }

            } };
        // Starts the load with the listener above; every form update happens when it reports back.
        new TaskCompanyEditGet(asyncListenerCompanyEditGet ,activity,id,view).execute();
    }
    /*save company*/
    private boolean saveCompany() {
        // Only the name and trading name are trimmed, so a name of spaces counts as empty while
        // phone or e-mail fields of spaces do not.
        String name = et_name.getText().toString().trim();
        String tradingfname = et_tradingname.getText().toString().trim();
        String paymentduedays = et_paymentduedays.getText().toString();

        String phonework = et_phonework.getText().toString();
        String phonemobile = et_phonemobile.getText().toString();
        String whatsapp = et_whatsapp.getText().toString();

        String phonefax = et_phonefax.getText().toString();
        String emailwork = et_mailwork.getText().toString();
        String address = et_address.getText().toString();
        String geolocation ="";
        if(tv_geolocationVal.getTag()!=null)
        geolocation = tv_geolocationVal.getTag().toString();

        String taxno = et_taxno.getText().toString();
        String taxoffice = et_taxoffice.getText().toString();

        Boolean invalid = false;


        //Mandatory
        if (!name.isEmpty()) {
            et_name.setError(null);
        } else {
            invalid = true;
            et_name.setError(getString(R.string.company_add_nameisrequired));

        }

        // Any one of the four numbers meets the phone requirement, and the error is always shown
        // on the work-phone field. For example, with phones required and only WhatsApp filled in,
        // the check passes.
        if (config.GetCompanyPhoneIsRequired() && (phonework.isEmpty()) && (phonemobile.isEmpty()) && (whatsapp.isEmpty()) && (phonefax.isEmpty()) ){
            invalid = true;
            et_phonework.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            et_phonework.setError(null);

        if (config.GetCompanyEmailIsRequired() && emailwork.isEmpty()){
            invalid = true;
            et_mailwork.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            et_mailwork.setError(null);

        if (config.GetCompanyAddressIsRequired() && address.isEmpty()){
            invalid = true;
            et_address.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            et_address.setError(null);

        // An empty value is allowed. Otherwise Integer.valueOf parses the text and throws
        // NumberFormatException on anything that isn't an int. The limit is inclusive: 1095 passes
        // and 1096 is rejected.
        if (!paymentduedays.isEmpty()) {
            if (Integer.valueOf(paymentduedays) > 1095) {
                et_paymentduedays.setError(getString(R.string.default_duedays_error));
                invalid = true;
            } else
                et_paymentduedays.setError(null);
        }

        // The geolocation value comes from the tag, not the text, so the prompt text never counts
        // as a value. The error is shown on the label view.
        if (config.GetCompanyGeolocationIsRequired() && geolocation.isEmpty()){
            invalid = true;
            tv_geolocation.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            tv_geolocation.setError(null);

        boolean taxinfo_required = config.GetCompanyTaxInfoIsRequired();
        if (taxinfo_required && taxno.isEmpty()){
            invalid = true;
            et_taxno.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            et_taxno.setError(null);

        if (taxinfo_required && taxoffice.isEmpty()){
            invalid = true;
            et_taxoffice.setError(activity.getString(R.string.thisfieldisrequired));
        }
        else
            et_taxoffice.setError(null);

        //Region spinner
        int regionsId=0;
        // The key is read only when the spinner has rows; otherwise regionsId stays 0, and the
        // required check is skipped because hasRegions is false.
        if(hasRegions)
            regionsId=((ModelSpinnerKeyValue)sp_region.getSelectedItem()).getKeyId();

        if (config.GetCompanyRegionRequired() && (regionsId==0) && (hasRegions) ) {
            invalid = true;

            // A spinner cannot show an error itself, so the error goes on its selected row view
            // when that view is a TextView.
            View vSpinnerSelectedView = sp_region.getSelectedView();
            if (vSpinnerSelectedView instanceof TextView) {
                TextView tvSpinnerSelectedText = (TextView) vSpinnerSelectedView;
                tvSpinnerSelectedText.setError(activity.getString(R.string.thisfieldisrequired));
            }

        }
        else {
            View vSpinnerSelectedView = sp_region.getSelectedView();
            if (vSpinnerSelectedView instanceof TextView) {
                TextView tvSpinnerSelectedText = (TextView) vSpinnerSelectedView;
                tvSpinnerSelectedText.setError(null);
            }
        }

        //RelationshipType spinner
        int relationshipTypeId=0;
        // Same handling as regions: key 0, or no configured types, means nothing was picked, and
        // the error goes on the selected row's TextView.
        if(hasRelationshipTypes)
            relationshipTypeId=((ModelSpinnerKeyValue)sp_relationship_type.getSelectedItem()).getKeyId();

        if (config.GetCompanyRelationshipTypeRequired() && (relationshipTypeId==0) && (hasRelationshipTypes) ) {
            invalid = true;

            View vSpinnerSelectedView = sp_relationship_type.getSelectedView();
            if (vSpinnerSelectedView instanceof TextView) {
                TextView tvSpinnerSelectedText = (TextView) vSpinnerSelectedView;
                tvSpinnerSelectedText.setError(activity.getString(R.string.thisfieldisrequired));
            }

        }
        else {
            View vSpinnerSelectedView = sp_relationship_type.getSelectedView();
            if (vSpinnerSelectedView instanceof TextView) {
                TextView tvSpinnerSelectedText = (TextView) vSpinnerSelectedView;
                tvSpinnerSelectedText.setError(null);
            }
        }

        //Prepared for customized fields.
        ArrayList<ModelCustomFieldDataEditVo> customDatasEdit = new ArrayList<ModelCustomFieldDataEditVo>();
        Boolean hasError2 = false;


        // The helper collects the custom-field values into customDatasEdit and returns whether any
        // of them has an error. Either flag blocks the save.
        hasError2 = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity,ll_customFields,companyCustomFieldDatas,customDatasEdit);

        // The WhatsApp watcher's error text is the only validity signal; any error still shown on
        // that field stops the save.
        if (!TextUtils.isEmpty(et_whatsapp.getError()))
            invalid = true;


        if ((!invalid) && (!hasError2)) {  //if mandatory fields ok

            //Optional
            String deliveryaddress = et_deliveryaddress.getText().toString();
            String website = et_website.getText().toString();
            String description = et_description.getText().toString();

            // These ids come from the tags that RunTask set from the loaded company. Parsing
            // requires each tag to be present and numeric. Only WhatsApp and e-mail fall back to 0
            // when no id was stored.
            int ipephonework = Integer.valueOf(et_phonework.getTag().toString());
            int ipemailwork = et_mailwork.getTag()!=null ? Integer.valueOf(et_mailwork.getTag().toString()) : 0;
            int ipephonemobile = Integer.valueOf(et_phonemobile.getTag().toString());
            int ipephonewhatsapp = et_whatsapp.getTag()!=null ? Integer.valueOf(et_whatsapp.getTag().toString()) : 0;

            int ipephonefax = Integer.valueOf(et_phonefax.getTag().toString());
            int ipeaddress = Integer.valueOf(et_address.getTag().toString());
            int ipedeliveryaddress = Integer.valueOf(et_deliveryaddress.getTag().toString());
            int ipewebsite = Integer.valueOf(et_website.getTag().toString());

            // Windows-style line endings in the main address are reduced to newlines before
            // sending.
            String addressEdited = address.replace("\r\n", "\n");

            //chips prepare
            String tagsNamesSeperated="";
            // Chip names are joined with a trailing comma each, and CommonFunctions.removeLastChar
            // then drops the last character, so chips A and B give "A,B".
            for (int i = 0; i< relationChipsTags.size(); i++){
                tagsNamesSeperated += relationChipsTags.get(i).getName()+",";
            }
            tagsNamesSeperated = CommonFunctions.removeLastChar(tagsNamesSeperated);

            String profilePictureUrl = "";

            // A picture value is sent only for a non-empty tag outside the API image prefix. An
            // unchanged server picture or a cleared one therefore sends an empty string, and
            // removal is signalled separately by clearProfilePhoto.
            if((iv_profilePicCompany.getTag()!=null) && (!iv_profilePicCompany.getTag().toString().isEmpty()) && (!iv_profilePicCompany.getTag().toString().startsWith("https://api.crmvendor.example/")) )
                profilePictureUrl = iv_profilePicCompany.getTag().toString();

            // active is true only when the first availability row (position 0) is selected.
            Boolean active=(sp_availability.getSelectedItemId()==0 ? true : false );

            // Everything collected above goes to TaskCompanyEdit together with the save-complete
            // listener from onAttach, which leaves the screen once the task reports completion.
            TaskCompanyEdit tce = new TaskCompanyEdit(asyncListenerCompanyEdit,getActivity(),id,name,tradingfname,
                    ipephonework, phonework,
                    ipemailwork, emailwork,
                    ipephonemobile, phonemobile,
                    ipephonewhatsapp, whatsapp,
                    ipephonefax, phonefax,
                    ipeaddress,addressEdited,
                    ipedeliveryaddress,deliveryaddress,
                    ipewebsite,website,
                    description,
                    taxno,
                    taxoffice,
                    active,
                    paymentduedays

                    ,geolocation,regionsId,relationshipTypeId,tagsNamesSeperated, profilePictureUrl, clearProfilePhoto, modelSecurityRightsEditors, modelSecurityRightsReaders ,canEditSharingRights, modelSecurityRightsOwner, customDatasEdit);

            tce.execute();
        }
        return true;
    }

    /**
     * Every result goes to all three helpers in turn. This method does no request-code filtering
     * of its own, so each helper gets results meant for the others too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        Log.d("CRMAPP", "fCompanyEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);


        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode,resultCode,resultIntent,activity,this,ll_customFields,modelCameraFileCustomFields,null, companyCustomFieldDatas,false, 1);
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, resultIntent, activity, this, modelCameraFileProfilePic, iv_profilePicCompany, R.drawable.silhouette_company);
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, resultIntent, ll_customFields);
    }
    /**
     * Every permission result goes to the custom-field and profile-picture helpers. Code 102, the
     * fine-location request, is also handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("CRMAPP", "fCompanyEdit onRequestPermissionsResult requestCode:" + requestCode);


        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode,permissions,grantResults,activity,this,modelCameraFileCustomFields, companyCustomFieldDatas);
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode, permissions, grantResults, activity, this, modelCameraFileProfilePic);

        // On grant, updates are requested only if the client is already connected; otherwise the
        // next connect reaches onConnected, which requests them. On denial a snackbar offers to
        // open this app's system settings page.
        if(requestCode==102) {
            // check if received result code
            // is equal our requested code for location permission
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("CRMAPP", "fCompanyEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");

                // start requesting location updates
                if (mLocationClient.isConnected())
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);

            } else {
                Log.d("CRMAPP", "fCompanyEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");

                // Hide Keyboard
                KeyboardHelper.hideKeyboard(getActivity());

                Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                        .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds an intent to the system application-details screen for
                                // this package, marked as a new task so it opens outside this
                                // activity's stack.
                                final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                        })
                        .show();
            }


        }

    }
    /* location client callbacks */
    @Override
    public void onConnected(Bundle dataBundle) {

            Log.d("CRMAPP","fCompanyEdit - locationClient onConnected fired");

        // Reached after the my-location icon connects the client. Updates are requested only when
        // LocationUtils.ServicesConnected allows it, and without fine-location permission the
        // permission is requested under code 102 first.
        if(LocationUtils.ServicesConnected()) {

            Log.d("CRMAPP","fCompanyEdit - locationClient onConnected - start requesting location updates");


            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("CRMAPP","fCompanyEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                requestPermission_ACCESS_FINE_LOCATION();
            } else {
                Log.d("CRMAPP","fCompanyEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }
        }
    }
    @Override
    public void onLocationChanged(Location location) {

        // Works on the first fix. getFromLocation is a blocking call on the calling thread and
        // asks for at most one result; on IOException the address field is left unchanged.
        Geocoder gcd = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();
            // getMaxAddressLineIndex is -1 for an address without lines, so no fragment is added
            // and the field is set to an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                addressFragments.add(address.getAddressLine(i));

            String addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            et_address.setText(addressText);
        }

        // Updates are removed after this fix, so each connection fills the address once; the
        // client itself stays connected until onStop.
        if (mLocationClient.isConnected()) {
            Log.d("CRMAPP","fCompanyEdit onLocationChanged removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }

        dialogMyLocation.dismiss();
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    //PERMISSION_ACCESS_FINE_LOCATION
    private void requestPermission_ACCESS_FINE_LOCATION() {

        // Both branches ask under request code 102. When a rationale is due, the request waits
        // until the user taps OK on a snackbar that stays until dismissed, and
        // onRequestPermissionsResult then handles the outcome.
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Show an explanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.

            Log.d("CRMAPP", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");

            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                        }
                    })
                    .show();

        } else {
            // No explanation needed, we can request the permission.

            Log.d("CRMAPP", "fCompanyEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }
}
