/*
 * TypedStateStack over ConfigPayload2 whose state for each payload is that same payload, with null
 * passed to the superclass.
 */
package com.apptimize;

class IdentityFilter extends TypedStateStack<ConfigPayload2, ConfigPayload2>
{
    public IdentityFilter()
    {
        super(ConfigPayload2.class, null);
    }

    @Override
    protected ConfigPayload2 createState(ConfigPayload2 payload)
    {
        return payload;
    }
}
