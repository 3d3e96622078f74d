/*
 * Opens the system document picker for one audio file, copies the chosen file into the app's cache
 * directory, and reports back to Unity by calling UnitySendMessage through reflection. The game
 * object and callback names arrive as intent extras in onCreate. The picker starts from
 * onPostResume. onActivityResult then checks the size, copies the file, and sends either the ok
 * callback with the copy's absolute path or the cancel callback with a reason.
 */
package com.norretro.audiopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class AudioPickProxyActivity extends Activity {

    private static final String TAG = "AudioPickProxy";
    /**
     * Request code checked in onActivityResult; a result with any other code finishes the activity
     * without sending a callback.
     */
    private static final int REQ = 56712;
    /**
     * Limit of 7,340,032 bytes, checked both against the reported size and while copying.
     */
    private static final long MAX_SIZE = 7L * 1024 * 1024; // 7MB

    private String goName, okCb, cancelCb;

    private boolean launched;

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        Intent in = getIntent();
        goName = in.getStringExtra("go");
        okCb   = in.getStringExtra("ok");
        cancelCb = in.getStringExtra("cancel");
        // Restored from saved state so that a recreated activity does not open the picker a second
        // time.
        launched = s != null && s.getBoolean("launched");

        // 这里不立刻拉起选择器，等 onPostResume 再触发
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean("launched", launched);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 只在第一次回前台时拉起选择器
        if (launched) return;
        // onPostResume runs again when the picker returns, so this flag makes sure the picker is
        // opened only once, also when the activity is recreated.
        launched = true;
        // The launch is posted to this thread's looper, so it runs after onPostResume has
        // returned.
        new Handler().post(() -> {
            try {
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("audio/*");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivityForResult(i, REQ);
            } catch (Throwable t) {
                sendCancel("Open picker failed: " + t.getMessage());
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int req, int code, Intent data) {
        try {
            if (req != REQ) { finish(); return; }
            if (code != RESULT_OK || data == null || data.getData() == null) {
                sendCancel("Cancelled");
                finish(); return;
            }
            Uri uri = data.getData();

            // 尝试持久化读取权限（失败也无所谓）
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignore) {}

            long size = querySize(getContentResolver(), uri);
            // querySize returns -1 when the provider reports no size, so an unknown or zero size
            // skips this check and the copy loop enforces the limit instead. For example, a
            // reported size of 8,000,000 exceeds 7,340,032 and is rejected before any copying.
            if (size > 0 && size > MAX_SIZE) {
                sendCancel("File size > 7MB");
                finish(); return;
            }

            String path = copyToCache(getContentResolver(), uri);
            sendOk(path);
        } catch (Throwable t) {
            sendCancel("Pick failed: " + t.getMessage());
        }
        finish();
    }

    private void sendOk(String path) {
        try {
            // Looked up by reflection, so this compiles without the Unity player; if the lookup or
            // call fails, the failure is only logged and no callback is delivered.
            Class<?> up = Class.forName("com.unity3d.player.UnityPlayer");
            Method m = up.getMethod("UnitySendMessage", String.class, String.class, String.class);
            m.invoke(null, goName, okCb, path);
        } catch (Throwable t) {
            Log.w(TAG, "UnitySendMessage ok failed", t);
        }
    }

    private void sendCancel(String msg) {
        try {
            Class<?> up = Class.forName("com.unity3d.player.UnityPlayer");
            Method m = up.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // A null message is sent as an empty string.
            m.invoke(null, goName, cancelCb, msg == null ? "" : msg);
        } catch (Throwable t) {
            Log.w(TAG, "UnitySendMessage cancel failed", t);
        }
    }

    // ======= Helpers（全 ASCII）=======

    private static String queryName(ContentResolver cr, Uri uri) {
        // Returns null when the query gives no cursor, no row or no display-name column.
        String name = null;
        Cursor c = cr.query(uri, null, null, null, null);
        if (c != null) {
            int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (c.moveToFirst() && idx >= 0) name = c.getString(idx);
            c.close();
        }
        return name;
    }

    private static long querySize(ContentResolver cr, Uri uri) {
        long size = -1L;
        Cursor c = cr.query(uri, null, null, null, null);
        if (c != null) {
            int idx = c.getColumnIndex(OpenableColumns.SIZE);
            if (c.moveToFirst() && idx >= 0) size = c.getLong(idx);
            c.close();
        }
        return size;
    }

    private String copyToCache(ContentResolver cr, Uri uri) throws Exception {
        String fn = queryName(cr, uri);
        // 只保留文件名部分，防止写到缓存目录之外
        if (fn != null) fn = new File(fn).getName();
        // Directory parts were dropped just above, so "music/song.mp3" becomes "song.mp3"; a
        // blank, "." or ".." name falls back to picked_audio.
        if (fn == null || fn.trim().isEmpty() || fn.equals(".") || fn.equals("..")) fn = "picked_audio";
        // A later pick with the same name overwrites the earlier copy.
        File out = new File(getCacheDir(), fn);

        try (InputStream in = cr.openInputStream(uri);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1 << 16];
            int n; long total = 0;
            while ((n = in.read(buf)) > 0) {
                total += n;
                // The total is checked before writing, so the chunk that crosses the limit is
                // never written; with full 64 KiB reads, 112 chunks reach exactly 7 MiB and a
                // 113th is rejected. The partial file is closed and deleted before the exception
                // propagates.
                if (total > MAX_SIZE) {
                    fos.flush(); fos.close();
                    //noinspection ResultOfMethodCallIgnored
                    out.delete();
                    throw new Exception("File size > 7MB");
                }
                fos.write(buf, 0, n);
            }
        }
        return out.getAbsolutePath();
    }
}
