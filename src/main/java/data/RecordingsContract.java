/*
 * Constants only. CONTENT_URI is built from AUTHORITY, and the resolver routes every request on it
 * to the provider registered under that authority.
 */
package data;

import android.net.Uri;

/**
 * Where the recordings rows live (RecordingsProvider) and the names of their columns.
 */
public final class RecordingsContract {

    public static final String AUTHORITY = "com.prilano.voicerecorder.recordings.provide";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recordings");

    public static final String _ID = "_id";
    public static final String TIME = "time";
    public static final String FILE_NAME = "file_name";
    public static final String DURATION = "duration";
    public static final String DIMENSIONS = "dimensions";
    public static final String TYPE = "type";
    public static final String STANDARD = "standard";
    public static final String WAVES = "waves";

    /**
     * Private, so the class is never instantiated.
     */
    private RecordingsContract() {
    }
}
