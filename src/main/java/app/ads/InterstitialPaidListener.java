package app.ads;

import android.os.Bundle;

import ads.i_2;
import ads.q_2;

/**
 * Reports interstitial revenue with the same keys as the banner; "value" is micros divided by
 * 1000000.
 */
class InterstitialPaidListener implements q_2 {

    final InterstitialLoadCallback loadCallback;

    InterstitialPaidListener(InterstitialLoadCallback cb) {
        loadCallback = cb;
    }

    @Override
    public void a(i_2 adValue) {
        try {
            if (loadCallback.manager.listener != null) {
                Bundle revenue = new Bundle();
                revenue.putDouble("value", adValue.c() / 1000000.0);
                revenue.putLong("valuemicros", adValue.c());
                revenue.putString("currency", adValue.a());
                revenue.putInt("precision", adValue.b());
                revenue.putString("adunitid", loadCallback.manager.adUnitId);
                // The full-screen callback can clear interstitialAd, in which case "network" is
                // left out.
                if (loadCallback.manager.interstitialAd != null && loadCallback.manager.interstitialAd.a() != null) {
                    revenue.putString("network", loadCallback.manager.interstitialAd.a().a());
                }
                loadCallback.manager.listener.onRevenue(revenue);
            }
        } catch (Throwable t) {
        }
    }
}
