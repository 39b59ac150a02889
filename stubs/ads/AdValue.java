package ads;

/**
 * Stand-in for the mobile-ads SDK's AdValue (not served). The stand-in reports no revenue, so none
 * is ever made.
 */
public final class AdValue {
    private final String currency;
    private final int precision;
    private final long micros;

    AdValue(String currency, int precision, long micros) {
        this.currency = currency;
        this.precision = precision;
        this.micros = micros;
    }

    public String getCurrencyCode() {
        return currency;
    }

    public int getPrecisionType() {
        return precision;
    }

    public long getValueMicros() {
        return micros;
    }
}
