/*
 * Runs the app's start-up path once and prints what happens instead of asserting. The path goes
 * through the consent screen's texts, the tap on Agree and the MainActivity it starts, then the
 * calls Unity's scripts make for WeChat login, audio picking and a Wi-Fi request. Every outside
 * answer is played by hand: the WeChat reply by building WXEntryActivity from MainActivity's
 * intent, the picker's result through receiveResult on the proxy, and Android's network answer by
 * calling onAvailable on each registered callback. The Unity messages these produce are printed
 * last.
 */
package com.minevo.Fingersonic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovan.tongue.privacy.PrivacyEntryActivity;
import com.minevo.Fingersonic.wxapi.WXEntryActivity;
import com.norretro.audiopicker.AudioPickProxyActivity;
import com.norretro.audiopicker.AudioPicker;
import com.norretro.audiopicker.AudioProvider;
import com.norretro.wifi.WifiRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;

/**
 * The start (README): Robolectric plays Android and launches the app as a tap on its icon would on
 * a fresh install; this class then plays Unity's scripts once. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Robolectric gives each test empty preferences, so no consent is stored and the screen is
        // shown.
        Activity gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();
        System.out.println("== Consent screen");
        View agree = printTexts(gate.getWindow().getDecorView());
        System.out.println("== Tap Agree");
        agree.performClick();
        Intent started = shadowOf(gate).getNextStartedActivity();
        System.out.println("Started " + started.getComponent().getClassName());
        // Built from the intent the gate started, as Android would launch it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();

        System.out.println("== Unity: WechatInit, IsWechatInstalled, LoginWechat");
        main.WechatInit("wx-example-app");
        System.out.println("IsWechatInstalled: " + main.IsWechatInstalled());
        main.LoginWechat("wx-example-app", "example-state", "WechatManager", "OnLoginResult");
        // Creating the entry activity delivers the reply with errCode -2, which WXEntryActivity
        // sends to WechatManager.OnLoginResult.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        System.out.println("== Unity: pickAudio, the picker answering with a small audio file");
        // Registers the provider under the authority of AudioProvider.URI, so the picker's copy
        // reads from it.
        Robolectric.setupContentProvider(AudioProvider.class, AudioProvider.URI.getAuthority());
        AudioProvider.file = File.createTempFile("example", ".wav");
        AudioProvider.file.deleteOnExit();
        Files.write(AudioProvider.file.toPath(), "RIFF-example-audio".getBytes("US-ASCII"));
        AudioProvider.displayName = "example.wav";
        // The 18 ASCII bytes written above, so the reported size matches the file.
        AudioProvider.size = AudioProvider.file.length();
        new AudioPicker().pickAudio(main, "AudioManager", "OnAudioPicked", "OnAudioCancelled");
        Activity proxy = Robolectric.buildActivity(AudioPickProxyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The picker request only becomes visible after the main looper runs its pending tasks, as
        // AudioPickerTest also does.
        shadowOf(Looper.getMainLooper()).idle();
        // RESULT_OK with the provider's URI as data plays a user choosing that file.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(AudioProvider.URI));

        System.out.println("== Unity: WifiRequester.connect, Android answering available");
        WifiRequester.connect(main, "ExampleDrum", "example-pass", new WifiRequester.Callback() {
            @Override public void onAvailable() { System.out.println("Wi-Fi callback: onAvailable"); }
            @Override public void onUnavailable() { System.out.println("Wi-Fi callback: onUnavailable"); }
            @Override public void onLost() { System.out.println("Wi-Fi callback: onLost"); }
            @Override public void onError(String msg) { System.out.println("Wi-Fi callback: onError " + msg); }
        });
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After connect, the registered callbacks include the Wi-Fi request, and each gets a
        // network with id 1.
        for (ConnectivityManager.NetworkCallback request : shadowOf(cm).getNetworkCallbacks()) {
            request.onAvailable(ShadowNetwork.newInstance(1));
        }

        System.out.println("== What Unity received (log tag Unity)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) System.out.println(item.msg);
    }

    /** Prints each text on the screen and returns the Agree button. */
    private static View printTexts(View view) {
        // A later match replaces an earlier one, so the last "Agree" in depth-first order is
        // returned, or null if there is none.
        View agree = null;
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
            if ("Agree".contentEquals(((TextView) view).getText())) agree = view;
        }
        // The instanceof check is part of the loop condition, so a view that is not a group runs
        // zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = printTexts(((ViewGroup) view).getChildAt(i));
            if (found != null) agree = found;
        }
        return agree;
    }
}
