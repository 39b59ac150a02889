package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ProductDetails (not served).
 */
public final class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
