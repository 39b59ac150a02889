package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase (not served): b() products, c() state (1 purchased),
 * d() token, f() acknowledged. Only BillingClient.addPurchaseForTest makes one.
 */
public final class Purchase {
    private final String product;
    private final String token;
    boolean acknowledged;

    Purchase(String product, String token) {
        this.product = product;
        this.token = token;
    }

    public List<String> b() {
        return Collections.singletonList(product);
    }

    /**
     * Always 1 in this stub, while the library can also give the state of a pending purchase.
     */
    public int c() {
        return 1;
    }

    public String d() {
        return token;
    }

    public boolean f() {
        return acknowledged;
    }
}
