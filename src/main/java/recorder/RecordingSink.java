package recorder;

/**
 * Receives recorded audio as float samples, plus the format that describes them.
 */
public interface RecordingSink {
    void writeSamples(float[] data);

    void setBitsPerSample(short i);

    void setSampleRate(int i);
}
