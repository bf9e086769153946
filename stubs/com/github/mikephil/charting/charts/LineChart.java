// Stand-in for MPAndroidChart 2.x LineChart: draws its data set as a plain line, y scaled by the left axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private static final float CIRCLE_RADIUS_DP = 4f;
    private static final float CIRCLE_HOLE_RADIUS_DP = 2f;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    /**
     * The description is stored but never drawn, while MPAndroidChart draws it in a corner of the
     * chart.
     */
    private String mDescription = "Description";
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    /**
     * These touch switches are stored but never read, because this stub handles no touch at all,
     * unlike MPAndroidChart, which drags, zooms and highlights.
     */
    private boolean mTouchEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoom;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightPerTapEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** Space in px between the view's edges and the plot area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        LineDataSet set = mData.getDataSet();
        List<Entry> entries = set.getYVals();
        // x indexes run from 0 to the last label (or the highest index) across the plot width
        int lastX = mData.getXValCount() - 1;
        for (Entry e : entries) {
            lastX = Math.max(lastX, e.getXIndex());
        }
        float width = getWidth() - mOffsetLeft - mOffsetRight;
        float height = getHeight() - mOffsetTop - mOffsetBottom;
        // The y scale always comes from the left axis, which defaults to 0 to 100 here.
        // MPAndroidChart instead fits the axis range to the data unless a min or max is set.
        float min = mAxisLeft.getAxisMinValue();
        float range = mAxisLeft.getAxisMaxValue() - min;
        float density = getResources().getDisplayMetrics().density;

        float[] points = new float[entries.size() * 2];
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = mOffsetLeft + (lastX > 0 ? width * e.getXIndex() / lastX : width / 2);
            float y = mOffsetTop + height - height * (e.getVal() - min) / range;
            points[i * 2] = x;
            points[i * 2 + 1] = y;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Only the line and its circles are drawn. The axes, grid lines, legend and value labels
        // that MPAndroidChart would also draw are skipped.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * density);
        mPaint.setColor(set.getColor());
        canvas.drawPath(path, mPaint);

        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < points.length; i += 2) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(points[i], points[i + 1], CIRCLE_RADIUS_DP * density, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(points[i], points[i + 1], CIRCLE_HOLE_RADIUS_DP * density, mPaint);
            }
        }
    }
}
