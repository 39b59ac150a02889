/*
 * Robolectric tests of MainActivity's ads. The first drives the no-ads purchase through the
 * billing library's test hooks. It checks the banner, its container and the no-ads menu item
 * before a purchase, after one, and in a newly built activity. The second checks the native ad on
 * the recorder screen, the interstitial shown after a rating, the banner on the settings screen
 * and the privacy form reopened from settings. The helpers read ad state straight from the
 * activity's views.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ads.AdView;
import app.interstitial.InterstitialCloseButton;
import app.main.MainActivity;
import app.recorder.ui.RecorderFragment;
import app.recorder.ui.SettingsFragment2;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static MainActivity start() {
        // setup runs the activity through create, start, resume and visible, so its fragments and
        // menu exist before any check.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted billing and dialog callbacks have
        // finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean noAdsVisible(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // Visibility of the no-ads item in the toolbar menu.
        return toolbar.getMenu().findItem(R.id.noads_menu).isVisible();
    }

    private static View bannerAd(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_container);
        // Null when the container is empty; otherwise its first child is taken as the banner.
        return container.getChildCount() > 0 ? container.getChildAt(0) : null;
    }

    @Test
    public void noAdsMenuEndsUnpaidUntilATestPurchaseRemovesAdsAndIsAcknowledged() {
        MainActivity activity = start();
        assertTrue(noAdsVisible(activity));
        shadowOf(activity).clickMenuItem(R.id.noads_menu);
        idle();
        // Log lines under the billing tag show that the purchase flow was started.
        assertTrue(ShadowLog.getLogsForTag("BillingClient").size() > 0);
        // Cancelled by the user: ads stay.
        assertFalse(activity.isAdFree());
        assertTrue(bannerAd(activity) instanceof AdView);
        assertTrue(noAdsVisible(activity));

        // Adds a test purchase of the no_ads product, and idling delivers its update to the
        // activity.
        Purchase purchase = BillingClient.addPurchaseForTest(activity, "no_ads");
        idle();
        assertTrue(activity.isAdFree());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
        assertFalse(noAdsVisible(activity));
        assertTrue(purchase.f());

        // A newly built activity must also start ad-free, with the container gone and the menu
        // item hidden.
        MainActivity next = start();
        assertTrue(next.isAdFree());
        assertEquals(View.GONE, next.findViewById(R.id.ad_container).getVisibility());
        assertFalse(noAdsVisible(next));
    }

    @Test
    public void afterConsentAdsShowAndPrivacyPolicyReopensTheForm() {
        MainActivity activity = start();
        RecorderFragment recorder = (RecorderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The native ad is looked up inside the recorder fragment's adContainer field.
        View nativeAd = recorder.adContainer.findViewById(R.id.native_ad);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals("Ad", ((TextView) nativeAd.findViewById(R.id.native_advanced_headline)).getText().toString());

        // A rating below four stars shows the interstitial; its close button closes it.
        activity.onRating(3f, false, 0);
        idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        ViewGroup root = (ViewGroup) interstitial.findViewById(android.R.id.content);
        // The close button is taken as the second child of the content view's first child.
        View close = ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        assertTrue(close instanceof InterstitialCloseButton);
        close.performClick();
        assertFalse(interstitial.isShowing());

        // Settings replaces the recorder screen in main_content, and the banner's first child must
        // show the text "Ad".
        activity.openSettings();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        AdView banner = (AdView) bannerAd(activity);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        SettingsFragment2 settings = (SettingsFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        Preference privacy = settings.findPreference("key_pp");
        assertNotNull(privacy);
        // Tapping the privacy item must open the form again as an alert dialog. Its positive
        // button closes the form, and the item stays in the list.
        privacy.performClick();
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(form.isShowing());
        assertNotNull(settings.findPreference("key_pp"));
    }
}
