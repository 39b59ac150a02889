/*
 * Drives the recordings content provider through the app's ContentResolver, as app code would call
 * it. The test covers a rejected incomplete insert, change notifications, newest-first listing,
 * and update and delete on an item URI. An item URI limits the caller's where clause to that row.
 * It also checks the MIME types and rejects unknown paths and inserts on item URIs.
 */
package com.prilano.soundrecorder.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.RecordingsContract;

@RunWith(RobolectricTestRunner.class)
public class RecordingsProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a full row with all seven columns the provider needs.
     */
    private static ContentValues row(long time, String name) {
        ContentValues v = new ContentValues();
        v.put("time", time);
        v.put("file_name", name);
        v.put("duration", 3);
        v.put("dimensions", 1000L);
        v.put("type", 2);
        v.put("standard", 8000);
        v.put("waves", 1);
        return v;
    }

    /**
     * Joins file names in cursor order, so the result also shows the provider's sort order.
     */
    private String names(Uri uri) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) sb.append(c.getString(c.getColumnIndex("file_name"))).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void insertQueryUpdateDeleteAsAnAppCallsThem() {
        Uri table = RecordingsContract.CONTENT_URI;
        ContentValues partial = row(1, "x.wav");
        partial.remove("waves");
        // Without waves the insert fails with SQLException.
        assertThrows(SQLException.class, () -> resolver.insert(table, partial));

        // An array, so the anonymous observer can count into a captured final variable.
        final int[] changes = {0};
        resolver.registerContentObserver(table, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        Uri older = resolver.insert(table, row(100, "old.wav"));
        Uri newer = resolver.insert(table, row(200, "new.wav"));
        // Each successful insert notifies once. The failed insert came before registration, and
        // notifications are counted synchronously, as this check right after the inserts relies
        // on.
        assertEquals(2, changes[0]);
        // Time 200 comes before time 100: newest first.
        assertEquals("new.wav old.wav", names(table));
        assertEquals("old.wav", names(older));

        ContentValues rename = new ContentValues();
        rename.put("file_name", "renamed.wav");
        // the caller's clause only narrows the row of the id
        assertEquals(0, resolver.update(older, rename, "file_name=?", new String[] {"new.wav"}));
        assertEquals(1, resolver.update(older, rename, "file_name=?", new String[] {"old.wav"}));
        assertEquals("new.wav renamed.wav", names(table));

        // newer has time 200, which is not below 150, so nothing is deleted.
        assertEquals(0, resolver.delete(newer, "time<?", new String[] {"150"}));
        assertEquals(1, resolver.delete(newer, null, null));
        assertEquals("renamed.wav", names(table));

        assertEquals("vnd.android.cursor.dir/vnd.gamma.rec.recordings", resolver.getType(table));
        assertEquals("vnd.android.cursor.item/vnd.gamma.rec.recording", resolver.getType(older));
        Uri unknown = Uri.withAppendedPath(Uri.parse("content://" + RecordingsContract.AUTHORITY), "other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Inserting on an item URI is rejected rather than ignoring the id.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(ContentUris.withAppendedId(table, 5), row(1, "y.wav")));
    }
}
