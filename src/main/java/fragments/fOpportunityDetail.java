/*
 * Shows one opportunity, loaded by id from the fragment arguments, and offers edit, delete and
 * send-mail actions on it. After the activity is created, RunTask starts TaskOpportunityGet, whose
 * listener either sends the user back to a list screen or stores the loaded record, refreshes the
 * options menu, enables the send-mail link and draws reminders. The stored record and the canEdit
 * flag link that callback to onPrepareOptionsMenu and onOptionsItemSelected, so edit works only
 * once loading has succeeded. Deletion is confirmed in a dialog, and the listener built in
 * onAttach moves to the opportunities list when it succeeds.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskOpportunityDelete;
import asynctasks.TaskOpportunityGet;
import asynctasks.TaskOpportunitySendMail;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RemindersDisplayHelper;
import helpers.fragmentHelpers;

import models.ModelOpportunity;
import models.ModelRelatedEntities;
import models.ModelSalesSendMail;
import models.ModelScheduledRequestsMetadata;
import models.ModelSetupTabsForOpportunity;

public class fOpportunityDetail extends BaseFragment {
	private Activity activity;
	private int id;
	private View view;
	private TaskOpportunityGet.AsyncListenerOpportunityGet asyncListenerOpportunityGet;
	private TaskOpportunityDelete.AsyncListenerDeleteOpportunity asyncListenerDeleteOpportunity;
	/**
	 * Kept so onDetach can cancel a load that is still running.
	 */
	private TaskOpportunityGet factory;
	private ModelOpportunity opportunitydetail;
	private TableLayout tl_task_reminders;
	private String selectedDomainOfId;
	/**
	 * Set only from the loaded record, so the edit and remove items stay untouched until loading
	 * succeeds.
	 */
	private Boolean canEdit = false;
	private RelativeLayout rl_sendmail_container;
	private TextView tv_sendmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so the loaded record and canEdit are
		// not lost when the activity is recreated.
		this.setRetainInstance(true);
		setHasOptionsMenu(true);
		Log.d("TEAMGRAM", "fOpportunityDetail onCreate fired");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fOpportunityDetail onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fOpportunityDetail onResume fired");
		super.onResume();
		activity.setTitle(Html.fromHtml(getString(R.string.opportunity_opportunity)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fOpportunityDetail onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onCreateView has set view and the table and send-mail fields
		// that the load callback uses.
		RunTask();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fOpportunityDetail onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fOpportunityDetail onAttach fired");
		super.onAttach(activity);
		// Kept for the callbacks and dialogs below, which need a Context and setTitle after the
		// fragment may have detached.
		this.activity = activity;
		activity.setTitle(Html.fromHtml(getString(R.string.opportunity_opportunity)));
		asyncListenerDeleteOpportunity = new TaskOpportunityDelete.AsyncListenerDeleteOpportunity() {
			@Override
			public void onComplete(Boolean result) {
				Log.d("TEAMGRAM", "fOpportunityDetail asyncListenerDeleteOpportunity onComplete");
				// On failure nothing happens and the user stays on this screen; on success the
				// list replaces this fragment and is added to the back stack, so Back returns
				// here.
				if (result) {
					FragmentTransaction tx = null;
					tx = getFragmentManager().beginTransaction().replace(R.id.content_frame, new fOpportunities());
					tx.addToBackStack(null);
					tx.commit();
				}
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fOpportunityDetail onDetach fired");
		super.onDetach();
		// Cancelling with interruption stops the load callback from touching views after the
		// fragment has left its activity.
		if (factory != null) {
			Log.d("TEAMGRAM", "fOpportunityDetail onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fOpportunityDetail onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// config and currentSelectedDomain are not declared in this class, so they are inherited
		// from BaseFragment; currentSelectedDomain is read before any domain switch below.
		config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();
		Log.d("TEAMGRAM",
				"fOpportunityDetail onCreateView fired - savedInstanceState:" + savedInstanceState
						+ " - config.SelectedDomain:" + config.SelectedDomain());
		view = inflater.inflate(R.layout.opportunitydetail, container, false);
		view.requestFocus();
		Bundle bundle = getArguments();
		// getArguments must not be null here, and a missing "id" gives 0.
		id = bundle.getInt("id");
		selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
		// When the record belongs to another domain, the saved selected domain is switched before
		// loading, so the task runs against the record's domain. The analytics event still reports
		// the domain read at 140.
		if (!selectedDomainOfId.equals(config.SelectedDomain())) {
			Log.d("TEAMGRAM", "fOpportunityDetail onCreateView - selectedDomainOfId: " + selectedDomainOfId
					+ " != currentDomain: " + config.SelectedDomain() + " changing domain");
			config.SaveSelectedDomain(selectedDomainOfId);
		}
		tl_task_reminders = view.findViewById(R.id.tl_task_reminders);
		rl_sendmail_container = view.findViewById(R.id.rl_sendmail_container);
		tv_sendmail = view.findViewById(R.id.tv_sendmail);
		return view;
	}

	private void RunTask() {
		Log.d("TEAMGRAM", "fOpportunityDetail RunTask fired");
		// Analytics event with category "fOpportunityDetail", action the domain and label the id
		// as text, for example "42" for id 42.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName())
				.setAction(currentSelectedDomain).setLabel(String.valueOf(id)).build());
		asyncListenerOpportunityGet = new TaskOpportunityGet.AsyncListenerOpportunityGet() {
			@Override
			public void onComplete(Boolean result, ModelOpportunity factoryData) {
				Log.d("TEAMGRAM", "fOpportunityDetail onComplete fired with result:" + result);
				if (!result) {
					if (activity != null) {
						if (isAdded()) {
							Snackbar.make(activity.findViewById(android.R.id.content),
									getString(R.string.errornorecordorpermission), Snackbar.LENGTH_LONG).show();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.d("TEAMGRAM",
											"fOpportunityDetail onComplete - !result - cleared backstack - handler.postDelayed - returning ");
									// getFragmentManager returns null once the fragment is
									// detached; the activity's support manager is used instead
									// only while the fragment is still added.
									FragmentManager fragmentManager = getFragmentManager();
									if (fragmentManager == null) {
										if (isAdded()) {
											fragmentManager = getActivity().getSupportFragmentManager();
										}
									}
									if (fragmentManager != null) {
										if (CommonFunctions.hasSectionVisibilityRight(
												activity.getApplicationContext(), "Opportunities")) {
											// State loss is allowed because this runs one second
											// later, possibly after the activity has saved its
											// state.
											fragmentManager.beginTransaction()
													.replace(R.id.content_frame, new fOpportunities())
													.commitAllowingStateLoss();
										} else {
											// Without the right to see opportunities, the user
											// goes to the news feed and no back-stack entry is
											// kept.
											fragmentHelpers.performNoBackStackTransaction(fragmentManager, "fNewsFeed",
													new fNewsFeed(), true);
										}
									}
								}
							}, 1000);
						}
					}
				} else {
					canEdit = factoryData.CanEdit;
					opportunitydetail = factoryData;
					// Makes the system call onPrepareOptionsMenu again, now with the loaded
					// canEdit value.
					activity.invalidateOptionsMenu();
					prepareSendMail(opportunitydetail);
					String json = config.ScheduledRequestsMetadata();
					ModelScheduledRequestsMetadata requests = new GsonBuilder()
							.setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create().fromJson(json,
									ModelScheduledRequestsMetadata.class);
					if (requests != null) {
						if (requests.TimeZones != null) {
							// Reminders are drawn only when the stored scheduled-requests metadata
							// holds at least one time zone; otherwise the table keeps its layout
							// visibility.
							if (requests.TimeZones.size() > 0) {
								tl_task_reminders.setVisibility(View.VISIBLE);
								RemindersDisplayHelper.showReminders(activity, id, tl_task_reminders,
										opportunitydetail.Reminders, R.drawable.contactinfo_black_reminder,
										factoryData.Name, opportunitydetail.ExpectedClosingDate, true, 0, null);
							}
						}
					}
				}
			}
		};
		factory = new TaskOpportunityGet(getFragmentManager(), asyncListenerOpportunityGet, activity, id, view);
		factory.execute();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fOpportunityDetail onPrepareOptionsMenu fired");
		// When canEdit is false nothing is changed, so both items keep the visibility the menu
		// resource gives them.
		if (canEdit) {
			MenuItem item_save = menu.findItem(R.id.itemActionEdit);
			if (item_save != null) {
				item_save.setVisible(true);
			}
			MenuItem item_delete = menu.findItem(R.id.itemActionRemove);
			if (item_delete != null) {
				// Even an editable record hides remove when the config forbids deleting
				// opportunities.
				if (config.GetCantDeleteRecord("Opportunity")) {
					item_delete.setVisible(false);
				} else {
					item_delete.setVisible(true);
				}
			}
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the same date format as the load, so dates written to the edit form's JSON match
		// what this screen parsed.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").create();
		switch (item.getItemId()) {
		case R.id.itemActionEdit:
			Log.d("TEAMGRAM",
					"fOpportunityDetail onOptionsItemSelected itemSave fired. itemActionEdit():" + item.getItemId());
			// Before loading finishes the record is null, so edit does nothing but still reports
			// the item as handled.
			if (opportunitydetail != null) {
				// The stage header's tag may hold JSON with the current stage choices; its values
				// overwrite the loaded ones so the edit form opens with them.
				String json = ((TextView) view.findViewById(R.id.tv_headerOppStage)).getTag() != null ? (String) ((TextView) view
						.findViewById(R.id.tv_headerOppStage)).getTag() : "";
				if (json != null) {
					if (!json.isEmpty()) {
						try {
							ModelSetupTabsForOpportunity setupTabs = gson.fromJson(json,
									ModelSetupTabsForOpportunity.class);
							if (setupTabs != null) {
								opportunitydetail.Status = setupTabs.oppStatusId;
								opportunitydetail.Stage = setupTabs.oppStageId;
								opportunitydetail.CustomStageId = setupTabs.oppCustomStageId;
								opportunitydetail.CustomStage = setupTabs.oppCustomStageName;
								opportunitydetail.LostReason = setupTabs.nt_opp_reason_dropdown;
								opportunitydetail.Reason = setupTabs.nt_opp_reason;
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
				fOpportunityEdit editform = new fOpportunityEdit();
				Bundle bundle = new Bundle();
				bundle.putInt("id", id);
				bundle.putString("selectedDomainOfId", config.SelectedDomain());
				// The whole record, including any stage changes above, goes to the edit form as
				// JSON under "jsonOpportunitydetail".
				bundle.putString("jsonOpportunitydetail",gson.toJson(opportunitydetail));
				editform.setArguments(bundle);
				FragmentTransaction tx = getFragmentManager().beginTransaction();
				tx.replace(R.id.content_frame, editform, "opportunityEdit");
				tx.addToBackStack(null);
				tx.commit();
			}
			return true;
		case R.id.itemActionRemove:
			Log.d("TEAMGRAM",
					"fOpportunityDetail onOptionsItemSelected itemSave fired. itemActionRemove():" + item.getItemId());
			// Nothing is deleted until the user confirms in the dialog.
			deleteOpportunity(id);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void deleteOpportunity(final int opportunityId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(activity.getString(R.string.opportunity_deletetitle))
				.setMessage(activity.getString(R.string.opportunity_deletemessage))
				.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On completion, asyncListenerDeleteOpportunity from onAttach decides
						// whether to leave this screen.
						TaskOpportunityDelete ao = new TaskOpportunityDelete(asyncListenerDeleteOpportunity,
								getActivity(), opportunityId);
						ao.execute();
					}
				}).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void prepareSendMail(final ModelOpportunity oppdetail) {
		// Called only after a successful load, so the send-mail link appears only for a loaded
		// record.
		rl_sendmail_container.setVisibility(View.VISIBLE);
		tv_sendmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new layout is inflated on each click, so subject, body and switches start
				// fresh while the recipient is refilled below.
				final View view_sendmail = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sales_sendmail, null);
				final EditText tomail = (EditText) view_sendmail.findViewById(R.id.et_tomail);
				SwitchCompat sw_addsignature = (SwitchCompat) view_sendmail.findViewById(R.id.sw_addsignature);
				SwitchCompat sw_trackthread = (SwitchCompat) view_sendmail.findViewById(R.id.sw_trackthread);
				// Plans without this feature hide the tracking switch and uncheck it, so the send
				// task always gets false for tracking.
				if (config.PlanNoDropbox()) {
					sw_trackthread.setChecked(false);
					sw_trackthread.setVisibility(View.GONE);
				}
				SwitchCompat sw_addnote = (SwitchCompat) view_sendmail.findViewById(R.id.sw_addnote);
				// Prefer a business e-mail of the contact, then any of its e-mails, then the same for the related entity
				String selectedAttnMail = "";
				if (oppdetail.Attn != null) {
					for (ModelRelatedEntities.Contactinfos ci : oppdetail.Attn.ContactInfos) {
						if (ci.ContactinfoType.Name.equals("Email")) {
							if (ci.ContactinfoType.SubType.equals("Business")) {
								selectedAttnMail = ci.Value;
								break;
							}
						}
					}
				}
				// Example: an Attn with only a personal e-mail and a related entity with a
				// business e-mail gives the Attn's personal address, because this step runs before
				// the related-entity checks.
				if (oppdetail.Attn != null) {
					if (selectedAttnMail.isEmpty()) {
						for (ModelRelatedEntities.Contactinfos ci : oppdetail.Attn.ContactInfos) {
							if (ci.ContactinfoType.Name.equals("Email")) {
								selectedAttnMail = ci.Value;
								break;
							}
						}
					}
				}
				if (oppdetail.RelatedEntity != null) {
					if (selectedAttnMail.isEmpty()) {
						for (ModelRelatedEntities.Contactinfos ci : oppdetail.RelatedEntity.ContactInfos) {
							if (ci.ContactinfoType.Name.equals("Email")) {
								if (ci.ContactinfoType.SubType.equals("Business")) {
									selectedAttnMail = ci.Value;
									break;
								}
							}
						}
					}
				}
				if (oppdetail.RelatedEntity != null) {
					if (selectedAttnMail.isEmpty()) {
						for (ModelRelatedEntities.Contactinfos ci : oppdetail.RelatedEntity.ContactInfos) {
							if (ci.ContactinfoType.Name.equals("Email")) {
								selectedAttnMail = ci.Value;
								break;
							}
						}
					}
				}
				tomail.setText(selectedAttnMail);
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(activity);
				builder.setTitle(null).setView(null);
				builder.setTitle(activity.getString(R.string.sales_sendmail)).setView(view_sendmail)
						.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});
				// Not cancelable, so the dialog closes only through its buttons.
				builder.setCancelable(false);
				builder.create();
				final AlertDialog dialog = builder.show();
				// The positive listener is replaced after show because the standard button handler
				// always dismisses the dialog; this one keeps it open until validation passes.
				Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				theButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View mview) {
						// All three fields are checked on each press, so every empty field shows
						// its own error at once.
						boolean cancel = false;
						tomail.setError(null);
						String mTo = tomail.getText().toString();
						if (!mTo.isEmpty()) {
							tomail.setError(null);
						} else {
							tomail.setError(getString(R.string.sales_sendmail_required_tomail));
							cancel = true;
						}
						final EditText subject = (EditText) view_sendmail.findViewById(R.id.et_subject);
						subject.setError(null);
						String mSubject = subject.getText().toString();
						if (!mSubject.isEmpty()) {
							subject.setError(null);
						} else {
							subject.setError(getString(R.string.sales_sendmail_required_subject));
							cancel = true;
						}
						final EditText body = (EditText) view_sendmail.findViewById(R.id.et_body);
						body.setError(null);
						String mBody = body.getText().toString();
						if (!mBody.isEmpty()) {
							body.setError(null);
						} else {
							body.setError(getString(R.string.sales_sendmail_required_body));
							cancel = true;
						}
						if (!cancel) {
							TaskOpportunitySendMail.AsyncListenerOpportunitySendMail asyncListener = new TaskOpportunitySendMail.AsyncListenerOpportunitySendMail() {
								@Override
								public void onComplete(ModelSalesSendMail result) {
								}
							};
							// Uses the fragment's id field, which is the loaded opportunity's id,
							// together with the three switch states.
							TaskOpportunitySendMail task = new TaskOpportunitySendMail(asyncListener, activity, id,mTo, mSubject, mBody,
									sw_addsignature.isChecked(), sw_trackthread.isChecked(), sw_addnote.isChecked());
							task.execute();
						}
						// The dialog closes only once the send task has started; a failed check
						// leaves it open with the errors shown.
						if (!cancel) {
							dialog.dismiss();
						}
					}
				});
			}
		});
	}
}
