/*
 * Shows the documents of one custom application in a pull-to-refresh list that loads page by page,
 * with a filter submenu, a pipe screen and a button that opens a create form. The lifecycle order
 * matters. onAttach builds the result listener, onCreateView reads the arguments and wires the
 * adapter and list, and onActivityCreated starts the first load. RunTask reads the saved filter
 * choice from Config and starts a TaskGetDocumentsOfApp that is given the list and adapter. That
 * task reports through the listener, which updates the paging state, the filters, the last
 * response and hasListFields. It then invalidates the options menu so onPrepareOptionsMenu can
 * rebuild the filter entries and pipe item from that state.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskGetDocumentsOfApp;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.Crashlytics;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.List;

import models.ModelCustomAppFilters;
import models.ModelDocumentsOfApp;

import org.joda.time.DateTime;

public class fCustomApplications extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Created in onAttach and passed to every task; its onComplete is the only place that writes
	 * filters, customApplicationDocument and hasListFields.
	 */
	public TaskGetDocumentsOfApp.AsyncListenerGetDocumentsOfApp asyncListenerCustomApplication;
	/**
	 * Holds the most recently started task. onPause cancels it if it is unfinished, and onResume
	 * reloads when it finds it cancelled.
	 */
	private TaskGetDocumentsOfApp factory;
	private Activity activity;
	private FloatingActionButton fab;
	/**
	 * Filters from the last non-null response, used to turn a filter id into the name shown in
	 * tv_filtername; null until the first response arrives.
	 */
	public List<ModelDocumentsOfApp.Filters> filters;
	private PullToRefreshListView fList;
	/**
	 * Page number for the next request: reset to 1 on a full refresh, otherwise taken from the
	 * page the task reports back.
	 */
	public int page;
	/**
	 * Set from each response and returned by onLoadMore, so the list stops asking for pages once
	 * the server reports no more.
	 */
	public boolean mHaveMoreDataToLoad;
	/**
	 * Filter id sent with each request. It starts at 0 and is replaced in RunTask only when a
	 * saved selection holds a non-null id, so otherwise the previous value is kept.
	 */
	public int fid = 0;
	/**
	 * Copied from each non-null response; onPrepareOptionsMenu shows the pipe item only while it
	 * is true.
	 */
	private boolean hasListFields = false;
	private int appid;
	/**
	 * Set to 0 in onCreateView and passed unchanged to every task.
	 */
	private Integer nt_entityId;
	private String appname, icon,selectedDomainOfId;
	private TextView tv_filtername;
	private ArrayAdapterExtension adapter;
	/**
	 * Last response received, serialized to JSON as an argument for the pipe screen.
	 */
	private ModelDocumentsOfApp customApplicationDocument = null;

	public fCustomApplications() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomApplications onCreate fired");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps page, factory, filters and config across configuration
		// changes. onCreateView still runs again and builds a new view and adapter.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fCustomApplications onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fCustomApplications onResume fired");
		super.onResume();
		// A task cancelled in onPause may have left the list half loaded, so a cancelled task
		// triggers a full reload from page 1. A task that finished normally is not run again.
		if (factory != null && factory.isCancelled()) {
			fList.setRefreshing(true);
			this.RunTask(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fCustomApplications onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		// fList is assigned in onCreateView, which runs before this method, so it is already set
		// here.
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
		fList.setShowIndicator(false);
		// The refresh indicator is switched on before the first load starts, and onLoadMore checks
		// that same state to avoid starting a second task.
		fList.setRefreshing(true);
		this.RunTask(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fCustomApplications onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(final Activity activity) {
		Log.d("TEAMGRAM", "fCustomApplications onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
		asyncListenerCustomApplication = new TaskGetDocumentsOfApp.AsyncListenerGetDocumentsOfApp() {
			@Override
			public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _totalCount, ModelDocumentsOfApp data) {
				Log.d("TEAMGRAM", "fCustomApplications asyncListenerCustomApplication onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _totalCount:"
						+ _totalCount);
				// Rebuilding the menu lets onPrepareOptionsMenu pick up the hasListFields and
				// cached filters this response may have changed.
				activity.invalidateOptionsMenu();
				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
				fab.setVisibility(View.VISIBLE);
				// When data is null only page and mHaveMoreDataToLoad change; the previous
				// filters, document and hasListFields stay as they were.
				if (data != null) {
					filters = data.filters;
					for (ModelDocumentsOfApp.Filters filter : filters) {
						// The label shows the filter whose id equals fid. If none matches, the
						// label keeps whatever it showed before.
						if (filter.id == fid) {
							tv_filtername.setVisibility(View.VISIBLE);
							tv_filtername.setText(filter.name);
							break;
						}
					}
					customApplicationDocument=data;
					hasListFields = data.hasListFields;
				}
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fCustomApplications onDetach fired");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fCustomApplications onPause fired");
		super.onPause();

		if (factory != null && factory.getStatus() != AsyncTask.Status.FINISHED) {
			Log.d("TEAMGRAM", "fCustomApplications onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// config and currentSelectedDomain are not declared in this class and come from
		// BaseFragment; they are rebuilt here on every view creation.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		config=new Config(preferences);
		currentSelectedDomain=config.SelectedDomain();
		Crashlytics.log("D","TEAMGRAM", "fCustomApplications onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:"+currentSelectedDomain);
		View vwInfo = inflater.inflate(R.layout.customapplications, container, false);
		tv_filtername = (TextView) vwInfo.findViewById(R.id.tv_filtername);
		// Expects arguments carrying id, name and icon, set by whoever opens this screen; without
		// arguments bl is null and the reads below throw.
		Bundle bl = this.getArguments();
		appid = bl.getInt("id");
		appname = bl.getString("name");
		icon = bl.getString("icon");
		Crashlytics.log("D","TEAMGRAM", "fCustomApplications onCreateView appid: " + appid);
		if (appname != null) {
			activity.setTitle(Html.fromHtml(appname));
			} else {
				Crashlytics.log("E","TEAMGRAM", "fCustomApplications onCreateView appname is null");
				}
		selectedDomainOfId=CommonFunctions.getBundleString(bl,"selectedDomainOfId","selectedDomainOfId","");
		nt_entityId = 0;
		// When the document belongs to another domain than the saved one, the saved selection is
		// switched. Later Config reads, the analytics action and the screens opened from here then
		// all use this domain.
		if(!selectedDomainOfId.equals(currentSelectedDomain)){
			Crashlytics.log("D","TEAMGRAM", "fCustomApplications onCreateView - selectedDomainOfId: "+selectedDomainOfId+" != currentDomain: "+currentSelectedDomain+" changing domain");
			config.SaveSelectedDomain(selectedDomainOfId);
			currentSelectedDomain=selectedDomainOfId;
			}
		// A new view always starts at page 1 with more data assumed, which matches the full
		// refresh started in onActivityCreated.
		page = 1;
		fList = (PullToRefreshListView) vwInfo.findViewById(R.id.lstview);
		mHaveMoreDataToLoad=true;

		// The adapter starts empty and is handed to every task; a new one is made each time the
		// view is rebuilt.
		adapter = new ArrayAdapterExtension(getActivity()
				.getApplicationContext(), new ArrayList<ModelDocumentsOfApp.Form>());
		fList.setAdapter(adapter);
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("TEAMGRAM", "fCustomApplications onCreateView onItemClick - position:" + position + " - id:" + id);
				ListView list = fList.getRefreshableView();
				// The item is looked up through the ListView rather than the adapter because the
				// position passed in counts the list's own rows. A null item is ignored.
				ModelDocumentsOfApp.Form itemData = (ModelDocumentsOfApp.Form) list.getItemAtPosition(position);
				if (itemData == null) {
					return;
				}

				Log.d("TEAMGRAM", "fCustomApplications onCreateView onItemClick - :" + itemData.name + " - itemData.Id:" + itemData.id);
				fCustomAppDetail detail = new fCustomAppDetail();
				Bundle _bundle = new Bundle();
				_bundle.putInt("id", itemData.id);
				_bundle.putInt("appid", appid);
				_bundle.putString("appname", appname);
				_bundle.putString("icon",icon);
				// The detail screen gets currentSelectedDomain, updated when this fragment
				// switched the saved domain above.
				_bundle.putString("selectedDomainOfId",currentSelectedDomain);
				detail.setArguments(_bundle);
				FragmentTransaction manager = getFragmentManager().beginTransaction();
				manager.replace(R.id.content_frame, detail, "customApplicationDetail");
				manager.addToBackStack(null);
				// commitAllowingStateLoss avoids the exception a plain commit throws when a click
				// lands after the state has been saved; the fab handler below uses plain commit.
				manager.commitAllowingStateLoss();
			}
		});
		fab = (FloatingActionButton) vwInfo.findViewById(R.id.fab);
		fab.setSize(0);
		fab.setColor(Color.parseColor("#9e9e9e"));
		fab.initBackground();
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TEAMGRAM", "fCustomApplications fab onClick fired.");
				fCustomAppCreate addNew = new fCustomAppCreate();
				Bundle _bundle=new Bundle();
				_bundle.putInt("appid",appid);
				_bundle.putString("selectedDomainOfId",currentSelectedDomain);
				_bundle.putString("redirectTo","fCustomApplications");
				addNew.setArguments(_bundle);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, addNew, "customAppCreate");
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		return vwInfo;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fCustomApplications onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
		// config is normally set in onCreateView; it is rebuilt from the default preferences if a
		// menu event arrives first.
		if(config==null)
			{
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			config=new Config(preferences);
			}
		String selectedFilters = config.CustomAppSelectedFilters(appid);
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Gson gson = builder.create();
		// Gson returns null for a null or empty JSON string. In that case defaults are written for
		// this app and read back, so appFilters is normally non-null below.
		ModelCustomAppFilters appFilters = gson.fromJson(selectedFilters,ModelCustomAppFilters.class);
		if(appFilters==null)
			{
			CommonFunctions.initializeDefaultCustomAppFilters(activity,config,appid);
			selectedFilters=config.CustomAppSelectedFilters(appid);
			appFilters=gson.fromJson(selectedFilters,ModelCustomAppFilters.class);
			}
		switch(item.getItemId()){
			// The filter item only opens its submenu, so it falls through to the superclass
			// handler.
			case R.id.itemFilter:
				break;
			case R.id.search:
				Log.d("TEAMGRAM", "fCustomApplications onOptionsItemSelected fired. R.id.search");
				break;
			case R.id.itemPipe:
				fCustomApplicationPipe pipe = new fCustomApplicationPipe();
				Bundle tb = new Bundle();
				tb.putString("selectedDomainOfId", config.SelectedDomain());
				tb.putInt("appid",appid);
				tb.putString("appname",appname);
				tb.putString("icon",icon);
				// Before the first response customApplicationDocument is null, and Gson writes it
				// as the text "null".
				tb.putString("jsonCustomApplicationDocument", gson.toJson(customApplicationDocument));
				pipe.setArguments(tb);

				FragmentTransaction manager = getFragmentManager().beginTransaction();
				manager.replace(R.id.content_frame, pipe, "customApplicationPipe");
				manager.addToBackStack(null);
				manager.commitAllowingStateLoss();

				break;
			default:
				// Any other item is a filter entry from the filter submenu
				if(appFilters!=null)
					{
					// onPrepareOptionsMenu adds each filter with its filter id as the menu item
					// id, so the item id is the filter id. For example, a filter with id 12 named
					// "Open" becomes item 12. Choosing it saves selectedFilterId 12, and RunTask
					// then reads fid as 12 and reloads from page 1.
					appFilters.selectedFilterId=item.getItemId();
					String appFiltersJson=gson.toJson(appFilters);
					config.SaveCustomAppSelectedFilters(appid, appFiltersJson);
					}
				// The label is updated at once from the cached filters instead of waiting for the
				// reload to finish.
				if(filters!=null) {
					for (ModelDocumentsOfApp.Filters filter : filters) {
						if (filter.id == item.getItemId()) {
							tv_filtername.setVisibility(View.VISIBLE);
							tv_filtername.setText(filter.name);
							break;
						}
					}
				}
				fList.setRefreshing(true);
				this.RunTask(true);
				// Returning true marks the filter choice as handled, so the superclass is not
				// consulted.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fCustomApplications onPrepareOptionsMenu fired");
		if(config==null) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(preferences);
		}

		// The submenu is built from the filter list Config stores for this app, not from the
		// filters field filled by the last response.
		MenuItem filter = menu.findItem(R.id.itemFilter);
		if(filter != null) {
			filter.setVisible(true);
			SubMenu sub=filter.getSubMenu();
			String customAppFilters = config.CustomAppFilterList(appid);
			// A missing or empty cached list hides the filter item completely.
			if(customAppFilters!=null && !customAppFilters.isEmpty()) {
				GsonBuilder builder = new GsonBuilder();
				builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Gson gson = builder.create();
				ModelDocumentsOfApp.Filters[] customAppFiltersParse = gson.fromJson(customAppFilters, ModelDocumentsOfApp.Filters[].class);
				if(customAppFiltersParse != null) {
					for (int i = 0; i < customAppFiltersParse.length; i++) {
						// Any item with the same id is removed first, so preparing the menu again
						// does not duplicate entries.
						sub.removeItem(customAppFiltersParse[i].id);
						sub.add(0, customAppFiltersParse[i].id, 0, customAppFiltersParse[i].name);
					}
				}
			}
			else {
				filter.setVisible(false);
				}
		}
		MenuItem pipe = menu.findItem(R.id.itemPipe);
		// The pipe item is only ever made visible here; when hasListFields is false its visibility
		// stays as the menu resource defines it.
		if(pipe != null && hasListFields) {
			pipe.setVisible(true);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fCustomApplications onRefresh fired");
		// A pull gesture always reloads from page 1; the library has already switched the refresh
		// indicator on.
		this.RunTask(true);
	}

	private void RunTask(Boolean clearAdapterToCompleteRefresh) {
		Log.d("TEAMGRAM", "fCustomApplications - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

		// A load-more call keeps the page that the last response set, so the next request
		// continues from there.
		if (clearAdapterToCompleteRefresh)
			page = 1;
		// ##ANALYTICS
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());

		// The filter is read from Config on every run, so a choice saved from the menu takes
		// effect here. With no saved id, fid keeps its previous value.
		String selectedFilters = config.CustomAppSelectedFilters(appid);
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Gson gson = builder.create();
		ModelCustomAppFilters appFilters = gson.fromJson(selectedFilters, ModelCustomAppFilters.class);
		if (appFilters != null && appFilters.selectedFilterId != null) {
			fid = appFilters.selectedFilterId;
		}
		// The task gets the list, the adapter, the clear flag, the page and the page size from
		// Config, and reports the outcome to asyncListenerCustomApplication.
		factory = new TaskGetDocumentsOfApp(this.asyncListenerCustomApplication, getActivity(), appid, nt_entityId, this.page, config.PageSize(), fid, fList, adapter, clearAdapterToCompleteRefresh);
		factory.execute();
		Log.d("TEAMGRAM", "fCustomApplications - RunTask - exiting");
	}

	/**
	 * Binds each document to one row layout, with a single view type as declared below.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelDocumentsOfApp.Form> {
		private ArrayAdapterExtension(final Context context, final List<ModelDocumentsOfApp.Form> data) {
			super(context, 0, data);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// getActivity() is used on every bind, so the adapter relies on the fragment being
			// attached while the list draws.
			final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customappdocs_row;
			// Rows are recycled. Because of this, every optional part below is explicitly shown or
			// hidden, so a reused row does not keep content from an earlier item.
			if (convertView == null) {
				customappdocs_row = inflater.inflate(R.layout.customapplications_row, parent, false);
			} else {
				customappdocs_row = convertView;
			}

			ModelDocumentsOfApp.Form item = getItem(position);
			TextView tv_header = (TextView) customappdocs_row.findViewById(R.id.tv_header);
			TextView tv_created_on = (TextView) customappdocs_row.findViewById(R.id.tv_created_on);
			TextView tv_isarchived = (TextView) customappdocs_row.findViewById(R.id.tv_isarchived);
			TextView tv_approvalinfo = (TextView) customappdocs_row.findViewById(R.id.tv_approvalinfo);
			View widget_color_customappdocs = customappdocs_row.findViewById(R.id.widget_color_customappdocs);
			TextView tv_lastupdate = (TextView) customappdocs_row.findViewById(R.id.tv_lastupdate);
			LinearLayout ll_Infos = (LinearLayout) customappdocs_row.findViewById(R.id.ll_Infos);
			// Custom field rows are added by code on each bind, so the old ones are removed first.
			ll_Infos.removeAllViews();
			ImageView iv_picture = (ImageView) customappdocs_row.findViewById(R.id.iv_picture);
			// Every row shows the same picture, the application icon passed in the arguments.
			String pictureUrl = CommonFunctions.normalizePictureUrl(icon, "");
			ImageLoader.getInstance().displayImage(pictureUrl, iv_picture);
			String r_created_on = RelDate.DateViewer(activity, new DateTime(item.enteredDate), true, false,
					true, false);
			tv_header.setText(item.name);
			tv_created_on.setText(r_created_on);
			if (item.modifiedDate != null) {
				String r_lastupdate = RelDate.DateViewer(activity, new DateTime(item.modifiedDate), true, false,
						true, false);
				tv_lastupdate.setVisibility(View.VISIBLE);
				tv_lastupdate.setText(String.format("%s: %s", activity.getString(R.string.updatedate), r_lastupdate));
			} else {
				tv_lastupdate.setVisibility(View.GONE);
			}

			if (item.approval) {
				tv_approvalinfo.setVisibility(View.VISIBLE);
				widget_color_customappdocs.setVisibility(View.VISIBLE);
				// A row awaiting approval with no status color gets a white strip.
				String color =item.statusColor != null ? item.statusColor : "#ffffff";
				widget_color_customappdocs.setBackgroundColor(Color.parseColor(color));
				int status = item.status;
				switch (status) {
					// 0: draft, 1: waiting for approval, 2: approved, 3: rejected
					case 0:
						tv_approvalinfo.setText(getString(R.string.customapp_approve_status_draft));
						break;
					case 1:
						tv_approvalinfo.setText(getString(R.string.customapp_approve_status_waitingforapproval) + ": " + item.approvedByName);
						break;
					case 2:
						String r_approvedon = RelDate.DateViewer(activity, new DateTime(item.approveDate), true, false,
								true, false);
						tv_approvalinfo.setText(getString(R.string.customapp_approve_status_approved) + ": " + r_approvedon + " (" + item.approvedByName + ")");
						break;
					case 3:
						String r_rejectedon = RelDate.DateViewer(activity, new DateTime(item.approveDate), true, false,
								true, false);
						tv_approvalinfo.setText(getString(R.string.customapp_approve_status_rejected) + ": " + r_rejectedon + " (" + item.approvedByName + ")");
						break;
				}
			} else {
				tv_approvalinfo.setVisibility(View.GONE);
				widget_color_customappdocs.setVisibility(View.GONE);
			}
			if (item.isArchived) {
				tv_isarchived.setVisibility(View.VISIBLE);
				tv_isarchived.setText(R.string.customapp_archived);
			} else {
				tv_isarchived.setVisibility(View.GONE);
			}
			TextView tv_mailsenticon =(TextView) customappdocs_row.findViewById(R.id.tv_mailsenticon);
			// Cleared first so a recycled row does not keep the mail icon when this item has no
			// mail sent.
			tv_mailsenticon.setText(null);
			if(item.mailSent)
			{
				// The single character is covered by an ImageSpan over range 0 to 1, so the email
				// drawable is drawn in place of the character.
				SpannableStringBuilder ssb = new SpannableStringBuilder("*");
				Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.contactinfo_black_email);
				ssb.setSpan(new ImageSpan(activity,bitmap), ssb.length()-1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				tv_mailsenticon.setText(ssb, TextView.BufferType.SPANNABLE);
			}

			// Adds one label and value line for each custom field, except fields whose type equals
			// 6, which show nothing.
			for (ModelDocumentsOfApp.CustomFieldData data : item.customFieldDatas) {
				String str_fieldName = data.customFieldName + ":";
				String str_fieldValue = data.value;
				// equals(6) compares against a boxed Integer 6, so only an Integer field type of 6
				// is skipped.
				if (data.customFieldType.equals(6)) {
				} else {
					LinearLayout _itemInformation = new LinearLayout(activity);
					_itemInformation = new LinearLayout(activity);
					_itemInformation.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					_itemInformation.setOrientation(LinearLayout.HORIZONTAL);
					_itemInformation.setBaselineAligned(false);

					LinearLayout _inner1 = new LinearLayout(activity);
					// A width of 0 with weights 35 and 65 splits the line between the name and
					// value columns. For example, a 1000 px wide line gives 350 px to the name and
					// 650 px to the value.
					LinearLayout.LayoutParams _inner1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					_inner1Params.weight = 35;
					_inner1.setLayoutParams(_inner1Params);
					_inner1.setOrientation(LinearLayout.VERTICAL);

					LinearLayout _inner2 = new LinearLayout(activity);
					LinearLayout.LayoutParams _inner2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					_inner2Params.weight = 65;
					_inner2.setLayoutParams(_inner2Params);
					_inner2.setOrientation(LinearLayout.VERTICAL);

					TextView _p1 = new TextView(activity);
					LinearLayout.LayoutParams _p1Params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					_p1.setLayoutParams(_p1Params);
					_p1.setText(str_fieldName);
					_p1.setTextSize(13);
					_p1.setPadding(15, 1, 8, 1);
					_p1.setTextColor(Color.parseColor("#a1a1a1"));
					// Names are cut to one line with an ellipsis at the end, so a long field name
					// does not make the row taller.
					_p1.setMaxLines(1);
					_p1.setEllipsize(TextUtils.TruncateAt.END);

					_inner1.addView(_p1);
					_itemInformation.addView(_inner1);

					TextView _p2 = new TextView(activity);
					LinearLayout.LayoutParams _p2Params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					_p2.setLayoutParams(_p2Params);
					_p2.setText(str_fieldValue);
					// The full value is also stored as the view's tag, next to the possibly
					// ellipsized text.
					_p2.setTag(str_fieldValue);
					_p2.setTextSize(13);
					_p2.setPadding(15, 1, 8, 1);
					_p2.setTextColor(Color.parseColor("#000000"));
					_p2.setMaxLines(1);
					_p2.setEllipsize(TextUtils.TruncateAt.END);

					_inner2.addView(_p2);
					_itemInformation.addView(_inner2);
					ll_Infos.addView(_itemInformation);
					_itemInformation.setPadding(0, 15, 0, 15);
				}
			}
			return customappdocs_row;
		}

		/**
		 * Every row uses the same layout, so any convertView handed back is a
		 * customapplications_row that can be reused.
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

	/**
	 * Requests the next page only when no refresh is running and the last response reported more
	 * data. The returned flag tells the list whether more pages exist.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// Skipping while the list is refreshing stops a second task from starting alongside a
			// full reload.
			if(fList.isRefreshing()==false){
				if (true == mHaveMoreDataToLoad) {
					Log.d("TEAMGRAM", "fCustomApplications - onLoadMore - Calling RunTask");
					fCustomApplications.this.RunTask(false);
				} else
					Log.d("TEAMGRAM", "fCustomApplications - onLoadMore - nomoredatatoload");
			}
			else
				Log.d("TEAMGRAM", "fCustomApplications - onLoadMore - Already in refreshing mode.");
			return mHaveMoreDataToLoad;
		}
	};
}
