/*
 * Holds one configuration entry read from JSON: a ConfigPayload plus key and value strings, each
 * stored under its own key taken from the strings table. parseList turns a JSON array into entries
 * and keeps only those whose payload url equals MiscUtils.getTag(); it logs a warning for each one
 * it rejects. toJsonArray goes the other way, using JsonWrapper for each entry. The strings table
 * and tag are filled once in the static initializer.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigEntry {
    private static final String tag;
    public final ConfigPayload config;
    public final String key;
    public final String value;
    /**
     * Four strings: slot 0 is the warning format used by isValid, and slots 1 to 3 are the JSON
     * keys that fromJson reads.
     */
    private static final String[] strings;

    static {
        // Fills the four slots in order, one per pass: stage -1 fills slot 0 and stage 2 fills
        // slot 3. Stage 2 then publishes strings and tag together.
        String[] decoded = new String[4];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode:
        while (true) {
            int stage = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int mask;
                        switch (position % 5) {
                            case 0:
                                mask = 28;
                                break;
                            case 1:
                                mask = 14;
                                break;
                            case 2:
                                mask = 35;
                                break;
                            case 3:
                                mask = 58;
                                break;
                            default:
                                mask = 101;
                                break;
                        }
                        work[offset] = (char) (c ^ mask);
                        position++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                if ((end = end) <= position) {
                    String text = new String(buffer).intern();
                    int remaining = end;
                    switch (stage) {
                        case 0:
                            target[index] = text;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = text;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = text;
                            strings = decoded;
                            tag = ConfigEntry.class.getSimpleName();
                            break decode;
                        default:
                            target[index] = text;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Private, so entries are made only through fromJson.
     */
    private ConfigEntry(ConfigPayload config, String key, String value) {
        this.config = config;
        this.key = key;
        this.value = value;
    }

    /**
     * getJSONObject and getString throw JSONException when a key is missing or has the wrong type,
     * so one bad element aborts the whole parseList call.
     */
    public static ConfigEntry fromJson(JSONObject json) throws JSONException {
        return new ConfigEntry(
                ConfigPayload.fromJson(json.getJSONObject(strings[3])),
                json.getString(strings[2]),
                json.getString(strings[1])
        );
    }

    public JSONObject toJson() throws JSONException {
        return new JsonWrapper(this);
    }

    /**
     * Parses elements in array order and drops invalid ones instead of failing, so the result can
     * be shorter than the array. An empty array gives an empty list.
     */
    public static List<ConfigEntry> parseList(JSONArray json) throws JSONException {
        boolean debug = ConfigEntry.debug;
        List<ConfigEntry> entries = new ArrayList<>();

        int i = 0;
        while (i < json.length()) {
            ConfigEntry entry = fromJson(json.getJSONObject(i));
            if (entry.isValid()) {
                entries.add(entry);
            }

            i++;
            if (debug) break;
        }

        return entries;
    }

    /**
     * Appends each entry's toJson in list order. A null list throws NullPointerException from the
     * loop.
     */
    public static JSONArray toJsonArray(List<ConfigEntry> entries) throws JSONException {
        boolean debug = ConfigEntry.debug;
        JSONArray array = new JSONArray();

        for (ConfigEntry entry : entries) {
            array.put(entry.toJson());

            if (debug) break;
        }

        return array;
    }

    /**
     * Accepts the entry only when its payload url equals MiscUtils.getTag(). Otherwise it logs a
     * warning naming both values and returns false.
     */
    public boolean isValid() {
        if (!this.config.url.equals(MiscUtils.getTag())) {
            Logger.warn(tag, String.format(strings[0], MiscUtils.getTag(), this.config.url));
            return false;
        }
        return true;
    }

    /**
     * When true, parseList and toJsonArray stop after the first element.
     */
    public static boolean debug;
}
