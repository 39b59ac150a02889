/*
 * With the recFormat preference set to "1", recording runs on the recorder's MediaRecorder path,
 * whose output goes to a temporary file. The test plays the host's part: it writes that file and
 * sends CLOSE_WRITE to the recorder's observer. It then checks that the file is renamed to a .mp3
 * recording, stored, and followed by the recordings screen and a dialog.
 */
package recorder2;

import static app.recorder.ui.RecorderFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.view.View;

import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.main.MainActivity;
import app.recorder.ui.RecorderFragmentTest;
import app.recordings.RecordingsFragment;
import recorder.RecorderUtils;

@RunWith(RobolectricTestRunner.class)
public class ProRecorderTest {

    @Test
    public void mediaRecorderFileIsRenamedAndStoredWhenClosed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("recFormat", "1").commit();
        MainActivity a = RecorderFragmentTest.start();
        ProRecorder rec = RecorderFragmentTest.record(a, new RecorderFragmentTest.Mic()).get().getRecorder();
        // Waits until the recorder's own recorder exists and its state reaches 3 before finishing.
        await(() -> rec.recorder != null && rec.getState() == 3);
        // The skip-silence control is hidden on this path.
        assertEquals(View.GONE, a.findViewById(R.id.skipSilence_button).getVisibility());
        a.findViewById(R.id.finish_button).performClick();

        // the host's part: the encoder's output is closed, the system reports CLOSE_WRITE
        File dir = RecorderUtils.getRecordingDirectory(a);
        File temp = new File(dir, "__temp__rec_tttpr_78243512741.mp3");
        Files.write(temp.toPath(), new byte[1000]);
        // The observer is handed the temporary name directly, as the system would report it once
        // writing ends.
        rec.observer.onEvent(FileObserver.CLOSE_WRITE, temp.getName());
        await(() -> rec.getState() == 6);

        assertFalse(temp.exists());
        assertTrue(rec.getFileName().endsWith(".mp3"));
        // The 1000 written bytes survive the rename unchanged.
        assertEquals(1000, new File(dir, rec.getFileName()).length());
        assertTrue(RecorderFragmentTest.stored(rec.getFileName()));
        // Finishing ends on the recordings screen with a dialog shown.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(RecordingsFragment.TAG));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
