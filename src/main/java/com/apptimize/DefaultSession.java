package com.apptimize;

public class DefaultSession extends OrVisitor {
    public DefaultSession(Visitor visitor) {
        super(visitor, null);
        this.second = new SessionHandler(this);
    }
}
