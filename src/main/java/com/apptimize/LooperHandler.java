package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperHandler extends Handler {
	final MainHandlerHost owner;

	LooperHandler(MainHandlerHost hostRef, Looper looper) {
		super(looper);
		this.owner = hostRef;
	}

	@Override
	public void handleMessage(final Message message) {
		ThreadDispatcher.dispatch(MainHandlerHost.handlerTag, new MessageDispatchTask(this, message));
	}

	// The Handler's own handling, for messages the host does not take.
	void handleDefault(Message message) {
		super.handleMessage(message);
	}
}
