/*
 * Shows one proposal record with its mail, PDF, stage-log, conversion and delete actions.
 * onCreateView reads the id and the record's domain from the arguments and saves that domain if it
 * differs; onActivityCreated then starts TaskProposalGet with the inflated view. On success the
 * listener stores the model and CanEdit, refreshes the menu, picks a recipient address for the
 * send-mail form, prepares the PDF link and makes the stage header open the status log. The menu
 * offers conversion to a purchase and a confirmed delete, which returns to the proposal list when
 * it succeeds.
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

import asynctasks.TaskProposalDelete;
import asynctasks.TaskProposalGet;
import asynctasks.TaskProposalSendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;


import models.ModelProposalGet;

/**
 * Detail screen for one proposal: TaskProposalGet fills the header, tabs, items and info tables;
 * delete, send-mail and the PDF link act on the loaded record.
 */
public class fProposalDetail extends BaseFragment {
	/**
	 * Host activity from onAttach, used for titles, preferences, dialogs, the load task and the
	 * mail task.
	 */
	private Activity activity;
	private int id;
	private View view;
	/**
	 * The load task, kept so that onDetach can cancel it.
	 */
	private TaskProposalGet factory;
	private TaskProposalDelete.AsyncListenerDeleteProposal asyncListenerDeleteProposal;
	/**
	 * Null until TaskProposalGet succeeds; the delete dialog takes its display name from here.
	 */
	private ModelProposalGet proposaldetail;
	/**
	 * False until a successful load, so the convert and delete items stay hidden before then.
	 */
	private Boolean canEdit = false;
	/**
	 * Mail and PDF views are looked up in onCreateView but only wired up once the record has
	 * loaded.
	 */
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps the loaded record and the task reference across configuration
		// changes.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fProposalDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on each resume in case another screen changed the activity title meanwhile.
		activity.setTitle(CommonFunctions.getSectionName(activity, "Proposals", null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the id, config and the inflated view the task fills already
		// exist.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Proposals", null, true));
		// A true result swaps in the proposal list and adds the step to the back stack; a false
		// result keeps this screen.
		asyncListenerDeleteProposal = new TaskProposalDelete.AsyncListenerDeleteProposal() {
			@Override
			public void onComplete(Boolean result) {
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fProposals());
					tx.addToBackStack(null);
					tx.commit();
				}
			}
		};
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels a load still running when the fragment leaves its activity.
		if (factory != null) {
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();
		view = inflater.inflate(R.layout.proposaldetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// The domain is switched before the load so the request targets the domain the record
		// belongs to.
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
		// Analytics event labelled with the record id; the domain reported is the one read before
		// any switch in onCreateView.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskProposalGet.AsyncListenerProposalGet asyncListenerProposalGet = new TaskProposalGet.AsyncListenerProposalGet() {
			@Override
			public void onComplete(Boolean result, ModelProposalGet factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						// Reached only while still attached; passes the error message, the section
						// name and a new fProposals instance.
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Proposals", new fProposals());
					}
				} else {
					canEdit = factoryData.CanEdit;
					proposaldetail = factoryData;
					// Makes onPrepareOptionsMenu run again with the canEdit value just stored.
					activity.invalidateOptionsMenu();
					// Recipient order: the customer email, then the Attn contact's email, then the
					// related entity's email; an empty value also falls through to the next. With
					// CustomerEmail null and Attn.Email set, Attn.Email is used.
					String selectedMail = factoryData.CustomerEmail != null ? factoryData.CustomerEmail : "";
					if (selectedMail.isEmpty() && factoryData.Attn != null && factoryData.Attn.Email != null) {
						selectedMail = factoryData.Attn.Email;
					}
					if (selectedMail.isEmpty() && factoryData.RelatedEntity != null && factoryData.RelatedEntity.Email != null) {
						selectedMail = factoryData.RelatedEntity.Email;
					}
					// Called even when every source is empty, in which case the form gets an empty
					// address.
					prepareSendMail(selectedMail);
					prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.nav_proposals) + "_" + id + ".pdf", Constants.PDFType_Proposal);
					// The stage header only becomes clickable after a successful load and opens
					// the status log for this proposal's id.
					view.findViewById(R.id.tv_headerProposalStage).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fSalesStatusLog.show(getFragmentManager(), "Proposal", id);
						}
					});
				}
			}
		};
		factory = new TaskProposalGet(getFragmentManager(), asyncListenerProposalGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The convert item also requires that the user may see the Purchases section; delete
		// requires that the domain does not forbid deleting proposals.
		if (canEdit) {
			MenuItem item_convert = menu.findItem(R.id.itemConvertToPurchase);
			if (item_convert != null) {
				item_convert.setVisible(CommonFunctions.hasSectionVisibilityRight(activity, "Purchases"));
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				item_delete.setVisible(!config.GetCantDeleteRecord("Proposal"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemConvertToPurchase:
			// The conversion itself, with this proposal's id, is left to convertToPurchase.
			convertToPurchase(activity, id);
			return true;
		case R.id.itemActionRemove:
			// The dialog shows the proposal's display name; only Yes starts TaskProposalDelete,
			// whose outcome goes to the listener built in onAttach.
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(proposaldetail.Displayname)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new TaskProposalDelete(getActivity(), asyncListenerDeleteProposal, id).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Binds the shared send-mail form to this proposal: the sender forwards the address, subject,
	 * body and the three options unchanged, plus this proposal's id, with null as the task's first
	 * argument.
	 */
	private void prepareSendMail(final String selectedMail) {
		prepareSendMail(rl_sendmail_container, tv_sendmail, selectedMail, new MailSender() {
			@Override
			public void send(String toMail, String subject, String body, boolean addSignature, boolean trackThread, boolean addNote) {
				new TaskProposalSendMail(null, activity, id, toMail, subject, body, addSignature, trackThread, addNote).execute();
			}
		});
	}
}
