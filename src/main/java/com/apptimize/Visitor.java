/*
 * Implementers must supply one visit overload per concrete item kind. The defaults for audience
 * rules and payloads fall back to a generic visit that returns false, so those never stop the walk
 * unless overridden.
 */
package com.apptimize;

/**
 * Visits the items of a config tree; true stops the walk.
 */
interface Visitor {
    boolean visit(EventItem item);

    boolean visit(SessionItem item);

    boolean visit(UserAttributeItem item);

    boolean visit(ProgressionItem item);

    boolean visit(TrackItem item);

    boolean visit(UpdateItem item);

    boolean visit(ReturnCheckItem item);

    boolean visit(ExperimentItem item);

    default boolean visit(Visitable visitable) {
        return false;
    }

    default boolean visit(AudienceRule rule) {
        // The cast picks the Visitable overload; without it, overload resolution would choose this
        // method again and recurse without end.
        return visit((Visitable) rule);
    }

    default boolean visit(ConfigPayload2 payload) {
        return visit((Visitable) payload);
    }
}
