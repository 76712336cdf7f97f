/*
 * Shows layout_battery_power_dialog as a dialog in the MyDialog style, and touches outside it do
 * not close it. The view is set and wired in the constructor, so it is ready before show. A tap on
 * img_close only calls the optional listener; the dialog does not dismiss itself there.
 */
package com.renvenix.batterytest.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renvenix.batterytest.R;

public class DialogBatteryPower extends Dialog {

	private LinearLayout img_close;

	/**
	 * Read at click time, so setting it after construction still takes effect. When it is null, a
	 * tap does nothing.
	 */
	private onYesOnclickListener yesOnclickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public DialogBatteryPower(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.layout_battery_power_dialog);
		setCanceledOnTouchOutside(false);
		initView();
		initEvent();
	}

	public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
		this.yesOnclickListener = yesOnclickListener;
	}

	private void initView() {
		img_close = (LinearLayout) this.findViewById(R.id.img_close);
	}

	private void initEvent() {
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
				}
			}
		});
	}

	public void initData(String value) {

	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}
}
