/*
 * Runs the screen where a user writes a new note or edits an existing one, with related-entity
 * chips, uploaded attachments, an optional map location, sharing rights, an optional back-dated
 * time and a hide-from-newsfeed flag. onCreateView reads the arguments and any saved state, seeds
 * the relation and attachment lists, and wires the toolbar buttons to dialogs, pickers and the
 * location map. Each picked or captured file is uploaded at once by TaskPostAttachment, and its
 * listener appends the result to attachmentChips. The Save menu item hands text, chips, location
 * and rights to TaskPostNote, whose listener opens fNewsFeed with the same entity context on
 * success. relationChips, attachmentChips and lastLocation form the note's payload and survive
 * activity recreation through the retained instance and the saved-state bundle.
 */
package fragments;

import adapterupdaters.AdapterUpdaterTaskFullSearch;

import adapters.OpportunityArrayAdapterExtension;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.FragmentCompat;

import asynctasks.TaskAttachmentDelete;
import asynctasks.TaskOpportunitiesDialogGet;
import asynctasks.TaskPostAttachment;
import asynctasks.TaskPostNote;

import com.syvivik.ContactsCompletionView;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tokenautocomplete.TokenCompleteTextView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.CustomSpans;
import helpers.InplaceCreateEntity;
import helpers.KeyboardHelper;
import helpers.LocationUtils;
import helpers.SecurityRightsHelper;
import helpers.fragmentHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import models.ModelAttachment;
import models.ModelAttachmentChips;
import models.ModelOpportunityOfList;
import models.ModelPostAttachments;
import models.ModelPostNoteResult;
import models.ModelRelatedEntities;
import models.ModelRelatedEntitiesCrmEntity;
import models.ModelRelationChips;
import models.ModelSecurityRights;
import models.ModelSecurityRightsOwner;

/**
 * Besides being a fragment, the class is the token listener for the relations field, the
 * pull-to-refresh listener for the opportunity picker, the fused location listener, the location
 * client's connection callbacks and the permission result callback. config and
 * currentSelectedDomain are not declared here and are inherited, and onCreateView assigns config
 * before any other method reads it.
 */
public class fNotePost extends BaseFragment
        implements TokenCompleteTextView.TokenListener, PullToRefreshBase.OnRefreshListener<ListView>, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, FragmentCompat.OnRequestPermissionsResultCallback {
    /**
     * Host activity stored in onAttach, which runs before onCreateView, so every later lifecycle
     * method and click handler can use it for views, system services and dialogs.
     */
    private Activity activity;
    /**
     * Root view inflated in onCreateView; onPause and showAddLocation pass its window token when
     * hiding the soft keyboard.
     */
    private View view;
    private EditText et_note;
    /**
     * Child map fragment placed in rl_mapholder by onActivityCreated; setUpMapIfNeeded
     * dereferences it, so it needs onActivityCreated to have run first, which the fragment
     * lifecycle guarantees before onResume.
     */
    private SupportMapFragment fragment;
    private ImageView iv_addrelations, iv_addlocation, iv_addfile, iv_addsecurityrights;
    private Button bt_turnofflocation;
    private RelativeLayout rl_mapholder, rl_turnofflocation;
    /**
     * Stays null until the asynchronous map callback fires; onLocationChanged checks it, while
     * setUpMap and the map-type menu items use it directly.
     */
    private GoogleMap mMap;
    /**
     * Built once in onCreate; onStart connects it when location is enabled in config,
     * showAddLocation connects it on demand otherwise, and onStop removes updates and disconnects
     * it.
     */
    private GoogleApiClient mLocationClient;
    /**
     * Update settings used by every requestLocationUpdates call in the class: high accuracy, a
     * 5000 ms interval and a 1000 ms fastest interval.
     */
    private LocationRequest mLocationRequest;
    /**
     * The location sent with the note; null means none. onLocationChanged sets it, the turn-off
     * button clears it, and the saved bundle carries it across recreation.
     */
    private Location lastLocation;
    /**
     * Read from the arguments and passed back unchanged in the bundle given to fNewsFeed after a
     * successful save.
     */
    private boolean showstats;

    /**
     * Attachments already uploaded to the server for this note. The upload listener adds to it,
     * the delete listener removes from it, TaskPostNote receives it, and its size drives the
     * attachment icon and the Save check.
     */
    private ArrayList<ModelAttachmentChips> attachmentChips;
    /**
     * Adapter over the same attachmentChips list; it is rebuilt each time the attachment dialog
     * opens or an item is deleted, and notified after uploads.
     */
    private ArrayAdapterExtensionAttachments adapterAttachmentList;
    /**
     * Entities the note is related to. It is seeded from the arguments or the edited note, grown
     * by onTokenAdded, rebuilt from the token field by onTokenRemoved, and sent to TaskPostNote.
     */
    private ArrayList<ModelRelationChips> relationChips;
    /**
     * Token input inside the relations dialog; it stays null until showRelationList has run, and
     * RunTask and onTokenAdded read its current objects.
     */
    private ContactsCompletionView multiAutoCompleteTextView1;
    /**
     * Suggestion adapter for the token field; its getFilter returns the debouncing filter below,
     * and the search task fills it with results.
     */
    private ArrayAdapter<ModelRelationChips> adapter;
    private Filter filter;
    /**
     * List inside the attachments dialog, kept so the delete listener can swap in a new adapter
     * and an empty-view label.
     */
    private ListView fListAttachments;
    /**
     * Pull-to-refresh list in the opportunity picker dialog; RunTask and onLoadMore use it for
     * refresh state.
     */
    private PullToRefreshListView fList;
    /**
     * Set to true when the opportunity picker opens, then replaced by each opportunities result;
     * onLoadMore stops paging when it is false.
     */
    private boolean mHaveMoreDataToLoad;
    /**
     * Checkbox in the relations dialog; it stays null until that dialog opens, so
     * colorizeSelecteds checks it before changing visibility.
     */
    private CheckBox chkHideFromNewsfeed;

    /**
     * File the camera app writes into; takePictureIntent creates it, and the camera branch of
     * onActivityResult recompresses and uploads it.
     */
    private File cameraFile;
    /**
     * Note id from the arguments; a value above 0 switches to edit mode. It is passed to
     * TaskPostNote and to TaskAttachmentDelete, and 0 means a new note.
     */
    private int id;
    /**
     * HTML body of the note being edited; onCreateView renders it into et_note with Html.fromHtml.
     */
    private String body;
    /**
     * JSON arrays of the edited note's related entities and attachments, parsed only on first
     * creation in edit mode.
     */
    private String jsonRelatedEntities;
    private String jsonAttachments;
    /**
     * JSON sharing lists of the edited note, given to SecurityRightsHelper.populateSecurityRights
     * when in edit mode.
     */
    private String jsonReadersIdToString;
    private String jsonWritersIdToString;

    /**
     * String copy of cameraFile's path, saved in the instance bundle so cameraFile can be rebuilt
     * if the activity is recreated while the camera app is open.
     */
    private String cameraFilePath;
    /**
     * True only when id is above 0. It hides the location button, selects which sharing lists are
     * loaded, and is stored as a string on newly uploaded attachment chips.
     */
    public boolean isEditMode;

    /**
     * Callbacks created in onAttach and handed to the asynchronous tasks; each one runs its
     * completion logic against this fragment's fields.
     */
    public TaskPostNote.AsyncListenerPostNote asyncListenerPostNote;
    public TaskPostAttachment.AsyncListenerPostAttachment asyncListenerPostAttachment;
    public TaskAttachmentDelete.AsyncListenerDeleteAttachment asyncListenerDeleteAttachment;
    public TaskOpportunitiesDialogGet.AsyncListenerOpportunities asyncListenerOpportunities;
    /**
     * Most recent save task, kept so onDetach can cancel it while it is still running.
     */
    private TaskPostNote factoryPostNote;


    /**
     * Dialogs whose showing state onSaveInstanceState records, so that onCreateView can reopen
     * them after recreation.
     */
    private Dialog alertDialogRelations, alertDialogAttachments, alertDialogSecurityRights;

    /**
     * Sent with the note. It starts true for an nType of 16, and the relations dialog's OK button
     * copies the checkbox into it.
     */
    private boolean hideFromNewsfeed = false;

    /**
     * Adapter for the opportunity picker list, created fresh each time the picker opens and passed
     * to TaskOpportunitiesDialogGet.
     */
    private OpportunityArrayAdapterExtension adapterOpp;
    /**
     * Next page for the opportunity picker. It starts at 1 when the picker opens, a full refresh
     * sets it back to 1, and each result replaces it.
     */
    public int page;


    //fEntity begin

    private int nType;
    /**
     * Entity context block: these nt_ fields come from the arguments. A few of them seed relation
     * chips, and all are copied back into the fNewsFeed bundle after a successful save so the feed
     * returns to the same entity.
     */
    private Boolean nt_bIsOwn;
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_Gender;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_company_isFavorite;
    private Boolean nt_contact_isFavorite;
    private String nt_company_tradingName;
    private int nt_departmentId;
    private String nt_departmentName;
    /**
     * Fields initialised here are assigned again in onCreateView before the arguments are read, so
     * these initial values only matter until then.
     */
    private int nt_opp_RelatedEntityId = 0;
    private String nt_opp_RelatedEntityName = "";
    private String nt_opp_RelatedEntityController = "";
    private Boolean nt_opp_RelatedEntityOwn = false;
    private String nt_opp_owner_name = "";
    private String nt_opp_statusText = "";
    private String nt_opp_probability;
    private int nt_opp_statusId = 0;
    private Boolean nt_opp_isFavorite = false;
    private Boolean nt_opportunity_canEdit = false;
    private String nt_opp_stageText;
    private Date nt_opp_closeDate;
    private String nt_opp_JsonClosedBy;
    private int nt_opp_StageId;
    private int nt_opp_CustomStageId;
    private String nt_opportunity_color;
    private Double nt_opp_realizedamount;
    private String nt_opp_realizedcurrencyname;
    private String nt_opp_reason;
    private String nt_opp_reason_dropdown;
    private String nt_opp_JsonAttn;
    private Boolean nt_product_notavaliable = false;
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private String nt_product_jsonProductDetail;
    private int nt_task_priority;
    private int nt_task_activitytype;
    private String nt_task_jsonRelatedEntities;
    private Boolean nt_company_notavaliable = false;
    /**
     * Sharing lists inherited from the entity. When both are empty on a new note, the default Note
     * rights are loaded instead.
     */
    private String nt_jsonReadersIdToString ="";
    private String nt_jsonWritersIdToString="";
    /**
     * From the arguments; in edit mode it hides the sharing button when false, and it is passed to
     * TaskPostNote.
     */
    private Boolean canEditSharingRights=false;
    private int ownerId=0;
    private String nt_order_stage = "";
    private int nt_order_RelatedEntityId=0;
    private String nt_order_RelatedEntityName="";
    private String nt_order_RelatedEntityController="";
    private Boolean nt_order_RelatedEntityOwn=false;
    private int nt_order_StageId = 0;
    private int nt_order_Status;
    private int nt_order_CustomStageId;
    private String nt_order_color = "";
    private Boolean nt_order_canEdit = false;
    private Boolean nt_order_addedToAccount = false;
    private int nt_order_relatedEntityOpportunityId=0;
    private String nt_order_relatedEntityOpportunityDisplayname="";
    private String nt_order_relatedEntityOpportunityClassName="";
    private Boolean nt_order_relatedEntityOpportunityOwn=false;
    private String nt_order_JsonAttn;
    private Date nt_order_FullfilledDate;
    private int nt_order_documentStatus;
    private Boolean nt_order_documentCanApprove=false;
    private Boolean nt_order_documentApplicationApproval=false;
    private String nt_order_documentApprovedByName;
    private Date nt_order_documentApproveDate;
    private String nt_order_documentStatusColor;
    private String nt_order_documentApprovalDescription;
    private String jsonOrderGet;

    private String nt_proposal_stage;
    private int nt_proposal_StageId;
    private String nt_proposal_stageDescription;
    private String nt_proposal_JsonAttn;
    private String nt_proposal_JsonSubmittedBy;
    private Serializable nt_proposal_stageChangeDate;
    private int nt_proposal_RelatedEntityId=0;
    private String nt_proposal_RelatedEntityName;
    private String nt_proposal_RelatedEntityController;
    private Boolean nt_proposal_RelatedEntityOwn = false;
    private int nt_proposal_relatedEntityOpportunityId=0;
    private String nt_proposal_relatedEntityOpportunityDisplayname;
    private String nt_proposal_relatedEntityOpportunityClassName;
    private Boolean nt_proposal_relatedEntityOpportunityOwn=false;
    private String nt_proposal_color = "";
    private Boolean nt_proposal_canEdit=false;
    private int nt_proposal_documentStatus;
    private Boolean nt_proposal_documentCanApprove=false;
    private Boolean nt_proposal_documentApplicationApproval=false;
    private String nt_proposal_documentApprovedByName;
    private Date nt_proposal_documentApproveDate;
    private String nt_proposal_documentStatusColor;
    private String nt_proposal_documentApprovalDescription;


    private Boolean nt_customappdoc_documentCanApprove=false;
    private Boolean nt_customappdoc_documentApplicationApproval = false;
    private String jsonCustomApplication_document;
    private String nt_customappdoc_customAppName;
    private int nt_customappdoc_customAppId;
    private String nt_customappdoc_documentStatusColor;
    private int nt_customappdoc_documentStatus;
    private String nt_customappdoc_documentApprovedByName;
    private Date nt_customappdoc_documentApproveDate;

    private String nt_lead_companyname;
    private String nt_lead_position;
    private Boolean nt_lead_isfavorite=false;
    private String nt_lead_statuscolor;
    private Boolean nt_lead_editable=false;
    private int nt_lead_statusid;
    private Date nt_lead_qualifieddate;
    private String nt_lead_qualifiedbydisplayname;
    private String nt_lead_statusReason;
    private int nt_lead_rating;
    private Boolean nt_lead_converted=false;
    //fEntity End

    final ModelSecurityRights modelSecurityRightsEditors = new ModelSecurityRights();
    /**
     * Editor, reader and owner rights models filled by SecurityRightsHelper and read by
     * TaskPostNote. Being final, the dialog and the save task work on the same instances for the
     * whole life of the fragment.
     */
    final ModelSecurityRights modelSecurityRightsReaders = new ModelSecurityRights();
    final ModelSecurityRightsOwner modelSecurityRightsOwner = new ModelSecurityRightsOwner();

    /**
     * Retaining the instance keeps this object, with its chips, location and client, across
     * activity recreation, so onCreateView creates the lists only when they are null. The location
     * client is built on the application context, not the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //save configuration changes between recreates of activity
        setRetainInstance(true);
        //add menu callbacks for that fragment
        setHasOptionsMenu(true);
        Log.d("TEAMGRAM", "fNotePost onCreate fired");
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000L);
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Connects only when location is enabled in config, and onConnected then starts updates. When
     * it is disabled, showAddLocation connects only once the user asks for a location.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fNotePost onStart fired");
        if (config.EnableLocation()) {
            mLocationClient.connect();
        }

    }

    /**
     * Asks for the map if it is not ready yet, then collapses the map holder, so the map starts
     * hidden after each resume even when a location is attached.
     */
    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fNotePost onResume fired");
        super.onResume();
        setUpMapIfNeeded();
        hideMapFragment();

    }

    /**
     * Updates are removed while the client is still connected because the removal call needs a
     * live client; onStart reconnects on the next start.
     */
    @Override
    public void onStop() {
        Log.d("TEAMGRAM", "fNotePost onStop fired");
        if (!(mLocationClient == null)) {
            if (mLocationClient.isConnected()) {
                /*
                 * Remove location updates for a listener.
                 * The current Activity is the listener, so
                 * the argument is "this".
                 */
                Log.d("TEAMGRAM", "fNotePost onStop removeLocationUpdates");
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            }
            /*
             * After disconnect() is called, the client is
             * considered "dead".
             */
            Log.d("TEAMGRAM", "fNotePost onStop disconnect from locationClient");
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Requests the map from the SupportMapFragment if it has not been obtained yet.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // The map arrives on a later callback, so mMap stays null in the meantime and
            // onLocationChanged skips drawing. Calls made before the callback fires each register
            // another callback, and the last one to arrive sets the field.
            fragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                }
            }

            );
        }
    }

    /**
     * Draws a marker and an accuracy circle for the given location and zooms the camera in on it.
     */
    private void setUpMap(Location location) {
        // With no fix yet, as when showAddLocation opens the map before the first update, nothing
        // is drawn and the icon is left unchanged.
        if (location == null) {
            return;
        }
        // Rebuilds the options menu so onPrepareOptionsMenu can show the map-type item for the
        // expanded map.
        activity.invalidateOptionsMenu();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Clearing first means only one marker and circle are on screen, for the newest fix.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(latLng));

        // setMyLocationEnabled needs the fine location permission granted, so the call sits inside
        // that check.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(false);
        }

        // The accuracy is a radius in meters, and Location reports 0 when no accuracy is known, in
        // which case no circle is drawn. Example: an accuracy of 25 draws a 25 m circle around the
        // marker.
        if (location.getAccuracy() > 0) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(latLng);
            circleOptions.radius(location.getAccuracy());
            Log.d("TEAMGRAM", "setupMap location.getAccuracy:" + location.getAccuracy());
            circleOptions.fillColor(0x336666FF);
            circleOptions.strokeColor(0xFF6666FF);
            circleOptions.strokeWidth(3);
            mMap.addCircle(circleOptions);
        }

        // The zoom level comes from CustomSpans.getZoomLevel based on the accuracy, and it is
        // logged and used as the loop bound below.
        int zoomlevel = CustomSpans.getZoomLevel(location.getAccuracy());
        Log.d("TEAMGRAM", "setupMap zoomlevel:" + zoomlevel);

        // Issues one animateCamera call per whole zoom level from 1 up to zoomlevel, all on the
        // same target. Example: zoomlevel 3 sends calls at zoom 1, 2 and 3. A zoomlevel below 1
        // sends none, and the camera stays where it was.
        for (float z = 1; z <= zoomlevel; z++) {
            CameraUpdate cupdate = CameraUpdateFactory.newCameraPosition((new CameraPosition.Builder().target(latLng).zoom(z).build()));
            Log.d("TEAMGRAM", "setupMap animating camera to zoomlevel:" + z + "/" + zoomlevel);
            mMap.animateCamera(cupdate);
        }

        // Marks the location button as having a location, the same icon colorizeSelecteds sets
        // when lastLocation is not null.
        iv_addlocation.setImageResource(R.drawable.ic_action_location_selected);

    }

    /**
     * Runs after onCreateView, so the activity's view tree already contains et_note. It forces the
     * keyboard up and makes the window resize around it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fNotePost onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
        et_note = (EditText) activity.findViewById(R.id.et_note);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_note, InputMethodManager.SHOW_FORCED);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        hideMapFragment();
        // Tapping the text collapses the map holder, but the attached location is kept.
        if (et_note != null) {
            et_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideMapFragment();
                }
            });
        }

        // Reuses a map fragment that is already in the holder, as after recreation, and creates
        // and commits a new one only when there is none, so the holder never gets two maps.
        FragmentManager fm = getChildFragmentManager();
        fragment = (SupportMapFragment) fm.findFragmentById(R.id.rl_mapholder);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.rl_mapholder, fragment).commit();
        }


        // Asks for the map as soon as the fragment exists, so it may be ready before the first
        // location fix.
        setUpMapIfNeeded();
    }

    /**
     * Collapses the map by setting its height to 0 rather than changing visibility;
     * showAddLocation and onPrepareOptionsMenu both treat height 0 as hidden. Unlike the turn-off
     * button, it leaves lastLocation and the icon alone.
     */
    private void hideMapFragment() {
        rl_mapholder.getLayoutParams().height = 0;
        rl_turnofflocation.setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
    }

    /**
     * Saves the camera path, both chip lists, which of the three dialogs is open, and the last
     * location; onCreateView reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fNotePost onSaveInstanceState fired");
        Log.d("TEAMGRAM", "fNotePost onSaveInstanceState - relationChips:" + relationChips + " - attachmentChips:" + attachmentChips + " - lastLocation:" + lastLocation);
        savedInstanceState.putString("cameraFilePath", cameraFilePath);
        savedInstanceState.putSerializable("relationChips", relationChips);
        savedInstanceState.putSerializable("attachmentChips", attachmentChips);
        savedInstanceState.putBoolean("isAttachmentsDialogShowing", alertDialogAttachments != null && alertDialogAttachments.isShowing());
        savedInstanceState.putBoolean("isRelationsDialogShowing", alertDialogRelations != null && alertDialogRelations.isShowing());
        savedInstanceState.putBoolean("isSecurityRightsDialogShowing", alertDialogSecurityRights != null && alertDialogSecurityRights.isShowing());
        savedInstanceState.putParcelable("lastLocation", lastLocation);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sets the title and builds all four task listeners here, so they exist before onCreateView
     * can start an import upload.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fNotePost onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
        activity.setTitle(Html.fromHtml(getString(R.string.app_name)));
        Log.d("TEAMGRAM", "fNotePost onAttach title created");
        asyncListenerPostNote = new TaskPostNote.AsyncListenerPostNote() {
            @Override
            public void onComplete(ModelPostNoteResult postNoteResult) {
                Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostNote onComplete");
                // The success path needs both a true result and the fragment still attached,
                // because it uses getString and getFragmentManager. It clears the text, shows a
                // confirmation and opens the news feed.
                if (postNoteResult != null) {
                    if (postNoteResult.Result == true && isAdded()) {
                        et_note.setText(null);
                        Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.pn_notesaved), 0)
                                .show();
                        // The keys match the ones onCreateView reads, so the feed receives the
                        // entity context this note was opened with.
                        fNewsFeed fnewsfeed = new fNewsFeed();
                        Bundle bundle = new Bundle();
                        bundle.putString("selectedDomainOfId", config.SelectedDomain());
                        bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                        bundle.putInt("nt_entityId", nt_entityId);
                        bundle.putString("nt_Name", nt_Name);
                        bundle.putString("nt_entityType", nt_entityType);
                        bundle.putString("nt_Position", nt_Position);
                        bundle.putString("nt_CompanyName", nt_CompanyName);
                        bundle.putInt("nt_CompanyId", nt_CompanyId);
                        bundle.putString("nt_Gender", nt_Gender);
                        bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                        // The null guards turn an unset Boolean into false before unboxing,
                        // because putBoolean takes a primitive.
                        bundle.putBoolean("nt_company_isFavorite", nt_company_isFavorite == null ? false : nt_company_isFavorite);
                        bundle.putBoolean("nt_contact_isFavorite", nt_contact_isFavorite == null ? false : nt_contact_isFavorite);
                        bundle.putString("nt_company_tradingName", nt_company_tradingName);
                        bundle.putInt("nt_departmentId", nt_departmentId);
                        bundle.putString("nt_departmentName", nt_departmentName);

                        bundle.putString("nt_opp_JsonAttn", nt_opp_JsonAttn);
                        bundle.putInt("nt_opp_RelatedEntityId", nt_opp_RelatedEntityId);
                        bundle.putString("nt_opp_RelatedEntityName", nt_opp_RelatedEntityName);
                        bundle.putString("nt_opp_RelatedEntityController", nt_opp_RelatedEntityController);
                        bundle.putBoolean("nt_opp_RelatedEntityOwn", nt_opp_RelatedEntityOwn);
                        bundle.putString("nt_opp_owner_name", nt_opp_owner_name);
                        bundle.putString("nt_opp_statusText", nt_opp_statusText);
                        bundle.putString("nt_opp_probability", nt_opp_probability);
                        bundle.putInt("nt_opp_statusId", nt_opp_statusId);
                        bundle.putBoolean("nt_opp_isFavorite", nt_opp_isFavorite);
                        bundle.putBoolean("nt_opportunity_canEdit", nt_opportunity_canEdit);
                        bundle.putString("nt_opp_stageText", nt_opp_stageText);
                        bundle.putSerializable("nt_opp_closeDate", nt_opp_closeDate);
                        bundle.putString("nt_opp_JsonClosedBy", nt_opp_JsonClosedBy);
                        bundle.putInt("nt_opp_StageId", nt_opp_StageId);
                        bundle.putInt("nt_opp_CustomStageId", nt_opp_CustomStageId);
                        bundle.putString("nt_opportunity_color", nt_opportunity_color);
                        // Null guard for the boxed double, which onCreateView normally sets
                        // through getDouble with a default of 0.0.
                        bundle.putDouble("nt_opp_realizedamount", nt_opp_realizedamount == null ? 0.0 : nt_opp_realizedamount);
                        bundle.putString("nt_opp_realizedcurrencyname", nt_opp_realizedcurrencyname);
                        bundle.putString("nt_opp_reason", nt_opp_reason);
                        bundle.putString("nt_opp_reason_dropdown", nt_opp_reason_dropdown);

                        bundle.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
                        bundle.putString("nt_product_id", nt_product_id);
                        bundle.putString("nt_product_displayname", nt_product_displayname);
                        bundle.putString("nt_product_unit", nt_product_unit);
                        bundle.putDouble("nt_product_price", nt_product_price);
                        bundle.putString("nt_product_currencyname", nt_product_currencyname);
                        bundle.putString("nt_product_vat", nt_product_vat);
                        bundle.putString("nt_product_logoId", nt_product_logoId);
                        bundle.putBoolean("nt_product_noInventory", nt_product_noInventory);
                        bundle.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
                        bundle.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);

                        bundle.putInt("nt_task_priority", nt_task_priority);
                        bundle.putInt("nt_task_activitytype", nt_task_activitytype);
                        bundle.putString("nt_task_jsonRelatedEntities", nt_task_jsonRelatedEntities);

                        bundle.putString("nt_order_stage", nt_order_stage);
                        bundle.putInt("nt_order_RelatedEntityId", nt_order_RelatedEntityId);
                        bundle.putString("nt_order_RelatedEntityName", nt_order_RelatedEntityName);
                        bundle.putString("nt_order_RelatedEntityController", nt_order_RelatedEntityController);
                        bundle.putBoolean("nt_order_RelatedEntityOwn", nt_order_RelatedEntityOwn);
                        bundle.putInt("nt_order_StageId", nt_order_StageId);
                        bundle.putInt("nt_order_Status", nt_order_Status);
                        bundle.putInt("nt_order_CustomStageId", nt_order_CustomStageId);
                        bundle.putString("nt_order_color", nt_order_color);
                        bundle.putBoolean("nt_order_canEdit", nt_order_canEdit);
                        bundle.putBoolean("nt_order_addedToAccount", nt_order_addedToAccount);
                        bundle.putInt("nt_order_relatedEntityOpportunityId", nt_order_relatedEntityOpportunityId);
                        bundle.putString("nt_order_relatedEntityOpportunityDisplayname", nt_order_relatedEntityOpportunityDisplayname);
                        bundle.putString("nt_order_relatedEntityOpportunityClassName", nt_order_relatedEntityOpportunityClassName);
                        bundle.putBoolean("nt_order_relatedEntityOpportunityOwn", nt_order_relatedEntityOpportunityOwn);
                        bundle.putSerializable("nt_order_FullfilledDate", nt_order_FullfilledDate);
                        bundle.putInt("nt_order_documentStatus", nt_order_documentStatus);
                        bundle.putBoolean("nt_order_documentCanApprove", nt_order_documentCanApprove);
                        bundle.putBoolean("nt_order_documentApplicationApproval", nt_order_documentApplicationApproval);
                        bundle.putString("nt_order_documentApprovedByName", nt_order_documentApprovedByName);
                        bundle.putSerializable("nt_order_documentApproveDate", nt_order_documentApproveDate);
                        bundle.putString("nt_order_documentStatusColor", nt_order_documentStatusColor);
                        bundle.putString("nt_order_documentApprovalDescription", nt_order_documentApprovalDescription);
                        bundle.putString("nt_order_JsonAttn", nt_order_JsonAttn);
                        bundle.putString("jsonOrderGet", jsonOrderGet);
                        bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                        bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);

                        bundle.putString("nt_proposal_stage", nt_proposal_stage);
                        bundle.putInt("nt_proposal_RelatedEntityId", nt_proposal_RelatedEntityId);
                        bundle.putString("nt_proposal_RelatedEntityName", nt_proposal_RelatedEntityName);
                        bundle.putString("nt_proposal_RelatedEntityController", nt_proposal_RelatedEntityController);
                        bundle.putBoolean("nt_proposal_RelatedEntityOwn", nt_proposal_RelatedEntityOwn);
                        bundle.putInt("nt_proposal_StageId", nt_proposal_StageId);
                        bundle.putString("nt_proposal_stageDescription", nt_proposal_stageDescription);
                        bundle.putString("nt_proposal_JsonAttn", nt_proposal_JsonAttn);
                        bundle.putString("nt_proposal_JsonSubmittedBy", nt_proposal_JsonSubmittedBy);
                        bundle.putSerializable("nt_proposal_stageChangeDate", nt_proposal_stageChangeDate);
                        bundle.putInt("nt_proposal_relatedEntityOpportunityId", nt_proposal_relatedEntityOpportunityId);
                        bundle.putString("nt_proposal_relatedEntityOpportunityDisplayname", nt_proposal_relatedEntityOpportunityDisplayname);
                        bundle.putString("nt_proposal_relatedEntityOpportunityClassName", nt_proposal_relatedEntityOpportunityClassName);
                        bundle.putBoolean("nt_proposal_relatedEntityOpportunityOwn", nt_proposal_relatedEntityOpportunityOwn);
                        bundle.putString("nt_proposal_color", nt_proposal_color);
                        bundle.putBoolean("nt_proposal_canEdit", nt_proposal_canEdit);
                        bundle.putInt("nt_proposal_documentStatus", nt_proposal_documentStatus);
                        bundle.putBoolean("nt_proposal_documentCanApprove", nt_proposal_documentCanApprove);
                        bundle.putBoolean("nt_proposal_documentApplicationApproval", nt_proposal_documentApplicationApproval);
                        bundle.putString("nt_proposal_documentApprovedByName", nt_proposal_documentApprovedByName);
                        bundle.putSerializable("nt_proposal_documentApproveDate", nt_proposal_documentApproveDate);
                        bundle.putString("nt_proposal_documentStatusColor", nt_proposal_documentStatusColor);
                        bundle.putString("nt_proposal_documentApprovalDescription", nt_proposal_documentApprovalDescription);
                        bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);

                        bundle.putInt("nt_customappdoc_customAppId", nt_customappdoc_customAppId);
                        bundle.putString("nt_customappdoc_customAppName", nt_customappdoc_customAppName);
                        bundle.putString("nt_customappdoc_documentStatusColor", nt_customappdoc_documentStatusColor);
                        bundle.putInt("nt_customappdoc_documentStatus", nt_customappdoc_documentStatus);
                        bundle.putBoolean("nt_customappdoc_documentCanApprove", nt_customappdoc_documentCanApprove == null ? false : nt_customappdoc_documentCanApprove);
                        bundle.putBoolean("nt_customappdoc_documentApplicationApproval", nt_customappdoc_documentApplicationApproval == null ? false : nt_customappdoc_documentApplicationApproval);
                        bundle.putString("nt_customappdoc_documentApprovedByName", nt_customappdoc_documentApprovedByName);
                        bundle.putSerializable("nt_customappdoc_documentApproveDate", nt_customappdoc_documentApproveDate);
                        bundle.putString("jsonCustomApplication_document", jsonCustomApplication_document);

                        bundle.putString("nt_lead_companyname", nt_lead_companyname);
                        bundle.putString("nt_lead_position", nt_lead_position);
                        bundle.putBoolean("nt_lead_isfavorite", nt_lead_isfavorite == null ? false : nt_lead_isfavorite);
                        bundle.putString("nt_lead_statuscolor", nt_lead_statuscolor);
                        bundle.putBoolean("nt_lead_editable", nt_lead_editable == null ? false : nt_lead_editable);
                        bundle.putInt("nt_lead_statusid", nt_lead_statusid);
                        bundle.putSerializable("nt_lead_qualifieddate", nt_lead_qualifieddate);
                        bundle.putString("nt_lead_qualifiedbydisplayname", nt_lead_qualifiedbydisplayname);
                        bundle.putString("nt_lead_statusReason", nt_lead_statusReason);
                        bundle.putInt("nt_lead_rating", nt_lead_rating);
                        bundle.putBoolean("nt_lead_converted", nt_lead_converted == null ? false : nt_lead_converted);

                        bundle.putBoolean("showstats", showstats);
                        fnewsfeed.setArguments(bundle);
                        Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostNote onComplete - calling fNewsFeed  ");
                        // The news feed replaces this screen through
                        // fragmentHelpers.performNoBackStackTransaction, as its name states.
                        fragmentHelpers.performNoBackStackTransaction(getFragmentManager(), "fNewsFeed", fnewsfeed, true);
                    }
                    // On a failed save, the monthly file limit code records an analytics event and
                    // shows an upgrade dialog. Any other code hides the keyboard and shows a
                    // generic server error.
                    if (postNoteResult != null && !postNoteResult.Result) {
                        Log.d("TEAMGRAM", "fNotePost asyncListenerPostNote onComplete - postNoteResult.MessageCode:" + postNoteResult.MessageCode);
                        if (postNoteResult.MessageCode == CommonFunctions.ExceptionTypes.MonthlyMaxFilesExceeded.getValue()) {
                            MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("LimitException").setAction(config.SelectedDomain()).setLabel("MonthlyMaxFilesExceeded").build());
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.note_monthlymaxfiles_exceeded)
                                    .setTitle(R.string.gopremium)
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
                            Snackbar.make(getView(), getString(R.string.errorfromserver), 0)
                                    .show();
                        }
                    }
                }
            }
        };
        // Called once per upload task. Each successful item in the server reply becomes an
        // attachment chip holding both the server URL and the local path. Storage and file-size
        // limit codes show dialogs, and other failure codes are only logged.
        asyncListenerPostAttachment = new TaskPostAttachment.AsyncListenerPostAttachment() {
            @Override
            public void onComplete(ModelPostAttachments postAttachments, String localFilePath, Integer status, Integer bytesSent) {
                if (postAttachments != null) {
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete - postAttachments.Result:" + postAttachments.Result);
                    if (postAttachments.Result) {
                        Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete - postAttachments.Attachments.size:" + postAttachments.Attachments.size());
                        // Creates the list again if it is null, so the add below cannot fail.
                        if (attachmentChips == null) {
                            Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete. attachmentChips == null, renewing array.");
                            attachmentChips = new ArrayList<ModelAttachmentChips>();
                        }
                        for (ModelPostAttachments.AttachmentUploadVo attch : postAttachments.Attachments) {
                            if (attch.Success) {
                                // CommonFunctions.getMimeType derives the content type from the
                                // local path; the attachment row checks for an image/ prefix to
                                // decide whether to show a thumbnail.
                                String newcontentType = CommonFunctions.getMimeType(localFilePath);
                                Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete. attch.Success == true - attch.FileName: " + attch.FileName + " - isEditMode:" + String.valueOf(isEditMode));
                                // The first argument false marks a chip added in this session,
                                // while edit-mode loading passes true for attachments that already
                                // existed. isEditMode is stored as the text true or false.
                                ModelAttachmentChips newAttachment = new ModelAttachmentChips(false, "attachment", attch.Id, attch.FileName, newcontentType, String.valueOf(isEditMode), attch.Url, localFilePath);
                                Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete. attachmentChips.add:" + newAttachment);
                                attachmentChips.add(newAttachment);
                            } else {
                                Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete. attch.Success == false - attch.MessageCode: " + attch.MessageCode);
                                if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxStorageExceeded.getValue()) {
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("LimitException").setAction(config.SelectedDomain()).setLabel("MaxStorageExceeded").build());
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxstorage_exceeded)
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
                                } else if (attch.MessageCode == CommonFunctions.ExceptionTypes.MaxFileSizeExceeded.getValue()) {
                                    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("LimitException").setAction(config.SelectedDomain()).setLabel("MaxFileSizeExceeded").build());
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.gopremium)
                                            .setMessage(R.string.note_maxfilesize_exceeded)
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
                                }
                            }
                        }
                    }
                } else {
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete - postAttachments:" + postAttachments);
                }

                // Runs even when the reply was null. The adapter is built over the shared list
                // when missing, and notifying it refreshes the attachments dialog if that is open.
                if (adapterAttachmentList == null) {
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment onComplete - adapterAttachmentList == null - attachmentChips.size():" + attachmentChips.size());
                    adapterAttachmentList = new ArrayAdapterExtensionAttachments(activity.getApplicationContext(), attachmentChips);
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerPostAttachment - adapterAttachmentList.getCount():" + adapterAttachmentList.getCount());
                }
                adapterAttachmentList.notifyDataSetChanged();
                // Recolors the attachment icon once the list has grown.
                colorizeSelecteds();
            }
        };
        // On success, removes the instance that was given to the delete task and installs a new
        // adapter. When the list becomes empty, the attachment icon is reset and an empty-state
        // label is added.
        asyncListenerDeleteAttachment = new TaskAttachmentDelete.AsyncListenerDeleteAttachment() {

            @Override
            public void onComplete(Boolean result, ModelAttachmentChips deletedItem) {
                Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerDeleteAttachment onComplete - result:" + result);
                // A failed delete is only logged, and the chip stays in the list.
                if (!result) {
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerDeleteAttachment onComplete - result:" + result);
                } else {
                    attachmentChips.remove(deletedItem);
                    adapterAttachmentList = new ArrayAdapterExtensionAttachments(activity, attachmentChips);
                    Log.d("TEAMGRAM", "fNotePost onAttach asyncListenerDeleteAttachment - adapterAttachmentList.getCount():" + adapterAttachmentList.getCount());
                    fListAttachments.setAdapter(adapterAttachmentList);
                    // setEmptyView makes the ListView show the label while the adapter is empty,
                    // so the label starts as GONE and the ListView manages its visibility.
                    if (attachmentChips.size() == 0) {
                        colorizeSelecteds();
                        Context context = activity.getApplicationContext();
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        tv.setText(R.string.empty_attachmentlist);
                        tv.setTextSize(20.0f);

                        tv.setTextColor(Color.parseColor("#bababa"));
                        tv.setVisibility(View.GONE); //To make it invisible
                        tv.setGravity(Gravity.CENTER);
                        ((ViewGroup) fListAttachments.getParent()).addView(tv);

                        fListAttachments.setEmptyView(tv);
                    }
                }
            }
        };
        // The list and adapter are passed to the task in RunTask, so this listener only keeps the
        // returned page number and the more-data flag for onLoadMore.
        asyncListenerOpportunities = new TaskOpportunitiesDialogGet.AsyncListenerOpportunities() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _mOpportunitiesCount, List<ModelOpportunityOfList> _opportunities) {
                Log.d("TEAMGRAM", "fNotePost asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _opportunities:" + _opportunities);
                page = _page;
                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
            }
        };
    }

    /**
     * Cancels any save that is still running when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fNotePost onDetach fired");
        super.onDetach();
        if (factoryPostNote != null) {
            Log.d("TEAMGRAM", "fOpportunities onDetach - task cancel initiated.");
            factoryPostNote.cancel(true);
        }

    }

    /**
     * Hides the keyboard using the root view's window token whenever the screen pauses.
     */
    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fNotePost onPause fired");
        super.onPause();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Order of work: read config, make sure the lists exist, restore saved state and reopen
     * dialogs, inflate and wire the buttons, reset the entity fields, read the arguments and seed
     * chips, handle imported content, prefill edit mode, collapse the map, and load the sharing
     * rights.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Log.d("TEAMGRAM", "fNotePost onCreateView fired. savedInstanceState == null");
        } else {
            Log.d("TEAMGRAM", "fNotePost onCreateView fired. savedInstanceState != null");
        }
        // config is rebuilt from the default shared preferences on each view creation, and later
        // calls such as EnableLocation and PageSize read it.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPrefs);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fNotePost onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
        // With the instance retained, the list from before recreation is kept here and is only
        // created when missing.
        if (attachmentChips == null) {
            Log.d("TEAMGRAM", "fNotePost onCreateView fired. attachmentChips == null, renewing array.");
            attachmentChips = new ArrayList<ModelAttachmentChips>();
        } else {
            Log.d("TEAMGRAM", "fNotePost onCreateView fired. attachmentChips != null.");
        }

        if (relationChips == null) {
            relationChips = new ArrayList<ModelRelationChips>();
        }

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());

        // On recreation, values from the saved bundle replace the retained lists and location, and
        // no chips are seeded from the arguments below.
        if (savedInstanceState != null) {
            cameraFilePath = savedInstanceState.getString("cameraFilePath");
            if (cameraFilePath != null) {
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - cameraFilePath:" + cameraFilePath);
                cameraFile = new File(cameraFilePath);
            }

            Serializable state = savedInstanceState.getSerializable("relationChips");
            if (state instanceof ArrayList) {
                relationChips = (ArrayList<ModelRelationChips>) state;
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - relationChips:" + relationChips.size());
            }

            Parcelable stateParc = savedInstanceState.getParcelable("lastLocation");
            if (stateParc instanceof Location) {
                lastLocation = (Location) stateParc;
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - lastLocation:" + lastLocation);
            }

            Serializable state2 = savedInstanceState.getSerializable("attachmentChips");
            if (state2 instanceof ArrayList) {
                attachmentChips = (ArrayList<ModelAttachmentChips>) state2;
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - attachmentChips:" + attachmentChips.size());
            }

            // Reopens each dialog that was showing when the state was saved; these use the
            // activity rather than the view that is inflated further down.
            Boolean isAttachmentsDialogShowing = savedInstanceState.getBoolean("isAttachmentsDialogShowing");
            if (isAttachmentsDialogShowing) {
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - isAttachmentsDialogShowing:" + isAttachmentsDialogShowing);
                showAttachmentList();
            }
            Boolean isRelationsDialogShowing = savedInstanceState.getBoolean("isRelationsDialogShowing");
            if (isRelationsDialogShowing) {
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - isRelationsDialogShowing:" + isRelationsDialogShowing);
                showRelationList();
            }
            Boolean isSecurityRightsDialogShowing = savedInstanceState.getBoolean("isSecurityRightsDialogShowing");
            if (isSecurityRightsDialogShowing) {
                Log.d("TEAMGRAM", "fNotePost onCreateView - restoring from savedInstanceSate - isSecurityRightsDialogShowing:" + isSecurityRightsDialogShowing);
                // The owner id is set to 0 before the rights dialog opens, and edit mode and new
                // notes open it with the same arguments.
                modelSecurityRightsOwner.OwnerId = 0;
                if (isEditMode) {
                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                } else {
                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                }
            }

        }
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.notepost, container, false);
        et_note = (EditText) view.findViewById(R.id.et_note);

        // The location button toggles the map holder open or closed through showAddLocation.
        iv_addlocation = (ImageView) view.findViewById(R.id.iv_addlocation);
        iv_addlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TEAMGRAM", "fNotePost onCreateView - iv_addlocation onClick");
                showAddLocation();
            }
        });
        iv_addrelations = (ImageView) view.findViewById(R.id.iv_addrelations);
        iv_addrelations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapFragment();
                showRelationList();
            }
        });

        // Camera flow: any missing camera or storage permission goes into permissionsList. Those
        // for which the system shows no rationale also go into permissionsNeeded. If something is
        // missing, either a snackbar or a direct request asks for all of them under code 106;
        // otherwise the camera opens straight away.
        ImageView iv_addfilefromcamera = (ImageView) view.findViewById(R.id.iv_addfilefromcamera);
        iv_addfilefromcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapFragment();
                final List<String> permissionsList = new ArrayList<String>();
                List<String> permissionsNeeded = new ArrayList<String>();
                if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                    permissionsNeeded.add("CAMERA");
                if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
                Log.d("TEAMGRAM", "fNotePost onCreateView  permissionsList.size(): " + permissionsList.size());
                Log.d("TEAMGRAM", "fNotePost onCreateView  permissionsNeeded.size(): " + permissionsNeeded.size());
                // Example: on the first tap both permissions are missing and no rationale is due,
                // so permissionsNeeded has two entries, the logged message reads "You need to
                // grant access to CAMERA, WRITE_EXTERNAL_STORAGE", and the snackbar's OK asks for
                // both.
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // Need Rationale
                        String message = "You need to grant access to " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++) {
                            message = message + ", " + permissionsNeeded.get(i);
                        }
                        Log.d("TEAMGRAM", "fNotePost onCreateView  message: " + message);
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The OK tap can come after the fragment is gone, and
                                        // requestPermissions needs it to be attached.
                                        if (isAdded()) {
                                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                    106);
                                        }
                                    }
                                })
                                .show();
                        return;
                    }
                    // Reached when permissions are missing but each has a rationale, so the
                    // request goes out at once.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            106);
                    return;
                }
                takePictureIntent();
            }
        });
        // The gallery button needs storage permission. Without it the request is tagged picture
        // and answered under code 104; with it the image chooser opens with result code 3.
        ImageView iv_addfilefromgallery = (ImageView) view.findViewById(R.id.iv_addpicture);
        iv_addfilefromgallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapFragment();
                boolean hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;

                if (!hasWRITE_EXTERNAL_STORAGE) {
                    Log.d("TEAMGRAM", "fNotePost onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                    requestPermission_WRITE_EXTERNAL_STORAGE("picture");
                } else {
                    Log.d("TEAMGRAM", "fNotePost onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                    choosePictureIntent("image/*", getString(R.string.note_choosepicture), 3);
                }
            }
        });

        // When attachments already exist, the button opens their list, which has its own add
        // button. Otherwise it goes to the file chooser with result code 1, after asking for
        // storage permission under code 105 if needed.
        iv_addfile = (ImageView) view.findViewById(R.id.iv_addfile);
        iv_addfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapFragment();
                if (attachmentChips.size() > 0) {
                    showAttachmentList();
                } else {
                    boolean hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;

                    if (!hasWRITE_EXTERNAL_STORAGE) {
                        Log.d("TEAMGRAM", "fNotePost onCreateView  hasWRITE_EXTERNAL_STORAGE: Denied");
                        requestPermission_WRITE_EXTERNAL_STORAGE("file");
                    } else {
                        Log.d("TEAMGRAM", "fNotePost onCreateView  hasWRITE_EXTERNAL_STORAGE: Granted");
                        choosePictureIntent("*/*", getString(R.string.note_choosefile), 1);
                    }
                }
            }
        });

        // Removes the location from the note: clears lastLocation, collapses the map, resets the
        // icon, and rebuilds the menu so the map-type item hides.
        bt_turnofflocation = (Button) view.findViewById(R.id.bt_turnofflocation);
        bt_turnofflocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastLocation = null;
                rl_mapholder.getLayoutParams().height = 0;
                iv_addlocation.setImageResource(R.drawable.ic_action_location);
                rl_turnofflocation.setVisibility(View.GONE);
                activity.invalidateOptionsMenu();
            }
        });
        // These values hold only when there are no arguments. Keys read below with a plain
        // getString(key) overwrite them with null when the key is absent.
        isEditMode = false;
        Bundle bundle = this.getArguments();
        nt_bIsOwn = false;
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_Gender = "";
        nt_ProfilePictureFileKey = "";
        nt_departmentId = 0;
        nt_departmentName = "";
        nt_opp_RelatedEntityId = 0;
        nt_opp_RelatedEntityName = "";
        nt_opp_RelatedEntityController = "";
        nt_opp_RelatedEntityOwn = false;
        nt_opp_owner_name = "";
        nt_opp_statusText = "";
        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.0;
        nt_product_currencyname = "";

        nt_order_stage = "";
        nt_order_RelatedEntityId = 0;
        nt_order_RelatedEntityName = "";
        nt_order_RelatedEntityController = "";
        nt_order_RelatedEntityOwn = false;
        nt_order_StageId = 0;
        nt_order_canEdit = false;
        nt_order_addedToAccount = false;
        nt_order_relatedEntityOpportunityId = 0;
        nt_order_relatedEntityOpportunityDisplayname = "";
        nt_order_relatedEntityOpportunityClassName = "";
        nt_order_relatedEntityOpportunityOwn = false;
        if (bundle != null) {
            Log.d("TEAMGRAM", "fNotePost onCreateView - bundle:" + bundle);
            // Date pattern for any dates inside the JSON payloads; one Gson instance serves every
            // parse in this block.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            id = bundle.getInt("id", 0);
            showstats = bundle.getBoolean("showstats");
            body = bundle.getString("body");
            nType = bundle.getInt("nType", 0);
            // An nType of 16 makes the note start with hide-from-newsfeed set; the relations
            // dialog shows the checkbox in that state.
            if (nType == 16) {
                hideFromNewsfeed = true;
            }
            jsonRelatedEntities = bundle.getString("jsonRelatedEntities");
            jsonAttachments = bundle.getString("jsonAttachments");
            jsonReadersIdToString = bundle.getString("jsonReadersIdToString");
            jsonWritersIdToString = bundle.getString("jsonWritersIdToString");

            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_departmentId = bundle.getInt("nt_departmentId", 0);
            nt_departmentName = bundle.getString("nt_departmentName");
            nt_entityType = bundle.getString("nt_entityType");
            nt_Position = bundle.getString("nt_Position");
            nt_CompanyName = bundle.getString("nt_CompanyName");
            nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
            nt_Gender = bundle.getString("nt_Gender");
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
            nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
            nt_contact_isFavorite = bundle.getBoolean("nt_contact_isFavorite", false);
            nt_company_tradingName = bundle.getString("nt_company_tradingName", "");
            // Seeding happens only on first creation; after recreation the chips come from the
            // saved bundle, and seeding again would add duplicates. The entity itself becomes a
            // chip flagged as the entity note.
            if (savedInstanceState == null && nt_entityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_entityId, nt_Name, "", nt_entityType, "");
                relation.setIsEntityNote(true);
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
            nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName", "");
            nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController", "");
            nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);
            nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
            nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
            nt_opp_probability = bundle.getString("nt_opp_probability");
            nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);

            // An opportunity's related entity becomes a chip on a fresh start, using the
            // controller name as the chip type.
            if (savedInstanceState == null && nt_opp_RelatedEntityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_opp_RelatedEntityId, nt_opp_RelatedEntityName, "", nt_opp_RelatedEntityController, "");
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
            nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
            nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
            nt_opp_closeDate = (Date) bundle.getSerializable("nt_opp_closeDate");
            nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
            nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
            nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
            nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
            nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.0);

            nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
            nt_opp_reason = bundle.getString("nt_opp_reason", "");
            nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");

            nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");
            // nt_opp_JsonAttn holds a single entity object rather than an array, and it is added
            // as one chip flagged as an entity note.
            if (savedInstanceState == null && !TextUtils.isEmpty(nt_opp_JsonAttn)) {

                ModelRelatedEntities rltdEntities = gson.fromJson(nt_opp_JsonAttn, ModelRelatedEntities.class);
                if (rltdEntities != null) {
                    ModelRelationChips relation = new ModelRelationChips(false, "related", rltdEntities.Id, rltdEntities.Name, "", rltdEntities.Controller, "");
                    relation.setIsEntityNote(true);
                    relationChips.add(relation);
                }
            }
            nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
            nt_product_id = bundle.getString("nt_product_id");
            nt_product_displayname = bundle.getString("nt_product_displayname");
            nt_product_unit = bundle.getString("nt_product_unit");
            nt_product_price = bundle.getDouble("nt_product_price", 0.0);
            nt_product_currencyname = bundle.getString("nt_product_currencyname");
            nt_product_vat = bundle.getString("nt_product_vat", "");
            nt_product_logoId = bundle.getString("nt_product_logoId", "");
            nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
            nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
            nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");

            nt_task_priority = bundle.getInt("nt_task_priority");
            nt_task_activitytype = bundle.getInt("nt_task_activitytype");
            nt_task_jsonRelatedEntities = bundle.getString("nt_task_jsonRelatedEntities");
            // The task's related entities are an array; each one becomes a chip flagged as an
            // entity note, and the icons are recolored once after the loop.
            if (savedInstanceState == null && !TextUtils.isEmpty(nt_task_jsonRelatedEntities)) {
                ModelRelatedEntities[] rltdEntities = gson.fromJson(nt_task_jsonRelatedEntities, ModelRelatedEntities[].class);

                if (rltdEntities != null) {
                    for (int i = 0; i < rltdEntities.length; i++) {
                        ModelRelationChips relation = new ModelRelationChips(false, "related", rltdEntities[i].Id, rltdEntities[i].Name, "", rltdEntities[i].Controller, "");
                        relation.setIsEntityNote(true);
                        relationChips.add(relation);
                    }
                    colorizeSelecteds();
                }
            }

            nt_order_stage = bundle.getString("nt_order_stage");
            nt_order_StageId = bundle.getInt("nt_order_StageId", 0);
            nt_order_Status = bundle.getInt("nt_order_Status", 0);
            nt_order_CustomStageId = bundle.getInt("nt_order_CustomStageId", 0);
            nt_order_color = bundle.getString("nt_order_color");
            nt_order_canEdit = bundle.getBoolean("nt_order_canEdit", false);
            nt_order_addedToAccount = bundle.getBoolean("nt_order_addedToAccount", false);

            nt_order_RelatedEntityId = bundle.getInt("nt_order_RelatedEntityId", 0);
            nt_order_RelatedEntityName = bundle.getString("nt_order_RelatedEntityName", "");
            nt_order_RelatedEntityController = bundle.getString("nt_order_RelatedEntityController", "");
            nt_order_RelatedEntityOwn = bundle.getBoolean("nt_order_RelatedEntityOwn", false);
            // The order's related entity and its linked opportunity each add a chip when their id
            // is above 0.
            if (savedInstanceState == null && nt_order_RelatedEntityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_order_RelatedEntityId, nt_order_RelatedEntityName, "", nt_order_RelatedEntityController, "");
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_order_relatedEntityOpportunityId = bundle.getInt("nt_order_relatedEntityOpportunityId", 0);
            nt_order_relatedEntityOpportunityDisplayname = bundle.getString("nt_order_relatedEntityOpportunityDisplayname", "");
            nt_order_relatedEntityOpportunityClassName = bundle.getString("nt_order_relatedEntityOpportunityClassName", "");
            nt_order_relatedEntityOpportunityOwn = bundle.getBoolean("nt_order_relatedEntityOpportunityOwn", false);
            if (savedInstanceState == null && nt_order_relatedEntityOpportunityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_order_relatedEntityOpportunityId, nt_order_relatedEntityOpportunityDisplayname, "", nt_order_relatedEntityOpportunityClassName, "");
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_order_FullfilledDate = (Date) bundle.getSerializable("nt_order_FullfilledDate");

            nt_order_documentStatus = bundle.getInt("nt_order_documentStatus", 0);
            nt_order_documentCanApprove = bundle.getBoolean("nt_order_documentCanApprove", false);
            nt_order_documentApplicationApproval = bundle.getBoolean("nt_order_documentApplicationApproval", false);
            nt_order_documentApprovedByName = bundle.getString("nt_order_documentApprovedByName");
            nt_order_documentApproveDate = (Date) bundle.getSerializable("nt_order_documentApproveDate");
            nt_order_documentStatusColor = bundle.getString("nt_order_documentStatusColor");
            nt_order_documentApprovalDescription = bundle.getString("nt_order_documentApprovalDescription");

            nt_order_JsonAttn = bundle.getString("nt_order_JsonAttn");

            // An order attention JSON adds one chip, like the opportunity one but without the
            // entity-note flag.
            if (savedInstanceState == null && nt_order_JsonAttn != null && !nt_order_JsonAttn.isEmpty()) {

                ModelRelatedEntities rltdEntities = gson.fromJson(nt_order_JsonAttn, ModelRelatedEntities.class);
                if (rltdEntities != null) {
                    ModelRelationChips relation = new ModelRelationChips(false, "related", rltdEntities.Id, rltdEntities.Name, "", rltdEntities.Controller, "");
                    relationChips.add(relation);
                    colorizeSelecteds();
                }
            }
            jsonOrderGet = bundle.getString("jsonOrderGet", "");
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
            canEditSharingRights = bundle.getBoolean("canEditSharingRights", false);
            ownerId = bundle.getInt("ownerId", 0);

            nt_proposal_stage = bundle.getString("nt_proposal_stage");
            nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
            nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
            nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
            // Proposal attention uses the CRM entity model, whose name and type fields are
            // Displayname and ClassName.
            if (savedInstanceState == null && nt_proposal_JsonAttn != null && !nt_proposal_JsonAttn.isEmpty()) {

                ModelRelatedEntitiesCrmEntity rltdEntities = gson.fromJson(nt_proposal_JsonAttn, ModelRelatedEntitiesCrmEntity.class);
                if (rltdEntities != null) {
                    ModelRelationChips relation = new ModelRelationChips(false, "related", rltdEntities.Id, rltdEntities.Displayname, "", rltdEntities.ClassName, "");
                    relationChips.add(relation);
                    colorizeSelecteds();
                }
            }
            nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
            nt_proposal_stageChangeDate = bundle.getSerializable("nt_proposal_stageChangeDate");

            nt_proposal_RelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
            nt_proposal_RelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
            nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
            nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn", false);
            // The proposal's related entity and its linked opportunity each add a chip when their
            // id is above 0.
            if (savedInstanceState == null && nt_proposal_RelatedEntityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_proposal_RelatedEntityId, nt_proposal_RelatedEntityName, "", nt_proposal_RelatedEntityController, "");
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
            nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
            nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
            nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
            if (savedInstanceState == null && nt_proposal_relatedEntityOpportunityId > 0) {
                ModelRelationChips relation = new ModelRelationChips(false, "related", nt_proposal_relatedEntityOpportunityId, nt_proposal_relatedEntityOpportunityDisplayname, "", nt_proposal_relatedEntityOpportunityClassName, "");
                relationChips.add(relation);
                colorizeSelecteds();
            }
            nt_proposal_color = bundle.getString("nt_proposal_color");
            nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);

            nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
            nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove", false);
            nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval", false);
            nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
            nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
            nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
            nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");


            nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
            nt_customappdoc_customAppId = bundle.getInt("nt_customappdoc_customAppId", 0);
            nt_customappdoc_customAppName = bundle.getString("nt_customappdoc_customAppName", "");

            nt_customappdoc_documentStatusColor = bundle.getString("nt_customappdoc_documentStatusColor", "");
            nt_customappdoc_documentStatus = bundle.getInt("nt_customappdoc_documentStatus", 0);
            nt_customappdoc_documentCanApprove = bundle.getBoolean("nt_customappdoc_documentCanApprove", false);
            nt_customappdoc_documentApplicationApproval = bundle.getBoolean("nt_customappdoc_documentApplicationApproval", false);
            nt_customappdoc_documentApprovedByName = bundle.getString("nt_customappdoc_documentApprovedByName", "");
            nt_customappdoc_documentApproveDate = (Date) bundle.getSerializable("nt_customappdoc_documentApproveDate");
            jsonCustomApplication_document = bundle.getString("jsonCustomApplication_document", "");

            nt_lead_companyname = bundle.getString("nt_lead_companyname");
            nt_lead_position = bundle.getString("nt_lead_position");
            nt_lead_isfavorite = bundle.getBoolean("nt_lead_isfavorite", false);
            nt_lead_statuscolor = bundle.getString("nt_lead_statuscolor");
            nt_lead_editable = bundle.getBoolean("nt_lead_editable", false);
            nt_lead_statusid = bundle.getInt("nt_lead_statusid", 0);
            nt_lead_qualifieddate = (Date) bundle.getSerializable("nt_lead_qualifieddate");
            nt_lead_qualifiedbydisplayname = bundle.getString("nt_lead_qualifiedbydisplayname");
            nt_lead_statusReason = bundle.getString("nt_lead_statusReason");
            nt_lead_rating = bundle.getInt("nt_lead_rating", 0);
            nt_lead_converted = bundle.getBoolean("nt_lead_converted", false);

            // A shared single file is removed from the arguments once read, so recreation does not
            // upload it again. The path is CommonFunctions.getPath's result, or the raw Uri path
            // when that is null, and the upload starts right away.
            Uri importDocumentPathUri = (Uri) bundle.getParcelable("importDocumentPathUri");
            if (importDocumentPathUri != null) {
                getArguments().remove("importDocumentPathUri");
                Log.d("TEAMGRAM", "fNotePost onCreateView - we have importing a file - importDocumentPathUri.getPath: " + importDocumentPathUri.getPath());
                MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ImportFile").setAction(config.SelectedDomain()).setLabel("").build());
                String filemanagerstring = importDocumentPathUri.getPath();
                String selectedImagePath = CommonFunctions.getPath(activity, importDocumentPathUri);
                Log.d("TEAMGRAM", "fNotePost onCreateView  filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
                String pathForPost = selectedImagePath != null ? selectedImagePath : filemanagerstring;
                (new TaskPostAttachment(asyncListenerPostAttachment, getActivity(), pathForPost)).execute();
            }
            // Several shared files are handled the same way, with one upload task per Uri; each
            // completion goes through the same attachment listener.
            ArrayList<Uri> importDocumentPathUris = bundle.getParcelableArrayList("importDocumentPathsUri");
            if (importDocumentPathUris != null) {
                MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ImportFiles").setAction(config.SelectedDomain()).setLabel("").build());
                getArguments().remove("importDocumentPathsUri");
                for (Uri uri : importDocumentPathUris) {
                    String filemanagerstring = uri.getPath();
                    String selectedImagePath = CommonFunctions.getPath(activity, uri);
                    Log.d("TEAMGRAM", "fNotePost onCreateView  filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
                    String pathForPost = selectedImagePath != null ? selectedImagePath : filemanagerstring;
                    Log.d("TEAMGRAM", "fNotePost onCreateView - we have importing  files - importDocumentPath:" + pathForPost);
                    (new TaskPostAttachment(asyncListenerPostAttachment, getActivity(), pathForPost)).execute();
                }
            }
            // Shared text fills the note field and is removed from the arguments so recreation
            // does not overwrite later edits with it.
            String importedText = bundle.getString("importedText");
            if (importedText != null && !importedText.isEmpty()) {
                getArguments().remove("importedText");
                Log.d("TEAMGRAM", "fNotePost onCreateView - we have importing importedText - importedText:" + importedText);
                MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory("ImportText").setAction(config.SelectedDomain()).setLabel("").build());
                et_note.setText(importedText);
            }
        }

        // Edit mode: the body is rendered from HTML, and the location button is hidden so a
        // location cannot be added to an existing note.
        if (id > 0) {
            Log.d("TEAMGRAM", "fNotePost onCreateView - id: " + id);
            isEditMode = true;
            et_note.setText(Html.fromHtml(body));
            iv_addlocation.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                int relationsCount = 0;
                // Gson returns null for an empty string, and the check below then leaves
                // relationsCount at 0, so an empty field produces no chips.
                ModelRelatedEntities[] rltdEntities = gson.fromJson(jsonRelatedEntities, ModelRelatedEntities[].class);
                if (!jsonRelatedEntities.isEmpty() && rltdEntities != null) {
                    relationsCount = rltdEntities.length;
                }
                Log.d("TEAMGRAM", "fNotePost onCreateView - editmode - relatedEntitiesCount: " + relationsCount + " - jsonRelatedEntities: " + jsonRelatedEntities);
                for (int i = 0; i < relationsCount; i++) {
                    // Existing relations and attachments are built with true as the first
                    // argument, unlike chips added in this session, and only on first creation.
                    ModelRelationChips relation = new ModelRelationChips(true, "related", rltdEntities[i].Id, rltdEntities[i].Name, "", rltdEntities[i].Controller, "");
                    relationChips.add(relation);
                    Log.d("TEAMGRAM", "fNotePost onCreateView - editmode - adding relation:" + relation);
                }
                int attachmentsCount = 0;
                ModelAttachment[] mAttachments = gson.fromJson(jsonAttachments, ModelAttachment[].class);
                if (!jsonAttachments.isEmpty() && mAttachments != null) {
                    attachmentsCount = mAttachments.length;
                }
                Log.d("TEAMGRAM", "fNotePost onCreateView - editmode - attachmentsCount: " + attachmentsCount);
                for (int i = 0; i < attachmentsCount; i++) {
                    ModelAttachmentChips newAttachment = new ModelAttachmentChips(true, "attachment", mAttachments[i].Id, mAttachments[i].FileName, mAttachments[i].ContentType, "", mAttachments[i].Url, "");
                    Log.d("TEAMGRAM", "fNotePost onCreateView - editmode - adding attachment:" + newAttachment);
                    attachmentChips.add(newAttachment);
                }
            }
            colorizeSelecteds();
        }

        // The map holder starts collapsed; showAddLocation later expands it.
        rl_mapholder = (RelativeLayout) view.findViewById(R.id.rl_mapholder);
        rl_mapholder.getLayoutParams().height = 0;
        rl_turnofflocation = (RelativeLayout) view.findViewById(R.id.rl_turnofflocation);

        iv_addsecurityrights = (ImageView) view.findViewById(R.id.iv_addsecurityrights);
        // Opens the sharing-rights dialog on the two rights models after resetting the owner id,
        // the same way the restore path does.
        iv_addsecurityrights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMapFragment();
                modelSecurityRightsOwner.OwnerId = 0;
                if (isEditMode) {
                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                } else {
                    SecurityRightsHelper.showSecurityRights(activity, modelSecurityRightsEditors, modelSecurityRightsReaders, modelSecurityRightsOwner);
                }
            }
        });
        // The sharing button is hidden when config forbids rights changes for notes, or when
        // editing without canEditSharingRights; otherwise it is shown.
        if (config.GetCantRightChange("Note")) {
            iv_addsecurityrights.setVisibility(View.GONE);
        } else if (isEditMode && canEditSharingRights == false) {
            iv_addsecurityrights.setVisibility(View.GONE);
        } else {
            iv_addsecurityrights.setVisibility(View.VISIBLE);
        }
        // Edit mode loads the note's own writer and reader lists. A new note with no inherited
        // lists gets the Note defaults. Otherwise the entity's lists are loaded, with the fourth
        // argument false instead of true.
        if (isEditMode) {
            SecurityRightsHelper.populateSecurityRights(activity, jsonWritersIdToString, true, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
            SecurityRightsHelper.populateSecurityRights(activity, jsonReadersIdToString, false, true, modelSecurityRightsEditors, modelSecurityRightsReaders);
        } else if (nt_jsonReadersIdToString.isEmpty() && nt_jsonWritersIdToString.isEmpty()) {
            SecurityRightsHelper.populateDefaultSecurityRights(activity, true, "Note", modelSecurityRightsEditors, modelSecurityRightsReaders);
            SecurityRightsHelper.populateDefaultSecurityRights(activity, false, "Note", modelSecurityRightsEditors, modelSecurityRightsReaders);
        } else {
            SecurityRightsHelper.populateSecurityRights(activity, nt_jsonWritersIdToString, true, false, modelSecurityRightsEditors, modelSecurityRightsReaders);
            SecurityRightsHelper.populateSecurityRights(activity, nt_jsonReadersIdToString, false, false, modelSecurityRightsEditors, modelSecurityRightsReaders);
        }

        return view;
    }

    /**
     * Opens a chooser for ACTION_GET_CONTENT filtered by MIME type, allowing several picks on
     * KitKat and later. returnCode 1 (files) or 3 (images) routes the result in onActivityResult.
     */
    private void choosePictureIntent(String mimeType, String chooseTitle, int returnCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType(mimeType);

        // Allow multiple document selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(Intent.createChooser(intent, chooseTitle), returnCode);
    }

    /**
     * Adds a missing permission to the list. Returns false only when the permission is missing and
     * the system shows no rationale for it, and returns true when it is granted or a rationale is
     * due.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) {
                Log.d("TEAMGRAM", "fNotePost addPermission  shouldShowRequestPermissionRationale: false for permission: " + permission);
                return false;
            }
        }
        return true;
    }


    /**
     * Asks for the camera permission under code 101, behind an indefinite snackbar when a
     * rationale is due; code 101 in onRequestPermissionsResult opens the camera once it is
     * granted.
     */
    private void requestPermission_CAMERA() {
        if (shouldShowRequestPermissionRationale(
                Manifest.permission.CAMERA)) {
            Log.d("TEAMGRAM", "fNotePost requestPermission_CAMERA  shouldShowRequestPermissionRationale: True");
            KeyboardHelper.hideKeyboard(getActivity());
            Snackbar.make(getView(), R.string.requestpermission_camera, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(
                                    new String[]{Manifest.permission.CAMERA},
                                    101
                            );
                        }
                    })
                    .show();
        } else {
            Log.d("TEAMGRAM", "fNotePost requestPermission_CAMERA  shouldShowRequestPermissionRationale: False");
            // CAMERA permission has not been granted yet. Request it directly.
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    101
            );
        }
    }

    /**
     * type selects the request code: picture gives 104 and file gives 105, so the result reopens
     * the matching chooser. Any other value asks for nothing.
     */
    private void requestPermission_WRITE_EXTERNAL_STORAGE(final String type) {
        if (shouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d("TEAMGRAM", "fNotePost requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: True");
            KeyboardHelper.hideKeyboard(getActivity());
            Snackbar.make(getView(), R.string.requestpermission_externalstorage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type.equals("picture")) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        104
                                );
                            } else if (type.equals("file")) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        105
                                );
                            }

                        }
                    }).show();
        } else {
            Log.d("TEAMGRAM", "fNotePost requestPermission_WRITE_EXTERNAL_STORAGE  shouldShowRequestPermissionRationale: False");
            // WRITE_EXTERNAL_STORAGE permission has not been granted yet. Request it directly.
            if (type.equals("picture")) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        104
                );
            } else if (type.equals("file")) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        105
                );
            }

        }
    }

    /**
     * Asks for fine location under code 102. The rationale snackbar is shown only while attached,
     * because getView is needed for it.
     */
    private void requestPermission_ACCESS_FINE_LOCATION() {
        if (shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("TEAMGRAM", "fNotePost requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            if (isAdded()) {
                Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        102
                                );
                            }
                        }).show();
            }
        } else {
            Log.d("TEAMGRAM", "fNotePost requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
            // ACCESS_FINE_LOCATION permission has not been granted yet. Request it directly.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    102
            );
        }
    }

    /**
     * Creates the target file first and stores its path for state saving. The image goes to a
     * FileProvider Uri whose authority is the package name plus .provider, which must match the
     * provider declared in the manifest. Result code 2 brings the capture back.
     */
    private void takePictureIntent() {
        try {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile = CommonFunctions.createImageFile(activity);
            cameraFilePath = cameraFile.getPath();
            (cameraIntent).putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", cameraFile));
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(cameraIntent, 2);
        } catch (ActivityNotFoundException e) {
            KeyboardHelper.hideKeyboard(getActivity());
            Snackbar.make(getView(), getString(R.string.nocamerafound), 0)
                    .show();
        }
    }

    /**
     * Request codes: 106 is camera plus storage from the camera button, 102 is location, 101 is
     * camera only, 104 is storage for pictures and 105 is storage for files. Any other code goes
     * to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            // The map starts with both permissions marked granted, so one that was not part of
            // this request counts as already held. Example: only CAMERA was requested and it is
            // denied; storage stays granted in the map, and only the camera snackbar appears.
            case 106: {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE and CAMERA
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult CAMERA PERMISSION_GRANTED");
                    takePictureIntent();
                } else {
                    // Each denied permission gets its own snackbar whose action opens this app's
                    // system settings page.
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                                .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getContext().getPackageName()));
                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                })
                                .show();
                    }
                    if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult CAMERA PERMISSION_DENIED");
                        KeyboardHelper.hideKeyboard(getActivity());
                        Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                                .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + getContext().getPackageName()));
                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                })
                        .show();
                    }
                }
                return;
            }
            // Once location is granted, updates start and showAddLocation toggles the map holder.
            case 102: {
                // Check if the only required permission has been granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                    showAddLocation();
                } else {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getContext().getPackageName()));
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .show();
                }

                return;
            }
            // Code 101 opens the camera once it is granted, and otherwise offers the app settings
            // page.
            case 101: {
                // Check if the only required permission has been granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult CAMERA PERMISSION_GRANTED");
                    takePictureIntent();
                } else {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult CAMERA PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getContext().getPackageName()));
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .show();
                }

                return;
            }

            // Code 104 reopens the image chooser with result code 3 once storage is granted.
            case 104: {
                // Check if the only required permission has been granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
                    choosePictureIntent("image/*", getString(R.string.note_choosepicture), 3);
                } else {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult IMAGE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getContext().getPackageName()));
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .show();
                }

                return;
            }
            // Code 105 reopens the file chooser with result code 1 once storage is granted.
            case 105: {
                // Check if the only required permission has been granted
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult FILE WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
                    choosePictureIntent("*/*", getString(R.string.note_choosefile), 1);
                } else {
                    Log.d("TEAMGRAM", "fNotePost onRequestPermissionsResult FILE WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
                    KeyboardHelper.hideKeyboard(getActivity());
                    Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG)
                            .setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getContext().getPackageName()));
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            })
                            .show();
                }

                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Syncs the toolbar icons with the payload: the attachment and relation icons switch on
     * whether their lists are empty, and the hide-from-newsfeed checkbox shows only when there is
     * at least one relation. The location icon is only ever set to selected here; the turn-off
     * button resets it.
     */
    private void colorizeSelecteds() {
        Log.d("TEAMGRAM", "fNotePost colorizeSelecteds - attachmentChips.size():" + attachmentChips.size() + " - relationChips.size():" + relationChips.size() + " - lastLocation:" + lastLocation);
        if (attachmentChips.size() > 0) {
            iv_addfile.setImageResource(R.drawable.ic_action_new_attachment_selected);
        } else {
            iv_addfile.setImageResource(R.drawable.ic_action_new_attachment);
        }
        if (relationChips.size() > 0) {
            iv_addrelations.setImageResource(R.drawable.ic_action_add_group_selected);
            if (chkHideFromNewsfeed != null) {
                chkHideFromNewsfeed.setVisibility(View.VISIBLE);
            }

        } else {
            iv_addrelations.setImageResource(R.drawable.ic_action_add_group);
            if (chkHideFromNewsfeed != null) {
                chkHideFromNewsfeed.setVisibility(View.GONE);
            }
        }
        if (lastLocation != null) {
            iv_addlocation.setImageResource(R.drawable.ic_action_location_selected);
        }
    }

    /**
     * Toggles the map holder. Opening connects the client if needed and requests updates when it
     * is already connected, then sizes the holder to a third of the screen height and draws
     * lastLocation if there is one. Closing collapses the holder without clearing the location.
     */
    private void showAddLocation() {
        setUpMapIfNeeded();
        if (rl_mapholder.getLayoutParams().height == 0) {

            Log.d("TEAMGRAM", "showAddLocation rl_mapholder.getLayoutParams().height = 0. start showing map and hide keyboard");
            // Covers the case where location is off in config, so onStart never connected. connect
            // is asynchronous, so the check below still sees a disconnected client, and updates
            // start later in onConnected.
            if (!config.EnableLocation() && !mLocationClient.isConnected()) { // the enable setting is switched off but user want to add location
                Log.d("TEAMGRAM", "showAddLocation Location is not enabled but user want to add so start connecting");
                mLocationClient.connect();
            }
            if (mLocationClient.isConnected()) {
                Log.d("TEAMGRAM", "showAddLocation Locationclient is connected and user wants to to add location, start requesting new location");
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("TEAMGRAM", "fNotePost - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                    requestPermission_ACCESS_FINE_LOCATION();
                } else {
                    Log.d("TEAMGRAM", "fNotePost - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
                }
            }
            rl_turnofflocation.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Display display = activity.getWindowManager().getDefaultDisplay();
            int height;
            // Example: a display 1920 pixels tall gives a map holder 640 pixels high.
            if (Build.VERSION.SDK_INT >= 13) {  // at least API 13
                Point size = new Point();
                display.getSize(size);
                height = size.y;
            } else {
                height = display.getHeight();  // deprecated
            }
            Log.d("TEAMGRAM", "showAddLocation Locationclient is connected. screen height:" + height);
            rl_mapholder.getLayoutParams().height = height / 3;
            setUpMap(lastLocation);
        } else {
            Log.d("TEAMGRAM", "showAddLocation rl_mapholder.getLayoutParams().height != 0. start hiding map");
            rl_turnofflocation.setVisibility(View.GONE);
            rl_mapholder.getLayoutParams().height = 0;
        }
        // The height was changed on the layout params directly, so requestLayout is needed for the
        // new size to take effect.
        rl_mapholder.invalidate();
        rl_mapholder.requestLayout();

        // Rebuilds the menu so the map-type item follows the holder's new height.
        activity.invalidateOptionsMenu();
    }

    /**
     * Builds the relations dialog around a token field that starts with the current chips. Typing
     * shows debounced suggestions, the opportunity link opens a picker, and the OK button saves
     * the hide-from-newsfeed checkbox.
     */
    private void showRelationList() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.notepost_relations, (ViewGroup) activity.findViewById(R.id.container));

        TextView tv_addopp = (TextView) v.findViewById(R.id.tv_addopp);
        tv_addopp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndAddOppList();
            }
        });

        chkHideFromNewsfeed = (CheckBox) v.findViewById(R.id.chkHideFromNewsfeed);
        chkHideFromNewsfeed.setChecked(hideFromNewsfeed);
        multiAutoCompleteTextView1 = (ContactsCompletionView) v.findViewById(R.id.multiAutoCompleteTextView1);
        multiAutoCompleteTextView1.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        multiAutoCompleteTextView1.allowDuplicates(false);
        multiAutoCompleteTextView1.performBestGuess(false);
        // show the existing relations as tokens
        for (ModelRelationChips relation : relationChips) {
            relation.setIsEditModeAdd(true);
            multiAutoCompleteTextView1.addObject(relation);
        }
        // Create the adapter class for that field
        filter = new Filter() {

            /**
             * Delay to perform autosuggestion
             */
            private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
            /**
             * Message sent to handler so that it can trigger the autosuggestion mechanism
             */
            private static final int MESSAGE_TEXT_CHANGED = 100;
            // A one-second debounce for search; each new keystroke replaces the pending search
            // message.
            private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

            // Runs the search once the delayed text-changed message arrives
            final Handler mHandler = new Handler() {
                // The handler is created while showRelationList runs on the main thread, so
                // searches start there even though Filter calls performFiltering on a worker
                // thread.
                @Override
                public void handleMessage(Message msg) {
                    Crashlytics.log("D", "TEAMGRAM", "fNotePost onCreateView Filter doing a search");
                    (new AdapterUpdaterTaskFullSearch(activity, multiAutoCompleteTextView1, adapter, true, msg.obj.toString())).execute();
                }
            };


            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                Log.d("TEAMGRAM", "fNotePost onCreateView Filter:" + constraint + " thread: " + Thread.currentThread());
                // Only text longer than two characters searches; for example "ac" does nothing,
                // while "acm" queues a search.
                if (constraint != null && constraint.length() > 2) {
                    //charsequences ending with comma, means user selected an entry from the dropdown. Do note make any search attempt
                    if (constraint.toString().substring(constraint.length() - 2).equals(" ,")) {
                        constraint.toString().substring(0, constraint.length() - 1);
                        Log.e("TEAMGRAM", "fNotePost onCreateView Filter sendMesageDelayed - constraint auto called with comma characters. this is a bug ..");
                        return null;
                    }
                    Log.d("TEAMGRAM", "fNotePost onCreateView Filter sendMesageDelayed search ..");
                    // Example: typing "acm" and then "acme" within a second drops the first
                    // message, and only "acme" is searched one second after the last key.
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, constraint),
                            mAutoCompleteDelay);
                }

                // No results are returned because AdapterUpdaterTaskFullSearch fills the adapter
                // itself; publishResults has nothing to do.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


            }
        };
        // Suggestion rows use relation_listitem with the name and company name, plus an icon
        // chosen by the chip's type string; types not listed get no icon set.
        adapter = new ArrayAdapter<ModelRelationChips>(activity, android.R.layout.two_line_list_item) {
            @Override
            public Filter getFilter() {
                return filter;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Check if an existing view is being reused, otherwise inflate the view
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relation_listitem, parent, false);
                }
                ModelRelationChips chip = getItem(position);
                // Lookup view for data population
                TextView tvPrimary = (TextView) convertView.findViewById(R.id.firstline);
                tvPrimary.setText(chip.getName());
                TextView tvSecondary = (TextView) convertView.findViewById(R.id.secondline);
                tvSecondary.setText(chip.getCompanyName());

                if (chip.getType().equals("Individual")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_contacts, 0, 0, 0);
                }
                else if (chip.getType().equals("Own")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_users, 0, 0, 0);
                }
                else if (chip.getType().equals("Party")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_companies, 0, 0, 0);
                }
                else if (chip.getType().equals("Opportunity")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_opportunities, 0, 0, 0);
                }
                else if (chip.getType().equals("Product")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_products, 0, 0, 0);
                }
                else if (chip.getType().equals("Task")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_tasks, 0, 0, 0);
                }
                else if (chip.getType().equals("Proposal")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_proposals, 0, 0, 0);
                }
                else if (chip.getType().equals("Order")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customer_orders, 0, 0, 0);
                }
                else if (chip.getType().equals("Purchase")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_supplier_orders, 0, 0, 0);
                }
                else if (chip.getType().equals("Lead")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_leads, 0, 0, 0);
                }
                else if (chip.getType().equals("CustomApplicationForm")) {
                    tvPrimary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navdrawer_customapp, 0, 0, 0);
                }

                tvPrimary.setCompoundDrawablePadding(5);
                return convertView;
            }
        };

        // This fragment listens for token changes so relationChips stays in step with the field.
        multiAutoCompleteTextView1.setAdapter(adapter);
        multiAutoCompleteTextView1.setTokenListener(this);
        alertDialogRelations =
                new AlertDialog.Builder(activity).setTitle(R.string.noterelations)
                        .setView(v)
                        .setNegativeButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // Only the OK button copies the checkbox into
                                    // hideFromNewsfeed; closing the dialog any other way keeps the
                                    // previous value.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                            hideFromNewsfeed = chkHideFromNewsfeed.isChecked();
                                        } catch (Exception ex) {

                                        }
                                    }
                                })
                        .show();
        // Lets the dialog resize when the keyboard opens over the token field.
        alertDialogRelations.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens a paged opportunity picker starting at page 1 with an empty adapter. Pull-to-refresh
     * and load-more both fetch through RunTask, and nothing is fetched here directly.
     */
    private void showAndAddOppList() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.opportunities, (ViewGroup) activity.findViewById(R.id.lstview));
        page = 1;
        fList = (PullToRefreshListView) v.findViewById(R.id.lstview);
        mHaveMoreDataToLoad = true;

        adapterOpp = new OpportunityArrayAdapterExtension(activity.getApplicationContext(), new ArrayList<ModelOpportunityOfList>());
        fList.setAdapter(adapterOpp);
        fList.setOnLoadMoreListener(loadMoreListener);
        // Set a listener to be invoked when the list should be refreshed.
        fList.setOnRefreshListener(this);
        // A tapped opportunity becomes a token with an empty type string, which goes through
        // onTokenAdded. The dismiss below closes the picker, because alertDialogRelations points
        // to the picker once it is shown.
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Here we use "position" to know which item of the list view has been "clicked"
                // And retreive its corresponding object
                Log.d("TEAMGRAM", "fNotePost onCreateView onItemClick - position:" + position + " - id:" + id);
                ListView list = (ListView) fList.getRefreshableView();
                ModelOpportunityOfList itemData = (ModelOpportunityOfList) list.getItemAtPosition(position);

                Log.d("TEAMGRAM", "fNotePost onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
                ModelRelationChips relation = new ModelRelationChips(false, "related", itemData.Id, itemData.Name, "", "", "");
                multiAutoCompleteTextView1.addObject(relation);
                if (alertDialogRelations != null) {
                    try {
                        alertDialogRelations.dismiss();
                    } catch (Exception ex) {

                    }
                }


            }
        });

        // Replaces the relations dialog reference with the picker, so the saved
        // isRelationsDialogShowing flag refers to whichever of the two opened last.
        alertDialogRelations =
                new AlertDialog.Builder(activity).setTitle(R.string.opportunities).setView(v)
                        .setNegativeButton(R.string.opportunity_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.dismiss();

                                        } catch (Exception ex) {

                                        }
                                    }
                                }).show();
    }

    /**
     * Builds the attachments dialog: an add button that opens the file chooser directly, a close
     * button, and the list. Tapping a row asks for confirmation and then deletes through
     * TaskAttachmentDelete with the note id, whose result reaches asyncListenerDeleteAttachment.
     */
    private void showAttachmentList() {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.notepost_attachments, (ViewGroup) activity.findViewById(R.id.lstview));

        ImageView iv_addfile = (ImageView) v.findViewById(R.id.iv_addfile);
        iv_addfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePictureIntent("*/*", getString(R.string.note_choosefile), 1);

            }
        });
        ImageView iv_return = (ImageView) v.findViewById(R.id.iv_return);
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAttachments.dismiss();
            }
        });
        fListAttachments = (ListView) v.findViewById(R.id.lstview);
        // With no attachments, a centered label is added beside the list and registered as its
        // empty view; the list controls its visibility from then on.
        if (attachmentChips.size() == 0) {
            Context context = activity.getApplicationContext();
            TextView tv = new TextView(context);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setText(R.string.empty_attachmentlist);
            tv.setTextSize(20.0f);

            tv.setTextColor(Color.parseColor("#bababa"));
            tv.setVisibility(View.GONE); //To make it invisible
            tv.setGravity(Gravity.CENTER);
            ((ViewGroup) fListAttachments.getParent()).addView(tv);

            fListAttachments.setEmptyView(tv);
        }

        Log.d("TEAMGRAM", "fNotePost showAttachmentList - attachmentChips.size():" + attachmentChips.size());
        // The adapter wraps the shared attachmentChips list, so notifications from the upload
        // listener redraw this dialog.
        adapterAttachmentList = new ArrayAdapterExtensionAttachments(activity.getApplicationContext(), attachmentChips);
        Log.d("TEAMGRAM", "fNotePost showAttachmentList - adapterAttachmentList.getCount():" + adapterAttachmentList.getCount());
        fListAttachments.setAdapter(adapterAttachmentList);

        fListAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemid) {
                Log.d("TEAMGRAM", "fNotePost showAttachmentList onItemClick - position:" + position + " - itemid:" + itemid);
                final ModelAttachmentChips itemData = (ModelAttachmentChips) fListAttachments.getItemAtPosition(position);
                Log.d("TEAMGRAM", "fNotePost showAttachmentList onItemClick - :" + itemData.getName() + " - itemData.Id:" + itemData.getId());
                (new AlertDialog.Builder(activity))
                        .setTitle(activity.getString(R.string.notedeleteattachmenttitle))
                        .setMessage(activity.getString(R.string.notedeleteattachmentmessage))
                        .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                (new TaskAttachmentDelete(asyncListenerDeleteAttachment, getActivity(), id, itemData.getId(), itemData)).execute();
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

        alertDialogAttachments =
                new AlertDialog.Builder(activity).setTitle(R.string.note_attachments).setView(v)

                        .show();

    }

    /**
     * Codes 1 (files) and 3 (images) are handled the same way, with several picks read from
     * ClipData or a single one from getData. Code 2 is the camera. Results other than RESULT_OK
     * are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    ClipData documentsData = data.getClipData();

                    // A multi-select result fills ClipData, and each item is uploaded separately
                    // through postFile.
                    if (documentsData != null) {

                        for (int i = 0; i < documentsData.getItemCount(); i++) {
                            Uri documentUri = documentsData.getItemAt(i).getUri();
                            postFile(requestCode, documentUri);
                        }

                    } else {

                        // if the selected files are not part of documentsData, try to upload a single file
                        Uri documentUri = data.getData();
                        if (documentUri != null) {
                            postFile(requestCode, documentUri);
                        }

                    }
                }
                break;
            }
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    ClipData documentsData = data.getClipData();

                    if (documentsData != null) {

                        for (int i = 0; i < documentsData.getItemCount(); i++) {
                            postFile(requestCode, documentsData.getItemAt(i).getUri());
                        }

                    } else {

                        // if the selected images are not part of documentsData, try to upload single image
                        Uri documentUri = data.getData();
                        if (documentUri != null) {
                            postFile(requestCode, documentUri);
                        }

                    }
                }
                break;
            case 2:
                // Camera
                if (resultCode == Activity.RESULT_OK) {
                    // cameraFile is null when the camera result arrives without a file, for
                    // example if no capture was started, so only a log entry is written.
                    if (cameraFile != null) {


                        // Decodes the photo scaled toward 1000 by 700 through
                        // CommonFunctions.decodeSampledBitmapFromFile, compresses it to JPEG at
                        // quality 90 in memory, writes that over the original file, and uploads
                        // the smaller file.
                        Bitmap bitmap = CommonFunctions.decodeSampledBitmapFromFile(cameraFile.getAbsolutePath(),
                                1000, 700);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        boolean isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        Log.d("TEAMGRAM", "fNotePost onActivityResult isCompressed: " + isCompressed + " - cameraFile.getPath:" + cameraFile.getPath());
                        try {
                            // The upload starts only after the write and close succeed; a failed
                            // open or write prints the stack trace, and nothing is uploaded.
                            FileOutputStream fOut = new FileOutputStream(cameraFile);
                            try {
                                fOut.write(bos.toByteArray());
                                fOut.close();
                                Log.d("TEAMGRAM", "fNotePost onActivityResult requestCode: " + requestCode + " - cameraFile.getPath:" + cameraFile.getPath());
                                (new TaskPostAttachment(asyncListenerPostAttachment, activity, cameraFile.getPath())).execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Log.d("TEAMGRAM", "fNotePost onActivityResult requestCode: " + requestCode + " - cameraFile == null");
                    }
                }
                break;

        }
    }

    /**
     * Resolves a file path the same way as postFile, but starts the upload without an entity id.
     */
    private void postImg(int requestCode, Uri uri) {
        Uri documentUri = uri;
        String filemanagerstring = documentUri.getPath();
        String selectedImagePath = CommonFunctions.getPath(activity, documentUri);
        Log.d("TEAMGRAM", "fNotePost onActivityResult requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
        String pathForPost = selectedImagePath != null ? selectedImagePath : filemanagerstring;
        (new TaskPostAttachment(asyncListenerPostAttachment, getActivity(), pathForPost)).execute();
    }

    /**
     * Uses CommonFunctions.getPath's result, or the Uri's raw path when that is null, and uploads
     * with nt_entityId, which is 0 when the note is not tied to an entity.
     */
    private void postFile(int requestCode, Uri uri) {
        Uri documentUri = uri;
        String filemanagerstring = documentUri.getPath();
        String selectedImagePath = CommonFunctions.getPath(activity, documentUri);
        Log.d("TEAMGRAM", "fNotePost onActivityResult requestCode: " + requestCode + " - filemanagerstring:" + filemanagerstring + " - selectedImagePath:" + selectedImagePath);
        String pathForPost = selectedImagePath != null ? selectedImagePath : filemanagerstring;
        (new TaskPostAttachment(asyncListenerPostAttachment, getActivity(), pathForPost, nt_entityId)).execute();
    }

    /**
     * Special token ids remove the token and open an inline-create dialog: 0 for a company, -1 for
     * a contact, -2 for a product, -3 for a lead and -4 for an opportunity. An id of -99999 is
     * just removed. Any other id is checked for duplicates and then copied into relationChips.
     */
    @Override
    public void onTokenAdded(Object relation) {
        Log.d("TEAMGRAM", "fNotePost onTokenAdded token():" + relation);
        ModelRelationChips modelRelation = (ModelRelationChips) relation;
        if (modelRelation.getId() == 0) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
            InplaceCreateEntity.showCreateCompanyDialog(activity, modelRelation, multiAutoCompleteTextView1, null);
        } else if (modelRelation.getId() == -1) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
            InplaceCreateEntity.showCreateContactDialog(activity, modelRelation, multiAutoCompleteTextView1, null);
        } else if (modelRelation.getId() == -2) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
            InplaceCreateEntity.showCreateProductDialog(activity, modelRelation, multiAutoCompleteTextView1, null);
        } else if (modelRelation.getId() == -3) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
            InplaceCreateEntity.showCreateLeadDialog(activity, modelRelation, multiAutoCompleteTextView1, null);
        } else if (modelRelation.getId() == -4) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
            InplaceCreateEntity.showCreateOpportunityDialog(activity, modelRelation, multiAutoCompleteTextView1, null);
        } else if (modelRelation.getId() == -99999) {
            multiAutoCompleteTextView1.removeObject(modelRelation);
        } else {
            // The count includes the token just added. Example: with tokens for ids 7 and 12,
            // adding 12 again gives a count of 2, and the last matching token is removed, which
            // fires onTokenRemoved.
            int foundCount = 0;
            ModelRelationChips foundChip = null;
            for (ModelRelationChips chip : multiAutoCompleteTextView1.getObjects()) {
                Log.d("TEAMGRAM", "fNotePost onTokenAdded chip.getName():" + chip.getName() + " - id:" + chip.getId());
                if (chip.getId() == modelRelation.getId()) {
                    foundChip = chip;
                    foundCount++;
                }
            }
            if (foundCount > 1) {
                multiAutoCompleteTextView1.removeObject(foundChip);
                Log.d("TEAMGRAM", "fNotePost onTokenAdded deleting duplicate chip.getName():" + foundChip.getName() + " - id:" + foundChip.getId());

            } else {
                // Tokens restored from relationChips by showRelationList carry the edit-mode-add
                // flag and are skipped, so the list does not double up.
                if (!modelRelation.getIsEditModeAdd()) {
                    Log.d("TEAMGRAM", "fNotePost onTokenAdded adding relationChips - relation.getName():" + modelRelation.getName() + " - id:" + modelRelation.getId());
                    ModelRelationChips newrelation = new ModelRelationChips(false, "related", modelRelation.getId(), modelRelation.getName(), modelRelation.getCompanyName(), modelRelation.getType(), modelRelation.getTitle());
                    relationChips.add(newrelation);
                }
            }
        }
        colorizeSelecteds();
    }

    /**
     * Rebuilds relationChips from every token in the field rather than removing one entry, so the
     * list always mirrors what the field shows.
     */
    @Override
    public void onTokenRemoved(Object token) {
        Log.d("TEAMGRAM", "fNotePost onTokenRemoved token():" + token);
        relationChips.clear();
        for (ModelRelationChips chip : (ArrayList<ModelRelationChips>) multiAutoCompleteTextView1.getObjects()) {
            relationChips.add(chip);
        }
        colorizeSelecteds();
    }

    /**
     * Ignored tokens change nothing.
     */
    public void onTokenIgnored(Object token) {

    }

    /**
     * Hides search and shows Save. The map-type item is shown only while the map holder has a
     * height, and the date picker item is shown only when the note is tied to an entity, with
     * nt_entityId above 0.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fNotePost onPrepareOptionsMenu fired");
        MenuItem miSearch = menu.findItem(R.id.search);
        if (miSearch != null) {
            miSearch.setVisible(false);
        }
        MenuItem miItemSave = menu.findItem(R.id.itemSave);
        if (miItemSave != null) {
            miItemSave.setVisible(true);
        }
        if (rl_mapholder != null) {
            if (rl_mapholder.getLayoutParams().height == 0) {
                MenuItem miItemHybrid = menu.findItem(R.id.itemMapType);
                if (miItemHybrid != null) {
                    miItemHybrid.setVisible(false);
                }
            } else {
                MenuItem miItemHybrid = menu.findItem(R.id.itemMapType);
                if (miItemHybrid != null) {
                    miItemHybrid.setVisible(true);
                }
            }
        }

        if (nt_entityId > 0) {
            MenuItem dateSelect = menu.findItem(R.id.itemNoteDateSelect);
            if (dateSelect != null) {
                dateSelect.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fNotePost onOptionsItemSelected fired. item.getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            case R.id.itemMapTypeNormal:
                // The map-type items use mMap directly; they only appear while the map holder is
                // expanded.
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.itemMapTypeHybrid:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.itemMapTypeSatellite:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.itemNoteDateSelect:
                showDateTimePicker();
                break;
            case R.id.itemSave:
                Log.d("TEAMGRAM", "fNotePost onOptionsItemSelected itemSave fired. itemSave():" + item.getItemId());
                String body = et_note.getText().toString();
                // When there is no location and no attachments, a blank or whitespace-only body
                // saves nothing. When editing, a whitespace-only body saves nothing even with
                // attachments. A new note with a location or attachment may be saved with empty
                // text.
                if (lastLocation == null && attachmentChips.size() <= 0) {
                    if (body.isEmpty()) {
                        return true;
                    } else if (body.trim().isEmpty()) {
                        return true;
                    }
                } else if (id > 0) {
                    if (TextUtils.isEmpty(body.trim())){
                        return true;
                    }
                }

                String formattedDate = null;

                // Month is stored from 0, hence the +1; day and month are not padded but the time
                // is. Example: month index 2, day 5 and 9:07 give month 3, day 5 and "09:07". With
                // no date chosen, null is sent.
                if (selectedDate != null) {
                    formattedDate = selectedDate.get(Calendar.YEAR) +
                            "-" + (selectedDate.get(Calendar.MONTH) + 1) +
                            "-" + (selectedDate.get(Calendar.DATE)) + " " +
                            String.format(Locale.getDefault(), "%02d:%02d", selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE));
                    Log.d("TEAMGRAM", "itemSave: formattedDate " + formattedDate);
                }

                // The body goes as plain text taken from the edit field, along with both chip
                // lists, the location, the rights models, the sharing flag, the hide flag and the
                // chosen date. The result arrives in asyncListenerPostNote.
                factoryPostNote = new TaskPostNote(asyncListenerPostNote,
                        getActivity(),
                        false,
                        id,
                        body,
                        relationChips,
                        attachmentChips,
                        lastLocation,
                        modelSecurityRightsEditors,
                        modelSecurityRightsReaders,
                        canEditSharingRights,
                        0,
                        hideFromNewsfeed,
                        formattedDate);
                factoryPostNote.execute();
                // Returning true consumes the Save tap, including when validation above stopped
                // it.
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Chosen back-date for the note; it stays null until the picker is used, and Save formats it
     * when set.
     */
    Calendar selectedDate = null;

    /**
     * Opens a date picker at the previous choice or at now, with later days blocked, then a
     * 12-hour time picker. The date is written into selectedDate before the time is picked, so
     * cancelling the time keeps the new date with the old time.
     */
    public void showDateTimePicker() {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        // Initialize a new date picker dialog fragment
        DatePickerDialog dpd = new DatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        // ask for the time once the date has been set
                        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                selectedDate.set(Calendar.MINUTE, minute);
                                Log.d("TEAMGRAM", "showDateTimePicker: The choosen one " + selectedDate.getTime());
                            }
                        }, selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), false)
                                .show();

                    }
                },
                selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        // Set the max date for date picker widget
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        dpd.show();
    }

    /**
     * Pull-to-refresh reloads the opportunity picker from page 1.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        Log.d("TEAMGRAM", "fNotePost onRefresh fired");
        // Do work to refresh the list here.
        RunTask(true);
    }

    /**
     * true resets to page 1 and tells the task to clear the adapter; false loads the current page
     * onto the list. The current tokens are passed along with the list and adapter.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        Log.d("TEAMGRAM", "fNotePost - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }
        (new TaskOpportunitiesDialogGet(asyncListenerOpportunities, activity, page, config.PageSize(), fList, adapterOpp, clearAdapterToCompleteRefresh, multiAutoCompleteTextView1.getObjects())).execute();
        Log.d("TEAMGRAM", "fNotePost - RunTask - exiting");
    }

    ///Needed infinite loading - on load more method needed to be over ride
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        // Skips loading while a refresh is running. When more data is expected it shows the
        // spinner and loads the next page; otherwise it only logs. The return value tells the list
        // whether more data exists.
        @Override
        public boolean onLoadMore() {
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    //start loading more data by calling onRefresh so that pulldown progress wheel shown
                    Log.d("TEAMGRAM", "fNotePost - onLoadMore - Calling RunTask");
                    fList.setRefreshing(true);
                    RunTask(false);
                } else {
                    Log.d("TEAMGRAM", "fNotePost - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fNotePost - onLoadMore - Already in refreshing mode.");
            }
            return mHaveMoreDataToLoad;
        }
    };


    /**
     * Starts updates once connected if LocationUtils reports location services available, first
     * asking for fine location when it is missing; the grant under code 102 starts them instead.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("TEAMGRAM", "fNotePost - locationClient onConnected fired");
        if (LocationUtils.ServicesConnected()) {
            Log.d("TEAMGRAM", "fNotePost - locationClient onConnected - start requesting location updates");
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("TEAMGRAM", "fNotePost - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
                requestPermission_ACCESS_FINE_LOCATION();
            } else {
                Log.d("TEAMGRAM", "fNotePost - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }

        }
    }

    /**
     * A failed connection is ignored here, and lastLocation keeps whatever value it had.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Takes one fix at a time: it stores the location, removes updates at once, and draws it only
     * if the map is ready. Without a map, the stored fix is drawn the next time showAddLocation
     * opens the map.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("TEAMGRAM", "fNotePost - onLocationChanged fired. location:" + location.toString());
        this.lastLocation = location;
        if (mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        if (mMap != null) {
            setUpMap(location);
        }
    }

    /**
     * Row adapter for the attachments dialog; it shows each attachment's name and a thumbnail
     * chosen by content type.
     */
    public final class ArrayAdapterExtensionAttachments extends ArrayAdapter<ModelAttachmentChips> {

        private ArrayAdapterExtensionAttachments(Context context, ArrayList<ModelAttachmentChips> attachments) {
            // The resource id is 0 because getView inflates its own row layout. ArrayAdapter keeps
            // the list it is given, so changes to attachmentChips show after notifyDataSetChanged.
            super(context, 0, attachments);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int _position) {
            return 0;
        }

        @Override
        public View getView(final int position, View rowview, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Check if an existing view is being reused, otherwise inflate the view
            if (rowview == null) {
                rowview = inflater.inflate(R.layout.notepost_attachments_row, parent, false);
            }
            final ModelAttachmentChips data = getItem(position);
            TextView tv_name = (TextView) rowview.findViewById(R.id.tv_name);
            tv_name.setText(data.getName());
            ImageView iv_picture = (ImageView) rowview.findViewById(R.id.iv_picture);

            // Images with a server URL load a thumbnail from CommonFunctions.getThumbKey through
            // ImageLoader. Images with only a local path are decoded at full size when the file
            // exists. Non-images and any failure, including running out of memory, show the stub
            // icon.
            if (data.getContentType().startsWith("image/")) {
                Log.d("TEAMGRAM", "fNotePost ArrayAdapterExtensionAttachments data.getUrl():" + data.getUrl());
                if (!data.getUrl().isEmpty()) {
                    String thumburl = CommonFunctions.getThumbKey(data.getUrl());
                    ImageLoader.getInstance().displayImage(thumburl, iv_picture, MyApplication.getDisplayImageOptionsStubFile());
                } else if (!data.getLocalPath().isEmpty()) {
                    try {
                        File imgFile = new File(data.getLocalPath());
                        if (imgFile.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            iv_picture.setImageBitmap(myBitmap);
                        } else {
                            iv_picture.setImageResource(R.drawable.stubfile);
                        }
                    } catch (OutOfMemoryError | Exception e) {
                        iv_picture.setImageResource(R.drawable.stubfile);
                    }
                }
            } else {
                iv_picture.setImageResource(R.drawable.stubfile);
            }

            return rowview;
        }
    }

}
