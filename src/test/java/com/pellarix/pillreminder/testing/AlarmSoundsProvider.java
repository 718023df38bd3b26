/*
 * Answers each query with a new MatrixCursor built from TITLES, one row per title with ids from 1,
 * and gives rows only to uris under the internal audio media uri. Insert, delete and update change
 * nothing.
 */
package com.pellarix.pillreminder.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's media store, as far as RingtoneManager reads it: two alarm sounds in internal
 * storage, found by their list query and by their own uri. Registered by a test for the
 * authority "media".
 */
public class AlarmSoundsProvider extends ContentProvider {

    public static final String[] TITLES = {"Beacon", "Chime"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection given, the cursor has only _ID and TITLE.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean internal = uri.toString().startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString());
        for (int id = 1; internal && id <= TITLES.length; id++) {
            if (uri.getPathSegments().size() > 3 && !uri.getLastPathSegment().equals("" + id)) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                // _ID holds the id as a long, TITLE the title, and title_key the title in lower
                // case; a quoted column comes back as its own text without the quotes, and any
                // other column is null.
                row[c] = column.equals(MediaStore.Audio.Media._ID) ? (Object) (long) id
                        : column.equals(MediaStore.Audio.Media.TITLE) ? TITLES[id - 1]
                        : column.startsWith("\"") ? column.replace("\"", "")
                        : column.equals("title_key") ? TITLES[id - 1].toLowerCase() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
