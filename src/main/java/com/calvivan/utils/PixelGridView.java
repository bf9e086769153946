/*
 * Draws only the inner lines of an evenly divided grid, sized to the view on each draw; each
 * setter stores its count and calls invalidate so onDraw runs again. Lines are white at alpha 60
 * of 255.
 */
package com.calvivan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the lines of a grid of numColumns by numRows equal cells.
 */
public class PixelGridView extends View {
	private int numColumns;
	private int numRows;
	private final Paint linePaint = new Paint();

	public PixelGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.argb(60, 255, 255, 255));
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		invalidate();
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		for (int i = 1; i < numColumns; i++) {
			// Example: width 300 with 3 columns gives lines at x = 100 and 200; the edges are
			// skipped, and a count of 0 or 1 draws none.
			float x = width * i / (float) numColumns;
			canvas.drawLine(x, 0, x, height, linePaint);
		}
		for (int i = 1; i < numRows; i++) {
			float y = height * i / (float) numRows;
			canvas.drawLine(0, y, width, y, linePaint);
		}
	}
}
