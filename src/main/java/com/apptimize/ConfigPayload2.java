/*
 * Holds one configuration payload: subject and device conditions, a label, an optional duration in
 * milliseconds and a list of BuildFlags items. fromJson parses the parts through RuleSet,
 * ConditionList and BuildFlags and hands them to the constructor, which pushes the duration into
 * each TimedAction of every ActionBuildFlags item. toJson writes them back, omitting a label equal
 * to a stored string, a null duration and an empty item list. Condition queries go to the subject
 * rules, filtered by a given ConditionContext.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPayload2 implements Variant, TaskQueue2, ChangeEvent {

    private List<? extends BuildFlags> items;
    /**
     * Null means no duration was given.
     */
    private Long durationMillis;
    private String label;
    private ConditionList deviceInfo;
    private RuleSet subjectInfo;
    // JSON keys and defaults are stored encoded and decoded once when the class is loaded.
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};

    public ConfigPayload2(RuleSet subjectInfo, ConditionList deviceInfo, String label, Long durationMillis, List<? extends BuildFlags> items) {
        this.subjectInfo = subjectInfo;
        this.deviceInfo = deviceInfo;
        this.label = label;
        this.durationMillis = durationMillis;
        this.items = items;

        // The item list must not be null, since the constructor iterates it; a null duration is
        // also passed on to the actions.
        for(BuildFlags item: items) {
            if (item instanceof ActionBuildFlags) {
                // Each action element is cast to TimedAction, so any other element type throws
                // ClassCastException here.
                Iterator iterator = ((ActionBuildFlags) item).getActionGroup().actions.iterator();

                while(iterator.hasNext()) {
                    TimedAction action = (TimedAction) iterator.next();
                    action.setDuration(durationMillis);
                }
            }
        }

    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static ConfigPayload2 fromJson(JSONObject payload, SdkContext config) throws JSONException {
        RuleSet subjectInfo = RuleSet.fromJson(payload, config);
        ConditionList deviceInfo = ConditionList.fromJson(payload, config);
        String label = payload.optString(STRINGS[7]);
        // A missing or empty label is replaced with a stored default.
        if (label == null || "".equals(label)) {
            label = STRINGS[4];
        }

        // -1 marks a missing value; an explicit -1 in the JSON also ends up as null.
        Long durationMillis = payload.optLong(STRINGS[6], -1L);
        if (durationMillis == -1L) {
            durationMillis = null;
        }

        // Items from the two arrays are appended in order, all of the first key's before the
        // second key's.
        List<BuildFlags> items = new ArrayList();
        addItemsFrom(items, payload, STRINGS[5], config);
        addItemsFrom(items, payload, STRINGS[8], config);
        return new ConfigPayload2(subjectInfo, deviceInfo, label, durationMillis, items);
    }

    private static void addItemsFrom(List<BuildFlags>  items, JSONObject payload, String key, SdkContext config) throws JSONException {
        JSONArray array = payload.optJSONArray(key);
        if (array != null) {
            int index = 0;

            while(true) {
                if (index == array.length()) {
                    break;
                }

                // getJSONObject throws JSONException when an element is not an object, abandoning
                // the whole parse.
                items.add(BuildFlags.fromJson(array.getJSONObject(index), config));
                ++index;
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        this.subjectInfo.writeJson(data);
        this.deviceInfo.writeJson(data);
        // The label must be non-null here, which fromJson guarantees by substituting a default.
        if (!this.label.equals(STRINGS[1])) {
            data.put(STRINGS[3], this.label);
        }

        if (this.durationMillis != null) {
            data.put(STRINGS[2], (long)this.durationMillis);
        }

        // Items are written under one key, whichever of the two input arrays they came from.
        if (!this.items.isEmpty()) {
            JSONArray itemsJson = new JSONArray();
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                BuildFlags item = (BuildFlags)iterator.next();
                itemsJson.put(item.toJson());
            }

            data.put(STRINGS[0], itemsJson);
        }

        return data;
    }

    // the payload carries no id of its own
    @Override
    public Long getId() {
        return null;
    }

    @Override
    public List<ConditionRule> getSubjectConditions() {
        return this.subjectInfo.getAllRules();
    }

    @Override
    public List<ConditionRule> getDeviceConditions() {
        return this.deviceInfo.getConditions();
    }

    public List<? extends BuildFlags> getItems() {
        return this.items;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public Long getDurationMillis() {
        return this.durationMillis;
    }

    @Override
    public JSONArray getMatchingConditions(ConditionContext c) {
        // Keeps the subject rules that match the context and serializes them for that same
        // context.
        return ConditionRule.toJsonArrayFor(ConditionRule.filterMatching(this.getSubjectConditions(), c), c);
    }

    @Override
    public JSONArray getNonMatchingConditions(ConditionContext c) {
        return ConditionRule.toJsonArrayFor(ConditionRule.filterNotMatching(this.getSubjectConditions(), c), c);
    }

    @Override
    public boolean accept(Visitor v) {
        return v.visit(this);
    }

    @Override
    public List<ChangeEvent> getChangeEvents() {
        // Copying before wrapping means later changes to the item list do not show through the
        // returned list.
        return Collections.unmodifiableList(new ArrayList(this.getItems()));
    }
}
