/*
 * Builds a JSONObject preloaded with four integer defaults whose keys come from a table of five
 * names assembled once when the class loads; the remaining name, keyNames[3], serves only as the
 * log text if a put fails.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultSettings extends JSONObject
{
    private static final String[] keyNames;
    static
    {
        String[] names = new String[5];
        int index = 0;
        String current = "";
        // Runs exactly five passes: each XORs the characters of current with a key chosen by
        // position modulo 5, interns the result into the next slot of names, and the pass for slot
        // 4 leaves the loop.
        decode:
        for(;;)
        {
            char[] chars = current.toCharArray();
            int i = 0;
            for(int j = chars.length; j > i; ++i)
            {
                char c = chars[i];
                int k;
                switch(i%5)
                {
                    case 0: k = 21; break;
                    case 1: k = 40; break;
                    case 2: k = 121; break;
                    case 3: k = 116; break;
                    default: k = 28; break;
                }
                chars[i] = (char)(c ^ k);
            }
            String name = new String(chars).intern();
            switch(index)
            {
                case 0:
                    names[0] = name;
                    index = 1;
                    current = "";
                    break;
                case 1:
                    names[1] = name;
                    index = 2;
                    current = "";
                    break;
                case 2:
                    names[2] = name;
                    index = 3;
                    current = "";
                    break;
                case 3:
                    names[3] = name;
                    index = 4;
                    current = "";
                    break;
                default:
                    names[4] = name;
                    break decode;
            }
        }
        keyNames = names;
    }

    DefaultSettings()
    {
        try
        {
            // If any put throws, the catch logs it and the later puts are skipped, so the object
            // keeps only the entries added before the failure.
            put(keyNames[4], 0);
            put(keyNames[0], 16);
            put(keyNames[2], 48);
            put(keyNames[1], 80);
        }
        catch(JSONException e)
        {
            Logger.logThrowable(LogCategory.GENERAL, keyNames[3], e);
        }
    }
}
