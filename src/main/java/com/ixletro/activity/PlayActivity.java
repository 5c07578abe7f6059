/*
 * Plays a set of audio tracks listed from an asset folder through a bound foreground service. It
 * offers previous and next buttons that wrap around, a volume bar, a sleep timer, and links to an
 * options screen and a ringtone screen. onCreate builds the views, fills the track list, starts
 * the service with the current path and index, and then binds to it. The connection supplies the
 * service reference, and calls on it are guarded by null checks until it arrives. The sleep timer
 * keeps its duration and start time in preferences so onResume can pick it up again, while a
 * handler tick redraws a countdown once per second.
 */
package com.ixletro.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.DataBindingUtil;

import com.birdsounds.audiobunny.R;
import com.ixletro.service.MyForeGroundService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import adapter.SongListAdapter;
import data.TrackResources;
import databinding.ActivityPlayBinding;
import model.SongItem;
import app.ads.AdBannerManager;
import app.ads.AudioUtils;
import app.ads.FontStyler;

/**
 * Receives clicks, volume bar changes and service callbacks for the player screen. The service
 * reference is held only while the binding is connected.
 */
public class PlayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MyForeGroundService.PlaybackCallback {

    public enum PlayOption {
        NONE, PLAY, SET_AS, OPTION
    }

    public SharedPreferences adsPrefs;
    public SharedPreferences playPrefs;
    /**
     * One entry per icon in TrackResources.ICON_IDS, filled once by setupTracks and indexed by
     * trackIndex.
     */
    ArrayList<SongItem> tracks = new ArrayList<>();
    SongListAdapter songAdapter;
    private ImageView leftArrow;
    private ImageView rightArrow;

    private RelativeLayout rootLayout;
    /**
     * Seconds counted since the sleep timer was set. It is rebuilt from the saved start time
     * whenever the timer is restored.
     */
    private int timerElapsed;
    /**
     * Total sleep timer length in seconds. Zero means no timer is set.
     */
    private int timerDuration;
    private Handler handler;
    private boolean timerActive = false;
    private NumberFormat timeFormat;
    FrameLayout adContainer;
    /**
     * Index into tracks and into TrackResources.BACKGROUND_IDS, kept in range by updateTrack.
     */
    private int trackIndex;
    private String trackPath;
    private MyForeGroundService service;
    private Intent ringtoneIntent;
    private AppCompatSeekBar volumeBar;
    private boolean adsShown=false;

    private ActivityPlayBinding binding;

    // Ticks the sleep timer once per second while it is active
    Runnable timerTick = new Runnable() {
        public void run() {
            tickTimer();
            // The tick re-posts itself only while the timer is active, so a tick that reaches zero
            // runs cancelTimer and ends the chain.
            if (timerActive) {
                handler.postDelayed(timerTick, 1000);
            }
        }
    };




    /**
     * The index may drop to -1 here. updateTrack wraps it to the last track before the path is
     * read and sent to the service.
     */
    private void playPrevious() {
        trackIndex--;
        updateTrack();

        if (service != null) {
            service.playAt(trackIndex, trackPath);
        }
    }

    private void refreshTrackInfo() {
        binding.toolbar.titleText.setText(AudioUtils.parseBaseName(trackPath));
        // BACKGROUND_IDS needs at least as many entries as tracks has items.
        rootLayout.setBackgroundResource(TrackResources.BACKGROUND_IDS[trackIndex]);
    }


    private void setupTracks() {
        songAdapter = new SongListAdapter(PlayActivity.this, PlayActivity.this);
        loadAssetFiles();
        if (assetFiles != null && assetFiles.length > 0) {
            // Builds one item per icon and pairs it with assetFiles[i], so the asset folder must
            // list at least as many files as there are icons.
            for (int i = 0; i < TrackResources.ICON_IDS.length; i++) {
                SongItem track = new SongItem();
                track.setName(assetFiles[i]);
                track.setPath(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + assetFiles[i]);
                track.setIcon(TrackResources.ICON_IDS[i]);
                tracks.add(track);
            }
        }

        songAdapter.setItems(tracks);
        binding.toolbar.backButton.setOnClickListener(this);
        binding.toolbar.optionButton.setOnClickListener(this);
        binding.playPauseButton.setOnClickListener(this);
        binding.setAsButton.setOnClickListener(this);
        binding.timerButton.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        volumeBar.setOnSeekBarChangeListener(PlayActivity.this);
        // A range of 0 to 10 lets onProgressChanged divide by 10 to get a volume from 0.0 to 1.0.
        volumeBar.setMax(10);
        new FontStyler().applyFont(findViewById(R.id.rl_parent), this);
        // Normalises the index taken from the intent and replaces trackPath with the path from the
        // list.
        updateTrack();

    }


    private void updatePlayButton() {
        if (service != null && service.isPlaying()) {
            binding.playPauseButton.setImageResource(R.mipmap.ic_pause_main);
        } else {
            binding.playPauseButton.setImageResource(R.mipmap.ic_play_main);
        }
    }

    /**
     * Counts one second and redraws the remaining time as hh:mm:ss. For example, a duration of
     * 3725 with elapsed at 1 leaves 3724, which gives 4 seconds, 62 minutes (shown as 2) and 1
     * hour, so "01:02:04".
     */
    private void tickTimer() {
        timerElapsed++;
        int remaining = timerDuration - timerElapsed;
        // At zero the timer is cancelled and its text is hidden. The text is still set below but
        // is no longer visible.
        if (remaining <= 0) {
            cancelTimer();
        }
        int seconds = remaining % 60;
        int totalMinutes = remaining / 60;
        int minutes = (totalMinutes % 60);
        int hours = totalMinutes / 60;
        binding.timerText.setText(
                timeFormat.format(hours) + ":" + timeFormat.format(minutes) + ":" + timeFormat.format(seconds));
    }
    private void showOptions() {
        openOptionsPage();
    }

    /**
     * Stops the countdown, passes false to setLooping on the service, and zeroes both saved values
     * so restoreTimer returns early next time.
     */
    private void cancelTimer() {
        timerActive = false;
        binding.timerButton.setImageResource(R.mipmap.ic_timer);
        handler.removeCallbacks(timerTick);
        binding.timerText.setVisibility(View.GONE);
        if (service != null) {
            service.setLooping(timerActive);
        }
        playPrefs.edit().putLong("selectionTime", 0).apply();
        playPrefs.edit().putInt("selectedTime", 0).apply();
    }

    private void unbindPlayService() {
        // unbindService throws if the activity is not bound. Both stopAndExit and onDestroy
        // unbind, so the second call lands in this catch.
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MyForeGroundService.ServiceBinder) binder).getService();
            // Passes the current timer state so the service learns whether looping is on at the
            // moment it connects.
            service.attachCallback(PlayActivity.this, timerActive);
            // When a track is already playing, the list highlights the position the service
            // reports.
            if (service.isPlaying()) {
                int pos = service.getPosition();
                songAdapter.setSelectedPosition(pos);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            Log.e("MainActivity", "onServiceDisconnected  disconnected......................................................... ");
        }
    };

    private void bindPlayService() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        // BIND_AUTO_CREATE creates the service if needed. The service was also started explicitly
        // just before, in onCreate.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Wraps the track index around at both ends of the list
    private void updateTrack() {
        // Indices only move by one step from a valid value, so size and -1 are the only
        // out-of-range values handled here.
        if (trackIndex == tracks.size()) {
            trackIndex = 0;
        } else if (trackIndex < 0) {
            trackIndex = tracks.size() - 1;
        }

        trackPath = tracks.get(trackIndex).getPath();
        refreshTrackInfo();
    }

    // Resumes a sleep timer saved in preferences if it has time left
    private void restoreTimer() {
        // Elapsed time is wall-clock seconds since the saved start. For example, a 600-second
        // timer set 100 seconds ago leaves 500, so the countdown resumes from there.
        timerElapsed = (int) (AudioUtils.currentTimeSeconds() - playPrefs.getLong("selectionTime", 0));
        timerDuration = playPrefs.getInt("selectedTime", 0);

        if (timerDuration == 0) {
            return;
        }

        int remaining = timerDuration - timerElapsed;
        // A timer that ran out while the screen was away is not restarted.
        if (remaining > 0) {
            startTimer();
        }
    }

    private void initViews() {
        volumeBar = findViewById(R.id.sb_vol_progress);
        rootLayout = findViewById(R.id.rl_parent);
        adContainer = findViewById(R.id.llbottom_for_ads);
        leftArrow = findViewById(R.id.leftButton);
        rightArrow = findViewById(R.id.rightButton);

        // Pads each time unit to two digits, so 5 becomes "05".
        timeFormat = new DecimalFormat("00");
        handler = new Handler();
        binding.timerText.setVisibility(View.GONE);
    }
    private void stopAndExit() {
        // commit writes the flag synchronously before the activity finishes.
        adsPrefs.edit().putBoolean("isAddFinish", true).commit();
        handler.removeCallbacks(timerTick);
        if (service != null) {
            service.releasePlayer();
        }
        unbindPlayService();
        finish();
    }

    private void openOptionsPage() {
        Intent intent = new Intent(this, OptionsPage.class);
        startActivity(intent);
    }

    private void openRingtoneOption() {
        ringtoneIntent = new Intent(this, RingtoneOptionActivity.class);
        // The ringtone screen receives the current track's path and index.
        ringtoneIntent.putExtra("file", trackPath);
        ringtoneIntent.putExtra("position", trackIndex);
        startActivity(ringtoneIntent);
    }


    private void playNext() {
        trackIndex++;
        updateTrack();
        if (service != null) {
            service.playAt(trackIndex, trackPath);
        }
    }

    private void toggleTimer() {
        if (timerActive) {
            cancelTimer();
        } else {
            showTimePicker();
        }
    }

    private void startTimer() {
        timerActive = true;
        // restoreTimer calls startTimer on every onResume. Removing any pending tick first stops
        // two chains from running and counting twice as fast.
        handler.removeCallbacks(timerTick);
        // post runs the first tick right away, so the display moves on by one second at once.
        handler.post(timerTick);
        binding.timerButton.setImageResource(R.mipmap.ic_timer_off);
        binding.timerText.setVisibility(View.VISIBLE);
        if (service != null) {
            service.setLooping(timerActive);
        }
    }

    private void showTimePicker() {
        TimePickerDialog timePicker = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // For example, picking 1:30 gives 5400 seconds. Picking 0:00 gives 0,
                        // which the first tick cancels at once.
                        timerDuration = hour *  3600+ minute * 60;
                        long selTime = AudioUtils.currentTimeSeconds();
                        playPrefs.edit().putInt("selectedTime", timerDuration).apply();
                        playPrefs.edit().putLong("selectionTime", selTime).apply();
                        timerElapsed = 0;
                        startTimer();
                    }
                }, 0, 0, true);

        timePicker.setTitle("Set Timer");
        // TimePickerDialog is its own click listener, so pressing Start reports the picked time to
        // onTimeSet.
        timePicker.setButton(TimePickerDialog.BUTTON_POSITIVE, "Start", timePicker);
        timePicker.show();
    }
    public void onSetAsRingtone() {
        openRingtoneOption();
    }
    @Override
    public void onPlaybackStopped() {
        songAdapter.stopPlayback();
    }

    @Override
    public void onServiceAction(String action) {
        try {
            // The action strings must match the ones the service sends. "complete" refreshes the
            // play icon and stops the countdown ticks.
            switch (action) {
                case "com.ixletro.foregroundservice.action.stop":
                    stopAndExit();
                    break;

                case "com.ixletro.foregroundservice.action.play":
                    updatePlayButton();
                    break;

                case "com.ixletro.foregroundservice.action.complete":
                    updatePlayButton();
                    handler.removeCallbacks(timerTick);
                    break;
            }
        } catch (IllegalStateException e) {
            AudioUtils.logException(e);
        }
    }

    String[] assetFiles;

    public void loadAssetFiles() {
        AssetManager assetManager = getAssets();
        try {
            // If listing fails, assetFiles stays null and setupTracks adds no tracks.
            assetFiles = assetManager.list(getResources().getString(R.string.folder_name_inside_assets_for_audio_files));
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public void startForegroundPlayback() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        intent.setAction("com.ixletro.foregroundservice.action.startforeground");
        intent.putExtra("path", trackPath);
        intent.putExtra("position", trackIndex);
        // Starting the service, not just binding to it, keeps it running on its own while the
        // activity binds and unbinds.
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        stopAndExit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                stopAndExit();
                break;
            case R.id.iv_option:
                // Disables the option button for 1200 ms so quick repeated taps do not open
                // several options pages.
                binding.toolbar.optionButton.setEnabled(false);
                showOptions();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        binding.toolbar.optionButton.setEnabled(true);
                    }
                }, 1200);
                break;

            case R.id.iv_play_pause:
                if (service != null) {
                    // The service toggles playback for the given track, and the icon then follows
                    // its isPlaying state.
                    service.updatePlayback(trackIndex, trackPath);
                }
                updatePlayButton();
                break;

            case R.id.iv_set_as:
                onSetAsRingtone();
                break;
            case R.id.iv_timer:
                toggleTimer();
                break;
            case R.id.rightButton:
                playNext();
                break;
            case R.id.leftButton:
                playPrevious();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_play);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_play);
        adsPrefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);
        playPrefs = getSharedPreferences("prefrences_for_play_loop", Context.MODE_PRIVATE);
        // A missing extra defaults to the first track. The path from the intent is later replaced
        // by the list entry.
        trackIndex = getIntent().getIntExtra("position", 0);
        trackPath = getIntent().getStringExtra("path");

        // The order matters: setupTracks uses the views from initViews, and
        // startForegroundPlayback needs the trackPath that setupTracks normalises.
        initViews();
        setupTracks();
        startForegroundPlayback();
        bindPlayService();
        AdBannerManager.FACTORY.loadBannerAd(this, adContainer).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so the timer does not touch views after the activity is destroyed.
        handler.removeCallbacks(timerTick);
        unbindPlayService();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        try {
            if (service != null) {
                // A progress of 4 sets both the left and right channels to 0.4. Nothing changes
                // until the service is connected.
                service.setVolume(sb.getProgress() / 10.0f, sb.getProgress() / 10.0f);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the saved volume step, which defaults to 4, and runs the timer restore on each
        // return to the screen.
        volumeBar.setProgress(playPrefs.getInt("app_volume", 4));
        updatePlayButton();
        restoreTimer();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        // The volume is saved only when a drag ends, written synchronously with commit.
        playPrefs.edit().putInt("app_volume", sb.getProgress()).commit();
        if (service != null) {
            service.onSeekChanged(sb);
        }
    }
}
