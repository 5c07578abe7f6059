package play.services.common;

/**
 * The bytes of a package's signature, as PackageInfo gives them.
 */
final class RawSignature extends SignatureEntry {
    RawSignature(byte[] bytes) {
        super(bytes);
    }
}
