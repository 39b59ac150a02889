/*
 * Handles confirmation of a rename onto an existing file: it keeps both files and names and, on
 * click, posts a RenameRunnable to the handler of the clicking thread, which runs after
 * confirmFileAction has deleted the target.
 */
package app.recordings;

import android.content.DialogInterface;
import android.os.Handler;

import java.io.File;

class RenameConfirmListener implements DialogInterface.OnClickListener {
    final File oldFile;
    final File newFile;
    final String oldName;
    final String newName;
    final RecordingsFragment fragment;

    RenameConfirmListener(final RecordingsFragment fragment, final File oldFile,
                          final File newFile, final String oldName, final String newName) {
        this.fragment = fragment;
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the rename after the replaced file has been deleted
        new Handler().post(new RenameRunnable(this));
    }
}
