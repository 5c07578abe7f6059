/*
 * Robolectric tests of the song list, the player screen, the sleep timer and the notification
 * controls. All of them play through the one MyForeGroundService that AppHost runs. tapRow,
 * laidOutList and soundingPlayer are also used by AdsTest and OptionsTest. soundingPlayer reaches
 * the service's current MediaPlayer by reflection, so its state and volume can be checked through
 * ShadowMediaPlayer. Each sound lasts 1000 ms under AppHost's media info, and the looping test
 * times its advances against that.
 */
package com.ixletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birdsounds.audiobunny.R;
import com.ixletro.activity.OptionsPage;
import com.ixletro.activity.PlayActivity;
import com.ixletro.service.MyForeGroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Jobs 2 to 5: song list, player, sleep timer and notification controls. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final AppHost host = new AppHost();
    private final MyForeGroundService service = host.service;

    static RecyclerView laidOutList(MainActivity main) {
        // Callers read rows with getChildAt, which counts only rows that have views. That works
        // because launch makes the screen visible and lays the list out.
        return main.findViewById(R.id.listView_songs);
    }

    /**
     * Set by openPlayer, so a test can press back on the list that opened the player.
     */
    private MainActivity main;

    /** Taps a row of the song list and opens the player that it starts. */
    static ActivityController<PlayActivity> tapRow(AppHost host, MainActivity main, int row) {
        laidOutList(main).getChildAt(row).performClick();
        // Robolectric records the started PlayActivity intent but opens nothing itself, so follow
        // checks the intent's class and launches the screen with it.
        return host.follow(PlayActivity.class);
    }

    private ActivityController<PlayActivity> openPlayer(int row) {
        main = host.launch(MainActivity.class, new Intent()).get();
        return tapRow(host, main, row);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field inherited from a
        // superclass would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The MediaPlayer that sounds now, inside the service's LoopPlayer. */
    static MediaPlayer soundingPlayer(MyForeGroundService service) throws Exception {
        // Two hops: first the service's player field, then that object's currentPlayer. The
        // MediaPlayer returned changes as loops and new sounds replace it.
        return (MediaPlayer) field(field(service, "player"), "currentPlayer");
    }

    private static int imageOf(PlayActivity player, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon can be
        // compared with mipmap ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String textOf(PlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachSoundAndATapPlaysIt() throws Exception {
        MainActivity main = host.launch(MainActivity.class, new Intent()).get();
        RecyclerView list = laidOutList(main);
        assertEquals(3, list.getChildCount());
        assertEquals("Owl", ((TextView) list.getChildAt(2).findViewById(R.id.tv_song_name)).getText().toString());
        // Opening the list asks for WRITE_CONTACTS as its last permission request.
        assertEquals("android.permission.WRITE_CONTACTS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        list.getChildAt(1).performClick();
        // peek leaves the intent queued, so follow can still take it.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // Row 1 carries the path of the second asset, and the service later reports position 1.
        assertEquals("sounds/02-Sparrow.ogg", intent.getStringExtra("path"));
        PlayActivity player = host.follow(PlayActivity.class).get();
        // 100 ms lets the service prepare the sound and start it.
        host.advance(100);

        assertEquals("Sparrow", textOf(player, R.id.tv_title));
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(soundingPlayer(service)).getState());
        assertEquals(R.mipmap.ic_pause_main, imageOf(player, R.id.iv_play_pause));
    }

    @Test
    public void playPauseAndNextAndPreviousWrapAround() throws Exception {
        PlayActivity player = openPlayer(0).get();
        host.advance(100);
        // Tapping play/pause once pauses the MediaPlayer and shows the play icon. A second tap
        // starts it again.
        player.findViewById(R.id.iv_play_pause).performClick();
        assertFalse(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(soundingPlayer(service)).getState());
        assertEquals(R.mipmap.ic_play_main, imageOf(player, R.id.iv_play_pause));
        player.findViewById(R.id.iv_play_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(soundingPlayer(service)).getState());

        // Left from index 0 wraps to the last sound, index 2, with its title and background. Right
        // from there wraps back to index 0.
        player.findViewById(R.id.leftButton).performClick();
        host.advance(100);
        assertEquals("Owl", textOf(player, R.id.tv_title));
        assertEquals(R.drawable.bg_owl, shadowOf(player.findViewById(R.id.rl_parent).getBackground()).getCreatedFromResId());
        assertEquals(2, service.getPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(soundingPlayer(service)).getState());

        player.findViewById(R.id.rightButton).performClick();
        assertEquals("Robin", textOf(player, R.id.tv_title));
        assertEquals(0, service.getPosition());
    }

    @Test
    public void volumeBarReachesThePlayerAndIsStored() throws Exception {
        PlayActivity player = openPlayer(0).get();
        host.advance(100);
        // A fresh start plays at 0.4, which at one tenth per step is bar value 4.
        assertEquals(0.4f, shadowOf(soundingPlayer(service)).getLeftVolume(), 0.001f);
        SeekBar volume = player.findViewById(R.id.sb_vol_progress);
        volume.setProgress(7);
        // The test calls onStopTrackingTouch by hand, as releasing the thumb would, before reading
        // the volume and the stored app_volume.
        player.onStopTrackingTouch(volume);
        assertEquals(0.7f, shadowOf(soundingPlayer(service)).getRightVolume(), 0.001f);
        assertEquals(7, player.getSharedPreferences("prefrences_for_play_loop", 0).getInt("app_volume", 0));
    }

    /**
     * Opens the TimePickerDialog from the timer icon, sets the given hours and minutes, and
     * confirms with the positive button.
     */
    private static void setTimer(PlayActivity player, int hours, int minutes) {
        player.findViewById(R.id.iv_timer).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hours, minutes);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sleepTimerCountsDownAndStopsThePlaybackAtZero() throws Exception {
        PlayActivity player = openPlayer(0).get();
        setTimer(player, 1, 1);
        host.idle();
        // The set time is 61 minutes, 01:01:00, but idling shows 01:00:59, so one second is
        // counted down at once.
        assertEquals("01:00:59", textOf(player, R.id.tv_timer));
        host.advance(10_500);
        // After 10.5 s the display reads ten seconds less, at one tick per second.
        assertEquals("01:00:49", textOf(player, R.id.tv_timer));
        assertTrue(service.isPlaying());
        // The time left, 01:00:49, is 3,649,000 ms, less than this advance. So the timer reaches
        // zero, hides its text, stops playback and restores the ic_timer icon.
        host.advance(3_800_000);
        assertEquals(View.GONE, player.findViewById(R.id.tv_timer).getVisibility());
        assertFalse(service.isPlaying());
        assertEquals(R.mipmap.ic_timer, imageOf(player, R.id.iv_timer));
    }

    @Test
    public void sleepTimerCanBeCancelled() {
        PlayActivity player = openPlayer(0).get();
        setTimer(player, 0, 30);
        host.advance(5000);
        // While a timer runs, the icon is ic_timer_off. A tap on it cancels the timer, hides the
        // text and stores 0 as selectedTime.
        assertEquals(R.mipmap.ic_timer_off, imageOf(player, R.id.iv_timer));
        player.findViewById(R.id.iv_timer).performClick();
        host.advance(5000);
        assertEquals(View.GONE, player.findViewById(R.id.tv_timer).getVisibility());
        assertEquals(0, player.getSharedPreferences("prefrences_for_play_loop", 0).getInt("selectedTime", -1));
    }

    @Test
    public void sleepTimerResumesWithTheTimeLeftWhenTheScreenComesBack() {
        ActivityController<PlayActivity> controller = openPlayer(0);
        setTimer(controller.get(), 0, 10);
        host.idle();
        controller.pause().stop();
        // Four minutes pass while the screen is away.
        android.content.SharedPreferences prefs = controller.get().getSharedPreferences("prefrences_for_play_loop", 0);
        // Moving selectionTime back by 240 ages the start by four minutes, so the value is kept in
        // seconds. Of the ten minutes, about six are left, and the resumed screen shows 00:05:5x.
        prefs.edit().putLong("selectionTime", prefs.getLong("selectionTime", 0) - 240).commit();
        controller.restart().resume();
        host.idle();
        assertTrue(textOf(controller.get(), R.id.tv_timer).startsWith("00:05:5"));

        // A destroyed screen stops counting; the next one takes the timer up again.
        controller.pause().stop().destroy();
        // After destroy, 5 s of looper time leaves the text unchanged, so the destroyed screen
        // counts no more.
        String left = textOf(controller.get(), R.id.tv_timer);
        host.advance(5000);
        assertEquals(left, textOf(controller.get(), R.id.tv_timer));
    }

    @Test
    public void soundLoopsWhileLoopingOrPlayInLoopIsSetAndOtherwiseEnds() throws Exception {
        SharedPreferences prefs = host.app.getSharedPreferences("prefrences_for_play_loop", 0);
        prefs.edit().putBoolean("play_in_loop", false).commit();
        PlayActivity player = openPlayer(0).get();
        // The player is captured at 600 ms, before the 1000 ms sound ends. At 1500 ms in all the
        // sound has ended: playback stops, and that MediaPlayer is released.
        host.advance(600);
        MediaPlayer ended = soundingPlayer(service);
        host.advance(900);
        assertFalse(service.isPlaying());
        assertEquals(R.mipmap.ic_play_main, imageOf(player, R.id.iv_play_pause));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ended).getState());

        // The sleep timer sets looping.
        setTimer(player, 1, 0);
        // Right starts another sound, so the new start runs with looping on.
        player.findViewById(R.id.rightButton).performClick();
        host.advance(100);
        MediaPlayer first = soundingPlayer(service);
        // By 1500 ms the 1000 ms sound has ended once. Playback continues on a different
        // MediaPlayer, so each loop replaces the player.
        host.advance(1500);
        assertTrue(service.isPlaying());
        assertNotSame(first, soundingPlayer(service));

        // Tapping the timer icon cancels the timer, and play_in_loop alone must then keep the
        // looping.
        player.findViewById(R.id.iv_timer).performClick();
        prefs.edit().putBoolean("play_in_loop", true).commit();
        player.findViewById(R.id.rightButton).performClick();
        host.advance(100);
        first = soundingPlayer(service);
        host.advance(1500);
        assertTrue(service.isPlaying());
        assertNotSame(first, soundingPlayer(service));
    }

    @Test
    public void anotherSoundOrANewClientReplacesThePlayingPlayer() throws Exception {
        PlayActivity player = openPlayer(0).get();
        host.advance(100);
        MediaPlayer robin = soundingPlayer(service);
        // A new index and path release the sounding player, which ends in END, and start a new
        // one.
        service.updatePlayback(1, "sounds/02-Sparrow.ogg");
        host.advance(100);
        assertTrue(service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(robin).getState());
        MediaPlayer sparrow = soundingPlayer(service);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sparrow).getState());

        // Attaching the already shown player again, with false, also releases the sounding
        // MediaPlayer and starts a new one.
        service.attachCallback(player, false);
        host.advance(100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sparrow).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(soundingPlayer(service)).getState());
    }

    @Test
    public void notificationPlayPauseAndStopReachTheServiceAndTheScreen() throws Exception {
        PlayActivity player = openPlayer(0).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // While playing, action 0 is Pause. Sending it pauses the service, flips the screen's
        // icon, shows a toast, and the rebuilt notification labels the action Play.
        assertEquals("Pause", notification.actions[0].title.toString());
        notification.actions[0].actionIntent.send();
        host.idle();
        assertFalse(service.isPlaying());
        assertEquals(R.mipmap.ic_play_main, imageOf(player, R.id.iv_play_pause));
        assertEquals("You click Play button.", ShadowToast.getTextOfLatestToast());
        assertEquals("Play", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());

        // Action 1 of the first notification still reaches the service. It clears the position to
        // -1, leaves the foreground and finishes the player.
        notification.actions[1].actionIntent.send();
        host.idle();
        assertEquals(-1, service.getPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(player.isFinishing());
    }

    @Test
    public void tappingTheNotificationOpensTheListAtThePlayingSound() throws Exception {
        openPlayer(2);
        // The content intent opens the list with the playing sound's row activated, through
        // SongListAdapter's shared selectedPosition. The list then starts another screen with
        // position 2.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        MainActivity list = host.follow(MainActivity.class).get();
        assertTrue(laidOutList(list).getChildAt(2).isActivated());
        assertFalse(laidOutList(list).getChildAt(0).isActivated());
        assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void optionsButtonOpensOptionsAndWaits1200msBeforeTheNextTap() {
        MainActivity main = host.launch(MainActivity.class, new Intent()).get();
        View options = main.findViewById(R.id.imageView_options);
        // The tap opens options and disables the button. The button is enabled again after 1200
        // ms.
        options.performClick();
        assertEquals(OptionsPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(options.isEnabled());
        host.advance(1200);
        assertTrue(options.isEnabled());
    }

    @Test
    public void backOnTheListReleasesThePlayerAndExits() {
        openPlayer(0);
        assertTrue(service.isPlaying());
        // Back on the list stops playback, leaves the foreground and stores isAddFinish as true in
        // the ads preferences.
        main.onBackPressed();
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(main.getSharedPreferences("prefrences_for_ads", 0).getBoolean("isAddFinish", false));
    }

    @Test
    public void backOnThePlayerStopsAndCloses() {
        PlayActivity player = openPlayer(1).get();
        // The toolbar's back icon stops the sound and finishes the player.
        player.findViewById(R.id.iv_back).performClick();
        assertFalse(service.isPlaying());
        assertTrue(player.isFinishing());
    }
}
