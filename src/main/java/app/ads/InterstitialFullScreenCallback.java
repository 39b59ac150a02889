package app.ads;

import ads.b_2;
import ads.m_2;

class InterstitialFullScreenCallback extends m_2 {

    final InterstitialLoadCallback loadCallback;

    InterstitialFullScreenCallback(InterstitialLoadCallback cb) {
        super();
        loadCallback = cb;
    }

    /**
     * b() starts loading the next ad; e() drops the current one so isLoaded() returns false.
     */
    @Override
    public void b() {
        loadCallback.manager.load(loadCallback.context);
    }

    @Override
    public void c(b_2 adError) {

    }

    @Override
    public void e() {
        loadCallback.manager.interstitialAd = null;
    }
}
