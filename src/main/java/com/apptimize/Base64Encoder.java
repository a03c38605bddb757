/*
 * Encodes whole byte arrays and decodes one four-character group at a time. Both rely on lookup
 * tables built once in the static block: ALPHABET maps six-bit values to characters, and DECODABET
 * maps ASCII bytes back.
 */
package com.apptimize;

// Standard Base64 (RFC 4648) with padding.
final class Base64Encoder {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    // Value of each ASCII byte: 0..63 a digit, -1 the pad '=', -5 white space, -9 invalid.
    private static final byte[] DECODABET = new byte[128];

    static {
        // Every byte starts as invalid; the later assignments then mark white space, the pad and
        // the 64 digits.
        java.util.Arrays.fill(DECODABET, (byte) -9);
        DECODABET[' '] = DECODABET['\t'] = DECODABET['\n'] = DECODABET['\r'] = -5;
        DECODABET['='] = -1;
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
    }

    private Base64Encoder() {
    }

    static String encode(byte[] data) {
        // Four output bytes for each started group of three; 5 input bytes give (5+2)/3*4 = 8.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        byte[] three = new byte[3];
        byte[] four = new byte[4];
        for (int i = 0; i < data.length; i += 3) {
            int count = Math.min(3, data.length - i);
            // A short last group leaves older bytes in three past count, but encode3to4 ignores
            // them.
            System.arraycopy(data, i, three, 0, count);
            System.arraycopy(encode3to4(four, three, count, 0), 0, out, i / 3 * 4, 4);
        }
        return new String(out);
    }

    static byte[] getAlphabet(int options) {
        return DECODABET;
    }

    // Encodes the first count (1..3) bytes of three into the four bytes of four, padding with '='.
    static byte[] encode3to4(byte[] four, byte[] three, int count, int options) {
        int bits = (three[0] & 0xff) << 16 | (count > 1 ? (three[1] & 0xff) << 8 : 0) | (count > 2 ? three[2] & 0xff : 0);
        for (int i = 0; i < 4; i++) {
            // Position i gets a digit when i <= count: the bytes "Ma" (count 2) give bits
            // 77<<16|97<<8, which encode as T, W, E and one '='.
            four[i] = i <= count ? ALPHABET[(bits >>> (18 - 6 * i)) & 0x3f] : (byte) '=';
        }
        return four;
    }

    // Decodes four Base64 bytes at src[srcOffset] into dest[destOffset]; returns the bytes written (1..3).
    static int decodeChunk(byte[] src, int srcOffset, byte[] dest, int destOffset, int options) {
        int bits = 0;
        int digits = 0;
        for (int i = 0; i < 4; i++) {
            byte value = DECODABET[src[srcOffset + i] & 0x7f];
            // A pad, white space or invalid byte ends the group early.
            if (value < 0) {
                break;
            }
            bits |= value << (18 - 6 * i);
            digits++;
        }
        // Three digits give two bytes and four give three, so "TWE=" yields "Ma".
        int count = Math.max(digits - 1, 1);
        for (int i = 0; i < count; i++) {
            dest[destOffset + i] = (byte) (bits >>> (16 - 8 * i));
        }
        return count;
    }
}
