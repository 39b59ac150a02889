/*
 * Fixed-size ring buffer: start marks the oldest kept sample and count how many are held, and
 * clear resets both.
 */
package dsp;

/**
 * Ring buffer that keeps the most recent samples written to it, up to its capacity.
 */
public class SampleBuffer {

	private final short[] data;
	private int start = 0;
	private int count = 0;

	public SampleBuffer(int capacity) {
		data = new short[capacity];
	}

	public void write(short[] src, int off, int len) {
		for (int i = off; i < off + len; i++) {
			// With capacity 3, writing 1, 2, 3, 4 overwrites the 1 and moves start to 1, so
			// toArray gives 2, 3, 4.
			data[(start + count) % data.length] = src[i];
			if (count < data.length)
				count++;
			else
				start = (start + 1) % data.length; // the oldest sample is dropped
		}
	}

	/** the kept samples, oldest first */
	public short[] toArray() {
		short[] out = new short[count];
		for (int i = 0; i < count; i++)
			out[i] = data[(start + i) % data.length];
		return out;
	}

	public void clear() {
		start = 0;
		count = 0;
	}
}
