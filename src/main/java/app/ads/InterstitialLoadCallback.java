/*
 * Receives the result of one interstitial load. Both outcomes clear the manager's loading flag. A
 * success stores the ad and attaches a revenue listener and a full-screen callback, which reach
 * the manager and its context through this object.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import ads.AdLoadCallback;
import ads.LoadAdError;

class InterstitialLoadCallback extends AdLoadCallback<InterstitialAd> {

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
    public void onLoadSuccess(InterstitialAd interstitialAd) {
        manager.loading = false;
        manager.interstitialAd = interstitialAd;
        manager.interstitialAd.setOnPaidEventListener(new InterstitialPaidListener(this));
        manager.interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(this));
    }
}
