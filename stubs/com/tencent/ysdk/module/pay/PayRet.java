// Plain stand-in for the YSDK sign-in and pay service: a payment's result.
// ret 0: payState 0 paid, 1 cancelled, -1 unknown, 2 failed; else flag tells the error.
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int ret;
	public int flag;
	public int payState;
	public int realSaveNum;
	public int payChannel;
	public int provideState;
	public String extendInfo = "";

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
				+ ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo=" + extendInfo + "}";
	}
}
