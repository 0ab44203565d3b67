/*
 * Calls SpeechToText.update for every message it receives, without reading what or obj.
 */
package com.zendezo.slideit;

import android.os.Handler;
import android.os.Message;

final class SpeechToTextHandler extends Handler {
	private SpeechToText owner = null;
	
	SpeechToTextHandler(SpeechToText speech2text) {
		super();
		owner = speech2text;
	}
	
	@Override
	public final void handleMessage(Message msg)   {
		owner.update();
    }
}
