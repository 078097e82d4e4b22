/*
 * Drives a form for creating a company record: it builds its inputs from configuration flags and a
 * custom-field JSON argument, validates them, checks the name for duplicates and submits
 * everything through TaskCompanyAdd. Save from the menu starts TaskCheckDuplicates, whose listener
 * calls saveCompany; saveCompany validates and, only when nothing failed, starts the add task,
 * whose listener shows the outcome and on success swaps in the companies list. A fused-location
 * client, connected only when the my-location icon is tapped, fills the address field by
 * reverse-geocoding the first fix and then disconnects. Camera, gallery and location permission
 * and activity results are routed through CustomFieldDataCreateHelper, and custom field values
 * kept in view tags are saved to and restored from the instance state.
 */
package fragments;

import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskCheckDuplicates;
import asynctasks.TaskCompanyAdd;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
import com.syvivik.GridAdapter;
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
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomFieldDataCreateHelper;
import helpers.CustomFieldLocation;
import helpers.KeyboardHelper;
import helpers.LocationUtils;
import helpers.RelDate;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelCheckDuplicates;
import models.ModelCreateCompanyResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDataValueAttachment;
import models.ModelCustomFields;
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
 * Serves as its own fused-location listener and as the Play services connection callback, so
 * mLocationClient reports back into this class. Permission requests made here use request code 5
 * for the camera, 6 for picking a picture and 102 for fine location, and all of them come back
 * through onRequestPermissionsResult.
 */
public class fCompanyCreate extends BaseFragment implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentCompat.OnRequestPermissionsResultCallback {

    //region Private fields
    private Activity activity;
    /**
     * Root of the inflated companyadd layout. onSaveInstanceState and the restore loop in
     * onCreateView look custom field views up inside it by their field Id, and onPause uses its
     * window token to hide the keyboard, so it must be set before either runs.
     */
    private View view;

    /**
     * Captured in onPrepareOptionsMenu so the save item can be disabled while the duplicate check
     * runs and re-enabled by that check's listener; it stays null until the menu has been
     * prepared, which is why every use checks it.
     */
    private MenuItem itemSave;
    private TextView tv_relationship_type;
    private Spinner sp_relationship_type;
    private TextView tv_region;
    private Spinner sp_region;
    private EditText et_name;
    private EditText et_tradingname;
    private TextView tv_taxno;
    private EditText et_taxno;
    private TextView tv_taxoffice;
    private EditText et_taxoffice;
    private EditText et_paymentduedays;
    private TextView tv_phonework;
    private EditText et_phonework;
    private TextView tv_phonemobile;
    private EditText et_phonemobile;
    private TextView tv_whatsapp;
    private EditText et_whatsapp;
    private TextView tv_phonefax;
    private EditText et_phonefax;
    private TextView tv_mailwork;
    private EditText et_mailwork;
    private TextView tv_address;
    private EditText et_address;
    private EditText et_deliveryaddress;
    private TextView tv_geolocation;
    private EditText et_website;
    private EditText et_description;

    /**
     * True only when config supplies at least one region. saveCompany reads the region spinner's
     * selection only when this is set, because with no regions the spinner is hidden and never
     * receives an adapter.
     */
    private boolean hasRegions = false;
    /**
     * Same role as hasRegions for the relationship type spinner: it guards the spinner read and
     * the required check in saveCompany.
     */
    private boolean hasRelationshipTypes = false;
    private SwitchCompat sw_publish;
    /**
     * Its tag, not its text, carries the chosen geolocation value written by CustomFieldLocation;
     * saveCompany submits the tag's text, or an empty string while the tag is null.
     */
    private TextView tv_geolocationVal;

    private ImageView iv_addfilefromcamera;
    private ImageView iv_addpicture;
    private ImageView iv_profilePicCompany;
    /**
     * Container handed to CustomFieldDataCreateHelper both when the custom field rows are built
     * and when their values are collected in saveCompany and updated from activity results.
     */
    private LinearLayout ll_customFields;
    /**
     * Parsed from the jsonCompanyCustomFields argument in onCreateView. When it is null, building,
     * saving and restoring custom field rows are all skipped.
     */
    private List<ModelCustomFields> companyCustomFields;

    /**
     * Built in onCreate but connected only from the my-location icon. Both onStop and
     * onLocationChanged disconnect it, so each tap leads to at most one automatic address fill.
     */
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;

    /**
     * Progress dialog created on each my-location tap; onLocationChanged dismisses it once an
     * address lookup has been attempted.
     */
    private ProgressDialog dialogMyLocation;
    /**
     * Tag chips edited through TagManagement.showTags from the tags menu item; saveCompany joins
     * their names into the comma-separated tags string.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
    /**
     * Editor, reader and owner rights sent with the new company. onCreateView fills the two lists
     * with defaults and sets the owner; the security rights dialog can then change them, and these
     * same instances are later passed to TaskCompanyAdd, which is why the fields are final.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as the camera
        // file models, the tag list and the location client survive a rotation while the view
        // itself is rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fCompanyCreate onCreate fired");

        // High-accuracy request with a 5000 ms interval and a 1000 ms floor; in practice only the
        // first fix is used, because onLocationChanged removes the updates as soon as it runs.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);   //FastestInterval yöntemi uygulamanızın konum güncellemelerini alabilmesi için gereken minimum aralığı (milisaniye cinsinden) belirler

        //GoogleApiClient.ConnectionCallbacks onConnected/onDisconnected yöntemlerine geri çağrılarını gönderir
        //GoogleApiClient.OnConnectionFailedListener onConnectionFailed yönteminde bağlantı başarısızlıkları hakkında bildirim alır
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fCompanyCreate onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fCompanyCreate onResume fired");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TEAMGRAM", "fCompanyCreate onDestroy fired");

        // Tells TagManagement to drop its text-changed listener when the fragment is destroyed,
        // pairing with the tag dialog opened from the tags menu item.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onStop() {
        Log.d("TEAMGRAM", "fCompanyCreate onStop fired");
        // If the client is connected
        if (mLocationClient.isConnected()) {
            Log.d("TEAMGRAM", "fCompanyCreate onStop removeLocationUpdates");
            // Destroy the current location client
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        // Disconnect the client
        Log.d("TEAMGRAM", "fCompanyCreate onStop disconnect from locationClient");
        // Disconnecting on every stop abandons a lookup that is still pending when the screen is
        // left; connection only happens again from the my-location icon, which reconnects when
        // needed.
        mLocationClient.disconnect();


        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fCompanyCreate onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up for the name field once the activity exists; onPause hides
        // it again.
        inputMethodManager.showSoftInput(activity.findViewById(R.id.et_name), InputMethodManager.SHOW_FORCED);
    }

    //region Screen Rotation Values
    private ModelCameraFile modelCameraFileProfilePic;
    /**
     * Writes the two camera file paths and every custom field's view tag into outState, using the
     * same keys onCreateView reads back after recreation. A null camera model is replaced by an
     * empty one first, so its path, possibly null, can still be stored without a null dereference.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fCompanyCreate onSaveInstanceState fired");
        //region ProfilePic
        if (modelCameraFileProfilePic == null) {
            Log.w("TEAMGRAM", "fCompanyCreate onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fCompanyCreate onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        // Key cameraFilePathPP holds the profile picture capture path, which onCreateView turns
        // back into modelCameraFileProfilePic and shows in the profile image.
        outState.putString("cameraFilePathPP", modelCameraFileProfilePic.CameraFilePath);
        //endregion

        //region Camera fields
        if (modelCameraFileCustomFields == null) {
            Log.w("TEAMGRAM", "fCompanyCreate onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile();
        }
        Log.w("TEAMGRAM", "fCompanyCreate onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        // Key cameraFilePath holds the custom field capture path, restored into
        // modelCameraFileCustomFields for later activity results.
        outState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);
        //endregion

        //region CustomFields
        if (companyCustomFields != null) {
            Log.d("TEAMGRAM", "fCompanyCreate onSaveInstanceState - saving customFields");

            // Each Type from 0 to 16 stores its view's tag string under the field Id as text, so
            // field Id 42 is saved under key "42". A missing view or a null tag stores nothing,
            // and any other type code is skipped; the branches differ only in the view class
            // looked up.
            for (final ModelCustomFields customFieldData : companyCustomFields) {
                if (customFieldData.Type == 0) {
                    EditText editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 1) {
                    EditText editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 2) {
                    EditText editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 3) {
                    TextView editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 4) {
                    TextView editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 5) {
                    Spinner editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 6) {
                    // Attachment grids keep a JSON array of attachments in their tag, and the
                    // restore path parses that array back with Gson to rebuild the grid.
                    Log.d("TEAMGRAM", "fCompanyCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    ExpandableHeightGridView editText = view.findViewById(customFieldData.Id);
                    if (editText != null && editText.getTag() != null) {
                        Log.d("TEAMGRAM", "fCompanyCreate onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id + " - getTag:" + editText.getTag().toString());
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 7) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 8) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 9) {
                    //region ModelCustomFieldDataValueDateTimeSpan
                    TextView editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 10) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 11) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 12) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 13) {
                    EditText editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 14) {
                    EditText editText = view.findViewById(customFieldData.Id);

                    if (editText != null && editText.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), editText.getTag().toString());
                    }
                } else if (customFieldData.Type == 15) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                } else if (customFieldData.Type == 16) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    if (contactsCompletionView != null && contactsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.Id), contactsCompletionView.getTag().toString());
                    }
                    //endregion
                }
            }
        }
        //endregion

        super.onSaveInstanceState(outState);  //parent çağrılıyor
    }
    //endregion

    public TaskCompanyAdd.AsyncListenerCompanyAdd asyncListenerCompanyAdd;
    /**
     * Stores the host activity, which most other methods here use for context, sets the screen
     * title, and builds the listener that TaskCompanyAdd calls with the server's answer.
     */
    @Override
    public void onAttach(final Activity activity) {
        Log.d("TEAMGRAM", "fCompanyCreate onAttach fired");
        super.onAttach(activity);

        this.activity = activity;
        this.activity.setTitle(Html.fromHtml(getString(R.string.company_newcompany)));

        asyncListenerCompanyAdd = new TaskCompanyAdd.AsyncListenerCompanyAdd() {
            @Override
            public void onComplete(ModelCreateCompanyResult createCompanyResult) {
                Log.d("TEAMGRAM", "fCompanyCreate asyncListenerCompanyAdd onComplete");

                // A null result matches neither branch, so nothing is shown. On success the
                // snackbar is shown and a new fCompanies fragment is put in place through
                // fragmentHelpers.performNoBackStackTransaction.
                if (createCompanyResult != null && createCompanyResult.Result) {
                    //Hedef kayıt oluşturulması başarılı olması
                    Snackbar.make(getView(), getString(R.string.company_saved), Snackbar.LENGTH_LONG).show();

                    fragments.fCompanies fCompanies = new fragments.fCompanies();
                    fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fCompanies", fCompanies, true);
                }

                if (createCompanyResult != null && !createCompanyResult.Result) {
                    //Sunucuya bilgileri başarılı bir şekilde gönderemedik
                    Log.d("TEAMGRAM", "fCompanyCreate asyncListenerCompanyAdd onComplete - createCompanyResult.MessageCode:" + createCompanyResult.MessageCode);

                    // MessageCode 0 is shown as a plain not-saved message; the entity-limit code
                    // sends an analytics event labelled with the selected domain and opens an
                    // upgrade dialog; any other code hides the keyboard and shows a generic server
                    // error.
                    if(createCompanyResult.MessageCode == 0) {

                        Snackbar.make(getView(), getString(R.string.company_notsaved), Snackbar.LENGTH_LONG).show();
                    } else if (createCompanyResult.MessageCode == CommonFunctions.ExceptionTypes.EntityLimitExceeded.getValue()) {

                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        Config config = new Config(sharedPreferences);

                        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("LimitException")
                                .setAction(config.SelectedDomain())
                                .setLabel("CompanyEntityLimitExceeded")
                                .build());

                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.gopremium)
                                .setMessage(R.string.company_entity_limit_exceeded)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception ignored) {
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
        Log.d("TEAMGRAM", "fCompanyCreate onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fCompanyCreate onPause fired");
        super.onPause();

        // Hides the keyboard forced up in onActivityCreated, using the root view's window token,
        // so it relies on onCreateView having set view.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);

    }

    /**
     * Builds the form: reads config flags to mark required labels and fill the spinners, wires
     * handlers for location, pictures and security rights, creates custom field rows, and after a
     * recreation restores camera paths and custom field tags from savedInstanceState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // config and currentSelectedDomain are refreshed on every view creation; the domain labels
        // the analytics event sent just below.
        config = new Config(sharedPreferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fCompanyCreate onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

        view = inflater.inflate(R.layout.companyadd, container, false);

        // This Gson instance parses both the custom field argument and, during restore, the
        // attachment JSON held in grid tags; its date format applies to any Date fields in those
        // models.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        ll_customFields = view.findViewById(R.id.ll_customFields);
        String jsonCompanyCustomFields = getArguments().getString("jsonCompanyCustomFields", "");
        // Gson returns null for an empty string, so a missing argument leaves companyCustomFields
        // null and every custom field step further down is skipped.
        companyCustomFields = gson.fromJson(jsonCompanyCustomFields, new TypeToken<List<ModelCustomFields>>(){}.getType());

        final TextView tvSecurityRights = view.findViewById(R.id.tv_securityrights);
        final TextView tvSecurityRightsHint = view.findViewById(R.id.tv_securityrightsHint);

        et_name = view.findViewById(R.id.et_name);
        et_tradingname = view.findViewById(R.id.et_tradingname);
        et_phonework = view.findViewById(R.id.et_phonework);
        et_mailwork = view.findViewById(R.id.et_mailwork);
        et_phonemobile = view.findViewById(R.id.et_phonemobile);
        et_whatsapp = view.findViewById(R.id.et_whatsapp);
        et_phonefax = view.findViewById(R.id.et_phonefax);
        et_address = view.findViewById(R.id.et_address);
        et_deliveryaddress = view.findViewById(R.id.et_deliveryaddress);
        et_website = view.findViewById(R.id.et_website);
        et_description = view.findViewById(R.id.et_description);
        sw_publish = view.findViewById(R.id.sw_publish);
        et_paymentduedays = view.findViewById(R.id.et_paymentduedays);
        et_taxno = view.findViewById(R.id.et_taxno);
        et_taxoffice = view.findViewById(R.id.et_taxoffice);
        tv_region = view.findViewById(R.id.tv_region);
        sp_region = view.findViewById(R.id.sp_region);
        tv_relationship_type = view.findViewById(R.id.tv_relationship_type);
        sp_relationship_type = view.findViewById(R.id.sp_relationship_type);

        tv_phonework = view.findViewById(R.id.tv_phonework);
        tv_phonemobile = view.findViewById(R.id.tv_phonemobile);
        tv_whatsapp = view.findViewById(R.id.tv_whatsapp);
        tv_phonefax = view.findViewById(R.id.tv_phonefax);
        tv_mailwork = view.findViewById(R.id.tv_mailwork);
        tv_address = view.findViewById(R.id.tv_address);
        tv_taxno = view.findViewById(R.id.tv_taxno);
        tv_taxoffice = view.findViewById(R.id.tv_taxoffice);

        // Required flags only decorate labels here, appending an asterisk so the region label
        // becomes its text followed by *; saveCompany queries config again to actually enforce
        // each requirement.
        boolean isRegionRequired = config.GetCompanyRegionRequired();
        String labelRegion =  activity.getString(R.string.region);
        if (isRegionRequired) {
            labelRegion += "*";
        }
        tv_region.setText(labelRegion);

        boolean isRelationshipTypeRequired = config.GetCompanyRelationshipTypeRequired();
        String labelRelationshipType =  activity.getString(R.string.relationship_type);
        if (isRelationshipTypeRequired) {
            labelRelationshipType += "*";
        }
        tv_relationship_type.setText(labelRelationshipType);

        boolean isPhoneRequired = config.GetCompanyPhoneIsRequired();
        String labelPhone =  activity.getString(R.string.company_workphone);
        if (isPhoneRequired) {
            labelPhone += "*";
        }
        tv_phonework.setText(labelPhone);

        boolean isEmailRequired = config.GetCompanyEmailIsRequired();
        String labelEmail =  activity.getString(R.string.company_mail);
        if (isEmailRequired) {
            labelEmail += "*";
        }
        tv_mailwork.setText(labelEmail);

        boolean isAddressRequired = config.GetCompanyAddressIsRequired();
        String labelAddress =  activity.getString(R.string.company_address);
        if(isAddressRequired){
            labelAddress += "*";
        }
        tv_address.setText(labelAddress);

        // A single tax-info flag governs both the tax number and tax office labels, and
        // saveCompany checks both fields against that same flag.
        boolean isTaxInfoRequired = config.GetCompanyTaxInfoIsRequired();
        String labelTaxno = activity.getString(R.string.contacttype_taxno);
        if (isTaxInfoRequired) {
            labelTaxno += "*";
        }
        tv_taxno.setText(labelTaxno);

        String labelTaxoffice = activity.getString(R.string.contacttype_taxoffice);
        if (isTaxInfoRequired) {
            labelTaxoffice += "*";
        }
        tv_taxoffice.setText(labelTaxoffice);

        // Validates the WhatsApp number on every keystroke and leaves the outcome in the field's
        // error; saveCompany refuses to submit while that error is set.
        et_whatsapp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String phone = et_whatsapp.getText().toString();

                    // An empty field clears any earlier error; the checks below run only when text
                    // is present.
                    if(phone.length() > 0) {
                        // A leading 00 is rewritten to a plus sign, so 0049301234567 becomes
                        // +49301234567 and is then checked by libphonenumber instead of by length.
                        if(phone.startsWith("00")) {
                            phone = "+" + phone.substring(2);
                        }

                        // Without a leading plus only the length is checked: 10 to 22 characters
                        // pass, so 5551234567 with ten digits is accepted and 12345 is not. With a
                        // plus, the number is parsed using the default locale's country as the
                        // region hint and must pass isValidNumber.
                        Boolean isValid = phone.length() >= 10 && phone.length() <= 22;
                        if(phone.startsWith("+")) {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            Phonenumber.PhoneNumber phoneNumberTemp = phoneUtil.parse(phone, Locale.getDefault().getCountry());
                            isValid = phoneUtil.isValidNumber(phoneNumberTemp);
                        }

                        if (!isValid) {
                            et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                        } else {
                            et_whatsapp.setError(null);
                        }
                    } else {
                        et_whatsapp.setError(null);
                    }
                } catch (NumberParseException e) {
                    Log.d("TEAMGRAM", "CustomFieldDataCreateHelper - showCustomFieldDataRowsInternal - NumberParseException was thrown. e:" + e);
                    // Text that libphonenumber cannot parse at all, such as a plus followed by
                    // letters, is also marked invalid.
                    et_whatsapp.setError(activity.getString(R.string.phonenumber_error));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The spinner list starts with a choose entry keyed 0 followed by one entry per region
        // keyed by its Id, so regions with Ids 7 and 9 give keys 0, 7 and 9; saveCompany treats
        // key 0 as no selection.
        List<ModelRegion> regions = config.GetRegions();
        hasRegions = regions.size() > 0;
        if (regions.size() > 0) {
            tv_region.setVisibility(View.VISIBLE);
            sp_region.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerKeyValues = new ArrayList<>();
            modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));

            for (ModelRegion region : regions) {
                modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(region.Id, region.Name));
            }

            KeyValueSpinnerAdapter keyValueSpinnerAdapter = new KeyValueSpinnerAdapter(activity, modelSpinnerKeyValues);
            sp_region.setAdapter(keyValueSpinnerAdapter);
            sp_region.setPadding(2, 1, 0, 1);
        } else {
            tv_region.setVisibility(View.GONE);
            sp_region.setVisibility(View.GONE);
        }

        // Built the same way as the region list: a choose entry keyed 0, then one entry per
        // relationship type keyed by its Id.
        List<ModelRelationshipType> relationshipTypes = config.GetRelationshipTypes();
        hasRelationshipTypes = relationshipTypes.size() > 0;
        if (relationshipTypes.size() > 0) {
            tv_relationship_type.setVisibility(View.VISIBLE);
            sp_relationship_type.setVisibility(View.VISIBLE);

            List<ModelSpinnerKeyValue> modelSpinnerKeyValues = new ArrayList<>();
            modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));

            for (ModelRelationshipType relationshipType : relationshipTypes) {
                modelSpinnerKeyValues.add(new ModelSpinnerKeyValue(relationshipType.Id, relationshipType.Name));
            }

            KeyValueSpinnerAdapter keyValueSpinnerAdapter = new KeyValueSpinnerAdapter(activity, modelSpinnerKeyValues);
            sp_relationship_type.setAdapter(keyValueSpinnerAdapter);
            sp_relationship_type.setPadding(2, 1, 0, 1);
        } else {
            tv_relationship_type.setVisibility(View.GONE);
            sp_relationship_type.setVisibility(View.GONE);
        }

        tv_geolocation = view.findViewById(R.id.tv_geolocation);
        tv_geolocationVal = view.findViewById(R.id.tv_geolocationVal);
        // The value view starts with a prompt coloured like a link; tapping it opens the location
        // picker, which stores the chosen value in its tag.
        tv_geolocationVal.setText(R.string.customapp_marklocationonmap);
        tv_geolocationVal.setTextColor(Color.parseColor("#0b578f"));
        // Without fine location permission the request goes through
        // requestPermission_ACCESS_FINE_LOCATION under code 102; after a grant the picker is not
        // reopened by this code, so the user taps again.
        tv_geolocationVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Permissions Now
                int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    requestPermission_ACCESS_FINE_LOCATION();
                } else {
                    CustomFieldLocation customFieldLocation = new CustomFieldLocation();
                    customFieldLocation.showLocation(activity, fCompanyCreate.this, tv_geolocationVal, null, true, true);
                }
            }
        });

        boolean isGeolocationRequired = config.GetCompanyGeolocationIsRequired();
        String labelGeolocation =  activity.getString(R.string.company_geolocation);
        if(isGeolocationRequired){
            labelGeolocation += "*";
        }
        tv_geolocation.setText(labelGeolocation);

        final ImageView iv_mylocation = view.findViewById(R.id.iv_mylocation);
        // Shows a non-cancelable progress dialog whose cancel button only shows a snackbar and
        // dismisses it, then connects the location client; the address is filled later through
        // onConnected and onLocationChanged.
        iv_mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMyLocation = new ProgressDialog(activity);
                dialogMyLocation.setTitle(getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);
                dialogMyLocation.setCancelable(false);
                dialogMyLocation.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                dialogMyLocation.show();

                // connect() leads to onConnected, which checks permission and starts updates; an
                // already connected client is left alone, so no second update request is made from
                // here.
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            }
        });

        //region CameraFiles
        iv_addfilefromcamera = view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = view.findViewById(R.id.iv_addpicture);
        iv_profilePicCompany = view.findViewById(R.id.profilePicCompany);
        // A non-null tag means a picture has been chosen. Tapping then offers to delete it;
        // confirming nulls the tag, so saveCompany sends an empty profile picture, and resets the
        // image to the silhouette.
        iv_profilePicCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_profilePicCompany.getTag() != null) {
                    new AlertDialog.Builder(fCompanyCreate.this.activity).setTitle(fCompanyCreate.this.activity.getString(R.string.delete_photo))
                            .setMessage(fCompanyCreate.this.activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(fCompanyCreate.this.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    iv_profilePicCompany.setTag(null);
                                    iv_profilePicCompany.setImageResource(R.drawable. silhouette);
                                }
                            })
                            .setNegativeButton(fCompanyCreate.this.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
        // Both the storage permission request and the chooser intent use request code 6, distinct
        // from the camera flow's code 5, when handed to CustomFieldDataCreateHelper.
        iv_addpicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check Permissions Now
                int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fCompanyCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fCompanyCreate.this, 6);
                } else {
                    Log.d("TEAMGRAM", "fCompanyCreate onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");

                    CustomFieldDataCreateHelper.choosePictureIntent(fCompanyCreate.this, "image/*", fCompanyCreate.this.getString(R.string.note_choosepicture), 6);
                }
            }
        });
        // addPermission receives permissionsList, and its false result adds a readable name to
        // permissionsNeeded. With anything in permissionsList the permissions are requested under
        // code 5, first behind an explanatory snackbar when permissionsNeeded is non-empty; with
        // nothing listed the camera opens directly.
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionsNeeded = new ArrayList<String>();
                final List<String> permissionsList = new ArrayList<String>();

                if (!CustomFieldDataCreateHelper.addPermission(activity, fCompanyCreate.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fCompanyCreate.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                Log.d("TEAMGRAM", "fCompanyCreate onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("TEAMGRAM", "fCompanyCreate onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());

                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);
                        Log.d("TEAMGRAM", "fCompanyCreate onCreateView  message: " + message);

                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fCompanyCreate.this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                                    }
                                })
                                .show();
                    } else {
                        fCompanyCreate.this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    }
                } else {
                    //Kamera uygulamasını aç
                    modelCameraFileProfilePic = new ModelCameraFile();
                    // A new model per capture replaces the previous one; its path is what
                    // onSaveInstanceState stores under cameraFilePathPP and what onActivityResult
                    // hands to the profile picture handler.
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fCompanyCreate.this, 5, modelCameraFileProfilePic);
                }
            }
        });
        //endregion

        modelSecurityRightsOwner.OwnerId = config.CurrentIndividual().Id;
        // The owner is set to the current individual's Id; only the hint view opens the rights
        // dialog, passing the same three shared objects that TaskCompanyAdd later receives.
        tvSecurityRightsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
            }
        });

        // Default rights for the Party entity are loaded in two calls, with the boolean flag true
        // and then false, into the editor and reader objects before the user can change them.
        SecurityRightsHelper.populateDefaultSecurityRights(activity, true, "Party", modelSecurityRightsEditors, modelSecurityRightsReaders);
        SecurityRightsHelper.populateDefaultSecurityRights(activity, false, "Party", modelSecurityRightsEditors, modelSecurityRightsReaders);

        // When config forbids changing Party rights the label and hint are hidden, so the defaults
        // loaded above are what gets submitted.
        if (config.GetCantRightChange("Party")) {
            tvSecurityRights.setVisibility(View.GONE);
            tvSecurityRightsHint.setVisibility(View.GONE);
        } else {
            tvSecurityRights.setVisibility(View.VISIBLE);
            tvSecurityRightsHint.setVisibility(View.VISIBLE);
        }

        // The restore loop below looks these views up by customFieldData.Id inside this layout, so
        // the rows are built here first. modelCameraFileCustomFields is replaced on every view
        // creation and may then be overwritten by a saved path.
        if (companyCustomFields != null) {
            modelCameraFileCustomFields = new ModelCameraFile();
            CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFileCustomFields, companyCustomFields, null, true, null);
        }

        //region SavedInstanceState
        if(savedInstanceState != null) {
            Log.d("TEAMGRAM", "fCompanyCreate onCreateView - savedInstanceState != null");
            // A null path means no profile capture was saved. Otherwise the model is rebuilt from
            // the path and that file is passed, together with the company silhouette drawable, to
            // prepareSelectedPicture for the profile image.
            String cameraFilePathPP = savedInstanceState.getString("cameraFilePathPP");
            if (cameraFilePathPP != null) {
                Log.d("TEAMGRAM", "fCompanyCreate onCreateView - restoring from savedInstanceSate - cameraFilePathPP:" + cameraFilePathPP);
                modelCameraFileProfilePic = new ModelCameraFile();
                modelCameraFileProfilePic.CameraFilePath = cameraFilePathPP;
                modelCameraFileProfilePic.CameraFile = new File(cameraFilePathPP);

                CustomFieldDataCreateHelper.prepareSelectedPicture(
                        modelCameraFileProfilePic.CameraFile != null ? modelCameraFileProfilePic.CameraFile.getPath() : null,
                        iv_profilePicCompany,
                        R.drawable. silhouette_company);
            }

            // The custom field camera path is restored into its model without touching any view;
            // onActivityResult and onRequestPermissionsResult pass this model on to the helper.
            String cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath != null) {
                Log.d("TEAMGRAM", "fCompanyCreate onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                modelCameraFileCustomFields = new ModelCameraFile();
                modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
                modelCameraFileCustomFields.CameraFile = new File(cameraFilePath);
            }

            // companyCustomFields comes from the arguments JSON; a null list is skipped, but if it
            // lacks a view id, this restore loop throws.
            for (final ModelCustomFields customFieldData : companyCustomFields != null ? companyCustomFields : new ArrayList<ModelCustomFields>()) {
                if (customFieldData.Type == 0) {
                    EditText editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 1) {
                    EditText editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 2) {
                    EditText editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 3) {
                    // Date fields keep a string in their tag that the DateTime constructor parses.
                    // Any parse failure is swallowed and leaves the text empty while the tag keeps
                    // the raw value, so the value is still submitted.
                    TextView textView = view.findViewById(customFieldData.Id);
                    String value = savedInstanceState.getString(String.valueOf(customFieldData.Id));

                    textView.setTag(value);

                    DateTime dueDate = new DateTime();
                    String viewText = "";
                    try {
                        if (value != null) {
                            dueDate = new DateTime(value);
                            viewText = RelDate.DateViewer(activity, dueDate, false, true, false, true);
                        }
                    } catch (Exception ignored) {
                    }
                    textView.setText(viewText);
                } else if (customFieldData.Type == 4) {
                    // Date-time fields use the yyyy-MM-dd HH:mm pattern, and their text is built
                    // by RelDate.DateViewer with a different flag set from the date-only case; a
                    // failed parse again leaves empty text but keeps the tag.
                    TextView textView = view.findViewById(customFieldData.Id);
                    String value = savedInstanceState.getString(String.valueOf(customFieldData.Id));
                    textView.setTag(value);

                    DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
                    DateTime dueDate = new DateTime();
                    String viewText = "";
                    try {
                        if (value != null) {
                            dueDate = dateFormatter.parseDateTime(value);

                            viewText = RelDate.DateViewer(activity, dueDate, false, false, false, true);
                        }
                    } catch (Exception ignored) {
                    }
                    textView.setText(viewText);
                } else if (customFieldData.Type == 5) {
                    Spinner editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 6) {
                    //region ModelCustomFieldDataValueAttachment
                    ExpandableHeightGridView gridViewAtt = view.findViewById(customFieldData.Id);
                    // The tag's JSON becomes an attachment array through the shared Gson, and a
                    // new GridAdapter bound to the grid shows those attachments again; with a null
                    // tag this code binds no adapter.
                    gridViewAtt.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));

                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - customFieldData.id:" + customFieldData.Id);
                    Log.d("TEAMGRAM", "fCustomAppCreate onCreateView - restoring from savedInstanceSate - customFieldData.type.equals(6) - gridViewAtt.getTag():" + gridViewAtt.getTag());
                    if (gridViewAtt.getTag() != null) {
                        ModelCustomFieldDataValueAttachment[] tempModelCustomFieldDataValueAttachment = gson.fromJson(gridViewAtt.getTag().toString(), ModelCustomFieldDataValueAttachment[].class);
                        GridAdapter gridAdapter = new GridAdapter(activity, true, customFieldData.Id, tempModelCustomFieldDataValueAttachment, gridViewAtt, 1);
                        gridAdapter.setListItems(tempModelCustomFieldDataValueAttachment);
                        gridViewAtt.setAdapter(gridAdapter);
                    }
                    //endregion
                } else if (customFieldData.Type == 7) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 8) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 9) {
                    //region ModelCustomFieldDataValueDateTimeSpan
                    TextView textView = view.findViewById(customFieldData.Id);

                    // Date spans get only their tag back; unlike types 3 and 4, their display text
                    // is not rebuilt here.
                    textView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 10) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 11) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 12) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 13) {
                    EditText editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 14) {
                    EditText editText = view.findViewById(customFieldData.Id);
                    editText.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                } else if (customFieldData.Type == 15) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                } else if (customFieldData.Type == 16) {
                    //region ModelCustomFieldDataValueChips
                    ContactsCompletionView contactsCompletionView = view.findViewById(customFieldData.Id);
                    contactsCompletionView.setTag(savedInstanceState.getString(String.valueOf(customFieldData.Id)));
                    //endregion
                }
            }
        }
        //endregion

        return view;
    }

    /**
     * Hides search and shows the tags and save items; each lookup can return null when the host
     * menu lacks that item, so each is checked before use.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fCompanyCreate onPrepareOptionsMenu fired");

        MenuItem menuItem = menu.findItem(R.id.search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        MenuItem itemTags = menu.findItem(R.id.itemTags);
        if (itemTags != null){
            itemTags.setVisible(true);
        }

        itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null){
            itemSave.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fCompanyCreate onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

        switch (item.getItemId()) {
            case R.id.itemTags: {
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                // Opens the tag dialog over the shared list, creating it first if needed, so
                // saveCompany later reads whatever chips were chosen.
                TagManagement.showTags(activity, relationChipsTags);
                return true;
            }
            case R.id.itemSave: {
                // Listener for the name duplicate check. It re-enables save, treats a failed check
                // as no information and saves anyway, and when a duplicate is found asks for
                // confirmation before saving; duplicateResult is read only after inSuccess is
                // true.
                TaskCheckDuplicates.AsyncListenerCheckDuplicates asyncListener = new TaskCheckDuplicates.AsyncListenerCheckDuplicates() {
                    @Override
                    public void onComplete(Boolean inSuccess, ModelCheckDuplicates duplicateResult) {
                        if(itemSave != null) {
                            itemSave.setEnabled(true);
                        }
                        
                        if(!inSuccess) {
                            //Bir hata oluştu, devam edebiliriz?
                            Crashlytics.log("D", "TEAMGRAM", "fCompanyCreate onOptionsItemSelected itemSave - hasResult:" + inSuccess + " - continuing saveCompany.");
                            saveCompany();
                            return;
                        }

                        if(duplicateResult.Result) {
                            //Kayıt bulundu ise?
                            new AlertDialog.Builder(fCompanyCreate.this.activity).setTitle(fCompanyCreate.this.activity.getString(R.string.warningtitle))
                                    .setMessage(fCompanyCreate.this.activity.getString(R.string.hasduplicateerror))
                                    .setPositiveButton(fCompanyCreate.this.activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveCompany();
                                        }
                                    })
                                    .setNegativeButton(fCompanyCreate.this.activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        } else {
                            //Devam edebiliriz
                            saveCompany();
                        }

                    }
                };

                // Only a non-empty trimmed name triggers the duplicate check against the Party
                // entity, with save disabled until the listener fires. An empty name skips the
                // check and goes straight to saveCompany, whose validation marks the name as
                // required.
                String name = et_name.getText().toString().trim();
                if(!name.isEmpty()) {
                    Log.d("TEAMGRAM", "fCompanyCreate onOptionsItemSelected fired. itemSave:" + itemSave);
                    if(itemSave != null) {
                        itemSave.setEnabled(false);
                    }

                    TaskCheckDuplicates taskCheckDuplicates = new TaskCheckDuplicates(asyncListener, getActivity(), "Party", name);
                    taskCheckDuplicates.execute();

                    return true;
                }
            }
            return saveCompany();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Validates every field, marking each failing input with an error and clearing the error on
     * inputs that now pass, then submits through TaskCompanyAdd only when no check failed. It
     * returns true in both cases, so the menu click always counts as handled.
     */
    private boolean saveCompany(){
        String name = et_name.getText().toString().trim();
        String tradingname = et_tradingname.getText().toString().trim();
        String paymentduedays = et_paymentduedays.getText().toString();
        String phonework = et_phonework.getText().toString();
        String phonemobile = et_phonemobile.getText().toString();
        String whatsapp = et_whatsapp.getText().toString();
        String fax = et_phonefax.getText().toString();
        String mailwork = et_mailwork.getText().toString();
        String address = et_address.getText().toString();
        String taxno = et_taxno.getText().toString();
        String taxoffice = et_taxoffice.getText().toString();

        String deliveryaddress;
        String tags;
        String website;
        String description;
        String geolocation = "";
        String profilepic;
        Boolean publish;

        // geolocation stays empty unless the location picker has put a value in the tag, which is
        // what the required-geolocation check tests.
        if (tv_geolocationVal.getTag() != null) {
            geolocation = tv_geolocationVal.getTag().toString();
        }

        Boolean hasError = false;

        if (!name.isEmpty()) {
            et_name.setError(null);
        } else {
            et_name.setError(getString(R.string.company_add_nameisrequired));
            hasError = true;
        }

        // The phone requirement is met by any one of work, mobile, WhatsApp or fax; when all four
        // are empty the error is shown only on the work phone field.
        if (config.GetCompanyPhoneIsRequired() && phonework.isEmpty() && phonemobile.isEmpty()&& whatsapp.isEmpty() && fax.isEmpty()) {
            et_phonework.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            et_phonework.setError(null);
        }

        if (config.GetCompanyEmailIsRequired() && mailwork.isEmpty()) {
            et_mailwork.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            et_mailwork.setError(null);
        }

        if (config.GetCompanyAddressIsRequired() && address.isEmpty()) {
            et_address.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            et_address.setError(null);
        }

        // Payment due days is optional, but when entered it may be at most 1095, so 1095 passes
        // and 1096 is rejected with its own error.
        if (!paymentduedays.isEmpty()) {
            int paymentDueDays;
            paymentDueDays = Integer.valueOf(paymentduedays);
            if (paymentDueDays > 1095) {
                et_paymentduedays.setError(getString(R.string.default_duedays_error));
                hasError = true;
            } else {
                et_paymentduedays.setError(null);
            }
        }

        if (config.GetCompanyGeolocationIsRequired() && geolocation.isEmpty()) {
            // The error is attached to the geolocation label view, since the value view has no
            // text the user types.
            tv_geolocation.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            tv_geolocation.setError(null);
        }

        boolean isTaxInfoRequired = config.GetCompanyTaxInfoIsRequired();
        if (isTaxInfoRequired && taxno.isEmpty()) {
            et_taxno.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            et_taxno.setError(null);
        }

        if (isTaxInfoRequired && taxoffice.isEmpty()) {
            et_taxoffice.setError(activity.getString(R.string.thisfieldisrequired));
            hasError = true;
        } else {
            et_taxoffice.setError(null);
        }

        // regionID stays 0 both when no regions exist and when the choose entry is selected; the
        // required check fires only in the second case because hasRegions is also tested. The
        // error is shown on the spinner's selected view when that view is a TextView.
        int regionID = 0;
        if (hasRegions) {
            ModelSpinnerKeyValue regionSelected = (ModelSpinnerKeyValue) sp_region.getSelectedItem();
            regionID = regionSelected.getKeyId();
        }
        boolean isRegionRequired = config.GetCompanyRegionRequired();
        if (isRegionRequired && regionID == 0 && hasRegions) {
            hasError = true;
            View selected = sp_region.getSelectedView();
            if (selected != null && selected instanceof TextView) {
                ((TextView)selected).setError(activity.getString(R.string.thisfieldisrequired));
            }
        } else {
            View selected = sp_region.getSelectedView();
            if (selected != null && selected instanceof TextView) {
                ((TextView)selected).setError(null);
            }
        }

        // Handled like the region: key 0 means nothing chosen, and the required check needs both
        // the flag and at least one relationship type.
        int relationshipTypeID = 0;
        if (hasRelationshipTypes) {
            ModelSpinnerKeyValue relationshipTypeSelected = (ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem();
            relationshipTypeID = relationshipTypeSelected.getKeyId();
        }
        boolean isRelationshipTypeRequired = config.GetCompanyRelationshipTypeRequired();
        if (isRelationshipTypeRequired && relationshipTypeID == 0 && hasRelationshipTypes) {
            hasError = true;
            View selected = sp_relationship_type.getSelectedView();
            if (selected != null && selected instanceof TextView) {
                ((TextView)selected).setError(activity.getString(R.string.thisfieldisrequired));
            }
        } else {
            View selected = sp_relationship_type.getSelectedView();
            if (selected != null && selected instanceof TextView) {
                ((TextView)selected).setError(null);
            }
        }

        //region Read Edited CustomFields Values

        ArrayList<ModelCustomFieldDataEditVo> customFieldDatas = new ArrayList<>();
        // The helper receives the row container, the field definitions and an empty list; its
        // boolean result is used as the custom field error flag, and the filled list is what
        // TaskCompanyAdd receives.
        Boolean customFieldHasError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForCreate(activity, ll_customFields, companyCustomFields, customFieldDatas);
        //endregion

        if (!TextUtils.isEmpty(et_whatsapp.getError()) || hasError || customFieldHasError) {
            //düzeltip tekrar kaydetmeyi dene !
        } else {
            // Optional fields are read only after validation passed. A WhatsApp error left by the
            // text watcher blocks submission like any validation failure, even though this method
            // never sets that error itself.
            deliveryaddress = et_deliveryaddress.getText().toString();
            website = et_website.getText().toString();
            description = et_description.getText().toString();
            publish = sw_publish.isChecked();
            tags = "";

            // Each chip name is followed by a comma, so chips a and b give a,b, before
            // CommonFunctions.removeLastChar is applied; with no chips the loop adds nothing.
            for (ModelRelationChips relationChipsTag: relationChipsTags) {
                tags += relationChipsTag.getName() + ",";
            }
            tags = CommonFunctions.removeLastChar(tags);

            // The profile picture is the image view's tag text; a null or empty tag, as after
            // deleting the photo, sends an empty string.
            profilepic = "";
            if (iv_profilePicCompany.getTag() != null && !iv_profilePicCompany.getTag().toString().isEmpty()) {
                profilepic = iv_profilePicCompany.getTag().toString();
            }

            // All collected values, the unset-as-zero region and relationship type ids, the three
            // shared rights objects and the custom field values go to the add task, whose result
            // arrives in asyncListenerCompanyAdd.
            TaskCompanyAdd taskCompanyAdd = new TaskCompanyAdd(asyncListenerCompanyAdd, getActivity(), name,tradingname, phonework, mailwork, phonemobile, whatsapp, fax, address, deliveryaddress, website, description, taxno, taxoffice, tags, profilepic, publish, paymentduedays, geolocation, regionID, relationshipTypeID, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner, customFieldDatas, "", "");
            taskCompanyAdd.execute();
        }
        return true;
    }

    //region CameraFileFields
    private ModelCameraFile modelCameraFileCustomFields;
    /**
     * Every result is passed, in order, to the custom field camera handler, the profile picture
     * handler and the barcode handler; this method does not filter by request code, so any routing
     * by requestCode happens inside them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEAMGRAM", "fCompanyCreate onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        //region Camera Function CustomFields
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, fCompanyCreate.this,
        ll_customFields, modelCameraFileCustomFields, companyCustomFields, null, true, 1);
        //endregion

        //region Profile Pic
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, data, activity, this, modelCameraFileProfilePic, iv_profilePicCompany, R.drawable. silhouette_company);
        //endregion

        //region CameraResult Barcode readres CustomFields
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);
        //endregion
    }

    /**
     * Permission results go first to the custom field and profile picture helpers, then location
     * code 102 is handled here. A granted location permission starts updates only when the client
     * is already connected, as after a my-location tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("TEAMGRAM", "fCompanyCreate onRequestPermissionsResult requestCode:" + requestCode);

        //region CameraResult CustomFields
        CustomFieldDataCreateHelper.onRequestPermissionsResultForCreate(requestCode, permissions, grantResults, activity, fCompanyCreate.this,
        modelCameraFileCustomFields, companyCustomFields);
        //endregion

        if (modelCameraFileProfilePic == null) {
            // Ensures the profile picture helper always receives a non-null model, even when no
            // capture has started in this instance.
            Log.w("TEAMGRAM", "fCompanyCreate onRequestPermissionsResult - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }

        //region CameraResult ProfilePic
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode, permissions, grantResults, activity, fCompanyCreate.this, modelCameraFileProfilePic);
        //endregion

        //region Konum'a (Location) ait izin isteği ise işle
        if(requestCode == 102 && grantResults.length > 0) {
            // Assumes a single permission was requested under code 102, so only grantResults[0] is
            // read; an empty result array, as after a cancelled prompt, is ignored.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("TEAMGRAM", "fCompanyCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                if (mLocationClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                }
            } else {
                Log.d("TEAMGRAM", "fCompanyCreate onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");
                KeyboardHelper.hideKeyboard(getActivity());
                // On denial a snackbar offers to open this app's system settings page, built from
                // the package name, in a new task so the permission can be enabled there.
                Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                        .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getContext().getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
        //endregion
    }
    //endregion

    //region LocationFields
        @Override
        public void onConnected(Bundle bundle) {
            // Runs after mLocationClient.connect(). When Play services are available it either
            // asks for fine location under code 102, whose grant is handled in
            // onRequestPermissionsResult, or starts updates that arrive in onLocationChanged.
            Log.d("TEAMGRAM","fCompanyCreate - locationClient onConnected fired");
            // Google Play hizmetlerinin kullanılabilir olduğunu kontrol et
            if (LocationUtils.ServicesConnected()) {
                Log.d("TEAMGRAM","fCompanyCreate - locationClient onConnected - start requesting location updates");
                // Check Permissions Now
                int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM","fCompanyCreate - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                    requestPermission_ACCESS_FINE_LOCATION();
                } else {
                    Log.d("TEAMGRAM","fCompanyCreate - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {

        }

    /**
     * When the system says a rationale is warranted, a snackbar's OK action makes the request;
     * otherwise the request is made at once. Both paths use code 102.
     */
    private void requestPermission_ACCESS_FINE_LOCATION(){
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fCompanyCreate requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                        }
                    })
                    .show();
        } else {
            // No explanation needed, we can request the permission.
            Log.d("TEAMGRAM", "fCompanyCreate requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Reverse-geocodes the fix into at most one address, writes its lines into the address field,
     * then stops updates, disconnects and dismisses the progress dialog, so each my-location tap
     * fills the address once.
     */
    @Override
    public void onLocationChanged(Location location) {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> myList = null;
        try {
            // An IOException from the geocoder leaves myList null, so the address field is left
            // unchanged while the client is still stopped and the dialog dismissed below.
            myList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (myList != null && myList.size() > 0) {
            Address address = myList.get(0);
            ArrayList<String> AddressArray = new ArrayList<String>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                AddressArray.add(address.getAddressLine(i));
            }
            String strReturnedAddress = TextUtils.join(System.getProperty("line.separator"), AddressArray);
            et_address.setText(strReturnedAddress);
        }

        // If the client is connected
        if (mLocationClient.isConnected()) {
            Log.d("TEAMGRAM", "fCompanyCreate onLocationChanged removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            mLocationClient.disconnect();
        }
        // The client is connected only from the my-location tap, which creates this dialog first,
        // so it exists whenever a fix arrives.
        dialogMyLocation.dismiss();
    }
    //endregion

}
