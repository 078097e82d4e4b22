// Stand-in for MPAndroidChart (not served here): draws its BarData plainly, one bar per entry with its value at the end and the x labels beside, growing in with animateY; no touch handling.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private final boolean horizontal;
    private final XAxis xAxis = new XAxis();
    /**
     * Handed out by getAxisRight but never read in onDraw, so disabling it changes nothing here,
     * while MPAndroidChart draws a right value axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private BarData data;
    private float phaseY = 1f;

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    BarChart(Context context, AttributeSet attrs, boolean horizontal) {
        super(context, attrs);
        this.horizontal = horizontal;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * This and the next three setters have empty bodies: the stub keeps no zoom, touch or
     * description state and draws no description, while in MPAndroidChart they switch those
     * gestures and set the chart's description text.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        List<String> labels = data.getXVals();
        List<IBarDataSet> sets = data.getDataSets();
        float text = paint.getTextSize();
        float labelSpace = 0;
        if (xAxis.isEnabled() && !horizontal) {
            labelSpace = text * 1.5f;
        } else if (xAxis.isEnabled()) {
            for (String label : labels) {
                if (label != null) {
                    labelSpace = Math.max(labelSpace, paint.measureText(label) + text / 2);
                }
            }
        }
        float left = getPaddingLeft() + (horizontal ? labelSpace : 0);
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - (horizontal ? 0 : labelSpace);
        float slot = (horizontal ? bottom - top : right - left) / labels.size();
        float length = (horizontal ? right - left : bottom - top) - text * 3;
        float max = data.getYMax();
        float scale = max > 0 ? length * phaseY / max : 0;
        float barWidth = slot * 0.8f / Math.max(1, sets.size());

        for (int d = 0; d < sets.size(); d++) {
            IBarDataSet set = sets.get(d);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float start = entry.getXIndex() * slot + slot * 0.1f + d * barWidth;
                float len = Math.max(0, entry.getVal()) * scale;
                String value = valueFormat.format(entry.getVal());
                paint.setColor(set.getColor(i));
                if (horizontal) {
                    canvas.drawRect(left, top + start, left + len, top + start + barWidth, paint);
                    paint.setColor(Color.DKGRAY);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(value, left + len + text / 4, top + start + barWidth / 2 + text / 3, paint);
                } else {
                    canvas.drawRect(left + start, bottom - len, left + start + barWidth, bottom, paint);
                    paint.setColor(Color.DKGRAY);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(value, left + start + barWidth / 2, bottom - len - text / 4, paint);
                }
            }
        }

        if (xAxis.isEnabled()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(horizontal ? Paint.Align.LEFT : Paint.Align.CENTER);
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i) == null) {
                    continue;
                }
                if (horizontal) {
                    canvas.drawText(labels.get(i), getPaddingLeft(), top + i * slot + slot / 2 + text / 3, paint);
                } else {
                    canvas.drawText(labels.get(i), left + i * slot + slot / 2, bottom + text * 1.2f, paint);
                }
            }
        }
    }
}
