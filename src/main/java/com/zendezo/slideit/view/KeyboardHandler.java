/*
 * Turns the keyboard view's timer messages into calls on it: 1 clears the banner, 2 runs the long
 * press, and any other code is ignored. It runs on the looper of the thread that created it.
 */
package com.zendezo.slideit.view;

import android.os.Handler;
import android.os.Message;

/**
 * Timers of the keyboard view: message 1 ends the banner, message 2 is the long press.
 */
final class KeyboardHandler extends Handler {
	private final ViewKeyboard keyboard;

	KeyboardHandler(ViewKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			keyboard.clearBanner();
			break;
		case 2:
			keyboard.handleLongPress();
			break;
		default:
			break;
		}
	}
}
