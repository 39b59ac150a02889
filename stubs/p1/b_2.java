package p1;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (not served).
 */
public interface b_2 {
    void a(BillingResult billingResult);
}
