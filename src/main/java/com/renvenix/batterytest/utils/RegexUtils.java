package com.renvenix.batterytest.utils;

import java.util.regex.Pattern;

/**
 * Text checks.
 */
public class RegexUtils {

	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * @return true when text is one e-mail address; null is not
	 */
	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}
}
