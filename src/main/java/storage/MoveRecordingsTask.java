/*
 * One new thread runs moveAll, then the store rescan, then posts done, in that order, so the
 * rescan sees the moved files and done runs only after both. When both folders are the same, the
 * move is skipped, but the rescan still runs and done is still called. A file that cannot be
 * renamed is copied and its source deleted, and a failed copy leaves the source in place.
 */
package storage;

import android.app.Activity;
import android.content.Context;

import data.ConfigWriter;
import recorder.RecorderUtils;

import java.io.File;
import java.io.IOException;

/**
 * Moves the recordings from one folder to another on a background thread, rebuilds the store
 * from the new folder (RecorderUtils.scanRecordings, so files already there get rows too), then
 * runs done on the main thread.
 */
public class MoveRecordingsTask {

    private final Context context;
    private final Activity activity;
    private final Runnable done;
    private final File from;
    private final File to;

    public MoveRecordingsTask(Context context, Activity activity, Runnable done, File from, File to) {
        this.context = context;
        this.activity = activity;
        this.done = done;
        this.from = from;
        this.to = to;
    }

    public void execute(String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                moveAll();
                RecorderUtils.scanRecordings(new ConfigWriter(context), context);
                activity.runOnUiThread(done);
            }
        }).start();
    }

    private void moveAll() {
        if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
            return;
        }
        for (String ext : RecorderUtils.EXTENSIONS) {
            File[] files = RecorderUtils.listFilesWithExtension(from, ext);
            if (files == null) {
                continue;
            }
            for (File file : files) {
                File target = new File(to, file.getName());
                // A taken name gets underscores in front, as RecorderUtils.renameFileUnique does.
                while (target.exists()) {
                    // Each try adds one more underscore, so a taken "a.wav" gives "_a.wav", then
                    // "__a.wav".
                    target = new File(to, "_" + target.getName());
                }
                // When renameTo returns false, copying and then deleting the source makes the same
                // move.
                if (!file.renameTo(target)) {
                    try {
                        RecorderUtils.copyFile(file, target);
                        file.delete();
                    } catch (IOException e) {
                        // The partial copy is removed and the source stays where it was.
                        target.delete();
                    }
                }
            }
        }
    }
}
