/*
 * Plays one asset file gaplessly on repeat by chaining two MediaPlayer objects built from the same
 * file. The constructor starts the first player once it is prepared and schedules a second one;
 * when that one is prepared it is set as the current player's next player, so MediaPlayer starts
 * it as soon as the current one completes. On each completion the finished player is released, the
 * next becomes current and a new next is scheduled. If neither setLooping nor the play_in_loop
 * preference asks for looping, the next player is stopped instead and the completion callback
 * fires.
 */
package com.ixletro.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.birdsounds.audiobunny.R;

import java.io.IOException;

import app.ads.AudioUtils;

/**
 * looping two MediaPlayer instances
 *
 */
public class LoopPlayer {
    private static  final  String TAG=  "LoopPlayer";
    /**
     * Static and replaced by every create call, so all instances post to the handler of the thread
     * that last called create.
     */
    private static Handler handler;
    private Context context = null;
    private int repeatCount = 0;
    private String assetPath = null;
    private MediaPlayer currentPlayer = null;
    private MediaPlayer nextPlayer = null;
    private boolean looping = false;
    private CompletionCallback callback;
    /**
     * Both start at 0 until setVolume stores values; each new player gets them when it finishes
     * preparing.
     */
    private float leftVolume, rightVolume;
    private AssetFileDescriptor assetFd;
    private SharedPreferences prefs;
    private boolean released = false;
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Either the setLooping flag or the stored play_in_loop preference, defaulting to the
            // IsInLoopMode resource, keeps the chain going.
            if (looping || prefs.getBoolean("play_in_loop", context.getResources().getBoolean(R.bool.IsInLoopMode))) {
                // switch players
                currentPlayer = nextPlayer;

                scheduleNextPlayer();

                // cleanup
                mp.release();

            } else {
                // nextPlayer was already started by the chain, so stopping it ends playback before
                // the callback runs.
                nextPlayer.stop();
                if (callback != null) {
                    callback.onComplete();
                }

            }
        }

    };

    public static LoopPlayer create(final Context context, final String assetPath) {
        handler = new Handler();

        return new LoopPlayer(context, assetPath);
    }

    private LoopPlayer(final Context context, final String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
        prefs=context.getSharedPreferences("prefrences_for_play_loop", Context.MODE_PRIVATE);
        try {
            assetFd = context.getAssets().openFd(assetPath);

            currentPlayer = new MediaPlayer();
            currentPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
            assetFd.close();
            currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Apply the stored volume, then start playing
                    currentPlayer.setVolume(leftVolume, rightVolume);
                    currentPlayer.start();
                }
            });
            // Prepares asynchronously; the listener above applies the volume and starts playback
            // when ready.
            currentPlayer.prepareAsync();
            // Prepare the next player after a delay
            scheduleNextPlayer();



        } catch (final IOException e) {
            // If the asset cannot be opened, currentPlayer stays null or unprepared and no next
            // player is scheduled.
            e.printStackTrace();
        }
    }

    private void scheduleNextPlayer() {
        // The next player is built 500 ms later, unless release ran before then.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (released) {
                    return;
                }
                nextPlayer = new MediaPlayer();
                try {
                    assetFd = context.getAssets().openFd(assetPath);
                    nextPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                    assetFd.close();
                    nextPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            // Any failure while chaining is ignored, leaving the current player
                            // without a successor or completion listener.
                            try {
                                // Chain the prepared player after the current one
                                nextPlayer.seekTo(0);
                                nextPlayer.setVolume(leftVolume, rightVolume);
                                // The completion listener is attached only once a next player is
                                // chained, so a player that ends before this point reports no
                                // completion.
                                currentPlayer.setNextMediaPlayer(nextPlayer);
                                currentPlayer.setOnCompletionListener(completionListener);
                            } catch (final Exception e) {
                            }
                        }
                    });
                    nextPlayer.prepareAsync();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public boolean isPlaying() {
        try {
            if (currentPlayer != null) {
                // A released MediaPlayer throws IllegalStateException from isPlaying; the catch
                // logs it and reports not playing.
                return currentPlayer.isPlaying();
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
        return false;
    }

    public void pause() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            Log.d(TAG, "pause()");
            currentPlayer.pause();
        } else {
            Log.d(TAG, "pause() | mCurrentPlayer is NULL or not playing");
        }

    }

    public void release() {
        Log.d(TAG, "release()");
        released = true;
        if (currentPlayer != null) {
            currentPlayer.release();
        }

        if (nextPlayer != null) {
            nextPlayer.release();
        }
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    public void setLooping(boolean looping) {
        // Read at each completion, so a change made mid-play takes effect at the next switch.
        this.looping = looping;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (currentPlayer != null) {
            // Only the current player changes now; a next player that has already been prepared
            // keeps the volume it was given.
            currentPlayer.setVolume(left, right);
        } else
            Log.d(TAG, "setVolume()");
    }

    public void start() {
        if (currentPlayer != null) {
            Log.d(TAG, "start()");
            // Resumes only the current player; a chained next player starts on its own when the
            // current one completes.
            currentPlayer.start();
        } else {
            Log.d(TAG, "start() | mCurrentPlayer is NULL");
        }
    }

    public void stop() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            Log.d(TAG, "stop()");
            currentPlayer.stop();
        } else {
            Log.d(TAG, "stop() | mCurrentPlayer is NULL or not playing");
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

}
