/*
 * Writes info and debug messages to the Android log under one tag.
 */
package com.mirolia.moai;

import android.util.Log;

public class MoaiLog {

	private static final String TAG = "MoaiLog";

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
