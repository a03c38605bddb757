/*
 * Applies a ModeUpdate's flag to Apptimize's static mode state. When the mode is off, the mode
 * state and value maps are replaced with new empty maps. In both cases the flag is then copied
 * into modeEnabled. The API guard may log and end the call before any of this.
 */
package com.apptimize;

import java.util.HashMap;

class ResetStateTask extends BaseTask {
    final ModeUpdate owner;
    /**
     * Verbose message handed to the API guard at the start of run.
     */
    private static final String logMessage = decode("");

    ResetStateTask(ModeUpdate owner) {
        this.owner = owner;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The index modulo five picks one of five keys, so the key sequence repeats every five
            // characters.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override public void run() {
        if (Apptimize.apiGuard != null && Apptimize.apiGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logMessage)) return;
        if (!owner.mode) {
            // Assigning new maps instead of clearing leaves any existing reference to the old maps
            // holding their old contents.
            Apptimize.modeState = new HashMap<>();
            Apptimize.modeValues = new HashMap<>();
        }
        // Written after any map replacement, whatever the flag's value.
        Apptimize.modeEnabled = owner.mode;
    }
}
