package app.ads;

import android.content.Context;

import ads.AdLoadCallback;
import ads.LoadAdError;

/**
 * Both outcomes clear manager.loading so a later load can start.
 */
class InterstitialLoadCallback extends AdLoadCallback<f3.a_2> {

    final InterstitialAdManager manager;
    final Context context;

    InterstitialLoadCallback(InterstitialAdManager mgr, final Context ctx) {
        super();
        manager = mgr;
        context = ctx;
    }

    @Override
    public void onLoadFailure(LoadAdError loadAdError) {
        manager.loading = false;
        manager.interstitialAd = null;

    }

    @Override
    public void onLoadSuccess(f3.a_2 interstitialAd) {
        manager.loading = false;
        manager.interstitialAd = interstitialAd;
        // Each newly loaded ad gets its own revenue and full-screen listeners.
        manager.interstitialAd.e(new InterstitialPaidListener(this));
        manager.interstitialAd.c(new InterstitialFullScreenCallback(this));
    }
}
