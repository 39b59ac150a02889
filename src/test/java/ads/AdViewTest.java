/*
 * Checks that LoadAdRunnable, PauseAdRunnable and DestroyAdRunnable each forward to the AdView's
 * delegate. When the delegate throws IllegalStateException, the runnable must catch it and log it
 * under the tag "Ads". The delegate is replaced by one that records each call and, once failing is
 * set, throws after recording.
 */
package ads;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private final List<String> calls = new ArrayList<>();
    private boolean failing;

    @Test
    public void runnablesReachTheDelegateAndReportIllegalState() {
        AdView view = new AdView(RuntimeEnvironment.getApplication());
        view.delegate = new AdViewDelegate(view) {
            @Override
            public void loadAd(Bundle requestData) {
                record("load");
            }

            @Override
            public void pause() {
                record("pause");
            }

            @Override
            public void destroy() {
                record("destroy");
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        Runnable[] runnables = {new LoadAdRunnable(view, request), new PauseAdRunnable(view), new DestroyAdRunnable(view)};
        for (Runnable r : runnables) {
            r.run();
        }
        failing = true;
        // This second pass only finishes because the runnables do not pass the exceptions on.
        for (Runnable r : runnables) {
            r.run();
        }
        assertEquals(Arrays.asList("load", "pause", "destroy", "load", "pause", "destroy"), calls);
        List<String> reported = new ArrayList<>();
        // Every entry under the tag must carry the thrown exception, and their messages, in order,
        // name the AdView call that failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            assertEquals(IllegalStateException.class, item.throwable.getClass());
            reported.add(item.msg);
        }
        assertEquals(Arrays.asList("BaseAdView.loadAd", "BaseAdView.pause", "BaseAdView.destroy"), reported);
    }

    /**
     * Records before throwing, so a failing call still appears in calls.
     */
    private void record(String call) {
        calls.add(call);
        if (failing) {
            throw new IllegalStateException(call);
        }
    }
}
