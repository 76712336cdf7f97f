/*
 * A TextView that always reports itself as focused. A marquee set up with ellipsize marquee and
 * singleLine therefore keeps scrolling without real focus.
 */
package com.renvenix.batterytest.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动的抬头文字，需要开启滚动属性ellipsize="marquee" singleLine="true"
 */
public class MarqueeScrollView extends TextView {
	public MarqueeScrollView(Context context) {
		super(context);
	}

	public MarqueeScrollView(Context context, AttributeSet att) {
		super(context, att);
	}

	public MarqueeScrollView(Context context, AttributeSet att, int style) {
		super(context, att, style);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Empty, so focus changes never reach TextView's own handling.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}
