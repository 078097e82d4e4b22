/*
 * Shows purchase pipeline items as cards in one column of a draggable board and opens a purchase's
 * detail screen when a card's popup menu is used. The constructor keeps the list, reads a Config
 * from the default shared preferences and hands the list to the base adapter through setItemList.
 * onBindViewHolder then fills each card from the base adapter's mItemList and tags the card's root
 * view with its item. The ViewHolder click handler reads that tag back to learn which purchase to
 * open, so binding must run before a click can be handled.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import fragments.fPurchaseDetail;

import helpers.CommonFunctions;
import helpers.CommonFunctionsAccounting;
import helpers.Config;
import helpers.RelDate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.ModelPurchasePipeItem;
import models.ModelScheduledRequestsMetadata;

import org.joda.time.DateTime;

/**
 * Purchases adapter
 */
public class PipelineItemAdapterPurchases extends DragItemAdapter<ModelPurchasePipeItem.Item, PipelineItemAdapterPurchases.ViewHolder> {

    /**
     * Layout resource inflated for every card in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * Id of the view inside each card that acts as the drag handle, passed to the base ViewHolder
     * together with mDragOnLongPress.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Constructor list; getItemCount counts this reference, while binding reads the base adapter's
     * mItemList.
     */
    private List<ModelPurchasePipeItem.Item> mData;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private BoardView mBoardView;
    private int mColumnIndex;
    private int filterColumnsIndex;
    /**
     * Built once from the default shared preferences; the click handler reads the selected domain
     * from it when opening a detail screen.
     */
    private Config config;

    public PipelineItemAdapterPurchases(Activity activity, BoardView boardView, ArrayList<ModelPurchasePipeItem.Item> list_data, int layoutId,
                                        int grabHandleId, boolean dragOnLongPress, FragmentManager fragmentManager, int columnIndex) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mData = list_data;
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mBoardView = boardView;
        mColumnIndex = columnIndex;

        // Access application preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Needs the Activity as a Context, so the adapter cannot be built before an Activity
        // exists.
        config = new Config(sharedPref);
        // init list
        setItemList(list_data);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty column instead of a NullPointerException.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public void setFilterColumnsIndex(int index) {
        filterColumnsIndex = index;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // The tag is the only link from a clicked view back to its item; onItemClicked casts it to
        // ModelPurchasePipeItem.Item.
        holder.itemView.setTag(mItemList.get(position));
        String name = mItemList.get(position).Name;

        holder.tv_purchasename.setText(name);
        // The drag icon is always hidden, whatever the layout defines.
        holder.iv_drag.setVisibility(View.GONE);

        if (mItemList.get(position).RelatedEntityDisplayname != null) {
            holder.tv_customername.setVisibility(View.VISIBLE);
            holder.tv_customername.setText(mItemList.get(position).RelatedEntityDisplayname);
        } else {
            // Cards are recycled, so the text is cleared and the view hidden; otherwise a name
            // from an earlier item could remain.
            holder.tv_customername.setText(null);
            holder.tv_customername.setVisibility(View.GONE);
        }

        // amount
        if (mItemList.get(position).Amount != 0) {
            // Two fixed fraction digits in the device locale, so 1234.5 becomes "1,234.50" under
            // an English locale before the currency is added.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);

            String pipeItemValue = CommonFunctionsAccounting.getCurrencyFormattedTotalWithFormatter(
                    numberFormat,
                    mItemList.get(position).Amount,
                    mItemList.get(position).CurrencyName,
                    false);

            holder.tv_amount.setVisibility(View.VISIBLE);
            holder.tv_amount.setText(pipeItemValue);
        } else {
            // this is in case the value changed
            holder.tv_amount.setText(null);
            // INVISIBLE rather than GONE keeps the amount's space, so cards with and without an
            // amount keep the same layout.
            holder.tv_amount.setVisibility(View.INVISIBLE);
        }

        // expected closing date
        if (mItemList.get(position).ExpectedClosingDate != null) {
            holder.tv_purchase_expclosingdate.setVisibility(View.VISIBLE);
            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(mItemList.get(position).ExpectedClosingDate);
            // Make the date red if it is overdue
            if (mItemList.get(position).Overdue == true) {
                // The span covers the whole date text, from 0 to str.length(), in dark red.
                str.setSpan(
                        new ForegroundColorSpan(Color.rgb(171,0, 0)), 0, str.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // The non-overdue date is painted black explicitly instead of being left in the
                // TextView's own text colour.
                str.setSpan(
                        new ForegroundColorSpan(Color.rgb(0,0, 0)), 0, str.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.tv_purchase_expclosingdate.setText(str);
        } else {
            holder.tv_purchase_expclosingdate.setText(null);
            holder.tv_purchase_expclosingdate.setVisibility(View.GONE);
        }

        // last modified date, if modified date is there, assume it was updated
        if (mItemList.get(position).ModifiedDate != null) {
                // The modification date goes to RelDate.DateViewer wrapped in a Joda DateTime; the
                // result is shown after the localized "updatedate" label, as "label: date".
                String dateModifiedFmt = RelDate.DateViewer(mActivity,
                        new DateTime(mItemList.get(position).ModifiedDate), true, false, true, false);
                holder.tv_lastupdate.setVisibility(View.VISIBLE);
                holder.tv_lastupdate.setText(String.format("%s: %s", mActivity.getString(R.string.updatedate), dateModifiedFmt));
        } else {
            // Only visibility is reset here; the old text stays but is not shown.
            holder.tv_lastupdate.setVisibility(View.GONE);
        }

        // picture
        String pictureUrl = mItemList.get(position).Owner.ProfilePictureFileKey;
        // The owner's file key is turned into a loadable URL with the "contact" kind before
        // display.
        pictureUrl = CommonFunctions.normalizePictureUrl(pictureUrl, "contact");

        // Universal Image Loader fetches the picture and sets it into the card's image view.
        ImageLoader.getInstance().displayImage(pictureUrl, holder.iv_picture);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The base adapter uses this id to track an item while it is dragged, so ids must be
        // unique within the column.
        return mItemList.get(position).Id;
    }

    /**
     * Returns the rate of the first currency whose Name equals currencyName, or 0.0 when metadata
     * or its currency list is null or empty, or when nothing matches. With currencies USD 1.0 and
     * EUR 0.9, asking for "EUR" gives 0.9 and asking for "GBP" gives 0.0.
     */
    public Double CurrencyRate(ModelScheduledRequestsMetadata metaData, String currencyName) {
        Double currencyRate = 0.0;
        if (metaData != null && metaData.Currencies != null && metaData.Currencies.size() > 0) {
            for (ModelScheduledRequestsMetadata.Currency currency: metaData.Currencies) {
                if (currency.Name.equals(currencyName)) {
                    currencyRate = currency.Rate;
                    break;
                }
            }
        }
        return currencyRate;
    }



    /**
     * Holds the card's views, found once by id, and handles click and long click for the card.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView iv_drag;
        TextView tv_purchasename;
        TextView tv_customername;
        BezelImageView iv_picture;
        TextView tv_amount;
        TextView tv_purchase_expclosingdate;
        TextView tv_lastupdate;

        ViewHolder(final View itemView) {
            // Sets which child view is the drag handle and whether dragging starts on a long
            // press.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            iv_drag = (ImageView)itemView.findViewById(R.id.iv_drag);
            tv_purchasename = (TextView)itemView.findViewById(R.id.tv_purchasename);
            tv_customername = (TextView)itemView.findViewById(R.id.tv_customername);
            iv_picture = (BezelImageView) itemView.findViewById(R.id.iv_picture);
            tv_amount = (TextView)itemView.findViewById(R.id.tv_amount);
            tv_purchase_expclosingdate = (TextView)itemView.findViewById(R.id.tv_purchase_expclosingdate);
            tv_lastupdate = (TextView)itemView.findViewById(R.id.tv_lastupdate);
        }

        @Override
        public void onItemClicked(final View view) {

            // Valid only after onBindViewHolder has tagged this view with its item.
            final ModelPurchasePipeItem.Item data = (ModelPurchasePipeItem.Item) view.getTag();

            // The menu has one entry, the show-detail item, so it gets id 0 in the callback below.
            DroppyMenuPopup.Builder popup_menu = new DroppyMenuPopup.Builder(view.getContext(), view)

                    .addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_showdetail))
                    )
                    .addSeparator();
            // The popup is not tied to later clicks on the anchor; it is built and shown at once,
            // offset 5 pixels on each axis.
            popup_menu.triggerOnAnchorClick(false)
                    .setOnClick(new DroppyClickCallbackInterface() {
                        @Override
                        public void call(View v, int id) {
                            Log.d("TEAMGRAM", String.valueOf(id));
                            switch (id) {
                                case 0:
                                    Log.d("TEAMGRAM", "name:" + data.Name);

                                    fPurchaseDetail fragPurchaseDetail = new fPurchaseDetail();

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", data.Id);
                                    // The detail fragment receives the purchase id and the
                                    // currently selected domain from Config.
                                    bundle.putString("selectedDomainOfId", config.SelectedDomain());
                                    fragPurchaseDetail.setArguments(bundle);
                                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                                    // Replaces whatever is in content_frame and adds the change to
                                    // the back stack, so Back returns to the board.
                                    ft.replace(R.id.content_frame, fragPurchaseDetail, "purchaseDetail");
                                    // Add this transaction to the back stack
                                    ft.addToBackStack(null);
                                    // Commits even after the Activity has saved its state; in that
                                    // case the transaction can be lost if the Activity is
                                    // restored.
                                    ft.commitAllowingStateLoss();
                                default:
                                    break;
                            }
                        }
                    })
                    .setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback() {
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
        public boolean onItemLongClicked(final View view) {
            // Reports the long click as handled, so it is not passed on to other listeners.
            return true;
        }
    }
}
