/*
 * Shows a location in a dialog on an embedded map, with a marker and an optional accuracy circle,
 * plus buttons to close it or open the same coordinates in an external maps app. The map fragment
 * is created together with the dialog, and the constructor registers the map callback on it.
 * onCreate reads the coordinates from the arguments, and onCreateView may replace them from saved
 * state. The drawing runs only after onCreateView adds the map fragment and the map becomes ready.
 */
package fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.syvivik.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class fMapDialog extends DialogFragment {

	private double latitude;
	private double longitude;
	private float zoomlevel;
	private boolean hascircle = false;
	private Double accuracy;

	/**
	 * Created together with the dialog so the constructor can register the map callback before the
	 * fragment is attached.
	 */
	private SupportMapFragment fragment = new SupportMapFragment();

	public fMapDialog() {
		fragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The delayed runnable reads the fields when it runs, not when it is registered,
				// so the values set in onCreate or restored in onCreateView are the ones drawn.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.d("TEAMGRAM",
								"fMapDialog getMapAsync onMapReady - latitude:" + latitude
										+ " - longitude:" + longitude
										+ " - zoomlevel:" + zoomlevel
										+ " - hascircle:" + hascircle
										+ " - accuracy:" + accuracy);

						LatLng location = new LatLng(latitude, longitude);
						// Clearing first stops a repeat ready callback from stacking duplicate
						// markers or circles.
						googleMap.clear();

						googleMap.addMarker(new MarkerOptions()
								.position(location));
						googleMap.setMyLocationEnabled(false);

						// accuracy comes from Bundle.getDouble, so a missing Accuracy argument
						// gives 0.0 and a circle with radius 0 rather than null.
						if (hascircle && accuracy != null) {
							CircleOptions circleOptions = new CircleOptions();
							circleOptions.center(location);
							circleOptions.radius(accuracy);
							// The fill uses the stroke's RGB with alpha 0x33 instead of 0xFF, so
							// the circle is see-through with an opaque outline.
							circleOptions.fillColor(0x336666FF);
							circleOptions.strokeColor(0xFF6666FF);
							circleOptions.strokeWidth(3);

							googleMap.addCircle(circleOptions);
						}						
						
						// Animate the zoom one level at a time so the map zooms into view.
						for(float i = 1f; i <= zoomlevel; i+=1f) {							
							CameraUpdate cameraUpdate = CameraUpdateFactory
								    .newCameraPosition(new CameraPosition.Builder()
								    .target(location)
								    .zoom(i)
								    .build());
							googleMap.animateCamera(cameraUpdate);
						}
						
					}
				}, 400);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; the dialog has to be created with this bundle of
		// coordinates, zoom and circle settings.
		latitude = getArguments().getDouble("Latitude");
		longitude = getArguments().getDouble("Longitude");
		zoomlevel = getArguments().getFloat("ZoomLevel");
		hascircle = getArguments().getBoolean("HasCircle");
		accuracy = getArguments().getDouble("Accuracy");
		
		Log.d("TEAMGRAM", "fMapDialog onCreate fired - latitude:"
				+ latitude + " - longitude:" + longitude
				+ " - zoomlevel:" + zoomlevel + " - hascircle:" + hascircle + " - accuracy:" + accuracy);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fMapDialog onCreateView fired - savedInstanceState:"
				+ savedInstanceState);

		// After recreation, the values saved in onSaveInstanceState replace those just read from
		// the arguments.
		if (savedInstanceState != null) {
			latitude = savedInstanceState.getDouble("latitude");
			longitude = savedInstanceState.getDouble("longitude");
			zoomlevel = savedInstanceState.getFloat("zoomlevel");
			hascircle = savedInstanceState.getBoolean("hascircle");
			accuracy = savedInstanceState.getDouble("accuracy");
	
			Log.d("TEAMGRAM",
					"fMapDialog onCreateView savedInstanceState - latitude:" + latitude
							+ " - longitude:" + longitude + " - zoomlevel:" + zoomlevel
							+ " - hascircle:" + hascircle + " - accuracy:" + accuracy);
		}

		View rootView = inflater.inflate(R.layout.locationmap, container, false);

		Button bt_ok = (Button) rootView.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getDialog().dismiss();
			}
		});

		Button bt_openinmaps = (Button) rootView
				.findViewById(R.id.bt_openinmaps);
		bt_openinmaps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uriBegin = "http://maps.google.com/maps?q=";
				// Joins the coordinates as "latitude,longitude", for example 41.0 and 29.0 give
				// "41.0,29.0", which becomes the query of the maps link.
				String query = latitude + "," + longitude;
				String uriString = uriBegin + query;
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uriString));
				startActivity(intent);
			}
		});

		// The title is cleared here as well as hidden by FEATURE_NO_TITLE in onCreateDialog.
		this.getDialog().setTitle("");

		Log.d("TEAMGRAM", "fMapDialog onCreateView - SupportMapFragment is loading");
		getChildFragmentManager().beginTransaction()
				.add(R.id.rl_mapholder_locationmap, fragment).commit(); // will trigger onMapReady

		return rootView;
	}

	public SupportMapFragment getFragment() {
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM",
				"fMapDialog onSaveInstanceState fired - latitude:" + latitude
						+ " - longitude:" + longitude + " - zoomlevel:"
						+ zoomlevel + " - hascircle:" + hascircle + " - accuracy:" + accuracy);
		outState.putDouble("latitude", latitude);
		outState.putDouble("longitude", longitude);
		outState.putFloat("zoomlevel", zoomlevel);
		outState.putBoolean("hascircle", hascircle);
		// accuracy is unboxed here, so it holds a value from getDouble by the time state is saved.
		outState.putDouble("accuracy", accuracy);
		super.onSaveInstanceState(outState);
	}

}
