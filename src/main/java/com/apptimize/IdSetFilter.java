/*
 * TypedStateStack over ActionEvent whose state for each event is whether its id is in the given
 * set; false goes to the superclass constructor, and isMatch unboxes currentState().
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends TypedStateStack<ActionEvent, Boolean>
{
    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids)
    {
        super(ActionEvent.class, false);
        this.ids = ids;
    }

    public boolean isMatch()
    {
        return currentState().booleanValue();
    }

    public boolean hasIds()
    {
        return !ids.isEmpty();
    }

    @Override
    protected Boolean createState(ActionEvent event)
    {
        return ids.contains(event.getId());
    }
}
