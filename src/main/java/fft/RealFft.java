/*
 * Holds one JTransforms plan of size n, taken as even, and moves its output into the packed layout
 * after each forward transform.
 */
package fft;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Forward FFT of real data (JTransforms), in place, in the packed layout: the real part of bin k
 * at 2k, its imaginary part at 2k - 1 (0 < k < n/2), the real part of bin n/2 at n - 1.
 */
public class RealFft {

	private final int n;
	private final DoubleFFT_1D fft;

	public RealFft(int n) {
		this.n = n;
		fft = new DoubleFFT_1D(n);
	}

	public void forward(double[] data) {
		// JTransforms gives re[k] at 2k, im[k] at 2k + 1 and re[n/2] at 1
		fft.realForward(data);
		// Saved first because step k = 1 overwrites index 1. For n = 8 the loop moves 3 to 1, 5 to
		// 3 and 7 to 5, then this value goes to 7.
		double nyquist = data[1];
		for (int k = 1; k < n / 2; k++)
			data[2 * k - 1] = data[2 * k + 1];
		data[n - 1] = nyquist;
	}
}
