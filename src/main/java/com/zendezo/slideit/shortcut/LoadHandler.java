/*
 * Runs on the main looper whatever thread posts to it. Only message 4 calls
 * owner.reloadSettings(true); other codes are ignored.
 */
package com.zendezo.slideit.shortcut;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Reloads the settings, and with them the language's dictionary, once the loading dialog shows.
 */
public class LoadHandler extends Handler
{
	private final InputHandler owner;

	public LoadHandler(InputHandler owner)
	{
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 4)
		{
			owner.reloadSettings(true);
		}
	}
}
