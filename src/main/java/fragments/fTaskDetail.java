/*
 * Loads one task by id and keeps the result for the menu actions. onCreateView reads the id and
 * makes the record's domain the selected one; onActivityCreated then calls RunTask, whose listener
 * fills the progress bar and complete box, stores the task and canEdit, and invalidates the menu
 * so onPrepareOptionsMenu can show edit and delete. Edit sends the stored task as JSON to
 * fTaskEdit; delete asks first, then moves to fTasks on success. A failed load leaves through
 * leaveFailedRecord.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskTaskDelete;
import asynctasks.TaskTaskGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;


import models.ModelTaskGet;

/**
 * Detail screen for one task: TaskTaskGet fills the header, tabs, info table and checklist; the
 * progress bar and complete box show the loaded task; edit, delete and the PDF link act on it.
 */
public class fTaskDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskTaskGet factory;
	private TaskTaskDelete.AsyncListenerDeleteTask asyncListenerDeleteTask;
	/**
	 * Null until a load succeeds; edit sends it as JSON and the delete dialog shows its Name.
	 */
	private ModelTaskGet taskdetail;
	/**
	 * False until a load sets it, so until then onPrepareOptionsMenu makes neither edit nor delete
	 * visible.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance, with id, taskdetail and canEdit, is kept when the activity is recreated.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fTaskDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set again on resume, since the screen shown in between may have changed the title.
		activity.setTitle(CommonFunctions.getSectionName(activity, "Tasks", null, true));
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
		activity.setTitle(CommonFunctions.getSectionName(activity, "Tasks", null, true));
		// Built on each attach; the confirm dialog's Yes hands it to TaskTaskDelete.
		asyncListenerDeleteTask = new TaskTaskDelete.AsyncListenerDeleteTask() {
			@Override
			public void onComplete(Boolean result) {
				// Only a successful delete moves on, replacing this screen with the task list and
				// pushing that on the back stack.
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fTasks());
					tx.addToBackStack(null);
					tx.commit();
				}
			}
		};
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the load if the screen goes away before it finishes.
		if (factory != null) {
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.taskdetail, container, false);
		Bundle bundle = getArguments();
		// A missing "id" argument reads as 0.
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// Opening a record of another domain saves that domain as the selected one.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		rl_getpdf_container = view.findViewById(R.id.rl_getpdf_container);
		tv_getpdf = view.findViewById(R.id.tv_getpdf);
		return view;
	}

	private void RunTask() {
		// Analytics event: class name as category, domain as action, task id as label.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskTaskGet.AsyncListenerTaskGet asyncListenerTaskGet = new TaskTaskGet.AsyncListenerTaskGet() {
			@Override
			public void onComplete(Boolean result, ModelTaskGet factoryData) {
				if (!result) {
					// On failure the screen is left only while still added to an activity; a
					// failure that arrives after that does nothing.
					if (isAdded()) {
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Tasks", new fTasks());
					}
				} else {
					taskdetail = factoryData;
					((SeekBar) view.findViewById(R.id.task_seekbar)).setProgress(taskdetail.Progress);
					((CheckBox) view.findViewById(R.id.task_checkbox_complete)).setChecked(taskdetail.Completed);
					canEdit = taskdetail.CanEdit;
					// Re-runs onPrepareOptionsMenu with the new canEdit.
					activity.invalidateOptionsMenu();
					// The file name is the nav_tasks string, an underscore, the id and ".pdf": id
					// 42 gives the nav_tasks text followed by "_42.pdf".
					prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.nav_tasks) + "_" + id + ".pdf", Constants.PDFType_Task);
				}
			}
		};
		factory = new TaskTaskGet(getFragmentManager(), asyncListenerTaskGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Only makes items visible, never hides them; delete also stays off when config says tasks
		// cannot be deleted.
		if (canEdit) {
			MenuItem item_edit = menu.findItem(R.id.itemActionEdit);
			if (item_edit != null) {
				item_edit.setVisible(true);
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				item_delete.setVisible(!config.GetCantDeleteRecord("Task"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fTaskEdit editform = new fTaskEdit();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			// The task goes out as JSON with dates in the yyyy-MM-dd'T'HH:mm:ss format, so they
			// keep only whole seconds.
			bundle.putString("jsonTaskDetail", new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().toJson(taskdetail));
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "taskEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemActionRemove:
			// The dialog is titled with the delete string and shows the task's name; No just
			// closes it.
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(taskdetail.Name)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The result reaches asyncListenerDeleteTask, built in onAttach.
							new TaskTaskDelete(getActivity(), asyncListenerDeleteTask, id, true).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
