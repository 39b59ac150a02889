package ads;

/**
 * Stand-in for the mobile-ads SDK's ResponseInfo (not served).
 */
public final class ResponseInfo {
    /**
     * The name is fixed in this stub, while the SDK names the adapter class that served the ad.
     */
    public String getMediationAdapterClassName() {
        return "placeholder";
    }
}
