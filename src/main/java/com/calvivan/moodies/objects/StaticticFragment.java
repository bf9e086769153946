/*
 * Plots the temper values of a list of moods as a smooth line chart and shows the primary result
 * of the highest and lowest one. newInstance stores the list in the fragment arguments as a
 * Serializable, and onCreateView reads it back. It builds one chart entry per mood that has an
 * AnalysisTemper while tracking the extremes. It then configures an MPAndroidChart LineChart as a
 * fixed, non-interactive picture, redrawn once immediately and again from a posted task.
 * convertDpToPixel is a standalone static helper for dp to pixel conversion.
 */
package com.calvivan.moodies.objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivan.moodies.R;
import com.calvivan.utils.ParseUtils;
import com.calvivan.utils.PixelGridView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StaticticFragment extends Fragment {

    public static final String KEY_MOOD_LIST = "key_mood_list";
    private static final String TAG = StaticticFragment.class.getName();

    private List<Mood> mMoods;
    private PixelGridView mPixelGridView;
    private TextView mHighestPointTextView;
    private TextView mLowestPointTextView;
    private LineChart mChart;

    public static StaticticFragment newInstance(List<Mood> moodList) {
        Bundle args = new Bundle();
        // The cast succeeds only if the caller's list class implements Serializable, such as
        // ArrayList; otherwise it throws ClassCastException.
        args.putSerializable(KEY_MOOD_LIST, (Serializable) moodList);
        StaticticFragment fragment = new StaticticFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmnet_statictic, container, false);


        if (getArguments() != null) {
            // The list must come from newInstance; without arguments mMoods stays null and the
            // size check below would throw.
            mMoods = (List<Mood>) getArguments().getSerializable(KEY_MOOD_LIST);
        }


        mPixelGridView = (PixelGridView) view.findViewById(R.id.view);
        mPixelGridView.setNumColumns(5);
        mPixelGridView.setNumRows(5);
        mHighestPointTextView = (TextView) view.findViewById(R.id.highest_point_value);
        mLowestPointTextView = (TextView) view.findViewById(R.id.lowest_point_value);
        Mood minMood = null;
        Mood maxMood = null;
        // Sentinels at the extremes of the double range, so the first temper value seen becomes
        // both minimum and maximum.
        double minMoodValue = Double.MAX_VALUE;
        double maxMoodValue = -Double.MAX_VALUE;
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> labels = new ArrayList<String>();

        if (mMoods.size() == 1)//duplicate a single mood so the chart gets two points
            mMoods.add(mMoods.get(0));

        for (int i = 0; i < mMoods.size(); i++) {
            Mood mood = mMoods.get(i);
            // Moods without an AnalysisTemper get no entry but still get a label, so their x
            // position is left as a gap.
            if (mood.getAnalysisTemper() != null) {
                double valueTemper = ParseUtils.getDouble(mood.getAnalysisTemper().Value);
                // Strict comparisons keep the earliest mood on ties; for values 40, 70, 70, 20 the
                // maximum is the mood at index 1 and the minimum the one at index 3.
                if (valueTemper > maxMoodValue) {
                    maxMood = mood;
                    maxMoodValue = valueTemper;
                }

                if (valueTemper < minMoodValue) {
                    minMood = mood;
                    minMoodValue = valueTemper;
                }
                Log.e(TAG, "onCreateView: temper ::" + valueTemper);
                // The x index is the mood's position i in the list, not the count of entries
                // added, which keeps points aligned with their labels.
                entries.add(new Entry((float) valueTemper, i));
            }
            // One blank label per mood, so every x position has one. X-axis labels are hidden
            // anyway.
            labels.add("");
        }
        // Both stay null when no mood had a temper, leaving the text views as the layout set them.
        if (maxMood != null)
            mHighestPointTextView.setText(maxMood.primaryResult);

        if (minMood != null)
            mLowestPointTextView.setText(minMood.primaryResult);

        // Logs every mood through Mood.toString, including a duplicated one.
        Log.e(TAG, "mood list size :: " + mMoods.size() + "  values :: " + mMoods.toString());


        mChart = (LineChart) view.findViewById(R.id.barChart1);


        YAxis leftAxis = mChart.getAxisLeft();
        // Fixes the left axis to 0 through 100 instead of fitting it to the data.
        leftAxis.setAxisMinValue(0F);
        leftAxis.setAxisMaxValue(100F);

        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        LineDataSet dataset1 = new LineDataSet(entries, "");
        // The line is drawn at alpha 200 of 255, slightly translucent; the circles use the same
        // color fully opaque.
        final int color = Color.argb(200, 75, 119, 154);
        dataset1.setColor(color);
        dataset1.setLineWidth(2.0f);
        dataset1.setCircleColor(Color.argb(255, 75, 119, 154));
        dataset1.setCircleColorHole(Color.argb(255, 35, 101, 153));
        dataset1.setDrawCubic(true);
        dataset1.setDrawCircles(true);
        dataset1.setDrawFilled(false);

        // Labels and entries share x positions, so the label count sets how many x slots the chart
        // has.
        LineData data = new LineData(labels, dataset1);
        data.setDrawValues(false);
        mChart.setData(data);

        mChart.setDescription("");

        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.getXAxis().setDrawLabels(false);
        // Zero offsets let the plot fill the whole view, with no room reserved for the hidden
        // labels or legend.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        mChart.getLegend().setEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setClickable(false);
        mChart.setScaleXEnabled(false);
        mChart.setScaleYEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });

        mChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Repeated after setOnClickListener, because setting a click listener makes an Android
        // view clickable again.
        mChart.setClickable(false);
        mChart.setEnabled(false);
        mChart.refreshDrawableState();
        mChart.invalidate();

        // Posted so the refresh runs again on the UI thread once the view is attached, after the
        // immediate invalidate above.
        view.post(new Runnable() {
            @Override
            public void run() {
                mChart.refreshDrawableState();
                mChart.invalidate(); // call this to refresh chart.
            }
        });


        return view;
    }


    /**
     * This method converts density independent pixels to device specific pixels.
     *
     * @param dp      A value in density independent pixels.
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp value
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density where one dp equals one pixel; for example 10 dp at 480
        // dpi gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}
