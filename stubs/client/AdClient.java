package client;

/**
 * Stand-in for the mobile-ads SDK's client singleton (not served); the close button only fetches it.
 */
public final class AdClient {
    private static final AdClient INSTANCE = new AdClient();

    public static AdClient get() {
        return INSTANCE;
    }
}
