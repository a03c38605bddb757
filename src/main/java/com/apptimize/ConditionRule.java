/*
 * Parses condition rules from JSON, writes them back to JSON, and evaluates them against a
 * ConditionContext to a three-valued Boolean: TRUE, FALSE, or null when the result can't be
 * decided. fromJson picks a ValueSource from whichever source key is present and maps the operator
 * to a ConditionValueType through operatorTypes. It then parses the value in the shape that type
 * expects, and evaluate dispatches on the same type to leaf comparison, list membership, set
 * overlap, map matching, composite logic or attribute predicates. Composite rules hold an
 * unmodifiable list of child rules, so evaluation and attribute-name collection recurse through
 * the tree. Static helpers fill placeholders in URL templates and compare version strings part by
 * part. Every JSON key, log text, encoding name and the version regex is read from stringTable,
 * which a static initializer fills when the class is initialized.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A condition rule tests a single value (resolved by a ValueSource) against a condition,
 * which may be based on a literal value and an operator, or further composite rules.
 */
public class ConditionRule {

    /**
     * Used as the tag for every Logger call in this class.
     */
    static final String logTag = ConditionRule.class.getSimpleName();

    /**
     * The type of value resolved by this rule.
     */
    private ConditionValueType valueType;

    /**
     * Source from which to resolve the value to be tested by this rule,
     * or null for composite or fixed-value rules.
     */
    private ValueSource source;

    /**
     * The operator to apply to the value.
     */
    private ConditionOperator operator;

    /**
     * Literal value to apply operator against.
     */
    private Object value;

    /**
     * Context in which this rule was created.
     */
    private SdkContext context;

    /**
     * Private, so instances come only from fromJson, which keeps valueType consistent with
     * operator (via typeFor) and stores value in the shape that the matching evaluate method casts
     * it to.
     */
    private ConditionRule(ConditionValueType valueType, ValueSource valueSource, ConditionOperator operator, Object value, SdkContext context) {
        this.valueType = valueType;
        this.source = valueSource;
        this.operator = operator;
        this.value = value;
        this.context = context;
    }

    /**
     * Each present source key overwrites valueSource, so later checks win: attribute beats
     * context, which beats event, property and literal. For example, JSON with both a property key
     * and an attribute key yields an AttributeValueSource. Any failure, checked or not, reaches
     * the caller unchanged through rethrow.
     */
    public static ConditionRule fromJson(JSONObject json, SdkContext context) {
        try {
            ValueSource valueSource = null;
            // optString with a null default returns null when the key is absent, so null here
            // means the source was not supplied.
            String literalValue = json.optString(stringTable[51], null);
            if (literalValue != null) {
                valueSource = new LiteralValueSource(literalValue);
            }
            String propertyName = json.optString(stringTable[54], null);
            if (propertyName != null) {
                valueSource = new PropertyValueSource(propertyName);
            }
            String eventName = json.optString(stringTable[43], null);
            if (eventName != null) {
                valueSource = new EventValueSource(eventName);
            }
            String contextField = json.optString(stringTable[45], null);
            if (contextField != null) {
                valueSource = new ContextValueSource(contextField, context);
            }
            String attributeName = json.optString(stringTable[46], null);
            if (attributeName != null) {
                valueSource = new AttributeValueSource(attributeName);
            }
            // An unknown operator name does not fail the parse: it becomes UNRECOGNIZED, typeFor
            // maps that to INVALID, and evaluate later answers null for the rule.
            ConditionOperator operator = parseOperator(json.optString(stringTable[52]));
            ConditionValueType valueType = typeFor(operator);
            Object value = null;

            if (valueType == ConditionValueType.COMPOSITE) {
                JSONArray valuesArray = json.optJSONArray(stringTable[47]);
                if (valuesArray != null) {
                    List<ConditionRule> rules = new ArrayList<ConditionRule>();
                    // A child that fails to parse is kept as a null placeholder instead of being
                    // dropped, so the list keeps its length. A NOT whose only child is bad still
                    // has one entry and evaluates to null rather than being rejected for having
                    // the wrong count.
                    for (int i = 0; i != valuesArray.length(); i++) {
                        try {
                            rules.add(ConditionRule.fromJson(valuesArray.getJSONObject(i), context));
                        } catch (Exception ex) {
                            rules.add(null);
                        }
                    }
                    // The child list is wrapped unmodifiable, so it can't be changed through this
                    // rule after parsing.
                    value = Collections.unmodifiableList(rules);
                }

            } else if (valueType == ConditionValueType.LIST) {
                JSONArray valuesArray = json.optJSONArray(stringTable[55]);
                if (valuesArray != null) {
                    List<Object> values = new ArrayList<Object>();
                    for (int i = 0; i != valuesArray.length(); i++) {
                        // Null elements and anything other than a String or Number, such as
                        // booleans, arrays or objects, become null entries, and evaluateList
                        // treats a null entry as an undecidable member.
                        if (valuesArray.isNull(i)) {
                            values.add(null);
                        } else {
                            Object element = valuesArray.get(i);
                            if (element instanceof String || element instanceof Number) {
                                values.add(valuesArray.get(i));
                            } else {
                                values.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableList(values);
                }

            } else if (valueType == ConditionValueType.SET && operator == ConditionOperator.INTERSECTS) {
                JSONArray valuesArray = json.optJSONArray(stringTable[49]);
                if (valuesArray != null) {
                    Set<String> values = new HashSet<String>();
                    for (int i = 0; i != valuesArray.length(); i++) {
                        if (valuesArray.isNull(i)) {
                            values.add(null);
                        } else {
                            Object element = valuesArray.get(i);
                            if (element instanceof String) {
                                values.add((String)valuesArray.get(i));
                            } else if (element instanceof Integer || element instanceof Number) {
                                values.add(valuesArray.get(i).toString());
                            } else {
                                values.add(null);
                            }
                        }
                    }
                    value = Collections.unmodifiableSet(values);
                }

            } else if (valueType == ConditionValueType.MAP && operator == ConditionOperator.MATCHES_ANY_MAP) {
                JSONObject mapValues = json.optJSONObject(stringTable[56]);
                // optJSONObject returns null when the key is absent or not an object, and in that
                // case the rule has no map and evaluateMapMatch answers null.
                value = mapValues == null ? null : Collections.unmodifiableMap(MiscUtils.filterByKeyType(JsonMaps.toMap(mapValues), String.class));

            } else if (valueType == ConditionValueType.VALUE || valueType == ConditionValueType.PREDICATE) {
                // Only String and Number values are kept for VALUE and PREDICATE rules; a boolean
                // or structured value is replaced by null, which evaluateCustom then treats like
                // an absent key.
                if (json.isNull(stringTable[48])) {
                    value = null;
                } else {
                    value = json.get(stringTable[53]);
                    if (!(value instanceof String || value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // Given the operatorTypes table, only INVALID rules reach this branch, and their
                // raw value is kept so toJson can write it back.
                Logger.verbose(logTag, stringTable[50]);
                value = json.opt(stringTable[57]);
            }

            // Throws a JSONException when the count reported for the literal, property and context
            // fields is above one; the catch below passes it to the caller unchanged.
            if (MiscUtils.countNonNull(literalValue, propertyName, contextField, null) > 1) {
                throw new JSONException(stringTable[44]);
            }

            return new ConditionRule(valueType, valueSource, operator, value, context);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Inverse of fromJson: the source writes its own key, then the operator name, then the value
     * under the key for its type. A null value leaves the value key out entirely.
     */
    public JSONObject toJson() {
        try {
        JSONObject json = new JSONObject();

        if (source != null) {
            source.writeTo(json);
        }

        // operatorName only logs a warning for UNRECOGNIZED and still writes its toString form.
        json.put(stringTable[11], operatorName(operator));

        if (value != null) {
            if (valueType == ConditionValueType.COMPOSITE) {
                // Composite rule.
                List<ConditionRule> compositeValues = (List)value;
                JSONArray tests = new JSONArray();
                for (ConditionRule rule : compositeValues) {
                    // Null child placeholders are written as JSON null, so the array keeps the
                    // same length as the parsed list.
                    if (rule == null) {
                        tests.put(JSONObject.NULL);
                    } else {
                        tests.put(rule.toJson());
                    }
                }
                json.put(stringTable[12], tests);

            } else if (valueType == ConditionValueType.LIST) {
                // List value.
                List<Object> stringListValues = (List)value;
                JSONArray stringArray = new JSONArray();
                for (Object val : stringListValues) {
                    stringArray.put(val);
                }
                json.put(stringTable[13], stringArray);

            } else if (valueType == ConditionValueType.SET) {
                // Set of strings to match.
                Set<String> stringSetValues = (Set<String>)value;
                JSONArray stringArray = new JSONArray();
                // The set's iteration order is that of a HashSet, so array order need not match
                // the order in the source JSON.
                for (String val : stringSetValues) {
                    stringArray.put(val);
                }
                json.put(stringTable[10], stringArray);

            } else if (valueType == ConditionValueType.MAP && operator == ConditionOperator.MATCHES_ANY_MAP) {
                // Map to match.
                Map<String, ?> mapValues = (Map<String, ?>)value;
                // The map's entries are copied into a new JSONObject.
                json.put(stringTable[14], new JSONObject(mapValues));

            } else {
                // Literal or attribute key.
                json.put(stringTable[15], value);
            }
        }
        return json;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Produces one JSON object per rule, in list order; a null element makes rule.toJson() throw a
     * NullPointerException.
     */
    public static JSONArray toJsonArray(List<ConditionRule> rules) {
        JSONArray result = new JSONArray();
        for (ConditionRule rule : rules) {
            result.put(rule.toJson());
        }
        return result;
    }

    /**
     * Generate a JSON representation of the rule together with its resolved value.
     *
     * @param context ConditionContext from which to resolve any value sources.
     */
    public JSONObject toJsonWithValue(ConditionContext context) {
        // Rules of any other type answer null, and toJsonArrayFor skips null results, so composite
        // rules are left out rather than expanded.
        if (this.valueType != ConditionValueType.VALUE
                && this.valueType != ConditionValueType.LIST) {
            // Only need to include value for leaf rules.
            return null;
        }

        JSONObject result = this.toJson();
        // Resolving may call the source's handleMissingValue. With org.json, putting a null value
        // removes the key, so an unresolved value leaves that key absent.
        Object val = resolveValue(context);
        try {
            result.put(stringTable[9], val);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

        return result;
    }

    /**
     * Only rules that evaluate to exactly TRUE are kept; FALSE and null both count as not
     * matching. ConditionRule does not override equals, so the set compares by identity and
     * repeated references to one rule collapse into one entry.
     */
    public static Set<ConditionRule> filterMatching(List<ConditionRule> rules, final ConditionContext context) {
        final Set<ConditionRule> matchingRules = new HashSet<ConditionRule>();
        for (ConditionRule cr : rules) {
            Boolean satisfied = cr.evaluate(context);
            if (satisfied != null && satisfied) {
                matchingRules.add(cr);
            }
        }
        return matchingRules;
    }

    public static Set<ConditionRule> filterNotMatching(List<ConditionRule> rules, final ConditionContext context) {
        // Every rule not evaluated to TRUE ends up here, FALSE and null alike; each rule is
        // evaluated once, inside filterMatching.
        Set<ConditionRule> nonMatchingRules = new HashSet<ConditionRule>(rules);
        nonMatchingRules.removeAll(filterMatching(rules, context));
        return nonMatchingRules;
    }

    /**
     * Only VALUE and LIST rules contribute an object; composite and predicate rules are skipped.
     */
    public static JSONArray toJsonArrayFor(Collection<ConditionRule> rules, final ConditionContext context) {
        JSONArray result = new JSONArray();
        for (ConditionRule cr: rules) {
            JSONObject json = cr.toJsonWithValue(context);
            if (json != null) {
                result.put(json);
            }
        }
        return result;
    }

    // *****************************************************

    public Boolean evaluate(ConditionContext context) {
        // The result has three values: TRUE, FALSE, or null when the rule can't be decided
        // (unknown operator, missing source, unresolved value, type mismatch, bad regex and
        // similar cases).
        if (valueType == ConditionValueType.INVALID) {
            // The operator was not recognized.
            Logger.verbose(logTag, stringTable[41]);
            return null;

        } else if (valueType == ConditionValueType.VALUE
                || valueType == ConditionValueType.LIST
                || valueType == ConditionValueType.MAP
                || valueType == ConditionValueType.SET) {
            // Evaluate with 'source' rule type.

            if (source == null) {
                Logger.error(logTag, stringTable[40]);
                return null;
            }

            // Read before resolving; it decides whether string comparisons use version ordering
            // (custom values) or case-insensitive equality only (see compareStrings).
            boolean customUserValue = source.isCustomValue(context);
            Object resolvedValue = resolveValue(context);

            // An unresolved value short-circuits to null before any evaluator runs, so for example
            // NOT_IN_LIST on a missing value is null, not true.
            if (resolvedValue == null) {
                return null;
            }

            if (valueType == ConditionValueType.VALUE) {
                return evaluateValue(resolvedValue, customUserValue);

            } else if (valueType == ConditionValueType.LIST) {
                return evaluateList(resolvedValue, customUserValue);

            } else if (valueType == ConditionValueType.SET) {
                return evaluateSetOverlap(resolvedValue);

            } else {
                // Only MAP is left at this point.
                return evaluateMapMatch(resolvedValue);
            }

        } else if (valueType == ConditionValueType.COMPOSITE) {
            // Evaluate composite rule.
            return evaluateComposite(context);

        } else if (valueType == ConditionValueType.PREDICATE) {
            // Evaluate custom predicate.
            return evaluateCustom(context.getAttributeSource());

        }

        // Reached only by a value type not handled by the branches above.
        Logger.severe(logTag, stringTable[42] + valueType);
        return null;
    }


    /**
     * Evaluates with a single literal value or custom attribute key to match.
     */
    private Boolean evaluateValue(Object resolvedValue, boolean customUserValue) {
        // Only evaluate calls this, and only for VALUE rules, so the exception marks a dispatch
        // error rather than bad input.
        if (this.valueType != ConditionValueType.VALUE) {
            throw new IllegalStateException();
        }

        if (resolvedValue == null) {
            Logger.verbose(logTag, stringTable[1]);
            return null;
        }

        return compareValues(resolvedValue, this.operator, this.value, customUserValue);
    }

    /**
     * Compares a resolved value with a literal value to match.
     */
    private static Boolean compareValues(Object resolvedValue, ConditionOperator operator, Object matchValue, boolean customUserValue) {
        if (resolvedValue == null) {
            return null;
        }

        // Parse numeric strings so that numbers are compared as numbers.
        if (resolvedValue instanceof Number && matchValue instanceof String) {
            try {
                // A non-numeric string stays a String, and the Number branch below then rejects it
                // with null. Example: resolved 5 with match "5.0" compares as 5.0 against 5.0, so
                // EQUALS gives TRUE.
                matchValue = Double.valueOf((String)matchValue);
            } catch (NumberFormatException ignore) {}
        } else if (resolvedValue instanceof String && matchValue instanceof Number) {
            try {
                // Example: resolved "10" with match 9 becomes 10.0 against 9, so GREATER_THAN
                // gives TRUE; resolved "abc" stays a String and is rejected by the String branch
                // below.
                resolvedValue = Double.valueOf((String)resolvedValue);
            } catch (NumberFormatException ignore) {}
        }

        // A string value can only be compared with a string match value; a null or other type is
        // logged and gives null.
        if (resolvedValue instanceof String) {
            if (matchValue == null) {
                Logger.warn(logTag, stringTable[68]);
                return null;
            } else if (!(matchValue instanceof String)) {
                Logger.warn(logTag,
                        stringTable[74] + matchValue + stringTable[73] + matchValue.getClass() + stringTable[66]);
                return null;
            }
            return compareStrings((String) resolvedValue, operator, (String) matchValue, customUserValue);

        } else if (resolvedValue instanceof Number) {
            if (matchValue == null) {
                Logger.warn(logTag, stringTable[65]);
                return null;
            } else if (!(matchValue instanceof Number)) {
                Logger.warn(logTag,
                        stringTable[70] + matchValue + stringTable[64] + matchValue.getClass() + stringTable[71]);
                return null;
            }
            // Both sides are widened to double, so an Integer 3 and a Double 3.0 compare as equal.
            Double resolvedDouble = ((Number) resolvedValue).doubleValue();
            Double matchValueDouble = ((Number) matchValue).doubleValue();
            return compareDoubles(resolvedDouble, operator, matchValueDouble);

        } else if (resolvedValue instanceof Boolean
                && matchValue == null && operator == ConditionOperator.IS_TRUE) {
            // IS_TRUE with no match value returns the boolean itself; every other boolean case
            // needs a string token and goes through compareBooleans.
            return ((Boolean) resolvedValue).booleanValue();

        } else if (!(resolvedValue instanceof Boolean)) {
            // Values of other types, such as lists or maps, can't be compared here and give null.
            return null;

        } else if (!(matchValue instanceof String)) {
            return null;
        }

        Boolean castedMatchValue;
        // Only the two token strings in the table convert to a boolean; any other string is logged
        // and gives null.
        if (((String) matchValue).equals(stringTable[69])) {
            castedMatchValue = true;
        } else if (((String) matchValue).equals(stringTable[67])) {
            castedMatchValue = false;
        } else {
            Logger.warn(logTag, stringTable[72] + matchValue);
            return null;
        }
        return compareBooleans(((Boolean) resolvedValue).booleanValue(),
                operator,
                castedMatchValue.booleanValue());
    }

    /**
     * Only EQUALS is supported for booleans; even NOT_EQUALS gives null.
     */
    private static Boolean compareBooleans(boolean resolvedValue, ConditionOperator operator, boolean token) {
        Logger.debug(logTag, stringTable[61] + operatorName(operator) + stringTable[62] + resolvedValue + stringTable[60] + token);
        if (operator == ConditionOperator.EQUALS) {
            return resolvedValue == token;
        } else {
            Logger.warn(logTag, stringTable[63] + operator);
            return null;
        }
    }

    private static Boolean compareDoubles(double resolvedValue, ConditionOperator operator, double token) {
        Logger.debug(logTag, stringTable[89] + operatorName(operator) + stringTable[88] + resolvedValue + stringTable[87] + token);
        // The tolerance absorbs floating-point error: 0.1+0.2 against 0.3 differs by about
        // 5.5e-17, so EQUALS is TRUE. For 1.000000001 against 1.0 the difference is 1e-9, so
        // GREATER_THAN is FALSE while GREATER_THAN_OR_EQUAL is TRUE. A NaN on either side makes
        // every comparison FALSE.
        final double EPSILON = 0.00000001;
        final double difference = resolvedValue - token;

        if (operator == ConditionOperator.EQUALS) {
            return Math.abs(difference) < EPSILON;
        } else if (operator == ConditionOperator.NOT_EQUALS) {
            return Math.abs(difference) > EPSILON;
        } else if (operator == ConditionOperator.GREATER_THAN) {
            return difference > EPSILON;
        } else if (operator == ConditionOperator.GREATER_THAN_OR_EQUAL) {
            return difference > -EPSILON;
        } else if (operator == ConditionOperator.LESS_THAN) {
            return difference < -EPSILON;
        } else if (operator == ConditionOperator.LESS_THAN_OR_EQUAL){
            return difference < EPSILON;
        } else {
            // Non-ordering operators such as MATCHES or IS_TRUE on numbers give null.
            return null;
        }
    }

    private static Boolean compareStrings(String resolvedValue, ConditionOperator operator, String token, boolean customUserValue) {
        Logger.debug(logTag, stringTable[17] + operatorName(operator) + stringTable[19] + resolvedValue + stringTable[18] + token);

        // The regex operators are checked before customUserValue, so they apply to every string
        // source.
        if (operator == ConditionOperator.MATCHES) {
            return matchesRegex(resolvedValue, token);
        }
        if (operator == ConditionOperator.NOT_MATCHES) {
            final Boolean isMatching = matchesRegex(resolvedValue, token);
            // An invalid pattern stays null instead of being flipped to TRUE.
            return isMatching == null ? null : !isMatching;
        }

        // For non-custom values, "iOS" EQUALS "ios" gives TRUE, and ordering operators give null.
        if (!customUserValue) {
            // Only case-insensitive equality applies here.
            if (operator == ConditionOperator.EQUALS) {
                return resolvedValue.toLowerCase().equals(token.toLowerCase());
            } else if (operator == ConditionOperator.NOT_EQUALS) {
                return !resolvedValue.toLowerCase().equals(token.toLowerCase());
            }
            return null;
        }

        // For custom values every operator compares parts via compareVersions. If one side yields
        // parts 1,2 and the other 1,2,0, EQUALS is TRUE because missing parts count as 0. A part
        // too large for an int throws NumberFormatException, which is logged and gives null.
        try {
            if (operator == ConditionOperator.EQUALS) {
                return compareVersions(resolvedValue, token) == 0;

            } else if (operator == ConditionOperator.NOT_EQUALS) {
                return compareVersions(resolvedValue, token) != 0;

            } else if (operator == ConditionOperator.GREATER_THAN) {
                return compareVersions(resolvedValue, token) > 0;

            } else if (operator == ConditionOperator.GREATER_THAN_OR_EQUAL) {
                return compareVersions(resolvedValue, token) >= 0;

            } else if (operator == ConditionOperator.LESS_THAN) {
                return compareVersions(resolvedValue, token) < 0;

            } else if (operator == ConditionOperator.LESS_THAN_OR_EQUAL) {
                return compareVersions(resolvedValue, token) <= 0;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            Logger.exception(logTag, stringTable[16], e);
            return null;
        }
    }

    private static Boolean matchesRegex(String token, String rawPattern) {
        try {
            // The pattern is compiled on every call and matched case-insensitively against the
            // whole value (matches, not find). So pattern "b" does not match "abc" while ".*b.*"
            // does.
            Pattern pattern = Pattern.compile(rawPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(token);
            return matcher.matches();
        } catch (PatternSyntaxException ex) {
            Logger.info(logTag, stringTable[29] + rawPattern);
            return null;
        }
    }

    /**
     * Walks composite children recursively, skipping null placeholders, and adds each leaf's
     * non-empty resolved attribute. A RuleException from resolveAttribute propagates out of
     * getAttributeNames.
     */
    private void collectAttributeNames(Set<String> names, ConditionContext context) {
        if (this.value != null && this.valueType == ConditionValueType.COMPOSITE) {
            List<ConditionRule> compositeValues = (List)value;
            for (ConditionRule rule : compositeValues) {
                if (rule != null) {
                    rule.collectAttributeNames(names, context);
                }
            }
            return;
        }

        String name = resolveAttribute(context);
        // The compareTo test keeps only non-empty names.
        if (name != null && "".compareTo(name) != 0) {
            names.add(name);
        }
    }

    /**
     * Only attribute-sourced rules produce a name. The source's name selects a template from the
     * configuration's URL templates, and a missing template raises RuleException, passed through
     * unchanged by rethrow.
     */
    private String resolveAttribute(ConditionContext context) {
        try {
            if (!(this.source instanceof AttributeValueSource)) {
                return null;
            }

            String fallbackKey = this.source.name;
            String fallbackValue = null;
            if (fallbackKey != null) {
                fallbackValue = context.getConfiguration().getUrlTemplates().get(fallbackKey);
            }

            if (fallbackValue == null) {
                throw new RuleException(stringTable[8]);
            }

            return substitutePlaceholders(fallbackValue, context.getProperties(), context.getSequenceNumber());
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Fills every placeholder, then parses the result as a URL and appends the sequence number as
     * a query part. Null from the substitution passes straight through, and a malformed URL throws
     * MalformedURLException through rethrow.
     */
    public static String substitutePlaceholders(String url, Map<String, Object> properties, int appended) {
        try {
            url = substitutePlaceholders(url, properties);
            if (url == null) {
                return null;
            }

            URL newUrl = appendQuery(new URL(url), stringTable[20], Integer.toString(appended));
            return newUrl.toString();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Group 1 of each match is looked up in properties. A single missing property makes the whole
     * result null instead of leaving that placeholder in place.
     */
    static String substitutePlaceholders(String url, Map<String, Object> properties) {
        try {
            Pattern pattern = Pattern.compile(stringTable[7]);
            Matcher m = pattern.matcher(url);
            while (m.find()) {
                Object value = properties.get(m.group(1));
                if (value == null) {
                    return null;
                } else {
                    // URLEncoder escapes the value, for example turning a space into '+'; an
                    // encoding name the platform doesn't support throws
                    // UnsupportedEncodingException through rethrow.
                    String actVal = URLEncoder.encode(value.toString(), stringTable[6]);
                    url = m.replaceFirst(actVal);
                    // The offset is in the new string: a placeholder starting at index 10 replaced
                    // by "abc" resumes the search at index 13, so text inside the inserted value
                    // is not scanned again.
                    int start = m.start(0) + actVal.length();
                    m = pattern.matcher(url);
                    // Continue searching after the inserted value.
                    m.region(start, url.length());
                }
            }
            return url;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Key and value are each URL-encoded and appended directly after the URL's full string form,
     * and the result is parsed again as a URL.
     */
    static URL appendQuery(URL url, String key, String value) {
        try {
            String query = url.getQuery();
            String newQueryPart = "";
            if (query == null || query.length() == 0) {
                newQueryPart = "";
            } else {
                newQueryPart = "";
            }
            newQueryPart +=  URLEncoder.encode(key.toString(), stringTable[58]) + ""
                    + URLEncoder.encode(value.toString(), stringTable[59]);

            StringBuilder sb = new StringBuilder();
            sb.append(url).append(newQueryPart);
            return new URL(sb.toString());
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Builds a fresh set on each call, so names repeated across children appear once.
     */
    public Set<String> getAttributeNames(ConditionContext context) {
        Set<String> names = new HashSet<String>();
        collectAttributeNames(names, context);
        return names;
    }


    /**
     * Compares version numbers represented as strings, part by part as integers.
     * @return -1, 0 or 1
     * @throws NumberFormatException if a part cannot be parsed as an int
     */
    static int compareVersions(String version1, String version2) {
        final Matcher matcher1 = versionPattern.matcher(version1);
        final Matcher matcher2 = versionPattern.matcher(version2);
        // Both flags start true so the loop runs at least once, and it stops when a difference is
        // found or both sides run out. Example: parts 1,10 against 1,9 compare 1=1, then 10>9,
        // giving 1. Parts 1,2 against 1,2,0 compare 0=0 on the third pass, then both run out,
        // giving 0.
        boolean hasNext1 = true;
        boolean hasNext2 = true;
        int cmp = 0;

        while ((hasNext1 || hasNext2) && cmp == 0) {
            // convert present numbers to integer, if present, otherwise compare with 0.
            int val1 = 0;
            hasNext1 = matcher1.find();
            if (hasNext1) {
                val1 = Integer.parseInt(matcher1.group());
            }
            int val2 = 0;
            hasNext2 = matcher2.find();
            if (hasNext2) {
                val2 = Integer.parseInt(matcher2.group());
            }

            // Compare current positions
            if (val1 < val2) {
                cmp = -1;
            } else if (val1 > val2) {
                cmp = 1;
            }
        }
        return cmp;
    }


    private Boolean evaluateList(Object resolvedValue, boolean customUserValue) {
        if (this.valueType != ConditionValueType.LIST) {
            throw new IllegalStateException();
        }
        // The list is null when the JSON had no array, and such a rule can't be decided.
        if (this.value == null) {
            return null;
        }
        List<Object> listValue = (List<Object>) this.value;

        if (resolvedValue == null) {
            Logger.verbose(logTag, stringTable[81]);
            return null;
        }

        Logger.debug(logTag, stringTable[80] + operatorName(operator) + stringTable[84] + resolvedValue + stringTable[82] + listValue);

        // A null element or an undecidable comparison makes the result null
        // unless a later element matches.
        Boolean failure = Boolean.FALSE;

        // Example with a non-custom value "ios" and list ["Android", null, "iOS"]: "Android"
        // fails, null sets failure to null, and "iOS" matches case-insensitively, giving TRUE, so
        // IN_LIST is TRUE. With ["Android", null] the result is null, and an empty list leaves
        // FALSE, so NOT_IN_LIST is TRUE.
        for (Object token : listValue) {
            if (token == null) {
                failure = null;
                Logger.debug(logTag, stringTable[79] + resolvedValue + stringTable[86]);
            } else if (resolvedValue.equals(token)) {
                failure = Boolean.TRUE;
                Logger.debug(logTag, stringTable[83] + resolvedValue + stringTable[85] + token);
                break;
            } else {
                final Boolean compared = compareValues(resolvedValue,
                        ConditionOperator.EQUALS,
                        token,
                        customUserValue);
                if (compared == null) {
                    failure = null;
                } else if (compared) {
                    failure = Boolean.TRUE;
                    break;
                }
            }
        }

        if (failure == null) {
            // Could not evaluate membership, return null.
            return null;

        } else if (this.operator == ConditionOperator.NOT_IN_LIST) {
            return !failure.booleanValue();

        } else if (this.operator == ConditionOperator.IN_LIST) {
            return failure.booleanValue();

        } else {
            // Any other operator on a list rule gives null.
            return null;
        }
    }

    private Boolean evaluateSetOverlap(Object resolvedValue) {
        if (this.valueType != ConditionValueType.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        // The rule's set is only read; the intersection below works on a copy.
        Set<String> ruleSet = (Set<String>) this.value;

        if (resolvedValue == null) {
            Logger.verbose(logTag, stringTable[33]);
            return null;
        }

        Logger.debug(logTag, stringTable[35] + operatorName(operator) + stringTable[34] + resolvedValue + stringTable[32] + ruleSet);

        // The resolved value must be a Set, otherwise the cast throws ClassCastException. Example:
        // rule set {"a","3"} and user set {"3","x"} intersect in {"3"}, giving TRUE; an empty
        // overlap gives FALSE.
        Set<String> customUserValues = (Set<String>) resolvedValue;
        Set<String> intersection = new HashSet<String>(ruleSet);
        intersection.retainAll(customUserValues);
        boolean matches = !intersection.isEmpty();

        return new Boolean(matches);
    }


    private Boolean evaluateMapMatch(Object resolvedValue) {
        if (this.valueType != ConditionValueType.MAP) {
            throw new IllegalStateException();
        }

        // MATCHES_ANY_MAP is the only operator accepted for map rules; anything else is logged and
        // gives null.
        if (this.operator != ConditionOperator.MATCHES_ANY_MAP) {
            Logger.error(logTag, stringTable[24] + this.operator);
            return null;
        }
        if (this.value == null) {
            return null;
        }
        Map<String, ?> ruleMap = (Map<String, ?>) this.value;
        List<Map<String, ?>> userMaps = (List) resolvedValue;

        if (resolvedValue == null) {
            Logger.verbose(logTag, stringTable[23]);
            return null;
        }

        Logger.debug(logTag, stringTable[21] + operatorName(operator) + stringTable[25] + resolvedValue + stringTable[22] + ruleMap);

        // The rule map is the query. Each resolved map in turn is wrapped in a PropertyMap, and
        // the first one whose countMatches result is zero or more gives TRUE. If none qualifies,
        // including an empty list, the result is FALSE.
        PropertyMap query = new PropertyMap((Map) ruleMap);
        for (Map<String, ?> userMap : userMaps) {
            PropertyMap map = new PropertyMap((Map) userMap);
            if (query.countMatches(map, new NullValueResolver()) >= 0) {
                return true;
            }
        }
        return false;
    }

    private Boolean evaluateComposite(ConditionContext context) {
        if (this.valueType != ConditionValueType.COMPOSITE) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<ConditionRule> rules = (List<ConditionRule>) this.value;

        // An empty child list can't be decided and gives null rather than TRUE for AND or FALSE
        // for OR.
        if (rules.size() < 1) {
            Logger.notice(logTag, stringTable[39]);
            return null;
        }

        if (operator == ConditionOperator.AND) {
            // 'and' operator.
            Boolean result = Boolean.TRUE;
            // Any FALSE child returns FALSE at once, even after nulls; otherwise any null or parse
            // placeholder makes the result null. So [TRUE, null, FALSE] gives FALSE and [TRUE,
            // null] gives null. Children after the first FALSE are not evaluated.
            for (ConditionRule subRule : rules) {
                if (subRule == null) {
                    result = null;
                    continue;
                }
                Boolean subResult = subRule.evaluate(context);
                if (subResult == null) {
                    result = null;
                } else if (!subResult) {
                    return Boolean.FALSE;
                }
            }            return result;

        } else if (operator == ConditionOperator.OR) {
            // 'or' operator.
            Boolean result = Boolean.FALSE;
            // This mirrors AND: [FALSE, null, TRUE] gives TRUE and [FALSE, null] gives null.
            // Children after the first TRUE are not evaluated.
            for (ConditionRule subRule : rules) {
                if (subRule == null) {
                    result = null;
                    continue;
                }
                Boolean subResult = subRule.evaluate(context);
                if (subResult == null) {
                    result = null;
                } else if (subResult) {
                    return Boolean.TRUE;
                }
            }            return result;

        } else if (operator == ConditionOperator.NOT) {
            // 'not' operator.

            if (rules.size() != 1) {
                // NOT needs exactly one child; an undecidable child keeps the result null.
                Logger.severe(logTag, stringTable[37]);
                return null;
            }

            ConditionRule subRule = rules.get(0);
            if (subRule == null) {
                return null;
            }

            final Boolean result = subRule.evaluate(context);
            return result == null ? null : !result.booleanValue();

        } else if (operator == ConditionOperator.RESULT_IS_NULL
                || operator == ConditionOperator.RESULT_IS_NOT_NULL) {

            // These operators turn a three-valued result into two values: once there is exactly
            // one child, they never return null. An unparsable child counts as a null result, so
            // RESULT_IS_NULL gives TRUE for it.
            if (rules.size() != 1) {
                Logger.severe(logTag, stringTable[38] + operatorName(operator) + stringTable[36]);
                return null;
            }
            ConditionRule subRule = rules.get(0);
            if (subRule == null) {
                return operator == ConditionOperator.RESULT_IS_NULL;
            }

            final Boolean subResult = subRule.evaluate(context);
            return subResult == null ?
                    operator == ConditionOperator.RESULT_IS_NULL :
                    operator != ConditionOperator.RESULT_IS_NULL;

        } else {
            return null;
        }
    }


    private Boolean evaluateCustom(AttributeSource attributes) {
        // value holds the attribute key. A null or numeric value goes to the else branch, where it
        // is treated as an absent attribute.
        if (this.value != null && this.value instanceof String) {
            final String key = (String) this.value;

            if (this.operator == ConditionOperator.ATTRIBUTE_IS_NULL) {
                // lookupCustomValue returns null both for an absent attribute and for one stored
                // as null, so IS_NULL can't tell them apart. ATTRIBUTE_EXISTS looks only at
                // hasValue, so an attribute stored as null exists and is null at once.
                final Object customValue = lookupCustomValue(key, attributes);
                return customValue == null;

            } else if (this.operator == ConditionOperator.ATTRIBUTE_IS_NOT_NULL) {
                final Object customValue = lookupCustomValue(key, attributes);
                return customValue != null;

            } else if (this.operator == ConditionOperator.ATTRIBUTE_EXISTS) {
                return hasCustomValue(key, attributes);

            } else if (this.operator == ConditionOperator.ATTRIBUTE_MISSING) {
                return !hasCustomValue(key, attributes);

            } else if (this.operator == ConditionOperator.IS_KNOWN_OPERATOR) {
                // The key is parsed as an operator name; an unknown name also logs an error inside
                // parseOperator.
                return parseOperator(key) != ConditionOperator.UNRECOGNIZED;

            } else if (this.operator == ConditionOperator.IS_UNKNOWN_OPERATOR) {
                return parseOperator(key) == ConditionOperator.UNRECOGNIZED;
            }

            Logger.warn(logTag, stringTable[3] + operatorName(this.operator));
            return null;

        } else {
            // With no usable key, the absence-style operators (IS_NULL, MISSING,
            // IS_UNKNOWN_OPERATOR) give TRUE and their counterparts give FALSE.
            if (this.operator == ConditionOperator.ATTRIBUTE_IS_NULL ||
                    this.operator == ConditionOperator.ATTRIBUTE_MISSING ||
                    this.operator == ConditionOperator.IS_UNKNOWN_OPERATOR) {
                return Boolean.TRUE;
            } else if (this.operator == ConditionOperator.ATTRIBUTE_IS_NOT_NULL ||
                    this.operator == ConditionOperator.ATTRIBUTE_EXISTS ||
                    this.operator == ConditionOperator.IS_KNOWN_OPERATOR) {
                return Boolean.FALSE;
            }

            Logger.warn(logTag, stringTable[2] + operatorName(this.operator));
            return null;
        }
    }

    private Object resolveValue(ConditionContext context) {
        if (this.valueType != ConditionValueType.VALUE
                && this.valueType != ConditionValueType.LIST
                && this.valueType != ConditionValueType.MAP
                && this.valueType != ConditionValueType.SET) {
            throw new IllegalStateException(
                    stringTable[0]);
        }
        // source must be non-null here, and evaluate checks this before calling. A null result
        // triggers the source's handleMissingValue, and null is still returned.
        final Object value = this.source.resolve(context);
        if (value == null) {
            this.source.handleMissingValue();
        }
        return value;
    }

    private static Object lookupCustomValue(String key, AttributeSource attributes) {
        // hasValue is checked first, so getValue is only called for keys the source reports as
        // present.
        if (!hasCustomValue(key, attributes)) {
            return null;
        }

        try {
            final Object customValue = attributes.getValue(key);
            if (customValue == null) {
                Logger.notice(logTag, stringTable[28] + key);
            }
            return customValue;

        } catch (RuntimeException ex) {
            // A RuntimeException from getValue is logged and turned into null, so an attribute
            // that throws reads as null.
            Logger.exception(logTag, stringTable[27] + key, ex);
            Logger.notice(logTag, stringTable[26] + key);
            return null;
        }
    }

    private static boolean hasCustomValue(String key, AttributeSource attributes) {
        // A missing key is logged at notice level, so each lookup of an absent attribute adds a
        // log line.
        final boolean result = attributes.hasValue(key);
        if (!result) {
            Logger.notice(logTag, stringTable[4]
                    + key + stringTable[5]);
        }
        return result;
    }

    static ConditionOperator parseOperator(String operatorValue) {
        // Unknown names are logged and returned as UNRECOGNIZED unchanged; typeFor and the
        // IS_KNOWN_OPERATOR and IS_UNKNOWN_OPERATOR predicates rely on that value.
        ConditionOperator operator = ConditionOperator.fromString(operatorValue);
        if (operator == ConditionOperator.UNRECOGNIZED) {
            Logger.error(logTag, stringTable[30] + operatorValue + stringTable[31]);
        }
        return operator;
    }

    static String operatorName(ConditionOperator operator) {
        if (operator == ConditionOperator.UNRECOGNIZED) {
            Logger.warn(logTag, stringTable[78] + operator + stringTable[77]);
        }
        // UNRECOGNIZED only triggers a warning; the returned text is always the operator's
        // toString.
        return operator.toString();
    }

    static ConditionValueType typeFor(ConditionOperator operator) {
        // Operators absent from the table, UNRECOGNIZED included, map to INVALID, which evaluate
        // answers with null.
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }

        Logger.warn(logTag, stringTable[75] + operator + stringTable[76]);
        return ConditionValueType.INVALID;
    }


    // *****************************************************

    private static final Map<ConditionOperator, ConditionValueType> operatorTypes;
    static {
        // Each listed operator maps to one type. SET is used only by INTERSECTS and MAP only by
        // MATCHES_ANY_MAP, so the extra operator checks in fromJson's SET and MAP branches always
        // hold. Adding an operator needs an entry here plus handling in fromJson, toJson and the
        // matching evaluate method.
        final Map<ConditionOperator, ConditionValueType> map = new HashMap<ConditionOperator, ConditionValueType>();
        map.put(ConditionOperator.EQUALS,  ConditionValueType.VALUE);
        map.put(ConditionOperator.NOT_EQUALS,  ConditionValueType.VALUE);
        map.put(ConditionOperator.MATCHES,  ConditionValueType.VALUE);
        map.put(ConditionOperator.NOT_MATCHES,  ConditionValueType.VALUE);
        map.put(ConditionOperator.GREATER_THAN,  ConditionValueType.VALUE);
        map.put(ConditionOperator.GREATER_THAN_OR_EQUAL,  ConditionValueType.VALUE);
        map.put(ConditionOperator.LESS_THAN,  ConditionValueType.VALUE);
        map.put(ConditionOperator.LESS_THAN_OR_EQUAL, ConditionValueType.VALUE);
        map.put(ConditionOperator.IS_TRUE,       ConditionValueType.VALUE);
        map.put(ConditionOperator.MATCHES_ANY_MAP,           ConditionValueType.MAP);
        map.put(ConditionOperator.IN_LIST,           ConditionValueType.LIST);
        map.put(ConditionOperator.NOT_IN_LIST,          ConditionValueType.LIST);
        map.put(ConditionOperator.INTERSECTS,  ConditionValueType.SET);
        map.put(ConditionOperator.AND,            ConditionValueType.COMPOSITE);
        map.put(ConditionOperator.OR,             ConditionValueType.COMPOSITE);
        map.put(ConditionOperator.NOT,           ConditionValueType.COMPOSITE);
        map.put(ConditionOperator.RESULT_IS_NULL,           ConditionValueType.COMPOSITE);
        map.put(ConditionOperator.RESULT_IS_NOT_NULL,           ConditionValueType.COMPOSITE);
        map.put(ConditionOperator.ATTRIBUTE_IS_NULL,            ConditionValueType.PREDICATE);
        map.put(ConditionOperator.ATTRIBUTE_IS_NOT_NULL,        ConditionValueType.PREDICATE);
        map.put(ConditionOperator.ATTRIBUTE_EXISTS,         ConditionValueType.PREDICATE);
        map.put(ConditionOperator.ATTRIBUTE_MISSING,   ConditionValueType.PREDICATE);
        map.put(ConditionOperator.IS_KNOWN_OPERATOR,             ConditionValueType.PREDICATE);
        map.put(ConditionOperator.IS_UNKNOWN_OPERATOR,             ConditionValueType.PREDICATE);
        operatorTypes = map;
    }

    public static boolean debugEnabled;

    /**
     * Every key, log text and encoding name in this class is read by a fixed index into this
     * table, so reordering entries changes what each call reads.
     */
    private static final String[] stringTable;
    /**
     * Each find of this pattern yields one version part for compareVersions, which parses it with
     * Integer.parseInt.
     */
    private static final Pattern versionPattern;
    static {
        // 90 entries cover indexes 0 through 89, the highest index read in this class.
        String[] table = new String[90];
        for (int index = 0; index < table.length; index++) {
            table[index] = decode("");
        }
        stringTable = table;
        versionPattern = Pattern.compile(decode(""));
    }

    /**
     * Reverses the XOR masking applied to the entries of the string table.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters. XOR is its own inverse, so running the same
            // cycle over a decoded string restores the masked one.
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * At call sites T is inferred as RuntimeException, and the erased unchecked cast lets any
     * throwable, checked ones included, leave unchanged. The RuntimeException return type only
     * lets callers write "throw rethrow(ex)" so the compiler sees each path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Rethrows any throwable, checked ones included, without declaring it.
        throw (T) t;
    }
}
