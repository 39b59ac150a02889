/*
 * Creates one banner ad view sized to the screen width, adds it to a container and passes each
 * paid event to an AdRevenueListener as a Bundle. The constructor builds the view, its listeners
 * and its size before attaching it. loadAd then sends requests: once, or again when a reload is
 * asked for. Failures in construction and revenue reporting are caught and dropped, so a failed
 * setup leaves adView unset or unattached without throwing.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import ads.AdListener;
import ads.AdRequest;
import ads.AdSize;
import ads.AdValue;
import ads.AdView;
import ads.LoadAdError;
import ads.OnPaidEventListener;

public class BannerAdHolder {

    AdView adView;
    Context context;
    boolean loaded;
    String adUnitId;
    AdSize adSize;
    AdRevenueListener listener;

    public BannerAdHolder(ViewGroup containerView, final String adUnitId, Activity activity, boolean appendToContainer, AdRevenueListener listener) {
        context = activity;
        this.adUnitId = adUnitId;
        loaded = false;
        this.listener = listener;
        try{
            adView = new AdView(activity);
            adView.setAdUnitId(adUnitId);
            adSize = computeAdaptiveSize(activity);
            adView.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(AdValue adValue) {
                    try {
                        if (BannerAdHolder.this.listener != null) {
                            Bundle revenue = new Bundle();
                            // Micros are converted to currency units: 2,500,000 micros gives 2.5
                            // under value, and the raw count is kept under valuemicros.
                            revenue.putDouble("value", adValue.getValueMicros() / 1000000.0);
                            revenue.putLong("valuemicros", adValue.getValueMicros());
                            revenue.putString("currency", adValue.getCurrencyCode());
                            revenue.putInt("precision", adValue.getPrecisionType());
                            revenue.putString("adunitid", BannerAdHolder.this.adUnitId);
                            // The network name is added only when the view has response info, so
                            // the key can be absent.
                            if (adView != null && adView.getResponseInfo() != null) {
                                revenue.putString("network", adView.getResponseInfo().getMediationAdapterClassName());
                            }
                            BannerAdHolder.this.listener.onRevenue(revenue);
                        }
                    } catch (Throwable t) {
                    }
                }
            });
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {super.onAdFailedToLoad(adError);}
                @Override
                public void onAdLoaded() {super.onAdLoaded();}
            });
            // The adaptive size is applied only when the view has no size yet.
            if (adView.getAdSize() == null) {
                adView.setAdSize(adSize);
            }
            containerView.addView(adView);
        } catch (Throwable t) {
        }
    }

    public void loadAd(final Activity activity, boolean reloader) {
        // Without reloader, a holder loads once. loaded is set before the request, so a later call
        // without reloader is skipped even if the first request did not produce an ad.
        if (adView != null && (!loaded || reloader)) {
            try {
                loaded = true;
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static AdSize computeAdaptiveSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in density-independent pixels, truncated: 1080 px at density 2.75 gives 392.7, so
        // 392 is passed to the adaptive size lookup.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity.getApplicationContext(), adWidth);
    }
}
