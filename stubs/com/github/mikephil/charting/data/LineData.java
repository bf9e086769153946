// Stand-in for MPAndroidChart 2.x LineData: the x labels and the one line data set of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

    private final List<String> mXVals;
    private final LineDataSet mDataSet;
    private boolean mDrawValues = true;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public LineDataSet getDataSet() {
        return mDataSet;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }
}
