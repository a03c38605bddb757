/*
 * Parses one experiment definition from JSON, validating it as it goes, and writes it back to JSON
 * on request. The constructor reads a version that must be 3, a non-empty key, a percentage, a
 * non-empty list of non-empty names, one or two condition arrays and an optional rule array. Any
 * failure, whether from the JSON library or from validation, propagates unchanged through rethrow.
 * getTargets gathers the Flags lists reached through the conditions' config clauses and through
 * the rules, and the getters expose read-only views of the parsed lists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentDefinition extends ConfigEntity
{
    /**
     * Every field is set once in the constructor. The lists are filled there, and no shown code
     * changes them afterwards.
     */
    private final int version;
    private final String key;
    private final int percentage;
    private final List<String> names = new ArrayList<>();
    private final List<ExperimentCondition> conditions = new ArrayList<>();
    /**
     * Empty, not null, when the JSON has no rules, so toJson and getTargets can iterate it without
     * a check.
     */
    private final List<ExperimentRule> rules;

    protected ExperimentDefinition(JSONObject obj, SdkContext sdkContext) {
        super();

        try
        {
            // getInt throws JSONException when the key is missing or not numeric; the catch below
            // rethrows that exception unchanged.
            version = obj.getInt(jsonKeys[11]);

            // Only version 3 is accepted; any other value aborts parsing with ApptimizeException2.
            if (version != 3)
            {
                throw new ApptimizeException2(jsonKeys[18]);
            }

            key = obj.getString(jsonKeys[8]);

            if (key == null || "".equals(key))
            {
                throw new ApptimizeException2(jsonKeys[14]);
            }

            // Read without a range check, so any int is kept.
            percentage = obj.getInt(jsonKeys[10]);

            final JSONArray namesJsonArray = obj.getJSONArray(jsonKeys[13]);
            // A single null or empty entry rejects the whole definition, not just that name.
            for (int i = 0; i != namesJsonArray.length(); ++i) {
                final String name = namesJsonArray.getString(i);

                if (name == null || "".equals(name))
                {
                    throw new ApptimizeException2(jsonKeys[7]);
                }

                names.add(name);
            }

            // An empty names array is rejected too, so a parsed definition holds at least one
            // name.
            if (names.size() == 0)
            {
                throw new ApptimizeException2(jsonKeys[16]);
            }

            // The first condition array is required. A second one is appended after it, in order,
            // only when the presence check passes.
            addConditions(conditions, obj, jsonKeys[12], sdkContext);
            if (obj.has(jsonKeys[15])) {
                addConditions(conditions, obj, jsonKeys[6], sdkContext);
            }

            // Rules are parsed in array order when their presence check passes; otherwise the list
            // stays empty.
            rules = new ArrayList<>();
            if(obj.has(jsonKeys[9])) {
                JSONArray rulesList = obj.getJSONArray(jsonKeys[17]);
                for (int i = 0; i < rulesList.length(); i++) {
                    rules.add(ExperimentRule.fromJson(rulesList.getJSONObject(i)));
                }
            }
        }
        catch (Throwable e)
        {
            // rethrow never returns. Writing throw tells the compiler that the catch ends
            // abruptly, which the final fields need in order to count as definitely assigned.
            throw rethrow(e);
        }
    }

    /**
     * Appends one ExperimentCondition per array element, in array order; getJSONArray throws
     * JSONException if the key is absent.
     */
    private static void addConditions(List<ExperimentCondition> conditions, JSONObject obj, String key, SdkContext sdkContext) throws JSONException {
        final JSONArray conditionsJsonArray = obj.getJSONArray(key);
        for (int i = 0; i != conditionsJsonArray.length(); ++i) {
            final JSONObject json = conditionsJsonArray.getJSONObject(i);
            conditions.add(ExperimentCondition.fromJson(json, sdkContext));
        }
    }

    /**
     * Behaves exactly like the constructor, exceptions included.
     */
    public static ExperimentDefinition fromJson(JSONObject obj, SdkContext sdkContext) {
        return new ExperimentDefinition(obj, sdkContext);
    }

    @Override
    public JSONObject toJson() {
        // Builds a fresh object holding the version, key and percentage plus arrays of names,
        // condition JSON and rule JSON; a JSONException from put is rethrown unchanged.
        JSONObject json = new JSONObject();
        try {
        json.put(jsonKeys[2], version);
        json.put(jsonKeys[5], key);
        json.put(jsonKeys[1], percentage);

        // Names JSON array
        final JSONArray namesJsonArray = new JSONArray();
        for(final String name : names) {
            namesJsonArray.put(name);
        }
        json.put(jsonKeys[0], namesJsonArray);

        // Conditions JSON array
        final JSONArray conditionsJsonArray = new JSONArray();
        for(final ExperimentCondition condition : conditions) {
            conditionsJsonArray.put(condition.toJson());
        }
        json.put(jsonKeys[3], conditionsJsonArray);

        // Rules JSON array
        final JSONArray rulesJsonArray = new JSONArray();
        for(final ExperimentRule rule : rules) {
            rulesJsonArray.put(rule.toJson());
        }
        json.put(jsonKeys[4], rulesJsonArray);

        return json;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    @Override
    public List<Flags> getTargets()
    {
        // Targets are concatenated without removing duplicates. For each condition, items come
        // from every ConfigClause among its clauses, then from its fallback if that is a
        // ConfigClause; after all conditions come the targets of every rule. Clauses of other
        // types add nothing.
        List<Flags> targets = new ArrayList<>();

        for (ExperimentCondition condition : getConditions())
        {
            for (Clause clause : condition.getClauses())
            {
                if(clause instanceof ConfigClause)
                {
                    for (ConfigEntry entry : ((ConfigClause) clause).getEntries())
                    {
                        targets.addAll(entry.config.items);
                    }
                }
            }

            Clause big = condition.getFallback();
            if(big instanceof ConfigClause)
            {
                for (ConfigEntry entry : ((ConfigClause) big).getEntries())
                {
                    targets.addAll(entry.config.items);
                }
            }
        }

        for (ExperimentRule rule : this.rules)
        {
            targets.addAll(rule.target.items);
        }

        return targets;
    }

    @Override
    public int getPercentage()
    {
        return this.percentage;
    }

    @Override
    public List<String> getNames()
    {
        // Read-only view: callers cannot add or remove names, but the view is backed by the
        // internal list.
        return Collections.unmodifiableList(names);
    }

    public List<ExperimentCondition> getConditions()
    {
        return Collections.unmodifiableList(conditions);
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so no check happens and the original throwable
        // leaves unchanged, checked or not. The RuntimeException return type only lets callers
        // write throw rethrow(e).
        throw (T) thrown;
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        // Masks cycle by index modulo 5, so index 9 gives 9 % 5 = 4, takes the default branch and
        // uses mask 106.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once during class initialization. The constructor and toJson look keys up by index,
     * so reordering the entries changes which JSON fields are read and written.
     */
    private final static String[] jsonKeys = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };
}
