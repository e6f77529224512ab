// Plain stand-in for the YSDK sign-in and pay service: a player's relations (never sent here).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
