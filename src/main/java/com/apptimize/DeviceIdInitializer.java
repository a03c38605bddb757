/*
 * Loads a stored random device id from SharedPreferences into an AtomicReference supplied by the
 * caller. When none is stored, it generates a new UUID and puts it on the editor. This class never
 * commits, so the id persists only once whoever supplied the editor commits or applies it.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class DeviceIdInitializer implements PrefsEditor {
    /**
     * The caller holds the same reference, so it sees the id once applyTo returns.
     */
    final AtomicReference fakeGuid;
    /**
     * Two preference keys: slot 1 is read and slot 0 is written.
     */
    private static final String[] strings;

    static {
        // Fills slot 0 on the first pass and slot 1 on the second, then publishes the table.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode:
        while (true) {
            int stage = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int mask;
                        switch (position % 5) {
                            case 0:
                                mask = 20;
                                break;
                            case 1:
                                mask = 17;
                                break;
                            case 2:
                                mask = 66;
                                break;
                            case 3:
                                mask = 123;
                                break;
                            default:
                                mask = 76;
                                break;
                        }
                        work[offset] = (char) (c ^ mask);
                        position++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= position) {
                    String text = new String(buffer).intern();
                    int remaining = end;
                    switch (stage) {
                        case 0:
                            target[index] = text;
                            strings = decoded;
                            break decode;
                        default:
                            target[index] = text;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    DeviceIdInitializer(AtomicReference fakeGuid) {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void applyTo(SharedPreferences prefs, SharedPreferences.Editor editor) {
        // getString returns the null default when the key is absent, which triggers generation of
        // a new id.
        this.fakeGuid.set(prefs.getString(strings[1], null));
        if (this.fakeGuid.get() == null) {
            // randomUUID gives a version 4 UUID; its toString is 36 characters, hex digits in
            // groups of 8-4-4-4-12.
            this.fakeGuid.set(UUID.randomUUID().toString());
            // Only a newly generated id is written; an id that was found is left as stored.
            editor.putString(strings[0], (String) this.fakeGuid.get());
        }
    }
}
