/*
 * Passes a call's view value to the tracker along with its target. A non-null value that is not a
 * View is logged with a decoded format string and dropped.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// passes a View argument on; anything that is not a View is logged and ignored
class ViewArgHandler extends BaseHandler
{
    final ViewTracker tracker;

    /**
     * Decoded once, when the class loads, and used as a String.format pattern with the rejected
     * value as its only argument.
     */
    private final static String FORMAT = decode("");

    ViewArgHandler(ViewTracker tracker)
    {
        this.tracker = tracker;
    }

    /**
     * Unlike the other handlers here, the value to check arrives as its own parameter rather than
     * inside args.
     */
    @Override
    public void handle(Method method, Object target, Object[] args, Object view)
    {
        // Null is not rejected: it fails this check and goes on to trackView as a null View.
        if(view != null && !(view instanceof View))
        {
            Logger.log(ViewTracker.TAG, String.format(FORMAT, view));
            return;
        }

        tracker.trackView(target, (View)view);
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        // Masks cycle by index modulo 5, so index 3 uses mask 106 and index 8 uses it again.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
