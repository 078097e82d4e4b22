// Stand-in for MPAndroidChart (not served here): a BarChart whose bars run left to right, labels on the left.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }
}
