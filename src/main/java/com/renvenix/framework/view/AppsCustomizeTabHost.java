package com.renvenix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The tab host at the root of apps_customize_pane.
 */
public class AppsCustomizeTabHost extends TabHost {

	public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
