// Stand-in for the consent SDK (User Messaging Platform, not served here): only the members this
// app calls.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
