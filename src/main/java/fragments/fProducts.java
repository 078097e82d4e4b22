/*
 * Shows a paged, pull-to-refresh list of products with an A–Z index bar, a filter submenu and a
 * create button. Every load goes through RunTask, which reads the saved filter selection from
 * Config and resets page to 1 for full reloads. It then starts a TaskProductsGet with the list,
 * adapter, filter id and letter. That task is handed asyncListenerProducts, whose onComplete
 * stores the next page, the more-data flag, the filter list and the product model the create
 * button uses. The listener is built in onAttach and config and views in onCreateView, all before
 * onActivityCreated starts the first load.
 */
package fragments;

import adapters.ProductArrayAdapterExtension;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskProductsGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;

import java.util.ArrayList;
import java.util.List;

import models.ModelFilters;
import models.ModelProduct;
import models.ModelProductFilters;
import models.ModelProducts;

/**
 * Serves as the pull-to-refresh listener through onRefresh and as the click listener shared by
 * every index letter view through onClick.
 */
public class fProducts extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener
{
	private Activity activity;
	private PullToRefreshListView fList;
	/**
	 * Page number passed to the next TaskProductsGet; RunTask sets it to 1 for full reloads and
	 * onComplete replaces it with the value the task reports.
	 */
	public int page;
	/**
	 * Gates load-more paging; it is set to true in onCreateView and afterwards only changed by
	 * onComplete.
	 */
	public boolean mHaveMoreDataToLoad;
	public TaskProductsGet.AsyncListenerProducts asyncListenerProducts;
	private ProductArrayAdapterExtension adapter;
	private TaskProductsGet factory;
	private FloatingActionButton fab;
	private ModelProducts modelProducts;
	private TextView selectedIndex;
	private LinearLayout ll_selectedIndex;
	/**
	 * Filter list from the last completed load, used to look up the display name for a chosen
	 * filter id.
	 */
	public List<ModelFilters> filters;
	/**
	 * Filter id sent with each request; it starts at 0 and RunTask overwrites it only when a saved
	 * selection has a selectedFilterId.
	 */
	public Integer fid = 0;
	private TextView tv_filtername;

	/**
	 * Index letter sent with each request; null means no letter restriction, which is what tapping
	 * ALL sets.
	 */
	private String letter;

	/**
	 * Appends the next page with clearAdapterToCompleteRefresh false, but only when no refresh is
	 * running and the last load reported more data; otherwise it just logs.
	 */
	private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener()
	{
		@Override
		public boolean onLoadMore()
		{
			if(fList.isRefreshing() == false)
			{
				if(true == mHaveMoreDataToLoad)
				{
					Log.d("TEAMGRAM", "fProducts - onLoadMore - Calling RunTask");
					RunTask(false, letter);
				}
				else
				{
					Log.d("TEAMGRAM", "fProducts - onLoadMore - nomoredatatoload");
				}
			}
			else
			{
				Log.d("TEAMGRAM", "fProducts - onLoadMore - Already in refreshing mode.");
			}
			// RunTask does not change mHaveMoreDataToLoad, so the returned flag is whatever the
			// last onComplete stored.
			return mHaveMoreDataToLoad;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM","fProducts onCreate fired");
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps fields such as letter, filters and fid across configuration
		// changes, though onCreateView still resets page and builds a fresh empty adapter.
		setRetainInstance(true);
		
		// Needed so onPrepareOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("TEAMGRAM", "fProducts onStart fired");
	}

	@Override
	public void onResume()
	{
		Log.d("TEAMGRAM", "fProducts onResume fired");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fProducts onActivityCreated fired");
		super.onActivityCreated(savedInstanceState);
		activity.setTitle(CommonFunctions.getSectionName(activity,"Products",null,true));

		fList.getLoadingLayoutProxy().setRefreshingLabel(
				getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
		fList.getLoadingLayoutProxy().setReleaseLabel(
				getString(R.string.pull_to_refresh_from_bottom_release_label));
		fList.getLoadingLayoutProxy().setPullLabel(
				getString(R.string.pull_to_refresh_from_bottom_pull_label));
		fList.setShowIndicator(false);

		// Shows the refreshing indicator before the first full load, which clears the adapter and
		// starts at page 1.
		fList.setRefreshing(true);
		RunTask(true,letter);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		Log.d("TEAMGRAM", "fProducts onSaveInstanceState fired");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d("TEAMGRAM", "fProducts onAttach fired");
		super.onAttach(activity);
		// Kept for use in onCreateView, the menu callbacks and the listener, which all read
		// preferences or set the title through it.
		this.activity = activity;
		activity.setTitle(CommonFunctions.getSectionName(activity,"Products",null,true));
		asyncListenerProducts = new TaskProductsGet.AsyncListenerProducts()
		{
			@Override
			public void onComplete(int pages,Boolean mHaveMoreDataToLoad,int productsTotalCount,ModelProducts products)
			{
				Log.d("TEAMGRAM", "fProducts asyncListenerProducts onComplete - _page:" + pages + " - _mHaveMoreDataToLoad:" + mHaveMoreDataToLoad + " - _productsTotalCount:" + productsTotalCount + " - letter:" + letter);
				// Makes onPrepareOptionsMenu run again, so the filter submenu is rebuilt from
				// Config.ProductFilterList after each load.
				activity.invalidateOptionsMenu();
				page = pages;
				fProducts.this.mHaveMoreDataToLoad = mHaveMoreDataToLoad;
				
				modelProducts = products;

				// Hides the selected-letter bar after every load; onClick is what shows it again.
				ll_selectedIndex.setVisibility(View.GONE);

				// The create button appears only when Config allows it and the user has a price or
				// purchase-price right; nothing in this class hides it again afterwards.
				if(config.ShowCreateButton(fab, "Product") && (CommonFunctions.hasSectionPriceRight(activity,"Products") || CommonFunctions.hasSectionPurchasePriceRight(activity,"Products")))
					fab.setVisibility(View.VISIBLE);

				if(products!=null)
				{
					filters = products.Filters;
					
					// Shows the name of the active filter; for example, with fid 3 and a returned
					// filter whose Id is 3, that filter's Name is written to tv_filtername.
					if(fid!=null)
					{
						for (ModelFilters filter : filters)
						{
							if(filter.Id == fid)
							{
								tv_filtername.setVisibility(View.VISIBLE);
								tv_filtername.setText(filter.Name);
								break;
							}
						}
					}
				}
			}
		};
	}
	
	@Override
	public void onDetach()
	{
		Log.d("TEAMGRAM", "fProducts onDetach fired");
		super.onDetach();
		// Only the most recently started task is referenced, because RunTask overwrites factory on
		// each call.
		if(factory!=null)
		{
			Log.d("TEAMGRAM", "fProducts onDetach - task cancel initiated.");
			factory.cancel(true);
		}
	}

	@Override
	public void onPause()
	{
		Log.d("TEAMGRAM", "fProducts onPause fired");
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Config is created here; the menu callbacks create their own if they run before this.
		config = new Config(sp);
		// Used by RunTask as the analytics event action.
		currentSelectedDomain = config.SelectedDomain();
		
		Log.d("TEAMGRAM", "fProducts onCreateView fired - savedInstanceState:" + savedInstanceState + " - config.SelectedDomain:" + config.SelectedDomain());
		
		View view = inflater.inflate(R.layout.products, container, false);
		
		// Each new view starts paging again from the first page.
		page = 1;

		fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
		tv_filtername = (TextView) view.findViewById(R.id.tv_filtername);
		mHaveMoreDataToLoad = true;

		// The adapter starts empty and is handed to every TaskProductsGet, which receives both it
		// and the list.
		adapter = new ProductArrayAdapterExtension(getActivity(),new ArrayList<ModelProduct>());
		fList.setAdapter(adapter);
		fList.setOnLoadMoreListener(loadMoreListener);
		fList.setOnRefreshListener(this);
		fList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a,View p,int position,long id)
			{
				Log.d("TEAMGRAM", "fProducts onCreateView onItemClick - position:" + position + " - id:" + id);
				// The row is read from the inner ListView returned by getRefreshableView, not from
				// the adapter.
				ModelProduct itemData = (ModelProduct) ((ListView) fList.getRefreshableView()).getItemAtPosition(position);
				Log.d("TEAMGRAM", "fProducts onCreateView onItemClick - :" + itemData.DisplayName + " - itemData.Id:" + itemData.Id);
				fProductDetail fragment = new fProductDetail();
				Bundle bundle = new Bundle();
				bundle.putInt("id", itemData.Id);
				// The detail screen receives the domain together with the id.
				bundle.putString("selectedDomainOfId",config.SelectedDomain());
				fragment.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame,fragment,"productDetail");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setSize(0);
		fab.setColor(Color.parseColor("#9c28af"));
		fab.initBackground();
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("TEAMGRAM","fProducts fab onClick fired.");
				final GsonBuilder gsonb = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Gson gson = gsonb.create();
				
				fProductCreate fragment = new fProductCreate();
				Bundle bundle = new Bundle();
				// Custom field definitions are passed as JSON only after a load has stored a model
				// that has them; otherwise the create screen gets an empty bundle.
				if(modelProducts != null && modelProducts.CustomFields != null)
				{
					String jsonProductCustomFields = gson.toJson(modelProducts.CustomFields);
					bundle.putString("jsonProductCustomFields", jsonProductCustomFields);
				}
				fragment.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame,fragment,"productAdd");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		selectedIndex = (TextView) view.findViewById(R.id.selectedIndex);
		ll_selectedIndex = (LinearLayout) view.findViewById(R.id.ll_selectedIndex);
		// Each index view's tag must be a String, either "ALL" or a letter, because onClick casts
		// the tag and compares it.
		TextView ALL = (TextView) view.findViewById(R.id.ALL);
		ALL.setOnClickListener(this);
		TextView A = (TextView) view.findViewById(R.id.A);
		A.setOnClickListener(this);
		TextView B = (TextView) view.findViewById(R.id.B);
		B.setOnClickListener(this);
		TextView C = (TextView) view.findViewById(R.id.C);
		C.setOnClickListener(this);
		TextView D = (TextView) view.findViewById(R.id.D);
		D.setOnClickListener(this);
		TextView E = (TextView) view.findViewById(R.id.E);
		E.setOnClickListener(this);
		TextView F = (TextView) view.findViewById(R.id.F);
		F.setOnClickListener(this);
		TextView G = (TextView) view.findViewById(R.id.G);
		G.setOnClickListener(this);
		TextView H = (TextView) view.findViewById(R.id.H);
		H.setOnClickListener(this);
		TextView I = (TextView) view.findViewById(R.id.I);
		I.setOnClickListener(this);
		TextView J = (TextView) view.findViewById(R.id.J);
		J.setOnClickListener(this);
		TextView K = (TextView) view.findViewById(R.id.K);
		K.setOnClickListener(this);
		TextView L = (TextView) view.findViewById(R.id.L);
		L.setOnClickListener(this);
		TextView M = (TextView) view.findViewById(R.id.M);
		M.setOnClickListener(this);
		TextView N = (TextView) view.findViewById(R.id.N);
		N.setOnClickListener(this);
		TextView O = (TextView) view.findViewById(R.id.O);
		O.setOnClickListener(this);
		TextView P = (TextView) view.findViewById(R.id.P);
		P.setOnClickListener(this);
		TextView Q = (TextView) view.findViewById(R.id.Q);
		Q.setOnClickListener(this);
		// Named letterR because R already names the resource class used in this file.
		TextView letterR = (TextView) view.findViewById(R.id.R);
		letterR.setOnClickListener(this);
		TextView S = (TextView) view.findViewById(R.id.S);
		S.setOnClickListener(this);
		TextView T = (TextView) view.findViewById(R.id.T);
		T.setOnClickListener(this);
		TextView U = (TextView) view.findViewById(R.id.U);
		U.setOnClickListener(this);
		TextView V = (TextView) view.findViewById(R.id.V);
		V.setOnClickListener(this);
		TextView W = (TextView) view.findViewById(R.id.W);
		W.setOnClickListener(this);
		TextView X = (TextView) view.findViewById(R.id.X);
		X.setOnClickListener(this);
		TextView Y = (TextView) view.findViewById(R.id.Y);
		Y.setOnClickListener(this);
		TextView Z = (TextView) view.findViewById(R.id.Z);
		Z.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// Tapping "B" sets letter to "B", shows B in the bar and reloads from page 1. Tapping
		// "ALL" shows the localized all label and sets letter to null.
		letter = (String) v.getTag();
		ll_selectedIndex.setVisibility(View.VISIBLE);
		String selected;
		if(letter.equals("ALL"))
		{
			selected = getString(R.string.all);
			letter = null;
		}
		else
		{
			selected = letter;
		}
		selectedIndex.setText(selected);
		Log.d("TEAMGRAM", "fProducts - onClick - Calling RunTask with letter:" + letter);
		fList.setRefreshing(true);
		RunTask(true, letter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("TEAMGRAM", "fProducts onOptionsItemSelected " + "onRefresh fired. item.getItemId():" + item.getItemId());
		// Config may still be null here if the menu is used before onCreateView has run.
		if(config==null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(sp);
		}
		String selectedFilters = config.ProductSelectedFilters();
		GsonBuilder gsonb = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Gson gson = gsonb.create();
		ModelProductFilters modelProductFilters = gson.fromJson(selectedFilters, ModelProductFilters.class);
		// When nothing valid is saved, the default filters are initialized into Config and then
		// parsed again.
		if(modelProductFilters==null)
		{
			CommonFunctions.initializeDefaultProductFilters(activity, config);
			modelProductFilters = gson.fromJson(config.ProductSelectedFilters(), ModelProductFilters.class);
		}

		// The filter and search items are passed to the superclass; only the submenu entries are
		// handled here.
		switch (item.getItemId())
		{
		case R.id.itemFilter:
			return super.onOptionsItemSelected(item);
		case R.id.search:
			Log.d("TEAMGRAM", "fProducts onOptionsItemSelected " + "fired. R.id.search");
			return super.onOptionsItemSelected(item);
		default:
			// any other item is a product filter from the submenu
			if(modelProductFilters!=null)
			{
				// The selection is saved in Config, where the next RunTask picks it up into fid.
				// For example, choosing the entry with Id 5 stores selectedFilterId 5.
				modelProductFilters.selectedFilterId = item.getItemId();
				String values = gson.toJson(modelProductFilters);
				config.SaveProductSelectedFilters(values);
			}
			
			// The label is updated at once from the last loaded filter list, before the reload
			// completes.
			if(filters!=null)
			{
				for (ModelFilters filter : filters)
				{
					if(filter.Id == item.getItemId())
					{
						tv_filtername.setVisibility(View.VISIBLE);
						tv_filtername.setText(filter.Name);
						break;
					}
				}	
			}
			
			// A filter change reloads from page 1 with the current letter kept.
			fList.setRefreshing(true);
			RunTask(true,letter);
			break;
		}
		return true;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		Log.d("TEAMGRAM", "fProducts onPrepareOptionsMenu fired");
		if(config==null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			config = new Config(sp);
		}

		// mi is null when the menu has no filter item, and then nothing is changed.
		MenuItem mi = menu.findItem(R.id.itemFilter);

		if(mi!=null)
		{
			mi.setVisible(true);

			SubMenu subMenu1 = mi.getSubMenu();
			String jsonFilters = config.ProductFilterList();
			
			// Without a saved filter list the filter item is hidden.
			if(jsonFilters==null || jsonFilters.isEmpty())
			{
				mi.setVisible(false);
			}
			else
			{
				final GsonBuilder gsonb = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Gson gson = gsonb.create();
				ModelFilters[] mfl = gson.fromJson(jsonFilters, ModelFilters[].class);
				
				if(mfl!=null)
				{
					for (int i = 0; i < mfl.length; i++)
					{
						// Submenu item ids are the filter Ids, which lets onOptionsItemSelected
						// match a choice back to a filter; ids already present are skipped so
						// repeated calls add no duplicates.
						if (subMenu1.findItem(mfl[i].Id) == null)
							subMenu1.add(Menu.NONE, mfl[i].Id, Menu.NONE, mfl[i].Name);
					}
				}
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		Log.d("TEAMGRAM", "fProducts onRefresh fired");
		// A pull-to-refresh reloads from page 1 and keeps the current letter.
		RunTask(true,letter);
	}

	/**
	 * A true flag reloads from page 1 and tells the task to clear the adapter; false requests the
	 * page stored by the last onComplete. The letter parameter shadows the field.
	 */
	private void RunTask(Boolean clearAdapterToCompleteRefresh,String letter)
	{
		Log.d("TEAMGRAM", "fProducts - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());
		// Sends one analytics event per load, with the class name as category and the selected
		// domain as action.
		MyApplication.getGaTracker().send(new HitBuilders.EventBuilder().setCategory(this.getClass().getSimpleName()).setAction(currentSelectedDomain).setLabel("").build());
		
		//if flag is true then we want to renew list completely, so we should start from zero
		if(clearAdapterToCompleteRefresh)
		{
			page = 1;
		}

		String selectedFilters = config.ProductSelectedFilters();
		final GsonBuilder gsonb = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Gson gson = gsonb.create();
		// If no selection is saved, or it has no selectedFilterId, fid keeps its previous value,
		// which is 0 at first.
		ModelProductFilters modelProductFilters = gson.fromJson(selectedFilters, ModelProductFilters.class);
		if(modelProductFilters!=null)
		{
			if(modelProductFilters.selectedFilterId!=null)
				fid = modelProductFilters.selectedFilterId;
		}

		// The task receives the list and adapter, so results are shown by TaskProductsGet rather
		// than by this method.
		factory = new TaskProductsGet(asyncListenerProducts,getActivity(),page,config.PageSize(),fList,adapter,fid,letter,clearAdapterToCompleteRefresh);
		factory.execute();
		Log.d("TEAMGRAM", "fProducts - RunTask - exiting");
	}
}
