/*
 * Shows the user's opportunities as a paged pull-to-refresh list with a filter submenu, a totals
 * bar and a create button. RunTask reads the saved filter id from the inherited config and starts
 * TaskOpportunitiesGet with the current page, the list and the adapter. The listener built in
 * onAttach takes each result, stores the returned page, more-data flag and model, then updates the
 * filter label, totals bar and button. onAttach must run before any RunTask because it creates
 * that listener, and onCreateView must run before it because it builds config, the list and the
 * adapter. Tapping a row or the button replaces the content frame with a detail or create
 * fragment, and the row adapter toggles favourites through TaskFavorite.
 */
package fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskFavorite;
import asynctasks.TaskOpportunitiesGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsOpportunity;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelFilters;
import models.ModelOpportunities;
import models.ModelOpportunityFilters;
import models.ModelOpportunityOfList;

import org.joda.time.DateTime;

/**
 * This is the major fragment of the Opportunities section.
 * <p/>
 * This is where Opportunity modules are populated as a list and the fragment where the customer can navigate through
 * other Opportunity modules.
 * <p/>
 * Also includes --> PULLTOREFRESH LISTVIEW
 */
public class fOpportunities extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Rebuilt empty in every onCreateView and handed to each TaskOpportunitiesGet together with
     * the clear flag, so the list and the task share this one instance.
     */
    private           ArrayAdapterExtension                      adapter;
    /**
     * Null until onAttach creates it; every task started by RunTask reports back through it.
     */
    public            TaskOpportunitiesGet.AsyncListenerOpportunities asyncListenerOpportunities;
    /**
     * Filter id sent with each page request; RunTask sets it to 0 when no saved filter or no id
     * exists. The listener also matches it against the returned filters to pick the label text.
     */
    public            Integer                                    fid                  = 0;
    /**
     * Kept from onAttach and used for titles, preferences, strings and favourite tasks, including
     * inside the row adapter.
     */
    private           Activity                                   activity;
    private           FloatingActionButton                       fab;
    private           TextView                                   tv_filtername;
    private           TextView                                   tv_totalbar;
    private           PullToRefreshListView                      fList;
    /**
     * Holds only the most recently started task, so onDetach can cancel only that one.
     */
    private           TaskOpportunitiesGet                       factory;
    /**
     * Set true in onCreateView and replaced by each task result; onLoadMore starts a task only
     * while it is true and returns it to the list.
     */
    public            boolean                                    mHaveMoreDataToLoad;
    /**
     * Page to request next; reset to 1 in onCreateView and by RunTask when clearing, and otherwise
     * taken from each task result.
     */
    public            int                                        page;
    /**
     * Filter list from the last non-null result; null until the first result arrives, in which
     * case onOptionsItemSelected skips the label lookup.
     */
    public  List<ModelFilters> filters;
    /**
     * Last model received; its custom fields go to the create fragment as JSON.
     */
    private ModelOpportunities modelOpportunities;

    /**
     * Loads a new page of data at the end of the retrieved list of items
     */
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            // No extra page is started while the list shows a refresh, so a load-more request does
            // not run beside a full reload started by RunTask(true).
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("TEAMGRAM", "fOpportunities - onLoadMore - Calling RunTask");
                    // The false flag keeps page unchanged, so the task is asked for the page
                    // number stored from the previous result.
                    RunTask(false, null);
                } else {
                    Log.d("TEAMGRAM", "fOpportunities - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fOpportunities - onLoadMore - Already in refreshing mode.");
            }
            // Returning the flag tells the list whether further pages can still be loaded.
            return mHaveMoreDataToLoad;
        }
    };

    /**
     * Call when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunities onCreate fired");

        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as modelOpportunities across configuration
        // changes, but onCreateView still resets page, the flag and the adapter.
        setRetainInstance(true);
        // Without this the fragment would get no onPrepareOptionsMenu or onOptionsItemSelected
        // calls, and the filter submenu would not be built.
        setHasOptionsMenu(true);

    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fOpportunities onStart fired");
    }

    /**
     * Called when the Fragment is visible to the user and actively running.
     * This is generally
     * tied to Activity.onResume of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fOpportunities onResume fired");

        super.onResume();
    }

    /**
     * Called once the fragment has been created in order for you to interact
     * with the user interface.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fOpportunities onActivityCreated fired");

        super.onActivityCreated(savedInstanceState);

        Boolean useDefault = true;
        // The same useDefault value is passed to RunTask below as the clear flag, so the first
        // load always starts from page 1.
        activity.setTitle(CommonFunctions.getSectionName(activity, "Opportunities", null, useDefault));

        // These labels belong to the pull from the bottom, which the load-more listener uses.
        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));

        // Hide the pull indicator on the listview
        fList.setShowIndicator(false);

        // Marking the list as refreshing before the first task also makes onLoadMore decline to
        // start a second task while the list reports refreshing.
        fList.setRefreshing(true);

        RunTask(useDefault, null);
    }

    /**
     *  Called to ask the fragment to save its current dynamic state, so
     *  it can later be reconstructed in a new instance of its process is
     *  re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fOpportunities onSaveInstanceState fired");

        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the fragment is attached to its activity. Sets up the listener for loaded opportunities.
     */
    @Override
    public void onAttach(Activity _activity) {
        Log.d("TEAMGRAM", "fOpportunities onAttach fired");

        super.onAttach(_activity);
        // Stored before the listener is built, because the listener and the adapter both use this
        // field.
        activity = _activity;
        activity.setTitle(CommonFunctions.getSectionName(activity, "Opportunities", null, true));
        asyncListenerOpportunities = new TaskOpportunitiesGet.AsyncListenerOpportunities() {
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _total, ModelOpportunities _modelOpportunities) {
                Log.d("TEAMGRAM", "fOpportunities asyncListenerCompanies onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad + " - _modelOpportunities:" + _modelOpportunities);

                // Makes the system call onPrepareOptionsMenu again, which re-reads the stored
                // filter list for the submenu.
                activity.invalidateOptionsMenu();

                page = _page;

                mHaveMoreDataToLoad = _mHaveMoreDataToLoad;

                modelOpportunities = _modelOpportunities;

                // The button is visible only when config allows a create button and the price
                // right check passes; otherwise it is removed from the layout.
                Boolean hasButton = config.ShowCreateButton(fab, "Opportunity");
                Boolean hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Opportunities");
                if (hasButton && hasSectionPriceRight) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }

                // With a null model, page, flag and stored model are still replaced, but the
                // filter label and totals bar keep their earlier contents.
                if (_modelOpportunities != null) {

                    filters = _modelOpportunities.Filters;

                    // Filter name of the selected filter
                    if (fid != null) {
                        // Only a matching filter shows and sets the label; with no match the label
                        // keeps whatever it showed before.
                        for (ModelFilters itemData : filters) {
                            if (itemData.Id == fid) {
                                tv_filtername.setVisibility(View.VISIBLE);
                                tv_filtername.setText(itemData.Name);
                                break;
                            }
                        }
                    }

                    // Check for total
                    boolean isLastPage = false;
                    // For example, a first load that returns _page 2 with more data gives 2 - 1 ==
                    // 1, and one that returns _page 1 with no more data also matches. So the
                    // totals bar changes only for a first-page response and stays as is when later
                    // pages arrive.
                    if (mHaveMoreDataToLoad) {
                        // _page itself increased by 1
                        isLastPage = (_page - 1 == 1);
                    } else {
                        isLastPage = (_page == 1);
                    }

                    if (isLastPage) {
                        // Fixes the total at two decimals in the device locale, so a total of
                        // 1234.5 shows as 1,234.50 under an English locale before the currency is
                        // applied.
                        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                        formatter.setMinimumFractionDigits(2);
                        formatter.setMaximumFractionDigits(2);
                        String currencyname = config.DomainCurrency();
                        String totalString = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, _modelOpportunities.Total, currencyname, false);
                        int count = _modelOpportunities.OpportunityCount;
                        // The string resource receives the formatted total first and the
                        // opportunity count second.
                        tv_totalbar.setText(String.format(getString(R.string.opportunity_totalbar), String.valueOf(totalString), String.valueOf(count)));
                    }
                }
            }
        };
    }

    /**
     * Called when the fragment is no longer attached to its activity.
     */
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fOpportunities onDetach fired");

        super.onDetach();
        // onDetach cancels only the task in factory; any earlier task started by RunTask is no
        // longer referenced here.
        if (null != factory) {
            Log.d("TEAMGRAM", "fOpportunities onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }

    /**
     * Called by the system when the activity is about to go into the background (although this
     * will not always be called,
     * see the lifecycle documentation)
     */
    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fOpportunities onPause fired");

        super.onPause();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // config is rebuilt from the default preferences on every view creation; the selected
        // domain read here becomes the analytics action in RunTask.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new helpers.Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fOpportunities onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View v = inflater.inflate(R.layout.opportunities, container, false);

        tv_filtername = (TextView) v.findViewById(R.id.tv_filtername);
        tv_totalbar = (TextView) v.findViewById(R.id.tv_totalbar);
        // Together with the flag and the new adapter below, this makes a recreated view start
        // again from the first page, even though the instance is retained.
        page = 1;
        fList = (PullToRefreshListView) v.findViewById(R.id.lstview);

        mHaveMoreDataToLoad = true;
        // The adapter starts with an empty list, and the task receives it through RunTask.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelOpportunityOfList>());
        fList.setAdapter(adapter);
        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);
        fList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {

                Log.d("TEAMGRAM", "fOpportunities onCreateView onItemClick - position:" + position + " - id:" + id);

                // The click position counts any header views of the inner ListView;
                // getItemAtPosition on that ListView accounts for them, which
                // adapter.getItem(position) would not.
                ListView lv = fList.getRefreshableView();
                ModelOpportunityOfList itemData = (ModelOpportunityOfList) lv.getItemAtPosition(position);
                Log.d("TEAMGRAM", "fOpportunities onCreateView onItemClick - :" + itemData.Name + " - itemData.Id:" + itemData.Id);

                fOpportunityDetail fragment = new fOpportunityDetail();
                Bundle bundle = new Bundle();
                // The detail fragment receives the item id and the domain selected at the moment
                // of the tap.
                bundle.putInt("id", itemData.Id);
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.replace(R.id.content_frame, fragment, "opportunityDetail");
                t.addToBackStack(null);
                // Unlike the plain commit() used for the create button, this commit does not throw
                // if the activity state has already been saved.
                t.commitAllowingStateLoss();
            }
        });

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        fab.setSize(0);
        fab.setColor(Color.parseColor("#ff9900"));
        fab.initBackground();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Log.d("TEAMGRAM", "fOpportunities fab onClick fired.");
            fOpportunityCreate fragment = new fOpportunityCreate();
            Bundle bundle = new Bundle();
                // If no page has loaded yet or the model has no custom fields, the create fragment
                // gets an empty bundle.
                if (modelOpportunities != null) {
                    if (modelOpportunities.CustomFields != null)
                    {
                        // Uses the same date pattern as every other Gson instance in this class,
                        // so dates round-trip in one format.
                        bundle.putString("jsonOpportunityCustomFields", new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().toJson(modelOpportunities.CustomFields));
                    }
                }
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.content_frame, fragment, "opportunityAdd");
            t.addToBackStack(null);
            t.commit();
            }
        });

        return v;
    }

    /**
     * Handles the selected menu item: opens the pipe view or applies the chosen filter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fOpportunities onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        // Rebuilt here when null, as in onPrepareOptionsMenu, because a menu event may arrive
        // before onCreateView sets config.
        if (config == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new helpers.Config(sharedPref);
        }

        String selectedFiltersJson = config.OpportunitySelectedFilters();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for null or empty JSON; the defaults are then written to config and
        // read back, so the filter branch below receives a model.
        ModelOpportunityFilters selectedFiltersInModel = gson.fromJson(selectedFiltersJson, ModelOpportunityFilters.class);

        if (selectedFiltersInModel == null) {
            CommonFunctionsOpportunity.initializeDefaultOpportunityFilters(activity, config);
            selectedFiltersJson = config.OpportunitySelectedFilters();
            selectedFiltersInModel = gson.fromJson(selectedFiltersJson, ModelOpportunityFilters.class);
        }

        int itemId = item.getItemId();
        // Tapping the filter item only opens its submenu, so it falls through to the base handler.
        if (itemId == R.id.itemFilter) {
            // The filter menu itself only opens its submenu
        } else if (itemId == R.id.itemPipe) {

                fOpportunityPipe fragmentPipe = new fOpportunityPipe();
                Bundle bundle = new Bundle();
                bundle.putString("selectedDomainOfId", config.SelectedDomain());
                fragmentPipe.setArguments(bundle);
                FragmentManager fragmentManagerPipe = getFragmentManager();
                FragmentTransaction transaction = fragmentManagerPipe.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentPipe, "opportunityPipe");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

        } else if (itemId == R.id.search) {
                Log.d("TEAMGRAM", "fOpportunities onOptionsItemSelected fired. R.id.search");
        } else {
            // Any other item is a filter of the submenu
            selectedFiltersInModel.selectedFilterId = item.getItemId();
            // Saved before RunTask because RunTask takes fid only from this stored JSON, not from
            // the menu item. For example, picking the submenu item with id 7 stores
            // selectedFilterId 7, and the next RunTask sends fid 7.
            String selectedFiltersModelInJson = gson.toJson(selectedFiltersInModel);
            config.SaveOpportunitySelectedFilters(selectedFiltersModelInJson);

            // The label is set at once from the filters of the last result, before the new page
            // arrives.
            if (filters != null) {
                for (ModelFilters itemData : filters) {
                    if (itemData.Id == item.getItemId()) {
                        tv_filtername.setVisibility(View.VISIBLE);
                        tv_filtername.setText(itemData.Name);
                        break;
                    }
                }
            }

            // A filter change clears the list state and reloads from page 1.
            fList.setRefreshing(true);
            RunTask(true, null);

            // Returning true marks the filter selection as handled, so the base handler does not
            // see it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Manipulate a menu item before it is displayed. Manipulation like hiding "more details" in menu details.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fOpportunities onPrepareOptionsMenu fired");

        if (config == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            config = new helpers.Config(sharedPref);
        }

        // Each submenu item gets the filter Id as its item id, which is how onOptionsItemSelected
        // treats any unknown id as a filter id.
        MenuItem itemFilter = menu.findItem(R.id.itemFilter);
        if (itemFilter != null) {
            // Show the item explicitly in case it was hidden earlier
            itemFilter.setVisible(true);

            SubMenu subMenu = itemFilter.getSubMenu();
            String domainFiltersJson = config.OpportunityFilterList();

            // With no stored filter list, or an empty one, the filter item is hidden instead of
            // showing an empty submenu.
            if (!(domainFiltersJson == null) && !(domainFiltersJson.isEmpty())) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                ModelFilters[] domainFilters = gson.fromJson(domainFiltersJson, ModelFilters[].class);

                if (domainFilters != null) {
                    for (int i = 0; i < domainFilters.length; i++) {
                        subMenu.add(0, domainFilters[i].Id, 0, domainFilters[i].Name);
                    }
                }
            } else {
                itemFilter.setVisible(false);
            }
        }

        // This screen is the list view, so its own switch is hidden and the pipe view switch is
        // shown.
        MenuItem itemList = menu.findItem(R.id.itemList);
        if (itemList != null) {
            itemList.setVisible(false);
        }

        MenuItem itemPipe = menu.findItem(R.id.itemPipe);
        if (itemPipe != null) {
            itemPipe.setVisible(true);
        }
    }

    /**
     * onRefresh method that is fired use pulls up from the bottom or down from the top.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fOpportunities onRefresh fired");

        // Do work to refresh the list here.
        RunTask(true, null);
    }

    /**
     * Starts the task that loads a page of opportunities.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh, String searchTerm) {
        // Every call sends one analytics event, with the class name as category and the selected
        // domain as action.
        Log.d("TEAMGRAM", "fOpportunities - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getClass().getSimpleName())
                        .setAction(currentSelectedDomain)
                        .setLabel("")
                        .build()
        );

        // Initialize if true.
        if (clearAdapterToCompleteRefresh) {
            // Only a clearing run restarts at page 1; load-more runs keep the page stored from the
            // last result.
            page = 1;
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String selectedFiltersModelInJson = config.OpportunitySelectedFilters();
        // For example, no saved JSON or a saved model with selectedFilterId null both give fid 0,
        // while a saved id of 7 gives fid 7.
        ModelOpportunityFilters selectedFiltersInModel = gson.fromJson(selectedFiltersModelInJson, ModelOpportunityFilters.class);

        if (selectedFiltersInModel != null) {
            if (selectedFiltersInModel.selectedFilterId != null) {
                fid = selectedFiltersInModel.selectedFilterId;
            } else {
                fid = 0;
            }
        } else {
            fid = 0;
        }

        if (fid == null) {
            fid = 0;
        }

        // searchTerm is null in every call in this class; the task also gets the page size from
        // config, the list, the adapter and the clear flag.
        factory = new TaskOpportunitiesGet(asyncListenerOpportunities, getActivity(), page, config.PageSize(), fList, adapter, searchTerm, clearAdapterToCompleteRefresh, fid);
        factory.execute();
        Log.d("TEAMGRAM", "fOpportunities - RunTask - exiting");

    }

    /**
     *  A view adapter.
     */

    public final class ArrayAdapterExtension extends ArrayAdapter<ModelOpportunityOfList> {

        /**
         * Read once when the adapter is built, so a change in the price right applies only after
         * onCreateView builds a new adapter.
         */
        Boolean hasSectionPriceRight = false;
        /**
         * Sets the layout and the view adapter.
         */
        private ArrayAdapterExtension(Context context, List<ModelOpportunityOfList> objects) {
            // Passes 0 as the resource because getView inflates its own row layout.
            super(context, 0, objects);
            this.hasSectionPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Opportunities");
        }

        @Override
        public int getItemViewType(int position) {
            // One view type means any recycled view is an opportunities_row, so convertView can be
            // reused without checking.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Prepares all the view elements with the data received.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutview;
            // Because row views are reused, most fields below are explicitly set or cleared, so
            // data from an earlier item does not show through.
            if (convertView == null) {
                layoutview = inflater.inflate(R.layout.opportunities_row, parent, false);
            } else {
                layoutview = convertView;
            }

            final ModelOpportunityOfList itemData = getItem(position);

            View widget_color_opportunity = layoutview.findViewById(R.id.widget_color_opportunity);
            TextView tv_header = (TextView) layoutview.findViewById(R.id.tv_header);
            TextView tv_related = (TextView) layoutview.findViewById(R.id.tv_related);
            TextView tv_probability = (TextView) layoutview.findViewById(R.id.tv_probability);
            TextView tv_status_opportunity = (TextView) layoutview.findViewById(R.id.tv_status_opportunity);
            TextView tv_amount = (TextView) layoutview.findViewById(R.id.tv_amount);
            TextView tv_lastupdate = (TextView) layoutview.findViewById(R.id.tv_lastupdate);
            final ImageView iv_ratestar = (ImageView) layoutview.findViewById(R.id.iv_ratestar);

            if (itemData.ModifiedDate != null) {
                    // The date is formatted as a relative date with hours, not as an absolute
                    // date.
                    DateTime sourceDateTime = new DateTime(itemData.ModifiedDate);
                    Boolean hoursNeeded = true;
                    Boolean allDayEvent = false;
                    Boolean isCompleted = true;
                    Boolean absoluteDate = false;
                    String dateViewerText = RelDate.DateViewer (activity, sourceDateTime, hoursNeeded, allDayEvent, isCompleted, absoluteDate);
                    tv_lastupdate.setVisibility(View.VISIBLE);
                    tv_lastupdate.setText(String.format("%s: %s", activity.getString(R.string.updatedate), dateViewerText));
            } else {
                    tv_lastupdate.setVisibility(View.GONE);
            }

            // Setup of the star icon.
            Boolean favStatus = itemData.IsFavorite;
            // The tag starts as a Boolean; the click handler reads it as text, so true and "true"
            // are treated alike.
            int resourceName = favStatus ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light;
            iv_ratestar.setImageResource(resourceName);
            iv_ratestar.setTag(favStatus);
            // A new listener is attached on every bind, so a recycled star always acts on the item
            // bound most recently.
            iv_ratestar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = iv_ratestar.getTag() + "";
                    // The star's state before this tap is read from the tag before it is flipped
                    // below.
                    final Boolean shownFavStatus = tag.toLowerCase().equals("true");
                    if (!(tag == null || tag.isEmpty()) && tag.toLowerCase().equals("true")) {
                        iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                        iv_ratestar.setTag("false");
                    } else if (!(tag == null || tag.isEmpty()) && tag.toLowerCase().equals("false")) {
                        iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                        iv_ratestar.setTag("true");
                    }
                    // The item is updated before the request finishes, so the star shows the new
                    // state at once. For example, tapping a lit star turns it off, sets IsFavorite
                    // false and sends false; if that request fails and the listener gets false
                    // back, the else branch turns the star on again.
                    itemData.IsFavorite = !shownFavStatus;

                    TaskFavorite.AsyncListenerFavorite asyncListenerFavorite = new TaskFavorite.AsyncListenerFavorite() {
                        @Override
                        public void onComplete(Boolean result, Boolean _favStatus) {
                            Log.d("TEAMGRAM", "fOpportunities - asyncListener - result:" + result + " - favStatus:" + _favStatus);
                            // Revert the star if the request failed.
                            if (result == false) {
                                if (_favStatus == true) {
                                    itemData.IsFavorite = false;
                                    iv_ratestar.setImageResource(R.drawable.rate_star_med_off_holo_light);
                                    iv_ratestar.setTag("false");
                                } else {
                                    itemData.IsFavorite = true;
                                    iv_ratestar.setImageResource(R.drawable.rate_star_med_on_holo_light);
                                    iv_ratestar.setTag("true");
                                }
                            }
                        }
                    };

                    // The request carries the state shown after this tap, so a failure sets the
                    // star back to the state shown before it.
                    new TaskFavorite(activity, asyncListenerFavorite, itemData.Id, !shownFavStatus).execute();
                }
            });

            try {
                // A null or unparsable color string throws here; the error is logged and the
                // background keeps its previous color.
                widget_color_opportunity.setBackgroundColor(Color.parseColor(itemData.Color));
            } catch (Exception e) {
                Log.e("TEAMGRAM", "fOpportunities ArrayAdapterExtension getView - widget_color error:" + e);
            }

            // The status and stage text come from the helper, which reads the whole item.
            tv_status_opportunity.setText(CommonFunctionsOpportunity.getOpportunityStatusStageText (activity, itemData));

            tv_header.setText(itemData.Displayname);

            // Cleared when there is no related entity, so a recycled row shows no stale name.
            if (itemData.RelatedEntity != null) {
                tv_related.setText(itemData.RelatedEntity.Name);
            } else {
                tv_related.setText(null);
            }

            // The amount appears only when it is present and the user has the price right; it uses
            // the item's own currency and the same two-decimal format as the totals bar.
            if (itemData.Amount != null && hasSectionPriceRight)
            {
                    NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                    formatter.setMinimumFractionDigits(2);
                    formatter.setMaximumFractionDigits(2);
                    String totalString = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, itemData.Amount, itemData.CurrencyName, false);
                    tv_amount.setText(totalString);
            } else {
                    tv_amount.setText(null);
            }

            // The single "*" is a placeholder that an image span covers. Null and the values 0,
            // 25, 50, 75 and 100 each choose an image; any other value, such as 30, leaves a plain
            // "*".
            SpannableStringBuilder ssb = new SpannableStringBuilder("*");
            if (itemData.Probability == null) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_none);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (itemData.Probability == 0) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_0);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (itemData.Probability == 25) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_25);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (itemData.Probability == 50) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_50);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (itemData.Probability == 75) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_75);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (itemData.Probability == 100) {
                Bitmap newImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fish_100);
                ssb.setSpan(new ImageSpan(activity, newImageBitmap), ssb.length() - 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // SPANNABLE keeps the image span when the text is set on the view.
            tv_probability.setText(ssb, TextView.BufferType.SPANNABLE);

            return layoutview;
        }
    }
}
