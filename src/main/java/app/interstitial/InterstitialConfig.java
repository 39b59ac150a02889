/*
 * Immutable set of close-button sizes, read when the interstitial lays out its close button.
 */
package app.interstitial;

/**
 * Sizes of the close button, in dp: the icon size and the padding around it.
 */
public final class InterstitialConfig {
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingBottom;
    public final int buttonSize;

    /**
     * The size comes first, then the left, right and bottom padding, so (32, 4, 4, 4) gives a 32
     * dp icon with 4 dp on each of those sides.
     */
    public InterstitialConfig(int buttonSize, int paddingLeft, int paddingRight, int paddingBottom) {
        this.buttonSize = buttonSize;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }
}
