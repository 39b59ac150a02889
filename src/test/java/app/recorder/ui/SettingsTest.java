/*
 * Robolectric tests of the settings screens reached through the drawer. They cover the save-folder
 * picker with its move-or-switch dialog, the more-settings toggles that need files, a permission
 * or notification-policy access, the calibration dialog fed by a scripted microphone, and options
 * that lock while recording. openSettings runs before each test: it grants microphone and
 * notification access, starts MainActivity, picks the Settings row, and keeps the activity,
 * default preferences and SettingsFragment2 in shared fields. tap clicks a preference row found by
 * key, while idle and await advance the main looper as background threads move files or measure
 * levels. Host answers such as activity and permission results are delivered by hand.
 */
package app.recorder.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.voicerecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.main.MainActivity;
import data.ConfigWriter;
import recorder.RecorderUtils;
import recorder2.AmplitudeMonitor;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set anew by openSettings before each test; audioOptionsLockedWhileRecording reassigns
     * settings after picking the row again.
     */
    private MainActivity activity;
    private SharedPreferences prefs;
    private SettingsFragment2 settings;

    /** Starts the app and picks the drawer's Settings entry, as a user does. */
    @Before
    public void openSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Drawer entry 2 is Settings.
        pick(2);
        settings = (SettingsFragment2) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment2.TAG);
    }

    private void pick(int entry) {
        ListView nav = activity.findViewById(R.id.nav_view);
        // Clicks the row without opening the drawer; the idle that follows lets the fragment
        // change complete.
        nav.performItemClick(nav.getAdapter().getView(entry, null, nav), entry, entry);
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main thread until the condition holds while background threads work. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Stops polling at the 15 s mark and then asserts the condition, so a timeout fails as a
        // plain assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps the row of a preference in the fragment's list. */
    private static void tap(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The preference adapter maps a key to its row.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition is null for rows that are not laid out, hence the
        // scroll and idle first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Picks folder "Music/<name>" of the primary volume in the document tree picker, as the host answers. */
    private File pickFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        // The folder is created so the tree URI below names an existing directory.
        folder.mkdirs();
        tap(settings, "recSaveDir");
        // The preference launches a chooser for a result, wrapping an open-document-tree intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A primary-volume tree URI for Music/name, which the app maps back to the folder's path,
        // as the summary checks in the test show.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music/" + name);
        // Delivers RESULT_OK with the tree URI as data, as the picker would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tree));
        idle();
        return folder;
    }

    @Test
    public void settingsListsProbedRatesAndMovesOrSwitchesSaveFolder() throws Exception {
        ListPreference rates = settings.findPreference("sampleRateQuality");
        // availableFrequencies holds the probed rates separated by ';', and the list preference
        // must offer exactly those values.
        String[] probed = prefs.getString("availableFrequencies", "").split(";");
        assertArrayEquals(probed, rates.getEntryValues());
        assertEquals(probed.length, rates.getEntries().length);
        // Labels are in kHz: a first value of 8000 gives a label starting with "8 ".
        assertTrue(rates.getEntries()[0].toString().startsWith(Integer.parseInt(probed[0]) / 1000 + " "));

        File old = RecorderUtils.getRecordingDirectory(activity);
        old.mkdirs();
        assertTrue(new File(old, "a.wav").createNewFile());
        assertTrue(new File(old, "b.3gp").createNewFile());
        ConfigWriter store = new ConfigWriter(activity);
        // Only a.wav is registered in the store; b.3gp exists on disk only.
        store.addRecording(1L, "a.wav", 1, 0L, (short) 2, 8000, (short) 1);

        // Moving: the box shows the count of recordings; a name taken in the target gets a free one.
        File moved = new File(Environment.getExternalStorageDirectory(), "Music/x");
        moved.mkdirs();
        // An a.wav already in the target makes the moved file take the free name _a.wav.
        assertTrue(new File(moved, "a.wav").createNewFile());
        pickFolder("x");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox move = prompt.findViewById(R.id.pop_up_surpress);
        // The count 2 covers both files in the old folder, the .3gp included.
        assertTrue(move.getText().toString().endsWith("(2)"));
        move.performClick();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The move runs off the main thread; the summary changes to the new path when it is done.
        await(() -> moved.getAbsolutePath().equals(settings.findPreference("recSaveDir").getSummary().toString()));
        assertEquals(moved.getAbsolutePath(), prefs.getString("recSaveDir", null));
        assertTrue(new File(moved, "_a.wav").exists() && new File(moved, "b.3gp").exists());
        assertFalse(new File(old, "a.wav").exists());
        // The store matches the new folder: the moved files and the one already there.
        for (String name : new String[] {"_a.wav", "b.3gp", "a.wav"}) {
            // getRecordingId returns -1 for a name it does not hold.
            assertNotEquals(name, -1L, store.getRecordingId(name));
        }

        // Switching only: nothing moves, the store is rebuilt from the new folder.
        File other = pickFolder("y");
        // c.wav is made before OK, so the rebuild at OK finds it.
        assertTrue(new File(other, "c.wav").createNewFile());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(other.getAbsolutePath(), settings.findPreference("recSaveDir").getSummary().toString());
        assertTrue(new File(moved, "b.3gp").exists());
        assertNotEquals(-1L, store.getRecordingId("c.wav"));
    }

    @Test
    public void moreSettingsFollowNoMediaAndAskForAccess() {
        tap(settings, "moreSettings");
        SettingsFragment more = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        File noMedia = new File(RecorderUtils.getRecordingDirectory(activity), ".nomedia");
        // .nomedia exists from the start; each tap of hideFromMedia deletes it or creates it
        // again.
        assertTrue(noMedia.exists());
        tap(more, "hideFromMedia");
        assertFalse(noMedia.exists());
        tap(more, "hideFromMedia");
        assertTrue(noMedia.exists());

        // Tapping stopOnCall without phone-state access requests only that permission and leaves
        // the preference off until the result arrives.
        tap(more, "stopOnCall");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        assertFalse(prefs.getBoolean("stopOnCall", false));
        // The grant is set in the shadow as well as in the result, matching what the host would
        // report either way.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("stopOnCall", false));

        // Without notification-policy access, the tap opens the policy access settings and the
        // preference stays off; once access is granted, a second tap turns it on.
        tap(more, "silenWhileRecording");
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(prefs.getBoolean("silenWhileRecording", false));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        tap(more, "silenWhileRecording");
        assertTrue(prefs.getBoolean("silenWhileRecording", false));
    }

    @Test
    public void calibrationMeasuresStoresResetsAndTestsTheMic() throws Exception {
        // The host's microphone: a steady tone at half of full scale.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 16384);
                return sizeInShorts;
            }
        });
        // A monitor stopped before its thread gets going does not run on.
        AmplitudeMonitor stopped = new AmplitudeMonitor(8000, (short) AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Thread monitor = new Thread(stopped);
        stopped.stop();
        monitor.start();
        monitor.join(2000);
        assertFalse(monitor.isAlive());

        tap(settings, "calibrationSetting");
        CalibrationFragment dialog = (CalibrationFragment) activity.getSupportFragmentManager().findFragmentByTag(CalibrationFragment.TAG);
        TextView gain = dialog.getDialog().findViewById(R.id.calibration_manual_gain);
        ProgressBar level = dialog.getDialog().findViewById(R.id.calibraion_progress);
        CheckBox auto = dialog.getDialog().findViewById(R.id.auto_gain_check);
        TextView start = dialog.getDialog().findViewById(R.id.calibration_start);
        TextView testMic = dialog.getDialog().findViewById(R.id.calibration_test_mic);
        // By default the gain is 1.0x and auto gain is on, which keeps Start disabled; unticking
        // auto enables Start and stores autoAdjustFlag as false.
        assertEquals("1.0x", gain.getText().toString());
        assertTrue(auto.isChecked());
        assertFalse(start.isEnabled());
        auto.performClick();
        assertTrue(start.isEnabled());
        assertFalse(prefs.getBoolean("autoAdjustFlag", true));

        // The first tap starts measuring, the second stores the gain and turns the button into
        // Reset, and the third resets the gain to 1.0x on screen and in preferences.
        start.performClick();
        await(() -> "2.0x".equals(gain.getText().toString()) && level.getProgress() == 50);
        start.performClick();
        assertEquals(2.0f, prefs.getFloat("manualAdjustValue", 0f), 0.01f);
        assertEquals(activity.getString(R.string.button_calibration_reset), start.getText().toString());
        start.performClick();
        assertEquals("1.0x", gain.getText().toString());
        assertEquals(1.0f, prefs.getFloat("manualAdjustValue", 0f), 0.01f);

        // Test mic: live levels with the manual gain 1.0x.
        level.setProgress(0);
        testMic.performClick();
        assertFalse(start.isEnabled());
        await(() -> level.getProgress() == 50);
        testMic.performClick();
        assertTrue(start.isEnabled());

        // Closed while calibrating: the level polls end with it.
        start.performClick();
        await(() -> level.getProgress() == 50);
        dialog.dismiss();
        idle();
        level.setProgress(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, level.getProgress());
    }

    /** Record tapped, the user goes on to Settings before the host has started the service. */
    @Test
    public void audioOptionsLockedWhileRecording() {
        pick(0);
        // 400 reads 5 ms apart keep the recorder busy through the test.
        ShadowAudioRecord.setSource(new RecorderFragmentTest.Mic(400, 1000, 5));
        ShadowStatFs.registerStats(RecorderUtils.getRecordingDirectory(activity), 400000, 400000, 400000);
        activity.findViewById(R.id.play_button).performClick();
        pick(2);
        settings = (SettingsFragment2) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment2.TAG);
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        // The service is built only now, with Settings already showing, so the lock has to reach a
        // screen that is already open.
        RecorderService service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        idle();
        tap(settings, "moreSettings");
        SettingsFragment more = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        // Notification, silence and call options are locked during recording, while hideFromMedia
        // stays usable.
        for (String key : new String[] {"notifyOnRecord", "silenWhileRecording", "stopOnCall"}) {
            assertFalse(key, more.findPreference(key).isEnabled());
        }
        assertTrue(more.findPreference("hideFromMedia").isEnabled());
        // Back returns from more settings to the main settings list.
        activity.onBackPressed();
        idle();
        for (String key : new String[] {"sampleRateQuality", "recFormat", "recSaveDir", "calibrationSetting"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
        }
        assertTrue(settings.findPreference("moreSettings").isEnabled());
        // Stops the recorder so its thread does not run on past the test.
        service.getRecorder().stop(false);
    }
}
