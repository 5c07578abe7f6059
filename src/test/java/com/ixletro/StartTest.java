/*
 * Drives the launch path: the splash screen shows a consent dialog, its positive button is
 * pressed, the host is idled and advanced by 1000, and the activity that the splash starts is
 * followed as MainActivity. The test then checks the main screen's layout and that three song rows
 * are shown.
 */
package com.ixletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdView;
import com.ixletro.activity.SplashWelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @Test
    public void splashAsksConsentThenShowsTheSongList() {
        SplashWelcomeScreen splash = host.launch(SplashWelcomeScreen.class, new Intent()).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        host.advance(1000);
        MainActivity main = host.follow(MainActivity.class).get();
        // As the launched window lays it out: the list keeps the room above a banner-high ad.
        RecyclerView list = main.findViewById(R.id.listView_songs);
        ViewGroup ads = main.findViewById(R.id.llbottom_for_ads);
        AdView banner = (AdView) ads.getChildAt(0);
        // The banner must be 50 dp high, converted at the screen density. For example, at density
        // 2.0 that is 100 px.
        assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), banner.getHeight());
        assertTrue(list.getHeight() > 0 && list.getBottom() <= ads.getTop());
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.tv_song_name)).getText());
        }
        assertEquals(3, list.getChildCount());
    }
}
