// Stand-in for the Mobile Ads SDK (not served here, and its ad service is not reachable): only the
// members this app calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
