package app.ads;

import ads.AdError;
import ads.FullScreenContentCallback;

class InterstitialFullScreenCallback extends FullScreenContentCallback {

    final InterstitialLoadCallback loadCallback;

    InterstitialFullScreenCallback(InterstitialLoadCallback cb) {
        super();
        loadCallback = cb;
    }

    /**
     * A dismissed ad starts loading the next one; a shown ad is dropped so isLoaded() returns false.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        loadCallback.manager.load(loadCallback.context);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadCallback.manager.interstitialAd = null;
    }
}
