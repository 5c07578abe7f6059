/*
 * Lists the two registry entries, primary first; isGoogleSigned relies on index 0 being the
 * primary.
 */
package play.services.common;

abstract class KnownSignatures {
    static final SignatureEntry[] KNOWN_SIGNATURES = new SignatureEntry[]{SignatureRegistry.PRIMARY_SIGNATURE, SignatureRegistry.SECONDARY_SIGNATURE};
}
