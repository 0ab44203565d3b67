/*
 * Started when a key is held: the thread sleeps, then posts the key's action to the main looper
 * every REPEAT_DELAY until setRunning(false) ends the loop. repeat checks running again on the
 * main thread, so actions queued just before the release are skipped. For example, a key held for
 * one second posts near 400, 480 … 960 ms, about eight actions.
 */
package com.zendezo.slideit.shortcut;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeats a held key: after a pause, its action runs again and again until the key is let go. The
 * actions run on the main thread, where the field is.
 */
public class RepeatTask extends Thread
{
	private static final long FIRST_DELAY = 400;
	private static final long REPEAT_DELAY = 80;

	/** Set once a held enter repeated, so that the enter of the release does not act again. */
	public static boolean skipNextEnter = false;

	private final TextEditor editor;
	private final int repeatKey;
	private final int imeOptions;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written from the main thread and read by this thread, hence volatile.
	 */
	private volatile boolean running = true;

	public RepeatTask(TextEditor editor, int repeatKey, int imeOptions)
	{
		this.editor = editor;
		this.repeatKey = repeatKey;
		this.imeOptions = imeOptions;
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(FIRST_DELAY);
			while(running)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						repeat();
					}
				});
				Thread.sleep(REPEAT_DELAY);
			}
		}
		catch(InterruptedException e)
		{
		}
	}

	/** The key codes as InputHandler acts on them. */
	private void repeat()
	{
		if(!running || editor == null)
		{
			return;
		}
		switch(repeatKey)
		{
			case 1:
				editor.performEditorAction(imeOptions);
				skipNextEnter = true;
				break;
			case 2:
				editor.sendEnterKey();
				skipNextEnter = true;
				break;
			case 4:
				editor.deleteBackward();
				break;
			case 5:
				editor.moveCursorLeft();
				break;
			case 6:
				editor.moveCursorRight();
				break;
			case 7:
				editor.moveCursorUp();
				break;
			case 8:
				editor.sendDelete();
				break;
			case 15:
				editor.moveCursorDown();
				break;
			// Codes not listed, such as 3, repeat nothing.
			default:
				break;
		}
	}
}
