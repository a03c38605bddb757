package com.apptimize;

class SessionListener implements HandshakeListener {
    final WebSocketSession owner;

    private SessionListener(WebSocketSession owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        owner.handleOpen();
    }

    @Override
    public void onMessage(String message) {
        WebSocketSession.access$700(this.owner, message);
    }

    @Override
    public void onBinary(byte[] result) {
        WebSocketSession.access$800(this.owner, result);
    }

    @Override
    public void onClose(int code, String reason) {
        this.owner.handleClose(reason);
    }

    @Override
    public void onError(Exception error) {
        WebSocketSession.access$1000(this.owner, error);
        this.owner.afterError();
    }

    SessionListener(WebSocketSession owner, AccessTag tag) {
        this(owner);
    }

}
