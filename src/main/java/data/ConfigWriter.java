/*
 * Thin layer over the ContentResolver for the recordings table. Each method turns its arguments
 * into ContentValues or a selection on RecordingsContract columns and makes one insert, query,
 * update or delete on CONTENT_URI. Methods that only need an answer close their cursor themselves,
 * but getAllRecordings hands its cursor to the caller, who must close it.
 */
package data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The recordings store. Every call goes through RecordingsProvider, so loaders watching
 * RecordingsContract.CONTENT_URI see each change.
 */
public class ConfigWriter {

    private final ContentResolver resolver;

    public ConfigWriter(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Stores one recording: size in bytes, type the audio format, channels the channel count.
     */
    public void addRecording(long time, String fileName, int durationSec, long size, short type, int sampleRate, short channels) {
        ContentValues values = new ContentValues();
        values.put(RecordingsContract.TIME, time);
        values.put(RecordingsContract.FILE_NAME, fileName);
        values.put(RecordingsContract.DURATION, durationSec);
        // The size in bytes goes into the DIMENSIONS column, the sample rate into STANDARD and the
        // channel count into WAVES.
        values.put(RecordingsContract.DIMENSIONS, size);
        values.put(RecordingsContract.TYPE, type);
        values.put(RecordingsContract.STANDARD, sampleRate);
        values.put(RecordingsContract.WAVES, channels);
        resolver.insert(RecordingsContract.CONTENT_URI, values);
    }

    /**
     * All rows, newest first.
     */
    public Cursor getAllRecordings() {
        return resolver.query(RecordingsContract.CONTENT_URI, null, null, null, null);
    }

    public void deleteAll() {
        // A null selection deletes every row.
        resolver.delete(RecordingsContract.CONTENT_URI, null, null);
    }

    public void clear() {
        deleteAll();
    }

    public void renameRecording(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put(RecordingsContract.FILE_NAME, newName);
        // Rows are matched by name, so every row holding oldName is renamed, and no match changes
        // nothing.
        resolver.update(RecordingsContract.CONTENT_URI, values, RecordingsContract.FILE_NAME + "=?", new String[] { oldName });
    }

    /**
     * Returns the row id stored for fileName, or -1 when there is none.
     */
    public long getRecordingId(String fileName) {
        Cursor c = resolver.query(RecordingsContract.CONTENT_URI, new String[] { RecordingsContract._ID },
                RecordingsContract.FILE_NAME + "=?", new String[] { fileName }, null);
        try {
            // moveToFirst is false on an empty result, which gives -1. With several matches, the
            // id of the first row returned wins.
            return (c != null && c.moveToFirst()) ? c.getLong(0) : -1;
        } finally {
            if (c != null) c.close();
        }
    }

    public void deleteRecording(long id) {
        // The id is bound as a string argument for the placeholder.
        resolver.delete(RecordingsContract.CONTENT_URI, RecordingsContract._ID + "=?", new String[] { Long.toString(id) });
    }

    /**
     * True when the store holds at least one row.
     */
    public boolean isPopulated() {
        Cursor c = resolver.query(RecordingsContract.CONTENT_URI, new String[] { RecordingsContract._ID }, null, null, null);
        try {
            // Counts the rows of a one-column query, and a null cursor counts as empty.
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) c.close();
        }
    }
}
