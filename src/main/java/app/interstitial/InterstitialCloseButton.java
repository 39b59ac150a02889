/*
 * Builds a frame that holds one centred image button which an interstitial uses to close. The
 * image comes from a flag: "white" or "black" picks a bundled icon, and anything else, or any
 * failure, uses the system dialog button icon. Clicks on either the frame or the button reach
 * onClick, which passes them to the listener. When the fade flag is positive, the button fades in
 * from fully transparent. setCloseButtonHidden hides the button and cancels that fade.
 */
package app.interstitial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.AdFlags;

import client.FlagRegistry;
import icons.CloseIcons;
import platform.PlatformCheck;
import services.AdServices;
import util.AdLogger;
import util.DisplayUtil;

/**
 * Close button shown over interstitial presentations.
 */
public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {

    /**
     * The inner image button. The constructor creates it, applyCloseButtonImage gives it its
     * picture, and setCloseButtonHidden shows or hides it.
     */
    private final ImageButton closeButton;
    /**
     * May be null, and onClick then does nothing.
     */
    private final CloseListener listener;

    public InterstitialCloseButton(Context context, InterstitialConfig config, CloseListener listener) {
        super(context);
        this.listener = listener;
        // The frame listens too, so a tap anywhere in the frame closes, not only a tap on the
        // button itself.
        setOnClickListener(this);

        // Add close button
        this.closeButton = new ImageButton(context);
        // This call has to come after closeButton is assigned, because applyCloseButtonImage
        // writes to that field.
        applyCloseButtonImage();
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(this);

        int paddingLeft = DisplayUtil.dpToPx(context, config.paddingLeft);
        // Top padding is always 0 dp, which is why the height below adds only bottom padding.
        int paddingTop = DisplayUtil.dpToPx(context, 0);
        int paddingRight = DisplayUtil.dpToPx(context, config.paddingRight);
        int paddingBottom = DisplayUtil.dpToPx(context, config.paddingBottom);
        closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        closeButton.setContentDescription("Interstitial close button");

        // The size in dp covers the image plus its padding. For example, buttonSize 32 with left
        // 8, right 8 and bottom 4 gives a button 48 dp wide and 36 dp tall before conversion to
        // pixels.
        int width = DisplayUtil.dpToPx(context, config.buttonSize + config.paddingLeft + config.paddingRight);
        int height = DisplayUtil.dpToPx(context, config.buttonSize + config.paddingBottom);
        addView(closeButton, new LayoutParams(width, height, Gravity.CENTER));

        long fadeDuration = (Long) FlagRegistry.getInstance().getValue(AdFlags.CLOSE_BUTTON_FADE_MILLIS);
        // A duration of zero or less skips the fade, so the button stays fully opaque from the
        // start.
        if (fadeDuration <= 0) {
            return;
        }
        // A FadeListener is attached only when the second flag is true; otherwise the animation
        // runs with no listener.
        FadeListener fadeListener = (Boolean) FlagRegistry.getInstance().getValue(AdFlags.CLOSE_BUTTON_FADE_LISTENER)
                ? new FadeListener(this) : null;
        closeButton.setAlpha(0.0f);
        closeButton.animate().alpha(1.0f).setDuration(fadeDuration).setListener(fadeListener);
    }

    static ImageButton getCloseButton(InterstitialCloseButton button) {
        return button.closeButton;
    }

    /**
     * Any flag value other than "white" or "black" leaves the drawable null and falls through to
     * the default icon.
     */
    private final void applyCloseButtonImage() {
        String buttonValue = (String) FlagRegistry.getInstance().getValue(AdFlags.CLOSE_BUTTON_IMAGE);
        if (!PlatformCheck.isSupported()
                || TextUtils.isEmpty(buttonValue)
                || "default".equals(buttonValue)) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
            return;
        }
        Resources res = AdServices.get().getResources();
        if (res == null) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
            return;
        }
        Drawable closeButtonBitmap = null;
        try {
            if ("white".equals(buttonValue)) {
                closeButtonBitmap = res.getDrawable(CloseIcons.white);
            } else if ("black".equals(buttonValue)) {
                closeButtonBitmap = res.getDrawable(CloseIcons.black);
            }
        } catch (Resources.NotFoundException exception) {
            // The exception is only logged; the drawable stays null, so the default icon is used
            // below.
            AdLogger.log("Close button resource not found, falling back to default.");
        }
        if (closeButtonBitmap == null) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
        } else {
            closeButton.setImageDrawable(closeButtonBitmap);
            // CENTER draws the bundled icon at its own size inside the padded area instead of
            // stretching it.
            closeButton.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * Hiding uses GONE, so the button takes no space. Showing it again does not restart the fade.
     */
    public final void setCloseButtonHidden(boolean hidden) {
        if (hidden) {
            closeButton.setVisibility(View.GONE);
            // The fade can only be running when the fade flag is positive, so the animation is
            // cancelled only in that case.
            if ((Long) FlagRegistry.getInstance().getValue(AdFlags.CLOSE_BUTTON_FADE_MILLIS) > 0) {
                closeButton.animate().cancel();
                closeButton.clearAnimation();
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onCloseClicked();
        }
    }

}
