package p1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesResponseListener (not served).
 */
public interface e_2 {
    void a(BillingResult billingResult, List<Purchase> purchases);
}
