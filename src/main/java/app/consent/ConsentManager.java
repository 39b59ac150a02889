/*
 * Gathers user consent through the User Messaging Platform and reports whether ads may be
 * requested. gatherConsent queues callers, requests a consent-info update and then loads the form
 * through InfoUpdateHandler and InfoErrorHandler; the form is shown only while ads still cannot be
 * requested, and the queue is answered once through notifyCallbacks. gatherConsentWithForm is a
 * separate path that always shows the loaded form and answers only its own callback. The handler
 * classes read and write formLoading, consentForm and loadFailed directly, so these fields hold
 * the state shared across both paths.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

    public static final String TAG = "ConsentManager";

    /**
     * One shared instance, and getInstance returns whatever this field holds.
     */
    public static ConsentManager instance = new ConsentManager();

    public static ConsentManager getInstance() {
        return instance;
    }

    /**
     * Stays null until the first consent-info request starts, and while it is null canRequestAds
     * returns false.
     */
    private ConsentInformation consentInfo;
    /**
     * Set by the form-load handlers; while it is non-null, gatherConsent shows this cached form
     * instead of starting a new request.
     */
    ConsentForm consentForm;
    /**
     * Only ever set to true, by getAndSet, so the queued callbacks are answered at most once for
     * the lifetime of this object.
     */
    private final AtomicBoolean callbacksNotified = new AtomicBoolean(false);
    List<ResultCallback> callbacks = new ArrayList<>();
    /**
     * True from the start of a consent-info request until a handler or notifyCallbacks clears it.
     * While it is true, gatherConsent only queues and gatherConsentWithForm does nothing.
     */
    boolean formLoading = false;
    /**
     * Set when a form is needed but none is cached, and by InfoUpdateHandler just before it shows
     * the form.
     */
    boolean loadFailed = false;

    /**
     * The first call answers every queued callback with the given values and empties the queue.
     * Any later call does nothing, and gatherConsent then answers new callers directly.
     */
    final void notifyCallbacks(boolean canRequestAds, boolean formShown) {
        if(!callbacksNotified.getAndSet(true)) {
            formLoading = false;
            for(ResultCallback callback : callbacks) {
                callback.onResult(canRequestAds, formShown);
            }
            callbacks.clear();
        }
    }

    /**
     * Runs after a successful info update. If ads are already allowed, the queue is answered with
     * (true, false) and no form is loaded.
     */
    private void requestForm(Context context, Activity activity) {
        if(canRequestAds()) {
            notifyCallbacks(canRequestAds(), false);
            formLoading = false;
            return;
        }

        UserMessagingPlatform.loadConsentForm(context,
                new InfoUpdateHandler(
                        this,
                        activity
                ),
                new InfoErrorHandler(
                        this
                )
        );
    }

    /**
     * The info update failed, so the queue is answered with the current state before the error
     * code and message are logged.
     */
    private void logLoadError(FormError error) {
            notifyCallbacks(canRequestAds(), false);
            Log.w(TAG, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

    /**
     * The handlers carry the single caller's callback rather than the queue, so the shared queue
     * is left untouched.
     */
    private void loadFormWithCallback(Context context, Activity activity, ResultCallback callback) {

        UserMessagingPlatform.loadConsentForm(context,
                new FormLoadHandler(
                        this,
                        activity,
                        callback
                ),
                new InfoUpdateErrorHandler(
                        this,
                        activity,
                        callback
                )
        );
    }

    /**
     * The info update for gatherConsentWithForm failed; a form cached from an earlier load is
     * shown forcibly for this caller.
     */
    private void onFormLoadError(Activity activity, ResultCallback callback, FormError error) {
        formLoading = false;
        if(consentForm != null) {
            showConsentForm(activity, true, callback);
        }
    }

    public void gatherConsent(final Context context, final Activity activity, final ResultCallback callback) {
        try {
            // After the queue has been answered once, or ads are already allowed, a caller gets an
            // immediate reply. For example, a second call made after the first one finished
            // receives (canRequestAds, false) at once.
            if((callbacksNotified.get() || canRequestAds()) && consentInfo != null) {
                callback.onResult(canRequestAds(), false);
                return;
            }

            callbacks.add(callback);

            // A new consent-info request starts only when none is running and no form is cached;
            // otherwise the callback waits in the queue, released by the running request or, with
            // none running, by the cached form being shown.
            if (!formLoading && consentForm == null) {
                formLoading = true;
                final ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                // Each new request replaces the stored consent information.
                consentInfo = UserMessagingPlatform.getConsentInformation(context);
                consentInfo.requestConsentInfoUpdate(
                        activity,
                        params,
                        () -> requestForm(context, activity),
                        error -> logLoadError(error)
                );
            } else if (!formLoading) {
                // A form is cached and no request is running, so the cached form is shown
                // unforced; when it is dismissed, the null callback routes the answer to the whole
                // queue.
                showConsentForm(activity, false, null);
            }

            // If the consent state already allows ads at this point, the queue is released at
            // once, including the callback just added.
            if (canRequestAds() ) {
                notifyCallbacks(true, false);
            }
        } catch(Throwable t) {
            notifyCallbacks(false, false);
        }
    }

    /**
     * If a request is already running, this returns without calling the callback.
     */
    public void gatherConsentWithForm(final Context context, final Activity activity, final ResultCallback callback) {
        if(formLoading) return;
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        formLoading = true;
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadFormWithCallback(context, activity, callback),
                error -> onFormLoadError(activity, callback, error)
        );
    }

    public boolean canRequestAds() {
        // Returns false until a request has stored consent information.
        return consentInfo != null && consentInfo.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        // Returns true only when the consent status is one of these two codes, and false when
        // there is no consent information.
        return consentInfo != null && (consentInfo.getConsentStatus() == 3 || consentInfo.getConsentStatus() == 2);
    }

    /**
     * When showRegardless is true, the form is shown even though ads are allowed. A non-null
     * callback answers only that caller, while a null callback answers the queue.
     */
    public void showConsentForm(final Activity activity, final boolean showRegardless, final ResultCallback callback) {
        try {
            if(canRequestAds() && !showRegardless) return;
            if (consentForm != null) {
                // The dismissal listener always reports formShown as true, even when it receives
                // an error.
                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        }

                        if (callback != null) {
                            callback.onResult(canRequestAds(), true);
                        } else {
                            notifyCallbacks(canRequestAds(), true);
                        }
                    }
                });
            } else if (!showRegardless) {
                // An unforced show with no cached form only records the failure and answers no
                // one.
                loadFailed = true;
            }
        } catch(Throwable t) {
            // The form could not be shown: the waiting callers are answered with the current state.
            if (callback != null) {
                callback.onResult(canRequestAds(), false);
            } else {
                notifyCallbacks(canRequestAds(), false);
            }
        }
    }
}
