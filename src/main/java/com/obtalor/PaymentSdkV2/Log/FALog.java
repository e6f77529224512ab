/*
 * Thin wrappers over android.util.Log that put every message under the one tag PaymentSdkV2.
 */
package com.obtalor.PaymentSdkV2.Log;

import android.util.Log;

public class FALog {
	private static final String TAG = "PaymentSdkV2";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
