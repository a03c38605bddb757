/*
 * A fallback visitor for the session. When the visited item is a ChangeEvent, it offers each child
 * to the session in order and reports whether any child accepted.
 */
package com.apptimize;

/**
 * The session's fallback visitor: takes the session down into the children of a node.
 */
class SessionHandler extends AbstractVisitor {
    private final DefaultSession session;

    SessionHandler(DefaultSession session) {
        this.session = session;
    }

    @Override
    public boolean visit(Visitable visitable) {
        if (visitable instanceof ChangeEvent) {
            for (ChangeEvent child : ((ChangeEvent) visitable).getChangeEvents()) {
                // A true from accept means the session handled that child, so the remaining
                // children are not visited.
                if (child.accept(session)) {
                    return true;
                }
            }
        }
        return false;
    }
}
