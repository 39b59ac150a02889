package platform;

/**
 * Stand-in for the mobile-ads SDK's platform version check (not served): custom close icons are
 * supported.
 */
public final class PlatformCheck {
    public static boolean isSupported() {
        return true;
    }
}
