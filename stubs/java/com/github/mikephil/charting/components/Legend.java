// Stand-in for MPAndroidChart (not served here): the legend, which the app switches off; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
