package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the mobile-ads SDK's internal error reporter (not served): a reported exception is
 * logged under the tag "Ads" with the method it came from, not thrown.
 */
public final class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter forContext(Context context) {
        return INSTANCE;
    }

    public void report(Throwable throwable, String method) {
        Log.w("Ads", method, throwable);
    }
}
