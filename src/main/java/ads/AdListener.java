/*
 * Callback hooks for ad lifecycle events. Each has an empty body, so a subclass overrides only the
 * events it needs.
 */
package ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdSwipeGestureClicked() {
    }
}
