/*
 * Shows one contact by id. onCreateView reads the id, showstats and the record's domain from the
 * arguments and switches the saved selected domain to it. onActivityCreated starts TaskContactGet
 * with the inflated view, and its callback records edit permission, chooses an email address for
 * the send-mail views and opens any requested tab. Edit opens fContactEdit, while a confirmed
 * delete runs TaskContactDelete and shows fContacts when it succeeds. onDetach cancels an
 * unfinished load.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskContactDelete;
import asynctasks.TaskContactGet;
import asynctasks.TaskContactSendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;

import helpers.CommonFunctions;
import helpers.Config;

import models.ModelContact;

/**
 * Detail screen for one contact: TaskContactGet fills the header, tabs and info table; edit,
 * delete and send-mail act on the loaded record.
 */
public class fContactDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskContactGet factory;
	private TaskContactDelete.AsyncListenerDeleteContact asyncListenerDeleteContact;
	/**
	 * Tag of a tab to open after the first successful load; it is emptied once that load has been
	 * handled.
	 */
	private String selectedTab;
	/**
	 * Read from the arguments, defaulting to false, and handed to TaskContactGet unchanged.
	 */
	private boolean showstats;
	private Boolean canEdit = false;
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields across configuration changes, but
		// onActivityCreated runs again and reloads the contact.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		// Read once per instance, so returning from the opened tab does not open it again.
		selectedTab = getArguments().getString("selectedTab", "");
		Log.d("TEAMGRAM", "fContactDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.setTitle(CommonFunctions.getSectionName(activity, "Contacts", null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after onCreateView, which sets the view and id that the task needs.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Contacts", null, true));
		asyncListenerDeleteContact = new TaskContactDelete.AsyncListenerDeleteContact() {
			@Override
			public void onComplete(Boolean result) {
				// On success, fContacts replaces this screen and the change is added to the back
				// stack.
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fContacts());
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
			// Stops a load still running when the fragment leaves its activity.
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		// Read before any domain switch below, so the analytics event sent in RunTask carries the
		// domain that was selected on entry.
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.contactdetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		showstats = bundle.getBoolean("showstats", false);
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// A record from a different domain switches the saved selection to that domain before
		// anything loads.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		rl_sendmail_container = view.findViewById(R.id.rl_sendmail_container);
		tv_sendmail = view.findViewById(R.id.tv_sendmail);
		return view;
	}

	private void RunTask() {
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskContactGet.AsyncListenerContactGet asyncListenerContactGet = new TaskContactGet.AsyncListenerContactGet() {
			@Override
			public void onComplete(Boolean result, ModelContact factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Contacts", new fContacts());
					}
				} else {
					// Stores the permission; invalidateOptionsMenu then makes onPrepareOptionsMenu
					// run again with it.
					canEdit = factoryData.CanEdit;
					activity.invalidateOptionsMenu();
					String selectedMail = "";
					if (factoryData.Contactinfos != null) {
						for (ModelContact.Contactinfos ci : factoryData.Contactinfos) {
							// The first Email entry is kept unless a Business one follows; for
							// Home, then Business, then Home, the Business address is chosen, the
							// last Business entry wins, and no Email entry leaves an empty string.
							if (ci.ContactinfoType.Name.equals("Email") && (selectedMail.isEmpty() || ci.ContactinfoType.SubType.equals("Business"))) {
								selectedMail = ci.Value;
							}
						}
					}
					prepareSendMail(selectedMail);
					if (!selectedTab.isEmpty()) {
						TabLayout tabLayout = view.findViewById(R.id.tabLayoutContact);
						for (int i = 0; i < tabLayout.getTabCount(); i++) {
							// Each tab's tag is compared with the requested one; no match leaves
							// the current tab selected.
							if (selectedTab.equals(tabLayout.getTabAt(i).getTag())) {
								tabLayout.getTabAt(i).select();
							}
						}
						// Emptied so that a later reload, such as after rotation, does not jump
						// back to this tab.
						selectedTab = "";
					}
				}
			}
		};
		// Passes a constant false plus showstats, along with the view inflated in onCreateView.
		factory = new TaskContactGet(getFragmentManager(), asyncListenerContactGet, activity, id, view, false, showstats);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.itemVCard).setVisible(true);
		if (canEdit) {
			MenuItem item_edit = menu.findItem(R.id.itemActionEdit);
			if (item_edit != null) {
				item_edit.setVisible(true);
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				// Delete stays hidden when config.GetCantDeleteRecord returns true for
				// "Individual", the type key this screen also uses for the vCard download.
				item_delete.setVisible(!config.GetCantDeleteRecord("Individual"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fContactEdit editform = new fContactEdit();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			// The selected domain at this point is already the record's domain, because
			// onCreateView switched it.
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "contactEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemVCard:
			CommonFunctions.DownloadVCard(activity, "Individual", id);
			return true;
		case R.id.itemActionRemove:
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.contact_deletetitle))
					.setMessage(activity.getString(R.string.contact_deletemessage))
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms with Yes; No just closes the
							// dialog.
							new TaskContactDelete(asyncListenerDeleteContact, getActivity(), id).execute();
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
				new TaskContactSendMail(null, activity, id, toMail, subject, body, addSignature, trackThread, addNote).execute();
			}
		});
	}
}
