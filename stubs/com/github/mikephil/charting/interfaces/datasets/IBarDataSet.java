// Stand-in for MPAndroidChart 2.x IBarDataSet: the type of a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
