package recorder2;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.prilano.voicerecorder.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import dsp.SampleBuffer;
import dsp.WindowFunction;
import media.FileChangeNotifier;
import recorder.RecorderUtils;
import recorder.RecordingSink;
import data.ConfigWriter;

/**
 * Records audio either as 16 bit PCM WAV through AudioRecord (format 0)
 * or through MediaRecorder (format 1: MPEG-4/AAC, format 2: 3GPP/AMR-NB).
 */
public class ProRecorder implements Runnable {

	private int format; // 0 is WAV through AudioRecord, anything else uses MediaRecorder
	private final int sampleRate;
	private final short channelConfig;
	private final int audioFormat;
	private final float gain;
	private final boolean useMic; // otherwise the gain is applied
	private volatile short mode; // 0 manual, 1 auto, 2 wake on sound
	private short[] waveform = new short[256];
	private float[] smoothed = new float[256];
	private long bytesWritten = 0;

	private boolean started = false;
	private float threshold = 0.5f;
	private short previousState;
	// 1 pre-recording, 2 waiting, 3 recording, 4 paused, 5 saved, 6 stored, 7 canceled, 99 error
	private volatile short state;
	private short errorCode = 0;
	private final Object stateLock = new Object();
	private final Object waitLock = new Object();

	private final Context context;
	private RecordingSink listener;
	private final ConfigWriter recordingStore;

	// for realtime visualisation
	private final SpectrumAnalyzer fft;
	private final float[] spectrum;
	private final float[] bandLevels;
	private final float[] smoothedBands;
	private float[] peaks;
	private final boolean[] peakFlags;
	private final double bandBase;
	private final float binHz;

	private float samples[];

	public String fileName;

	MediaRecorder recorder;
	FileObserver observer;
	private long startTime = 0;
	long elapsedMillis = 0;
	long pausedTotal = 0;
	long pauseOffset =  0;
	long pauseStart = 0;
	private long frameElapsed = 0;
	private Handler handler = new Handler();

	private long deadline;


	// level bars for the graphic equaliser
	float[] levelBars = new float[8];

	//pass all params to constructor; then run() instantiates audiorecord/mediarecorder using those params
	public ProRecorder(int format, int sRate, short pChannelConfig, int pAudioFormat, short pMode, boolean useMic, float gain, ConfigWriter store, Context context) {
		this.format = format;
		this.sampleRate = sRate;
		this.channelConfig = pChannelConfig;
		this.audioFormat = pAudioFormat;
		this.mode = pMode;
		this.useMic = useMic;
		this.gain = gain;
		this.recordingStore = store;
		this.previousState = 0;
		this.state = 0;
		this.context = context;

		fft = new SpectrumAnalyzer(256, WindowFunction.Type.RECTANGULAR);
		spectrum = new float[256 / 2];
		bandLevels = new float[8];
		smoothedBands = new float[8];
		peaks = new float[bandLevels.length];
		peakFlags = new boolean[bandLevels.length];

		//logarithmic spaced bands
		int end = (int) (4000f / (sRate / 256f));
		// Log-spaced band edges in FFT bins. At 44100 Hz a bin is 172.3 Hz wide, so end is 23
		// (about 4 kHz) and base is 23^(1/8), about 1.48, giving upper bins 2, 3, 4, 5, 8, 11, 16
		// and about 23.
		double base = Math.pow(end, 1d / bandLevels.length);
		this.bandBase = base;
		// scale factor of the magnitudes relative to a 44100 Hz sample rate
		this.binHz = 22050f / sRate;
	}

	/** Mixes the read samples into a 256-sample waveform and derives the band levels from it. */
	private void processAudio(short[] tmpBuff, int bytesRead) {
		// Number of complete 256-sample blocks. The argument is the sample count passed from
		// run(), and tmpBuff must hold at least 256 samples.
		short blocks = (short) (bytesRead / 256);
		for (int i = 0; i < tmpBuff.length; i++)
			samples[i] = (32768 + tmpBuff[i]) / 65536f;	// positive range [0,1]

		for (int i = 0; i < waveform.length; i++) {
			smoothed[i] = samples[i];

			for (short j = 1; j < blocks; j++) 	// mix the following 256-sample blocks into the first one
			{
				float c = samples[j * 256 + i];
				float a = smoothed[i],
						b = c;

				// Blend of two samples around the 0.5 midpoint. A value of 0.5 (silence) mixed
				// with 0.5 stays 0.5, so quiet blocks do not pull the mix off centre.
				if (a < 0.5f && b < 0.5f)
					smoothed[i] = a * b * 2f;
				else
					smoothed[i] = 2f * (a + b) - a * b * 2f - 1f;
			}

			float val = smoothed[i] * 65536f;
			// Maps 0.5 back to 0, restoring signed 16-bit PCM.
			waveform[i] = (short) (val - 32768f);
		}
		// send waveform and FFT data to the pipeline
		computeBands(waveform);
		if (mode == 1) {
			updatePeaks();
			smoothBands();
		}
		RecordingSink currentListener = listener; // thread safety
		if (currentListener != null)
			currentListener.onLevels(bandLevels);
	}

	private void computeBands(short[] pcmSamples) {
		fft.loadSamples(pcmSamples, 0, waveform.length);
		fft.transform();
		fft.computeMagnitudes(spectrum);

		int lowerIndex = 1;
		for (int i = 0; i < bandLevels.length; i++) {
			int upperIndex = (int) Math.pow(bandBase, i + 1) + 1;
			// The offset keeps log10 finite when a band is silent.
			float sum = 0.0001f; // add little offset to avoid zero
			for (int j = lowerIndex; j < upperIndex; j++)
				sum += spectrum[j];
			// 22050Hz Shannon-Nyquist frequency
			sum *= binHz;
			// Maps the average magnitude to a level where 0 dB gives 1 and -35 dB gives 0. The
			// next line then moves the stored level 15% towards it on each call.
			float force = (float) Math.log10(sum / (upperIndex - lowerIndex)) * 10f / 35f + 1f;
			bandLevels[i] = 0.85f * bandLevels[i] + 0.15f * force;
			lowerIndex = upperIndex;
		}
	}

	private void setError(short e) {
		errorCode = e;
		setStateLocked((short) 99);
	}

	private void updatePeaks() {
		// The fundamental is then the largest band level above 0.9 of its running average plus
		// 0.05.
		decayPeaks(bandLevels, smoothedBands);

		int maxIndex = 0;
		float max = 0;
		// identify main partial (fundamental freq)
		for (int i = 0; i < peaks.length; i++) {
			if (peaks[i] > max) {
				max = peaks[i];
				maxIndex = i;
			}
			peakFlags[i] = false;
		}

		// check neighbours with close values (harmonics)
		peakFlags[maxIndex] = true;

		// Flags only the unbroken run of neighbours above half the maximum. If all peaks are 0,
		// only band 0 is flagged.
		for (int i = maxIndex - 1; i >= 0; i--)
			if (peaks[i] > peaks[maxIndex] / 2)
				peakFlags[i] = true;
			else
				break;

		for (int i = maxIndex + 1; i < peaks.length; i++)
			if (peaks[i] > peaks[maxIndex] / 2)
				peakFlags[i] = true;
			else
				break;

	}

	/**
	 * The listener gets the new state through setBitsPerSample. Nothing happens if the state is
	 * unchanged.
	 */
	private void setStateLocked(short s) {
		if (this.state != s) {
			synchronized(stateLock) {
				state = s;
				RecordingSink currentListener = listener; // thread safety
				if (currentListener != null)
					currentListener.onStateChanged(state);
			}
		}
	}

	private void setState(short s) {
		if (state != s) {
			state = s;
			RecordingSink currentListener = listener; // thread safety
			if (currentListener != null)
				currentListener.onStateChanged(state);
		}
	}

	private void decayPeaks(float[] current, float[] average) {
		for (int i = 0; i < current.length; i++) {
			float decay = current[i] - 0.9f * average[i] - 0.05f;
			peaks[i] = decay > 0 ? decay : 0;
		}
	}

	/**
	 * Writes 16-bit little-endian samples. n must hold at least 2 * buffer.length bytes.
	 */
	private void toBytes(short[] buffer, byte[] n) {
		for (int i = 0; i < buffer.length; i++) {
			n[i * 2] = (byte) (buffer[i] & 0x00FF);
			n[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0x00FF);
		}
	}

	/**
	 * The caller must hold stateLock, because wait() needs the monitor. The loop re-checks after
	 * each wake-up from resume() or stop(). An interrupt ends the recording thread.
	 */
	private void waitWhilePaused() {
		while (state == 4)
		{
			try {
				stateLock.wait();
			} catch (Throwable t) {
				throw new IllegalStateException("Wait() interrupted!", t);
			}
		}
	}

	private short nextState() {
		if (mode == 1) {
			//mark recording time if not yet started
			if (deadline > System.currentTimeMillis())
				return 1;
			// On the first call in auto mode, pre-recording lasts 2.5 seconds before any level
			// decision.
			if (deadline == 0) {
				deadline = System.currentTimeMillis() + 2500;
				return 1;
			}
			if (!started)
				started = true;
			float totalLevel = 0;
			for (float peak : peaks) totalLevel += peak;
			// Hysteresis: while waiting, the summed peaks must exceed 0.4 to start, but recording
			// continues until they drop to 0.2.
			if (state == 2)
				totalLevel -= 0.2f;
			if (totalLevel <= 0.2f) {
				return 2;
			} else
				return 3;

		} else if (mode == 2) {
			// amplitude (power) over FFT frequency
			// slightly forgiving when recording
			float ratio = state == 3?1.1f:.9f;
			for (float f : bandLevels) {
				if (f*ratio-.08f > threshold) {
					return 3;
				}
			}
			return 2;
		} else return state; // manual
	}

	private void smoothBands() {
		// During pre-recording (state 1) the baseline adapts quickly to the ambient noise.
		// Afterwards it moves slowly, and flagged bands move even slower, so ongoing sound barely
		// raises it. Both weight pairs sum to 0.9999.
		if (state != 1) {
			for (int i = 0; i < smoothedBands.length; i++) {
				// behaviour of smoothedSpectrum catches up and decays
				smoothedBands[i] = smoothedBands[i] * (peakFlags[i] ? .9997f : .999f)
						+ bandLevels[i] * (peakFlags[i] ? 0.0002f : 0.0009f);
			}
		} else for (int i = 0; i < smoothedBands.length; i++) {
			smoothedBands[i] = smoothedBands[i] * 0.93f + bandLevels[i] * 0.07f;
		}
	}

	private int bytesToMillis(long bytes) {
		// Divides by the channel count before multiplying, in long arithmetic. Example: 176400
		// bytes with 2 channels at 44100 Hz gives 1000 ms.
		return (int) // scale down by two (16bit sample) and by the channel count and to milli
			((bytes / (channelConfig -1) * 1000 / 2
			/ sampleRate));
	}

	private File createFile(String fileName) throws IOException {
		final File dir = RecorderUtils.getRecordingDirectory(context);
		if (!dir.exists() && !dir.mkdir())
			throw new IOException();
		if (!dir.canWrite())
			throw new IOException();
		File newFile = new File(dir, fileName);
		// Any file with the same name is replaced.
		if (newFile.exists())
			newFile.delete();
		newFile.createNewFile();
		return newFile;
	}


	public String getFileName() {return fileName;}

	public void clearListener() {
		synchronized (stateLock) {
			listener = null;
		}
	}

    /** call asynchronously and have pauseOffset added to next elapsedMillis; sdk N and up */
	public void pause() {
		// MediaRecorder can only pause from API 24 on. Below that, the call does nothing.
		if (format != 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				state = 4;
				pauseStart = SystemClock.uptimeMillis();
				recorder.pause();
				RecordingSink currentListener = listener; // thread safety
				if (currentListener != null)
					currentListener.onStateChanged(state);
			}
		} else {
			setStateLocked((short) 4);
		}
	}

	public void setListener(RecordingSink listener) {
		synchronized (stateLock) {
			this.listener = listener;
		}
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

    /** save or cancel; for WAV the audio thread will then do the housekeeping necessary */
	public void stop(boolean confirm) {
		// state flag which will propagate asynchronously
		if (format != 0) {
			// The state is set before stop(), because closing the file fires the observer, and the
			// observer checks for 5 or 7.
			setState(confirm? (short) 5: (short) 7);
			recorder.stop();
			recorder.release();
		} else {
			synchronized (stateLock) {
				setStateLocked(confirm? (short) 5: (short) 7);
				// Wakes the audio thread if it is waiting in waitWhilePaused.
				stateLock.notify();
			}
		}
	}

    /** in wake on sound mode, recording won't start until some sound meets the threshold */
	public void resume() {
		if (format == 0) {
			synchronized (stateLock) {
				// In auto mode, before the first real start, resuming begins a fresh 2.5 second
				// pre-recording.
				if (!started && mode == 1) {
					deadline = 0L;
					setStateLocked((short) 1);
				} else
					setStateLocked(mode == 0? (short) 3: (short) 2);
				stateLock.notify();
			}
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				recorder.resume();
				// pauseOffset holds minus the paused time, so this removes the pause from
				// elapsedMillis.
				pausedTotal += pauseOffset;
			}
			setState((short) 3);
		}
	}

	public void setMode(short mode) {
		synchronized (stateLock) {
			this.mode = mode;
			synchronized (stateLock) {
				// Only active states (1, 2, 3) follow a mode change. Paused and finished states
				// are kept.
				if (this.state == 3 || this.state == 2 || this.state == 1) {
					if (mode == 1) {
						started = false;
						deadline = 0L;
						setStateLocked((short) 1);
					} else
						setStateLocked(mode == 0?
								(short) 3: (short) 2);
				}
			}
		}
	}

	@Override
	public void run() {
		if (format != 0) {
			try {
				// record through MediaRecorder
				this.setState((short) 3);
				final File rawRecording = createFile("__temp__rec_tttpr_78243512741" + RecorderUtils.getExtension(format));
				final Runnable levelPoller = new Runnable() {
					@Override
					public void run() {
						if (state == 4) {
							// Re-posts at once while paused, and tracks the paused duration for
							// resume().
							pauseOffset = -(SystemClock.uptimeMillis() - pauseStart); // freeze
							handler.postDelayed(this, 0);
							return;
						}
						// The poller stops rescheduling once the recording is saved, stored,
						// canceled or failed.
						if (state >= 5)
							return;
						frameElapsed = SystemClock.uptimeMillis() - startTime;
						elapsedMillis = pausedTotal + frameElapsed;
						if (listener != null)
							listener.onElapsedTime((int) (ProRecorder.this.elapsedMillis));
						if (listener != null && previousState != 7 && previousState != 5 && previousState != 6) {
							final float level = recorder.getMaxAmplitude()/32762f;
							float noiseLevel = (level > 0.005f) ? level : 0;
							float[] amplitudes = levelBars;

							Log.v("noiseLevel", noiseLevel+"");
							for (int i = 0; i < amplitudes.length; i++) {
								// step towards the current level
								if (amplitudes[i] < noiseLevel) amplitudes[i] += 0.07692308f;
								else if (amplitudes[i] > noiseLevel) amplitudes[i] -= 0.07692308f;
								if (amplitudes[i] < 0) amplitudes[i] = 0;
								else if (amplitudes[i] > 1) amplitudes[i] = 1;
							}

							listener.onLevels(amplitudes);
						}
						handler.postDelayed(this, 150);
					}
				};
				//keep persistence of file with recorder closure
				observer = new FileObserver(rawRecording.getAbsolutePath(), FileObserver.CLOSE_WRITE) {
					@Override
					public void onEvent(int i, String fileName) {
						boolean rawFile = rawRecording.exists();
						long rawLength = rawRecording.length();

						if (i == FileObserver.CLOSE_WRITE) {
							try {
								if (state == 5) {
									ProRecorder.this.fileName = RecorderUtils.renameFileUnique(context, "__temp__rec_tttpr_78243512741" + RecorderUtils.getExtension(format), RecorderUtils.createRecordingName(context, format));
									recordingStore.addRecording(System.currentTimeMillis(), ProRecorder.this.fileName, (int) (elapsedMillis / 1000f), rawLength, (short) 0, 0, (short) 0);
									FileChangeNotifier.notifyChanged(context,
											new File(RecorderUtils.getRecordingDirectory(context).getAbsolutePath(), ProRecorder.this.fileName));
									setState((short) 6);
								} else if (state == 7 && rawFile)
									//delete raw conditional on state and file presence
									if (rawRecording.delete())
										FileChangeNotifier.notifyChanged(context,
												new File(RecorderUtils.getRecordingDirectory(context).getAbsolutePath()));
							} catch (Exception e) {
								e.printStackTrace();
								// finalizing failed: the recording is reported, not left as saved
								setError((short) 10);
							} finally {
								// Runs on success and failure alike, so the watcher and the poller
								// never outlive the recording.
								observer.stopWatching();
								handler.removeCallbacks(levelPoller);
							}
						}
					}
				};
				observer.startWatching();

				this.startTime = SystemClock.uptimeMillis();
				try {
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFile(rawRecording.getAbsolutePath());
					if (format == 1) {
						recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					} else if (format == 2) {
						recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					}
					handler.postDelayed(levelPoller, 0);
					recorder.setAudioSamplingRate(sampleRate);
					recorder.prepare();
					recorder.start();
				} catch (Throwable t) {
					// the first recorder and its poller are dropped before the retry
					if (recorder != null) recorder.release();
					handler.removeCallbacks(levelPoller);
                    // same code, but without sample rate
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFile(rawRecording.getAbsolutePath());
					if (format == 1) {
						recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					} else if (format == 2) {
						recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					}
					handler.postDelayed(levelPoller, 0);
					recorder.prepare();
					recorder.start();
				}
				// getMaxAmplitude reports the maximum since the previous call, so this first call
				// starts the measurement.
				recorder.getMaxAmplitude();
                //poll until the recording is saved or canceled
				while (this.state < 5) {
					synchronized (waitLock) {
						try {
							waitLock.wait(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				setState((short) 99);
			}
		} else {
			// initialise state depending on mode
			setStateLocked(mode == 1?
					(short) 1: mode == 2?
					(short) 2: (short) 3);
			// Determine how many seconds can still be recorded.
			final long recordingDirBytes = RecorderUtils.getAvailableBytes(RecorderUtils.getRecordingDirectory(context));
			// Capped because the WAV header stores sizes in 32 bits.
			final long filesizeLimit = Math.min(recordingDirBytes, Integer.MAX_VALUE);

			final long secondsLeft = RecorderUtils.estimateDurationSeconds(filesizeLimit, sampleRate, channelConfig, 2147483603L);

			// don't bother recording if that is less than five seconds
			if (secondsLeft < 5) {
				// No file is created when fewer than five seconds fit.
				setError((short) 40);
				return;
			}

			try {
				final File file = createFile("__temp__rec_tttpr_78243512741" + RecorderUtils.getExtension(format));
				final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				try {
					// Write WAV header, we'll update it when finished.
					byte[] wav = SpectrumAnalyzer.wavHeader(0, (short) (channelConfig -1), sampleRate);
					os.write(wav);
					// bytesWritten includes the 44 header bytes, which getRecordedMillis
					// subtracts.
					bytesWritten += wav.length;

					final int bufferFrameCount = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
					final AudioRecord recorder = new AudioRecord(useMic? MediaRecorder.AudioSource.MIC: MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate, channelConfig,
							audioFormat, bufferFrameCount * 2);
					final short[] tmpBuff = new short[bufferFrameCount];
					final byte[] ioBuff = new byte[bufferFrameCount * 2];
					samples = new float[bufferFrameCount];

					// holds the audio read while waiting, written once recording starts
					final SampleBuffer prebuffer = new SampleBuffer(bufferFrameCount * 8);
					// Re-applies the mode, so auto mode starts with its pre-recording state.
					setMode(this.mode); // initialize the pipeline
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
						recorder.startRecording();
						while (this.state < 5 /*mode change will be synchronized*/) {
							// check for paused recording
							synchronized (stateLock) {
								waitWhilePaused();
							}
							int numShorts = recorder.read(tmpBuff, 0, bufferFrameCount);
							if (numShorts > 0) {
								if (!useMic)	// scale data
									for (int i = 0; i < bufferFrameCount; i++)
										tmpBuff[i] = (short) Math.max(-32768, Math.min(32767, tmpBuff[i] * gain));	// clipped to 16 bits
								// In manual mode without a listener, the FFT work is skipped.
								if (mode != 0 ||
										listener != null /* keep fft updates*/)
									processAudio(tmpBuff, numShorts);
								// under the lock, so a stop or pause between check and set is kept
								synchronized (stateLock) {
									if (mode != 0 && (state == 2 ||
											state == 3 || state == 1)) {
										setStateLocked(nextState());
									}
								}

								if (this.state == 3)
								try {
									// flush the pre-buffer when recording starts after waiting
									if (previousState == 2) {
										short[] tmp = prebuffer.toArray();
										byte[] sync = new byte[tmp.length * 2];
										toBytes(tmp, sync);
										os.write(sync);
										bytesWritten += sync.length;
										prebuffer.clear();
									}

									toBytes(tmpBuff, ioBuff);
									int len = numShorts * 2;
									os.write(ioBuff, 0, len);
									bytesWritten += len;

									RecordingSink currentListener = listener; // thread safety
									if (currentListener != null)
										currentListener.onElapsedTime(getRecordedMillis());
									// Stops early while room remains for about nine more reads.
									// The catch below then saves what was recorded.
									if (bytesWritten + len * 9 > filesizeLimit)
										throw new IOException();
								} catch (Throwable t) {
									Log.w("ProRecorder", "No more available space on the storage", t);
									setStateLocked((short) 5);
									Toast.makeText(context, context.getString(R.string.out_of_space_warning), Toast.LENGTH_LONG).show();
								} else prebuffer.write(tmpBuff, 0, numShorts);
								previousState = state;
							}
						}
						recorder.release();

						// complete the WAV-file header, or delete an empty file
						try {
							os.close();
							long recordingBytes = file.length() - 44;
							// An empty or canceled recording is deleted. The failure message
							// appears only when the recording was not canceled.
							if (recordingBytes <= 0 || this.state == 7) {
								if (state != 7)
									Toast.makeText(context, context.getString(R.string.pop_up_recording_failed), Toast.LENGTH_SHORT).show();
								this.setStateLocked((short) 7);
								file.delete();
							} else {
								RandomAccessFile raf = new RandomAccessFile(file, "rw");
								raf.seek(0);
								raf.write(SpectrumAnalyzer.wavHeader(recordingBytes, (short) (this.channelConfig - 1), this.sampleRate));
								raf.close();
								fileName = RecorderUtils.renameFileUnique(context, "__temp__rec_tttpr_78243512741" + RecorderUtils.getExtension(format), RecorderUtils.createRecordingName(context, format));
								recordingStore.addRecording(System.currentTimeMillis(), fileName,
										bytesToMillis(recordingBytes) / 1000, 44 + recordingBytes, (short) audioFormat,
										sampleRate, (short) (channelConfig - 1));
								setStateLocked((short) 6);
								FileChangeNotifier.notifyChanged(context,
										new File(RecorderUtils.getRecordingDirectory(context).getAbsolutePath(), fileName));
							}
						} catch (IOException e) {
							// Error codes set here: 10 finalizing, 20 AudioRecord not initialized,
							// 30 file open or write, 40 too little space.
							setError((short) 10);
						}
					} else {
						// nothing was recorded: the recorder, the stream and the temp file go
						recorder.release();
						os.close();
						file.delete();
						setError((short) 20);
					}
				} catch (IOException e) {
					setError((short) 30);
				}
			} catch (IOException e) {
				setError((short) 30);
				Log.e("ProRecorder", "Cannot open file to write in " + RecorderUtils.getRecordingDirectory(context));
			}
		}
	}

	public short getChannelConfig() {
		return channelConfig;
	}

	public int getRecordedMillis() {
		return bytesToMillis(bytesWritten - 44);
	}

	/** elapsed recording time in ms: the written audio for WAV, the clock for MediaRecorder */
	public int getElapsedTime() {
		return format == 0 ? getRecordedMillis() : (int) elapsedMillis;
	}

	public short getErrorCode() {
		return errorCode;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Returns the current recording mode.
	 */
	public short getMode() {
		synchronized (stateLock) {
			return mode;
		}
	}
	/**
	 * Returns the current recording state.
	 */
	public short getState() {
		synchronized (stateLock) {
			return state;
		}
	}
}
