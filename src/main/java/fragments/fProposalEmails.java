/*
 * Shows the emails linked to one proposal in a pull-to-refresh list, under a proposal header and
 * tab bar. onAttach keeps the activity and builds a listener. onCreateView then copies the
 * proposal fields from the arguments, may switch the stored domain, and creates the list, adapter
 * and header. onActivityCreated starts the first load, and each pull later calls onRefresh. Both
 * go through RunTask, which hands the list and adapter to a new TaskProposalMails. onAttach must
 * come before onCreateView, which uses the activity, and onCreateView before onActivityCreated,
 * which uses fList.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asynctasks.TaskProposalMails;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import models.ModelProposalMails;
import models.ModelSetupTabsForProposal;

import org.joda.time.DateTime;

/**
 * The fragment is its own refresh listener; onCreateView registers it on fList, so each pull
 * gesture arrives in onRefresh.
 */
public class fProposalEmails extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Assigned in onAttach; used for preferences, the title, tab setup and date formatting in
	 * rows.
	 */
	private Activity			activity;

	/**
	 * Domain named in the arguments; if it differs from the stored domain, onCreateView saves it
	 * as the selected one.
	 */
	private String				selectedDomainOfId;

	/**
	 * Filled from the arguments in onCreateView; nt_entityId also tells TaskProposalMails which
	 * proposal's mails to load.
	 */
	private Integer				nt_entityId;
	private String				nt_entityType;
	private String				nt_Name;
	private String				nt_jsonReadersIdToString;
	private String				nt_jsonWritersIdToString;

	/**
	 * The proposal fields below are read from the arguments and only forwarded to the header and
	 * tab setup, not used by this fragment itself.
	 */
	private String				nt_proposalStage;
	private int					nt_proposalRelatedEntityId;
	private String				nt_proposalRelatedEntityName;
	private String				nt_proposal_RelatedEntityController;
	private Boolean				nt_proposal_RelatedEntityOwn			= false;
	private int					nt_proposal_StageId;
	private String				nt_proposal_stageDescription;
	private String				nt_proposal_JsonAttn;
	private String				nt_proposal_JsonSubmittedBy;
	private Date				nt_proposal_stageChangeDate;
	private String				nt_proposal_color						= "";
	private Boolean				nt_proposal_canEdit						= false;
	private int					nt_proposal_relatedEntityOpportunityId;
	private String				nt_proposal_relatedEntityOpportunityDisplayname;
	private String				nt_proposal_relatedEntityOpportunityClassName;
	private Boolean				nt_proposal_relatedEntityOpportunityOwn	= false;
	private int					nt_proposal_documentStatus;
	private Boolean				nt_proposal_documentCanApprove			= false;
	private Boolean				nt_proposal_documentApplicationApproval	= false;
	private String				nt_proposal_documentApprovedByName;
	private Date				nt_proposal_documentApproveDate;
	private String				nt_proposal_documentStatusColor;
	private String				nt_proposal_documentApprovalDescription;

	private PullToRefreshListView	fList;
	/**
	 * Most recent task started by RunTask; onDetach cancels it, and it is null until the first
	 * run.
	 */
	private TaskProposalMails		factory;
	/**
	 * Shared with TaskProposalMails, which receives it in RunTask and supplies its rows.
	 */
	private ArrayAdapterExtension	adapter;
	public TaskProposalMails.AsyncListenerProposalMails asyncListenerProposalMails;

	public fProposalEmails() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fProposalEmails onCreate fired");
		super.onCreate(savedInstanceState);
		// The instance survives activity recreation, so fields keep their values and onCreate is
		// not repeated, while onCreateView runs again and re-reads the arguments.
		setRetainInstance(true);
		// Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fProposalEmails onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fProposalEmails onResume fired");
		super.onResume();
		// Sets the title on every return to the foreground; activity is already set because
		// onAttach precedes onResume.
		activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fProposalEmails onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		// fList was assigned in onCreateView, which runs before this method, so it is not null
		// here.
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
		fList.setShowIndicator(false);
		// Shows the loading state before the first fetch; the task receives fList along with the
		// adapter.
		fList.setRefreshing(true);

		// First load, with true so the task starts from an empty list.
		RunTask(true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fProposalEmails onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fProposalEmails onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
		
		// A new listener each time the fragment attaches; its onComplete only logs.
		asyncListenerProposalMails = new TaskProposalMails.AsyncListenerProposalMails() {
			@Override
			public void onComplete() {
				Log.d("TEAMGRAM", "fProposalEmails asyncListenerAttachmentsOfEntity onComplete");
			}
		};
		
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fProposalEmails onDetach fired");
		super.onDetach();

		if (factory != null) {

			Log.d("TEAMGRAM", "fProposalEmails onDetach - task cancel initiated.");
			// cancel(true) may interrupt the task's background work; only the task held in factory
			// is cancelled.
			factory.cancel(true);

		}
	}

	@Override public void onPause() {
		Log.d("TEAMGRAM", "fProposalEmails onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// config and currentSelectedDomain are not declared here, so they come from BaseFragment.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(sharedPreferences);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fProposalEmails onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View view = inflater.inflate(R.layout.proposal_mails, container, false);

		Bundle bundle = getArguments();
		// Reset on every call so a missing bundle yields id 0 and empty strings; other fields keep
		// whatever a retained instance already holds.
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";

		if (null != bundle) {
			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");

			if (!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM", "fProposalEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId
						+ " != currentDomain: " + config.SelectedDomain() + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}

			nt_entityId = bundle.getInt("nt_entityId", 0);
			// getString without a default returns null for a missing key, unlike the reads below
			// that default to "".
			nt_Name = bundle.getString("nt_Name");
			nt_entityType = bundle.getString("nt_entityType");
			nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

			nt_proposalStage = bundle.getString("nt_proposal_stage");
			nt_proposalRelatedEntityId = bundle.getInt("nt_proposal_RelatedEntityId", 0);
			nt_proposalRelatedEntityName = bundle.getString("nt_proposal_RelatedEntityName", "");
			nt_proposal_RelatedEntityController = bundle.getString("nt_proposal_RelatedEntityController", "");
			nt_proposal_RelatedEntityOwn = bundle.getBoolean("nt_proposal_RelatedEntityOwn", false);

			nt_proposal_StageId = bundle.getInt("nt_proposal_StageId", 0);
			nt_proposal_stageDescription = bundle.getString("nt_proposal_stageDescription", "");
			nt_proposal_JsonAttn = bundle.getString("nt_proposal_JsonAttn", "");
			nt_proposal_JsonSubmittedBy = bundle.getString("nt_proposal_JsonSubmittedBy", "");
			// Null when the key is absent; the Date is forwarded as is to the tab setup.
			nt_proposal_stageChangeDate = (Date) bundle.getSerializable("nt_proposal_stageChangeDate");
			nt_proposal_canEdit = bundle.getBoolean("nt_proposal_canEdit", false);

			nt_proposal_relatedEntityOpportunityId = bundle.getInt("nt_proposal_relatedEntityOpportunityId", 0);
			nt_proposal_relatedEntityOpportunityDisplayname = bundle.getString("nt_proposal_relatedEntityOpportunityDisplayname", "");
			nt_proposal_relatedEntityOpportunityClassName = bundle.getString("nt_proposal_relatedEntityOpportunityClassName", "");
			nt_proposal_relatedEntityOpportunityOwn = bundle.getBoolean("nt_proposal_relatedEntityOpportunityOwn", false);
			nt_proposal_color = bundle.getString("nt_proposal_color", "");

			nt_proposal_documentStatus = bundle.getInt("nt_proposal_documentStatus", 0);
			nt_proposal_documentCanApprove = bundle.getBoolean("nt_proposal_documentCanApprove", false);
			nt_proposal_documentApplicationApproval = bundle.getBoolean("nt_proposal_documentApplicationApproval", false);
			// These four reads have no default either, so they may forward null.
			nt_proposal_documentApprovedByName = bundle.getString("nt_proposal_documentApprovedByName");
			nt_proposal_documentApproveDate = (Date) bundle.getSerializable("nt_proposal_documentApproveDate");
			nt_proposal_documentStatusColor = bundle.getString("nt_proposal_documentStatusColor");
			nt_proposal_documentApprovalDescription = bundle.getString("nt_proposal_documentApprovalDescription");

			Log.d("TEAMGRAM", "fProposalEmails onCreateView bundle: entityId:" + nt_entityId);
		}

		fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
		// Starts empty and is filled by the task; the application context suffices because getView
		// inflates rows through the activity.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelProposalMails.Mail>());
		fList.setAdapter(adapter);
		fList.setOnRefreshListener(this);

		RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.include_proposal_header);
		// The proposal header is made visible here, whatever its state in the layout.
		relativeLayout.setVisibility(View.VISIBLE);

		// Gathers every proposal field, the activity, view and fragment manager into one model for
		// TabHelpers.setupTabsForProposal.
		ModelSetupTabsForProposal setupTabsForProposal = new ModelSetupTabsForProposal();
		setupTabsForProposal.activity = activity;
		setupTabsForProposal.view = view;
		setupTabsForProposal.fragmentManager = getFragmentManager();
		setupTabsForProposal.config = config;
		setupTabsForProposal.proposalStageId = nt_proposal_StageId;
		setupTabsForProposal.stageChangeDate = nt_proposal_stageChangeDate;
		setupTabsForProposal.nt_proposal_stageDescription = nt_proposal_stageDescription;
		setupTabsForProposal.proposalJsonAttn = nt_proposal_JsonAttn;
		setupTabsForProposal.proposalJsonSubmittedBy = nt_proposal_JsonSubmittedBy;
		setupTabsForProposal.proposalGetId = nt_entityId;
		setupTabsForProposal.proposalGetName = nt_Name;
		setupTabsForProposal.nt_proposal_stage = nt_proposalStage;
		setupTabsForProposal.nt_proposal_color = nt_proposal_color;
		setupTabsForProposal.nt_proposal_canEdit = nt_proposal_canEdit;
		setupTabsForProposal.nt_proposal_RelatedEntityId = nt_proposalRelatedEntityId;
		setupTabsForProposal.nt_proposal_RelatedEntityName = nt_proposalRelatedEntityName;
		setupTabsForProposal.nt_proposal_RelatedEntityController = nt_proposal_RelatedEntityController;
		setupTabsForProposal.nt_proposal_RelatedEntityOwn = nt_proposal_RelatedEntityOwn;

		setupTabsForProposal.nt_proposal_relatedEntityOpportunityId = nt_proposal_relatedEntityOpportunityId;
		setupTabsForProposal.nt_proposal_relatedEntityOpportunityDisplayname = nt_proposal_relatedEntityOpportunityDisplayname;
		setupTabsForProposal.nt_proposal_relatedEntityOpportunityClassName = nt_proposal_relatedEntityOpportunityClassName;
		setupTabsForProposal.nt_proposal_relatedEntityOpportunityOwn = nt_proposal_relatedEntityOpportunityOwn;
		setupTabsForProposal.nt_proposal_documentStatus = nt_proposal_documentStatus;
		setupTabsForProposal.nt_proposal_documentCanApprove = nt_proposal_documentCanApprove;
		setupTabsForProposal.nt_proposal_documentApplicationApproval = nt_proposal_documentApplicationApproval;
		setupTabsForProposal.nt_proposal_documentApprovedByName = nt_proposal_documentApprovedByName;
		setupTabsForProposal.nt_proposal_documentApproveDate = nt_proposal_documentApproveDate;
		setupTabsForProposal.nt_proposal_documentStatusColor = nt_proposal_documentStatusColor;
		setupTabsForProposal.nt_proposal_documentApprovalDescription = nt_proposal_documentApprovalDescription;
		setupTabsForProposal.jsonReadersIdToString = nt_jsonReadersIdToString;
		setupTabsForProposal.jsonWritersIdToString = nt_jsonWritersIdToString;

		// Tells the tab setup which tab this fragment is.
		setupTabsForProposal.tabname = "emails";
		TabHelpers.setupTabsForProposal(setupTabsForProposal);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fProposalEmails onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fProposalEmails onPrepareOptionsMenu fired");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fProposalEmails onRefresh fired");
		// Each pull starts a new task, replacing the one held in factory.
		RunTask(true); // true, clear complete mails list
	}

	private void RunTask(Boolean clearAdapterToCompleteRefresh) {
		Log.d("TEAMGRAM", "fProposalEmails - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
		// Sends an analytics event with this class's name as category and the current domain as
		// action.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
		// A new task is built for each run because an AsyncTask can be executed only once; the
		// flag decides whether the adapter is emptied first.
		factory = new TaskProposalMails(asyncListenerProposalMails, getActivity(), nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);
		factory.execute();
		Log.d("TEAMGRAM", "fProposalEmails - RunTask - exiting");
	}

	/**
	 * Row adapter for the mails; the resource id passed up is 0 because getView inflates its own
	 * row layout.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelProposalMails.Mail> {
		private ArrayAdapterExtension(Context context, List<ModelProposalMails.Mail> fetchedMails) {
			super(context, 0, fetchedMails);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = convertView;

			// Reuses a recycled row when one is offered and inflates sales_sendmail_row only when
			// convertView is null.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.sales_sendmail_row, parent, false);
			}

			ModelProposalMails.Mail item = getItem(position);
			TextView tvFromMail = (TextView) rowView.findViewById(R.id.tv_frommail);
			TextView tvToMail = (TextView) rowView.findViewById(R.id.tv_tomail);
			TextView tvSend = (TextView) rowView.findViewById(R.id.tv_send);
			TextView tvRead = (TextView) rowView.findViewById(R.id.tv_read);
			TextView tvSubject = (TextView) rowView.findViewById(R.id.tv_subject);
			TextView tvBody = (TextView) rowView.findViewById(R.id.tv_body);

			// Makes links in the HTML body tappable inside the row.
			tvBody.setMovementMethod(LinkMovementMethod.getInstance());

			// A missing date gives empty text, so a mail with a SendDate but no ReadDate shows its
			// send time and a blank read field.
			String Send = (null != item.SendDate) ? RelDate.DateViewer(activity, new DateTime(item.SendDate), true, false, true, false) : "";
			String Read = (null != item.ReadDate) ? RelDate.DateViewer(activity, new DateTime(item.ReadDate), true, false, true, false) : "";

			// The sender's display name comes from the FromIndividual object, while the recipient
			// is shown as a raw address.
			tvFromMail.setText(item.FromIndividual.Displayname);
			tvToMail.setText(item.ToEmail);
			tvSend.setText(Send);
			tvRead.setText(Read);
			tvSubject.setText(item.Subject);
			// The body is parsed as HTML, so tags are rendered rather than shown as text.
			tvBody.setText(Html.fromHtml(item.Body));

			return rowView;
		}

		@Override
		public int getItemViewType(int position) {
			// Every row has the same type, so any recycled view already has the sales_sendmail_row
			// layout.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// One type matches the single layout returned by getItemViewType.
			return 1;
		}
	}
}
