/*
 * Shows one lead loaded by id and offers vCard download, edit, conversion, delete and send-mail on
 * it. onCreateView reads the id and may switch the stored domain, then onActivityCreated starts
 * TaskLeadGet. The load callback stores the lead and its Editable flag, picks a default recipient
 * and invalidates the menu, so onPrepareOptionsMenu and the actions can read the stored lead.
 * Conversion chains two tasks: the first fetches conversion data, the second posts it, and only a
 * successful post opens fLeadConverted.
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

import asynctasks.TaskConvertLeadToContact;
import asynctasks.TaskConvertLeadToContactPost;
import asynctasks.TaskLeadDelete;
import asynctasks.TaskLeadGet;
import asynctasks.TaskLeadSendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;

import models.ModelContactInfos;
import models.ModelLead;
import models.ModelLeadConvert;
import models.ModelLeadConvertPost;

/**
 * Detail screen for one lead: TaskLeadGet fills the header, tabs and info table; edit,
 * delete and send-mail act on the loaded record.
 */
public class fLeadDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskLeadGet factory;
	private TaskLeadDelete.AsyncListenerDeleteLead asyncListenerDeleteLead;
	private ModelLead leaddetail;
	/**
	 * Stays false until a successful load, keeping edit, convert and delete hidden meanwhile.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fLeadDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again here so it returns when this screen comes back from the back
		// stack.
		activity.setTitle(CommonFunctions.getSectionName(activity, "Leads", null, true));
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
		activity.setTitle(CommonFunctions.getSectionName(activity, "Leads", null, true));
		// The delete listener is built once per attach; after a successful delete it opens a fresh
		// lead list and keeps this screen on the back stack.
		asyncListenerDeleteLead = new TaskLeadDelete.AsyncListenerDeleteLead() {
			@Override
			public void onComplete(Boolean result) {
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fLeads());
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
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.leaddetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// A record from another domain switches the stored domain, so the edit bundle passes that
		// domain on.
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
		TaskLeadGet.AsyncListenerLeadGet asyncListenerLeadGet = new TaskLeadGet.AsyncListenerLeadGet() {
			@Override
			public void onComplete(Boolean result, ModelLead factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						// Acts only while attached, passing the error message, the section and a
						// new lead list to leaveFailedRecord.
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Leads", new fLeads());
					}
				} else {
					canEdit = factoryData.Editable;
					leaddetail = factoryData;
					// Makes onPrepareOptionsMenu run again with the new canEdit and leaddetail.
					activity.invalidateOptionsMenu();
					String selectedMail = "";
					if (factoryData.Contactinfos != null) {
						for (ModelContactInfos ci : factoryData.Contactinfos) {
							// The first Email becomes the candidate and any Business Email
							// replaces it, so [Home a, Business b, Business c] gives c and [Home
							// a, Home b] gives a.
							if (ci.ContactinfoTypeName.equals("Email") && (selectedMail.isEmpty() || ci.ContactinfoTypeSubType.equals("Business"))) {
								selectedMail = ci.Value;
							}
						}
					}
					prepareSendMail(selectedMail);
				}
			}
		};
		factory = new TaskLeadGet(getFragmentManager(), asyncListenerLeadGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The vCard item is shown before the canEdit check, so it appears for every lead.
		menu.findItem(R.id.itemVCard).setVisible(true);
		if (canEdit) {
			// canEdit turns true only in the load callback that also sets leaddetail; conversion
			// is offered only for convertible leads not yet converted.
			menu.findItem(R.id.itemConvertLead).setVisible(leaddetail.CanConvert && !leaddetail.Converted);
			MenuItem item_edit = menu.findItem(R.id.itemActionEdit);
			if (item_edit != null) {
				item_edit.setVisible(true);
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				// Delete stays hidden when the configuration forbids deleting Lead records.
				item_delete.setVisible(!config.GetCantDeleteRecord("Lead"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			fLeadEdit editform = new fLeadEdit();
			Bundle bundle = new Bundle();
			bundle.putInt("id", id);
			bundle.putString("selectedDomainOfId", config.SelectedDomain());
			// The loaded lead goes to the edit screen as JSON, with Date fields in this pattern at
			// second precision and without a zone offset.
			bundle.putString("jsonLeadDetail", new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().toJson(leaddetail));
			editform.setArguments(bundle);
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.replace(R.id.content_frame, editform, "leadEdit");
			tx.addToBackStack(null);
			tx.commit();
			return true;
		case R.id.itemVCard:
			// Downloads the vCard of this lead by type "Lead" and id.
			CommonFunctions.DownloadVCard(activity, "Lead", id);
			return true;
		case R.id.itemConvertLead:
			// The first task fetches the conversion data whose OwnerId and OpportunityName feed
			// the post below.
			new TaskConvertLeadToContact(new TaskConvertLeadToContact.AsyncListenerConvertLead() {
				@Override
				public void onComplete(Boolean success, ModelLeadConvert convert) {
					if (success) {
						// Runs only when the fetch succeeded; the post also takes three
						// lead-to-company preferences from config.
						new TaskConvertLeadToContactPost(new TaskConvertLeadToContactPost.AsyncListenerConvertLeadPost() {
							@Override
							public void onComplete(Boolean success, ModelLeadConvertPost result) {
								// Both the task's success and the server's Result flag must hold
								// before the result screen opens.
								if (success && result.Result) {
									fLeadConverted converted = new fLeadConverted();
									Bundle args = new Bundle();
									args.putInt("leadId", id);
									args.putString("leadName", result.Lead.Name);
									args.putInt("contactId", result.Contact.Id);
									args.putString("contactName", result.Contact.Name);
									// Company and opportunity are optional, so their keys are left
									// out of the bundle when the post returns none.
									if (result.Company != null) {
										args.putInt("companyId", result.Company.Id);
										args.putString("companyName", result.Company.Name);
									}
									if (result.Opportunity != null) {
										args.putInt("oppId", result.Opportunity.Id);
										args.putString("oppName", result.Opportunity.Name);
									}
									converted.setArguments(args);
									getFragmentManager().beginTransaction().replace(R.id.content_frame, converted).addToBackStack(null).commit();
								}
							}
						}, activity, convert.OwnerId, id, true, convert.OpportunityName, 0, 0, null, null, null, null, "", "", "", null, null,
								config.GetLeadContactInfoAddToCompany(), config.GetLeadEmailsAddToCompany(), config.GetLeadPhonesAddToCompany()).execute();
					}
				}
			}, activity, id, getFragmentManager()).execute();
			return true;
		case R.id.itemActionRemove:
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(leaddetail.Name)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The lead is deleted only after confirmation, and
							// asyncListenerDeleteLead handles what follows.
							new TaskLeadDelete(asyncListenerDeleteLead, getActivity(), id).execute();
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
				// Mails through the lead mail task for this id with the options chosen in the mail
				// UI.
				new TaskLeadSendMail(null, activity, id, toMail, subject, body, addSignature, trackThread, addNote).execute();
			}
		});
	}
}
