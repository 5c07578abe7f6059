package app.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The open-app ad of the splash screen: one interstitial, loaded ahead and shown when asked. An ad
 * that is still loading when showAd is called is shown to the waiting listener once it arrives.
 */
public final class InterstitialAdManager {
    public static final Holder instance = new Holder();
    private InterstitialAd loadedAd;
    private boolean loading;
    private Activity showActivity;
    private ShowAdCallback listener;

    private InterstitialAdManager() {
    }

    public void load(Context context) {
        if (loading || loadedAd != null) {
            return;
        }
        loading = true;
        InterstitialAd.load(context, context.getString(R.string.admob_open_app_ads_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        loading = false;
                        loadedAd = ad;
                        if (listener != null) {
                            show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        loading = false;
                        AudioUtils.logDebug("InterstitialAdManager", loadAdError.getMessage());
                        complete();
                    }
                });
    }

    /** Replaces the listener that waits for the ad; null detaches it. */
    public void setListener(ShowAdCallback listener) {
        this.listener = listener;
    }

    /** Shows the loaded ad, waits for one that is loading, and with none completes at once. */
    public void showAd(Activity activity, ShowAdCallback listener) {
        this.showActivity = activity;
        this.listener = listener;
        if (loadedAd != null) {
            show();
        } else if (!loading) {
            complete();
        }
    }

    private void show() {
        InterstitialAd ad = loadedAd;
        loadedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (listener != null) {
                    listener.onAdVisible();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                complete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                complete();
            }
        });
        ad.show(showActivity);
    }

    private void complete() {
        ShowAdCallback waiting = listener;
        listener = null;
        showActivity = null;
        if (waiting != null) {
            waiting.onAdComplete();
        }
    }

    public interface ShowAdCallback {
        void onAdComplete();

        void onAdVisible();
    }

    /** Holds the one manager of the app. */
    public static final class Holder {
        private final InterstitialAdManager manager = new InterstitialAdManager();

        private Holder() {
        }

        public InterstitialAdManager getInstance() {
            return manager;
        }
    }
}
