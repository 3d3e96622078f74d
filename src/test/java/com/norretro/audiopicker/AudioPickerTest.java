/*
 * Follows AudioPicker.pickAudio from Unity's call through AudioPickProxyActivity and a system
 * open-document picker to the Unity message, with AudioProvider serving the file. A picked file is
 * copied into the cache directory under its display name, and its path goes to the OK method. A
 * cancel, or a file over 7 MB by reported size or by bytes read, goes to the cancel method and
 * leaves no copy. A name with folder parts stays inside the cache.
 */
package com.norretro.audiopicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPickerTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Registered before every test so the resolver routes AudioProvider.URI to the provider.
        Robolectric.setupContentProvider(AudioProvider.class, AudioProvider.URI.getAuthority());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider's fields are static and outlive a test, so each test starts from a fresh
        // empty file, the name song.mp3 and no size column.
        AudioProvider.file = File.createTempFile("picked", ".mp3");
        AudioProvider.file.deleteOnExit();
        AudioProvider.displayName = "song.mp3";
        AudioProvider.size = null;
    }

    @Test
    public void pickedFileIsCopiedToTheCacheAndItsPathSentToUnity() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5};
        Files.write(AudioProvider.file.toPath(), audio);
        // Reports 5, matching the bytes written.
        AudioProvider.size = (long) audio.length;

        pick(new Intent().setData(AudioProvider.URI));

        File copy = new File(host.getCacheDir(), "song.mp3");
        assertArrayEquals(audio, Files.readAllBytes(copy.toPath()));
        assertEquals("Go.OnOk: " + copy.getAbsolutePath(), lastUnityMessage());
    }

    @Test
    public void cancelAndOversizedFilesGoToTheCancelMethod() throws Exception {
        pick(null);
        assertEquals("Go.OnCancel: Cancelled", lastUnityMessage());

        // 8 × 1024 × 1024 = 8388608 bytes is over 7 MB (7340032). Because the size column reports
        // this, the file is turned down before any copy, and the message has no "Pick failed:"
        // prefix.
        AudioProvider.size = 8L * 1024 * 1024;
        pick(new Intent().setData(AudioProvider.URI));
        assertEquals("Go.OnCancel: File size > 7MB", lastUnityMessage());
        assertFalse(new File(host.getCacheDir(), "song.mp3").exists());

        AudioProvider.size = null;
        // With no size column, the same 8 MB of zeros is only caught while copying, so the message
        // carries the "Pick failed: " prefix and the partial copy must be gone.
        Files.write(AudioProvider.file.toPath(), new byte[8 * 1024 * 1024]);
        pick(new Intent().setData(AudioProvider.URI));
        assertEquals("Go.OnCancel: Pick failed: File size > 7MB", lastUnityMessage());
        assertFalse(new File(host.getCacheDir(), "song.mp3").exists());
    }

    @Test
    public void folderPartsOfTheNameStayInsideTheCache() throws Exception {
        // The folder parts are dropped and only escape.mp3 is kept, so the copy lands directly in
        // the cache directory.
        AudioProvider.displayName = "../../escape.mp3";
        pick(new Intent().setData(AudioProvider.URI));
        assertEquals("Go.OnOk: " + new File(host.getCacheDir(), "escape.mp3").getAbsolutePath(), lastUnityMessage());
    }

    /** Unity's call, then the picker's answer given back as Android would; null is a cancel. */
    private void pick(Intent answer) {
        new AudioPicker().pickAudio(host, "Go", "OnOk", "OnCancel");
        Activity proxy = Robolectric.buildActivity(AudioPickProxyActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs pending main-looper tasks, after which the proxy's picker request is in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        // A null answer is delivered as RESULT_CANCELED, which the picker reports as "Cancelled".
        shadowOf(proxy).receiveResult(picker, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        // The proxy finishes after any result, cancel or not.
        assertTrue(proxy.isFinishing());
    }

    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }
}
