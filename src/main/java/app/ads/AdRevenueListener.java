/*
 * Callback for paid ad events, handing over one Bundle of revenue values per event.
 */
package app.ads;

import android.os.Bundle;

/**
 * Receives the revenue of a paid ad event as a Bundle (value, valuemicros, currency, precision,
 * adunitid, network).
 */
public interface AdRevenueListener {
    void onRevenue(Bundle revenue);
}
