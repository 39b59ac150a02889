package ads;

/**
 * Stand-in for the mobile-ads SDK's AdError (not served).
 */
public class AdError {
}
