/*
 * Sizes and scrolls live line charts of the achartengineslim library. initSingleDataStreamRenderer
 * styles a renderer once and gives it one series renderer. After that, for each new sample,
 * resetAxis (numeric data) or resetTextDataStreamAxis (text data) moves the X window so it ends at
 * the sample count, and rescales Y from the series minimum and maximum. addTextDataItem first
 * turns text values into small positive integers, so the text axis helpers only need the series
 * maximum. Both resetAxis overloads use caculateInterVal, which picks a Y step so that six steps
 * cover the data.
 */
package com.renvenix.batterytest.utils;

import android.graphics.Color;
import android.graphics.Paint;

import com.renvenix.achartengineslim.model.XYSeries;
import com.renvenix.achartengineslim.renderer.DataStreamSeriesRenderer;
import com.renvenix.achartengineslim.renderer.XYMultipleSeriesRenderer;
import com.renvenix.achartengineslim.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

public abstract class DataStreamUpdatingUtils {
	/**
	 * Sets a fixed look: black axes and grid, 30-unit text and no legend. It also sets an initial
	 * X window of 0 to 180. The X grid range of 180 set here is the window width that the reset
	 * methods read later. The one XYSeriesRenderer added at the end draws the series in lineColor,
	 * 3 wide, with points left unfilled.
	 */
	public static void initSingleDataStreamRenderer(DataStreamSeriesRenderer renderer, int lineColor) {
		renderer.setInScroll(true);

		// -----------外观------------
		renderer.setAntialiasing(true);// 设置线是否抗锯齿
		renderer.setBackgroundColor(Color.TRANSPARENT);// 背景颜色
		renderer.setApplyBackgroundColor(true);

		// 设置字体大小
		float TextSize = 30;
		renderer.setAxisTitleTextSize(TextSize);// 坐标轴标题字体大小
		renderer.setChartTitleTextSize(TextSize);// 图表标题字体大小
		renderer.setLabelsTextSize(TextSize);// 坐标轴刻度的字体大小

		renderer.setMargins(new int[] { 40, 60, 10, 40 });// 上左下右
		// 外框
		renderer.setShowGrid(true);// 网格
		renderer.setGridColor(Color.BLACK);
		renderer.setAxesColor(Color.BLACK);// 设置坐标轴颜色
		renderer.setLabelsColor(Color.BLACK);// 设置坐标刻度颜色
		renderer.setXLabelsColor(Color.BLACK);// x坐标刻度颜色
		renderer.setYLabelsColor(Color.BLACK);// Y坐标刻度颜色
		renderer.setYLabelsPadding(3f);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);// Y坐标刻度对齐方式
		renderer.setYLabels(6);
		renderer.setYInnerLabels(5);
		renderer.setYLabelsAngle(0);
		// Y labels use the default locale format without grouping separators, so 12000 is printed
		// without a thousands separator.
		NumberFormat ynf = NumberFormat.getInstance();
		ynf.setGroupingUsed(false);
		renderer.setYLabelFormat(ynf);
		// X labels are sample counts, so fractional digits are dropped.
		NumberFormat xnf = NumberFormat.getInstance();
		xnf.setMaximumFractionDigits(0);
		renderer.setXLabelFormat(xnf);
		renderer.setXLabels(9);// 刻度标度数量
		renderer.setXLabelsAngle(0);// 刻度文字旋转角度
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(180);
		renderer.setXGridRange(180);// x轴显示的间隔
		renderer.setPointSize(3f);// 设置点大小
		renderer.setShowLegend(false);// 设置是否显示图例

		// 轴线设置
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setColor(lineColor);
		r.setLineWidth(3);
		r.setDisplayChartValues(false);
		r.setFillPoints(false);
		renderer.addSeriesRenderer(r);
	}

	/**
	 * 根据Y值范围计算Y轴刻度间隔
	 * 
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	private static double caculateInterVal(double minValue, double maxValue) {
		// When no value is negative and the maximum is positive, the step is chosen from maxValue
		// alone. The bands are checked from the top down. For example, maxValue 250 lands in the
		// 60 to 600 band and gets 50, so resetAxis draws an axis of 0 to 300.
		if (maxValue > 0 && minValue >= 0) {

			if (maxValue > 600000) {
				if (maxValue < 1500000) {
					return 250000;
				} else if (maxValue < 3000000) {
					return 500000;
				} else {
					return 1000000;
				}
			}

			else if (maxValue > 60000) {
				if (maxValue < 150000) {
					return 25000;
				} else if (maxValue < 300000) {
					return 50000;
				} else {
					return 100000;
				}
			} else if (maxValue > 6000) {
				if (maxValue < 15000) {
					return 2500;
				} else if (maxValue < 30000) {
					return 5000;
				} else {
					return 10000;
				}
			} else if (maxValue > 600) {
				if (maxValue < 1500) {
					return 250;
				} else if (maxValue < 3000) {
					return 500;
				} else if (maxValue < 5000) {
					return 1000;
				} else if (maxValue < 7500) {
					return 1250;
				} else {
					return 1000;
				}
			} else if (maxValue > 60) {
				if (maxValue < 180) {
					return 30;
				} else if (maxValue < 300) {
					return 50;
				} else {
					return 100;
				}
			} else if (maxValue > 6) {
				if (maxValue < 30) {
					return 5;
				} else if (maxValue < 60) {
					return 10;
				} else {
					return 20;
				}
			} else {
				// Values up to 6 get fractional steps. maxValue 3 gives 0.8, so six steps reach
				// 4.8. A value of exactly 6 falls to the outer else and gets 1.
				if (maxValue < 6) {
					if (maxValue <= 1) {
						return 0.2;
					} else if (maxValue <= 2) {
						return 0.4;
					} else if (maxValue <= 4) {
						return 0.8;
					} else {
						return 1;
					}
				} else {
					return 1;
				}
			}
		} else {

			// When any value is negative, or the maximum is zero or less, the band is chosen from
			// the total spread abs(max) + abs(min). For min -20 and max 50 the sum is 70, which
			// gives a step of 30.
			double sum = Math.abs(maxValue) + Math.abs(minValue);

			if (sum > 600000) {
				if (sum < 1500000) {
					return 250000;
				} else if (sum < 3000000) {
					return 500000;
				} else {
					return 1000000;
				}
			}

			else if (sum > 60000) {
				if (sum < 150000) {
					return 25000;
				} else if (sum < 300000) {
					return 50000;
				} else {
					return 100000;
				}
			} else if (sum > 6000) {
				if (sum < 15000) {
					return 2500;
				} else if (sum < 30000) {
					return 5000;
				} else {
					return 10000;
				}
			} else if (sum > 600) {
				if (sum < 1500) {
					return 250;
				} else if (sum < 3000) {
					return 500;
				} else if (sum < 5000) {
					return 1000;
				} else if (sum < 7500) {
					return 1250;
				} else {
					return 1000;
				}
			} else if (sum > 60) {
				if (sum < 180) {
					return 30;
				} else if (sum < 300) {
					return 50;
				} else {
					return 100;
				}
			} else if (sum > 6) {
				if (sum < 30) {
					return 5;
				} else if (sum < 60) {
					return 10;
				} else {
					return 20;
				}
			} else {
				if (sum < 6) {
					if (sum <= 1) {
						return 0.2;
					} else if (sum <= 2) {
						return 0.4;
					} else if (sum <= 4) {
						return 0.8;
					} else {
						return 1;
					}
				} else {
					return 1;
				}
			}

		}
	}

	/**
	 * 数据流动态更新坐标轴
	 * 
	 * @param renderer
	 * @param series
	 * @param count
	 */
	public static void resetAxis(DataStreamSeriesRenderer renderer, XYSeries series, long count) {
		// Holds the series lock while reading min and max and setting both axes. Other code that
		// synchronizes on the series therefore cannot change it in between.
		synchronized (series) {
			int xAxis = renderer.getXGridRange();
			double minY = series.getMinY();
			double maxY = series.getMaxY();

			// Once the sample count passes the window width, the window slides so it ends at
			// count. With a range of 180 and a count of 200 it shows 20 to 200. Before that it
			// stays at 0 to the range.
			if (count > xAxis) {
				renderer.setXAxisMin(count - xAxis);
				renderer.setXAxisMax(count);
			} else {
				renderer.setXAxisMin(0);
				renderer.setXAxisMax(xAxis);
			}
			double interval = caculateInterVal(minY, maxY);
			// Non-negative data starts at 0 and spans exactly six steps.
			if (maxY > 0 && minY >= 0) {
				renderer.setYAxisMin(0);
				renderer.setYAxisMax(6 * interval);

			} else {
				// Finds the smallest multiple of the step, up to six, that reaches below minY, and
				// starts the axis there with six steps above it. If the axis still ends under
				// maxY, three more steps are added on each side. For min -20, max 50 and step 30,
				// i is 1, giving -30 to 150. If abs(minY) is more than six steps, no i matches and
				// the Y range is left unchanged.
				for (int i = 0; i <= 6; i++) {
					if (Math.abs(minY) <= i * interval) {
						double min = -i * interval;
						double max = min + 6 * interval;
						if (max < maxY) {// 上下两侧补位
							max += 3 * interval;
							min -= 3 * interval;
						}
						renderer.setYAxisMin(min);
						renderer.setYAxisMax(max);
						break;

					}
				}

			}
			// Puts back the five inner Y labels set at init, since resetTextDataStreamAxis changes
			// this count on the same renderer type.
			renderer.setYInnerLabels(5);
		}
	}

	/**
	 * Returns the count divided by 6 and rounded up, capped at 10. A maximum index of 13 gives 3,
	 * so the text axis spans 0 to 18. A maximum of 0 gives 0, which makes the axis 0 to 0.
	 */
	private static int getTextDataStreamInterval(int maxFiveYLabelCount) {
		int interval = 0;
		if (maxFiveYLabelCount % 6 > 0) {
			interval = (maxFiveYLabelCount / 6) + 1;
		} else {
			interval = maxFiveYLabelCount / 6;
		}

		if (interval > 10) {
			interval = 10;
		}
		return interval;
	}

	/**
	 * Uses the same X windowing as resetAxis, but takes no lock. Y always starts at 0 and ends at
	 * six times the label count, which is the largest index rounded up to a multiple of 6.
	 */
	public static void resetTextDataStreamAxis(DataStreamSeriesRenderer renderer, XYSeries series, long count) {

		int xAxis = renderer.getXGridRange();
		// 设置x轴
		if (count > xAxis) {
			renderer.setXAxisMin(count - xAxis);
			renderer.setXAxisMax(count);
		} else {
			renderer.setXAxisMin(0);
			renderer.setXAxisMax(xAxis);
		}

		// 设置y轴
		int maxFiveYLabelCount = (int) series.getMaxY();
		int labelCount = getTextDataStreamInterval(maxFiveYLabelCount);
		renderer.setYInnerLabels(labelCount);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(labelCount * 6);

	}

	/**
	 * Same as above for series rendererIndex of a multi-series renderer.
	 */
	public static void resetTextDataStreamAxis(XYMultipleSeriesRenderer renderer, XYSeries series, long count, int rendererIndex) {
		int xAxis = renderer.getXGridRange();
		// 设置x轴
		if (count > xAxis) {
			renderer.setXAxisMin(count - xAxis, rendererIndex);
			renderer.setXAxisMax(count, rendererIndex);
		} else {
			renderer.setXAxisMin(0, rendererIndex);
			renderer.setXAxisMax(xAxis, rendererIndex);
		}

		int maxFiveYLabelCount = (int) series.getMaxY();
		int labelCount = getTextDataStreamInterval(maxFiveYLabelCount);

		renderer.setYInnerLabels(labelCount, rendererIndex);
		renderer.setYAxisMin(0, rendererIndex);
		renderer.setYAxisMax(labelCount * 6, rendererIndex);

	}

	/**
	 * Numeric axis update for one series of a multi-series renderer. Unlike the other overload,
	 * count may be fractional, the lock is taken on the renderer instead of the series, and the
	 * inner Y label count is not reset.
	 */
	public static void resetAxis(XYMultipleSeriesRenderer renderer, XYSeries series, double count, int rendererIndex) {
		synchronized (renderer) {
			int xAxis = renderer.getXGridRange();
			double minY = series.getMinY();
			double maxY = series.getMaxY();

			if (count > xAxis) {
				renderer.setXAxisMin(count - xAxis, rendererIndex);
				renderer.setXAxisMax(count, rendererIndex);
			} else {
				renderer.setXAxisMin(0, rendererIndex);
				renderer.setXAxisMax(xAxis, rendererIndex);
			}
			double interval = caculateInterVal(minY, maxY);
			if (maxY > 0 && minY >= 0) {
				renderer.setYAxisMin(0, rendererIndex);
				renderer.setYAxisMax(6 * interval, rendererIndex);

			} else {
				for (int i = 0; i <= 6; i++) {
					if (Math.abs(minY) <= i * interval) {
						double min = -i * interval;
						double max = min + 6 * interval;
						if (max < maxY) {// 上下两侧补位
							max += 3 * interval;
							min -= 3 * interval;
						}
						renderer.setYAxisMin(min, rendererIndex);
						renderer.setYAxisMax(max, rendererIndex);
						break;

					}
				}

			}
		}
	}

	/**
	 * 非数值型数据按首次出现的顺序映射为Y值
	 *
	 * @param dataStreamSeries
	 * @param indexMap
	 * @param currentTime
	 * @param value
	 */
	public static void addTextDataItem(XYSeries dataStreamSeries, Map<String, Integer> indexMap, double currentTime, String value) {
		// Each distinct string gets the next index from 1, in order of first appearance, and
		// repeats reuse it. Feeding A, B, A adds Y values 1, 2, 1. The caller must keep the same
		// map across calls for the numbering to stay stable.
		if (!indexMap.containsKey(value)) {
			int index = indexMap.size() + 1; // 因为设置Y轴最小值为0,以保证正常显示非数值型数据的曲线，所以防止有0
			indexMap.put(value, index);
			dataStreamSeries.add(currentTime, index);
		} else {
			dataStreamSeries.add(currentTime, indexMap.get(value));
		}
	}
}
