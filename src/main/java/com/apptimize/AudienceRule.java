/*
 * Holds a named audience rule built from JSON: a list of condition rules plus three boolean
 * outcomes. evaluate checks the conditions in order and stops at the first one that is false or
 * null, after a lookup in a cache of results keyed by the rule name. resolveFlag maps a
 * three-state result (true, false or null) to one of the three stored booleans. As a ChangeEvent
 * it accepts a visitor and reports no nested change events.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudienceRule implements ChangeEvent
{
    /**
     * Decoded once at class load; the entries serve as JSON keys and as the fallback rule name.
     */
    private static final String[] STRINGS = decode(new String[] {"", "", "", "", "", "", "", "", "", "", ""});

    private String  name;
    private List<ConditionRule>     conditions;
    private boolean matchValue;
    private boolean mismatchValue;
    private boolean defaultValue;

    private AudienceRule(final String name,
                         final List<ConditionRule> conditions,
                         final boolean matchValue,
                         final boolean mismatchValue,
                         final boolean defaultValue)
    {
        this.name = name;
        // Copies the caller's list before wrapping it, so later changes to that list cannot reach
        // the rule.
        this.conditions = Collections.unmodifiableList(new ArrayList<ConditionRule>(conditions));
        this.matchValue = matchValue;
        this.mismatchValue = mismatchValue;
        this.defaultValue = defaultValue;
    }

    // Reverses the character masking applied to the string table.
    private static String[] decode(final String[] encoded)
    {
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // XOR is its own inverse, so applying the same per-position mask again restores
                // the input.
                chars[j] = (char) (chars[j] ^ mask(j));
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static int mask(final int index)
    {
        // The mask repeats every five positions; for example, index 7 gives 7 % 5 = 2, which
        // returns 74.
        switch (index % 5) {
            case 0:
                return 92;
            case 1:
                return 106;
            case 2:
                return 74;
            case 3:
                return 58;
            default:
                return 48;
        }
    }

    public static AudienceRule fromJson(final JSONObject json, final SdkContext ctx) throws JSONException
    {
        String identifier = json.optString(STRINGS[8]);
        // A missing or empty identifier falls back to table entry 7, so the rule always has a
        // non-null name.
        if (identifier == null || identifier.equals("")) {
            identifier = STRINGS[7];
        }
        List<ConditionRule> conditions = new ArrayList<ConditionRule>();
        JSONArray conditionsJson = json.optJSONArray(STRINGS[10]);
        // An absent conditions array gives zero conditions, and such a rule evaluates to true.
        int size = conditionsJson != null ? conditionsJson.length() : 0;
        for (int i=0; i < size; i++) {
            // getJSONObject throws JSONException if an element is not an object, and that aborts
            // the whole parse.
            conditions.add(ConditionRule.fromJson(conditionsJson.getJSONObject(i), ctx));
        }
        // Each outcome flag is false when its key is absent.
        boolean matchValue = json.optBoolean(STRINGS[9], false);
        boolean mismatchValue = json.optBoolean(STRINGS[5], false);
        boolean defaultValue = json.optBoolean(STRINGS[6], false);
        return new AudienceRule(identifier, conditions, matchValue, mismatchValue, defaultValue);
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(STRINGS[0], name);
        json.put(STRINGS[3], ConditionRule.toJsonArray(conditions));
        json.put(STRINGS[2], matchValue);
        json.put(STRINGS[1], mismatchValue);
        json.put(STRINGS[4], defaultValue);
        return json;
    }

    /**
     * Null selects defaultValue, true selects matchValue and false selects mismatchValue.
     */
    public boolean resolveFlag(final Boolean value)
    {
        if (value == null) {
            return defaultValue;
        } else if (value) {
            return matchValue;
        } else {
            return mismatchValue;
        }
    }

    public Boolean evaluate(final ConditionContext ctx, final Map<String, Boolean> cachedConditions)
    {
        // A cached result is returned only when resolveFlag maps it to true. That result can be
        // null if null was cached and defaultValue is true. Otherwise the conditions are evaluated
        // again.
        if (cachedConditions.containsKey(name)) {
            if (resolveFlag(cachedConditions.get(name))) {
                return cachedConditions.get(name);
            }
        }
        for (ConditionRule condition : conditions) {
            Boolean result = condition.evaluate(ctx);
            // Short-circuits on the first false or null result and returns it; for example,
            // results [true, null, false] give null.
            if (result == null || !result) {
                return result;
            }
        }
        return true;
    }

    public String getName() {
        return name;
    }
    public List<ConditionRule> getConditions() {
        // Wraps the already unmodifiable list once more, so callers still cannot modify it.
        return Collections.unmodifiableList(conditions);
    }

    @Override
    public boolean accept(final Visitor visitor) {
        // Double dispatch, so the visitor runs its overload for AudienceRule.
        return visitor.visit(this);
    }
    @Override
    public List<ChangeEvent> getChangeEvents() {
        return Collections.emptyList();
    }
}
