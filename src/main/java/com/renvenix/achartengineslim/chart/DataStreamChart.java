/*
 * Renders one XYSeries into a rectangle of a Canvas, using settings from a
 * DataStreamSeriesRenderer. It paints the background, sets up a plot area inside the margins, and
 * draws evenly spaced grid lines and labels and the two axes. It then draws the series as joined
 * segments clipped to the plot area. Only scale 0 of the axis ranges and the first series renderer
 * are used.
 */
package com.renvenix.achartengineslim.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvenix.achartengineslim.model.XYSeries;
import com.renvenix.achartengineslim.renderer.DataStreamSeriesRenderer;
import com.renvenix.achartengineslim.renderer.XYSeriesRenderer;

import java.text.NumberFormat;

/**
 * Draws one series as a line within the renderer's axis ranges (scale 0), over its grid, axes and
 * labels.
 */
public class DataStreamChart {

	private final DataStreamSeriesRenderer mRenderer;

	private final XYSeries mSeries;

	public DataStreamChart(DataStreamSeriesRenderer renderer, XYSeries series) {
		mRenderer = renderer;
		mSeries = series;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height) {
		Paint paint = new Paint();
		paint.setAntiAlias(mRenderer.isAntialiasing());
		if (mRenderer.isApplyBackgroundColor()) {
			paint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}
		// Margins are read as top, left, bottom, right. With the default {20, 30, 10, 20}, a 300
		// by 200 view at 0,0 gives a plot area from x 30 to 280 and y 20 to 190.
		int[] margins = mRenderer.getMargins();
		float left = x + margins[1];
		float top = y + margins[0];
		float right = x + width - margins[3];
		float bottom = y + height - margins[2];
		double xMin = mRenderer.getXAxisMin(0);
		double xMax = mRenderer.getXAxisMax(0);
		double yMin = mRenderer.getYAxisMin(0);
		double yMax = mRenderer.getYAxisMax(0);
		// The axis ranges start at 0 to 0, so nothing past the background is drawn until both
		// ranges are set with max above min.
		if (right <= left || bottom <= top || xMax <= xMin || yMax <= yMin) {
			return;
		}

		paint.setTextSize(mRenderer.getLabelsTextSize());
		// There are xSteps + 1 lines and labels, so 5 steps over x 30 to 280 put one every 50
		// pixels; counts below 1 become 1.
		int xSteps = Math.max(1, mRenderer.getXLabels());
		for (int i = 0; i <= xSteps; i++) {
			float px = left + (right - left) * i / xSteps;
			if (mRenderer.isShowGrid()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(px, top, px, bottom, paint);
			}
			paint.setColor(mRenderer.getXLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(format(mRenderer.getXLabelFormat(), xMin + (xMax - xMin) * i / xSteps), px,
					bottom + mRenderer.getLabelsTextSize(), paint);
		}
		// With 0 inner labels there is one step, so lines and labels appear only at yMin and yMax.
		int ySteps = Math.max(1, mRenderer.getYInnerLabels(0) + 1);
		for (int i = 0; i <= ySteps; i++) {
			float py = bottom - (bottom - top) * i / ySteps;
			if (mRenderer.isShowGrid()) {
				paint.setColor(mRenderer.getGridColor());
				canvas.drawLine(left, py, right, py, paint);
			}
			paint.setColor(mRenderer.getYLabelsColor());
			paint.setTextAlign(mRenderer.getYLabelsAlign());
			canvas.drawText(format(mRenderer.getYLabelFormat(), yMin + (yMax - yMin) * i / ySteps),
					left - mRenderer.getYLabelsPadding(), py, paint);
		}
		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(0);
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		// Locks the same monitor as XYSeries' synchronized methods, so a frame sees one state of
		// the series while another thread adds or removes points.
		synchronized (mSeries) {
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < mSeries.getItemCount(); i++) {
				// The mapping is linear: an x range of 0 to 10 over pixels 30 to 280 puts x = 4 at
				// pixel 130.
				float px = (float) (left + (mSeries.getX(i) - xMin) / (xMax - xMin) * (right - left));
				float py = (float) (bottom - (mSeries.getY(i) - yMin) / (yMax - yMin) * (bottom - top));
				if (i > 0) {
					canvas.drawLine(lastX, lastY, px, py, paint);
				}
				if (seriesRenderer.isFillPoints()) {
					canvas.drawCircle(px, py, mRenderer.getPointSize(), paint);
				}
				if (seriesRenderer.isDisplayChartValues()) {
					canvas.drawText(format(mRenderer.getYLabelFormat(), mSeries.getY(i)), px, py, paint);
				}
				lastX = px;
				lastY = py;
			}
		}
		canvas.restore();
	}

	private static String format(NumberFormat format, double value) {
		return format != null ? format.format(value) : String.valueOf(value);
	}
}
