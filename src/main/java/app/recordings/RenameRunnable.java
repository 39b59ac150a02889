/*
 * Finishes a confirmed replace-rename: only if renameTo succeeds does it record the new name in
 * the database and MediaStore and reload the fragment's list.
 */
package app.recordings;

import media.MediaStoreUtils;

class RenameRunnable implements Runnable {
    final RenameConfirmListener listener;

    RenameRunnable(RenameConfirmListener listener) {
        this.listener = listener;
    }

    public void run() {
        // Save new name
        if (listener.oldFile.renameTo(listener.newFile)) {
            listener.fragment.recordingsDatabase.renameRecording(listener.oldName, listener.newName);
            MediaStoreUtils.updateRenamedFile(listener.fragment.getActivity().getApplicationContext(), listener.oldFile.getAbsolutePath(), listener.newFile);
            listener.fragment.restartLoader();
        }
    }
}
