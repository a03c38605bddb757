/*
 * Chooses one process-wide Rollout value per call to initialize and answers queries about it.
 * initialize resets currentState, reloads cachedState from a file through MiscUtils.readFileText,
 * parses the app key as a UUID, and then decides from the status flags, the cached value and a
 * point derived from the UUID. Both fields are static and shared by every caller. loadState must
 * run before isInRollout, because a cached state equal to the one asked about counts as
 * membership.
 */
package com.apptimize;

import static com.apptimize.Rollout.A;
import static com.apptimize.Rollout.C;
import static com.apptimize.Rollout.D;
import static com.apptimize.Rollout.E;
import static com.apptimize.Rollout.G;
import static com.apptimize.Rollout.UNKNOWN;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutState {
    /**
     * UNKNOWN only before the first initialize; afterwards initialize assigns only named states or
     * a cached state already checked not to be UNKNOWN.
     */
    private static Rollout currentState = Rollout.UNKNOWN;
    /**
     * Set by loadState; stays UNKNOWN when the file is missing or unparsable or its number matches
     * no constant.
     */
    private static Rollout cachedState = Rollout.UNKNOWN;

    /**
     * A key that is not a UUID returns early, leaving currentState at C, skipping the cached state
     * and logging nothing.
     */
    public static void initialize(Context context, String appKey, StatusQuery status) {
        // Resetting first means a failed UUID parse cannot leave a value from an earlier call.
        currentState = C; // Reset rollout state to C
        loadState(context); // Load cached state from file
        UUID uuid;
        try {
            uuid = UUID.fromString(appKey);
        } catch(Exception e) {
            return;
        }

        // When status is ready no rollout point is drawn: a cached state wins, otherwise the
        // enabled flag alone chooses between D and C.
        if (status.isReady()) {
            if (cachedState != UNKNOWN) {
                currentState = cachedState;
            } else if (status.isEnabled()) {
                currentState = D;
            } else {
                currentState = C;
            }
        } else if (cachedState != UNKNOWN) { // A cached state takes precedence
            currentState = cachedState;
        } else {
            // Otherwise pick the state by rollout membership
            if (status.isEnabled()) {
                // Enabled keys inside the D fraction get D and are raised to G if also inside the
                // G fraction; enabled keys outside D get E.
                if (isInRollout(uuid, D)) {
                    currentState = D;
                    if (currentState == D && isInRollout(uuid, G)) {
                        currentState = G;
                    }
                } else {
                    currentState = E;
                }
            } else { // status.isEnabled() == false
                // A is tried before G; a key in neither keeps the C set at the top.
                if (isInRollout(uuid, A)) {
                    currentState = A;
                } else if (isInRollout(uuid, G)){
                    currentState = G;
                }
            }
        }
        Logger.info(TAG, strings[0] + currentState.getValue());
    }

    public static int getStateValue() {
        return currentState.getValue();
    }

    public static boolean isEnabled() {
        return currentState == D || currentState == G;
    }

    public static boolean isStateA() {
        return currentState == A;
    }

    public static boolean isStateG() {
        return currentState == G;
    }

    /**
     * The low 28 bits of the UUID scaled by 0xFFFFFFF give a fixed point in [0, 1], e.g. 0x8000000
     * gives about 0.5, which is in the rollout only when the state's fraction exceeds 0.5.
     */
    private static boolean isInRollout(UUID uuid, Rollout state) {
        if(cachedState == state) { // A matching cached state always counts as in the rollout
            return true;
        }
        // uuid must not be nil, already checked
        return ((uuid.getLeastSignificantBits() & 0xFFFFFFFL) / (double) 0xFFFFFFF) < state.getFraction();
    }

    private static void loadState(Context context) {
        // Cleared first so a value read by an earlier call cannot survive a missing file.
        cachedState = UNKNOWN;
        // Starting from UNKNOWN's number means a missing or unparsable file leads the loop below
        // back to UNKNOWN.
        long stateValue = cachedState.getValue();
        String cachedValue = null;
        File state = new File(strings[3], strings[2]);
        cachedValue = MiscUtils.readFileText(state);
        if(cachedValue != null) {
            try {
                // Text "3" parses to 3; "abc" is logged and the default is kept.
                stateValue = Long.parseLong(cachedValue);
            } catch(Exception e) {
                Logger.error(TAG, strings[4] + cachedValue, e);
            }
        }

        // The first constant whose value equals the number wins; if none does, cachedState stays
        // UNKNOWN.
        for(Rollout val : Rollout.values()) {
            if(val.getValue() == stateValue) {
                cachedState = val;
                break;
            }
        }

        // Logged only when the file produced text.
        if(cachedValue != null) {
            Logger.info(TAG, strings[1] + cachedState.getValue());
        }
    }

    private static final String[] strings;

    static {
        String[] a0 = new String[5];
        a0[0] = decode("");
        a0[1] = decode("");
        a0[2] = decode("");
        a0[3] = decode("");
        a0[4] = decode("");
        strings = a0;
    }

    // Decodes an obfuscated string constant by XORing each char with a rotating key
    private static String decode(String encoded) {
        // Index 7 uses key 21 (7 % 5 = 2); XOR with the same key sequence reverses itself, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String TAG;
    static {
        TAG = RolloutState.class.getSimpleName();
    }
}
