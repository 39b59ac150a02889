/*
 * Robolectric test of InterstitialCloseButton. It checks the close button's size from the config
 * and its fade-in timed by the ad flag. It also checks that taps on both the outer view and the
 * inner button reach the close listener, and that hiding mid-fade and showing again leaves the
 * button opaque.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.internal.ads.AdFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCloseButtonTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int closes;

    private ImageButton show() {
        InterstitialCloseButton button = new InterstitialCloseButton(activity,
                new InterstitialConfig(32, 4, 4, 4), () -> closes++);
        activity.setContentView(button);
        // Returns the inner ImageButton, whose parent is the InterstitialCloseButton.
        return InterstitialCloseButton.getCloseButton(button);
    }

    /** Frame by frame, as the display would. */
    private static void advance(long ms) {
        // Ten-millisecond steps, so advance(120) runs twelve frames and the animator sees time
        // pass in small increments rather than in one jump.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void fadesInPerFlagClosesOnTapAndHidesOnRequest() {
        // Frames follow the clock, so the 200 ms fade of the flag can be watched.
        ShadowChoreographer.setPaused(true);
        ImageButton close = show();
        InterstitialCloseButton button = (InterstitialCloseButton) close.getParent();
        // 32 dp icon plus 4 dp either side.
        assertEquals(util.DisplayUtil.dpToPx(activity, 40), close.getLayoutParams().width);
        assertEquals(0f, close.getAlpha(), 0f);
        advance(120);
        // At 120 ms the fade is part way, so alpha lies strictly between 0 and 1. Another 200 ms
        // puts it past its end, at exactly 1.
        assertTrue(close.getAlpha() > 0f && close.getAlpha() < 1f);
        advance(200);
        assertEquals(1f, close.getAlpha(), 0f);

        button.performClick();
        close.performClick();
        // One close comes from the tap on the outer view and one from the tap on the inner button.
        assertEquals(2, closes);

        // Hidden mid-fade: the fade is cancelled; shown again, the button is opaque.
        ImageButton other = show();
        advance(120);
        ((InterstitialCloseButton) other.getParent()).setCloseButtonHidden(true);
        assertEquals(View.GONE, other.getVisibility());
        ((InterstitialCloseButton) other.getParent()).setCloseButtonHidden(false);
        assertEquals(View.VISIBLE, other.getVisibility());
        assertEquals(1f, other.getAlpha(), 0f);

        // With no fade time the button is opaque at once.
        Object fade = AdFlags.CLOSE_BUTTON_FADE_MILLIS.value;
        // The flag is a shared static, so its old value is put back in finally for the tests that
        // follow.
        AdFlags.CLOSE_BUTTON_FADE_MILLIS.value = 0L;
        try {
            assertEquals(1f, show().getAlpha(), 0f);
        } finally {
            AdFlags.CLOSE_BUTTON_FADE_MILLIS.value = fade;
        }
    }
}
