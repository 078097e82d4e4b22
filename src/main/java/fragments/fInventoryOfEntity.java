/*
 * Shows a paged, pull-to-refresh list of inventory entries for one entity, with a floating button
 * that opens fInventoryCreate. onCreateView reads the arguments bundle and may switch the saved
 * domain. It then builds an empty adapter and, for products, the product header and tabs;
 * onActivityCreated starts the first load. Every load goes through RunTask. A full refresh (first
 * load, pull, or after a delete) starts again at page 1, while scrolling to the end asks for the
 * stored page. TaskInventoryOfEntityGet gets the list view and adapter. Its listener sends back
 * the page, the more-data flag and the ModelInventoryOfEntity, and getView reads that model to
 * colour summary rows.
 */
package fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskInventoryDelete;
import asynctasks.TaskInventoryOfEntityGet;

import com.syvivik.MyApplication;
import com.syvivik.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shamanland.fab.FloatingActionButton;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;
import helpers.TabHelpers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import models.ModelInventoryOfEntity;
import models.ModelInventoryOfEntityListItem;

import org.joda.time.DateTime;

/**
 * Registers itself as the pull-to-refresh listener, so a pull gesture lands in onRefresh and
 * reloads from page 1.
 */
public class fInventoryOfEntity extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Set in onAttach and used for the title, preferences, dialogs and the row dates; onAttach
     * runs before onCreateView, so it is set when the view is built.
     */
    private Activity activity;

    /**
     * Built in onAttach, so it exists before the first RunTask; every load task reports through
     * this one listener.
     */
    public TaskInventoryOfEntityGet.AsyncListenerInventoryOfEntity asyncListenerInventoryOfEntity;
    /**
     * Holds only the most recent load task; each RunTask overwrites it, so onDetach cancels only
     * the latest one.
     */
    private TaskInventoryOfEntityGet factory;

    /**
     * Page number passed to the next load; RunTask resets it to 1 on a full refresh, and
     * onComplete overwrites it with the page the task reports.
     */
    public int page;
    /**
     * Gate for load-more: while false, reaching the end of the list starts no task; onComplete
     * sets it from the task's result.
     */
    public boolean mHaveMoreDataToLoad;

    private ArrayAdapterExtension adapter;
    private PullToRefreshListView fList;
    private FloatingActionButton fab;
    private String selectedDomainOfId;
    private Integer nt_entityId;
    private String nt_entityType;
    private String nt_Name;
    private String nt_ProfilePictureFileKey;
    private String nt_product_id;
    private String nt_product_displayname;
    private String nt_product_unit;
    private Double nt_product_price;
    private String nt_product_currencyname;
    private String nt_product_vat;
    private String nt_product_logoId;
    /**
     * These three flags default to false so they hold a value even when no arguments bundle is
     * supplied.
     */
    private Boolean nt_product_notavaliable = false;
    private Boolean nt_product_noInventory = false;
    private Boolean nt_product_isFavorite = false;
    private String nt_product_jsonProductDetail;
    /**
     * Null until the first load completes; getView checks for null and then falls back to the
     * non-critical colour for summary rows.
     */
    private ModelInventoryOfEntity modelInventoryOfEntity;
    private String nt_jsonWritersIdToString;
    private String nt_jsonReadersIdToString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and so these fields, across configuration changes;
        // onCreateView still resets page, the flag and the adapter each time the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fInventoryOfEntity onStart fired");
    }



    @Override
    public void onResume() {
        Log.d("TEAMGRAM", "fInventoryOfEntity onResume fired");
        super.onResume();

        // Set on every resume, so the title is restored when Back returns here from the create
        // screen.
        activity.setTitle(R.string.product_inventory);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);

        fList.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        fList.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
        fList.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        // The pull indicator is hidden, and setRefreshing(true) marks the list as refreshing
        // before the first load. While that state lasts, loadMoreListener refuses to start another
        // task.
        fList.setShowIndicator(false);
        fList.setRefreshing(true);

        // First load: page 1 and a cleared adapter. This also runs when the view is rebuilt after
        // returning from the back stack, so new entries show up.
        RunTask(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onSaveInstanceState fired");
        super.onSaveInstanceState(outState);

    }


    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onAttach fired");

        super.onAttach(activity);
        this.activity = activity;

        asyncListenerInventoryOfEntity = new TaskInventoryOfEntityGet.AsyncListenerInventoryOfEntity() {
            @Override
            public void onComplete(int _page, Boolean _mHaveMoreDataToLoad, int _inventoryOfEntityCountTotalCount, ModelInventoryOfEntity modelInventoryOfEntity) {
                Log.d("TEAMGRAM", "fInventoryOfEntity asyncListenerContactsOfCompany onComplete - _page:" + _page + " - _mHaveMoreDataToLoad:" + _mHaveMoreDataToLoad +
                        " - _inventoryOfEntityCountTotalCount:" + _inventoryOfEntityCountTotalCount);

                // Stores paging state for the next load-more and the model that getView reads for
                // summary-row colouring.
                fInventoryOfEntity.this.page = _page;
                fInventoryOfEntity.this.mHaveMoreDataToLoad = _mHaveMoreDataToLoad;
                fInventoryOfEntity.this.modelInventoryOfEntity = modelInventoryOfEntity;

                // Shows the add button only when the logo id is non-null and empty. A null logo id
                // or a non-empty one hides it.
                if (nt_product_logoId != null && nt_product_logoId.isEmpty()) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }
        };
    }


    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fInventoryOfEntity onDetach fired");

        super.onDetach();

        // Cancels the latest load task, passing true so a running task may be interrupted; null
        // when no load has started.
        if (factory != null) {
            Log.d("TEAMGRAM", "fInventoryOfEntity onDetach - task cancel initiated.");
            factory.cancel(true);
        }
    }


    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fInventoryOfEntity onPause fired");
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // config must be built here, before the bundle handling and RunTask read it;
        // currentSelectedDomain is read before the bundle may switch the domain below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fInventoryOfEntity onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View view = inflater.inflate(R.layout.inventory_of_entity, container, false);


        final Bundle bundle = getArguments();
        // Defaults used when no arguments bundle is given; an entity id of 0 skips the product
        // header setup further down.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name="";
        nt_ProfilePictureFileKey = "";
        nt_product_id = "";
        nt_product_displayname = "";
        nt_product_unit = "";
        nt_product_price = 0.0;
        nt_product_currencyname = "";

        if (bundle != null) {
            selectedDomainOfId = CommonFunctions.getBundleString(bundle, "selectedDomainOfId", "selectedDomainOfId", "");

            // When the caller's domain differs from the saved one, it is saved, so later
            // config.SelectedDomain() calls, including the one passed on by the fab, return it.
            if (!(selectedDomainOfId.equals(config.SelectedDomain()))) {
                Log.d("TEAMGRAM", "fInventoryOfEntity onCreateView - selectedDomainOfId: " + selectedDomainOfId + " != currentDomain: " + config.SelectedDomain() + " changing domain");
                config.SaveSelectedDomain(selectedDomainOfId);
            }

            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_Name = bundle.getString("nt_Name");
            nt_entityType = bundle.getString("nt_entityType");
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
            nt_product_notavaliable = bundle.getBoolean("nt_product_notavaliable", false);
            nt_product_id = bundle.getString("nt_product_id", "");
            nt_product_displayname = bundle.getString("nt_product_displayname", "");
            nt_product_unit = bundle.getString("nt_product_unit_displayname", "");
            nt_product_price = bundle.getDouble("nt_product_price", 0.0);
            nt_product_currencyname = bundle.getString("nt_product_currencyname", "");
            nt_product_vat = bundle.getString("nt_product_vat");
            nt_product_logoId = bundle.getString("nt_product_logoId", "");
            nt_product_noInventory = bundle.getBoolean("nt_product_noInventory", false);
            nt_product_isFavorite = bundle.getBoolean("nt_product_isFavorite", false);
            nt_product_jsonProductDetail = bundle.getString("nt_product_jsonProductDetail");
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString","");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString","");

            Log.d("TEAMGRAM", "fInventoryOfEntity onCreateView bundle: entityId:" + nt_entityId);
        }


        // Paging state restarts here on every view creation, matching the fresh, empty adapter
        // built below.
        page = 1;
        fList = (PullToRefreshListView) view.findViewById(R.id.lstview);
        mHaveMoreDataToLoad = true;


        // Starts with an empty list; rows come from the load task, which is handed this adapter.
        adapter = new ArrayAdapterExtension(getActivity().getApplicationContext(), new ArrayList<ModelInventoryOfEntityListItem>());
        fList.setAdapter(adapter);
        // Reaching the list's end calls loadMoreListener; a pull calls onRefresh.
        fList.setOnLoadMoreListener(loadMoreListener);
        fList.setOnRefreshListener(this);

        // The product header and tabs are set up only for a positive entity id whose type is
        // exactly "Product"; other types leave the header as the layout defines it.
        if (nt_entityId > 0) {
            RelativeLayout productHeader = (RelativeLayout) view.findViewById(R.id.include_product_header);

            if (nt_entityType.equals("Product")) {
                productHeader.setVisibility(View.VISIBLE);

                TabHelpers.setupTabsForProduct(activity, view, getFragmentManager(), config, nt_ProfilePictureFileKey, nt_entityId, nt_Name, nt_product_notavaliable, nt_product_unit, nt_product_price, nt_product_currencyname, nt_product_vat, nt_product_noInventory, nt_product_logoId, nt_product_isFavorite, nt_jsonReadersIdToString, nt_jsonWritersIdToString, nt_product_jsonProductDetail, "inventory");


            }
        }

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Size, colour and then initBackground are applied in this order; the button's visibility
        // is decided later in onComplete.
        fab.setSize(0);
        fab.setColor(Color.parseColor("#ff9900"));
        fab.initBackground();

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("TEAMGRAM", "fProducts fab onClick fired.");

                new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();


                // Forwards the entity and product fields unchanged, plus the currently saved
                // domain, so the create screen gets the same context this screen was opened with.
                fInventoryCreate fcm = new fInventoryCreate();
                Bundle args = new Bundle();
                args.putString("selectedDomainOfId", config.SelectedDomain());
                args.putInt("nt_entityId", nt_entityId);
                args.putString("nt_entityType", nt_entityType);
                args.putString("nt_Name", nt_Name);
                args.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                args.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                args.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                args.putBoolean("nt_product_notavaliable", nt_product_notavaliable);
                args.putString("nt_product_id", nt_product_id);
                args.putString("nt_product_displayname", nt_product_displayname);
                args.putString("nt_product_unit", nt_product_unit);
                args.putDouble("nt_product_price", nt_product_price);
                args.putString("nt_product_currencyname", nt_product_currencyname);
                args.putString("nt_product_vat", nt_product_vat);
                args.putString("nt_product_logoId", nt_product_logoId);
                args.putBoolean("nt_product_noInventory", nt_product_noInventory);
                args.putBoolean("nt_product_isFavorite", nt_product_isFavorite);
                args.putString("nt_product_jsonProductDetail", nt_product_jsonProductDetail);
                fcm.setArguments(args);

                // Replaces the shared content frame and adds the change to the back stack, so Back
                // returns here and the rebuilt view reloads page 1.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fcm, "inventoryCreate");
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });


        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.d("TEAMGRAM", "fInventoryOfEntity onPrepareOptionsMenu fired");
    }


    /**
     * Starts the next page only when no refresh is running and more data is expected, so a
     * pull-refresh and a page load do not run at the same time.
     */
    private PullToRefreshListView.OnLoadMoreListener loadMoreListener = new PullToRefreshListView.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore() {
            if (!fList.isRefreshing()) {
                if (true == mHaveMoreDataToLoad) {
                    Log.d("TEAMGRAM", "fInventoryOfEntity - onLoadMore - Calling RunTask");
                    RunTask(false);
                } else {
                    Log.d("TEAMGRAM", "fInventoryOfEntity - onLoadMore - nomoredatatoload");
                }
            } else {
                Log.d("TEAMGRAM", "fInventoryOfEntity - onLoadMore - Already in refreshing mode.");
            }

            // Returns the flag as it stood before this call, since RunTask's task reports its new
            // value later through onComplete.
            return mHaveMoreDataToLoad;
        }
    };


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("TEAMGRAM", "fInventoryOfEntity onRefresh fired");
        RunTask(true);
    }


    /**
     * Single entry point for loading; true means restart at page 1 and ask the task to clear the
     * adapter, false means fetch the stored page and keep the rows.
     */
    private void RunTask(Boolean clearAdapterToCompleteRefresh) {
        // Sends one analytics event per load, including each load-more, with the class name, the
        // domain read in onCreateView and the entity id.
        MyApplication.getGaTracker().send(new HitBuilders.EventBuilder()
                .setCategory(this.getClass().getSimpleName())
                .setAction(currentSelectedDomain)
                .setLabel(String.valueOf(nt_entityId))
                .build());

        Log.d("TEAMGRAM", "fInventoryOfEntity - RunTask fired - clearAdapterToCompleteRefresh:" + clearAdapterToCompleteRefresh + " - page:" + page + " - adapter.getCount():" + adapter.getCount());

        // For a load-more the page stays as last set by onComplete; for example, if onComplete
        // stored 3, the next scroll-to-end requests page 3.
        if (clearAdapterToCompleteRefresh) {
            page = 1;
        }

        // Each call makes a new task and replaces factory; the page size comes from the saved
        // configuration.
        factory = new TaskInventoryOfEntityGet(asyncListenerInventoryOfEntity, getActivity(), nt_entityId, page, config.PageSize(), null, nt_product_logoId, fList, adapter, clearAdapterToCompleteRefresh);
        factory.execute();

        Log.d("TEAMGRAM", "fInventoryOfEntity - RunTask - exiting");
    }


    /**
     * Rows come in one layout only, so there is a single view type (0).
     */
    public final class ArrayAdapterExtension extends ArrayAdapter<ModelInventoryOfEntityListItem> {
        private ArrayAdapterExtension(Context context, List<ModelInventoryOfEntityListItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");

            // Recycled rows are reused, so every branch below must set each field again, or text
            // and colours from an earlier item would show.
            View rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.inventory_of_entity_row, parent, false);
            }

            final ModelInventoryOfEntityListItem data = getItem(position);

            TextView reason = (TextView) rowView.findViewById(R.id.tv_inventoryreason);
            TextView inventory = (TextView) rowView.findViewById(R.id.tv_inventory);
            TextView stamp = (TextView) rowView.findViewById(R.id.tv_date_who);
            ImageView detailicon = (ImageView) rowView.findViewById(R.id.iv_icon_detail);
            ImageView deleteicon = (ImageView) rowView.findViewById(R.id.iv_icon_delete);
            SwipeLayout sl = (SwipeLayout) rowView.findViewById(R.id.swipe);

            // Listeners are attached again on each bind so they capture this position's item
            // rather than the one the recycled row last showed.
            deleteicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskInventoryDelete.AsyncListenerDeleteInventory asyncListenerDeleteInventory = new TaskInventoryDelete.AsyncListenerDeleteInventory() {
                        @Override
                        public void onComplete(Boolean _result) {
                            Log.d("TEAMGRAM", "fInventoryOfEntity asyncListenerDeleteInventory onComplete - result:" + _result);
                            // Whatever the delete result, the list is reloaded from page 1, so the
                            // removed row and any changed summary are fetched again.
                            RunTask(true);
                        }
                    };

                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.delete))
                            .setMessage(activity.getString(R.string.product_deleteinventory))
                            .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // Runs only after the user confirms; Cancel just closes the
                                    // dialog.
                                    TaskInventoryDelete taskDeleteInventory = new TaskInventoryDelete(activity, asyncListenerDeleteInventory, data.Id, true);
                                    taskDeleteInventory.execute();
                                }}).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }}).show();
                }
            });


            detailicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setMessage(data.Description)
                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                }}).show();
                }
            });


            // The detail icon, which shows the description in a dialog, is hidden when there is no
            // description to show.
            if (data.Description == null || data.Description.isEmpty()) {
                detailicon.setVisibility(View.GONE);
            } else {
                detailicon.setVisibility(View.VISIBLE);
            }

            // A negative Id marks a summary row: the quantity and description go into the reason
            // field, and the quantity and date columns are cleared.
            if (data.Id < 0) {

                // "#,###.#" groups thousands and keeps at most one decimal: 1234.56 becomes
                // "1,234.6" and 5.0 becomes "5".
                String inventoryTitle = new DecimalFormat("#,###.#").format(data.Quantity);
                if (data.Description != null) {
                    inventoryTitle = inventoryTitle + " " + data.Description;
                }

                // A missing critical level is written back into the model as 0.0, so the
                // comparison below never sees null.
                if (modelInventoryOfEntity != null && modelInventoryOfEntity.ProductCriticalInventory == null)
                    modelInventoryOfEntity.ProductCriticalInventory = 0.0;

                // At or below the critical level the text is red, otherwise purple; for example,
                // inventory 3 with critical 5 is red, 6 is purple, and 0 with no critical level
                // set is red.
                if (modelInventoryOfEntity != null && modelInventoryOfEntity.Inventory <= modelInventoryOfEntity.ProductCriticalInventory) {
                    reason.setTextColor(Color.parseColor("#ff0000"));
                } else {
                    reason.setTextColor(Color.parseColor("#9c28af"));
                }

                reason.setText(inventoryTitle);
                inventory.setText(null);
                stamp.setText(null);
            } else {
                // Ordinary entries reset the colour to black, since a recycled row may have been a
                // red or purple summary row.
                reason.setTextColor(Color.parseColor("#000000"));
                reason.setText(data.Reason);

                String inventoryValue = new DecimalFormat("#,###.#").format(data.Quantity);
                inventory.setText(inventoryValue);

                DateTime dateTime = new DateTime(data.Indate);
                String xParsedDate = RelDate.DateViewer(activity, dateTime, false, true, true, false);
                // The stamp joins the entering user's display name and the relative date with a
                // middle dot.
                stamp.setText(data.EnteredByIndividualDisplayname + " \u00b7 " + xParsedDate);
            }
            return rowView;
        }
    }
}
