/*
 * Shows the e-mails tied to one lead in a pull-to-refresh list, under the lead's header and tab
 * bar. onAttach keeps the host activity and builds a completion listener. onCreateView loads
 * settings, switches the selected domain to the one in the arguments if they differ, copies the
 * lead's values from the arguments, and wires an empty adapter plus the header and tabs.
 * onActivityCreated then shows the refreshing state and starts the first TaskLeadMails load; each
 * pull starts another, and onDetach cancels the latest one.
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

import asynctasks.TaskLeadMails;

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

import models.ModelLeadMails;
import models.ModelSetupTabsForLead;

import org.joda.time.DateTime;

/**
 * onCreateView registers this fragment as the list's refresh listener, so every pull ends up in
 * onRefresh.
 */
public class fLeadEmails extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Set in onAttach and used later for the title in onResume, the header setup and the row date
	 * text, so those steps depend on onAttach having run first.
	 */
	private Activity activity;
	private Integer nt_entityId;
	private String nt_entityType;
	private String nt_Name;
	private String nt_ProfilePictureFileKey;
	private ArrayAdapterExtension adapter;
	/**
	 * Holds only the most recently started task; RunTask overwrites it, so onDetach cancels that
	 * task alone.
	 */
	private TaskLeadMails factory;
	public TaskLeadMails.AsyncListenerLeadMails asyncListenerLeadMails;
	private PullToRefreshListView fList;
	private String selectedDomainOfId;
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;

	private String nt_lead_companyname;
	private String nt_lead_position;
	/**
	 * The Boolean flags start at false, so the header gets false rather than null when the
	 * fragment has no arguments.
	 */
	private Boolean nt_lead_isfavorite = false;
	private String nt_lead_statuscolor;
	private Boolean nt_lead_editable = false;
	private int nt_lead_statusid;
	private Date nt_lead_qualifieddate;
	private String nt_lead_qualifiedbydisplayname;
	private String nt_lead_statusReason;
	private int nt_lead_rating;
	private Boolean nt_lead_converted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fLeadEmails onCreate fired");
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes; onAttach runs again on reattach and
		// refreshes activity and the listener.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fLeadEmails onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fLeadEmails onResume fired");
		super.onResume();
		// Runs on every resume, and Html.fromHtml renders any markup in the string resource before
		// it becomes the title.
		activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fLeadEmails onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
		// fList was assigned in onCreateView, which the fragment lifecycle runs before
		// onActivityCreated, so it is non-null here.
		fList.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_label));
		fList.setShowIndicator(false);
		// Shows the refreshing indicator before the first load starts, matching the state a user
		// pull would produce.
		fList.setRefreshing(true);
		RunTask(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fLeadEmails onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fLeadEmails onAttach fired");
		super.onAttach(activity);
		this.activity = activity;

		asyncListenerLeadMails = new TaskLeadMails.AsyncListenerLeadMails() {
			public void onComplete() {
				Log.d("TEAMGRAM",
						"fLeadEmails asyncListenerLeadMails onComplete");
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fLeadEmails onDetach fired");
		super.onDetach();
		if (factory != null) {
			Log.d("TEAMGRAM", "fLeadEmails onDetach - task cancel initiated.");
			// cancel(true) also asks the task to interrupt its worker thread, so a load does not
			// keep running after the fragment leaves the activity.
			factory.cancel(true);
		}
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fLeadEmails onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this.activity);
		// Settings are read before the arguments, because the domain comparison below needs config
		// to exist.
		config = new Config(preferences);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM",
				"fLeadEmails onCreateView fired - savedInstanceState:"
						+ savedInstanceState + " - currentSelectedDomain:"
						+ currentSelectedDomain);
		View rootView = inflater.inflate(R.layout.lead_mails, container, false);
		Bundle extras = getArguments();

		// These defaults apply only when there are no arguments at all.
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";

		if (extras != null) {
			selectedDomainOfId = CommonFunctions.getBundleString(extras,
					"selectedDomainOfId", "selectedDomainOfId", "");
			// If the argument names a different domain, that domain is saved as the selection
			// before any data for this lead is loaded.
			if (!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM",
						"fLeadEmails onCreateView - selectedDomainOfId: "
								+ selectedDomainOfId + " != currentDomain: "
								+ config.SelectedDomain()
								+ " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}

			nt_entityId = extras.getInt("nt_entityId", 0);
			// getString without a default returns null for a missing key, so once arguments exist,
			// an absent name, type or picture key replaces the empty defaults set above with null.
			nt_Name = extras.getString("nt_Name");
			nt_entityType = extras.getString("nt_entityType");
			nt_ProfilePictureFileKey = extras
					.getString("nt_ProfilePictureFileKey");
			nt_jsonReadersIdToString = extras.getString(
					"nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = extras.getString(
					"nt_jsonWritersIdToString", "");
			nt_lead_companyname = extras
					.getString("nt_lead_companyname");
			nt_lead_position = extras.getString("nt_lead_position");
			nt_lead_isfavorite = extras.getBoolean("nt_lead_isfavorite", false);
			nt_lead_statuscolor = extras.getString("nt_lead_statuscolor");
			nt_lead_editable = extras.getBoolean("nt_lead_editable", false);
			nt_lead_statusid = extras.getInt("nt_lead_statusid", 0);
			// Holds null when the key is absent; otherwise the stored Serializable is cast to
			// Date.
			nt_lead_qualifieddate = (Date) extras
					.getSerializable("nt_lead_qualifieddate");
			nt_lead_qualifiedbydisplayname = extras
					.getString("nt_lead_qualifiedbydisplayname");
			nt_lead_statusReason = extras.getString("nt_lead_statusReason");
			nt_lead_rating = extras.getInt("nt_lead_rating", 0);
			nt_lead_converted = extras.getBoolean("nt_lead_converted", false);

			Log.d("TEAMGRAM", 
					"fLeadEmails onCreateView bundle: entityId:" + nt_entityId);

		}

		fList = (PullToRefreshListView) rootView.findViewById(R.id.lstview);
		// Starts with an empty list; this same adapter object is passed to every TaskLeadMails
		// that RunTask creates.
		adapter = new ArrayAdapterExtension(getActivity()
				.getApplicationContext(), new ArrayList<ModelLeadMails.Mail>());
		fList.setAdapter(adapter);
		fList.setOnRefreshListener(this);

		RelativeLayout includeHeader = (RelativeLayout) rootView
				.findViewById(R.id.include_lead_header);
		includeHeader.setVisibility(View.VISIBLE);

		// Collects the lead's values into one model so TabHelpers can build the header and tabs;
		// tabname "emails" names the tab this screen belongs to.
		ModelSetupTabsForLead mstv = new ModelSetupTabsForLead();
		mstv.activity = activity;
		mstv.view = rootView;
		mstv.fragmentManager = getFragmentManager();
		mstv.config = config;
		mstv.picturekeyid = nt_ProfilePictureFileKey;
		mstv.leadId = nt_entityId;
		mstv.leadName =  nt_Name;
		mstv.isFavorite = nt_lead_isfavorite;
		mstv.companyName = nt_lead_companyname;
		mstv.position = nt_lead_position;
		mstv.statusColor = nt_lead_statuscolor;
		mstv.editable = nt_lead_editable;
		mstv.leadStatusId = nt_lead_statusid;
		mstv.qualifiedDate = nt_lead_qualifieddate;
		mstv.qualifiedByDisplayname = nt_lead_qualifiedbydisplayname;
		mstv.statusReason = nt_lead_statusReason;
		mstv.rating =  nt_lead_rating;
		mstv.converted =  nt_lead_converted;
		mstv.jsonReadersIdToString = nt_jsonReadersIdToString;
		mstv.jsonWritersIdToString = nt_jsonWritersIdToString;
		mstv.tabname = "emails";
		TabHelpers.setupTabsForLead(mstv);
		
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM",
				"fLeadEmails onOptionsItemSelected onRefresh fired. item.getItemId():"
						+ item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fLeadEmails onPrepareOptionsMenu fired");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fLeadEmails onRefresh fired");
		RunTask(true);
	}

	/**
	 * Both callers pass true. Each call sends one analytics event whose category is the class name
	 * and whose action is the domain read in onCreateView.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh) {
		Log.d("TEAMGRAM",
				"fLeadEmails - RunTask fired - clearAdapterToCompleteRefresh:"
						+ clearAdapterToCompleteRefresh);
		MyApplication
				.getGaTracker()
				.send(new HitBuilders.EventBuilder()
						.setCategory(this.getClass().getSimpleName())
						.setAction(currentSelectedDomain).setLabel("").build());
		// A new task is built on every call because an AsyncTask can run only once; a pull during
		// a running load therefore starts a second task.
		factory = new TaskLeadMails(asyncListenerLeadMails, getActivity(),
				nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);
		factory.execute();
		Log.d("TEAMGRAM", "fLeadEmails - RunTask - exiting");
	}

	public final class ArrayAdapterExtension extends
			ArrayAdapter<ModelLeadMails.Mail> {

		private ArrayAdapterExtension(Context context,
				List<ModelLeadMails.Mail> objects) {
			// The resource id is 0 because getView inflates its own row layout and never uses the
			// base adapter's inflation.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as it is, so every field below must be set on each call to
			// clear the previous mail's values.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.sales_sendmail_row, parent, false);
			}
			final ModelLeadMails.Mail mailitem = getItem(position);	
			
			TextView tv_frommail = (TextView) convertView.findViewById(R.id.tv_frommail);
			TextView tv_tomail = (TextView) convertView.findViewById(R.id.tv_tomail);
			TextView tv_send = (TextView) convertView.findViewById(R.id.tv_send);
			TextView tv_read = (TextView) convertView.findViewById(R.id.tv_read);
			TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			TextView tv_body = (TextView) convertView.findViewById(R.id.tv_body);
			tv_body.setMovementMethod(LinkMovementMethod.getInstance());
			
			// A missing send or read date becomes an empty string rather than leaving text from
			// the mail previously shown in a recycled row.
			String sendDateResult = null;
			String readDateResult = null;
			if(mailitem.SendDate != null) {
				sendDateResult = RelDate.DateViewer(activity, new DateTime(mailitem.SendDate), true, false, true, false);
			}
			else {
				sendDateResult = "";
			}
			if(mailitem.ReadDate != null) {
				readDateResult = RelDate.DateViewer(activity, new DateTime(mailitem.ReadDate), true, false, true, false);
			}
			else {
				readDateResult = "";
			}
			
			tv_frommail.setText(mailitem.FromIndividual.Displayname);
			tv_tomail.setText(mailitem.ToEmail);
			tv_send.setText(sendDateResult);
			tv_read.setText(readDateResult);
			tv_subject.setText(mailitem.Subject);
			// The body is rendered as HTML, and the movement method set above makes its links
			// clickable.
			tv_body.setText(Html.fromHtml(mailitem.Body));
			
			return convertView;
		}
		
		/**
		 * A single row type tells the list that any recycled view fits any position.
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
	}

}
