/*
 * Shows the single order an accounting entry belongs to as one row in a RecyclerView, and opens
 * that order's detail screen when the row is tapped. onCreateView reads the selected domain from
 * shared preferences and parses the accounting entry that arrives as JSON in the arguments. It
 * then picks a list or a two-column grid by screen orientation and hands a one-element list to the
 * inner adapter. The adapter maps positions to view types, builds and binds the order row, and
 * toggles the fragment's empty_view and mRecyclerView at bind time after onCreateView has set them
 * once. The Activity stored in onAttach serves as context for preferences, views, formatting and
 * dates.
 */
package fragments;

import android.annotation.SuppressLint;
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
import helpers.CommonFunctionsOrder;
import helpers.Config;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingDetail;
import models.ModelOrders;

import org.joda.time.DateTime;

public class fAccountingDetailTabRelatedOrders extends BaseFragment {

    /**
     * Created anew on every onCreateView, so a retained instance gets a fresh adapter for each
     * rebuilt view.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * Typed as LinearLayoutManager so it can also hold the GridLayoutManager used in landscape,
     * which extends it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Parsed from the "jsonAccountingDetail" argument; its BelongsToOrder decides whether the list
     * or empty_view is shown first.
     */
    private ModelAccountingDetail accountingDetail;

    /**
     * Shown instead of the list when there is no related order; both onCreateView and the
     * adapter's binding switch it.
     */
    private TextView empty_view;

    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, and used as context for
     * preferences, views, number formatting and dates.
     */
    private Activity activity;
    private Gson gson;


    /**
     * Notification entity id and type, read from the arguments; in this class they are only
     * written to the log.
     */
    private int nt_entityId = 0;
    private String nt_entityType = "";


    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, while
        // onCreateView still rebuilds the view for the new orientation.
        setRetainInstance(true);
        // Needed for the system to call onPrepareOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onStart fired");
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onResume fired");
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onDetach fired");
        super.onDetach();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onPause fired");
        super.onPause();
    }

    /**
     * The arguments must carry "jsonAccountingDetail", because BelongsToOrder is read from the
     * parsed entry further down.
     */
    @SuppressLint("LongLogTag")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        // Config laden
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Load Config into helper class
        config = new Config(sharedPrefs);

        // Maindomain setzen aus preferences
        currentSelectedDomain = config.SelectedDomain();

        // config and currentSelectedDomain are inherited fields; the domain set above is later
        // passed to the order detail screen as selectedDomainOfId.
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        // Fragment Layout View laden
        View view = inflater.inflate(R.layout.accounting_detail_tab, container, false);


        // GSON Builder mit Datumsformat
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();


        // Übergebene Argumente lesen
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // Accounting Entry aus dem json lesen
            String jsonAccountingDetail = bundle.getString("jsonAccountingDetail");
            accountingDetail = gson.fromJson(jsonAccountingDetail, ModelAccountingDetail.class);

            // Notification Entity Id und Typ
            nt_entityId = bundle.getInt("nt_entityId",0);
            // getString returns null when the key is missing, replacing the field's "" default.
            nt_entityType = bundle.getString("nt_entityType");

            Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onCreateView  - nt_entityId:" + nt_entityId + " - nt_entityType:" + nt_entityType);
        }

        empty_view = (TextView) view.findViewById(R.id.empty_view);

        // RECYCLERVIEW
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        // Stops the list from taking part in nested scrolling, leaving scrolling to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // Prüfen ob Portrait oder Landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait - Liste
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape - zweispaltiges Raster
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }
        // Portrait gives a single-column list, landscape a grid of two columns; the list lays out
        // no rows without a layout manager.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Modellliste init
        List<ModelOrders.Orders> itemList = new ArrayList<ModelOrders.Orders>();


        // Wenn der BelongsToOrder Feld gefuellt ist, das Empty VIew ausblenden.
        if (accountingDetail.BelongsToOrder==null) {

            // With no related order the empty text shows and the list is hidden; onBindViewHolder
            // later makes the list visible again whenever a row is bound.
            empty_view.setVisibility(android.view.View.VISIBLE);
            mRecyclerView.setVisibility(android.view.View.GONE);
        }
        else
        {
            empty_view.setVisibility(android.view.View.GONE);
            mRecyclerView.setVisibility(android.view.View.VISIBLE);
        }


        // The list always gets exactly one element, the related order as parsed from the JSON.
        itemList.add(accountingDetail.BelongsToOrder);


        // The adapter starts from an empty list and is filled through addAll only after it is
        // attached to the RecyclerView.
        adapterRecyclerView = new ArrayAdapterExtension(new ArrayList<ModelOrders.Orders>());
        mRecyclerView.setAdapter(adapterRecyclerView);
        // Daten anzeigen
        adapterRecyclerView.addAll(itemList);


        return view;
    }


    /* EVENT ONCLICK ITEM - In den ArrayApdter direkt integriert */


    @SuppressLint("LongLogTag")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId() );
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }

    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelOrders.Orders> {

        /**
         * View type codes returned by getItemViewType; the literal 111 used below for an empty
         * list acts as a further type handled by EmptyViewHolder.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        public ArrayAdapterExtension(List data) {
            super(data);
        }


        @Override
        public long getItemId(int position) {

            // Only item positions of a non-empty list yield an id; other types and null entries
            // give -1. Example: one order with Id 42 at position 0 returns 42.
            if ((getItemViewType(position) != TYPE_FOOTER) &&
                    (getItemViewType(position) != TYPE_NONE) && mDataList != null && mDataList.size() >0) {
                // Daten nach Position erhalten
                ModelOrders.Orders itemData = mDataList.get(position);
                if (itemData != null)
                    return itemData.Id;
            }

            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            // Cases are checked in order: no list, empty list, position one past the end,
            // otherwise a real order. With one order, position 0 gives TYPE_ITEM and position 1
            // gives TYPE_NONE.
            if (getList() == null)
                return TYPE_NONE;

            // Leere Liste
            if (getList().size() == 0) {
                // Marks the empty state; onCreateViewHolder turns it into an EmptyViewHolder whose
                // binding shows empty_view and hides the list.
                return 111;
            }


            if (position == getList().size()) {
                return TYPE_NONE;
            }

            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {

                // Inflating with a null parent drops the root layout params from the XML, so
                // full-width, wrap-height params are set by hand below.
                @SuppressLint("InflateParams")
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_row, null);

                itemView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemViewHolder(itemView);
            } else if (viewType == TYPE_FOOTER) {

                @SuppressLint("InflateParams")
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);

                itemView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(itemView);
            } else if (viewType == TYPE_NONE)
            {
                // Leeres Layout
                View itemView= new View(activity);
                // A bare View serves as placeholder; nothing is bound to it.
                return new NoneViewHolder(itemView);
            } else if (viewType == 111)
            {

                // Leeres Layout
                View itemView= new View(activity);
                return new EmptyViewHolder(itemView);
            }


            // Any other view type yields no holder.
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            // Routes the base adapter's creation hook into the same type switch as
            // onCreateViewHolder.
            return onCreateViewHolder(parent,viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder normalHolder, int position) {
            // Routes the base adapter's binding hook into onBindViewHolder.
            onBindViewHolder(normalHolder,position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Vorsichtshalber auf jedenfall immer die ListView anzeigen
            // und die Leer Textanzeige ausblenden
            mRecyclerView.setVisibility(View.VISIBLE);
            // This reset runs on every bind before the type check, so the EmptyViewHolder branch
            // further down can hide the list again and win for that bind.
            empty_view.setVisibility(View.GONE);


            // Color.parseColor needs a color string such as "#FF0000" in itemData.Color and throws
            // IllegalArgumentException for text it cannot parse.
            if (holder instanceof ItemViewHolder) {

                // Daten nach Position erhalten
                ModelOrders.Orders itemData = (ModelOrders.Orders) getList().get(position);

                // Daten für RecyclerView aktuallisieren
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

                // Color
                itemViewHolder.widget_color_order.setBackgroundColor(Color.parseColor(itemData.Color));

                // Displayname / Nummer
                itemViewHolder.tv_orderno.setText(itemData.Displayname);

                // Status / OrderStage
                itemViewHolder.tv_stage_order.setText(CommonFunctionsOrder.getOrderStatusStageText(activity,itemData));


                /// RelatedEntity
                if (itemData.RelatedEntity != null)
                    itemViewHolder.tv_related.setText(itemData.RelatedEntity.Displayname);
                else
                    itemViewHolder.tv_related.setText(null);


                // OrderDate + Uhrzeit Anzeigen
                if (itemData.OrderDate != null){
                    String strOrderDate = RelDate.DateViewer(activity, new DateTime(itemData.OrderDate), false, true, true, false);
                    // The stage text set above gets the formatted order date appended after " · ",
                    // so a stage of "Open" becomes "Open · " followed by the date.
                    itemViewHolder.tv_stage_order.setText(itemViewHolder.tv_stage_order.getText() + " · " + strOrderDate);
                }


                // | PRICERIGHT CHECK
                final Boolean hasPriceRight = CommonFunctions.hasSectionPriceRight(activity, "Orders");


                // The total shows only when present and the user holds the price right for the
                // "Orders" section; otherwise the text is cleared so a reused row keeps no old
                // amount.
                if (itemData.DiscountedTotal != null && hasPriceRight) {
                    // Default locale with exactly two fraction digits; for example 1234.5 formats
                    // as 1,234.50 under a US locale or 1.234,50 under a German one.
                    NumberFormat currencyFormatter = NumberFormat.getInstance(Locale.getDefault());
                    currencyFormatter.setMinimumFractionDigits(2);
                    currencyFormatter.setMaximumFractionDigits(2);
                    itemViewHolder.tv_discountedTotal.setText(CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatter,itemData.DiscountedTotal, itemData.CurrencyName,false));

                }
                else
                    itemViewHolder.tv_discountedTotal.setText(null);
                // | PRICERIGHT CHECK ENDE

            }
            else if (holder instanceof NoneViewHolder) {
                // nichts anzuzeigen
            }
            else if (holder instanceof EmptyViewHolder) {

                // Reached only for the 111 type of an empty list, and undoes the visibility reset
                // at the top of this method.
                Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview" );
                // empty view sichtbar machen
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            }
            else if (holder instanceof FooterViewHolder) {

                FooterViewHolder footerViewHolder = (FooterViewHolder)holder;

                // The footer shows an indeterminate spinner while bound.
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }





        /**
         * Placeholder for positions without an order, such as the one past the end; binding leaves
         * it blank.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Holder for one order row; a tap anywhere on the row opens that order's detail.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

            View widget_color_order;
            TextView tv_orderno;
            TextView tv_discountedTotal;
            TextView tv_related;
            TextView tv_stage_order;

            public ItemViewHolder(View itemView) {
                super(itemView);

                widget_color_order = itemView.findViewById(R.id.widget_color_order);
                tv_orderno = (TextView) itemView.findViewById(R.id.tv_orderno);
                tv_discountedTotal = (TextView) itemView.findViewById(R.id.tv_discountedTotal);

                tv_related = (TextView) itemView.findViewById(R.id.tv_related);
                tv_stage_order = (TextView) itemView.findViewById(R.id.tv_stage_order);

                itemView.setOnClickListener(this);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {

                // ArrayList Position holen
                int position = getLayoutPosition();
                // getLayoutPosition gives the row's position in the current layout, used to look
                // the order up in the adapter list.
                ModelOrders.Orders itemData = (ModelOrders.Orders) getList().get(position);

                Log.d("TEAMGRAM", "fAccountingDetailTabRelatedOrders RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.Displayname + " - itemData.Id:" + itemData.Id);


                // Detail öffnen

                if (itemData.Id > 0) {


                    // Only orders with a positive Id open a detail; others are just logged.
                    fOrderDetail details = new fOrderDetail();
                    Bundle args = new Bundle();
                    args.putInt("id", itemData.Id);
                    // The detail fragment receives the order id and the domain read from
                    // preferences in onCreateView.
                    args.putString("selectedDomainOfId", currentSelectedDomain);


                    details.setArguments(args);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, details, "orderDetail");


                    // Adding to the back stack lets Back return to this screen.
                    fragmentTransaction.addToBackStack(null);
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state, but such a transaction can be lost when that state is restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }






            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {

            /**
             * Looked up by R.id.progressbar in the recyclerview_footer layout.
             */
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar)itemView.findViewById(R.id.progressbar);
            }
        }


        /**
         * Marker holder for the empty-list type; its binding is where empty_view is shown.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
