package com.google.android.gms.internal.ads;

/**
 * Stand-in for the mobile-ads SDK's internal flag type (not served): a flag and its value.
 */
public final class ux {
    /** The flag's value; a test may set another. */
    public Object value;

    ux(Object value) {
        this.value = value;
    }
}
