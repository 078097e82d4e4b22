// Stand-in for DragListView (not served here): the floating copy of a card that follows the finger while the card is dragged on a BoardView; subclasses fill, size and animate it.
package com.woxthebox.draglistview;

import android.content.Context;
import android.view.View;

public class DragItem {
    final View dragView;

    public DragItem(Context context, int layoutId) {
        dragView = View.inflate(context, layoutId, null);
    }

    /**
     * Empty in this stub; DragListView's default draws the clicked view onto the drag view.
     */
    public void onBindDragView(View clickedView, View dragView) {
    }

    public void onMeasureDragView(View clickedView, View dragView) {
    }

    public void onStartDragAnimation(View dragView) {
    }

    public void onEndDragAnimation(View dragView) {
    }
}
