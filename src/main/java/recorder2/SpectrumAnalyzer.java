package recorder2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import dsp.WindowFunction;
import fft.RealFft;

public final class SpectrumAnalyzer {
	private final int size;

	private final double[] buffer;

	private RealFft fft;

	private WindowFunction window = null;

	public SpectrumAnalyzer(int aFftSize, WindowFunction.Type aWindowFunction) {
		this(aFftSize, new WindowFunction(aFftSize, aWindowFunction));
	}

	public SpectrumAnalyzer(int aFftSize, WindowFunction aWindowFunction) {
		// The FFT size must be a power of two.
		if (!WindowFunction.isPowerOfTwo(aFftSize))
			throw new IllegalArgumentException(
					"size for FFT must be a power of 2 (was " + aFftSize
							+ ")");
		window = aWindowFunction;
		fft = new RealFft(aFftSize);
		size = aFftSize;
		buffer = new double[size];
	}

	private static byte[] intToBytes(int n) {
		// Little-endian byte order, as RIFF requires.
		byte[] b = {(byte)(n & 0x00FF),(byte)((n >> 8) & 0x00FF),(byte)((n >> 16) & 0x00FF),(byte)((n >> 24) & 0x00FF)};
		return b;
	}

	private static byte[] shortToBytes(short n) {
		byte[] b = {(byte)(n & 0x00FF),(byte)((n >>> 8) & 0x00FF)};
		return b;
	}
	
	/** create header for wav file (pcm)*/
	public final static byte[] wavHeader(long size, short channels, int sampleRate) throws IOException {
		// The RIFF size field stores 36 + size as a signed int, so the data must stay below 2 GB.
		if (size + 37 > Integer.MAX_VALUE) throw new IllegalArgumentException("Size of the WAV file can't exceed 2GB.");

		// 16bit resolution
		short bitsPerSample = 16;
		// Example: 2 channels gives blockAlign 4, and the byte rate at 44100 Hz is 176400.
		short blockAlign = (short) (channels * bitsPerSample / 8);

		/* RIFF (Resource Interchange File Format) note:
		 * data is stored in little-endian byte order, the header is 44 bytes.
		 */
		ByteArrayOutputStream out = new ByteArrayOutputStream(44);
		DataOutputStream h = new DataOutputStream(out);
		h.writeBytes("RIFF");
		h.write(intToBytes((int) (36 + size)), 0, 4); // remaining file size
		h.writeBytes("WAVE");
		h.writeBytes("fmt ");
		h.write(intToBytes(16), 0, 4); // sub-chunk size (PCM)
		h.write(shortToBytes((short) 1), 0, 2); // audio format 1 (PCM)
		h.write(shortToBytes(channels), 0, 2); // number of channels
		h.write(intToBytes(sampleRate), 0, 4); // sample rate
		h.write(intToBytes(sampleRate * blockAlign), 0, 4); // byte rate
		h.write(shortToBytes(blockAlign), 0, 2); // block align
		h.write(shortToBytes(bitsPerSample), 0, 2); // bits per sample
		h.writeBytes("data"); // next section is data
		h.write(intToBytes((int) size), 0, 4); // size of the data
		h.flush();
		byte[] header = out.toByteArray();
		h.close();
		return header; // [44 bytes]
	}
	/** applies the window function, if any, and the FFT to the loaded samples */
	public final void transform() {
		if (window != null) window.apply(buffer);
		fft.forward(buffer);
	}

	/** loads the samples scaled to [-1, 1) */
	public final void loadSamples(short[] buff, int off, int nshorts) {
		// Exactly size samples must be given, and off + size must be within buff.
		if (nshorts != size)
			throw new IllegalArgumentException(
					"bad input count in FFT: constructed for " + size
							+ "; given " + buff.length);
		for (int i = 0; i < size; i++) {
			// Scaling by 1/32768 maps -32768 to -1 and 32767 just below 1.
			buffer[i] = buff[off + i] / 32768.0;
		}
	}

	/** computes the scaled magnitudes of the first size / 2 frequency bins */
	public final float[] computeMagnitudes(final float[] aRew) {
		if (aRew.length != size / 2)
			throw new IllegalArgumentException(
					"bad output buffer size in FFT: must be " + size / 2
							+ "; given " + aRew.length);
		// For 256 points, the divisor is about 162.8.
		final float coef = 0.6361f * size;
		for (int i = 0; i < size / 2; i++) {
			// Reads the packed real FFT layout: the real part of bin i is at 2i, its imaginary
			// part at 2i - 1, and bin 0 has no imaginary part.
			final double re = buffer[2 * i];
			final double im = i == 0 ? 0.0 : buffer[2 * i - 1];
			float p = (float) Math.sqrt(re * re + im * im) / coef;
			aRew[i] = p;
		}
		return aRew;
	}
}
