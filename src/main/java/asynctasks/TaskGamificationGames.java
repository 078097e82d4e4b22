/*
 * Fetches the gamification games list off the UI thread and hands it to a listener. doInBackground
 * calls cGamification.Games with the stored context and times the call. onPostExecute runs on the
 * UI thread, records the elapsed time as an analytics timing hit, then branches on
 * result.httpCode: 401 opens LoginActivity with a lockout flag, 0 and 500 show a Snackbar and
 * report failure, 404 reports failure silently, and any other code reports success with
 * result.gamification_games. The context must be an Activity, because it is cast for the login
 * intent and the Snackbar root.
 */
package asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;

import controllers.cGamification;

import fragments.fGamificationGames;

import helpers.Config;

import models.ModelGamificationGames;
import models.ModelResult;

public class TaskGamificationGames extends AsyncTask<Void, Void, ModelResult> {

	/**
	 * Public so callers can swap it through setListener. onPostExecute reads the field when it
	 * runs, so the listener current at completion is the one notified.
	 */
	public AsyncListenerGamificationGames listener;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute, so the timing
	 * covers only the controller call.
	 */
	private long startTime;
	private Context ctx;
	private View view;

	private Config config;
	private fGamificationGames.ArrayAdapterExtension mAdapterRecyclerView;
	private RecyclerView mRecyclerView;

	/**
	 * Receives false with a null model for codes 0, 500 and 404, and true with the games model for
	 * any other code except 401.
	 */
	public interface AsyncListenerGamificationGames {
		void onComplete(Boolean result, ModelGamificationGames gamificationGames);
	}

	public TaskGamificationGames(AsyncListenerGamificationGames listener, Context ctx, View view, RecyclerView mRecyclerView, fGamificationGames.ArrayAdapterExtension mAdapterRecyclerView) {
		this.ctx = ctx;
		this.view = view;
		setListener(listener);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		config = new Config(sp);
		this.mRecyclerView = mRecyclerView;
		this.mAdapterRecyclerView = mAdapterRecyclerView;
	}

	public void setListener(AsyncListenerGamificationGames listener) {
		Log.d("TEAMGRAM", "TaskGamificationGames - setListener fired");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("TEAMGRAM", "TaskGamificationGames - onPreExecute fired");
	}

	@Override
	protected ModelResult doInBackground(Void... params) {
		Log.d("TEAMGRAM", "TaskGamificationGames - doInBackground - calling controllers.cGamification.Games");

		startTime = System.currentTimeMillis();
		return cGamification.Games(ctx);
	}

	@Override
	protected void onPostExecute(ModelResult result) {
		long stopTime = System.currentTimeMillis();
		long elapsedTime = stopTime - startTime;

		MyApplication.getGaTracker().send(new HitBuilders.TimingBuilder().setCategory("Gamification").setValue(elapsedTime).setVariable("GamificationGames").setLabel(null).build());

		Log.d("TEAMGRAM", "TaskGamificationGames - onPostExecute - result.httpCode:" + result.httpCode + " - loadTime:" + elapsedTime);

		// The cast assumes ctx is an Activity; any other Context throws ClassCastException here.
		final Activity activity = (Activity) ctx;

		// This branch navigates to login and never calls the listener, so a caller waiting on
		// onComplete gets no callback for a 401.
		if (result.httpCode == 401) {
			Intent i = new Intent(activity, LoginActivity.class);
			if (result.isLockedout)
				i.putExtra("error401locked", true);
			else
				i.putExtra("error401", true);

			activity.startActivity(i);
		} else if (result.httpCode == 0) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.noresponse), Snackbar.LENGTH_LONG).show();

			if (listener != null)
				listener.onComplete(false, null);

		} else if (result.httpCode == 500) {
			Snackbar.make(((Activity) ctx).findViewById(android.R.id.content), activity.getString(R.string.errorfromserver), Snackbar.LENGTH_LONG).show();

			if (listener != null)
				listener.onComplete(false, null);

		} else if (result.httpCode == 404) {
			if (listener != null)
				listener.onComplete(false, null);

		} else {
			// Every code not matched above, for example 200, is treated as success.
			listener.onComplete(true, result.gamification_games);
		}
	}
}
