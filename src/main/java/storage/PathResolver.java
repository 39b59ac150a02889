/*
 * file: URIs return their path unchanged. For document URIs, the id is split once at the first
 * colon, and the rest is resolved against the root of the named volume.
 */
package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Maps a document URI of the external storage provider to a file path, e.g. the document
 * "primary:Music/x" to the external storage directory + "/Music/x".
 */
public final class PathResolver {

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // "<volume>:<path inside the volume>"; the primary volume is the external storage directory.
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        File volume = "primary".equalsIgnoreCase(split[0])
                ? Environment.getExternalStorageDirectory() : new File("/storage", split[0]);
        // A missing or empty tail gives the volume root, so "SD01:" becomes /storage/SD01, and
        // "SD01:a:b" keeps "a:b" whole because the split limit is 2.
        return split.length > 1 && !split[1].isEmpty()
                ? new File(volume, split[1]).getAbsolutePath() : volume.getAbsolutePath();
    }
}
