/*
 * Loads native ads for one unit id, keeps the latest one and fills a layout's headline, body,
 * call-to-action and icon views from it. loadAd builds a loader with muted video and the chosen
 * AdChoices placement. On success, the previous ad is destroyed, the new one is stored, a revenue
 * listener is attached and the optional NativeAdCallback is told. render then shows or hides the
 * ad container depending on whether an ad is held, and binds the views. Load, render and revenue
 * errors are caught and dropped.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdListener;
import ads.AdLoader;
import ads.AdRequest;
import ads.AdValue;
import ads.LoadAdError;
import ads.OnPaidEventListener;
import ads.VideoOptions;

public class NativeAdManager {

    NativeAd nativeAd;
    Context context;
    public final String adUnitId;
    boolean adChoicesTopRight = true;
    AdRevenueListener listener;
    NativeAdCallback callback;

    public NativeAdManager(final Context ctx, final String unitId, final AdRevenueListener paidListener) {
        context = ctx;
        adUnitId = unitId;
        listener = paidListener;
    }

    /**
     * Releases the held ad before a new one replaces it; the field itself is not cleared here.
     */
    private void destroyAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * headline, body, cta and icon are view ids inside adView. Their views must be a TextView, a
     * TextView, a Button and an ImageView, or the casts below throw, which render catches.
     */
    private void populateView(
            NativeAd nativeAd, NativeAdView adView,
            int headline, int body, int cta, int icon
    ) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(headline));
        adView.setBodyView(adView.findViewById(body));
        adView.setCallToActionView(adView.findViewById(cta));
        adView.setIconView(adView.findViewById(icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon view is hidden when the ad has no icon.
        NativeAd.Image iconImage = nativeAd.getIcon();
        if (iconImage == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconImage.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is registered last, after all asset views are set and filled.
        adView.setNativeAd(nativeAd);
    }

    public void render(ViewGroup containerView, Activity activity, int nativeAdTemplate, int adContainerId, int headline, int body, int cta, int icon) {
        try {
            NativeAdView adView = (NativeAdView) containerView.findViewById(adContainerId);
            // With no ad held, the container is hidden and left unfilled. If adContainerId does
            // not find a NativeAdView, the cast or the call throws, and the catch leaves the
            // layout as it was.
            adView.setVisibility(this.nativeAd != null ? View.VISIBLE : View.GONE);
            if (this.nativeAd != null) {
                populateView(this.nativeAd, adView, headline, body, cta, icon);
            }
        } catch (Throwable t) {
        }
    }

    public void loadAd(Context ctx, boolean forceReload){
        try {
            AdLoader.Builder builder = new AdLoader.Builder(ctx, adUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd loadedAd) {
                    try {
                        // The old ad is destroyed before the field is overwritten, so only the
                        // newest loaded ad stays alive.
                        destroyAd();
                        nativeAd = loadedAd;
                        loadedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                try {
                                    if (listener != null) {
                                        Bundle revenue = new Bundle();
                                        revenue.putDouble("value", adValue.getValueMicros() / 1000000.0);
                                        revenue.putLong("valuemicros", adValue.getValueMicros());
                                        revenue.putString("currency", adValue.getCurrencyCode());
                                        revenue.putInt("precision", adValue.getPrecisionType());
                                        revenue.putString("adunitid", adUnitId);
                                        // The network comes from whichever ad nativeAd holds when
                                        // the event fires.
                                        if (nativeAd != null && nativeAd.getResponseInfo() != null) {
                                            revenue.putString("network", nativeAd.getResponseInfo().getMediationAdapterClassName());
                                        }
                                        listener.onRevenue(revenue);
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        });
                        // The callback runs after nativeAd is set, so a render call made from it
                        // shows the new ad.
                        if (NativeAdManager.this.callback != null) {
                            NativeAdManager.this.callback.onAdLoaded();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            // Load failures are ignored, so the previously held ad, if any, stays in place.
            AdListener adLoadOption = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            };
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
            adOptions.setVideoOptions(videoOptions);
            adOptions.setAdChoicesPlacement(adChoicesTopRight ? 0 : 1);
            builder.withAdListener(adLoadOption).withNativeAdOptions(adOptions.build()).build().loadAd(new AdRequest.Builder().build());
        }catch (Throwable t){
        }
    }

    /**
     * Affects only loads started after this call, since loadAd reads the flag when it builds the
     * options.
     */
    public void setTopRightAdChoices(boolean flag){
        adChoicesTopRight = flag;
    }

    public void setCallback(NativeAdCallback cb){
        callback = cb;
    }
}
