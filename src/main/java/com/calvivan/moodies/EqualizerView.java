/*
 * Draws audio samples as a trail of fading waveform lines. setData stores the sample array and
 * requests a redraw; each onDraw turns the current samples into connected line segments, appends
 * them to a history capped at 12 arrays, and draws every stored array. Paints with higher indexes
 * are thicker and more opaque, so newer lines stand out. Until setData is called only the clear is
 * drawn.
 */
package com.calvivan.moodies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EqualizerView extends View {

	// set how many history elements we keep for displaying
	private static final int COUNT = 12;

	/**
	 * Reference height for the amplitude clamp of 150 * baseline / 1500; a 1000 px canvas has an
	 * 800 px baseline and a limit of 80.
	 */
	private static final int BASEHEIGHT = 1500;
	private static final int HEIGHT_LIMITER = 200;
	private static final String TAG = "EqualizerView";

	protected List<float[]> past = new ArrayList<float[]>();
	protected float mSampleLength;
	protected short[] mSampleData;
	protected int mSampleSize;
	protected Paint[] mPaint;
	protected Bitmap mBitmap;

	public EqualizerView(Context context) {
		super(context);
		init(context);
	}

	public EqualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * One paint per history slot: stroke runs from 0.2 to 1.3, alpha is 21 * (i + 1), from 21 up
	 * to 252.
	 */
	protected void init(Context ctx) {
		mPaint = new Paint[COUNT];

		for (int i = 0; i < mPaint.length; i++) {
			mPaint[i] = new Paint();
			mPaint[i].setColor(Color.WHITE);
			mPaint[i].setStrokeWidth((float) (0.2 + i * 0.1));
			int alpha = (255 / mPaint.length) * (i + 1);

			if (alpha > 255)
				alpha = 255;

			mPaint[i].setAlpha(alpha);
		}
	}

	public void setData(short[] data) {
		mSampleData = data;
		mSampleSize = data.length;
		// Equals sample count / 16000, for example 0.016 for 256 samples; onDraw does not read it.
		mSampleLength = (1f / ((8000f / mSampleSize) * 2f));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(0);

		if (mSampleData != null) {
			// adjust this if you want a more round line
			int step = 1;
			int numPoints = mSampleSize;
			int baseheight = canvas.getHeight() * 4 / 5;
			Log.e("CANVAS", "height" + canvas.getHeight());
			float[] points = new float[numPoints * 4];
			float tempy = baseheight;
			float tempx = 0;

			for (int i = 0; i < numPoints; i++) {
				short tmp = mSampleData[i * step];
				// Scales a sample to a percent of full scale, pushes values beyond ±0.5 one unit
				// further out, squares the size and clamps it. Example: 3277 becomes 10.0, then
				// 11, then 121, clamped to 80 on an 800 px baseline.
				float tmpF = ((float) tmp / 32768) * 100 % 100;
				if (tmpF > 0.5f)
					tmpF += 1f;
				if (tmpF < -0.5f)
					tmpF -= 1f;

				int tmpSign = tmpF > 0 ? 1 : tmpF < 0 ? -1 : 0;
				int tmpLimit = (int) (150 * (baseheight / (float) BASEHEIGHT));

				tmpF = (float) Math.pow(Math.abs(tmpF), 2);
				if (tmpF > tmpLimit)
					tmpF = tmpLimit;
				tmpF *= tmpSign;

				float y = baseheight + tmpF;
				points[i * 4 + 0] = tempx;
				points[i * 4 + 1] = tempy;
				// x uses integer division, so points fall on whole pixels across the width.
				points[i * 4 + 2] = (canvas.getWidth() * i / numPoints);
				// Each segment starts at the previous end, and its y moves only one seventh of the
				// way toward the new value, which smooths the line; the first segment starts at
				// (0, baseline).
				points[i * 4 + 3] = ((6 * tempy + y) / 7);
				tempx = points[i * 4 + 2];
				tempy = points[i * 4 + 3];
			}

			// drop old data and insert new element
			if (past.size() == COUNT) {
				past.remove(0);
			}

			past.add(points);

			for (int i = 0; i < past.size(); i++) {
				int j = 0;

				if (i % 2 == 0) // center on even, right side on odd
				{
					j = (i / 2);
				} else {
					j = past.size() - ((i + 1) / 2);
				}

				// List order picks the paint, so the oldest entry gets the faintest, thinnest
				// paint.
				canvas.drawLines(past.get(i), mPaint[i]);
			}
		}
	}

}
