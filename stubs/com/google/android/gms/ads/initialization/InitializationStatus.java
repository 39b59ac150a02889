package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the mobile-ads SDK's InitializationStatus (not served).
 */
public final class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        // Always empty in this stub, while the SDK lists its adapters.
        return Collections.emptyMap();
    }
}
