package app.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.soundrecorder.recorder.rec.LevelsView;
import com.prilano.voicerecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.main.MainActivity;
import app.recordings.RecordingsFragment;
import data.RecordingsContract;
import recorder.RecorderUtils;
import recorder2.ProRecorder;

/** The recorder screen (J2-J6): the test plays the host only (service start, microphone, storage). */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    /** Microphone: plays {buffers, amplitude, ms per read} segments of a tone at rate / 16, then gives nothing. */
    public static class Mic implements ShadowAudioRecord.AudioRecordSource {
        final int[] plan;
        int seg, left, amp, pace, pos;
        public volatile int reads;
        public volatile boolean done;

        public Mic(int... plan) {
            this.plan = plan;
        }

        @Override
        public int readInShortArray(short[] d, int off, int n, boolean blocking) {
            while (left == 0 && seg < plan.length) {
                left = plan[seg];
                amp = plan[seg + 1];
                pace = plan[seg + 2];
                seg += 3;
            }
            SystemClock.sleep(left == 0 ? 5 : pace);
            if (left == 0) {
                done = true;
                return 0;
            }
            left--;
            for (int i = 0; i < n; i++) {
                d[off + i] = (short) (amp * Math.sin(Math.PI * (pos++) / 8));
            }
            reads++;
            return n;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static File dir() {
        return RecorderUtils.getRecordingDirectory(app());
    }

    static int rate() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(app()).getString("sampleRateQuality", "8000"));
    }

    public static void await(BooleanSupplier c) {
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity start() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps record, then as the host starts the service the app asked for and feeds it the microphone. */
    public static ServiceController<RecorderService> record(MainActivity a, Mic mic) {
        ShadowAudioRecord.setSource(mic);
        ShadowStatFs.registerStats(dir(), 400000, 400000, 400000);
        a.findViewById(R.id.play_button).performClick();
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(RecorderService.class.getName(), intent.getComponent().getClassName());
        ServiceController<RecorderService> sc = Robolectric.buildService(RecorderService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return sc;
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Finishes and returns the WAV's data bytes after checking its header. */
    static byte[] finish(MainActivity a, ProRecorder rec) throws Exception {
        a.findViewById(R.id.finish_button).performClick();
        await(() -> rec.getState() == 6);
        byte[] wav = Files.readAllBytes(new File(dir(), rec.getFileName()).toPath());
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVEfmt data", new String(wav, 0, 4) + new String(wav, 8, 8) + new String(wav, 36, 4));
        assertEquals(wav.length - 8, h.getInt(4));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(rate(), h.getInt(24));
        assertEquals(16, h.getShort(34));
        assertEquals(wav.length - 44, h.getInt(40));
        byte[] data = new byte[wav.length - 44];
        System.arraycopy(wav, 44, data, 0, data.length);
        return data;
    }

    static boolean hasSound(byte[] data) {
        for (byte b : data) if (b != 0) return true;
        return false;
    }

    static boolean stored(String name) {
        try (Cursor c = app().getContentResolver().query(RecordingsContract.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) if (name.equals(c.getString(c.getColumnIndex("file_name")))) return true;
        }
        return false;
    }

    @Before
    public void setUp() {
        dir().mkdirs();
    }

    @Test
    public void recordsWavShowsLevelsAndTimeThenOpensListToRename() throws Exception {
        MainActivity a = start();
        Mic mic = new Mic(4, 8000, 100);
        ProRecorder rec = record(a, mic).get().getRecorder();
        await(() -> mic.done);
        assertEquals(a.getString(R.string.status_rec_message), text(a, R.id.state_view));
        assertEquals("00:02", text(a, R.id.rectime_text));
        final int[] bars = new int[1];
        Field vf = LevelsView.class.getDeclaredField("values"); vf.setAccessible(true);
        System.out.println("DBG " + java.util.Arrays.toString((float[]) vf.get(a.findViewById(R.id.channels))));
        ((View) a.findViewById(R.id.channels)).draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                if (b > t) bars[0]++;
            }
        });
        assertTrue(bars[0] > 0);

        byte[] data = finish(a, rec);
        assertEquals(4 * rate(), data.length);
        assertTrue(stored(rec.getFileName()));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(RecordingsFragment.TAG) != null);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rec.getFileName().replace(".wav", ""), ((EditText) rename.findViewById(R.id.input_text)).getText().toString());
    }
}
