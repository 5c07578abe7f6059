/*
 * Shows a settings page for looping, volume, rating, sharing, privacy and consent, and shows an
 * interstitial on some returns from it. The loop flag and volume are stored under keys in the same
 * preference file that MainActivity opens, and the ad counter lives in the shared ads file. The
 * playback service is bound in onResume and unbound in onPause, and volume changes reach it only
 * while bound. Leaving the page runs showBackAd with a persisted counter. The ad callbacks pause
 * the service while an ad is visible and resume it after.
 */
package com.ixletro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixletro.service.MyForeGroundService;

import app.ads.AdBannerManager;
import app.ads.AudioUtils;
import app.ads.ConsentInfoManager;
import app.ads.FontStyler;

public class OptionsPage extends Activity implements SeekBar.OnSeekBarChangeListener {
    AdView adView;
    CheckBox playLoopCheckBox;
    SeekBar volumeSeekBar;
    FrameLayout adContainer;
    private RelativeLayout rateAppLayout;
    private RelativeLayout shareAppLayout;
    private TextView privacyText;
    private TextView consentText;
    private MyForeGroundService playService;
    /**
     * Set when an ad's appearance paused running audio; resumePausedPlayback resumes only in that
     * case.
     */
    private boolean pausedForAd = false;
    private SharedPreferences playPrefs;
    private SharedPreferences adsPrefs;
    private final String logTag = "OptionsPage";
    /**
     * playService is set once bound, which happens in onResume; onPause unbinds. Until then,
     * volume changes are only stored.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playService = ((MyForeGroundService.ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
            Log.e(logTag, "onServiceDisconnected  disconnected......................................................... ");
        }
    };
    /**
     * Holds at most one loaded ad; loadInterstitialAd requests only while this is null.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // The superclass call finishes the page before showBackAd checks the counter.
        super.onBackPressed();
        showBackAd();
    }

    private void resumePausedPlayback() {
        // Resumes only if an ad paused audio that was playing and the service is still bound.
        if (playService != null && pausedForAd) {
            playService.resumePlayback();
        }
    }

    private void bindPlayService() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    // Shows the interstitial on every second return from this page
    private void showBackAd() {
        // Defaults to 1. Example: the first return stores 2; the second return, with an ad loaded,
        // shows it and resets the count to 1. With no ad ready the count keeps rising, and the ad
        // shows on the first later return once one has loaded. No new ad is requested here; the
        // only load is in onCreate.
        int noOfClicks = this.adsPrefs.getInt("back_from_option", 1);
        if (noOfClicks >= 2 && interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(adCallback);
            this.interstitialAd.show(this);
            this.adsPrefs.edit().putInt("back_from_option", 1).commit();
        } else {
            this.adsPrefs.edit().putInt("back_from_option", noOfClicks + 1).commit();
        }
    }


    FullScreenContentCallback adCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            AudioUtils.logDebug(logTag, "The ad was dismissed.");
            // The ad is cleared on every outcome because a shown or failed interstitial cannot be
            // reused.
            interstitialAd = null;
            resumePausedPlayback();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            interstitialAd = null;
            AudioUtils.logDebug(logTag, "The ad failed to show.");
            resumePausedPlayback();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            interstitialAd = null;
            // Pause playback while the ad is on screen and remember to resume it afterwards
            if (playService != null && playService.isPlaying()) {
                playService.pausePlayback();
                pausedForAd = true;
            }
        }
    };

    private void openConsentForm(View v) {
        // The View parameter lets this method serve as the click listener through a method
        // reference.
        ConsentInfoManager.INSTANCE.showPrivacyOptions(this);

    }

    private void loadInterstitialAd() {
        // Loads only when the unit id string is longer than 10 characters and nothing is cached;
        // the result arrives asynchronously in the callback.
        if (getString(R.string.admob_interstitial_on_option).length() > 10 &&
                interstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_on_option), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    AudioUtils.logDebug(logTag, "onAdLoaded");
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    AudioUtils.logDebug(logTag, loadAdError.getMessage());
                    interstitialAd = null;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_page_layot);
        new FontStyler().applyFont(findViewById(R.id.rl_parent), this);
        this.playPrefs = getSharedPreferences("prefrences_for_play_loop", Context.MODE_PRIVATE);
        this.adsPrefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);
        ImageView backButton = findViewById(R.id.iv_back);
        this.playLoopCheckBox = findViewById(R.id.checkBox_play_loop);
        this.volumeSeekBar = findViewById(R.id.seekBar_volume_up_down);
        // The stored loop flag takes precedence; the boolean resource only supplies the default
        // before the user has chosen.
        this.playLoopCheckBox.setChecked(
                this.playPrefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode)));
        this.rateAppLayout = findViewById(R.id.relativeLayout_rate_app);
        this.shareAppLayout = findViewById(R.id.relativeLayout_share_app);
        adContainer = findViewById(R.id.llbottom_for_ads);
        privacyText = findViewById(R.id.tv_privacy);
        consentText = findViewById(R.id.tv_consent);
        privacyText.setClickable(true);
        // LinkMovementMethod makes the links in the HTML text respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        String url = getString(R.string.privacy_url);
        privacyText.setText(Html.fromHtml(url));
        // Range 0 to 10, where each step is a tenth of full volume.
        volumeSeekBar.setMax(10);
        // The listener is attached before the stored value is restored, so setProgress triggers
        // onProgressChanged and writes the value back. The service is not bound yet at this point,
        // so no volume is sent.
        volumeSeekBar.setOnSeekBarChangeListener(this);
        // Defaults to 4 when nothing is stored, which becomes 0.4f once it is applied.
        volumeSeekBar.setProgress(playPrefs.getInt("app_volume", 4));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        this.playLoopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    playPrefs.edit().putBoolean("play_in_loop", true).commit();
                } else {
                    playPrefs.edit().putBoolean("play_in_loop", false).commit();
                }
            }
        });


        this.rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme opens the store entry for this package; if no app handles it,
                // the exception is logged and nothing opens.
                String url = "market://details?id=" + OptionsPage.this.getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AudioUtils.logException(e);
                }

            }
        });

        this.shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT",
                        "Check out The " + OptionsPage.this.getResources().getString(R.string.app_name) + " for Android");
                intent.putExtra("android.intent.extra.TEXT",
                        "Hi, I am using the " + OptionsPage.this.getResources().getString(R.string.app_name)
                                + " Why don't you check it out on your Android phone? \n http://market.android.com/details?id="
                                + OptionsPage.this.getPackageName());
                // A chooser lets the user pick which app sends the plain-text message.
                startActivity(Intent.createChooser(intent, "How do you want to share?"));

            }
        });
        // The consent link is shown only when the consent manager reports that privacy options are
        // required.
        if (ConsentInfoManager.INSTANCE.isPrivacyOptionsRequired()) {
            consentText.setVisibility(View.VISIBLE);
        }else{
            consentText.setVisibility(View.GONE);
        }
        consentText.setOnClickListener(this::openConsentForm);
        AdBannerManager manager = AdBannerManager.FACTORY.loadBannerAd(this, adContainer);
        manager.show();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the bind made in onResume, so each resume and pause pair binds and unbinds once.
        unbindService(serviceConnection);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores and applies the value on every change, including the programmatic one from
        // onCreate. Example: progress 4 is stored as 4 and passed as 0.4f for both arguments; any
        // exception from the service is logged.
        this.playPrefs.edit().putInt("app_volume", seekBar.getProgress()).commit();
        try {
            if (playService != null) {
                playService.setVolume(seekBar.getProgress() / 10.0f, seekBar.getProgress() / 10.0f);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindPlayService();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves and applies the final position again when the drag ends.
        this.playPrefs.edit().putInt("app_volume", seekBar.getProgress()).commit();
        try {
            if (playService != null) {
                playService.setVolume(seekBar.getProgress() / 10.0f, seekBar.getProgress() / 10.0f);
            }
        } catch (Exception e) {
            AudioUtils.logException(e);
        }
    }
}
