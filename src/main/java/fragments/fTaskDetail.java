package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskTaskDelete;

import com.syvivik.LoginActivity;
import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import controllers.cTasks;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.CustomFieldDataDisplayHelper;
import helpers.KeyValueDataDisplayHelper;
import helpers.RelDate;
import helpers.TabHelpers;
import helpers.TaskSubItemsHelper;


import models.ModelResult;
import models.ModelTaskGet;

import org.joda.time.DateTime;

/**
 * Detail screen for one task. No asynctask loads a task, so TaskTaskGet below calls cTasks.Get and
 * fills the header, tabs and info table; edit, delete and the PDF link act on the loaded task.
 */
public class fTaskDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskTaskGet factory;
	private TaskTaskDelete.AsyncListenerDeleteTask asyncListenerDeleteTask;
	private ModelTaskGet taskdetail;
	private Boolean canEdit = false;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fTaskDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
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
		asyncListenerDeleteTask = new TaskTaskDelete.AsyncListenerDeleteTask() {
			@Override
			public void onComplete(Boolean result) {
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
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		rl_getpdf_container = view.findViewById(R.id.rl_getpdf_container);
		tv_getpdf = view.findViewById(R.id.tv_getpdf);
		return view;
	}

	private void RunTask() {
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		factory = new TaskTaskGet();
		factory.execute();
	}

	/**
	 * Loads the task and, on the main thread, fills the view the way the other Get tasks do.
	 */
	private class TaskTaskGet extends AsyncTask<Void, Void, ModelResult> {
		@Override
		protected ModelResult doInBackground(Void... params) {
			return cTasks.Get(activity, id);
		}

		@Override
		protected void onPostExecute(ModelResult result) {
			view.findViewById(R.id.progressbar_page).setVisibility(View.GONE);
			if (result.httpCode == 401) {
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra(result.isLockedout ? "error401locked" : "error401", true);
				activity.startActivity(intent);
			} else if (result.httpCode == 0 || result.httpCode == 404 || result.httpCode == 500) {
				if (isAdded()) {
					leaveFailedRecord(activity, result.httpCode == 0 ? R.string.noresponse : R.string.errornorecordorpermission, "Tasks", new fTasks());
				}
			} else {
				taskdetail = result.taskGet;
				taskdetail.Id = id;
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				TabHelpers.setupTabsForTask(activity, view, getFragmentManager(), config,
						String.valueOf(CommonFunctions.getTaskActivityTypeDrawableRes(taskdetail.ActivityType)), id, taskdetail.Name,
						taskdetail.Priority, taskdetail.ActivityType, gson.toJson(taskdetail.RelatedEntities),
						gson.toJson(taskdetail.ReadersIdToString), gson.toJson(taskdetail.WritersIdToString), "info");
				TableLayout tl_taskinfos = view.findViewById(R.id.tl_taskinfos);
				if (taskdetail.Description != null && !taskdetail.Description.isEmpty()) {
					KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_taskinfos, null, getString(R.string.description),
							taskdetail.Description, R.drawable.contactinfo_black_detail, null, false, false, false, true);
				}
				if (taskdetail.DueDate != null) {
					KeyValueDataDisplayHelper.prepareTableRowWithData(activity, tl_taskinfos, null, getString(R.string.task_duedate),
							RelDate.DateViewer(activity, new DateTime(taskdetail.DueDate), false, true, true, false), R.drawable.contactinfo_black_date, null, false, false, false, true);
				}
				KeyValueDataDisplayHelper.showTags(activity, tl_taskinfos, taskdetail.Tags, false);
				KeyValueDataDisplayHelper.showRelatedRecords(activity, getFragmentManager(), tl_taskinfos, taskdetail.RelatedEntities, false, false);
				CustomFieldDataDisplayHelper.showCustomFieldDataRows(activity, getFragmentManager(), tl_taskinfos, taskdetail.CustomFieldDatas, false);
				if (!taskdetail.SubItems.isEmpty()) {
					TaskSubItemsHelper.showSubItems(activity, id, (TableLayout) view.findViewById(R.id.tl_task_subItems), taskdetail.SubItems,
							R.drawable.contactinfo_black_subitem, true, false, true, 0, view, taskdetail.CanComplete);
				}
				KeyValueDataDisplayHelper.showEntityMetadata(activity, getFragmentManager(), (TableLayout) view.findViewById(R.id.tl_metadata),
						taskdetail.EnteredDate, taskdetail.EnteredBy, taskdetail.ModifiedDate, taskdetail.ModifiedBy, taskdetail.LastActivityDate,
						taskdetail.Owner, taskdetail.WritersIdToString, taskdetail.ReadersIdToString, false,
						(RelativeLayout) view.findViewById(R.id.expandable_view_clickable_content), (ImageView) view.findViewById(R.id.expandable_view_right_icon));
				canEdit = taskdetail.CanEdit;
				activity.invalidateOptionsMenu();
				prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.nav_tasks) + "_" + id + ".pdf", 6);
			}
		}
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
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
			bundle.putString("jsonTaskDetail", new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().toJson(taskdetail));
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "taskEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemActionRemove:
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(taskdetail.Name)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new TaskTaskDelete(getActivity(), asyncListenerDeleteTask, id, true).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
