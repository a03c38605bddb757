/*
 * Builds a string set that is pre-filled with two keys, decoded once into a static array at class
 * load.
 */
package com.apptimize;

import java.util.HashSet;

/**
 * A set holding two fixed keys.
 */
final class ExcludedKeySet extends HashSet<String> {

    /**
     * If both entries decode to equal strings, the set holds only one element.
     */
    private static final String[] keys = new String[]{decodeKey(""), decodeKey("")};

    ExcludedKeySet() {
        add(keys[1]);
        add(keys[0]);
    }

    // Reverses the XOR scrambling of an embedded key.
    private static String decodeKey(String value) {
        // Each char is XORed with a key picked by its position mod 5, so position 3 uses 80 and
        // position 5 wraps to 27; interning lets equal results share one instance.
        char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        return new String(chars).intern();
    }
}
