package com.apptimize;

import java.util.HashMap;

/**
 * A {@code Map} holding a single entry that stores a description under a fixed key.
 */
class SingleEntryMap extends HashMap<String, Object> {
    private static final String descriptionKey = decodeKey("");

    final DescribedItem owner;
    final String desc;

    /**
     * Constructs a map holding the given description.
     *
     * @param owner       the object that created this map
     * @param description the value stored under the description key
     */
    SingleEntryMap(DescribedItem owner, String description) {

        this.owner = owner;
        desc = description;

        put(descriptionKey, desc);
    }

    // Reverses the XOR scrambling of the embedded key.
    private static String decodeKey(String value) {
        char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        return new String(chars).intern();
    }
}
