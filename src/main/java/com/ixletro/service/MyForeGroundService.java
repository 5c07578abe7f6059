/*
 * Runs audio playback in a service that clients both bind to and start with action intents,
 * showing an ongoing notification whose buttons send those intents back. A bound client passes its
 * PlaybackCallback through attachCallback, then drives playback with updatePlayback, playAt,
 * setLooping and setVolume; started intents handle play/pause toggling, stop, notification setup
 * and path selection. startPlayback builds a LoopPlayer for audioPath, which starts itself once
 * prepared, and puts the service in the foreground. The playing flag, not the player's own state,
 * decides what the play action does, and position carries the selected item to the notification's
 * open intent and to getPosition.
 */
package com.ixletro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;

import com.birdsounds.audiobunny.R;
import com.ixletro.MainActivity;

import app.ads.AudioUtils;

public class MyForeGroundService extends Service {
    /**
     * -1 marks no selection; stopPlayback sets it back to -1 and getPosition returns it unchanged.
     */
    private int position = -1;
    private SharedPreferences prefs;
    private String audioPath;
    private boolean looping = false;
    private final IBinder binder = new ServiceBinder();
    private LoopPlayer player;
    private PlaybackCallback callback;
    private AudioUtils helper = new AudioUtils();
    private Handler handler = new Handler();
    /**
     * Posted by scheduleProgressUpdate and removed by notifyPlaybackStopped; its body is empty and
     * it does not repost itself.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Kept apart from the player's state and updated by each playback method; the play action
     * toggles on this flag.
     */
    private boolean playing = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioUtils.logDebug("FOREGROUND_SERVICE", "My foreground service onCreate().");
        createNotificationChannel();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Drops the foreground state and the notification, but the service keeps
                    // running because stopSelf is not called.
                    case "com.ixletro.foregroundservice.action.stopforeground":
                        stopForegroundService();
                        AudioUtils.showMessage(getApplicationContext(), "Foreground service is stopped.");
                        break;

                    // Stores the new path and position and discards any current player without
                    // starting playback; attachCallback later builds a player from them.
                    case "com.ixletro.foregroundservice.action.startforeground":
                        audioPath = intent.getStringExtra("path");
                        // Defaults to 0 when the intent carries no position, unlike the -1 used
                        // for no selection.
                        position = intent.getIntExtra("position", 0);

                        if (player != null) {
                            player.release();
                            player = null;
                        }
                        AudioUtils.showMessage(getApplicationContext(), "Foreground service is started.");
                        break;
                    case "com.ixletro.foregroundservice.action.init":
                        showNotification(true);
                        AudioUtils.showMessage(getApplicationContext(), "Notification showing started.");
                        break;
                    case "com.ixletro.foregroundservice.action.play":
                        // Chooses by the playing flag: for example, after pausePlayback it is
                        // false, so the next tap resumes.
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }

                        // The client hears the same play action for both pause and resume and must
                        // check isPlaying to tell them apart.
                        if (callback != null) {
                            callback.onServiceAction("com.ixletro.foregroundservice.action.play");
                        }

                        AudioUtils.showMessage(getApplicationContext(), "You click Play button.");
                        break;

                    case "com.ixletro.foregroundservice.action.stop":
                        stopPlayback();

                        break;

                    default:
                        break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
    private void stopPlayback() {
        // Cleared before release so getPosition already reports no selection when the client
        // receives the stop action.
        position=-1;
        releasePlayer();
        if (callback != null) {
            callback.onServiceAction("com.ixletro.foregroundservice.action.stop");
        }
        stopForegroundService();

        AudioUtils.showMessage(getApplicationContext(), "You click Stop button.");
    }
    private void startPlayback() {
        // Nothing happens without a path; the start action or updatePlayback must set one first.
        if(audioPath==null)return;
        prefs = getSharedPreferences("prefrences_for_play_loop", MODE_PRIVATE);
        // An existing player is reused as is, so a new audioPath only takes effect after
        // releasePlayer or attachCallback clears player.
        if (player == null) {
            player = LoopPlayer.create(MyForeGroundService.this, audioPath);
            player.setCallback(new LoopPlayer.CompletionCallback() {
                @Override
                public void onComplete() {
                    // Runs only when a track ends without looping. Releasing and clearing player
                    // makes the next startPlayback build a fresh one.
                    notifyPlaybackStopped();
                    playing=false;
                    stopForeground(true);
                    if (callback != null) {
                        callback.onServiceAction("com.ixletro.foregroundservice.action.complete");
                    }
                    player.release();
                    player=null;
                }
            });
        }
        // Shows the Playing notification and enters the foreground before the player has finished
        // preparing.
        showNotification(true);

        playing=true;
        player.setLooping(looping);
        // app_volume is stored in tenths: the default 4 gives 0.4f on both channels and 10 gives
        // full volume.
        player.setVolume(prefs.getInt("app_volume", 4) / 10f, prefs.getInt("app_volume", 4) / 10f);
        if (callback != null) {
            callback.onServiceAction("com.ixletro.foregroundservice.action.play");
        }
    }
    // create notification channel
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "my_notification_id";
            String channelName = "My Notifications";
            String channelDescription = "Channel description";
            // The channel id must match the one passed to NotificationCompat.Builder in
            // showNotification; below Android O no channel is created.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Vibration is disabled after the pattern is set and the sound is cleared, so the
            // channel neither vibrates nor plays a sound.
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    // show notification
    private void showNotification(boolean is_play) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ixletro.foregroundservice.action.main");
        notificationIntent.putExtra("position", position);
        // Clearing the task makes a tap on the notification start MainActivity fresh with the
        // stored position extra.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        Intent playIntent = new Intent(this, MyForeGroundService.class);
        playIntent.setAction("com.ixletro.foregroundservice.action.play");
        // Both service intents use request code 0 but differ by action, so they stay separate
        // PendingIntents.
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, PendingIntent.FLAG_MUTABLE);

        Intent stopIntent = new Intent(this, MyForeGroundService.class);
        stopIntent.setAction("com.ixletro.foregroundservice.action.stop");
        PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                stopIntent, PendingIntent.FLAG_MUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.logo22);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_notification_id")
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.ic_launcher_notification)
                        .setLargeIcon(Bitmap.createScaledBitmap(largeIcon, 128, 128, false))
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        // The first action button sends the play intent in both states; only its label and icon
        // change, since onStartCommand does the toggling.
        if (is_play) {
                   notificationBuilder.setContentText("Playing");
                   notificationBuilder.addAction(R.drawable.ic_close, "Pause", pplayIntent);
        } else {
                   notificationBuilder.setContentText("Paused");
                   notificationBuilder.addAction(R.drawable.ic_play, "Play", pplayIntent);
        }


        notificationBuilder.addAction(R.drawable.stop_go, "Stop", pstopIntent);

        Notification notification = notificationBuilder.build();

        // Calling startForeground again with the same id 101 replaces the shown notification
        // rather than adding a second one.
        startForeground(101, notification);
    }

    // this is for stop foreground service
    private void stopForegroundService() {
        AudioUtils.logDebug("FOREGROUND_SERVICE", "Stop foreground service.");
        stopForeground(true);
    }

    public void notifyPlaybackStopped() {
        // Cancels a pending progressRunnable before telling the client that playback stopped.
        handler.removeCallbacks(progressRunnable);
        if (callback != null) {
            callback.onPlaybackStopped();
        }
    }

    public interface PlaybackCallback {
        void onServiceAction(String action);

        void onPlaybackStopped();
    }


    public class ServiceBinder extends Binder {
        public MyForeGroundService getService() {
            return MyForeGroundService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the callback keeps service events from reaching a client that has unbound.
        callback = null;
        return super.onUnbind(intent);
    }

    public int getPosition() {
        return this.position;
    }

    public void attachCallback(PlaybackCallback callback, boolean isLooping) {
        // Any current player is discarded and a new one is built from the stored audioPath with
        // the given looping mode; with no path stored, nothing plays.
        this.callback = callback;
        if (player != null) {
            player.release();
        }
        this.player=null;
        this.looping=isLooping;

        startPlayback();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * With an existing player, toggles pause/resume for the same position and plays the given path
     * for another; without one, starts playback at the given path.
     */
    public void updatePlayback(int position, String sound_path) {
        if (player != null) {
            // Example: with position 3 playing, tapping 3 pauses; with 3 paused, tapping 3
            // resumes; any other position switches tracks through playAt.
            if (player.isPlaying() && this.position == position) {
                pausePlayback();

            } else if (!player.isPlaying() && this.position == position) {
                resumePlayback();
                scheduleProgressUpdate();
            } else {
                playAt(position, sound_path);
            }
        } else {
            // With no player, the path and position are stored and a new player is built from
            // them.
            this.audioPath = sound_path;
            this.position = position;
            startPlayback();
        }
    }

    // pause media player
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        // Rebuilds the notification with the Paused label and Play button, which also calls
        // startForeground even when player is null.
        showNotification(false);
        playing=false;

    }

    public void playAt(int position, String sound_path) {
        this.position = position;
        this.audioPath = sound_path;
        // Releasing first makes startPlayback build a new LoopPlayer instead of reusing the old
        // one.
        releasePlayer();
        startPlayback();
        if (player != null && player.isPlaying()) {
            player.start();
        }
    }

    // start media player
    public void resumePlayback() {
        if (player != null) {
            player.start();
        }
        showNotification(true);
        playing=true;
    }

    public void releasePlayer() {

        if (this.player != null) {
            // Pause and stop run before release; LoopPlayer acts on them only when its current
            // player is playing.
            this.player.pause();
            this.player.stop();
            this.player.release();
        }

        // Removes the notification as well as the foreground state.
        stopForeground(true);
        this.playing=false;
        this.player = null;
    }

    public void setLooping(boolean isLooping) {
        this.looping = isLooping;
        if (player != null)
            player.setLooping(isLooping);
        // Turning looping off also pauses playback and shows the Paused notification; turning it
        // on leaves playback as it is.
        if (!isLooping) {
            pausePlayback();
        }
    }

    public void scheduleProgressUpdate() {
        handler.postDelayed(progressRunnable, 100);
    }

    public void setVolume(float left, float right) {
        // With no player the call is ignored; startPlayback sets the volume from app_volume when
        // it builds one.
        if (player != null)
            player.setVolume(left, right);
    }

    public void onSeekChanged(SeekBar seekBar) {
    }
}
