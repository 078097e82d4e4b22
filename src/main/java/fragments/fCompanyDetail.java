/*
 * Shows one company by id. onCreateView reads the id and the record's domain from the arguments
 * and switches the saved selected domain to it. onActivityCreated then starts TaskCompanyGet with
 * the inflated view, and its callback records edit permission, chooses an email address for the
 * send-mail views and opens any tab named in the arguments. Edit opens fCompanyEdit, while a
 * confirmed delete runs TaskCompanyDelete and returns to fCompanies on success.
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

import asynctasks.TaskCompanyDelete;
import asynctasks.TaskCompanyGet;
import asynctasks.TaskCompanySendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.tabs.TabLayout;

import helpers.CommonFunctions;
import helpers.Config;

import models.ModelCompany;

/**
 * Detail screen for one company: TaskCompanyGet fills the header, tabs and info table; edit,
 * delete and send-mail act on the loaded record.
 */
public class fCompanyDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskCompanyGet factory;
	private TaskCompanyDelete.AsyncListenerDeleteCompany asyncListenerDeleteCompany;
	/**
	 * Tag of a tab to open once the record loads; it is set to an empty string after the first
	 * successful load.
	 */
	private String selectedTab;
	/**
	 * False until a successful load reports CanEdit; edit and delete are only made visible after
	 * that.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, so its fields survive;
		// onActivityCreated still runs again and reloads the record.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		// Read once per instance, so returning from the opened tab does not open it again.
		selectedTab = getArguments().getString("selectedTab", "");
		Log.d("TEAMGRAM", "fCompanyDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.setTitle(CommonFunctions.getSectionName(activity, "Companies", null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here, after onCreateView, because the task needs the view and id set there.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Companies", null, true));
		// Replaces this screen with fCompanies only on success and only while the fragment is
		// still added, since a detached fragment has no fragment manager to commit with.
		asyncListenerDeleteCompany = new TaskCompanyDelete.AsyncListenerDeleteCompany() {
			@Override
			public void onComplete(Boolean result) {
				if (result && isAdded()) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fCompanies());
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
			// Stops a load that is still in flight when the fragment leaves its activity.
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		// Read before the domain switch below, so the analytics event in RunTask reports the
		// domain that was selected on entry.
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.companydetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// When the record belongs to a different domain from the selected one, the saved selection
		// is switched so that it matches the record's domain from here on.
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
		TaskCompanyGet.AsyncListenerCompanyGet asyncListenerCompanyGet = new TaskCompanyGet.AsyncListenerCompanyGet() {
			@Override
			public void onComplete(Boolean result, ModelCompany factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Companies", new fCompanies());
					}
				} else {
					// Stores the permission, then invalidateOptionsMenu makes onPrepareOptionsMenu
					// run again with the new value.
					canEdit = factoryData.CanEdit;
					activity.invalidateOptionsMenu();
					String selectedMail = "";
					if (factoryData.Contactinfos != null) {
						for (ModelCompany.Contactinfos ci : factoryData.Contactinfos) {
							// Takes the first Email entry, then lets any Business one replace it;
							// for Home, then Business, then Home, the Business address is kept,
							// and with several Business addresses the last one wins. No Email
							// entry leaves an empty string.
							if (ci.ContactinfoType.Name.equals("Email") && (selectedMail.isEmpty() || ci.ContactinfoType.SubType.equals("Business"))) {
								selectedMail = ci.Value;
							}
						}
					}
					prepareSendMail(selectedMail);
					if (!selectedTab.isEmpty()) {
						TabLayout tabLayout = view.findViewById(R.id.tabLayoutCompany);
						for (int i = 0; i < tabLayout.getTabCount(); i++) {
							// Compares the argument with each tab's tag; if nothing matches, no
							// tab changes.
							if (selectedTab.equals(tabLayout.getTabAt(i).getTag())) {
								tabLayout.getTabAt(i).select();
							}
						}
						// Cleared so that a reload, such as the one after a rotation, keeps the
						// tab the user is on.
						selectedTab = "";
					}
				}
			}
		};
		factory = new TaskCompanyGet(getFragmentManager(), asyncListenerCompanyGet, activity, id, view, this);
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
				// Delete stays hidden when config.GetCantDeleteRecord returns true for "Party",
				// the type key this screen also uses for the vCard download.
				item_delete.setVisible(!config.GetCantDeleteRecord("Party"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fCompanyEdit editform = new fCompanyEdit();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			// Passes the selected domain, which onCreateView has already switched to the record's
			// domain.
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "companyEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemVCard:
			CommonFunctions.DownloadVCard(activity, "Party", id);
			return true;
		case R.id.itemActionRemove:
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.company_deletetitle))
					.setMessage(activity.getString(R.string.company_deletemessage))
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new TaskCompanyDelete(asyncListenerDeleteCompany, getActivity(), id).execute();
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
				new TaskCompanySendMail(null, activity, id, toMail, subject, body, addSignature, trackThread, addNote).execute();
			}
		});
	}
}
