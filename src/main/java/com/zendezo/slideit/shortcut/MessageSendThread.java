/*
 * Delivers one prepared message from a fresh thread. run only puts it on the handler's looper
 * queue, so the thread ends at once.
 */
package com.zendezo.slideit.shortcut;

import android.os.Handler;
import android.os.Message;

/**
 * Sends a message to a handler from its own thread.
 */
public final class MessageSendThread extends Thread {
	private Handler handler = null;
	private Message message = null;

	public MessageSendThread(Handler target, Message msg) {
		super();
		handler = target;
		message = msg;
	}

	@Override
	public final void run() {
		handler.sendMessage(message);
	}
}
