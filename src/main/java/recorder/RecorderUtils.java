/*
 * Static helpers for the voice recorder, driven by default shared preferences: they locate the
 * recording folder, rebuild a ConfigWriter cache from the files on disk, name new recordings, and
 * format durations, sizes and sample rates for display. scanRecordings and createRecordingName
 * share the next_file_num preference: a scan resets it past the highest number found in existing
 * names, and each numbered name consumes it and increments it. Duration and audio fields are read
 * with the WAV header layout, and 16-bit samples are assumed. Other helpers probe which sample
 * rates both recording and playback accept, estimate the remaining recording time from free space,
 * and rename or copy files.
 */
package recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import data.ConfigWriter;

import com.prilano.voicerecorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Simple class for utility methods
 */
public final class RecorderUtils {
	
	/**
	 * Indexed by output format: 0 is WAV, 1 is MP3 and 2 is 3GP. FORMAT_LABELS follows the same
	 * order.
	 */
	public static String[] EXTENSIONS = new String[] { ".wav", ".mp3", ".3gp" };
	public static String[] FORMAT_LABELS = new String[] { "WAV", "MP3", "3GP" };
	
	private static final NumberFormat numberFormat;
	
	static {
		// Shared formatter for formatFileSize. It uses the default locale and at most one decimal,
		// so 1.0 prints as 1.
		numberFormat = DecimalFormat.getInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(1);
	}
	
	/**
	 * Creates or removes the .nomedia file in the recording directory
	 * according to the hideFromMedia preference.
	 */
	public static void updateNoMediaFile(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean nomedia = prefs.getBoolean("hideFromMedia", false);
		File noMediaFile = new File(getRecordingDirectory(ctx), ".nomedia");
		// A failure to create the .nomedia file is ignored, so the call never throws for it.
		if(nomedia) {
			try {
				if(!noMediaFile.exists())	{ noMediaFile.createNewFile(); }
			} catch (Exception e) {  }
		}
		else if(!nomedia && noMediaFile.exists()) {
			noMediaFile.delete();
		}
	}
	
	/**
	 * Scans all recordings in the recordings directory, adding them
	 * to the cache.
	 * @param cache The cache to add the recordings to
	 */
	public static void scanRecordings(ConfigWriter cache, Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String prefix = ctx.getString(R.string.saved_recording_prefix);
		File dir = getRecordingDirectory(ctx);
		
		// The cache and the counter are both reset first, so the scan rebuilds them from the files
		// alone. next_file_num then starts again from its default of 1 in the max below.
		cache.clear();
		prefs.edit().remove("next_file_num").commit();
		for(String ext: EXTENSIONS) {
			File[] recordings = listFilesWithExtension(dir, ext);
			// null when the folder cannot be listed, e.g. it does not exist yet
			if(recordings != null && recordings.length > 0) {
				// sort files so they are added in order of lastModified time.
				Arrays.sort(recordings, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.valueOf(a.lastModified()).compareTo(Long.valueOf(b.lastModified()));
					}
				});
				for(File recording: recordings) {
					int sec = 0;
					short channels = 0;
					int sampleRate = 0;
					// false when the header could not be read or parsed
					boolean headerRead;
					try {
						// Only the first 28 bytes are read, which is enough to reach the
						// sample-rate field. A shorter file keeps headerRead true with all fields
						// left at zero.
						byte[] header = new byte[28];
						
						InputStream is = new FileInputStream(recording);
						int len = is.read(header, 0, 28);
						is.close();
						
						headerRead = true;
						if(len == 28) {
							// WAV header: channel count at offset 22, sample rate at offset 24
							channels = ByteBuffer.wrap(new byte[] { header[22], header[23] }).order(ByteOrder.LITTLE_ENDIAN).getShort();
							try {
								sampleRate = ByteBuffer.wrap(new byte[] { header[24], header[25], header[26], header[27] }).order(ByteOrder.LITTLE_ENDIAN).getInt();
								// The duration skips the 44-byte header and divides by bytes per
								// second for 16-bit samples: 320044 bytes at 16000 Hz mono gives
								// 320000 / 32000 = 10 s. A zero channel count or rate throws here
								// and is caught, which leaves sec at 0.
								sec = (int)((recording.length() - 44) / (channels * 2 * sampleRate));
							} catch(Exception e) {
							}
						}
					} catch(Exception e) {
						headerRead = false;
					}
					
					// Any read failure zeroes all three fields, and the recording is still added
					// to the cache with them.
					if(!headerRead) {
						sec = 0;
						sampleRate = 0;
						channels = 0;
					}
					// The encoding passed is always 16-bit PCM.
					cache.addRecording(recording.lastModified(), recording.getName(), sec, recording.length(), (short)AudioFormat.ENCODING_PCM_16BIT, sampleRate, channels);
				}
				// determine value of next_file_num while we're at it
				int nextFileNum = 0;
				String[] recordingsWithFormat = listRecordingNames(dir, prefix, ext);
				if(recordingsWithFormat.length > 0) {
					// Names are sorted and walked from the end, taking the first one whose text
					// between the prefix and the extension parses as an integer. Zero-padded
					// numbers sort in numeric order, so prefix + 0012.wav yields 12 and the
					// counter becomes 13.
					Arrays.sort(recordingsWithFormat);
					for(int i=recordingsWithFormat.length - 1; i >= 0; i--) {
						String name = recordingsWithFormat[i];
						try {
							nextFileNum = Integer.parseInt(name.substring(prefix.length(), name.length() - ext.length()));
							break;
						} catch (NumberFormatException nfe) {  }
					}
				}
				// Taking the max with the stored value keeps the highest counter across all three
				// extensions and never lowers it during one scan.
				prefs.edit().putInt("next_file_num", Math.max(nextFileNum+1, prefs.getInt("next_file_num", 1))).commit();
			}
		}
	}
	
	/**
	 * Renames the file with the specified name to newName, prefixing
	 * newName with underscores until no file with that name exists.
	 * @return the name the file was renamed to
	 */
	public static String renameFileUnique(Context ctx, String name, String newName) {
		File recording_parent = getRecordingDirectory(ctx);
		
		File fIn = new File(recording_parent, name),
			 fNew = new File(recording_parent, newName);
		
		// One underscore is prepended per collision: if a.wav and _a.wav both exist, the target
		// becomes __a.wav.
		while(fNew.exists()) {
			newName = "_" + newName;
			fNew = new File(recording_parent, newName);
		}
		
		fIn.renameTo(fNew);
		return newName;
	}
	
	public static long getAvailableBytes(File path) {
		if(!path.exists()) return 0;
		StatFs statFs = new StatFs(path.getAbsolutePath());
        long blocks = statFs.getAvailableBlocks();
        // The cast to long comes before the multiply so that large volumes do not overflow int. A
        // missing path reports 0 bytes.
        return ((long)statFs.getBlockSize()) * blocks;
	}
	
	public static int estimateDurationSeconds(long available_bytes, int sampleRate, short channels, long recordingFileLength) {
        // The file length is used only when it is positive and smaller than the free space;
        // otherwise the free space bounds the estimate. Negative results are clamped to 0.
        long bytes = (recordingFileLength > 0 && recordingFileLength < available_bytes) ? recordingFileLength : available_bytes;
        int seconds = (int)(bytes / ( sampleRate * 2 * (channels - 1)) ) - 1;
        return (seconds >= 0) ? seconds : 0;
	}
	
	/**
	 * Returns the file extension for the given output format index
	 */
	public static String getExtension(int outputFormat) {
		// An index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return EXTENSIONS[outputFormat];
	}

	public static String createRecordingName(Context context, int outputFormat) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String extension = getExtension(outputFormat);
		
		// Timestamped names leave next_file_num untouched; only numbered names consume it.
		if(prefs.getBoolean("timestampInName", false))
			return context.getString(R.string.saved_recording_prefix) + DateFormat.format("yyyyMMdd_kkmm", new Date()).toString() + extension;
		
		int nextFileNum = prefs.getInt("next_file_num", 1);
		// With next_file_num at 7 the name is prefix + 0007 + extension, and 8 is stored. Numbers
		// above 9999 just grow wider.
		String name = context.getString(R.string.saved_recording_prefix) + String.format("%04d", nextFileNum) + extension;
		
		prefs.edit().putInt("next_file_num", ++nextFileNum).commit();
		return name;
	}

	public static String getFrequencyLabel(int sr, boolean withStandard, Context context) {
		switch(sr) {
		case 8000:  return "8 " + context.getString(R.string.frequency_khz) + (withStandard ? " (" + context.getString(R.string.frequency_type_phone) + ")" : "");
		case 11025: return "11 " + context.getString(R.string.frequency_khz);
		case 16000: return "16 " + context.getString(R.string.frequency_khz);
		case 22050: return "22 " + context.getString(R.string.frequency_khz) + (withStandard ? " (" + context.getString(R.string.frequency_type_fm) + ")" : "");
		case 32000: return "32 " + context.getString(R.string.frequency_khz);
		case 44100: return "44.1 " + context.getString(R.string.frequency_khz) + (withStandard ? " (" + context.getString(R.string.frequency_type_cd) + ")" : "");

		default:
			// Other rates are truncated to whole kHz: 48000 gives 48, and 12000 gives 12.
			return Integer.toString(sr / 1000) + " " + context.getString(R.string.frequency_khz);
		}
	}
	
	/**
	 * Returns the supported sample rates; element 0 holds their count.
	 */
	public static int[] getSupportedSampleRates() {
		int[] iRates = new int[] { 8000, 11025, 16000, 22050, 32000, 44100 };
		// Seven slots: slot 0 holds the count and one slot is kept for each of the six candidate
		// rates.
		int[] oRates = new int[7];

		byte rateCount = 0;
		for(int i=0; i < iRates.length; i++) {
			int sr = iRates[i];
			boolean supported = true;
			int bufferSize = AudioRecord.getMinBufferSize(sr, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// A rate counts as supported only if recording reports a positive minimum buffer and
			// playback also accepts the rate.
			if(bufferSize <= 0) supported = false;
			else {
				try {
					// Only a probe: the constructor throws for playback settings it rejects, and an
					// accepted track is released at once.
					new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STATIC).release();
				} catch (IllegalArgumentException ise) {
					supported = false;
				}
			}
			
			// The pre-increment fills from slot 1: if only 8000 and 44100 pass, the result is {2,
			// 8000, 44100, 0, 0, 0, 0}.
			if(supported)
				oRates[++rateCount] = sr;
		}
		
		oRates[0] = rateCount;
		return oRates;
	}
	
	public static void setViewEnabledRecursive(View v, boolean enabled) {
		// Applies the flag to the view and then, depth-first, to every descendant.
		v.setEnabled(enabled);
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for(int i=0; i<vg.getChildCount(); i++) {
				setViewEnabledRecursive(vg.getChildAt(i), enabled);
			}
		}
	}

	public static String formatDuration(int value) {
		short sec = (short)(value % 60);
		short min = (short)(value % 3600 / 60);
		// Splits seconds into h:mm:ss and leaves out the hours when they are zero: 3725 gives
		// 1:02:05, and 65 gives 01:05.
		short hour = (short)(value / 3600);

		return	(hour > 0 ? (int)hour + ":" : "") + 
				(min < 10 ? 0 : "") + min + ":" + 
				(sec < 10 ? 0 : "") + sec;
	}

	public static File getRecordingDirectory(Context context) {
		File music_dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "VoiceRecorder");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// When recSaveDir is set, it overrides the default VoiceRecorder folder under the public
		// Music directory.
		return new File(prefs.getString("recSaveDir", music_dir.getAbsolutePath()));
	}

	/**
	 * Utility method to format an integer file size in bytes as a human
	 * readable String
	 */
	public static String formatFileSize(long size) {
		// Sizes below 1 MiB show whole KB, truncated. Larger sizes show one decimal, so 1572864
		// gives 1.5MB, and from 1 GiB on the unit is GB.
		if(size < 1024 * 1024)	//less than a megabyte
			return (size / 1024) + "KB";
		if(size < 1024 * 1024 * 1024)
			return numberFormat.format((size / 1024) / 1024f) + "MB";
		else
			return numberFormat.format((size / 1024 / 1024) / (float)1024) + "GB";
		
	}

	public static String[] listRecordingNames(File dir, final String prefix, final String extension) {
		return dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean accept = true;
				// A null prefix or an empty name skips the prefix test. A null or empty extension
				// accepts every name that passed it. The array is null when dir cannot be listed.
				if(filename != null && !"".equals(filename) && prefix != null && !filename.startsWith(prefix))
					accept = false;
				if(accept && extension != null && !"".equals(extension))
					accept = filename.endsWith(extension);
				return accept;
			}
		});
	}
	
	public static String formatTimeMillis(int value) {
		// Same layout as formatDuration, but from milliseconds, with the remainder truncated:
		// 65999 ms gives 01:05.
		int seconds = value / 1000;
		int sec = seconds % 60;
		int min = (seconds % 3600) / 60;
		int hour = seconds / 3600;
		
		return	(hour > 0 ? hour + ":" : "") + 
				(min < 10 ? 0 : "") + min + ":" + 
				(sec < 10 ? 0 : "") + sec;
	}

	public static String getTimeRemainingText(int availableSec, Context context) {
		int avmin = (availableSec / 60) % 60;
		int avhr = availableSec / 3600;
		String avtext;
		// Whole hours are shown once at least one hour remains; otherwise whole minutes are shown.
		// So 5400 s gives 1 hour, and 150 s gives 2 minutes.
		if(avhr > 0)	avtext = context.getResources().getQuantityString(R.plurals.time_remaining_hours, avhr, avhr);
		else if(avmin >= 0)	avtext = context.getResources().getQuantityString(R.plurals.time_remaining_minutes, avmin, avmin);
		else			avtext = context.getString(R.string.info_storage_full);
		return avtext;
	}

	public static File[] listFilesWithExtension(File dir, final String extension) {
		return dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				boolean accept = true;
				if(filename != null && !"".equals(filename) && !filename.startsWith(filename))
					accept = false;
				// Keeps names that end in the extension; a null or empty extension keeps all
				// names.
				if(accept && extension != null && !"".equals(extension))
					accept = filename.endsWith(extension);
				return accept;
			}
		});
	}

	public static void copyFile(File source, File dest) throws IOException {
		FileChannel in = null, out = null;

		try {
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(dest).getChannel();
			// One transferTo call copies from offset 0 through the source's current size into
			// dest, which FileOutputStream creates or truncates. Both channels are closed in
			// finally, even when the copy throws.
			in.transferTo(0, in.size(), out);
		}
		finally {
			if (in != null) in.close();
			if (out != null) out.close();
		}
	}
}
