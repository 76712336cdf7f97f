/*
 * Base for activities that show a single fragment screen inside a shared container layout.
 * onCreate sets layout_common_fragment, tints the container and records the activity as mContext.
 * It then shows the fragment class from getFragmentClass with the bundle from getFragmentBundle.
 * mContext must be set before that call, because replaceFragment instantiates with it.
 * replaceFragment reuses a fragment already registered under its class name as tag, or else
 * creates one, then hands it the bundle and swaps it into the container.
 */
package com.renvenix.batterytest.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvenix.batterytest.R;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

	protected abstract Class<? extends BaseFragment> getFragmentClass();

	protected abstract Bundle getFragmentBundle();

	public static final String INTENT_EXTRA_EXIT_KEY = "isExit";

	protected Context mContext;

	private FrameLayout layout_fragment_contanier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_common_fragment);

		layout_fragment_contanier = (FrameLayout) findViewById(R.id.layout_fragment_contanier);
		layout_fragment_contanier.setBackgroundColor(Color.parseColor("#dddddd"));

		mContext = this;

		replaceFragment(getFragmentClass().getName(), getFragmentBundle(), false);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * A null intent is replaced by an empty one, so callers pass an intent only to carry extras.
	 * setClass overrides any component already set on the intent.
	 */
	public static void start(Activity activity, Class activityClass, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}

		intent.setClass(activity, activityClass);
		activity.startActivity(intent);
	}

	public void replaceFragment(String className, Bundle bundle,boolean isAddToBackStack) {
		Fragment fragment = getFragmentManager().findFragmentByTag(className);
		if (null == fragment) {
			fragment = Fragment.instantiate(mContext, className);
		}
		((BaseFragment) fragment).setBundle(bundle);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.layout_fragment_contanier, fragment, className);
		if (isAddToBackStack) {
			fragmentTransaction.addToBackStack(className);
		}
		// Committing with allowed state loss lets the swap run even after state was saved, but the
		// change is then lost if the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 把视图添加到 base_layer 布局中
	 * @param mContentView
	 */
	public void addChildContentView(View mContentView) {
		ViewGroup ll = (ViewGroup) findViewById(R.id.base_layer);
		ll.addView(mContentView);
	}
	
	

	/**
	 * 判断此activity是否在运行的任务中
	 */
	public boolean checkTaskIsRunning(ComponentName cn) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 10 tasks returned are checked, and a component counts as running only if
		// it is the base activity of one of them.
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo info : appProcesses) {
			if (info.baseActivity.equals(cn)) {
				return true;
			}
		}
		return false;
	}
}
