package com.veltetra.trackdaydirectory.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class is used to manage application preferences.
 */
public class OneComAppPrefs {
	
	/** The single instance. */
	private static volatile OneComAppPrefs singleInstance = null;
	/**
	 * setContext must be called before the first getSingleInstance, since init reads this field.
	 */
	private static Context context;
	/** The app prefs. */
	private static SharedPreferences appPrefs;

	/**
	 * Private Constructor.
	 */
	private OneComAppPrefs() {

	}

	/**
	 * Lazily creates the singleton instance with double-checked locking.
	 *
	 * @return OneComAppPrefs
	 */
	public static OneComAppPrefs getSingleInstance() {
		if (singleInstance == null) {
			synchronized (OneComAppPrefs.class) {
				if (singleInstance == null) {
					// init runs once, inside the lock and before the instance is published, so no
					// thread gets the instance before its preferences; if context is null the
					// exception is caught and appPrefs stays null.
					init();
					singleInstance = new OneComAppPrefs();
				}
			}
		}
		return singleInstance;
	}
	
	public static void setContext(Context c) {
		context = c;
	}
	
	/**
	 * Initialize the <br>
	 * SharedPreferences - appPrefs.
	 */
	public static void init() {
		try {
			appPrefs = context.getSharedPreferences("OneComAppPrefs", Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the app prefs.
	 *
	 * @return the app prefs
	 */
	public SharedPreferences getAppPrefs() {
		// May return null if init failed, and callers then throw on edit().
		return appPrefs;
	}

}
