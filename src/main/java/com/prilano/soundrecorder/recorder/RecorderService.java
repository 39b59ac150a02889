/*
 * Records audio in a started service. onCreate builds one ProRecorder from shared preferences, and
 * each onStartCommand queues a message to a handler on an urgent-audio background thread. The
 * handler runs the recorder to completion on that thread, then leaves the foreground and calls
 * stopSelf with its start id. The static instance lets other code reach the live service and its
 * recorder. Options read in onCreate can pause recording while the phone rings, silence the ringer
 * until onDestroy restores it, and show an ongoing notification. A partial wake lock is held from
 * the first start until destroy.
 */
package com.prilano.soundrecorder.recorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.main.MainActivity;
import com.prilano.voicerecorder.R;

import data.ConfigWriter;
import recorder2.ProRecorder;

/**
 * Background service for recording.
 */
public class RecorderService extends Service {

   /**
    * Set to the live service in onCreate; getInstance returns null before the first creation.
    */
   private static RecorderService instance;

   /**
    * A channel is needed only on API 26 and later. It has low importance and no sound or
    * vibration, and its id must match the one used by the builder in showRecordingNotification.
    */
   public static void createRecordingChannel(NotificationManager notificationManager, Context context) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel notificationChannel = new NotificationChannel("voice_recorder_rec_channel", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
         notificationChannel.setSound(null, null);
         notificationChannel.enableVibration(false);
         notificationManager.createNotificationChannel(notificationChannel);
      }
   }

   public static RecorderService getInstance() {
      return instance;
   }

   /**
    * Handler to do recording on separate thread and stop service after.
    */
   private final class ServiceHandler extends Handler {

      final RecorderService service;

      public ServiceHandler(RecorderService recorderService, Looper looper) {
         super(looper);
         service = recorderService;
      }

      @Override
      public void handleMessage(Message msg) {
         // The handler has a single thread, so starts that come while a recording runs wait in the
         // queue until run returns.
         if (service.recorder != null) {
            service.recorder.run();
         }
         // Stop the service using the startId, so that we don't stop
         // the service in the middle of handling another job
         service.stopForeground(true);
         // stopSelf with a start id stops the service only if that id is the latest start, so a
         // newer queued start keeps it alive.
         service.stopSelf(msg.arg1);
      }
   }

   private ServiceHandler handler;
   private ProRecorder recorder;
   private ConfigWriter recordingStore;
   private PowerManager.WakeLock wakeLock;

   private TelephonyManager telephonyManager;

   private PhoneStateListener phoneStateListener;

   /**
    * Holds the ringer mode captured on the first silencing start; onDestroy restores it.
    */
   private int previousRingerMode;

   /**
    * Starts as true, but onCreate replaces it with the saved preference.
    */
   private boolean notifyOnRecord = true;

   private boolean stopOnCall;

   private boolean silenceWhileRecording;

   private AudioManager audioManager;

   /**
    * Posts one notification with id 1 that reopens MainActivity and passes the same id to
    * startForeground, so both refer to a single notification.
    */
   private void showRecordingNotification() {
      Intent i = new Intent(getApplicationContext(), MainActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // FLAG_IMMUTABLE is used only on API levels above M; on M and below the flags are 0.
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "voice_recorder_rec_channel").setContentTitle(this.getText(R.string.title_status_recording)).setContentText(this.getText(R.string.recording_notification_text)).setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH).setLocalOnly(true).setSmallIcon(R.drawable.ic_stat_mic).setColor(this.getResources().getColor(R.color.colorAccent)).setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, i, Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
      NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         createRecordingChannel(notificationManager, getApplicationContext());
      }
      notificationManager.notify(1, notificationBuilder.build());
      startForeground(1, notificationBuilder.build());
   }

   public void clearRecorder() {
      recorder = null;
   }

   public ProRecorder getRecorder() {
      return recorder;
   }

   @Override
   public IBinder onBind(Intent i) {
      return null;
   }

   @Override
   public void onCreate() {
      recordingStore = new ConfigWriter(getApplicationContext());
      instance = this;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      // If the preference is missing or cannot be parsed, the sample rate stays at 8000 Hz.
      int sampleRate = 8000;
      try {
         sampleRate = Integer.parseInt(prefs.getString("sampleRateQuality", "8000"));
      } catch (Throwable ignored) {
      }
      short numChannels = (short) prefs.getInt("pickedChannel", AudioFormat.CHANNEL_CONFIGURATION_MONO);
      int audioEncoding = prefs.getInt("encoding", AudioFormat.ENCODING_PCM_16BIT);

      short silenceMode = Short.valueOf(prefs.getString("silenceMode", "1"));
      boolean silencePassFlag = prefs.getBoolean("silencePassFlag", false);
      boolean autoGainFlag = prefs.getBoolean("autoAdjustFlag", true);
      float manualAdjustGainValue = prefs.getFloat("manualAdjustValue", 1);

      // Any value above 1 falls back to 0, so 2 becomes 0.
      int recFormat = Integer.valueOf(prefs.getString("recFormat", "0"));
      if (recFormat > 1) {
         recFormat = 0;
      }

      notifyOnRecord = prefs.getBoolean("notifyOnRecord", true);

      // The silence pass is kept only when its flag is set and the format is 0; for example,
      // format 1 with the flag set still gets silenceMode 0.
      if (!silencePassFlag || recFormat > 0) {
         // the silence pass is only used for format 0
         silenceMode = 0;
      }

      // The recorder is built once per service creation; a later start reuses it unless
      // clearRecorder has set it to null.
      recorder = new ProRecorder(recFormat, sampleRate, numChannels, audioEncoding, silenceMode, autoGainFlag, manualAdjustGainValue, recordingStore, getApplicationContext());

      // pause the recording during calls
      phoneStateListener = new PhoneStateListener() {
         @Override
         public void onCallStateChanged(int state, String incomingNumber) {
            // Our recording can only be paused or resumed if it exists
            // and its state is at most 4 (the paused state)
            if (recorder == null || recorder.getState() > 4) {
               return;
            }

            // There is no case for CALL_STATE_OFFHOOK, so only a ringing call pauses recording and
            // only a return to idle resumes it.
            switch (state) {
               case TelephonyManager.CALL_STATE_IDLE:
                  // The recorder is resumed only if this listener paused it, so a pause made
                  // elsewhere is not undone when a call ends.
                  if (wasPausedDueToCall) {
                     if (recorder.getState() == 4) {
                        // Resume the recorder only when nobody is on the phone now
                        recorder.resume();
                        wasPausedDueToCall = false;
                     }
                  }
                  break;
               case TelephonyManager.CALL_STATE_RINGING:
                  // During recording time, there is a call incoming, we need to pause the recorder
                  if (recorder.getState() < 4) {
                     recorder.pause();
                     wasPausedDueToCall = true;
                  }
                  break;
            }
            super.onCallStateChanged(state, incomingNumber);
         }

         // This flag belongs to the anonymous listener, so it keeps its value from one call-state
         // callback to the next.
         boolean wasPausedDueToCall = false;
      };

      stopOnCall = prefs.getBoolean("stopOnCall", false);
      telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // Register the listener with the telephony manager
      if (telephonyManager != null && stopOnCall) {
         telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
      }

      silenceWhileRecording = prefs.getBoolean("silenWhileRecording", false);

      PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
      // The partial wake lock keeps the CPU running with the screen off while recording runs.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "recorder:servicetag");
      // One lock for the service, however often it is started, so one release in onDestroy frees it.
      wakeLock.setReferenceCounted(false);
      // The recording thread runs at urgent-audio priority.
      HandlerThread thread = new HandlerThread("recorder:servicetag", Process.THREAD_PRIORITY_URGENT_AUDIO);
      thread.start();

      // Get the HandlerThread's Looper and use it for our Handler
      handler = new ServiceHandler(this, thread.getLooper());
   }

   @Override
   public void onDestroy() {
      // audioManager is set only after the ringer has been silenced, so the mode is restored only
      // in that case.
      if (silenceWhileRecording && audioManager != null) {
         audioManager.setRingerMode(previousRingerMode);
      }
      if (wakeLock.isHeld()) {
         wakeLock.release();
      }
      // quitSafely lets the looper finish its current work; a recording that is already running is
      // not interrupted here.
      handler.getLooper().quitSafely();
      if (telephonyManager != null && stopOnCall) {
         telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
      }

      // This clears all of this app's notifications, including the recording one.
      NotificationManagerCompat.from(this.getApplicationContext()).cancelAll();
      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flag, int startId) {
      // Queuing the message lets this method return on the main thread while recording runs on the
      // handler thread.
      Message msg = handler.obtainMessage();
      msg.arg1 = startId;
      handler.sendMessage(msg);

      if (silenceWhileRecording) {
         // The mode is saved on the first start only, before silencing, so that onDestroy restores
         // the user's mode and not the silence of an earlier start.
         if (audioManager == null) {
            audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            previousRingerMode = audioManager.getRingerMode();
         }
         audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      }

      // Because the wake lock is not reference counted, repeated starts still hold only one lock.
      wakeLock.acquire();
      // When notifyOnRecord is false, startForeground is never called.
      if (notifyOnRecord) {
         showRecordingNotification();
      }

      // Stop the service from being restarted
      return Service.START_NOT_STICKY;
   }
}
