package com.google.android.gms.internal.ads;

/**
 * Stand-in for the mobile-ads SDK's internal flag type (not served): a flag and its value.
 */
public final class AdFlag {
    /** The flag's value; a test may set another. */
    public Object value;

    AdFlag(Object value) {
        this.value = value;
    }
}
