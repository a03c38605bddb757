/*
 * Forwards each handshake callback to its WebSocketSession. A close passes on only the reason and
 * drops the code. An error calls handleError and then afterError, in that order.
 */
package com.apptimize;

class SessionListener implements HandshakeListener {
    final WebSocketSession owner;

    SessionListener(WebSocketSession owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        owner.handleOpen();
    }

    @Override
    public void onMessage(String message) {
        this.owner.onText(message);
    }

    @Override
    public void onBinary(byte[] result) {
        this.owner.onBinary(result);
    }

    @Override
    public void onClose(int code, String reason) {
        this.owner.handleClose(reason);
    }

    @Override
    public void onError(Exception error) {
        this.owner.handleError(error);
        this.owner.afterError();
    }
}
