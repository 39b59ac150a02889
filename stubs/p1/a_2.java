package p1;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseParams (not served): b() its builder (b token).
 */
public final class a_2 {
    public final String purchaseToken;

    a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Unlike Play Billing, which throws on a missing token, this stub performs no check.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
