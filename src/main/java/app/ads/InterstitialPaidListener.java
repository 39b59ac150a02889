/*
 * Turns each paid event of the manager's interstitial ad into a revenue Bundle for the manager's
 * listener, using the same keys as the banner and native ads. Any exception is swallowed.
 */
package app.ads;

import android.os.Bundle;

import ads.AdValue;
import ads.OnPaidEventListener;

class InterstitialPaidListener implements OnPaidEventListener {

    final InterstitialLoadCallback loadCallback;

    InterstitialPaidListener(InterstitialLoadCallback cb) {
        loadCallback = cb;
    }

    @Override
    public void onPaidEvent(AdValue adValue) {
        try {
            if (loadCallback.manager.listener != null) {
                Bundle revenue = new Bundle();
                revenue.putDouble("value", adValue.getValueMicros() / 1000000.0);
                revenue.putLong("valuemicros", adValue.getValueMicros());
                revenue.putString("currency", adValue.getCurrencyCode());
                revenue.putInt("precision", adValue.getPrecisionType());
                revenue.putString("adunitid", loadCallback.manager.adUnitId);
                // The network is read from the manager's current ad. It is left out once showing
                // the ad has set interstitialAd to null.
                if (loadCallback.manager.interstitialAd != null && loadCallback.manager.interstitialAd.getResponseInfo() != null) {
                    revenue.putString("network", loadCallback.manager.interstitialAd.getResponseInfo().getMediationAdapterClassName());
                }
                loadCallback.manager.listener.onRevenue(revenue);
            }
        } catch (Throwable t) {
        }
    }
}
