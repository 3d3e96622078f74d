/*
 * Checks that WifiRequester.connect registers one network request with ConnectivityManager.
 * Android's answers must reach its Callback in the order they come, with the process bound to the
 * network while it is available. Below API 29 the request reports one error and no other callback.
 * Each callback call is recorded in heard, so order and count can be compared in one assertion.
 */
package com.norretro.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiRequesterTest {
    private final List<String> heard = new ArrayList<>();
    private final WifiRequester.Callback callback = new WifiRequester.Callback() {
        @Override public void onAvailable() { heard.add("available"); }
        @Override public void onUnavailable() { heard.add("unavailable"); }
        @Override public void onLost() { heard.add("lost"); }
        @Override public void onError(String msg) { heard.add("error: " + msg); }
    };

    @Test
    public void androidsAnswersReachTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiRequester.connect(context, "DrumNet", "secret123", callback);

        // Exactly one request is registered by a single connect.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback request = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(7);
        request.onAvailable(network);
        // onAvailable binds the process to the offered network, and onLost clears that binding.
        assertEquals(network, cm.getBoundNetworkForProcess());
        request.onLost(network);
        assertNull(cm.getBoundNetworkForProcess());
        request.onUnavailable();
        assertEquals(List.of("available", "lost", "unavailable"), heard);
    }

    @Test
    public void belowAndroid10ReportsAnError() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set by reflection to 28 and restored in finally, so later tests see the real
        // level even if connect throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            WifiRequester.connect(RuntimeEnvironment.getApplication(), "DrumNet", null, callback);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The error names both the required level 29 and the current one, here 28.
        assertEquals(List.of("error: Android 10+ required (API 29). Current: 28"), heard);
    }
}
