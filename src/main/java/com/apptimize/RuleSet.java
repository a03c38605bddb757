/*
 * Holds two immutable lists of ConditionRule, a main list and an extra list, plus a combined list
 * with the main rules first. fromJson reads each list from a JSON array under its own key, and
 * writeJson puts them back but skips any list that is empty. The JSON keys come from a four-entry
 * table that the static initializer builds; reading uses entries 0 and 1, and writing uses 3 and
 * 2. EMPTY is a shared instance with no rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet {
    /**
     * Shared instance with both lists empty, built through the same constructor.
     */
    public static final RuleSet EMPTY = new RuleSet(Collections.emptyList(), Collections.emptyList());
    private static final String[] keys;
    /**
     * Main rules followed by extra rules, built once in the constructor.
     */
    private final List<ConditionRule> allRules;
    private final List<ConditionRule> extraRules;
    private final List<ConditionRule> rules;

    static {
        // Decodes the string table; each entry is XOR-ed with a five-key cycle.
        String[] result = new String[4];
        // Slot that receives the next finished entry; it takes the values 0, 1, 2 and 3 as step
        // moves through -1, 0, 1 and 2.
        int index = 0;
        String encoded = "";
        // Step -1 marks the first pass; step 2 stores the last entry, assigns the table and leaves
        // the loop.
        int step = -1;
        outer:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key depends on pos % 5, so position 0 and position 5 both use 85,
                        // and position 7 uses 125.
                        switch (pos % 5) {
                            case 0:
                                key = 85;
                                break;
                            case 1:
                                key = 116;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 113;
                                break;
                            default:
                                key = 120;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        at = end;
                    }
                    phase = 1;
                    continue;
                }
                if (end <= pos) {
                    String decoded = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            result[index] = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            result[index] = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            result[index] = decoded;
                            // The table is assigned only after all four slots are filled.
                            keys = result;
                            break outer;
                        default:
                            result[index] = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    private RuleSet(List<ConditionRule> rules, List<ConditionRule> extraRules) {
        // Each input is copied into a new ArrayList before it is wrapped, so later changes to the
        // caller's list do not reach this RuleSet.
        this.rules = Collections.unmodifiableList(new ArrayList(rules));
        this.extraRules = Collections.unmodifiableList(new ArrayList(extraRules));
        // The order is fixed here: main rules first, then extra rules.
        List allRules = new ArrayList(this.rules);
        allRules.addAll(this.extraRules);
        this.allRules = Collections.unmodifiableList(allRules);
    }

    static RuleSet fromJson(JSONObject json, SdkContext sdkContext) throws JSONException {
        // When BuildFlags.enabled is set, each loop below stops after one element.
        int i = BuildFlags.enabled ? 1 : 0;
        List rules = new ArrayList();
        // optJSONArray gives null for a missing key or a value that is not an array, so the result
        // is an empty list rather than an exception.
        JSONArray array = json.optJSONArray(keys[0]);
        int extraIndex = 0;
        if (array != null) {
            int ruleIndex = 0;
            while (ruleIndex != array.length()) {
                // getJSONObject throws JSONException if an element is not an object, and that
                // exception ends the whole parse.
                rules.add(ConditionRule.fromJson(array.getJSONObject(ruleIndex), sdkContext));
                ruleIndex++;
                if (i != 0) {
                    break;
                }
            }
        }
        List extraRules = new ArrayList();
        array = json.optJSONArray(keys[1]);
        if (array != null) {
            while (extraIndex != array.length()) {
                extraRules.add(ConditionRule.fromJson(array.getJSONObject(extraIndex), sdkContext));
                extraIndex++;
                if (i != 0) {
                    break;
                }
            }
        }
        return new RuleSet(rules, extraRules);
    }

    void writeJson(JSONObject json) throws JSONException {
        int i = BuildFlags.enabled ? 1 : 0;
        // Empty lists are not written, so reading the output back takes the null-array path and
        // yields empty lists again.
        if (!this.rules.isEmpty()) {
            JSONArray array = new JSONArray();
            for (ConditionRule rule : this.rules) {
                array.put(rule.toJson());
                if (i != 0) {
                    break;
                }
            }
            // The main list is written under entry 3, while fromJson reads it from entry 0; the
            // extra list uses entry 2 here and entry 1 when reading.
            json.put(keys[3], array);
        }
        if (!this.extraRules.isEmpty()) {
            JSONArray extraArray = new JSONArray();
            for (ConditionRule rule : this.extraRules) {
                extraArray.put(rule.toJson());
                if (i != 0) {
                    break;
                }
            }
            json.put(keys[2], extraArray);
        }
    }

    /**
     * The list is unmodifiable; trying to change it throws UnsupportedOperationException.
     */
    List<ConditionRule> getAllRules() {
        return this.allRules;
    }
}
