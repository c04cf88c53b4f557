// Stand-in for Unity's activity, which the Unity engine (the host, not rebuilt here) provides.
// It only gives the notification's tap a target to open.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
