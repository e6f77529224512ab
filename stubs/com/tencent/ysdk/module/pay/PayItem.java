// Plain stand-in for the YSDK sign-in and pay service: the goods to buy.
package com.tencent.ysdk.module.pay;

public class PayItem {
	public String id;
	public String name;
	public String desc;
	public int price;
	public int num;
}
