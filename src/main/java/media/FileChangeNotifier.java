/*
 * Starts a background media scan of one path; no callback is passed, so the caller never learns
 * when the scan finishes.
 */
package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media scanner that a file (or folder) was added, changed or removed.
 */
public class FileChangeNotifier {

	public static void notifyChanged(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
