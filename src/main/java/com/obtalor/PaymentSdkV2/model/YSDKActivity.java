/*
 * Unity player activity that first lets the superclass handle each lifecycle event, new intent and
 * activity result, and then forwards it to the matching YSDKApi call, logging each step except
 * onCreate.
 */
package com.obtalor.PaymentSdkV2.model;

import android.content.Intent;
import android.os.Bundle;

import com.obtalor.PaymentSdkV2.Log.FALog;
import com.tencent.ysdk.api.YSDKApi;
import com.unity3d.player.UnityPlayerActivity;

public class YSDKActivity extends UnityPlayerActivity{
	/**
	 * Only the superclass runs here; YSDKApi.onCreate is called by PlatformYSDK.onCreate.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
    	FALog.e("MainActivity onResume");
        super.onResume();
        YSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
    	FALog.e("MainActivity onPause");
        super.onPause();
        YSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
    	FALog.e("MainActivity onStop");
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
    	FALog.e("MainActivity onDestroy");
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }

    @Override
    protected void onRestart() {
    	FALog.e("MainActivity onRestart");
        super.onRestart();
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	FALog.e("MainActivity onNewIntent");
        super.onNewIntent(intent);
        // Lets the SDK read login results that arrive as a new intent.
        YSDKApi.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	FALog.e("MainActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass, so the SDK sees every activity result.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
