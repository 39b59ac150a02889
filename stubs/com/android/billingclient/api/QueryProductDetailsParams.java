package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's QueryProductDetailsParams (not served): a() its builder (b products).
 */
public final class QueryProductDetailsParams {
    final List<Product> products;

    QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> products;

        public Builder b(List<Product> products) {
            this.products = products;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }
    }

    /** a() its builder (b product id, c product type). */
    public static final class Product {
        final String productId;

        Product(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * The type is dropped in this stub, unlike the library.
             */
            public Builder c(String productType) {
                return this;
            }

            /**
             * Builds without an id or type in this stub, where the library throws.
             */
            public Product a() {
                return new Product(productId);
            }
        }
    }
}
