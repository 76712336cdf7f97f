package com.renvenix.achartengineslim.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled series of (x, y) points kept in x order. Callers lock on the series itself while they
 * change it and read it from different threads.
 */
public class XYSeries {

	private final String mTitle;

	private final List<Double> mX = new ArrayList<Double>();

	private final List<Double> mY = new ArrayList<Double>();

	public XYSeries(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Adds a point after every point with an x not greater than x.
	 */
	public synchronized void add(double x, double y) {
		int index = mX.size();
		while (index > 0 && mX.get(index - 1) > x) {
			index--;
		}
		mX.add(index, x);
		mY.add(index, y);
	}

	public synchronized void remove(int index) {
		mX.remove(index);
		mY.remove(index);
	}

	/**
	 * @return the index of the point whose x equals key, or -1
	 */
	public synchronized int getIndexForKey(double key) {
		return mX.indexOf(key);
	}

	public synchronized int getItemCount() {
		return mX.size();
	}

	public synchronized double getX(int index) {
		return mX.get(index);
	}

	public synchronized double getY(int index) {
		return mY.get(index);
	}

	/**
	 * @return the smallest y, or Double.MAX_VALUE for an empty series
	 */
	public synchronized double getMinY() {
		double min = Double.MAX_VALUE;
		for (double y : mY) {
			min = Math.min(min, y);
		}
		return min;
	}

	/**
	 * @return the largest y, or -Double.MAX_VALUE for an empty series
	 */
	public synchronized double getMaxY() {
		double max = -Double.MAX_VALUE;
		for (double y : mY) {
			max = Math.max(max, y);
		}
		return max;
	}
}
