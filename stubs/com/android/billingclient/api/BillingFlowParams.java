package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's BillingFlowParams (not served): a() its builder (b the products).
 */
public final class BillingFlowParams {
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The list is dropped in this stub, while the library's params carry it into the purchase
         * flow.
         */
        public Builder b(List<ProductDetailsParams> productDetailsParams) {
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }

    /** a() its builder (b the product details). */
    public static final class ProductDetailsParams {
        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            public Builder b(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams a() {
                return new ProductDetailsParams();
            }
        }
    }
}
