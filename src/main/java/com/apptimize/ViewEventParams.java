/*
 * HashMap of view event parameters filled in the constructor: viewClassKey maps to the alias
 * AliasResolver returns for the view class's fully qualified name, and extraKey maps to extraValue
 * only when extraValue is non-null. The key is assembled once at class load by XORing each
 * character with a key chosen by position modulo 5.
 */
package com.apptimize;

import java.util.HashMap;

final class ViewEventParams extends HashMap<String, Object>
{
    private static final String viewClassKey;
    static
    {
        char[] chars = ("").toCharArray();
        int i = 0;
        for(int j = chars.length; j > i; ++i)
        {
            char c = chars[i];
            int k;
            switch(i%5)
            {
                case 0: k = 29; break;
                case 1: k = 67; break;
                case 2: k = 116; break;
                case 3: k = 96; break;
                default: k = 112; break;
            }
            chars[i] = (char)(c ^ k);
        }
        viewClassKey = new String(chars).intern();
    }

    final Class viewClass;
    final Integer extraValue;
    final String extraKey;

    ViewEventParams(Class viewClass, Integer extraValue, String extraKey)
    {
        super();
        this.viewClass = viewClass;
        this.extraValue = extraValue;
        this.extraKey = extraKey;

        // viewClass must be non-null, since getName is called on it.
        put(viewClassKey, AliasResolver.resolveAlias(viewClass.getName()));
        // An extraKey equal to viewClassKey would replace the alias entry, because a map keeps one
        // value per key.
        if (extraValue != null) put(extraKey, extraValue);
    }
}
