// Stand-in for MPAndroidChart 2.x XAxis: the chart's x axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
