/*
 * Shows the emails of one company in a pull-to-refresh list. onCreateView reads the company fields
 * from the arguments Bundle, may switch the saved selected domain, builds an empty adapter for the
 * list and sets up the company header tabs. onActivityCreated, which runs after it, sets the
 * refresh labels and starts the first load. RunTask hands the entity id, list and adapter to a new
 * TaskCompanyMails, and a pull refresh calls it again. onDetach cancels the last task started, and
 * the inner adapter draws each mail row.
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

import asynctasks.TaskCompanyMails;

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

import models.ModelCompanyMails;

import org.joda.time.DateTime;

public class fCompanyEmails extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private ArrayAdapterExtension adapter;
	/**
	 * Most recently started task, replaced on each RunTask call; onDetach cancels this one if it
	 * is set.
	 */
	private TaskCompanyMails factory;
	/**
	 * Set in onAttach and used later for preferences, the title and date formatting in rows, so it
	 * is null before attach.
	 */
	private Activity activity;

	private PullToRefreshListView fList;
	/**
	 * Passed to every task; its onComplete only logs.
	 */
	public TaskCompanyMails.AsyncListenerCompanyMails asyncListenerCompanyMails;
	private String selectedDomainOfId;

	/**
	 * Reset in onCreateView to 0 and empty strings before the arguments are read; a missing
	 * nt_Name or nt_entityType key then gives null, since getString without a default returns
	 * null.
	 */
	private Integer nt_entityId;
	private String nt_entityType;
	private String nt_Name;
	private String nt_ProfilePictureFileKey;
	private String nt_jsonReadersIdToString;
	private String nt_jsonWritersIdToString;

	private Boolean nt_company_notavaliable = false;
	private Boolean nt_company_isFavorite = false;
	private String nt_company_tradingName;

	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCompanyEmails onCreate fired");
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, adapter and running task across a configuration
		// change, while its view is still rebuilt in onCreateView.
		setRetainInstance(true);
		// Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fCompanyEmails onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fCompanyEmails onResume fired");
		super.onResume();
		// The title string resource is parsed as HTML, and activity must already be set by
		// onAttach.
		this.activity.setTitle(Html.fromHtml(getString(R.string.sales_tab_email)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCompanyEmails onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		// fList is assigned in onCreateView, which runs before this method, so it is not null
		// here.
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));

		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));

		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));

		fList.setShowIndicator(false);
		// Shows the refreshing indicator before the first load starts, as a pull would.
		fList.setRefreshing(true);

		RunTask(true);
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCompanyEmails onSaveInstanceState fired");

		super.onSaveInstanceState(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fCompanyEmails onAttach fired");
		super.onAttach(activity);


		this.activity = activity;
		asyncListenerCompanyMails = new TaskCompanyMails.AsyncListenerCompanyMails() {
			public void onComplete() {
				Log.d("TEAMGRAM", "fCompanyEmails asyncListenerLeadMails onComplete");
			}
		};
	}

	public void onDetach() {

		Log.d("TEAMGRAM", "fCompanyEmails onDetach fired");
		super.onDetach();
		if (factory != null) {
			Log.d("TEAMGRAM", "fCompanyEmails onDetach - task cancel initiated.");
			factory.cancel(true);

		}
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fCompanyEmails onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// config and currentSelectedDomain come from BaseFragment; currentSelectedDomain keeps the
		// value read here even if a different domain is saved from the arguments below.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		config = new Config(prefs);
		currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fCompanyEmails onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

		final View rootView = inflater.inflate(R.layout.company_mails, container, false);

		Bundle bundle = this.getArguments();
		// Defaults apply when there are no arguments, so the task is then started with entity id
		// 0.
		nt_entityId = 0;
		nt_entityType = "";
		nt_Name = "";

		if (bundle != null) {

			selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");
			// When the argument names another domain than the saved one, it is saved so later
			// reads of config use it.
			if (!selectedDomainOfId.equals(config.SelectedDomain())) {
				Log.d("TEAMGRAM", "fCompanyEmails onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
				config.SaveSelectedDomain(selectedDomainOfId);
			}

			nt_entityId = bundle.getInt("nt_entityId", 0);
			nt_Name = bundle.getString("nt_Name");
			nt_entityType = bundle.getString("nt_entityType");
			nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
			nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
			nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");
			nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
			nt_company_isFavorite = bundle.getBoolean("nt_company_isFavorite", false);
			nt_company_tradingName = bundle.getString("nt_company_tradingName", "");

			Log.d("TEAMGRAM", "fCompanyEmails onCreateView bundle: entityId:" + nt_entityId);

		}

		fList = (PullToRefreshListView) rootView.findViewById(R.id.lstview);

		// The list starts empty, and the task receives this same adapter instance to fill.
		adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelCompanyMails.Mail>());

		fList.setAdapter(adapter);
		fList.setOnRefreshListener(this);

		RelativeLayout rect = (RelativeLayout) rootView.findViewById(R.id.include_company_header);
		rect.setVisibility(View.VISIBLE);

		TabHelpers.setupTabsForCompany(activity,rootView,getFragmentManager(),config,nt_ProfilePictureFileKey,nt_entityId,nt_Name,nt_company_tradingName,nt_company_notavaliable,nt_company_isFavorite,nt_jsonReadersIdToString,nt_jsonWritersIdToString,"emails");
		return rootView;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fCompanyEmails onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fCompanyEmails onPrepareOptionsMenu fired");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fCompanyEmails onRefresh fired");
		RunTask(true);
	}

	/**
	 * Both callers pass true. Each call sends an analytics event with the class name as category
	 * and currentSelectedDomain as action. It then builds a new task, because an AsyncTask
	 * instance can be executed only once.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh) {
		Log.d("TEAMGRAM", "fCompanyEmails - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh);
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		factory = new TaskCompanyMails(this.asyncListenerCompanyMails, this.getActivity(), nt_entityId, fList, adapter, clearAdapterToCompleteRefresh);
		factory.execute();

		Log.d("TEAMGRAM", "fCompanyEmails - RunTask - exiting");
	}

	/**
	 * The main adapter that fills the main ListView. Uses the sales_sendmail_row layout file
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelCompanyMails.Mail> {

		private ArrayAdapterExtension(final Context context, final List<ModelCompanyMails.Mail> mails) {
			super(context, 0, mails);
		}

		/**
		 * With one view type every recycled convertView comes from sales_sendmail_row, so it can
		 * be reused without checking its layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = convertView;

			// A row is inflated only when no recycled one is given, but the six text views are
			// looked up again on every call.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.sales_sendmail_row, parent, false);
			}

			final ModelCompanyMails.Mail m = getItem(position);
			TextView tv_frommail = (TextView) rowView.findViewById(R.id.tv_frommail);
			TextView tv_tomail = (TextView) rowView.findViewById(R.id.tv_tomail);
			TextView tv_send = (TextView) rowView.findViewById(R.id.tv_send);
			TextView tv_read = (TextView) rowView.findViewById(R.id.tv_read);
			TextView tv_subject = (TextView) rowView.findViewById(R.id.tv_subject);
			TextView tv_body = (TextView) rowView.findViewById(R.id.tv_body);

			// Lets links in the HTML body respond to taps.
			tv_body.setMovementMethod(LinkMovementMethod.getInstance());

			String sendDate = "";
			String readDate = "";

			// Null dates leave empty text, so a recycled row never shows the previous mail's date.
			if (m.SendDate != null) {
				sendDate = RelDate.DateViewer(activity, new DateTime(m.SendDate), true, false, true, false);
			}

			if (m.ReadDate != null) {
				readDate = RelDate.DateViewer(activity, new DateTime(m.ReadDate), true, false, true, false);
			}

			tv_frommail.setText(m.FromIndividual.Displayname);
			tv_tomail.setText(m.ToEmail);
			tv_send.setText(sendDate);
			tv_read.setText(readDate);
			tv_subject.setText(m.Subject);
			tv_body.setText(Html.fromHtml(m.Body));

			return rowView;
		}
	}

}
