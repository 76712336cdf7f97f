/*
 * Builds a grid of tappable icons from a two-dimensional array of Icon values, with one horizontal
 * row per inner array. Each Icon bundles a drawable, a label string and a click listener. The
 * listener asks the stored fragment to swap in another fragment by class name. addIcons must run
 * before any tap, because it sets the static fragment that all listeners use.
 */
package com.renvenix.batterytest.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.fragment.DirectionFragment;
import com.renvenix.batterytest.fragment.GenerateReportFragment;
import com.renvenix.batterytest.fragment.LaunchTestFragment;
import com.renvenix.batterytest.fragment.PowerTestFragment;
import com.renvenix.batterytest.fragment.ReportHistoryFragment;
import com.renvenix.batterytest.fragment.StandardFragment;

public class IconUtil {

	/**
	 * Shared by every listener in the enum. Each addIcons call overwrites it, so taps always go to
	 * the fragment passed most recently.
	 */
	private static BaseFragment baseFragment;

	public enum Icon {
		/**
		 * Placeholder cell with no resources or listener. addIcons makes it invisible, so it still
		 * holds its slot and keeps the other cells aligned.
		 */
		EMPTY(0, 0, null),
		BATTERYHEALTHTEST(R.drawable.icon_battery_test, R.string.home_battery_health_test, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseFragment.replaceFragment(StandardFragment.class.getName());
			}
		}), LAUNCHSYSTEMTEST(R.drawable.icon_start_test, R.string.home_launch_system_test, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseFragment.replaceFragment(LaunchTestFragment.class.getName());
			}
		}), CHARGESYSTEMTEST(R.drawable.icon_charge_test, R.string.home_charge_system_test, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseFragment.replaceFragment(PowerTestFragment.class.getName());
			}
		}), GENERATEREPORT(R.drawable.icon_generate_report, R.string.home_generate_report, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (baseFragment != null) {
					baseFragment.replaceFragment(GenerateReportFragment.class.getName());
				}
			}
		}), HISTORYREPORT(R.drawable.icon_history_report, R.string.home_history_report, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (baseFragment != null) {
					baseFragment.replaceFragment(ReportHistoryFragment.class.getName());
				}
			}
		}), OPERATION_INSTRUCTION(R.drawable.icon_operate_instruction, R.string.home_operation_instruction, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (baseFragment != null) {
					baseFragment.replaceFragment(DirectionFragment.class.getName());
				}
			}
		});
		private final int imgResId;
		private final int txtResId;
		private final View.OnClickListener onClickListener;

		Icon(int imgId, int txtId, View.OnClickListener listener) {
			imgResId = imgId;
			txtResId = txtId;
			onClickListener = listener;
		}

		public int getImgResId() {
			return imgResId;
		}

		public int getTxtResId() {
			return txtResId;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

	}

	public static final void addIcons(BaseFragment mBaseFragment, LinearLayout layout, Icon[][] icons) {
		// Clears earlier rows, so calling this again rebuilds the grid instead of appending to it.
		layout.removeAllViews();
		baseFragment = mBaseFragment;
		// Each cell is 220 pixels high with weight 1, so the cells of a row split its width
		// equally. The same params object is reused for every cell.
		LinearLayout.LayoutParams pRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 220, 1);
		pRow.setMargins(10, 10, 10, 10);
		for (int i = 0; i < icons.length; i++) {
			LinearLayout row = new LinearLayout(layout.getContext());
			for (Icon ic : icons[i]) {
				View c = View.inflate(layout.getContext(), R.layout.icon, null);
				// Only real icons get their image, their label (uppercased in the default locale)
				// and their listener.
				if (ic != Icon.EMPTY) {
					((ImageView) c.findViewById(R.id.img)).setImageResource(ic.getImgResId());
					((TextView) c.findViewById(R.id.txt)).setText(layout.getContext().getString(ic.getTxtResId()).toUpperCase());
					c.setOnClickListener(ic.getOnClickListener());
				} else {
					c.setVisibility(View.INVISIBLE);
				}
				row.addView(c, pRow);
			}
			layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
