/*
 * Starts AudioPickProxyActivity with the game object and the ok and cancel method names that its
 * result callbacks will target.
 */
package com.norretro.audiopicker;

import android.app.Activity;
import android.content.Intent;

public class AudioPicker {
    public void pickAudio(Activity activity, String goGameObject, String okMethod, String cancelMethod) {
        Intent i = new Intent(activity, AudioPickProxyActivity.class);
        i.putExtra("go", goGameObject);
        i.putExtra("ok", okMethod);
        i.putExtra("cancel", cancelMethod);
        activity.startActivity(i);
    }
}
