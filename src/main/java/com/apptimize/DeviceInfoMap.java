/*
 * Builds a string-keyed map of device and app facts for one client: SDK and app versions, package
 * name, OS version, model, manufacturer, the given threading model and the current HookManager
 * status. The key names are unmasked from stored constants when the class loads. When
 * Apptimize.countingEnabled is set at construction, each new map adds one to RuntimeCounter.count.
 */
package com.apptimize;

import java.util.HashMap;

class DeviceInfoMap extends HashMap<String, Object> {

    DeviceInfoMap(ClientInfo constant, String threadingModel) {
        super();
        boolean counting = Apptimize.countingEnabled;
        // The puts may come in any order because a HashMap keeps no insertion order. Each key
        // index is used exactly once, so no value overwrites another.
        put(keys[6], constant.sdkVersion);
        put(keys[3], constant.appVersion);
        put(keys[2], constant.packageName);
        put(keys[0], constant.osVersion);
        put(keys[5], threadingModel);
        put(keys[1], constant.model);
        put(keys[7], constant.manufacturer);
        put(keys[4], HookManager.getStatus());
        if (counting) {
            RuntimeCounter.count++;
        }
    }

    private static final String[] keys = {
            decode("97"), decode(" 3"), decode("=3"), decode("=7"),
            decode("8)"), decode(":7"), decode("#."), decode(" 9")
    };

    // Removes the XOR masking from a stored string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        // The do-while runs its body once before checking the length, so decode must only get
        // non-empty input; every stored key here has two characters.
        do {
            int mask;
            // The mask repeats every five characters, chosen by position modulo 5.
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 90;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
