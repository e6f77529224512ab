package com.obtalor.PaymentSdkV2.Logic;

public interface PaymentCallback {
	// code: 100 paid, 101 failed, 102 cancelled
	void onCallback(int code, String msg, Object data);
}
