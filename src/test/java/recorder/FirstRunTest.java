/*
 * On the first start, MainActivity scans the public Music/VoiceRecorder folder. It stores a row
 * for each WAV, with duration, sample rate and channels taken from the file, and ignores other
 * files. It writes .nomedia, marks the first run as done, picks a default sample rate, and
 * continues file numbering after the highest existing number.
 */
package recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import app.main.MainActivity;
import data.ConfigWriter;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /** A 16-bit mono WAV at 8000 Hz holding the given seconds of silence. */
    private static void wav(File f, int seconds) throws Exception {
        // Each second of 16-bit mono 8 kHz audio is 16000 bytes; 2 s gives a 32044-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + seconds * 16000).order(ByteOrder.LITTLE_ENDIAN);
        // A full PCM header: RIFF size 36 + data, a 16-byte fmt chunk, format 1, one channel, 8000
        // Hz, 16000 bytes a second, block align 2, 16 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + seconds * 16000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(seconds * 16000);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
    }

    @Test
    public void firstStartScansTheFolderHidesMediaAndNumbersAfterTheHighest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VoiceRecorder");
        // mkdirs must create the folder, so the scan sees only the files written below.
        assertTrue(dir.mkdirs());
        String prefix = app.getString(R.string.saved_recording_prefix);
        wav(new File(dir, prefix + "0002.wav"), 2);
        wav(new File(dir, prefix + "0007.wav"), 1);
        // A non-WAV file that must not be stored.
        new FileOutputStream(new File(dir, "notes.txt")).close();

        // Starting the activity runs the first-run scan.
        Robolectric.buildActivity(MainActivity.class).setup();

        Map<String, Integer> durations = new HashMap<>();
        try (Cursor c = new ConfigWriter(app).getAllRecordings()) {
            while (c.moveToNext()) {
                durations.put(c.getString(c.getColumnIndex("file_name")), c.getInt(c.getColumnIndex("duration")));
                // Rate and channel count come from each file's header.
                assertEquals(8000, c.getInt(c.getColumnIndex("standard")));
                assertEquals(1, c.getInt(c.getColumnIndex("waves")));
            }
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put(prefix + "0002.wav", 2);
        expected.put(prefix + "0007.wav", 1);
        // Durations follow from data size: 32000 bytes → 2 s and 16000 bytes → 1 s; notes.txt is
        // absent.
        assertEquals(expected, durations);
        assertTrue(new File(dir, ".nomedia").exists());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(sp.getBoolean("not_first_run", false));
        String[] rates = sp.getString("availableFrequencies", "").split(";");
        // The default quality is the middle entry of the ';'-separated list: index 2 of 5 rates,
        // or index 1 of 4.
        assertEquals(rates[(rates.length - 1) / 2], sp.getString("sampleRateQuality", null));
        // The highest existing number is 0007, so the next name is 0008; the lower 0002 does not
        // matter.
        assertEquals(prefix + "0008.wav", RecorderUtils.createRecordingName(app, 0));
    }
}
