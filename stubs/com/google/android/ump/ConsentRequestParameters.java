package com.google.android.ump;

/**
 * Stand-in for the consent library's ConsentRequestParameters (not served).
 */
public final class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
