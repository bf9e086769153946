// Stand-in for MPAndroidChart 2.x YAxis: a y axis whose min and max set the chart's value scale.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float mAxisMinValue = 0f;
    private float mAxisMaxValue = 100f;
    private boolean mDrawZeroLine = true;

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
