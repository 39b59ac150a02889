/*
 * Hosts the app's single screen. It swaps fragments into the main content area, keeps its own back
 * stack of fragment tags, and owns the banner, native and interstitial ad objects, the billing
 * client, consent gathering and the record-permission flow. onCreate reads the cached ad-free flag
 * and builds the banner and both native managers only when that flag is false. It then starts
 * billing and consent and shows the recorder fragment. Billing callbacks overwrite adsRemoved,
 * which most ad methods check first, while the rest catch Throwable. showFragment is the only
 * writer of currentFragment and currentFragmentTag, which onBackPressed and the open methods read.
 */
package app.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.prilano.voicerecorder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.Analytics;
import app.ads.AdRevenueListener;
import app.ads.BannerAdHolder;
import app.ads.InterstitialAdManager;
import app.ads.NativeAdCallback;
import app.ads.NativeAdManager;
import app.consent.ConsentManager;
import app.consent.ResultCallback;
import app.rating.RatePrompt;
import app.recorder.ui.BaseFragment;
import app.recorder.ui.CalibrationFragment;
import app.recorder.ui.RecorderFragment;
import app.recorder.ui.SectionListener;
import app.recorder.ui.SettingsFragment;
import app.recorder.ui.SettingsFragment2;
import app.recordings.RecordingsFragment;
import p1.f_2;
import toast.ToastHelper;
import ui.drawer.DrawerSetup;
import ui.drawer.DrawerViews;

/**
 * The f_2 method e is implemented below and passes each purchase in its list to handlePurchase.
 */
public class MainActivity extends AppCompatActivity
        implements SectionListener, f_2, ToastHelper.RatingListener {
    /**
     * Preference key under which the ad-free flag is cached between launches. It is public static
     * so other code can read the same key.
     */
    public static String adsPurchasedPrefKey = "sett_music_1";
    /**
     * Product id that is searched for in each purchase's b() list and used in the product query.
     */
    static String noAdsSku = "no_ads";
    private com.android.billingclient.api.BillingClient billingClient;
    SharedPreferences prefs;
    BannerAdHolder bannerAd;
    InterstitialAdManager interstitialAd = new InterstitialAdManager();
    NativeAdManager nativeAdFirst;
    NativeAdManager nativeAdSecond;
    DrawerViews mainUi = new DrawerViews();
    /**
     * Maps a tag to the fragment saved under it. It is kept in step with backStackTags, and
     * onBackPressed tests this map's size but pops from the list.
     */
    HashMap<String, Fragment> backStackFragments;
    /**
     * Push order of saved tags; the last entry is the screen that back returns to.
     */
    ArrayList<String> backStackTags;
    /**
     * Tags of fragments shown with isDialog set; removeFromStacks drops them so back skips those
     * screens.
     */
    ArrayList<String> pendingRemoveTags;
    Fragment currentFragment;
    String currentFragmentTag;
    View adContainer;
    public boolean adsRemoved = false;
    boolean rateDialogShown;
    /**
     * Stays null until the product query's callback assigns its list; launchPurchaseFlow does
     * nothing while it is null or empty.
     */
    List<com.android.billingclient.api.ProductDetails> productDetails = null;
    boolean returnedFromSettings;
    boolean billingReady = false;
    /**
     * Number of permissions from the last request still awaiting a result;
     * onRequestPermissionsResult subtracts from it.
     */
    int pendingPermissionCount = 0;
    ConsentManager adConsent = ConsentManager.getInstance();
    /**
     * True on API 28 and below, where WRITE_EXTERNAL_STORAGE is requested and checked alongside
     * RECORD_AUDIO.
     */
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Back is handled in a fixed order: an open drawer closes first, then the activity's own stack
     * pops, then the rate prompt may take the press, and only then does the default back run.
     */
    @Override
    public void onBackPressed() {
        if (mainUi != null && mainUi.drawerLayout != null && mainUi.drawerLayout.isDrawerOpen(mainUi.navList)) {
            mainUi.drawerLayout.closeDrawer(mainUi.navList);
        } else if (backStackFragments.size() > 0) {
            // Pops the newest tag and shows its fragment with animateWipeToLeft false, so the
            // screen being left is not pushed again. With tags [recorder, recordings], the
            // recordings fragment is shown and the stack becomes [recorder].
            String key = backStackTags.remove(backStackTags.size() - 1);
            showFragment(backStackFragments.remove(key), key, false, false, false);
        } else {
            // Runs any committed fragment transaction before the activity may finish.
            getSupportFragmentManager().executePendingTransactions();
            if (!showRateIfNeeded(this)) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The package name plus "_preferences" is the file Android uses for default shared
        // preferences, so showRateIfNeeded and updateRateFlag read the same data through
        // PreferenceManager.
        prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // With the cached flag true, no ad objects are built, so bannerAd, nativeAdFirst and
        // nativeAdSecond stay null. Callers check adsRemoved or null first, or catch Throwable.
        adsRemoved = prefs.getBoolean(adsPurchasedPrefKey, false);

        adContainer = findViewById(R.id.ad_container);

        if (!adsRemoved) {
            // The banner gets the right-to-left flag, and each revenue report is logged under two
            // event names, as the native and interstitial listeners do.
            bannerAd = new BannerAdHolder((ViewGroup) findViewById(R.id.ad_container), getResources().getString(R.string.key_banner), this, getResources().getBoolean(R.bool.is_right_to_left), new AdRevenueListener() {
                @Override
                public void onRevenue(Bundle bundle) {
                    Analytics.getInstance().logEvent("ad_revenue", bundle);
                    Analytics.getInstance().logEvent("ad_revenue2", bundle);
                }
            });
            nativeAdFirst =
                    new NativeAdManager(
                            getApplicationContext(), "ca-app-pub-0000000000000000/0000000001", new AdRevenueListener() {
                        @Override
                        public void onRevenue(Bundle bundle) {
                            Analytics.getInstance().logEvent("ad_revenue", bundle);
                            Analytics.getInstance().logEvent("ad_revenue2", bundle);
                        }
                    });
            nativeAdSecond =
                    new NativeAdManager(
                            getApplicationContext(), "ca-app-pub-0000000000000000/0000000002", new AdRevenueListener() {
                        @Override
                        public void onRevenue(Bundle bundle) {
                            Analytics.getInstance().logEvent("ad_revenue", bundle);
                            Analytics.getInstance().logEvent("ad_revenue2", bundle);
                        }
                    });

            // The AdChoices corner of both native ads follows the layout direction resource.
            nativeAdSecond.setTopRightAdChoices(getResources().getBoolean(R.bool.is_right_to_left));
            nativeAdFirst.setTopRightAdChoices(getResources().getBoolean(R.bool.is_right_to_left));
        }

        Analytics.getInstance().init(getApplicationContext());

        backStackFragments = new HashMap<>();
        backStackTags = new ArrayList<>();
        pendingRemoveTags = new ArrayList<>();

        // Built once per onCreate; onDestroy calls b() on it when it is not null.
        billingClient = com.android.billingclient.api.BillingClient.d(this).d(this).b().a();

        billingClient.g(
                new p1.c_2() {
                    @Override
                    public void a(com.android.billingclient.api.BillingResult billingResult) {
                        // The purchase query and the product query are issued only when the
                        // result's b() is 0; the b() callback below does nothing.
                        if (billingResult.b() == 0) {
                            billingClient.f(p1.g_2.a().b("inapp").a(), new p1.e_2() {

                                @Override
                                public void a(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
                                    if (billingResult.b() == 0 && list != null) {
                                        // The flag ends true if any purchase's b() list contains
                                        // noAdsSku. Both the field and the cached preference are
                                        // then set to that result, so a false result makes the
                                        // next launch build ads again.
                                        boolean adFree = false;
                                        for (Purchase purchase : list) {
                                            if (purchase.b().contains(noAdsSku)) {
                                                adFree = true;
                                            }
                                        }
                                        adsRemoved = adFree;
                                        if (adsRemoved) {
                                            refreshCurrentFragment();
                                        }
                                        prefs.edit().putBoolean(adsPurchasedPrefKey, adFree).apply();
                                    }
                                    // Set after every purchase-query callback, whether or not the
                                    // result was usable.
                                    billingReady = true;
                                }
                            });
                            // Asks for details of the single noAdsSku product of type "inapp".
                            com.android.billingclient.api.QueryProductDetailsParams queryProductDetailsParams =
                                    com.android.billingclient.api.QueryProductDetailsParams.a()
                                            .b(
                                                    new ArrayList<com.android.billingclient.api.QueryProductDetailsParams.Product>() {
                                                        {
                                                            add(
                                                                    com.android.billingclient.api.QueryProductDetailsParams.Product.a()
                                                                            .b(noAdsSku)
                                                                            .c("inapp")
                                                                            .a());
                                                        }
                                                    })
                                            .a();
                            billingClient.e(queryProductDetailsParams,
                                    new p1.d_2() {
                                        @Override
                                        public void a(com.android.billingclient.api.BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> productDetailsList) {
                                            // Stored as delivered, which may be null.
                                            productDetails = productDetailsList;
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void b() {

                    }
                });

        // When consent is gathered, the interstitial is set up first and then the ads of whichever
        // fragment is found are updated. With ads removed, initInterstitial only refreshes the
        // current fragment.
        adConsent.gatherConsent(getApplicationContext(), this, new ResultCallback() {
            @Override
            public void onResult(boolean canRequestAds, boolean formShown) {
                initInterstitial();
                updateAdVisibility(formShown);
            }
        });

        // currentFragment is still null here because showHomeFragment runs below. The call
        // therefore only hides the ad container.
        if (adsRemoved) {
            refreshCurrentFragment();
        }

        // setToolbarTitle also rebuilds mainUi, which setNavigationItem and onBackPressed use.
        setToolbarTitle(R.string.app_name);
        showHomeFragment();
    }

    /**
     * Hides the bottom ad container, then lets the current screen redraw without ads. Recorder and
     * recordings screens get onLoaded, the SettingsFragment2 screen refreshes its no-ads menu, and
     * other screens are left alone.
     */
    private void refreshCurrentFragment() {
        if (adContainer != null) adContainer.setVisibility(View.GONE);

        if (currentFragment != null && currentFragmentTag != null) {
            if (RecorderFragment.TAG.equals(currentFragmentTag) ||
                    RecordingsFragment.TAG.equals(currentFragmentTag)) {
                ((BaseFragment) currentFragment).onLoaded();
            } else if (SettingsFragment2.TAG.equals(currentFragmentTag)) {
                ((SettingsFragment2) currentFragment).refreshNoAdsMenu();
            }
        }
    }

    /**
     * Passed to the interstitial as a callback. It loads the banner with false and then both
     * native ads.
     */
    private void resetAds() {
        // null when the launch began with the cached ad-free flag
        if (bannerAd != null) {
            bannerAd.loadAd(this, false);
        }
        loadNativeAdFirst(this);
        loadNativeAdSecond(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.b();
        }
    }

    /**
     * The counter is read from the default preferences of the given activity, while the toast is
     * shown on this activity. A count below 1 shows the welcome toast and returns true, so that
     * back press does not close the app; from 1 upward it returns false.
     */
    public boolean showRateIfNeeded(FragmentActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int currentCount = prefs.getInt("show_rate_counter", 0);
        if (currentCount < 1) {
            RatePrompt.showWelcomeToast(this, 1);
            return true;
        }
        return false;
    }

    public void openRecordings(String newFileName) {
        // Does nothing when recordings is already current; otherwise it pushes the current screen
        // and shows the list with the new file name.
        if (!RecordingsFragment.TAG.equals(currentFragmentTag)) {
            showFragment(RecordingsFragment.newInstance(newFileName), RecordingsFragment.TAG, true, false, false);
            removeFromStacks(pendingRemoveTags);
        }
    }

    public void showHomeFragment() {
        // Pushes the current screen unless the recorder is already current; onCreate reaches here
        // with no current fragment, so nothing is pushed.
        if (!RecorderFragment.TAG.equals(currentFragmentTag)) {
            showFragment(RecorderFragment.newInstance(), RecorderFragment.TAG, true, false, false);
            removeFromStacks(pendingRemoveTags);
        }
    }

    public void openAppSettings(final Activity activity) {
        // Does nothing for a null activity. It opens the system details page for this package, and
        // the NO_HISTORY and EXCLUDE_FROM_RECENTS flags keep that page out of the task history and
        // the recents list.
        if (activity == null) return;
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(i);
    }

    public void setAdVisible(boolean visible) {
        // Has no effect once ads are removed, so the GONE set by refreshCurrentFragment stays.
        // Visibility is only written when it differs from the requested state.
        if (!adsRemoved) {
            if (adContainer != null &&
                    ((visible && adContainer.getVisibility() != View.VISIBLE)
                            || (!visible && adContainer.getVisibility() == View.VISIBLE))) {
                adContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 111 is the request code used by requestRecordPermissions.
            case 111: {
                for (int p : grantResults) {
                    // permissionOK is read from the current grant state, not from the entry.
                    // Denied notifications with audio granted therefore give true and no dialog,
                    // while a denied audio entry shows the dialog once.
                    boolean permissionOK = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (isLegacyStorage()) {
                        permissionOK = permissionOK && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    }
                    if (!permissionOK && p != PackageManager.PERMISSION_GRANTED) {
                        showPermissionDialog();
                        // one dialog covers every entry of the result
                        break;
                    }
                }
                // The consent form is shown only once this count reaches zero or below;
                // requestRecordPermissions sets it to the number of permissions asked for, and one
                // result answers all the permissions it lists.
                pendingPermissionCount -= permissions.length;
                // Asking for audio and storage sets the count to 2, and a result listing both
                // brings it to 0, which opens the form.
                if (pendingPermissionCount <= 0) {
                    adConsent.showConsentForm(this, false, new ResultCallback() {
                        @Override
                        public void onResult(boolean canRequestAds, boolean formShown) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSectionSelected(int section) {
        // Highlights the drawer row; sections 0 and 1 hide the bottom banner, 2 shows it, and any
        // other value leaves it as it is.
        setNavigationItem(section);

        switch (section) {
            case 0:
            case 1:
                setAdVisible(false);
                break;
            case 2:
                setAdVisible(true);
                break;
        }
    }

    /**
     * Finds the first screen present, checking recorder, then recordings, then SettingsFragment2,
     * and updates only that one: a native ad in the recorder's container, an adapter refresh for
     * the list, or the bottom banner for settings.
     */
    public void updateAdVisibility(final boolean formShown) {
        RecorderFragment recordFragment = (RecorderFragment) getSupportFragmentManager().findFragmentByTag(RecorderFragment.TAG);
        if (recordFragment != null) {
            showNativeAd(recordFragment.adContainer, 0);
        } else {
            RecordingsFragment listFragment = (RecordingsFragment) getSupportFragmentManager().findFragmentByTag(RecordingsFragment.TAG);
            if (listFragment != null) {
                listFragment.refreshAdapter();
            } else {
                SettingsFragment2 settingsFragment = (SettingsFragment2) getSupportFragmentManager().findFragmentByTag(SettingsFragment2.TAG);
                if (settingsFragment != null) {
                    setAdVisible(true);
                }
            }
        }
    }

    /**
     * Removes each tag from both the list and the map. A tag that is absent is ignored, and the
     * list loses only its first matching entry.
     */
    public void removeFromStacks(ArrayList<String> tagList) {
        for (String tag : tagList) {
            backStackTags.remove(tag);
            backStackFragments.remove(tag);
        }
    }

    public void reloadBannerAds() {
        // Loads the banner with true, where resetAds passes false, then reloads both native ads.
        if (!adsRemoved) {
            if (bannerAd != null) {
                bannerAd.loadAd(this, true);
            }
            loadNativeAdFirst(this);
            loadNativeAdSecond(this);
        }
    }

    /**
     * The single path for switching the main screen. refresh empties both stacks first. With
     * animateWipeToLeft, the outgoing screen is pushed and any stacked entry for the incoming tag
     * is dropped, so a screen is never both shown and waiting below.
     */
    public void showFragment(Fragment fragment, String tag, boolean animateWipeToLeft, boolean refresh, boolean isDialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (refresh) {
            backStackTags.clear();
            backStackFragments.clear();
        }
        //Save current fragment
        if (currentFragment != null && animateWipeToLeft) {
            if (backStackTags.contains(tag)) {
                backStackTags.remove(tag);
                backStackFragments.remove(tag);
            }
            backStackTags.add(currentFragmentTag);
            backStackFragments.put(currentFragmentTag, currentFragment);
            if (isDialog) {
                // The incoming dialog's tag is recorded, so the next non-dialog show removes it
                // after pushing it. Opening more settings from SettingsFragment2 and then the
                // recorder leaves SettingsFragment2 on top, and back skips the dialog screen.
                pendingRemoveTags.add(tag);
            }
        }
        //new fragment
        ft.replace(R.id.main_content, fragment, tag);
        // commit is asynchronous, but the current fields are updated at once, so later calls see
        // the new tag before the transaction has run.
        ft.commit();
        currentFragment = fragment;
        currentFragmentTag = tag;
        if (!isDialog) {
            //Clear dialogs
            removeFromStacks(pendingRemoveTags);
        }
    }

    public void setNavigationItem(int section) {
        // Needs mainUi from setToolbarTitle; the adapter field is used without a null check.
        mainUi.adapter.setSelectedPosition(section);
    }

    /**
     * Requests directly when no rationale is due for audio and, on legacy storage, none is due for
     * storage either. Otherwise it shows the explanation dialog and returns false. It returns true
     * only when requestRecordPermissions does.
     */
    public boolean ensurePermissions() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !isLegacyStorage())) {
            return requestRecordPermissions();
        } else {
            showPermissionDialog();
        }
        return false;
    }


    /**
     * Builds the list of permissions still missing: notifications on API 33 and up, but only when
     * not granted and no rationale is due, then audio, then storage on legacy devices. With any
     * missing, it records the count, requests them under code 111 and returns false. With none
     * missing, it shows the consent form and returns true only on API 28 and below.
     */
    public boolean requestRecordPermissions() {
        List<String> permsList = new ArrayList<>(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                permsList.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permsList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (isLegacyStorage() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String[] permsArray = new String[permsList.size()];
        for (int i = 0; i < permsArray.length; i++) {
            permsArray[i] = permsList.get(i);
        }

        if (permsList.size() > 0) {
            pendingPermissionCount = permsList.size();
            ActivityCompat.requestPermissions(this, permsArray, 111);
            return false;
        } else {
            adConsent.showConsentForm(this, false, new ResultCallback() {
                @Override
                public void onResult(boolean canRequestAds, boolean formShown) {
                }
            });
        }
        return isLegacyStorage();
    }

    /**
     * Only registers a callback that renders into the container once the ad for index 0 or 1
     * loads. It starts no load itself, and other index values are ignored.
     */
    public void loadNativeAd(final ViewGroup googleNativeContainer, final int index) {
        try {
            if (!adsRemoved) {
                if (index == 0) {
                    nativeAdFirst.setCallback(new NativeAdCallback() {
                        public void onAdLoaded() {
                            showNativeAd(googleNativeContainer, index);
                        }
                    });
                } else if (index == 1) {
                    nativeAdSecond.setCallback(new NativeAdCallback() {
                        public void onAdLoaded() {
                            showNativeAd(googleNativeContainer, index);
                        }
                    });
                }
            }
        } catch (Throwable th) {
        }
    }

    public void showNativeAd(final ViewGroup googleNativeContainer, int index) {
        try {
            // Renders only while ads are on and consent allows requests. A null container is
            // skipped, and both indexes use the same layout and view ids.
            if (!adsRemoved && adConsent.canRequestAds()) {
                if (googleNativeContainer != null) {
                    if (index == 0) {
                        nativeAdFirst.render(googleNativeContainer, this, R.layout.ad_unified, R.id.native_ad,
                                R.id.native_advanced_headline,
                                R.id.native_advanced_body,
                                R.id.native_advanced_call_to_action,
                                R.id.native_advanced_app_icon);
                    } else if (index == 1) {
                        nativeAdSecond.render(googleNativeContainer, this, R.layout.ad_unified, R.id.native_ad,
                                R.id.native_advanced_headline,
                                R.id.native_advanced_body,
                                R.id.native_advanced_call_to_action,
                                R.id.native_advanced_app_icon);
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Registers the caller's callback on the manager for index 0 or 1, and does nothing once ads
     * are removed.
     */
    public void setNativeAdListener(NativeAdCallback listener, int index) {
        try {
            if (!adsRemoved) {
                if (index == 0) {
                    nativeAdFirst.setCallback(listener);
                } else if (index == 1) {
                    nativeAdSecond.setCallback(listener);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Sets the callback to null and then loads again, for index 0 or 1 only.
     */
    public void reloadNativeAd(int index) {
        try {
            if (!adsRemoved) {
                if (index == 0) {
                    nativeAdFirst.setCallback(null);
                    loadNativeAdFirst(this);
                } else if (index == 1) {
                    nativeAdSecond.setCallback(null);
                    loadNativeAdSecond(this);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Loads with this activity rather than the parameter; a Throwable, including one from a
     * manager never built, is swallowed.
     */
    public void loadNativeAdFirst(Activity activity) {
        try {
            nativeAdFirst.loadAd(this, false);
        } catch (Throwable th) {
        }
    }

    public void loadNativeAdSecond(Activity activity) {
        try {
            nativeAdSecond.loadAd(this, false);
        } catch (Throwable th) {
        }
    }

    /**
     * Uses only the first product-details entry, and only once the product query has filled the
     * list; it then passes the params and this activity to c().
     */
    public void launchPurchaseFlow() {
        try {
            if (billingClient != null && productDetails != null && productDetails.size() > 0) {
                List<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams>() {
                    {
                        add(com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.a()
                                .b(productDetails.get(0))
                                .a());
                    }
                };
                com.android.billingclient.api.BillingFlowParams billingFlowParams =
                        com.android.billingclient.api.BillingFlowParams.a()
                                .b(paramsList).a();
                billingClient.c(this, billingFlowParams);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public boolean isAdFree() {
        return adsRemoved;
    }

    /**
     * A purchase listing noAdsSku turns ads off for this run, but the preference is not written
     * here; the purchase query in a later onCreate writes it. The acknowledge params are then
     * built from d() only when c() is 1 and f() is false, and the reply callback is empty.
     */
    void handlePurchase(Purchase purchase) {
        List<String> skus = purchase.b();
        if (skus != null && skus.contains(noAdsSku)) {
            adsRemoved = true;
            refreshCurrentFragment();
        }
        // purchase state 1 means purchased
        if (purchase.c() == 1) {
            if (!purchase.f()) {
                p1.a_2 acknowledgePurchaseParams =
                        p1.a_2.b()
                                .b(purchase.d())
                                .a();
                billingClient.a(acknowledgePurchaseParams, new p1.b_2() {
                    @Override
                    public void a(com.android.billingclient.api.BillingResult billingResult) {
                    }
                });
            }
        }
    }

    @Override
    public void e(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
        // Purchases are handled only when b() is 0 and the list is non-null; the other branch only
        // reads b().
        if (billingResult.b() == 0
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            billingResult.b();
        }
    }

    /**
     * Shown through the fragment's own show call rather than showFragment, so the stacks and the
     * current fields stay unchanged.
     */
    public void openCalibration() {
        CalibrationFragment sheetFragment = CalibrationFragment.newInstance();
        sheetFragment.show(getSupportFragmentManager(), CalibrationFragment.TAG);
    }

    /**
     * The dialog cannot be dismissed by tapping outside; cancel just closes it.
     */
    public void showPermissionDialog() {
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial. When it is false for audio and storage, OK opens the
                // system settings page and sets returnedFromSettings; otherwise OK asks again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.RECORD_AUDIO)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        ) {
                    openAppSettings(MainActivity.this);
                    returnedFromSettings = true;
                } else {
                    MainActivity.this.requestRecordPermissions();
                }
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_pop_up_title)
                .setMessage(R.string.no_record_permission)
                .setPositiveButton(R.string.button_ok, okListener)
                .setNegativeButton(R.string.button_cancel, cancelListener)
                .setCancelable(false)
                .create()
                .show();
    }

    public void openSettings() {
        // Does nothing when SettingsFragment2 is already current; otherwise it pushes the current
        // screen.
        if (!SettingsFragment2.TAG.equals(currentFragmentTag)) {
            showFragment(SettingsFragment2.newInstance(), SettingsFragment2.TAG, true, false, false);
            removeFromStacks(pendingRemoveTags);
        }
    }

    public void openMoreSettings() {
        // isDialog is true, so this screen's tag is queued for removal and the call keeps
        // pendingRemoveTags intact.
        showFragment(SettingsFragment.newInstance(), SettingsFragment.TAG, true, false, true);
    }

    @Override
    public void onRating(float rating, boolean fromGoogle, int offset) {
        // Forwards the rating and offset to RatePrompt along with the interstitial manager.
        RatePrompt.onRatingResult(this, interstitialAd, true, rating, offset);
    }

    public void initInterstitial() {
        // With ads on, it sets up the interstitial at most once, guarded by loadRequested, and
        // passes resetAds as a callback; with ads removed, it only refreshes the current screen.
        if (!adsRemoved) {
            if (interstitialAd != null && !interstitialAd.loadRequested) {
                interstitialAd.initialize(getApplicationContext(), getString(R.string.key_interstetial), true, this::resetAds, new AdRevenueListener() {
                    @Override
                    public void onRevenue(Bundle bundle) {
                        Analytics.getInstance().logEvent("ad_revenue", bundle);
                        Analytics.getInstance().logEvent("ad_revenue2", bundle);
                    }
                });
            }
        } else {
            refreshCurrentFragment();
        }
    }

    public void updateRateFlag(Activity activity) {
        // Alternates between calls. When the flag is clear and the rate counter is above 0, it
        // tries the interstitial and sets the flag only if one was shown; the next call just
        // clears it. Shown, skipped, shown gives at most every other call.
        if (!adsRemoved) {
            if (!rateDialogShown && interstitialAd != null) {
                int count = PreferenceManager.getDefaultSharedPreferences(activity).getInt("show_rate_counter", 0);
                if (count > 0) {
                    boolean ret = interstitialAd.showIfReady(this);
                    if (ret) {
                        rateDialogShown = true;
                    }
                }
            } else if (rateDialogShown) {
                rateDialogShown = false;
            }
        }
    }

    /**
     * Replaces mainUi with a newly built drawer on every call, then sets the toolbar title.
     */
    public void setToolbarTitle(int titleResId) {
        mainUi = DrawerSetup.setupDrawer(this, true);
        mainUi.toolbar.setTitle(titleResId);
    }
}
