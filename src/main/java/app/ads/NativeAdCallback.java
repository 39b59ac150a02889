/*
 * Single-method callback that a caller implements to learn that a native ad is ready.
 */
package app.ads;

/**
 * Told when a native ad has loaded.
 */
public interface NativeAdCallback {
    void onAdLoaded();
}
