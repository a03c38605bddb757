/*
 * Installs method hooks on View and AdapterView when constructed, giving each hook a reference to
 * this tracker. The constructor keeps the BindingFactory and takes its dispatcher, then hooks
 * three methods looked up by the names in strings. The three methods are a no-argument View
 * method, an AdapterView method taking a View, an int and a long, and a second no-argument View
 * method. Every install goes through installHookIfAbsent, so a method that already has a hook is
 * left as it is.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

public class ViewClickTracker {
    private static final String[] strings;

    BindingFactory viewBinding;

    Dispatcher listener;

    static final String TAG;

    public ViewClickTracker(BindingFactory viewBinding) {
        this.viewBinding = viewBinding;
        // The dispatcher is stored before any hook is installed, so hooks reading it through this
        // tracker find it set.
        listener = viewBinding.dispatcher();
        hookViewMethods();
    }

    private void hookViewMethods() {
        try {
            // The lookups run in order in one try block. If one name is not found, the later
            // installs are skipped and the error is logged under TAG, while hooks already
            // installed stay in place.
            final Method viewMethod = View.class.getMethod(strings[2]);
            HookManager.installHookIfAbsent(viewMethod, new ViewMethodHook(this, null));
            final Method adapterViewMethod = AdapterView.class.getMethod(strings[0], View.class, Integer.TYPE, Long.TYPE);
            HookManager.installHookIfAbsent(adapterViewMethod, new AdapterViewMethodHook(this, null));
            final Method otherViewMethod = View.class.getMethod(strings[3]);
            HookManager.installHookIfAbsent(otherViewMethod, new ViewMethodHook(this, null));
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, strings[1], e);
        }
    }

    static {
        final String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
        TAG = ViewClickTracker.class.getSimpleName();
    }

    // Reverses the XOR masking of the stored string constants.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 3 and index 8 both use 17.
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
