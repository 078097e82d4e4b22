/*
 * Shows the emails of one opportunity in a pull-to-refresh list. onAttach stores the activity and
 * creates the completion listener. onCreateView reads the opportunity fields from the arguments,
 * switches the saved domain if the bundle names another one, builds the list and its adapter, and,
 * for entity type "Opportunity", passes every field to TabHelpers to set up the opportunity header
 * and tabs. onActivityCreated and every pull call RunTask, which starts a TaskOpportunityMails
 * with the entity id, the list view and the adapter. That order matters because RunTask needs
 * fList, adapter and the listener already set. The running task is cancelled in onDetach.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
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

import asynctasks.TaskOpportunityMails;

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
import java.util.List;

import models.ModelOpportunityMails;
import models.ModelSetupTabsForOpportunity;

import org.joda.time.DateTime;

/**
 * Implements the pull-to-refresh listener itself, so a pull on fList is routed to onRefresh below.
 */
public class fOpportunityEmails extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>
{
	/**
	 * Host activity saved in onAttach; it is used for the preferences, the title and the row date
	 * text, including in places where getActivity() is not called.
	 */
	private Activity activity;

	private PullToRefreshListView fList;
	/**
	 * Holds the task most recently started by RunTask, so onDetach can cancel it; it stays null
	 * until the first load.
	 */
	private TaskOpportunityMails factory;
	private ArrayAdapterExtension adapter;
	/**
	 * Created in onAttach and passed to every task; its onComplete only writes a log line.
	 */
	public TaskOpportunityMails.AsyncListenerOpportunityMails asyncListenerOpportunityMails;

	//parametres from parent
	private String selectedDomainOfId;
	/**
	 * The nt_ fields are copied from the arguments in onCreateView and forwarded to the
	 * opportunity header model; nt_ProfilePictureFileKey is never assigned here, so it is
	 * forwarded as null.
	 */
	private Integer nt_entityId;
	private String nt_entityType;
	private String nt_Name;
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;
	private String nt_opp_JsonAttn;
	private int nt_opp_RelatedEntityId;
	private String nt_opp_RelatedEntityName;
	private String nt_opp_RelatedEntityController;
	private Boolean nt_opp_RelatedEntityOwn;
	private String nt_opp_owner_name = "";
	private String nt_ProfilePictureFileKey;
	private String nt_opp_statusText = "";
	private String nt_opp_probability;
	private int nt_opp_statusId;
	private java.util.Date nt_opp_closeDate;
	private Boolean nt_opp_isFavorite = false;
	private Boolean nt_opportunity_canEdit = false;
	private String nt_opp_JsonClosedBy;
	private int nt_opp_StageId;
	private int nt_opp_CustomStageId;
	private String nt_opp_stageText;
	private String nt_opportunity_color;
	private Double nt_opp_realizedamount;
	private String nt_opp_realizedcurrencyname;
    private String nt_opp_reason;
    private String nt_opp_reason_dropdown;
    private String nt_opp_jsonOppDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onCreate fired");
		super.onCreate(savedInstanceState);
		// The retained instance keeps its fields across configuration changes, but onCreateView
		// still runs again and builds a new list and adapter each time.
		setRetainInstance(true);
		setHasOptionsMenu(true);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("TEAMGRAM", "fOpportunityEmails onStart fired");
	}

	@Override
	public void onResume()
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onResume fired");
		super.onResume();
		// The title is set again on each resume, so it comes back after another fragment has
		// changed it; Html.fromHtml renders any markup in the string resource.
		activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		// These labels show on the list's loading layout while the user pulls and while a refresh
		// runs.
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));

		fList.setShowIndicator(false);
		// Puts the list into its refreshing state at once, before the first load is started on the
		// next line.
		fList.setRefreshing(true);
		// The first load runs here, after onCreateView has set fList and adapter; true asks the
		// task to clear the adapter as part of the refresh.
		RunTask(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onAttach fired");
		super.onAttach(activity);
		this.activity = activity;

		// Built in onAttach, which runs before onActivityCreated, so the listener already exists
		// when the first RunTask hands it to a task.
		asyncListenerOpportunityMails = new TaskOpportunityMails.AsyncListenerOpportunityMails()
		{
			public void onComplete()
			{
				Log.d("TEAMGRAM", "fOpportunityEmails asyncListenerOpportunityMails onComplete");

			}
		};
	}

	@Override
	public void onDetach()
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onDetach fired");
		super.onDetach();
		// factory is null when the fragment is detached before any load was started.
		if (factory != null)
		{
			Log.d("TEAMGRAM", "fOpportunityEmails onDetach - task cancel initiated.");
			// true lets the cancel interrupt the task's worker thread if it is already running.
			factory.cancel(true);
		}
	}

	@Override
	public void onPause()
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Config wraps the default shared preferences; currentSelectedDomain is read once here and
		// later sent as the analytics action in RunTask.
		config = new Config(PreferenceManager.getDefaultSharedPreferences(activity));
		currentSelectedDomain = config.SelectedDomain(); //required for GA
		Log.d("TEAMGRAM", "fOpportunityEmails onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		View fragment = inflater.inflate(R.layout.opportunity_mails, container, false);

		Bundle bundle = this.getArguments();
		// Defaults are reset on every view creation, so a retained instance does not carry values
		// from an earlier bundle when the arguments are missing.
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";
		nt_opp_RelatedEntityId = 0;
		nt_opp_RelatedEntityName = "";
		nt_opp_RelatedEntityController = "";
		nt_opp_RelatedEntityOwn = false;
		nt_opp_owner_name = "";
		nt_opp_statusText = "";

		if (bundle != null)
		{
			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");

			// When the opened record belongs to another domain, the saved domain is overwritten;
			// currentSelectedDomain was read above and keeps the earlier value for analytics.
			if (!selectedDomainOfId.equals(config.SelectedDomain()))
			{
				Log.d("TEAMGRAM", "fOpportunityEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}

			nt_entityId = bundle.getInt("nt_entityId", 0);
			// getString without a default returns null for a missing key, so nt_Name, the related
			// entity name and controller, and the probability can become null here even though
			// they were set to "" above.
			nt_Name = bundle.getString("nt_Name");
			nt_entityType = bundle.getString("nt_entityType", "");
			nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
			nt_opp_JsonAttn = bundle.getString("nt_opp_JsonAttn", "");
			nt_opp_RelatedEntityId = bundle.getInt("nt_opp_RelatedEntityId", 0);
			nt_opp_RelatedEntityName = bundle.getString("nt_opp_RelatedEntityName");
			nt_opp_RelatedEntityController = bundle.getString("nt_opp_RelatedEntityController");
			nt_opp_RelatedEntityOwn = bundle.getBoolean("nt_opp_RelatedEntityOwn", false);
			nt_opp_owner_name = bundle.getString("nt_opp_owner_name", "");
			nt_opp_statusText = bundle.getString("nt_opp_statusText", "");
			nt_opp_probability = bundle.getString("nt_opp_probability");
			nt_opp_statusId = bundle.getInt("nt_opp_statusId", 0);
			nt_opp_isFavorite = bundle.getBoolean("nt_opp_isFavorite", false);
			nt_opportunity_canEdit = bundle.getBoolean("nt_opportunity_canEdit", false);
			nt_opp_stageText = bundle.getString("nt_opp_stageText", "");
			// null when the key is missing; the cast needs the stored value to be a
			// java.util.Date.
			nt_opp_closeDate = (java.util.Date) bundle.getSerializable("nt_opp_closeDate");
			nt_opp_JsonClosedBy = bundle.getString("nt_opp_JsonClosedBy", "");
			nt_opp_StageId = bundle.getInt("nt_opp_StageId", 0);
			nt_opp_CustomStageId = bundle.getInt("nt_opp_CustomStageId", 0);
			nt_opportunity_color = bundle.getString("nt_opportunity_color", "");
			// The primitive result is boxed into the Double field; a missing key gives 0.0.
			nt_opp_realizedamount = bundle.getDouble("nt_opp_realizedamount", 0.0);
			nt_opp_realizedcurrencyname = bundle.getString("nt_opp_realizedcurrencyname", "");
            nt_opp_reason = bundle.getString("nt_opp_reason", "");
            nt_opp_reason_dropdown = bundle.getString("nt_opp_reason_dropdown", "");
            nt_opp_jsonOppDetail = bundle.getString("nt_opp_jsonOppDetail", "");

			Log.d("TEAMGRAM", "fOpportunityEmails onCreateView bundle: entityId:" + nt_entityId);
		}

		fList = (PullToRefreshListView) fragment.findViewById(R.id.lstview);
		// A new adapter is built on every view creation and uses the application context; each
		// task gets the adapter that is current when RunTask runs.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<models.ModelOpportunityMails.Mail>()); // starts empty, filled by the task
		fList.setAdapter(adapter);
		fList.setOnRefreshListener(this);

        RelativeLayout includeOpportunityLayout = (RelativeLayout) fragment.findViewById(R.id.include_opportunity_header);
        // The header include is shown for every entity type, but it is only filled by the tab
        // setup below when the type is "Opportunity".
        includeOpportunityLayout.setVisibility(View.VISIBLE);

        // nt_entityType is never null here: it starts as "" and getString with a default returns
        // "" for a missing or null value.
        if(nt_entityType.equals("Opportunity"))
        {
            ModelSetupTabsForOpportunity modelSetupTabsForOpportunity = new ModelSetupTabsForOpportunity();
            modelSetupTabsForOpportunity.activity = activity;
            modelSetupTabsForOpportunity.view = fragment;
            modelSetupTabsForOpportunity.fragmentManager = getFragmentManager();
            modelSetupTabsForOpportunity.config = config;
            modelSetupTabsForOpportunity.opportunityJsonAttn = nt_opp_JsonAttn;
            modelSetupTabsForOpportunity.oppStatusId = nt_opp_statusId;
            modelSetupTabsForOpportunity.oppGetId = nt_entityId;
            modelSetupTabsForOpportunity.oppGetName = nt_Name;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityId = nt_opp_RelatedEntityId;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityName = nt_opp_RelatedEntityName;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityController = nt_opp_RelatedEntityController;
            modelSetupTabsForOpportunity.nt_opp_RelatedEntityOwn = nt_opp_RelatedEntityOwn;
            modelSetupTabsForOpportunity.nt_opp_owner_name = nt_opp_owner_name;
            modelSetupTabsForOpportunity.nt_opp_statusText = nt_opp_statusText;
            modelSetupTabsForOpportunity.nt_ProfilePictureFileKey = nt_ProfilePictureFileKey;
            // String.valueOf turns a null probability into the four-character text "null", not
            // into an empty string.
            modelSetupTabsForOpportunity.nt_opp_probability = String.valueOf(nt_opp_probability);
            modelSetupTabsForOpportunity.nt_opp_stageText = nt_opp_stageText;
            modelSetupTabsForOpportunity.closeDate = nt_opp_closeDate;
            modelSetupTabsForOpportunity.oppJsonClosedBy = nt_opp_JsonClosedBy;
            modelSetupTabsForOpportunity.oppStageId = nt_opp_StageId;
            modelSetupTabsForOpportunity.oppCustomStageId = nt_opp_CustomStageId;
            modelSetupTabsForOpportunity.nt_opportunity_color = nt_opportunity_color;
            modelSetupTabsForOpportunity.nt_opportunity_canEdit = nt_opportunity_canEdit;
            modelSetupTabsForOpportunity.nt_opp_realizedamount = nt_opp_realizedamount;
            modelSetupTabsForOpportunity.nt_opp_realizedcurrencyname = nt_opp_realizedcurrencyname;
            modelSetupTabsForOpportunity.nt_opp_isFavorite = nt_opp_isFavorite;
            modelSetupTabsForOpportunity.nt_opp_reason = nt_opp_reason;
            modelSetupTabsForOpportunity.nt_opp_reason_dropdown = nt_opp_reason_dropdown;
            modelSetupTabsForOpportunity.nt_opp_jsonOppDetail = nt_opp_jsonOppDetail;
            modelSetupTabsForOpportunity.jsonReadersIdToString = nt_jsonReadersIdToString;
            modelSetupTabsForOpportunity.jsonWritersIdToString = nt_jsonWritersIdToString;
            modelSetupTabsForOpportunity.tabname = "emails";

            TabHelpers.setupTabsForOpportunity(modelSetupTabsForOpportunity);
        }

		return fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fOpportunityEmails onPrepareOptionsMenu fired");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails onRefresh fired");

		// A pull always asks for a full refresh, the same as the first load.
		RunTask(true);
	}

	private void RunTask(Boolean clearAdapterToCompleteRefresh)
	{
		Log.d("TEAMGRAM", "fOpportunityEmails - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);

		// Sends one analytics event per load, with this class's simple name as category and the
		// domain read in onCreateView as action.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		// A new task object is created for every load, because an AsyncTask instance can be
		// executed only once.
		factory = new TaskOpportunityMails(asyncListenerOpportunityMails, getActivity(), nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);

		factory.execute();

		Log.d("TEAMGRAM", "fOpportunityEmails - RunTask - exiting");
	}

	/**
	 * Binds each Mail to a sales_sendmail_row view. It uses a single view type, so any recycled
	 * row can be reused for any position.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelOpportunityMails.Mail>
	{
		private ArrayAdapterExtension(Context context, List<ModelOpportunityMails.Mail> data)
		{
			// Resource id 0 is passed because getView inflates its own row layout, so the base
			// adapter's own inflation is never used.
			super(context, 0, data);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// getActivity() must be non-null here, so rows can only be bound while the fragment is
			// attached.
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled row is reused as it is; only a missing row is inflated.
			if (view == null)
				view = mInflater.inflate(R.layout.sales_sendmail_row, parent, false);

			ModelOpportunityMails.Mail mail = getItem(position);

			TextView tv_frommail = (TextView) view.findViewById(R.id.tv_frommail);
			TextView tv_tomail = (TextView) view.findViewById(R.id.tv_tomail);
			TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
			TextView tv_read = (TextView) view.findViewById(R.id.tv_read);
			TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			TextView tv_body = (TextView) view.findViewById(R.id.tv_body);

			// The movement method is set on every bind so that links in the HTML body can be
			// clicked.
			tv_body.setMovementMethod(LinkMovementMethod.getInstance());

			// A missing date gives empty text, which also clears any date left on a recycled row.
			String sendDate = mail.SendDate != null ? RelDate.DateViewer(activity, new DateTime(mail.SendDate), true, false, true, false) : "";
			String readDate = mail.ReadDate != null ? RelDate.DateViewer(activity, new DateTime(mail.ReadDate), true, false, true, false) : "";

			// FromIndividual must be non-null for every mail; its Displayname fills the sender
			// field.
			tv_frommail.setText(mail.FromIndividual.Displayname);
			tv_tomail.setText(mail.ToEmail);
			tv_send.setText(sendDate);
			tv_read.setText(readDate);
			tv_subject.setText(mail.Subject);
			// The body is parsed as HTML, so tags are rendered and links become spans.
			tv_body.setText(Html.fromHtml(mail.Body));

			return view;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Every row uses the same type, which matches the single type reported by
			// getViewTypeCount.
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

	}
}
