/*
 * Robolectric tests that drive the recordings list of the main activity from end to end. Each test
 * writes WAV files into the recording folder, and usually matching rows into the store through
 * ConfigWriter. It then opens the list from the drawer and acts through row taps, long-press
 * menus, the options menu and dialogs. Finally it checks the files on disk, the store, the
 * captured MediaPlayer, the wake lock and started intents. setUp installs a create listener, so
 * player always holds the last MediaPlayer the screen built. open must run before row, pick or
 * answer, because it sets activity and list.
 */
package app.recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilano.voicerecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.main.MainActivity;
import data.ConfigWriter;
import recorder.RecorderUtils;
import recordings.adapter.RecordingListAdapter;

/** The recordings screen, opened through the drawer of the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * One day in milliseconds, used to spread stored times so the list can label them today,
     * yesterday or by date.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    // The host's clock, the one the framework's date checks read.
    private final long now = SystemClock.uptimeMillis();
    /**
     * The app's recording folder; every helper writes its files here so the screen and a rescan
     * both find them.
     */
    private File dir;
    private MainActivity activity;
    private RecyclerView list;
    /**
     * The last MediaPlayer created anywhere, set by the create listener; it stays null until a row
     * starts playback.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // Granted before any activity is built, so every test starts with recording, notification
        // and storage access already given.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A later player replaces an earlier one here, so tests that tap several rows always see
        // the newest.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
        dir = RecorderUtils.getRecordingDirectory(app);
        // The result of mkdirs is ignored, because the folder may already exist from the app's own
        // setup.
        dir.mkdirs();
    }

    /** A 16-bit mono 8 kHz WAV of sec seconds (or size bytes) in the folder, known to the player. */
    private File wav(String name, int sec, long size) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // Only the channel count at offset 22 and the sample rate at offset 24 are written;
            // the rest of the 44-byte header stays zero.
            out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort(22, (short) 1).putInt(24, 8000).array());
            // 16-bit mono at 8 kHz is 16000 bytes a second, so 10 s gives 44 + 160000 = 160044
            // bytes, which the list shows as 156KB. A positive size overrides this, for example to
            // make a file larger than its stated duration.
            out.setLength(size > 0 ? size : 44 + 16000L * sec);
        }
        // The shadow player reports sec * 1000 ms as the duration of this exact path, with no
        // preparation delay, so prepare succeeds and getDuration returns that value.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(sec * 1000, 0));
        return f;
    }

    /** The same, in the store too. */
    private File add(String name, long time, int sec, long size) throws Exception {
        File f = wav(name, sec, size);
        // The real file length is stored, so the size column matches the file on disk.
        new ConfigWriter(app).addRecording(time, name, sec, f.length(), (short) 0, 8000, (short) 1);
        return f;
    }

    private void open(String... names) {
        // setup runs the activity through create, start and resume. Clicking drawer entry 1 then
        // swaps in the recordings screen, and its RecyclerView appears only after the looper runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.nav_view);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitFor(() -> (list = activity.findViewById(R.id.recycler_view)) != null);
        // Names are expected without the .wav extension, as the list shows them.
        assertNames(names);
        // Drains intents queued during start-up, so later getNextStartedActivity checks see only
        // what the test itself triggered.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    private void waitFor(BooleanSupplier ok) {
        // Up to 300 rounds, each advancing the main looper by 10 ms and sleeping 5 ms of real time
        // so other threads can run, before the test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Rows are not read while the list animates. waitFor(() -> true) therefore just
            // settles the looper and any animation.
            if ((list == null || !list.isAnimating()) && ok.getAsBoolean()) return;
            // An interrupt ends the wait without checking the condition or failing.
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        }
        fail("not reached");
    }

    /** The names shown, in list order. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Only attached children are walked; children without a file name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.play_item_file_name);
            if (t != null) names.add(t.getText().toString());
        }
        return names;
    }

    private void assertNames(String... names) {
        // The match must be exact and in order; with no arguments it waits for an empty list.
        waitFor(() -> names().equals(Arrays.asList(names)));
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.play_item_file_name);
            if (t != null && t.getText().toString().equals(name)) return list.getChildAt(i);
        }
        // The missing name is the assertion message.
        throw new AssertionError(name);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-press a row and pick an entry of its menu. */
    private void pick(String name, int itemId) {
        row(name).performLongClick();
        // The long press shows a popup whose content is a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Every entry with the wanted id is clicked; an id that is absent clicks nothing
                // and does not fail here.
                menu.performItemClick(null, i, i);
            }
        }
        waitFor(() -> true);
    }

    /** The dialog now shown, which must carry this title; its button is pressed. */
    private void answer(int titleId, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The title check makes sure the expected dialog, not some earlier one, is the one
        // answered.
        assertEquals(app.getString(titleId), shadowOf(d).getTitle().toString());
        d.getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void listsNewestFirstAndPlaysPausesSeeks() throws Exception {
        // Rows are stored out of time order, so the expected order in open proves the list sorts
        // newest first by stored time.
        add("Old.wav", now - 10 * DAY, 10, 0);
        add("Today.wav", now, 10, 0);
        add("Yest.wav", now - DAY, 5, 0);
        open("Today", "Yest", "Old");
        View today = row("Today");
        assertTrue(text(today, R.id.play_item_date_time).startsWith(app.getString(R.string.period_today) + ", "));
        assertTrue(text(row("Yest"), R.id.play_item_date_time).startsWith(app.getString(R.string.period_yesterday) + ", "));
        // Anything older than yesterday is labelled with the system's short date format.
        assertTrue(text(row("Old"), R.id.play_item_date_time).startsWith(
                android.text.format.DateFormat.getDateFormat(app).format(new Date(now - 10 * DAY)) + ", "));
        // The 5 s track shows as minutes and seconds.
        assertEquals("00:05", text(row("Yest"), R.id.play_item_length));
        // 160044 bytes / 1024 ≈ 156.3, shown as 156KB.
        assertEquals("156KB", text(today, R.id.play_item_file_size));
        assertEquals("WAV", text(today, R.id.type_text));

        row("Today").performClick();
        waitFor(() -> player != null && player.isPlaying());
        // Tapping a second row hands the player to that row, which gains the seek bar.
        row("Yest").performClick();
        waitFor(() -> row("Yest").findViewById(R.id.play_seekbar) != null);
        SeekBar seek = row("Yest").findViewById(R.id.play_seekbar);
        // 5000 ms comes from the media info registered in wav for Yest.wav.
        assertEquals(5000, player.getDuration());
        // Only the row tapped last is the player.
        assertNull(row("Today").findViewById(R.id.play_seekbar));
        // Waits until progress and play time update, which shows the seek bar follows playback.
        waitFor(() -> seek.getProgress() > 0 && !text(row("Yest"), R.id.play_playtime).isEmpty());

        // A tap on the playing row pauses; a second tap resumes.
        row("Yest").performClick();
        waitFor(() -> !player.isPlaying());
        row("Yest").performClick();
        waitFor(() -> player.isPlaying());

        // Drag the thumb to the middle: playback moves to about half of the 5 s track.
        int y = seek.getHeight() / 2, mid = seek.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        // The touch goes from x = 1 to half the width. The seek bar maps that to half its range,
        // so on the 5000 ms track the position lands at 2500 ms or a little beyond as playback
        // continues.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, mid, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mid, y, 0));
        waitFor(() -> player.getCurrentPosition() >= 2500);
        assertTrue(player.getCurrentPosition() < 3000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void unreadableFileShowsTheErrorAndPlaysNothing() throws Exception {
        File bad = add("Bad.wav", now, 1, 0);
        // setDataSource for this path now throws IOException, so playback fails at load time.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException());
        open("Bad");
        row("Bad").performClick();
        waitFor(() -> true);
        assertEquals(app.getString(R.string.media_play_error), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
        // The wake lock is not held after the failure, so the screen is not kept on by an unplayed
        // track.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void renameStripsAndAsksBeforeReplacing() throws Exception {
        add("A.wav", now, 1, 0);
        File b = add("B.wav", now - DAY, 2, 0);
        open("A", "B");

        pick("A", R.id.player_context_rename);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = d.findViewById(R.id.input_text);
        // The dialog is prefilled with the name without its extension.
        assertEquals("A", input.getText().toString());
        // ':' and '?' are stripped, giving "xy", and the .wav extension is kept on disk.
        input.setText("x:y?");
        answer(R.string.popup_rename_title, AlertDialog.BUTTON_POSITIVE);
        assertNames("xy", "B");
        assertTrue(new File(dir, "xy.wav").exists());

        pick("xy", R.id.player_context_rename);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_text)).setText("B");
        answer(R.string.popup_rename_title, AlertDialog.BUTTON_POSITIVE);
        // The new name is taken, so a second dialog asks before replacing; accepting it overwrites
        // the existing file.
        answer(R.string.replace_title_warning, AlertDialog.BUTTON_POSITIVE);
        assertNames("B");
        // B.wav now holds the former A's 1 s of data (44 + 16000 bytes) instead of its own 2 s
        // (32044 bytes).
        assertEquals(44 + 16000, b.length());
        assertFalse(new File(dir, "xy.wav").exists());
    }

    @Test
    public void deletesOneThenClearsAll() throws Exception {
        File a = add("A.wav", now, 1, 0);
        File b = add("B.wav", now - DAY, 1, 0);
        File c = add("C.wav", now - 2 * DAY, 1, 0);
        open("A", "B", "C");
        row("A").performClick();
        waitFor(() -> player != null && player.isPlaying());
        // Playback holds a wake lock, which the later delete must release.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        pick("B", R.id.player_context_delete);
        answer(R.string.delete_file_warning_title, AlertDialog.BUTTON_POSITIVE);
        assertNames("A", "C");
        assertFalse(b.exists());
        // The reload unloads the track, and the screen is no longer held on.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Clear all comes from the activity's options menu, and its confirm dialog is titled with
        // the delete button text.
        shadowOf(activity).clickMenuItem(R.id.clear_all_menu);
        answer(R.string.button_delete, AlertDialog.BUTTON_POSITIVE);
        // The adapter's cursor is checked as well as the rows, so the test cannot pass on rows
        // that have not yet been removed.
        waitFor(() -> ((RecordingListAdapter) list.getAdapter()).getCursor().getCount() == 0);
        assertNames();
        assertFalse(a.exists() || c.exists());
        // The store itself is emptied, not just the folder.
        assertFalse(new ConfigWriter(app).isPopulated());
    }

    @Test
    public void sharesThroughFileProviderWarningOverFiveMb() throws Exception {
        File small = add("Small.wav", now, 1, 0);
        // Big is padded to 6 × 1024 × 1024 = 6291456 bytes, over the 5 MB threshold, while Small
        // stays 16044 bytes.
        add("Big.wav", now - DAY, 1, 6 * 1024 * 1024);
        open("Small", "Big");

        pick("Small", R.id.player_context_share);
        assertShared(small);

        pick("Big", R.id.player_context_share);
        // No chooser has started yet, because the size warning is shown first.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The neutral button continues with the share despite the size.
        answer(R.string.popup_share_filesize_title, AlertDialog.BUTTON_NEUTRAL);
        assertShared(new File(dir, "Big.wav"));
    }

    private void assertShared(File file) throws Exception {
        // Sharing starts a chooser that wraps the send intent. Its stream URI must come from the
        // app's FileProvider authority.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prilano.voicerecorder.provider", uri.getAuthority());
        // Querying the URI gives the display name and size, which ties it to the shared file.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void missingFileAsksToRefreshWhichRescansTheFolder() throws Exception {
        File gone = add("Gone.wav", now, 1, 0);
        add("Kept.wav", now - DAY, 1, 0);
        open("Gone", "Kept");
        // The file is deleted after the list has loaded, so its row is still shown but points to
        // nothing.
        assertTrue(gone.delete());
        // New.wav exists only on disk, with no store row, so only a folder rescan can add it.
        wav("New.wav", 1, 0);

        row("Gone").performClick();
        // Confirming the refresh rebuilds the store from the folder: Gone drops out and New
        // appears.
        answer(R.string.popup_missing_file_title, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names().size() == 2);
        // Only membership is checked, so the order after the rescan is not part of this test.
        assertTrue(names().containsAll(Arrays.asList("Kept", "New")));
    }
}
