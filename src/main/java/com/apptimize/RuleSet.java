package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSet {
    public static final RuleSet EMPTY = new RuleSet(Collections.emptyList(), Collections.emptyList());
    private static final String[] keys;
    private final List<ConditionRule> allRules;
    private final List<ConditionRule> extraRules;
    private final List<ConditionRule> rules;

    static {
        // Decodes the string table; each entry is XOR-ed with a five-key cycle.
        String[] result = new String[4];
        int index = 0;
        String encoded = "";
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

    private RuleSet(List<ConditionRule> list, List<ConditionRule> list2) {
        this.rules = Collections.unmodifiableList(new ArrayList(list));
        this.extraRules = Collections.unmodifiableList(new ArrayList(list2));
        List arrayList = new ArrayList(this.rules);
        arrayList.addAll(this.extraRules);
        this.allRules = Collections.unmodifiableList(arrayList);
    }

    static RuleSet fromJson(JSONObject jSONObject, SdkContext sdkContext) throws JSONException {
        int i = BuildFlags.enabled ? 1 : 0;
        List arrayList = new ArrayList();
        JSONArray optJSONArray = jSONObject.optJSONArray(keys[0]);
        int i2 = 0;
        if (optJSONArray != null) {
            int i3 = 0;
            while (i3 != optJSONArray.length()) {
                arrayList.add(ConditionRule.fromJson(optJSONArray.getJSONObject(i3), sdkContext));
                i3++;
                if (i != 0) {
                    break;
                }
            }
        }
        List arrayList2 = new ArrayList();
        optJSONArray = jSONObject.optJSONArray(keys[1]);
        if (optJSONArray != null) {
            while (i2 != optJSONArray.length()) {
                arrayList2.add(ConditionRule.fromJson(optJSONArray.getJSONObject(i2), sdkContext));
                i2++;
                if (i != 0) {
                    break;
                }
            }
        }
        return new RuleSet(arrayList, arrayList2);
    }

    void writeJson(JSONObject jSONObject) throws JSONException {
        int i = BuildFlags.enabled ? 1 : 0;
        if (!this.rules.isEmpty()) {
            JSONArray jSONArray = new JSONArray();
            for (ConditionRule json : this.rules) {
                jSONArray.put(json.toJson());
                if (i != 0) {
                    break;
                }
            }
            jSONObject.put(keys[3], jSONArray);
        }
        if (!this.extraRules.isEmpty()) {
            JSONArray jSONArray2 = new JSONArray();
            for (ConditionRule json2 : this.extraRules) {
                jSONArray2.put(json2.toJson());
                if (i != 0) {
                    break;
                }
            }
            jSONObject.put(keys[2], jSONArray2);
        }
    }

    List<ConditionRule> getAllRules() {
        return this.allRules;
    }
}
