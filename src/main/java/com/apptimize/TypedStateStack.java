/*
 * Keeps a stack of derived states that changes only for events of one type. pushIfMatches derives
 * and pushes a state, popIfMatches removes the top, and currentState reads it.
 */
package com.apptimize;

import java.util.Stack;

public abstract class  TypedStateStack<V, S> {
    private Class<V> type;
    private Stack<S> stack = new Stack<>();
    public static int guardFlag;

    protected abstract S createState(V value);

    public TypedStateStack(Class<V> type, S initialState) {
        this.type = type;
        // The initial state sits at the bottom. Callers must pair each push with a pop for the
        // same event, since an extra pop removes it and currentState then throws
        // EmptyStackException.
        stack.push(initialState);
    }

    public void pushIfMatches(ChangeEvent changeEvent) {
        if (type.isInstance(changeEvent)) {
            stack.push(createState(type.cast(changeEvent)));
        }
    }

    public S currentState() {
        return stack.peek();
    }

    public void popIfMatches(ChangeEvent changeEvent) {
        if (type.isInstance(changeEvent)) {
            stack.pop();
        }
    }
}
