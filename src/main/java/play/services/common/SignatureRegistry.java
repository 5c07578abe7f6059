package play.services.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;

/**
 * The known signing certificates. They are stand-in certificates made for this project and shipped
 * in the assets under signatures/; their bytes are read when first needed, once initialize has
 * given the context that reads them.
 */
final class SignatureRegistry {
    private static Context appContext;
    static final SignatureEntry PRIMARY_SIGNATURE = fromAsset("signatures/primary.der");
    static final SignatureEntry SECONDARY_SIGNATURE = fromAsset("signatures/secondary.der");

    private SignatureRegistry() {
    }

    static synchronized void initialize(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    private static SignatureEntry fromAsset(String path) {
        return new WeakCachedSignature(null) {
            @Override
            protected byte[] computeBytes() {
                try (InputStream in = appContext.getAssets().open(path)) {
                    return CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
                } catch (IOException | GeneralSecurityException e) {
                    throw new IllegalStateException("Cannot read the known certificate " + path, e);
                }
            }
        };
    }
}
