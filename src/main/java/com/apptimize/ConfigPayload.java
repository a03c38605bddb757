/*
 * Builds an immutable payload from JSON: a list of Flags parsed from one array field and two
 * string fields, a title and a url. The JSON field names come from the keys array, which is built
 * when the class loads by unmasking stored constants. toJson hands the payload to
 * ConfigPayloadJson for the reverse direction.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload {

    public final List<Flags> items;
    public final String title;
    public final String url;
    
    private ConfigPayload(List<Flags> items, String title, String url) {
        // The list is wrapped, not copied, so later changes made through the caller's own
        // reference still show through items.
        this.items = Collections.unmodifiableList(items);
        this.title = title;
        this.url = url;
    }

    
    /**
     * keys[0] names the flags array, keys[1] the title and keys[2] the url. A missing or mistyped
     * field makes getJSONArray or getString throw JSONException, so no partial payload is ever
     * built.
     */
    public static ConfigPayload fromJson(JSONObject json) throws JSONException {
        return new ConfigPayload(Flags.listFromJson(json.getJSONArray(keys[0])),
            json.getString(keys[1]),
            json.getString(keys[2]));
    }

    public JSONObject toJson() throws JSONException {
        return new ConfigPayloadJson(this);
    }
    
    private static final String[] keys = {
            decode(""), decode(""), decode("")
    };

    // Removes the XOR masking from a stored string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            // The mask cycles with the character position modulo 5. Because XOR undoes itself,
            // applying the same masks again restores the input.
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        // Interning returns one shared instance for equal strings.
        return new String(chars).intern();
    }
}
