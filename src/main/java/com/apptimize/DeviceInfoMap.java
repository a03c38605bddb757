package com.apptimize;

import java.util.HashMap;

class DeviceInfoMap extends HashMap<String, Object> {

    DeviceInfoMap(ClientInfo constant, String threadingModel) {
        super();
        boolean counting = Apptimize.countingEnabled;
        put(keys[6], ClientInfo._access$000(constant));
        put(keys[3], ClientInfo._access$100(constant));
        put(keys[2], ClientInfo._access$200(constant));
        put(keys[0], ClientInfo._access$300(constant));
        put(keys[5], threadingModel);
        put(keys[1], ClientInfo._access$400(constant));
        put(keys[7], ClientInfo._access$500(constant));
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
        do {
            int mask;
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
