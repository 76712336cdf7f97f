/*
 * Shows a live line chart of charge voltage readings inside a layout inflated from
 * charge_voltage_graph. The constructor inflates the children, onFinishInflate binds the title,
 * the chart container and two image buttons, init builds a fresh series, renderer and chart view
 * and resets the sample counter, and updateVoltage appends one sample per call with the counter as
 * its x value. init must run after inflation and before the first updateVoltage, because the
 * renderer, series and chart view are created only there.
 */
package com.renvenix.batterytest.unused;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.achartengineslim.DataStreamGraphicalView;
import com.renvenix.achartengineslim.chart.DataStreamChart;
import com.renvenix.achartengineslim.model.XYSeries;
import com.renvenix.achartengineslim.renderer.DataStreamSeriesRenderer;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.utils.DataStreamUpdatingUtils;
import com.renvenix.framework.view.LongPressTipsImageView;

public class ChargeVoltageGraph extends LinearLayout {

	private LinearLayout layoutChart;

	private TextView title;

	private LongPressTipsImageView btnReset,btnPreview;

	private XYSeries mCurrentSeries;

	private DataStreamSeriesRenderer mRenderer;

	private DataStreamGraphicalView mChartView;

	/**
	 * Count of samples received since the last init; it is the x value of each point and decides
	 * when the visible window is full.
	 */
	private long mTimes = 0l;

	public ChargeVoltageGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.charge_voltage_graph,
				this);

	}

	public ChargeVoltageGraph(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.id_results_title);
		layoutChart = (LinearLayout) findViewById(R.id.chart);
		btnReset = (LongPressTipsImageView) findViewById(R.id.imageButton_back);
		btnReset.setTipsText(getResources().getString(R.string.reset));

		btnReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		btnPreview = (LongPressTipsImageView) findViewById(R.id.imageButton_preview);
		btnPreview.setTipsText(getResources().getString(R.string.prev));

		btnPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

	}

	public void init(Context context) {
		Log.d("yhx", "init enter.");
		title.setText(R.string.title_charge_voltage);

		mRenderer = new DataStreamSeriesRenderer();
		mCurrentSeries = new XYSeries("充电电压");
		DataStreamUpdatingUtils.initSingleDataStreamRenderer(mRenderer,
				Color.BLACK);
		DataStreamChart chart = new DataStreamChart(mRenderer, mCurrentSeries);
		// create a new GraphicalView
		mChartView = new DataStreamGraphicalView(context, chart);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// Clears any chart view left from an earlier init, so calling init again does not stack
		// chart views.
		layoutChart.removeAllViewsInLayout();
		layoutChart.addView(mChartView, params);
		mTimes = 0l;
	}

	public void updateVoltage(float voltage) {
		Log.d("yhx", "updateVoltage enter,voltage=" + voltage);
		mTimes++;
		int timeRange = (int) mRenderer.getXGridRange();

		// The window is full once more samples have arrived than the renderer's x grid range; with
		// a range of 60, the 61st call is the first full one.
		boolean bFullScreen = (mTimes > timeRange) ? true : false;
		Log.d("yhx", "timeRange=" + timeRange + ",mTimes=" + mTimes + ",bFullScreen="
				+ bFullScreen);
		mCurrentSeries.add(mTimes, voltage);
		// once the visible range is full, drop the oldest point
		if (bFullScreen) {
			// In that example the 61st call adds x=61 and removes the point keyed 1, leaving keys
			// 2 to 61, so the series never holds more than range points.
			removeDataFromSeries(mCurrentSeries, timeRange);
		}

		// Axis limits follow the newest x so the window scrolls; invalidate and repaint then
		// redraw the chart view.
		DataStreamUpdatingUtils.resetAxis(mRenderer, mCurrentSeries, mTimes);
		mChartView.invalidate();
		mChartView.repaint();
	}

	private void getShowDataToSeries(XYSeries points, float voltage,
			int timeRange) {
		boolean bFullScreen = (mTimes > timeRange) ? true : false;
		// Shifts x back by the range once full, so counter 70 with range 60 gives x=10; a NaN
		// voltage is stored as 0.
		int times = (int) (bFullScreen ? (mTimes - timeRange) : mTimes);
		Double value = (double) voltage;
		if (value.isNaN()) {
			points.add(times, 0d);
		} else {
			points.add(times, value);
		}
	}

	private void removeDataFromSeries(XYSeries points, int timeRange) {
		// Key of the oldest point still in the window, computed from the counter after this call
		// has incremented it.
		int index = points.getIndexForKey(mTimes - timeRange);
		points.remove(index);
	}
}
