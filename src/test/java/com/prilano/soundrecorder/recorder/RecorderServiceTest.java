/*
 * Starts a recording through RecorderFragmentTest helpers with a simulated mic, then checks what
 * the recorder service does around it. The test covers the foreground notification that opens the
 * app, the wake lock, the ringer silenced by preference, and pause and resume on phone call state.
 * It then checks that a repeated start command in the same lifetime leaves one lock and the first
 * saved ringer mode, so destroying the service restores everything and clears notifications. Both
 * preferences are written with commit before the activity starts, so they are in place when
 * recording begins.
 */
package com.prilano.soundrecorder.recorder;

import static app.recorder.ui.RecorderFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import app.main.MainActivity;
import app.recorder.ui.RecorderFragmentTest;
import recorder2.ProRecorder;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

    @Test
    public void notifiesHoldsWakeLockSilencesRingerAndPausesForCalls() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("stopOnCall", true).putBoolean("silenWhileRecording", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A known starting ringer mode, so restoring it at the end can be checked.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity a = RecorderFragmentTest.start();
        RecorderFragmentTest.Mic mic = new RecorderFragmentTest.Mic(100000, 8000, 20);
        ServiceController<RecorderService> sc = RecorderFragmentTest.record(a, mic);
        ProRecorder rec = sc.get().getRecorder();
        // foreground notification opening the app, wake lock, ringer silenced

        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.title_status_recording), shadowOf(n).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service's manifest entry must declare the microphone foreground type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, RecorderService.class), 0).getForegroundServiceType());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The silent-ringer preference takes effect as soon as recording starts.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // a call rings: paused; the call ends: resumed
        await(() -> rec.getState() == 3);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The recorder's state changes synchronously inside setCallState: 4 while ringing, back to
        // 3 when idle.
        assertEquals(4, rec.getState());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(3, rec.getState());
        int reads = mic.reads;
        // More than two further reads after resuming show the mic is read again.
        await(() -> mic.reads > reads + 2);

        a.findViewById(R.id.finish_button).performClick();
        // Finishing reaches state 6, and the service also stops itself.
        await(() -> rec.getState() == 6 && shadowOf(sc.get()).isStoppedBySelf());
        // started once more in the same lifetime: still one lock and the ringer mode from before
        sc.get().clearRecorder();
        sc.startCommand(0, 2);
        sc.destroy(); // the host ends the service that stopped itself
        // One release is enough, so the second start command did not take a second lock.
        assertFalse(lock.isHeld());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // No notification remains after destroy.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
