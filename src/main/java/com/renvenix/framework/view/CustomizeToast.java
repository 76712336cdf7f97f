/*
 * Returns the result of Toast.makeText unshown, from text or a string resource, so the caller
 * calls show itself.
 */
package com.renvenix.framework.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The framework's toast.
 */
public class CustomizeToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
