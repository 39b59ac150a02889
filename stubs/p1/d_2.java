package p1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetailsResponseListener (not served).
 */
public interface d_2 {
    void a(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
