// Stand-in for MPAndroidChart (not served here): the colour set the charts use.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 230, 140), Color.rgb(250, 240, 150), Color.rgb(250, 200, 150),
            Color.rgb(150, 210, 240), Color.rgb(250, 160, 170)
    };
}
