// Plain stand-in for the YSDK sign-in and pay service: a login's result and account.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String nick_name = "";
	public String payToken = "";
	public String accessToken = "";

	public String getPayToken() {
		return payToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
