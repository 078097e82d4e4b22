/*
 * Shows, in a one-row list, the purchase that an accounting record belongs to, and opens that
 * purchase's detail screen when the row is tapped. onCreateView reads the record as JSON from the
 * fragment arguments and builds the RecyclerView. It then fills ArrayAdapterExtension with the
 * record's BelongsToPurchase, or with nothing if it is null. The adapter binds purchase rows and
 * switches between the list and the empty-state text as it binds. The row holder's click handler
 * uses the inherited domain value, read in onCreateView, when it opens the detail fragment.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivik.DividerItemDecoration;
import com.syvivik.R;
import com.syvivik.RecyclerListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.CommonFunctionsPurchase;
import helpers.Config;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingDetail;
import models.ModelPurchases;

import org.joda.time.DateTime;

/**
 * Tab fragment that lists the purchase linked to a single accounting detail; config and
 * currentSelectedDomain are inherited fields that onCreateView fills from the default shared
 * preferences.
 */
public class fAccountingDetailTabRelatedPurchases extends BaseFragment {
    private Gson gson;
    /**
     * Parsed from the "jsonAccountingDetail" argument in onCreateView; its BelongsToPurchase
     * decides whether the list or the empty text is shown.
     */
    private ModelAccountingDetail accountingDetail;
    private TextView empty_view;
    
    private Activity activity;
    private RecyclerView mRecyclerView;
    private ArrayAdapterExtension adapterRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;
    
    /**
     * Filled from the "nt_entityId" and "nt_entityType" arguments; the id defaults to 0 when the
     * key is absent.
     */
    private int nt_entityId = 0;
    private String nt_entityType = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, but onCreateView still runs
        // again and rebuilds the view and adapter each time.
        setRetainInstance(true);
        // Registers for options-menu callbacks; the overrides below only log and defer to the base
        // class.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onResume fired");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(final Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onAttach fired");
        super.onAttach(activity);
        // Kept so that preferences, layout managers, date formatting and placeholder views can use
        // the host activity.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onPause fired");       
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPreferences);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);
        View view = inflater.inflate(R.layout.accounting_detail_tab, container, false);
        // The date pattern lets Gson parse timestamps such as 2020-01-31T14:05:00 in the JSON
        // argument into Date fields, including OrderDate used during binding.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        Bundle args = this.getArguments();
        if (args != null)
        {           
            String jsonAccountingDetail = args.getString("jsonAccountingDetail");
            // Without arguments accountingDetail keeps its previous value, so a retained instance
            // can reuse what it parsed earlier.
            accountingDetail = this.gson.fromJson(jsonAccountingDetail, ModelAccountingDetail.class);
            nt_entityId = args.getInt("nt_entityId", 0);
            nt_entityType = args.getString("nt_entityType");
            Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onCreateView  - nt_entityId:" + nt_entityId + " - nt_entityType:" + nt_entityType);
        }
        
        empty_view = (TextView) view.findViewById(R.id.empty_view);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // Nested scrolling is turned off so the list scrolls with its enclosing tab container
        // rather than on its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Portrait gets a single column; landscape gets a two-column vertical grid, and
        // GridLayoutManager can be stored here because it extends LinearLayoutManager.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            mLinearLayoutManager = new LinearLayoutManager(activity);
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Sets the first visibility state before the adapter binds; onBindViewHolder sets it again
        // while rows are bound.
        if (accountingDetail.BelongsToPurchase == null) {
            empty_view.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }            

        // The list holds at most one entry, the purchase this accounting record belongs to.
        List<ModelPurchases.Purchases> items = new ArrayList<ModelPurchases.Purchases>();
        if (accountingDetail.BelongsToPurchase != null)
            items.add(accountingDetail.BelongsToPurchase);

        // The adapter starts with an empty list and then receives the items through addAll, so
        // both the list and the adapter are rebuilt whenever the view is recreated.
        adapterRecyclerView = new ArrayAdapterExtension(new ArrayList<ModelPurchases.Purchases>());
        mRecyclerView.setAdapter(adapterRecyclerView);
        adapterRecyclerView.addAll(items);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }   

    @Override
    public void onPrepareOptionsMenu(Menu menu) 
    {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }
    
    /* RecyclerView Adapter */
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelPurchases.Purchases>
    {
        /**
         * View-type codes; getItemViewType below also returns 111 for an empty list, which
         * onCreateViewHolder maps to EmptyViewHolder.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;    
        
        public ArrayAdapterExtension(List<ModelPurchases.Purchases> items) {
            super(items);
        }
        
        /**
         * Stable ids come from the purchase Id for real rows; the placeholder types and an empty
         * or null list give -1.
         */
        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_NONE || mDataList == null || mDataList.size() <= 0)
                return -1;
            else {
                ModelPurchases.Purchases itemData = mDataList.get(position);
                if (itemData != null)
                    return itemData.Id;
                else
                    return -1;
            }
        }

        /**
         * Example with one purchase: position 0 gives TYPE_ITEM and position 1, one past the end,
         * gives TYPE_NONE; with zero purchases every position gives 111; a null list gives -1,
         * which equals TYPE_NONE.
         */
        @Override
        public int getItemViewType(int position) {
            if (getList() == null)
                return -1;
            else if (getList().size() == 0) 
                return 111;
            else if (position == getList().size())
                return TYPE_NONE;
            else
                return TYPE_ITEM;
        }

        /**
         * Row and footer layouts are inflated without a parent, so explicit full-width,
         * wrap-content layout params are set; the none and empty cases use a bare View that shows
         * nothing.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == TYPE_ITEM)
            {
                ItemViewHolder itemViewHolder = null;

                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchases_row, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemViewHolder = new ItemViewHolder(itemView);

                return itemViewHolder;

            } else if (viewType == TYPE_FOOTER) {

                FooterViewHolder footerHolder = null;

                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footerHolder = new FooterViewHolder(itemView);

                return footerHolder;

            } else if (viewType == TYPE_NONE) {

                RecyclerView.ViewHolder vh = new NoneViewHolder(new View(activity));
                return vh;

            } else if (viewType == 111) {

                RecyclerView.ViewHolder vh = new EmptyViewHolder(new View(activity));
                return vh;

            }

            // Reached for any view type not listed above, such as a code the base adapter
            // supplies.
            return null;
        }

        /**
         * Hooks from RecyclerListAdapter that route to the standard RecyclerView create and bind
         * methods, so both paths share one implementation.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {   
            return onCreateViewHolder(parent, viewType);
        }    

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindViewHolder(holder, position);
        }       
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Binding any holder first assumes there is content to show; the EmptyViewHolder
            // branch below reverses this when the list is empty.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (holder instanceof ItemViewHolder) {
                ModelPurchases.Purchases itemData = (ModelPurchases.Purchases) getList().get(position);

                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Color must be a string that Color.parseColor accepts, such as "#FF8800".
                itemViewHolder.widget_color_purchase.setBackgroundColor(Color.parseColor(itemData.Color));
                itemViewHolder.tv_purchaseno.setText(itemData.Displayname);
                // The status-stage text is set first so that the order date can be appended to it
                // below, e.g. a stage text followed by " · " and the formatted date.
                itemViewHolder.tv_stage_purchase.setText(CommonFunctionsPurchase.getPurchaseStatusStageText(activity, itemData));

                // Rows are recycled, so each optional field is cleared with null when absent
                // instead of keeping text from an earlier binding.
                if (itemData.RelatedEntity != null) {
                    itemViewHolder.tv_related.setText(itemData.RelatedEntity.Displayname);
                } else {
                    itemViewHolder.tv_related.setText(null);
                }

                if (itemData.OrderDate != null) {
                    String orderdate = RelDate.DateViewer(activity, new DateTime(itemData.OrderDate), false, true, true, false);
                    itemViewHolder.tv_stage_purchase.setText(itemViewHolder.tv_stage_purchase.getText() + " \u00B7 " + orderdate);
                }
                // Totals appear only when the user has the price right for the "Purchases" section
                // and the purchase has a DiscountedTotal.
                Boolean hasPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Purchases");
                if (itemData.DiscountedTotal != null && hasPriceRight) {
                    // Fixed to exactly two decimals in the device locale, so 1234.5 appears as
                    // 1,234.50 under a US locale before the helper adds the currency name.
                    NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
                    nf.setMinimumFractionDigits(2);
                    nf.setMaximumFractionDigits(2);
                    itemViewHolder.tv_discountedTotal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, itemData.DiscountedTotal, itemData.CurrencyName, false));
                } else {
                    itemViewHolder.tv_discountedTotal.setText(null);
                }
            }
            else if (holder instanceof NoneViewHolder) {
            }
            else if (holder instanceof EmptyViewHolder) {
                // An empty list binds this placeholder, so the list is hidden and the empty text
                // shown instead.
                Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            }
            else if (holder instanceof FooterViewHolder) {        
                FooterViewHolder footerHolder = (FooterViewHolder)holder;
                // Footer rows show an indeterminate spinner through ContentLoadingProgressBar.
                footerHolder.progressBar.setIndeterminate(true);
                footerHolder.progressBar.show();
            }
        }       

        // inner class to hold a reference to each item of RecyclerView 
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View widget_color_purchase;
            TextView tv_purchaseno;
            TextView tv_discountedTotal;
            TextView tv_related;
            TextView tv_stage_purchase;

            public ItemViewHolder(View itemView) {
                super(itemView);
                
                widget_color_purchase = itemView.findViewById(R.id.widget_color_purchase);
                tv_purchaseno = (TextView) itemView.findViewById(R.id.tv_purchaseno);
                tv_discountedTotal = (TextView) itemView.findViewById(R.id.tv_discountedTotal);
                tv_related = (TextView) itemView.findViewById(R.id.tv_related);
                tv_stage_purchase = (TextView) itemView.findViewById(R.id.tv_stage_purchase);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // The layout position indexes getList() directly, which matches because purchase
                // rows occupy positions 0 through size minus one.
                int position = getLayoutPosition();
                ModelPurchases.Purchases itemData = (ModelPurchases.Purchases) getList().get(position);
                Log.d("TEAMGRAM", "fAccountingDetailTabRelatedPurchases RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Displayname + " - itemData.Id:" + itemData.Id);
                
                // Only positive ids open the detail screen; an id of 0 or less ignores the tap.
                if (itemData.Id > 0) {
                    fPurchaseDetail newFragment = new fPurchaseDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", itemData.Id);
                    // Passes the current domain along with the id so the detail screen loads the
                    // purchase from the same domain.
                    args.putString("selectedDomainOfId", currentSelectedDomain);
                    
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // Replaces the main content frame under the tag "purchaseDetail" and adds the
                    // change to the back stack, so pressing Back returns to this tab.
                    transaction.replace(R.id.content_frame, newFragment,"purchaseDetail");
                    transaction.addToBackStack(null);
    
                    // Lets the commit go ahead instead of throwing when the activity has already
                    // saved its state.
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        /**
         * Holder for the progress footer row; its spinner is started in onBindViewHolder.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;
            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }      

        /**
         * Placeholder for the 111 empty-list type; its binding swaps the list for the empty text.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
        
        /**
         * Placeholder for the position one past the last item; its binding does nothing.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder { 
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
    /* RecyclerView Adapter End */    
}
