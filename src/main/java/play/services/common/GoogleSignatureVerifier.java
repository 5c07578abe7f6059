/*
 * Checks whether a package is signed with one of the signature entries listed in KnownSignatures.
 * getInstance lazily builds one shared verifier, initializing SignatureRegistry first, under a
 * class lock. isGoogleSigned decides whether to test against all known entries or only the first,
 * and matchSignature does the comparison on the package's single signature.
 */
package play.services.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public class GoogleSignatureVerifier {
    private static GoogleSignatureVerifier instance;
    private final Context appContext;

    public GoogleSignatureVerifier(Context context) {
        // Keeps the application context rather than the caller's context.
        this.appContext = context.getApplicationContext();
    }

    public static GoogleSignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        synchronized (GoogleSignatureVerifier.class) {
            if (instance == null) {
                // Runs once, before the first instance exists; later calls return the stored
                // instance and ignore their context.
                SignatureRegistry.initialize(context);
                instance = new GoogleSignatureVerifier(context);
            }

            return instance;
        }
    }

    static final SignatureEntry matchSignature(PackageInfo packageInfo, SignatureEntry... candidates) {
        Signature[] signatures = packageInfo.signatures;
        // Returns null unless the package has exactly one signature; an empty array also takes the
        // branch that logs the warning.
        if (signatures == null) {
            return null;
        } else if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        } else {
            RawSignature signature = new RawSignature(packageInfo.signatures[0].toByteArray());

            for (int i = 0; i < candidates.length; ++i) {
                // Candidates are compared in order with equals and the first equal one is
                // returned.
                if (candidates[i].equals(signature)) {
                    return candidates[i];
                }
            }

            return null;
        }
    }

    public static final boolean isGoogleSigned(PackageInfo packageInfo, boolean matchAllKnown) {
        // Only for the two named packages is the caller's flag re-checked: it stays true only when
        // the app carries the system or updated-system flag. For any other package the flag is
        // used as passed.
        if (matchAllKnown && packageInfo != null && ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName))) {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                matchAllKnown = false;
            } else {
                matchAllKnown = true;
            }
        }

        // A null package or null signatures gives false; otherwise the whole known list is tried,
        // or only its first entry.
        return packageInfo != null && packageInfo.signatures != null && (matchAllKnown ? matchSignature(packageInfo, KnownSignatures.KNOWN_SIGNATURES) : matchSignature(packageInfo, KnownSignatures.KNOWN_SIGNATURES[0])) != null;
    }
}
