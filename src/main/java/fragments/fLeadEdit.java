/*
 * Edits an existing lead. The lead arrives as JSON in the fragment arguments and is shown in a
 * form where the user can change contact data, status, source, region, relationship type, rating,
 * tags, sharing rights, profile photo and custom fields. onCreateView builds a Config from the
 * default shared preferences, fills the spinners, selects the lead's values in them and tags each
 * contact-info field with the server id of the entry it came from. saveLead validates the form and
 * merges the edited text back into leadDetail.Contactinfos by those ids before TaskLeadEdit runs.
 * The listener made in onAttach then replaces this screen with the lead detail screen. A
 * fused-location client, connected when the location icon is tapped, reverse-geocodes one fix into
 * the work address and then stops its updates.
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
import android.util.Base64;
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
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskLeadEdit;

import com.syvivik.ContactsCompletionView;
import com.syvivik.ExpandableHeightGridView;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataCreateHelper;
import helpers.KeyboardHelper;
import helpers.LocationUtils;
import helpers.SecurityRightsHelper;
import helpers.TagManagement;
import helpers.fragmentHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelCameraFile;
import models.ModelContactInfos;
import models.ModelCreateLeadResult;
import models.ModelCustomFieldDataEditVo;
import models.ModelCustomFieldDatas;
import models.ModelLead;
import models.ModelQuickSearchResultsResult;
import models.ModelRegion;
import models.ModelRelationChips;
import models.ModelRelationshipType;
import models.ModelScheduledRequestsMetadata;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;
import models.ModelSpinnerKeyValue;

/**
 * The fragment is its own location listener, play-services connection callback and
 * permission-result receiver, so the client built in onCreate and the permission requests made
 * here report straight back to this instance.
 */
public class fLeadEdit extends BaseFragment implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {
    /**
     * Server id of the lead, read from the arguments in onCreateView. It is passed to TaskLeadEdit
     * and to the detail screen opened after a successful save.
     */
    private int id;
    /**
     * Custom field definitions and values of the lead. Each entry's CustomFieldId is also the view
     * id of the widget built for it, which is how onSaveInstanceState and the restore step in
     * onCreateView find that widget.
     */
    private List<ModelCustomFieldDatas> contactCustomFieldDatas;
    /**
     * Container that CustomFieldDataCreateHelper fills with custom-field rows. It is read back on
     * save and handed to the helpers on activity results; it is only looked up when a lead was
     * parsed.
     */
    private LinearLayout ll_customFields;
    private ArrayAdapter<ModelQuickSearchResultsResult> adapter;
    private Filter filter;
    /**
     * Host activity stored in onAttach and used as the context for dialogs, adapters, strings, the
     * geocoder and permission checks.
     */
    private Activity activity;
    private View view;
    /**
     * The lead as received in the arguments, parsed with a Gson that reads dates in the form
     * yyyy-MM-dd'T'HH:mm:ss.
     */
    private String jsonLeadDetail;
    /**
     * Parsed lead. saveLead changes its Contactinfos list in place and sends that same list, so
     * edits from a failed save stay in it for the next attempt.
     */
    private ModelLead leadDetail;
    /**
     * Domain the lead belongs to; onCreateView compares it with the currently selected domain.
     */
    private String selectedDomainOfId;

    /**
     * Receives the TaskLeadEdit result. It is created in onAttach and handed to the task's
     * constructor in saveLead.
     */
    public TaskLeadEdit.AsyncListenerLeadEdit asyncListenerLeadEdit;

    private Spinner sp_status;
    private TextView tv_source;
    private Spinner sp_source;

    private EditText et_name;
    private EditText et_lastname;
    private EditText et_position;
    private EditText et_emailpersonal;
    private EditText et_emailwork;
    private EditText et_phonework;
    private EditText et_phonefaxwork;
    private EditText et_phonemobile;
    private EditText et_whatsapp;
    private EditText et_description;
    private EditText et_addresswork;
    private EditText et_companyname;
    private EditText et_website;

    private EditText et_taxno;
    private EditText et_taxoffice;
    private TextView tv_region;
    private Spinner sp_region;
    private TextView tv_relationship_type;
    private Spinner sp_relationship_type;

    private ImageView iv_addfilefromcamera;
    private ImageView iv_addpicture;
    private ImageView iv_profilePicContact;

    private RatingBar rb_ratingValue;

    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    private ProgressDialog dialogMyLocation;

    /**
     * Holder for the file the camera writes the profile photo into. Its CameraFilePath is kept in
     * the saved state under cameraFilePathPP so the photo can be found after the activity is
     * recreated.
     */
    private ModelCameraFile modelCameraFileProfilePic;
    /**
     * Separate holder for camera files taken for custom fields. Its path is saved under
     * cameraFilePath, so it never shares a key with the profile-photo holder.
     */
    private ModelCameraFile modelCameraFileCustomFields;

    TextView tv_securityrights;
    TextView tv_securityrightsHint;
    /**
     * Set only after the user confirms deleting the photo; sent to TaskLeadEdit together with the
     * picture value.
     */
    private Boolean clearProfilePhoto = false;

    /**
     * Records which list sp_source holds. When true the selected key is sent as customSourceId;
     * when false it is sent as sourceId.
     */
    private Boolean hasCustomSource = false;
    /**
     * True when config supplied at least one region. When false the region spinner is hidden and
     * saveLead sends 0 without reading it.
     */
    private boolean hasRegions = false;
    /**
     * True when config supplied at least one relationship type. It has the same effect on
     * sp_relationship_type as hasRegions has on the region spinner.
     */
    private boolean hasRelationshipTypes = false;
    /**
     * Tag chips shown and edited through TagManagement.showTags from the tags menu item. saveLead
     * joins their names with commas.
     */
    private ArrayList<ModelRelationChips> relationChipsTags = new ArrayList<>();
    /**
     * Guards the loading of the lead's tags. onCreateView runs again whenever the view of this
     * retained instance is rebuilt, and without the flag the lead's tags would be appended to the
     * chips a second time.
     */
    private boolean tagsLoaded = false;

    /**
     * Editor, reader and owner rights are filled by SecurityRightsHelper and edited through its
     * dialog. The same three objects are passed to TaskLeadEdit, so the dialog's changes reach the
     * save without being copied.
     */
    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();
    /**
     * Copied from the lead in onCreateView. It decides whether the sharing-rights controls are
     * shown, and it is sent with the save.
     */
    Boolean canEditSharingRights = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as relationChipsTags, tagsLoaded and leadDetail
        // across configuration changes while the view is rebuilt. setHasOptionsMenu lets
        // onPrepareOptionsMenu and onOptionsItemSelected run for this fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.d("LEADAPP", "fLeadEdit onCreate fired");

        // High-accuracy updates every 5000 ms, accepted as often as every 1000 ms.
        // onLocationChanged removes the updates after the first fix, so in practice one fix is
        // used per request.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000L);
        // The client is only built here. It is connected from the location icon's click handler
        // and disconnected in onStop, and its callbacks, onConnected and onConnectionFailed, land
        // on this fragment.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("LEADAPP", "fLeadEdit onStart fired");
    }

    @Override
    public void onResume() {
        Log.d("LEADAPP", "fLeadEdit onResume fired");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LEADAPP", "fLeadEdit onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("LEADAPP", "fLeadEdit onSaveInstanceState fired");

        // A missing holder is replaced with an empty one so the put below can read CameraFilePath.
        // If that path is null, getString returns null on restore and the restore step in
        // onCreateView skips it.
        if (modelCameraFileProfilePic == null) {
            Log.w("LEADAPP", "fLeadEdit onSaveInstanceState - modelCameraFileProfilePic == null ??");
            modelCameraFileProfilePic = new ModelCameraFile();
        }
        Log.w("LEADAPP", "fLeadEdit onSaveInstanceState - cameraFilePathPP:" + modelCameraFileProfilePic.CameraFilePath);
        outState.putString("cameraFilePathPP", modelCameraFileProfilePic.CameraFilePath);

        if (modelCameraFileCustomFields == null) {
            Log.w("LEADAPP", "fLeadEdit onSaveInstanceState - modelCameraFileCustomFields == null ??");
            modelCameraFileCustomFields = new ModelCameraFile();
        }
        Log.w("LEADAPP", "fLeadEdit onSaveInstanceState - CameraFilePath:" + modelCameraFileCustomFields.CameraFilePath);
        outState.putString("cameraFilePath", modelCameraFileCustomFields.CameraFilePath);

        // Each custom-field widget carries its current value in its view tag. That value is saved
        // under the field id turned into a string, so field id 42 is stored under key "42". A
        // widget that is not found, or that has no tag, saves nothing, and a type outside 0 to 16
        // is skipped.
        if (contactCustomFieldDatas != null) {
            Log.d("LEADAPP", "fLeadEdit onSaveInstanceState - saving customApplication.customFields");
            for (ModelCustomFieldDatas customFieldData : contactCustomFieldDatas) {

                // The branches differ only in the widget class: types 0, 1, 2, 13 and 14 are read
                // as EditText, 3, 4 and 9 as TextView, 5 as Spinner, 6 as
                // ExpandableHeightGridView, and 7, 8, 10, 11, 12, 15 and 16 as
                // ContactsCompletionView.
                if (customFieldData.CustomFieldType == 0) {
                    EditText tv_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (tv_customField != null && tv_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tv_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 1) {
                    EditText et_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (et_customField != null && et_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), et_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 2) {
                    EditText et_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (et_customField != null && et_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), et_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 3) {
                    TextView tv_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (tv_customField != null && tv_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tv_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 4) {
                    TextView tv_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (tv_customField != null && tv_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tv_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 5) {
                    Spinner sp_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (sp_customField != null && sp_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), sp_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 6) {
                    Log.d("LEADAPP", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId);
                    ExpandableHeightGridView gridview_checkboxes = view.findViewById(customFieldData.CustomFieldId);
                    if (gridview_checkboxes != null && gridview_checkboxes.getTag() != null) {
                        Log.d("LEADAPP", "fCustomAppEdit onSaveInstanceState - saving customFieldData.type.equals(6) - customFieldData.CustomFieldId:" + customFieldData.CustomFieldId + " - getTag:" + gridview_checkboxes.getTag().toString());
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), gridview_checkboxes.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 7) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 8) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 9) {
                    TextView complex_ddl_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (complex_ddl_customField != null && complex_ddl_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), complex_ddl_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 10) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 11) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 12) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 13) {
                    EditText et_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (et_customField != null && et_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), et_customField.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 14) {
                    EditText et_customField = view.findViewById(customFieldData.CustomFieldId);
                    if (et_customField != null && et_customField.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), et_customField.getTag().toString());
                    }
                 } else if (customFieldData.CustomFieldType == 15) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                } else if (customFieldData.CustomFieldType == 16) {
                    ContactsCompletionView tagsCompletionView = view.findViewById(customFieldData.CustomFieldId);
                    if (tagsCompletionView != null && tagsCompletionView.getTag() != null) {
                        outState.putString(String.valueOf(customFieldData.CustomFieldId), tagsCompletionView.getTag().toString());
                    }
                }


            }
        }
        // The keys put above travel in this same bundle, which comes back to onCreateView as
        // savedInstanceState.
        super.onSaveInstanceState(outState);
    }

    /* Called when the Fragment is attached to its parent Activity.*/
    @Override
    public void onAttach(Activity act) {
        Log.d("LEADAPP", "fLeadEdit onAttach fired");
        super.onAttach(act);
        // This reference is set before onCreateView runs, and onCreateView uses it right away for
        // config, adapters and strings. The title goes through Html.fromHtml so the string
        // resource can hold markup.
        activity = act;
        act.setTitle(Html.fromHtml(getString(R.string.lead_editlead)));

        // On success the listener shows a snackbar only if the view still exists, then opens
        // fLeadDetail for the same id in the current domain without a back-stack entry. On failure
        // it only shows a message, so the form and its input stay for another save.
        asyncListenerLeadEdit = new TaskLeadEdit.AsyncListenerLeadEdit() {
            @Override
            public void onComplete(ModelCreateLeadResult result) {
                Log.d("LEADAPP", "fLeadEdit asyncListenerLeadEdit onComplete");
                if (result.Result) {
                    if (getView() != null)
                        Snackbar.make(getView(), activity.getString(R.string.lead_saved), Snackbar.LENGTH_LONG).show();

                    fLeadDetail fLeadDetail = new fLeadDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", id);
                    args.putString("selectedDomainOfId", config.SelectedDomain());
                    fLeadDetail.setArguments(args);

                    // getFragmentManager returns null once the fragment is detached. The
                    // activity's support manager is used instead only while the fragment is still
                    // added; otherwise the null manager is passed on.
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager == null && isAdded()) {
                        fragmentManager = getActivity().getSupportFragmentManager();
                    }
                    fragmentHelpers.performNoBackStackTransaction(fragmentManager, "fLeadDetail", fLeadDetail, true);
                } else {
                    if (getView() != null)
                        Snackbar.make(getView(), activity.getString(R.string.lead_notsaved), Snackbar.LENGTH_LONG).show();
                }
            }
        };
    }

    /* Called when the Fragment is detached from its parent Activity.*/
    @Override
    public void onDetach() {
        Log.d("LEADAPP", "fLeadEdit onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("LEADAPP", "fLeadEdit onPause fired");
        // Hides the soft keyboard using the root view's window token, so a keyboard opened for a
        // form field is closed when the fragment pauses.
        super.onPause();
        ((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("LEADAPP", "fLeadEdit onDestroy fired");
        // Asks the static TagManagement helper, which the tags menu item also uses, to remove its
        // text-changed listener as the fragment is destroyed.
        TagManagement.removeTextChangedListener();
    }

    @Override
    public void onStop() {
        Log.d("LEADAPP", "fLeadEdit onStop fired");
        // Disconnecting the client invalidates it.

        // If the client is connected
        if (mLocationClient.isConnected()) {
            Log.d("LEADAPP", "fLeadEdit onStop removeLocationUpdates");
            /*
             * Remove location updates for a listener.
             * The current Fragment is the listener, so
             * the argument is "this".
             */
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        /*
         * After disconnect() is called, the client is
         * considered "dead".
         */
        Log.d("LEADAPP", "fLeadEdit onStop disconnect from locationClient");
        mLocationClient.disconnect();

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // config and currentSelectedDomain are refreshed from the default shared preferences each
        // time the view is created, so the required flags, regions, types and metadata below use
        // the latest stored values.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("LEADAPP", "fLeadEdit onCreateView fired" + " - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

        // attachToRoot is false; the returned view is attached by the fragment machinery.
        view = inflater.inflate(R.layout.leadedit, container, false);

        tv_securityrights = view.findViewById(R.id.tv_securityrights);
        tv_securityrightsHint = view.findViewById(R.id.tv_securityrightsHint);
        sp_status = view.findViewById(R.id.sp_status);

        rb_ratingValue = view.findViewById(R.id.rb_ratingValue);



        tv_source = view.findViewById(R.id.tv_source);
        sp_source = view.findViewById(R.id.sp_source);


        et_name = view.findViewById(R.id.et_name);
        et_lastname = view.findViewById(R.id.et_lastname);
        et_position = view.findViewById(R.id.et_position);
        et_emailwork = view.findViewById(R.id.et_emailwork);
        et_emailpersonal = view.findViewById(R.id.et_emailpersonal);
        et_phonework = view.findViewById(R.id.et_phonework);
        et_phonefaxwork = view.findViewById(R.id.et_phonefaxwork);
        et_phonemobile = view.findViewById(R.id.et_phonemobile);
        et_whatsapp = view.findViewById(R.id.et_whatsapp);
        et_description = view.findViewById(R.id.et_description);
        et_addresswork = view.findViewById(R.id.et_addresswork);
        et_companyname = view.findViewById(R.id.et_companyname);
        et_website = view.findViewById(R.id.et_website);

        et_taxno = view.findViewById(R.id.et_taxno);
        et_taxoffice = view.findViewById(R.id.et_taxoffice);
        tv_region = view.findViewById(R.id.tv_region);
        sp_region = view.findViewById(R.id.sp_region);
        tv_relationship_type = view.findViewById(R.id.tv_relationship_type);
        sp_relationship_type = view.findViewById(R.id.sp_relationship_type);

        // Region, Relationship Type and Source labels (required ones get an asterisk)
        {
            // Each label gets an asterisk when config marks the field required: a label text "X"
            // becomes "X*". The same saveLead flags decide whether the field's selection may stay
            // 0.
            boolean RegionRequired = config.GetLeadRegionRequired();
            String mSource = activity.getString(R.string.region);
            if (RegionRequired) { mSource += "*"; }
            tv_region.setText(mSource);

            boolean RelationshipTypeRequired = config.GetLeadRelationshipTypeRequired();
            mSource = activity.getString(R.string.relationship_type);
            if (RelationshipTypeRequired) { mSource += "*"; }
            tv_relationship_type.setText(mSource);

            boolean SourceIsRequired = config.GetLeadSourceIsRequired();
            mSource = activity.getString(R.string.lead_newlead_source);
            if (SourceIsRequired) { mSource += "*"; }
            tv_source.setText(mSource);
        }

        // Key 0 is the "choose" entry placed first, so key 0 means no region, and saveLead rejects
        // 0 when a region is required. For example, regions with ids 7 and 9 give spinner keys 0,
        // 7 and 9 at positions 0, 1 and 2.
        List<ModelRegion> ri = config.GetRegions();
        hasRegions = ri.size() > 0;
        {


            if (ri.size() > 0) {
                tv_region.setVisibility(View.VISIBLE);
                sp_region.setVisibility(View.VISIBLE);
                List<ModelSpinnerKeyValue> dlist = new ArrayList<>();
                dlist.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
                for (ModelRegion i : ri
                ) {
                    dlist.add(new ModelSpinnerKeyValue(i.Id, i.Name));
                }

                KeyValueSpinnerAdapter adapterDG = new KeyValueSpinnerAdapter(activity, dlist);
                sp_region.setAdapter(adapterDG);
                sp_region.setPadding(2, 1, 0, 1);
            } else {
                tv_region.setVisibility(View.GONE);
                sp_region.setVisibility(View.GONE);
            }
        }

        // Built the same way as the region list: a 0 "choose" entry first, then one entry per
        // configured relationship type keyed by its Id, or the label and spinner hidden when
        // config has none.
        List<ModelRelationshipType> rt = config.GetRelationshipTypes();
        hasRelationshipTypes = rt.size() > 0;
        {


            if (rt.size() > 0) {
                tv_relationship_type.setVisibility(View.VISIBLE);
                sp_relationship_type.setVisibility(View.VISIBLE);
                List<ModelSpinnerKeyValue> dlist = new ArrayList<>();
                dlist.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
                for (ModelRelationshipType i : rt
                ) {
                    dlist.add(new ModelSpinnerKeyValue(i.Id, i.Name));
                }

                KeyValueSpinnerAdapter adapterDG = new KeyValueSpinnerAdapter(activity, dlist);
                sp_relationship_type.setAdapter(adapterDG);
                sp_relationship_type.setPadding(2, 1, 0, 1);
            } else {
                tv_relationship_type.setVisibility(View.GONE);
                sp_relationship_type.setVisibility(View.GONE);
            }
        }


        ImageView iv_mylocation = view.findViewById(R.id.iv_mylocation);
        // A tap shows a progress dialog that cannot be dismissed by back or outside touch, then
        // connects the client if it is not yet connected. The fix arrives through onConnected, the
        // permission step and requestLocationUpdates, ending in onLocationChanged, which fills the
        // address and dismisses this dialog.
        iv_mylocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyLocation = new ProgressDialog(activity);
                dialogMyLocation.setTitle(getString(R.string.lutfenbekleyiniz));
                dialogMyLocation.setMessage(getString(R.string.location_gettinglocation));
                dialogMyLocation.setIndeterminate(true);
                dialogMyLocation.setCancelable(false);
                dialogMyLocation.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dismisses only the dialog and shows a snackbar; the client and
                        // any update request already made are left as they are.
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.isleminiziptaledildi), Snackbar.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                dialogMyLocation.show();

                Log.d("LEADAPP", "fLeadEdit onCreateView - mLocationClient.isConnected():" + mLocationClient.isConnected());
                // connect() returns at once; the location work starts when the client calls
                // onConnected.
                if (!mLocationClient.isConnected()) {
                    mLocationClient.connect();
                }
            }
        });

        iv_addfilefromcamera = view.findViewById(R.id.iv_addfilefromcamera);
        iv_addpicture = view.findViewById(R.id.iv_addpicture);
        iv_profilePicContact = view.findViewById(R.id.profilePicContact);
        iv_profilePicContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is offered only when the image view carries a tag, as it does when the
                // server image was loaded in onCreateView. Confirming resets the image to the
                // silhouette and clears the tag, so saveLead sends no picture value but sends
                // clearProfilePhoto as true.
                if (iv_profilePicContact.getTag() != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete_photo))
                            .setMessage(activity.getString(R.string.delete_photo_approve))
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    iv_profilePicContact.setTag(null);
                                    iv_profilePicContact.setImageResource(R.drawable.silhouette);
                                    clearProfilePhoto = true;
                                }
                            })
                            .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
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
            public void onClick(View v) {
                // Choosing a picture needs WRITE_EXTERNAL_STORAGE. Request code 6 is used both for
                // the permission request and for the chooser, so the result comes back through the
                // helpers called in onRequestPermissionsResult or in onActivityResult.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("LEADAPP", "fLeadEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    CustomFieldDataCreateHelper.requestPermission_WRITE_EXTERNAL_STORAGE(activity, fLeadEdit.this, 6);
                } else {
                    Log.d("LEADAPP", "fLeadEdit onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    CustomFieldDataCreateHelper.choosePictureIntent(fLeadEdit.this, "image/*", getString(R.string.note_choosepicture), 6);
                }
            }
        });

        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever CustomFieldDataCreateHelper.addPermission puts into permissionsList is
                // requested with code 5. A false result from it also records a readable name in
                // permissionsNeeded, which shows a rationale snackbar before the request. When
                // permissionsList stays empty the camera opens at once.
                List<String> permissionsList = new ArrayList<>();
                List<String> permissionsNeeded = new ArrayList<String>();

                if (!CustomFieldDataCreateHelper.addPermission(activity, fLeadEdit.this, permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!CustomFieldDataCreateHelper.addPermission(activity, fLeadEdit.this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                Log.d("LEADAPP", "fLeadEdit onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("LEADAPP", "fLeadEdit onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());

                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {

                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = message + ", " + permissionsNeeded.get(i);
                        Log.d("LEADAPP", "fLeadEdit onCreateView  message: " + message);

                        KeyboardHelper.hideKeyboard(getActivity());
                        // The keyboard is hidden first so the bar is not covered.
                        // LENGTH_INDEFINITE keeps the bar until OK is tapped, and that tap makes
                        // the same request as the branch below.
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                                    }
                                }).show();
                    } else {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
                    }
                } else {
                    // Each shot gets a fresh holder that the helper fills for request code 5.
                    // onSaveInstanceState stores its CameraFilePath under cameraFilePathPP, and
                    // onCreateView rebuilds the holder from it after recreation.
                    modelCameraFileProfilePic = new ModelCameraFile();
                    CustomFieldDataCreateHelper.takePictureIntent(activity, fLeadEdit.this, 5, modelCameraFileProfilePic);
                }
            }
        });



        // This one Gson instance parses the lead and the scheduled-requests metadata, and
        // serialises the writer and reader id lists handed to SecurityRightsHelper.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        {
            // Status
            List<ModelSpinnerKeyValue> dlist = new ArrayList<>();
            // Keys do not follow list order. The rows are new, qualifying, qualified,
            // disqualified, unknown and previously entered, with keys 0, 3, 1, 2, 4 and 5.
            // Selection below is by key, so StatusId 1 selects position 2.
            dlist.add(new ModelSpinnerKeyValue(0, getString(R.string.lead_status_new)));
            dlist.add(new ModelSpinnerKeyValue(3, getString(R.string.lead_status_qualifying)));
            dlist.add(new ModelSpinnerKeyValue(1, getString(R.string.lead_status_qualifed)));
            dlist.add(new ModelSpinnerKeyValue(2, getString(R.string.lead_status_disqualified)));
            dlist.add(new ModelSpinnerKeyValue(4, getString(R.string.lead_status_unknown)));
            dlist.add(new ModelSpinnerKeyValue(5, getString(R.string.lead_status_previouslyentered)));
            KeyValueSpinnerAdapter adapterDG = new KeyValueSpinnerAdapter(activity, dlist);
            sp_status.setAdapter(adapterDG);
            sp_status.setPadding(2, 1, 0, 1);

            // Source
            dlist = new ArrayList<>();

            // If the stored metadata lists at least one lead channel, the source spinner shows
            // those channels under their own ids after a 0 entry. Otherwise it shows the built-in
            // sources 1 to 5. hasCustomSource records which list was built.
            ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(config.ScheduledRequestsMetadata(), ModelScheduledRequestsMetadata.class);

            if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.CustomChannelsLead != null && scheduledRequestsMetadata.CustomChannelsLead.size() > 0) {
                //has custom source
                hasCustomSource = true;
                Log.d("LEADAPP", "fLeadEdit onCreateView - scheduledRequestsMetadata.CustomChannelsLead!=null");
                dlist.add(new ModelSpinnerKeyValue(0, getString(R.string.order_stage_choose)));
                for (ModelScheduledRequestsMetadata.CustomChannelsLead customSource : scheduledRequestsMetadata.CustomChannelsLead) {
                    Log.d("LEADAPP", "fLeadEdit onCreateView - scheduledRequestsMetadata.CustomChannelsLead!=null - customSource.Id:" + customSource.Id + " - Name:" + customSource.Name);
                    dlist.add(new ModelSpinnerKeyValue(customSource.Id, customSource.Name));
                }
            } else {
                Log.d("LEADAPP", "fLeadEdit onCreateView - scheduledRequestsMetadata.CustomChannelsLead==null");
                hasCustomSource = false;
                dlist.add(new ModelSpinnerKeyValue(0, getString(R.string.choose)));
                dlist.add(new ModelSpinnerKeyValue(1, getString(R.string.lead_source_email))); // Email
                dlist.add(new ModelSpinnerKeyValue(2, getString(R.string.lead_source_phonein))); // PhoneIn
                dlist.add(new ModelSpinnerKeyValue(3, getString(R.string.lead_source_coldcall))); // ColdCall
                dlist.add(new ModelSpinnerKeyValue(4, getString(R.string.lead_source_webform))); // WebForm
                dlist.add(new ModelSpinnerKeyValue(5, getString(R.string.lead_source_other))); // Other
            }


            adapterDG = new KeyValueSpinnerAdapter(activity, dlist);
            sp_source.setAdapter(adapterDG);
            sp_source.setPadding(2, 1, 0, 1);
        }

        // arguments
        Bundle args = getArguments();

        // getInt returns 0 when the key is absent. getBundleString is given an empty default for
        // the domain.
        id = args.getInt("id");
        Log.d("LEADAPP", "fLeadEdit onCreateView - id: " + id);
        selectedDomainOfId = CommonFunctions.getBundleString(args, "selectedDomainOfId", "selectedDomainOfId", "");
        // When the lead's domain differs from the selected one, the leads list is put in place of
        // this fragment without a back-stack entry. The rest of onCreateView still runs and
        // returns the form view.
        if (!selectedDomainOfId.equals(config.SelectedDomain())) {
            Log.d("LEADAPP", "fLeadEdit onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
            fLeads fLeads = new fLeads();
            fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fLeads", fLeads, true);
        }

        // Analytics event whose category is this class name, whose action is the current domain
        // and whose label is the lead id.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(id))
                .build());

        // The default "" reaches Gson, which returns null for empty input. In that case the whole
        // block below is skipped and the form stays empty.
        jsonLeadDetail = args.getString("jsonLeadDetail", "");
        leadDetail = gson.fromJson(jsonLeadDetail, ModelLead.class);


        if (leadDetail != null) {

            et_name.setText(leadDetail.Name);
            et_lastname.setText(leadDetail.LastName);
            et_companyname.setText(leadDetail.CompanyName);
            et_position.setText(leadDetail.Position);
            et_description.setText(leadDetail.Description);
            et_taxno.setText(leadDetail.TaxNo);
            et_taxoffice.setText(leadDetail.TaxOffice);

            // Each field shows the first entry whose type name and subtype match, and stores that
            // entry's server Id as its tag. saveLead uses the tag to update exactly that entry.
            // With two work phones of ids 11 and 12, id 11 is shown and tagged, and 12 stays in
            // the list unchanged.
            if (leadDetail.Contactinfos != null && leadDetail.Contactinfos.size() > 0) {
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Work")) {
                        et_phonework.setTag(i.Id);
                        et_phonework.setText(i.Value);
                        break;
                    }
                }
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Mobile")) {
                        et_phonemobile.setTag(i.Id);
                        et_phonemobile.setText(i.Value);
                        break;
                    }
                }
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("WhatsApp")) {
                        et_whatsapp.setTag(i.Id);
                        et_whatsapp.setText(i.Value);
                        break;
                    }
                }

                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Fax")) {
                        et_phonefaxwork.setTag(i.Id);
                        et_phonefaxwork.setText(i.Value);
                        break;
                    }
                }
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Email") && i.ContactinfoTypeSubType.equals("Business")) {
                        et_emailwork.setTag(i.Id);
                        et_emailwork.setText(i.Value);
                        break;
                    }
                }
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Email") && i.ContactinfoTypeSubType.equals("Personal")) {
                        et_emailpersonal.setTag(i.Id);
                        et_emailpersonal.setText(i.Value);
                        break;
                    }
                }
                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Address") && i.ContactinfoTypeSubType.equals("Business")) {
                        et_addresswork.setTag(i.Id);
                        et_addresswork.setText(i.Value);
                        break;
                    }
                }

                for (ModelContactInfos i : leadDetail.Contactinfos) {
                    if (i.ContactinfoTypeName.equals("Web") && i.ContactinfoTypeSubType.equals("Website")) {
                        et_website.setTag(i.Id);
                        et_website.setText(i.Value);
                        break;
                    }
                }

            }

            if (relationChipsTags == null)
                relationChipsTags = new ArrayList<>();

            // The lead's tags become chips only on the first view creation. Later rebuilds of this
            // retained instance keep the chips the user has edited instead of resetting or
            // duplicating them.
            if (!tagsLoaded) {
                for (String tag : leadDetail.Tags) {
                    ModelRelationChips itemRelationChips = new ModelRelationChips(false, "related", 0, tag, "", "", "");
                    relationChipsTags.add(itemRelationChips);
                }
                tagsLoaded = true;
            }




            // Selects the spinner row whose key equals the lead's first region id. With keys 0, 7
            // and 9, region 9 selects position 2. Region 5 finds no row, the loop ends at the
            // count of 3, and position 0, the "choose" row, is used. Any exception is logged and
            // the spinner keeps its current row.
            if (leadDetail.Regions != null && leadDetail.Regions.size() > 0) {
                int spinnerCtr = 0;
                try {
                    for (spinnerCtr = 0; spinnerCtr < sp_region.getAdapter().getCount(); spinnerCtr++) {
                        if (((ModelSpinnerKeyValue) sp_region.getAdapter().getItem(spinnerCtr)).getKeyId() == leadDetail.Regions.get(0).Id) {
                            break;
                        }
                    }
                    // no match: fall back to the first item
                    if (spinnerCtr >= sp_region.getAdapter().getCount()) {
                        spinnerCtr = 0;
                    }
                    sp_region.setSelection(spinnerCtr);
                } catch (Exception ex) {
                    Log.e("LEADAPP", "fLeadEdit - sp_region dropdown set selection error - RegionsID: " + leadDetail.Regions.get(0).Id + " - ex:" + ex);
                }
            }
            // Same key search as for regions, using the lead's first relationship type and falling
            // back to the "choose" row at position 0.
            if (leadDetail.RelationshipTypes != null && leadDetail.RelationshipTypes.size() > 0) {
                int spinnerCtr = 0;
                try {
                    for (spinnerCtr = 0; spinnerCtr < sp_relationship_type.getAdapter().getCount(); spinnerCtr++) {
                        if (((ModelSpinnerKeyValue) sp_relationship_type.getAdapter().getItem(spinnerCtr)).getKeyId() == leadDetail.RelationshipTypes.get(0).Id) {
                            break;
                        }
                    }
                    if (spinnerCtr >= sp_relationship_type.getAdapter().getCount()) {
                        spinnerCtr = 0;
                    }
                    sp_relationship_type.setSelection(spinnerCtr);
                } catch (Exception ex) {
                    Log.e("LEADAPP", "fLeadEdit - sp_relationship_type dropdown set selection error - RelationshipTypeId: " + leadDetail.RelationshipTypes.get(0).Id + " - ex:" + ex);
                }
            }

            canEditSharingRights = leadDetail.CanEditSharingRights;

            // The helper builds one row per custom field, with the field id as the row's view id.
            // An existing camera holder, kept by the retained instance, is reused rather than
            // replaced.
            ll_customFields = view.findViewById(R.id.ll_customFields);
            if (leadDetail.CustomFieldDatas != null) {

                if (modelCameraFileCustomFields == null)
                    modelCameraFileCustomFields = new ModelCameraFile();
                contactCustomFieldDatas = leadDetail.CustomFieldDatas;
                CustomFieldDataCreateHelper.showCustomFieldDataRows(activity, this, ll_customFields, modelCameraFileCustomFields, null, leadDetail.CustomFieldDatas, false, null);
            }

            if (leadDetail.ProfilePictures != null) {
                // The image address is built from the selected domain, the lead id and the size
                // "large". The appended value is the URL-safe, unwrapped Base64 of
                // ProfilePictures.Small, so a different Small value gives a different address and
                // therefore a different image-loader cache key.
                String imgUrl = String.format("https://api.leadapp.example/%s/Attachment/GetProfileImageWithId?id=%s&size=%s", config.SelectedDomain(), leadDetail.Id, "large");
                imgUrl += "&cacheinvalidate=" + Base64.encodeToString(leadDetail.ProfilePictures.Small.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
                ImageLoader.getInstance().displayImage(imgUrl, iv_profilePicContact, MyApplication.getDisplayImageOptionsBigTimelineImage());
                // The server address becomes the tag. This enables the delete prompt, and saveLead
                // recognises it by its prefix and does not send it back as a new picture.
                iv_profilePicContact.setTag(imgUrl);
            }

            // status
            int spinnerCtr = 0;
            try {
                for (spinnerCtr = 0; spinnerCtr < sp_status.getAdapter().getCount(); spinnerCtr++) {
                    if (((ModelSpinnerKeyValue) sp_status.getAdapter().getItem(spinnerCtr)).getKeyId() == leadDetail.StatusId) {
                        break;
                    }
                }
                if (spinnerCtr >= sp_status.getAdapter().getCount()) {
                    spinnerCtr = 0;
                }
                sp_status.setSelection(spinnerCtr);
                if (leadDetail.StatusId == 1 && config.GetLeadStatusCannotBeChangedIfQualified()) {
                    sp_status.setEnabled(false);
                }
            } catch (Exception ex) {
                Log.e("LEADAPP", "fLeadEdit - StatusId dropdown set selection error - StatusId: " + leadDetail.StatusId + " - ex:" + ex);
            }

            // source
            int sourceId = leadDetail.SourceId;
            if (leadDetail.CustomSourceId != 0) {
                    sourceId = leadDetail.CustomSourceId;
            }


            spinnerCtr = 0;
            try {
                for (spinnerCtr = 0; spinnerCtr < sp_source.getAdapter().getCount(); spinnerCtr++) {
                    if (((ModelSpinnerKeyValue) sp_source.getAdapter().getItem(spinnerCtr)).getKeyId() == sourceId) {
                        break;
                    }
                }
                if (spinnerCtr >= sp_source.getAdapter().getCount()) {
                    spinnerCtr = 0;
                }
                sp_source.setSelection(spinnerCtr);
            } catch (Exception ex) {
                Log.e("LEADAPP", "fLeadEdit - SourceId dropdown set selection error - SourceId: " + sourceId + " - ex:" + ex);
            }
            // The lead's stored rating is mapped to rating-bar stars here, and saveLead maps it
            // back with getRatingBarValAsTgLeadRating.
            rb_ratingValue.setRating(CommonFunctions.getTgLeadRatingAsRatingBarVal(leadDetail.Rating));

            // The sharing-rights controls are hidden when config forbids rights changes for leads,
            // or when the lead disallows editing them. Otherwise the owner id is set, the hint
            // opens the rights dialog, and the editor and reader objects are filled from the JSON
            // of the lead's writer and reader id lists.
            if (config.GetCantRightChange("Lead")) {
                tv_securityrights.setVisibility(View.GONE);
                tv_securityrightsHint.setVisibility(View.GONE);
            } else if (!canEditSharingRights) {
                tv_securityrights.setVisibility(View.GONE);
                tv_securityrightsHint.setVisibility(View.GONE);
            } else {
                modelSecurityRightsOwner.OwnerId = leadDetail.Owner.Id;
                tv_securityrightsHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                    }
                });
                SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(leadDetail.WritersIdToString), true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
                SecurityRightsHelper.populateSecurityRights(activity, gson.toJson(leadDetail.ReadersIdToString), false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
            }
        }

        // After a recreation the camera paths and the custom field values kept by
        // onSaveInstanceState replace the ones just filled from the lead. A photo whose camera had
        // not yet answered has no file, so it is not shown or sent until its result comes.
        if (savedInstanceState != null) {
            String cameraFilePathPP = savedInstanceState.getString("cameraFilePathPP");
            if (cameraFilePathPP != null) {
                modelCameraFileProfilePic = new ModelCameraFile();
                modelCameraFileProfilePic.CameraFilePath = cameraFilePathPP;
                modelCameraFileProfilePic.CameraFile = new File(cameraFilePathPP);
                // Shows the preview only when the camera file exists.
                if (modelCameraFileProfilePic.CameraFile.exists()) {
                    CustomFieldDataCreateHelper.prepareSelectedPicture(cameraFilePathPP, iv_profilePicContact, R.drawable.silhouette);
                }
            }
            String cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath != null) {
                modelCameraFileCustomFields = new ModelCameraFile();
                modelCameraFileCustomFields.CameraFilePath = cameraFilePath;
                modelCameraFileCustomFields.CameraFile = new File(cameraFilePath);
            }
            // Each custom-field widget gets back the tag saved under its field id, for example key
            // "42" for field 42. Only the tag is set, which is the same value onSaveInstanceState
            // wrote out.
            if (contactCustomFieldDatas != null) {
                for (ModelCustomFieldDatas customFieldData : contactCustomFieldDatas) {
                    View customField = view.findViewById(customFieldData.CustomFieldId);
                    String value = savedInstanceState.getString(String.valueOf(customFieldData.CustomFieldId));
                    if (customField != null && value != null) {
                        customField.setTag(value);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("LEADAPP", "fLeadEdit onPrepareOptionsMenu fired");

        // The items come from a menu that may not contain them, hence each null check. Search is
        // hidden, and tags and save are shown, while this fragment is active.
        final MenuItem itemSearch = menu.findItem(R.id.search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
        }

        final MenuItem itemTags = menu.findItem(R.id.itemTags);
        if (itemTags != null) {
            itemTags.setVisible(true);
        }

        final MenuItem itemSave = menu.findItem(R.id.itemSave);
        if (itemSave != null) {
            itemSave.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("LEADAPP", "fLeadEdit onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            // Opens the tag dialog on the shared chip list, so the edits made there are what
            // saveLead joins into the tag string.
            case R.id.itemTags:
                if (relationChipsTags == null) {
                    relationChipsTags = new ArrayList<>();
                }
                TagManagement.showTags(activity, relationChipsTags);
                return true;
            case R.id.itemSave:
                // saveLead returns true in every path, so the menu event counts as handled even
                // when validation fails.
                return saveLead();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean saveLead() {
        // The name is trimmed and the last name is not. A first name or a last name alone is
        // enough; when both are empty, both fields get the required error.
        String name = et_name.getText().toString().trim();
        String lastName = et_lastname.getText().toString();

        // Every check below runs even after an earlier one fails, so all invalid fields are marked
        // in one pass.
        Boolean hasError = false;
        if (name.isEmpty() && lastName.isEmpty()) {
            et_name.setError(getString(R.string.contact_add_nameisrequired));
            et_lastname.setError(getString(R.string.contact_add_nameisrequired));

            hasError = true;
        } else {
            et_name.setError(null);
            et_lastname.setError(null);
        }

        // A spinner has no setError of its own, so the error is set on the TextView of the
        // selected row, and cleared there when the check passes. With regions configured and the
        // "choose" row selected, regionId is 0 and a required region fails.
        int regionId = 0;
        if (hasRegions) {
            regionId = ((ModelSpinnerKeyValue) sp_region.getSelectedItem()).getKeyId();
        }
        boolean RegionRequired = config.GetLeadRegionRequired();
        if (RegionRequired && regionId == 0) {
            View selectedView = sp_region.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(activity.getString(R.string.thisfieldisrequired));
            }
            hasError = true;
        } else {
            View selectedView = sp_region.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(null);
            }
        }

        // Same check as for the region, on the relationship-type spinner and its required flag
        // from config.
        int relationshipTypeId = 0;
        if (hasRelationshipTypes) {
            relationshipTypeId = ((ModelSpinnerKeyValue) sp_relationship_type.getSelectedItem()).getKeyId();
        }
        boolean RelationshipTypeRequired = config.GetLeadRelationshipTypeRequired();
        if (RelationshipTypeRequired && relationshipTypeId == 0) {
            View selectedView = sp_relationship_type.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(activity.getString(R.string.thisfieldisrequired));
            }
            hasError = true;
        } else {
            View selectedView = sp_relationship_type.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(null);
            }
        }

        // Exactly one of the two ids carries the selection. Custom channel key 14 gives
        // customSourceId 14 and sourceId 0; built-in key 5 gives sourceId 5 and leaves
        // customSourceId null.
        int sourceId = 0;
        Integer customSourceId = null;
        ModelSpinnerKeyValue sourceYV = ((ModelSpinnerKeyValue) sp_source.getSelectedItem());
        if (hasCustomSource) {
            customSourceId = sourceYV.getKeyId();
        } else {
            sourceId = sourceYV.getKeyId();
        }

        boolean SourceIsRequired = config.GetLeadSourceIsRequired();
        // The required check looks at whichever id is in use, so key 0, the first row of either
        // list, fails when a source is required.
        if (SourceIsRequired && ((hasCustomSource && (customSourceId == null || customSourceId == 0)) || (!hasCustomSource && sourceId == 0))) {
            View selectedView = sp_source.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(activity.getString(R.string.thisfieldisrequired));
            }
            hasError = true;
        } else {
            View selectedView = sp_source.getSelectedView();
            if (selectedView != null && selectedView instanceof TextView) {
                TextView selectedTextView = (TextView) selectedView;
                selectedTextView.setError(null);
            }
        }

        ArrayList<ModelCustomFieldDataEditVo> dataList = new ArrayList<>();
        // The helper validates the custom-field rows and fills dataList with their values. It runs
        // before the combined check, so its own error marks appear even when a standard field has
        // already failed.
        Boolean customFieldsHasError = CustomFieldDataCreateHelper.preparaCustomFieldDatasToSaveForEdit(activity, ll_customFields, contactCustomFieldDatas, dataList);

        if (!hasError && !customFieldsHasError) {
            String companyName = et_companyname.getText().toString().trim();
            String position = et_position.getText().toString().trim();

            String emailwork = et_emailwork.getText().toString();
            String emailpersonal = et_emailpersonal.getText().toString();
            String phonework = et_phonework.getText().toString();
            String phonefaxwork = et_phonefaxwork.getText().toString();
            String phonemobile = et_phonemobile.getText().toString();
            String whatsapp = et_whatsapp.getText().toString();
            String description = et_description.getText().toString();
            String addresswork = et_addresswork.getText().toString();
            String website = et_website.getText().toString();

            String taxno = et_taxno.getText().toString();
            String taxoffice = et_taxoffice.getText().toString();

            // Tags hold the server ids stored in onCreateView and are parsed back from text. A
            // field that had no matching entry keeps id 0.
            int emailworkId = 0;
            if (et_emailwork.getTag() != null) {
                emailworkId = Integer.valueOf(et_emailwork.getTag().toString());
            }
            int phoneworkId = 0;
            if (et_phonework.getTag() != null) {
                phoneworkId = Integer.valueOf(et_phonework.getTag().toString());
            }
            int phonemobileId = 0;
            if (et_phonemobile.getTag() != null) {
                phonemobileId = Integer.valueOf(et_phonemobile.getTag().toString());
            }
            int whatsappId = 0;
            if (et_whatsapp.getTag() != null) {
                whatsappId = Integer.valueOf(et_whatsapp.getTag().toString());
            }
            int addressworkId = 0;
            if (et_addresswork.getTag() != null) {
                addressworkId = Integer.valueOf(et_addresswork.getTag().toString());
            }
            int emailpersonalId = 0;
            if (et_emailpersonal.getTag() != null) {
                emailpersonalId = Integer.valueOf(et_emailpersonal.getTag().toString());
            }
            int phonefaxworkId = 0;
            if (et_phonefaxwork.getTag() != null) {
                phonefaxworkId = Integer.valueOf(et_phonefaxwork.getTag().toString());
            }
            int websiteId = 0;
            if (et_website.getTag() != null) {
                websiteId = Integer.valueOf(et_website.getTag().toString());
            }
            if (leadDetail.Contactinfos == null)
                leadDetail.Contactinfos = new ArrayList<>();

            // Merge rule for each contact field: the entry with the same type name, subtype and
            // tagged id gets the new text, even when that text is empty. Failing that, non-empty
            // text is appended as a new entry with the type id shown, and an empty field adds
            // nothing.
            Boolean phoneworkExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Work") && i.Id == phoneworkId) {
                    phoneworkExistInContactinfos = true;
                    i.Value = phonework;
                    break;
                }
            }
            if (!phoneworkExistInContactinfos && !TextUtils.isEmpty(phonework)) {
                ModelContactInfos mainPhone = new ModelContactInfos();
                mainPhone.Value = phonework;
                mainPhone.ContactinfoTypeId = 1;
                mainPhone.ContactinfoTypeName = "Phone";
                mainPhone.ContactinfoTypeSubType = "Work";
                leadDetail.Contactinfos.add(mainPhone);
            }

            // Same merge for the mobile phone. For example, a mobile tagged 12 and edited updates
            // entry 12, while a mobile typed into a field that had no entry adds one with
            // ContactinfoTypeId 3.
            Boolean phonemobileExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Mobile") && i.Id == phonemobileId) {
                    phonemobileExistInContactinfos = true;
                    i.Value = phonemobile;
                    break;
                }
            }
            if (!phonemobileExistInContactinfos && !TextUtils.isEmpty(phonemobile)) {
                ModelContactInfos mobilePhone = new ModelContactInfos();
                mobilePhone.Value = phonemobile;
                mobilePhone.ContactinfoTypeId = 3;
                mobilePhone.ContactinfoTypeName = "Phone";
                mobilePhone.ContactinfoTypeSubType = "Mobile";
                leadDetail.Contactinfos.add(mobilePhone);
            }

            // Same merge for the WhatsApp number, matched on subtype "WhatsApp" and added with
            // ContactinfoTypeId 24.
            Boolean whatsappExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("WhatsApp") && i.Id == whatsappId) {
                    whatsappExistInContactinfos = true;
                    i.Value = whatsapp;
                    break;
                }
            }
            if (!whatsappExistInContactinfos && !TextUtils.isEmpty(whatsapp)) {
                ModelContactInfos whatsAppPhone = new ModelContactInfos();
                whatsAppPhone.Value = whatsapp;
                whatsAppPhone.ContactinfoTypeId = 24;
                whatsAppPhone.ContactinfoTypeName = "Phone";
                whatsAppPhone.ContactinfoTypeSubType = "WhatsApp";
                leadDetail.Contactinfos.add(whatsAppPhone);
            }

            // Same merge for the fax number; new entries get ContactinfoTypeId 4.
            Boolean phonefaxworkExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Phone") && i.ContactinfoTypeSubType.equals("Fax") && i.Id == phonefaxworkId) {
                    phonefaxworkExistInContactinfos = true;
                    i.Value = phonefaxwork;
                    break;
                }
            }
            if (!phonefaxworkExistInContactinfos && !TextUtils.isEmpty(phonefaxwork)) {
                ModelContactInfos workFax = new ModelContactInfos();
                workFax.Value = phonefaxwork;
                workFax.ContactinfoTypeId = 4;
                workFax.ContactinfoTypeName = "Phone";
                workFax.ContactinfoTypeSubType = "Fax";
                leadDetail.Contactinfos.add(workFax);
            }

            // Same merge for the business email; new entries get ContactinfoTypeId 5.
            Boolean emailworkExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Email") && i.ContactinfoTypeSubType.equals("Business") && i.Id == emailworkId) {
                    emailworkExistInContactinfos = true;
                    i.Value = emailwork;
                    break;
                }
            }
            if (!emailworkExistInContactinfos && !TextUtils.isEmpty(emailwork)) {
                ModelContactInfos email = new ModelContactInfos();
                email.Value = emailwork;
                email.ContactinfoTypeId = 5;
                email.ContactinfoTypeName = "Email";
                email.ContactinfoTypeSubType = "Business";
                leadDetail.Contactinfos.add(email);
            }

            // Same merge for the personal email; new entries get ContactinfoTypeId 6.
            Boolean emailpersonalExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Email") && i.ContactinfoTypeSubType.equals("Personal") && i.Id == emailpersonalId) {
                    emailpersonalExistInContactinfos = true;
                    i.Value = emailpersonal;
                    break;
                }
            }
            if (!emailpersonalExistInContactinfos && !TextUtils.isEmpty(emailpersonal)) {
                ModelContactInfos personalEmail = new ModelContactInfos();
                personalEmail.Value = emailpersonal;
                personalEmail.ContactinfoTypeId = 6;
                personalEmail.ContactinfoTypeName = "Email";
                personalEmail.ContactinfoTypeSubType = "Personal";
                leadDetail.Contactinfos.add(personalEmail);
            }

            // Same merge for the business address, which may hold the multi-line text filled in by
            // onLocationChanged; new entries get ContactinfoTypeId 20.
            Boolean addressworkExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Address") && i.ContactinfoTypeSubType.equals("Business") && i.Id == addressworkId) {
                    addressworkExistInContactinfos = true;
                    i.Value = addresswork;
                    break;
                }
            }
            if (!addressworkExistInContactinfos && !TextUtils.isEmpty(addresswork)) {
                ModelContactInfos addressWork = new ModelContactInfos();
                addressWork.Value = addresswork;
                addressWork.ContactinfoTypeId = 20;
                addressWork.ContactinfoTypeName = "Address";
                addressWork.ContactinfoTypeSubType = "Business";
                leadDetail.Contactinfos.add(addressWork);
            }

            // Same merge for the website, matched on type "Web" and subtype "Website"; new entries
            // get ContactinfoTypeId 17.
            Boolean websiteExistInContactinfos = false;
            for (ModelContactInfos i : leadDetail.Contactinfos) {
                if (i.ContactinfoTypeName.equals("Web") && i.ContactinfoTypeSubType.equals("Website") && i.Id == websiteId) {
                    websiteExistInContactinfos = true;
                    i.Value = website;
                    break;
                }
            }
            if (!websiteExistInContactinfos && !TextUtils.isEmpty(website)) {
                ModelContactInfos web = new ModelContactInfos();
                web.Value = website;
                web.ContactinfoTypeId = 17;
                web.ContactinfoTypeName = "Web";
                web.ContactinfoTypeSubType = "Website";
                leadDetail.Contactinfos.add(web);
            }

            //Get Tags
            String strTags = "";
            // Chips "a" and "b" build "a,b,", and removeLastChar then gives "a,b".
            for (ModelRelationChips i : relationChipsTags
            ) {
                strTags += i.getName() + ",";
            }
            strTags = CommonFunctions.removeLastChar(strTags);

            // only a newly picked local picture is sent; the server image URL is not
            String profilePictureUrl = "";
            // A tag that begins with the server image address gives an empty value, so an
            // unchanged server photo is not uploaded again. Any other non-empty tag, such as one
            // set by the picture helpers, is sent.
            if (iv_profilePicContact.getTag() != null && !iv_profilePicContact.getTag().toString().isEmpty() && !iv_profilePicContact.getTag().toString().startsWith("https://api.leadapp.example/")) {
                profilePictureUrl = iv_profilePicContact.getTag().toString();
            }
            // The status is the selected row's key, not its position. The float rating is
            // truncated before mapping, so 3.5 stars count as 3.
            int statusId = ((ModelSpinnerKeyValue) sp_status.getSelectedItem()).getKeyId();
            Integer rating = CommonFunctions.getRatingBarValAsTgLeadRating((int) rb_ratingValue.getRating());

            // The task runs asynchronously and reports to asyncListenerLeadEdit.onComplete.
            // Custom-field values go in dataList, and the contact list sent is the one merged
            // above.
            new TaskLeadEdit(asyncListenerLeadEdit, getActivity(), id, name, lastName, companyName,
                    position, leadDetail.Contactinfos, description, strTags,
                    profilePictureUrl, clearProfilePhoto, statusId, sourceId, customSourceId, rating, regionId, relationshipTypeId, taxno, taxoffice,
                    modelSecurityRightsEditors, modelSecurityRightsReaders, canEditSharingRights, modelSecurityRightsOwner, dataList).execute();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LEADAPP", "fLeadEdit onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode);

        // Every result is offered in turn to the custom-field, profile-picture and barcode-reader
        // helpers. The profile-picture holder is created first if absent, because that helper is
        // handed it directly.
        CustomFieldDataCreateHelper.onActivityResultCustomFieldsCustomFieldsAndDatas(requestCode, resultCode, data, activity, this, ll_customFields, modelCameraFileCustomFields, null, contactCustomFieldDatas, false, 1);

        if (modelCameraFileProfilePic == null)
            modelCameraFileProfilePic = new ModelCameraFile();
        CustomFieldDataCreateHelper.onActivityResultProfilePic(requestCode, resultCode, data, activity, this,
                modelCameraFileProfilePic, iv_profilePicContact, R.drawable.silhouette);

        CustomFieldDataCreateHelper.onActivityResultCustomFieldsBarcodeReader(requestCode, resultCode, data, ll_customFields);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        Log.d("LEADAPP", "fLeadEdit onRequestPermissionsResult requestCode:" + requestCode);

        // As in onActivityResult, every permission result first goes to the custom-field and
        // profile-picture helpers. Only code 102, the location request, is handled here.
        CustomFieldDataCreateHelper.onRequestPermissionsResultForEdit(requestCode, permissions, results, activity, this, modelCameraFileCustomFields, contactCustomFieldDatas);

        if (modelCameraFileProfilePic == null)
            modelCameraFileProfilePic = new ModelCameraFile();
        CustomFieldDataCreateHelper.onRequestPermissionsResultProfilePic(requestCode, permissions, results, activity, this,
                modelCameraFileProfilePic);

        switch (requestCode) {
            case 102: // ACCESS_FINE_LOCATION
                // Code 102 requests a single permission, so results[0] is its outcome. If it is
                // granted, the updates start that onConnected could not start before.
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("LEADAPP", "fLeadEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);

                } else {
                    Log.d("LEADAPP", "fLeadEdit onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");

                    KeyboardHelper.hideKeyboard(getActivity());
                    // If it is denied, the snackbar action opens this app's system settings page,
                    // built from a "package:" URI with the package name.
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG).setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).show();
                }
                break;
            default:
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("LEADAPP", "fLeadEdit - locationClient onConnected fired");
        // Updates begin only if LocationUtils.ServicesConnected passes. Without the fine-location
        // permission the request goes through requestPermission_ACCESS_FINE_LOCATION, and the
        // result continues in onRequestPermissionsResult under code 102.
        if (LocationUtils.ServicesConnected()) {
            Log.d("LEADAPP", "fLeadEdit - locationClient onConnected - start requesting location updates");
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("LEADAPP", "fLeadEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                requestPermission_ACCESS_FINE_LOCATION();
            } else {
                Log.d("LEADAPP", "fLeadEdit - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }
        }
    }

    /**
     * Both paths request ACCESS_FINE_LOCATION under code 102. The indefinite snackbar only delays
     * the request until OK is tapped.
     */
    private void requestPermission_ACCESS_FINE_LOCATION() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("LEADAPP", "fLeadEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request the permission
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
                }
            }).show();
        } else {
            Log.d("LEADAPP", "fLeadEdit requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");

            // No explanation needed, we can request the permission.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The geocoder is asked for at most one address for the fix. An IOException is logged and
        // leaves the work address untouched.
        Geocoder gcd = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = null;

        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            Log.e("LEADAPP", "onLocationChanged - exception:" + e.toString());
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // Generate a single string with all address lines separated by the line
            // separator string.
            ArrayList<String> addressFragments = new ArrayList<String>();
            // Address lines are joined with the system line separator: lines "Main St 1" and
            // "City" give "Main St 1\nCity". When there are no lines, getMaxAddressLineIndex
            // returns -1 and the field is set to an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            String mylocastion = TextUtils.join(System.getProperty("line.separator"), addressFragments);

            et_addresswork.setText(mylocastion);
        }

        // If the client is connected
        if (mLocationClient.isConnected()) {
            Log.d("LEADAPP", "fLeadEdit onLocationChanged removeLocationUpdates");
            /*
             * Remove location updates for a listener.
             * The current Fragment is the listener, so
             * the argument is "this".
             */
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }

        // Hide the progress dialog.
        dialogMyLocation.dismiss();
    }
}
