/*
 * Runs the recording screen. It reads recording settings from the default shared preferences,
 * starts RecorderService, and waits for the service to expose a ProRecorder, then attaches a
 * RecordingSink to it. Recorder callbacks are moved onto the UI thread, where updateStatus turns
 * the numeric state into visible buttons, a title and the level meter, and statuses 6, 7 and 99
 * finish, reset or restart the recording. One Handler runs two runnables that post themselves
 * again: one attaches to the recorder and one refreshes the remaining storage estimate, and onStop
 * removes both. onCreateView must run before onStart, because onStart uses the handler and the
 * views that onCreateView creates.
 */
package app.recorder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.soundrecorder.recorder.RecorderService;
import com.prilano.soundrecorder.recorder.rec.LevelsView;
import com.prilano.voicerecorder.R;
import data.ConfigWriter;
import recorder.RecorderUtils;
import recorder.RecordingSink;
import recorder2.ProRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Fragment that owns the recorder controls. Recording itself lives in RecorderService and its
 * ProRecorder, which is looked up fresh on every call and can be null.
 */
public class RecorderFragment extends BaseFragment {

	LayoutInflater inflater;

	/**
	 * Set in onResume from the "recFormat" preference, and any value above 1 falls back to 0. Only
	 * 0 counts as the default format, which allows pausing on any SDK and shows the skip-silence
	 * checkbox.
	 */
	int recFormat;

	/**
	 * Parsed in onStart from the "silenceMode" string preference, default "1". A value of 2 turns
	 * on manual mode in the levels view and shows the manual icon.
	 */
	private short silenceMode;
	private short channelMode;
	private int sampleRate;
	int restartCount = 2;

	private File recordDir;

	private TextView recTimeText;
	private LevelsView levelsView;
	private CheckBox skipSilenceButton;

	private ImageView playButton;
	private ImageView cancelButton;
	private ImageView finishButton;
	private ImageView resumeButton;

	private ImageView channelsIcon;
	private ImageView recTimeIcon;
	private ImageView manualIcon;
	private ImageView statusImage;
	private ImageView statusImageBg;

	private TextView recStatsText;
	private PowerManager.WakeLock wakeLock;

	private Handler handler;

	private TextView stateText;

	public static final String TAG = RecorderFragment.class.getName();

	/**
	 * Result of RecorderUtils.estimateDurationSeconds for the free bytes. It is recomputed by
	 * storageUpdater, and values of 4 or less show the storage-full text.
	 */
	private int availableSpace;
	public ViewGroup adContainer;

	/**
	 * Last status passed to updateStatus. A new status differing from it forces onReady when the
	 * title is set, and the play button reads it to choose between pausing and starting.
	 */
	private short recState;
	private ConfigWriter firstRunHelper;
	MenuItem noAdsItem;

	// callbacks from ProRecorder
	private RecordingSink recorderListener = new RecordingSink() {

		@Override
		public void onLevels(final float[] chansLevels) {
			// The view check is repeated inside the Runnable because the view can be torn down
			// after the post and before the run.
			if (isViewReady()) {
				RecorderFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// updating each levels view
						if (isViewReady() && !levelsView.isFrozen()) {
							levelsView.setChannelValues(chansLevels);
						}
					}
				});
			}
		}

		// Checks the temp name with each extension in RecorderUtils.EXTENSIONS order, deletes the
		// first file that exists and then stops looking. Any error from the delete is swallowed.
		void deleteTempFiles() {
			for (String ext : RecorderUtils.EXTENSIONS) {
				File tf = new File(
						RecorderUtils.getRecordingDirectory(getAppContext()),
						"__temp__rec_tttpr_78243512741" + ext);

				if (tf.exists()) {
					try {
						tf.delete();
					} catch (Throwable th) {
					}
					break;
				}
			}

		}

		@Override
		public void onStateChanged(final short statusCode) {
			if (isViewReady()) {
				RecorderFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isViewReady()) {
							updateStatus(statusCode);
							// Status 6 hands the recorder's file name to the recordings screen
							// through finishRecording. Status 7 only resets the UI, and status 99
							// detaches the listener, resets, removes the temp file and may
							// restart.
							if (statusCode == 6) {
								finishRecording(getAppContext());
							} else if (statusCode == 7) {
								resetUi();
							} else if (statusCode == 99) {
								// Clearing the listener first keeps the old recorder from sending
								// more callbacks into this fragment while it is being replaced.
								ProRecorder recorder = getRecorder();
								if (recorder != null) {
									recorder.clearListener();
								}

								resetUi();
								deleteTempFiles();
								// Post-decrement lets this run while the count is 2, 1 and 0, so
								// with the starting value of 2 a status of 99 restarts recording
								// up to three times before giving up. The count is reset only in
								// onCreate.
								if (restartCount-- >= 0) {
									// Stops without saving, then starts the service again.
									// startRecording reattaches a listener 50 ms later through
									// recorderAttacher.
									stopRecording(false);
									startRecording();
								}
							}
						}
					}

					// Clears the service's recorder, shows zero elapsed time and releases a held
					// wake lock. The lock object is kept, so startRecording can acquire it again.
					private void resetUi() {
						if (isViewReady()) {
							stopRecorderService();

							recTimeText.setText(RecorderUtils
									.formatTimeMillis(0));
							if (wakeLock != null && wakeLock.isHeld()) {
								wakeLock.release();
							}
						}
					}
				});
			}
		}

		@Override
		public void onElapsedTime(final int time) {
			if (isViewReady()) {
				RecorderFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isViewReady()) {
							recTimeText.setText(RecorderUtils
									.formatTimeMillis(time));
						}

					}
				});
			}
		}
	};

	private final Runnable storageUpdater = new Runnable() {
		@Override
		public void run() {
			if (isViewReady()) {
				// The trailing 0L is passed through unchanged. With a result of 3 the stats line
				// shows info_storage_full, and with 120 it shows the remaining-time text followed
				// by the frequency label in parentheses.
				availableSpace = RecorderUtils.estimateDurationSeconds(
						RecorderUtils.getAvailableBytes(recordDir), sampleRate,
						channelMode, 0L);

				// prepareOutputDir also asks the host for permissions. The text is updated only
				// when the directory is usable, but the runnable is rescheduled either way.
				if (prepareOutputDir(false)) {
					recStatsText
							.setText(new StringBuilder()
									.append(availableSpace > 4 ? RecorderUtils
											.getTimeRemainingText(
													availableSpace,
													getAppContext()) : getString(R.string.info_storage_full))
									.append(" (")
									.append(RecorderUtils.getFrequencyLabel(
											sampleRate, false, getAppContext()))
									.append(")").toString());
				}
				// Reschedules itself every 60 s while the view is ready. onStop removes it, and
				// initSampleSettings posts it again on resume.
				handler.postDelayed(this, 60000);

			}

		}
	};

	/**
	 * Posted by startRecording and onStart. When it finds a recorder it stops polling and wires
	 * the recorder to this fragment's listener and levels view.
	 */
	private final Runnable recorderAttacher = new Runnable() {
		@Override
		public void run() {
			if (isViewReady()) {
				ProRecorder recorder = getRecorder();

				if (recorder == null) {
					// Keeps polling every 100 ms until the service exposes a recorder. onStop removes
					// this callback.
					handler.postDelayed(recorderAttacher, 100);
				} else {
					recorder.setListener(recorderListener);
					// The current elapsed time and state are replayed through the same listener so
					// the UI catches up at once. A recorder already in status 6 or 99 therefore
					// gets the same handling as a live callback.
					recorderListener.onElapsedTime(recorder.getElapsedTime());
					recorderListener.onStateChanged(recorder
							.getState());
					// Pushes the levels view's current skip level to the recorder as its
					// threshold, so a reattached recorder uses the level shown on screen.
					recorder.setThreshold(levelsView
							.getSkipLevel());
					levelsView.setRecorder(recorder);
				}

			}

		}
	};

	/**
	 * Creates the lock only when keepOn is set and none exists. It acquires the lock only while
	 * the service exposes a recorder, so on an idle screen the lock stays unheld until
	 * startRecording.
	 */
	private void updateWakeLock(boolean keepOn) {
		if (isViewReady()) {
			if (wakeLock == null && keepOn) {
				PowerManager powerMgr = (PowerManager) getAppContext()
						.getSystemService(Context.POWER_SERVICE);
				// SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed. ON_AFTER_RELEASE resets the
				// user-activity timer when the lock is released.
				wakeLock = powerMgr.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
						"SoundRecorderWakeLock");
			} else if (wakeLock != null && !keepOn) {
				// Only the reference is dropped here. A held lock is released in onStop or resetUi.
				wakeLock = null;
			}

			// try to acquire wake lock if recorder is running
			if (getRecorder() != null && wakeLock != null
					&& !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}

	}

	/**
	 * RecorderService.getInstance returns null when no service instance is registered, and then
	 * this does nothing.
	 */
	private void stopRecorderService() {
		RecorderService recorderService = RecorderService.getInstance();
		if (recorderService != null) {
			recorderService.clearRecorder();
		}
	}

	private ProRecorder getRecorder() {
		RecorderService recorderService = RecorderService.getInstance();
		return (recorderService != null) ? recorderService.getRecorder() : null;
	}

	/**
	 * With no recorder, or one in state 5 or higher, the rate and channel come from the
	 * preferences. Otherwise they come from the live recorder, so the storage estimate matches
	 * what is actually being recorded.
	 */
	private void initSampleSettings() {

		ProRecorder recorder = getRecorder();
		recordDir = RecorderUtils.getRecordingDirectory(getAppContext());

		if (recorder == null || recorder.getState() >= 5) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getAppContext());
			int sampleRate;
			try {
				sampleRate = Integer.parseInt(prefs.getString("sampleRateQuality",
						"8000"));
			} catch (Exception e) {
				sampleRate = 8000;
			}
			this.sampleRate = sampleRate;
			// The channel mode is stored as an int preference, defaults to the mono configuration
			// and is narrowed to short.
			this.channelMode = (short) prefs.getInt("pickedChannel", AudioFormat.CHANNEL_CONFIGURATION_MONO);
		} else {
			this.sampleRate = recorder.getSampleRate();
			this.channelMode = recorder
					.getChannelConfig();
		}

		handler.post(storageUpdater);
	}

	public static RecorderFragment newInstance() {
		return new RecorderFragment();
	}

	private void pauseRecording() {
		ProRecorder recorder = getRecorder();
		// When canPause is false the call does nothing, so a non-default format on an SDK below N
		// keeps recording.
		if (recorder != null && canPause()) {
			recorder.pause();
		}
	}

	private void resumeRecording() {
		ProRecorder recorder = getRecorder();
		if (recorder != null) {
			recorder.resume();
		}
	}

	private void updateTitle(CharSequence title, boolean force) {
		if (force)
			onReady();
		setToolbarTitle(title);
	}

	private void applySilenceMode(boolean selected, short silenceMode) {

		ProRecorder recorder = getRecorder();
		if (recorder != null) {
			// The mode becomes silenceMode when the box is checked and 0 when it is not. For
			// example, checked with silenceMode 2 gives mode 2 and manual mode, and unchecked
			// gives mode 0. setMode is called only when the mode actually changes.
			short targetMode = (short) (selected ? silenceMode : 0);

			if (recorder.getMode() != targetMode) {
				recorder.setMode(targetMode);
			}
		}

		// manual mode is only used with silence mode 2
		if (levelsView != null) {
			levelsView.setManualMode(selected && silenceMode == 2);
		}
	}

	private void finishRecording(Context appContext) {
		// The recordings screen opens only when the output directory is usable. The service is
		// cleared afterwards in either case.
		if (prepareOutputDir(true)) {
			String resultFile = null;
			ProRecorder recorder = getRecorder();
			// A file name is passed only when the recorder reports state 6. Otherwise
			// openRecordings receives null.
			if (recorder != null && recorder.getState() == 6) {
				resultFile = recorder.getFileName();
			}

			getActivityHost().openRecordings(resultFile);

		}
		stopRecorderService();
	}

	private void startRecording() {
		// Does nothing unless the recording directory exists or can be created and is writable.
		if (prepareOutputDir(true)) {
			levelsView.setStopped(false);
			setControlsSelected(false);
			Context appContext = getAppContext();
			// The service starts asynchronously and its instance is not yet available here, which
			// is why the listener is attached later by recorderAttacher.
			appContext.startService(new Intent(appContext,
					RecorderService.class));
			// Acquires the lock only if updateWakeLock created one, which happens only with the
			// "keepScreenOn" preference.
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			// wait a bit to allow the service to start
			handler.postDelayed(recorderAttacher, 50);

		}
	}

	private void stopRecording(boolean save) {
		ProRecorder recorder = getRecorder();
		if (recorder != null) {
			recorder.getElapsedTime();
			// The save flag goes to recorder.stop. With no recorder the call does nothing.
			recorder.stop(save);
		}
	}

	private void checkStorageWritable() {

		// When the recording directory lies under the external storage root, the method returns
		// without probing. Otherwise it creates a test file there and shows a non-cancelable
		// dialog if creation throws.
		File dir = RecorderUtils.getRecordingDirectory(getAppContext());

		// check if sd card is used and warn of possible problems
		if (dir.getAbsolutePath().startsWith(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
			return;
		}
		File tmp = new File(dir, "test");
		try {
			tmp.createNewFile();
		} catch (IOException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.writing_file_error_message))
					.setCancelable(false)
					.setNeutralButton(getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).create().show();
		} finally {
			// The probe file is deleted in finally, whether or not it was created.
			tmp.delete();
		}
	}

	/**
	 * The argument is inverted: passing true deselects all three icons, and passing false selects
	 * them.
	 */
	private void setControlsSelected(boolean selected) {
		channelsIcon.setSelected(!selected);
		recTimeIcon.setSelected(!selected);
		statusImage.setSelected(!selected);
	}

	private void updateStatus(short statusMode) {
		switch (statusMode) {
		// Covers status 0 and every code other than 1 to 4, including 6, 7 and 99 from
		// onStateChanged. It restores the idle controls, stops the meter and zeroes it.
		default:

			setControlsVisible(true, false, false, false, false);

			updateTitle(getString(R.string.menu_recorder_title), recState != statusMode);

			stateText.setText(R.string.status_default_message);
			stateText.setTextColor(getResources().getColor(R.color.colorAccent));
			levelsView.setPaused(false);
			levelsView.setStopped(true);
			setControlsSelected(true);

			// Eight zero values clear up to eight channel bars of the meter.
			levelsView
					.setChannelValues(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });

			break;
		case 1:

			setControlsVisible(false, true, true, true, false);
			updateTitle(getString(R.string.title_status_warming_up), recState != statusMode);

			stateText.setText(R.string.status_warm_message);
			stateText.setTextColor(getResources().getColor(R.color.colorAccent));
			levelsView.setPaused(false);
			setControlsSelected(false);
			break;
		case 3:
			setControlsVisible(false, true, true, true, false);

			updateTitle(getString(R.string.title_status_recording), recState != statusMode);

			stateText.setText(R.string.status_rec_message);
			stateText.setTextColor(getResources().getColor(R.color.colorPrimary));
			levelsView.setPaused(false);
			setControlsSelected(false);
			break;
		case 4:
			// Paused is the only state that hides the pause icon and shows the resume button.
			setControlsVisible(false, true, true, false, true);
			updateTitle(getString(R.string.title_status_paused), recState != statusMode);

			stateText.setText(R.string.status_paused_message);
			stateText.setTextColor(getResources().getColor(R.color.colorAccent));
			levelsView.setPaused(true);
			setControlsSelected(true);
			break;
		case 2:
			setControlsVisible(false, true, true, true, false);

			updateTitle(getString(R.string.title_status_skipping), recState != statusMode);

			stateText.setText(R.string.status_skip_message);
			stateText.setTextColor(getResources().getColor(R.color.colorAccent));
			levelsView.setPaused(false);
			setControlsSelected(false);
			break;
		}
		// Updated last, so each case above compares the new status with the previous one.
		recState = statusMode;
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the menu that holds the item for buying the ad-free option, then hides the item
		// at once if the host is already ad free.
		inflater.inflate(R.menu.no_ads, menu);

		noAdsItem = menu.findItem(R.id.noads_menu);
		updateNoAdsVisibility();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.fragment_recorder, container,
				false);

		setHasOptionsMenu(true);

		recTimeText = (TextView) rootView.findViewById(R.id.rectime_text);
		recTimeIcon = (ImageView) rootView.findViewById(R.id.rectime_icon);
		channelsIcon = (ImageView) rootView.findViewById(R.id.channels_icon);
		manualIcon = (ImageView) rootView.findViewById(R.id.manual_icon);
		statusImage = (ImageView) rootView.findViewById(R.id.status_img);
		statusImageBg = (ImageView) rootView.findViewById(R.id.status_img_bg);

		recStatsText = (TextView) rootView
				.findViewById(R.id.recstats_time_text);
		skipSilenceButton = (CheckBox) rootView
				.findViewById(R.id.skipSilence_button);
		levelsView = (LevelsView) rootView.findViewById(R.id.channels);
		stateText = (TextView) rootView.findViewById(R.id.state_view);

		playButton = (ImageView) rootView.findViewById(R.id.play_button);
		cancelButton = (ImageView) rootView.findViewById(R.id.cancel_button);
		finishButton = (ImageView) rootView.findViewById(R.id.finish_button);
		resumeButton = (ImageView) rootView.findViewById(R.id.resume_button);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses in states 3, 2 and 1 when pausing is allowed. In any other state, or when
				// pausing is not allowed, it calls startRecording.
				if ((recState == 3
						|| recState == 2 || recState == 1)
						&& canPause()) {
					// pause
					pauseRecording();
				} else {
					startRecording();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmCancel();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRecording(true);
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resumeRecording();
			}
		});

		setControlsVisible(true, false, false, false, false);

		statusImage.setHapticFeedbackEnabled(true);
		// The Handler is created here and used by onStart, initSampleSettings and onStop, so those
		// run only after this view exists.
		handler = new Handler();

		statusImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the live recorder state instead of recState: 3 or 2 pauses, 4 resumes,
				// anything else or no recorder starts. The pulse plays in every case.
				ProRecorder recorder = getRecorder();
				if (recorder != null) {
					short recState = recorder.getState();
					if (recState == 3
							|| recState == 2) {
						pauseRecording();
					} else if (recState == 4) {
						resumeRecording();
					} else {
						startRecording();
					}
				} else {
					startRecording();
				}
				animateStatusPulse();
			}
		});
		skipSilenceButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean selected) {

						applySilenceMode(selected, silenceMode);

						// Persists the checkbox state, and onStart reads it back to restore the
						// box and the recorder mode.
						PreferenceManager
								.getDefaultSharedPreferences(getAppContext())
								.edit().putBoolean("silencePassFlag", selected)
								.apply();
						updateManualIcon(selected);

					}
				});

		firstRunHelper = new ConfigWriter(getAppContext());
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getAppContext());

		// store the supported sample rates if they are not known yet
		if (!sp.contains("availableFrequencies")) {
			// Element 0 of the array holds the count, and the rates sit at indexes 1 through
			// count. With a count of 3 the stored string is "r1;r2;r3;" and the default picked is
			// index (3+1)/2 = 2, the middle rate. With a count of 4 it is also index 2.
			int[] frequencies = RecorderUtils.getSupportedSampleRates();
			if (frequencies[0] < 1) {
				// A count below 1 means no usable rate, and the user can only exit the activity.
				showErrorAndExit(getString(R.string.avilable_frequencies_warning));
			} else {
				String freqNames = "";
				for (byte i = 1; i <= frequencies[0]; i++) {
					freqNames += frequencies[i] + ";";
				}
				int selectedFreq = frequencies[(frequencies[0] + 1) / 2];
				sp.edit().putString("availableFrequencies", freqNames)
						.putString("sampleRateQuality",
								Integer.toString(selectedFreq)).apply();

			}
		}

		// force create the folder to see location in file browser
		if (prepareOutputDir(false) && !sp.contains("not_first_run")) {

			// put the identity file to hide all folder media
			if (!sp.contains("hideFromMedia")) {
				sp.edit().putBoolean("hideFromMedia", true).apply();
				RecorderUtils.updateNoMediaFile(getAppContext());
			}

			// full scan content if it has not been done before
			if (!firstRunHelper.isPopulated()) {
				RecorderUtils.scanRecordings(firstRunHelper,
						getAppContext());
			}
			sp.edit().putBoolean("not_first_run", true).apply();
		}

		checkStorageWritable();

		adContainer = (ViewGroup) rootView
				.findViewById(R.id.ad_native_container);
		// The host loads and then shows native ad slot 0 in this container. onLoaded hides the
		// container again.
		getActivityHost().loadNativeAd(adContainer, 0);
		getActivityHost().showNativeAd(adContainer, 0);

		return rootView;
	}

	/**
	 * Pausing is allowed for the default format on any SDK, and for other formats only on Android
	 * N or later.
	 */
	public boolean canPause() {
		return isDefaultFormat() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	@Override
	public void onDestroy() {
		// Destroying the fragment saves any running recording and then clears the service's
		// recorder.
		stopRecording(true);
		stopRecorderService();
		super.onDestroy();
	}

	public boolean isDefaultFormat() {
		return recFormat == 0;
	}

	@Override
	public int getLayoutResId() {
		// Returns 0 because onCreateView inflates fragment_recorder itself.
		return 0;
	}

	@Override
	public void onLoaded() {
		adContainer.setVisibility(View.GONE);
		updateNoAdsVisibility();
	}

	public void updateNoAdsVisibility() {
		if (getActivityHost().isAdFree() && noAdsItem != null) {
			noAdsItem.setVisible(false);
		}
	}

	@Override
	public void onDestroyView() {
		// The ad container is emptied and slot 0 reloaded only when the host is not ad free.
		if (!getActivityHost().isAdFree()) {
			if (adContainer != null) {
				adContainer.removeAllViews();
				getActivityHost().reloadNativeAd(0);
			}
		}
		super.onDestroyView();
	}

	/**
	 * Asks the host to ensure permissions on every call. It then returns true when the directory
	 * exists or can be created and is writable.
	 */
	public boolean prepareOutputDir(boolean force) {
		File workDir = RecorderUtils.getRecordingDirectory(getAppContext());
		
		getActivityHost().ensurePermissions();
		
		return (workDir.exists() || workDir.mkdirs()) && workDir.canWrite();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.noads_menu) {
			// buy no ads
			getActivityHost().launchPurchaseFlow();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	void animateStatusPulse() {
		// Resets the background to full size and opacity, then grows it to 1.8 times its size
		// while fading it out over 400 ms.
		statusImageBg.setAlpha(1.0f);
		statusImageBg.setScaleX(1.0f);
		statusImageBg.setScaleY(1.0f);
		statusImageBg.animate().scaleX(1.8f).scaleY(1.8f).alpha(0.0f)
				.setDuration(400);
	}

	void confirmCancel() {
		// The "confirmCancel" preference defaults to true. When it is false, cancelling stops
		// without saving and shows no dialog.
		if (PreferenceManager.getDefaultSharedPreferences(getAppContext())
				.getBoolean("confirmCancel", true)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View popUpView = inflater.inflate(R.layout.confirm_pop_layout,
					null, false);
			((TextView) popUpView.findViewById(R.id.pop_subtitle))
					.setText(R.string.warning_cancel_rec);

			CheckBox checkView = ((CheckBox) popUpView
					.findViewById(R.id.pop_up_surpress));
			checkView.setText(R.string.popup_show_again_checkbox);
			checkView.setChecked(false);
			checkView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking the box stores false, so later cancels skip the dialog.
							// commit writes synchronously, unlike the apply calls elsewhere.
							PreferenceManager
									.getDefaultSharedPreferences(getContext()).edit()
									.putBoolean("confirmCancel", !isChecked)
									.commit();

						}
					});

			builder.setTitle(getString(R.string.warning_cancel_rec_title))
					.setView(popUpView)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.button_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Yes stops without saving. No only closes the dialog.
									stopRecording(false);
								}
							})
					.setNegativeButton(getString(R.string.button_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			stopRecording(false);
		}
	}

	void showErrorAndExit(CharSequence message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog can't be dismissed by back or an outside tap, so its only button, which
		// finishes the activity, is the single way out.
		builder.setMessage(message).setCancelable(false)
				.setNeutralButton(getString(R.string.button_exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								getActivity().finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getAppContext());

		recFormat = Integer.valueOf(prefs.getString("recFormat", "0"));

		// Values above 1 are reset to 0, and other values are kept as read.
		if (recFormat > 1) {
			recFormat = 0;
		}

		// Hides and disables the skip-silence checkbox for any format other than 0.
		if (!isDefaultFormat()) {
			skipSilenceButton.setEnabled(false);
			skipSilenceButton.setVisibility(View.GONE);
		} else {
			skipSilenceButton.setEnabled(true);
			skipSilenceButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Makes sure the output directory exists before the storage estimate runs.
		prepareOutputDir(true);

		ProRecorder recorder = getRecorder();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getAppContext());

		updateWakeLock(sp.getBoolean("keepScreenOn", false));
		levelsView.setChannelValues(new float[8]);

		// silenceMode must be set before applySilenceMode and updateManualIcon run, because both
		// read it.
		silenceMode = Short.valueOf(sp.getString("silenceMode", "1"));
		boolean checked = sp.getBoolean("silencePassFlag", false);
		skipSilenceButton.setChecked(checked);
		applySilenceMode(checked, silenceMode);
		updateManualIcon(checked);

		// Runs after the silence settings and posts storageUpdater. handler must already exist,
		// and it is created in onCreateView.
		initSampleSettings();

		if (recorder == null) {
			// With no recorder the screen shows the idle status 0 and a zero timer. When a
			// recorder exists, the state comes from it through recorderAttacher.
			updateStatus((short) 0);

			recTimeText.setText(RecorderUtils.formatTimeMillis(0));

			if (prepareOutputDir(false)) {
				for (String ext : RecorderUtils.EXTENSIONS) {
					File tf = new File(RecorderUtils
							.getRecordingDirectory(getAppContext()),
							"__temp__rec_tttpr_78243512741" + ext);
					if (tf.exists()) {
						break;
					}
				}
			}
		}
		// wait for service initialization first
		else {
			handler.post(recorderAttacher);
		}
	}

	@Override
	public void onStop() {
		
		// Detaching the listener stops recorder callbacks while the fragment is not visible.
		// onStart reattaches through recorderAttacher.
		ProRecorder recorder = getRecorder();
		if (recorder != null) {
			recorder.clearListener();
		}
		
		// Removing both runnables stops the 100 ms polling and the 60 s storage refresh from
		// running in the background.
		handler.removeCallbacks(recorderAttacher);
		handler.removeCallbacks(storageUpdater);

		// Releases the lock on pause. onStart reacquires it through updateWakeLock only while a
		// recorder exists.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onStop();
	}

	public void setControlsVisible(boolean recover, boolean start,
			boolean finish, boolean pause, boolean resume) {

		// Cancel and finish show when their flags are set or recover is false. The play icon shows
		// pause only when pausing is allowed. The idle call (true, false, false, false, false)
		// hides cancel, finish and resume and shows the red start icon.
		cancelButton.setVisibility((start || !recover) ? View.VISIBLE
				: View.GONE);
		finishButton.setVisibility((finish || !recover) ? View.VISIBLE
				: View.GONE);
		playButton.setImageResource(canPause() && pause ? R.drawable.record_pause
				: R.drawable.record_start_red);

		resumeButton.setVisibility(resume ? View.VISIBLE : View.GONE);
	}

	void updateManualIcon(boolean checked) {
		// The manual icon shows only when skip-silence is checked and silenceMode is 2, matching
		// the manual mode that applySilenceMode sets.
		if (checked && silenceMode == 2) {
			manualIcon.setVisibility(View.VISIBLE);
		} else {
			manualIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restartCount = 2;
		setHasOptionsMenu(true);
	}

}
