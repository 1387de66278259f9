// Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine can't run here. It keeps the
// running activity and logs each message bound for a Unity GameObject under the tag "UnityPlayer",
// as "GameObject.method: message", so a run shows what reaches Unity and a test can read it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
