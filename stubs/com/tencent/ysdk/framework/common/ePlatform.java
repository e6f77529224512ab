// Plain stand-in for the YSDK sign-in and pay service: the platforms a player signs in with.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
	QQ(1), WX(2), Guest(3);

	public final int val;

	ePlatform(int val) {
		this.val = val;
	}
}
