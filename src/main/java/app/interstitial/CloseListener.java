/*
 * Single-method callback through which the interstitial's close tap reaches its owner.
 */
package app.interstitial;

/**
 * Told when the close button of an interstitial is tapped.
 */
public interface CloseListener {
    void onCloseClicked();
}
