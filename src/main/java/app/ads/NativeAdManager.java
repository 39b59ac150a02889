package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdListener;
import ads.AdRequest;
import ads.LoadAdError;
import ads.f_2;
import ads.i_2;
import ads.q_2;
import ads.w_2;

public class NativeAdManager {

    com.google.android.gms.ads.nativead.b_2 nativeAd;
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
     * Releases the held ad; the field itself is left for the caller to overwrite.
     */
    private void destroyAd() {
        if (nativeAd != null) {
            nativeAd.a();
        }
    }

    /**
     * Expects the four ids inside adView to be a TextView, a TextView, a Button and an ImageView;
     * a missing view or a wrong type throws, and render swallows it.
     */
    private void populateView(
            com.google.android.gms.ads.nativead.b_2 nativeAd, NativeAdView adView,
            int headline, int body, int cta, int icon
    ) {
        // Set the ad asset views.
        adView.setHeadlineView(adView.findViewById(headline));
        adView.setBodyView(adView.findViewById(body));
        adView.setCallToActionView(adView.findViewById(cta));
        adView.setIconView(adView.findViewById(icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.d());

        ((TextView) adView.getBodyView()).setText(nativeAd.b());

        ((Button) adView.getCallToActionView()).setText(nativeAd.c());

        // The icon view is hidden when the ad has no icon.
        com.google.android.gms.ads.nativead.b_2.b_3 iconImage = nativeAd.e();
        if (iconImage == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconImage.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    public void render(ViewGroup containerView, Activity activity, int nativeAdTemplate, int adContainerId, int headline, int body, int cta, int icon) {
        try {
            NativeAdView adView = (NativeAdView) containerView.findViewById(adContainerId);
            // The ad view stays hidden until an ad has loaded, so render before the first load
            // only hides it.
            adView.setVisibility(this.nativeAd != null ? View.VISIBLE : View.GONE);
            if (this.nativeAd != null) {
                populateView(this.nativeAd, adView, headline, body, cta, icon);
            }
        } catch (Throwable t) {
        }
    }

    public void loadAd(Context ctx, boolean forceReload){
        try {
            f_2.a_2 builder = new f_2.a_2(ctx, adUnitId);
            builder.b(new com.google.android.gms.ads.nativead.b_2.c_2() {
                @Override
                public void a(com.google.android.gms.ads.nativead.b_2 loadedAd) {
                    try {
                        // The previous ad is released before replacement, so at most one loaded ad
                        // is held.
                        destroyAd();
                        nativeAd = loadedAd;
                        loadedAd.g(new q_2() {
                            @Override
                            public void a(i_2 adValue) {
                                try {
                                    if (listener != null) {
                                        Bundle revenue = new Bundle();
                                        revenue.putDouble("value", adValue.c() / 1000000.0);
                                        revenue.putLong("valuemicros", adValue.c());
                                        revenue.putString("currency", adValue.a());
                                        revenue.putInt("precision", adValue.b());
                                        revenue.putString("adunitid", adUnitId);
                                        // Reads the field rather than loadedAd, so after a later
                                        // load this reflects the newest ad.
                                        if (nativeAd != null && nativeAd.f() != null) {
                                            revenue.putString("network", nativeAd.f().a());
                                        }
                                        listener.onRevenue(revenue);
                                    }
                                } catch (Throwable t) {
                                }
                            }
                        });
                        // The callback is read when the ad arrives, so setCallback after loadAd
                        // still takes effect.
                        if (NativeAdManager.this.callback != null) {
                            NativeAdManager.this.callback.onAdLoaded();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            // Load failures are ignored; nativeAd keeps the previously loaded ad, if any.
            AdListener adLoadOption = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
            };
            w_2 vo = new w_2.a_2().b(true).a();
            j3.b_2.a_2 oo = new j3.b_2.a_2();
            oo.h(vo);
            // true maps to 0, false to 1; setTopRightAdChoices must be called before loadAd to
            // affect that request.
            oo.c(adChoicesTopRight ? 0 : 1);
            // Each call builds a new loader and sends a new request.
            builder.c(adLoadOption).d(oo.a()).a().a(new AdRequest.Builder().build());
        }catch (Throwable t){
        }
    }

    public void setTopRightAdChoices(boolean flag){
        adChoicesTopRight = flag;
    }

    public void setCallback(NativeAdCallback cb){
        callback = cb;
    }
}
