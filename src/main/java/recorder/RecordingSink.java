package recorder;

/**
 * Receives the recorder's level bars, its state changes and the elapsed recording time.
 */
public interface RecordingSink {
    void onLevels(float[] levels);

    void onStateChanged(short state);

    void onElapsedTime(int millis);
}
