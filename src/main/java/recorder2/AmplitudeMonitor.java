package recorder2;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/** just show recording levels */
public class AmplitudeMonitor implements Runnable{

	private short peak;	// highest amplitude seen
	private short current;
	int sampleRate;
	short channelCount;
	int audioFormat;
	int bufferSize;
	
	boolean normalize = false;
    float gain = 1.0F;
    boolean gainEnabled = false;
    private volatile short runState = 0; // 0 idle, 1 running, 3 stopped
	
	public AmplitudeMonitor(int sampleRate, short channelCount, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
		this.audioFormat = audioFormat;
		this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, audioFormat);
	}
    /** call after run() for peak amplitude */
	public float getGainScale() {
		// Factor that would bring the loudest sample to full scale. Example: peak 16384 gives
		// about 2.0, and peak 0 gives Infinity.
		return 32767f/peak;
	}

	/** rescale/scale */
	public void setGain(boolean normalize, float gain) {
        gainEnabled = true;
		this.normalize = normalize;
		this.gain = gain;
	}

	public void disableGain() {
		gainEnabled = false;
	}

    /** percentage of full scale (100%) using the current amplitude of 16bit audio */
	public short getLevelPercent() {
		// Example: current 16384 with gain off gives 50.
		return (short) (((gainEnabled && ! normalize)? current*gain: current) * 100f / 32767);
	}

	public synchronized void stop() {
		runState = 3;
	}

	@Override
	public void run() {
		// The MIC source is used only when normalizing. Otherwise the VOICE_RECOGNITION source is
		// used.
		int source = gainEnabled && normalize? MediaRecorder.AudioSource.MIC: MediaRecorder.AudioSource.VOICE_RECOGNITION;
		AudioRecord recorder = new AudioRecord(source,
				sampleRate, channelCount,
				audioFormat, bufferSize * 2);

		short[] buffer = new short[bufferSize];
		peak = 0;

		if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
			recorder.startRecording();
		else
			Log.e("ProRecorder", "AudioRecord initialization failed");
		
		// Change the state, unless stop() came first
		synchronized (this) {
			if (runState != 3) runState = 1;
		}

			
		while (runState != 3) {
			int bufferReadResult = recorder.read(buffer, 0, this.bufferSize);
			// AudioRecord error codes (invalid operation, bad value) end the loop, including when
			// initialization failed.
			if(bufferReadResult == -3 || bufferReadResult == -2) {
				Log.e("ProRecorder", "AudioRecord stream read error");
				break;
			}
			short max = 0;
			for (int i=0; i<bufferReadResult; i++) {
				// -32768 has no positive short, so it counts as 32767
				short level = (short) Math.min(Math.abs(buffer[i]), 32767);
				if (level > max) max = level;
			}
			// peak only grows during one run() and is reset to 0 at its start.
			if (max > peak) {
                peak = max;
            }
			this.current = max;
		}

		
		// free up memory
		recorder.release();
		// idle again, so the monitor can be run once more
		runState = 0;
	}
	
}
