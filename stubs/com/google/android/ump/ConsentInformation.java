// Stand-in for the consent SDK (User Messaging Platform, not served here): the consent state is
// kept in the app's preferences. Privacy options are required where the debug geography is the
// EEA, and ads may be requested once an update has succeeded.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences state;

    ConsentInformation(Context context) {
        state = context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, REQUIRED, NOT_REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /**
     * Unlike the real SDK, which asks a server, only the debug geography sets the result, and
     * failureListener is never called.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        boolean inEea = params.debugSettings != null
                && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        new Handler(Looper.getMainLooper()).post(() -> {
            state.edit().putString("privacy_options", (inEea ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).putBoolean("updated", true).apply();
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    /**
     * True after any update, even with the form unanswered; the real SDK also checks consent
     * status.
     */
    public boolean canRequestAds() {
        return state.getBoolean("updated", false);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(
                state.getString("privacy_options", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    boolean isFormAnswered() {
        return state.getBoolean("form_answered", false);
    }

    void setFormAnswered() {
        state.edit().putBoolean("form_answered", true).apply();
    }
}
