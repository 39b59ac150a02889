/*
 * Window weights are computed once, one per sample position, and the only type, rectangular, makes
 * every weight 1.
 */
package dsp;

/**
 * Window applied to a block of samples before the FFT.
 */
public class WindowFunction {

	public enum Type {
		RECTANGULAR
	}

	private final double[] weights;

	public WindowFunction(int size, Type type) {
		weights = new double[size];
		for (int i = 0; i < size; i++) {
			// a rectangular window leaves the samples as they are
			weights[i] = 1.0;
		}
	}

	public static boolean isPowerOfTwo(int n) {
		// Exactly one set bit makes n & (n - 1) zero: 8 & 7 = 0, but 6 & 5 = 4.
		return n > 0 && (n & (n - 1)) == 0;
	}

	/** multiplies the samples by the window in place */
	public void apply(double[] samples) {
		// samples must hold at least as many values as the window size.
		for (int i = 0; i < weights.length; i++)
			samples[i] *= weights[i];
	}
}
