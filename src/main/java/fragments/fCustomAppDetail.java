/*
 * Shows one custom application document loaded by id and lets the user edit, delete, mail or fetch
 * it as PDF. onCreateView reads the arguments and may switch the stored domain, then
 * onActivityCreated starts the load. The load callback stores the document and its CanEdit flag,
 * retitles the screen and invalidates the menu so onPrepareOptionsMenu can reveal edit and delete.
 * The edit and delete actions read the stored document, and both a failed load and a finished
 * delete lead to the application's document list built by customApplications.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskCustomAppFormDelete;
import asynctasks.TaskCustomAppFormGet;
import asynctasks.TaskCustomApplicationFormSendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;


import models.ModelDocumentOfApp;

/**
 * Detail screen for one custom application document: TaskCustomAppFormGet fills the header, tabs
 * and info table; edit, delete, send-mail and the PDF link act on the loaded document.
 */
public class fCustomAppDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskCustomAppFormGet factory;
	private TaskCustomAppFormDelete.AsyncListenerDeleteForm asyncListenerDeleteForm;
	private ModelDocumentOfApp document;
	private int appid;
	private String appname;
	private String icon;
	/**
	 * Stays false until a successful load sets it, which keeps edit and delete hidden while
	 * nothing is loaded.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the loaded document and flags across activity recreation,
		// while the view is still rebuilt through onCreateView.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fCustomAppDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// appname may contain HTML, so it is rendered through Html.fromHtml; it starts as the
		// "appname" argument and is replaced by the loaded application name.
		activity.setTitle(Html.fromHtml(appname));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so id, appid and the inflated view handed to the load task are
		// already set.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		asyncListenerDeleteForm = new TaskCustomAppFormDelete.AsyncListenerDeleteForm() {
			@Override
			public void onComplete(Boolean result) {
				// The list to return to is built from the deleted document's own application, not
				// from the fragment arguments.
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, customApplications(document.Application.Id, document.Application.Name, document.Application.Icon));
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
			// Cancels the pending load, allowing interruption, once the fragment leaves its
			// activity.
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		// Read before the possible domain switch below, so the analytics event in RunTask reports
		// the domain that was selected when the screen opened.
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.customappdetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		appid = bundle.getInt("appid", 0);
		appname = bundle.getString("appname", "");
		icon = bundle.getString("icon", "");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// When the record's domain differs from the stored one it is saved, so later
		// config.SelectedDomain() calls in the edit bundle and in customApplications use the
		// record's domain.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		rl_sendmail_container = view.findViewById(R.id.rl_sendmail_container);
		tv_sendmail = view.findViewById(R.id.tv_sendmail);
		rl_getpdf_container = view.findViewById(R.id.rl_getpdf_container);
		tv_getpdf = view.findViewById(R.id.tv_getpdf);
		return view;
	}

	private void RunTask() {
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskCustomAppFormGet.AsyncListenerFormGet asyncListenerFormGet = new TaskCustomAppFormGet.AsyncListenerFormGet() {
			@Override
			public void onComplete(Boolean result, ModelDocumentOfApp factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						// Only a known application (appid above 0) gets a list to fall back to;
						// with appid 0 the fallback is null, and isAdded keeps a late failure from
						// acting on a detached fragment.
						leaveFailedRecord(activity, R.string.errornorecordorpermission, null, appid > 0 ? customApplications(appid, appname, icon) : null);
					}
				} else {
					canEdit = factoryData.CanEdit;
					document = factoryData;
					// Makes onPrepareOptionsMenu run again now that canEdit is known.
					activity.invalidateOptionsMenu();
					appname = factoryData.Application.Name;
					activity.setTitle(Html.fromHtml(appname));
					// No recipient is preselected for custom application documents.
					prepareSendMail("");
					// The file name joins the localized documents label, an underscore and the id,
					// so id 42 gives "<label>_42.pdf".
					prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.customapp_documents) + "_" + id + ".pdf", Constants.PDFType_CustomApplicationForm);
				}
			}
		};
		factory = new TaskCustomAppFormGet(getFragmentManager(), asyncListenerFormGet, activity, id, view, false);
		factory.execute();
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
				// Delete stays hidden when the configuration forbids deleting
				// CustomApplicationForm records, even on editable documents.
				item_delete.setVisible(!config.GetCantDeleteRecord("CustomApplicationForm"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fCustomAppEdit editform = new fCustomAppEdit();
			Bundle bundle = new Bundle();
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			// The loaded document goes to the edit screen as JSON, with Date fields written in
			// this pattern at second precision and without a zone offset.
			bundle.putString("jsonCustomApplication_document", new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().toJson(document));
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "customAppEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemActionRemove:
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(document.Name)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletion starts only after confirmation; asyncListenerDeleteForm,
							// created in onAttach, handles the navigation afterwards.
							new TaskCustomAppFormDelete(asyncListenerDeleteForm, getActivity(), id).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void prepareSendMail(final String selectedMail) {
		prepareSendMail(rl_sendmail_container, tv_sendmail, selectedMail, new MailSender() {
			@Override
			public void send(String toMail, String subject, String body, boolean addSignature, boolean trackThread, boolean addNote) {
				new TaskCustomApplicationFormSendMail(null, activity, id, toMail, subject, body, "", addSignature, trackThread, addNote).execute();
			}
		});
	}

	/**
	 * The "selectedDomainOfId" argument carries the domain now in config, so the list opens in the
	 * same domain as this document.
	 */
	private fCustomApplications customApplications(int appId, String appName, String appIcon) {
		fCustomApplications fragment = new fCustomApplications();
		Bundle args = new Bundle();
		args.putInt("id", appId);
		args.putString("name", appName);
		args.putString("icon", appIcon);
		args.putString("selectedDomainOfId", config.SelectedDomain());
		fragment.setArguments(args);
		return fragment;
	}
}
