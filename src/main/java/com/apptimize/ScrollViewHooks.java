/*
 * Registers a ViewHandler for a boolean property of ScrollView. The value is read through a
 * MethodAccessor on the method named by strings[0], passed through unchanged by an
 * IdentityConverter and marked with DebugFlags.PROPERTY_FLAG. The handler is named strings[1].
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollViewHooks {
    private static final String[] strings;
    static {
        final String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        strings = decoded;
    }

    // Reverses the XOR masking of the stored string constants.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 1 and index 6 both use 121.
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void register(ViewEventRegistry registry) {
        // Boolean.TYPE is the primitive return type the accessor matches, while the converter
        // works with the boxed Boolean class.
        registry.registerWithMethod(ViewHandler.forAccessor(strings[1], DebugFlags.PROPERTY_FLAG, IdentityConverter.of(Boolean.class),
                MethodAccessor.of(ScrollView.class, Boolean.TYPE, strings[0])));
    }
}
