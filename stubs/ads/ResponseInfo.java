package ads;

/**
 * Stand-in for the mobile-ads SDK's ResponseInfo (not served).
 */
public final class ResponseInfo {
    /** The mediation adapter's class name. */
    public String a() {
        return "placeholder";
    }
}
