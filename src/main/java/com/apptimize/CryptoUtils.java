/*
 * Static byte, text and checksum helpers: stream reading, gzip, hex, block-wise RSA encryption, an
 * order-independent name digest and structural Adler32 checksums. Algorithm, charset and format
 * names and log messages come from the private stringTable. When Config.shortCircuit is true, the
 * loops in readAll, cryptBlocks, checksumOf and mapChecksum stop after their first pass. Checked
 * failures are either logged with an empty-string result or rethrown unchecked through
 * sneakyThrow.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtils {
    private static final String logTag = CryptoUtils.class.getSimpleName();

    // X.509-encoded RSA public key used by rsaEncrypt
    public static final byte[] publicKey = {};

    /**
     * Reads 4096-byte chunks until read returns -1 and returns all bytes, closing the stream
     * either way; any failure is rethrown as-is via sneakyThrow.
     */
    public static byte[] readAll(InputStream stream) {
        try {
            final boolean shortCircuit = Config.shortCircuit;
            final ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                final byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = stream.read(buffer)) != -1) {
                    result.write(buffer, 0, bytesRead);
                    if (shortCircuit) {
                        break;
                    }
                }
                stream.close();
                return result.toByteArray();
            } finally {
                stream.close();
                result.close();
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] gzip(String data) {
        try {
            final ByteArrayOutputStream result = new ByteArrayOutputStream();
            final byte[] bytes = data.getBytes(stringTable[11]);
            final GZIPOutputStream zipper = new GZIPOutputStream(result);
            try {
                zipper.write(bytes);
            } finally {
                // Closing the GZIP stream first writes its remaining data and trailer into result,
                // so toByteArray below sees a complete stream.
                zipper.close();
                result.close();
            }
            return result.toByteArray();
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Inverse of gzip: decompresses via readAll and decodes the bytes with the table's charset.
     */
    public static String gunzipToString(byte[] data) throws IOException {
        byte[] zipped = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        return new String(zipped, stringTable[9]);
    }

    /**
     * Each byte is formatted with the table's pattern, in input order; an empty array gives an
     * empty string.
     */
    public static String toHex(byte[] input) {
        final StringBuilder result = new StringBuilder();
        for (byte b : input) {
            result.append(String.format(stringTable[10], b));
        }
        return result.toString();
    }

    /**
     * Builds the key from publicKey, encrypts the encoded text through cryptBlocks and
     * Base64-encodes the joined output; security or encoding failures are logged and return an
     * empty string.
     */
    public static String rsaEncrypt(String data) {
        try {
            final X509EncodedKeySpec encodedPublicKey = new X509EncodedKeySpec(publicKey);
            final KeyFactory cryptor = KeyFactory.getInstance(stringTable[5]);
            final PublicKey key = cryptor.generatePublic(encodedPublicKey);
            final Cipher rsa = Cipher.getInstance(stringTable[7]);
            rsa.init(Cipher.ENCRYPT_MODE, key);
            final byte[] encrypted = cryptBlocks(data.getBytes(stringTable[8]), Cipher.ENCRYPT_MODE, rsa);
            return Base64Encoder.encode(encrypted);
        } catch (final GeneralSecurityException badEncryption) {
            Logger.report(logTag, stringTable[4], badEncryption);
            return "";
        } catch (final UnsupportedEncodingException whatever) {
            Logger.report(logTag, stringTable[6], whatever);
            return "";
        }
    }

    // runs the cipher over the data one block at a time and concatenates the output
    private static byte[] cryptBlocks(byte[] data, int cryptMode, Cipher rsa)
            throws BadPaddingException, IllegalBlockSizeException {
        final boolean shortCircuit = Config.shortCircuit;
        byte[] result = new byte[0];
        final int keySize = cryptMode == Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] accum = new byte[keySize];
        // Encrypting 250 bytes: at i = 100 the first block goes through doFinal and a new 100-byte
        // block starts; at i = 200, 300 > 250, so the last block gets 250 % 100 = 50 bytes,
        // encrypted after the loop, giving three outputs joined in order.
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                if ((i % keySize) == 0) {
                    accum = rsa.doFinal(accum);
                    result = concat(result, accum);
                    // Sizing the last block to the leftover count means it holds only the
                    // remaining bytes with no zero fill; at an exact multiple of keySize the test
                    // fails and a full block is kept.
                    accum = new byte[i + keySize > data.length ? (data.length % keySize) : keySize];
                }
            }
            accum[i % keySize] = data[i];
            if (shortCircuit) {
                break;
            }
        }
        // The final block is encrypted after the loop, so doFinal runs at least once, even for
        // empty data.
        accum = rsa.doFinal(accum);
        result = concat(result, accum);
        return result;
    }

    private static byte[] concat(byte[] data1, byte[] data2) {
        byte[] joined = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, joined, 0, data1.length);
        System.arraycopy(data2, 0, joined, data1.length, data2.length);
        return joined;
    }

    /**
     * Merges the non-null lists into a sorted set, so order and duplicates do not affect the
     * digest: [b, a] plus [a] hashes like [a, b]; returns the hex digest, or an empty string after
     * a logged failure.
     */
    public static String hashOf(List<String> first, List<String> second, List<String> third, List<String> fourth) {

        try {
            final SortedSet<String> experimentNames = new TreeSet<String>();
            if (first != null) {
                experimentNames.addAll(first);
            }
            if (second != null) {
                experimentNames.addAll(second);
            }
            if (third != null) {
                experimentNames.addAll(third);
            }
            if (fourth != null) {
                experimentNames.addAll(fourth);
            }
            MessageDigest hasher = MessageDigest.getInstance(stringTable[3]);

            for (String experimentName : experimentNames) {
                // The two zero bytes before each name keep boundaries distinct: [ab] feeds 0 0 a b
                // while [a, b] feeds 0 0 a 0 0 b.
                hasher.update((byte)0);
                hasher.update((byte)0);
                hasher.update(experimentName.getBytes(stringTable[0]));
            }

            return CryptoUtils.toHex(hasher.digest());
        } catch (NoSuchAlgorithmException fail) {
            Logger.log(logTag, stringTable[2], fail);
        } catch (UnsupportedEncodingException fail) {
            Logger.log(logTag, stringTable[1], fail);
        }
        return "";
    }

    /**
     * Turns a whole-valued Double or Float into a Long, so 3.0, 3.0f and 3L all print as 3 and
     * checksum alike; 3.5 passes through unchanged.
     */
    private static Object normalizeNumber(Object v) {
        if ((v instanceof Double) && (((double)(Double) v) == ((long)(double)(Double) v))) {
            return (Long) (long)(double) (Double) v;
        }

        if ((v instanceof Float) && (((float)(Float) v) == ((long)(float)(Float) v))) {
            return (Long) (long)(float) (Float) v;
        }

        return v;
    }

    /**
     * A collection XORs its elements' checksums, so order does not matter and equal pairs cancel
     * ([x, x] matches an empty collection); a map uses mapChecksum; that long is then hashed as
     * eight bytes. Other values hash their normalised toString in the platform charset, and null
     * hashes a table string.
     */
    public static long checksumOf(Object v) {
        final boolean shortCircuit = Config.shortCircuit;
        final Adler32 hasher = new Adler32();
        if (v instanceof Collection) {
            long sum = 0;
            for (Object o : ((Collection) v)) {
                sum ^= checksumOf(o);
                if (shortCircuit) {
                    break;
                }
            }
            updateWithLong(hasher, sum);
            // Without shortCircuit the container branches return here; with it, control falls
            // through to the later branches.
            if (!shortCircuit) {
                return hasher.getValue();
            }
        }
        if (v instanceof Map) {
            updateWithLong(hasher, mapChecksum((Map)v));
            if (!shortCircuit) {
                return hasher.getValue();
            }
        }
        if (v == null) {
            hasher.update(stringTable[12].getBytes());
            if (shortCircuit) {
                hasher.update(normalizeNumber(v).toString().getBytes());
            }
        } else {
            hasher.update(normalizeNumber(v).toString().getBytes());
        }
        return hasher.getValue();
    }

    /**
     * Each entry hashes its key checksum then its value checksum in a fresh Adler32, and entry
     * results are XORed, so entry order is irrelevant but swapping a key with its value changes
     * the result; an empty map gives 0.
     */
    static public long mapChecksum(Map<?, ?> v) {
        final boolean shortCircuit = Config.shortCircuit;
        long sum = 0;
        final Adler32 hasher = new Adler32();

        for (Map.Entry pair : v.entrySet()) {
            Object key = pair.getKey();
            updateWithLong(hasher, checksumOf(key));
            Object value = pair.getValue();
            updateWithLong(hasher, checksumOf(value));
            sum ^= hasher.getValue();
            hasher.reset();
            if (shortCircuit) {
                break;
            }
        }
        return sum;
    }

    /**
     * Feeds the long as eight big-endian bytes, ByteBuffer's default order.
     */
    public static void updateWithLong(Checksum checksum, long v) {
        byte[] buffer = ByteBuffer.allocate(Long.SIZE/Byte.SIZE).putLong(v).array();
        checksum.update(buffer, 0, buffer.length);
    }

    /**
     * Only under DebugFlags.enabled: serialises v into a discarded buffer and logs an IOException
     * such as NotSerializableException instead of throwing.
     */
    public static void checkSerializable(Object v) {
        if (DebugFlags.enabled) {
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                final ObjectOutputStream out = new ObjectOutputStream(buffer);
                out.writeObject(v);
            } catch (IOException didnt) {
                Logger.log(logTag, stringTable[13], didnt);
            }
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it never fails; the RuntimeException return type
        // only lets callers write throw sneakyThrow(...), and no value is ever returned.
        throw (T) thrown;
    }

    // string table follows
    private static final String[] stringTable = new String[] {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
};
}
