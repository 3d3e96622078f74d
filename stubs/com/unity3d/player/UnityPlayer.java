// Stand-in for Unity's UnityPlayer, which a real build takes from Unity's jar. There is no engine
// here: each message that Unity would receive is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
