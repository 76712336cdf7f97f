package com.renvenix.achartengineslim;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.renvenix.achartengineslim.chart.DataStreamChart;

/**
 * The view that shows a DataStreamChart over its whole area.
 */
public class DataStreamGraphicalView extends View {

	private final DataStreamChart mChart;

	public DataStreamGraphicalView(Context context, DataStreamChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight());
	}

	/**
	 * Redraws with the series' current points; callable from any thread.
	 */
	public void repaint() {
		postInvalidate();
	}
}
