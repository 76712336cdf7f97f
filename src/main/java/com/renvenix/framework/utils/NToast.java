/*
 * Shows toasts of short or caller-chosen length from a string resource or from text; each call
 * builds a new Toast with Toast.makeText and shows it at once.
 */
package com.renvenix.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts. Callable from any thread that has a Looper.
 */
public class NToast {

	public static void shortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void shortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
