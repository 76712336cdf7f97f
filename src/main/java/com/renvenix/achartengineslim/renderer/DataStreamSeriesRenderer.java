/*
 * Holds the drawing settings that DataStreamChart reads on every frame: colours, margins, label
 * counts, formats and sizes. They sit on top of the axis ranges inherited from
 * XYMultipleSeriesRenderer. Each setter only stores its value, so a change shows on the next draw,
 * for example after DataStreamGraphicalView.repaint.
 */
package com.renvenix.achartengineslim.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

/**
 * The look of a data stream chart: background, margins, grid, axes and labels.
 */
public class DataStreamSeriesRenderer extends XYMultipleSeriesRenderer {

	// Kept for callers; this chart draws no titles, legend or rotated labels and does not scroll by
	// touch, so these are not read: mInScroll, the title sizes, mLabelsColor, mYLabels, the label
	// angles and mShowLegend.
	private boolean mInScroll;
	private boolean mAntialiasing = true;
	private int mBackgroundColor = Color.TRANSPARENT;
	/**
	 * Off by default, so the background colour is not painted unless this is set.
	 */
	private boolean mApplyBackgroundColor;
	private float mAxisTitleTextSize = 12;
	private float mChartTitleTextSize = 15;
	/**
	 * Used both as the label text size and as the distance of the X labels' baseline below the
	 * bottom edge of the plot area.
	 */
	private float mLabelsTextSize = 10;
	/** Top, left, bottom, right. */
	private int[] mMargins = { 20, 30, 10, 20 };
	private boolean mShowGrid;
	private int mGridColor = Color.LTGRAY;
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	/**
	 * Subtracted from the plot area's left edge to place the Y labels; with the default CENTER
	 * alignment and 0 padding, each label is centred on the Y axis.
	 */
	private float mYLabelsPadding;
	private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
	private int mYLabels = 5;
	private float mYLabelsAngle;
	/**
	 * Also formats the values drawn at the points. A null format, the default for both axes,
	 * prints the double as String.valueOf does, for example 2.5.
	 */
	private NumberFormat mYLabelFormat;
	private NumberFormat mXLabelFormat;
	/**
	 * Number of X steps, which gives one more label than the count: 5 gives 6.
	 */
	private int mXLabels = 5;
	private float mXLabelsAngle;
	/**
	 * Radius of the dot drawn at each point when its series fills points.
	 */
	private float mPointSize = 3;
	private boolean mShowLegend = true;

	public void setInScroll(boolean inScroll) {
		mInScroll = inScroll;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the margins; setMargins keeps
	 * the caller's array the same way. DataStreamChart reads four entries, so a shorter array
	 * fails when drawn.
	 */
	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor() {
		return mYLabelsColor;
	}

	public void setYLabelsColor(int color) {
		mYLabelsColor = color;
	}

	public float getYLabelsPadding() {
		return mYLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		mYLabelsPadding = padding;
	}

	public Paint.Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public void setYLabels(int count) {
		mYLabels = count;
	}

	public void setYLabelsAngle(float angle) {
		mYLabelsAngle = angle;
	}

	public NumberFormat getYLabelFormat() {
		return mYLabelFormat;
	}

	public void setYLabelFormat(NumberFormat format) {
		mYLabelFormat = format;
	}

	public NumberFormat getXLabelFormat() {
		return mXLabelFormat;
	}

	public void setXLabelFormat(NumberFormat format) {
		mXLabelFormat = format;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int count) {
		mXLabels = count;
	}

	public void setXLabelsAngle(float angle) {
		mXLabelsAngle = angle;
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}
}
