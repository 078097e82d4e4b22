/*
 * Shows a paged, pull-to-refresh list of contacts that can be narrowed by an initial letter and by
 * a saved filter, and opens detail, edit and create screens in the shared content frame. Every
 * load goes through RunTask, which hands the page number, page size, letter, filter id, list and
 * adapter to TaskContactsGet. The task's listener then writes back the next page state, the
 * more-data flag, the loaded model and its filter list. The instance is retained, and needData
 * tells onActivityCreated whether to start a fresh load or reattach the kept adapter. Rows can
 * toggle a favorite, the context menu edits or deletes, and the camera menu item starts a business
 * card scan.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskContactDelete;
import asynctasks.TaskContactsGet;
import asynctasks.TaskFavorite;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shamanland.fab.FloatingActionButton;

import helpers.CameraScanHelper;
import helpers.CommonFunctions;
import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelCameraFile;
import models.ModelContactFilters;
import models.ModelContacts;
import models.ModelFilters;

public class fContacts extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,	View.OnClickListener {
	/**
	 * Filter list from the last loaded model; the load listener and the filter menu handler both
	 * look up the selected filter's name in it.
	 */
	public List<ModelFilters> filters;
	public  TaskContactsGet.AsyncListenerContacts asyncListenerContacts;
	public  TaskContactDelete.AsyncListenerDeleteContact asyncListenerDeleteContact;
	/**
	 * Page sent with the next load; RunTask resets it to 1 for a full refresh, otherwise it keeps
	 * the value the last load reported.
	 */
	public  int page = 1;
	/**
	 * Selected filter id passed to every load; it stays 0 until a saved filter selection with an
	 * id is read in RunTask.
	 */
	public  Integer fid = 0;
	/**
	 * Set only from a completed load; when false, scrolling to the bottom starts no further
	 * request.
	 */
	public  boolean mHaveMoreDataToLoad;
	private PullToRefreshListView fList;
	private ArrayAdapterExtension adapter;
	/**
	 * Most recent load task, kept so onDetach can cancel it.
	 */
	private TaskContactsGet factory;
	/**
	 * Last loaded contacts model; the create button reads its custom fields and the load listener
	 * reads its filters.
	 */
	private ModelContacts modelContacts;
	private TextView selectedIndex;
	private LinearLayout ll_selectedIndex;
	private TextView tv_filtername;
	private FloatingActionButton fab;
	/**
	 * Current index letter, or null for all letters; every refresh, append and reload after a
	 * delete passes it on.
	 */
	private String letter;
	/**
	 * Holder shared by the camera dialog, permission result and activity result, so a scan can
	 * carry its state across these callbacks.
	 */
	private ModelCameraFile modelCameraFile;
	/**
	 * Host activity captured in onAttach and used for titles, dialogs, inflaters and preferences.
	 */
	private Activity activity;

	/* Track whether to refresh activity data or no, after config change */
	private Boolean needData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fContacts onCreate fired");
		super.onCreate(savedInstanceState);

		// Retaining the instance keeps the adapter, page and filters across a configuration
		// change, and onCreate is then not called again.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);

		// Only set here and in onDetach, so a rotation leaves it false and the retained adapter is
		// reused instead of reloading.
		needData = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("TEAMGRAM", "fContacts onStart fired");
	}

	@Override
	public void onResume() {
		Log.d("TEAMGRAM", "fContacts onResume fired");
		super.onResume();

		// Title is set again on every resume, for example when returning from a detail screen on
		// the back stack.
		activity.setTitle(CommonFunctions.getSectionName(activity,  "Contacts",null, true));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("TEAMGRAM", "fContacts onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);

		activity.setTitle(CommonFunctions.getSectionName(activity, "Contacts", null, true));

		/* Mark the refresh Label */
		fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));

		// The pull indicator is hidden; the labels above still appear while pulling.
		fList.setShowIndicator(false);

		// On the first creation, or after onDetach dropped an unfinished load, page 1 is fetched
		// from scratch.
		if (needData) {
			Log.d("TEAMGRAM", "fContacts onActivityCreated fired - needData = " + needData);

			needData = false;
			// Set to true so that the onRefresh [RunTask] call gets fired and page-1 is loaded
			fList.setRefreshing(true);

			// RunTask builds the adapter and attaches it to the list because adapter is null at
			// this point.
			RunTask(true, letter);
		} else {
			Log.d("TEAMGRAM", "fContacts onActivityCreated needData = false - adapter.getItemCount():" + adapter.getCount());
			// The list view is new after every onCreateView, so the retained adapter has to be
			// attached to it again.
			fList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Brings back the create button that the load listener would otherwise have shown.
			config.ShowCreateButton(fab, "Individual");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("TEAMGRAM", "fContacts onSaveInstanceState fired");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("TEAMGRAM", "fContacts onAttach fired");
		super.onAttach(activity);

		this.activity = activity;

		// Receives each finished contacts load and copies its paging state into the fragment
		// fields used by the next load.
		asyncListenerContacts = new TaskContactsGet.AsyncListenerContacts() {
			@Override
			public void onComplete(int _page, Boolean _mHaveMoreDataToLoad,	int _contactsTotalCount, ModelContacts _modelContacts) {
				Log.d("TEAMGRAM", "fContacts asyncListenerContacts onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _contactsTotalCount:" + _contactsTotalCount);

				// Asks the activity to rebuild the menu, so onPrepareOptionsMenu runs again with
				// whatever filter list is saved in config by then.
				activity.invalidateOptionsMenu();

				// Stored as reported by the task, so the next append (RunTask with false) asks for
				// this page.
				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
				modelContacts = _modelContacts;
				// Hides the letter label that onClick showed while this load was running.
				ll_selectedIndex.setVisibility(LinearLayout.GONE);

				config.ShowCreateButton(fab, "Individual");

				// An empty result while a letter is set shows a message naming that letter.
				if (_contactsTotalCount == 0 && letter != null) {
					String selectedLetter = letter;
					// An ALL letter is shown with the localized word for all rather than the raw
					// tag.
					if (selectedLetter.equals("ALL")) {
						selectedLetter = getString(R.string.all);
					}
					// Snackbar needs the fragment's view, which is only there while the fragment
					// is added.
					if(isAdded()) {
						Snackbar.make(getView(),
								String.format(getString(R.string.nocontactfoundforletter), selectedLetter),
								Snackbar.LENGTH_LONG).show();
					} else {
						Log.e("TEAMGRAM", "fContacts asyncListenerContacts onComplete isAdded()==False.... Returning..");
						// Returning here also skips the filter name update below.
						return;
					}
				}
				// Keep the received filters for onOptionsItemSelected and show the name of the selected one
				if (modelContacts != null) {
					// After a load, the filter whose id matches fid has its name shown above the
					// list.
					filters = modelContacts.Filters;
					if (fid != null) { 
						for (ModelFilters filter : filters) {
							// Compares the current filter id, so the label shows the filter this
							// load used.
							if( filter.Id == fid) {
								tv_filtername.setVisibility(TextView.VISIBLE);	
								tv_filtername.setText(filter.Name);	    
								break;
							}
						}
					}
				}
			}
		};
		// After a delete the list is reloaded from page 1 with the same letter, whatever the
		// delete reported.
		asyncListenerDeleteContact = new TaskContactDelete.AsyncListenerDeleteContact() {
			@Override
			public void onComplete(Boolean _success) {
				Log.d("TEAMGRAM", "fContacts asyncListenerDeleteContact onComplete");

				RunTask(true, letter);
				// Posted to the list so the jump to the top runs after this callback returns, once
				// the reload has been started.
				fList.post(new Runnable() {
					@Override
					public void run() {
						((ListView) fList.getRefreshableView()).setSelection(0);
					}
				});
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d("TEAMGRAM", "fContacts onDetach fired");
		super.onDetach();

		if (factory != null) {
			Log.d("TEAMGRAM", "fContacts onDetach - task cancel initiated.");

			// Cancel the running load so its listener does not reach views of a fragment that has
			// been detached. An unfinished load is started again when the view is recreated.
			factory.cancel(true);
			// A task that had already finished leaves the retained adapter and needData as they
			// are, so rotation keeps the data.
			if (factory.getStatus() != android.os.AsyncTask.Status.FINISHED) {
				needData = true;
				adapter = null;
			}
		}
	}

	@Override
	public void onPause() {
		Log.d("TEAMGRAM", "fContacts onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config is rebuilt from the default shared preferences with each new view.
		this.config = new Config(sp);
		// This domain is sent as the analytics action in RunTask.
		this.currentSelectedDomain = config.SelectedDomain();

		Log.d("TEAMGRAM", "fContacts onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());

		View v = inflater.inflate(R.layout.contacts, container, false);

		// Init views
		fList = (PullToRefreshListView) v.findViewById(R.id.lstview);
		tv_filtername = (TextView) v.findViewById(R.id.tv_filtername);
		// Long presses on the inner ListView open the context menu built in onCreateContextMenu.
		registerForContextMenu(fList.getRefreshableView());
		// Bottom scrolling appends pages through loadMoreListener, and pulling refreshes through
		// onRefresh.
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);

		fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _view, View arg1, int _position, long _id) {
				Log.d("TEAMGRAM", "fContacts onCreateView onItemClick - position:" + _position + " - id:" + _id);

				// Get individual data from the Adapter
				ModelContacts.Contacts contactData = (ModelContacts.Contacts) ((ListView) fList.getRefreshableView()).getItemAtPosition(_position);
				// A position that maps to no contact, or a contact without a name or id, opens
				// nothing.
				if (contactData == null || contactData.Name == null || contactData.Id == null) {
					return;
				}
				Log.d("TEAMGRAM", "fContacts onCreateView onItemClick - :" + contactData.Name + " - itemData.Id:" + contactData.Id);

				// Load new Fragment
				fContactDetail fragment = new fContactDetail();
				Bundle args = new Bundle();
				// The detail screen gets the contact id together with the domain it belongs to.
				args.putInt("id", contactData.Id);
				args.putString("selectedDomainOfId", config.SelectedDomain());
				fragment.setArguments(args);

				// Replacing the content frame and adding to the back stack lets Back return to
				// this list.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment, "contactDetail");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		// Floating button that opens the create screen; it is styled green here and shown by
		// config.ShowCreateButton after loads.
		fab= (FloatingActionButton)v.findViewById(R.id.fab);
		fab.setSize(FloatingActionButton.SIZE_NORMAL);
		fab.setColor(Color.parseColor("#8bc24a"));
		fab.initBackground();
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("TEAMGRAM", "fContacts fab onClick fired.");

				// Load new Fragment

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				fContactCreate newFragment = new fContactCreate();

				Bundle args = new Bundle();
				// Custom field definitions come from the last load, so before any load the create
				// screen gets an empty bundle.
				if (modelContacts != null && modelContacts.CustomFields !=null  ) {
					args.putString("jsonContactCustomFields", gson.toJson(modelContacts.CustomFields));
				}

				newFragment.setArguments(args);

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.content_frame, newFragment, "contactAdd");
				transaction.addToBackStack(null);
				transaction.commit();

			}
		});		

		selectedIndex = (TextView) v.findViewById(R.id.selectedIndex);
		// Letter label container; onClick shows it and the load listener hides it again.
		ll_selectedIndex = (LinearLayout) v.findViewById(R.id.ll_selectedIndex);

		((TextView) v.findViewById(R.id.ALL)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.A)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.B)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.C)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.D)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.E)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.F)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.G)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.H)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.I)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.J)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.K)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.L)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.M)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.N)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.O)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.P)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.Q)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.R)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.S)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.T)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.U)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.V)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.W)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.X)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.Y)).setOnClickListener(this);
		((TextView) v.findViewById(R.id.Z)).setOnClickListener(this);

		// Every letter view, ALL included, routes to onClick, which reads the letter from the
		// view's tag.
		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag is read as a String, so each index view must carry a non-null String tag.
		letter =(String) v.getTag();
		ll_selectedIndex.setVisibility(LinearLayout.VISIBLE);	
		// ALL shows the localized label and clears letter to null, so no letter is sent with the
		// load.
		if (letter.equals("ALL")){
			selectedIndex.setText(getString(R.string.all));	
			letter=null;
		} else {
			selectedIndex.setText(letter);	
		}
		Log.d("TEAMGRAM", "fContacts - onClick - Calling RunTask with letter:" + letter);	
		// Set to true so that the onRefresh [RunTask] call gets fired and page-1 is loaded
		fList.setRefreshing(true);
		RunTask(true, letter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("TEAMGRAM", "fContacts onOptionsItemSelected fired. item.getItemId():" + item.getItemId());

		// Config may not exist yet if the menu is used before onCreateView, so it is rebuilt here.
		if (config == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			this.config = new Config(sp);
		}

		// Gson returns null for a missing or empty saved string, which leaves mil null.
		String SelectedFilterJson = config.ContactSelectedFilters();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelContactFilters mil = gson.fromJson(SelectedFilterJson, ModelContactFilters.class);

		// Defaults are written when nothing was saved, but mil is not read again, so the default
		// case below skips saving on this call.
		if (mil == null) {
			CommonFunctions.initializeDefaultContactFilters(activity, config);
		}

		// The filter and search items only fall through to the base class; each filter subitem
		// lands in default.
		switch (item.getItemId()) {
			case R.id.itemFilter:
				break;
			case R.id.search:
				Log.d("TEAMGRAM", "fCompanies onOptionsItemSelected fired. R.id.search");
				break;
			case R.id.itemCamera:
				// A scan always receives a non-null holder, even if none was made before.
				if (modelCameraFile == null) {
					modelCameraFile = new ModelCameraFile();
				}
				// Asks for confirmation before the camera scan starts; cancel only closes the
				// dialog.
				new AlertDialog.Builder(activity)
						.setTitle(activity.getString(R.string.contact_businesscardphoto))
						.setMessage(activity.getString(R.string.contact_businesscardphotodesc))
						.setPositiveButton(activity.getString(R.string.continue_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CameraScanHelper.CardScanWithCamera(activity, fContacts.this, modelCameraFile);
							}
						})
						.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				break;
			// Any other id is treated as a filter id, because onPrepareOptionsMenu gives each
			// filter subitem its filter Id as item id.
			default:
				if (mil != null) {
					// The chosen id is saved so the next RunTask reads it into fid; for example,
					// choosing filter 12 makes the next load send fid 12.
					mil.selectedFilterId = item.getItemId();
					SelectedFilterJson = gson.toJson(mil);
					config.SaveContactSelectedFilters(SelectedFilterJson);
				}
				// The filter name is shown right away, before the reload finishes.
				if (this.filters != null) {
					for (ModelFilters filter : filters) {
						if( filter.Id == item.getItemId()) {
							tv_filtername.setVisibility(TextView.VISIBLE);	
							tv_filtername.setText(filter.Name);	    
							break;
						}
					}
				}

				// Set to true so that the onRefresh [RunTask] call gets fired and page-1 is loaded
				fList.setRefreshing(true);
				RunTask(true, letter);
				// Returning true marks the filter selection as handled.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fContacts onPrepareOptionsMenu fired");
		// Config is rebuilt here as well, because the menu can be prepared before onCreateView.
		if (config == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			this.config = new Config(sp);
		}

		MenuItem m = menu.findItem(R.id.itemFilter);
		if (m != null) {
			m.setVisible(true);

			SubMenu sm = m.getSubMenu();
			// Filter list is read as JSON from config, not from the filters field.
			String jsonSaveFilters = config.ContactFilterList();

			// A missing or empty saved list hides the filter item entirely.
			if (jsonSaveFilters != null && !jsonSaveFilters.isEmpty() ) {			
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				ModelFilters[] filterItems = gson.fromJson(jsonSaveFilters, ModelFilters[].class);
				if (filterItems != null) {
					for (int i = 0; i < filterItems.length; i++) {
						// Each filter becomes a subitem whose item id is the filter Id, which
						// onOptionsItemSelected then reads back.
						sm.add(0, filterItems[i].Id, 0, filterItems[i].Name);
					}
				}
			} else {
				// IF no filters.. do not show as a option.
				m.setVisible(false);
			}
		}

		// The camera item is shown whenever the menu has one.
		m = menu.findItem(R.id.itemCamera);
		if (m != null) {
			m.setVisible(true);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("TEAMGRAM", "fContacts onCreateContextMenu - v.getId():" + v.getId());

		// Without adapter position info no menu is built, so a long press shows nothing.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info == null) {
			return;
		}
		// Adapter ids here equal the data index, and the +1 skips one row placed before the data;
		// data index 0 is read from list position 1.
		int position = (int) (info.id+1);
		ModelContacts.Contacts itemData = (ModelContacts.Contacts) ((ListView) fList.getRefreshableView()) .getItemAtPosition(position);
		if (itemData == null) {
			return;
		}

		// The contact's name heads the menu above the edit and delete items.
		menu.setHeaderTitle(itemData.Name);
		this.activity.getMenuInflater().inflate(R.menu.contact_contextmenu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Same lookup as onCreateContextMenu, so the chosen action acts on the row that opened the
		// menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Log.d("TEAMGRAM", "fContacts onContextItemSelected - info:" + info);
		if (info == null) {
			return super.onContextItemSelected(item);
		}

		// Same +1 shift from data index to list position as in onCreateContextMenu.
		int position = (int) (info.id + 1);
		ModelContacts.Contacts itemData = (ModelContacts.Contacts) ((ListView) fList.getRefreshableView()) .getItemAtPosition(position);
		if (itemData == null) {
			return super.onContextItemSelected(item);
		}

		switch (item.getItemId()) {
			// Edit opens with the same id and domain arguments that the detail screen receives.
			case R.id.itemEdit:
				Log.d("TEAMGRAM", "fContacts onContextItemSelected - itemEdit - contactID:" + itemData.Id);
				fContactEdit fragment = new fContactEdit();
				Bundle args = new Bundle();
				args.putInt("id", itemData.Id);
				args.putString("selectedDomainOfId", config.SelectedDomain());
				fragment.setArguments(args);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment, "contactEdit");
				ft.addToBackStack(null);
				ft.commit();
				return true;
			case R.id.itemDelete:
				Log.d("TEAMGRAM", "fContacts onContextItemSelected - itemDelete - contactID:" + itemData.Id);

				int contactId = itemData.Id;
				// Deletion waits for the confirmation dialog in deleteContact.
				this.deleteContact(contactId);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void deleteContact(final int contactId) {

		// Runs TaskContactDelete only after Yes; its listener then reloads page 1 and scrolls to
		// the top.
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.contact_deletetitle)).setMessage(activity.getString(R.string.contact_deletemessage))
				.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						(new TaskContactDelete(asyncListenerDeleteContact, getActivity(), contactId)).execute();
					}
				}).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	// Pull to refresh from bottom code
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("TEAMGRAM", "fContacts onRefresh fired");

		// User has pulled down to refresh data - hence clear and get new data page:1 
		RunTask(true, letter);
	}

	/**
	 * Created with the fragment but reads fList only when called, so it works once onCreateView
	 * has set the list.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// While a page-1 refresh is running, no append is started, so the two loads do not mix
			// pages.
			if (!fList.isRefreshing()){
				if (true == mHaveMoreDataToLoad) {
					Log.d("TEAMGRAM", "fContacts - onLoadMore - Calling RunTask");
					// User has scrolled down to the bottom - load data from next page and append it to the existing data
					RunTask(false, letter);
				} 
				else {
					// No more data to load..
					Log.d("TEAMGRAM", "fContacts - onLoadMore - nomoredatatoload");
				}
			}
			else {
				Log.d("TEAMGRAM", "fContacts - onLoadMore - Already in refreshing mode.");
			}

			// The return value tells the list whether more pages remain, whether or not a load was
			// started.
			return mHaveMoreDataToLoad;
		}
	};

	// Set clearAdapterToCompleteRefresh to false for Appending data, set to true for getting data from scratch [first page].
	private void RunTask(Boolean clearAdapterToCompleteRefresh, String letter) {
		// The letter parameter shadows the field; each caller passes the field itself.
		Log.d("TEAMGRAM", "fContacts - RunTask fired - clearAdapterToCompleteRefresh:"+clearAdapterToCompleteRefresh +" - page:"+page);

		// GA
		Tracker tracker = MyApplication.getGaTracker();
		String action = this.currentSelectedDomain;
		tracker.send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(action).setLabel("").build());

		// A full refresh restarts at page 1; an append keeps the page set by the last completed
		// load.
		if (true == clearAdapterToCompleteRefresh) {
			page = 1;
		}

		// The adapter is built lazily with an empty list, on the first load or after onDetach
		// dropped it, and attached to the list.
		if (adapter == null) {
			adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelContacts.Contacts>());
			fList.setAdapter(adapter);
		}

		// Reads the saved filter selection on each load; without a saved id, fid keeps its
		// previous value.
		String SelectedFilterJson = config.ContactSelectedFilters();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelContactFilters mil = gson.fromJson(SelectedFilterJson, ModelContactFilters.class);

		if (mil != null && mil.selectedFilterId != null) {
			fid = mil.selectedFilterId;
		}

		// The task receives the list and adapter, and the clear flag tells it whether to start
		// over or append.
		factory = new TaskContactsGet(asyncListenerContacts, getActivity(), page, config.PageSize(), fList, adapter, fid, letter, clearAdapterToCompleteRefresh);
		factory.execute();

		Log.d("TEAMGRAM", "fContacts - RunTask - exiting");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("TEAMGRAM", "fContacts onRequestPermissionsResult requestCode:" + requestCode);
		if (modelCameraFile == null) {
			modelCameraFile = new ModelCameraFile();
		}
		// Camera permission results go to the scan helper with the same holder the dialog used.
		CameraScanHelper.onRequestPermissionsResult(activity, this, modelCameraFile, requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TEAMGRAM", "fContacts onActivityResult fired. requestCode:" + requestCode + " - resultCode:" + resultCode + " - modelCameraFile:" + modelCameraFile);
		if (modelCameraFile == null) {
			modelCameraFile = new ModelCameraFile();
		}
		// Scan results are handed over as an Individual contact, the same type the create button
		// uses.
		CameraScanHelper.onActivityResult(activity, this, modelCameraFile, "Individual", requestCode, resultCode, data);
	}

	/**
	 * Adapter for the contact rows; it binds every field and listener again on each getView, since
	 * rows are recycled.
	 */
	public final class ArrayAdapterExtension extends ArrayAdapter<ModelContacts.Contacts> {
		/**
		 * Resource 0 is passed because getView inflates contacts_row itself.
		 */
		private ArrayAdapterExtension(Context context, List<ModelContacts.Contacts> items) {
			super(context, 0, items);
		}

		/**
		 * One view type means any recycled view is a contacts_row, so it can be reused without
		 * checks.
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled view is reused as it is, and all its fields are overwritten below.
			if (view == null) {
				view = mInflater.inflate(R.layout.contacts_row, parent,false);
			}

			// Get individual data from the Adapter
			final ModelContacts.Contacts itemData = getItem(position);

			// Initialize fields from the row layout
			TextView tv_header = (TextView) view.findViewById(R.id.tv_header);

			// Favorite star: its tag holds the shown state, first as a Boolean and later as the
			// String true or false.
			final ImageView iv_ratestar = (ImageView) view.findViewById(R.id.iv_ratestar);
			// Show the favorite star and toggle it on click
			final Boolean favStatus = itemData.IsFavorite;
			// Assumes IsFavorite is non-null; it is unboxed here.
			iv_ratestar.setImageResource(favStatus?R.drawable.rate_star_med_on_holo_light:R.drawable.rate_star_med_off_holo_light);
			iv_ratestar.setTag(favStatus);
			iv_ratestar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Concatenating with an empty string turns either tag form into the text true
					// or false.
					String currentTag = "" + iv_ratestar.getTag();
					// The request asks for the opposite of the shown state; for example, tag true
					// gives sentStatus false, the star turns off and TaskFavorite is sent false.
					final Boolean sentStatus = !Boolean.parseBoolean(currentTag);
					// The star flips before the request completes, and the result callback
					// corrects it if needed.
					if (!currentTag.isEmpty() && currentTag.toLowerCase().equals("true")) {
						iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
						iv_ratestar.setTag("false");
					} else if (!currentTag.isEmpty() && currentTag.toLowerCase().equals("false")) {
						iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
						iv_ratestar.setTag("true");

					}
					TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {					
						@Override
						public void onComplete(Boolean _success, Boolean _favStatus) {
							Log.d("TEAMGRAM", "fContacts - asyncListener - result:" + _success +" - favStatus:" + _favStatus);

							// On success the model is updated, so a later rebind of this row shows
							// the new state.
							if (true == _success) {
								itemData.IsFavorite = sentStatus;
							}

							// On error, set the original image
							if (true != _success) {
								// On failure the star is set to the opposite of _favStatus, with
								// the tag matching the image.
								if (_favStatus) {
									iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
									iv_ratestar.setTag("false");
								}
								else {
									iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
									iv_ratestar.setTag("true");
								}
							}
						}				
					};

					// The request sends the state this click asks for.
					new TaskFavorite(activity, asyncListener, itemData.Id, sentStatus).execute();			
				}
			});

			// Set the data into the row
			TextView tv_position = (TextView) view.findViewById(R.id.tv_position);	
			TextView tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);	
			BezelImageView iv_picture = (BezelImageView) view.findViewById(R.id.iv_picture);
			tv_position.setText(itemData.Position);
			tv_companyName.setText(itemData.CompanyName);
			// Company id is kept on the view as a tag; nothing in this file reads it.
			tv_companyName.setTag(itemData.CompanyId);	
			RelativeLayout rl_listviewRow = (RelativeLayout) view.findViewById(R.id.rl_listviewRow);
			// Set the opacity and text of the Contact based on the NotEmployed flag 
			if(itemData.NotEmployed){
				rl_listviewRow.setAlpha(0.5f);
				tv_header.setText(itemData.Name +" (" +activity.getString(R.string.contact_notworking) +")");
			} else {
				rl_listviewRow.setAlpha(1f);
				tv_header.setText(itemData.Name);
			}
			// Id is stored on the header so its click handler can open the detail screen without
			// looking up the row.
			tv_header.setTag(itemData.Id);	
			// Tapping the name opens the same detail screen as a row click, using the id from the
			// tag.
			tv_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Get individual data from the tag
					int itemId = (int) v.getTag();

					// Load new Fragment
					fContactDetail fragment = new fContactDetail();
					Bundle args = new Bundle();
					args.putInt("id", itemId);
					args.putString("selectedDomainOfId", config.SelectedDomain());
					fragment.setArguments(args);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, fragment, "contactDetail");
					ft.addToBackStack(null);
					ft.commit();
				}
			});

			String profilepicturepath = "contact";
			// Profile picture key is turned into a URL for the contact picture kind before
			// loading.
			String picPath = CommonFunctions.normalizePictureUrl(itemData.ProfilePictureFileKey, profilepicturepath);
			// The image loader singleton fills the picture view from this URL.
			ImageLoader.getInstance().displayImage(picPath, iv_picture);							

			return view;
		}
	}
}
