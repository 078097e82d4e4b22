/*
 * Shows the transactions linked to one accounting record as a list, and opens the detail screen of
 * a transaction when its row is tapped. onCreateView reads the record from the fragment arguments
 * as JSON and builds a RecyclerView: a one-column list in portrait or a two-column grid in
 * landscape. It then hands the record's XTransactions to the nested adapter. The adapter picks a
 * view type for each position, creates a row or a placeholder holder, and fills each row with
 * formatted dates, a transaction type label and two amounts. The adapter and its holders read the
 * fragment's views and entity fields, so they only work after onCreateView has run.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import models.ModelAccountingDetail;
import models.ModelAccountingXTransactionItem;

import org.joda.time.DateTime;

public class fAccountingDetailTabTransactions extends BaseFragment {
    /**
     * Set in onAttach and used as the Context for preferences, layout managers, placeholder views
     * and date formatting.
     */
    private Activity activity;
    private Gson gson;
    private ArrayAdapterExtension adapterRecyclerView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private TextView empty_view;
    /**
     * Parsed from the arguments in onCreateView; its XTransactions list is what the adapter shows.
     */
    private ModelAccountingDetail accountingDetail;

    /**
     * Entity context that a row tap forwards to the detail screen; the id stays 0 when the
     * arguments lack it.
     */
    private int nt_entityId = 0;
    private String nt_entityType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onCreate fired");
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes such as rotation. onCreateView still
        // runs again and rebuilds the views, adapter and layout manager, so the orientation check
        // picks the new layout.
        setRetainInstance(true);
        // Registers for menu callbacks so onPrepareOptionsMenu and onOptionsItemSelected are
        // called; both only log and defer to the base class.
        setHasOptionsMenu(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onResume fired");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onSaveInstanceState fired");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onAttach fired");
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the selected domain each time the view is built; onClick later forwards it to the
        // detail screen as selectedDomainOfId.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(settings);
        currentSelectedDomain = config.SelectedDomain();
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);


        View rootView = inflater.inflate(R.layout.accounting_detail_tab, container, false);
        // Date fields in the JSON must match this pattern, which has no time zone part.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // The record and the entity id and type come only from the arguments. The type may be
        // null, and both entity values are passed on unchanged when a row is tapped.
        Bundle b = getArguments();
        if(b != null){
            String jsonAccountingDetail = getArguments().getString("jsonAccountingDetail");
            accountingDetail = gson.fromJson(jsonAccountingDetail, ModelAccountingDetail.class);

            nt_entityId = getArguments().getInt("nt_entityId", 0);
            nt_entityType = getArguments().getString("nt_entityType");
            Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onCreateView  - nt_entityId:" + nt_entityId + " - nt_entityType:" + nt_entityType);
        }

        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        mRecyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with no list; the rows arrive through addAll after visibility has been chosen.
        adapterRecyclerView = new ArrayAdapterExtension(null);
        mRecyclerView.setAdapter(adapterRecyclerView);
        // GridLayoutManager extends LinearLayoutManager, so either one fits the same field; in
        // landscape two rows sit side by side.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
        }
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Chooses between the empty message and the list before binding; onBindViewHolder can flip
        // this again later.
        if(accountingDetail.XTransactions.size() == 0) {
            empty_view.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        adapterRecyclerView.addAll(accountingDetail.XTransactions);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fAccountingDetailTabTransactions onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps the transaction items to rows. Its view types are TYPE_ITEM for real items, TYPE_NONE
     * for blank placeholders, and code 111 for an existing but empty list.
     */
    public final class ArrayAdapterExtension extends RecyclerListAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        public ArrayAdapterExtension(List dataList) {
            super(dataList);
        }

        @Override
        public long getItemId(int position) {

            // Footer and placeholder positions have no model behind them, so they get -1. For
            // example, with three items position 3 is TYPE_NONE and returns -1 without reading
            // mDataList.
            if (getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_NONE)
                return -1;

            // An empty or null list also yields -1. Otherwise the stable id is the item's Id, or
            // -1 for a null entry.
            if (mDataList != null && mDataList.size() > 0) {
                ModelAccountingXTransactionItem item = (ModelAccountingXTransactionItem) mDataList.get(position);
                return item == null ? -1 : item.Id;
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            // A null list maps every position to TYPE_NONE, and an empty list maps it to 111,
            // whose holder shows the empty message. The position just past the last item is
            // TYPE_NONE. With two items, positions 0 and 1 are TYPE_ITEM and position 2 is
            // TYPE_NONE.
            if (getList() == null)
                viewType = TYPE_NONE;
            else if (getList().size() == 0)
                viewType = 111; // empty list view type
            else if (position == getList().size())
                viewType = TYPE_NONE;
            else
                viewType = TYPE_ITEM;

            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_ITEM) {
                // Inflated without a parent, so the layout's own root parameters are dropped; the
                // next line gives the row full width and content height instead.
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_detail_tab_transactions_row, null);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                return new ItemViewHolder(row);
            } else if (viewType == TYPE_FOOTER) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FooterViewHolder(row);
            } else if (viewType == TYPE_NONE) {
                // A bare View with no content stands in for positions that have no item.
                View row = new View(activity);

                return new NoneViewHolder(row);
            } else if (viewType == 111) {
                // Same empty View, but wrapped in EmptyViewHolder so that binding can recognise
                // the empty-list case.
                View row = new View(activity);

                return new ArrayAdapterExtension.EmptyViewHolder(row);
            }

            // Any other view type yields null.
            return null;
        }

        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            // Lets the base adapter's own creation path reach the same view types as
            // RecyclerView's.
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Sends the base adapter's binding path through the same logic.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Every bind first assumes there is data and shows the list. The EmptyViewHolder
            // branch runs after this reset, so binding the 111 placeholder is what hides the list
            // again.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                ModelAccountingXTransactionItem itemData = (ModelAccountingXTransactionItem) getList().get(position);

                Boolean currencyFormatEnabled = false;

                // Uses the default locale with exactly two decimals; in a US English locale 1234.5
                // becomes 1,234.50.
                NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
                formatter.setMinimumFractionDigits(2);
                formatter.setMaximumFractionDigits(2);

                String dateVal = "";
                String dueVal = "";

                // A null date clears the text, since a recycled holder would otherwise keep the
                // previous row's value.
                if(itemData.ItemTransactionDate != null) {
                    dateVal = RelDate.DateViewer(activity, new DateTime(itemData.ItemTransactionDate), false, true, true, true);

                    ((ItemViewHolder) holder).tv_dateVal.setText(dateVal);
                } else {
                    ((ItemViewHolder) holder).tv_dateVal.setText(null);
                }

                if(itemData.ItemDueDate != null) {
                    dueVal = RelDate.DateViewer(activity, new DateTime(itemData.ItemDueDate), false, true, true, true);

                    ((ItemViewHolder) holder).tv_dueVal.setText(dueVal);
                } else {
                    ((ItemViewHolder) holder).tv_dueVal.setText(null);
                }

                // A missing or empty description hides both the title and the value; the old text
                // stays in the view but cannot be seen.
                if(itemData.ItemDescription != null && !itemData.ItemDescription.isEmpty()) {
                    ((ItemViewHolder) holder).tv_description.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).tv_descriptionVal.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).tv_descriptionVal.setText(itemData.ItemDescription);
                } else {
                    ((ItemViewHolder) holder).tv_description.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).tv_descriptionVal.setVisibility(View.GONE);
                }

                // Codes 0 to 7 map to localized labels; any other code leaves the label blank.
                String transactionVal = "";
                switch (itemData.ItemTransactionType) {
                    case 0:
                        transactionVal = getString(R.string.accounting_transactionTypes_Collection);
                        break;
                    case 1:
                        transactionVal = getString(R.string.accounting_transactionTypes_Payment);
                        break;
                    case 2:
                        transactionVal = getString(R.string.accounting_transactionTypes_SalesInvoice);
                        break;
                    case 3:
                        transactionVal = getString(R.string.accounting_transactionTypes_ReturnOfSale);
                        break;
                    case 4:
                        transactionVal = getString(R.string.accounting_transactionTypes_PurchaseInvoice);
                        break;
                    case 5:
                        transactionVal = getString(R.string.accounting_transactionTypes_ReturnOfPurchase);
                        break;
                    case 6:
                        transactionVal = getString(R.string.accounting_transactionTypes_DebitNote);
                        break;
                    case 7:
                        transactionVal = getString(R.string.accounting_transactionTypes_CreditNote);
                        break;
                }

                ((ItemViewHolder) holder).tv_transactionVal.setText(transactionVal);

                // Math.abs drops the sign, so amounts of -150 and 150 both reach the helper as
                // 150.
                String amountVal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, Math.abs(itemData.ItemAmount.doubleValue()), itemData.ItemCurrencyName, currencyFormatEnabled);

                ((ItemViewHolder) holder).tv_amountVal.setText(amountVal);

                // The applied amount Xamount is formatted the same way and is also unsigned.
                String appliedVal = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(formatter, Math.abs(itemData.Xamount.doubleValue()), itemData.ItemCurrencyName, currencyFormatEnabled);

                ((ItemViewHolder) holder).tv_appliedVal.setText(appliedVal);

            } else if (holder instanceof NoneViewHolder) {
                // nothing to bind

            } else if (holder instanceof ArrayAdapterExtension.EmptyViewHolder) {

                // Reached only for view type 111, that is, when the list exists but holds no
                // items.
                Log.d("TEAMGRAM", "fAccountingDetailTabTransactions - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);

            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // Shows an indeterminate spinner; ContentLoadingProgressBar.show may wait a short
                // delay before it appears.
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }


        /**
         * Holds a row's value views, which onBindViewHolder fills, and its title views. The titles
         * keep the layout's text, except tv_description, whose visibility follows the description.
         * The whole row is the click target.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv_dateVal;
            TextView tv_dueVal;
            TextView tv_transactionVal;
            TextView tv_amountVal;
            TextView tv_appliedVal;
            TextView tv_descriptionVal;

            TextView tv_date;
            TextView tv_due;
            TextView tv_transaction;
            TextView tv_amount;
            TextView tv_applied;
            TextView tv_description;

            public ItemViewHolder(View itemView) {
                super(itemView);

                tv_dateVal = (TextView) itemView.findViewById(R.id.tv_dateVal);
                tv_dueVal = (TextView) itemView.findViewById(R.id.tv_dueVal);
                tv_transactionVal = (TextView) itemView.findViewById(R.id.tv_transactionVal);
                tv_amountVal = (TextView) itemView.findViewById(R.id.tv_amountVal);
                tv_appliedVal = (TextView) itemView.findViewById(R.id.tv_appliedVal);
                tv_descriptionVal = (TextView) itemView.findViewById(R.id.tv_descriptionVal);

                // Field Titles
                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_due = (TextView) itemView.findViewById(R.id.tv_due);
                tv_transaction = (TextView) itemView.findViewById(R.id.tv_transaction);
                tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
                tv_applied = (TextView) itemView.findViewById(R.id.tv_applied);
                tv_description = (TextView) itemView.findViewById(R.id.tv_description);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Uses the layout position to find the tapped item in the current list.
                int currentPosition = getLayoutPosition();

                ModelAccountingXTransactionItem itemData = (ModelAccountingXTransactionItem) getList().get(currentPosition);
                Log.d("TEAMGRAM", "fAccountingDetailTabTransactions RecyclerView.ViewHolder onCreateViewHolder onClick - :" + itemData.ItemDescription + " - itemData.Id:" + itemData.Id);
                // Only items with a positive Id open a detail; the check uses Id, but the id
                // argument sent is ItemId.
                if (itemData.Id > 0) {
                    fAccountingDetail fragment = new fAccountingDetail();

                    Bundle arguments = new Bundle();
                    arguments.putInt("id", itemData.ItemId);
                    arguments.putInt("nt_entityId", nt_entityId);
                    arguments.putString("nt_entityType", nt_entityType);
                    arguments.putString("selectedDomainOfId", currentSelectedDomain);
                    fragment.setArguments(arguments);

                    // Replaces the main content frame with the detail and adds it to the back
                    // stack, so Back returns to this list. commitAllowingStateLoss commits even
                    // after state was saved, and the change may then be lost on restore.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment, "accountingDetail");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        /**
         * Holds the progress bar from the recyclerview_footer layout.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);

                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Marker holder with no views of its own; onBindViewHolder checks its type to show the
         * empty message.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Marker holder for blank placeholder positions; binding it does nothing.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
