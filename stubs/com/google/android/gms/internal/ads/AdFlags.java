package com.google.android.gms.internal.ads;

/**
 * Stand-in for the mobile-ads SDK's internal flag list (not served): the close button's flags.
 */
public final class AdFlags {
    /** Close button image: "default", "white" or "black". */
    public static final AdFlag CLOSE_BUTTON_IMAGE = new AdFlag("default");
    /** Fade-in time of the close button in ms; 0 or less shows it at once. */
    public static final AdFlag CLOSE_BUTTON_FADE_MILLIS = new AdFlag(200L);
    /** Whether the fade-in gets a FadeListener. */
    public static final AdFlag CLOSE_BUTTON_FADE_LISTENER = new AdFlag(true);

    private AdFlags() {
    }
}
