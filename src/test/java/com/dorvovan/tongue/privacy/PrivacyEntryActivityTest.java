/*
 * Checks the consent screen that PrivacyEntryActivity shows before the game, run in Robolectric,
 * by reading three things: the SharedPreferences file named PREFS_NAME, the queue of started
 * activities and the view tree. Agreeing stores the flag with the current PRIVACY_VERSION and
 * starts MainActivity. A current or legacy consent skips the screen, an older version brings it
 * back and Quit stores nothing, and the two links open pages chosen by the default locale. Views
 * are found by their visible text, so a wording change on the screen has to be matched here.
 */
package com.dorvovan.tongue.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyEntryActivityTest {
    /**
     * Held as a string and compared with the class name of the started intent's component.
     */
    private static final String MAIN = "com.minevo.Fingersonic.MainActivity";
    /**
     * Taken when JUnit builds the instance, which it does for each test, so it holds the locale
     * from before any test changed it.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Locale.setDefault changes the whole JVM, so without this a test run after the Chinese one
     * would look for "Agree" and "Quit" among Chinese texts and find nothing.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void agreeStoresConsentAndStartsMainActivity() {
        // setup() takes the activity through create, start and resume, so the consent check has
        // run and the screen is built before anything is asserted.
        Activity gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();
        assertNotNull(find(gate, "Welcome to use Fingersonic"));

        find(gate, "Agree").performClick();

        // getNextStartedActivity removes the intent it returns from the queue, so each started
        // activity can be read only once.
        assertEquals(MAIN, shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        assertTrue(consent().getBoolean(PrivacyEntryActivity.KEY_PRIVACY_AGREED, false));
        assertEquals(PrivacyEntryActivity.PRIVACY_VERSION, consent().getInt(PrivacyEntryActivity.KEY_PRIVACY_VERSION, 0));
    }

    @Test
    public void storedOrLegacyConsentSkipsTheScreen() {
        // commit() writes synchronously, so the activity built next in assertSkipped already sees
        // these values.
        consent().edit().putBoolean(PrivacyEntryActivity.KEY_PRIVACY_AGREED, true)
                .putInt(PrivacyEntryActivity.KEY_PRIVACY_VERSION, PrivacyEntryActivity.PRIVACY_VERSION).commit();
        assertSkipped();

        // Clearing the consent file leaves only the legacy value, the string "OK" under key
        // "Privacy" in the other preferences file. Finding it must skip the screen and also write
        // the new flag, which the next assertion checks.
        consent().edit().clear().commit();
        prefs("com.minevo.Fingersonic.v2.playerprefs").edit().putString("Privacy", "OK").commit();
        assertSkipped();
        assertTrue(consent().getBoolean(PrivacyEntryActivity.KEY_PRIVACY_AGREED, false));
    }

    @Test
    public void olderConsentVersionShowsTheScreenAndQuitStoresNothing() {
        consent().edit().putBoolean(PrivacyEntryActivity.KEY_PRIVACY_AGREED, true)
                .putInt(PrivacyEntryActivity.KEY_PRIVACY_VERSION, PrivacyEntryActivity.PRIVACY_VERSION - 1).commit();
        Activity gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();

        find(gate, "Quit").performClick();

        assertTrue(gate.isFinishing());
        // Quit starts nothing, so the queue is empty and returns null.
        assertNull(shadowOf(gate).getNextStartedActivity());
        // The older version is still stored, so Quit did not overwrite the consent.
        assertEquals(PrivacyEntryActivity.PRIVACY_VERSION - 1, consent().getInt(PrivacyEntryActivity.KEY_PRIVACY_VERSION, 0));
    }

    @Test
    public void linksOpenThisPackagesAddressesInEachLanguage() {
        Activity gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();
        assertEquals("https://docs-a.example/fg_privacy_en.html", openedBy(gate, "<Privacy>"));
        assertEquals("https://docs-a.example/fg_protocol_en.html", openedBy(gate, "<TOS>"));

        // The screen's texts and links are chosen when the activity is built, so a new activity is
        // needed after the locale changes.
        Locale.setDefault(Locale.CHINA);
        gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();
        assertNotNull(find(gate, "欢迎使用 Fingersonic"));
        assertEquals("https://docs-a.example/fg_privacy_cn.html", openedBy(gate, "<隐私政策>"));
        assertEquals("https://docs-a.example/fg_protocol_cn.html", openedBy(gate, "<用户协议>"));
    }

    private static void assertSkipped() {
        Activity gate = Robolectric.buildActivity(PrivacyEntryActivity.class).setup().get();
        assertEquals(MAIN, shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    private static String openedBy(Activity gate, String link) {
        find(gate, link).performClick();
        // The queue is read right after each click, so this is the intent that the click started.
        Intent view = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private static SharedPreferences consent() {
        return prefs(PrivacyEntryActivity.PREFS_NAME);
    }

    /**
     * Uses the same application context as the activity, so both read and write the same
     * preference files.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The screen is built in code without ids, so its views are found by their text. */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text equals the
     * given text; contentEquals compares the characters, so styled text matches too. Returns null
     * when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
