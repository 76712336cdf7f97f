/*
 * Stores axis ranges and inner Y label counts in parallel arrays indexed by scale, along with an X
 * window width and the list of series renderers. The arrays start with one scale and grow on
 * demand. The setters without a scale argument write scale 0, the scale DataStreamChart reads.
 */
package com.renvenix.achartengineslim.renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Axis ranges per scale (scale 0 unless named), the width of the scrolling X window, and the
 * renderers of the series. Callers lock on the renderer while they change it from another thread.
 */
public class XYMultipleSeriesRenderer {

	/**
	 * Every range starts at 0 to 0, an empty range until callers set it.
	 */
	private double[] mXMin = new double[1];
	private double[] mXMax = new double[1];
	private double[] mYMin = new double[1];
	private double[] mYMax = new double[1];
	private int[] mYInnerLabels = new int[1];

	private int mXGridRange;

	private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();

	/**
	 * Grows every array together to scale + 1 entries and fills the new entries with 0, so asking
	 * for scale 2 with one scale gives three. Getters call this too, so reading an unknown scale
	 * grows the arrays. A negative scale is not grown and fails on the array access.
	 */
	private void ensureScale(int scale) {
		if (scale >= mXMin.length) {
			mXMin = Arrays.copyOf(mXMin, scale + 1);
			mXMax = Arrays.copyOf(mXMax, scale + 1);
			mYMin = Arrays.copyOf(mYMin, scale + 1);
			mYMax = Arrays.copyOf(mYMax, scale + 1);
			mYInnerLabels = Arrays.copyOf(mYInnerLabels, scale + 1);
		}
	}

	public int getXGridRange() {
		return mXGridRange;
	}

	public void setXGridRange(int range) {
		mXGridRange = range;
	}

	public double getXAxisMin(int scale) {
		ensureScale(scale);
		return mXMin[scale];
	}

	public double getXAxisMax(int scale) {
		ensureScale(scale);
		return mXMax[scale];
	}

	public double getYAxisMin(int scale) {
		ensureScale(scale);
		return mYMin[scale];
	}

	public double getYAxisMax(int scale) {
		ensureScale(scale);
		return mYMax[scale];
	}

	public int getYInnerLabels(int scale) {
		ensureScale(scale);
		return mYInnerLabels[scale];
	}

	public void setXAxisMin(double min) {
		setXAxisMin(min, 0);
	}

	public void setXAxisMax(double max) {
		setXAxisMax(max, 0);
	}

	public void setYAxisMin(double min) {
		setYAxisMin(min, 0);
	}

	public void setYAxisMax(double max) {
		setYAxisMax(max, 0);
	}

	/**
	 * @param count grid steps between the bottom and the top of the Y axis, less one
	 */
	public void setYInnerLabels(int count) {
		setYInnerLabels(count, 0);
	}

	public void setXAxisMin(double min, int scale) {
		ensureScale(scale);
		mXMin[scale] = min;
	}

	public void setXAxisMax(double max, int scale) {
		ensureScale(scale);
		mXMax[scale] = max;
	}

	public void setYAxisMin(double min, int scale) {
		ensureScale(scale);
		mYMin[scale] = min;
	}

	public void setYAxisMax(double max, int scale) {
		ensureScale(scale);
		mYMax[scale] = max;
	}

	public void setYInnerLabels(int count, int scale) {
		ensureScale(scale);
		mYInnerLabels[scale] = count;
	}

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	/**
	 * Throws IndexOutOfBoundsException when no renderer exists at index; DataStreamChart asks for
	 * index 0 on every draw.
	 */
	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}
}
