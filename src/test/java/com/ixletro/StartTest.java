package com.ixletro;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birdsounds.audiobunny.R;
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
        RecyclerView list = main.findViewById(R.id.listView_songs);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.tv_song_name)).getText());
        }
        assertEquals(3, list.getChildCount());
    }
}
