/*
 * Shows one user's detail screen by reading the user id, a stats flag and the record's domain from
 * the fragment arguments, then running TaskContactGet against the inflated contact layout.
 * onCreateView stores the arguments and view, and onActivityCreated starts the task, so the view
 * already exists when the task gets it. The task is kept in a field so onDetach can cancel it.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import asynctasks.TaskContactGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;

import helpers.CommonFunctions;
import helpers.Config;

import models.ModelContact;

/**
 * Detail screen for one user (own individual): TaskContactGet, in its own-profile mode, fills the
 * contact header, tabs and info table.
 */
public class fUserDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskContactGet factory;
	private boolean showstats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance, with its id and task fields, is kept when the activity is
		// recreated.
		this.setRetainInstance(true);
		Log.d("TEAMGRAM", "fUserDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.setTitle(getString(R.string.nav_users));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(getString(R.string.nav_users));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (factory != null) {
			// Stops a lookup that is still running once the fragment leaves its activity.
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		// Read before the switch below, so the analytics event in RunTask reports the domain that
		// was selected before this screen opened.
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.contactdetail, container, false);
		Bundle bundle = getArguments();
		// getArguments must not be null here; a missing id reads as 0.
		id = bundle.getInt("id");
		showstats = bundle.getBoolean("showstats", false);
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// The saved domain is written only when the record's domain differs from it.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		return view;
	}

	private void RunTask() {
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskContactGet.AsyncListenerContactGet asyncListenerContactGet = new TaskContactGet.AsyncListenerContactGet() {
			@Override
			public void onComplete(Boolean result, ModelContact factoryData) {
				// The isAdded and activity checks skip error handling if the fragment was detached
				// before the task finished.
				if (!result && activity != null && isAdded()) {
					leaveFailedRecord(activity, R.string.errornorecordorpermission, null, new fUsers());
				}
			}
		};
		factory = new TaskContactGet(getFragmentManager(), asyncListenerContactGet, activity, id, view, true, showstats);
		factory.execute();
	}
}
