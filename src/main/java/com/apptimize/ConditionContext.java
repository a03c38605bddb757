/*
 * Holds everything that condition rules read while evaluating. Its fields are final, and each
 * with-method builds a new context that changes one field and passes every other field along as
 * the same reference. Maps and lists are therefore shared between a context and its copies rather
 * than duplicated.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values that condition rules are evaluated against: attributes, audience results, tests, tags and settings.
 */
class ConditionContext {
    private final AttributeSource attributeSource;
    private final Map<String, Object> customAttributes;
    private final Map<String, Object> properties;
    private final Map<String, Boolean> audienceResults;
    private final List<Map<String, Object>> tests;
    private final Map<String, Set<String>> tagSets;
    private final ConfigData configuration;
    /**
     * Carried unchanged into every copy except the one made by withVersion.
     */
    private final int sequenceNumber;

    ConditionContext(AttributeSource attributeSource, Map<String, Object> customAttributes, Map<String, Object> properties,
            Map<String, Boolean> audienceResults, List<Map<String, Object>> tests, Map<String, Set<String>> tagSets,
            ConfigData configuration, int sequenceNumber) {
        this.attributeSource = attributeSource;
        this.customAttributes = customAttributes;
        this.properties = properties;
        this.audienceResults = audienceResults;
        this.tests = tests;
        this.tagSets = tagSets;
        this.configuration = configuration;
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * A copy that differs only in its audience results; the other maps and lists are the same
     * objects, so a change made through one context shows in the other.
     */
    ConditionContext withAudienceResults(Map<String, Boolean> results) {
        return new ConditionContext(attributeSource, customAttributes, properties, results, tests, tagSets,
                configuration, sequenceNumber);
    }

    /**
     * A copy with the tag sets replaced and every other field shared.
     */
    ConditionContext withProvidedSet(Map<String, Set<String>> tagSets) {
        return new ConditionContext(attributeSource, customAttributes, properties, audienceResults, tests, tagSets,
                configuration, sequenceNumber);
    }

    // The number that a condition's address carries: here the version of the config evaluated.
    ConditionContext withVersion(int version) {
        // The version fills the sequenceNumber slot, so getSequenceNumber on the copy returns it;
        // for example, withVersion(7) makes getSequenceNumber return 7.
        return new ConditionContext(attributeSource, customAttributes, properties, audienceResults, tests, tagSets,
                configuration, version);
    }

    AttributeSource getAttributeSource() {
        return attributeSource;
    }

    Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    Map<String, Boolean> getAudienceResults() {
        return audienceResults;
    }

    List<Map<String, Object>> getTests() {
        return tests;
    }

    Map<String, Set<String>> getTagSets() {
        return tagSets;
    }

    ConfigData getConfiguration() {
        return configuration;
    }

    int getSequenceNumber() {
        return sequenceNumber;
    }
}
