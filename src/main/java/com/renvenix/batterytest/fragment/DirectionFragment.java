/*
 * Shows an HTML-formatted information text and returns to the home page through either its main
 * button or the back key. Before returning, it marks the protocol manager for reset and posts
 * message 2 to handlerReset with a one-second delay. It registers itself as the activity's key
 * callback in init and removes that in onDestroyView.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;

public class DirectionFragment extends BaseFragment implements OnKeyDownListenter {
	private static final String TAG = "DirectionFragment";
	private OnKeyDownListenter mDoneCallback = null;
	private TextView tv_import_detail;
	private Button btn_main;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();

	}

	private void init() {
	    ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);

	}
	
	private void initData() {
		// Called from onCreateFragmentView right after btn_main is found, so the listener is set
		// before the view is returned.
		btn_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		         
		            // The reset flag is set before the delayed message is posted and before the
		            // fragment is replaced.
		            batteryTestActivity.getBatteryTestprotocolManage().setResetState(
		                    true);
		            // 2 = 复位消息
		            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(
		                    2, 1000);
		           replaceFragment(HomePageFragment.class.getName());
			}
		});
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
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.direction_layout, null);
		
		tv_import_detail = (TextView) view.findViewById(R.id.tv_import_detail);
		btn_main = (Button) view.findViewById(R.id.btn_main);
		// Html.fromHtml turns the markup in the string resource into styled text.
		tv_import_detail.setText(Html.fromHtml(getString(R.string.info_import_title1)));
		initData();
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the key callback registered in init.
		batteryTestActivity.removeCallbackListener();
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Takes the same reset-and-return steps as the main button, without a dialog. Returning
		// true consumes the back key; other keys return false.
		if ((KeyEvent.KEYCODE_BACK == keyCode)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			batteryTestActivity.getBatteryTestprotocolManage().setResetState(
					true);
			batteryTestActivity.handlerReset.sendEmptyMessageDelayed(
					2, 1000);
			replaceFragment(HomePageFragment.class.getName());
			return true;
		}
		return false;
	}

	
}
