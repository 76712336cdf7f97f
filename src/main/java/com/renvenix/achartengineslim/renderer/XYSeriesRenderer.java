package com.renvenix.achartengineslim.renderer;

import android.graphics.Color;

/**
 * How one series is drawn: its line colour and width, and whether its points are filled dots.
 */
public class XYSeriesRenderer {

	private int mColor = Color.BLUE;

	private float mLineWidth = 1;

	private boolean mDisplayChartValues;

	private boolean mFillPoints;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}
