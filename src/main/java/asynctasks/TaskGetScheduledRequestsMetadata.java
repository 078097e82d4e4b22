/*
 * Downloads scheduled-request metadata and caches it as JSON in the default SharedPreferences.
 * doInBackground calls cScheduledRequests.Get, and onPostExecute records a timing hit. On 401, 0,
 * 404 or 500 it returns without saving or notifying anyone. On any other code it serializes
 * result.scheduledRequestsMetadata with Gson, stores it through
 * Config.SaveScheduledRequestsMetadata and then calls the listener. Because onComplete carries no
 * data, callers read the saved metadata back from Config after it fires.
 */
package asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syvivik.MyApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cScheduledRequests;

import helpers.Config;

import models.ModelResult;
import models.ModelScheduledRequestsMetadata;

public class TaskGetScheduledRequestsMetadata extends AsyncTask<Void, Void, ModelResult> {

	public AsyncListenerGetScheduledRequestsMetadata listener;
	private long startTime;
	private Context ctx;

	public interface AsyncListenerGetScheduledRequestsMetadata {
		void onComplete();
	}

	public TaskGetScheduledRequestsMetadata(AsyncListenerGetScheduledRequestsMetadata listener, Context ctx) {
		this.setListener(listener);
		this.ctx = ctx;
	}

	public void setListener(AsyncListenerGetScheduledRequestsMetadata listener) {
		Log.d("TEAMGRAM", "TaskGetScheduledRequestsMetadata - setListener fired");
		this.listener = listener;
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
		Log.d("TEAMGRAM", "TaskGetScheduledRequestsMetadata - doInBackground - calling controllers.cScheduledRequests.Get");

		startTime = System.currentTimeMillis();
		return cScheduledRequests.Get(ctx);
	}

	@Override
	protected void onPostExecute(ModelResult result) {
		long stopTime = System.currentTimeMillis();
		long elapsedTime = stopTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("ScheduledRequests").setValue(elapsedTime).setVariable("ScheduledRequestsGet").setLabel(null).build());

		Log.d("TEAMGRAM", "TaskGetScheduledRequestsMetadata - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

		// Failure codes end quietly, with no UI and no callback, and this task leaves the stored
		// metadata untouched.
		if (result.httpCode == 401) {
			return;
		} else if (result.httpCode == 0) {
			return;
		} else if (result.httpCode == 404) {
			return;
		} else if (result.httpCode == 500) {
			return;
		} else {
			ModelScheduledRequestsMetadata jsonModelScheduledRequestsMetadata = result.scheduledRequestsMetadata;

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			String jsonScheduledRequestsMetadata = gson.toJson(jsonModelScheduledRequestsMetadata);

			Log.d("TEAMGRAM", "TaskGetScheduledRequestsMetadata - onPostExecute - Saving jsonScheduledRequestsMetadata:" + jsonScheduledRequestsMetadata);

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
			Config config = new Config(sp);
			// The save comes before the callback, so a listener reading Config sees the new value.
			config.SaveScheduledRequestsMetadata(jsonScheduledRequestsMetadata);

			// The listener is optional here; with null, the task only refreshes the cached
			// metadata.
			if (listener != null) {
				Log.d("TEAMGRAM", "TaskGetScheduledRequestsMetadata - calling Listener.onComplete");
				listener.onComplete();
			}
		}
	}

	@Override
	protected void onPreExecute() {
	}
}
