/*
 * Signature entry whose bytes are computed on demand by the subclass and cached through a weak
 * reference. The cached array can be garbage-collected at any time, after which the next getBytes
 * call recomputes it.
 */
package play.services.common;

import java.lang.ref.WeakReference;

abstract class WeakCachedSignature extends SignatureEntry {
    private static final WeakReference<byte[]> NULL_REF = new WeakReference<>(null);
    private WeakReference<byte[]> cachedBytes;

    WeakCachedSignature(byte[] bytes) {
        super(bytes);
        // Starts from a shared empty reference so that the first getBytes call always computes.
        this.cachedBytes = NULL_REF;
    }

    protected abstract byte[] computeBytes();

    // Computes the bytes lazily and keeps them only weakly reachable.
    @Override
    final byte[] getBytes() {
        byte[] bytes;
        synchronized(this) {
            bytes = this.cachedBytes.get();
            if (bytes == null) {
                // The local variable keeps the array strongly reachable until it is returned, so
                // the caller never gets null after a computation; the lock keeps concurrent
                // callers from computing the bytes twice.
                bytes = this.computeBytes();
                this.cachedBytes = new WeakReference<>(bytes);
            }
        }

        return bytes;
    }
}
