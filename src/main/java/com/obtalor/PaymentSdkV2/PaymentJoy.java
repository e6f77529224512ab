package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Intent;

import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformYSDK;

import java.util.HashMap;

public class PaymentJoy {
	// the game may set "0" before init to lift the forced login
	public static String loginControl = "1";
	// the latest third-party login account and login error, as JSON, for the game to read
	public static String thirdLoginAccount = "";
	public static String thirdLoginErrorMsg = "";
	private static PlatformAdapter mAdapter = null;

	public static void init(Activity activity, PaymentCallback callback) {
		mAdapter = new PlatformYSDK();
		mAdapter.init(activity, callback);
	}

	// paymentMap: CHARGE_POINT, the index of a charge point in the payment config
	public static void pay(HashMap<String, Object> paymentMap, PaymentCallback callback) {
		mAdapter.pay(paymentMap, callback);
	}

	public static void onStart() {
		mAdapter.onStart();
	}

	public static void onRestart() {
		mAdapter.onRestart();
	}

	public static void onResume() {
		mAdapter.onResume();
	}

	public static void onPause() {
		mAdapter.onPause();
	}

	public static void onStop() {
		mAdapter.onStop();
	}

	public static void onDestroy() {
		mAdapter.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		mAdapter.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		mAdapter.onActivityResult(requestCode, resultCode, data);
	}
}
