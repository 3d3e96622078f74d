/*
 * Asks Android to connect to one Wi-Fi network by SSID and, once that network is available, binds
 * the whole process to it so app traffic uses that network. Only one request is kept at a time:
 * each connect call unbinds and unregisters the previous callback before registering a new one.
 */
package com.norretro.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

public class WifiRequester {

    /**
     * A null callback is allowed; each notification is then dropped.
     */
    public interface Callback {
        void onAvailable();
        void onUnavailable();
        void onLost();
        void onError(String msg);
    }

    /** The latest request's callback; a new connect releases it. */
    private static ConnectivityManager.NetworkCallback current;

    /** 触发系统确认；用户同意后上报 AVAILABLE/UNAVAILABLE。 */
    public static void connect(Context ctx, String ssid, String passwordOrNull, Callback cb) {
        // WifiNetworkSpecifier exists only from API 29, so older devices get onError and no
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (cb != null) cb.onError("Android 10+ required (API 29). Current: " + Build.VERSION.SDK_INT);
            return;
        }
        try {
            WifiNetworkSpecifier.Builder b = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            // With a null or empty password, no WPA2 passphrase is set on the specifier.
            if (passwordOrNull != null && !passwordOrNull.isEmpty()) b.setWpa2Passphrase(passwordOrNull);
            WifiNetworkSpecifier specifier = b.build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();

            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Release the previous request, and the binding that it made, before asking again.
            if (current != null) {
                try { cm.bindProcessToNetwork(null); cm.unregisterNetworkCallback(current); } catch (Throwable ignore) {}
            }
            current = new ConnectivityManager.NetworkCallback() {
                @Override public void onAvailable(Network network) {
                    // 让App流量默认走这张网
                    try { cm.bindProcessToNetwork(network); } catch (Throwable ignore) {}
                    if (cb != null) cb.onAvailable();
                }
                @Override public void onUnavailable() {
                    if (cb != null) cb.onUnavailable();
                }
                @Override public void onLost(Network network) {
                    // Unbind once the network is lost, so app traffic goes back to the default network.
                    try { if (network.equals(cm.getBoundNetworkForProcess())) cm.bindProcessToNetwork(null); } catch (Throwable ignore) {}
                    if (cb != null) cb.onLost();
                }
            };
            cm.requestNetwork(request, current);
        } catch (Throwable t) {
            // Any failure while building or registering the request reaches the caller as onError
            // with the exception's text.
            if (cb != null) cb.onError(t.toString());
        }
    }
}
