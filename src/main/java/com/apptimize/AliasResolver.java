/*
 * Maps alias strings to replacement names through a static AliasMap and falls back to the alias
 * itself when no entry exists. The static block fills all three constants once, at class load,
 * before resolveAlias can run.
 */
package com.apptimize;

import java.util.Map;

class AliasResolver {
    private static final String prefixedKey;
    private static final Map<String, String> aliases;
    private static final String prefix;

    static {
        // prefix must be assigned before addPrefix runs on the next line, because addPrefix reads
        // it; in the other order the concatenation would start with the text null.
        prefix = decode("");
        prefixedKey = addPrefix(decode(""));
        aliases = new AliasMap();
    }

    private static String addPrefix(String unprefixedAlias) {
        return prefix + unprefixedAlias;
    }

    /**
     * A lookup miss returns the input unchanged, so callers can pass any name without checking
     * first.
     */
    public static String resolveAlias(String alias) {
        String resolved = aliases.get(alias);
        return (resolved != null) ? resolved : alias;
    }

    // Reverses the XOR scrambling of the embedded strings.
    private static String decode(String value) {
        // Each char is XORed with one of five keys picked by position mod 5, so position 7 uses
        // 38; XOR is its own inverse, so applying this twice restores the input.
        char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        return new String(chars).intern();
    }
}
