/*
 * Looks up locations near a coordinate and passes the outcome to a listener without touching the
 * UI itself. doInBackground records a start time and calls cCommon.GetCustomerLocations with the
 * latitude, longitude, radius in kilometres, entity type and fid. onPostExecute sends a Google
 * Analytics timing hit. It then reports onComplete(false, null) for codes 401, 0, 404 and 500, and
 * onComplete(true, nearestLocations) for any other code.
 */
package asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import controllers.cCommon;

import models.ModelNearestLocations;
import models.ModelResult;

public class TaskNearestLocations extends AsyncTask<Void, Void, ModelResult> {
	public AsyncListenerNearestLocations listener;
	private Activity activity;
	/**
	 * These boxed values are passed to the controller unchanged.
	 */
	private Double lat, lng, distance_in_km;
	private long startTime;
	private String entityType;
	private Integer fid;

	public interface AsyncListenerNearestLocations {
		public void onComplete(Boolean success, ModelNearestLocations nearestLocations);
	}

	public TaskNearestLocations(AsyncListenerNearestLocations l, Activity ctx, Double _lat, Double _lng, Double _distance_in_km, String _entityType, Integer _fid) {
		setListener(l);
		this.activity = ctx;
		this.lat = _lat;
		this.lng = _lng;
		this.distance_in_km = _distance_in_km;
		this.entityType = _entityType;
		this.fid = _fid;
	}

	public void setListener(AsyncListenerNearestLocations l) {
		Log.d("TEAMGRAM", "TaskNearestLocations - setListener fired");
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("TEAMGRAM", "TaskNearestLocations - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... voids) {
		Log.d("TEAMGRAM", "TaskNearestLocations - doInBackground - calling controllers.cCompanies.GetNearestLocations");
		startTime = System.currentTimeMillis();
		return cCommon.GetCustomerLocations(activity, lat, lng, distance_in_km, entityType, fid);
	}

	@Override
	protected void onPostExecute(final ModelResult result) {
		long loadTime = System.currentTimeMillis() - startTime;
		Tracker t = MyApplication.getGaTracker();
		t.send(new HitBuilders.TimingBuilder().setCategory("GetCustomerLocations").setValue(loadTime).setVariable("GetCustomerLocations").setLabel(null).build());
		Log.d("TEAMGRAM", "TaskNearestLocations - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + loadTime);

		// success is never reassigned, so each of the four error branches reports false.
		Boolean success = false;
		if (result.httpCode == 401) {
			// The listener is called without a null check, so it must be set before execution.
			listener.onComplete(success, null);
		} else if (result.httpCode == 0) {
			listener.onComplete(success, null);
		} else if (result.httpCode == 404) {
			listener.onComplete(success, null);
		} else if (result.httpCode == 500) {
			listener.onComplete(success, null);
		} else {
			// Any code other than the four listed above takes this branch, whether it is 200 or
			// not.
			listener.onComplete(true, result.nearestLocations);
		}
		// This line is logged after the listener has already run.
		Log.d("TEAMGRAM", "TaskNearestLocations - calling Listener.onComplete");
	}
}
