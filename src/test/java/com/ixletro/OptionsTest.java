/*
 * Robolectric tests of the options page, the custom font on each screen and
 * CanvasCompat.saveLayerAlphaCompat. Each test has its own AppHost. The @Before gives
 * ConsentInfoManager the UMP consent information of the test application before any screen opens.
 * Results are read from stored preferences, started intents, the service's MediaPlayer volume,
 * typeface shadows and drawn pixels.
 */
package com.ixletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.birdsounds.audiobunny.R;
import com.google.android.ump.UserMessagingPlatform;
import com.ixletro.activity.OptionsPage;
import com.ixletro.activity.PlayActivity;
import com.ixletro.activity.RingtoneOptionActivity;
import com.ixletro.activity.SplashWelcomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import app.ads.ConsentInfoManager;
import canvas.compat.CanvasCompat;

/** Jobs 8, 10 and 12: options page, custom font and CanvasCompat. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final AppHost host = new AppHost();

    @Before
    public void consentInformationFromTheSplash() {
        ConsentInfoManager.INSTANCE.setConsentInformation(UserMessagingPlatform.getConsentInformation(host.app));
    }

    private OptionsPage openOptions() {
        return host.launch(OptionsPage.class, new Intent()).get();
    }

    private ActivityController<PlayActivity> openPlayer() {
        // Opens the list, taps its first row and returns the controller of the player that this
        // starts.
        return PlayerTest.tapRow(host, host.launch(MainActivity.class, new Intent()).get(), 0);
    }

    @Test
    public void playInLoopCheckboxIsStoredAndShownOnReopening() {
        CheckBox loop = openOptions().findViewById(R.id.checkBox_play_loop);
        // The box starts checked when nothing is stored. One tap stores false under play_in_loop,
        // and a freshly opened page then shows the box unchecked.
        assertTrue(loop.isChecked());
        loop.performClick();
        assertFalse(host.app.getSharedPreferences("prefrences_for_play_loop", 0).getBoolean("play_in_loop", true));
        assertFalse(((CheckBox) openOptions().findViewById(R.id.checkBox_play_loop)).isChecked());
    }

    @Test
    public void volumeSetOnThePageReachesThePlayingSoundAndIsShownOnReturn() throws Exception {
        ActivityController<PlayActivity> player = openPlayer();
        // The player is paused so the options page is the screen in front.
        player.pause();
        ActivityController<OptionsPage> options = host.launch(OptionsPage.class, new Intent());
        // Pausing the page must drop exactly one bound connection, so the page holds a binding to
        // the service only while it is shown.
        int bound = shadowOf(host.app).getBoundServiceConnections().size();
        options.pause();
        assertEquals(bound - 1, shadowOf(host.app).getBoundServiceConnections().size());
        // Resuming and idling restores the binding before the volume bar moves.
        options.resume();
        host.idle();
        ((SeekBar) options.get().findViewById(R.id.seekBar_volume_up_down)).setProgress(9);
        // Progress 9 reaches the sounding MediaPlayer as volume 0.9, at one tenth per step.
        assertEquals(0.9f, shadowOf(PlayerTest.soundingPlayer(host.service)).getLeftVolume(), 0.001f);
        player.resume();
        // Once resumed, the player shows the page's value on its own volume bar.
        assertEquals(9, ((SeekBar) player.get().findViewById(R.id.sb_vol_progress)).getProgress());
    }

    @Test
    public void rateShareAndPrivacyOpenTheirPages() {
        OptionsPage options = openOptions();
        options.findViewById(R.id.relativeLayout_rate_app).performClick();
        Intent rate = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.birdsounds.audiobunny", rate.getDataString());
        // With no app store to open the link, the tap leaves the page as it is.
        shadowOf(host.app).checkActivities(true);
        options.findViewById(R.id.relativeLayout_rate_app).performClick();
        shadowOf(host.app).checkActivities(false);

        options.findViewById(R.id.relativeLayout_share_app).performClick();
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent with the
        // app name in subject and text.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("Audio Bunny"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Audio Bunny"));

        TextView privacy = options.findViewById(R.id.tv_privacy);
        // The privacy text must carry a URLSpan and a LinkMovementMethod, or the link would show
        // but not open on a tap.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals("https://example.com/privacy", links[0].getURL());
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
    }

    /**
     * Walks the view tree depth first and asserts that each TextView, including subclasses such as
     * CheckBox, has DejaVuSans as its shadow family name. Returns how many text views it checked.
     */
    private static int assertCustomFont(View view) {
        int textViews = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews += assertCustomFont(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ShadowLegacyTypeface font = Shadow.extract(((TextView) view).getTypeface());
            assertEquals(view.toString(), "fonts/DejaVuSans.ttf", font.getFontDescription().getFamilyName());
            textViews++;
        }
        return textViews;
    }

    private static void assertScreenFont(Activity screen) {
        // Requiring a count above zero keeps the check from passing on a layout under rl_parent
        // that has no text at all.
        assertTrue(assertCustomFont(screen.findViewById(R.id.rl_parent)) > 0);
    }

    @Test
    public void everyScreenShowsItsTextInTheCustomFont() {
        assertScreenFont(host.launch(SplashWelcomeScreen.class, new Intent()).get());
        assertScreenFont(openOptions());
        MainActivity main = host.launch(MainActivity.class, new Intent()).get();
        assertScreenFont(main);
        // The player screen is reached through a row tap, since openPlayer launches the list
        // first.
        assertScreenFont(openPlayer().get());
        assertScreenFont(host.launch(RingtoneOptionActivity.class,
                new Intent().putExtra("file", "sounds/01-Robin.ogg").putExtra("position", 0)).get());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveLayerAlphaCompatDrawsTheLayerWithTheGivenAlpha() {
        // Native graphics mode makes drawing change real pixels, so the blended alpha can be read
        // back.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // On a fresh canvas the save count is 1. The call returns that count from before the layer
        // is saved, and afterwards the count is 2.
        assertEquals(1, CanvasCompat.saveLayerAlphaCompat(canvas, 0, 0, 10, 10, 128));
        assertEquals(2, canvas.getSaveCount());
        canvas.drawColor(Color.RED);
        // restore composites the red layer at alpha 128 onto the transparent bitmap. The pixel's
        // alpha is therefore 128 within 1, and its color with alpha forced to opaque is red.
        canvas.restore();
        assertEquals(128, Color.alpha(bitmap.getPixel(5, 5)), 1);
        assertEquals(Color.RED, bitmap.getPixel(5, 5) | 0xFF000000);
    }
}
