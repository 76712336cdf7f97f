/*
 * Inflates progressbar_view into this LinearLayout and keeps its progress bar, title, tip text and
 * next button, so the owning activity can read them through the getters and set them up with init.
 * The constructing context must be a BatteryTestActivity1 whose application is a
 * BatteryTestApplication, because both are cast and kept. When init asks for the title logo, a
 * message is posted one second later. Its handler clears the protocol manager's reset state and
 * then sends the reset command through that activity.
 */
package com.renvenix.batterytest.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.unused.BatteryTestActivity1;
import com.renvenix.framework.view.LongPressTipsImageView;

/**
 * 进度条以及TextView View
 * 
 */
public class ProgressBarView extends LinearLayout {
	private static final String TAG = "ProgressBarView";
	/** 进度条 */
	private ProgressBar progressbar;
	/** 设备描述信息 */
	private TextView tipText;
	private TextView title;
	/** 复位按钮 */
	private LongPressTipsImageView btnReset;
	private LongPressTipsImageView btnNext;

	private BatteryTestActivity1 batteryTestActivity1;
	private BatteryTestApplication batteryTestApplication;
	/**
	 * Created in the field initializer, so it posts to the looper of the thread that builds the
	 * view. handleMessage ignores msg.what, so any message sent here runs the reset steps,
	 * clearing the state first and sending the command second.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			batteryTestActivity1.getBatteryTestprotocolManage().setResetState(
					false);
			batteryTestActivity1.sendCommand(Constant.BATTERYTEST_HANDLER_RESET);
		}

	};

	public ProgressBarView(Context context) {
		this(context, null);
	}

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		batteryTestActivity1 = (BatteryTestActivity1) context;
		batteryTestApplication = (BatteryTestApplication) batteryTestActivity1
				.getApplication();
		LayoutInflater inflater = LayoutInflater.from(batteryTestActivity1);
		inflater.inflate(R.layout.progressbar_view, this);
		progressbar = (ProgressBar) findViewById(R.id.progressbar_test);
		tipText = (TextView) findViewById(R.id.textView_progress_tip);
		title = (TextView) findViewById(R.id.textView_progress_title);
		btnNext = (LongPressTipsImageView) findViewById(R.id.imageButton_progress_next);
	}

	public TextView getTipText() {
		return tipText;
	}

	public ProgressBar getProgressbar() {
		return progressbar;
	}

	public TextView getTitle() {
		return title;
	}

	public void init(String Description, String titleText,
			boolean isShowTitleLogo, boolean ismDataStreamTest) {
		title.setText(titleText);
		tipText.setText(Description);
		if (isShowTitleLogo)
			handler.sendEmptyMessageDelayed(2, 1000);
		// Exactly one of the two is shown: data stream tests get the next button and all other
		// tests get the progress bar.
		if (ismDataStreamTest) {
			progressbar.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
		}
	}

}
