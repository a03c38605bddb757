/*
 * Keeps an immutable, ordered list of condition rules that is read from and written to JSON.
 * fromJson reads an array of condition objects from one table key and turns each into a
 * ConditionRule. writeJson puts the conditions back as an array into a JSON object the caller
 * supplies. EMPTY is a single shared instance with no conditions.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionList
{
    private static final String[] STRINGS = decode(new String[] {"", ""});

    /**
     * Shared, so callers can use it without allocating a new empty list.
     */
    public static final ConditionList EMPTY = new ConditionList(Collections.<ConditionRule>emptyList());

    private final List<ConditionRule> conditions;

    public ConditionList(final List<ConditionRule> conditions)
    {
        // Copies the list before wrapping it, so later changes to the argument do not reach this
        // instance.
        this.conditions = Collections.unmodifiableList(new ArrayList<ConditionRule>(conditions));
    }

    // Reverses the character masking applied to the string table.
    private static String[] decode(final String[] encoded)
    {
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ mask(j));
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(final int index)
    {
        // The mask repeats every five positions; index 6 gives 6 % 5 = 1, which returns 1.
        switch (index % 5) {
            case 0:
                return 88;
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
                return 45;
            default:
                return 34;
        }
    }

    static ConditionList fromJson(final JSONObject json, final SdkContext ctx) throws JSONException
    {
        final List<ConditionRule> conditions = new ArrayList<ConditionRule>();
        // A missing array gives a new empty list rather than EMPTY.
        final JSONArray conditionsJson = json.optJSONArray(STRINGS[1]);
        if (conditionsJson != null) {
            for (int i=0; i < conditionsJson.length(); i++) {
                // Every element must be a JSON object, or getJSONObject throws and the parse
                // stops.
                ConditionRule cr = ConditionRule.fromJson(conditionsJson.getJSONObject(i), ctx);
                conditions.add(cr);
            }
        }
        return new ConditionList(conditions);
    }

    void writeJson(final JSONObject json) throws JSONException
    {
        // An empty list leaves the caller's object untouched rather than writing an empty array.
        if (!conditions.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (ConditionRule condition : conditions) {
                arr.put(condition.toJson());
            }
            json.put(STRINGS[0], arr);
        }
    }

    List<ConditionRule> getConditions()
    {
        // Returns the unmodifiable list itself, so callers cannot change it.
        return conditions;
    }
}
