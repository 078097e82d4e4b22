/*
 * Plays a 300 ms vertical scale animation on a view: slide_down grows it from zero height to full
 * height, and slide_up shrinks it from full height to zero.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Expands or collapses a view vertically.
 */
public class Fx {

    public static void slide_down(Context context, View view) {
        slide(view, 0, 1);
    }

    public static void slide_up(Context context, View view) {
        slide(view, 1, 0);
    }

    private static void slide(View view, float fromY, float toY) {
        ScaleAnimation animation = new ScaleAnimation(1, 1, fromY, toY);
        animation.setDuration(300);
        view.startAnimation(animation);
    }
}
