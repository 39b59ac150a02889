package util;

import android.util.Log;

/**
 * Stand-in for the mobile-ads SDK's logger (not served).
 */
public final class AdLogger {
    public static void log(String message) {
        Log.w("Ads", message);
    }
}
