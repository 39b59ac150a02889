package app.ads;

import android.content.Context;

import ads.n_2;

/**
 * Both outcomes clear manager.loading so a later load can start.
 */
class InterstitialLoadCallback extends f3.b_2 {

    final InterstitialAdManager manager;
    final Context context;

    InterstitialLoadCallback(InterstitialAdManager mgr, final Context ctx) {
        super();
        manager = mgr;
        context = ctx;
    }

    @Override
    public void a(n_2 loadAdError) {
        manager.loading = false;
        manager.interstitialAd = null;

    }

    @Override
    public void b(f3.a_2 interstitialAd) {
        manager.loading = false;
        manager.interstitialAd = interstitialAd;
        // Each newly loaded ad gets its own revenue and full-screen listeners.
        manager.interstitialAd.e(new InterstitialPaidListener(this));
        manager.interstitialAd.c(new InterstitialFullScreenCallback(this));
    }
}
