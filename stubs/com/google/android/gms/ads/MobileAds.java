// Stand-in for the Mobile Ads SDK (not served here, and its ad service is not reachable): there is
// nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
