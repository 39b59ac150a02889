package client;

import com.google.android.gms.internal.ads.AdFlag;

/**
 * Stand-in for the mobile-ads SDK's flag registry (not served): getValue gives a flag's value.
 */
public final class FlagRegistry {
    private static final FlagRegistry INSTANCE = new FlagRegistry();

    public static FlagRegistry getInstance() {
        return INSTANCE;
    }

    public Object getValue(AdFlag flag) {
        return flag.value;
    }
}
