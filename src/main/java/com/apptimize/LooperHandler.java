package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LooperHandler extends Handler {
	final MainHandlerHost host;

	LooperHandler(MainHandlerHost hostRef, Looper looper) {
		super(looper);
		this.host = hostRef;
	}

	@Override
	public void handleMessage(final Message message) {
		ThreadDispatcher.dispatch(MainHandlerHost.handlerTag, new MessageDispatchTask(this, message));
	}
}
