/*
 * Serves one file through a content URI for the picker tests. query returns a single row with the
 * display name and, when size is set, the size; openFile opens file read-only. Neither looks at
 * the uri it is given. The static fields are set by a test before the picker reads them and keep
 * their values until changed. The insert, delete and update methods change nothing.
 */
package com.norretro.audiopicker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/** Test helper: a document provider that serves one file with the name and size it is given. */
public class AudioProvider extends ContentProvider {
    public static final Uri URI = Uri.parse("content://audio.test/picked");

    public static File file;
    public static String displayName;
    /** Null leaves the size column out, as a provider that does not know it does. */
    public static Long size;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The column set follows size. With size 5 the row is {"song.mp3", 5}; with null only the
        // name column exists, so a reader must handle a missing SIZE column.
        MatrixCursor cursor = new MatrixCursor(size == null
                ? new String[] {OpenableColumns.DISPLAY_NAME}
                : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(size == null ? new Object[] {displayName} : new Object[] {displayName, size});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Ignores uri and mode. ParcelFileDescriptor.open throws FileNotFoundException if file
        // cannot be opened.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Returning true reports the provider as loaded.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "audio/mpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
