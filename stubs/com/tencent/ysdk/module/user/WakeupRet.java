// Plain stand-in for the YSDK sign-in and pay service: a wake-up by another app (never sent here).
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
