/*
 * Lists the audio files found in an assets folder, opens a player screen for the chosen track, and
 * shows interstitial ads on some returns from it. onCreate reads two preference stores, finds
 * views, starts the playback service, builds the list and preloads an interstitial and a banner.
 * The service is bound in onResume and unbound in onStop, so playService is null outside that
 * window and every use checks it. startPlayback sets pendingMode to PLAY, and the next onResume
 * clears it and advances the ad counter in showAdOrCount. The ad callbacks pause the service while
 * an ad is on screen and resume it afterwards.
 */
package com.ixletro;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixletro.activity.OptionsPage;
import com.ixletro.activity.PlayActivity;
import com.ixletro.service.MyForeGroundService;

import app.ads.AdBannerManager;
import app.ads.AudioUtils;
import app.ads.FontStyler;
import data.TrackResources;
import model.SongItem;
import adapter.SongListAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, MyForeGroundService.PlaybackCallback, SeekBar.OnSeekBarChangeListener {

    private RecyclerView songList;
    ImageView optionsButton;
    /**
     * Set only when an ad's appearance paused audio that was running, so resumePlaybackAndLoadAd
     * never starts playback the user had already stopped.
     */
    private boolean pausedForAd = false;
    /**
     * Caches the service instance taken from its binder; the field stays null until the first bind
     * made in onResume completes.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playService = ((MyForeGroundService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
            Log.e("MainActivity", "onServiceDisconnected  disconnected......................................................... ");
        }
    };

    private Intent playIntent;
    ArrayList<SongItem> songItems = new ArrayList<>();
    public SharedPreferences adsPrefs;
    public SharedPreferences playPrefs;
    String[] assetFileNames;
    /**
     * Records which screen was last opened from here. Only PLAY is acted on, by onResume, which
     * resets it to NONE so the ad counter moves once per return from the player.
     */
    private PlayActivity.PlayOption pendingMode = PlayActivity.PlayOption.NONE;
    SongListAdapter songAdapter;
    FrameLayout adContainer;
    private MyForeGroundService playService;
    /**
     * Holds at most one preloaded interstitial; null means none is ready, and loadInterstitialAd
     * starts a request only in that state.
     */
    private InterstitialAd interstitialAd;
    FullScreenContentCallback adCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            AudioUtils.logDebug("MainActivity", "The ad was dismissed.");
            resumeAfterAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AudioUtils.logDebug("MainActivity", "The ad failed to show.");
            // Dropping the failed ad lets the reload in resumePlaybackAndLoadAd request a fresh
            // one.
            interstitialAd = null;
            resumeAfterAd();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // A shown interstitial cannot be shown again, so the reference is cleared at once; the
            // reload after dismissal then sees null and requests another.
            interstitialAd = null;
            AudioUtils.logDebug("MainActivity", "The ad was shown.");
            // Pause playback while the ad is on screen and remember to resume it afterwards
            if (playService != null && playService.isPlaying()) {
                playService.pausePlayback();
                pausedForAd = true;
            }
        }
    };

    private void resumeAfterAd() {
        resumePlaybackAndLoadAd();
    }

    /**
     * Resumes only when onAdShowedFullScreenContent paused playback and set pausedForAd,
     * which is then cleared. The next interstitial is preloaded in both cases.
     */
    private void resumePlaybackAndLoadAd() {
        if (playService != null && pausedForAd) {
            playService.resumePlayback();
            pausedForAd = false;
        }
        loadInterstitialAd();
    }


    private void bindPlayService() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The "position" extra picks a list item to play on launch, with -1 meaning none. It indexes
     * songItems, so onCreate calls this only after setupSongList has filled the list.
     */
    private void resumePlayFromIntent() {
        Intent intent = getIntent();
        int position = intent.getIntExtra("position", -1);
        if (position != -1) {
            startPlayback(position, songItems.get(position).getPath());
        }
    }

    /**
     * Requests the permission only on API 23 or later, only when called with requestCode 0, and
     * only if it is not yet granted; the answer arrives in onRequestPermissionsResult under code
     * 101.
     */
    private void requestContactsPermission(int requestCode) {
        final String permission = Manifest.permission.WRITE_CONTACTS;
        if (Build.VERSION.SDK_INT >= 23 && requestCode == 0) {
            Log.e("MainActivity", "checkPermissions  WRITE_CONTACTS................ ");
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 101);
            }
        }
    }

    // Shows the interstitial once the return counter reaches 9, otherwise counts up and preloads an ad
    private void showAdOrCount() {
        // The counter defaults to 1 and persists across launches. Example: a stored 8 becomes 9 on
        // one return; on the next return, if an ad is loaded, it shows and the counter resets to
        // 1. With no ad ready the counter keeps rising past 9, and the ad shows on the first
        // return after one has loaded.
        int noOfClicks = this.adsPrefs.getInt("no_of_clicked", 1);
        if (noOfClicks >= 9 && interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(adCallback);
            interstitialAd.show(this);
            this.adsPrefs.edit().putInt("no_of_clicked", 1).commit();
        } else {
            this.adsPrefs.edit().putInt("no_of_clicked", noOfClicks + 1).commit();
            loadInterstitialAd();
        }
    }


    /**
     * Besides binding views, starts the service as a started service, so its life is not tied only
     * to the bind and unbind calls made from onResume and onStop.
     */
    private void findViews() {
        this.songList = findViewById(R.id.listView_songs);
        this.optionsButton = findViewById(R.id.imageView_options);
        this.adContainer = findViewById(R.id.llbottom_for_ads);
        startService(new Intent(this, MyForeGroundService.class));
    }

    /**
     * Stores the isAddFinish flag, then finishes and ends the process 100 ms later. The delay lets
     * onBackPressed release the player and unbind in the same main-thread turn before the posted
     * task runs.
     */
    private void exitApp() {
        this.adsPrefs.edit().putBoolean("isAddFinish", true).commit();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainActivity.this.finish();
                System.exit(0);
            }
        }, 100);
    }

    private void openOptions() {
        Intent intent = new Intent(this, OptionsPage.class);
        startActivity(intent);
    }

    private void openPlayer() {
        startActivity(this.playIntent);
    }

    /**
     * Requests an ad only when the configured unit id string has at least 10 characters and no ad
     * is cached. The load is asynchronous, so interstitialAd is set later in onAdLoaded, and a
     * failure leaves it null so the next call retries.
     */
    private void loadInterstitialAd() {
        if (getString(R.string.admob_interstitial_other).length() >= 10
                && this.interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_other), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            AudioUtils.logDebug("MainActivity", "onAdLoaded");
                            MainActivity.this.interstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            AudioUtils.logDebug("MainActivity", loadAdError.getMessage());
                            MainActivity.this.interstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Builds one item per entry in TrackResources.ICON_IDS, pairing icon i with asset file i.
     * assetFileNames must hold at least that many entries. Each path is the assets folder name, a
     * slash, then the file name.
     */
    private void setupSongList() {
        songAdapter = new SongListAdapter(this, this);
        // Fills assetFileNames; if listing fails the array stays null and no items are built.
        loadAssetFileNames();
        if (assetFileNames != null && assetFileNames.length > 0) {
            for (int i = 0; i < TrackResources.ICON_IDS.length; i++) {
                SongItem item = new SongItem();
                item.setName(assetFileNames[i]);
                item.setPath(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + assetFileNames[i]);
                item.setIcon(TrackResources.ICON_IDS[i]);
                songItems.add(item);
            }
        }
        // The adapter receives the list even when no items were built, so the RecyclerView then
        // shows an empty list.
        songAdapter.setItems(songItems);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        songList.setLayoutManager(lm);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this.getApplicationContext(), DividerItemDecoration.VERTICAL);
        songList.setAdapter(songAdapter);
        optionsButton.setOnClickListener(this);
    }

    private void onOptionsClicked() {
        // OPTION is recorded so that onResume's PLAY check does not fire on return from the
        // options page.
        pendingMode = PlayActivity.PlayOption.OPTION;
        openOptions();
    }

    private void unbindPlayService() {
        // unbindService throws when the connection is not bound, for example when onBackPressed
        // and then onStop both unbind; the exception is logged and ignored.
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Redraws the rows after the service reports that playback stopped.
        songAdapter.refresh();
    }

    @Override
    public void onServiceAction(String action) {
        switch (action) {
            case "com.ixletro.foregroundservice.action.stop":
                // -1 clears the highlighted row before the redraw; the play action needs no list
                // change.
                songAdapter.setSelectedPosition(-1);
                songAdapter.refresh();
                break;
            case "com.ixletro.foregroundservice.action.play":
                break;
        }
    }

    /**
     * Lists the entries of the assets folder named by the string resource. The names are relative,
     * and setupSongList prefixes the folder to build each path.
     */
    public void loadAssetFileNames() {
        AssetManager manager = getAssets();
        String folderPathInsideAssets = getResources().getString(R.string.folder_name_inside_assets_for_audio_files);
        try {
            this.assetFileNames = manager.list(folderPathInsideAssets);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void startPlayback(int position, String path) {
        // A new intent is built on each call, carrying the list position and asset path to
        // PlayActivity; openPlayer then launches it.
        this.playIntent = new Intent(this, PlayActivity.class);
        this.playIntent.putExtra("position", position);
        this.playIntent.putExtra("path", path);
        pendingMode = PlayActivity.PlayOption.PLAY;
        openPlayer();
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass. exitApp schedules finish and process exit, and the player
        // is released and the service unbound before that delayed task runs.
        exitApp();
        if (playService != null) {
            playService.releasePlayer();
        }
        unbindPlayService();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageView_options) {
            // The button stays disabled for 1200 ms after a tap, so repeated taps cannot open
            // several options pages.
            optionsButton.setEnabled(false);
            onOptionsClicked();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionsButton.setEnabled(true);
                }
            }, 1200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        adsPrefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);
        playPrefs = getSharedPreferences("prefrences_for_play_loop", Context.MODE_PRIVATE);
        // findViews must run before setupSongList, which uses songList and optionsButton. Both
        // preference stores are read above, before anything that uses them.
        findViews();
        setupSongList();
        new FontStyler().applyFont(findViewById(R.id.rl_parent), this);
        requestContactsPermission(0);
        resumePlayFromIntent();
        loadInterstitialAd();
        AdBannerManager manager = AdBannerManager.FACTORY.loadBannerAd(this, adContainer);
        manager.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 101:
                Log.e("MainActivity", "onRequestPermissionsResult  WRITE_CONTACTS_CODE................ ");
                // Calling again with 1 requests nothing, because requestContactsPermission acts
                // only on 0.
                requestContactsPermission(1);
                break;
            case 102:
                int readPermission = grantResults[0];
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onStop keeps playService available only while the activity
        // is visible.
        bindPlayService();
        if (pendingMode == PlayActivity.PlayOption.PLAY) {
            pendingMode = PlayActivity.PlayOption.NONE;
            showAdOrCount();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindPlayService();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (playService != null) {
            // Hands the seek bar to the service only when the user releases it; changes made
            // during the drag are not forwarded, since onProgressChanged is empty.
            playService.onSeekChanged(seekBar);
        }
    }
}
