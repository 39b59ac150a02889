package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the mobile-ads SDK's OnInitializationCompleteListener (not served).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
