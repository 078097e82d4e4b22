// Stand-in for MPAndroidChart (not served here): the x axis; when enabled the chart draws its labels beside the bars.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {

    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored here, because the labels are always drawn in one fixed place.
     */
    public void setPosition(XAxisPosition position) {
    }
}
