package com.apptimize;

import org.json.JSONArray;

import java.util.List;

/**
 * A test variant as callers read it. It gives its id and duration, the condition rules that select
 * subjects and devices, those conditions checked against a context as JSON arrays, and the changes
 * it makes. The id and duration are boxed, so they can be null.
 */
interface Variant {
    Long getId();

    List<ConditionRule> getSubjectConditions();

    List<ConditionRule> getDeviceConditions();

    Long getDurationMillis();

    JSONArray getMatchingConditions(ConditionContext context);

    JSONArray getNonMatchingConditions(ConditionContext context);

    boolean accept(Visitor visitor);

    List<ChangeEvent> getChangeEvents();
}
