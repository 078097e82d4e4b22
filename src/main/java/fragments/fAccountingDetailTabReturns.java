/*
 * Shows the returns held in one accounting detail as a scrolling list in a tab, and starts
 * follow-up screens from its rows. onCreateView reads a JSON detail and a set of nt_ context
 * values from the fragment arguments, decodes the detail with Gson, and fills the inner adapter
 * with its Returns list. It uses a single column in portrait and two columns in landscape. Tapping
 * a row opens fAccountingDetail for that row's Id. A long press stores the row position in the
 * adapter and builds a context menu, and onContextItemSelected reads that position back to open
 * fAccountingCreate with one of three argument sets. The nt_ values are passed unchanged into
 * every fragment opened from here.
 */
package fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import models.ModelAccountingListItem;

import org.joda.time.DateTime;

/**
 * Assigns config and currentSelectedDomain in onCreateView without declaring them here, so those
 * fields come from BaseFragment.
 */
public class fAccountingDetailTabReturns extends BaseFragment {

    // Layout variables
    private Activity activity;
    /**
     * Also toggled from the adapter's onBindViewHolder, so it must be assigned before any binding
     * happens.
     */
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Besides the rows, it holds the position of the last long-pressed row, which the context-menu
     * handler reads back.
     */
    private ArrayAdapterExtension adapterRecyclerView;
    /**
     * Takes the list's place when there are no returns; shown or hidden both in onCreateView and
     * during binding.
     */
    private TextView empty_view;

    /**
     * Decoded from the arguments on each onCreateView; its Returns fill the list and its
     * TransactionType is forwarded on row taps.
     */
    private ModelAccountingDetail accountingDetail;

    // GSON Module
    private Gson gson;

    /**
     * These nt_ values are reset at the top of onCreateView, filled from the arguments, and copied
     * into the arguments of every fragment this screen opens.
     */
    private int nt_entityId = 0;
    private String nt_entityType = "";
    private String nt_Name;
    private String nt_Position;
    private String nt_CompanyName;
    private int nt_CompanyId;
    private String nt_ProfilePictureFileKey;
    private Boolean nt_bIsOwn;
    private Boolean nt_contact_notemployed;
    /**
     * Not reset at the top of onCreateView like the other flags, so it changes only when arguments
     * are present; the arguments then set it, defaulting to false.
     */
    private Boolean nt_company_notavaliable = false;
    /**
     * Read with an empty-string default, so these two stay non-null whenever arguments exist.
     */
    private String nt_jsonWritersIdToString;
    private String nt_jsonReadersIdToString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onCreate fired");
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, but onCreateView
        // still runs again and rebuilds the layout manager for the new orientation.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    /**
     * Logs and defers to the base class; onActivityCreated, onResume, onPause, onSaveInstanceState
     * and onDetach below do the same.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onStart fired");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onResume fired");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onActivityCreated fired");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onSaveInstanceState fired");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onAttach fired");
        super.onAttach(activity);
        // Kept for preferences, layout managers, the context-menu inflater and the placeholder
        // views the adapter creates.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onDetach fired");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onPause fired");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The selected domain read here is sent to every opened fragment as selectedDomainOfId.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(sharedPref);
        currentSelectedDomain = config.SelectedDomain();

        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onCreateView fired - savedInstanceState:" + savedInstanceState + " - currentSelectedDomain:" + currentSelectedDomain);

        View v = inflater.inflate(R.layout.accounting_detail_tab, container, false);

        // Dates in the JSON are parsed to the second, with no fractional part or zone in the
        // pattern.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        Bundle bundle = this.getArguments();

        // Defaults used when the fragment has no arguments.
        nt_entityId = 0;
        nt_entityType = "";
        nt_Name = "";
        nt_Position = "";
        nt_CompanyName = "";
        nt_CompanyId = 0;
        nt_ProfilePictureFileKey = "";
        nt_bIsOwn = false;
        nt_contact_notemployed = false;

        if (bundle != null) {
            String jsonAccountingDetail = bundle.getString("jsonAccountingDetail");
            // Only the Returns field of the decoded detail fills the list; its TransactionType is
            // used when a row is tapped.
            accountingDetail = gson.fromJson(jsonAccountingDetail, ModelAccountingDetail.class);

            // getInt and getBoolean fall back to 0 or false, while getString without a default
            // gives null for a missing key, replacing the empty strings set above.
            nt_entityId = bundle.getInt("nt_entityId", 0);
            nt_entityType = bundle.getString("nt_entityType");
            nt_Name = bundle.getString("nt_Name");
            nt_Position = bundle.getString("nt_Position");
            nt_CompanyName = bundle.getString("nt_CompanyName");
            nt_CompanyId = bundle.getInt("nt_CompanyId", 0);
            nt_ProfilePictureFileKey = bundle.getString("nt_ProfilePictureFileKey");
            nt_bIsOwn = bundle.getBoolean("nt_bIsOwn", false);
            nt_contact_notemployed = bundle.getBoolean("nt_contact_notemployed", false);
            nt_company_notavaliable = bundle.getBoolean("nt_company_notavaliable", false);
            nt_jsonReadersIdToString = bundle.getString("nt_jsonReadersIdToString", "");
            nt_jsonWritersIdToString = bundle.getString("nt_jsonWritersIdToString", "");

            Log.d("TEAMGRAM", "fAccountingDetailTabReturns onCreateView  - nt_entityId:" + nt_entityId + " - nt_entityType:" + nt_entityType);
        }

        empty_view = (TextView) v.findViewById(R.id.empty_view);

        mRecyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // Rows wrap their content, so the list's size can change with its items.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with no list, for which getItemViewType yields TYPE_NONE; the rows arrive through
        // addAll at the end of this method.
        adapterRecyclerView = new ArrayAdapterExtension(null);
        mRecyclerView.setAdapter(adapterRecyclerView);

        // GridLayoutManager extends LinearLayoutManager, so either fits the same field; landscape
        // gets two columns, portrait one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait
            mLinearLayoutManager = new LinearLayoutManager(activity);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape
            mLinearLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        }

        // Set before the items are added so the adapter's first layout uses the
        // orientation-specific manager.
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // set the empty_view
        if (accountingDetail.Returns.size() == 0) {
            // Visibility is decided here from the list size before binding, and onBindViewHolder
            // may then flip it again.
            empty_view.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        // Done last, after the adapter and layout manager are attached to the list.
        adapterRecyclerView.addAll(accountingDetail.Returns);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the item and leaves handling to the base class.
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onOptionsItemSelected onRefresh fired. item.getItemId():" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onPrepareOptionsMenu fired");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info only goes to the log; the row is found through the position stored by
        // ItemViewHolder.onCreateContextMenu.
        Log.d("TEAMGRAM", "fAccountingDetailTabReturns onContextItemSelected - info:" + (AdapterView.AdapterContextMenuInfo) item.getMenuInfo());

        int index = 0;
        try {
            // The position was saved when the menu was built; it starts at 0 if no menu has
            // recorded one.
            index = adapterRecyclerView.getPosition();
        } catch (Exception ex) {
            Log.d("TEAMGRAM", ex.getLocalizedMessage(), ex);
            return super.onContextItemSelected(item);
        }

        ModelAccountingListItem accItem = adapterRecyclerView.getList().get(index);
        // A null row falls back to the default handling and opens nothing.
        if (accItem == null) {
            return super.onContextItemSelected(item);
        }

        // One bundle is filled by whichever case below runs.
        Bundle bundle = new Bundle();

        switch (item.getItemId()) {

            case R.id.acc_action1: {
                // Mapping: types 2 and 5 give 0, which the list labels Collection; any other type,
                // such as 4 for a purchase invoice, gives 1, labelled Payment.
                Log.d("TEAMGRAM", "fAccountingDetailTabReturns onContextItemSelected - acc_action1 - accItem.Id:" + accItem.Id + " - accItem.TransactionType:" + accItem.TransactionType);
                // Sales invoices and purchase returns receive a payment, everything else makes one
                int nt_accounting_transactionType = (accItem.TransactionType == 2 || accItem.TransactionType == 5) ? 0 : 1;
                // The row id goes under forId with accForRcvOrMakePayment set to true; the other
                // two actions use different keys for the id.
                fAccountingCreate fragment = new fAccountingCreate();
                bundle.putString("selectedDomainOfId", currentSelectedDomain);
                bundle.putString("redirectTo", "fAccountingDetail");
                bundle.putInt("forId", accItem.Id);
                bundle.putBoolean("accForRcvOrMakePayment", true);
                bundle.putInt("nt_accounting_transactionType", nt_accounting_transactionType);
                bundle.putInt("nt_entityId", nt_entityId);
                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                bundle.putString("nt_Name", nt_Name);
                bundle.putString("nt_entityType", nt_entityType);
                bundle.putString("nt_Position", nt_Position);
                bundle.putString("nt_CompanyName", nt_CompanyName);
                bundle.putInt("nt_CompanyId", nt_CompanyId);
                bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                fragment.setArguments(bundle);
                // Adding to the back stack lets Back return to this screen; commit throws if
                // called after the activity saved its state, whereas acc_action3 uses
                // commitAllowingStateLoss.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment, "accountingCreate");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            }

            // The menu shows this action only for types 2 and 4, and the branch maps them to their
            // return types: 4 becomes 5 and 2 becomes 3.
            case R.id.acc_action2: {

                Log.d("TEAMGRAM", "fAccountingDetailTabReturns onContextItemSelected - acc_action2 - accItem.Id:" + accItem.Id);

                // Purchases TransactionType == RETURNOFPURCHASE
                if (accItem.TransactionType == 4) {
                    // The new type is written into the row object held by the adapter, not only
                    // into the bundle, so the row keeps it afterwards.
                    accItem.TransactionType = 5;
                }
                // Sales Invoice
                else if (accItem.TransactionType == 2) {
                    accItem.TransactionType = 3;
                }

                fAccountingCreate fragment = new fAccountingCreate();
                bundle.putString("selectedDomainOfId", currentSelectedDomain);
                bundle.putString("redirectTo", "fAccountingDetail");
                // The row id travels as returnOfId, and the remapped type travels as
                // nt_accounting_transactionType.
                bundle.putInt("returnOfId", accItem.Id);
                bundle.putInt("nt_accounting_transactionType", accItem.TransactionType);
                bundle.putInt("nt_entityId", nt_entityId);
                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                bundle.putString("nt_Name", nt_Name);
                bundle.putString("nt_entityType", nt_entityType);
                bundle.putString("nt_Position", nt_Position);
                bundle.putString("nt_CompanyName", nt_CompanyName);
                bundle.putInt("nt_CompanyId", nt_CompanyId);
                bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment, "accountingCreate");
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            }

            // The row's id goes under accountingId with its type unchanged, and the fragment is
            // added under the tag accountingEdit rather than accountingCreate.
            case R.id.acc_action3: {

                Log.d("TEAMGRAM", "fAccountingDetailTabReturns onContextItemSelected - acc_action3 - accItem.Id:" + accItem.Id);

                fAccountingCreate fragment = new fAccountingCreate();
                bundle.putString("selectedDomainOfId", currentSelectedDomain);
                bundle.putInt("accountingId", accItem.Id);
                bundle.putInt("nt_entityId", nt_entityId);
                bundle.putInt("nt_accounting_transactionType", accItem.TransactionType);
                bundle.putString("nt_entityType", nt_entityType);
                bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                bundle.putString("nt_Name", nt_Name);
                bundle.putString("nt_entityType", nt_entityType);
                bundle.putString("nt_Position", nt_Position);
                bundle.putString("nt_CompanyName", nt_CompanyName);
                bundle.putInt("nt_CompanyId", nt_CompanyId);
                bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                bundle.putString("redirectTo", "fAccountingDetail");
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment, "accountingEdit");
                transaction.addToBackStack(null);
                // commitAllowingStateLoss does not throw after the state is saved, but the
                // transaction can be lost if that state is later restored.
                transaction.commitAllowingStateLoss();
                return true;
            }

        }


        // Ids this switch does not handle go to the default handling.
        return super.onContextItemSelected(item);
    }

    // Adapter for the list of returns
    public final class ArrayAdapterExtension extends RecyclerListAdapter<ModelAccountingListItem> {

        /**
         * Written by ItemViewHolder.onCreateContextMenu and read by onContextItemSelected; it
         * links the long press to the chosen menu action.
         */
        private int position;
        /**
         * getItemViewType here yields TYPE_ITEM, TYPE_NONE or 111 for an empty list;
         * onCreateViewHolder also handles TYPE_FOOTER.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;
        private static final int TYPE_NONE = -1;

        /**
         * Holds the progress bar that onBindViewHolder starts spinning.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {
            public ContentLoadingProgressBar progressBar;

            public FooterViewHolder(View itemView) {
                super(itemView);
                progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            }
        }

        /**
         * Wraps a bare View and gets no data on binding.
         */
        class NoneViewHolder extends RecyclerView.ViewHolder {
            public NoneViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Binding this holder hides the list and shows empty_view.
         */
        class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The items may be null, as onCreateView passes, until rows are added.
         */
        public ArrayAdapterExtension(List<ModelAccountingListItem> items) {
            super(items);
        }

        /**
         * Each row registers itself as both the click listener and the context-menu listener for
         * its view.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView iv_hasatt;
            TextView tv_date, tv_dateVal, tv_due, tv_dueVal, tv_transaction, tv_transactionVal, tv_amount, tv_amountVal, tv_status, tv_statusVal, tv_description, tv_descriptionVal;

            public ItemViewHolder(View itemView) {
                super(itemView);

                // Makes a long press on the row call onCreateContextMenu below.
                itemView.setOnCreateContextMenuListener(this);

                tv_dateVal = (TextView) itemView.findViewById(R.id.tv_dateVal);
                tv_dueVal = (TextView) itemView.findViewById(R.id.tv_dueVal);
                tv_transactionVal = (TextView) itemView.findViewById(R.id.tv_transactionVal);
                tv_amountVal = (TextView) itemView.findViewById(R.id.tv_amountVal);
                tv_statusVal = (TextView) itemView.findViewById(R.id.tv_statusVal);
                tv_descriptionVal = (TextView) itemView.findViewById(R.id.tv_descriptionVal);

                tv_date = (TextView) itemView.findViewById(R.id.tv_date);
                tv_due = (TextView) itemView.findViewById(R.id.tv_due);
                tv_transaction = (TextView) itemView.findViewById(R.id.tv_transaction);
                tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
                tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                tv_description = (TextView) itemView.findViewById(R.id.tv_description);

                iv_hasatt = (ImageView) itemView.findViewById(R.id.iv_hasatt);

                // Attach a click listener to the entire row view
                itemView.setOnClickListener(this);
            }

            // Handles the row being clicked
            @Override
            public void onClick(View view) {
                // The layout position indexes directly into the adapter's list.
                int position = getLayoutPosition(); // gets item position
                ModelAccountingListItem itemData = getList().get(position);

                Log.d("TEAMGRAM", "fAccountingDetailTabReturns RecyclerView.ViewHolder onCreateViewHolder onClick - Amount:" + itemData.Amount + " - itemData.Id:" + itemData.Id);

                // Rows whose Id is 0 or negative do nothing; for example, Id 17 opens a detail and
                // Id 0 does not.
                if (itemData.Id > 0) {
                    fAccountingDetail fragment = new fAccountingDetail();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", itemData.Id);
                    bundle.putInt("nt_entityId", nt_entityId);
                    bundle.putString("nt_entityType", nt_entityType);
                    bundle.putString("selectedDomainOfId", currentSelectedDomain);
                    // Sends the transaction type of the detail this tab belongs to,
                    // accountingDetail.TransactionType, not the type of the tapped row.
                    bundle.putInt("nt_accounting_transactionType", accountingDetail.TransactionType);
                    bundle.putBoolean("nt_bIsOwn", nt_bIsOwn);
                    bundle.putString("nt_Name", nt_Name);
                    bundle.putString("nt_Position", nt_Position);
                    bundle.putString("nt_CompanyName", nt_CompanyName);
                    bundle.putInt("nt_CompanyId", nt_CompanyId);
                    bundle.putString("nt_ProfilePictureFileKey", nt_ProfilePictureFileKey);
                    bundle.putBoolean("nt_contact_notemployed", nt_contact_notemployed);
                    bundle.putBoolean("nt_company_notavaliable", nt_company_notavaliable);
                    bundle.putString("nt_jsonReadersIdToString", nt_jsonReadersIdToString);
                    bundle.putString("nt_jsonWritersIdToString", nt_jsonWritersIdToString);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment, "accountingDetail");
                    transaction.addToBackStack(null);
                    // Uses commitAllowingStateLoss, so a tap after the state was saved does not
                    // throw.
                    transaction.commitAllowingStateLoss();
                }
            }

            // Handles showing ContextMenu on long click
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                Log.d("TEAMGRAM", "fAccountingDetailTabReturns ItemViewHolder onCreateContextMenu. menuInfo:" + menuInfo + " - v:" + v + " - getLayoutPosition():" + getLayoutPosition());

                // Looks up the row through the outer adapterRecyclerView field, which is this same
                // adapter.
                ModelAccountingListItem note = adapterRecyclerView.getList().get(getLayoutPosition());
                if (note == null) {
                    Log.d("TEAMGRAM", "fAccountingDetailTabReturns ItemViewHolder onCreateContextMenu. note == null. return...");
                    return;
                }

                // Invoices and returns with an outstanding balance get the payment actions
                if ((note.TransactionType == 2 || note.TransactionType == 4 || note.TransactionType == 3 || note.TransactionType == 5) && note.OutstandingBalance != 0) {

                    // Only types 2 to 5 with a nonzero OutstandingBalance get menu items; type 4
                    // with a balance of 0 gets none, and in that case the stored position is not
                    // updated.
                    Log.d("TEAMGRAM", "fAccountingDetailTabReturns ItemViewHolder onCreateContextMenu. !note.IsEditable.");
                    // Recorded before inflating, because onContextItemSelected reads this position
                    // to find the row.
                    setPosition(getLayoutPosition());

                    activity.getMenuInflater().inflate(R.menu.accountinglist_contextmenu, menu);
                    MenuItem actionmake = menu.findItem(R.id.acc_action1);
                    MenuItem actionreturn = menu.findItem(R.id.acc_action2);
                    MenuItem actionapply = menu.findItem(R.id.acc_action3);

                    // If any of the three ids is missing, the inflated menu keeps its default
                    // visibility and titles.
                    if (actionmake != null && actionreturn != null && actionapply != null) {
                        actionmake.setVisible(true);
                        actionreturn.setVisible(true);
                        actionapply.setVisible(true);
                        // Uses the same split as the acc_action1 handler: types 2 and 5 show the
                        // receive title, types 3 and 4 show the make title.
                        actionmake.setTitle(note.TransactionType == 2 || note.TransactionType == 5 ? getString(R.string.accounting_action_receivepayment) : getString(R.string.accounting_action_makepayment));
                        actionreturn.setTitle(R.string.accounting_action_returnthis);
                        actionapply.setTitle(R.string.accounting_action_applytowards);

                        // Returns cannot be returned again
                        if (note.TransactionType == 3 || note.TransactionType == 5) {
                            // This leaves acc_action2 reachable only for types 2 and 4, the two
                            // that its handler remaps.
                            actionreturn.setVisible(false);
                        }
                    }
                }
            }
        }

        /**
         * Footer and none slots give -1; an item slot gives the row's Id, or -1 when mDataList is
         * null, empty or the row is null. An empty list gets type 111, reaches the else branch and
         * also gives -1.
         */
        @Override
        public long getItemId(int position) {
            if (getItemViewType(position) == TYPE_FOOTER || getItemViewType(position) == TYPE_NONE) {
                return -1;
            } else {
                if (mDataList != null && mDataList.size() > 0) {
                    ModelAccountingListItem itemData = mDataList.get(position);
                    if (itemData != null) {
                        return itemData.Id;
                    }
                }
            }

            return -1;
        }

        /**
         * Holds the row set by the last context menu that showed payment actions.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        /**
         * Trace with 3 rows: positions 0 to 2 give TYPE_ITEM and position 3, one past the last
         * row, gives TYPE_NONE. A null list gives TYPE_NONE and an empty list gives 111.
         */
        @Override
        public int getItemViewType(int position) {
            if (getList() == null) {
                return TYPE_NONE;
            } else if (getList().size() == 0) {
                return 111;
            } else {
                if (position == getList().size()) {
                    return TYPE_NONE;
                } else {
                    return TYPE_ITEM;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == TYPE_ITEM) {
                // create a new view
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.accounting_detail_tab_returns_row, null);
                // create ViewHolder
                itemLayoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The layout params are set by hand because inflating with a null parent drops the
                // root's layout attributes; rows fill the width and wrap their height.
                viewHolder = new ItemViewHolder(itemLayoutView);

            } else if (viewType == TYPE_FOOTER) {
                // create a new view
                View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_footer, null);
                // create ViewHolder
                itemLayoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Uses the shared footer layout with its progress bar.
                viewHolder = new FooterViewHolder(itemLayoutView);
            } else if (viewType == TYPE_NONE) {
                // create a new view
                View itemLayoutView = new View(activity);
                // create ViewHolder
                viewHolder = new NoneViewHolder(itemLayoutView);
            } else if (viewType == 111) {
                // create a new view
                View itemLayoutView = new View(activity);
                // create ViewHolder
                viewHolder = new EmptyViewHolder(itemLayoutView);
            }
            return viewHolder;
        }

        /**
         * The base adapter's create and bind hooks forward to the standard callbacks, so both
         * routes build and bind rows the same way.
         */
        @Override
        protected RecyclerView.ViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void bindNormalViewHolder(RecyclerView.ViewHolder vh, final int position) {
            onBindViewHolder(vh, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

            // Every bind shows the list and hides empty_view, undoing the switch made when the
            // empty holder was bound.
            mRecyclerView.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);

            if (viewHolder instanceof ItemViewHolder) {

                ModelAccountingListItem itemData = getList().get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                // A new formatter for the default locale on each bind, fixed at two decimals; for
                // example, 1234.5 shows as 1,234.50 in an English locale.
                NumberFormat currencyFormatter = NumberFormat.getInstance(Locale.getDefault());
                currencyFormatter.setMinimumFractionDigits(2);
                currencyFormatter.setMaximumFractionDigits(2);

                // A null HasAttachment counts as false; INVISIBLE keeps the icon's space so the
                // columns stay aligned.
                itemViewHolder.iv_hasatt.setVisibility(itemData.HasAttachment != null && itemData.HasAttachment ? View.VISIBLE : View.INVISIBLE);

                // Both dates go through the same RelDate formatting; a null date clears the text
                // so a recycled row keeps no old value.
                if (itemData.TransactionDate != null) {
                    DateTime dt = new DateTime(itemData.TransactionDate);
                    String readable = RelDate.DateViewer(activity, dt, false, true, true, true);
                    itemViewHolder.tv_dateVal.setText(readable);
                } else {
                    itemViewHolder.tv_dateVal.setText(null);
                }

                if (itemData.DueDate != null) {
                    DateTime dt = new DateTime(itemData.DueDate);
                    String readable = RelDate.DateViewer(activity, dt, false, true, true, true);
                    itemViewHolder.tv_dueVal.setText(readable);
                } else {
                    itemViewHolder.tv_dueVal.setText(null);
                }

                // The description is hidden when it is null or empty, so the row shrinks.
                if (itemData.Description == null || itemData.Description.isEmpty()) {
                    itemViewHolder.tv_descriptionVal.setVisibility(View.GONE);
                } else {
                    itemViewHolder.tv_descriptionVal.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_descriptionVal.setText(itemData.Description);
                }

                // Stays empty for any TransactionType outside 0 to 7.
                String transactionValue = "";
                switch (itemData.TransactionType) {
                    case 0:
                        transactionValue = getString(R.string.accounting_transactionTypes_Collection);
                        break;

                    case 1:
                        transactionValue = getString(R.string.accounting_transactionTypes_Payment);
                        break;

                    case 2:
                        transactionValue = getString(R.string.accounting_transactionTypes_SalesInvoice);
                        break;

                    case 3:
                        transactionValue = getString(R.string.accounting_transactionTypes_ReturnOfSale);
                        break;

                    case 4:
                        transactionValue = getString(R.string.accounting_transactionTypes_PurchaseInvoice);
                        break;

                    case 5:
                        transactionValue = getString(R.string.accounting_transactionTypes_ReturnOfPurchase);
                        break;

                    case 6:
                        transactionValue = getString(R.string.accounting_transactionTypes_DebitNote);
                        break;

                    case 7:
                        transactionValue = getString(R.string.accounting_transactionTypes_CreditNote);
                        break;

                }
                itemViewHolder.tv_transactionVal.setText(transactionValue);

                // Math.abs drops the sign, so an amount of -50 and one of 50 both show as 50.00
                // with the currency name.
                itemViewHolder.tv_amountVal.setText(
                        CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(currencyFormatter, Math.abs(itemData.Amount), itemData.CurrencyName, true));

                // The status text comes from the item's balance, written into the view by the
                // helper.
                CommonFunctionsAccounting.accountingWriteItemBalance(itemData, itemViewHolder.tv_statusVal);

            } else if (viewHolder instanceof NoneViewHolder) {
                // Don't do anything...
            } else if (viewHolder instanceof EmptyViewHolder) {
                // Reached only when the list is empty, because 111 is the type getItemViewType
                // returns then.
                Log.d("TEAMGRAM", "fAccountingDetailTabReturns - ArrayAdapterExtension - EmptyViewHolder - show emptyview, hide recyclerview");
                mRecyclerView.setVisibility(View.GONE);
                empty_view.setVisibility(View.VISIBLE);
            } else if (viewHolder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
                // The footer shows an indeterminate spinner.
                footerViewHolder.progressBar.setIndeterminate(true);
                footerViewHolder.progressBar.show();
            }
        }
    }
}
