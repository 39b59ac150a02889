/*
 * Process-wide event logger: getInstance lazily creates the single Analytics under the class lock,
 * and every event ends in one Log.i line under TAG, whether it comes as a Bundle or as alternating
 * strings.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs each event with its parameters to the system log under the tag "Analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }

    /**
     * keyValues alternate key and value; a last key without a value is left out.
     */
    public void logEvent(String name, String... keyValues) {
        Bundle params = new Bundle();
        // The i + 1 < length test stops before an unpaired key, so with three strings i only takes
        // the value 0.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.putString(keyValues[i], keyValues[i + 1]);
        }
        logEvent(name, params);
    }
}
