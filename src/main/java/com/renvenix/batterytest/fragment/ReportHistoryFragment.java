/*
 * Lists the saved test reports and lets the user delete the checked ones. init() runs from
 * onActivityCreated, after onCreateFragmentView has found the views, and connects the adapter and
 * delete button. initData rebuilds the item list from DBManager on every resume and after every
 * delete, so the list always reflects the database, with all items unchecked.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.adapter.SelectListHistoryAdapter;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.db.BatteryTestData;
import com.renvenix.batterytest.db.DBManager;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.SelectedListItem;
import com.renvenix.framework.utils.NToast;

import java.util.ArrayList;
import java.util.List;

public class ReportHistoryFragment extends BaseFragment implements OnKeyDownListenter {
	private ListView report_list;
	private Button btn_del;

	private SelectListHistoryAdapter listAdapter;
	/**
	 * list is the adapter's current items; it is replaced, not mutated, on each reload.
	 */
	private List<SelectedListItem> list;
	private LinearLayout linear_nodate;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		((BatteryTestActivity)getActivity()).setOnAcitivityCallback(this);
		listAdapter = new SelectListHistoryAdapter(batteryTestActivity);
		report_list.setAdapter(listAdapter);
		btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the ids of checked items. A null or empty list gives no ids and shows
				// the "nothing selected" toast instead of touching the database.
				List<Long> delBatteryTestDatas = new ArrayList<>();
				if (list != null && !list.isEmpty()) {
					for (SelectedListItem item : list) {
						if (item.isChecked()) {
							delBatteryTestDatas.add(item.getId());
						}
					}
				}

				if (delBatteryTestDatas.isEmpty()) {
					NToast.shortToast(mContext, R.string.common_unselect_any);
				} else {
					DBManager.getInstance(mContext).deleteReportData(delBatteryTestDatas);
					// Reloading after a delete drops the removed rows and clears all check marks.
					initData();
				}

			}
		});

	}

	private void initData() {
		list = new ArrayList<SelectedListItem>();
		List<BatteryTestData> allReportData = DBManager.getInstance(mContext).getAllReportData();
		// With no reports, the empty-state layout replaces the list.
		if(null != allReportData&&allReportData.size()!=0){
			linear_nodate.setVisibility(View.GONE);
			report_list.setVisibility(View.VISIBLE);
		}else{
			linear_nodate.setVisibility(View.VISIBLE);
			report_list.setVisibility(View.GONE);			
		}
		if (allReportData != null && !allReportData.isEmpty()) {

			for (BatteryTestData item : allReportData) {
				// Null records are skipped; each remaining one becomes an unchecked item carrying
				// its id, report time and licence plate number as the title.
				if (item != null) {
					SelectedListItem selectedListItem = new SelectedListItem();
					selectedListItem.setChecked(false);
					selectedListItem.setId(item.getId());
					selectedListItem.setTime(item.getReportTime());
					selectedListItem.setTitle(item.getLicensePlateNo());
					list.add(selectedListItem);
				}
			}
		}
		// The adapter always receives a list, possibly empty, never null.
		listAdapter.setList(list);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.generate_report_history, null);
		report_list = (ListView) view.findViewById(R.id.report_list);
		btn_del = (Button) view.findViewById(R.id.delete);
		linear_nodate = (LinearLayout)view.findViewById(R.id.linear_nodate);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重置
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back key down marks the protocol manager as resetting, posts message 2 to
			// handlerReset after 1000 ms and returns home, consuming the event.
			batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
			batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
			replaceFragment(HomePageFragment.class.getName());
			return true;
		}

		return false;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the key callback set in init().
		batteryTestActivity.removeCallbackListener();
	}
}
