/*
 * Keeps at most one loaded full-screen ad and shows it no more than once a minute. initialize
 * starts the Google Mobile Ads SDK and, when that completes, stores the unit id and listener and
 * can load an ad. InterstitialLoadCallback and its helpers share this object's fields: a load
 * fills interstitialAd and clears loading, showing the ad drops it, and dismissing it starts the
 * next load.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import ads.AdRequest;

public class InterstitialAdManager {

    InterstitialAd interstitialAd;
    public int state = 0;
    /**
     * Seconds since the epoch of the last show. Because it starts at 0, the first ready ad shows
     * at once.
     */
    public int lastShownTime = 0;
    public boolean loadRequested = false;
    boolean loading = false;
    AdRevenueListener listener;
    String adUnitId;

    public void markIdle() {
        this.state = 0;
    }

    public void markActive() {
        this.state = 1;
    }

    public boolean showIfReady (Activity act) {
        // Example: an ad shown at 1000 s blocks further shows until 1061 s, because at 1060 the
        // gap is exactly 60, which is not greater than 60.
        final int now = (int) (System.currentTimeMillis() / 1000);

        if (this.isLoaded()){
            // must be at least 1 minute after previous one
            if (now - lastShownTime > 60) {
                lastShownTime = now;
                show(act);
                return true;
            }
        } else {
            // load it - just in case
            final Context ctx = act.getApplicationContext();
            // When no ad is ready, the call returns false but starts a load. The loading flag
            // makes that load a no-op if one is already running.
            this.load(ctx);
        }
        return false;
    }

    public void initialize(final Context ctx, final String unitId, final boolean autoLoad, final Runnable callback, final AdRevenueListener paidListener) {
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                status.getAdapterStatusMap();
                InterstitialAdManager.this.interstitialAd = null;
                InterstitialAdManager.this.listener = paidListener;
                // load sends adUnitId with each request, and it is assigned only here, so loads
                // should follow completion of initialization.
                InterstitialAdManager.this.adUnitId = unitId;
                if (autoLoad) {
                    InterstitialAdManager.this.load(ctx);
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
        // Set as soon as initialization is requested, not when it completes.
        this.loadRequested = true;
    }

    public boolean isLoaded(){
        return interstitialAd != null;
    }

    public void load(final Context ctx) {
        // Only one request at a time; the load callback clears the flag on success and on failure,
        // and a request that cannot start clears it here.
        if (this.loading) {
            return;
        }
        try {
            this.loading = true;
            InterstitialAd.load(ctx.getApplicationContext(), this.adUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(this, ctx));
        } catch (Throwable t) {
            this.loading = false;
        }
    }

    public void show(final Activity act) {
        if (this.isLoaded() && act != null) {
            try {
                interstitialAd.show(act);
            } catch (Throwable t) {
            }
        }

    }
}
