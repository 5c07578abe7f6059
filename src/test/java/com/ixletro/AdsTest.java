/*
 * Robolectric tests of the splash screen, consent handling and interstitial ads, run through real
 * activities with AppHost. Outcomes are read from started intents, shown dialogs, the service's
 * playback state and the counters in the prefrences_for_ads preferences. Two shadows swap in an ad
 * network that never fills and consent that refuses ads, so the splash's fallback paths can be
 * timed on the main looper.
 */
package com.ixletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.ixletro.activity.OptionsPage;
import com.ixletro.activity.PlayActivity;
import com.ixletro.activity.RingtoneOptionActivity;
import com.ixletro.activity.SplashWelcomeScreen;
import com.ixletro.service.MyForeGroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ads.ConsentInfoManager;

/** Jobs 1 and 9, and the consent link of job 8: splash, consent and ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final AppHost host = new AppHost();
    private final MyForeGroundService service = host.service;
    /**
     * Tests both read and write these preferences, to check the counters no_of_clicked and
     * back_from_set_as and to force them.
     */
    private final SharedPreferences adsPrefs = host.app.getSharedPreferences("prefrences_for_ads", 0);

    /** An ad network with no ad to give, which says so only after 6 s. */
    @Implements(InterstitialAd.class)
    public static class ShadowNoFillInterstitialAd {
        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
            // The failure arrives on the main looper 6000 ms after the request, so the ad is still
            // loading when the splash time limit runs out.
            new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onAdFailedToLoad(new LoadAdError("No fill")), 6000);
        }
    }

    /**
     * When a form is expected, the latest alert dialog is taken as the consent form, and its
     * positive button is pressed. The looper then idles so the consent flow can go on.
     */
    private void runSplash(boolean consentFormExpected) {
        host.launch(SplashWelcomeScreen.class, new Intent());
        if (consentFormExpected) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.idle();
        }
    }

    private void assertOneStartOfMainAndNoMore() {
        // Exactly one MainActivity start must be queued. A further 10 s of looper time must then
        // start nothing, which catches a second start from a late ad or timer callback.
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.advance(10_000);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void splashWithConsentAlreadyGivenOpensTheListOnceWithoutTheForm() {
        runSplash(true);
        host.advance(1000);
        assertOneStartOfMainAndNoMore();

        // With consent already stored, the second splash shows no new dialog, so the count stays
        // at the first run's form. Nothing starts before the 1000 ms advance.
        runSplash(false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.advance(1000);
        assertOneStartOfMainAndNoMore();
    }

    /** Consent that does not allow ads. */
    @Implements(ConsentInformation.class)
    public static class ShadowConsentWithoutAds {
        @Implementation
        protected boolean canRequestAds() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowConsentWithoutAds.class)
    public void splashOpensTheListWhenConsentDoesNotAllowAds() {
        // With ads refused, the list opens right after the form, without any time passing.
        runSplash(true);
        assertOneStartOfMainAndNoMore();
    }

    @Test
    @Config(shadows = ShadowNoFillInterstitialAd.class)
    public void splashEndsAtTheFiveSecondLimitWhenNoAdShows() {
        runSplash(true);
        // At 4500 ms nothing has started. After 600 ms more, 5100 ms in all, the list has opened,
        // even though the shadowed load fails only at 6000 ms.
        host.advance(4500);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.advance(600);
        assertOneStartOfMainAndNoMore();
    }

    private ActivityController<MainActivity> listWithPlayingSound() {
        ActivityController<MainActivity> list = host.launch(MainActivity.class, new Intent());
        // Taps the first row, and the player it opens starts the sound through the service.
        PlayerTest.tapRow(host, list.get(), 0);
        assertTrue(service.isPlaying());
        return list;
    }

    @Test
    public void ninthReturnFromThePlayerShowsTheInterstitialAndPlaybackResumesAfterIt() {
        ActivityController<MainActivity> list = listWithPlayingSound();
        // The same row view is clicked in each round. After the eight rounds, no_of_clicked must
        // read 9.
        View row = PlayerTest.laidOutList(list.get()).getChildAt(0);
        for (int i = 1; i < 9; i++) {
            list.pause().resume();
            host.idle();
            assertTrue(service.isPlaying());
            row.performClick();
        }
        assertEquals(9, adsPrefs.getInt("no_of_clicked", 0));
        // This return shows the interstitial: playback stops while it is up, and the counter drops
        // back to 1. Idling lets the ad finish and the sound resume.
        list.pause().resume();
        assertFalse(service.isPlaying());
        assertEquals(1, adsPrefs.getInt("no_of_clicked", 0));
        host.idle();
        assertTrue(service.isPlaying());

        // Coming back from elsewhere than the player counts nothing.
        list.pause().resume();
        assertEquals(1, adsPrefs.getInt("no_of_clicked", 0));
        // Sound the user paused stays paused after the next ad.
        service.pausePlayback();
        // Setting the counter to 9 and tapping the row makes the next return show the ad without
        // running the loop again.
        adsPrefs.edit().putInt("no_of_clicked", 9).commit();
        row.performClick();
        list.pause().resume();
        host.idle();
        assertEquals(1, adsPrefs.getInt("no_of_clicked", 0));
        assertFalse(service.isPlaying());
    }

    @Test
    public void backFromOptionsShowsTheAdEverySecondTime() {
        listWithPlayingSound();
        runSplash(true);
        // Each back finishes the page. On odd backs the ad is up, so the sound stops, and idling
        // lets it end and resume.
        for (int back = 1; back <= 4; back++) {
            OptionsPage options = host.launch(OptionsPage.class, new Intent()).get();
            options.onBackPressed();
            assertTrue(options.isFinishing());
            // The splash leaves the counter at 2, so the first back shows the ad.
            assertEquals(back % 2 == 0, service.isPlaying());
            host.idle();
            assertTrue(service.isPlaying());
        }
    }

    @Test
    public void backFromSetAsShowsTheAdEverySecondTimeAndStartsNoPlayback() {
        for (int back = 1; back <= 2; back++) {
            // The file and position extras name the first sound for RingtoneOptionActivity.
            Intent intent = new Intent().putExtra("file", "sounds/01-Robin.ogg").putExtra("position", 0);
            host.launch(RingtoneOptionActivity.class, intent).get().onBackPressed();
            host.idle();
            // back_from_set_as alternates between 2 and 1, since back % 2 + 1 gives 2 after the
            // first back and 1 after the second. No back starts playback.
            assertEquals(back % 2 + 1, adsPrefs.getInt("back_from_set_as", 0));
            assertFalse(service.isPlaying());
        }
    }

    @Test
    public void consentLinkShowsOnlyWhenPrivacyOptionsAreRequiredAndOpensTheirForm() {
        Activity list = host.launch(MainActivity.class, new Intent()).get();
        // A request without debug settings leaves privacy options not required, so the options
        // page keeps its consent link gone.
        ConsentInfoManager.INSTANCE.requestConsentInfo(list, new ConsentRequestParameters.Builder().build(), () -> { });
        host.idle();
        assertEquals(View.GONE, host.launch(OptionsPage.class, new Intent()).get().findViewById(R.id.tv_consent).getVisibility());

        ConsentDebugSettings eea = new ConsentDebugSettings.Builder(list)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).build();
        // With the debug geography set to the EEA, the options become required. The link then
        // shows, and a tap opens the form, checked here by its dialog title.
        ConsentInfoManager.INSTANCE.requestConsentInfo(list, new ConsentRequestParameters.Builder().setConsentDebugSettings(eea).build(), () -> { });
        host.idle();
        View consent = host.launch(OptionsPage.class, new Intent()).get().findViewById(R.id.tv_consent);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Privacy options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
