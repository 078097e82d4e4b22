/*
 * Shows opportunity cards for one column of a drag-and-drop pipeline board and lets the user act
 * on a card through a popup menu. Binding fills each card's name, customer, amount, probability
 * image, expected closing date, last update and owner avatar from the item list held by the
 * DragItemAdapter base. Tapping a card opens a menu that either opens the detail fragment or asks
 * for close details and starts a TaskOpportunityUpdateStatus request. When that request completes,
 * the card is removed and this column's header total and count are updated. The header total is
 * built by calculateColumnTotal, which converts each card's amount into the domain currency
 * through CurrencyRate.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskOpportunityUpdateStatus;

import com.syvivik.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;

import fragments.fOpportunityDetail;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.Currency;
import helpers.CurrencyLookup;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelOpportunityPipeItem;
import models.ModelScheduledRequestsMetadata;
import models.ModelSpinnerKeyValue;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

/**
 * One instance serves one column of the shared BoardView, identified by mColumnIndex. Every card
 * the adapter shows is a ModelOpportunityPipeItem.StageItems.
 */
public class PipelineItemAdapter extends DragItemAdapter<ModelOpportunityPipeItem.StageItems, PipelineItemAdapter.ViewHolder> {

    /**
     * Layout resource inflated for every card in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Handle view id and long-press flag, handed to the DragItemAdapter.ViewHolder base
     * constructor so the drag library knows how dragging starts.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Activity mActivity;
    /**
     * Built from the default SharedPreferences in the constructor. It is the source of the
     * metadata JSON, the domain currency, the selected domain and the custom-stage check.
     */
    private Config config;
    /**
     * Read only by getItemCount. Binding, ids and removal all go through the base class's
     * mItemList instead.
     */
    private List<ModelOpportunityPipeItem.StageItems> mData;
    private FragmentManager mFragmentManager;
    private BoardView mBoardView;
    /**
     * Column whose header views (total and count) the completion listener rewrites after a card is
     * removed. It is fixed at construction.
     */
    private int mColumnIndex;
    /**
     * Forwarded unchanged to every TaskOpportunityUpdateStatus this adapter starts. It stays 0
     * unless setFilterColumnsIndex is called first.
     */
    private int filterColumnsIndex;

    public PipelineItemAdapter(Activity activity, BoardView boardView, ArrayList<ModelOpportunityPipeItem.StageItems> list, int layoutId, int grabHandleId, boolean dragOnLongPress, FragmentManager fragmentManager, int columnIndex) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mData = list;
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mBoardView = boardView;
        mColumnIndex = columnIndex;

        final SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(mSettings);
        // Hands the same list to the DragItemAdapter base, which exposes it as mItemList for
        // binding, ids and card removal.
        setItemList(list);
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty column rather than throwing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public PipelineItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated without attaching it to the parent, because RecyclerView attaches
        // the returned view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new PipelineItemAdapter.ViewHolder(view);
    }

    public void setFilterColumnsIndex(int filterColumnsIndex) {
        this.filterColumnsIndex = filterColumnsIndex;
    }

    @Override
    public void onBindViewHolder(PipelineItemAdapter.ViewHolder holder, int position) {
        // The base binding runs first so the drag library's own setup for this holder happens
        // before the card fields are filled.
        super.onBindViewHolder(holder, position);
        // The item is stored on the card view so onItemClicked can read it back from the clicked
        // view without needing a position.
        holder.itemView.setTag(mItemList.get(position));
        final String dealname = mItemList.get(position).Name;
        holder.tv_dealname.setText(dealname);
        // The drag icon is hidden on every card. Dragging still depends on the grab handle id and
        // long-press flag passed to the holder.
        holder.iv_drag.setVisibility(View.GONE);

        // Status 1 shows the pause icon and any other value hides it. Both branches set visibility
        // because holders are recycled and would otherwise keep the previous card's state.
        if (mItemList.get(position).Status == 1) {
            holder.iv_dealstatuspause.setVisibility(View.VISIBLE);
        } else {
            holder.iv_dealstatuspause.setVisibility(View.GONE);
        }

        if (mItemList.get(position).RelatedEntityDisplayname != null) {
            holder.tv_customername.setVisibility(View.VISIBLE);
            holder.tv_customername.setText(mItemList.get(position).RelatedEntityDisplayname);
        } else {
            holder.tv_customername.setText(null);
            holder.tv_customername.setVisibility(View.GONE);
        }

        // Two fraction digits are forced in the default locale before the currency formatter adds
        // the card's currency. INVISIBLE, not GONE, keeps the amount's space in the layout when a
        // card has no amount.
        if (mItemList.get(position).Amount != null) {
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            String AmountDisplay = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(format, mItemList.get(position).Amount, mItemList.get(position).CurrencyName, false);
            holder.tv_amount.setVisibility(View.VISIBLE);
            holder.tv_amount.setText(AmountDisplay);
        } else {
            holder.tv_amount.setText(null);
            holder.tv_amount.setVisibility(View.INVISIBLE);
        }

        // probability shown as an inline image replacing the placeholder character
        if (mItemList.get(position).Probability != null) {
            holder.tv_probability.setVisibility(View.VISIBLE);
            // A one-character placeholder is used so the image span can cover exactly the range 0
            // to 1 of the text.
            SpannableStringBuilder ssb = new SpannableStringBuilder("*");
            if (mItemList.get(position).Probability == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_none);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (mItemList.get(position).Probability == 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_0);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (mItemList.get(position).Probability == 25) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_25);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (mItemList.get(position).Probability == 50) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_50);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (mItemList.get(position).Probability == 75) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_75);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (mItemList.get(position).Probability == 100) {
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.fish_100);
                ssb.setSpan(new ImageSpan(mActivity, bitmap), ssb.length() - 1, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // SPANNABLE buffer type keeps the ImageSpan attached when the text is set.
            holder.tv_probability.setText(ssb, TextView.BufferType.SPANNABLE);
        } else {
            holder.tv_probability.setText(null);
            holder.tv_probability.setVisibility(View.GONE);
        }

        if (mItemList.get(position).ExpectedClosingDate != null) {
            holder.tv_opp_expclosingdate.setVisibility(View.VISIBLE);
            // The date is shown through String.valueOf, so it appears in its raw string form with
            // no date formatting applied.
            holder.tv_opp_expclosingdate.setText(String.valueOf(mItemList.get(position).ExpectedClosingDate));
        } else {
            holder.tv_opp_expclosingdate.setText(null);
            holder.tv_opp_expclosingdate.setVisibility(View.GONE);
        }

        //last update
        if (mItemList.get(position).ModifiedDate != null) {
            // The Joda DateTime built from ModifiedDate is turned into relative text by RelDate.
            // The result is then prefixed with the updatedate label in the form "label: text".
            String daterelative = RelDate.DateViewer(mActivity, new DateTime(mItemList.get(position).ModifiedDate), true, false, true, false);
            holder.tv_lastupdate.setVisibility(View.VISIBLE);
            holder.tv_lastupdate.setText(String.format("%s: %s", mActivity.getString(R.string.updatedate), daterelative));
        } else {
            holder.tv_lastupdate.setVisibility(View.GONE);
        }

        //avatar
        String vAvatarURL = CommonFunctions.normalizePictureUrl(mItemList.get(position).Owner.ProfilePictureFileKey, "contact");
        ImageLoader.getInstance().displayImage(vAvatarURL, holder.iv_picture);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The opportunity Id serves as the stable item id the drag library uses to track cards, so
        // it relies on Ids being distinct on the board.
        return mItemList.get(position).Id;
    }

    /**
     * Asks for a reason through a spinner and a free-text field, then starts the status update. It
     * is used for the lost (3), abandoned (4) and cancelled (5) statuses. The realized amount and
     * currency are sent as null because only the won path collects them.
     */
    private void askForClosedLostReason(final TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListenerOpportunityUpdateStatus, final Context context, final int todoItemId, final int status, final int finalStage, final int finalCustomStage, final String effectiveDateValue) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View floatChangeDate = inflater.inflate(R.layout.opportunity_pipeline_closelost, null);

        final Spinner sp_closedlostreason = (Spinner) floatChangeDate.findViewById(R.id.sp_lostreason);
        final EditText et_closedlostreason = (EditText) floatChangeDate.findViewById(R.id.et_lostreasonDetailed);

        List<ModelSpinnerKeyValue> list = new ArrayList<>();
        // The metadata is re-read from config and parsed from JSON on each call. The Gson date
        // pattern expects ISO-style timestamps without a zone.
        String _jsonScheduledRequestsMetadata = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(_jsonScheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);

        // With custom reasons, the list is a "choose" entry keyed 0 followed by each custom reason
        // keyed by its Id. Otherwise it is "choose" plus four built-in reasons keyed 1 to 4. In
        // both cases index 0 is the "choose" entry.
        if (scheduledRequestsMetadata.CustomReasonsOpportunity != null && scheduledRequestsMetadata.CustomReasonsOpportunity.size() > 0) {
            list.add(new ModelSpinnerKeyValue(0, context.getString(R.string.choose)));
            for (ModelScheduledRequestsMetadata.CustomReasonsOpportunity customStage : scheduledRequestsMetadata.CustomReasonsOpportunity) {
                Log.d("SALESAPP", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomStages!=null - customStage.Id:" + String.valueOf(customStage.Id) + " - Name:" + customStage.Name);
                list.add(new ModelSpinnerKeyValue(customStage.Id, customStage.Name));
            }
        } else {
            Log.d("SALESAPP", "fOpportunityCreate onCreateView - scheduledRequestsMetadata.CustomReasonsOpportunity==null");
            list.add(new ModelSpinnerKeyValue(0, context.getString(R.string.choose)));
            list.add(new ModelSpinnerKeyValue(1, context.getString(R.string.opportunity_closereason_highprices)));
            list.add(new ModelSpinnerKeyValue(2, context.getString(R.string.opportunity_closereason_paymentterms)));
            list.add(new ModelSpinnerKeyValue(3, context.getString(R.string.opportunity_closereason_deliverytime)));
            list.add(new ModelSpinnerKeyValue(4, context.getString(R.string.opportunity_closereason_warrantyterms)));
        }

        KeyValueSpinnerAdapter a3 = new KeyValueSpinnerAdapter(context, list);
        sp_closedlostreason.setAdapter(a3);
        sp_closedlostreason.setPadding(2, 1, 0, 1);

        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setTitle(null).setView(null);
        alert.setTitle(mActivity.getString(R.string.opportunity_createedit_reason))
                .setView(floatChangeDate)
                .setPositiveButton(R.string.continue_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The reason sent is the selected entry's getValue(), and the detail text
                        // is trimmed of surrounding whitespace.
                        String closeReason = ((ModelSpinnerKeyValue) sp_closedlostreason.getSelectedItem()).getValue();
                        String closeReasonDetail = et_closedlostreason.getText().toString().trim();

                        // The two nulls fill the realized-amount and currency slots that the won
                        // path fills. The listener passed in is the one built in onItemClicked, so
                        // completion removes the card from this column.
                        new TaskOpportunityUpdateStatus(asyncListenerOpportunityUpdateStatus, context, todoItemId, status, finalStage, finalCustomStage, effectiveDateValue, null, null, closeReason, closeReasonDetail, filterColumnsIndex, "", true).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Any exception from dismissing is swallowed, so cancelling never
                        // propagates an error.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });

        alert.create();
        alert.show();
    }

    /**
     * Caches the card's child views once per holder. Being a non-static inner class lets the
     * constructor read the outer adapter's grab-handle and long-press fields.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView iv_dealstatuspause;
        ImageView iv_drag;
        TextView tv_dealname;
        TextView tv_customername;
        BezelImageView iv_picture;
        TextView tv_amount;
        TextView tv_probability;
        TextView tv_opp_expclosingdate;
        TextView tv_lastupdate;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            iv_dealstatuspause = (ImageView) itemView.findViewById(R.id.iv_dealstatuspause);
            iv_drag = (ImageView) itemView.findViewById(R.id.iv_drag);
            tv_dealname = (TextView) itemView.findViewById(R.id.tv_dealname);
            tv_customername = (TextView) itemView.findViewById(R.id.tv_customername);
            iv_picture = (BezelImageView) itemView.findViewById(R.id.iv_picture);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_probability = (TextView) itemView.findViewById(R.id.tv_probability);
            tv_opp_expclosingdate = (TextView) itemView.findViewById(R.id.tv_opp_expclosingdate);
            tv_lastupdate = (TextView) itemView.findViewById(R.id.tv_lastupdate);
        }

        @Override
        public void onItemClicked(View view) {
            // Recovers the item stored on the view by onBindViewHolder.
            final ModelOpportunityPipeItem.StageItems data = ((ModelOpportunityPipeItem.StageItems) view.getTag());

            DateTime curdate = new DateTime();
            // The date is built as year-month-day with no zero padding, so month 3 and day 7 come
            // out as "3" and "7", not "03" and "07".
            final String effectiveDateValue = curdate.getYear() + "-" + curdate.getMonthOfYear() + "-" + curdate.getDayOfMonth();

            String _jsonScheduledRequestsMetadata = config.ScheduledRequestsMetadata();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            final ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(_jsonScheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);

            // Exactly one of the two ids receives data.StageId and the other stays 0. Custom
            // stages take the value when config reports them for this metadata.
            int customStageId = 0;
            int stageId = 0;
            if (config.HasCustomStagesOpportunity(scheduledRequestsMetadata)) {
                customStageId = data.StageId;
            } else {
                stageId = data.StageId;
            }

            // Final copies are needed because the menu and dialog anonymous classes capture them.
            final int finalStage = stageId;
            final int finalCustomStage = customStageId;

            // One listener is shared by all four close actions, so each status change ends with
            // the same removal and header update.
            TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListenerOpportunityUpdateStatus = new TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus() {
                @Override
                public void onComplete(ModelUpdateStatus status) {
                    // Finds the card by the Id echoed back in the status result, removes it from
                    // this column, and then refreshes the column header. The loop stops after the
                    // first match, so only one card is removed per update. A failed request
                    // passes no result and leaves the card in place.
                    for (int i = 0; i < mItemList.size(); i++) {
                        ModelOpportunityPipeItem.StageItems item = mItemList.get(i);
                        // The null check keeps a failed request, which passes no result, from
                        // matching any card.
                        if (status != null && item.Id == status.Id) {
                            mItemList.remove(i);
                            // The whole column is rebound after removal rather than notifying a
                            // single row.
                            notifyDataSetChanged();

                            //currency
                            int columnIndex = mColumnIndex;
                            double tempColumnAmount = 0, CurrentItemValueInDefaultCurrency = 0;
                            final String domainCurrency = config.DomainCurrency();
                            if (item.Amount != null) {
                                Double CurrentItemCurrencyRate = config.CurrencyRate(scheduledRequestsMetadata, item.CurrencyName);
                                Double TargetItemCurrencyRate = config.CurrencyRate(scheduledRequestsMetadata, domainCurrency);
                                // Converts through the rate table: an amount of 100 with item rate
                                // 4 and domain rate 2 gives 100 / 4 * 2 = 50, which is subtracted
                                // from the header. A card without an amount subtracts 0.
                                CurrentItemValueInDefaultCurrency = item.Amount / CurrentItemCurrencyRate * TargetItemCurrencyRate;
                            }

                            //Update ColumnHeader's Amount and Count
                            TextView tv_amounttotal = (TextView) mBoardView.getHeaderView(columnIndex).findViewById(R.id.item_amounttotal);
                            // The header's tag is a ColumnInfo holding the running total. It is
                            // updated in place, so the next removal starts from the reduced value.
                            // With no tag, the total text is left as it was.
                            if (tv_amounttotal.getTag() != null) {
                                tempColumnAmount = ((ModelOpportunityPipeItem.ColumnInfo) tv_amounttotal.getTag()).TotalAmount;
                                tempColumnAmount = tempColumnAmount - CurrentItemValueInDefaultCurrency;
                                ((ModelOpportunityPipeItem.ColumnInfo) tv_amounttotal.getTag()).TotalAmount = tempColumnAmount;

                                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                                format.setMinimumFractionDigits(2);
                                format.setMaximumFractionDigits(2);
                                String AmountDisplay = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(format, tempColumnAmount, domainCurrency, false);
                                tv_amounttotal.setText(AmountDisplay);
                            }
                            // The count is read from the board's adapter for this column after the
                            // removal, so it already excludes the removed card.
                            int totaltodoitems = mBoardView.getAdapter(columnIndex).getItemCount();
                            TextView tv_count = (TextView) mBoardView.getHeaderView(columnIndex).findViewById(R.id.item_count);
                            tv_count.setText("(" + String.valueOf(totaltodoitems) + ")");
                            break;
                        }
                    }
                }
            };

            // The menu is anchored on the tapped card and offset by 5 in both directions. Its
            // first entry opens the detail and the rest close the opportunity with a status.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(view.getContext(), view);
            droppyBuilder.addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_showdetail))).addSeparator();
            droppyBuilder.addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.opportunity_status_closedwon)))
                    .addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.opportunity_status_closedlost)))
                    .addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.opportunity_status_closedabandoned)))
                    .addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.opportunity_status_closedcancelled)));
            droppyBuilder.triggerOnAnchorClick(false)
                    .setOnClick(new DroppyClickCallbackInterface() {
                        @Override
                        public void call(View v, int id) {
                            Log.d("SALESAPP", String.valueOf(id));
                            switch (id) {
                                // The menu ids follow the order in which items are added to the
                                // builder: the detail entry is id 0, then won, lost, abandoned
                                // and cancelled are ids 1 to 4; the separator takes no id.
                                case 0: //show detail
                                    // Opens the detail fragment with the opportunity id and
                                    // selected domain. It replaces content_frame and goes on the
                                    // back stack, so Back returns to the board.
                                    // commitAllowingStateLoss lets the commit proceed even after
                                    // the activity has saved its state.
                                    Log.d("SALESAPP", "name:" + data.Name);
                                    fOpportunityDetail fOpportunityd = new fOpportunityDetail();
                                    Bundle arguments = new Bundle();
                                    arguments.putInt("id", data.Id);
                                    arguments.putString("selectedDomainOfId", config.SelectedDomain());
                                    fOpportunityd.setArguments(arguments);
                                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                                    ft.replace(R.id.content_frame, fOpportunityd, "opportunityDetail");
                                    ft.addToBackStack(null);
                                    ft.commitAllowingStateLoss();
                                    break;
                                // Shows the expected amount and an editable realized amount with a
                                // currency choice, then sends status 2 when the won button is
                                // pressed.
                                case 1: //set to won
                                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                    @SuppressLint("InflateParams")
                                    View floatChangeDate = inflater.inflate(R.layout.opportunity_pipeline_closewon, null);

                                    TextView tv_amount_expected = (TextView) floatChangeDate.findViewById(R.id.tv_amount_expected);
                                    TextView tv_amount_expectedValue = (TextView) floatChangeDate.findViewById(R.id.tv_amount_expectedValue);

                                    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                                    format.setMinimumFractionDigits(2);
                                    format.setMaximumFractionDigits(2);
                                    // The expected amount is formatted even when it is null.
                                    String AmountDisplay = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(format, data.Amount, data.CurrencyName, false);
                                    tv_amount_expectedValue.setText(AmountDisplay);

                                    TextView tv_amount_realized = (TextView) floatChangeDate.findViewById(R.id.tv_amount_realized);
                                    final EditText et_amount_realized = (EditText) floatChangeDate.findViewById(R.id.et_amount_realized);
                                    if (data.Amount != null) {
                                        // The realized field is prefilled with the expected
                                        // amount. A card without an amount shows "0.0", which is
                                        // what String.valueOf(0.00) produces.
                                        et_amount_realized.setText(String.valueOf(data.Amount));
                                    } else {
                                        et_amount_realized.setText(String.valueOf(0.00));
                                    }
                                    final Spinner sp_currency_realized = (Spinner) floatChangeDate.findViewById(R.id.sp_currency_realized);
                                    // The currency spinner lists CurrencyLookup's currencies, and
                                    // the card's currency is looked up by name to set the initial
                                    // selection.
                                    MyAdapterSpinnerPrice adapter_sp_currency = new MyAdapterSpinnerPrice(mActivity, CurrencyLookup.getList());
                                    sp_currency_realized.setAdapter(adapter_sp_currency);
                                    sp_currency_realized.setPadding(2, 1, 0, 1);
                                    // preselect the opportunity's currency
                                    sp_currency_realized.setSelection(adapter_sp_currency.getIndexByKeyValue(data.CurrencyName), true);

                                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                                    alert.setTitle(null).setView(null);
                                    alert.setTitle(mActivity.getString(R.string.opportunity_write_amount_realized))
                                            .setView(floatChangeDate)
                                            .setPositiveButton(R.string.opportunity_write_amount_realized_wonbutton, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Double amountRealized = null;
                                                    if (!et_amount_realized.getText().toString().isEmpty()) {
                                                        // Empty text sends null as the realized amount. Any
                                                        // other text is parsed with Double.valueOf, which
                                                        // throws NumberFormatException on text like "1,5".
                                                        amountRealized = Double.valueOf(et_amount_realized.getText().toString());
                                                    }
                                                    // The currency sent is the name of the Currency item
                                                    // currently chosen in the spinner, which may differ
                                                    // from the card's currency.
                                                    String currencyRealized = ((Currency) sp_currency_realized.getSelectedItem()).getCurrencyName();

                                                    // Status 2 marks the opportunity won. The close
                                                    // reason is an empty string and the detail null, the
                                                    // reverse of the lost path, which fills them and
                                                    // leaves the amount null.
                                                    new TaskOpportunityUpdateStatus(asyncListenerOpportunityUpdateStatus, view.getContext(), data.Id, 2, finalStage, finalCustomStage, effectiveDateValue, amountRealized, currencyRealized, "", null, filterColumnsIndex, "", true).execute();
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                    alert.create();
                                    alert.show();

                                    break;
                                case 2:
                                    // Lost is sent as status 3.
                                    askForClosedLostReason(asyncListenerOpportunityUpdateStatus, view.getContext(), data.Id, 3, finalStage, finalCustomStage, effectiveDateValue);
                                    break;
                                case 3:
                                    // Abandoned is sent as status 4.
                                    askForClosedLostReason(asyncListenerOpportunityUpdateStatus, view.getContext(), data.Id, 4, finalStage, finalCustomStage, effectiveDateValue);
                                    break;
                                case 4:
                                    // Cancelled is sent as status 5.
                                    askForClosedLostReason(asyncListenerOpportunityUpdateStatus, view.getContext(), data.Id, 5, finalStage, finalCustomStage, effectiveDateValue);
                                    break;
                                // Ids outside 0 to 4 do nothing.
                                default:
                                    break;
                            }
                        }
                    }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
                @Override
                public void call() {
                }
            }).setPopupAnimation(new DroppyFadeInAnimation())
                    .setXOffset(5)
                    .setYOffset(5)
                    .build().show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long click as handled by this holder.
            return true;
        }
    }

    /**
     * Rewrites the header total for a column by summing its cards in the domain currency. It reads
     * the list from the board's adapter for that column, not from this adapter, so it can total
     * any column. The text is rewritten after each counted card, so the last write holds the full
     * sum.
     */
    public void calculateColumnTotal(int columnIndex, TextView tv_amounttotal) {
        double tempColumnAmount = 0;
        final String domainCurrency = config.DomainCurrency();

        DragItemAdapter dragItemAdapter = mBoardView.getAdapter(columnIndex);

        // The timing covers only reading and parsing the metadata JSON, and is logged for
        // diagnosis.
        long StartTime = System.currentTimeMillis();
        //get data
        String _jsonScheduledRequestsMetadata = config.ScheduledRequestsMetadata();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ModelScheduledRequestsMetadata scheduledRequestsMetadata = gson.fromJson(_jsonScheduledRequestsMetadata, ModelScheduledRequestsMetadata.class);
        long LoadTime = System.currentTimeMillis() - StartTime;
        Log.d("SALESAPP", "fOpportunityPipe - calculateColumnTotal - get scheduledRequestsMetadata loadtime:" + LoadTime);
        boolean showCurrencyCode = false;
        // A missing adapter, a null list or an empty list writes a formatted zero without a
        // currency code and returns.
        if (dragItemAdapter == null || dragItemAdapter.getItemList() == null || dragItemAdapter.getItemList().size() <= 0) {
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            String AmountDisplay = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(format, tempColumnAmount, domainCurrency, showCurrencyCode);
            tv_amounttotal.setText(AmountDisplay);
            return;
        }

        List<ModelOpportunityPipeItem.StageItems> list = dragItemAdapter.getItemList();

        if (list != null && list.size() > 0) {
            for (ModelOpportunityPipeItem.StageItems data : list) {
                double CurrentItemValueInDefaultCurrency = 0;

                Double CurrentItemValue = data.Amount;
                String CurrentItemCurrency = data.CurrencyName;

                // Cards with a null, zero or negative amount, or with no currency, add nothing to
                // the total.
                if (CurrentItemValue != null && CurrentItemValue > 0 && CurrentItemCurrency != null) {
                    if (CurrentItemCurrency.equals(domainCurrency)) {
                        // Same-currency cards are added as-is, skipping the rate lookup.
                        CurrentItemValueInDefaultCurrency = CurrentItemValue;
                    } else {
                        Double CurrentItemCurrencyRate = CurrencyRate(scheduledRequestsMetadata, CurrentItemCurrency);
                        Double TargetItemCurrencyRate = CurrencyRate(scheduledRequestsMetadata, domainCurrency);

                        // Other currencies are divided by their own rate and multiplied by the
                        // domain's rate. For example, 200 at rate 4 with a domain rate of 1 adds
                        // 50.
                        CurrentItemValueInDefaultCurrency = CurrentItemValue / CurrentItemCurrencyRate * TargetItemCurrencyRate;
                    }
                    tempColumnAmount = tempColumnAmount + CurrentItemValueInDefaultCurrency;

                    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                    format.setMinimumFractionDigits(2);
                    format.setMaximumFractionDigits(2);
                    String AmountDisplay = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(format, tempColumnAmount, domainCurrency, showCurrencyCode);
                    tv_amounttotal.setText(AmountDisplay);
                }
            }
        }
    }

    /**
     * Scans the metadata's currency list for the first entry whose Name equals the given name,
     * using case-sensitive equals. It returns 0.00 when the metadata or its list is missing or
     * empty, or when no name matches.
     */
    public Double CurrencyRate(ModelScheduledRequestsMetadata scheduledRequestsMetadata, String currencyname) {
        Double rate = 0.00;
        if (scheduledRequestsMetadata != null && scheduledRequestsMetadata.Currencies != null && scheduledRequestsMetadata.Currencies.size() > 0) {
            for (ModelScheduledRequestsMetadata.Currency currencyJson : scheduledRequestsMetadata.Currencies) {
                if (currencyJson.Name.equals(currencyname)) {
                    rate = currencyJson.Rate;
                    break;
                }
            }
        }
        return rate;
    }

}
