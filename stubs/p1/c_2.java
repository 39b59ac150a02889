package p1;

import com.android.billingclient.api.BillingResult;

/**
 * Stand-in for Play Billing's BillingClientStateListener (not served): a() set up, b() disconnected.
 */
public interface c_2 {
    void a(BillingResult billingResult);

    void b();
}
