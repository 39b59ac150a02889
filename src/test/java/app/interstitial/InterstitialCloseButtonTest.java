package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.internal.ads.dy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialCloseButtonTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int closes;

    private InterstitialCloseButton show() {
        InterstitialCloseButton button = new InterstitialCloseButton(activity,
                new InterstitialConfig(32, 4, 4, 4), () -> closes++);
        activity.setContentView(button);
        return button;
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fadesInPerFlagClosesOnTapAndHidesOnRequest() {
        InterstitialCloseButton button = show();
        ImageButton close = InterstitialCloseButton.getCloseButton(button);
        // 32 dp icon plus 4 dp either side.
        assertEquals(util.DisplayUtil.dpToPx(activity, 40), close.getLayoutParams().width);
        assertEquals(0f, close.getAlpha(), 0f);
        advance(300);
        assertEquals(1f, close.getAlpha(), 0f);

        button.performClick();
        close.performClick();
        assertEquals(2, closes);

        // Hidden mid-fade: the fade is cancelled, and shown again the button is opaque.
        InterstitialCloseButton other = show();
        ImageButton otherClose = InterstitialCloseButton.getCloseButton(other);
        advance(50);
        System.out.println("DBG alpha50=" + otherClose.getAlpha());
        other.setCloseButtonHidden(true);
        assertEquals(View.GONE, otherClose.getVisibility());
        other.setCloseButtonHidden(false);
        assertEquals(View.VISIBLE, otherClose.getVisibility());
        assertEquals(1f, otherClose.getAlpha(), 0f);

        // With no fade time the button is opaque at once.
        Object fade = dy.d1.value;
        dy.d1.value = 0L;
        try {
            assertEquals(1f, InterstitialCloseButton.getCloseButton(show()).getAlpha(), 0f);
        } finally {
            dy.d1.value = fade;
        }
    }
}
