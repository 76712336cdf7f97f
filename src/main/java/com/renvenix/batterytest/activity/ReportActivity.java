/*
 * Hosts GenerateReportFragment in the base activity's fragment container with no arguments, and
 * lets a registered listener take over activity results. When a listener is set, onActivityResult
 * forwards request code, result code and intent to it instead of the default handling; otherwise
 * the superclass handles them.
 */
package com.renvenix.batterytest.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvenix.batterytest.base.BaseActivity;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.fragment.GenerateReportFragment;
import com.renvenix.batterytest.listener.OnActivityResultListenter;

/*
功能描述: 测试结果保存
*/
public class ReportActivity extends BaseActivity {
    private static final String TAG = "ReportActivity";
    private OnActivityResultListenter onActivityResultListenter = null;
	
    public static void start(Activity activity) {
		start(activity, ReportActivity.class, null);
	}
    
    protected Class<? extends BaseFragment> getFragmentClass() {
        return GenerateReportFragment.class;
    }

    @Override
	protected Bundle getFragmentBundle() {
		return null;
	}

	public void setOnFragmentResultListenter(
			OnActivityResultListenter onActivityResultListenter) {
		this.onActivityResultListenter = onActivityResultListenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only one listener is kept: a later setOnFragmentResultListenter call replaces the
		// earlier one, and passing null restores the superclass handling.
		if(onActivityResultListenter != null){
			onActivityResultListenter.onFragmentResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
