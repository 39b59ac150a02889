package app.consent;

/**
 * canRequestAds carries the consent state at call time; formShown is true only when a shown form
 * was closed.
 */
public interface ResultCallback {

    void onResult(boolean canRequestAds, boolean formShown);

}
