/*
 * Shows a paged, pull-to-refresh list of companies that can be narrowed by an A–Z index bar and by
 * a saved filter chosen from the options menu. Each reload goes through RunTask, which reads the
 * saved filter id into fid and starts a TaskCompaniesGet with the shared adapter, page and letter.
 * The task reports back through asyncListenerCompanies, which stores the next page, the more-data
 * flag, the loaded model and its filters. The fragment is retained across configuration changes,
 * so needData decides whether onActivityCreated fetches again or reattaches the existing adapter.
 * Row taps open details, long presses offer edit or delete, the star toggles a favorite, and the
 * map item opens nearest locations once location permission is granted.
 */
package fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskCompaniesGet;
import asynctasks.TaskCompanyDelete;
import asynctasks.TaskFavorite;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.KeyboardHelper;
import helpers.NearestLocations;

import java.util.ArrayList;
import java.util.List;

import models.ModelCompanies;
import models.ModelCompanyFilters;
import models.ModelFilters;

public class fCompanies extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener {
	/**
	 * Created in onAttach and handed to every TaskCompaniesGet, so onAttach must run before any
	 * load starts.
	 */
	public TaskCompaniesGet.AsyncListenerCompanies asyncListenerCompanies;
	/**
	 * Created in onAttach and handed to each TaskCompanyDelete started from the delete
	 * confirmation dialog.
	 */
	public TaskCompanyDelete.AsyncListenerDeleteCompany asyncListenerDeleteCompany;
	// STANDARD SECTION //////////////////////////////////////////////////////
	private ArrayAdapterExtension adapter;
  /**
   * The most recently started load task; onDetach cancels it.
   */
  private TaskCompaniesGet factory;
	private Activity activity;
	private PullToRefreshListView fList;
	private TextView tv_filtername;
	/**
	 * Filters from the last loaded result, used to find the display name of the selected filter
	 * id; stays null until a load completes.
	 */
	public List<ModelFilters> filters;
	private LinearLayout ll_selectedIndex;
	private TextView selectedIndex;
	/**
	 * Letter from the index bar's tag, or null when "ALL" was chosen or no letter has been picked
	 * yet; reused by every refresh and load-more.
	 */
	private String letter;
	/**
	 * Last loaded result; its CustomFields are forwarded to the create screen.
	 */
	private ModelCompanies modelCompanies;

	// CUSTOM SECTION ////////////////////////////////////////////////////////

	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// Load-more is skipped while a full refresh is running, so two tasks never write pages
			// into the adapter at once.
			if (!fList.isRefreshing()) {
				if (true == mHaveMoreDataToLoad) {
					Log.d("CRMLOG", "fCompanies - onLoadMore - Calling RunTask");
					// A false flag keeps the current rows and page, so the task appends the page
					// stored by the last completed load.
					RunTask(false, letter);
				} else {
					Log.d("CRMLOG", "fCompanies - onLoadMore - nomoredatatoload");
				}
			} else {
				Log.d("CRMLOG", "fCompanies - onLoadMore - Already in refreshing mode.");
			}
			// Tells the list whether further pages remain; it stays false until the first load
			// completes, so load-more does nothing before that.
			return mHaveMoreDataToLoad;
		}
	};

	/**
	 * Page passed to the next TaskCompaniesGet; RunTask resets it to 1 for a full reload,
	 * otherwise it holds the value the task last reported.
	 */
	public int page = 1;
	public boolean mHaveMoreDataToLoad;
	/**
	 * Filter id sent to the load task and to the nearest-locations map; starts at 0 and is
	 * replaced by the saved selectedFilterId whenever RunTask finds one.
	 */
	public Integer fid = 0;
	/**
	 * True when the next onActivityCreated must start a fresh load rather than reattach the
	 * retained adapter.
	 */
	private Boolean needData = false;
	private FloatingActionButton fab;

	// STANDARD SECTION //////////////////////////////////////////////////////

	@Override public void onCreate(Bundle savedInstanceState) {
		Log.d("CRMLOG", "fCompanies onCreate fired");
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes
		setRetainInstance(true);
		setHasOptionsMenu(true);
		// custom code
		needData = true;
	}

	@Override public void onStart() {
		super.onStart();
		Log.d("CRMLOG", "fCompanies onStart fired");
	}

	@Override public void onResume() {
		Log.d("CRMLOG", "fCompanies onResume fired");
		super.onResume();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("CRMLOG", "fCompanies onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
	  // The title is set here and in onAttach, so it is present both on first attach and after the
	  // activity is recreated.
	  activity.setTitle(CommonFunctions.getSectionName(activity,"Companies",null,true));
		// custom code
    fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
    fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
    fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
    fList.setShowIndicator(false);
		// needData is set in onCreate, and again when onDetach cancelled an unfinished load. Otherwise
		// the retained instance keeps it false after the first load, and a rotation reattaches the
		// existing adapter instead of fetching again.
		if (needData) {
			Log.d("CRMLOG", "fContacts onActivityCreated fired - needData = " + needData);
			needData = false;
			// The refresh indicator is shown before the task starts, which also makes load-more
			// ignore scrolls until the task clears it.
			fList.setRefreshing(true);
			RunTask(true, letter);
		} else {
			Log.d("CRMLOG", "fContacts onActivityCreated needData = false - adapter.getItemCount():" + adapter.getCount());
			// onCreateView built a new list view, so the retained adapter must be attached to it;
			// no task runs, so the create button is set up here instead of in onComplete.
			fList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	    config.ShowCreateButton(fab, "Party");
		}
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d("CRMLOG", "fCompanies onSaveInstanceState fired");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override public void onAttach(Activity activity) {
		Log.d("CRMLOG", "fCompanies onAttach fired");
		super.onAttach(activity);
		this.activity = activity;
	  activity.setTitle(CommonFunctions.getSectionName(activity,"Companies",null,true));

		// Define the listener
		asyncListenerCompanies = new TaskCompaniesGet.AsyncListenerCompanies() {
			// Runs when a load task finishes: stores the next page and more-data flag reported by
			// the task, hides the letter indicator, and updates the filter label.
			public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _companiesTotalCount, ModelCompanies _modelCompanies) {
				Log.d("CRMLOG", "fCompanies asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _companiesTotalCount:" + _companiesTotalCount);
		    // Invalidating the menu makes onPrepareOptionsMenu run again, rebuilding the filter
		    // submenu from the stored filter list.
		    activity.invalidateOptionsMenu();
				page = _page;
				mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
        modelCompanies = _modelCompanies;
				ll_selectedIndex.setVisibility(View.GONE);
        config.ShowCreateButton(fab, "Party");
        // A zero total only produces a message when a letter is selected; with no letter the empty
        // list is shown without one.
        if (_companiesTotalCount == 0 && letter != null) {
          String letterName = letter;
          if (letterName.equals("ALL")) {
            letterName = getString(R.string.all);
          }
          // The task can finish after the view is gone, so the snackbar is shown only while the
          // fragment is attached and has a view.
          if (isAdded() && getView() != null) {
            Snackbar.make(getView(), String.format(getString(R.string.nocompanyfoundforletter), letterName), Snackbar.LENGTH_LONG).show();
          }
        }
				if (_modelCompanies != null) {
          filters = _modelCompanies.Filters;
          if (fid != null) {
            // The first filter whose Id matches fid names the label; when none matches, the label
            // keeps whatever it showed before.
            for (ModelFilters filter : filters) {
              if (filter.Id == fid) {
                tv_filtername.setVisibility(View.VISIBLE);
                tv_filtername.setText(filter.Name);
                break;
              }
            }
          }
        }
			}
		};
    asyncListenerDeleteCompany = new TaskCompanyDelete.AsyncListenerDeleteCompany() {
      // Whatever the result, the list is reloaded from page 1 with the current letter.
      public void onComplete(Boolean result) {
        Log.d("CRMLOG", "fCompanies asyncListenerDeleteCompany onComplete");
				RunTask(true, letter);
				// Posting defers the scroll until after the UI work already queued for the list,
				// so the reload and its relayout are scheduled first.
				fList.post(new Runnable() {
          @Override
          public void run() {
            // Scroll back to the first row
            ((ListView) fList.getRefreshableView()).setSelection(0);
          }
        });
			}
		};
	}

	/**
	 * The task is cancelled when the fragment leaves its activity. If it had not finished, its
	 * adapter may hold a partial page, so the adapter is dropped and needData set, and the next
	 * onActivityCreated starts a fresh load into a new adapter.
	 */
	@Override public void onDetach() {
		Log.d("CRMLOG", "fCompanies onDetach fired");
	  super.onDetach();
	  // All processes must be stopped to prevent a memory leak.
	  if (factory != null) {
        Log.d("CRMLOG", "fCompanies onDetach - task cancel initiated.");
	    factory.cancel(true);
	    if (factory.getStatus() != android.os.AsyncTask.Status.FINISHED) {
	      needData = true;
	      adapter = null;
	    }
	  }
	}

	@Override public void onPause() {
		Log.d("CRMLOG", "fCompanies onPause fired");
		super.onPause();
	}

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  // Load settings
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config is rebuilt on each view creation; currentSelectedDomain is sent later as the
		// analytics action in RunTask.
		config = new Config(sp);
		currentSelectedDomain = config.SelectedDomain();
		Log.d("CRMLOG", "fCompanies onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
		final View rootView = inflater.inflate(R.layout.companies, container, false);
	  fList = (PullToRefreshListView) rootView.findViewById(R.id.lstview);
	  tv_filtername = (TextView) rootView.findViewById(R.id.tv_filtername);

	  // Registering the inner ListView routes long presses on rows to onCreateContextMenu.
	  registerForContextMenu(fList.getRefreshableView());

		// custom code
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("CRMLOG", "fCompanies onCreateView onItemClick - position:" + position + " - id:" + id);

        // The position is looked up on the inner ListView, which counts any header rows; when it
        // does not map to a company the tap is ignored.
        ModelCompanies.Companies itemData = (ModelCompanies.Companies) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
				if (itemData == null) { return; }
				Log.d("CRMLOG", "fCompanies onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);
				fCompanyDetail fCompanyDetail = new fCompanyDetail();
				Bundle bundle = new Bundle();
				bundle.putInt("id", (itemData.Id));
				bundle.putString("selectedDomainOfId", config.SelectedDomain());
				fCompanyDetail.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fCompanyDetail, "companyDetail");
				ft.addToBackStack(null);
				// commitAllowingStateLoss does not throw when the activity state is already saved;
				// the transaction may simply be lost on restore.
				ft.commitAllowingStateLoss();
			}
		});

    fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		fab.setSize(0);
    fab.setColor(Color.parseColor("#4caf52"));
		fab.initBackground();
		fab.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
		    Log.d("CRMLOG", "fCompanies fab onClick fired.");
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		    fCompanyCreate fCompanyCreate = new fCompanyCreate();
		    Bundle bundle = new Bundle();
		    // Custom fields of the last loaded result are sent as JSON so the create screen can
		    // use them; before any load completes the bundle is empty.
		    if (modelCompanies != null && modelCompanies.CustomFields != null) {
          bundle.putString("jsonCompanyCustomFields", gson.toJson(modelCompanies.CustomFields));
        }
        fCompanyCreate.setArguments(bundle);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fCompanyCreate, "companyAdd");
		    ft.addToBackStack(null);
		    ft.commitAllowingStateLoss();
		  }
		});

    selectedIndex = (TextView) rootView.findViewById(R.id.selectedIndex);
		ll_selectedIndex = (LinearLayout) rootView.findViewById(R.id.ll_selectedIndex);
		// Every index view, ALL and A to Z, calls this fragment's onClick, which reads the letter
		// from the view's tag.
		TextView ALL = (TextView) rootView.findViewById(R.id.ALL);
		ALL.setOnClickListener(this);
		TextView A = (TextView) rootView.findViewById(R.id.A);
		A.setOnClickListener(this);
		TextView B = (TextView) rootView.findViewById(R.id.B);
		B.setOnClickListener(this);
    TextView C = (TextView) rootView.findViewById(R.id.C);
    C.setOnClickListener(this);
    TextView D = (TextView) rootView.findViewById(R.id.D);
    D.setOnClickListener(this);
    TextView E = (TextView) rootView.findViewById(R.id.E);
    E.setOnClickListener(this);
    TextView F = (TextView) rootView.findViewById(R.id.F);
    F.setOnClickListener(this);
    TextView G = (TextView) rootView.findViewById(R.id.G);
    G.setOnClickListener(this);
    TextView H = (TextView) rootView.findViewById(R.id.H);
    H.setOnClickListener(this);
    TextView I = (TextView) rootView.findViewById(R.id.I);
    I.setOnClickListener(this);
    TextView J = (TextView) rootView.findViewById(R.id.J);
    J.setOnClickListener(this);
    TextView K = (TextView) rootView.findViewById(R.id.K);
    K.setOnClickListener(this);
    TextView L = (TextView) rootView.findViewById(R.id.L);
    L.setOnClickListener(this);
    TextView M = (TextView) rootView.findViewById(R.id.M);
    M.setOnClickListener(this);
    TextView N = (TextView) rootView.findViewById(R.id.N);
    N.setOnClickListener(this);
    TextView O = (TextView) rootView.findViewById(R.id.O);
    O.setOnClickListener(this);
    TextView P = (TextView) rootView.findViewById(R.id.P);
    P.setOnClickListener(this);
    TextView Q = (TextView) rootView.findViewById(R.id.Q);
    Q.setOnClickListener(this);
    // A local named R would hide the resource class R, and the following R.id lookups would stop
    // compiling.
    TextView letterR = (TextView) rootView.findViewById(R.id.R);
    letterR.setOnClickListener(this);
    TextView S = (TextView) rootView.findViewById(R.id.S);
    S.setOnClickListener(this);
    TextView T = (TextView) rootView.findViewById(R.id.T);
    T.setOnClickListener(this);
    TextView U = (TextView) rootView.findViewById(R.id.U);
    U.setOnClickListener(this);
    TextView V = (TextView) rootView.findViewById(R.id.V);
    V.setOnClickListener(this);
    TextView W = (TextView) rootView.findViewById(R.id.W);
    W.setOnClickListener(this);
    TextView X = (TextView) rootView.findViewById(R.id.X);
    X.setOnClickListener(this);
    TextView Y = (TextView) rootView.findViewById(R.id.Y);
    Y.setOnClickListener(this);
    TextView Z = (TextView) rootView.findViewById(R.id.Z);
    Z.setOnClickListener(this);

		//////////////////////////////////////////////////////////////////////////////////
		return rootView;
	}

  /**
   * Each index view must carry a String tag. "ALL" is shown as the localized "all" label but
   * becomes a null letter for the task. The indicator stays visible until the load completes and
   * onComplete hides it. Each tap reloads from page 1.
   */
  @Override
  public void onClick(View v) {
    letter = (String) v.getTag();
    ll_selectedIndex.setVisibility(View.VISIBLE);
    String letterName = letter;
    if (letterName.equals("ALL")) {
      letterName = getString(R.string.all);
      letter = null;
    }
    selectedIndex.setText(letterName);
	  Log.d("CRMLOG", "fCompanies - onClick - Calling RunTask with letter:" + letter);
		fList.setRefreshing(true);
    RunTask(true, letter);
  }

	/////////////////////////////////////////////////////////////////////////////
	// RUNTIME MENU SECTION /////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////

	// This is fired whenever a menu option is selected.
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("CRMLOG", "fCompanies onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

		// Load settings
		if (config == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(sp);
		}
		String modelCompanyFiltersJson = config.CompanySelectedFilters();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		ModelCompanyFilters modelCompanyFilters = gson.fromJson(modelCompanyFiltersJson, ModelCompanyFilters.class);
    if(modelCompanyFilters == null) {
      // With no filters saved yet, defaults are written through CommonFunctions; the local object
      // stays null for the rest of this call.
      CommonFunctions.initializeDefaultCompanyFilters(activity, config);
    }

		switch (item.getItemId()) {
			case R.id.search:
				Log.d("CRMLOG", "fCompanies onOptionsItemSelected fired. R.id.search");
				break;
			// The map item opens nearest locations, first asking for location permission when
			// needed.
			case R.id.itemMap:
        showNearest();
				break;
			case R.id.itemFilter:
				break;
			// onPrepareOptionsMenu gives each submenu item its filter's Id as item id, so any
			// other id is treated as a filter. For example, picking the item with id 7 saves
			// selectedFilterId 7, and RunTask then sets fid to 7 and reloads from page 1. The item
			// is consumed here.
			default: // a filter from the filter submenu
				if (modelCompanyFilters != null) {
					modelCompanyFilters.selectedFilterId = item.getItemId();
					String jsonFilter = gson.toJson(modelCompanyFilters);
					config.SaveCompanySelectedFilters(jsonFilter);
				}
				if (filters != null) {
          for (ModelFilters filter : filters) {
            if (filter.Id == item.getItemId()) {
              tv_filtername.setVisibility(View.VISIBLE);
              tv_filtername.setText(filter.Name);
              break;
            }
          }
        }
				fList.setRefreshing(true);
				RunTask(true, letter);
				return true;
		}
		// Handle item selection
		return super.onOptionsItemSelected(item);
	}

	// This is fired before menu is displayed.
	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.d("CRMLOG", "fCompanies onPrepareOptionsMenu fired");
		// Load settings
		if (config == null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(sp);
		}
    MenuItem itemMap = menu.findItem(R.id.itemMap);
    if (itemMap != null)
      itemMap.setVisible(true);

    MenuItem itemFilter = menu.findItem(R.id.itemFilter);
    if (itemFilter != null) {
      itemFilter.setVisible(true);
      SubMenu filterMenu = itemFilter.getSubMenu();
			String companyFilterList = config.CompanyFilterList();
			if (companyFilterList == null || companyFilterList.isEmpty()) {
				itemFilter.setVisible(false);
			} else {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				ModelFilters[] filterList = gson.fromJson(companyFilterList, ModelFilters[].class);
				if (filterList != null) {
					for (int i=0; i<filterList.length; i++) {
						filterMenu.add(Menu.NONE, filterList[i].Id, Menu.NONE, filterList[i].Name);
					}
				}
      }
    }
	}

	// This fires when the context menu is created for a row of the list.
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("CRMLOG", "fCompanies onCreateContextMenu - v.getId():" + v.getId());
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info == null) {	return;	}

    // info.id comes from the ArrayAdapter, whose item ids equal adapter positions; adding 1 turns
    // it into an inner ListView position, assuming one header row sits before the companies. For
    // example, the third company has id 2 and is read at position 3.
    int itemPostion = (int) (info.id + 1);
    ModelCompanies.Companies itemData = (ModelCompanies.Companies) (((ListView) fList.getRefreshableView()).getItemAtPosition(itemPostion));
		if (itemData == null) {	return;	}

    menu.setHeaderTitle(itemData.Name);
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(R.menu.company_contextmenu, menu);
	}

	// This fires when a context menu option is selected on the data grid.
	@Override public boolean onContextItemSelected(MenuItem item) {
		// The row is mapped from the menu info in the same way as in onCreateContextMenu; an
		// unmapped row is passed to super.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    Log.d("CRMLOG", "fCompanies onContextItemSelected - info:" + info);
		if (info == null) {	return super.onContextItemSelected(item);	}

    int itemPostion = (int) (info.id + 1);
    ModelCompanies.Companies itemData = (ModelCompanies.Companies) (((ListView) fList.getRefreshableView()).getItemAtPosition(itemPostion));
		if (itemData == null) {	return super.onContextItemSelected(item);	}

		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.itemEdit:
				Log.d("CRMLOG", "fCompanies onContextItemSelected - itemEdit - companyID:" + itemData.Id);
				fCompanyEdit fCompanyEdit = new fCompanyEdit();
				Bundle bundle = new Bundle();
        bundle.putInt("id", itemData.Id);
				bundle.putString("selectedDomainOfId", config.SelectedDomain());
				fCompanyEdit.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fCompanyEdit, "companyEdit");
				ft.addToBackStack(null);
				// Edit uses a plain commit, which throws if the activity state has already been
				// saved.
				ft.commit();
				return true;
			case R.id.itemDelete:
				Log.d("CRMLOG", "fCompanies onContextItemSelected - itemDelete - companyID:" + itemData.Id);
        deleteCompany(itemData.Id);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	// Delete confirmation dialog ///////////////////////////////
  private void deleteCompany(final int id) {
		// Deletion starts only after Yes; the task reports to asyncListenerDeleteCompany, which
		// reloads the list. No just dismisses the dialog.
		new AlertDialog.Builder(this.activity).setTitle(activity.getString(R.string.company_deletetitle)).setMessage(activity.getString(R.string.company_deletemessage)).setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        new TaskCompanyDelete(asyncListenerDeleteCompany, getActivity(), id).execute();
      }}).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
			}}).show();
	}

 	// CUSTOM SECTION ////////////////////////////////////////////////////////

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.d("CRMLOG", "fCompanies onRefresh fired");
		RunTask(true, letter);
	}

  /**
   * Every load goes through here. A true flag resets page to 1 and is also passed to the task. The
   * adapter is created when missing, on the first load or after onDetach dropped it. One analytics
   * event is sent per call.
   */
  private void RunTask(Boolean AdapterClearAndResetPage, String _letter) {
    Log.d("CRMLOG", "fCompanies - RunTask fired - clearAdapterToCompleteRefresh:" + AdapterClearAndResetPage + " - page:" + page);
    MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
    if (AdapterClearAndResetPage) {
      page = 1;
    }
    if (adapter == null) {
      // The adapter gets the application context, while its getView inflates rows through the
      // activity.
      adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelCompanies.Companies>());
      fList.setAdapter(adapter);
    }
    String modelCompanyFiltersJson = config.CompanySelectedFilters();
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    ModelCompanyFilters modelCompanyFilters = gson.fromJson(modelCompanyFiltersJson, ModelCompanyFilters.class);
    // fid changes only when a saved selection exists; otherwise the previous value, initially 0,
    // is sent.
    if (modelCompanyFilters != null && modelCompanyFilters.selectedFilterId != null) {
      fid = modelCompanyFilters.selectedFilterId;
    }
    factory = new TaskCompaniesGet(asyncListenerCompanies, getActivity(), page, config.PageSize(), fList, adapter, fid, _letter, AdapterClearAndResetPage);
    factory.execute();
    Log.d("CRMLOG", "fCompanies - RunTask - exiting");
  }

  // SHOW LOCATION SECTION /////////////////////////////////////////////////////////////////////
  private void showNearest() {
    // Without fine location permission the request flow starts, and onRequestPermissionsResult
    // calls this method again once access is granted.
    int hasACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    if (hasACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
      Log.d("CRMLOG", "fCompanies - showNearest - hasACCESS_FINE_LOCATION: Denied");
      requestPermission_ACCESS_FINE_LOCATION();
    } else {
      Log.d("CRMLOG", "fCompanies - showNearest - hasACCESS_FINE_LOCATION: Granted");
      NearestLocations nl = new NearestLocations();
      nl.showLocation(activity, this, "Party", fid);
    }
  }

  private void requestPermission_ACCESS_FINE_LOCATION() {
    // When a rationale is due, an indefinite snackbar explains it and requests the permission only
    // after OK; it is shown only while the fragment is attached.
    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
      Log.d("CRMLOG", "fCompanies requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: True");
      if (isAdded()) {
        Snackbar.make(getView(), R.string.requestpermission_location, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Request code 102 must match the case handled in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
          }
        }).show();
      }
    } else {
      Log.d("CRMLOG", "fCompanies requestPermission_ACCESS_FINE_LOCATION  shouldShowRequestPermissionRationale: False");
      requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 102);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.d("CRMLOG", "fCompanies onRequestPermissionsResult requestCode:" + requestCode);
    switch (requestCode) {
      case 102: {
        // An empty grantResults array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.d("CRMLOG", "fCompanies onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_GRANTED");
          showNearest();
        } else {
          Log.d("CRMLOG", "fCompanies onRequestPermissionsResult ACCESS_FINE_LOCATION PERMISSION_DENIED");
          // After a denial the keyboard is hidden and a snackbar offers to open this app's system
          // settings page, where the permission can be granted.
          KeyboardHelper.hideKeyboard(getActivity());
          Snackbar.make(getView(), R.string.requestpermission_denied, Snackbar.LENGTH_LONG).setAction(R.string.requestpermission_enablenow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The "package:" URI selects this app's details screen, and FLAG_ACTIVITY_NEW_TASK
              // starts it as a separate task.
              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
              intent.addCategory(Intent.CATEGORY_DEFAULT);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            }
          }).show();
        }
        break;
      }
      default:
        // Request codes other than 102 go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  // ArrayAdapterExtension & Row /////////////////////////////////////////////////////////////
  public final class ArrayAdapterExtension extends ArrayAdapter<ModelCompanies.Companies> {
    private ArrayAdapterExtension(Context context, List<ModelCompanies.Companies> objects) {
      super(context, 0, objects);
    }

    /**
     * Rows are recycled, so each bind resets the star image, its tag and click listener, the name,
     * the alpha and the picture; skipping any of them would leave another company's state on
     * screen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.companies_row, parent, false);
        Log.d("CRMLOG", "fCompanies - getView - convertView == null");
      }
      final ModelCompanies.Companies item = getItem(position);

      TextView tv_header = (TextView) convertView.findViewById(R.id.tv_header);
      final ImageView iv_ratestar = (ImageView) convertView.findViewById(R.id.iv_ratestar);
      final Boolean favStatus = (Boolean) item.IsFavorite;

      iv_ratestar.setImageResource(favStatus ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light);
      // The tag starts as a Boolean but later becomes the strings "true" or "false"; the click
      // handler turns it into text first, so both forms compare the same.
      iv_ratestar.setTag(favStatus);
      iv_ratestar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String favTag = "" + iv_ratestar.getTag();
          // The model is toggled before the request, so the star changes as soon as it is tapped.
          final Boolean sentStatus = !item.IsFavorite;
          item.IsFavorite = sentStatus;

          // A tag reading "true" turns the star off and stores "false", and "false" does the
          // reverse; for example, a Boolean true tag becomes "true" and flips to off.
          if (!favTag.isEmpty() && favTag.toLowerCase().equals("true")) {
            iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
            iv_ratestar.setTag("false");
          } else {
            if (!favTag.isEmpty() && favTag.toLowerCase().equals("false")) {
              iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
              iv_ratestar.setTag("true");
            }
          }
          TaskFavorite.AsyncListenerFavorite asyncListener = new TaskFavorite.AsyncListenerFavorite() {
            public void onComplete(Boolean result, Boolean _favStatus) {
              Log.d("CRMLOG", "fCompanies - asyncListener - result:" + result + " - favStatus:" + _favStatus);
              // On failure the model is set to the opposite of _favStatus and the star redrawn to
              // match; for example, a failed request with _favStatus true leaves the company
              // unfavorited, with the star off and tag "false".
              if (!result) {
                item.IsFavorite = !_favStatus;
                if (_favStatus == true) {
                  iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                  iv_ratestar.setTag("false");
                } else {
                  iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                  iv_ratestar.setTag("true");
                }
              }
            }
          };
          // The request carries the status this tap asks for, and the model is toggled so later
          // taps and rebinds of the row see the current status.
          TaskFavorite task = new TaskFavorite(activity, asyncListener, item.Id, sentStatus);
          task.execute();
        }
      });
      BezelImageView iv_picture = (BezelImageView) convertView.findViewById(R.id.iv_picture);
      tv_header.setText(item.Name);

      // This is a visual indicator that this object is not available.
      RelativeLayout rl_listviewRow = (RelativeLayout) convertView.findViewById(R.id.rl_listviewRow);
      // Unavailable companies are drawn at half opacity; the else branch restores full opacity on
      // recycled rows.
      if (item.NotAvailable) {
        rl_listviewRow.setAlpha((float) 0.5);
      } else {
        rl_listviewRow.setAlpha((float) 1);
      }

      // The picture URL is normalized for the company kind, then loaded asynchronously into the
      // row with the company display options.
      String imageLocation = CommonFunctions.normalizePictureUrl(item.ProfilePictureFileKey, "company");
      ImageLoader.getInstance().displayImage(imageLocation, iv_picture, MyApplication.getDisplayImageOptionsCompany());

      return convertView;
    }

    /**
     * All rows share the companies_row layout, so a recycled view can always be rebound as a
     * company row.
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
