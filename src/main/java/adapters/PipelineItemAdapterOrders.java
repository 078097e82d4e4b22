/*
 * Feeds one column of a drag-and-drop board with order cards and opens an order's detail screen
 * from a card's popup menu. The constructor hands the item list to the library base class, and
 * onBindViewHolder reads each item from the base class's mItemList to fill a card. The card shows
 * the name, customer, amount, closing date tinted by the overdue flag, a relative "updated" time
 * and the owner's picture. The bind step stores the item as the card view's tag, and the click
 * handler reads it back to build the detail fragment.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvivik.R;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;

import fragments.fOrderDetail;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelOrderPipeItem;
import models.ModelScheduledRequestsMetadata;

import org.joda.time.DateTime;

public class PipelineItemAdapterOrders extends DragItemAdapter<ModelOrderPipeItem.Item, PipelineItemAdapterOrders.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Used only for the count returned by getItemCount; cards themselves are read from the base
     * class's mItemList.
     */
    private List<ModelOrderPipeItem.Item> mData;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private BoardView mBoardView;
    private int filterColumnsIndex;
    private int mColumnIndex;
    /**
     * Built from the default shared preferences; the click handler reads the selected domain from
     * it and passes it to the detail screen.
     */
    private Config config;

    public PipelineItemAdapterOrders(Activity activity, BoardView boardView, ArrayList<ModelOrderPipeItem.Item> list, int layoutId, int grabHandleId, boolean dragOnLongPress, FragmentManager fm, int index) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mData = list;
        mActivity = activity;
        mFragmentManager = fm;
        mBoardView = boardView;
        mColumnIndex = index;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        config = new Config(prefs);
        // Gives the list to DragItemAdapter, which keeps it as mItemList, the list
        // onBindViewHolder and getUniqueItemId index into.
        setItemList(list);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, not a NullPointerException.
        return this.mData == null ? 0 : mData.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public void setFilterColumnsIndex(int filterColumnsIndex) {
        this.filterColumnsIndex = filterColumnsIndex;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The tag is the only link from a clicked view back to its item; onItemClicked casts it
        // back to ModelOrderPipeItem.Item.
        holder.itemView.setTag(mItemList.get(position));
        String text = mItemList.get(position).Name;
        holder.tv_ordername.setText(text);
        // The drag icon is hidden on every bind, so cards show no visible handle.
        holder.iv_drag.setVisibility(View.GONE);

        if (mItemList.get(position).RelatedEntityDisplayname != null) {
            holder.tv_customername.setVisibility(View.VISIBLE);
            holder.tv_customername.setText(mItemList.get(position).RelatedEntityDisplayname);
        } else {
            // Text is cleared as well as hidden because holders are recycled, so a reused card
            // must not keep the previous item's customer.
            holder.tv_customername.setText((String) null);
            holder.tv_customername.setVisibility(View.GONE);
        }

        // Set Amount
        if (mItemList.get(position).Amount != 0.0) {
            // Only a nonzero amount is shown. The formatter is fixed to two decimals in the device
            // locale, so 1234.5 is formatted as 1,234.50 under an English locale before the helper
            // combines it with CurrencyName.
            java.text.NumberFormat nf = java.text.NumberFormat.getInstance(Locale.getDefault());
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            String amount = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(nf, mItemList.get(position).Amount, mItemList.get(position).CurrencyName, false);

            holder.tv_amount.setVisibility(View.VISIBLE);
            holder.tv_amount.setText(amount);
        } else {
            holder.tv_amount.setText((String) null);
            // INVISIBLE rather than GONE keeps the amount's space in the layout, so cards with and
            // without an amount line up the same.
            holder.tv_amount.setVisibility(View.INVISIBLE);
        }

        // The date string is shown as given, with no parsing; only its colour depends on the
        // item's Overdue flag.
        if (mItemList.get(position).ExpectedClosingDate != null) {
            holder.tv_order_expclosingdate.setVisibility(View.VISIBLE);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(mItemList.get(position).ExpectedClosingDate);
            ForegroundColorSpan foregroundColorSpan;
            if (mItemList.get(position).Overdue) {
                // red
                foregroundColorSpan = new ForegroundColorSpan(Color.rgb(171, 0, 0));
            } else {
                // Set explicitly to black in the else branch so a recycled card that was overdue
                // does not stay red.
                foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
            }
            // The span covers the whole date, from 0 to its length.
            builder.setSpan(foregroundColorSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.tv_order_expclosingdate.setText(builder);
        } else {
            // Cleared and removed for the same recycling reason as the customer name.
            holder.tv_order_expclosingdate.setText((String) null);
            holder.tv_order_expclosingdate.setVisibility(View.GONE);
        }

        if (mItemList.get(position).ModifiedDate != null) {
            // ModifiedDate is wrapped in a Joda DateTime so RelDate can render it relative to now;
            // the result is shown after the localized "updatedate" label, as in "label: relative
            // time".
            DateTime instant = new DateTime(mItemList.get(position).ModifiedDate);
            String relDate = RelDate.DateViewer(mActivity, instant, true, false, true, false);
            holder.tv_lastupdate.setVisibility(View.VISIBLE);
            holder.tv_lastupdate.setText(String.format("%s: %s", mActivity.getString(R.string.updatedate), relDate));

        } else {
            holder.tv_lastupdate.setVisibility(View.GONE);
        }

        // Owner is dereferenced with no null check, so every item needs an Owner; its picture key
        // is turned into a URL and loaded into the image view by the shared ImageLoader.
        String mLastItem = CommonFunctions.normalizePictureUrl(mItemList.get(position).Owner.ProfilePictureFileKey, "contact");
        ImageLoader.getInstance().displayImage(mLastItem, holder.iv_picture);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The item's int Id is widened to long and serves as the row's unique id, so each order in
        // the column needs a distinct Id.
        return mItemList.get(position).Id;
    }


    /**
     * An inner class, so it reads the outer adapter's grab-handle id, long-press flag, config and
     * fragment manager.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView iv_drag;
        TextView tv_ordername;
        TextView tv_customername;
        BezelImageView iv_picture;
        TextView tv_amount;
        TextView tv_order_expclosingdate;
        TextView tv_lastupdate;

        ViewHolder(final View itemView) {
            // The grab-handle id and long-press flag are given to the library holder, which uses
            // them to decide how a drag starts.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            iv_drag = (ImageView) itemView.findViewById(R.id.iv_drag);
            tv_ordername = (TextView) itemView.findViewById(R.id.tv_ordername);
            tv_customername = (TextView) itemView.findViewById(R.id.tv_customername);
            iv_picture = (BezelImageView) itemView.findViewById(R.id.iv_picture);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_order_expclosingdate = (TextView) itemView.findViewById(R.id.tv_order_expclosingdate);
            tv_lastupdate = (TextView) itemView.findViewById(R.id.tv_lastupdate);
        }

        @Override
        public void onItemClicked(View view) {
            // The item comes from the tag set in onBindViewHolder, so a click always refers to the
            // card's current binding.
            final ModelOrderPipeItem.Item data = (ModelOrderPipeItem.Item) view.getTag();
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(view.getContext(), view);
            // The detail entry is the first menu item added, which is the id 0 handled in the
            // click callback.
            droppyBuilder.addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_showdetail)))
                    .addSeparator();
            // The popup is anchored to the clicked card and shown at once by the final show()
            // call, not opened later by a click on the anchor.
            droppyBuilder.triggerOnAnchorClick(false).setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int id) {

                    Log.d("TEAMGRAM", String.valueOf(id));

                    // Only id 0 is handled; any other id is logged and ignored.
                    switch (id) {
                        case 0:
                            Log.d("TEAMGRAM", "name:" + data.Name);

                            fOrderDetail orderDetailFragment = new fOrderDetail();
                            Bundle args = new Bundle();
                            // The detail fragment receives the order's Id and the currently
                            // selected domain from the stored preferences.
                            args.putInt("id", data.Id);
                            args.putString("selectedDomainOfId", config.SelectedDomain());
                            orderDetailFragment.setArguments(args);

                            FragmentTransaction fragmentTransactionOrder = mFragmentManager.beginTransaction();
                            fragmentTransactionOrder.replace(R.id.content_frame, orderDetailFragment, "orderDetail");
                            // Adding the transaction to the back stack lets Back return to the
                            // board.
                            fragmentTransactionOrder.addToBackStack(null);
                            // commitAllowingStateLoss does not throw if the activity has already
                            // saved its state, at the cost that the change may be lost.
                            fragmentTransactionOrder.commitAllowingStateLoss();

                            break;
                    }
                }
            }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
                @Override

                public void call() {
                }
            })
                    .setPopupAnimation(new DroppyFadeInAnimation())
                    .setXOffset(5)
                    .setYOffset(5)
                    .build()
                    .show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true reports the long click as handled.
            return true;
        }
    }

    /**
     * Looks up a currency's rate by exact, case-sensitive name and returns the first match. It
     * returns 0.0 when the metadata or its list is null, the list is empty or no name matches. For
     * example, with entries EUR 1.1 and USD 1.0, "EUR" gives 1.1 and "GBP" gives 0.0. A null
     * currencyName matches nothing, but each entry's Name must be non-null because equals is
     * called on it.
     */
    public Double CurrencyRate(ModelScheduledRequestsMetadata smetadata, String currencyName) {
        Double currencyrate = 0.0;
        if (smetadata != null && smetadata.Currencies != null) {
            if (smetadata.Currencies.size() > 0) {
                for (ModelScheduledRequestsMetadata.Currency curr : smetadata.Currencies) {
                    if (curr.Name.equals(currencyName)) {
                        currencyrate = curr.Rate;
                        break;
                    }
                }

            }
        }
        return currencyrate;
    }

}
