/*
 * Thin delegations to CryptoUtils: an order-free checksum of a set, and feeding a long into an
 * Adler32.
 */
package com.apptimize;

import java.util.Set;
import java.util.zip.Adler32;

final class ChecksumUtil {
    private ChecksumUtil() {
    }

    // a checksum of the set that does not depend on its order
    static long canonicalize(Set<?> set) {
        return CryptoUtils.checksumOf(set);
    }

    static void update(Adler32 adler, long value) {
        CryptoUtils.updateWithLong(adler, value);
    }
}
