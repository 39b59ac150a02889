/*
 * Robolectric tests that record through the real recorder screen and service. A scripted Mic
 * replaces the microphone, StatFs stats supply free space, and the test itself starts
 * RecorderService from the intent the screen asked for. Each test taps record and waits on the mic
 * or the recorder state while background threads run. It then finishes or cancels, reads the WAV
 * from the recording directory, and checks its header, length and samples, the provider row and
 * the on-screen texts. Preferences committed before start choose the gain and skip-silence modes,
 * and rate() reads the stored sample rate so expected byte counts scale with it.
 */
package app.recorder.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.soundrecorder.recorder.rec.LevelsView;
import com.prilano.voicerecorder.R;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.main.MainActivity;
import app.recordings.RecordingsFragment;
import data.RecordingsContract;
import recorder.RecorderUtils;
import recorder2.ProRecorder;
import recorder2.SpectrumAnalyzer;

/** The recorder screen: the test plays the host only (service start, microphone, storage). */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    /** Microphone: {reads, amplitude, ms per read} segments of a tone at rate / 16, then nothing. */
    public static class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * A flat list of triples, {reads, amplitude, ms per read}, consumed in order.
         */
        final int[] plan;
        /**
         * seg indexes the next triple in plan, left counts the reads left in the current segment,
         * and pos is the running sample index that keeps the sine continuous across reads.
         */
        int seg, left, amp, pace, pos;
        /**
         * These are volatile because the recorder's thread writes them while the test thread polls
         * them; open holds back every read until record sets it.
         */
        public volatile int reads;
        public volatile boolean done, open;

        public Mic(int... plan) {
            this.plan = plan;
        }

        @Override
        public int readInShortArray(short[] d, int off, int n, boolean blocking) {
            // Loads the next triple whenever the current one is used up; a triple with zero reads
            // is passed over at once, because left stays 0.
            while (left == 0 && seg < plan.length) {
                left = plan[seg++];
                amp = plan[seg++];
                pace = plan[seg++];
            }
            try {
                // Sleeps the segment's pace per read, or 5 ms once the plan is spent, and keeps
                // sleeping while open is false, so no samples are produced before record opens the
                // mic.
                do Thread.sleep(left == 0 ? 5 : pace); while (!open);
            } catch (InterruptedException e) {
                // An interrupted read returns zero samples.
                return 0;
            }
            // Once the plan is spent, every later read returns 0 and done stays true.
            done = left == 0;
            if (done) return 0;
            left--;
            // A sine with a period of 16 samples (π·pos/8), that is rate / 16 Hz; an amplitude of
            // 0 gives digital silence. For example, amp 8000 at pos 4 gives 8000·sin(π/2) = 8000.
            for (int i = 0; i < n; i++) d[off + i] = (short) (amp * Math.sin(Math.PI * (pos++) / 8));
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

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** the sample rate the app chose on first run; a read of rate / 2 samples gives rate bytes */
    static int rate() {
        // Falls back to 8000 when the key is absent.
        return Integer.parseInt(prefs().getString("sampleRateQuality", "8000"));
    }

    public static void await(BooleanSupplier c) throws InterruptedException {
        // Polls every 5 ms and runs the main looper each time so posted screen updates land; it
        // fails after 15 s, and a last idle applies the final update before the caller reads the
        // screen.
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity start() {
        // The permissions are granted up front, so the activity starts with microphone,
        // notification and phone-state access already in place.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps record, then as the host starts the service the app asked for and feeds it the microphone. */
    public static ServiceController<RecorderService> record(MainActivity a, Mic mic) {
        ShadowAudioRecord.setSource(mic);
        // Uses the same count for total, free and available blocks on the recording directory, so
        // there is ample space to record.
        ShadowStatFs.registerStats(dir(), 400000, 400000, 400000);
        a.findViewById(R.id.play_button).performClick();
        // Robolectric does not run started services, so the test reads the intent the screen sent
        // and builds the service from it itself, calling create and then startCommand.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(RecorderService.class.getName(), intent.getComponent().getClassName());
        ServiceController<RecorderService> sc =
                Robolectric.buildService(RecorderService.class, intent).create().startCommand(0, 1);
        // 100 ms of looper time lets the service and screen settle; reads stay blocked in Mic
        // until open is set on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        mic.open = true;
        return sc;
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Finishes and returns the WAV's data bytes after checking its header. */
    static byte[] finish(MainActivity a, ProRecorder rec) throws Exception {
        a.findViewById(R.id.finish_button).performClick();
        // Writing happens off the main thread, so the file is read only once the recorder reports
        // the awaited state.
        await(() -> rec.getState() == 6);
        byte[] wav = Files.readAllBytes(new File(dir(), rec.getFileName()).toPath());
        // The first 44 bytes must equal the header wavHeader builds for the data length and the
        // stored rate.
        assertArrayEquals(SpectrumAnalyzer.wavHeader(wav.length - 44, (short) 1, rate()), Arrays.copyOf(wav, 44));
        return Arrays.copyOfRange(wav, 44, wav.length);
    }

    static boolean hasSound(byte[] data) {
        // Returns on the first nonzero byte; all-zero data means only silence was written.
        for (byte b : data) if (b != 0) return true;
        return false;
    }

    public static boolean stored(String name) {
        // Scans every row the provider returns for a file_name equal to name; try-with-resources
        // closes the cursor.
        try (Cursor c = app().getContentResolver().query(RecordingsContract.CONTENT_URI, null, null, null,
                null)) {
            while (c.moveToNext()) if (name.equals(c.getString(c.getColumnIndex("file_name")))) return true;
        }
        return false;
    }

    @Test
    public void recordsWavShowsLevelsAndTimeThenOpensListToRename() throws Exception {
        MainActivity a = start();
        // Four reads at amplitude 8000, 100 ms apart; at rate / 2 samples per read that is 4·rate
        // bytes, or two seconds of audio, matching the 00:02 timer and the data length checked
        // below.
        Mic mic = new Mic(4, 8000, 100);
        ProRecorder rec = record(a, mic).get().getRecorder();
        await(() -> mic.done);
        assertEquals(a.getString(R.string.status_rec_message), text(a, R.id.state_view));
        assertEquals("00:02", text(a, R.id.rectime_text));
        final int[] bars = new int[1];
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
        // Finishing opens the recordings list, which shows a rename dialog prefilled with the file
        // name minus .wav.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(RecordingsFragment.TAG) != null);
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_text);
        assertEquals(rec.getFileName().replace(".wav", ""), name.getText().toString());
    }

    @Test
    public void manualGainClipsLoudSoundAtFullScale() throws Exception {
        // Manual gain 2 with auto gain off, committed before start so the recorder reads it.
        prefs().edit().putBoolean("autoAdjustFlag", false).putFloat("manualAdjustValue", 2f).commit();
        MainActivity a = start();
        // Amplitude 30000 doubled is 60000, above 32767, so the peaks must clip to full scale
        // rather than wrap.
        Mic mic = new Mic(2, 30000, 50);
        ProRecorder rec = record(a, mic).get().getRecorder();
        await(() -> mic.done);
        ByteBuffer data = ByteBuffer.wrap(finish(a, rec)).order(ByteOrder.LITTLE_ENDIAN);
        short max = 0;
        while (data.remaining() > 1) max = (short) Math.max(max, data.getShort());
        assertEquals(32767, max);
    }

    @Test
    public void pauseResumeAndCancelWithConfirm() throws Exception {
        MainActivity a = start();
        // One segment long enough to outlast the test, at 20 ms per read.
        Mic mic = new Mic(100000, 8000, 20);
        ProRecorder rec = record(a, mic).get().getRecorder();
        await(() -> mic.reads > 2);
        // The play button toggles, so tapping it while recording pauses.
        a.findViewById(R.id.play_button).performClick();
        await(() -> rec.getState() == 4);
        assertEquals(a.getString(R.string.status_paused_message), text(a, R.id.state_view));
        assertEquals(View.VISIBLE, a.findViewById(R.id.resume_button).getVisibility());
        // 100 ms lets any read already in flight finish; then 200 ms with no new reads shows the
        // microphone is not read while paused.
        Thread.sleep(100);
        int reads = mic.reads;
        Thread.sleep(200);
        assertEquals(reads, mic.reads);
        a.findViewById(R.id.resume_button).performClick();
        await(() -> mic.reads > reads + 2);
        assertEquals(a.getString(R.string.status_rec_message), text(a, R.id.state_view));

        a.findViewById(R.id.cancel_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking the box in the confirm dialog clears confirmCancel, which is checked below.
        dialog.findViewById(R.id.pop_up_surpress).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancelling deletes the partial file, so the wait ends when no .wav remains.
        await(() -> dir().list((d, n) -> n.endsWith(".wav")).length == 0);
        assertEquals(7, rec.getState());
        assertFalse(prefs().getBoolean("confirmCancel", true));
        assertEquals(a.getString(R.string.status_default_message), text(a, R.id.state_view));
    }

    @Test
    public void skipSilenceAutoWritesSoundNotSilence() throws Exception {
        // Mode 1 of skip silence keeps the manual level icon hidden; the test checks that next.
        prefs().edit().putBoolean("silencePassFlag", true).putString("silenceMode", "1").commit();
        MainActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.manual_icon).getVisibility());
        // 3.5 s of silence (the first 2.5 s only warm up), 4 s of sound, 10 s of silence
        Mic mic = new Mic(35, 0, 90, 8, 8000, 0, 20, 0, 0);
        ProRecorder rec = record(a, mic).get().getRecorder();
        assertEquals(a.getString(R.string.status_warm_message), text(a, R.id.state_view));
        await(() -> mic.done);
        byte[] data = finish(a, rec);
        // the sound, with at most 4 s of silence before it (pre-roll) and the fade after it
        assertTrue(hasSound(data));
        // The bounds allow the sound plus some silence around it, but stay far below the 63·rate
        // bytes that all 63 reads would produce.
        assertTrue(data.length >= 8 * rate() && data.length <= 30 * rate());
    }

    @Test
    public void skipSilenceWakeOnSoundFollowsDraggedLevel() throws Exception {
        // Mode 2 shows the manual icon, and its level is set by dragging on the levels view.
        prefs().edit().putBoolean("silencePassFlag", true).putString("silenceMode", "2").commit();
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.manual_icon).getVisibility());
        // 20 silent reads with no delay, then a long tone at 20 ms per read.
        Mic mic = new Mic(20, 0, 0, 100000, 8000, 20);
        ProRecorder rec = record(a, mic).get().getRecorder();
        // The drag starts only after the recorder reports state 3.
        await(() -> rec.getState() == 3);
        LevelsView levels = a.findViewById(R.id.channels);
        // the user drags the skip level to the top while the sound goes on
        levels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        assertTrue(levels.isFrozen());
        levels.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        assertFalse(levels.isFrozen());
        await(() -> rec.getState() == 2);
        assertEquals(a.getString(R.string.status_skip_message), text(a, R.id.state_view));
        int reads = mic.reads;
        byte[] data = finish(a, rec);
        assertTrue(hasSound(data));
        // At least ten reads' worth of audio was left out of the file.
        assertTrue(data.length < (reads - 10) * rate());
    }

    @Test
    public void storageLeftOrFull() throws Exception {
        MainActivity a = start();
        String rate = " (" + RecorderUtils.getFrequencyLabel(rate(), false, a) + ")";
        // With no stats registered for the directory yet, the screen shows storage full plus the
        // rate label.
        assertEquals(a.getString(R.string.info_storage_full) + rate, text(a, R.id.recstats_time_text));
        // Available blocks for 2.5 hours of 16-bit samples in 4096-byte blocks; at 8000 Hz that is
        // 2.5·3600·8000·2/4096 = 35156 blocks, which the screen shows as 2 hours.
        ShadowStatFs.registerStats(dir(), 0, 0, (int) (2.5 * 3600 * rate() * 2 / 4096));
        // A minute of looper time lets the screen refresh its estimate from the new stats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("2 hours remaining" + rate, text(a, R.id.recstats_time_text));
    }
}
