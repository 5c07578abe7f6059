/*
 * Runs the startup screen: it gathers ad consent, starts the Mobile Ads SDK, tries to show a
 * full-screen ad and then moves on to MainActivity. onCreate calls requestConsentAndAds, which
 * reaches initializeMobileAdsSdk either at once from stored consent or after the consent form
 * closes; an AtomicBoolean lets only the first call through. That call loads the ad, starts a
 * progress animation on a worker thread and posts two timers on the main-thread handler. The
 * one-second timer tries to show the ad, the five-second timer gives up and leaves, and the ad
 * becoming visible cancels the five-second timer. Leaving goes through openMainActivity, reached
 * from the timers, the ad callbacks and a consent refusal.
 */
package com.ixletro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixletro.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ads.AudioUtils;
import app.ads.ConsentInfoManager;
import app.ads.FontStyler;
import app.ads.InterstitialAdManager;

public class SplashWelcomeScreen extends Activity {
    private Handler handler = new Handler();
    private boolean waitingForMinSplash = true;
    /**
     * Shows the progress bar again and leaves for MainActivity whether the ad was dismissed or
     * could not be shown; it touches progressBar, so it relies on startProgressAnimation having
     * assigned that field.
     */
    FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            AudioUtils.logDebug("SplashWelcomeScreen", "The ad was dismissed.");
            progressBar.setVisibility(View.VISIBLE);
            openMainActivity();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AudioUtils.logDebug("SplashWelcomeScreen", "The ad failed to show.");
            progressBar.setVisibility(View.VISIBLE);
            openMainActivity();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            interstitialAd = null;
            AudioUtils.logDebug("SplashWelcomeScreen", "The ad was shown.");
        }
    };
    /**
     * Shared with the worker thread in runProgressLoop, which advances it, while updateProgressBar
     * reads it on the main thread.
     */
    int progress = 0;
    Handler progressHandler = new Handler();
    private ProgressBar progressBar;
    private Button continueButton;
    private AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private InterstitialAdManager adManager;
    private InterstitialAd interstitialAd;
    private Runnable minWaitRunnable = () -> runOnUiThread(this::onMinSplashWaitElapsed);
    private Runnable maxWaitRunnable = () -> runOnUiThread(this::onMaxSplashWaitElapsed);

    private void initializeMobileAdsSdk() {
        AudioUtils.logDebug("SplashWelcomeScreen", "initializeMobileAdsSdk() called.");
        // getAndSet returns the old value, so the first caller sees false and continues while
        // every later caller, such as the form listener after the stored-consent path, returns
        // here.
        if (adsInitialized.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
        loadOpenAppAd();
        // Posted before startProgressAnimation runs, but they fire at least one second later on
        // this same thread, so progressBar is assigned by the time they touch it.
        handler.postDelayed(minWaitRunnable, 1000L);
        handler.postDelayed(maxWaitRunnable, 5000L);
        startProgressAnimation();
    }

    /**
     * Fires after one second: it tries to show the loaded ad, or leaves at once when no ad manager
     * was created.
     */
    private void onMinSplashWaitElapsed() {
        waitingForMinSplash = false;
        AudioUtils.logDebug("SplashWelcomeScreen", "minSplashWaitRunnable called.");
        showOpenAd();
    }

    /**
     * Fires after five seconds unless an earlier step cancelled it; it clears the ad manager's
     * listener and leaves whether or not an ad appeared.
     */
    private void onMaxSplashWaitElapsed() {
        waitingForMinSplash = false;
        AudioUtils.logDebug("SplashWelcomeScreen", "maxSplashWaitRunnable called.");
        if (adManager != null) {
            adManager.setListener(null);
        }
        // Send to main activity whether the Mobile Ads SDK initializes or not.
        openMainActivity();
    }

    private void updateProgressBar() {
        progressBar.setProgress(progress);
    }

    // Advances the progress bar in steps of 2 up to 100, pausing stepDelay ms between steps
    private void runProgressLoop(int stepDelay) {
        // Each pass adds 2, so 50 passes reach 100; with the 100 ms step used by
        // startProgressAnimation that is about 5000 ms, matching the five-second timer. An
        // interrupt is printed and the loop goes on.
        while (progress < 100) {
            progress += 2;
            // Views may only be touched on the UI thread, so the update is posted to the
            // main-thread handler; the lambda reads progress when it runs, not when it is posted.
            progressHandler.post(() -> updateProgressBar());
            try {
                Thread.sleep(stepDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadConsentForm() {
        AudioUtils.logDebug("SplashWelcomeScreen", "loadConsentFormIfRequired() called.");
        // The form is shown only when the consent state requires it; the listener runs once the
        // flow ends, and an error is only logged, not treated as a refusal.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError error) {
                if (error != null) {
                    AudioUtils.logDebug("SplashWelcomeScreen", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                }
                // Without permission to request ads the SDK is never started and the user goes
                // straight on.
                if (ConsentInfoManager.consentInformation.canRequestAds()) {
                    initializeMobileAdsSdk();
                } else {
                    openMainActivity();
                }
            }
        });
    }

    private void loadOpenAppAd() {
        String str = getString(R.string.admob_open_app_ads_id);
        // An ad unit string shorter than 10 characters leaves adManager null, which showOpenAd
        // treats as no ad.
        if (str.length() < 10) {
            return;
        }
        adManager = InterstitialAdManager.instance.getInstance();
        adManager.load(this);
    }

    private void requestConsentAndAds() {
        // Debug settings make the consent flow treat the listed test devices as being in the EEA.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("YOUR_TEST_DEVICE_HASHED_ID")
                .build();
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        ConsentInfoManager.INSTANCE.requestConsentInfo(this, params, () -> loadConsentForm());
        // If stored consent already allows ads, startup does not wait for the form. The guard in
        // initializeMobileAdsSdk absorbs the later call from the form listener.
        if (ConsentInfoManager.consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void showOpenAd() {
        // No manager means no ad: the five-second timer is cancelled so this path does not reach
        // openMainActivity a second time.
        if (adManager == null) {
            handler.removeCallbacks(maxWaitRunnable);
            openMainActivity();
            return;
        }
        adManager.showAd(this, new InterstitialAdManager.ShowAdCallback() {
            @Override
            public void onAdComplete() {
                // Show main content or navigate to the next screen
                AudioUtils.logDebug("SplashWelcomeScreen", "onShowAdComplete called.");
                progressBar.setVisibility(View.VISIBLE);
                waitingForMinSplash = false;
                openMainActivity();
            }

            @Override
            public void onAdVisible() {
                // Hide loading
                AudioUtils.logDebug("SplashWelcomeScreen", "onAdVisible called.");
                progressBar.setVisibility(View.GONE);
                // Ad is visible, remove the max wait runnable
                handler.removeCallbacks(maxWaitRunnable);
            }
        });
    }

    private void startProgressAnimation() {
        // progressBar is assigned only here, so this must run before any ad callback or timer that
        // changes its visibility.
        progressBar = findViewById(R.id.progressBar);
        continueButton = findViewById(R.id.button_continue);
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.GONE);
        // Start progress animation
        new Thread(() -> runProgressLoop(100)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception in layout, font or consent setup is only printed, and the remaining steps
        // in this block, including the preference writes, are skipped.
        try {
            setContentView(R.layout.splash_welcome);
            FontStyler ts = new FontStyler();
            View parent_layout = findViewById(R.id.rl_parent);
            ts.applyFont(parent_layout, SplashWelcomeScreen.this);
            requestConsentAndAds();

            // Resets several ad-related counters and flags on each launch; each commit writes
            // synchronously on the main thread.
            SharedPreferences prefs = getSharedPreferences("prefrences_for_ads", MODE_PRIVATE);
            prefs.edit().putBoolean("isAddFinish", false).commit();
            prefs.edit().putBoolean("goingInToApp", true).commit();
            prefs.edit().putInt("no_of_clicked", 1).commit();
            prefs.edit().putInt("back_from_set_as", 1).commit();
            prefs.edit().putInt("back_from_option", 2).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing both timers stops them from firing after the screen is destroyed.
        handler.removeCallbacks(minWaitRunnable);
        handler.removeCallbacks(maxWaitRunnable);
        super.onDestroy();
    }

    // Opens MainActivity and closes the splash screen
    public void openMainActivity() {
        Intent detailsActivity = new Intent(this, MainActivity.class);
        startActivity(detailsActivity);
        SplashWelcomeScreen.this.finish();
    }
}
