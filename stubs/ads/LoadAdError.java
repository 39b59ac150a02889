package ads;

/**
 * Stand-in for the mobile-ads SDK's LoadAdError (not served); the stand-in ads never fail to load.
 */
public final class LoadAdError {
}
