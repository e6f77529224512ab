// Plain stand-in for the YSDK sign-in and pay service: no Tencent account and no payment. Lifecycle and intent
// calls log themselves under the tag YSDKApi; login answers the UserListener with an account made for the platform
// (flag 0) or with the flag a test set; buyGoods answers unpaid unless a test set the PayRet to answer.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class YSDKApi {
	private static final String TAG = "YSDKApi";
	// set only by a test's own call: the flag logins answer, the PayRet buyGoods answers
	public static int loginFlag = 0;
	public static PayRet payAnswer = null;
	// the goods of the last buyGoods
	public static PayItem lastItem = null;
	private static UserListener sListener;
	private static UserLoginRet sRecord = new UserLoginRet();
	private static int sLogins = 0;

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
	}

	public static void handleIntent(Intent intent) {
		Log.i(TAG, "handleIntent");
	}

	public static void setUserListener(UserListener listener) {
		sListener = listener;
	}

	public static void login(ePlatform platform) {
		Log.i(TAG, "login " + platform);
		UserLoginRet ret = new UserLoginRet();
		ret.flag = loginFlag;
		if (loginFlag == 0) {
			int n = ++sLogins;
			ret.platform = platform.val;
			ret.open_id = platform + "_openid_" + n;
			ret.pf = "ysdk_" + platform;
			ret.pf_key = "pfkey_" + n;
			ret.nick_name = platform + "_player_" + n;
			ret.payToken = "paytoken_" + n;
			ret.accessToken = "accesstoken_" + n;
			sRecord = ret;
		}
		sListener.OnLoginNotify(ret);
	}

	// fills ret from the last login and returns its platform
	public static int getLoginRecord(UserLoginRet ret) {
		ret.flag = sRecord.flag;
		ret.platform = sRecord.platform;
		ret.open_id = sRecord.open_id;
		ret.pf = sRecord.pf;
		ret.pf_key = sRecord.pf_key;
		ret.nick_name = sRecord.nick_name;
		ret.payToken = sRecord.payToken;
		ret.accessToken = sRecord.accessToken;
		return sRecord.platform;
	}

	public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String ysdkKey, byte[] appResData,
			String midasExt, String ysdkExt, PayListener listener) {
		Log.i(TAG, "buyGoods " + item.id + " price " + item.price + " icon " + appResData.length + " bytes");
		lastItem = item;
		PayRet ret = payAnswer;
		if (ret == null) {
			// unpaid: the player left the payment
			ret = new PayRet();
			ret.payState = 1;
		}
		listener.OnPayNotify(ret);
	}
}
