/*
 * Turns each received broadcast intent into a message with what = 1 on SlideITIME's
 * commandHandler. It sends the message from a new MessageSendThread rather than from onReceive
 * itself.
 */
package com.zendezo.slideit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zendezo.slideit.shortcut.MessageSendThread;

/**
 * Receives command intents and posts them to the SlideITIME handler.
 */
final class CommandReceiver extends BroadcastReceiver {
	private SlideITIME slideITIME = null;
	
	CommandReceiver(SlideITIME slideIT) {
		super();
		slideITIME = slideIT;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Message message = slideITIME.commandHandler.obtainMessage();
			message.what = 1;
			message.obj = intent;
			// SlideITIMEHandler case 1 reads this intent back from msg.obj.
			new MessageSendThread(slideITIME.commandHandler, message).start();
		}
	}
}
