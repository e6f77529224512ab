// Plain stand-in for Unity's player activity, the game's host: only an Activity for YSDKActivity to extend.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
