package com.google.android.gms.internal.ads;

/**
 * Stand-in for the mobile-ads SDK's internal flag list (not served): the close button's flags.
 */
public final class dy {
    /** Close button image: "default", "white" or "black". */
    public static final ux c1 = new ux("default");
    /** Fade-in time of the close button in ms; 0 or less shows it at once. */
    public static final ux d1 = new ux(200L);
    /** Whether the fade-in gets a FadeListener. */
    public static final ux e1 = new ux(true);

    private dy() {
    }
}
