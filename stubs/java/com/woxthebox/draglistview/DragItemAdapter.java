// Stand-in for DragListView (not served here): the RecyclerView adapter of one board column, over a list of items the board can move; its ViewHolder reports clicks and starts a drag on long press.
package com.woxthebox.draglistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mItemList;

    public DragItemAdapter() {
        setHasStableIds(true);
    }

    public abstract long getUniqueItemId(int position);

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    /**
     * Empty in this stub, whereas the library's base bind hides the row of the card being dragged
     * and hands the holder its drag-start hook; here the holder starts a drag itself by walking up
     * to its BoardView.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public List<T> getItemList() {
        return mItemList;
    }

    public void addItem(int pos, T item) {
        mItemList.add(pos, item);
        notifyItemInserted(pos);
    }

    public T removeItem(int pos) {
        T item = mItemList.remove(pos);
        notifyItemRemoved(pos);
        return item;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            itemView.setOnClickListener(v -> onItemClicked(itemView));
            itemView.setOnLongClickListener(v -> (dragOnLongPress && startDrag()) || onItemLongClicked(itemView));
            View handle = itemView.findViewById(handleResId);
            if (!dragOnLongPress && handle != null) {
                handle.setOnTouchListener((v, event) -> event.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag());
            }
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }

        private boolean startDrag() {
            for (ViewParent parent = itemView.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof BoardView) {
                    return ((BoardView) parent).startDrag(itemView, getAdapterPosition());
                }
            }
            return false;
        }
    }
}
