// Stand-in for Droppy (the served one needs the old support library): a popup list of the added entries shown below its anchor; a click dismisses it and calls back with the entry's index.
package com.shehabic.droppy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.util.ArrayList;
import java.util.List;

public class DroppyMenuPopup {

    public interface OnDismissCallback {
        void call();
    }

    private final Builder builder;

    private DroppyMenuPopup(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Context context = builder.context;
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int id = 0;
        for (DroppyMenuItem item : builder.items) {
            if (item == null) {
                View separator = new View(context);
                separator.setBackgroundColor(Color.LTGRAY);
                menu.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                continue;
            }
            final int itemId = id++;
            TextView entry = new TextView(context);
            entry.setText(item.title);
            entry.setPadding(padding * 2, padding, padding * 2, padding);
            entry.setOnClickListener(v -> {
                popup.dismiss();
                if (builder.onClick != null) {
                    builder.onClick.call(v, itemId);
                }
            });
            menu.addView(entry);
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(() -> {
            if (builder.onDismiss != null) {
                builder.onDismiss.call();
            }
        });
        popup.showAsDropDown(builder.anchor, builder.xOffset, builder.yOffset);
        if (builder.animation != null) {
            builder.animation.animateShow(menu);
        }
    }

    public static class Builder {
        private final Context context;
        private final View anchor;
        private final List<DroppyMenuItem> items = new ArrayList<>();
        private boolean triggerOnAnchorClick = true;
        private DroppyClickCallbackInterface onClick;
        private OnDismissCallback onDismiss;
        private DroppyFadeInAnimation animation;
        private int xOffset;
        private int yOffset;

        public Builder(Context context, View anchor) {
            this.context = context;
            this.anchor = anchor;
        }

        public Builder addMenuItem(DroppyMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder addSeparator() {
            items.add(null);
            return this;
        }

        public Builder triggerOnAnchorClick(boolean trigger) {
            triggerOnAnchorClick = trigger;
            return this;
        }

        public Builder setOnClick(DroppyClickCallbackInterface onClick) {
            this.onClick = onClick;
            return this;
        }

        public Builder setOnDismissCallback(OnDismissCallback onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        public Builder setPopupAnimation(DroppyFadeInAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public DroppyMenuPopup build() {
            DroppyMenuPopup popup = new DroppyMenuPopup(this);
            if (triggerOnAnchorClick) {
                anchor.setOnClickListener(v -> popup.show());
            }
            return popup;
        }
    }
}
