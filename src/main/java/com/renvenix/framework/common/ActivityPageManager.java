package com.renvenix.framework.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases what a page's view tree holds once the page is gone.
 */
public class ActivityPageManager {

	/**
	 * Drops drawables and children down the tree; a null view is ignored.
	 */
	public static void unbindReferences(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		// An AdapterView does not support removeAllViews.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindReferences(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
