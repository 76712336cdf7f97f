package com.renvenix.framework.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private SharedPreferences file of the application, holding String and int values by key.
 * A later put under a key replaces the value, whatever its type was.
 */
public class PreferencesManager {

	private static final String PREFERENCES_NAME = "preferences_manager";

	private static PreferencesManager instance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	private PreferencesManager(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Kept for the application of the given context; a new application gets a new instance.
	 */
	public static synchronized PreferencesManager getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.mContext != application) {
			instance = new PreferencesManager(application);
		}
		return instance;
	}

	/**
	 * @return the String stored under key, or null when there is none
	 */
	public String get(String key) {
		return mPreferences.getString(key, null);
	}

	public int get(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void put(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}
}
