/*
 * Builds the JSON object describing one variant for a MessageClient. The constructor keeps the
 * uploader, id, variant and condition context as fields and writes three entries whose keys come
 * from a static table: the id, then the conditions that match and those that do not for the given
 * context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantPayload extends JSONObject {

    final Long variantId;
    final Variant variant;
    final ConditionContext state;
    final MessageClient uploader;

    /**
     * variantId must be non-null, since longValue() is called on it, and any put failure surfaces
     * as the declared JSONException.
     */
    VariantPayload(MessageClient uploader, Long variantId, Variant variant, ConditionContext state) throws JSONException {
        this.uploader = uploader;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;

        put(keys[2], variantId.longValue());
        put(keys[0], variant.getMatchingConditions(state));
        put(keys[1], variant.getNonMatchingConditions(state));
    }


    private static final String[] keys;

    static {
        // Filled at class load, before any constructor runs; keys[2] names the id, keys[0] the
        // matching and keys[1] the non-matching conditions.
        keys = new String[3];
        keys[0] = decode("");
        keys[1] = decode("");
        keys[2] = decode("");
    }

    // Decodes an obfuscated string constant by XORing each char with a rotating key
    private static String decode(String encoded) {
        // The key cycles 22, 82, 81, 50, 10 by index modulo 5, so index 7 uses 81.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
