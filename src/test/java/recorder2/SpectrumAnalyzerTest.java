/*
 * Checks SpectrumAnalyzer under Robolectric in three ways. The static wavHeader must emit the
 * standard 44-byte little-endian header for 16-bit PCM. A pure tone transformed with a rectangular
 * window must show its magnitude in its own bin and nowhere else. A size that is not a power of
 * two must be refused.
 */
package recorder2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import dsp.WindowFunction;

@RunWith(RobolectricTestRunner.class)
public class SpectrumAnalyzerTest {

    @Test
    public void wavHeaderDescribes16BitPcm() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Expected header for 1000 data bytes, 2 channels and 44100 Hz: RIFF size 36 + 1000, byte
        // rate 44100 * 2 channels * 2 bytes = 176400, block align 2 * 2 = 4.
        b.put("RIFF".getBytes()).putInt(36 + 1000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(176400)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(1000);
        assertArrayEquals(b.array(), SpectrumAnalyzer.wavHeader(1000, (short) 2, 44100));
    }

    @Test
    public void pureTonePeaksInItsBin() {
        SpectrumAnalyzer fft = new SpectrumAnalyzer(256, WindowFunction.Type.RECTANGULAR);
        for (int bin : new int[] {1, 10, 100}) {
            short[] tone = new short[256];
            for (int i = 0; i < 256; i++) {
                // The 0.7 phase offset must not change the bin's magnitude, and bins 1, 10 and 100
                // spread the check from low to high across the 128 returned bins.
                tone[i] = (short) (16384 * Math.cos(2 * Math.PI * bin * i / 256 + 0.7));
            }
            fft.loadSamples(tone, 0, 256);
            fft.transform();
            float[] m = fft.computeMagnitudes(new float[128]);
            for (int i = 0; i < 128; i++) {
                // amplitude 0.5 over 256 points: 0.5 * 128 / (0.6361 * 256) at the bin, 0 elsewhere
                assertEquals("bin " + i, i == bin ? 0.3930 : 0, m[i], 0.001);
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizeMustBeAPowerOfTwo() {
        new SpectrumAnalyzer(200, WindowFunction.Type.RECTANGULAR);
    }
}
