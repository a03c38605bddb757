/*
 * Registers a handler for LinearLayout with a ViewEventRegistry. The handler is named by
 * handlerName and built from a LayoutCallback wrapped by Handlers.wrap. handlerName and tagName
 * are set once in the static block, before register can run.
 */
package com.apptimize;

import android.widget.LinearLayout;

public class LinearLayoutHooks {
    private static final String handlerName;
    static final String tagName;

    public static void register(ViewEventRegistry registry) {
        // Each call builds a fresh LayoutCallback and handler rather than reusing one.
        registry.registerWithMethod(ViewHandler.forClass(handlerName,
                Handlers.wrap(new LayoutCallback()),
                LinearLayout.class));
    }

    static {
        handlerName = decode("");
        // tagName is the class's simple name.
        tagName = LinearLayoutHooks.class.getSimpleName();
    }

    // Reverses the XOR masking of the stored string constant.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 2 and index 7 both use 63.
            switch (index % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // XOR with the same key reverses itself. Interning lets equal results share one instance.
        return new String(chars).intern();
    }
}
