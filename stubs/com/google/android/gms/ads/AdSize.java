// Stand-in for the Mobile Ads SDK (not served here): only the members this app calls. An anchored
// adaptive banner keeps the width in dp that it was asked for and a standard banner's height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int widthDp;
    final int heightDp = 50;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
