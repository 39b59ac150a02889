package services;

import android.content.res.Resources;

/**
 * Stand-in for the mobile-ads SDK's services holder (not served): its resources are the platform's.
 */
public final class AdServices {
    private static final AdServices INSTANCE = new AdServices();

    public static AdServices get() {
        return INSTANCE;
    }

    public Resources getResources() {
        return Resources.getSystem();
    }
}
