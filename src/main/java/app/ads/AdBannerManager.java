/*
 * Shows one adaptive anchored AdMob banner inside a given FrameLayout. Call show() first: it
 * creates the AdView, adds it to the container and registers a global layout listener. On the
 * first layout pass the listener sets the ad unit id, sizes the banner to the container width and
 * sends one ad request. The shared loaded flag makes every later layout pass do nothing, so the
 * banner is requested only once per manager.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.birdsounds.audiobunny.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdBannerManager {
    /**
     * Set by the first layout callback and never cleared, so repeated layout passes cannot trigger
     * a second request.
     */
    private boolean loaded;
    private final FrameLayout adsLayout;
    private AdView adView;
    private Activity activity;
    public static final BannerFactory FACTORY = new BannerFactory();

    public AdBannerManager(Activity activity, FrameLayout adsLayout) {
        this.activity = activity;
        this.adsLayout = adsLayout;
    }

    // Loads the banner once, on the first layout pass, when the container width is known.
    private static final void onLayoutReady(AdBannerManager manager) {
        if (!manager.loaded) {
            manager.loaded = true;
            Activity activity = manager.activity;
            if (activity != null) {
                manager.loadBannerAd(activity);
            }
        }
    }

    /**
     * Converts the container width from pixels to dp, using the screen width while the container
     * is not measured yet (width 0); for example, 1080 px at density 2.75 gives (int) 392.7 = 392
     * dp.
     */
    private final AdSize computeAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidth = (int) ((adsLayout.getWidth() == 0 ? outMetrics.widthPixels : adsLayout.getWidth()) / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Needs adView to exist, which only show() ensures; the size is computed here rather than in
     * show() because the container width is only known after layout.
     */
    private final void loadBannerAd(Activity activity) {
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ads_id));
        AdSize adSize = computeAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public final void show() {
        adView = new AdView(activity);
        adsLayout.addView(adView);
        // The lambda holds this manager, and the load waits for the first layout so computeAdSize
        // can read a real container width.
        adsLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutReady(this));
    }

    public static final class BannerFactory {
        private BannerFactory() { }

        /**
         * Only constructs the manager; no ad is created or loaded until show() is called on the
         * result.
         */
        public final AdBannerManager loadBannerAd(Activity activity, FrameLayout adsLayout) {
            return new AdBannerManager(activity, adsLayout);
        }
    }
}
