package app.ads;

import android.app.Activity;
import android.widget.Toast;

import com.birdsounds.audiobunny.R;

import java.util.Arrays;

import consent.ConsentError;
import consent.ConsentInformation2;
import consent.ConsentParams;
import consent.ConsentPlatform;

public final class ConsentInfoManager {
    public static final ConsentInfoManager INSTANCE = new ConsentInfoManager();
    /**
     * Shared static state: null until requestConsentInfo runs, and getConsentInformation2 throws
     * until then.
     */
    public static ConsentInformation2 consentInformation;

    private static final void logFormError(ConsentError formError) {
        // Produces "code: message". Arrays.copyOf only copies the two-element argument array.
        String message = String.format("%s: %s", Arrays.copyOf(new Object[]{Integer.valueOf(formError.getErrorCode()), formError.getMessage()}, 2));
        AudioUtils.logDebug("ConsentInfoManager", message);
    }

    private static final void showLoadError(Activity activity, ConsentError formError) {
        if (formError != null) {
            // A null error shows no toast and logs nothing. A duration of 0 is the short toast.
            Toast.makeText(activity, R.string.error_occurred, 0).show();
            AudioUtils.logDebug("ConsentInfoManager", "error in loading consent, errorCode: " + formError.getErrorCode() + ",  errorMessage: " + formError.getMessage());
        }
    }

    /**
     * Replaces the stored instance on every call before requesting the update.
     */
    public final void requestConsentInfo(Activity activity, ConsentParams params, ConsentInformation2.UpdateSuccessListener onConsentInfoUpdateSuccessListener) {
        AudioUtils.logDebug("ConsentInfoManager", "consentInformation() called.");
        ConsentInformation2 information = ConsentPlatform.getConsentInformation(activity);
        this.setConsentInformation(information);
        // Update failures are only logged; nothing is shown to the user.
        this.getConsentInformation2().requestUpdate(activity, params, onConsentInfoUpdateSuccessListener, (formError) -> {
           logFormError(formError);
        });
    }

    public final ConsentInformation2 getConsentInformation2() {
        ConsentInformation2 current = consentInformation;
        if (current != null) {
            return current;
        }
        throw new IllegalStateException("consentInformation has not been initialized");
    }

    public final boolean isPrivacyOptionsRequired() {
        // Throws IllegalStateException if called before requestConsentInfo.
        return this.getConsentInformation2().getPrivacyOptionsStatus() == ConsentInformation2.PrivacyOptionsStatus.REQUIRED;
    }

    public final void showPrivacyOptions(Activity activity) {
        AudioUtils.logDebug("ConsentInfoManager", "loadPrivacyOption() called.");
        ConsentPlatform.showPrivacyOptionsForm(activity, (formError) -> {
            showLoadError(activity, formError);
        });
    }

    public final void setConsentInformation(ConsentInformation2 value) {
        consentInformation = value;
    }

    private ConsentInfoManager() {
    }
}
