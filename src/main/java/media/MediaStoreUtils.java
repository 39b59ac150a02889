/*
 * Keeps media store entries in line with files the app deletes or renames. Removal finds the
 * matching rows in the external files collection and deletes each by id, and a rename is a removal
 * followed by a scan of the new file.
 */
package media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the media store in step with the recording folder.
 */
public final class MediaStoreUtils {

    /**
     * Removes the media store entry of a file, or the entries of every file under a folder.
     */
    public static void removeFromMediaStore(ContentResolver resolver, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        // Matches the exact path or anything below it as a folder: "/a/rec" matches "/a/rec" and
        // "/a/rec/x.wav" but not "/a/records".
        Cursor c = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{path, path + "/%"}, null);
        // A null cursor means nothing is removed.
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            resolver.delete(ContentUris.withAppendedId(files, c.getLong(0)), null, null);
        }
        c.close();
    }

    /**
     * Drops the entry of the old path and has the renamed file scanned in.
     */
    public static void updateRenamedFile(Context context, String oldPath, File newFile) {
        removeFromMediaStore(context.getContentResolver(), oldPath);
        FileChangeNotifier.notifyChanged(context, newFile);
    }
}
