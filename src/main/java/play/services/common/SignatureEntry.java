package play.services.common;

import java.util.Arrays;

/**
 * A signing certificate, known or presented by a package. Two entries are equal when they hold the
 * same bytes.
 */
abstract class SignatureEntry {
    private final byte[] bytes;

    /** bytes: the certificate, or null where a subclass works them out in getBytes. */
    SignatureEntry(byte[] bytes) {
        this.bytes = bytes;
    }

    byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignatureEntry && Arrays.equals(getBytes(), ((SignatureEntry) other).getBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }
}
