/*
 * Robolectric tests that drive MainActivity the way a user does: they tap drawer rows, press back,
 * and answer the permission and rate dialogs. Each test then checks which fragment fills the main
 * content container, which drawer row is highlighted, which intents were started, which dialogs
 * are showing, the stored rate counter, and whether the activity is finishing. The helpers start,
 * current, pick and highlighted are shared by all tests, and backShowsRatePrompt feeds its prompt
 * into rate. Each test builds its own activity, but preferences persist within a test, so a second
 * start sees the earlier rating.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.prilano.voicerecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import app.rating.RatePrompt;
import app.recorder.ui.RecorderFragment;
import app.recorder.ui.SettingsFragment2;
import app.recordings.RecordingsFragment;
import ui.drawer.DrawerItem;

/**
 * A fixed width and height give the decor view a real size, which pick needs because it allocates
 * a bitmap of that size to draw into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the Launcher's phone-sized screen
public class MainActivityTest {

    private static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // and its first fragment is attached when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment current(MainActivity activity) {
        // Returns whatever fragment currently sits in the main content container, or null if there
        // is none; the tests compare its type to tell which screen is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps a drawer entry as a user does: opens the drawer, clicks the row, lets it settle. */
    private static void pick(MainActivity activity, int position) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView nav = activity.findViewById(R.id.nav_view);
        // Opening without animation means the click below lands on a drawer that is already open;
        // the loop only has to wait out the close that the click starts.
        drawer.openDrawer(nav, false);
        // The row view is built from the adapter so the click carries a real view; position
        // doubles as the id.
        nav.performItemClick(nav.getAdapter().getView(position, null, nav), position, position);
        // The host draws frames until the drawer's closing slide settles.
        View decor = activity.getWindow().getDecorView();
        // Each pass draws the whole decor into this bitmap, and the drawer's slide advances from
        // its draw pass, so idling alone would not move it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 50 steps of 20 ms, one second of clock; if the drawer is still open after that,
        // the assertion below fails.
        for (int i = 0; i < 50 && drawer.isDrawerOpen(nav); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
        // Runs anything still queued on the main looper before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("drawer closed", drawer.isDrawerOpen(nav));
    }

    private static boolean highlighted(MainActivity activity, int position) {
        ListView nav = activity.findViewById(R.id.nav_view);
        // Builds a fresh row for the position each time, so the result reflects the adapter's
        // current selection rather than a recycled view.
        return nav.getAdapter().getView(position, null, nav).findViewById(R.id.title).isSelected();
    }

    @Test
    public void startShowsToolbarDrawerRecorderAndAsksForPermissions() {
        // The controller stops after create so the toolbar's initial title can be read before the
        // recorder screen replaces it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Toolbar toolbar = controller.get().findViewById(R.id.my_toolbar);
        assertEquals("Voice Recorder", toolbar.getTitle().toString());
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        // The recorder screen, once shown, titles the toolbar with its idle status.
        assertEquals(activity.getString(R.string.menu_recorder_title), toolbar.getTitle().toString());
        ListView nav = activity.findViewById(R.id.nav_view);
        // The drawer's five rows, in this order, are the indexes the other tests pick by: 0
        // Recorder, 1 Recordings, 2 Settings, 3 Share, 4 Our apps.
        assertEquals(5, nav.getAdapter().getCount());
        String[] titles = new String[5];
        for (int i = 0; i < 5; i++) {
            titles[i] = ((DrawerItem) nav.getAdapter().getItem(i)).title;
        }
        assertEquals(Arrays.asList("Recorder", "Recordings", "Settings", "Share", "Our apps"), Arrays.asList(titles));
        assertTrue(current(activity) instanceof RecorderFragment);
        assertTrue(highlighted(activity, 0));

        // No permissions are granted in this test, so starting the activity requests them itself,
        // with request code 111; the test reads that request back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // The user refuses both asked for: one permission dialog shows.
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(111, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Counting only dialogs that are still showing checks that two denials lead to one dialog,
        // not one per permission.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.permission_pop_up_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void drawerEntriesOpenScreensAndIntentsAndBackWalksTheStack() {
        MainActivity activity = start();
        // Each pick replaces the main content and moves the highlight; the screens are kept on a
        // back stack, as the back walk below shows.
        pick(activity, 1);
        assertTrue(current(activity) instanceof RecordingsFragment);
        assertTrue(highlighted(activity, 1));
        assertFalse(highlighted(activity, 0));
        pick(activity, 2);
        assertTrue(current(activity) instanceof SettingsFragment2);
        assertTrue(highlighted(activity, 2));

        pick(activity, 3);
        // The Share row starts a chooser that wraps a send intent whose text is the rate_text
        // string.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.rate_text), share.getStringExtra(Intent.EXTRA_TEXT));
        pick(activity, 4);
        // The Our apps row starts a view intent on a store web address.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/"));

        // Back walks Settings -> Recordings -> Recorder, then the empty stack gives the rate prompt.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof RecordingsFragment);
        assertTrue(highlighted(activity, 1));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof RecorderFragment);
        assertTrue(highlighted(activity, 0));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /**
     * Presses back on a freshly started activity whose back stack is empty, checks that the prompt
     * titled with the app name is showing while the activity stays, and returns the prompt for
     * rate.
     */
    private static AlertDialog backShowsRatePrompt(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(prompt).getTitle().toString());
        assertFalse(activity.isFinishing());
        return prompt;
    }

    /** Taps the middle of the n-th star drawn on the shown bar, then OK, as a user does. */
    private static void rate(AlertDialog prompt, int star) {
        // Lets the dialog lay out first so the bar has a height to take y from.
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt's custom view is a group whose first child is the rating bar.
        RatingBar bar = (RatingBar) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0);
        // Takes the centre of star n as left padding plus (n - 0.5) star widths, using the
        // progress drawable's intrinsic width as one star's width; for example, star 4 with no
        // padding and 48-px stars gives x = 168.
        float x = bar.getPaddingLeft() + (star - 0.5f) * bar.getProgressDrawable().getIntrinsicWidth();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 100 ms apart at the same point make a tap, and the bar sets its rating
        // from the touch's x.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(star, bar.getRating(), 0f);
        // OK hands the chosen rating to the activity; callers check what it did with it.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOnEmptyStackAsksForRatingOnceThenHighRatingFinishes() {
        MainActivity activity = start();
        AlertDialog prompt = backShowsRatePrompt(activity);
        // The prompt ends only through its button: back on it leaves it open, and back on the
        // activity neither leaves nor shows the prompt again.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Four stars finishes the activity, stores a rate counter of 1 and writes an Analytics log
        // line starting with "rate".
        rate(prompt, 4);
        assertTrue(activity.isFinishing());
        assertEquals(1, RatePrompt.getPreferences(activity).getInt("show_rate_counter", 0));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("rate")));

        // Once rated, back leaves at once.
        MainActivity again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void lowRatingStoresCounterAndStaysThenBackLeaves() {
        MainActivity activity = start();
        // Two stars keeps the activity open and sets rateDialogShown, but the counter is still
        // stored, so the next back leaves instead of prompting again.
        rate(backShowsRatePrompt(activity), 2);
        assertFalse(activity.isFinishing());
        assertTrue("interstitial offered", activity.rateDialogShown);
        assertEquals(1, RatePrompt.getPreferences(activity).getInt("show_rate_counter", 0));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
