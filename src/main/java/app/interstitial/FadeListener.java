/*
 * Fade-in listener that acts only on cancel: it reaches the inner button through
 * InterstitialCloseButton.getCloseButton and resets its alpha, so a fade that runs to its end is
 * left alone.
 */
package app.interstitial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Leaves the close button fully opaque when its fade-in is cancelled (for example by hiding it),
 * so that showing it again does not leave it half transparent.
 */
final class FadeListener extends AnimatorListenerAdapter {
    private final InterstitialCloseButton button;

    FadeListener(InterstitialCloseButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        InterstitialCloseButton.getCloseButton(button).setAlpha(1.0f);
    }
}
