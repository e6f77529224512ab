// Plain stand-in for the YSDK sign-in and pay service: hears the result of buyGoods.
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
