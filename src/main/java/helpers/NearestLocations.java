/*
 * Shows a dialog with a map in which the user can pan, search for a place and pick a map type, and
 * fills the map with markers for nearby entities of the requested type. showLocation resets the
 * shared state, starts the location client, builds the dialog and registers the map listeners once
 * the map is ready. The fused location provider then supplies a first fix that zooms the camera to
 * the device position. Each camera change is debounced through MyHandler: a snapshot is taken
 * after 300 ms and compared after 600 ms, and a camera that is still by then triggers
 * TaskNearestLocations, whose results become markers unless their coordinates are already loaded.
 * The map, the snapshot, the entity type, the field id and the loaded list are static, so every
 * instance and the static handler share them.
 */
package helpers;

import adapters.GeoAutoCompleteAdapter;
import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskNearestLocations;

import com.syvivik.MyApplication;
import com.syvivik.R;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fragments.fCompanyDetail;
import fragments.fTaskDetail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import models.GeoSearchResult;
import models.ModelCustomFieldLocation;
import models.ModelNearestLocations;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import widgets.DelayAutoCompleteTextView;

public class NearestLocations implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Held in a one-element array so the anonymous listeners and the static handler can read it
     * and replace the map it holds; it stays null until onMapReady stores the map instance.
     */
    private static GoogleMap[] mMap = {null};
    /**
     * Written by the save message and compared by the read message; showLocation resets it to null
     * for each new dialog.
     */
    private static CameraPosition lastCameraPosition;
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    private Dialog locationdialog;
    private Dialog selectiondialog;
    private MyHandler mHandler;
    /**
     * The save message runs 300 ms and the read message 600 ms after the latest camera change.
     * Both are removed on every change, so only a camera that stays still for the whole window
     * reaches the read step.
     */
    private static final int MESSAGE_ID_SAVE_CAMERA_POSITION = 1;
    private static final int MESSAGE_ID_READ_CAMERA_POSITION = 2;
    /**
     * Decides both what TaskNearestLocations is asked for and which detail screen a marker opens.
     */
    private static String entityType;
    /**
     * Passed unchanged to TaskNearestLocations with each query.
     */
    private static Integer _fid = 0;
    /**
     * Filled by the read message with the still camera's target, zoom and a UTC time stamp;
     * showLocation creates a new one each time it is called.
     */
    private static ModelCustomFieldLocation modelCustomFieldLocation;
    /**
     * Coordinates of markers already placed, used to skip results that later queries return again;
     * cleared by showLocation so each dialog starts empty.
     */
    private static List<ModelNearestLocations.LocationInfo> loadedLocations = new ArrayList<>();
    /**
     * Marker whose info window the marker click listener opened last; a second tap on it closes
     * the window instead of reopening it.
     */
    private Marker lastOpenned = null;

    /**
     * Expects the fragment's manager to hold a SupportMapFragment with id map once the popup
     * layout is inflated, since the getMapAsync step casts and uses that lookup directly.
     */
    public void showLocation(final Activity activity, final Fragment fragment, String et, Integer fid) {

        entityType = et;
        loadedLocations.clear();
        lastCameraPosition = null;
        _fid = fid;
        //init class level object
        modelCustomFieldLocation = new ModelCustomFieldLocation();

        // Drops any map fragment already registered under this id, committing at once so the
        // removal is finished before the popup layout is inflated below.
        Fragment mMapFragment = fragment.getFragmentManager().findFragmentById(R.id.map);
        if (mMapFragment != null) {
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            ft.remove(mMapFragment);
            ft.commitNow();
        }

        // Asks for high-accuracy fixes every 5 s, accepting them as often as every 1 s;
        // onLocationChanged removes the request after the first fix it receives.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(1000);

        // This object is both the connection callback and the location listener, so onConnected
        // starts updates once the connection is up.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
        mLocationClient.connect();


        // Number of typed characters needed before the place search adapter offers suggestions.
        Integer autocompleteStartTextLength = 2;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewMessage = li.inflate(R.layout.popup_customfield_location, null);

        final Spinner sp_maptype = (Spinner) viewMessage.findViewById(R.id.sp_maptype);
        List<ModelSpinnerKeyValue> lstModelSpinnerKeyValues = new ArrayList<>();
        // Key ids 0 to 3 are what the spinner listener switches on, mapping to normal, hybrid,
        // satellite and terrain in that order.
        lstModelSpinnerKeyValues.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.note_maptype_normal)));
        lstModelSpinnerKeyValues.add(new ModelSpinnerKeyValue(1, activity.getString(R.string.note_maptype_hybrid)));
        lstModelSpinnerKeyValues.add(new ModelSpinnerKeyValue(2, activity.getString(R.string.note_maptype_satellite)));
        lstModelSpinnerKeyValues.add(new ModelSpinnerKeyValue(3, activity.getString(R.string.note_maptype_terrain)));
        sp_maptype.setAdapter(new KeyValueSpinnerAdapter(activity, lstModelSpinnerKeyValues));
        sp_maptype.setPadding(2, 1, 0, 1);

        sp_maptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switches on the key id, not the list position, so reordering the list keeps each
                // label tied to its map type. The spinner's first selection comes before
                // onMapReady; until then mMap[0] is null and the map keeps its normal type.
                if (mMap[0] == null) {
                    return;
                }
                switch (((ModelSpinnerKeyValue) sp_maptype.getSelectedItem()).getKeyId()) {
                    case 0:
                        mMap[0].setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        mMap[0].setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case 2:
                        mMap[0].setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 3:
                        mMap[0].setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final ImageView geo_autocomplete_clear = (ImageView) viewMessage.findViewById(R.id.geo_autocomplete_clear);
        final DelayAutoCompleteTextView geo_autocomplete = (DelayAutoCompleteTextView) viewMessage.findViewById(R.id.geo_autocomplete);
        geo_autocomplete.setThreshold(autocompleteStartTextLength);
        geo_autocomplete.setAdapter(new GeoAutoCompleteAdapter(activity));
        // Picking a suggestion clears the text, centers the map on the result at zoom 17 and hides
        // the keyboard.
        geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                GeoSearchResult result = (GeoSearchResult) adapterView.getItemAtPosition(position);
                // Clearing the text also runs the TextWatcher below, which hides the clear icon.
                geo_autocomplete.setText(null);
                geo_autocomplete.clearFocus();

                Log.d("TEAMGRAM", "NearestLocations - geo_autocomplete onItemClick - applying selected location. Lat:" + result.getLocation().latitude + " - long:" + result.getLocation().longitude);
                LatLng latLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)        // Sets the center of the map to location user
                        .zoom(17)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
                // moveCamera jumps without animation; the camera change listener still fires, so a
                // query for the new area follows once the camera is still.
                mMap[0].moveCamera(cu);

                // Hide the keyboard
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(geo_autocomplete.getWindowToken(), 0);

            }
        });

        geo_autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text to clear.
                if (s.length() > 0) {
                    geo_autocomplete_clear.setVisibility(View.VISIBLE);
                } else {
                    geo_autocomplete_clear.setVisibility(View.GONE);
                }
            }
        });

        geo_autocomplete_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires afterTextChanged, which hides this icon again.
                geo_autocomplete.setText("");
            }
        });

        // Getting GoogleMap object from the fragment
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getFragmentManager()
                .findFragmentById(R.id.map);
        // Getting a reference to the map
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                Log.d("TEAMGRAM", "NearestLocations - mapFragment onMapReady");

                // Published for the spinner, the search, onLocationChanged and MyHandler, which
                // all read mMap[0].
                mMap[0] = googleMap;

                // The own-position layer is turned on only with fine location granted; without it
                // the map still works but does not show the device position.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    mMap[0].setMyLocationEnabled(true);
                }
                mMap[0].getUiSettings().setZoomControlsEnabled(true);

                //initialize handler object
                mHandler = new MyHandler(activity);
                //add listener for camera position
                mMap[0].setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        // Removing both pending messages restarts the debounce, so during a pan
                        // only the last change counts. Example: changes at 0, 100 and 200 ms leave
                        // one save at 500 ms and one read at 800 ms.
                        mHandler.removeMessages(MESSAGE_ID_SAVE_CAMERA_POSITION);
                        mHandler.removeMessages(MESSAGE_ID_READ_CAMERA_POSITION);

                        mHandler.sendEmptyMessageDelayed(MESSAGE_ID_SAVE_CAMERA_POSITION, 300);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_ID_READ_CAMERA_POSITION, 600);
                    }
                });

                mMap[0].setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        // A new options dialog is built on every info window tap, with one button
                        // to open the point in an external maps view and one to open the entity's
                        // detail screen.
                        final LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewMessage = li.inflate(R.layout.maps_infomarker_options, null);

                        final AppCompatButton btnCompanyDetail = (AppCompatButton) viewMessage.findViewById(R.id.companydetail);
                        final AppCompatButton btnOpenOnMaps = (AppCompatButton) viewMessage.findViewById(R.id.openonmaps);

                        btnOpenOnMaps.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The query is the marker's latitude and longitude joined by a
                                // comma, handed to whatever app handles ACTION_VIEW for that URI.
                                String uri = "http://maps.google.com/maps?q=" + marker.getPosition().latitude + "," + marker.getPosition().longitude;
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                activity.startActivity(intent);
                            }
                        });
                        btnCompanyDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag holds the EntityId set when the marker was added; a
                                // missing or non-numeric tag leaves id at 0, and the detail screen
                                // is still opened with that id.
                                String entityId = marker.getTag() != null ? marker.getTag().toString() : "";
                                int id = 0;
                                try {
                                    id = Integer.parseInt(entityId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                                // Supplies the selected domain, passed along with the id to the
                                // detail fragment.
                                Config config = new Config(pref);

                                // Only "Party" and "Task" lead to a detail screen; for any other
                                // entity type nothing is opened, though both dialogs below are
                                // still closed.
                                if (entityType.equals("Party")) {
                                    fCompanyDetail fraCompanyDetailTemp;
                                    Bundle bundle;
                                    bundle = new Bundle();
                                    bundle.putInt("id", id);
                                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                                    fraCompanyDetailTemp = new fCompanyDetail();
                                    fraCompanyDetailTemp.setArguments(bundle);
                                    final FragmentTransaction ftCompanyDetail = fragment.getFragmentManager().beginTransaction();
                                    ftCompanyDetail.replace(R.id.content_frame, fraCompanyDetailTemp, "detail");
                                    ftCompanyDetail.addToBackStack(null);
                                    // Allows the commit even after the activity's state was saved,
                                    // at the cost of losing this transaction if that saved state
                                    // is later restored.
                                    ftCompanyDetail.commitAllowingStateLoss();

                                } else if (entityType.equals("Task")) {

                                    fTaskDetail fTaskDetailTemp;
                                    Bundle bundle;
                                    bundle = new Bundle();
                                    bundle.putInt("id", id);
                                    bundle.putString("selectedDomainOfId", config.SelectedDomain());

                                    fTaskDetailTemp = new fTaskDetail();
                                    fTaskDetailTemp.setArguments(bundle);
                                    final FragmentTransaction ftTaskDetail = fragment.getFragmentManager().beginTransaction();
                                    ftTaskDetail.replace(R.id.content_frame, fTaskDetailTemp, "detail");
                                    ftTaskDetail.addToBackStack(null);
                                    ftTaskDetail.commitAllowingStateLoss();
                                }

                                // Closes the options dialog and then the map dialog so the detail
                                // screen placed in content_frame is no longer covered.
                                if (selectiondialog != null && selectiondialog.isShowing())
                                    selectiondialog.cancel();
                                if (locationdialog != null && locationdialog.isShowing())
                                    locationdialog.cancel();
                            }
                        });

                        // Kept in a field so the detail button above can close it.
                        selectiondialog = new AlertDialog.Builder(activity)
                                .setTitle(marker.getTitle())
                                .setView(viewMessage)
                                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });

                // Markers act as toggles: tapping the open marker hides its window, and tapping
                // another hides the old window and opens the new one.
                mMap[0].setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (lastOpenned != null) {
                            // Close the info window
                            lastOpenned.hideInfoWindow();
                            // Is the marker the same marker that was already open
                            if (lastOpenned.equals(marker)) {
                                // Nullify the lastOpenned object
                                lastOpenned = null;
                                // Return so that the info window isn't opened again
                                return true;
                            }
                        }
                        marker.showInfoWindow();
                        // Re-assign the last openned like so
                        lastOpenned = marker;
                        // Event was handled by our code do not launch default behaviour.
                        return true;
                    }
                });

            }
        });

        // OK stops location work and removes the map fragment; the try means a failure during this
        // teardown is only logged.
        final AlertDialog.Builder alertDialogView = new AlertDialog.Builder(activity)
                .setTitle(R.string.note_location)
                .setView(viewMessage)
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                            // Updates can be removed only from a connected client; they may
                            // already be gone if onLocationChanged has run.
                            if (mLocationClient.isConnected()) {
                                Log.d("TEAMGRAM", "NearestLocations alertDialogLocation removeLocationUpdates");
                                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, NearestLocations.this);
                            }
                            Log.d("TEAMGRAM", "NearestLocations alertDialogLocation disconnect from locationClient");
                            mLocationClient.disconnect();

                            // Removes the map fragment registered by the inflated layout, this
                            // time with an asynchronous commit.
                            Fragment mMapFragment = fragment.getFragmentManager().findFragmentById(R.id.map);
                            if (mMapFragment != null) {
                                FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                                ft.remove(mMapFragment);
                                ft.commit();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertDialogView.create();
        // Stored so the detail button can close this dialog too.
        locationdialog = alertDialogView.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("TEAMGRAM", "NearestLocations - locationClient onConnected");
        if (LocationUtils.ServicesConnected()) {
            Log.d("TEAMGRAM", "NearestLocations - locationClient onConnected - start requesting location updates");

            if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("TEAMGRAM", "NearestLocations - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
            } else {
                Log.d("TEAMGRAM", "NearestLocations - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                //we got permission continue
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; nothing here reconnects the client.
        Log.d("TEAMGRAM", "NearestLocations - onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged, with no resolution attempted, so without a connection no fix arrives and
        // the map is not moved to the device position.
        Log.d("TEAMGRAM", "NearestLocations - onConnectionFailed - connectionResult.getErrorMessage: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("TEAMGRAM", "NearestLocations - onLocationChanged fired. location: " + location);
        // Takes a single fix: updates are removed as soon as the first one arrives.
        if (mLocationClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        //focus map only if it is not null. pressing Ok would remove the mapfragment
        if (mMap[0] != null) {
            // CustomSpans turns the fix's accuracy radius, in meters, into the target zoom level.
            int zoomLevel = CustomSpans.getZoomLevel(location.getAccuracy());
            Log.d("TEAMGRAM", "NearestLocations - onLocationChanged - zoomlevel:" + zoomLevel);

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Issues one animateCamera per whole zoom from 1 up to zoomLevel, each centered on the
            // fix. Example: zoomLevel 3 sends zooms 1, 2 and 3, and each new animation stops the
            // running one, so the camera ends at zoom 3; a zoomLevel below 1 sends none.
            float counter = 1;
            while (counter <= zoomLevel) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)        // Sets the center of the map to location user
                        .zoom(counter)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
                Log.d("TEAMGRAM", "NearestLocations - onLocationChanged- animating camera to zoomlevel:" + counter + "/" + zoomLevel);
                mMap[0].animateCamera(cu);

                counter = counter + 1;
            }
        }
    }

    /**
     * Static so it keeps no reference to the outer instance; it reaches the map and the shared
     * state through the static fields alone.
     */
    static private class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;

        private MyHandler(Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected do nothing.
            final Activity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == MESSAGE_ID_SAVE_CAMERA_POSITION) {
                    // Snapshot of the camera 300 ms after the last change, compared by the read
                    // message 300 ms later.
                    lastCameraPosition = mMap[0].getCameraPosition();
                } else if (msg.what == MESSAGE_ID_READ_CAMERA_POSITION) {
                    // Equal positions mean the camera did not move between the two messages, so
                    // the visible area is queried once.
                    if (lastCameraPosition.equals(mMap[0].getCameraPosition())) {
                        //camera position is same after specified time. It is safe to assume no longer moving
                        Log.d("TEAMGRAM", "Camera position stable");
                        //log it
                        Log.d("TEAMGRAM", "NearestLocations - Camera position change:" + lastCameraPosition + " - zoomlevel: " + lastCameraPosition.zoom);

                        LatLng pos = lastCameraPosition.target;

                        //fill location object
                        try {
                            // Records the still camera's target and zoom with the current UTC time
                            // in the shared location model.
                            modelCustomFieldLocation.Latitude = pos.latitude;
                            modelCustomFieldLocation.Longitude = pos.longitude;
                            modelCustomFieldLocation.ZoomLevel = lastCameraPosition.zoom;
                            modelCustomFieldLocation.GeoDateTime = DateTime.now(DateTimeZone.UTC);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TaskNearestLocations.AsyncListenerNearestLocations asyncListenerNearestLocations =
                                new TaskNearestLocations.AsyncListenerNearestLocations() {
                                    @Override
                                    public void onComplete(Boolean success, ModelNearestLocations modelNearestLocations) {
                                        Log.d("TEAMGRAM", "NearestLocations - asyncListenerNearestLocations - success:" + success);
                                        if (success) {
                                            // Runs on success only; a failed query leaves the
                                            // markers already on the map as they are.
                                            for (ModelNearestLocations.Result loc : modelNearestLocations.Result) {
                                                //loop through already loaded locations to make sure marker is not already added
                                                boolean match = false;
                                                for (ModelNearestLocations.LocationInfo li : loadedLocations) {
                                                    // Compares the boxed coordinates with equals, so
                                                    // only exact matches count; two results at identical
                                                    // coordinates produce a single marker, for whichever
                                                    // arrives first.
                                                    if (li.Latitude.equals(loc.LocationInfo.Latitude) && li.Longitude.equals(loc.LocationInfo.Longitude)) {
                                                        match = true;
                                                        break;
                                                    }
                                                }
                                                if (!match) {
                                                    Log.d("TEAMGRAM", "NearestLocations - asyncListenerNearestLocations - loc.item.Name:" + loc.item.Name);
                                                    LatLng m = new LatLng(loc.LocationInfo.Latitude, loc.LocationInfo.Longitude);
                                                    MarkerOptions ma = new MarkerOptions().position(m).title(loc.item.Name);
                                                    // The entity id goes into the marker tag, where the
                                                    // detail button parses it back into an int.
                                                    mMap[0].addMarker(ma).setTag(loc.item.EntityId);
                                                    // Recorded so later queries covering the same spot
                                                    // skip this result.
                                                    loadedLocations.add(loc.LocationInfo);
                                                }
                                            }
                                        }
                                    }
                                };

                        // calculate locations within visible area kilometers.
                        // 2^(22-zoomlevel) * 0.01953125 (roughly 20m at zoomlevel 22)
                        float zoom = lastCameraPosition.zoom;
                        // Example: zoom 15 gives 2^7 * 0.01953125 = 2.5 km, zoom 10 gives 80 km
                        // and zoom 22 about 0.02 km; each step out doubles the radius, and
                        // fractional zooms give values in between.
                        double distance_in_km = Math.pow(2, 22 - zoom) * 0.01953125;

                        Log.d("TEAMGRAM", "NearestLocations - asyncListenerNearestLocations - zoom:" + zoom + " - distance_in_km:" + distance_in_km);

                        TaskNearestLocations nearestLocationsTask;
                        // Queries around the still camera's target with that radius, for the
                        // current entity type and field id; results come back through onComplete
                        // above.
                        nearestLocationsTask = new TaskNearestLocations(asyncListenerNearestLocations, activity, pos.latitude, pos.longitude, distance_in_km, entityType, _fid);
                        nearestLocationsTask.execute();

                    }
                }
            }
        }
    }

}
