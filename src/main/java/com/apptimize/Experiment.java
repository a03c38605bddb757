/*
 * Immutable value holding an experiment name with its ExperimentDetails and Targeting, plus a
 * parser that builds one from JSON using three key names assembled once at class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment
{
    private static final String[] keys;
    static
    {
        String[] names = new String[3];
        int index = 0;
        String current = "";
        // Three passes: each XORs current character by character with a key picked by position
        // modulo 5, interns it into names[index], and the pass for index 2 exits.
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
                    case 0: k = 114; break;
                    case 1: k = 113; break;
                    case 2: k = 92; break;
                    case 3: k = 68; break;
                    default: k = 34; break;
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
                default:
                    names[2] = name;
                    break decode;
            }
        }
        keys = names;
    }

    public final String name;
    public final ExperimentDetails details;
    public final Targeting targeting;

    public Experiment(String name, ExperimentDetails details, Targeting targeting)
    {
        this.name = name;
        this.details = details;
        this.targeting = targeting;

        // Fields are assigned before the check, but any null argument still makes the constructor
        // throw, so no instance with a null field is ever returned.
        if (this.name == null
                || this.details == null
                || this.targeting == null) {
            throw new NullPointerException();
        }
    }

    public static Experiment fromJson(JSONObject json) throws JSONException
    {
        // getString and getJSONObject throw JSONException when a key is absent or its value has
        // the wrong type, so malformed input fails before any Experiment is built; keys[1] gives
        // the name, keys[2] the targeting object and keys[0] the details object.
        String name = json.getString(keys[1]);
        Targeting targeting = Targeting.fromJson(json.getJSONObject(keys[2]));
        ExperimentDetails details = ExperimentDetails.fromJson(json.getJSONObject(keys[0]),null);
        return new Experiment(name, details, targeting);
    }
}
