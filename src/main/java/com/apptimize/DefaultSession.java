package com.apptimize;

public class DefaultSession extends OrVisitor {
    public DefaultSession(Visitor visitor) {
        super(visitor, null);
        this.handler = new SessionHandler(this);
    }
}
