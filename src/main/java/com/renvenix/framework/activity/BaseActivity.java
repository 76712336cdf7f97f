/*
 * Base screen that sets base_layout as its content and lets subclasses add views into its
 * base_layer container. It also checks whether an activity is the root of a recent running task.
 */
package com.renvenix.framework.activity;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.renvenix.framework.R;

public class BaseActivity extends Activity {

	public final static String INTENT_EXTRA_EXIT_KEY = "isExit";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_layout);
	}
	
	public void addChildContentView(View view){
		((ViewGroup)this.findViewById(R.id.base_layer)).addView(view);
	}
	
	public boolean checkTaskIsRunning(ComponentName componentName){
		
		ActivityManager myAM = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);   
		// Only the ten most recent running tasks are looked at, so a match in an older task
		// returns false.
		List<ActivityManager.RunningTaskInfo> runningTask = myAM.getRunningTasks(10);  
		
		for(ActivityManager.RunningTaskInfo taskInfo : runningTask){  
			// This compares the task's root activity, not its top one.
			if(taskInfo.baseActivity.equals(componentName)){
				return true;
			}
        }  
		return false;  
	}
	
}
