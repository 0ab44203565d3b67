package com.zendezo.slideit.shortcut;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a message to a handler from its own thread.
 */
public final class MessageSendThread extends Thread {
	private final Handler handler;
	private final Message message;

	public MessageSendThread(Handler handler, Message message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void run() {
		handler.sendMessage(message);
	}
}
