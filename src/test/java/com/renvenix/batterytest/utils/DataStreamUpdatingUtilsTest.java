/*
 * Checks that resetAxis re-fits a data-stream renderer's axes to an XYSeries. A renderer is set up
 * once by initSingleDataStreamRenderer and then reused for three cases, so each call must replace
 * the bounds left by the one before it.
 */
package com.renvenix.batterytest.utils;

import android.graphics.Color;

import com.renvenix.achartengineslim.model.XYSeries;
import com.renvenix.achartengineslim.renderer.DataStreamSeriesRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataStreamUpdatingUtilsTest {

	/**
	 * The delta is 0, so every bound must match exactly; only scale 0 is checked.
	 */
	private static void assertAxes(DataStreamSeriesRenderer renderer, double xMin, double xMax, double yMin, double yMax) {
		assertEquals(xMin, renderer.getXAxisMin(0), 0);
		assertEquals(xMax, renderer.getXAxisMax(0), 0);
		assertEquals(yMin, renderer.getYAxisMin(0), 0);
		assertEquals(yMax, renderer.getYAxisMax(0), 0);
	}

	@Test
	public void resetAxisFitsTheAxesToTheSeriesPoints() {
		DataStreamSeriesRenderer renderer = new DataStreamSeriesRenderer();
		DataStreamUpdatingUtils.initSingleDataStreamRenderer(renderer, Color.BLACK);
		XYSeries series = new XYSeries("voltage");
		series.add(1, 13.8);
		series.add(2, 14.4);
		DataStreamUpdatingUtils.resetAxis(renderer, series, 2);
		// Six steps of 5 cover 14.4 V; the X window is the grid range until it is full.
		assertAxes(renderer, 0, 180, 0, 30);

		// With a point at x 250 the expected window keeps its 180 width and ends there: 250 - 180
		// = 70.
		series.add(250, 1200);
		DataStreamUpdatingUtils.resetAxis(renderer, series, 250);
		assertAxes(renderer, 70, 250, 0, 1500);

		XYSeries signed = new XYSeries("current");
		signed.add(1, -40);
		signed.add(2, 25);
		// The expected Y range reaches below zero to cover -40 and above 25 to cover the positive
		// reading.
		DataStreamUpdatingUtils.resetAxis(renderer, signed, 2);
		assertAxes(renderer, 0, 180, -60, 120);
		assertEquals(5, renderer.getYInnerLabels(0));
	}
}
