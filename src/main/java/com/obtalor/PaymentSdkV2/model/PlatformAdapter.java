/*
 * Base for a payment platform. init and the public pay store the activity and the payment map,
 * then hand control to the subclass's onCreate and protected pay, which read them back through the
 * getters. Subclasses also get helpers that read the default and payment config assets, POST a
 * form to an order server, and publish login results into PaymentJoy's static fields for the game
 * to read.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fxlib.util.android.FAJson;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class PlatformAdapter {
	private Activity mActivity;
	private HashMap<String, Object> mPaymentMap;

	public void init(Activity activity, PaymentCallback callback) {
		mActivity = activity;
		// The activity must be stored first, because onCreate and the config readers reach it
		// through getActivity and mActivity.
		onCreate(callback);
	}

	public void pay(HashMap<String, Object> paymentMap, PaymentCallback callback) {
		// Only the latest map is kept, so a later pay replaces it before the subclass's pay reads
		// getPaymentMap.
		mPaymentMap = paymentMap;
		pay(callback);
	}

	public Activity getActivity() {
		return mActivity;
	}

	public HashMap<String, Object> getPaymentMap() {
		return mPaymentMap;
	}

	public abstract void onCreate(PaymentCallback callback);

	protected abstract void pay(PaymentCallback callback);

	public abstract void onStart();

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	// the key's value in the default config, "" when absent
	protected String getDefaultConfig(Context context, String key) {
		// Parses the asset afresh on every call, and key is a dotted path as FAJson reads it.
		return new FAJson(context, "payment_res/joy_default_config.txt").optString(key);
	}

	protected FAJson getPaymentConfig() {
		return new FAJson(mActivity, "payment_res/joy_payment_config.txt");
	}

	// POSTs the params form-encoded and returns the response body
	protected String getOrderinfo(String url, HashMap<String, String> params) throws Exception {
		// Builds key=value pairs joined by '&', with both sides URL-encoded as UTF-8:
		// {off_id=1450012345} gives "off_id=1450012345". The pair order follows HashMap iteration,
		// and a null key or value makes URLEncoder throw.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Closing the stream ends the request body before the response is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// An empty body yields ""; an error status makes getInputStream throw, and the exception
		// reaches the caller.
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return in.hasNext() ? in.next() : "";
		}
	}

	protected void bindThirdLoginAccount(String account, String type) {
		// The last call wins, so the game sees only the most recent account.
		PaymentJoy.thirdLoginAccount = account;
	}

	protected void bindThirdLoginErrorMsg(String msg, String type) {
		PaymentJoy.thirdLoginErrorMsg = msg;
	}
}
