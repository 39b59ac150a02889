package media;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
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
        resolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=? OR " + MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{path, path + "/%"});
    }

    /**
     * Drops the entry of the old path and has the renamed file scanned in.
     */
    public static void updateRenamedFile(Context context, String oldPath, File newFile) {
        removeFromMediaStore(context.getContentResolver(), oldPath);
        MediaScannerConnection.scanFile(context, new String[]{newFile.getAbsolutePath()}, null, null);
    }
}
