/*
 * Shows a dialog with a map where the user views or picks a location for a text field, and stores
 * the choice as a pipe-separated tag on that TextView. showLocation parses any existing tag,
 * builds the popup's map-type spinner and place search, and waits for the map. When no stored
 * point exists, it connects the fused-location client, and the first fix in onLocationChanged
 * zooms the camera to the device. Every camera move afterwards rewrites the shared model, and
 * saveLocData copies that model into the tag and text when OK is pressed, after stopping updates
 * and disconnecting. A locked flag hides search, freezes gestures and restricts saving.
 */
package helpers;

import adapters.GeoAutoCompleteAdapter;
import adapters.KeyValueSpinnerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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

import java.util.ArrayList;
import java.util.List;

import models.GeoSearchResult;
import models.ModelCustomFieldLocation;
import models.ModelSpinnerKeyValue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import widgets.DelayAutoCompleteTextView;

public class CustomFieldLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built fresh on each showLocation call and read later by onConnected when it asks for
     * updates.
     */
    private LocationRequest mLocationRequest;
    /**
     * Created for each dialog with this object as both callback receivers. It is connected only
     * when there is no stored point, and saveLocData disconnects it.
     */
    private GoogleApiClient mLocationClient;

    /**
     * Single slot for the map delivered by onMapReady. It stays null until then, so handlers that
     * fire earlier must check it, as the spinner listener and onLocationChanged do.
     */
    private GoogleMap[] mMap = new GoogleMap[]{null};
    /**
     * Current location being edited. It is replaced at the start of showLocation, again after tag
     * parsing, and again in onMapReady. The camera listener reads this field on every move, so it
     * always writes into whichever instance is current.
     */
    private ModelCustomFieldLocation modelCustomFieldLocation;

    /**
     * tv_values both shows the state text and carries the stored point in its tag.
     * customFieldPropertiesNotMovable may be null, which is treated like false. forCreate only
     * matters when the field is locked.
     */
    public void showLocation(final Activity activity, final Fragment fragment, final TextView tv_values, final Boolean customFieldPropertiesNotMovable, final boolean forCreate, boolean enableMapTrendHeatmap) {

        modelCustomFieldLocation = new ModelCustomFieldLocation();

        // commitNow finishes removing any map fragment left from an earlier dialog before the
        // popup layout is inflated below, rather than leaving the removal in a pending
        // transaction.
        Fragment frag = fragment.getFragmentManager().findFragmentById(R.id.map);
        if (frag != null) {
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            ft.remove(frag);
            ft.commitNow();

        }

        // Create the LocationRequest object
        mLocationRequest = LocationRequest.create();
        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(5000);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1000);

        // Registering this object means onConnected, onConnectionFailed and, through
        // requestLocationUpdates, onLocationChanged below are called for this client.
        mLocationClient = new GoogleApiClient.Builder(MyApplication.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (tv_values.getTag() != null) {
            // The pipe is escaped because split takes a regular expression, where a bare | would
            // mean alternation.
            final String[] tag = tv_values.getTag().toString().split("\\|");
            Double lat = 0.0;
            Double lng = 0.0;
            float zoomlevel = 1;
            DateTime geoDateTime = new DateTime();
            // Fields are parsed in order, and an exception stops at the first bad one, keeping the
            // values already parsed. For "41.0|29.0", lat and lng are set, index 2 throws, and
            // zoom stays 1 with the time left as now.
            try {
                lat = Double.parseDouble(tag[0]);
                lng = Double.parseDouble(tag[1]);
                zoomlevel = Float.parseFloat(tag[2]);
                geoDateTime = new DateTime(tag[3]);
            } catch (Exception ex) {
            }

            modelCustomFieldLocation = new ModelCustomFieldLocation();
            modelCustomFieldLocation.Latitude = lat;
            modelCustomFieldLocation.Longitude = lng;
            modelCustomFieldLocation.ZoomLevel = zoomlevel;
            modelCustomFieldLocation.GeoDateTime = geoDateTime;
            // Both coordinates still 0 means nothing usable was stored, including a tag whose
            // first field failed to parse, so the device position is requested instead.
            if (modelCustomFieldLocation.Latitude == 0d && modelCustomFieldLocation.Longitude == 0d) {
                mLocationClient.connect();
            }

        } else {
            // With no tag at all, the dialog always starts from the device position, delivered
            // later through onConnected and onLocationChanged.
            mLocationClient.connect();//fire onLocationChanged
        }

        // The search box starts asking the adapter for suggestions once two characters have been
        // typed.
        Integer geo_autocomplete_threshold = 2;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with the activity's container view as root, without attaching, gives the
        // popup layout its layout params before it is handed to the dialog.
        final View layout = inflater.inflate(R.layout.popup_customfield_location, (ViewGroup) activity.findViewById(R.id.container), false);

        final Spinner sp_maptype = (Spinner) layout.findViewById(R.id.sp_maptype);
        // The spinner lists map types with keys 0 to 3. The switch in the listener below depends
        // on these exact keys.
        List<ModelSpinnerKeyValue> list = new ArrayList<ModelSpinnerKeyValue>();
        list.add(new ModelSpinnerKeyValue(0, activity.getString(R.string.note_maptype_normal)));
        list.add(new ModelSpinnerKeyValue(1, activity.getString(R.string.note_maptype_hybrid)));
        list.add(new ModelSpinnerKeyValue(2, activity.getString(R.string.note_maptype_satellite)));
        list.add(new ModelSpinnerKeyValue(3, activity.getString(R.string.note_maptype_terrain)));
        sp_maptype.setAdapter(new KeyValueSpinnerAdapter(activity, list));
        sp_maptype.setPadding(2, 1, 0, 1);
        sp_maptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Key ids 0 to 3 map to normal, hybrid, satellite and terrain. The spinner's first
                // selection comes before onMapReady; until then mMap[0] is null and the map keeps
                // its normal type.
                if (mMap[0] == null) {
                    return;
                }
                int keyId = ((ModelSpinnerKeyValue) sp_maptype.getSelectedItem()).getKeyId();
                switch (keyId) {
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
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        final ImageView geo_autocomplete_clear = (ImageView) layout.findViewById(R.id.geo_autocomplete_clear);

        final DelayAutoCompleteTextView geo_autocomplete = (DelayAutoCompleteTextView) layout.findViewById(R.id.geo_autocomplete);

        geo_autocomplete.setThreshold(geo_autocomplete_threshold);
        geo_autocomplete.setAdapter(new GeoAutoCompleteAdapter(activity));

        geo_autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected suggestion carries its coordinates. The box is then emptied, which
                // through the text watcher also hides the clear icon.
                GeoSearchResult result = (GeoSearchResult) adapterView.getItemAtPosition(position);


                geo_autocomplete.setText(null);
                geo_autocomplete.clearFocus();

                Log.d("TEAMGRAM", "CustomFieldLocation - geo_autocomplete onItemClick - applying selected location. Lat:" + result.getLocation().latitude + " - long:" + result.getLocation().longitude);

                LatLng latLng = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
                // Jumps to the chosen place at zoom 17, between street and building level on the
                // scale noted here. It uses moveCamera, so the change is immediate rather than
                // animated.
                final CameraUpdate cu = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(latLng).zoom(17) // zoomlevel:
                                // 1:World,
                                // 5:Landmass/continent,
                                // 10:City,
                                // 15:Streets,
                                // 20:Buildings
                                .build());
                mMap[0].moveCamera(cu);

                //hide keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus is cleared above, but the soft keyboard is closed here explicitly so the
                // map is visible again.
                imm.hideSoftInputFromWindow(geo_autocomplete.getWindowToken(), 0);


            }
        });

        geo_autocomplete.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box has text. Both clearing paths, the
                // icon click and a selected suggestion, go back through here with length 0.
                if (s.length() > 0) {
                    geo_autocomplete_clear.setVisibility(View.VISIBLE);
                } else {
                    geo_autocomplete_clear.setVisibility(View.GONE);
                }
            }
        });


        geo_autocomplete_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geo_autocomplete.setText("");
            }
        });

        // A locked field hides the place search, so the camera cannot be moved by searching.
        if (customFieldPropertiesNotMovable != null &&
                customFieldPropertiesNotMovable) {
            geo_autocomplete.setVisibility(View.GONE);
        } else {
            geo_autocomplete.setVisibility(View.VISIBLE);
        }
        // Looked up after the popup is inflated. The cast assumes whatever is registered under
        // R.id.map is a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getFragmentManager().findFragmentById(R.id.map);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                Log.d("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady");
                mMap[0] = googleMap;
                // The my-location layer needs the fine-location permission, so it is switched on
                // only when that permission is already granted.
                if (ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap[0].setMyLocationEnabled(true);
                }
                mMap[0].getUiSettings().setZoomControlsEnabled(true);


                // When locked, all gestures and the my-location layer are turned off. The camera
                // can then move only through the stored point or a device fix.
                if (customFieldPropertiesNotMovable != null &&
                        customFieldPropertiesNotMovable) {
                    mMap[0].getUiSettings().setAllGesturesEnabled(false);
                    mMap[0].setMyLocationEnabled(false);
                }

                // The tag is parsed again here because the model may have been replaced since
                // showLocation ran. Unlike the first parse, an empty tag is skipped too.
                if (tv_values.getTag() != null && !tv_values.getTag().toString().isEmpty()) {

                    Log.d("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady - tv_values.getTag:" + tv_values.getTag());

                    final String[] tag = tv_values.getTag().toString().split("\\|");
                    Double lat = 0.0;
                    Double lng = 0.0;
                    float zoomlevel = 1;
                    DateTime geoDateTime = new DateTime();
                    try {
                        lat = Double.parseDouble(tag[0]);
                        lng = Double.parseDouble(tag[1]);
                        zoomlevel = Float.parseFloat(tag[2]);
                        geoDateTime = new DateTime(tag[3]);
                        Log.e("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady - lat:" + lat + " -lng:" + lng);
                    } catch (Exception ex) {
                        Log.e("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady - tv_values.getTag:" + tv_values.getTag() + " -ex:" + ex.toString());
                        ex.printStackTrace();
                    }

                    modelCustomFieldLocation = new ModelCustomFieldLocation();
                    modelCustomFieldLocation.Latitude = lat;
                    modelCustomFieldLocation.Longitude = lng;
                    modelCustomFieldLocation.ZoomLevel = zoomlevel;
                    modelCustomFieldLocation.GeoDateTime = geoDateTime;

                    // The camera moves only when both coordinates are nonzero. Otherwise the map
                    // stays where it is until a device fix arrives.
                    if (modelCustomFieldLocation.Latitude != 0d && modelCustomFieldLocation.Longitude != 0d) {

                        Log.d("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady - applying prev location and zoom. Lat:" + modelCustomFieldLocation.Latitude + " - long:" + modelCustomFieldLocation.Longitude + " - ZoomLevel:" + modelCustomFieldLocation.ZoomLevel);
                        LatLng latLng = new LatLng(modelCustomFieldLocation.Latitude, modelCustomFieldLocation.Longitude);
                        final CameraUpdate cu = CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder()
                                        .target(latLng).zoom(modelCustomFieldLocation.ZoomLevel) // zoomlevel:
                                        // 1:World,
                                        // 5:Landmass/continent,
                                        // 10:City,
                                        // 15:Streets,
                                        // 20:Buildings
                                        .build());
                        mMap[0].moveCamera(cu);

                    }

                } else {
                    Log.d("TEAMGRAM", "CustomFieldLocation - mapFragment onMapReady - tv_values.getTag is null");
                }


                // Every camera change, whether from a gesture, a search, a stored point or a
                // device fix, becomes the value that OK will save.
                GoogleMap.OnCameraChangeListener onCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        Log.d("TEAMGRAM", "CustomFieldLocation - Camera position change:" + arg0 + " - zoomlevel: " + arg0.zoom);

                        LatLng latLng = arg0.target;

                        // Clears anything drawn on the map each time the camera moves.
                        mMap[0].clear();

                        try {
                            modelCustomFieldLocation.Latitude = latLng.latitude;
                            modelCustomFieldLocation.Longitude = latLng.longitude;
                            modelCustomFieldLocation.ZoomLevel = arg0.zoom;
                            // The time is taken in UTC, and saveLocData formats it in that same
                            // zone.
                            modelCustomFieldLocation.GeoDateTime = DateTime.now(DateTimeZone.UTC);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                mMap[0].setOnCameraChangeListener(onCameraChangeListener);

            }
        });


        AlertDialog.Builder alertDialogDownloadCustomApp = new AlertDialog.Builder(activity)
                .setTitle(R.string.note_location)
                .setView(layout);

        // The clear button is offered only when the field is not locked, meaning the flag is null
        // or false.
        if (customFieldPropertiesNotMovable == null ||
                customFieldPropertiesNotMovable != null && !customFieldPropertiesNotMovable) {

            alertDialogDownloadCustomApp.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();

                        // Dropping the tag makes the next showLocation fall into the no-tag branch
                        // and request the device position again.
                        tv_values.setTag(null);
                        tv_values.setText(R.string.customapp_marklocationonmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        alertDialogDownloadCustomApp.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    dialog.dismiss();

                    // The tag is read before any save, so for a locked field it tells whether a
                    // location was already set in create mode.
                    String tagLatLngZoom = (String) tv_values.getTag();

                    // Four outcomes are possible. If not locked, the point is saved. If locked
                    // while editing, nothing is saved. If locked on create with a tag already set,
                    // nothing is saved. If locked on create with no tag yet, the point is saved
                    // once.
                    if (!(customFieldPropertiesNotMovable != null &&
                            customFieldPropertiesNotMovable)) {
                        Log.d("TEAMGRAM", "notmovable tanimi henuz hic yap\u0131lmamissa veya sirketlerin predefined lokasyon alani gibi bir yerden gelmisse kaydetmeye izin ver.");
                        saveLocData(fragment, tv_values);
                    } else if (customFieldPropertiesNotMovable &&
                            customFieldPropertiesNotMovable) {

                        if (customFieldPropertiesNotMovable &&
                                !forCreate) {
                            Log.d("TEAMGRAM", "notmovable secilmisse ve edit modunda isek hicbir sey yapmamam\u0131z laz\u0131m. bossa da bos kals\u0131n.");
                            return;
                        } else if (customFieldPropertiesNotMovable &&
                                forCreate &&
                                !TextUtils.isEmpty(tagLatLngZoom)) {
                            Log.d("TEAMGRAM", "notmovable secilmisse ve create modunda isek lokasyon da bir kere set edilmisse daha bisi yapma.");
                            return;
                        } else if (customFieldPropertiesNotMovable &&
                                forCreate &&
                                TextUtils.isEmpty(tagLatLngZoom)) {
                            Log.d("TEAMGRAM", "notmovable secilmisse ve create modunda isek lokasyon da daha secilmemisse kaydolmaina izin ver");
                            saveLocData(fragment, tv_values);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds and shows the dialog. The map, the location client and the model keep working
        // through the callbacks registered above.
        alertDialogDownloadCustomApp.show();
    }

    /**
     * The order matters here. Updates are stopped and the client is disconnected first, then the
     * map fragment is removed, and finally the model is written to the view.
     */
    private void saveLocData(Fragment fragment, TextView tv_values) {
        // Removing updates needs a connected client. When the client never connected, only the
        // disconnect below is done.
        if (mLocationClient.isConnected()) {
            Log.d("TEAMGRAM", "CustomFieldLocation alertDialogLocation removeLocationUpdates");
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
        Log.d("TEAMGRAM", "CustomFieldLocation alertDialogLocation disconnect from locationClient");
        mLocationClient.disconnect();

        Fragment frag = fragment.getFragmentManager().findFragmentById(R.id.map);
        if (frag != null) {
            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            ft.remove(frag);
            // Here the removal is queued with commit, unlike the commitNow used in showLocation.
            ft.commit();

        }

        // If either coordinate is null, the TextView keeps its previous text and tag.
        if (modelCustomFieldLocation.Latitude != null && modelCustomFieldLocation.Longitude != null) {
            tv_values.setText(R.string.customapp_showchangelocationonmap);

            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
            String dt = fmt.print(modelCustomFieldLocation.GeoDateTime);

            // Writes lat|lng|zoom|time, the same layout both parsers split on. Latitude 41.5,
            // longitude 29.0 and zoom 12.0 give "41.5|29.0|12.0|" followed by the time formatted
            // as "yyyy-MM-dd HH:mm:ss".
            tv_values.setTag(
                    modelCustomFieldLocation.Latitude + "|" + modelCustomFieldLocation.Longitude + "|" + modelCustomFieldLocation.ZoomLevel + "|" + dt
            );
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        Log.d("TEAMGRAM", "CustomFieldLocation - locationClient onConnected");
        // Updates are requested only when LocationUtils.ServicesConnected() returns true and fine
        // location is granted. Otherwise no fix arrives and the map stays where it is.
        if (LocationUtils.ServicesConnected()) {
            Log.d("TEAMGRAM", "CustomFieldLocation - locationClient onConnected - start requesting location updates");
            int permissionCheck = ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Log.d("TEAMGRAM",  "CustomFieldLocation - locationClient onConnected  hasACCESS_FINE_LOCATION: Denied");
            } else {
                Log.d("TEAMGRAM",  "CustomFieldLocation - locationClient onConnected  hasACCESS_FINE_LOCATION: Granted");
                // Request location updates for  the current locationClient.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mLocationClient,
                        mLocationRequest,
                        this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.d("TEAMGRAM", "CustomFieldLocation - onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("TEAMGRAM", "CustomFieldLocation - onConnectionFailed - connectionResult.getErrorMessage: " + connectionResult.getErrorMessage());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("TEAMGRAM", "CustomFieldLocation - onLocationChanged fired. location: " + location);
        // Updates are removed after the first fix, so a single fix moves the camera. If the map is
        // not ready yet, that fix is dropped and no later one follows.
        if (mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }

        if (mMap[0] != null) {
            // The target zoom is an int chosen by CustomSpans.getZoomLevel from the fix's accuracy
            // in metres.
            int zoomlevel = CustomSpans.getZoomLevel(location.getAccuracy());
            Log.d("TEAMGRAM", "CustomFieldLocation - onLocationChanged - zoomlevel:" + zoomlevel);

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            // zoomlevel:
            // 1:World,
            // 5:Landmass/continent,
            // 10:City,
            // 15:Streets,
            // 20:Buildings
            for (float z = 1f; z <= zoomlevel; z += 1f) {
                final CameraUpdate cu = CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(z)
                                .build());
                Log.d("TEAMGRAM", "CustomFieldLocation - onLocationChanged- animating camera to zoomlevel:" + z + "/" + zoomlevel);

                mMap[0].animateCamera(cu);
            }
        }
    }

}
