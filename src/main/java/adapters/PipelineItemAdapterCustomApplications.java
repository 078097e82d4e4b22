/*
 * Binds custom-application pipeline items to cards in one column of a drag-and-drop board. Each
 * card shows the item's name, a relative last-update date and the owner's profile picture. The
 * constructor stores the column and the app's identity, reads Config from default shared
 * preferences, and hands the list to the base adapter through setItemList. Binding then reads the
 * base class's mItemList and tags each card with its item. A tap on a card opens a one-entry popup
 * whose detail choice replaces the main content with a detail fragment for that item and app.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import fragments.fCustomAppDetail;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.List;

import models.ModelCustomApplicationPipeItem;

import org.joda.time.DateTime;

/**
 * The inner ViewHolder is not static because it reads the outer instance's grab handle id, drag
 * mode, Config, fragment manager and app fields.
 */
public class PipelineItemAdapterCustomApplications extends DragItemAdapter<ModelCustomApplicationPipeItem.Item, PipelineItemAdapterCustomApplications.ViewHolder> {

    private int     mLayoutId;
    private int     mGrabHandleId;
    private boolean mDragOnLongPress;
    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private int mColumnIndex;
    /**
     * Created once in the constructor and read later, when a detail fragment needs the selected
     * domain.
     */
    private Config config;
    private BoardView mBoardView;
    private int appid;
    private String appname;
    private String icon;
    private int filterColumnsIndex;
    /**
     * Holds the list passed to the constructor. getItemCount counts this list, while binding and
     * ids read the base class's mItemList.
     */
    private List<ModelCustomApplicationPipeItem.Item> mData;

    public PipelineItemAdapterCustomApplications(Activity activity, BoardView boardView, ArrayList<ModelCustomApplicationPipeItem.Item> list, int layoutId, int grabHandleId, boolean dragOnLongPress, FragmentManager fragmentManager, int columnIndex, int _appid, String _appname, String _icon) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mData = list;
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mBoardView = boardView;
        mColumnIndex = columnIndex;
        appid = _appid;
        appname = _appname;
        icon = _icon;

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mActivity);
        config = new Config(SP);

        setItemList(list);
    }

    @Override
    public int getItemCount() {

        // A null list reports zero items instead of throwing.
        if (mData == null)
            return 0;
        else
            return mData.size();
    }

    @Override
    public PipelineItemAdapterCustomApplications.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    public void setFilterColumnsIndex (int _filterColumnsIndex) {
        this.filterColumnsIndex = _filterColumnsIndex;
    }

    @Override
    public void onBindViewHolder(PipelineItemAdapterCustomApplications.ViewHolder holder, int position) {
        // Keeps the base adapter's own binding for this holder before the card's fields are
        // filled.
        super.onBindViewHolder(holder, position);

            // The tag carries the item, so onItemClicked can get it back from the clicked view
            // without a position lookup.
            holder.itemView.setTag(mItemList.get(position));

        // The drag icon is hidden on every bind, whatever the layout sets.
        holder.iv_drag.setVisibility(View.GONE);

        String dateView = mItemList.get(position).Name;
        holder.tv_name.setText(dateView);

        // Without a ModifiedDate the update line is hidden. The other branch makes it visible
        // explicitly because a recycled holder may have hidden it.
        if (mItemList.get(position).ModifiedDate != null) {
            // RelDate formats the date relative to now using the four flag arguments; the result
            // follows the localized updatedate label.
            String lastUpdateDate = RelDate.DateViewer(mActivity, new DateTime(mItemList.get(position).ModifiedDate), true, false, true, false);
            holder.tv_lastupdate.setVisibility(View.VISIBLE);
            holder.tv_lastupdate.setText(String.format("%s: %s", mActivity.getString(R.string.updatedate), lastUpdateDate));
        } else {
            holder.tv_lastupdate.setVisibility(View.GONE);
        }

        // The shared helper turns the owner's ProfilePictureFileKey into a full picture URL, given
        // the literal "contact". The image loader then loads that URL into the bezel image view.
        String getProfileImageWithIdUrl = CommonFunctions.normalizePictureUrl(mItemList.get(position).Owner.ProfilePictureFileKey, "contact");
        ImageLoader.getInstance().displayImage(getProfileImageWithIdUrl, holder.iv_picture);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Item Ids serve as the board's per-item ids, so two items with the same Id would look
        // like one item to the adapter.
        return mItemList.get(position).Id;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView iv_drag;
        TextView tv_name;
        BezelImageView iv_picture;
        TextView tv_lastupdate;


        ViewHolder(final View itemView) {
            // Passing the grab handle view id and the long-press flag tells the base holder how a
            // drag starts on this card.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            iv_drag = (ImageView) itemView.findViewById(R.id.iv_drag);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_picture = (BezelImageView) itemView.findViewById(R.id.iv_picture);
            tv_lastupdate = (TextView) itemView.findViewById(R.id.tv_lastupdate);
        }

        @Override
        public void onItemClicked(View view) {
            // The item comes from the tag set in onBindViewHolder. The final local lets the menu
            // callback use it after this method has returned.
            final ModelCustomApplicationPipeItem.Item data = (ModelCustomApplicationPipeItem.Item)view.getTag();
            DroppyMenuPopup.Builder builder_contextmenu = new DroppyMenuPopup.Builder(view.getContext(), view);

            builder_contextmenu.addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_showdetail))).addSeparator();

            // With anchor-click triggering turned off, the popup is shown only by the explicit
            // show call at the end of this method.
            builder_contextmenu.triggerOnAnchorClick(false)
                    .setOnClick(new DroppyClickCallbackInterface() {
                        @Override
                        public void call(View v, int id) {

                            Log.d("CRMAPP", String.valueOf(id));

                            switch(id) {

                                // Case 0 is the show-detail entry, the only menu item added above.
                                case 0:
                                    Log.d("CRMAPP", "name:" + data.Name);

                                    fCustomAppDetail fCustomApp = new fCustomAppDetail();
                                    // The detail fragment receives the item Id, the selected
                                    // domain from Config, and the app id, name and icon given to
                                    // this adapter.
                                    Bundle args = new Bundle();
                                    args.putInt("id", data.Id);
                                    args.putString("selectedDomainOfId", config.SelectedDomain());
                                    args.putInt("appid", appid);
                                    args.putString("appname", appname);
                                    args.putString("icon", icon);
                                    fCustomApp.setArguments(args);
                                    // Replacing content_frame under the tag customAppDetail and
                                    // adding to the back stack lets Back return to the board.
                                    // commitAllowingStateLoss commits even after the activity has
                                    // saved its state, and such a change can be lost if that state
                                    // is later restored.
                                    FragmentTransaction ftr = mFragmentManager.beginTransaction();
                                    ftr.replace(R.id.content_frame, fCustomApp, "customAppDetail");
                                    ftr.addToBackStack(null);
                                    ftr.commitAllowingStateLoss();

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
                    .setYOffset(5);
            DroppyMenuPopup droppyMenu = builder_contextmenu.build();
            droppyMenu.show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click, so no other listener reacts to it.
            return true;
        }
    }

}
