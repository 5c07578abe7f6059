package com.ixletro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixletro.service.MyForeGroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Plays the part of the Android host that Robolectric leaves out: runs MyForeGroundService for
 * bindService and startService, and tells MediaPlayer about the sound files (each plays 1 s).
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MyForeGroundService service;

    public AppHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(MyForeGroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyForeGroundService.class), service.onBind(null));
    }

    /** Hands each intent started for the service to its onStartCommand, as the system does. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 0);
        }
    }

    /** Starts a screen as the system does: created, its service intents delivered, then shown. */
    public <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        deliverStartedServices();
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    /** Launches the screen that the app started last, which must be of the given type. */
    public <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    public void idle() {
        deliverStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void advance(long millis) {
        deliverStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
