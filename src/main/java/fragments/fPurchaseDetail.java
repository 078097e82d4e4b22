/*
 * Shows one purchase record with its mail, PDF, stage-log and delete actions, using the
 * orderdetail layout. onCreateView reads the id and the record's domain from the arguments, saving
 * that domain if it differs, and onActivityCreated starts TaskPurchaseGet with the inflated view.
 * On success the listener stores the model and CanEdit, refreshes the menu, picks a recipient from
 * the Attn contact's email entries or from the related entity, prepares the PDF link and makes the
 * stage header open the status log. A confirmed delete returns to the purchase list when it
 * succeeds.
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

import asynctasks.TaskPurchaseDelete;
import asynctasks.TaskPurchaseGet;
import asynctasks.TaskPurchaseSendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Constants;


import models.ModelPurchaseGet;
import models.ModelRelatedEntities;

/**
 * Detail screen for one purchase: TaskPurchaseGet fills the header, tabs, items and info tables;
 * delete, send-mail and the PDF link act on the loaded record.
 */
public class fPurchaseDetail extends BaseFragment {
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
	private TaskPurchaseGet factory;
	private TaskPurchaseDelete.AsyncListenerDeletePurchase asyncListenerDeletePurchase;
	/**
	 * Null until TaskPurchaseGet succeeds; the delete dialog reads its display name.
	 */
	private ModelPurchaseGet purchasedetail;
	/**
	 * False until a successful load, so the delete item stays hidden before then.
	 */
	private Boolean canEdit = false;
	/**
	 * Found in onCreateView; wired to the send-mail and PDF helpers only after the record has
	 * loaded.
	 */
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;
	private RelativeLayout rl_getpdf_container;
	private TextView tv_getpdf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the loaded record and the task reference across
		// configuration changes.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fPurchaseDetail onCreate fired");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on each resume in case another screen changed the title while this one was on
		// the back stack.
		activity.setTitle(CommonFunctions.getSectionName(activity, "Purchases", null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the load only once onCreateView has set the id, config and view.
		RunTask();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity, "Purchases", null, true));
		// A true result shows the purchase list and adds the step to the back stack; a false
		// result keeps this screen.
		asyncListenerDeletePurchase = new TaskPurchaseDelete.AsyncListenerDeletePurchase() {
			@Override
			public void onComplete(Boolean result) {
				if (result) {
					FragmentTransaction tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fPurchases());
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
		// Purchases reuse the order detail layout, so the header ids below, such as
		// tv_headerOrderStage, come from it.
		view = inflater.inflate(R.layout.orderdetail, container, false);
		Bundle bundle = getArguments();
		id = bundle.getInt("id");
		String selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// Saving the record's domain before the load lets the request target the domain the record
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
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		TaskPurchaseGet.AsyncListenerPurchaseGet asyncListenerPurchaseGet = new TaskPurchaseGet.AsyncListenerPurchaseGet() {
			@Override
			public void onComplete(Boolean result, ModelPurchaseGet factoryData) {
				if (!result) {
					if (activity != null && isAdded()) {
						leaveFailedRecord(activity, R.string.errornorecordorpermission, "Purchases", new fPurchases());
					}
				} else {
					canEdit = factoryData.CanEdit;
					purchasedetail = factoryData;
					// Rebuilds the menu so the delete item reflects the canEdit value just stored.
					activity.invalidateOptionsMenu();
					// Email entries of the Attn contact: the first is taken, and any later one
					// with SubType Business replaces it, so the last Business entry wins. For
					// [Home a, Business b, Business c] the result is c; for [Business b, Home a]
					// it stays b.
					String selectedMail = "";
					if (factoryData.Attn != null && factoryData.Attn.ContactInfos != null) {
						for (ModelRelatedEntities.Contactinfos ci : factoryData.Attn.ContactInfos) {
							if (ci.ContactinfoType.Name.equals("Email") && (selectedMail.isEmpty() || ci.ContactinfoType.SubType.equals("Business"))) {
								selectedMail = ci.Value;
							}
						}
					}
					// Falls back to the related entity's email only when no Attn email was found.
					if (selectedMail.isEmpty() && factoryData.RelatedEntity != null && factoryData.RelatedEntity.Email != null) {
						selectedMail = factoryData.RelatedEntity.Email;
					}
					// Called even with an empty address when neither source supplies one.
					prepareSendMail(selectedMail);
					prepareGetPdf(rl_getpdf_container, tv_getpdf, id, getString(R.string.nav_purchases) + "_" + id + ".pdf", Constants.PDFType_Purchase);
					// Clickable only after a successful load; opens the status log for this
					// purchase id.
					view.findViewById(R.id.tv_headerOrderStage).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fSalesStatusLog.show(getFragmentManager(), "Purchase", id);
						}
					});
				}
			}
		};
		factory = new TaskPurchaseGet(getFragmentManager(), asyncListenerPurchaseGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Delete also requires that the domain's configuration does not forbid deleting purchases.
		if (canEdit) {
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				item_delete.setVisible(!config.GetCantDeleteRecord("Purchase"));
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemActionRemove:
			// Confirmation shows the purchase's display name; only Yes starts TaskPurchaseDelete,
			// whose result reaches the listener built in onAttach.
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete)).setMessage(purchasedetail.Displayname)
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new TaskPurchaseDelete(getActivity(), asyncListenerDeletePurchase, id).execute();
						}
					}).setNegativeButton(activity.getString(R.string.no), null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Binds the shared mail form to this purchase: the sender forwards all form fields unchanged,
	 * plus this purchase id, with null as the task's first argument.
	 */
	private void prepareSendMail(final String selectedMail) {
		prepareSendMail(rl_sendmail_container, tv_sendmail, selectedMail, new MailSender() {
			@Override
			public void send(String toMail, String subject, String body, boolean addSignature, boolean trackThread, boolean addNote) {
				new TaskPurchaseSendMail(null, activity, id, toMail, subject, body, addSignature, trackThread, addNote).execute();
			}
		});
	}
}
