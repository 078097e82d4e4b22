// Stand-in for DragListView (not served here): side-by-side columns (header over a RecyclerView) in a horizontal scroller that snaps to the nearest column; a card dragged and dropped over another place moves there, with the BoardListener told of each step.
package com.woxthebox.draglistview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BoardView extends FrameLayout {

    /**
     * The library also offers LEFT and RIGHT here; this stub has only CENTER.
     */
    public enum ColumnSnapPosition { CENTER }

    public interface BoardListener {
        void onItemDragStarted(int column, int row);

        void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow);

        void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow);

        void onItemChangedColumn(int oldColumn, int newColumn);

        void onFocusedColumnChanged(int oldColumn, int newColumn);

        void onColumnDragStarted(int position);

        void onColumnDragChangedPosition(int oldPosition, int newPosition);

        void onColumnDragEnded(int position);
    }

    public interface BoardCallback {
        boolean canDragItemAtPosition(int column, int row);

        boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout columnLayout;
    private final List<RecyclerView> lists = new ArrayList<>();
    private final List<View> headers = new ArrayList<>();
    private BoardListener boardListener;
    private BoardCallback boardCallback;
    private DragItem dragItem;
    private boolean dragEnabled = true;
    private boolean snapToColumnsWhenScrolling = true;
    private boolean snapToColumnWhenDragging = true;
    private boolean snapToColumnInLandscape = true;
    private int focusedColumn;
    private int dragColumn = -1;
    private int dragRow;
    private boolean childrenCancelled;
    private long lastDragSnap = -1000;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                boolean handled = super.onTouchEvent(ev);
                int action = ev.getActionMasked();
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && snapToColumnsWhenScrolling
                        && (snapToColumnInLandscape || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                    scrollToColumn(closestColumn());
                }
                return handled;
            }
        };
        columnLayout = new LinearLayout(context);
        scrollView.addView(columnLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSnapToColumnsWhenScrolling(boolean snap) {
        snapToColumnsWhenScrolling = snap;
    }

    public void setSnapToColumnWhenDragging(boolean snap) {
        snapToColumnWhenDragging = snap;
    }

    public void setSnapToColumnInLandscape(boolean snap) {
        snapToColumnInLandscape = snap;
    }

    /**
     * Ignored in this stub, unlike the library, where it chooses whether the drag view jumps under
     * the touch point: here the drag view is always re-centred under the finger on every move.
     */
    public void setSnapDragItemToTouch(boolean snap) {
    }

    /**
     * Ignored in this stub: the columns always snap so the chosen one is centred, where the
     * library can also snap them to the left or right edge.
     */
    public void setColumnSnapPosition(ColumnSnapPosition position) {
    }

    public void setCustomDragItem(DragItem dragItem) {
        this.dragItem = dragItem;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setBoardListener(BoardListener listener) {
        boardListener = listener;
    }

    public void setBoardCallback(BoardCallback callback) {
        boardCallback = callback;
    }

    /**
     * The columnDragView is ignored, so columns can't be dragged here and the onColumnDrag
     * callbacks of BoardListener are never called, unlike the library, which starts a column drag
     * from that view.
     */
    public void addColumn(DragItemAdapter adapter, View header, View columnDragView, boolean hasFixedItemSize) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setHasFixedSize(hasFixedItemSize);
        list.setAdapter(adapter);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        if (header != null) {
            column.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        column.addView(list, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        columnLayout.addView(column, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        lists.add(list);
        headers.add(header);
    }

    public void clearBoard() {
        columnLayout.removeAllViews();
        lists.clear();
        headers.clear();
        scrollView.scrollTo(0, 0);
        focusedColumn = 0;
    }

    public RecyclerView getRecyclerView(int column) {
        return lists.get(column);
    }

    public View getHeaderView(int column) {
        return headers.get(column);
    }

    public DragItemAdapter getAdapter(int column) {
        return (DragItemAdapter) lists.get(column).getAdapter();
    }

    @SuppressWarnings("unchecked")
    public void addItem(int column, int row, Object item, boolean scrollToItem) {
        getAdapter(column).addItem(row, item);
        if (scrollToItem) {
            lists.get(column).scrollToPosition(row);
            scrollToColumn(column);
        }
    }

    boolean startDrag(View itemView, int row) {
        int column = lists.indexOf(itemView.getParent());
        if (!dragEnabled || column < 0 || row < 0 || (boardCallback != null && !boardCallback.canDragItemAtPosition(column, row))) {
            return false;
        }
        dragColumn = column;
        dragRow = row;
        childrenCancelled = false;
        if (dragItem != null) {
            dragItem.onBindDragView(itemView, dragItem.dragView);
            dragItem.onMeasureDragView(itemView, dragItem.dragView);
            addView(dragItem.dragView);
            int[] offset = offsetOf(itemView);
            dragItem.dragView.setX(offset[0]);
            dragItem.dragView.setY(offset[1]);
            dragItem.onStartDragAnimation(dragItem.dragView);
        }
        if (boardListener != null) {
            boardListener.onItemDragStarted(column, row);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragColumn < 0) {
            return super.dispatchTouchEvent(ev);
        }
        if (!childrenCancelled) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            childrenCancelled = true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragItem != null) {
                    dragItem.dragView.setX(ev.getX() - dragItem.dragView.getWidth() / 2f);
                    dragItem.dragView.setY(ev.getY() - dragItem.dragView.getHeight() / 2f);
                }
                if (snapToColumnWhenDragging && ev.getEventTime() - lastDragSnap > 500) {
                    if (ev.getX() > getWidth() * 0.9f) {
                        scrollToColumn(focusedColumn + 1);
                        lastDragSnap = ev.getEventTime();
                    } else if (ev.getX() < getWidth() * 0.1f) {
                        scrollToColumn(focusedColumn - 1);
                        lastDragSnap = ev.getEventTime();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drop(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(dragColumn, dragRow);
                break;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void drop(float x, float y) {
        int toColumn = dragColumn;
        int toRow = dragRow;
        for (int i = 0; i < lists.size(); i++) {
            RecyclerView list = lists.get(i);
            int[] offset = offsetOf(list);
            if (x >= offset[0] && x < offset[0] + list.getWidth()) {
                View child = list.findChildViewUnder(x - offset[0], y - offset[1]);
                toColumn = i;
                toRow = child == null ? list.getAdapter().getItemCount() : list.getChildAdapterPosition(child);
            }
        }
        DragItemAdapter from = getAdapter(dragColumn);
        if (toColumn == dragColumn) {
            toRow = Math.min(toRow, from.getItemCount() - 1);
        }
        if ((toColumn != dragColumn || toRow != dragRow)
                && (boardCallback == null || boardCallback.canDropItemAtPosition(dragColumn, dragRow, toColumn, toRow))) {
            getAdapter(toColumn).addItem(toRow, from.removeItem(dragRow));
            if (boardListener != null) {
                if (toColumn != dragColumn) {
                    boardListener.onItemChangedColumn(dragColumn, toColumn);
                }
                boardListener.onItemChangedPosition(dragColumn, dragRow, toColumn, toRow);
            }
            endDrag(toColumn, toRow);
        } else {
            endDrag(dragColumn, dragRow);
        }
    }

    private void endDrag(int toColumn, int toRow) {
        int fromColumn = dragColumn;
        dragColumn = -1;
        if (dragItem != null) {
            dragItem.onEndDragAnimation(dragItem.dragView);
            removeView(dragItem.dragView);
        }
        if (boardListener != null) {
            boardListener.onItemDragEnded(fromColumn, dragRow, toColumn, toRow);
        }
    }

    private int closestColumn() {
        int center = scrollView.getScrollX() + scrollView.getWidth() / 2;
        int closest = 0;
        for (int i = 1; i < columnLayout.getChildCount(); i++) {
            View column = columnLayout.getChildAt(i);
            View best = columnLayout.getChildAt(closest);
            if (Math.abs(column.getLeft() + column.getWidth() / 2 - center) < Math.abs(best.getLeft() + best.getWidth() / 2 - center)) {
                closest = i;
            }
        }
        return closest;
    }

    private void scrollToColumn(int column) {
        if (column < 0 || column >= columnLayout.getChildCount()) {
            return;
        }
        View view = columnLayout.getChildAt(column);
        scrollView.smoothScrollTo(view.getLeft() + view.getWidth() / 2 - scrollView.getWidth() / 2, 0);
        int oldColumn = focusedColumn;
        focusedColumn = column;
        if (oldColumn != column && boardListener != null) {
            boardListener.onFocusedColumnChanged(oldColumn, column);
        }
    }

    private int[] offsetOf(View view) {
        int[] board = new int[2];
        int[] child = new int[2];
        getLocationInWindow(board);
        view.getLocationInWindow(child);
        return new int[]{child[0] - board[0], child[1] - board[1]};
    }
}
