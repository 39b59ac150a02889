package p1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Stand-in for Play Billing's PurchasesUpdatedListener (not served).
 */
public interface f_2 {
    void e(BillingResult billingResult, List<Purchase> purchases);
}
