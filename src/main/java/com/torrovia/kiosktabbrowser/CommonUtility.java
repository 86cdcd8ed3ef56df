/*
 * Holds the preference file name and key constants, and writes one boolean into that private
 * preference file through the application context. commit writes the value before returning,
 * unlike apply.
 */
package com.torrovia.kiosktabbrowser;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUtility {
	private static final String TAG = "OSP";
	public static final String OSPPREFERENCES = "OspPrefs";
	public static final String OSPLICENSE = "licenseKey";
	public static final String KIOSKPIN = "KioskPin";

	public static void saveBooleanInSP(String key, boolean prop, Context ctx) {
		SharedPreferences preferences = ctx.getApplicationContext().getSharedPreferences(OSPPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, prop);
		editor.commit();
	}
}
