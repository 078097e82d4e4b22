/*
 * Feeds one column of a drag-and-drop task board, turning each task item into a card with its
 * name, related entity, color marker, activity type and progress icons, a colored date range,
 * assignee avatars and the last update time. Binding stores the item on the card view as its tag,
 * and the card's click handler reads it back to offer a popup with two choices: open the task
 * detail fragment, or mark the task complete through a background task. When completion succeeds,
 * the item is removed from this column's list and the count in the column header on the shared
 * BoardView is recomputed.
 */
package adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import asynctasks.TaskOpportunityUpdateStatus;
import asynctasks.TaskTaskStatusChange;

import com.syvivik.R;
import com.mikepenz.materialdrawer.view.BezelImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;

import fragments.fTaskDetail;

import helpers.CommonFunctions;
import helpers.Config;
import helpers.RelDate;

import java.util.ArrayList;
import java.util.List;

import models.ModelRelatedEntities;
import models.ModelTaskPipeItem;
import models.ModelTaskStatusChange;
import models.ModelUpdateStatus;

import org.joda.time.DateTime;

/**
 * The row type is the task item; each column of the board gets its own instance, told apart by
 * mColumnIndex.
 */
public class PipelineItemAdapterTasks extends DragItemAdapter<ModelTaskPipeItem.Item, PipelineItemAdapterTasks.ViewHolder>
{
    /**
     * Layout inflated for every card in onCreateViewHolder.
     */
    private int mLayoutId;
    /**
     * This and the long-press flag are handed to the base drag view holder, deciding which child
     * view starts a drag and whether a long press starts it.
     */
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Only getItemCount reads this field; binding and removal work on the base class's mItemList.
     */
    private List<ModelTaskPipeItem.Item> mData;
    /**
     * Index of this adapter's column on mBoardView, used to find the header whose count is updated
     * after a card is removed.
     */
    private int mColumnIndex;
    private Activity mActivity;
    private BoardView mBoardView;
    /**
     * Built from the default shared preferences at construction; supplies the selected domain that
     * is passed to the detail fragment.
     */
    private Config config;
    /**
     * Sent with status-change requests; it stays 0 unless setFilterColumnsIndex is called before a
     * card is completed.
     */
    private int filterColumnsIndex;

    /**
     * Used to swap the detail fragment into content_frame.
     */
    private FragmentManager mFragmentManager;



    /**
     * Stores the board wiring and hands the list to setItemList so the base drag adapter binds and
     * reorders cards from it.
     */
    public PipelineItemAdapterTasks(Activity activity, BoardView boardView, ArrayList<ModelTaskPipeItem.Item> list, int layoutId, int grabHandleId, boolean dragOnLongPress, FragmentManager fragmentManager, int columnIndex)
    {


        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mData = list;
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mBoardView = boardView;
        mColumnIndex = columnIndex;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        config = new Config(preferences);

        setItemList(list);
    }

    @Override
    public int getItemCount()
    {
        // A null list reports zero rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);


    }

    public void setFilterColumnsIndex(int filterColumnsIndex) {
        this.filterColumnsIndex = filterColumnsIndex;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Lets the base drag adapter bind its own per-row state before the card content is filled
        // in.
        super.onBindViewHolder(holder, position);


        // onItemClicked reads this item back from the clicked view, so the tag must be set on
        // every bind, including for recycled holders.
        holder.itemView.setTag(mItemList.get(position));

        // The drag handle icon is hidden on every card.
        holder.iv_drag.setVisibility(View.GONE);


        String name = mItemList.get(position).Name;

        holder.tv_name.setText(name);

        // A null value hides the line; any other value, even an empty one, keeps it visible.
        if (mItemList.get(position).RelatedEntityDisplayname != null)
        {
            holder.tv_customername.setVisibility(View.VISIBLE);
            holder.tv_customername.setText(mItemList.get(position).RelatedEntityDisplayname);
        }
        else
        {
            holder.tv_customername.setText(null);
            holder.tv_customername.setVisibility(View.GONE);
        }

        // ColorHex must be a string Color.parseColor accepts, such as "#3F51B5"; the background of
        // iv_taskcolor is cast to GradientDrawable and recolored in place, so the layout must give
        // it a shape background.
        if (!TextUtils.isEmpty(mItemList.get(position).ColorHex))
        {
            holder.iv_taskcolor.setVisibility(View.VISIBLE);

            GradientDrawable gradientDrawable = (GradientDrawable) holder.iv_taskcolor.getBackground();
            gradientDrawable.setColor(Color.parseColor(mItemList.get(position).ColorHex));
        }
        else
        {
            holder.iv_taskcolor.setVisibility(View.GONE);
        }

        // Maps the numeric activity type to its icon; values without a case leave the image as it
        // was.
        switch (mItemList.get(position).ActivityType)
        {
            case 0:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_task);
                break;

            case 1:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_call);
                break;

            case 2:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_meeting);
                break;

            case 4:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_visit);
                break;

            case 5:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_event);
                break;

            case 6:
                holder.iv_activitytype.setImageResource(R.drawable.contactinfo_blue_activitytype_other);
                break;

        }

        if (mItemList.get(position).Repeats)
        {
            holder.iv_repeat.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_repeat.setVisibility(View.GONE);
        }


        // Made visible first so that only a Progress of 0 hides it; 10 through 100 in steps of 10
        // pick the matching progress image.
        holder.iv_progress.setVisibility(View.VISIBLE);

        switch (mItemList.get(position).Progress)
        {
            case 0:
                holder.iv_progress.setVisibility(View.GONE);
                break;

            case 10:
                holder.iv_progress.setImageResource(R.drawable.task_progress_10);
                break;

            case 20:
                holder.iv_progress.setImageResource(R.drawable.task_progress_20);
                break;

            case 30:
                holder.iv_progress.setImageResource(R.drawable.task_progress_30);
                break;

            case 40:
                holder.iv_progress.setImageResource(R.drawable.task_progress_40);
                break;

            case 50:
                holder.iv_progress.setImageResource(R.drawable.task_progress_50);
                break;

            case 60:
                holder.iv_progress.setImageResource(R.drawable.task_progress_60);
                break;

            case 70:
                holder.iv_progress.setImageResource(R.drawable.task_progress_70);
                break;

            case 80:
                holder.iv_progress.setImageResource(R.drawable.task_progress_80);
                break;

            case 90:
                holder.iv_progress.setImageResource(R.drawable.task_progress_90);
                break;

            case 100:
                holder.iv_progress.setImageResource(R.drawable.task_progress_100);
                break;

        }

        if (mItemList.get(position).TaskDateDetail != null)
        {
            // Builds "Title: start - due" with each date in its own color span. Example: title
            // "Date: " (6 chars) and start "Mon" give a span from 6 to 9; then " - " and due "Fri"
            // bring the length to 15, and the due span covers 12 to 15 (6 + 3 + 3).
            String title = mItemList.get(position).TaskDateDetail.Title + ": ";

            SpannableStringBuilder cs = new SpannableStringBuilder();
            cs.append(title);

            String dateStart = mItemList.get(position).TaskDateDetail.StartDateViewer;

            if (!TextUtils.isEmpty(dateStart))
            {
                ForegroundColorSpan foregroundColorSpan = null;

                // A late start is shown in dark red 0xAB0000, otherwise in black; the same pair of
                // colors marks an overdue due date below.
                if (mItemList.get(position).TaskDateDetail.LateStart)
                {
                    foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0xAB, 0x00, 0x00));
                }
                else
                {
                    foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0x00));
                }

                cs.append(dateStart);
                cs.setSpan(foregroundColorSpan, title.length(), cs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            String datedue = mItemList.get(position).TaskDateDetail.DueDateViewer;

            if (!TextUtils.isEmpty(datedue))
            {
                ForegroundColorSpan foregroundColorSpan = null;

                // The separator is added only when a due date exists, so a start date on its own
                // ends without a dash.
                cs.append(" - ");

                if (mItemList.get(position).TaskDateDetail.IsOverdue)
                {
                    foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0xAB, 0x00, 0x00));
                }
                else
                {
                    foregroundColorSpan = new ForegroundColorSpan(Color.rgb(0x00, 0x00, 0x00));
                }

                cs.append(datedue);

                // length of the " - " separator
                int offset = 3;
                // A null or empty start date adds no characters, so the due span then begins right
                // after the title plus separator.
                int startOffset = 0;
                if (dateStart != null)
                    startOffset = dateStart.length();

                cs.setSpan(foregroundColorSpan, title.length() + offset + startOffset, cs.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }




            holder.tv_dateinfo.setText(cs);
            holder.tv_dateinfo.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_dateinfo.setText(null);
            holder.tv_dateinfo.setVisibility(View.GONE);
        }

        // Avatars are rebuilt on every bind; without removeAllViews a recycled card would keep the
        // previous task's pictures.
        if (mItemList.get(position).AssignedTo != null && mItemList.get(position).AssignedTo.size() > 0)
        {


            holder.gl_container_assignees.removeAllViews();
            holder.gl_container_assignees.setVisibility(View.VISIBLE);

            for (ModelRelatedEntities relatedEntity : mItemList.get(position).AssignedTo)
            {
                // 50dp converted to pixels for the current screen density, e.g. 100 px at density
                // 2.0, giving square avatars.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mActivity.getResources().getDisplayMetrics());


                LinearLayout.LayoutParams light = new LinearLayout.LayoutParams(size, size);

                BezelImageView picture = new BezelImageView(mActivity);
                picture.setLayoutParams(light);

                picture.setScaleType(ImageView.ScaleType.FIT_XY);

                // Each assignee's picture key is turned into a contact picture URL and filled in
                // asynchronously by the shared ImageLoader.
                String pictureUrl = CommonFunctions.normalizePictureUrl(relatedEntity.ProfilePictureFileKey, "contact");

                ImageLoader.getInstance().displayImage(pictureUrl, picture);

                holder.gl_container_assignees.addView(picture);
            }
        }
        else
        {

            holder.gl_container_assignees.removeAllViews();
            holder.gl_container_assignees.setVisibility(View.GONE);
        }

        if (mItemList.get(position).ModifiedDate != null)
        {
            // Relative text for the modification time, shown as "label: value" using the
            // updatedate string.
            String dateViewer = RelDate.DateViewer(mActivity, new DateTime(mItemList.get(position).ModifiedDate), true, false, true, false);

            holder.tv_lastupdate.setVisibility(View.VISIBLE);

            holder.tv_lastupdate.setText(String.format("%s: %s", mActivity.getString(R.string.updatedate), dateViewer));
        }

        else
        {
            holder.tv_lastupdate.setVisibility(View.GONE);
        }
    }

    @Override
    public long getUniqueItemId(int position)
    {
        // The base drag adapter identifies rows by this id, so task Ids should be distinct within
        // a column.
        return mItemList.get(position).Id;
    }

    /**
     * Inner, non-static holder so it can read the adapter's grab-handle settings, item list and
     * board references.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder
    {
        ImageView iv_drag;
        TextView tv_name;
        TextView tv_customername;
        ImageView iv_taskcolor;
        ImageView iv_activitytype;
        ImageView iv_repeat;
        ImageView iv_progress;
        TextView tv_dateinfo;
        BezelImageView iv_picture;
        GridLayout gl_container_assignees;
        TextView tv_lastupdate;

        ViewHolder(final View itemView)
        {
            // The grab handle id and long-press flag decide how a drag is started from this card.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            iv_drag = (ImageView) itemView.findViewById(R.id.iv_drag);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_customername = (TextView) itemView.findViewById(R.id.tv_customername);
            iv_taskcolor = (ImageView) itemView.findViewById(R.id.iv_taskcolor);
            iv_activitytype = (ImageView) itemView.findViewById(R.id.iv_activitytype);
            iv_repeat = (ImageView) itemView.findViewById(R.id.iv_repeat);
            iv_progress = (ImageView) itemView.findViewById(R.id.iv_progress);
            tv_dateinfo = (TextView) itemView.findViewById(R.id.tv_dateinfo);
            iv_picture = (BezelImageView) itemView.findViewById(R.id.iv_picture);
            gl_container_assignees = (GridLayout) itemView.findViewById(R.id.gl_container_assignees);
            tv_lastupdate = (TextView) itemView.findViewById(R.id.tv_lastupdate);
        }

        @Override
        public void onItemClicked(final View view)
        {
            // The item comes from the tag set in onBindViewHolder, so the popup's choice acts on
            // the task bound to the card when it was clicked.
            final ModelTaskPipeItem.Item data = ((ModelTaskPipeItem.Item) view.getTag());

            asynctasks.TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus asyncListener = new asynctasks.TaskOpportunityUpdateStatus.AsyncListenerOpportunityUpdateStatus()
            {
                @Override
                public void onComplete(ModelUpdateStatus model)
                {
                    // Delete the item from the column

                    for (int i = 0; i < mItemList.size(); i++)
                    {
                        if (mItemList.get(i).Id == model.Id)
                        {
                            mItemList.remove(i);

                            PipelineItemAdapterTasks.this.notifyDataSetChanged();

                            int currentColumn = mColumnIndex;
                            TextView tvTotal = (TextView) mBoardView.getHeaderView(currentColumn).findViewById(R.id.item_count);
                            tvTotal.setText("(" + String.valueOf(mBoardView.getAdapter(currentColumn).getItemCount()) + ")");

                            break;
                        }
                    }
                }
            };



            // The popup anchors to the clicked card; the switch below treats choice 0 as show
            // detail and choice 1 as complete task.
            DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(view.getContext(), view);
            droppyBuilder.addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_showdetail)))

                    .addSeparator()
                    .addMenuItem(new DroppyMenuItem(view.getContext().getString(R.string.pipeline_completetask)));

            // With triggerOnAnchorClick off, the popup is not tied to later clicks on the anchor;
            // build().show() opens it right away, offset 5 pixels on each axis.
            droppyBuilder.triggerOnAnchorClick(false).setOnClick(new DroppyClickCallbackInterface()
            {
                @Override
                public void call(View view, int i)
                {
                    Log.d("TEAMGRAM", String.valueOf(i));

                    switch (i)
                    {

                        case 0:

                            Log.d("TEAMGRAM", "name:" + data.Name);

                            // The detail fragment receives the task id and the selected domain in
                            // its arguments.
                            fTaskDetail detailfragment = new fTaskDetail();
                            Bundle args = new Bundle();
                            args.putInt("id", data.Id);
                            args.putString("selectedDomainOfId", config.SelectedDomain());
                            detailfragment.setArguments(args);

                            FragmentTransaction transaction = mFragmentManager.beginTransaction();

                            // Replaces whatever is shown in content_frame, tagging the fragment
                            // "taskDetail".
                            transaction.replace(R.id.content_frame, detailfragment, "taskDetail");

                            // The back stack entry lets back navigation return to the board; the
                            // commit after it allows state loss, so it does not throw when the
                            // activity state has already been saved.
                            transaction.addToBackStack(null);
                            // Commit the transaction
                            transaction.commitAllowingStateLoss();

                            break;

                        case 1:
                            // Runs when the status request returns and removes the completed card
                            // from this column only.
                            asynctasks.TaskTaskStatusChange.AsyncListenerTaskStatusChange asyncListener = new asynctasks.TaskTaskStatusChange.AsyncListenerTaskStatusChange()
                            {
                                @Override
                                public void onComplete(ModelTaskStatusChange model)
                                {

                                    for (int i = 0; i < mItemList.size(); i++)
                                    {
                                        // Matches on the clicked item's Id, not the server
                                        // response, so the row is removed even if the model
                                        // carries no Id, but only once the server reports success.
                                        if (model != null && Boolean.TRUE.equals(model.success) && mItemList.get(i).Id == data.Id)
                                        {
                                            mItemList.remove(i);

                                            PipelineItemAdapterTasks.this.notifyDataSetChanged();

                                            int currentColumn = mColumnIndex;
                                            TextView tvTotal = (TextView) mBoardView.getHeaderView(currentColumn).findViewById(R.id.item_count);


                                            // When present, the header tag holds the column's full
                                            // total as an Integer, which can exceed the rows
                                            // loaded. Example: tag 12 drops to 11; with 9 rows
                                            // left the header reads "(9/11)", with 11 rows it
                                            // reads "(11)".
                                            if (tvTotal.getTag() != null)

                                            {
                                                int columnTotal = ((Integer) tvTotal.getTag()) - 1;
                                                // Storing the decremented total keeps later
                                                // completions counting down from the right number.
                                                tvTotal.setTag(columnTotal);
                                                String tvString = columnTotal > mBoardView.getAdapter(currentColumn).getItemCount() ? "(" + String.valueOf(mBoardView.getAdapter(currentColumn).getItemCount() + "/" + columnTotal + ")") : "(" + String.valueOf(mBoardView.getAdapter(currentColumn).getItemCount() + ")");
                                                tvTotal.setText(tvString);
                                            }
                                            else
                                            {
                                                // Without a total tag the header simply shows the
                                                // rows left.
                                                tvTotal.setText("(" + String.valueOf(mBoardView.getAdapter(currentColumn).getItemCount()) + ")");
                                            }

                                            break;
                                        }
                                    }
                                }
                            };


                            // Sends the clicked task's id with the fixed value 100, this column's
                            // index and the filter index; the listener above handles the reply.
                            new asynctasks.TaskTaskStatusChange(asyncListener, mActivity, data.Id, 100, mColumnIndex, null, filterColumnsIndex).execute();

                            break;
                    }


                }
            }).setOnDismissCallback(new DroppyMenuPopup.OnDismissCallback()
            {
                @Override
                public void call()
                {
                }
            }).setPopupAnimation(new DroppyFadeInAnimation()).setXOffset(5).setYOffset(5).build().show();
        }

        @Override
        public boolean onItemLongClicked(View view)
        {
            // Reports every long click on the card as handled.
            return true;
        }
    }
}
