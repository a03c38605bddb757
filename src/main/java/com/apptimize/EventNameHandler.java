/*
 * Records a non-empty first argument as a value in the EVENT attribute scope, under a key decoded
 * once when the class loads; a null or empty argument is ignored.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

// stores a non-empty first argument as an event attribute
class EventNameHandler extends BaseHandler
{
    final EventTracker tracker;

    /**
     * Set by the static initializer, so decode runs once per class load and not on each call.
     */
    private final static String KEY = decode("");

    EventNameHandler(EventTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        String stateName = (String) args[0];

        if(TextUtils.isEmpty(stateName))
        {
            return;
        }

        tracker.delegate.setAttribute(AttributeScope.EVENT, KEY, stateName);
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        // Each character is XORed with a mask picked by its index modulo 5, so the masks repeat
        // every five characters; for example, index 7 gives 7 % 5 = 2 and mask 74. Applying the
        // same masks a second time restores the input.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        // intern returns the pooled canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
