/*
 * Wraps the User Messaging Platform consent flow behind one singleton. requestConsentInfo must run
 * first: it fetches the ConsentInformation for the activity, stores it in the shared static field
 * and asks for an update, passing success to the caller's listener. getConsentInformation and
 * isPrivacyOptionsRequired read that field and throw IllegalStateException before it is set.
 * showPrivacyOptions calls the platform directly and turns a form error into a toast plus a log
 * line.
 */
package app.ads;

import android.app.Activity;
import android.widget.Toast;

import com.birdsounds.audiobunny.R;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentInfoManager {
    public static final ConsentInfoManager INSTANCE = new ConsentInfoManager();
    /**
     * Shared static state: null until requestConsentInfo runs, and getConsentInformation throws
     * until then.
     */
    public static ConsentInformation consentInformation;

    private static final void logFormError(FormError formError) {
        // Produces "code: message".
        String message = String.format("%s: %s", formError.getErrorCode(), formError.getMessage());
        AudioUtils.logDebug("ConsentInfoManager", message);
    }

    private static final void showLoadError(Activity activity, FormError formError) {
        if (formError != null) {
            // A null error shows no toast and logs nothing.
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            AudioUtils.logDebug("ConsentInfoManager", "error in loading consent, errorCode: " + formError.getErrorCode() + ",  errorMessage: " + formError.getMessage());
        }
    }

    public final void requestConsentInfo(Activity activity, ConsentRequestParameters params, ConsentInformation.OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener) {
        AudioUtils.logDebug("ConsentInfoManager", "consentInformation() called.");
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(activity);
        // Stored before the update request, so the field is set even if the update later fails.
        this.setConsentInformation(information);
        // Failures are only logged; the caller's success listener is not called in that case, so a
        // caller waiting on it gets no callback.
        this.getConsentInformation().requestConsentInfoUpdate(activity, params, onConsentInfoUpdateSuccessListener, (formError) -> {
           logFormError(formError);
        });
    }

    public final ConsentInformation getConsentInformation() {
        ConsentInformation current = consentInformation;
        if (current != null) {
            return current;
        }
        throw new IllegalStateException("consentInformation has not been initialized");
    }

    public final boolean isPrivacyOptionsRequired() {
        // Only REQUIRED yields true; NOT_REQUIRED and UNKNOWN both give false.
        return this.getConsentInformation().getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public final void showPrivacyOptions(Activity activity) {
        AudioUtils.logDebug("ConsentInfoManager", "loadPrivacyOption() called.");
        // Does not read the stored consentInformation, so it does not throw when
        // requestConsentInfo has not run.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, (formError) -> {
            showLoadError(activity, formError);
        });
    }

    public final void setConsentInformation(ConsentInformation value) {
        consentInformation = value;
    }

    private ConsentInfoManager() {
    }
}
