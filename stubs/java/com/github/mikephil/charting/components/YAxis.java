// Stand-in for MPAndroidChart (not served here): a value axis; the stand-in draws bar values at the bars' ends instead.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
