package ads;

/**
 * Stand-in for the mobile-ads SDK's OnPaidEventListener (not served); never called by the stand-ins.
 */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
